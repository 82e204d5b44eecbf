/*
 * Shows a class's start and end dates as two text values. The setters turn empty strings into
 * null, so applyParams can test for absence with a null check alone. It hides the whole inflated
 * view when both dates are absent.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBEnrollmentClassDates extends AbstractUIB<UIBEnrollmentClassDates.Params> {

	private TextView startDateView;
	private TextView endDateView;
	
	UIBEnrollmentClassDates(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void initView(View v) {
		startDateView = v.findViewById(R.id.enrollment_start_date_value);
		endDateView = v.findViewById(R.id.enrollment_end_date_value);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_enrollment_class_dates;
	}
	
	@Override
	protected void applyParams(@NonNull UIBEnrollmentClassDates.Params params) {
		super.applyParams(params);
		
		if(params.startDate == null && params.endDate == null) {
			// Only the case with both dates missing hides the block; one missing date leaves it
			// visible.
			getInflatedView().setVisibility(View.GONE);
		}else {
			// If only one date is present, the other view is given null, which a TextView shows as
			// empty text.
			startDateView.setText(params.startDate);
			endDateView.setText(params.endDate);
		}
	}
	
	public static final class Params extends AbstractUIBParams<UIBEnrollmentClassDates> {
		@Nullable private String startDate;
		@Nullable private String endDate;

		public Params(@NonNull Context context) {
			super(context);
		}
		
		Params setStartDate(@Nullable String _startDate) {
			// An empty string is stored as null, so a blank date counts as missing in applyParams.
			startDate = Utils.isStringNullOrEmpty(_startDate) ? null : _startDate;
			return this;
		}

		Params setEndDate(@Nullable String _endDate) {
			endDate = Utils.isStringNullOrEmpty(_endDate) ? null : _endDate;
			return this;
		}
	}

}
