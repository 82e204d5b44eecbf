/*
 * Adds an optional continuous rotation to the flat-coloured view, one full turn every
 * FULL_ROTATIONS_TIME_MILLIS. While rotation is on, each draw rotates the canvas about the view's
 * centre by an angle taken from the wall clock. It draws the parent's output there and then
 * schedules another redraw. Turning the flag off ends that loop at the next draw.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

/**
 * Extension of {@link ViewWithFlatScaledBackground} to draw rotated 
 * view by 360 degree in 2 sec
 *  
 */
public class ViewWithRotatableFlatScaledBackground extends ViewWithFlatScaledBackground {
    
    private static final long FULL_ROTATIONS_TIME_MILLIS = 2000;
    
    private boolean rotateAnimationOn;
    
    
    
    /**
     * @see ViewWithFlatScaledBackground#ViewWithFlatScaledBackground(Context, AttributeSet, int)
     */
    public ViewWithRotatableFlatScaledBackground(Context context, AttributeSet atts, int resDefaultStyle) {
        super(context, atts, resDefaultStyle);
    }
    
    
    /**
     * @see ViewWithFlatScaledBackground#ViewWithFlatScaledBackground(Context, AttributeSet)
     */
    public ViewWithRotatableFlatScaledBackground(Context context, AttributeSet atts) {
        super(context, atts);
    }

    
    /**
     * @see ViewWithFlatScaledBackground#ViewWithFlatScaledBackground(Context)
     */
    public ViewWithRotatableFlatScaledBackground(Context context) {
        super(context);
    }
    


    /**
     * @see com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground#draw(android.graphics.Canvas)
     */
    @Override
    public void draw(Canvas canvas) {
        
        // Without rotation no redraw is posted, so the animation loop stops here.
        if (!this.rotateAnimationOn) {
            
            // normal drawing
            super.draw(canvas);
            return;
        }
        
        // rotation transformation matrix
        canvas.save();
        // The angle comes from the clock rather than a frame count, so dropped frames don't slow
        // the spin. If currentTimeMillis % 2000 is 500, the angle is 500*360/2000 = 90 degrees
        // about the measured centre.
        canvas.rotate(System.currentTimeMillis()%FULL_ROTATIONS_TIME_MILLIS*360f/FULL_ROTATIONS_TIME_MILLIS, this.getMeasuredWidth()/2f, this.getMeasuredHeight()/2f);
        
        super.draw(canvas);
        
        canvas.restore();
        
        // immediately redraw
        this.postInvalidate();
    }




    public void setRotateAnimationOn(boolean rotateAnimationOn) {
        // Posting a redraw is what starts the loop, since draw only keeps posting redraws while
        // the flag is on.
        this.rotateAnimationOn = rotateAnimationOn;
        this.postInvalidate();
    }
    
}
