/*
 * Shows the total attendance time with the same data handling and formatting as
 * UIBAttendanceTimeSpent, but inflates its own layout and binds its own text view id.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class UIBAttendanceTotalTimeSpent extends UIBAttendanceTimeSpent {
	
	UIBAttendanceTotalTimeSpent(@NonNull final Context context) {
		super(context);
	}
	
	@Override protected int getLayoutResId() {
		return R.layout.component_ui_block_attendance_total_time_spent;
	}
	
	@Override protected int getContentTextViewId() {
		return R.id.component_ui_block_attendance_total_time_spent_textview;
	}
	
}
