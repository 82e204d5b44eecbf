package com.dravizo.androidutils.view.drawables;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;

/**
 * DRAVIZORipplesFBGDrawable
 */
public class OLLRFBGDrawable extends Drawable {

    // light bg colors
    public static final int BORDER_COLOR_LIGHT = 0xffcccccc;
    public static final int RIPPLE_COLOR_LIGHT_BG = 0xff444444;

    // dark bg colors
    public static final int RIPPLE_COLOR_DARK_BG = 0xffffffff;

    private static final long ANIMATION_DURATION = 300;

    @NonNull
    private final View view;

    /**
     * Use to avoid creating a new Paint instance on every onDraw
     */
    private final Paint bufferedPaint = new Paint();

    /**
     * This drawable does not support the alpha
     */
    @Override
    public void setAlpha(int alpha) {}

    /**
     * This drawable does not support color filtering
     */
    @Override
    public void setColorFilter(ColorFilter colorFilter) {}

    /**
     * @return PixelFormat.TRANSLUCENT
     */
    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * @return always true, this drawable reacts to state changes
     */
    @Override
    public boolean isStateful() {
        return true;
    }

    /**
     * Set the view for the drawable
     * @param view view for the drawable
     * @param addTouchListener whether to track the touch position on the view for the ripple
     */
    private OLLRFBGDrawable(@NonNull View view, boolean addTouchListener) {
        // enable anti-aliasing
        bufferedPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // The view is stored before the dip setters below run, because each of them reads the
        // view's context to convert dip to pixels.
        this.view = view;
        // set the default background rounding radius and ripple radii
        setBackgroundRoundingRadiusDip(4);
        setRippleMinRadiusDip(24);
        setRippleMaxRadiusDip(96);
        if (addTouchListener) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Only the position is recorded, and false is returned so the view still gets
                    // the event and keeps its normal click and press handling.
                    setLastTouchXY(event.getX(), event.getY());
                    return false;
                }
            });
        }
    }

    // ****************************************************************
    // Creation from static method
    // ****************************************************************

    @NonNull
    public static OLLRFBGDrawable createBg(@NonNull View view, boolean addTouchListener, int rippleColor, @Nullable Integer roundingRadiusDP, @Nullable Integer backgroundColor, @Nullable Integer backgroundOutlineColor) {
        // When the view's background is already one of these drawables it is reused, and only the
        // values set below change. The touch listener is then left as it was, whatever
        // addTouchListener says now.
        OLLRFBGDrawable drawable = createOrRecycleForView(view, addTouchListener);
        if (roundingRadiusDP != null) {
            drawable.setBackgroundRoundingRadiusDip(roundingRadiusDP);
        }
        // A color of 0 counts as "use the app branding color". A null color leaves the fill off,
        // because 0 is the no-fill value here.
        drawable.setBackgroundColor(backgroundColor == null ? 0 : getColorOrBrandingIfTransparent(view, backgroundColor));
        // A 2dp outline is used only when an outline color is given. With no color both the
        // thickness and the color are set to 0.
        drawable.setBackgroundOutlineThicknessDip(backgroundOutlineColor == null ? 0 : 2.0f);
        drawable.setBackgroundOutlineColor(backgroundOutlineColor == null ? 0 : getColorOrBrandingIfTransparent(view, backgroundOutlineColor));
        drawable.setRippleColor(rippleColor);

        // The drawable is set back as the background even when it was reused. This keeps the view
        // and the drawable linked in both cases.
        AndroidUtils.setBackgroundDrawable(view, drawable);
        return drawable;
    }

    /**
     * Returns the view's existing background if it already is this type of drawable,
     * otherwise creates a new instance for the view.
     * @param view view which to recycle/create this drawable for
     * @return instance of this object that was recycled/created
     */
    private static OLLRFBGDrawable createOrRecycleForView(@NonNull View view, final boolean addTouchListener) {
        Drawable drawable = view.getBackground();
        if (!(drawable instanceof OLLRFBGDrawable)) {
            // A new instance is only built when the current background is some other type, or
            // there is none.
            drawable = new OLLRFBGDrawable(view, addTouchListener);
        }
        return (OLLRFBGDrawable) drawable;
    }

    @NonNull
    private static OLLRFBGDrawable createLightBg(boolean square, boolean showOutline, @NonNull Context context, @NonNull View view, boolean addTouchListener, @Nullable Integer outlineColor) {
        /* match entries for colors with RIPPLE_COLOR_LIGHT_BG */
        OLLRFBGDrawable drawable = createOrRecycleForView(view, addTouchListener);

        // Without square, a reused drawable keeps its earlier rounding radius and a new one keeps
        // the 4dp default. This helper never resets the radius to 4dp.
        if (square) {
            drawable.setBackgroundRoundingRadiusDip(0);
        }

        /* set in colors and thickness */
        drawable.setBackgroundColor(0x0);
        // The else branch clears the outline, so a reused drawable that had an outline before does
        // not keep it.
        if (showOutline) {
            drawable.setBackgroundOutlineThicknessDip(2.0f);
            drawable.setBackgroundOutlineColor(outlineColor == null ? 0xff777777 : outlineColor);
        }
        else {
            drawable.setBackgroundOutlineThicknessDip(0);
            drawable.setBackgroundOutlineColor(0);
        }

        /* set ripple color */
        drawable.setRippleColor(RIPPLE_COLOR_LIGHT_BG);

        AndroidUtils.setBackgroundDrawable(view, drawable);

        return drawable;
    }

    // ****************************************************************
    // Final creation - rounded rectangle light bg
    // ****************************************************************

    /**
     * Used to setup the light color utility for use as the background of a view.
     * @param view view which to recycle/create this drawable for
     * @return instance of this object that was recycled/created
     */
    @NonNull
    public static OLLRFBGDrawable createRoundLightBgBorder(@NonNull View view) {
        return createRoundLightBgBorder(view, null);
    }

    /**
     * Used to setup the light color utility for use as the background of a view.
     * @param view view which to recycle/create this drawable for
     * @param outlineColor optional color for the outline of this button or null for the default color.
     * @return instance of this object that was recycled/created
     */
    @NonNull
    public static OLLRFBGDrawable createRoundLightBgBorder(@NonNull View view, @Nullable Integer outlineColor) {
        return createLightBg(false, true, view.getContext(), view, true, outlineColor);
    }

    @NonNull
    public static OLLRFBGDrawable createRoundLightBgNoBorder(@NonNull View view) {
        return createLightBg(false, false, view.getContext(), view, true, null);
    }

    @NonNull
    public static OLLRFBGDrawable createRoundLightBg(@NonNull View view, boolean addTouchListener, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
        return createBg(view, addTouchListener, RIPPLE_COLOR_LIGHT_BG, null, backgroundColor, outlineColor);
    }

    // ****************************************************************
    // Final creation - rounded rectangle dark bg
    // ****************************************************************

    @NonNull
    public static OLLRFBGDrawable createRoundDarkBgNoBorder(@NonNull View view, boolean addTouchListener) {
        return createRoundDarkBgNoBorder(view, addTouchListener, null);
    }

    @NonNull
    public static OLLRFBGDrawable createRoundDarkBgNoBorder(@NonNull View view, boolean addTouchListener, @Nullable Integer backgroundColor) {
        return createRoundDarkBg(view, addTouchListener, backgroundColor, null);
    }

    @NonNull
    public static OLLRFBGDrawable createRoundDarkBgLightBorder(@NonNull View view) {
        return createRoundDarkBgLightBorder(view, true);
    }

    @NonNull
    public static OLLRFBGDrawable createRoundDarkBgLightBorder(@NonNull View view, boolean addTouchListener) {
        return createRoundDarkBg(view, addTouchListener, null, BORDER_COLOR_LIGHT);
    }

    @NonNull
    public static OLLRFBGDrawable createRoundDarkBg(@NonNull View view, boolean addTouchListener, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
        return createBg(view, addTouchListener, RIPPLE_COLOR_DARK_BG, null, backgroundColor, outlineColor);
    }

    // ****************************************************************
    // Final creation - oval light bg
    // ****************************************************************

    @NonNull
    public static OLLRFBGDrawable createOvalLightBg(@NonNull View view, boolean addTouchListener, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
        // A 24dp radius is capped at half the shorter side in draw(). On views up to 48dp on their
        // shorter side this gives a pill or circle shape.
        return createBg(view, addTouchListener, RIPPLE_COLOR_LIGHT_BG, 24, backgroundColor, outlineColor);
    }

    // ****************************************************************
    // Final creation - oval dark bg
    // ****************************************************************

    @NonNull
    public static OLLRFBGDrawable createOvalDarkBg(@NonNull View view, boolean addTouchListener, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
        return createBg(view, addTouchListener, RIPPLE_COLOR_DARK_BG, 24, backgroundColor, outlineColor);
    }

    // ****************************************************************
    // Final creation - square light bg
    // ****************************************************************

    @NonNull
    public static OLLRFBGDrawable createSquareLightBgNoBorder(@NonNull View view) {
        return createSquareLightBgNoBorder(view, true);
    }

    @NonNull
    public static OLLRFBGDrawable createSquareLightBgNoBorder(@NonNull View view, boolean addTouchListener) {
        return createLightBg(true, false, view.getContext(), view, addTouchListener, null);
    }

    @NonNull
    public static OLLRFBGDrawable createSquareLightBgBorder(@NonNull View view) {
        return createLightBg(true, true, view.getContext(), view, true, null);
    }

    @NonNull
    public static OLLRFBGDrawable createSquareLightBg(@NonNull View view, boolean addTouchListener, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
        // A radius of 0 gives square corners, so the clip path is a plain rectangle.
        return createBg(view, addTouchListener, RIPPLE_COLOR_LIGHT_BG, 0, backgroundColor, outlineColor);
    }

    // ****************************************************************
    // Final creation - square dark bg
    // ****************************************************************

    @NonNull
    public static OLLRFBGDrawable createSquareDarkBgNoBorder(@NonNull View view) {
        return createSquareDarkBgNoBorder(view, true);
    }

    @NonNull
    public static OLLRFBGDrawable createSquareDarkBgNoBorder(@NonNull View view, boolean addTouchListener) {
        return createSquareDarkBg(view, addTouchListener, null, null);
    }


    @NonNull
    public static OLLRFBGDrawable createSquareDarkBg(@NonNull View view, boolean addTouchListener, @Nullable Integer backgroundColor, @Nullable Integer outlineColor) {
        return createBg(view, addTouchListener, RIPPLE_COLOR_DARK_BG, 0, backgroundColor, outlineColor);
    }


    // ****************************************************************
    // Static oval bg
    // ****************************************************************

    @NonNull
    private static OLLRFBGDrawable createOvalBgNoBorder(View v, int backgroundColor) {
        /* note: oval */
        OLLRFBGDrawable drawable = createOrRecycleForView(v, false);

        drawable.setBackgroundRoundingRadiusDip(24);
        drawable.setBackgroundColor(backgroundColor);
        drawable.setBackgroundOutlineThicknessDip(0); /* no outline */
        drawable.setBackgroundOutlineColor(0x0);
        drawable.setRippleColor(RIPPLE_COLOR_DARK_BG); /* matches colors above */

        AndroidUtils.setBackgroundDrawable(v, drawable);

        return drawable;
    }

    public static OLLRFBGDrawable createOvalGrayBgNoBorder(View v) {
        return createOvalBgNoBorder(v, AndroidUtils.getColor(v.getContext(), R.color.gray));
    }

    public static OLLRFBGDrawable createOvalRedBgNoBorder(View v) {
        return createOvalBgNoBorder(v, AndroidUtils.getColor(v.getContext(), R.color.red));
    }



    public static OLLRFBGDrawable createOvalTransparentBgGrayBorder (View v) {
        OLLRFBGDrawable drawable = createOrRecycleForView(v, false);

        // The setter converts this 24dp value to pixels. The result is still capped to half
        // the shorter side when drawn.
        drawable.setBackgroundRoundingRadiusDip(24);
        drawable.setBackgroundColor(0x0);
        drawable.setBackgroundOutlineThicknessDip(2.0f);
        drawable.setBackgroundOutlineColor(AndroidUtils.getColor(v.getContext(), R.color.gray));
        drawable.setRippleColor(RIPPLE_COLOR_LIGHT_BG); //use same as above

        AndroidUtils.setBackgroundDrawable(v, drawable);

        return drawable;
    }

    /**
     * Setup the radius of the background corners.
     * @param radius absolute radius value in pixels.
     */
    public void setBackgroundRoundingRadius(float radius) {
        this.backgroundRoundingRadius = radius;
    }
    private float backgroundRoundingRadius;

    /**
     * Setup the radius of the background corners.
     * @param radius radius in dip
     */
    public void setBackgroundRoundingRadiusDip(int radius) {
        this.backgroundRoundingRadius = AndroidUtils.dipToPixels(view.getContext(), radius);
    }

    /**
     * Ripple and highlight color, white by default.
     * Set to 0 to disable ripple.
     */
    private int rippleColor = 0xffffffff;

    /**
     * Set to rgb white to get a white ripple.
     * Set to 0 to disable ripple.
     * @param rippleColor
     */
    public void setRippleColor(int rippleColor) {
        this.rippleColor = rippleColor;
    }

    /**
     * Used to highlight the button when pressed
     */
    private float backgroundHighlightMaxAlpha = 0.15f;

    /**
     * Use to change the max ripple alpha (to make it weaker).
     */
    private float rippleMaxAlpha = 0.3f;

    /**
     * Fill color of the background, 0 for no fill.
     */
    private int backgroundColor = Color.GRAY;

    /**
     * Allows the user to set the OLLButton background color
     * @param color to set the OLLButton background color
     */
    public void setBackgroundColor(int color) {
        this.backgroundColor = color;
    }

    private float backgroundOutlineThickness = 0;


    private float rippleMinRadius, rippleMaxRadius;

    /**
     * Sets the max ripple radius in absolute pixels
     * @param radius
     */
    public void setRippleMaxRadius(float radius) {
        this.rippleMaxRadius = radius;
    }

    /**
     * Sets the max ripple radius in Dip to this.rippleMaxRadius
     * @param radius for the ripple to move to
     */
    public void setRippleMaxRadiusDip(int radius) {
        rippleMaxRadius = AndroidUtils.dipToPixels(view.getContext(), radius);
    }

    /**
     * Sets the min ripple radius in Dip to this.rippleMinRadius
     * @param radius for the ripple to move to
     */
    public void setRippleMinRadiusDip(int radius) {
        rippleMinRadius = AndroidUtils.dipToPixels(view.getContext(), radius);
    }

    /**
     * Outline stroke color, 0 for no outline
     */
    private int backgroundOutlineColor = Color.DKGRAY;

    /**
     * Set the thickness of the outline stroke. Set to 0 for no outline.
     * @param thickness of outline for view
     */
    public void setBackgroundOutlineThicknessDip(float thickness){
        this.backgroundOutlineThickness = AndroidUtils.dipToPixels(view.getContext(), thickness);
    }

    /**
     * Set the thickness of the outline stroke. Set to 0 for no outline.
     * DO NOT USE THIS METHOD TO CALL setBackgroundOutlineThicknessDip
     * @param thickness of outline for view in absolute pixels
     */
    public void setBackgroundOutlineThicknessPx(float thickness){
        this.backgroundOutlineThickness = thickness;
    }

    /**
     * Set the stroke color
     * @param color of outline for view
     */
    public void setBackgroundOutlineColor(int color) {
        this.backgroundOutlineColor = color;
    }

    /**
     * Whether the last state change was a press, so that press and release are handled only once
     */
    private boolean lastStateChangeWasPressed = false;

    /**
     * Used to intercept touch event to calculate position of ripple
     */
    private float lastTouchX = -1, lastTouchY = -1;

    private long pressTime = -1;
    private long releaseTime = -1;

    /**
     * Called by the view when the press state changes
     *
     * @param state array of item states
     * @return true if the state change causes the drawable to change (invalidate)
     */
    @Override
    protected boolean onStateChange(int[] state) {

        // The enabled state is rebuilt from scratch on every change, so it stays false unless
        // state_enabled is present in this state array.
        enabledState = false;

        boolean pressedState = false;
        for(int stateTemp : state) {
            if (stateTemp == android.R.attr.state_pressed) {
                pressedState = true;
            }
            if (stateTemp == android.R.attr.state_enabled) {
                enabledState = true;
            }
        }

        // what to do when a state change occurs
        if (pressedState) {
            // The press time is only recorded on the move from not pressed to pressed. Repeated
            // pressed states then do not restart the highlight fade-in.
            if (!lastStateChangeWasPressed) {
                lastStateChangeWasPressed = true;
                pressTime = System.currentTimeMillis();
                invalidateSelf();
            }
        } else {
            // The release time is only recorded when a press is actually ending, so unrelated
            // state changes do not start a ripple.
            if (lastStateChangeWasPressed) {

                // save previous state and trigger onDraw()
                lastStateChangeWasPressed = false;
                releaseTime = System.currentTimeMillis();
                invalidateSelf();
            }
        }
        return super.onStateChange(state);
    }

    private boolean enabledState = false;

    public void cancelPressedState() {
        lastStateChangeWasPressed = false;
        // Any nonzero release time is earlier than the current time. The draw code then finds the
        // animation long finished and draws no highlight or ripple. The values stay positive so
        // they are not read as "never set" (-1).
        pressTime = 1;
        releaseTime = 2;
        invalidateSelf();
    }

    @Override
    public void draw(@NonNull Canvas canvas) {
        // Every clip and paint change from here on is undone by the restore() at the end of
        // draw().
        canvas.save();

        // Setup the clip to the view rectangle, where the corners are rounded.
        int width = AndroidUtils.getCanvasWidth(canvas);
        int height = AndroidUtils.getCanvasHeight(canvas);


        Path rrPath = new Path();
        // Capping the radius at half the shorter side keeps the opposite corner curves from
        // overlapping. For example, a 100x40 canvas with a 30px radius uses 20px, which gives a
        // pill shape.
        float radiusToUse = Math.min(backgroundRoundingRadius, Math.min(width, height) / 2);
        rrPath.moveTo(radiusToUse, 0);
        rrPath.lineTo(width - radiusToUse, 0);
        // Quadratic curves through the corner points stand in for true arcs. The corners are
        // therefore a little flatter than the arcs that drawRoundRect draws.
        rrPath.quadTo(width, 0, width, radiusToUse);
        rrPath.lineTo(width, height - radiusToUse);
        rrPath.quadTo(width, height, width - radiusToUse, height);
        rrPath.lineTo(radiusToUse, height);
        rrPath.quadTo(0, height, 0, height - radiusToUse);
        rrPath.lineTo(0, radiusToUse);
        rrPath.quadTo(0, 0, radiusToUse, 0);

        // Any error from path clipping is logged and drawing goes on without the clip, so a failed
        // clip never aborts drawing the background.
        try {
            canvas.clipPath(rrPath);
        } catch (Throwable throwable) {
            AnalyticsHandler.logExceptionWithGA(throwable);
        }

        // Draw a round rect fill for the background color.
        drawBaseBackground(canvas, radiusToUse);

        drawBaseBackgroundOutline(canvas, radiusToUse);

        // The highlight runs before the ripple on purpose. It may reset bad timestamps, and the
        // ripple check then reads the corrected values.
        boolean invalidate = drawBackgroundHighlight(canvas, radiusToUse);

        // The ripple is drawn even when the highlight already asked for a redraw. The OR keeps
        // asking for frames while either animation is still running.
        invalidate = drawRipple(canvas) || invalidate;

        canvas.restore();

        // Requesting another draw from inside draw() is what drives the animation frame by frame,
        // until both the highlight and the ripple return false.
        if (invalidate) {
            invalidateSelf();
        }

    }

    /**
     * Draw or update ripple
     * @param canvas to draw to
     * @return true if need to invalidate, false otherwise
     */
    private boolean drawRipple(Canvas canvas) {

        // When no touch has been recorded, the ripple starts from the canvas centre, which is
        // always inside the view.
        if (!isPointInView(canvas, getLastTouchX(canvas), getLastTouchY(canvas))) {
            return false;
        }

        // nothing to animate without both a press and a release
        if (releaseTime == -1 || pressTime == -1) {
            return false;
        }

        // The ripple only plays after a release, never while the view is still held down.
        if (releaseTime < pressTime) {
            return false;
        }

        //draw ripple for user
        if (rippleColor == 0) {
            return false;
        }

        // prevent drawing ripple if a scroll started after the touch
        if (getParentPullToRefreshListViewContainerLastPullToRefreshStartTime(view) > pressTime) {
            return false;
        }
        if (getParentListViewLastScrollStartTime(view) > pressTime) {
            return false;
        }

        long now = System.currentTimeMillis();
        long timeFromDown = now - releaseTime;

        if (timeFromDown > ANIMATION_DURATION) {
            return false;
        }

        //animation 0 to 1
        Float anim = ((float) timeFromDown) / ANIMATION_DURATION;

        float rippleRadius = rippleMinRadius + (rippleMaxRadius - rippleMinRadius) * anim;

        bufferedPaint.setStyle(Paint.Style.FILL);
        bufferedPaint.setColor(rippleColor);
        bufferedPaint.setAlpha((int) ((1 - anim) * rippleMaxAlpha * 255));

        canvas.drawCircle(getLastTouchX(canvas), getLastTouchY(canvas), rippleRadius, bufferedPaint);
        return true;
    }

    /**
     * Check whether or not the last touch is inside the view
     */
    private boolean isPointInView(Canvas canvas, float x, float y) {
        int width = AndroidUtils.getCanvasWidth(canvas);
        int height = AndroidUtils.getCanvasHeight(canvas);
        Rect rect = new Rect(0, 0, width, height);
        return rect.contains((int) x, (int) y);
    }

    /**
     * @param canvas canvas to draw base background on
     * @param radiusToUse radius value to use if rounding circle corner
     */
    private void drawBaseBackground(Canvas canvas, float radiusToUse) {

        // A color of 0 means no fill, so even the disabled gray is skipped.
        if (backgroundColor == 0) {
            return;
        }

        bufferedPaint.setStyle(Paint.Style.FILL);
        // When the view is disabled, the fill becomes light gray in place of the set background
        // color.
        bufferedPaint.setColor(enabledState ? backgroundColor : AndroidUtils.getColor(view.getContext(), R.color.light_gray));
        int width = AndroidUtils.getCanvasWidth(canvas);
        int height = AndroidUtils.getCanvasHeight(canvas);
        canvas.drawRoundRect(new RectF(0, 0, width, height), radiusToUse, radiusToUse, bufferedPaint);
    }

    /**
     * @param canvas canvas to draw base background outline on
     * @param radiusToUse radius value to use if rounding circle corner
     */
    private void drawBaseBackgroundOutline(Canvas canvas, float radiusToUse) {

        // Draw the outline if needed
        if (backgroundOutlineColor == 0) {
            return;
        }

        bufferedPaint.setStyle(Paint.Style.STROKE);
        bufferedPaint.setColor(backgroundOutlineColor);
        bufferedPaint.setStrokeWidth(backgroundOutlineThickness);

        int width = AndroidUtils.getCanvasWidth(canvas);
        int height = AndroidUtils.getCanvasHeight(canvas);
        // The rectangle is inset by half the stroke width so the whole stroke stays inside the
        // clip. Otherwise its outer half would be cut off.
        canvas.drawRoundRect(new RectF(backgroundOutlineThickness / 2, backgroundOutlineThickness / 2, width - backgroundOutlineThickness / 2, height - backgroundOutlineThickness / 2), radiusToUse, radiusToUse, bufferedPaint);

    }

    /**
     * @param canvas canvas to draw background highlight on
     * @param radiusToUse radius value to use if rounding circle corner
     * @return true if need to invalidate, false otherwise
     */
    private boolean drawBackgroundHighlight(Canvas canvas, float radiusToUse) {

        // nothing to animate without both a press and a release
        if (releaseTime == -1 || pressTime == -1) {
            return false;
        }

        if (rippleColor == 0) {
            return false;
        }

        long now = System.currentTimeMillis();

        // A press or release time in the future means the system clock went back. Both times are
        // cleared, and one more frame is requested to redraw without the highlight.
        if (releaseTime > now || pressTime > now){
            releaseTime = -1;
            pressTime = -1;
            return true;
        }

        Float anim;
        bufferedPaint.setStyle(Paint.Style.FILL);

        // After a release, the highlight fades out over ANIMATION_DURATION. While the view is
        // still pressed, it fades in and then holds at full strength, capped at 1.
        if(releaseTime >= pressTime) {
            long timeFromDown = now - releaseTime;

            if (timeFromDown >= ANIMATION_DURATION) {
                return false;
            }

            //animation 0 to 1
            anim = 1 - (((float) timeFromDown) / ANIMATION_DURATION);
        }
        else {
            anim =  Math.min(1, (now - pressTime) / ((float) ANIMATION_DURATION));
        }

        if (anim == null) {
            return false;
        }

        bufferedPaint.setColor(rippleColor);
        bufferedPaint.setAlpha((int) (anim * backgroundHighlightMaxAlpha * 255));

        int width = AndroidUtils.getCanvasWidth(canvas);
        int height = AndroidUtils.getCanvasHeight(canvas);
        Rect rect = new Rect(0, 0, width, height);

        RectF rectF = new RectF(rect);
        canvas.drawRoundRect(rectF, radiusToUse, radiusToUse, bufferedPaint);

        return true;
    }

    /**
     * Method used as touch listener to get last touch position from OnTouch callback
     * @param lastTouchX to save on this object
     * @param lastTouchY to save on this object
     */
    public void setLastTouchXY(float lastTouchX, float lastTouchY) {
        this.lastTouchX = lastTouchX;
        this.lastTouchY = lastTouchY;
    }

    /**
     * @param canvas to get source for X position of ripple if motion event is unknown
     * @return last x position that the user has touched on the screen
     */
    public float getLastTouchX(Canvas canvas) {
        int width = AndroidUtils.getCanvasWidth(canvas);
        return lastTouchX == -1 ? width / 2 : lastTouchX;
    }

    /**
     * @param canvas to get source for Y position of ripple if motion event is unknown
     * @return last y position that the user has touched on the screen
     */
    public float getLastTouchY(Canvas canvas) {
        // Like the X getter, this checks lastTouchX against -1, so X and Y fall back to the centre
        // together.
        return lastTouchX == -1 ? AndroidUtils.getCanvasHeight(canvas) / 2 : lastTouchY;
    }

    /**
     * Goes up the view hierarchy to find if there is an OLLAListView in the hierarchy that has been scrolling.
     * If yes, returns the start of the last scroll, otherwise returns 0.
     */
    private static long getParentListViewLastScrollStartTime(View view) {
        if (view instanceof OLLAListView) {
            return ((OLLAListView) view).getLastScrollStartTime();
        }

        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            return getParentListViewLastScrollStartTime((View) parent);
        }
        return 0;
    }

    private static long getParentPullToRefreshListViewContainerLastPullToRefreshStartTime(View view) {

        if (view instanceof PullToRefreshListViewContainer) {
            return ((PullToRefreshListViewContainer) view).getLastPullToRefreshStartTime();
        }

        ViewParent parent = view.getParent();
        if (parent instanceof View) {
            return getParentPullToRefreshListViewContainerLastPullToRefreshStartTime((View) parent);
        }
        return 0;
    }

    /**
     * A transparent color (0) is swapped for the branding color. Any other value is returned
     * unchanged.
     */
    private static int getColorOrBrandingIfTransparent(@NonNull View view, int color) {
        if (color != 0) {
            return color;
        }
        return AppBranding.getBrandingColorForUIControl(view.getContext());
    }

    /**
     * @param rippleMaxAlpha between 0f and 1f
     */
    public void setRippleMaxAlpha(float rippleMaxAlpha) {
        this.rippleMaxAlpha = rippleMaxAlpha;
    }

    /**
     * @param backgroundHighlightMaxAlpha between 0f and 1f
     */
    public void setBackgroundHighlightMaxAlpha(float backgroundHighlightMaxAlpha) {
        this.backgroundHighlightMaxAlpha = backgroundHighlightMaxAlpha;
    }
}
