/*
 * Drives DeformMat and its lighter parents with gestures the way a view would: pick a command,
 * then feed touch points, and check the resulting Matrix by mapping picture points to the screen.
 * Every case starts from a 1000x800 view showing a 400x200 picture. Picture corners, centre and
 * edge midpoints are mapped and compared within 0.1 pixel. Each gesture builds on the state left
 * by the one before, so the order of steps inside a test matters.
 */
package com.example.mutablebitmap;

import static com.example.mutablebitmap.BaseMat.Command.DEFORM;
import static com.example.mutablebitmap.BaseMat.Command.RESET;
import static com.example.mutablebitmap.BaseMat.Command.ROTATE;
import static com.example.mutablebitmap.BaseMat.Command.SCALE_MINUS;
import static com.example.mutablebitmap.BaseMat.Command.SCALE_PLUS;
import static com.example.mutablebitmap.BaseMat.Command.TRANSLATE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.graphics.Matrix;
import android.graphics.PointF;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeformMatTest {

    private static final PointF VIEW = new PointF(1000, 800);
    private static final PointF PICTURE = new PointF(400, 200);
    /**
     * The picture's four corners as x, y pairs, clockwise from the top-left.
     */
    private static final float[] CORNERS = {0, 0, 400, 0, 400, 200, 0, 200};

    /**
     * The picture fits the width: 1000/400 = 2.5 is below 800/200 = 4, so the zoom is 2.5, the
     * picture covers (0, 0) to (1000, 500), and it sits at the top-left.
     */
    @Test
    public void fitShowsTheWholePictureAtTheLargestZoom() {
        DeformMat mat = DeformMat.build();
        mat.view(VIEW).bitmap(PICTURE);
        mat.defaultOptim();
        assertPoints(new float[]{0, 0, 1000, 0, 1000, 500, 0, 500}, map(mat.matrix(), CORNERS));
    }

    @Test
    public void moveFollowsTheFinger() {
        DeformMat mat = fitted();
        // The finger moves from (100, 100) through (150, 120) to (170, 150), so the whole picture
        // shifts by (70, 50).
        drag(mat, TRANSLATE, 100, 100, 150, 120, 170, 150);
        assertPoints(new float[]{70, 50, 1070, 550}, map(mat.matrix(), 0, 0, 400, 200));
    }

    @Test
    public void zoomKeepsThePicturePointUnderTheFinger() {
        DeformMat mat = fitted();
        // One zoom step at the fit zoom of 2.5 gives 2.6, and one step back gives 2.5; zoomAt also
        // checks that the picture point under the finger stays put.
        assertEquals(2.6f, zoomAt(mat, SCALE_PLUS, 500, 250), 1e-4f);
        assertEquals(2.5f, zoomAt(mat, SCALE_MINUS, 100, 100), 1e-4f);
    }

    @Test
    public void zoomStaysBetweenTheLimitsThatRatesSet() {
        DeformMat before = DeformMat.build();
        before.view(VIEW);
        before.rates(0.5f, 0.6f);
        before.bitmap(PICTURE);
        DeformMat after = fitted();
        after.rates(0.5f, 0.6f);
        for (DeformMat mat : new DeformMat[]{before, after}) {
            mat.defaultOptim();
            for (int i = 0; i < 8; i++) drag(mat, SCALE_PLUS, 500, 250);
            assertEquals(3f, scale(mat), 1e-4f);
            for (int i = 0; i < 20; i++) drag(mat, SCALE_MINUS, 500, 250);
            assertEquals(1.25f, scale(mat), 1e-4f);
        }
    }

    @Test
    public void rotateTurnsThePictureAboutItsCentreAndWrapsPast180() {
        DeformMat mat = fitted();
        // The centre (500, 250) stays fixed. The finger goes from (300, -300) to (300, 300)
        // relative to it, a quarter turn clockwise on screen, so the origin (-500, -250) from the
        // centre turns to (250, -500), which is (750, -250).
        drag(mat, ROTATE, 800, -50, 800, 550);
        assertPoints(new float[]{500, 250, 750, -250}, map(mat.matrix(), 200, 100, 0, 0));
        // Three more quarter turns make 270 degrees, which comes back as -90; the origin then sits
        // at (250, 750).
        drag(mat, ROTATE, 800, 550, 200, 550, 200, -50);
        assertEquals(-90, mat.getRepository().getRotate(), 0.01f);
        assertPoints(new float[]{500, 250, 250, 750}, map(mat.matrix(), 200, 100, 0, 0));
    }

    @Test
    public void deformDragsTheCornerAndTheNextDragGoesOnFromIt() {
        DeformMat mat = fitted();
        // The grab at (900, 450) lies near the bottom-right corner (1000, 500), which moves by the
        // drag (50, 30) to (1050, 530). The second drag starts at the old spot yet adds its (20,
        // 20) to the moved corner.
        drag(mat, DEFORM, 900, 450, 950, 480);
        assertPoints(new float[]{0, 0, 1000, 0, 1050, 530, 0, 500}, map(mat.matrix(), CORNERS));
        drag(mat, DEFORM, 1000, 500, 1020, 520);
        assertPoints(new float[]{1070, 550}, map(mat.matrix(), 400, 200));
    }

    @Test
    public void deformCornersAreHeldAndTopLeftNeedsIsTreeVer() {
        DeformMat mat = fitted();
        // With isTreeVer off, a drag near the top-left corner leaves it at (0, 0).
        drag(mat, DEFORM, 100, 50, 150, 100);
        assertPoints(new float[]{0, 0}, map(mat.matrix(), 0, 0));
        mat.isTreeVer(true);
        // Each corner is dragged 2000 past the opposite side and comes to rest at one or two
        // thirds of the 1000x500 box. A later far drag on the bottom-right handle stops at (2000,
        // 1000).
        drag(mat, DEFORM, 100, 50, 2100, 2050);
        drag(mat, DEFORM, 900, 50, -1100, 2050);
        drag(mat, DEFORM, 900, 450, -1100, -1550);
        drag(mat, DEFORM, 100, 450, 2100, -1550);
        assertPoints(new float[]{333.33f, 166.67f, 666.67f, 166.67f, 666.67f, 333.33f, 333.33f, 333.33f},
                map(mat.matrix(), CORNERS));
        drag(mat, DEFORM, 625, 300, 5000, 5000);
        assertPoints(new float[]{2000, 1000}, map(mat.matrix(), 400, 200));
    }

    @Test
    public void resetUndoesRotationAndDeformButKeepsZoomAndMove() {
        DeformMat mat = movedAndRotated();
        Matrix rotated = mat.matrix();
        dragCorner(mat);
        float[] corner = map(rotated, 400, 200);
        // Under the quarter turn, the screen drag (30, 10) moves the picture's bottom-right corner
        // by the same amount on screen.
        assertPoints(new float[]{corner[0] + 30, corner[1] + 10}, map(mat.matrix(), 400, 200));
        mat.resetDeform();
        // resetDeform removes only the corner drag, and the RESET gesture then also removes the
        // rotation, leaving the fitted box shifted by the earlier (10, 20).
        assertPoints(map(rotated, CORNERS), map(mat.matrix(), CORNERS));
        drag(mat, RESET, 300, 300);
        assertPoints(new float[]{10, 20, 1010, 20, 1010, 520, 10, 520}, map(mat.matrix(), CORNERS));
    }

    @Test
    public void handlesAndHitTestingMatchTheMatrix() {
        DeformMat mat = movedAndRotated();
        Matrix rotated = mat.matrix();
        PointF[] loc = mat.findLoc();
        // The first DEF_CENTER handles are the picture centre, the four corners and the four edge
        // midpoints, in that order, mapped through the matrix.
        assertPoints(map(rotated, 200, 100, 0, 0, 400, 0, 400, 200, 0, 200, 200, 0, 400, 100, 200, 200, 0, 100),
                flat(Arrays.copyOf(loc, RotateMat.DEF_CENTER)));
        assertPoints(new float[]{1260, 20}, flat(loc[RotateMat.DEF_CENTER]));
        // Some of these points lie outside the 400x200 picture, so getPointBitmap has to invert
        // the mapping beyond the picture's edges too.
        float[] inside = {100, 50, -20, -10, -20, 50, 60, -10, 480, 220};
        float[] screen = map(rotated, inside);
        PointF[] back = new PointF[inside.length / 2];
        for (int i = 0; i < back.length; i++) back[i] = mat.getPointBitmap(new PointF(screen[2 * i], screen[2 * i + 1]));
        assertPoints(inside, flat(back));
        dragCorner(mat);
        // A screen drag of (30, 10) under a quarter turn at zoom 2.5 is a picture move of (4,
        // -12), so the corner reads (404, 188).
        assertPoints(new float[]{0, 0, 400, 0, 404, 188, 0, 200}, flat(mat.muteDeformLoc(DeformMat.Coordinates.DEFAULT)));
        assertPoints(map(mat.matrix(), CORNERS), flat(mat.muteDeformLoc(DeformMat.Coordinates.DISPLAY_ROTATE_DEFORM)));
    }

    @Test
    public void restoredRepositoryDrawsTheSameMatrix() {
        DeformMat mat = movedAndRotated();
        dragCorner(mat);
        DeformMat copy = DeformMat.build();
        copy.view(VIEW);
        // The copy gets no bitmap call, so the repository and the view together must be enough to
        // rebuild the matrix.
        copy.setRepository(mat.getRepository());
        assertPoints(map(mat.matrix(), CORNERS), map(copy.matrix(), CORNERS));
    }

    @Test
    public void lighterClassesMoveZoomAndRotate() {
        BaseMat base = new BaseMat().command(TRANSLATE).start(new PointF(5, 5)).move(new PointF(15, 25));
        assertPoints(new float[]{10, 20}, map(base.matrix(new Matrix()), 0, 0));
        ScaleMat scale = new ScaleMat().params(VIEW, PICTURE);
        scale.defaultOptim();
        scale.command(SCALE_PLUS).touch(new PointF(500, 250));
        scale.command(TRANSLATE).start(new PointF(0, 0)).move(new PointF(10, 20));
        // Zooming at (500, 250) from 2.5 to 2.6 scales distances by 1.04, putting (0, 0) at (-20,
        // -10) and (400, 200) at (1020, 510). The move (10, 20) then gives the expected values.
        assertPoints(new float[]{-10, 10, 1030, 530}, map(scale.matrix(new Matrix()), 0, 0, 400, 200));
        RotateMat rotate = new RotateMat();
        rotate.params(VIEW, PICTURE);
        rotate.defaultOptim();
        rotate.command(ROTATE).start(new PointF(800, -50)).move(new PointF(800, 550));
        assertPoints(new float[]{500, 250, 750, -250}, map(rotate.matrix(new Matrix()), 200, 100, 0, 0));
    }

    private static DeformMat fitted() {
        DeformMat mat = DeformMat.build();
        mat.params(VIEW, PICTURE);
        mat.defaultOptim();
        return mat;
    }

    private static DeformMat movedAndRotated() {
        DeformMat mat = fitted();
        drag(mat, TRANSLATE, 0, 0, 10, 20);
        drag(mat, ROTATE, 810, -30, 810, 570);
        return mat;
    }

    private static void dragCorner(DeformMat pMat) {
        float[] corner = map(pMat.matrix(), 360, 180);
        drag(pMat, DEFORM, corner[0], corner[1], corner[0] + 30, corner[1] + 10);
    }

    /**
     * Android's action codes: 0 is down, 2 is move and 1 is up. The last point is sent again as
     * the up event.
     */
    private static void drag(DeformMat pMat, BaseMat.Command pCommand, float... pXY) {
        pMat.command(pCommand);
        for (int i = 0; i < pXY.length; i += 2) pMat.point(new PointF(pXY[i], pXY[i + 1]), i == 0 ? 0 : 2);
        pMat.point(new PointF(pXY[pXY.length - 2], pXY[pXY.length - 1]), 1);
    }

    private static float zoomAt(DeformMat pMat, BaseMat.Command pCommand, float pX, float pY) {
        Matrix inverse = new Matrix();
        // The picture point under the finger is found before the zoom, so the check afterwards can
        // show that it still maps to the finger.
        pMat.matrix().invert(inverse);
        float[] under = map(inverse, pX, pY);
        drag(pMat, pCommand, pX, pY);
        assertPoints(new float[]{pX, pY}, map(pMat.matrix(), under));
        return scale(pMat);
    }

    private static float scale(DeformMat pMat) {
        float[] values = new float[9];
        pMat.matrix().getValues(values);
        // The x scale equals the zoom only while the matrix has no rotation, and every caller uses
        // it that way.
        return values[Matrix.MSCALE_X];
    }

    private static float[] map(Matrix pMatrix, float... pXY) {
        float[] points = pXY.clone();
        pMatrix.mapPoints(points);
        return points;
    }

    private static float[] flat(PointF... pPoints) {
        float[] xy = new float[pPoints.length * 2];
        for (int i = 0; i < pPoints.length; i++) {
            xy[2 * i] = pPoints[i].x;
            xy[2 * i + 1] = pPoints[i].y;
        }
        return xy;
    }

    private static void assertPoints(float[] pExpected, float[] pActual) {
        // The message prints the actual points, so a failure shows where they landed.
        assertArrayEquals(Arrays.toString(pActual), pExpected, pActual, 0.1f);
    }

}
