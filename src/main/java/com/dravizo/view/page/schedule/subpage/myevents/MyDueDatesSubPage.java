/*
 * Configures the inherited due-dates page with fixed values: the MY_DUE_DATES analytics context,
 * the title and empty-state string resources, the new user event type, and an entry check that
 * keeps everything.
 */
package com.dravizo.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.view.MainView;

public class MyDueDatesSubPage extends AbstractMyDueDatesSubPage {
	
	public MyDueDatesSubPage(MainView aMainView) {
		super(aMainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_DUE_DATES;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.due_dates;
	}
	
	@Override
	protected int getEmptyStateTextResId() {
		return R.string.due_dates_empty_placeholder_text;
	}
	
	@Override
	protected int getNewUserEventType() {
		return 13;
	}
	
	/**
	 * Returns true for any eventInfo, so this check removes no entry.
	 */
	@Override
	protected boolean isDisplayableEntry(@NonNull TodoEventInfo eventInfo) {
		//we start by including all due dates.
		return true;
	}
	
}
