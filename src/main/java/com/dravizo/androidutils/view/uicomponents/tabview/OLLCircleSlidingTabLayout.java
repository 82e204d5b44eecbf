/*
 * Draws a pager's tab strip as a row of circles, one per tab, instead of text tabs. createTabView
 * gives each tab an empty view of fixed size, and the strip's onDraw first fills every circle in
 * the unselected color, then draws stroked rings over the selected tab and the tab after it. The
 * ring thicknesses follow the scroll offset, so the highlight moves from one circle to the next as
 * the pager scrolls. Both colors are plain int fields set through the setters and stay 0 until
 * those are called.
 */
package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.util.AttributeSet;
import android.view.View;

import com.dravizo.androidutils.R;

public class OLLCircleSlidingTabLayout extends SlidingTabLayout {
	
	private int selectorSelectedColor;
	private int selectorUnselectedColor;
	
	public OLLCircleSlidingTabLayout(Context context) {
        super(context);
    }

    public OLLCircleSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public OLLCircleSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

	@Override
    protected SlidingTabStrip createSlidingTabStrip(Context context) {
    	final int circleDiameter = this.getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_diameter);
    	
    	return new SlidingTabStrip(context){
    		
    		// Draws one selection ring whose thickness is proportional to percentage, from nothing
    		// at 0 to a full disk at 1.
    		private void drawCircleAtPosWithPercentage(Canvas canvas, Paint circleSelectorPaint, int pos, float percentage){
    			if(percentage == 0){
    				return;
    			}
        		
        		int tabCount = this.getChildCount();
        		// Needed because the caller passes mSelectedPosition + 1, which lies past the last
        		// tab when the last tab is selected.
        		if(pos < 0 || pos >= tabCount){
        			return;
        		}
        		
        		int height = this.getHeight();
        		View childView = this.getChildAt(pos);
    			
    			int childLeft = childView.getLeft();
    			int childRight = childView.getRight();
    			
    			int circleCenterX = childLeft + (childRight - childLeft) / 2;
    			
    			
    			// The radius is shrunk by half the stroke so the ring's outer edge stays on the
    			// circle's edge. With diameter 20: at percentage 1 the stroke is 10 and the radius
    			// 5, which covers the whole disk; at 0.5 the stroke is 5 and the radius 7.5,
    			// giving a ring from 5 to 10.
    			float strokeWidth = (percentage * circleDiameter / 2);
    			circleSelectorPaint.setStrokeWidth(strokeWidth);

    			canvas.drawCircle(circleCenterX, height / 2, (circleDiameter / 2) - strokeWidth / 2, circleSelectorPaint);
        	}
    		
    		@Override
            protected void onDraw(Canvas canvas) {
    			int tabCount = this.getChildCount();
    			if(tabCount <= 0){
    				return;
    			}
    			int height = this.getHeight();
    			
    			
    			// Base pass: each tab gets a filled circle in the unselected color, centered
    			// horizontally on the tab and vertically on the strip.
    			mSelectedIndicatorPaint.setColor(OLLCircleSlidingTabLayout.this.selectorUnselectedColor);
    			mSelectedIndicatorPaint.setStyle(Paint.Style.FILL);
    			
    			
    			for(int i = 0; i < tabCount; i++){
    				View childView = this.getChildAt(i);
        			
        			int childLeft = childView.getLeft();
        			int childRight = childView.getRight();
        			
        			int circleCenterX = childLeft + (childRight - childLeft) / 2;
        			canvas.drawCircle(circleCenterX, height / 2, circleDiameter / 2, mSelectedIndicatorPaint);
    			}
    			
    			

    			// The selected tab gets weight 1 - offset and the next tab gets offset. For
    			// example, an offset of 0.25 gives rings at 0.75 and 0.25, and the two always sum
    			// to 1.
    			mSelectedIndicatorPaint.setColor(OLLCircleSlidingTabLayout.this.selectorSelectedColor);
    			mSelectedIndicatorPaint.setStyle(Paint.Style.STROKE);
    			
    			//Draw selected
    			drawCircleAtPosWithPercentage(canvas, mSelectedIndicatorPaint, mSelectedPosition, 1 - mSelectionOffset);
				
				//Draw about to be selected
    			drawCircleAtPosWithPercentage(canvas, mSelectedIndicatorPaint, mSelectedPosition + 1, mSelectionOffset);
    		}
        };
    }
    
    @Override
    protected View createTabView(PagerAdapter adapter, final OnClickListener tabClickListener, final int position) {
    	final int tabSize = this.getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_height);
    	final int circleDiameter = this.getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_diameter);
    	final int circlePadding = this.getContext().getResources().getDimensionPixelSize(R.dimen.oll_view_pager_bottom_tabs_circles_padding);
    	
    	View result = new View(this.getContext()){
    		@Override
    		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    			// Ignores the parent's measure specs, so every tab is exactly one circle plus
    			// padding wide and the bottom-tab height tall.
    			this.setMeasuredDimension(circleDiameter + circlePadding, tabSize);
    		}
    	};

		result.setOnClickListener(tabClickListener);
		
		return result; 
    }

	public void setSelectorSelectedColor(int selectorSelectedColor) {
		this.selectorSelectedColor = selectorSelectedColor;
	}

	public void setSelectorUnselectedColor(int selectorUnselectedColor) {
		this.selectorUnselectedColor = selectorUnselectedColor;
	}

}
