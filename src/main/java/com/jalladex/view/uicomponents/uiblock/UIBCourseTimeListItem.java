/*
 * Shows one course section as a list row. It has a heading, an active date range, a reference
 * number, the day and time slots, and the location and instructor. The term color tints the five
 * row icons. applyParams turns the Params into view states and picks the row's click action, which
 * either opens directions to the first course time's coordinates or uses the caller's listener.
 * Rows whose data is missing are hidden, so reused views do not keep old content.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import app.action.MainController;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.view.classtime.CourseInfoData;
import com.jalladex.view.edit.CourseTimeHelper;

import java.util.ArrayList;
import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBCourseTimeListItem extends AbstractUIB<UIBCourseTimeListItem.Params> {
	
	/**
	 * termColor starts as the theme color in the constructor and is replaced only through
	 * setTermColorString. The other fields stay null until they are set.
	 */
	public static final class Params extends AbstractUIBParams<UIBCourseTimeListItem> {
		
		@Nullable String sectionName;
		@Nullable String sectionType;
		
		@ColorInt int termColor;
		
		@Nullable String courseReferenceNumber;
		@Nullable List<SchoolCourseTime> courseTimes;
		
		@Nullable CourseInfoData courseData;
		
		public Params(@NonNull Context context) {
			super(context);
			termColor = ThemeUtils.getThemeColor(context);
		}
		
		public Params setSectionName(@Nullable String sectionName) {
			this.sectionName = sectionName;
			return this;
		}

		public Params setSectionType(@Nullable String sectionType) {
			this.sectionType = sectionType;
			return this;
		}
		
		/**
		 * An unparseable or null hex falls back to the theme color, so termColor always holds a
		 * usable color.
		 */
		public Params setTermColorString(@Nullable String color_hex) {
			final Integer color = ViewUtils.parseColor(color_hex);
			
			if(color == null) {
				termColor = ThemeUtils.getThemeColor(context);
			}else {
				termColor = color;
			}
			
			return this;
		}
		
		public Params setCourseReferenceNumber(@Nullable String crn) {
			this.courseReferenceNumber = crn;
			return this;
		}
		
		public Params setCourseTimes(@Nullable List<SchoolCourseTime> courseTimes) {
			this.courseTimes = courseTimes;
			return this;
		}
		
		public Params setCourseData(@Nullable CourseInfoData courseData) {
			this.courseData = courseData;
			return this;
		}
	}
	
	/**
	 * Order follows the layout: period, reference number, time slot, location, instructor. Every
	 * icon gets the same term color.
	 */
	private ViewWithFlatScaledBackground[] iconViews;

	private View periodContainer;
	private TextView periodTextView;
	private View crnContainer;
	private TextView crnTextView;
	private TextView headTextView;
	private TextView timeslotTopTextView;
	private TextView timeslotBottomTextView;
	private TextView timeslotOngoingTextView;
	private View locationContainer;
	private TextView locationText;
	private View instructorContainer;
	private TextView instructorTextView;
	
	UIBCourseTimeListItem(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_list_item_course_time;
	}

	@Override
	protected void initView(View view) {
		// The array elements are typed by the declared array type, so each found view must be a
		// ViewWithFlatScaledBackground.
		iconViews = new ViewWithFlatScaledBackground[] {
				view.findViewById(R.id.component_ui_block_list_item_course_time_period_icon),
				view.findViewById(R.id.component_ui_block_list_item_course_time_crn_icon),
				view.findViewById(R.id.component_ui_block_list_item_course_time_timeslot_icon),
				view.findViewById(R.id.component_ui_block_list_item_course_time_location_icon),
				view.findViewById(R.id.component_ui_block_list_item_course_time_instructor_icon)
		};
		
		periodContainer = view.findViewById(R.id.component_ui_block_list_item_course_time_period_container);
		periodTextView = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_time_period_text);
		crnContainer = view.findViewById(R.id.component_ui_block_list_item_course_crn_container);
		crnTextView = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_time_crn_text);
		headTextView = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_time_head_text);
		timeslotTopTextView = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_time_timeslot_top_text);
		timeslotBottomTextView = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_time_timeslot_bottom_text);
		timeslotOngoingTextView = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_time_timeslot_ongoing_text);
		locationContainer = view.findViewById(R.id.component_ui_block_list_item_course_time_location_container);
		locationText = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_time_location_text);
		instructorContainer = view.findViewById(R.id.component_ui_block_list_item_course_time_instructor_container);
		instructorTextView = (TextView) view.findViewById(R.id.component_ui_block_list_item_course_time_instructor_textview);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {		
		for(ViewWithFlatScaledBackground view : iconViews) {
			view.setAllPaintColors(params.termColor);
		}
		
		final String sectionName = params.sectionName;
		final String sectionType = params.sectionType;
		// A null list becomes an empty one, so the loop and the isEmpty checks below need no null
		// guards.
		final List<SchoolCourseTime> courseTimes = params.courseTimes == null ? new ArrayList<>() : params.courseTimes;
		
		final String headText;
		final ActionClickListener actionClick;
		
		if(params.courseData == null) {
			headText = "";
			actionClick = null;
		} else {
			// The course name is preferred, and the code is used only when the name is blank. A
			// name of "" with the code "CS101" gives the heading "CS101".
			headText = Utils.isStringNullOrEmpty(params.courseData.courseName) ? params.courseData.courseCode : params.courseData.courseName;
			
			// Directions mode uses only the first course time's coordinates. A missing list leaves
			// both at zero, which disables the click.
			if(params.courseData.openDirectionsOnClick) {
				double latitude = 0f;
				double longitude = 0f;
				
				if(!courseTimes.isEmpty()) {
					latitude = courseTimes.get(0).latitude;
					longitude = courseTimes.get(0).longitude;
				}
				
				// Only the exact pair 0,0 counts as "no location". A latitude of 45.5 with a
				// longitude of 0 still gets a directions action.
				if(!(latitude == 0 && longitude == 0)) {
					final double latitude_ = latitude;
					final double longitude_ = longitude;
					actionClick = new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
	                    @Override
	                    public void onClickImpl(View view, @NonNull ClickCallback callback) {
	                    	// The controller is looked up when the row is clicked, not when it is
	                    	// bound. Without a controller the click returns before completing the
	                    	// callback.
	                    	MainController presenter = MainController.fromContext(UIBCourseTimeListItem.this.context);
							if(presenter == null) {
	                    		return;
	                    	}
	                    	
	                    	presenter.openDirections(latitude_, longitude_);
	                    	
	    	 				callback.complete();
	                    }
	                };
				}
				else {
					actionClick = null;
				}
			}else {
				// The listener stored on params is cast, so it must be an ActionClickListener or
				// null.
				actionClick = (ActionClickListener) params.onClickListener;
			}
		}
		
		// A section name takes priority over the course heading. Name "A1" with type "Lab" gives
		// "A1 • Lab". An empty type gives just "A1".
		if(sectionName == null){
			headTextView.setText(headText);
		}else if(Utils.isStringNullOrEmpty(sectionType)) {
			headTextView.setText(sectionName);
		}else {
			headTextView.setText(sectionName + " • " + sectionType);
		}
		
		boolean ongoing = false;
		List<Integer> dayCodes = new ArrayList<>();		
		
		// One day code is collected per course time, in list order, for the day list text. A
		// single time with no fixed days marks the whole row as ongoing.
		for(SchoolCourseTime course_time : courseTimes) {
			dayCodes.add(UserEvent.getGregorianCodeFromDayCode(course_time.day_of_week));
			
			// A day code of -1 marks a course time without fixed days
			if(course_time.day_of_week == -1) {
				ongoing = true;
			}
		}
		
		final String duration = CourseTimeHelper.activeDateRange(context, courseTimes);
		if(Utils.isStringNullOrEmpty(duration)) {
			periodContainer.setVisibility(View.GONE);
		}else {
			periodContainer.setVisibility(View.VISIBLE);
			periodTextView.setText(duration);
		}
		
		if(Utils.isStringNullOrEmpty(params.courseReferenceNumber)) {
			crnContainer.setVisibility(View.GONE);
		}else {
			crnContainer.setVisibility(View.VISIBLE);
			crnTextView.setText(params.courseReferenceNumber);
		}
		
		timeslotTopTextView.setText(RETimeFormatter.getDaysListToString(context.getResources(), dayCodes));
		timeslotBottomTextView.setText(CourseTimeHelper.formatTimes(context, courseTimes));
		
		// With no course times the two timeslot lines stay visible with whatever the formatters
		// return for an empty list. The location and instructor are hidden.
		if(courseTimes.isEmpty()) {
			timeslotTopTextView.setVisibility(View.VISIBLE);
			timeslotBottomTextView.setVisibility(View.VISIBLE);
			timeslotOngoingTextView.setVisibility(View.GONE);
			locationContainer.setVisibility(View.GONE);
			instructorContainer.setVisibility(View.GONE);
		} else {
			// Location and instructor come only from the first course time, even when later times
			// differ.
			SchoolCourseTime course_time = courseTimes.get(0);
			
			// The ongoing label replaces both timeslot lines whenever any course time is ongoing,
			// even if the other times have days.
			if(ongoing) {
				timeslotTopTextView.setVisibility(View.GONE);
				timeslotBottomTextView.setVisibility(View.GONE);
				timeslotOngoingTextView.setVisibility(View.VISIBLE);
			}else {
				timeslotTopTextView.setVisibility(View.VISIBLE);
				timeslotBottomTextView.setVisibility(View.VISIBLE);
				timeslotOngoingTextView.setVisibility(View.GONE);
			}
			
			if(Utils.isStringNullOrEmpty(course_time.location)) {
				locationContainer.setVisibility(View.GONE);
			}else {
				locationContainer.setVisibility(View.VISIBLE);
				locationText.setText(course_time.location);
			}
			
			if(!Utils.isStringNullOrEmpty(course_time.instructor_name)) {
				instructorContainer.setVisibility(View.VISIBLE);
				instructorTextView.setText(course_time.instructor_name);
			}else {
				instructorContainer.setVisibility(View.GONE);
			}
		}
		
		// The click action is applied after all content. It is null when there is no course data
		// or no usable coordinates in directions mode.
		setOnClickListener(actionClick);
	}
}
