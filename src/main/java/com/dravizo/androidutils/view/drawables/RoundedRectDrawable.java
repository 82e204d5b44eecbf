package com.dravizo.androidutils.view.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ShapeDrawable;
import android.support.annotation.NonNull;

import com.dravizo.androidutils.AndroidUtils;

/**
 * Background is a solid colour bordered by a Rounded Rectangle.
 * Border radius is 4dp.
 * Color is given by getPaintColor().
 */
public class RoundedRectDrawable extends ShapeDrawable {
    private final float mRadius;
    protected final int mColor;
    @NonNull
    private final Paint mCurrentPaint;

    RoundedRectDrawable(Context context, int color) {
        mColor = color;
        mRadius = AndroidUtils.dipToPixels(context, 4.0f);
        mCurrentPaint = new Paint();
    }

    @Override
    public void draw(Canvas canvas) {

        int width = AndroidUtils.getCanvasWidth(canvas);
        int height = AndroidUtils.getCanvasHeight(canvas);
        // The view must be at least twice the radius in each direction, or nothing is drawn at
        // all.
        int roundRadius = (int) Math.ceil((mRadius * 2));

        if (width < roundRadius || height < roundRadius) {
            return;
        }

        mCurrentPaint.setColor(getPaintColor());

        canvas.drawRoundRect(new RectF(0, 0, width, height), mRadius, mRadius, mCurrentPaint);

        // add extra rects in corners to not round them, only the bottom right corner stays rounded
        canvas.drawRect(0, 0, mRadius, mRadius, mCurrentPaint);
        canvas.drawRect(width - mRadius, 0, width, mRadius, mCurrentPaint);
        canvas.drawRect(0, height - mRadius, mRadius, height, mCurrentPaint);

    }

    /**
     * Subclasses override this to pick the color from the drawable's state.
     */
    protected int getPaintColor() {
        return mColor;
    }

}
