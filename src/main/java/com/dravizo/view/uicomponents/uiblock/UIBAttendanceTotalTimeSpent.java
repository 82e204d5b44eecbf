/*
 * Shows the same duration as UIBAttendanceTimeSpent with its own layout and text view id. All
 * computation and text building is inherited unchanged.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;

public class UIBAttendanceTotalTimeSpent extends UIBAttendanceTimeSpent {

	UIBAttendanceTotalTimeSpent(@NonNull Context _context) {
		super(_context);
	}

	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_attendance_total_time_spent_textview;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_total_time_spent;
	}
}
