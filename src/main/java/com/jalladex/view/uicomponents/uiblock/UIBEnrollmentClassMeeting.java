/*
 * Shows one class meeting as days, times, building and room text. The days and times views are
 * hidden together when both values are missing, and the same holds for building and room. The
 * Params setters turn empty strings into null, so an empty value counts as missing. A detail-view
 * flag adds extra padding around the block.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBEnrollmentClassMeeting extends AbstractUIB<UIBEnrollmentClassMeeting.Params> {	
	private TextView dayOfWeekView, timesView;
	private TextView buildingView, roomView;

	UIBEnrollmentClassMeeting(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_enrollment_class_meeting;
	}
	
	@Override
	protected void initView(View inflatedView) {	
		dayOfWeekView = inflatedView.findViewById(R.id.enrollment_class_meeting_days);
		timesView = inflatedView.findViewById(R.id.enrollment_class_meeting_times);
		buildingView = inflatedView.findViewById(R.id.enrollment_class_meeting_building);
		roomView = inflatedView.findViewById(R.id.enrollment_class_meeting_room);		
	}
	
	@Override
	protected void applyParams(@NonNull UIBEnrollmentClassMeeting.Params params) {
		super.applyParams(params);
		
		// The detail layout adds 16 horizontal and 4 vertical padding, converted by
		// ViewUtils.dpToPx.
		if(Boolean.TRUE.equals(params.isDetailView)) {
			int pixColumnPadding = ViewUtils.dpToPx(context, 16);
			int pixRowPadding = ViewUtils.dpToPx(context, 4);
			
			getInflatedView().setPadding(pixColumnPadding, pixRowPadding, pixColumnPadding, pixRowPadding);
		}
		
		//days and times
		if(params.daysOfWeek == null && params.times == null) {
			dayOfWeekView.setVisibility(View.GONE);
			timesView.setVisibility(View.GONE);
		}
		else {
			dayOfWeekView.setText(params.daysOfWeek);
			timesView.setText(params.times);
		}
		
		//location
		if(params.building == null && params.room == null) {
			buildingView.setVisibility(View.GONE);
			roomView.setVisibility(View.GONE);
		}
		else {
			buildingView.setText(params.building);
			roomView.setText(params.room);
		}
	}
	
	public static final class Params extends AbstractUIBParams<UIBEnrollmentClassMeeting> {
		@Nullable
		private String daysOfWeek, times, building, room;
		@Nullable
		private Boolean isDetailView;

		public Params(@NonNull Context context) {
			super(context);
		}
		
		/**
		 * Empty strings become null here, which the both-null checks in applyParams rely on.
		 */
		Params setDaysOfWeek(@Nullable String daysOfWeek) { this.daysOfWeek = Utils.isStringNullOrEmpty(daysOfWeek) ? null : daysOfWeek; return this; }
		Params setTimes(@Nullable String times) { this.times = Utils.isStringNullOrEmpty(times) ? null : times; return this; }
		
		Params setBuilding(@Nullable String building) { this.building = Utils.isStringNullOrEmpty(building) ? null : building; return this; }
		Params setRoom(@Nullable String room) { this.room = Utils.isStringNullOrEmpty(room) ? null : room; return this; }
		
		/**
		 * This is the only way to set the flag; otherwise it stays null, and Boolean.TRUE.equals
		 * treats null as false.
		 */
		Params setIsDetailView() { isDetailView = Boolean.TRUE; return this; }
	}
}
