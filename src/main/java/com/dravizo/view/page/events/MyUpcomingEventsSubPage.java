/*
 * Lists the campus events from the user's local schedule that are still upcoming, on the layout
 * provided by AbstractMyEventsSubPage. getEvents adapts the schedule manager's callback into the
 * GetRequestCallBack that the base page expects. A schedule listener refreshes the page whenever a
 * schedule entry changes or is removed.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.EventInterface;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;

import java.util.List;

public class MyUpcomingEventsSubPage extends AbstractMyEventsSubPage {

	public MyUpcomingEventsSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_upcoming_events;
	}

	@Override
	protected int getEmptyStateFooterIcon() {
		return R.drawable.ic_events_empty;
	}

	@Override
	@NonNull
	protected String getEmptyStateFooterPlaceHolderText() {
		return this.controller.getMainActivity().getString(R.string.no_events);
	}

	@Override
	protected void getEvents(final GetRequestCallBack<ResourcesListResource<? extends EventInterface>> getRequestCallback) {
		// A null list is passed on as a null resource; otherwise the entries are wrapped in a list
		// resource. Both cases pass the same 0 and empty-string arguments.
		this.controller.getScheduleManager().getUpcomingCampusEvents(new Callback<List<UserEvent>>() {
			@Override
			public void result(@Nullable List<UserEvent> upcomingCampusEvents) {
				if(upcomingCampusEvents == null) {
					getRequestCallback.requestCompleted(null, 0, "");
				}
				else {
					getRequestCallback.requestCompleted(new ResourcesListResource<>(upcomingCampusEvents), 0, "");
				}
			}
		});
	}

	@Override
	protected void initComponents(View v) {
		super.initComponents(v);
		
		// Registered after the base setup. Any change or removal in the schedule reloads the whole
		// list.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void userEventChanged(UserEvent userEvent) {
				MyUpcomingEventsSubPage.this.refreshUI();
			}
			
			@Override
			public void userEventRemoved(int userEventId) {
				MyUpcomingEventsSubPage.this.refreshUI();
			}
		});
	}

	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.MY_UPCOMING_EVENTS;
	}
}
