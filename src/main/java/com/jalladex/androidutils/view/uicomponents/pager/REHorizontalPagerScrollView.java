/*
 * Lays out pages side by side in one horizontal LinearLayout inside a horizontal scroll view. When
 * the finger lifts or the gesture is cancelled, after the normal scroll handling, it
 * smooth-scrolls so that the nearest page's left margin edge lines up with the view's left edge.
 */
package com.jalladex.androidutils.view.uicomponents.pager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Horizontal row of pages (e.g. cards) that, when the user lifts the finger, scrolls to the start
 * of the nearest page
 */
public class REHorizontalPagerScrollView extends HorizontalScrollView {

	private final LinearLayout pagesContainer;

	public REHorizontalPagerScrollView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		this.setHorizontalScrollBarEnabled(false);
		this.pagesContainer = new LinearLayout(context);
		this.pagesContainer.setOrientation(LinearLayout.HORIZONTAL);
		this.addView(this.pagesContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
	}

	public void addPage(@NonNull View page, int leftMargin, int rightMargin) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.setMargins(leftMargin, 0, rightMargin, 0);
		this.pagesContainer.addView(page, params);
	}

	public void removeAllPages() {
		this.pagesContainer.removeAllViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		boolean handled = super.onTouchEvent(ev);
		// getScrollX is read as it stands when the finger lifts.
		if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
			this.scrollToNearestPage();
		}
		return handled;
	}

	private void scrollToNearestPage() {
		int nearestLeft = 0;
		int nearestDistance = Integer.MAX_VALUE;
		for (int i = 0; i < this.pagesContainer.getChildCount(); i++) {
			View page = this.pagesContainer.getChildAt(i);
			// A page starts at its left margin. Example: with a 16 px left and right margin and
			// 300 px pages, the page starts are 0 and 332; a scroll of 200 is 200 and 132 away
			// from them, so it snaps to 332. The strict comparison keeps the earlier page on a
			// tie, and with no pages the view snaps to 0.
			int pageLeft = page.getLeft() - ((LinearLayout.LayoutParams) page.getLayoutParams()).leftMargin;
			int distance = Math.abs(pageLeft - this.getScrollX());
			if (distance < nearestDistance) {
				nearestDistance = distance;
				nearestLeft = pageLeft;
			}
		}
		this.smoothScrollTo(nearestLeft, 0);
	}
}
