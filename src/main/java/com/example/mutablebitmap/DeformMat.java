/*
 * Adds a four-corner perspective deform to rotate, scale and translate. bSrc holds the bitmap's
 * rest rectangle, and the repository's deform array holds the dragged corners; matrix maps one
 * onto the other with setPolyToPoly and then applies scale, rotation and translation. On a DEFORM
 * press, the screen point is mapped into bitmap space and a corner sector is picked. Each move
 * drags that corner within clamps, and the release stores the corner offsets in bInter so the next
 * drag continues from that shape. point dispatches action 0 as press, 2 as move and 1 as release.
 */
package com.example.mutablebitmap;

import android.graphics.Matrix;
import android.graphics.PointF;

public class DeformMat extends RotateMat {

    protected boolean bTreeVer;
    protected RotateMat.Sector bSector;
    protected float bZoneImpact;
    /**
     * Rest corners as x,y pairs, clockwise from top-left: (0,0), (w,0), (w,h), (0,h).
     */
    protected float[] bSrc;
    /**
     * Offset of each deformed corner from its rest corner, saved at release; all zero means no
     * deform.
     */
    protected float[] bInter;
    /**
     * One sixth of each bitmap side, the closest a dragged corner may come to the bitmap center.
     */
    private PointF bBord;

    public enum Coordinates {DEFAULT, DISPLAY_ROTATE_DEFORM}

    public DeformMat() {
        reset();
    }

    public static DeformMat build(){
        return new DeformMat();
    }

    public Matrix matrix() {
        return matrix(new Matrix());
    }

    @Override
    public Matrix matrix(Matrix matrix) {
        // Reset first because setPolyToPoly replaces the matrix. The deform works in unscaled
        // bitmap space, so it must come before scale, rotation and translation.
        matrix.reset();
        matrix.setPolyToPoly(bSrc, 0, bRepository.getDeform(), 0, 4);
        matrix.postScale(bRepository.getScale(), bRepository.getScale());
        matrix.postRotate(bRepository.getRotate());
        matrix.postTranslate(bRepository.getTranslate().x, bRepository.getTranslate().y);
        return matrix;
    }

    @Override
    public ScaleMat bitmap(PointF pBitmap) {
        // Resets the corners to the new size and stores the deform and bitmap in the repository
        // before super.bitmap recomputes the scale limits. A 600x300 bitmap gives bBord (100,50).
        addSrcDst(pBitmap);
        bBord = new PointF(pBitmap.x / 6, pBitmap.y / 6);
        return super.bitmap(pBitmap);
    }

    @Override
    public BaseMat move(PointF pMove) {
        // In DEFORM mode no superclass advances bStart, so each move measures the whole drag from
        // the press point, and bInter adds what earlier drags left.
        if (bCommand.equals(BaseMat.Command.DEFORM))
            deform(getPointBitmap(pMove));
        return super.move(pMove);
    }

    public void fin() {
        for (int i = 0; i < bInter.length; i++) bInter[i] = bRepository.getDeform()[i] - bSrc[i];
    }

    @Override
    public BaseMat point(PointF pPoint, int action) {
        // On a press, a RESET command first clears the deform and rotation. Scale commands apply
        // one zoom step at the press point. Any other command starts a drag.
        if (action == 0) {
            if (bCommand.equals(BaseMat.Command.RESET)) {
                resetDeform();
                resetRotate();
            }
            if (bCommand.equals(BaseMat.Command.SCALE_MINUS) || bCommand.equals(BaseMat.Command.SCALE_PLUS)) touch(pPoint);
            else {
                start(pPoint);
                bMove = null;
            }
        } else if (action == 2) move(pPoint);
        // Only a release under DEFORM saves the offsets. Without fin, the next drag would jump
        // back to the rest shape.
        if (action == 1) if (bCommand.equals(BaseMat.Command.DEFORM)) fin();
        return super.point(pPoint, action);
    }

    @Override
    public BaseMat start(PointF pStart) {
        // bLoc must be fresh before the press is mapped into bitmap space to pick the corner.
        // bStart keeps screen coordinates because deform converts it again on each move.
        if (bCommand.equals(BaseMat.Command.DEFORM)) {
            bLoc = findLoc();
            getTouch(getPointBitmap(pStart));
            bStart = pStart;
        }
        return super.start(pStart);
    }

    @Override
    public void setRepository(CompRep rep) {
        super.setRepository(rep);
        bBitmap = bRepository.getBitmap();
        bSrc[0] = 0;
        bSrc[1] = 0;
        bSrc[2] = bBitmap.x;
        bSrc[3] = 0;
        bSrc[4] = bBitmap.x;
        bSrc[5] = bBitmap.y;
        bSrc[6] = 0;
        bSrc[7] = bBitmap.y;
        bBord = new PointF(bBitmap.x / 6, bBitmap.y / 6);
    }

    public DeformMat resetDeform() {
        addSrcDst(bBitmap);
        bInter = new float[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,};
        return this;
    }

    /**
     * The LEFT_TOP corner is only deformed while this flag is true. The other corners do not check
     * it.
     */
    public DeformMat isTreeVer(boolean isTreeVer) {
        bTreeVer = isTreeVer;
        return this;
    }

    @Override
    public BaseMat reset() {
        bTreeVer = false;
        bSector = RotateMat.Sector.NON;
        bSrc = new float[8];
        bInter = new float[]{
                0, 0,
                0, 0,
                0, 0,
                0, 0,};
        bLoc = findLoc();
        return super.reset();
    }

    /**
     * Each corner becomes its rest position plus the drag delta in bitmap space plus its saved
     * offset, then is clamped to its own side of the center. For a 600x300 bitmap, the top-left x
     * stays within [-600, 200] and its y within [-300, 100]. A NON sector matches no branch and
     * leaves the shape unchanged.
     */
    private void deform(PointF pDeform) {
        PointF center = new PointF(bSrc[4] / 2, bSrc[5] / 2);
        float[] deform = bRepository.getDeform();
        if (bSector.equals(RotateMat.Sector.LEFT_TOP) && bTreeVer) {
            float x = bSrc[0] + (pDeform.x - getPointBitmap(bStart).x) + bInter[0];
            float y = bSrc[1] + (pDeform.y - getPointBitmap(bStart).y) + bInter[1];
            if (x > center.x - bBord.x) x = center.x - bBord.x;
            else if (x < -bBitmap.x) x = -bBitmap.x;
            if (y > center.y - bBord.y) y = center.y - bBord.y;
            else if (y < -bBitmap.y) y = -bBitmap.y;
            deform[0] = x;
            deform[1] = y;
        } else if (bSector.equals(RotateMat.Sector.RIGHT_TOP)) {
            float x = bSrc[2] + (pDeform.x - getPointBitmap(bStart).x) + bInter[2];
            float y = bSrc[3] + (pDeform.y - getPointBitmap(bStart).y) + bInter[3];
            if (x < center.x + bBord.x) x = center.x + bBord.x;
            else if (x > bBitmap.x * 2) x = bBitmap.x * 2;
            if (y > center.y - bBord.y) y = center.y - bBord.y;
            else if (y < -bBitmap.y) y = -bBitmap.y;
            deform[2] = x;
            deform[3] = y;
        } else if (bSector.equals(RotateMat.Sector.RIGHT_BOTTOM)) {
            float x = bSrc[4] + (pDeform.x - getPointBitmap(bStart).x) + bInter[4];
            float y = bSrc[5] + (pDeform.y - getPointBitmap(bStart).y) + bInter[5];
            if (x < center.x + bBord.x) x = center.x + bBord.x;
            else if (x > bBitmap.x * 2) x = bBitmap.x * 2;
            if (y < center.y + bBord.y) y = center.y + bBord.y;
            else if (y > bBitmap.y * 2) y = bBitmap.y * 2;
            deform[4] = x;
            deform[5] = y;
        } else if (bSector.equals(RotateMat.Sector.LEFT_BOTTOM)) {
            float x = bSrc[6] + (pDeform.x - getPointBitmap(bStart).x) + bInter[6];
            float y = bSrc[7] + (pDeform.y - getPointBitmap(bStart).y) + bInter[7];
            if (x > center.x - bBord.x) x = center.x - bBord.x;
            else if (x < -bBitmap.x) x = -bBitmap.x;
            if (y < center.y + bBord.y) y = center.y + bBord.y;
            else if (y > bBitmap.y * 2) y = bBitmap.y * 2;
            deform[6] = x;
            deform[7] = y;
        }
        bRepository.setDeform(deform);
    }

    private void addSrcDst(PointF pBitmap) {
        bSrc[0] = 0;
        bSrc[1] = 0;
        bSrc[2] = pBitmap.x;
        bSrc[3] = 0;
        bSrc[4] = pBitmap.x;
        bSrc[5] = pBitmap.y;
        bSrc[6] = 0;
        bSrc[7] = pBitmap.y;
        bRepository.setDeform(bSrc);
        bRepository.setBitmap(pBitmap);
    }

    /**
     * A touch selects a corner only when it lies between that corner's current dragged position
     * and the middle of the rest bitmap on both axes. For LEFT_TOP, x must be above the corner's x
     * and below half the width. The halves use the rest size, not the deformed shape.
     */
    private boolean getTouch(PointF pTouch) {
        PointF[] parr = muteDeformLoc(Coordinates.DEFAULT);
        bZoneImpact = bCanvas.x / 20;
        bSector = Sector.NON;
        if (pTouch.x > parr[0].x && pTouch.x < bBitmap.x / 2 && pTouch.y > parr[0].y && pTouch.y < bBitmap.y / 2) {
            bSector = Sector.LEFT_TOP;
            return true;
        } else if (pTouch.x < parr[1].x && pTouch.x > bBitmap.x / 2 && pTouch.y > parr[1].y && pTouch.y < bBitmap.y / 2) {
            bSector = Sector.RIGHT_TOP;
            return true;
        } else if (pTouch.x < parr[2].x && pTouch.x > bBitmap.x / 2 && pTouch.y < parr[2].y && pTouch.y > bBitmap.y / 2) {
            bSector = Sector.RIGHT_BOTTOM;
            return true;
        } else if (pTouch.x > parr[3].x && pTouch.x < bBitmap.x / 2 && pTouch.y < parr[3].y && pTouch.y > bBitmap.y / 2) {
            bSector = Sector.LEFT_BOTTOM;
            return true;
        }
        return false;
    }

    public float[] getSrc() {
        return bSrc;
    }

    /**
     * Splits the eight deform floats into four points, in the order top-left, top-right,
     * bottom-right, bottom-left.
     */
    public PointF[] muteDeformLoc(Coordinates coord) {
        PointF[] parr = new PointF[4];
        int k = 0;
        for (int i = 0; i < bRepository.getDeform().length; i += 2) {
            float x = bRepository.getDeform()[i];
            float y = bRepository.getDeform()[i + 1];
            parr[k] = new PointF(x, y);
            k++;
        }
        if (coord.equals(Coordinates.DEFAULT)) return parr;
        else return calculateDisplayDeformRotate(parr);
    }

    /**
     * Each corner is turned into a length from the origin and an angle. A NaN angle, as for a
     * corner at the origin, counts as 0. The angle helper gets only x and the length, so the sign
     * of y is restored here.
     */
    private PointF[] calculateDisplayDeformRotate(PointF[] parr) {
        PointF[] it = new PointF[4];
        for (int i = 0; i < parr.length; i++) {
            float diagonal = bRepository.getPythagorasGip(parr[i].x, parr[i].y);
            float angle = bRepository.getAngleDiagonal(parr[i].x, diagonal);
            if (Float.isNaN(angle)) angle = 0;
            if (parr[i].y < 0) angle *= -1;
            it[i] = bRepository.getPointAngle(diagonal, angle, bRepository.getScale());
        }
        return it;
    }

    /**
     * Maps a screen point into unscaled bitmap coordinates using the on-screen outline from
     * findLoc. y is the point's distance from the top edge. x comes from Pythagoras with the
     * distance to the top-left corner. Dot products with the top and left edge vectors give the
     * signs, negative when the point lies before that corner. For no rotation, scale 2, top-left
     * at (0,0) and point (40,20): y = 20, x = 40, result (20,10). Needs a bitmap so that bLoc is
     * filled.
     */
    public PointF getPointBitmap(PointF point) {
        bLoc = findLoc();
        float side_P_L = bRepository.sideTriangle(point, bLoc[R_L_TOP]);
        float side_P_R = bRepository.sideTriangle(point, bLoc[R_R_TOP]);
        float side_base = bRepository.sideTriangle(bLoc[R_L_TOP], bLoc[R_R_TOP]);
        float side_left = bRepository.sideTriangle(bLoc[R_L_TOP], bLoc[R_L_BOTTOM]);
        // distance from the point to the top edge: triangle height via Heron's formula
        float h_p = (side_P_L + side_P_R + side_base) / 2;
        float y = (2 / side_base * (float) Math.sqrt(h_p * (h_p - side_P_L) * (h_p - side_P_R
                ) * (h_p - side_base)));
        float x = bRepository.getPythagorasKat(side_P_L, y);
        PointF vector_base = bRepository.calculateVector(bLoc[R_L_TOP], bLoc[R_R_TOP]);
        PointF vector_left = bRepository.calculateVector(bLoc[R_L_TOP], bLoc[R_L_BOTTOM]);
        PointF vector_point = bRepository.calculateVector(bLoc[R_L_TOP], point);
        float scalar_base = bRepository.scalarProduct(vector_base, vector_point);
        float scalar_left = bRepository.scalarProduct(vector_left, vector_point);
        int iX = 1;
        int iY = 1;
        if (bRepository.cosAngle(scalar_base, side_P_L * side_base) < 0) iX = -1;
        if (bRepository.cosAngle(scalar_left, side_P_L * side_left) < 0) iY = -1;
        return new PointF((iX * x / bRepository.getScale()), (iY * y / bRepository.getScale()));
    }

}
