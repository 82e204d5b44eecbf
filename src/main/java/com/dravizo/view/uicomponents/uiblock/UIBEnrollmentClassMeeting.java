/*
 * Shows a class meeting's days, times, building and room in four text views of an inflated layout.
 * Callers fill a Params object, whose setters turn blank strings into null, and pass it to
 * setParams, which needs initView to have run first so the four view fields are bound. Days and
 * times are hidden as a pair only when both are null, and building and room follow the same rule.
 * An optional detail flag pads the whole block.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.utils.Utils;

/**
 * Displays the enrollment Class Meeting
 */
public class UIBEnrollmentClassMeeting extends AbstractUIB<UIBEnrollmentClassMeeting.Params> {

	public static final class Params extends AbstractUIBParams<UIBEnrollmentClassMeeting> {
		
		@Nullable private Boolean isDetailView;
		@Nullable private String daysOfWeek;
		@Nullable private String times;
		@Nullable private String building;
		@Nullable private String room;

		public Params(@NonNull Context c) {
			super(c);
		}
		
		Params setBuilding(@Nullable String building) {
			// Empty or whitespace-only input is stored as null, so a value like "   " counts as
			// missing when setParams decides whether to hide the pair.
			this.building = Utils.isTrimmedStringNullOrEmpty(building) ? null : building;
			return this;
		}
		
		Params setDaysOfWeek(@Nullable String daysOfWeek) {
			this.daysOfWeek = Utils.isTrimmedStringNullOrEmpty(daysOfWeek) ? null : daysOfWeek;
			return this;
		}
		
		/**
		 * The flag can only be switched on. Left unset it stays null, and setParams treats that as
		 * false through Boolean.TRUE.equals.
		 */
		Params setIsDetailView() {
			this.isDetailView = true;
			return this;
		}
		
		Params setRoom(@Nullable String room) {
			this.room = Utils.isTrimmedStringNullOrEmpty(room) ? null : room;
			return this;
		}
		
		Params setTimes(@Nullable String times) {
			this.times = Utils.isTrimmedStringNullOrEmpty(times) ? null : times;
			return this;
		}
	}

	private TextView dayOfWeekView;
	private TextView timesView;
	private TextView buildingView;
	private TextView roomView;

	UIBEnrollmentClassMeeting(@NonNull Context c) {
		super(c);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_enrollment_class_meeting;
	}

	@Override
	protected void initView(View v) {
		this.dayOfWeekView = (TextView)v.findViewById(R.id.enrollment_class_meeting_days);
		this.timesView = (TextView)v.findViewById(R.id.enrollment_class_meeting_times);
		this.buildingView = (TextView)v.findViewById(R.id.enrollment_class_meeting_building);
		this.roomView = (TextView)v.findViewById(R.id.enrollment_class_meeting_room);
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);

		if (Boolean.TRUE.equals(params.isDetailView)) {
			// 16 dip horizontally and 4 dip vertically are converted to pixels for the screen
			// density and truncated to int. At density 2.0 that gives 32 px and 8 px.
			int padding_left_right = (int)AndroidUtils.dipToPixels(this.context, 16);
			int padding_top_bottom = (int)AndroidUtils.dipToPixels(this.context, 4);
			this.getInflatedView().setPadding(padding_left_right, padding_top_bottom, padding_left_right, padding_top_bottom);
		}

		// The pair hides only when both values are null. If just one is set, both views stay shown
		// and the missing one receives null text.
		if (params.daysOfWeek == null && params.times == null) {
			this.dayOfWeekView.setVisibility(View.GONE);
			this.timesView.setVisibility(View.GONE);
		}
		else {
			this.dayOfWeekView.setText(params.daysOfWeek);
			this.timesView.setText(params.times);
		}

		// The location pair follows the same rule as days and times: it is hidden only when
		// building and room are both null.
		if (params.building == null && params.room == null) {
			this.buildingView.setVisibility(View.GONE);
			this.roomView.setVisibility(View.GONE);
		}
		else {
			this.buildingView.setText(params.building);
			this.roomView.setText(params.room);
		}
	}
}
