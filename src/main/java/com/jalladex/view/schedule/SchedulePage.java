/*
 * Hosts the schedule screen as a full-screen subpage and hands its lifecycle to
 * SchedulePagePresenter: view setup goes to initViews, each time the view is added refreshIfNeeded
 * runs, and back presses go to handleBackPressed.
 */
package com.jalladex.view.schedule;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

public final class SchedulePage extends SubPage {
	
	private final SchedulePagePresenter presenter;
	
	public SchedulePage(MainViewManager host) {
		super(host);
		
		// controller and mainView come from the superclass; the presenter is created after
		// super(host) so it gets them as that constructor left them.
		presenter = new SchedulePagePresenter(controller, mainView, this);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return presenter.currentAnalyticsContext();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.page_schedule;
	}

	@Override
	protected void initComponents(View rootView) {
		presenter.initViews();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		presenter.refreshIfNeeded();
	}
	
	@Override
	public boolean interceptBackButtonAction() {
		return presenter.handleBackPressed();
	}
	
	@Override
	public boolean canBeClosedWithBackButton() {return true;}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}

}
