/*
 * Renders one course-time list item: a head line, the period, the CRN, the days and times, and the
 * location and instructor of the first course time, with every icon painted in the term color.
 * initView caches all views and groups the five icons in an array. setParams then derives the head
 * text and click action from the optional CourseData, formats the time data through
 * UICourseTimeChangesInfo and RETimeFormatter, and sets each row's visibility. initView must have
 * run before setParams, since setParams dereferences every cached view.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.schedule.subpage.courses.details.info.CourseData;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo;

import java.util.ArrayList;
import java.util.List;

public class UIBCourseTimeListItem extends AbstractUIB<UIBCourseTimeListItem.Params> {
	
	/**
	 * Holds the period, CRN, timeslot, location and instructor icons in that order. setParams
	 * paints each one the same way, so the order only matters to initView.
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
	
	@LayoutRes
	@Override
	protected int getLayoutResId() {
	    return R.layout.component_ui_block_list_item_course_time;
	}
	
	@Override
	protected void initView(View inflatedView) {
		// Every icon is cast to ViewWithFlatScaledBackground, so the layout must use that class
		// for each of these ids.
		this.iconViews = new ViewWithFlatScaledBackground[] {
				(ViewWithFlatScaledBackground) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_period_icon),
				(ViewWithFlatScaledBackground) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_crn_icon),
				(ViewWithFlatScaledBackground) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_timeslot_icon),
				(ViewWithFlatScaledBackground) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_location_icon),
				(ViewWithFlatScaledBackground) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_instructor_icon)
		};
		
		this.periodContainer = inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_period_container);
		this.periodTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_period_text);
		
		this.crnContainer = inflatedView.findViewById(R.id.component_ui_block_list_item_course_crn_container);
		this.crnTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_crn_text);
		
		this.headTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_head_text);
		this.timeslotTopTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_timeslot_top_text);
		this.timeslotBottomTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_timeslot_bottom_text);
		this.timeslotOngoingTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_timeslot_ongoing_text);
		
		this.locationContainer = inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_location_container);
		this.locationText = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_location_text);
		
		this.instructorContainer = inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_instructor_container);
		this.instructorTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_list_item_course_time_instructor_textview);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		
		// set the icon colors to the term color
		for (ViewWithFlatScaledBackground v : this.iconViews) {
			v.setAllPaintColors(params.termColor);
		}
		
		// params
		String sectionName = params.sectionName;
		String sectionType = params.sectionType;
		// A null list is replaced by an empty one, so the loop, the formatters and the isEmpty
		// check below all work on a real list.
		List<SchoolCourseTime> courseTimes = params.courseTimes == null ? new ArrayList<SchoolCourseTime>() : params.courseTimes;
		
		String headString;
		OLLAOnClickListener action;
		
		// Without CourseData the head is an empty string and no click action is set. Otherwise a
		// course code of "" with the name "Calculus" gives the head "Calculus", and a null name
		// would then give a null head.
		if (params.courseData == null) {
			// no course data
			headString = "";
			action = null;
		} else {
			// head text is the course code, or the course name when there is no code
			headString  = Utils.isStringNullOrEmpty(params.courseData.courseCode) ? params.courseData.courseName : params.courseData.courseCode;
			// click action only when the course has no integration course times
			action = params.courseData.hasIntegrationSemesterCourseTimes ? null : (OLLAOnClickListener) params.onClickListener;
		}
		
		// The section name takes precedence over the course head. With sectionName "A1" and
		// sectionType "Lecture" the head reads "A1" and "Lecture" joined by a bullet, and with an
		// empty type it reads "A1". Only a null section name falls back to headString.
		if (sectionName == null) {
			this.headTextView.setText(headString);
		} else if (Utils.isStringNullOrEmpty(sectionType)) {
			this.headTextView.setText(sectionName);
		} else {
			// "[section name] \u2022 [section type]"
			this.headTextView.setText(sectionName + " \u2022 " + sectionType);
		}
				
		// Extract quantities we need to display to the UI
		List<Integer> dayNumbers = new ArrayList<>();
		// Set when any course time has day -1, even if others have real days, so a single such
		// entry switches the whole block to the ongoing text.
		boolean isCourseTimesOngoingCourse = false;
		for (SchoolCourseTime t : courseTimes) {
			// Every course time adds a converted day code, ongoing ones included, so dayNumbers
			// has one entry per course time.
			dayNumbers.add(UserEvent.getGregorianCodeFromDayCode(t.day_of_week));
			// a day of -1 marks an ongoing course
			if (t.day_of_week == -1) {
				isCourseTimesOngoingCourse = true;
			}
		}
		
		final String period = UICourseTimeChangesInfo.schoolCourseTimeListToTimePeriodString(
				this.context,
				courseTimes
		);
		
		// The period and CRN rows are each shown only when their text is non-empty; otherwise the
		// whole container is hidden.
		if (Utils.isStringNullOrEmpty(period)) {
			this.periodContainer.setVisibility(View.GONE);
		} else {
			this.periodContainer.setVisibility(View.VISIBLE);
			this.periodTextView.setText(period);
		}
		
		if (Utils.isStringNullOrEmpty(params.courseReferenceNumber)) {
			this.crnContainer.setVisibility(View.GONE);
		} else {
			this.crnContainer.setVisibility(View.VISIBLE);
			this.crnTextView.setText(params.courseReferenceNumber);
		}
		
		// Set UI quantities
		this.timeslotTopTextView.setText(RETimeFormatter.getDaysListToString(this.context.getResources(), dayNumbers));
		// Both timeslot texts are set even when they end up hidden, so their content always
		// reflects the current params.
		this.timeslotBottomTextView.setText(UICourseTimeChangesInfo.schoolCourseTimeListToShortString(this.context, courseTimes));
		
		// Hide location and instructor if there are no course times
		if (courseTimes.isEmpty()) {
			// With no course times, the timeslot rows stay visible with whatever the formatters
			// produced for an empty list, and the ongoing text is hidden.
			this.timeslotTopTextView.setVisibility(View.VISIBLE);
			this.timeslotBottomTextView.setVisibility(View.VISIBLE);
			this.timeslotOngoingTextView.setVisibility(View.GONE);
			this.locationContainer.setVisibility(View.GONE);
			this.instructorContainer.setVisibility(View.GONE);
		}
		else {
			// Only the first course time's location and instructor are shown
			SchoolCourseTime firstCourseTime = courseTimes.get(0);
			
			// Each branch sets all three timeslot views. A block bound earlier as ongoing
			// therefore returns to days and times when it is bound again with regular course
			// times.
			if (isCourseTimesOngoingCourse) {
				// If the course is ongoing: hide date and time details
				// Show the ongoing text instead
				this.timeslotTopTextView.setVisibility(View.GONE);
				this.timeslotBottomTextView.setVisibility(View.GONE);
				this.timeslotOngoingTextView.setVisibility(View.VISIBLE);
			} else {
				// Otherwise display the days and times
				this.timeslotTopTextView.setVisibility(View.VISIBLE);
				this.timeslotBottomTextView.setVisibility(View.VISIBLE);
				this.timeslotOngoingTextView.setVisibility(View.GONE);
			}
			
			// Location and instructor follow the same rule: each is hidden when the first course
			// time's value is null or empty, even if a later course time has one.
			if (Utils.isStringNullOrEmpty(firstCourseTime.location)) {
				this.locationContainer.setVisibility(View.GONE);
			} else {
				this.locationContainer.setVisibility(View.VISIBLE);
				this.locationText.setText(firstCourseTime.location);
			}
			
			if (Utils.isStringNullOrEmpty(firstCourseTime.instructor_name)) {
				this.instructorContainer.setVisibility(View.GONE);
			} else {
				this.instructorContainer.setVisibility(View.VISIBLE);
				this.instructorTextView.setText(firstCourseTime.instructor_name);
			}
		}
		
		// The listener is reassigned on every call. It is null when there is no CourseData or when
		// the course has integration semester course times.
		this.setOnClickListener(action);
	}

	/**
	 * {@link UIBCourseTimeListItem}'s params.
	 */
	public final static class Params extends AbstractUIBParams<UIBCourseTimeListItem> {
		
		/**
		 * Defaults in the constructor to the branding color for UI controls; setTermColorString
		 * can replace it.
		 */
		@ColorInt
		int termColor;
		
		@Nullable
		String sectionName;
		@Nullable
		String sectionType;
		@Nullable
		String courseReferenceNumber;
		
		@Nullable
		CourseData courseData;
		
		@Nullable
		List<SchoolCourseTime> courseTimes;
		
		public Params(@NonNull Context context) {
			super(context);
			this.termColor = AppBranding.getBrandingColorForUIControl(context);
		}
		
		/**
		 * @param courseData the course data
		 * 	This is used to determine the head text (either course name/code) and whether the click action is set
		 * @return this instance
		 */
		public Params setCourseData(@Nullable CourseData courseData) {
			this.courseData = courseData;
			return this;
		}
		
		/**
		 * @param courseReferenceNumber the course-time CRN
		 * @return this instance
		 */
		public Params setCourseReferenceNumber(@Nullable String courseReferenceNumber) {
			this.courseReferenceNumber = courseReferenceNumber;
			return this;
		}
		
		/**
		 * @param courseTimes list of the course times to display
		 * @return this instance
		 */
		public Params setCourseTimes(@Nullable List<SchoolCourseTime> courseTimes) {
			this.courseTimes = courseTimes;
			return this;
		}
		
		/**
		 * @param sectionName the section name
		 * @return this instance
		 */
		public Params setSectionName(@Nullable String sectionName) {
			this.sectionName = sectionName;
			return this;
		}
		
		/**
		 * @param sectionType the section type (Lecture, Laboratory, ...)
		 * @return this instance
		 */
		public Params setSectionType(@Nullable String sectionType) {
			this.sectionType = sectionType;
			return this;
		}
		
		/**
		 * @param termColorString the term color's String
		 * @return this instance
		 */
		public Params setTermColorString(@Nullable String termColorString) {
			// When AndroidUtils.parseColor returns null, the color falls back to the same branding
			// color the constructor uses. Any earlier custom color is overwritten rather than
			// kept.
			Integer parsedColor = AndroidUtils.parseColor(termColorString);
			this.termColor = parsedColor == null ? AppBranding.getBrandingColorForUIControl(this.context) : parsedColor.intValue();
			return this;
		}
		
	}
}
