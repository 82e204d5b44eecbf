/*
 * Fills a semester edit form (name field, start and end date pickers, color selector) from views
 * found in the given container. For a new or ongoing semester the dates start at today and the
 * same day one year later. Otherwise they start at the semester's stored active range. A
 * UIDateIntervalInfo links the two pickers so a user's change that leaves start not before end
 * moves the other date. Callers read the edited values back through the getters.
 */
package com.dravizo.view.uidatainfo;

import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.view.uicomponents.radiobuton.ColorSelectionView;
import com.dravizo.view.uidatainfo.time.AbstractUIDateTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateEndTimeInfo;
import com.dravizo.view.uidatainfo.time.UIDateIntervalInfo;
import com.dravizo.view.uidatainfo.time.UIDateStartTimeInfo;

import java.util.GregorianCalendar;

public class UISemesterInfo {
	
	private final ColorSelectionView colorSelectionRadio;
	
	public final EditText semesterNameEditText;
	
	private final UIDateStartTimeInfo startDateInfo;
	private final UIDateEndTimeInfo endDateInfo;

	public UISemesterInfo(OLLController controller, @Nullable UserCalendar semester, View container){
		this.semesterNameEditText = container.findViewById(R.id.component_semester_info_edition_name_edittext);

		// Both calendars are always assigned by one of the two branches below, so neither stays
		// null when the pickers are built.
		GregorianCalendar startDateCalendar = null;
		GregorianCalendar endDateCalendar = null;
		if(semester == null || semester.isOnGoing()){
			
			startDateCalendar = controller.getScheduleManager().getTodaysDay().getGregorianCalendar();
			// GregorianCalendar is lenient by default, so a start of Feb 29 gives Feb 29 of the
			// next year, which rolls to Mar 1.
			endDateCalendar = new GregorianCalendar(startDateCalendar.get(GregorianCalendar.YEAR)+1, startDateCalendar.get(GregorianCalendar.MONTH), startDateCalendar.get(GregorianCalendar.DAY_OF_MONTH));
		}
		else{
			// An existing, non-ongoing semester reopens on its saved range instead of today.
			startDateCalendar = new GregorianCalendar();
			startDateCalendar.setTimeInMillis(semester.getActiveFromValueMillis());

			endDateCalendar = new GregorianCalendar();
			endDateCalendar.setTimeInMillis(semester.getActiveUntilValueMillis());
		}
		
		if(semester != null){
			// Only an existing semester prefills the name, and the cursor goes to its end. A new
			// semester leaves the field as laid out.
			AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.semesterNameEditText, semester.name);
		}
		
		// The same mode goes to both pickers, so for an ongoing semester the start and the end are
		// both built as initially ongoing.
		int mode = AbstractUIDateTimeInfo.MODE_DISPLAY_DAY_ONLY;
		boolean ongoing = semester != null && semester.isOnGoing();
		if(ongoing) {
			mode = AbstractUIDateTimeInfo.MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING;
		}
		// Each anonymous subclass only supplies the label string for its hint text view.
		this.startDateInfo = new UIDateStartTimeInfo(controller.getMainActivity(), startDateCalendar, container, mode){

			@Override
			protected int getTextViewTextResId() {
				return R.string.start_date;
			}
			
		};
		
		this.endDateInfo = new UIDateEndTimeInfo(controller.getMainActivity(), endDateCalendar, container, mode){

			@Override
			protected int getTextViewTextResId() {
				return R.string.end_date;
			}
			
		};

		// keeps the start and end dates consistent, 365 days apart when one has to be adjusted
		new UIDateIntervalInfo(
				this.startDateInfo, 
				this.endDateInfo, 
				31536000000L
				); 
			
		// ongoing semesters and semesters of type 10 cannot be edited
		if(ongoing || (semester != null && semester.type == 10)){
			
			this.semesterNameEditText.setEnabled(false);
			this.startDateInfo.setButtonsEnabled(false);
			this.endDateInfo.setButtonsEnabled(false);
		}
		
		View colorContainer = container.findViewById(R.id.subpage_edit_semester_semester_color_selection_container);
		this.colorSelectionRadio = container.findViewById(R.id.subpage_edit_semester_semester_color_selection_radio);
		// A new semester shows the selector with the first entry preselected, so getColor starts
		// with a selection.
		if(semester == null){
			colorContainer.setVisibility(View.VISIBLE);
			this.colorSelectionRadio.selectIndex(0);
		}
		else{
			if(semester.type == 10){
				colorContainer.setVisibility(View.GONE);
			}
			else{
				colorContainer.setVisibility(View.VISIBLE);

				// The stored color string is parsed together with the app's branding control
				// color, and the result is preselected.
				this.colorSelectionRadio.selectColor(AndroidUtils.parseColor(semester.color, AppBranding.getBrandingColorForUIControl(controller.getMainActivity())));
			}
		}
	}
	
	/**
	 * @return the selected color, can be null if no color has been selected
	 */
	@Nullable
	public Integer getColor(){
		return this.colorSelectionRadio.getSelectedColor();
	}
	
	/**
	 * Delegates to the end picker, which gives -1 while it is ongoing and otherwise midnight of
	 * the chosen day, since no time is picked in day-only modes.
	 */
	public long getEndDateMillis(){
		return this.endDateInfo.getTimeInMillis();

	}
	
	public String getName(){
		
		return this.semesterNameEditText.getText().toString();
	}
	
	public long getStartDateMillis(){
		
		return this.startDateInfo.getTimeInMillis();
	}
	
}
