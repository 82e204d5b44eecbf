/*
 * Draws a circle in the branding colour that grows from the touch point while the view is held,
 * and calls a listener once the hold passes two seconds. dispatchTouchEvent only records
 * timestamps and the touch position, while draw derives the circle from the elapsed time and keeps
 * redrawing through postInvalidate while a circle is visible. On release, the circle shrinks from
 * its last drawn size and opacity over 300 ms.
 */
package com.dravizo.androidutils.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.dravizo.androidutils.app.AppBranding;

/**
 * Button that has to be held down for some time, drawing an expanding circle meanwhile
 *
 */
public class LongPressableButton extends TextView{

	//Duration in milliseconds
	private static final long PRESS_TIME_THRESHOLD = 2000;
	/**
	 * Length in milliseconds of the shrink animation after release.
	 */
	private static final long RELEASE_TIME_ANIMATION_DURATION = 300;
	
	private float pressX = 0, pressY = 0;
	/**
	 * -1 means no press is in progress, or no release animation is running.
	 */
	private long pressTime = -1, releaseTime = -1;
	/**
	 * Snapshot of the last press frame, so the release animation shrinks from where the press
	 * stopped.
	 */
	private float lastPressedCircleRadius = 0, lastPressedExpansionPercentage = 0;
	private int drawColor;
	
	private OnLongPressAchievedListener onLongPressAchievedListener;

	
	/**
	 * Basic constructor
	 * 
	 * @param context
	 */
	public LongPressableButton(Context context){
		super(context);
		this.init(context);
	}

	/**
	 * Basic constructor
	 * 
	 * @param context
	 * @param attrs
	 */
	public LongPressableButton(Context context, AttributeSet attrs){
		super(context, attrs);
		this.init(context);
	}

	/**
	 * Basic constructor
	 * 
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public LongPressableButton(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.init(context);
	}
	
	
	private void init(Context context){
		this.drawColor = AppBranding.getBrandingColorForUIControl(context);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent event){
				
		// Clearing releaseTime stops any shrink that is still running, and postInvalidate starts
		// the draw loop.
		if(event.getAction() == MotionEvent.ACTION_DOWN){
			
			this.pressTime = System.currentTimeMillis();
			this.releaseTime = -1;
			this.pressX = event.getX();
			this.pressY = event.getY();
			this.postInvalidate();
			
		} else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
			
			this.pressTime = -1;
			this.releaseTime = System.currentTimeMillis();
		
		} else if(event.getAction() == MotionEvent.ACTION_MOVE){
			
			this.pressX = event.getX();
			this.pressY = event.getY();
			
		}
		
		// Every event is consumed here and super is never called, so the TextView's own touch
		// handling does not run.
		return true;
	}
	
	@Override
	public void draw(Canvas canvas){
		
		super.draw(canvas);
		
		float circleRadius = 0;
		float circleExpansionPercentage = 0;
		
		if(this.pressTime != -1){

			long timeElapsed = System.currentTimeMillis() - this.pressTime;
			
			if(timeElapsed <= PRESS_TIME_THRESHOLD){
				
				// Fraction from 0 to 1 of the hold threshold reached so far.
				circleExpansionPercentage = timeElapsed / (float)PRESS_TIME_THRESHOLD;
				
				
				int vWidth = this.getMeasuredWidth();
				int vHeight = this.getMeasuredHeight();					
				
				// The position is clamped because a MOVE can report points outside the view.
				if(this.pressX < 0){
					this.pressX = 0;
				} else if(this.pressX > vWidth){
					this.pressX = vWidth;
				}
				
				if(this.pressY < 0){
					this.pressY = 0;
				} else if(this.pressY > vHeight){
					this.pressY = vHeight;
				}
				
				// circleRadius computed this way will guarantee that the circle will take the whole view when expansion completes
				float initialCircleRadius = Math.min(vWidth/2, vHeight/2);
				float maxX = Math.max(this.pressX, vWidth - this.pressX);
				float maxY = Math.max(this.pressY, vHeight - this.pressY);
				// At full expansion the radius equals the distance from the touch point to the
				// farthest corner. For example, in a 200x100 view pressed at (50,50): the initial
				// radius is 50, the corner distance is sqrt(150²+50²)≈158.1, so
				// maxCircleRadius≈108.1 and the radius at 50% is about 104.
				float maxCircleRadius = (float)Math.sqrt(maxX * maxX + maxY * maxY) - initialCircleRadius;
				
				
				circleRadius = maxCircleRadius * circleExpansionPercentage + initialCircleRadius;

				this.lastPressedCircleRadius = circleRadius;
				this.lastPressedExpansionPercentage = circleExpansionPercentage;
				
			} else{
				// Press time is completed !
				// Reset animation
				
				this.pressTime = -1;
				
				if(this.onLongPressAchievedListener != null){
					this.onLongPressAchievedListener.onLongPressAchieved();
				}
				
				// This frame draws no circle and posts no redraw, so the loop stops until the next
				// touch event.
				return;
			}
			
			
		} else if(this.releaseTime != -1){
			
			long timeElapsed = System.currentTimeMillis() - this.releaseTime;
			
			if(timeElapsed < RELEASE_TIME_ANIMATION_DURATION){
				
				// Both values shrink linearly to zero. For example, 150 ms into the release they
				// are half of the last press values.
				circleExpansionPercentage = this.lastPressedExpansionPercentage * ((RELEASE_TIME_ANIMATION_DURATION - timeElapsed) / (float)RELEASE_TIME_ANIMATION_DURATION);

				circleRadius = this.lastPressedCircleRadius * ((RELEASE_TIME_ANIMATION_DURATION - timeElapsed) / (float)RELEASE_TIME_ANIMATION_DURATION);
			}
		}
		
		
		
		// Once the release time has passed, both values stay 0, so this return skips
		// postInvalidate and ends the animation.
		if(circleRadius == 0 || circleExpansionPercentage == 0){
			return;
		}
		
		
		Paint p = new Paint();
		
		// Alpha rises from 100 to 255 as the circle expands, and the branding RGB is kept.
		p.setColor(Color.argb((int)(circleExpansionPercentage * 155) + 100, Color.red(this.drawColor), Color.green(this.drawColor), Color.blue(this.drawColor)));			
		p.setFlags(Paint.ANTI_ALIAS_FLAG);
		
		canvas.drawCircle(this.pressX, this.pressY, circleRadius, p);
		
		//for animation
		this.postInvalidate();
	}
	
	
	//-------------------------------------------------------
	// OnLongPressAchievedListener
	//-------------------------------------------------------
	
	/**
	 * @param onLongPressAchievedListener the onLongPressAchievedListener
	 */
	public void setOnLongPressAchievedListener(OnLongPressAchievedListener onLongPressAchievedListener) {
		// Null is allowed, because draw checks for it before calling.
		this.onLongPressAchievedListener = onLongPressAchievedListener;
	}


	/**
	 * 
	 * Interface called by the LongPressableButton when the user has been pushing
	 * the button for a certain time
	 */
	public static interface OnLongPressAchievedListener{
		
		/**
		 * Method called when the user has been pushing the same button for a sufficient time
		 */
		void onLongPressAchieved();
	}

}
