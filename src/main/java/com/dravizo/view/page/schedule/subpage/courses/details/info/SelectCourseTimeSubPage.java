/*
 * Edits one class time: its days of week, start and end time, location and, when no calendar id is
 * given, a new term. initComponents builds the UI helpers and prefills them from the first entry
 * of the initial list. actionValidateButton reads them back, builds one SchoolCourseTime per
 * selected day, and hands the new and initial lists to the subclass's
 * schoolCourseTimeChangeListChanged before closing. Delete hands over an empty list instead. When
 * the first initial entry has added_user_id 0, the form is read-only. The helper fields are only
 * set in initComponents, so validation relies on it having run first.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.info;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.jalladex.view.uicomponents.DaysOfWeekSelectionView;
import com.dravizo.view.uidatainfo.UIMapLocationInfo;
import com.dravizo.view.uidatainfo.UISemesterInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class SelectCourseTimeSubPage extends AbstractSubPage {
	
	/**
	 * Maps the Gregorian day codes used by the day selection view to UserEvent day codes.
	 */
	private static final DaysOfWeekSelectionView.DayCodeConverter DAY_CODE_CONVERTER = new DaysOfWeekSelectionView.DayCodeConverter() {
		@Override
		public int convert(int allDayGregorianCode) {
			return UserEvent.getDayCodeFromGregorianCode(allDayGregorianCode);
		}
	};
	
	/**
	 * A null value means no calendar exists yet. In that case a term editor is shown and
	 * validation builds a new UserCalendar from it.
	 */
	@Nullable
	private final Integer calendarId;
	private final int schoolCourseId;
	private final List<SchoolCourseTime> initialSchoolCourseTimeList;
	
	private UISemesterInfo semesterInfo;
	private DaysOfWeekSelectionView daysOfWeekSelectionView;
	private UIDateStartTimeInfo startTimeInfo;
	private UIDateEndTimeInfo endTimeInfo;
	private UIMapLocationInfo mapLocationInfo;
	
	SelectCourseTimeSubPage(
			MainView mainView,
			@Nullable Integer calendarId, int schoolCourseId, List<SchoolCourseTime> initialSchoolCourseTimeList) {
		super(mainView);
		
		this.calendarId = calendarId;
		this.schoolCourseId = schoolCourseId;
		this.initialSchoolCourseTimeList = initialSchoolCourseTimeList;
	}
	
	/**
	 * Method to override
	 */
	protected abstract void schoolCourseTimeChangeListChanged(UserCalendar newUserCalendarIfValid, List<SchoolCourseTime> newList, List<SchoolCourseTime> initialList);
	
	/**
	 * Returns the localized section word plus the section name from the first initial entry. It
	 * returns null when there are no entries or the name is null or empty, and the caller then
	 * keeps the default title.
	 */
	private String getSectionName() {
		if (this.initialSchoolCourseTimeList == null || this.initialSchoolCourseTimeList.isEmpty()) {
			return null;
		}
		
		SchoolCourseTime schoolCourseTime = this.initialSchoolCourseTimeList.get(0);
		
		String name = schoolCourseTime.section_name;
		if (name == null || "".equals(name)) {
			return null;
		}
		
		return this.controller.getMainActivity().getString(R.string.section)+" "+name;
	}
	
	/**
	 * Only the first initial entry is checked. Editing is allowed for a new time, or when that
	 * entry has a nonzero added_user_id.
	 */
	private boolean isAllowModifications() {
		return this.initialSchoolCourseTimeList == null || this.initialSchoolCourseTimeList.isEmpty() || this.initialSchoolCourseTimeList.get(0).added_user_id != 0;
	}
	
	@Override
	protected void actionValidateButton(final OLLAUIActionListenerCallback callback) {
		// validate scct
		if (!this.isAllowModifications()) {
			return;
		}
		
		UserCalendar newUserCalendarIfValid = null;
		if (this.semesterInfo != null) {
			String name = this.semesterInfo.getName();
			if (Utils.isStringNullOrEmpty(name)) {
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
						.setMessage(R.string.term_name_cannot_be_empty));
				return;
			}
			Integer colorInt = this.semesterInfo.getColor();
			// With no chosen color, the term falls back to the app's branding color.
			if (colorInt == null) {
				colorInt = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
			}
			
			// The term dates are converted from milliseconds to seconds by dividing by 1000.
			newUserCalendarIfValid = new UserCalendar(
					0, 0, 1, this.semesterInfo.getStartDateMillis()/1000, this.semesterInfo.getEndDateMillis()/1000,
					this.semesterInfo.getName(), "", AndroidUtils.intColorToHexString(colorInt)
				);
		}
		
		
		List<SchoolCourseTime> newList = new ArrayList<SchoolCourseTime>();
		// Times are stored as seconds since midnight. For example, 9:30 gives 9*3600 + 30*60 =
		// 34200.
		int startTime = this.startTimeInfo.getHourOfDay() * 3600 + this.startTimeInfo.getMinute() * 60;
		int endTime = this.endTimeInfo.getHourOfDay() * 3600 + this.endTimeInfo.getMinute() * 60;
		String location = this.mapLocationInfo.getSelectedLocationDescription();
		Double latitude = this.mapLocationInfo.getSelectedLocationLatitude();
		Double longitude = this.mapLocationInfo.getSelectedLocationLongitude();
		
		// One entry is built per selected day, all sharing the same times and location. A null
		// calendar id becomes 0, and a missing latitude or longitude becomes 0.
		for (int dayOfWeek : this.daysOfWeekSelectionView.getSelectedDaysCodeList()) {
			SchoolCourseTime scct = new SchoolCourseTime(
					0,
					(this.calendarId == null ? 0 : this.calendarId),
					this.schoolCourseId,
					1,
					-1l,
					-1l,
					startTime, endTime, dayOfWeek, location,
					(latitude == null ? 0 : latitude),
					(longitude == null ? 0 : longitude)
			);
			newList.add(scct);
		}
		
		// With no day selected, a dialog is shown and the page stays open without calling the
		// callback.
		if (newList.isEmpty()) {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(R.string.you_must_select_at_least_one_day));
			return;
		}
		
		// The subclass is notified before the page closes, and the callback runs last.
		this.schoolCourseTimeChangeListChanged(newUserCalendarIfValid, newList, this.initialSchoolCourseTimeList);
		this.closeSubPage(); //this goes back to edit class page
		callback.onUIActionCompleted();
	}
	
	private void actionButtonDeleteClassTime() {
		List<SchoolCourseTime> newList = new ArrayList<SchoolCourseTime>();
		// An empty new list tells the subclass to remove the initial class times.
		this.schoolCourseTimeChangeListChanged(null, newList, this.initialSchoolCourseTimeList);
		this.closeSubPage(); //this goes back to edit class page
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CLASS_TIME;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.class_time;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_select_class_time_d;
	}
	
	@Override
	public void initComponents(final View containerView) {
		
		if (this.calendarId == null) {
			this.semesterInfo = new UISemesterInfo(this.controller, null, containerView.findViewById(R.id.component_semester_info_edition_container));
		}
		else {
			containerView.findViewById(R.id.subpage_select_class_time_selection_ui_semester_view).setVisibility(View.GONE);
		}

		final View rootView = containerView.findViewById(R.id.subpage_select_class_time_root_container);
		final View dateTimeSelectionView = containerView.findViewById(R.id.subpage_select_class_time_date_time_container);
		
		String sectionName = this.getSectionName();
		if (sectionName != null) {
			this.setTitleComponentText(sectionName);
		}
		
		// Set up the days of week selection view
		this.daysOfWeekSelectionView = dateTimeSelectionView.findViewById(R.id.subpage_select_class_time_delete_class_time_days_selection_view);
		this.daysOfWeekSelectionView.setDayCodeConverter(DAY_CODE_CONVERTER);
		
		SchoolCourseTime initialValidSchoolCourseTime = this.initialSchoolCourseTimeList.isEmpty() ? null : this.initialSchoolCourseTimeList.get(0);
		
		int defaultStartTimeHour;
		int defaultStartTimeMinute;
		int defaultEndTimeHour;
		int defaultEndTimeMinute;
		boolean dateTimeSelectionEnabled;
		// A new class time defaults to 9:00–10:00 with no days preselected.
		if (initialValidSchoolCourseTime == null) {
			defaultStartTimeHour = 9;
			defaultStartTimeMinute = 0;
			defaultEndTimeHour = 10;
			defaultEndTimeMinute = 0;
			dateTimeSelectionEnabled = true;
		}
		else {
			List<Integer> daysOfTheWeekList = new ArrayList<Integer>();
			for (SchoolCourseTime sctt : this.initialSchoolCourseTimeList) {
				daysOfTheWeekList.add(sctt.day_of_week);
			}
			this.daysOfWeekSelectionView.setSelectedDaysCodeList(daysOfTheWeekList);

			// This reverses the seconds encoding. For example, 34200 gives 34200/3600 = 9 hours
			// and 34200/60%60 = 570%60 = 30 minutes.
			defaultStartTimeHour = initialValidSchoolCourseTime.start_time/3600;
			defaultStartTimeMinute = initialValidSchoolCourseTime.start_time/60%60;
			defaultEndTimeHour = initialValidSchoolCourseTime.end_time/3600;
			defaultEndTimeMinute = initialValidSchoolCourseTime.end_time/60%60;
			// A day_of_week of -1 on any initial entry hides the day and time controls entirely.
			dateTimeSelectionEnabled = !daysOfTheWeekList.contains(-1); //true if none of the sct have day_of_week==-1
		}
		
		this.startTimeInfo = new UIDateStartTimeInfo(this.controller.getMainActivity(), defaultStartTimeHour, defaultStartTimeMinute, dateTimeSelectionView);
		this.endTimeInfo = new UIDateEndTimeInfo(this.controller.getMainActivity(), defaultEndTimeHour, defaultEndTimeMinute, dateTimeSelectionView);
		// The interval object links the start and end pickers; it is not kept in a field.
		new UIDateIntervalInfo(this.startTimeInfo, this.endTimeInfo); //to bind all together
		
		if (dateTimeSelectionEnabled) {
			dateTimeSelectionView.setVisibility(View.VISIBLE);
		}
		else {
			dateTimeSelectionView.setVisibility(View.GONE);
		}

		// Only create the map location view while the subpage is alive
		if (!this.killed) {
			this.mapLocationInfo = new UIMapLocationInfo(
					this.mainView, this, rootView, R.id.subpage_select_class_time_select_location_view,
					initialValidSchoolCourseTime == null ? null : initialValidSchoolCourseTime.location,
					initialValidSchoolCourseTime == null ? null : initialValidSchoolCourseTime.latitude,
					initialValidSchoolCourseTime == null ? null : initialValidSchoolCourseTime.longitude
			);
		}
		
		// With nothing to delete, the whole delete button container is hidden.
		if (this.initialSchoolCourseTimeList.isEmpty()) {
			rootView.findViewById(R.id.subpage_select_class_time_delete_class_time_button_container).setVisibility(View.GONE);
		}
		else {
			rootView.findViewById(R.id.subpage_select_class_time_delete_class_time_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_TIME_DETAILS_DELETE) {
				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					SelectCourseTimeSubPage.this.actionButtonDeleteClassTime();
					callback.onUIActionCompleted();
				}
			});
		}
		
		// Read-only mode hides validation and disables every input. The second map select button
		// is removed from its parent rather than hidden.
		if (!this.isAllowModifications()) {
			this.setValidateButtonVisible(false);
			
			this.daysOfWeekSelectionView.setEditable(false);
			
			dateTimeSelectionView.findViewById(R.id.component_date_selector_start_time_button).setEnabled(false);
			dateTimeSelectionView.findViewById(R.id.component_date_selector_end_time_button).setEnabled(false);
			rootView.findViewById(R.id.component_selected_map_location_select_button).setVisibility(View.GONE);
			
			View view = rootView.findViewById(R.id.component_selected_map_location_select_button2);
			((ViewGroup)view.getParent()).removeView(view);
			rootView.findViewById(R.id.component_selected_map_location_unselect_button).setVisibility(View.GONE);
		}
	}
	
	@Override
	public synchronized void kill() {
		super.kill();
		
		if (this.mapLocationInfo != null) {
			this.mapLocationInfo.kill();
		}
	}
	
}
