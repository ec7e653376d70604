/*
 * Runs a fixed gesture sequence on one shared DeformMat (move, zoom in, rotate, drag a corner,
 * reset) for an 800x600 picture in a 1080x1920 view. After each step it prints the matrix and
 * where the picture's corners land. Each gesture starts from the state left by the one before.
 */
package com.example.mutablebitmap;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Example {

    private final DeformMat bMat = DeformMat.build();

    @Test
    public void run() {
        bMat.view(new PointF(1080, 1920)).bitmap(new PointF(800, 600));
        bMat.defaultOptim();
        print("fit");

        gesture(BaseMat.Command.TRANSLATE, new PointF(100, 100), new PointF(200, 300), "move by (100, 200)");
        gesture(BaseMat.Command.SCALE_PLUS, new PointF(640, 600), new PointF(640, 600), "zoom in at (640, 600)");
        gesture(BaseMat.Command.ROTATE, new PointF(1000, 300), new PointF(1100, 600), "rotate clockwise");
        // A picture point inside the bottom-right corner region is mapped to the screen first, so
        // the deform drag starts on that corner wherever the earlier steps put it.
        float[] corner = {760, 570};
        bMat.matrix().mapPoints(corner);
        gesture(BaseMat.Command.DEFORM, new PointF(corner[0], corner[1]), new PointF(corner[0] + 60, corner[1] + 40),
                "drag the bottom-right corner by (60, 40)");
        gesture(BaseMat.Command.RESET, new PointF(0, 0), new PointF(0, 0), "reset");
    }

    /**
     * Sends down, move and up, with the up event at the move point, so each step is one complete
     * drag.
     */
    private void gesture(BaseMat.Command pCommand, PointF pDown, PointF pMove, String pStep) {
        bMat.command(pCommand);
        bMat.point(pDown, MotionEvent.ACTION_DOWN);
        bMat.point(pMove, MotionEvent.ACTION_MOVE);
        bMat.point(pMove, MotionEvent.ACTION_UP);
        print(pStep);
    }

    private void print(String pStep) {
        Matrix matrix = bMat.matrix();
        float[] corners = {0, 0, 800, 0, 800, 600, 0, 600};
        matrix.mapPoints(corners);
        System.out.println(pStep + ": " + matrix.toShortString() + " corners " + Arrays.toString(corners));
    }

}
