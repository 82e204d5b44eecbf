/*
 * Lets the user pick the weekdays on which an event repeats and the day the repetition ends. It
 * reports a RecurringTimeInformationList, or null when no day is checked or the none button is
 * used. The day switches start from the initial repetition, if there is one. The end day starts
 * from the initial repetition's end, or else from four months after the event's start. The result
 * goes to the subclass through recurringTimeInformationListSelected, and the page then closes.
 */
package com.dravizo.view.page.schedule.subpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.time.AbstractUIDateTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Chooses how an event repeats: the days of the week and the last day; no day chosen means the
 * event does not repeat
 */
abstract class SelectRecurringTimeSubPage extends AbstractSubPage {

	//the days of the week, Monday first, as in RecurringTimeInformationList, and their switches
	private static final int[] DAYS_OF_WEEK = {Calendar.MONDAY, Calendar.TUESDAY, Calendar.WEDNESDAY, Calendar.THURSDAY, Calendar.FRIDAY, Calendar.SATURDAY, Calendar.SUNDAY};
	/**
	 * Index i here is the switch for DAYS_OF_WEEK[i]; the two arrays must stay parallel and the
	 * same length.
	 */
	private static final int[] DAY_VIEW_IDS = {R.id.subpage_select_recurring_time_checkbox_monday, R.id.subpage_select_recurring_time_checkbox_tuesday,
			R.id.subpage_select_recurring_time_checkbox_wednesday, R.id.subpage_select_recurring_time_checkbox_thursday, R.id.subpage_select_recurring_time_checkbox_friday,
			R.id.subpage_select_recurring_time_checkbox_saturday, R.id.subpage_select_recurring_time_checkbox_sunday};
	//without an initial repetition, it ends 4 months after the event start
	private static final int DEFAULT_REPETITION_MONTHS = 4;

	/**
	 * Only used to compute the default end day when there is no initial repetition.
	 */
	private final long startTimeMillis;
	@Nullable
	private final RecurringTimeInformationList initialRecurringTimeInformationList;

	/**
	 * Filled in initComponents in the same Monday-first order, then read by actionValidateButton.
	 */
	private final OnOffOptionView[] dayViews = new OnOffOptionView[DAYS_OF_WEEK.length];
	/**
	 * Set in initComponents, and holds the end day the user edits.
	 */
	private UIDateEndTimeInfo endDateInfo;

	SelectRecurringTimeSubPage(@NonNull MainView mainView, long startTimeMillis, @Nullable RecurringTimeInformationList initialRecurringTimeInformationList) {
		super(mainView);
		this.startTimeMillis = startTimeMillis;
		this.initialRecurringTimeInformationList = initialRecurringTimeInformationList;
	}

	/**
	 * @param recurringTimeInformationList the chosen repetition, null if the event does not repeat
	 */
	protected abstract void recurringTimeInformationListSelected(@Nullable RecurringTimeInformationList recurringTimeInformationList);

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_EVENT_DETAILS_RECURRING_TIMES;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_select_recurring_time;
	}

	@Override
	protected void initComponents(View view) {
		for (int i = 0; i < DAYS_OF_WEEK.length; i++) {
			// A calendar for the current week moved to the wanted weekday; it is only used to get
			// that day's localized name.
			GregorianCalendar day = new GregorianCalendar();
			day.set(Calendar.DAY_OF_WEEK, DAYS_OF_WEEK[i]);
			this.dayViews[i] = (OnOffOptionView) view.findViewById(DAY_VIEW_IDS[i]);
			this.dayViews[i].setText(RETimeFormatter.getDayFullName(this.controller.getMainActivity(), RETimeFormatter.REDate.fromGC(day)));
			// A day is checked only if the initial repetition exists and lists that Calendar
			// weekday constant.
			this.dayViews[i].setChecked(this.initialRecurringTimeInformationList != null
					&& this.initialRecurringTimeInformationList.selectedDaysOfWeek.contains(DAYS_OF_WEEK[i]));
		}
		// This button ignores the switches entirely and reports null, which means no repetition.
		view.findViewById(R.id.subpage_select_recurring_time_none_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				recurringTimeInformationListSelected(null);
				closeSubPage();
				callback.onUIActionCompleted();
			}
		});

		// The starting end day is the initial repetition's end, or the event start plus
		// DEFAULT_REPETITION_MONTHS.
		GregorianCalendar endDay = new GregorianCalendar();
		if (this.initialRecurringTimeInformationList != null) {
			endDay.setTimeInMillis(this.initialRecurringTimeInformationList.endDayStartTimeMillis);
		}
		else {
			endDay.setTimeInMillis(this.startTimeMillis);
			// A start on 10 January gives 10 May. A start on 31 October gives the last day of
			// February, because Calendar.add clamps the day to the length of the month.
			endDay.add(Calendar.MONTH, DEFAULT_REPETITION_MONTHS);
		}
		// Day-only mode, so the stored time is the start of the chosen day.
		this.endDateInfo = new UIDateEndTimeInfo(this.controller.getMainActivity(), endDay, view, AbstractUIDateTimeInfo.MODE_DISPLAY_DAY_ONLY);

		this.setValidateButtonVisible(true);
		this.setWaitViewVisible(false);
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback _callback) {
		boolean[] selected = new boolean[DAYS_OF_WEEK.length];
		boolean anySelected = false;
		// The booleans follow DAYS_OF_WEEK, so selected[0] is Monday and selected[6] is Sunday,
		// matching the constructor's argument order.
		for (int i = 0; i < DAYS_OF_WEEK.length; i++) {
			selected[i] = this.dayViews[i].isChecked();
			anySelected |= selected[i];
		}
		// in day only mode the time is midnight, the start of the last day
		this.recurringTimeInformationListSelected(!anySelected ? null : new RecurringTimeInformationList(this.endDateInfo.getTimeInMillis(),
				selected[0], selected[1], selected[2], selected[3], selected[4], selected[5], selected[6]));
		// Closing comes after the subclass has the result.
		this.closeSubPage();
		_callback.onUIActionCompleted();
	}
}
