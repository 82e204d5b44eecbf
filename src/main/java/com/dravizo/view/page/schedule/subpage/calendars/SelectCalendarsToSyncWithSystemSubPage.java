/*
 * Shows one switch per calendar whose events can be copied to the device calendar, and saves each
 * switch change in the settings. Two fixed rows, the user's own events and exams, come first, then
 * one row per calendar from the local database. A row is checked when its id is in the settings'
 * set of destination ids. The calendars arrive through a callback, and the rows are built on the
 * UI thread.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;
import java.util.Set;

/**
 * Chooses the calendars of the schedule copied into the calendar of the device
 */
public class SelectCalendarsToSyncWithSystemSubPage extends AbstractSubPage {

	/**
	 * Set in initComponents before the calendar fetch starts, so it exists when showCalendarsRun
	 * runs.
	 */
	private LinearLayout calendarsContainer;

	public SelectCalendarsToSyncWithSystemSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SELECT_CALENDARS_TO_SYNC_WITH_SYSTEM;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_select_calendars_to_sync_with_system;
	}

	@Override
	protected void initComponents(View view) {
		this.calendarsContainer = (LinearLayout) view.findViewById(R.id.subpage_select_calendars_to_sync_with_system_container);
		// Loading uses the local database, so no network request is needed to show the rows.
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull final List<UserCalendar> calendars) {
				// The callback is not assumed to run on the UI thread, so building the views is
				// posted there.
				SelectCalendarsToSyncWithSystemSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showCalendarsRun(calendars);
					}
				});
			}
		});
	}

	private void showCalendarsRun(@NonNull List<UserCalendar> calendars) {
		// Old rows are removed so that a second call rebuilds the list instead of adding to it.
		this.calendarsContainer.removeAllViews();
		// The settings set is read once, and every row's initial state comes from it.
		Set<String> syncedCalendarIds = this.controller.getSettingsManager().getDestinationSystemCalendarIds();
		// the user's own events (no calendar) and added exams are synced under these ids, named as the sync names them
		this.addCalendarRun(SettingsManager.MY_EVENTS_DEST_CALENDAR_ID, this.controller.getMainActivity().getString(R.string.my_events), syncedCalendarIds);
		this.addCalendarRun(SettingsManager.MY_EXAMS_DEST_CALENDAR_ID, this.controller.getMainActivity().getString(R.string.my_exams), syncedCalendarIds);
		for (UserCalendar calendar : calendars) {
			// Calendars are keyed by their local id as text, in the same set as the two fixed ids.
			this.addCalendarRun(String.valueOf(calendar.local_id), calendar.name, syncedCalendarIds);
		}
		this.setWaitViewVisible(false);
	}

	/**
	 * Adds one switch row whose key is calendarId; checking the switch adds the key to the
	 * settings, and unchecking it removes the key.
	 */
	private void addCalendarRun(@NonNull final String calendarId, String name, @NonNull Set<String> syncedCalendarIds) {
		OnOffOptionView calendarView = new OnOffOptionView(this.controller.getMainActivity());
		calendarView.setText(name);
		// The initial state is applied before the listener is attached, so building a row never
		// writes to the settings.
		calendarView.setChecked(syncedCalendarIds.contains(calendarId));
		calendarView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull OLLAUIActionListenerCallback callback) {
				if (isChecked) {
					SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().addDestinationSystemCalendarId(calendarId);
				}
				else {
					SelectCalendarsToSyncWithSystemSubPage.this.controller.getSettingsManager().removeDestinationSystemCalendarId(calendarId);
				}
				callback.onUIActionCompleted();
			}
		});
		// Each row spans the container's width and is as tall as its content.
		this.calendarsContainer.addView(calendarView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
	}
}
