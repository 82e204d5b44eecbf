package com.jalladex.androidutils.view.listeners;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.ViewPager;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;

/**
 * Page listener of a pager: records the page select action (with the page index as value) each time
 * another page than the current one is selected, then calls onPageChangedImpl
 */
public class PageChangeListener implements ViewPager.OnPageChangeListener {

	@NonNull
	private final View pager;

	private int currentPosition;

	public PageChangeListener(@NonNull View pager) {
		this(pager, 0);
	}

	public PageChangeListener(@NonNull View pager, int currentPosition) {
		this.pager = pager;
		this.currentPosition = currentPosition;
	}

	@Override
	public void onPageSelected(int position) {
		if (position == this.currentPosition) {
			return;
		}
		this.currentPosition = position;
		AnalyticsHandler.recordNewAppEvent(this.pager, AnalyticsHandler.getActionForPageSelect(), position);
		this.onPageChangedImpl(position);
	}

	protected void onPageChangedImpl(int position) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
