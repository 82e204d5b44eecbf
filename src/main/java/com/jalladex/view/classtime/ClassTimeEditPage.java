/*
 * Edits or creates a set of weekly class times for one course that share one start time, end time
 * and location and differ only by day. initComponents seeds the day, time and location selectors
 * from the first supplied time, or from 9:00 to 10:00 when the list is empty, and shows a semester
 * editor only when no section id is given. actionValidateButton reads those selectors back, builds
 * one SchoolCourseTime per selected day and passes the new and old lists to the subclass's
 * saveTimes. Deleting also calls saveTimes, with an empty new list. kill disposes the location
 * selector created in initComponents.
 */
package com.jalladex.view.classtime;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.dateselector.DatePickerLinker;
import com.jalladex.view.dateselector.EndDateSelector;
import com.jalladex.view.dateselector.StartDateSelector;
import com.jalladex.view.edit.LocationSelector;
import com.jalladex.view.edit.SemesterInfoEditor;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.DaysOfWeekSelectionView;

import java.util.ArrayList;
import java.util.List;

public abstract class ClassTimeEditPage extends SubPage {
	
	/**
	 * Given to the days view so that each code it handles passes through
	 * UserEvent.getDayCodeFromGregorianCode; it holds no state, so one static instance serves
	 * every page.
	 */
	private static final DaysOfWeekSelectionView.DayCodeConverter DAY_CODE_CONVERTER = new DaysOfWeekSelectionView.DayCodeConverter() {
		@Override
		public int convert(int originalCode) {
			return UserEvent.getDayCodeFromGregorianCode(originalCode);
		}
	};
	

	/**
	 * Null when the times have no section yet; this shows the semester editor and is written as 0
	 * into new times.
	 */
	@Nullable private final Integer sectionId;
    private final int courseId;
    /**
     * Existing times being edited, empty for a new entry; kept by reference and handed to
     * saveTimes as the old list.
     */
    private final List<SchoolCourseTime> times;

    private DaysOfWeekSelectionView daysSelectionView;
    
    private StartDateSelector startTimePicker;
    private EndDateSelector endTimePicker;
    
    private LocationSelector locationSelector;
    
    /**
     * Stays null when sectionId is set, which tells actionValidateButton to send no calendar.
     */
    private SemesterInfoEditor semesterInfoView;
    
    ClassTimeEditPage(MainViewManager mainView, @Nullable Integer sectionId, int courseId, List<SchoolCourseTime> times) {
		super(mainView);
		
		this.sectionId = sectionId;
		this.courseId = courseId;
		this.times = times;
	}

    @Override public int getLayoutID() { return R.layout.subpage_select_class_time; }
    
    @Override protected int getTitleStringResId() { return R.string.class_time; }

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.ADD_CLASS_TIME; }
    
    @Override
    public void initComponents(View rootView) {
    	
		// Without a section the user must describe the term, so the editor is built; with one, its
		// whole view is hidden.
		if (sectionId == null) {
            semesterInfoView = new SemesterInfoEditor(controller, null, rootView.findViewById(R.id.component_semester_info_edition_container));
		} else {
			rootView.findViewById(R.id.subpage_select_class_time_selection_ui_semester_view).setVisibility(View.GONE);
		}
        View allContainer = rootView.findViewById(R.id.subpage_select_class_time_root_container);
        View dateTimeContainer = rootView.findViewById(R.id.subpage_select_class_time_date_time_container);
        
        String sectionTitle = getSectionTitle();
        if (sectionTitle != null) {
        	setTitleComponentText(sectionTitle);
        }
        
        daysSelectionView = dateTimeContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_days_selection_view);
        daysSelectionView.setDayCodeConverter(DAY_CODE_CONVERTER);
 
    	// Only the first time supplies hours and location; the other entries contribute just their
    	// day codes to the selection.
    	SchoolCourseTime defaultTime = times.isEmpty() ? null: times.get(0);
        int start_hour, start_minute, end_hour, end_minute;
        boolean is_ongoing = false;
        if(defaultTime == null){
            start_hour = 9;
            start_minute = 0;
            end_hour = 10;
            end_minute = 0;
        }else{
        	List<Integer> selectedDays = new ArrayList<>();
        	for (var time: times) {
        		selectedDays.add(time.day_of_week);
        	}
        	daysSelectionView.setSelectedDaysCodeList(selectedDays);
            // Stored times are seconds since midnight: 34200 gives 34200 / 3600 = 9 hours and
            // (34200 / 60) % 60 = 570 % 60 = 30 minutes, so 9:30.
            start_hour = defaultTime.start_time / 3600;
            start_minute = (defaultTime.start_time / 60) % 60;
            end_hour = defaultTime.end_time / 3600;
            end_minute = (defaultTime.end_time / 60) % 60;
            // day code -1 marks an ongoing class time
            is_ongoing = selectedDays.contains(-1);
        }
	    
	    startTimePicker = new StartDateSelector(controller.getMainActivity(), start_hour, start_minute, dateTimeContainer);
	    endTimePicker = new EndDateSelector(controller.getMainActivity(), end_hour, end_minute, dateTimeContainer);
	    // Ties the two selectors together; the linker itself is not kept in a field.
	    new DatePickerLinker(startTimePicker, endTimePicker);
        
	    // An ongoing entry hides the time pickers, but their values are still read back on
	    // validation.
	    if (is_ongoing) {
	    	dateTimeContainer.setVisibility(View.GONE);
	    } else {
	    	dateTimeContainer.setVisibility(View.VISIBLE);
	    }
	    
        // The location selector is only created while the page is not killed; kill disposes it if
        // present.
        if (!killed) {
        	String location = null;
        	Double latitude = null;
        	Double longitude = null;
        	if (defaultTime != null) {
        		location = defaultTime.location;
            	latitude = defaultTime.latitude;
            	longitude = defaultTime.longitude;
        	}
        	
            locationSelector = new LocationSelector(mainView, this, allContainer, R.id.subpage_select_class_time_select_location_view,
                    location, latitude, longitude);
        }
        
        //delete class time button
        if (times.isEmpty()) {
        	allContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_button_container).setVisibility(View.GONE);
        }
        else {
	        allContainer.findViewById(R.id.subpage_select_class_time_delete_class_time_button).setOnClickListener(new ActionClickListener(OLLAAppAction.CLASS_TIME_DETAILS_DELETE) {
	            @Override public void onClickImpl(View v, @NonNull ClickCallback callback) {
	                confirmDelete();
	                
	                callback.complete();
	            }
	        });
        }
        
        // Read-only entries keep the selectors visible but disabled, and hide validation and the
        // location actions; the second search button is removed from its parent instead of being
        // hidden.
        if (!isEditable()) {
        	setValidateButtonVisible(false);
        	daysSelectionView.setEditable(false);
        	dateTimeContainer.findViewById(R.id.component_date_selector_start_time_button).setEnabled(false);
        	dateTimeContainer.findViewById(R.id.component_date_selector_end_time_button).setEnabled(false);
        	
        	allContainer.findViewById(R.id.component_selected_map_location_select_button).setVisibility(View.GONE);
        	var searchButton = allContainer.findViewById(R.id.component_selected_map_location_select_button2);
        	((ViewGroup) searchButton.getParent()).removeView(searchButton);
        	allContainer.findViewById(R.id.component_selected_map_location_unselect_button).setVisibility(View.GONE);
        }
    }

    //validate button
    @Override
    protected void actionValidateButton(@NonNull final ClickCallback callback) {
		// Returns early on read-only entries, matching the hidden validate button.
		if (!isEditable()) { return; }

		UserCalendar calendar = null;
		// Only the no-section case builds a calendar: an empty term name stops validation, a
		// missing colour falls back to the theme's main colour, and millisecond bounds are divided
		// by 1000 into seconds.
		if (semesterInfoView != null) {
			String name = semesterInfoView.getName();
			if (Utils.isStringNullOrEmpty(name)) {
	            ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity())
	                    .setMessage(R.string.term_name_cannot_be_empty));
	            return;
	        }
			Integer c = semesterInfoView.getSelectedColor();
			if (c == null) {
				c = ThemeUtils.getMainColor(controller.getMainActivity());
			}
			int color = c;
	        calendar = new UserCalendar(0, 1, semesterInfoView.getStartMillis() / 1000L,
	        											 semesterInfoView.getEndMillis() / 1000L, semesterInfoView.getName(), "",
	        											 ViewUtils.colorToHexString(color));
		}
        ArrayList<SchoolCourseTime> newCourseTimes = new ArrayList<>();
        
        // Converts back to seconds since midnight, the reverse of the split in initComponents:
        // 9:30 gives 9 * 3600 + 30 * 60 = 34200.
        int start_time = startTimePicker.getHour() * 60 * 60 + startTimePicker.getMinute() * 60;
        int end_time = endTimePicker.getHour() * 60 * 60 + endTimePicker.getMinute() * 60;
        String locationName = locationSelector.getLocationName();
        Double latitude = locationSelector.getLatitude();
        Double longitude = locationSelector.getLongitude();
        
        // One time per selected day, all with the same hours and location; a null section becomes
        // 0 and missing coordinates become 0.0.
        for (int dayCode : daysSelectionView.getSelectedDaysCodeList()) {
        	newCourseTimes.add(
        		new SchoolCourseTime(0, sectionId == null ? 0 : sectionId, courseId, 1,
        				-1L, -1L, start_time, end_time, dayCode, locationName,
        				latitude == null ? 0.0 : latitude, longitude == null ? 0.0 : longitude));
        }
        
        // With no day selected the user is warned and the page stays open without completing the
        // callback.
        if (newCourseTimes.isEmpty()) {
    		ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity())
    				.setMessage(R.string.you_must_select_at_least_one_day));
        	return;
        }
        
        // Saving comes before closing the page and completing the callback.
        saveTimes(calendar, newCourseTimes, times);
        
        closeSubPage();
        
        callback.complete();
    }
    
    protected abstract void saveTimes(UserCalendar calendar, List<SchoolCourseTime> newCourseTimes, List<SchoolCourseTime> oldCourseTimes);
    
    @Override
    public synchronized void kill() {
    	super.kill();
		if (locationSelector != null) {
			locationSelector.dispose();
		}
    }
 
    //delete class time
    private void confirmDelete() {
        // Only a confirmed dialog deletes: saveTimes gets no calendar and an empty new list
        // against all old times, and the page then closes.
        ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity())
                .setMessage(R.string.delete_question)
                .setNegativeButton(R.string.cancel)
                .setPositiveButton(R.string.yes)
                .setPositiveAction(new Runnable() {
                    @Override public void run() {
                    	saveTimes(null, new ArrayList<>(), times);
                        closeSubPage();
                    }
                }));
    }
    
    /**
     * A null or empty list means a new entry, which is editable; otherwise the first time's
     * added_user_id decides for the whole list.
     */
    private boolean isEditable() {
    	// times added by the school (added_user_id 0) are read-only
    	return times == null || times.isEmpty() || times.get(0).added_user_id != 0;
    }
    
    /**
     * Builds a title such as the localized section word plus " A1" from the first time's
     * section_name; returns null for no times or an empty name, leaving the default title.
     */
    private String getSectionTitle() {
    	if (times != null && !times.isEmpty()) {
	    	String section_name = times.get(0).section_name;
			if (section_name != null && !"".equals(section_name)) {
				return controller.getMainActivity().getString(R.string.section) + " " + section_name;
			}
    	}
    	return null;
    }
}
