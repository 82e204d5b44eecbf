package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract sub page that display a list of events of a calendar.
 */
public abstract class AbstractSchoolCalendarEventsListSubPage<T> extends AbstractSubPage {

	// ****************** Members ******************
	
	/**
	 * The content of the list view
	 */
	private final List<Object> listViewContent = new ArrayList<Object>();
	
	/**
	 * The main list view to display the list
	 */
	private ListView mainListView;
	
	/**
	 * The parent page
	 */
	private final SchoolCalendarDetailsSubPage parentPage;
	
	/**
	 * The view container for the subscribe button (shown if the user has not
	 * subscribed to the calendar)
	 */
	private View subscribeButtonContainer;
	
	/**
	 * True if the first scroll was performed. 
	 */
	private boolean firstScrollPerformed = false;
	
	
	
	// ****************** Constructor ******************
	
	/**
	 * Constructor
	 */
	AbstractSchoolCalendarEventsListSubPage(@NonNull MainView _mainView, SchoolCalendarDetailsSubPage _parentPage, List<T> _events) {
		super(_mainView);
		this.parentPage = _parentPage;
		// The events are copied into the page's own list, so later changes to the caller's list do
		// not reach the adapter.
		this.listViewContent.addAll(_events);
	}
	
	
	
	// ****************** Methods ******************
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_school_calendar_events_list;
	}
	
	@Override
	protected void initComponents(View mainView) {
		// This is an initial value only; refreshUIImpl later sets visibility from whether the
		// calendar is found.
		this.setSettingsButtonVisible(this.parentPage.hasSocialGroup());
		
		//Main components
		this.mainListView = mainView.findViewById(R.id.subpage_school_calendar_events_list_mainlistview);
		
		
		//Subscribe button
		this.subscribeButtonContainer = mainView.findViewById(R.id.subpage_school_calendar_events_subscribe_button_container);
		
		View subscribeButton = mainView.findViewById(R.id.subpage_school_calendar_events_subscribe_button);
        subscribeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_TO_TIMETABLE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback actionListenerCallback) {
				controller.getScheduleManager().applyUserCalendarSubscribe(AbstractSchoolCalendarEventsListSubPage.this.parentPage.getCalendarId());
				
				actionListenerCallback.onUIActionCompleted();
			}
		});
		
		
		//Init adapter, schedule listener and refresh
		this.mainListView.setAdapter(this.createEventListAdapter());
		
		// Any user-calendar change refreshes the page, which re-checks subscription state and the
		// button visibility.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void userCalendarChanged(@NonNull UserCalendar _userCalendar) {
				AbstractSchoolCalendarEventsListSubPage.this.refreshUI();
			}
		});

		this.refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull Runnable refreshEndRunnable) {
		UserCalendar userCalendar = this.parentPage.getCalendar();
		// Without a calendar the refresh ends right away.
		if (userCalendar == null) {
			refreshEndRunnable.run();
			return;
		}
		
		this.controller.getScheduleManager().getCalendar(userCalendar.id, new Callback<UserCalendar>() {
			
			@Override
			public void result(@Nullable UserCalendar _result) {
				//Run on ui thread
				AbstractSchoolCalendarEventsListSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A non-null result means the user already has this calendar. In that case
						// settings are shown and the subscribe button is hidden; otherwise the
						// opposite.
						AbstractSchoolCalendarEventsListSubPage.this.setSettingsButtonVisible(_result != null);
						AbstractSchoolCalendarEventsListSubPage.this.subscribeButtonContainer.setVisibility(_result != null ? View.GONE : View.VISIBLE);
						refreshEndRunnable.run();
						
						AbstractSchoolCalendarEventsListSubPage.this.performFirstScrollIfNeeded();
					}
				});
			}
		});
	}
	
	/**
	 * Creates the adapter for the list view
	 */
	private OLLArrayAdapter<Object> createEventListAdapter() {
		return new OLLArrayAdapter<Object>(
				this.controller.getMainActivity(),
				android.R.layout.simple_list_item_1,
				this.listViewContent) {
			
			@NonNull
			@Override
			public View ollGetView(int position, View oldView, ViewGroup parent) {
				Object item = this.getItem(position);
				
				// The unchecked cast relies on non-String items in listViewContent being of type
				// T.
				return AbstractSchoolCalendarEventsListSubPage.this.getView((T) item, oldView);
			}
		};
	}
	
	/**
	 * @return the start time in milliseconds of the specified event
	 */
	protected abstract long getEventStartTimeMillis(@NonNull T event);
	
	/**
	 * @return a new inflated list view element for this sub page
	 */
	protected abstract View getView(@NonNull T events, @Nullable View oldView);
	

	/**
	 * Does the first scroll to the current date if needed, this is called after the data have been loaded
	 */
	private void performFirstScrollIfNeeded() {
		// Guards calls that arrive before initComponents has assigned the list view.
		if (this.mainListView == null) {
			return;
		}
		if (this.firstScrollPerformed) {
			return;
		}
		
		// Set before the scroll is posted so later refreshes, which also call this method, never
		// jump the list again after the user has moved it.
		this.firstScrollPerformed = true;
		
		
		//Scroll to last by default
		int indexToScrollTo = this.listViewContent.size() - 1;
		
		//Search for first task that is after the current date
		long nowTimeMillis = System.currentTimeMillis();
		// Stops at the first non-String item whose start is strictly after now. If none is found,
		// the default stays on the last row, and an empty list leaves the index at -1.
		for (int i = 0 ; i < this.listViewContent.size(); i++) {
			Object object = this.listViewContent.get(i);
			// String items are skipped here and never cast to T, so the list can hold plain
			// strings alongside events without reaching getEventStartTimeMillis.
			if (object instanceof String) { continue; }
			
			if (this.getEventStartTimeMillis((T) object) > nowTimeMillis) {
				indexToScrollTo = i;
				break;
			}
			
		}
		
		final int finalIndexToScrollTo = indexToScrollTo;
		
		// Posted to the list view so the selection is applied once the current layout pass has run
		// with the adapter's data.
		this.mainListView.post(new Runnable() {
			@Override
			public void run() {
				AbstractSchoolCalendarEventsListSubPage.this.mainListView.setSelection(finalIndexToScrollTo);
			}
		});
	}
	
	
	@Override
	protected void actionSettingsButton(@NonNull OLLAUIActionListenerCallback _actionListenerCallback) {
		UserCalendar calendar = this.parentPage.getCalendar();
		if (calendar == null) {
			_actionListenerCallback.onUIActionCompleted();
			return;
		}
		this.openPage(new CalendarSettingsSubPage(this.mainView, calendar));
		
		_actionListenerCallback.onUIActionCompleted();
	}
}
