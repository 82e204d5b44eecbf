package com.dravizo.view.page.schedule.subpage.myevents;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;

import java.util.List;

public abstract class AbstractMyDueDatesSubPage extends AbstractMyEventsListingSubPage<TodoEventInfo> {
	
	
	AbstractMyDueDatesSubPage(MainView mainView) {
		super(mainView);
	}
	
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		// super.viewAdded runs first, so the listener is registered and the listing refresh is
		// started before any sync begins.
		if(this.controller.getAcademicAccountManager().hasScheduleIntegration()) {
			this.controller.getScheduleManager().startFullSync();
		}
	}
	
	@Override
	protected int getEmptyStateDrawableResId() {
		return R.drawable.empty_assignments;
	}
	
	
	@Override
	protected boolean isItemAllDay(@NonNull TodoEventInfo itemStartTimeMilis) {
		return false;
	}
	
	@Override
	protected void fetchItemsList(CallbackNN<List<TodoEventInfo>> callback) {
		this.controller.getScheduleManager().getTodosList(callback);
	}
	
	@Override
	protected String getCategoryText(@NonNull TodoEventInfo item) {
		// event type 13 is a due date, anything else is shown as an assignment
		return this.controller.getMainActivity().getString(item.getUserEvent().type == 13 ? R.string.due_date : R.string.assignment);
	}
	
	
	@Override
	protected long getItemStartTimeMillis(@NonNull TodoEventInfo item) {
		return item.getTodoTimeMillis();
	}
	
	@Override
	protected long getItemLastEditEpochSeconds(@NonNull TodoEventInfo item) {
		return item.getUserEvent().last_edit_time;
	}
	
	@NonNull
	@Override
	protected UserEvent getItemAsUserEvent(@NonNull TodoEventInfo item) {
		return item.getUserEvent();
	}
	
	
	
	
}
