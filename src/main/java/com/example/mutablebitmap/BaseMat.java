/*
 * Stores a gesture command with its start and move points and turns translate drags into an offset
 * that accumulates in a CompRep repository. Subclasses extend the same calls (command, start,
 * move, point, touch), and each override passes on to super, so translate runs under every
 * subclass. Callers pick a command, call start with the first point, then move for each later
 * point; matrix appends the stored translation.
 */
package com.example.mutablebitmap;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;

public class BaseMat {

    public enum Command {TRANSLATE, SCALE_PLUS, SCALE_MINUS, ROTATE, DEFORM, MIRROR, RESET, NULLABLE}

    protected CompRep bRepository;

    protected BaseMat.Command bCommand;
    protected PointF bStart;
    protected PointF bMove;

    /**
     * reset is virtual, so this call already runs the reset of the most derived subclass.
     */
    public BaseMat() {
        reset();
    }

    public Matrix matrix(Matrix matrix) {
        matrix.postTranslate(bRepository.getTranslate().x, bRepository.getTranslate().y);
        return matrix;
    }

    public BaseMat command(BaseMat.Command command) {
        bCommand = command;
        return this;
    }

    public BaseMat start(PointF pStart) {
        if (bCommand.equals(BaseMat.Command.TRANSLATE)) {
            bStart = pStart;
            bMove = null;
        }
        return this;
    }

    public BaseMat move(PointF pMove) {
        bMove = pMove;
        if (bCommand.equals(BaseMat.Command.TRANSLATE)) calculateTranslate();
        return this;
    }

    public BaseMat point(PointF pPoint, int action) {
        return this;
    }

    public BaseMat touch(PointF pTouch) {
        return this;
    }

    public Path createPath() {
        return null;
    }

    /**
     * Adds only the change since the last point and then advances bStart, so each move is
     * incremental: start (10,10) then move (15,12) adds (5,2) to the translation. Needs both
     * bStart and bMove set.
     */
    protected void calculateTranslate() {
        float moveX = bMove.x - bStart.x;
        float moveY = bMove.y - bStart.y;
        bStart = bMove;
        PointF t = bRepository.getTranslate();
        bRepository.setTranslate(new PointF(t.x + moveX, t.y + moveY));
    }

    public BaseMat reset() {
        // A fresh repository replaces the old one, so anything passed to setRepository earlier is
        // dropped.
        bRepository = new CompRep();
        bCommand = BaseMat.Command.TRANSLATE;
        bMove = new PointF(0, 0);
        bStart = new PointF(0, 0);
        return this;
    }

    public CompRep getRepository() {
        return bRepository;
    }

    public void setRepository(CompRep repository) {
        bRepository = repository;
    }

}
