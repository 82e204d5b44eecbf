package com.dravizo.androidutils.view.uicomponents.tabview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose swipe gesture can be turned off; the pages can still be changed from code.
 */
public class OLLViewPager extends ViewPager {

	private boolean swipeable = true;

	public OLLViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// When not swipeable the touches go to the page content and never start a page drag.
		return this.swipeable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return this.swipeable && super.onTouchEvent(ev);
	}
}
