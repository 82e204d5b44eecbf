package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalladex.middlewareapi.resource.subresource.ClassMeeting;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.OLLRadioButton;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.utils.Utils;

import java.util.List;

/**
 * Shows a class enrollment as a list item.
 * 
 *
 */
public class UIBEnrollmentClassListItem extends AbstractUIB<UIBEnrollmentClassListItem.Params>{

	/** Displays the details of the enrollment */
	private UIBlocksContainer internalUIBlock;

	/** Displays the enrollment title */
	private TextView titleView;
	/** Displays the enrollment wait list image */
	private ImageView waitlistImage;
	/** The radio button used to select an enrollment */
	private OLLRadioButton radioButton;
	/** The view holding the radio button */
	private View radioButtonContainer;



	/**
	 * Create an UIBEnrollmentClassListItem instance
	 * 
	 * @param context
	 */
	UIBEnrollmentClassListItem(@NonNull Context context){
		super(context);
	}

	@Override
	protected int getLayoutResId(){
		return R.layout.component_ui_block_enrollment_list_item_d;
	}

	@Override
	protected void initView(View uibView){
		this.internalUIBlock = (UIBlocksContainer)uibView.findViewById(R.id.enrollment_list_item_uibcontainer);
		this.titleView = (TextView)uibView.findViewById(R.id.enrollment_list_item_title);
		this.waitlistImage = (ImageView) uibView.findViewById(R.id.enrollment_list_item_waitlist_image);
		this.radioButtonContainer = uibView.findViewById(R.id.enrollment_list_item_radio_button_container);
		this.radioButton = (OLLRadioButton)this.radioButtonContainer.findViewById(R.id.enrollment_list_item_radio_button);
	}


	@Override
	public void setParams(@NonNull Params params){
		super.setParams(params);

		this.internalUIBlock.clearContent();

		if(params.enrollment == null){
			this.internalUIBlock.setVisibility(View.GONE);
			return;
		}

		this.internalUIBlock.setVisibility(View.VISIBLE);
		final MainActivity mainActivity = params.mainActivity;
		final EnrollmentClass enrollment = params.enrollment;

		this.titleView.setText(enrollment.classTitle);

		// The wait-list image is set for each params, as the view may be reused from another row.
		this.waitlistImage.setVisibility(isWaitListEnrollment(enrollment) ? View.VISIBLE : View.GONE);

		// The radio button shows only when requested and the enrollment flag is not "N"; the
		// enrollment is tagged on it so the click listener can read it.
		if(params.radioButtonVisibile && !"N".equals(enrollment.isParent)){
			this.radioButton.setTag(R.id.enrollment_list_item_radio_button, enrollment);
			this.radioButton.setOnClickListener(params.radioButtonOnClickAction);
			this.radioButtonContainer.setVisibility(View.VISIBLE);
		}
		else{
			this.radioButtonContainer.setVisibility(View.GONE);
		}

		if((params.dynamicFields != null) && (!params.dynamicFields.isEmpty())){
			final List<DynamicFields> list = params.dynamicFields;

			// The first dynamic field is skipped
			boolean classMeetingsDisplayed = false;
			for(int i = 1; i < list.size(); ++i){
				final DynamicFields dynamicField = list.get(i);
				if("classEndDate".equals(dynamicField.Name)){
					continue;
				}

				if("classStartDate".equals(dynamicField.Name)){
					this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentClassDates.Params(this.context)
						.setStartDate(UIBEnrollmentClassDetails.getFormattedDate(this.context, enrollment.classStartDate))
						.setEndDate(UIBEnrollmentClassDetails.getFormattedDate(this.context, enrollment.classEndDate)));
				}
				else if(!classMeetingsDisplayed && ("meetingsList".equals(dynamicField.Name) || "classMeeting".equals(dynamicField.Name) || "classDays".equals(dynamicField.Name))){
					final List<ClassMeeting> classMeetings = enrollment.classMeetings;
					if(classMeetings != null && !classMeetings.isEmpty())
					{
						for(ClassMeeting classMeeting : classMeetings)
						{
							String roomString = null;
							if(classMeeting.room != null)
							{
								roomString = this.context.getString(R.string.room_string) + ": " + classMeeting.room;
							}
							
							this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentClassMeeting.Params(this.context)
									.setDaysOfWeek(UIBEnrollmentClassDetails.getMeetingDays(context, classMeeting))
									.setTimes(UIBEnrollmentClassDetails.getMeetingTimes(classMeeting))
									.setBuilding(classMeeting.buildingName)
									.setRoom(roomString));
						}
					}
					// Set even when no meetings exist, so later meeting or time fields add
					// nothing.
					classMeetingsDisplayed = true;
				}
				else if(!classMeetingsDisplayed && "classTimes".equals(dynamicField.Name)){
					final List<ClassMeeting> classMeetings = enrollment.classMeetings;
					if(classMeetings != null && !classMeetings.isEmpty()){
						for(final ClassMeeting classMeeting : classMeetings){
							final String classMeetingTimes = UIBEnrollmentClassDetails.getMeetingTimes(classMeeting);
							if(classMeetingTimes == null){
								continue;
							}
							this.internalUIBlock.addUIBlockItem(mainActivity, new UIBMultiColumnText.Params(mainActivity).setTextLeft(classMeetingTimes));
						}
					}
				}
				else{
					String result = null;
					if("instructor".equals(dynamicField.Name) || "instructors".equals(dynamicField.Name)){
						// add instructor line item
						result = UIBEnrollmentClassDetails.getInstructors(enrollment);
						if(result == null){
							continue;
						}

						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentDescription.Params(this.context)
							.setText(result));
					}
					else if("classRequirements".equals(dynamicField.Name)){
						result = UIBEnrollmentClassDetails.getClassRequirements(enrollment);
						if(result == null){
							continue;
						}
						// The list item has no separate label row, so the prefix is part of the
						// text.
						result = "Requisites: " + result;

						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentDescription.Params(this.context)
							.setText(result));
					}
					else{
						result = enrollment.getString(dynamicField.Name);
						// Unlike the details view this checks only null, so a blank value still
						// gives a row.
						if(result == null){
							continue;
						}

						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBMultiColumnText.Params(mainActivity)
							.setTextLeft(dynamicField.Label)
							.setTextRight(result));
					}
				}
			}

			// The spacer and separator are added only when there are dynamic fields to show.
			this.internalUIBlock.addUIBlockItem(mainActivity, new UIBListEmptySection.Params(mainActivity));
			this.internalUIBlock.addUIBlockItem(mainActivity, new UIBHorizontalSeparator.Params(mainActivity));

			// The enrollment is tagged on the root only in this branch, so an item with no dynamic
			// fields carries no tag.
			getInflatedView().setTag(R.id.enrollment_list, enrollment);
		}
	}

	private static boolean isWaitListEnrollment(@Nullable EnrollmentClass enrollment)
	{
		if (enrollment == null)
		{
			return false;
		}
		
		String isFullFieldValue = enrollment.waitListAvail;
		String studentPositionValue = enrollment.enrollmentAvail;
		String wapassFlagValue = enrollment.enrollmentStatus;
		
		boolean isWapass = true;
		boolean lateWaitList = false;
		int full = 0;
		int stuPos = 0;
		
		// Only "E" turns the flag off; null, blank or any other value leaves it true.
		if (wapassFlagValue != null && !Utils.isTrimmedStringNullOrEmpty(wapassFlagValue))
		{
			if (wapassFlagValue.equals("E"))
			{
				isWapass = false;
			}
		}
		
		if (isFullFieldValue == null || Utils.isTrimmedStringNullOrEmpty(isFullFieldValue))
		{
			full = 0;
		} else {
			// A value that is not a whole number throws NumberFormatException out of setParams.
			full = Integer.parseInt(isFullFieldValue);	
		}
		
		if (studentPositionValue == null || Utils.isTrimmedStringNullOrEmpty(studentPositionValue))
		{
			stuPos = 0;
		} else {
			stuPos = Integer.parseInt(studentPositionValue);	
		}
		
		
		// Held on the wait list (status "W"), with or without places left on it; or late wait list:
		// the class is full, the student has no positive position, and the flag is not "E"; e.g.
		// full=1, position=0 gives true.
		if ("W".equals(wapassFlagValue) || (full > 0 && stuPos <= 0 && isWapass))
		{
			lateWaitList = true;
		}

		return lateWaitList;
	}
	/**
	 * UIBlockParams for configuring an {@link UIBEnrollmentClassListItem}
	 * 
	 *
	 */
	public static final class Params extends AbstractUIBParams<UIBEnrollmentClassListItem>{

		/** The class enrollment object from which data are shown */
		@Nullable private EnrollmentClass enrollment;
		/**
		 * List of dynamic fields (used to show the "Extra Text" fields of the
		 * dynamic view for the enrollment)
		 */
		@Nullable private List<DynamicFields> dynamicFields;
		@NonNull private final MainActivity mainActivity;
		/** OnClick action to perform when the radio button is clicked */
		@Nullable private OLLAOnClickListener radioButtonOnClickAction;
		/** Whether the radio button should be visible or not (default false) */
		private boolean radioButtonVisibile;


		/**
		 * Create a UIBEnrollmentClassListItemParams instance
		 * 
		 * @param mainActivity
		 */
		public Params(@NonNull MainActivity mainActivity){
			super(mainActivity);
			this.mainActivity = mainActivity;
		}

		/**
		 * Set the class enrollment object from which data are shown
		 * 
		 * @param enrollment
		 * @return the called object
		 */
		public Params setEnrollment(@Nullable EnrollmentClass enrollment){
			this.enrollment = enrollment;
			return this;
		}

		/**
		 * Set list of dynamic fields (used to show the "Extra Text" fields of
		 * the dynamic view for the enrollment)
		 * 
		 * @param dynamicFields
		 * @return the called object
		 */
		public Params setDynamicFields(@Nullable List<DynamicFields> dynamicFields){
			this.dynamicFields = dynamicFields;
			return this;
		}

		/**
		 * Set the OnClick action to perform when the item is clicked
		 * 
		 * @param onClickListener
		 * @return the called object
		 */
		public Params setOnClickAction(@Nullable OLLAOnClickListener onClickListener){
			// The listener goes to the inherited onClickListener field, unlike the radio button
			// listener, which is kept here.
			this.onClickListener = onClickListener;
			return this;
		}

		/**
		 * Set the OnClick action to perform when the radio button is clicked
		 * 
		 * @param radioButtonOnClickAction
		 * @return the called object
		 */
		public Params setRadioButtonOnClickAction(@Nullable OLLAOnClickListener radioButtonOnClickAction){
			this.radioButtonOnClickAction = radioButtonOnClickAction;
			return this;
		}

		/**
		 * Set whether the radio button should be visible or not (default false)
		 * 
		 * @param radioButtonVisibile
		 * @return the called object
		 */
		public Params setRadioButtonVisible(boolean radioButtonVisibile){
			this.radioButtonVisibile = radioButtonVisibile;
			return this;
		}

	}
}
