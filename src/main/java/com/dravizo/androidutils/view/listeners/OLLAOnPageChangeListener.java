package com.dravizo.androidutils.view.listeners;

import android.support.v4.view.ViewPager;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;

/**
 * Page change listener of an OLLViewPagerWrapper recording every page selection in the analytics,
 * with the selected page index as value.
 */
public class OLLAOnPageChangeListener implements ViewPager.OnPageChangeListener {

	private final OLLViewPagerWrapper viewPagerWrapper;

	public OLLAOnPageChangeListener(OLLViewPagerWrapper viewPagerWrapper) {
		this.viewPagerWrapper = viewPagerWrapper;
	}

	@Override
	public void onPageSelected(int position) {
		new OLLAUIActionListenerCallback(this.viewPagerWrapper, AnalyticsHandler.getActionForPageSelect(), position).onUIActionCompleted();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// only the selection is recorded
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// only the selection is recorded
	}
}
