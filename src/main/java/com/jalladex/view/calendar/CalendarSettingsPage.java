/*
 * Shows the settings for one subscribed calendar, with a single unsubscribe action, and closes
 * itself once the calendar is gone or no longer subscribed. The constructor copies the calendar's
 * id and type into fields apart from the calendar object, so the click handler and listeners can
 * still use them after that object is replaced. initComponents wires the button and a schedule
 * listener, then refreshes. Each schedule change reloads the calendar from the cache by id, and
 * refreshUIRun then shows a wait view while an update for that id is pending.
 */
package com.jalladex.view.calendar;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.requests.calendars.subscriptions.UpdateSemesterRequest;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

public class CalendarSettingsPage extends SubPage {
	
	/**
	 * Fixed at construction, so these still hold after a schedule change reloads calendar from the
	 * cache as null.
	 */
	private final int calendarId;
	private final int calendarType;
	@Nullable
	private UserCalendar calendar;
	
	public CalendarSettingsPage(MainViewManager mainView, @NonNull UserCalendar calendar) {
		super(mainView);
		
		this.calendarId = calendar.id;
		this.calendarType = calendar.type;
		this.calendar = calendar;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_calendar_settings;
	}
	
	@Override
	protected void refreshUIRun() {
		// Null means the cache no longer holds this id; a cleared subscribed flag means the
		// unsubscribe request has taken effect. Either way the page leaves.
		if (calendar == null || !calendar.is_subscribed) {
			closeSubPage();
			return;
		}
		
		boolean showWait;
		
		// While an update is pending, the title and validate button keep their last state and only
		// the wait view changes.
		if (controller.getModel().getCalendarManager().isCalendarUpdatePending(calendar.id)) {
			showWait = true;
		} else {
			showWait = false;
			
			setTitleComponentText(calendar.name);
			
			setValidateButtonVisible(calendar.is_subscribed);
		}
		
		setWaitViewVisible(showWait);
	}
	
	@Override
	public void initComponents(View layout) {
		layout.findViewById(R.id.subpage_calendar_details_unsubscribe_button).setOnClickListener(new ActionClickListener(OLLAAppAction.CALENDAR_DETAILS_UNSUBSCRIBE_BUTTON) {
			@Override
			public void onClickImpl(View sender, @NonNull ClickCallback completionCallback) {
				setWaitViewVisible(true);
				
				// Integration calendars are deleted and the page closes at once. Other calendars
				// send a subscription change and stay open behind the wait view until a reload
				// makes refreshUIRun close the page.
				if (UserCalendar.isIntegrationCalendar(calendarType)) {
					controller.getModel().getCalendarManager().deleteCalendar(calendarId);
					
					closeSubPage();
				} else {
					controller.getModel().getCalendarManager().send(new UpdateSemesterRequest(calendarId).setSubscribed(false));
				}
				
				completionCallback.complete();
			}
		});
		// Hidden until a refresh finds no pending update; refreshUIRun only reaches that call with
		// is_subscribed true.
		setValidateButtonVisible(false);
		
		
		addScheduleListener(new ScheduleListener() {
			@Override
			public void onScheduleChanged() {
				calendar = controller.getModel().getCalendarCache().getCalendar(calendarId);
				
				refreshUI();
			}
			
			@Override
			public void onCalendarUpdated(int calendarId, boolean isTimetableEventsUpdated) {
				// The parameter shadows the field, so the page's own id is read through the outer
				// instance.
				if (calendarId != CalendarSettingsPage.this.calendarId) {
					return;
				}
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CALENDAR_SETTINGS;
	}
}
