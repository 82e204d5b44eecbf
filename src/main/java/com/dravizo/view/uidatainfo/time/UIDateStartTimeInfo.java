/*
 * Names the start controls of the date selector for the shared day-and-time handling of
 * AbstractUIDateTimeInfo. Each override returns the resource id of one start view or string, and
 * each constructor passes its arguments unchanged to the matching base constructor.
 */
package com.dravizo.view.uidatainfo.time;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;

import java.util.GregorianCalendar;

/**
 * The start day and time of a period, chosen with the start buttons of the date selector
 */
public class UIDateStartTimeInfo extends AbstractUIDateTimeInfo {

	public UIDateStartTimeInfo(@NonNull Activity activity, int hourOfDay, int minute, @NonNull View container) {
		super(activity, hourOfDay, minute, container);
	}

	public UIDateStartTimeInfo(@NonNull Activity activity, @NonNull GregorianCalendar cal, @NonNull View container) {
		super(activity, cal, container);
	}

	public UIDateStartTimeInfo(@NonNull Activity activity, @NonNull GregorianCalendar cal, @NonNull View container, int mode) {
		super(activity, cal, container, mode);
	}

	/**
	 * These four ids are the only difference from UIDateEndTimeInfo, so mixing in an end id would
	 * tie this start value to the end controls.
	 */
	@Override
	protected int getDateDayButtonResId() {
		return R.id.component_date_selector_start_day_button;
	}

	@Override
	protected int getDateTimeButtonResId() {
		return R.id.component_date_selector_start_time_button;
	}

	@Override
	protected int getTextViewResId() {
		return R.id.component_date_selector_start_textview;
	}

	@Override
	protected int getTextViewTextResId() {
		return R.string.start_time;
	}
}
