/*
 * Builds one row of an enrollment class list. It shows the title, a wait-list icon, an optional
 * radio button, and then compact rows for each dynamic field after the first. It uses the static
 * helpers in UIBEnrollmentClassDetails for dates, meetings, instructors and requirements. The
 * enrollment is stored as a tag on the radio button and on the root view, so click handlers can
 * tell which class was chosen. Each bind clears the earlier field rows, and a full bind ends with
 * an empty section and a separator.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.androidutils.view.uicomponents.OLLRadioButton;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassMeeting;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.utils.Utils;

import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBEnrollmentClassListItem extends AbstractUIB<UIBEnrollmentClassListItem.Params>{
	private TextView titleView;
	private ImageView waitlistImage;
	private OLLRadioButton radioButton;
	private View radioButtonContainer;
	/**
	 * Holds the per-field rows below the title; it is cleared and refilled on each bind.
	 */
	private UIBlocksContainer internalUIBlock;

	@SuppressWarnings("SameParameterValue")
	UIBEnrollmentClassListItem(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_enrollment_list_item;
	}
	
	@Override
	protected void initView(View inflatedView) {		
		internalUIBlock = inflatedView.findViewById(R.id.enrollment_list_item_uibcontainer);
		titleView = inflatedView.findViewById(R.id.enrollment_list_item_title);
		waitlistImage = inflatedView.findViewById(R.id.enrollment_list_item_waitlist_image);
		
		radioButtonContainer = inflatedView.findViewById(R.id.enrollment_list_item_radio_button_container);
        // The button is looked up inside its container, and applyParams shows or hides only the
        // container.
        radioButton = radioButtonContainer.findViewById(R.id.enrollment_list_item_radio_button);
	}
	
	/**
	 * True when the status is "W" (held on the wait list), or when wait-list seats exist, no enrollment
	 * seats remain, and the status is not "E".
	 */
	private static boolean isWaitListEnrollment(@Nullable EnrollmentClass enrollment) {
		if(enrollment == null)
			return false;
		
		String waitListAvailTxt = enrollment.waitListAvail;
        String enrollmentAvailTxt = enrollment.enrollmentAvail;
        
        
        String enrollmentStatus = enrollment.enrollmentStatus;
        boolean enrolled = false;
        
        boolean waitlistingCourse = false;
        
        int waitListAvail = 0;
        int enrollmentAvail =0;
        
        // Only the exact status "E" counts as enrolled.
        if(!Utils.isStringNullOrEmpty(enrollmentStatus)){
        	if(enrollmentStatus.equals("E")){
        		enrolled = true;
        	}
        }
        
        // Null or empty count text leaves the count at zero.
        if(!Utils.isStringNullOrEmpty(waitListAvailTxt)){
        	waitListAvail = Integer.parseInt(waitListAvailTxt);
        }
        
        if(!Utils.isStringNullOrEmpty(enrollmentAvailTxt)){
        	enrollmentAvail = Integer.parseInt(enrollmentAvailTxt);
        }
        
        // For example, waitListAvail "3", enrollmentAvail "0" and status "R" give 3 > 0, 0 <= 0
        // and not enrolled, so the result is true. The same counts with status "E" give false.
        if("W".equals(enrollmentStatus) || (waitListAvail > 0 && enrollmentAvail <= 0 && !enrolled))
        	waitlistingCourse = true;

		return waitlistingCourse;
	}
	
	@Override
	protected void applyParams(@NonNull UIBEnrollmentClassListItem.Params params) {
		super.applyParams(params);
		
		// Clears rows from earlier binds; the waitlist image is shown or hidden on each bind.
		internalUIBlock.clearContent();
		
		if(params.enrollment == null) {
			internalUIBlock.setVisibility(View.GONE);
			return;
		}
		
		internalUIBlock.setVisibility(View.VISIBLE);
		MainActivity activity = params.mainActivity;
		EnrollmentClass enrollment = params.enrollment;
		titleView.setText(enrollment.classTitle);
		
        if(isWaitListEnrollment(enrollment))
        	waitlistImage.setVisibility(View.VISIBLE);
        else
        	waitlistImage.setVisibility(View.GONE);
        
        String isParent =  enrollment.isParent;
        
        boolean showRadioButton = params.radioButtonVisibile;
        // The button shows only when the caller turned it on and isParent is not exactly "N"; a
        // null isParent still shows it.
        if (showRadioButton && !"N".equals(isParent)){

	        // The tag is stored under the button's own id, so the click listener can read back the
	        // enrollment this row shows.
	        radioButton.setTag(R.id.enrollment_list_item_radio_button,enrollment);
	        radioButton.setOnClickListener(params.radioButtonOnClickAction);
	        radioButtonContainer.setVisibility(View.VISIBLE);        
        } else {
	        radioButtonContainer.setVisibility(View.GONE);
        }
		        
		List<DynamicFields> dynamicFields = params.dynamicFields;
		// With no fields, the method returns before the empty section, the separator and the root
		// tag are added.
		if(dynamicFields == null || dynamicFields.isEmpty())
			return;
		
		//the first dynamic field is skipped
		boolean showStartEndLocation = false;
		for(int i=1;i<dynamicFields.size();i++){
			DynamicFields dynamicField = dynamicFields.get(i);
			
			if("classEndDate".equals(dynamicField.Name))
				continue;
			else if("classStartDate".equals(dynamicField.Name)) {
				// Unlike the detail view, the dates block is added whatever the formatted values
				// are, including null.
				internalUIBlock.addUIBlockItem(activity,
						new UIBEnrollmentClassDates.Params(context)
						.setStartDate(UIBEnrollmentClassDetails.getFormattedDate(context, enrollment.classStartDate))
						.setEndDate(UIBEnrollmentClassDetails.getFormattedDate(context, enrollment.classEndDate))
				);
			}
			else if(!showStartEndLocation && ("meetingsList".equals(dynamicField.Name) || "classMeeting".equals(dynamicField.Name) || "classDays".equals(dynamicField.Name))) {
				// The flag is set even when there are no meetings, so later meeting-type fields
				// still add nothing.
				showStartEndLocation = true;
				if(enrollment.classMeetings != null && !enrollment.classMeetings.isEmpty()){
					for(ClassMeeting meeting : enrollment.classMeetings) {
						
						String room = null;
						if(meeting.room != null)
							room = context.getString(R.string.room_string) + ": " + meeting.room;
						
						internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentClassMeeting.Params(context)
								.setDaysOfWeek(UIBEnrollmentClassDetails.getMeetingDays(context, meeting))
								.setTimes(UIBEnrollmentClassDetails.getMeetingTimes(meeting))
								.setBuilding(meeting.buildingName)
								.setRoom(room)
						);
					}
				}
			}
			else if(!showStartEndLocation && "classTimes".equals(dynamicField.Name)) {
				if(enrollment.classMeetings != null && !enrollment.classMeetings.isEmpty()){
					for(ClassMeeting meeting : enrollment.classMeetings) {
						String time = UIBEnrollmentClassDetails.getMeetingTimes(meeting);
						if(time != null) {
							// Each meeting time goes in the left column only, one row per meeting
							// that has both times.
							internalUIBlock.addUIBlockItem(activity, new UIBMultiColumnText.Params(activity)
									.setTextLeft(time)
							);
						}
					}
				}
			}
			else if("instructor".equals(dynamicField.Name) || "instructors".equals(dynamicField.Name)) {
				String instructors = UIBEnrollmentClassDetails.getInstructors(enrollment);
				if(instructors != null){
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentDescription.Params(context).setText(instructors));
				}
			}
			else if("classRequirements".equals(dynamicField.Name)) {
				String reqs = UIBEnrollmentClassDetails.getClassRequirements(enrollment);
				if(reqs != null) {
					// The list row puts the label inline; the detail view uses a separate label
					// row instead.
					reqs = "Requisites: " + reqs;
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentDescription.Params(context).setText(reqs));
				}
			}
			else {
				String value = enrollment.getString(dynamicField.Name);
				// Only null is skipped, so an empty value still adds a row here. The detail view
				// skips empty values too.
				if(value != null) {
					internalUIBlock.addUIBlockItem(activity, new UIBMultiColumnText.Params(activity)
							.setTextLeft(dynamicField.Label)
							.setTextRight(value)
					);
				}
			}
		}
		
        // These two blocks close every item that has at least one field in its list.
        internalUIBlock.addUIBlockItem(activity, new UIBListEmptySection.Params(activity));
        
        internalUIBlock.addUIBlockItem(activity, new UIBHorizontalSeparator.Params(activity));
        // Lets list-level click handling find the enrollment shown by this row.
        getInflatedView().setTag(R.id.enrollment_list,enrollment);
	}
	
	public static final class Params extends AbstractUIBParams<UIBEnrollmentClassListItem> {
		@Nullable
		private EnrollmentClass enrollment;
		@Nullable
		private List<DynamicFields> dynamicFields;
		@NonNull
		private final MainActivity mainActivity;
		@Nullable
		private ActionClickListener radioButtonOnClickAction;   	
		
		/**
		 * False by default, so the radio button stays hidden unless setRadioButtonVisible(true) is
		 * called.
		 */
		private boolean radioButtonVisibile;

		public Params(@NonNull MainActivity mainActivity) { super(mainActivity);
			this.mainActivity = mainActivity;
		}
		
        /**
         * Stores the listener in the onClickListener field inherited from AbstractUIBParams, not
         * in a field of this class.
         */
        public Params setOnClickAction(@Nullable ActionClickListener actionClickListener) { this.onClickListener = actionClickListener; return this;}
		public Params setRadioButtonOnClickAction(@Nullable ActionClickListener radioButtonOnClickAction) { this.radioButtonOnClickAction = radioButtonOnClickAction; return this;}

		public Params setEnrollment(@Nullable EnrollmentClass enrollment){ this.enrollment = enrollment; return this; }
		public Params setDynamicFields(@Nullable List<DynamicFields> dynamicFields){ this.dynamicFields = dynamicFields; return this; }
		public Params setRadioButtonVisible(boolean value){ this.radioButtonVisibile = value; return this; }
        
	}
}
