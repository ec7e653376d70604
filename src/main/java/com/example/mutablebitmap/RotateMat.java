/*
 * Adds rotation about the image's on-screen center to scale and translate. findLoc fills bLoc,
 * indexed by the R_ constants, with the on-screen center, corners and side midpoints. A ROTATE
 * drag measures the angle swept around the center captured at the press and adds it to the
 * repository rotation, kept within ±180. It then shifts translate by however far the center
 * drifted, so the image spins in place. These shifts are summed in the repository step so
 * resetRotate can remove them.
 */
package com.example.mutablebitmap;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;

public class RotateMat extends ScaleMat {

    public static final int R_CENTER = 0;
    public static final int R_L_TOP = 1;
    public static final int R_R_TOP = 2;
    public static final int R_R_BOTTOM = 3;
    public static final int R_L_BOTTOM = 4;
    public static final int R_SIDE_TOP = 5;
    public static final int R_SIDE_RIGHT = 6;
    public static final int R_SIDE_BOTTOM = 7;
    public static final int R_SIDE_LEFT = 8;
    public static final int DEF_CENTER = 9;

    protected enum Sector {CENTER, LEFT_TOP, RIGHT_TOP, RIGHT_BOTTOM, LEFT_BOTTOM, TOP, RIGHT, BOTTOM, LEFT, NON, DEF_CENTER}

    protected PointF bCenter;

    protected PointF[] bLoc;

    public RotateMat() {
        reset();
    }

    @Override
    public Matrix matrix(Matrix matrix) {
        // The rotation turns around the origin, not the center; calculateRotate's translate
        // correction relies on this order.
        matrix.postScale(bRepository.getScale(), bRepository.getScale());
        matrix.postRotate(bRepository.getRotate());
        matrix.postTranslate(bRepository.getTranslate().x, bRepository.getTranslate().y);
        return matrix;
    }

    @Override
    public BaseMat move(PointF pMove) {
        // calculateRotate reads bMove, so it is set before the call.
        bMove = pMove;
        if (bCommand.equals(BaseMat.Command.ROTATE)) calculateRotate();
        return super.move(pMove);
    }

    @Override
    public BaseMat start(PointF pStart) {
        // The center is captured once per press, so every move of that drag rotates about the same
        // point.
        if (bCommand.equals(BaseMat.Command.ROTATE)) {
            bStart = pStart;
            bLoc = findLoc();
            bCenter = bLoc[R_CENTER];
        }
        return super.start(pStart);
    }

    @Override
    public BaseMat reset() {
        bCenter = new PointF(0, 0);
        // Ten slots, one per index constant, DEF_CENTER being the last.
        bLoc = new PointF[10];
        return super.reset();
    }

    public RotateMat center(PointF pCenter) {
        bCenter = pCenter;
        return this;
    }

    /**
     * Each point is built from a length and an angle measured from the top-left: the center at
     * half the diagonal along the diagonal's angle, the right-top at the width along 0 degrees,
     * and the left-bottom at the height along 90. DEF_CENTER is the plain rectangle center. With
     * no bitmap, bLoc is returned unchanged.
     */
    public PointF[] findLoc() {
        RectF rect = defaultLoc();
        if (rect != null) {
            float width = rect.width();
            float height = rect.height();
            float diagonal = bRepository.getPythagorasGip(width, height);
            float angle = bRepository.getAngleDiagonal(width, diagonal);
            bLoc[DEF_CENTER] = new PointF(rect.centerX(), rect.centerY());
            bLoc[R_CENTER] = bRepository.getPointAngle(diagonal / 2, angle, 1);
            bLoc[R_R_BOTTOM] = bRepository.getPointAngle(diagonal, angle, 1);
            diagonal = bRepository.getPythagorasGip(width, height / 2);
            angle = bRepository.getAngleDiagonal(width, diagonal);
            bLoc[R_SIDE_RIGHT] = bRepository.getPointAngle(diagonal, angle, 1);
            diagonal = bRepository.getPythagorasGip(width / 2, height);
            angle = bRepository.getAngleDiagonal(width / 2, diagonal);
            bLoc[R_SIDE_BOTTOM] = bRepository.getPointAngle(diagonal, angle, 1);
            bLoc[R_L_TOP] = new PointF(rect.left, rect.top);
            bLoc[R_R_TOP] = bRepository.getPointAngle(rect.width(), 0, 1);
            bLoc[R_SIDE_TOP] = bRepository.getPointAngle(rect.width() / 2, 0, 1);
            bLoc[R_L_BOTTOM] = bRepository.getPointAngle(rect.height(), 90, 1);
            bLoc[R_SIDE_LEFT] = bRepository.getPointAngle(rect.height() / 2, 90, 1);
        }
        return bLoc;
    }

    /**
     * Removes the summed center corrections from translate so the image returns to its unrotated
     * place.
     */
    protected void resetRotate() {
        bRepository.setRotate(0);
        bRepository.setTranslate(new PointF(bRepository.getTranslate().x - bRepository.getStep
                ().x, bRepository.getTranslate().y - bRepository.getStep().y));
        bRepository.setStep(new PointF(0, 0));
    }

    private void calculateRotate() {
        float angle = bRepository.getRotate();

        float top = (bStart.x - bCenter.x) * (bMove.x - bCenter.x) + (bStart.y - bCenter.y) * (bMove.y - bCenter.y);
        double botCS = (Math.sqrt((bStart.x - bCenter.x) * (bStart.x - bCenter.x) + (bStart.y - bCenter.y) * (bStart.y - bCenter.y)));
        double botCF = (Math.sqrt((bMove.x - bCenter.x) * (bMove.x - bCenter.x)
                + (bMove.y - bCenter.y) * (bMove.y - bCenter.y)));

        // acos gives an unsigned angle; getSignAngle decides its direction. A zero-length arm,
        // with the start or move point on the center, or a ratio past 1 from rounding gives NaN.
        // The rotation then stays as it is and bStart is not advanced.
        double step = Math.toDegrees(Math.acos(top / (botCS * botCF)));
        if (!Double.isNaN(step)) {
            angle += getSignAngle((float) step);
            bStart = bMove;
            // Wraps the result, so 170 plus 20 becomes -170.
            if (angle > 180) angle -= 360;
            if (angle < -180) angle += 360;
        }
        bRepository.setRotate(angle);
        bLoc = findLoc();
        // Moves the image back by however far the rotation carried the center away from the point
        // captured at the press.
        float stepX = bCenter.x - bLoc[R_CENTER].x;
        float stepY = bCenter.y - bLoc[R_CENTER].y;
        bRepository.setStep(new PointF(bRepository.getStep().x + stepX, bRepository.getStep().y + stepY));
        bRepository.setTranslate(new PointF(bRepository.getTranslate().x + stepX, bRepository.getTranslate().y + stepY));
    }

    /**
     * Negates the step when the finger moves one way within the start quadrant. With center (0,0),
     * start (10,0) and move (0,10), the quadrant is RIGHT_BOTTOM and 10 <= 0 fails, so +90 is
     * kept.
     */
    private float getSignAngle(float step) {
        Sector sector = getSector();
        if (sector.equals(Sector.RIGHT_TOP)) {
            if (bStart.x >= bMove.x && bStart.y >= bMove.y) return -step;
        } else if (sector.equals(Sector.RIGHT_BOTTOM)) {
            if (bStart.x <= bMove.x && bStart.y >= bMove.y) return -step;
        } else if (sector.equals(Sector.LEFT_BOTTOM)) {
            if (bStart.x <= bMove.x && bStart.y <= bMove.y) return -step;
        } else if (sector.equals(Sector.LEFT_TOP)) if (bStart.x >= bMove.x && bStart.y <= bMove.y) return -step;
        return step;
    }

    /**
     * Screen y grows downward. A start point level with the center in x counts as left; level in
     * y, it counts as bottom on the right and top on the left.
     */
    private Sector getSector() {
        if (bStart.x > bCenter.x) {
            if (bStart.y < bCenter.y) return Sector.RIGHT_TOP;
            else return Sector.RIGHT_BOTTOM;
        } else if (bStart.y > bCenter.y) return Sector.LEFT_BOTTOM;
        else return Sector.LEFT_TOP;
    }

}
