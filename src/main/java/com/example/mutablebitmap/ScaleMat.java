/*
 * Keeps the canvas and bitmap sizes and derives zoom limits from them. SCALE_PLUS and SCALE_MINUS
 * presses change the repository scale in steps of 0.1, clamped to the limits, while shifting
 * translate so the pressed point stays put. params, bitmap, view and rates may be called in any
 * order, and the limits are recomputed once both sizes are known. defaultLoc gives the unrotated
 * on-screen rectangle that RotateMat builds on.
 */
package com.example.mutablebitmap;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

public class ScaleMat extends BaseMat {

    protected PointF bCanvas;
    protected PointF bBitmap;
    private float bMinScale;
    private float bOptScale;
    private float bMaxScale;
    private float bRateMax;
    private float bRateMin;

    public ScaleMat() {
        reset();
    }

    @Override
    public Matrix matrix(Matrix matrix) {
        matrix.postScale(bRepository.getScale(), bRepository.getScale());
        matrix.postTranslate(bRepository.getTranslate().x, bRepository.getTranslate().y);
        return matrix;
    }

    public ScaleMat params(PointF pCanvas, PointF pBitmap) {
        bCanvas = pCanvas;
        return bitmap(pBitmap);
    }

    public ScaleMat bitmap(PointF pBitmap) {
        bBitmap = pBitmap;
        if (bCanvas != null) calculateParams();
        return this;
    }

    public ScaleMat view(PointF pCanvas) {
        bCanvas = pCanvas;
        if (bBitmap != null) calculateParams();
        return this;
    }

    public ScaleMat rates(float min, float max) {
        bRateMin = min;
        bRateMax = max;
        if (bBitmap != null && bCanvas != null) calculateParams();
        return this;
    }

    /**
     * Fits the whole bitmap using the smaller ratio and pins its top-left to the origin. A
     * 1080x1920 canvas with a 2160x1080 bitmap gives min(0.5, 1.78) = 0.5.
     */
    public void defaultOptim() {
        bRepository.setScale(calculateStart());
        bRepository.setTranslate(new PointF(0, 0));
    }

    /**
     * Sets the scale directly, without the zoom limits.
     */
    public void setScale(float scale) {
        bRepository.setScale(scale);
    }

    @Override
    public BaseMat touch(PointF pTouch) {
        if (bCommand.equals(BaseMat.Command.SCALE_PLUS) || bCommand.equals(BaseMat
                .Command.SCALE_MINUS)) calculateScale(pTouch);
        return super.touch(pTouch);
    }

    @Override
    public BaseMat reset() {
        // By default the minimum is 5% of the fit scale and the maximum ten times the optimal
        // scale.
        bRateMax = 10;
        bRateMin = 0.05f;
        return super.reset();
    }

    /**
     * Keeps the pressed point fixed: new translate = point - (point - old translate) * ratio. From
     * translate (0,0) with scale 1 to 1.1 at (100,50), translate becomes (-10,-5). The limits are
     * 0 until both sizes are set.
     */
    private void calculateScale(PointF point) {
        PointF p = bRepository.getTranslate();
        float temp = bRepository.getScale();
        if (bCommand.equals(BaseMat.Command.SCALE_PLUS)) bRepository.setScale(stepScale(0.1f));
        if (bCommand.equals(BaseMat.Command.SCALE_MINUS)) bRepository.setScale(stepScale(-0.1f));
        temp = bRepository.getScale() / temp;
        float x = (point.x - p.x) * temp;
        float y = (point.y - p.y) * temp;
        bRepository.setTranslate(new PointF(point.x - x, point.y - y));
    }

    private void calculateParams() {
        // For a 1080x1920 canvas and a 2160x1080 bitmap: min = 0.5*0.05 = 0.025, opt = 1920/1080 ≈
        // 1.78 (the bitmap's short side fills the view's long side), max ≈ 17.8.
        bMinScale = Math.min(bCanvas.x / bBitmap.x, bCanvas.y / bBitmap.y) * bRateMin;
        float viewLongSide = (bCanvas.x >= bCanvas.y) ? bCanvas.x : bCanvas.y;
        float bitmapShortSide = (bBitmap.x <= bBitmap.y) ? bBitmap.x : bBitmap.y;
        bOptScale = viewLongSide / bitmapShortSide;
        bMaxScale = bOptScale * bRateMax;
    }

    private float calculateStart() {
        return (bCanvas.x / bBitmap.x < bCanvas.y / bBitmap.y) ? bCanvas.x / bBitmap.x :
                bCanvas.y / bBitmap.y;
    }

    /**
     * Clamps only in the step's direction, so a step in one direction never snaps to the opposite
     * limit.
     */
    private float stepScale(float step) {
        float scale = bRepository.getScale();
        scale += step;
        if (step > 0 && scale > bMaxScale) scale = bMaxScale;
        if (step < 0 && scale < bMinScale) scale = bMinScale;
        return scale;
    }

    /**
     * Returns null until a bitmap size is known; findLoc then leaves bLoc unchanged.
     */
    protected RectF defaultLoc() {
        if (bBitmap == null) return null;
        PointF p = bRepository.getTranslate();
        float width = bBitmap.x * bRepository.getScale();
        float height = bBitmap.y * bRepository.getScale();
        return new RectF(p.x, p.y, p.x + width, p.y + height);
    }

    public PointF getBitmap() {
        return bBitmap;
    }

    public PointF getCanvas() {
        return bCanvas;
    }

    private void message(String str) {
        Log.d("+++ScaleMat", str);
    }

}
