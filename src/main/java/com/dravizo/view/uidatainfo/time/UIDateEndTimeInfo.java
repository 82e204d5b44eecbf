/*
 * Names the end controls of the date selector for the shared day-and-time handling of
 * AbstractUIDateTimeInfo. Each override returns the resource id of one end view or string, and
 * each constructor passes its arguments unchanged to the matching base constructor.
 */
package com.dravizo.view.uidatainfo.time;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;

import java.util.GregorianCalendar;

/**
 * The end day and time of a period, chosen with the end buttons of the date selector
 */
public class UIDateEndTimeInfo extends AbstractUIDateTimeInfo {

	public UIDateEndTimeInfo(@NonNull Activity activity, int hourOfDay, int minute, @NonNull View container) {
		super(activity, hourOfDay, minute, container);
	}

	public UIDateEndTimeInfo(@NonNull Activity activity, @NonNull GregorianCalendar cal, @NonNull View container) {
		super(activity, cal, container);
	}

	public UIDateEndTimeInfo(@NonNull Activity activity, @NonNull GregorianCalendar cal, @NonNull View container, int mode) {
		super(activity, cal, container, mode);
	}

	/**
	 * These four ids are the only difference from UIDateStartTimeInfo, so mixing in a start id
	 * would tie this end value to the start controls.
	 */
	@Override
	protected int getDateDayButtonResId() {
		return R.id.component_date_selector_end_day_button;
	}

	@Override
	protected int getDateTimeButtonResId() {
		return R.id.component_date_selector_end_time_button;
	}

	@Override
	protected int getTextViewResId() {
		return R.id.component_date_selector_end_textview;
	}

	@Override
	protected int getTextViewTextResId() {
		return R.string.end_time;
	}
}
