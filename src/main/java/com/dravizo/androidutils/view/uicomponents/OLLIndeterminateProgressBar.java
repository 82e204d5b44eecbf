/*
 * Draws a spinning arc as an indeterminate progress indicator, driven entirely by the wall clock
 * inside onDraw. Each frame takes the current time to pick a phase of a 1500 ms cycle, which sets
 * the arc's start and sweep. It also rotates the canvas on a separate 3000 ms cycle, draws the arc
 * with one reused paint and invalidates itself, so frames keep coming as long as onDraw is called.
 * Color, radius and line width come from XML attributes, and a color of 0 means the branding
 * color.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;

public class OLLIndeterminateProgressBar extends View {
    private static final long ROTATE_ANIMATION_DURATION = 3000;

    /**
     * On the timeline, 0 to 150 ms holds the arc still, 150 to 650 ms grows it, 650 to 1000 ms
     * holds it full, and 1000 to 1500 ms shrinks it.
     */
    private static final long ARC_SHRINK_ANIMATION_DURATION = 500, ARC_STILL_ANIMATION_DURATION = 150, ARC_EXPAND_ANIMATION_DURATION = 500, ARC_EXPANDED_STILL_ANIMATION_DURATION = 350; //1500
    private static final long ARC_FULL_ANIMATION_DURATION = ARC_SHRINK_ANIMATION_DURATION + ARC_STILL_ANIMATION_DURATION + ARC_EXPAND_ANIMATION_DURATION + ARC_EXPANDED_STILL_ANIMATION_DURATION;
    /**
     * The sweep runs from 20 degrees to 290 (20 + 270) at its widest. The start is pulled back by
     * 90 degrees once per cycle.
     */
    private static final float ARC_EXPANDED_ANGLE = 270, ARC_SHRINKED_ANGLE = 20, ARC_EMPTY_ANGLE = 90;

    private boolean usingBrandingColor = false;

    private int drawingCircleColor;
    /**
     * A value of 0 lets the circle fill the view. Otherwise this is a fixed radius in pixels,
     * centred in the view.
     */
    private float specificRadius = 0;
    /**
     * A value of 0 means the stroke width is derived from the view size on each draw.
     */
    private float lineWidth = 0;

    /**
     * Reused paint, so no new paint is created on each draw
     */
    private final Paint drawPaint;
    /**
     * This latches so that the start angle moves back only on the first still-phase frame of each
     * cycle, not on every frame in that phase.
     */
    private boolean isAnimationStart = false;
    /**
     * Base start angle in degrees, which decreases by 90 on each cycle.
     */
    private float relativeRotateAngle = 0;

    private RectF circleBoundsRect = null;

    public OLLIndeterminateProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.drawPaint = new Paint();

        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.OLLIndeterminateProgressBar, 0, 0);

        try {
            // A missing color attribute yields 0, which selects the branding color.
            this.drawingCircleColor = typedArray.getColor(R.styleable.OLLIndeterminateProgressBar_ollIndeterminateProgressBarColor, 0);
            this.usingBrandingColor = this.drawingCircleColor == 0;
            if (this.usingBrandingColor) {
                this.drawingCircleColor = AppBranding.getBrandingColorForUIControl(context);
            }
            this.specificRadius = typedArray.getDimension(R.styleable.OLLIndeterminateProgressBar_ollIndeterminateProgressBarRadius, 0);
            this.lineWidth = typedArray.getDimension(R.styleable.OLLIndeterminateProgressBar_ollIndeterminateProgressBarLineWidth, 0);
        }
        finally {
            typedArray.recycle();
        }
    }


    /**
     * <b>Warning: </b> The returned circle bounds rect is cached and reused as long as the view size does not change. Be careful about this if you need to save the circle bounds rect, you can still call RectF.set(...) on the returned object.
     * @param lineWidth the stroke width of the arc
     * @return a RectF suited for an arc or an oval
     */
    private RectF getCircleBoundsRect(float lineWidth) {
        float viewWidth = this.getWidth() - lineWidth;
        float viewHeight = this.getHeight() - lineWidth;

        // The rect is rebuilt when none is cached or when its right or bottom edge differs from
        // the view size minus the line width.
        if ((this.circleBoundsRect == null) || (viewWidth != this.circleBoundsRect.right) || (viewHeight != this.circleBoundsRect.bottom)) {
            // Without a fixed radius the oval fills the view inset by half the line width, so a
            // 100x100 view with a 10 px line gives bounds 5 to 95.
            if (this.specificRadius == 0) {
                // Offset by lineWidth/2 to avoid clipping of the arc
                this.circleBoundsRect = new RectF(lineWidth / 2, lineWidth / 2, viewWidth + (lineWidth / 2), viewHeight + (lineWidth / 2));
            }
            else {
                float heightCenter = viewHeight / 2;
                float widthCenter = viewWidth / 2;
                // With a fixed radius the bounds are centred on the reduced size and shifted by
                // half the line width. For example, a 100 px view, a 10 px line and a 30 px radius
                // give a centre of 45 and bounds of 20 to 80.
                this.circleBoundsRect = new RectF(widthCenter - this.specificRadius + (lineWidth / 2), heightCenter - this.specificRadius + (lineWidth / 2), widthCenter + this.specificRadius + (lineWidth / 2), heightCenter + this.specificRadius + (lineWidth / 2));
            }
        }

        return this.circleBoundsRect;
    }


    /**
     * Eases from 0 to 1 as the percentage goes from 0 to 1, slow at first and then faster. 1 +
     * cos(p·π/2 − π) gives 0 at 0, about 0.29 at 0.5 and 1 at 1.
     */
    private static float getInterpolatedPercentageFromPercentage(float percentage) {
        return (float)(1.0 + Math.cos((percentage * Math.PI) / 2.0 - Math.PI));
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float currentLineWidth;
        if (this.lineWidth != 0) {
            currentLineWidth = this.lineWidth;
        }
        else {
            // Without a set width the stroke is one eighth of the smaller side using integer
            // division, with at least 1 px. So 48x64 gives 6, and a 7 px side gives 1.
            currentLineWidth = Math.max((Math.min(this.getWidth(), this.getHeight()) / 8), 1);
        }

        long timestamp = System.currentTimeMillis();
        float progress, startAngle, sweepAngle;
        // Gives the position within the 1500 ms cycle. A time of 10700 ms gives 200, which falls
        // in the growing phase with progress (200 − 150) / 500 = 0.1 and a sweep of about 23
        // degrees.
        long currentProgressionOfCompletion = timestamp % (ARC_FULL_ANIMATION_DURATION);
        if (currentProgressionOfCompletion < ARC_STILL_ANIMATION_DURATION) {
            // Start Still animation
            if (!this.isAnimationStart) {
                this.isAnimationStart = true;
                this.relativeRotateAngle -= ARC_EMPTY_ANGLE;
            }
            startAngle = this.relativeRotateAngle;
            sweepAngle = ARC_SHRINKED_ANGLE;
        }
        else if (currentProgressionOfCompletion < (ARC_SHRINK_ANIMATION_DURATION + ARC_STILL_ANIMATION_DURATION)) {
            // Start Expanding animation
            if (this.isAnimationStart) {
                this.isAnimationStart = false;
            }

            progress = (float)(currentProgressionOfCompletion - (ARC_STILL_ANIMATION_DURATION)) / ARC_SHRINK_ANIMATION_DURATION;
            startAngle = this.relativeRotateAngle;
            sweepAngle = ARC_SHRINKED_ANGLE + (getInterpolatedPercentageFromPercentage(progress) * ARC_EXPANDED_ANGLE);
        }
        else if (currentProgressionOfCompletion < (ARC_SHRINK_ANIMATION_DURATION + ARC_EXPANDED_STILL_ANIMATION_DURATION + ARC_STILL_ANIMATION_DURATION)) {
            // Expanded Still Animation
            startAngle = this.relativeRotateAngle;
            // The arc is held at its full 290-degree sweep.
            sweepAngle = ARC_SHRINKED_ANGLE + ARC_EXPANDED_ANGLE;
        }
        else {
            // Start Shrinking animation
            startAngle = ((this.relativeRotateAngle - ARC_EMPTY_ANGLE) + ARC_SHRINKED_ANGLE);

            // Time into the last 500 ms, which makes progress run from 1 down to 0, so the eased
            // sweep falls from 270 to 20.
            currentProgressionOfCompletion = currentProgressionOfCompletion - (ARC_STILL_ANIMATION_DURATION + ARC_EXPAND_ANIMATION_DURATION + ARC_EXPANDED_STILL_ANIMATION_DURATION);
            progress = 1 - ((float)currentProgressionOfCompletion / ARC_SHRINK_ANIMATION_DURATION);
            sweepAngle = ARC_SHRINKED_ANGLE + (getInterpolatedPercentageFromPercentage(progress) * (ARC_EXPANDED_ANGLE - ARC_SHRINKED_ANGLE));

            // Moving the start back by the sweep fixes the arc's end at relativeRotateAngle − 70,
            // the same point as the full arc's end at +290 modulo 360. At a sweep of 20 the start
            // is relativeRotateAngle − 90, which is where the next still phase places it after
            // subtracting 90.
            startAngle -= sweepAngle;
        }

        // Rotate animation
        progress = ((float)(timestamp % ROTATE_ANIMATION_DURATION) / ROTATE_ANIMATION_DURATION);
        // The whole canvas turns once every 3000 ms about the view centre, independently of the
        // arc cycle. For example, 750 ms into the turn gives 90 degrees.
        canvas.rotate((360.0f * progress), (this.getWidth() / 2), (this.getHeight() / 2));

        // Draw the arc
        this.drawPaint.setAntiAlias(true);
        this.drawPaint.setStyle(Paint.Style.STROKE);
        this.drawPaint.setStrokeWidth(currentLineWidth);
        // The color is read every frame, so setDrawingCircleColor and refreshBrandingColor take
        // effect on the next draw.
        this.drawPaint.setColor(this.drawingCircleColor);

        RectF currentRect = this.getCircleBoundsRect(currentLineWidth);
        canvas.drawArc(currentRect, startAngle, sweepAngle, false, this.drawPaint);

        // Restart the drawing after
        this.invalidate();
    }

    /**
     * This only updates when the color came from branding at construction. setDrawingCircleColor
     * does not clear that flag, so a later refresh replaces a color that was set by hand.
     */
    public void refreshBrandingColor() {
        if (!this.usingBrandingColor) {
            return;
        }
        this.drawingCircleColor = AppBranding.getBrandingColorForUIControl(this.getContext());
    }

    public void setDrawingCircleColor(int drawingCircleColor) {
        this.drawingCircleColor = drawingCircleColor;
    }
    /**
     * The radius is read only when getCircleBoundsRect rebuilds its rect.
     */
    public void setSpecificRadius(float specificRadius) {
        this.specificRadius = specificRadius;
    }
}
