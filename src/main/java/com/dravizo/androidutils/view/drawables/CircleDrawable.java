/*
 * Draws a filled anti-aliased circle in a fixed colour, centred in the canvas and as large as its
 * shorter side allows.
 */
package com.dravizo.androidutils.view.drawables;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;

import com.dravizo.androidutils.AndroidUtils;

/**
 * A simple circle drawable
 */
public class CircleDrawable extends ShapeDrawable {

    @ColorInt
    private final int mColor;
    @NonNull
    private final Paint mCurrentPaint;

    /**
     * Constructor
     *
     * @param color
     */
    public CircleDrawable(@ColorInt int color) {
        this.mColor = color;
        this.mCurrentPaint = new Paint();
        // Without this flag the circle's edge is drawn jagged.
        this.mCurrentPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
    }

    @Override
    public void draw(Canvas canvas) {
        this.mCurrentPaint.setColor(this.mColor);

        int canvasWidth = AndroidUtils.getCanvasWidth(canvas);
        int canvasHeight = AndroidUtils.getCanvasHeight(canvas);

        // Radius is half the shorter side, so the circle fits both ways: a 200 by 100 canvas gives
        // centre (100, 50) and radius 50.
        canvas.drawCircle(
                canvasWidth / 2.0f,
                canvasHeight / 2.0f,
                Math.min(canvasWidth, canvasHeight) / 2.0f,
                this.mCurrentPaint);
    }

}
