/*
 * Lets the user choose the weekdays and an end date for a repeating event, starting from an
 * existing RecurringTimeInformationList if one is given. initComponents wires up a "none" button,
 * an end-date picker with a computed default and a guard against dates before the start, and one
 * toggle per weekday. Validating builds a new list from the picker and the seven toggles. An empty
 * day set is reported as null, the same result the "none" button gives. Either way the subclass's
 * onTimeSelected receives the result and then the page closes.
 */
package com.jalladex.view.subpage.userevent;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.timeobjects.RecurringTimeInformationList;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.dateselector.DateSelector;
import com.jalladex.view.dateselector.DatePickerListener;
import com.jalladex.view.dateselector.EndDateSelector;
import com.jalladex.view.subpage.SubPage;

import java.util.GregorianCalendar;

public abstract class RecurringTimePage extends SubPage {
	
	private OnOffOptionView mondayOption;
	private OnOffOptionView tuesdayOption;
	private OnOffOptionView wednesdayOption;
	private OnOffOptionView thursdayOption;
	private OnOffOptionView fridayOption;
	private OnOffOptionView saturdayOption;
	private OnOffOptionView sundayOption;
	private DateSelector repeatUntilPicker;
	
	/**
	 * May be null when the event does not repeat yet. It seeds both the day toggles and the
	 * default end date.
	 */
	private final RecurringTimeInformationList initialRecurring;
	/**
	 * Event start in epoch millis. The end date may not be earlier than this.
	 */
	private final long startTime;
	
	public RecurringTimePage(MainViewManager mainView, long startTime, RecurringTimeInformationList initialRecurring) {
		super(mainView);
		this.startTime = startTime;
		this.initialRecurring = initialRecurring;
	}

	/**
	 * Only ever checks a toggle and never unchecks it. The listener is attached after setChecked,
	 * so seeding the initial state does not send a selection event.
	 */
	private static void bindDayOption(OnOffOptionView view, @Nullable RecurringTimeInformationList recurring, final int gregorianDayCode) {
		if(recurring != null && recurring.selectedDaysOfWeek.contains(gregorianDayCode)) {
			view.setChecked(true);
		}
		view.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.DAY_SELECTED) {

			@Override
			protected void onCheckedChangedImpl(CompoundButton compoundButton, boolean b, ClickCallback clickCallback) {
				// The event carries the day code from UserEvent, converted from the
				// GregorianCalendar constant this toggle was bound with.
				clickCallback.completeWithEvent(b ? OLLAAppAction.DAY_SELECTED : OLLAAppAction.DAY_DESELECTED, null, UserEvent.getDayCodeFromGregorianCode(gregorianDayCode));
			}
			
		});
	}

	@Override
	protected void actionValidateButton(@NonNull ClickCallback clickCallback) {
		// The toggle states are passed in Monday-to-Sunday order to match the constructor's
		// arguments.
		RecurringTimeInformationList t = new RecurringTimeInformationList(repeatUntilPicker.getTimeMillis(), mondayOption.isChecked(), tuesdayOption.isChecked(), wednesdayOption.isChecked(), thursdayOption.isChecked(), fridayOption.isChecked(), saturdayOption.isChecked(), sundayOption.isChecked());
		// No weekday selected means the event does not repeat, so null is reported, just as the
		// "none" button does.
		if(t.selectedDaysOfWeek.isEmpty()) { 
			onTimeSelected(null);
		} else {
			onTimeSelected(t);
		}
		closeSubPage();
		clickCallback.complete();
	}
	
	protected abstract void onTimeSelected(RecurringTimeInformationList recurringTime);

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_EVENT_DETAILS_RECURRING_TIMES;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_recurring_time;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.repeat;
	}

	@Override
	public void initComponents(View view) {
		view.findViewById(R.id.subpage_select_recurring_time_none_button).setOnClickListener(new ActionClickListener(OLLAAppAction.SELECT_RECURRING_TIME_NONE_BUTTON) {

			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				onTimeSelected(null);
				closeSubPage();
				callback.complete();
			}
		});
		// The default end date is based on the schedule model's idea of today, not the device
		// clock.
		GregorianCalendar today = controller.getModel().getScheduleModel().getToday().toGregorianCalendar();
		GregorianCalendar oneMonthAhead;
		// An existing end date is reused only if it is not before the event start; otherwise the
		// default is one month after today, or after the event start if that is later.
		if(initialRecurring != null && initialRecurring.endDayStartTimeMillis >= startTime) {
			// An existing end date that is still at or after the start is reused as it stands.
			oneMonthAhead = new GregorianCalendar();
			oneMonthAhead.setTimeInMillis(initialRecurring.endDayStartTimeMillis);
		} else {
			// The clone keeps the shared today value from being changed by the month shift below.
			oneMonthAhead = (GregorianCalendar)today.clone();
			if(oneMonthAhead.getTimeInMillis() < startTime) {
				// When the event starts after today, the default is counted from the start
				// instead, including its time of day.
				oneMonthAhead.setTimeInMillis(startTime);
			}
			// GregorianCalendar is lenient by default, so December plus one rolls into January of
			// the next year, and January 31 becomes day 31 of February, which normalizes into
			// early March.
			oneMonthAhead.set(GregorianCalendar.MONTH, oneMonthAhead.get(GregorianCalendar.MONTH) + 1);
		}
		// Both branches give a date at or after startTime, so falling back to this default can
		// never trip the guard below again.
		final GregorianCalendar defaultEndTime = oneMonthAhead;
		
		repeatUntilPicker = new EndDateSelector(controller.getMainActivity(), defaultEndTime, view, GregorianCalendar.SUNDAY) {
			@Override protected int getTitleResId() { return R.string.repeat_until; }
		};
		repeatUntilPicker.setChangeListener(new DatePickerListener() {
			
			// Guards against re-entry: if setCalendar reports its change back through this
			// listener, the nested call returns at once.
			private boolean updating = false;
			
			@Override
			public void onDateChanged() {
				if(updating) return;
				// An end before the start is replaced by the default and the user is told why, so
				// validation never sees such a date.
				if(repeatUntilPicker.getTimeMillis() < startTime) {
					updating = true;
					repeatUntilPicker.setCalendar(defaultEndTime);
					updating = false;
					ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(R.string.end_time_cannot_be_before_start_time));
				}
			}
		});
		
		
		mondayOption = view.findViewById(R.id.subpage_select_recurring_time_checkbox_monday);
		tuesdayOption = view.findViewById(R.id.subpage_select_recurring_time_checkbox_tuesday);
		wednesdayOption = view.findViewById(R.id.subpage_select_recurring_time_checkbox_wednesday);
		thursdayOption = view.findViewById(R.id.subpage_select_recurring_time_checkbox_thursday);
		fridayOption = view.findViewById(R.id.subpage_select_recurring_time_checkbox_friday);
		saturdayOption = view.findViewById(R.id.subpage_select_recurring_time_checkbox_saturday);
		sundayOption = view.findViewById(R.id.subpage_select_recurring_time_checkbox_sunday);
		
		// Called after all seven views are found, since each call both seeds and listens on its
		// view.
		bindDayOption(mondayOption, initialRecurring, GregorianCalendar.MONDAY);
		bindDayOption(tuesdayOption, initialRecurring, GregorianCalendar.TUESDAY);
		bindDayOption(wednesdayOption, initialRecurring, GregorianCalendar.WEDNESDAY);
		bindDayOption(thursdayOption, initialRecurring, GregorianCalendar.THURSDAY);
		bindDayOption(fridayOption, initialRecurring, GregorianCalendar.FRIDAY);
		bindDayOption(saturdayOption, initialRecurring, GregorianCalendar.SATURDAY);
		bindDayOption(sundayOption, initialRecurring, GregorianCalendar.SUNDAY);
	}

}
