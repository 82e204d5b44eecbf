/*
 * Draws a view's normal content into an offscreen bitmap and then paints that bitmap onto the real
 * canvas in one flat colour. The colour is chosen from the view's pressed and enabled state. A
 * cached bitmap and canvas are reallocated only when the view size changes. An optional circle
 * outline is stroked into the buffer before it is tinted. The colours come from styleable XML
 * attributes or setters, and the setters schedule a redraw.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

public class ViewWithFlatScaledBackground extends ViewWithScaledBackground {
    
    /**
     * 0 means no tint: draw then copies the buffer unchanged.
     */
    private int paintColor = 0;
    /**
     * Field initialisers run in order while paintColor is still 0, so all three colours start at 0
     * until attributes or setters change them.
     */
    private int paintPressedColor = this.paintColor;
    private int paintDisabledColor = this.paintColor;
    
    private boolean circleOutline = false;
    private int circleRadius;
    /**
     * Stroke width in pixels, set once from 2dp when the view is created.
     */
    private float circleOutlineStrokeWidth;
    
    
    
    
    /**
     * Reuse the same canvas to avoid allocation & gc activities
     */
    private Canvas sourceBackgroundCanvas = null;
    
    /**
     * Reuse the same bitmap to avoid allocation & gc activities
     */
    private Bitmap bufferBitmap = null;
    
    /**
     * Bitmap size record
     */
    private int lastWidth = 0;
    private int lastHeight = 0;
    
    
    
    
    public ViewWithFlatScaledBackground(Context context, AttributeSet atts, int resDefaultStyle) {
        super(context, atts, resDefaultStyle);
        this.initAttrs(context, atts);
    }
    
    
    public ViewWithFlatScaledBackground(Context context, AttributeSet atts) {   
        super(context, atts);
        this.initAttrs(context, atts);
    }
    
    
    public ViewWithFlatScaledBackground(Context context) {
        super(context);
        this.initAttrs(context, null);
    }
    
    
    
    
    /**
     * Compares the current size with the last recorded one and rebuilds the bitmap and its canvas
     * only when they differ. The size is recorded before the checks, so a size under 1 pixel keeps
     * the previous buffer and is not retried at that size.
     */
    private void createBitmapIfNeeded() {
        
        int width = this.getWidth();
        int height = this.getHeight();
        
        if (this.lastWidth != width || this.lastHeight != height) {
            
            this.lastWidth = width;
            this.lastHeight = height;
            
            if (width >= 1 && height >= 1) {
                
                if (this.bufferBitmap != null) {
                    this.bufferBitmap.recycle();
                }
                
                // Catching Throwable also covers OutOfMemoryError. Resetting the recorded size to
                // 0 makes the next draw retry the allocation.
                try {
                    this.bufferBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                    this.sourceBackgroundCanvas = new Canvas(this.bufferBitmap);    
                }
                catch (Throwable e) {
                    e.printStackTrace();
                    this.bufferBitmap = null;
                    this.sourceBackgroundCanvas = null;
                    this.lastWidth = 0;
                    this.lastHeight = 0;
                }
            }
        }
    }
    
    
    
    
    private void initAttrs(Context context, AttributeSet atts) {
        
        // the stroke width for the outline
        this.circleOutlineStrokeWidth = AndroidUtils.dipToPixels(this.getContext(), 2f);
        
        // init from styleable attributes
        this.initWithAttrs(context, atts);
    }
    
    
    
    
    @Override
    public void draw(Canvas canvas) {
        
        boolean pressed = this.isPressed();
        boolean enabled = this.isEnabled();
        
        // A new Paint on every frame, so the alpha and filter set below never carry over.
        Paint mPaint = new Paint();
        mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        
        // prepare the reusable object
        createBitmapIfNeeded();
        
        // safety check to avoid null object
        if (this.bufferBitmap == null || this.sourceBackgroundCanvas == null) {
            // With no buffer, for example at zero size or after a failed allocation, nothing at
            // all is drawn this frame.
            return;
        }
        
        Canvas sourceCanvas = this.sourceBackgroundCanvas;
        
        // clear the pixels
        sourceCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        
        sourceCanvas.save();
        // The normal rendering goes into the buffer first, so the colour filter below recolours
        // background and content together.
        super.draw(sourceCanvas);
        sourceCanvas.restore();
        
        // Disabled overrides pressed. Enabled and pressed uses paintPressedColor. Otherwise
        // paintColor is used. For example, a disabled view that is still pressed gets
        // paintDisabledColor.
        int p = this.paintColor;
        if (enabled) {
            if (pressed) {
                p = this.paintPressedColor;
            }
        }
        else {
            p = this.paintDisabledColor;
        }
        
        if (p != 0) {
            
            mPaint.setAlpha(Color.alpha(p));
            
            if (this.circleOutline) {
                
                int sc_w = AndroidUtils.getCanvasWidth(sourceCanvas);
                int sc_h = AndroidUtils.getCanvasHeight(sourceCanvas);
                
                int cx = sc_w/2;
                int cy = sc_h/2;
                // Defaults to the largest circle that fits. A 100x60 buffer gives centre (50,30)
                // and r = min(50,30) = 30, then drawn at 30 minus the stroke width.
                int r = this.circleRadius > 0 ? this.circleRadius : Math.min(cx, cy);
                
                mPaint.setColor(p);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(this.circleOutlineStrokeWidth);
                
                // The radius is shrunk by the stroke width so the stroke stays inside the radius.
                sourceCanvas.drawCircle(cx, cy, r - this.circleOutlineStrokeWidth, mPaint);
            }
            
            // The multiply colour has zero RGB, so each pixel's RGB becomes p's RGB while the
            // pixel's own alpha is kept. For 0x80FF0000, every visible pixel turns red, and the
            // paint alpha of 0x80 draws the whole bitmap at half opacity.
            mPaint.setColorFilter(new LightingColorFilter(0xFF000000, p));
        }
        
        canvas.drawBitmap(this.bufferBitmap, 0, 0, mPaint);
        
        mPaint.setAlpha(255);
    }
    
    
    
    
    public int getPaintColor() {
        return this.paintColor;
    }
    
    
    
    /**
     * @see ViewWithScaledBackground#initWithAttrs(Context, AttributeSet)
     */
    @Override
    public void initWithAttrs(Context context, AttributeSet atts) {
        
        // init super's attrs
        super.initWithAttrs(context, atts);
        
        if (atts == null) {
            return;
        }
        // Reads this class's attributes after the superclass's own. With null atts the fields keep
        // their current values.
        TypedArray a = context.getTheme().obtainStyledAttributes(
                atts,
                R.styleable.ViewWithFlatScaledBackground,
                0, 0
                );
        
        try {
            this.paintColor =               a.getColor(R.styleable.ViewWithFlatScaledBackground_paintColor,              0);
            // The pressed and disabled colours fall back to the paintColor just read, so setting
            // only paintColor tints every state.
            this.paintPressedColor =        a.getColor(R.styleable.ViewWithFlatScaledBackground_paintPressedColor,       this.paintColor);
            this.paintDisabledColor =       a.getColor(R.styleable.ViewWithFlatScaledBackground_paintDisabledColor,      this.paintColor);
            this.circleOutline =            a.getBoolean(R.styleable.ViewWithFlatScaledBackground_circleOutline,         false);
            this.circleRadius =             a.getDimensionPixelSize(R.styleable.ViewWithFlatScaledBackground_circleRadius,   0);
        }
        finally {
            a.recycle();
        }
    }
    
    
    
    
    public void setAllPaintColors(int color) {
        this.paintColor = color;
        this.paintPressedColor = color;
        this.paintDisabledColor = color;
        // postInvalidate can be called from any thread. The new colours show on the next draw.
        this.postInvalidate();
    }
    
    
    
    
    public void setCircleOutline(boolean circleOutline) {
        // No invalidate here, so the change appears on the next redraw.
        this.circleOutline = circleOutline;
    }


    
    
    public void setCircleRadius(int circleRadius) {
        this.circleRadius = circleRadius;
    }


    
    
    
    /**
     * @see android.view.View#setEnabled(boolean)
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        
        // Redraws so draw can switch to or from paintDisabledColor.
        this.postInvalidate();
    }
    
    
    
    public void setPaintColor(int paintColor) {
        this.paintColor = paintColor;
        this.postInvalidate();
    }
    
    
    
    public void setPaintDisabledColor(int paintDisabledColor) {
        this.paintDisabledColor = paintDisabledColor;
        this.postInvalidate();
    }
    
    
    
    public void setPaintPressedColor(int paintPressedColor) {
        this.paintPressedColor = paintPressedColor;
        this.postInvalidate();
    }
    
    
    
    /**
     * @see android.view.View#setPressed(boolean)
     */
    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        
        // invalidate, not postInvalidate, since pressed state is set on the UI thread. The redraw
        // picks paintPressedColor.
        this.invalidate();
    }
    
    
}
