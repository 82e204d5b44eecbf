/*
 * Lists a school calendar's events, offers a subscribe button, and opens the calendar's settings
 * page. A provider page supplies the calendar, its id and whether a social group exists.
 * Subclasses supply each row's view and each event's start time. The items may mix String headers
 * with events of type T. Every schedule change re-fetches the calendar from the cache and updates
 * button visibility on the UI thread. The first refresh that completes with a calendar present
 * also scrolls to the first upcoming event.
 */
package com.jalladex.view.calendar;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.requests.calendars.subscriptions.UpdateSemesterRequest;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings({"SameReturnValue", "unused"})
public abstract class SchoolCalendarEventsPage<T> extends SubPage{
	// Typed as Object because String header entries can sit among the T events. It is filled once
	// in the constructor and handed to the adapter.
	private final List<Object> items = new ArrayList<>();
	private final SchoolCalendarDetailsPage provider;
	
	SchoolCalendarEventsPage(@NonNull MainViewManager mainView, SchoolCalendarDetailsPage provider, List<T> events) {
		super(mainView);
		this.provider = provider;
		items.addAll(events);
	}
	
	private ListView listView;
	private View subscribeContainer;
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_calendar_events_list;
	}
	
	@Override
	protected void initComponents(View layout) {
		// An initial guess only; refreshUIImpl later sets this from whether the cache returns the
		// calendar.
		setSettingsButtonVisible(provider.hasSocialGroup());
		
		listView = layout.findViewById(R.id.subpage_school_calendar_events_list_mainlistview);
		subscribeContainer = layout.findViewById(R.id.subpage_school_calendar_events_subscribe_button_container);
		
		layout.findViewById(R.id.subpage_school_calendar_events_subscribe_button).setOnClickListener(new ActionClickListener(OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {
			@Override
			public void onClickImpl(View sender, @NonNull ClickCallback completionCallback) {
				// Does not wait for the result; the subscribe container hides when a later
				// schedule change refreshes and finds is_subscribed set.
				controller.getModel().getCalendarManager().send(new UpdateSemesterRequest(provider.getCalendarId()).setSubscribed(true));
				
				completionCallback.complete();
			}
		});
		
		listView.setAdapter(createAdapter());
		
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	private OLLArrayAdapter<Object> createAdapter() {
		// The row layout passed here is not used for drawing, since ollGetView builds every row
		// through createRowView.
		return new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1, items) {
			@NonNull
			@SuppressWarnings("unchecked")
			@Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object item = getItem(position);
				return createRowView((T) item, convertView);
			}
		};
	}
	
	protected abstract View createRowView(@NonNull T event, @Nullable View convertView);
	
	
	@Override
	protected void refreshUIImpl(@NonNull final Runnable onComplete) {
		final UserCalendar calendar = provider.getCalendar();
		// With no calendar the refresh ends right away.
		if (calendar == null) {
			onComplete.run();
			return;
		}
		
		// The cache answers through a callback, and the view changes are posted with runOnUiThread
		// before any view is touched.
		controller.getModel().getCalendarCache().getUserCalendar(calendar.id, new ResultCallback<UserCalendar>() {
			@Override
			public void result(@Nullable final UserCalendar fetchedCalendar) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						setSettingsButtonVisible(fetchedCalendar != null);
						// Shown when the cache has no such calendar or it is not subscribed,
						// hidden only once subscribed.
						subscribeContainer.setVisibility(fetchedCalendar != null && fetchedCalendar.is_subscribed ? View.GONE : View.VISIBLE);
						onComplete.run();
						// Runs after onComplete, so the scroll happens only once the refresh has
						// been reported done.
						scrollToCurrentEvent();
					}
				});
			}
		});
	}
	
	protected abstract long getStartTimeMillis(@NonNull T event);
	
	// Set on the first scroll so later refreshes keep the user's position.
	private boolean hasScrolled = false;
	
	private void scrollToCurrentEvent() {
		if (listView == null) {
			return;
		}
		
		//Only scroll the first time, later refreshes keep the current position
		if (hasScrolled) {
			return;
		}
		hasScrolled = true;
		
		//By default, if no event is in the future, select the last item
		int selectIndex = items.size() - 1;
		long now = System.currentTimeMillis();
		
		for (int i = 0; i < items.size(); i++) {
			Object item = items.get(i);
			//We want to ignore header string items
			if (item instanceof String) {
				continue;
			}
			
			long eventTime = getStartTimeMillis((T) item);
			
			if (eventTime > now) {
				selectIndex = i;
				break;
			}
		}
		
		final int index = selectIndex;
		// Posting defers setSelection to the list view's message queue instead of running it
		// inside this refresh.
		listView.post(new Runnable() {
			@Override
			public void run() {
				listView.setSelection(index);
			}
		});
	}
	
	@Override
	protected void actionSettingsButton(@NonNull ClickCallback completionCallback) {
		// With no calendar the click still completes, so the button is released without opening a
		// page.
		UserCalendar calendar = provider.getCalendar();
		if (calendar == null) {
			completionCallback.complete();
			return;
		}
		openPage(new CalendarSettingsPage(mainView, calendar));
		completionCallback.complete();
	}
}
