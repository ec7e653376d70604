/*
 * Holds a picture's transform state (translate, step, scale, rotate, an eight-value deform array
 * and a bitmap size) behind getters and setters, plus float geometry helpers over PointF values.
 * Only getPointAngle reads that state; the other helpers are pure. Point setters keep the caller's
 * PointF, and getDeform returns the live array while setDeform stores a copy.
 */
package com.example.mutablebitmap;

import android.graphics.PointF;

public class CompRep {

    private PointF bTranslate = new PointF(0, 0);
    private PointF bStep = new PointF(0, 0);
    private float bScale = 1;
    private float bRotate = 0;
    private float[] bDeform = new float[8];
    private PointF bBitmap;

    public PointF getTranslate() {
        return bTranslate;
    }

    public void setTranslate(PointF pTranslate) {
        bTranslate = pTranslate;
    }

    public PointF getStep() {
        return bStep;
    }

    public void setStep(PointF pStep) {
        bStep = pStep;
    }

    public float getScale() {
        return bScale;
    }

    public void setScale(float pScale) {
        bScale = pScale;
    }

    public float getRotate() {
        return bRotate;
    }

    public void setRotate(float pRotate) {
        bRotate = pRotate;
    }

    public float[] getDeform() {
        return bDeform;
    }

    public void setDeform(float[] pDeform) {
        // Cloning keeps later edits to the caller's array out of this state; a null argument
        // throws.
        bDeform = pDeform.clone();
    }

    public PointF getBitmap() {
        return bBitmap;
    }

    public void setBitmap(PointF pBitmap) {
        bBitmap = pBitmap;
    }

    public float getPythagorasGip(float pKatA, float pKatB) {
        return (float) Math.sqrt(pKatA * pKatA + pKatB * pKatB);
    }

    public float getPythagorasKat(float pGip, float pKat) {
        // Returns NaN when pKat is longer than pGip, because the square root then gets a negative
        // argument.
        return (float) Math.sqrt(pGip * pGip - pKat * pKat);
    }

    public float getAngleDiagonal(float pKat, float pGip) {
        // Example: pKat 3 and pGip 5 give acos(0.6), about 53.13 degrees; ratios outside -1..1
        // give NaN.
        return (float) Math.toDegrees(Math.acos(pKat / pGip));
    }

    public PointF getPointAngle(float pLength, float pAngle, float pScale) {
        // The current rotation is added to the requested angle, so with bRotate 90, translate (0,
        // 0), length 10 and scale 2 the result is about (0, 20).
        double angle = Math.toRadians(pAngle + bRotate);
        return new PointF(bTranslate.x + (float) (pLength * pScale * Math.cos(angle)),
                bTranslate.y + (float) (pLength * pScale * Math.sin(angle)));
    }

    public float sideTriangle(PointF pA, PointF pB) {
        return getPythagorasGip(pB.x - pA.x, pB.y - pA.y);
    }

    public PointF calculateVector(PointF pA, PointF pB) {
        return new PointF(pB.x - pA.x, pB.y - pA.y);
    }

    public float scalarProduct(PointF pA, PointF pB) {
        return pA.x * pB.x + pA.y * pB.y;
    }

    public float cosAngle(float pScalar, float pLengths) {
        return pScalar / pLengths;
    }

}
