package com.jalladex.view.uicomponents.tabview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swipe gesture can be turned off; the pages can still be changed from code.
 * (AndroidX twin of D's OLLViewPager, which is a Support Library ViewPager)
 */
public class REViewPager extends ViewPager {

	private boolean swipeable = true;

	public REViewPager(Context context) {
		super(context);
	}

	public REViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setSwipeable(boolean swipeable) {
		this.swipeable = swipeable;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return this.swipeable && super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return this.swipeable && super.onTouchEvent(ev);
	}
}
