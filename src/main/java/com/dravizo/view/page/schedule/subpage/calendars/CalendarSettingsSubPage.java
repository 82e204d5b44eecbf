/*
 * Shows the settings of one subscribed calendar, titled with its name, with a button to
 * unsubscribe. Tapping the button shows the wait view and asks the schedule manager to unsubscribe
 * by calendar id. The page closes only when a schedule listener reports that this calendar's id
 * was removed, not when the button is tapped.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.listener.OLLScheduleAdapter;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

/**
 * Settings of one calendar of the schedule: unsubscribing from it; the page closes once the
 * calendar is removed
 */
class CalendarSettingsSubPage extends AbstractSubPage {

	@NonNull
	private final UserCalendar calendar;

	CalendarSettingsSubPage(@NonNull MainView mainView, @NonNull UserCalendar calendar) {
		super(mainView);
		this.calendar = calendar;
		// The title is set at construction, before any view exists.
		this.setTitleString(calendar.name);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CALENDAR_SETTINGS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_calendar_settings;
	}

	@Override
	protected void initComponents(View layout) {
		layout.findViewById(R.id.subpage_calendar_details_unsubscribe_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CALENDAR_DETAILS_UNSUBSCRIBE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// The wait view stays up until the removal event closes the page.
				setWaitViewVisible(true);
				CalendarSettingsSubPage.this.controller.getScheduleManager().applyUserCalendarUnSubscribe(CalendarSettingsSubPage.this.calendar.id);
				callback.onUIActionCompleted();
			}
		});

		// Removal events for other calendars are ignored, since the id must equal this page's
		// calendar id.
		this.addScheduleListener(new OLLScheduleAdapter() {
			@Override
			public void userCalendarRemoved(int calendarId) {
				if (calendarId == CalendarSettingsSubPage.this.calendar.id) {
					closeSubPage();
				}
			}
		});
		// The page is usable as soon as the button and the listener are set up.
		this.setWaitViewVisible(false);
	}
}
