package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;

import com.jalladex.middlewareapi.resource.subresource.ClassInstructor;
import com.jalladex.middlewareapi.resource.subresource.ClassMeeting;
import com.jalladex.middlewareapi.resource.subresource.ClassRequirement;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Shows the details of a class enrollment.
 * 
 * This view is composed of several label/description pairs. See
 * {@link UIBEnrollmentClassDetailLabel} and {@link UIBEnrollmentDescription}
 * 
 * This view also shows the additional dynamic view data in terms of "Extra Text"
 * 
 * 
 * @see UIBEnrollmentClassDetailLabel
 * @see UIBEnrollmentDescription
 *
 */
public class UIBEnrollmentClassDetails extends AbstractUIB<UIBEnrollmentClassDetails.Params>{

	/** Displays the details of the class enrollment */
	private UIBlocksContainer internalUIBlock;


	/**
	 * Create a UIBEnrollmentClassDetails instance
	 * 
	 * @param context
	 */
	UIBEnrollmentClassDetails(@NonNull Context context){
		super(context);
	}

	@Override
	protected int getLayoutResId(){
		return R.layout.component_ui_block_enrollment_class_detail_d;
	}

	@Override
	protected void initView(View uibView){
		// The inflated root of this layout is itself the UIBlocksContainer, so the cast fails if
		// the layout root changes.
		this.internalUIBlock = (UIBlocksContainer) uibView;
	}


	@Override
	public void setParams(@NonNull Params params){
		super.setParams(params);

		// Content is cleared first, so calling setParams again rebuilds the rows rather than
		// appending to them.
		this.internalUIBlock.clearContent();

		if(params.enrollment == null){
			this.internalUIBlock.setVisibility(View.GONE);
			return;
		}

		final MainActivity mainActivity = params.mainActivity;
		final EnrollmentClass enrollment = params.enrollment;
		this.internalUIBlock.setVisibility(View.VISIBLE);

		// A null or empty field list shows nothing; with a single field nothing shows either,
		// since index 0 is skipped.
		if((params.dynamicFields != null) && (!params.dynamicFields.isEmpty())){
			final List<DynamicFields> list = params.dynamicFields;
			// The first dynamic field is skipped
			for(int i = 1; i < list.size(); ++i){
				final DynamicFields dynamicField = list.get(i);
				// The end date is written together with the start date, so its own field is
				// skipped to avoid a second row.
				if("classEndDate".equals(dynamicField.Name)){
					continue;
				}

				String value;
				if("classStartDate".equals(dynamicField.Name)){
					// Each label/description pair is added only when the date parses, so a bad
					// date leaves no empty label.
					value = getFormattedDate(this.context, enrollment.classStartDate);
					if(value != null){
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentClassDetailLabel.Params(this.context)).setText("Start Date:");
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentDescription.Params(this.context).setIsDetailView()).setText(value);
					}

					value = getFormattedDate(this.context, enrollment.classEndDate);
					if(value != null){
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentClassDetailLabel.Params(this.context)).setText("End Date:");
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentDescription.Params(this.context).setIsDetailView()).setText(value);
					}

				}
				else if("classRequirements".equals(dynamicField.Name)){
					value = getClassRequirements(enrollment);
					if(value != null){
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentClassDetailLabel.Params(this.context)).setText("Requisites:");
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentDescription.Params(this.context).setIsDetailView()).setText(value);
					}
				}
				else if("instructor".equals(dynamicField.Name) || "instructors".equals(dynamicField.Name)){
					// Add instructor line item
					value = getInstructors(enrollment);
					if(value != null){
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentClassDetailLabel.Params(this.context)).setText("Instructors:");
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentDescription.Params(this.context).setIsDetailView()).setText(value);
					}
				}
				else if("classTimes".equals(dynamicField.Name)){
					final List<ClassMeeting> classMeetings = enrollment.classMeetings;
					// The label is added before the loop, so it can appear with no rows under it
					// when every meeting lacks a start or end time.
					if(classMeetings != null && !classMeetings.isEmpty()){
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentClassDetailLabel.Params(this.context)).setText("Meeting Times:");
						for(final ClassMeeting classMeeting : classMeetings){
							final String classMeetingTimes = UIBEnrollmentClassDetails.getMeetingTimes(classMeeting);
							if(classMeetingTimes == null){
								continue;
							}
							this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentDescription.Params(this.context).setIsDetailView()).setText(classMeetingTimes);
						}
					}
				}
				else if("meetingsList".equals(dynamicField.Name) || "classMeeting".equals(dynamicField.Name) || "classDays".equals(dynamicField.Name)){
					final List<ClassMeeting> classMeetings = enrollment.classMeetings;
					if(classMeetings != null && !classMeetings.isEmpty()){
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentClassDetailLabel.Params(this.context)).setText("Meetings:");
						for(final ClassMeeting classMeeting : classMeetings){
							String roomString = null;
							if(classMeeting.room != null){
								roomString = this.context.getString(R.string.room_string) + ": " + classMeeting.room;
							}
							this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentClassMeeting.Params(this.context)
								.setDaysOfWeek(UIBEnrollmentClassDetails.getMeetingDays(this.context, classMeeting))
								.setTimes(getMeetingTimes(classMeeting))
								.setBuilding(classMeeting.buildingName)
								.setRoom(roomString)
								.setIsDetailView());
						}
						// The separator closes the meetings group and is added only when at least
						// one meeting exists.
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBHorizontalSeparator.Params(this.context));
					}
				}
				else{
					// Any other field is looked up by name and shown under its own label; blank
					// values are dropped.
					value = enrollment.getString(dynamicField.Name);
					if(Utils.isTrimmedStringNullOrEmpty(value) == false){
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentClassDetailLabel.Params(this.context)).setText(dynamicField.Label);
						this.internalUIBlock.addUIBlockItem(mainActivity, new UIBEnrollmentDescription.Params(this.context).setIsDetailView()).setText(value);
					}
				}
			}
		}
	}

	/**
	 * Utility method: gets the comma separated instructor names of the
	 * specified enrollment.
	 * No instructors returns null.
	 * 
	 * @param enrollment
	 * @return enrollment instructors string
	 */
	@Nullable
	static String getInstructors(@NonNull EnrollmentClass enrollment){
		final List<ClassInstructor> instructors = enrollment.classInstructors;
		// Instructors without a name are skipped; if none has one the result is null, not an empty
		// string.
		if(instructors == null || instructors.isEmpty()){
			return null;
		}
		final StringBuilder result = new StringBuilder();
		for(final ClassInstructor instructor : instructors){
			if(instructor.instructorName == null){
				continue;
			}
			appendDelimiter(result);
			result.append(instructor.instructorName);
		}
		if(result.length() == 0){
			return null;
		}
		return result.toString();
	}

	/**
	 * Append a string separator if needed
	 * 
	 * @param builder
	 */
	private static void appendDelimiter(@NonNull StringBuilder builder){
		// The separator goes only between entries, e.g. "A" then "B" gives "A, B", never a leading
		// ", ".
		if(builder.length() > 0){
			builder.append(", ");
		}
	}

	/**
	 * Utility method: gets the requirements list for the specified enrollment.
	 * No requirements returns null.
	 * 
	 * @param enrollment
	 * @return the list of requirements for the specified enrollment
	 */
	@Nullable
	static String getClassRequirements(@NonNull EnrollmentClass enrollment){
		final List<ClassRequirement> requirements = enrollment.classRequirements;
		if(requirements == null || requirements.isEmpty()){
			return null;
		}

		final StringBuilder result = new StringBuilder();
		for(final ClassRequirement requirement : requirements){
			if(requirement.requirementDescr == null){
				continue;
			}
			appendDelimiter(result);
			result.append(requirement.requirementDescr);
		}

		if(result.length() == 0){
			return null;
		}

		return result.toString();
	}

	/**
	 * Utility method: gets a formatted date from the specified date string.
	 * 
	 * @param context
	 * @param requestDate the date string to format
	 * @return formatted date, or null if the date could not be parsed
	 */
	@Nullable
	static String getFormattedDate(@NonNull Context context, @Nullable String requestDate){

		if(requestDate == null){
			return null;
		}

		// Epoch parsing is tried first; a non-positive result, including the epoch itself, falls
		// back to the "yyyy-MM-dd" pattern.
		final long uTCEpochMillis = EnrollmentClass.toEpochMillis(requestDate);
		if(uTCEpochMillis > 0){
			return RETimeFormatter.dateToString(context, RETimeFormatter.REDate.fromEpochMillis(uTCEpochMillis));
		}

		try{
			// SimpleDateFormat is not thread-safe, so a new instance is made on each call.
			final SimpleDateFormat dtf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

			final Date date = dtf.parse(requestDate);
			final long dateEpochMillis = date.getTime();
			// Dates at or before 1970-01-01 give zero or negative millis and return null.
			if(dateEpochMillis > 0){
				return RETimeFormatter.dateToString(context, RETimeFormatter.REDate.fromEpochMillis(dateEpochMillis));
			}
		}
		catch(final Exception e){
			// Parse failures are only logged; the caller gets null and leaves out the row.
			Log.w("CampusApp", "DynamicViewData error parsing date: " + e.getMessage());
		}

		return null;
	}

	/**
	 * Utility method: gets the meeting days of the specified meeting.
	 * 
	 * @param context
	 * @param meeting
	 * @return meeting total days of the week in short format (Mon, Tue, ...)
	 */
	@Nullable
	static String getMeetingDays(@NonNull Context context, @Nullable ClassMeeting meeting){
		if(meeting == null){
			return null;
		}

		final StringBuilder result = new StringBuilder();
		// Only the exact string "Y" marks a day; days are listed Monday to Sunday, e.g. Mon and
		// Wed give "Mon, Wed".
		if("Y".equals(meeting.monday)){
			result.append(context.getString(R.string.monday_short));
		}
		if("Y".equals(meeting.tuesday)){
			appendDelimiter(result);
			result.append(context.getString(R.string.tuesday_short));
		}
		if("Y".equals(meeting.wednesday)){
			appendDelimiter(result);
			result.append(context.getString(R.string.wednesday_short));
		}
		if("Y".equals(meeting.thursday)){
			appendDelimiter(result);
			result.append(context.getString(R.string.thursday_short));
		}
		if("Y".equals(meeting.friday)){
			appendDelimiter(result);
			result.append(context.getString(R.string.friday_short));
		}
		if("Y".equals(meeting.saturday)){
			appendDelimiter(result);
			result.append(context.getString(R.string.saturday_short));
		}
		if("Y".equals(meeting.sunday)){
			appendDelimiter(result);
			result.append(context.getString(R.string.sunday_short));
		}

		if(result.length() == 0){
			return null;
		}
		return result.toString();
	}

	/**
	 * Utility method: gets the meeting times of the specified meeting.
	 * 
	 * @param meeting
	 * @return meeting times range
	 */
	@Nullable
	static String getMeetingTimes(@Nullable ClassMeeting meeting){
		if(meeting == null){
			return null;
		}
		// Both ends are needed; a meeting with only a start time gives null, never a half range
		// like "9:00 - ".
		if(meeting.startTime == null || meeting.endTime == null){
			return null;
		}
		return meeting.startTime + " - " + meeting.endTime;
	}




	/**
	 * UIBlockParams for configuring an {@link UIBEnrollmentClassDetails}
	 * 
	 *
	 */
	public static final class Params extends AbstractUIBParams<UIBEnrollmentClassDetails>{

		/** The class enrollment object from which data are shown */
		@Nullable private EnrollmentClass enrollment;
		/**
		 * List of dynamic fields (used to show the "Extra Text" fields of the
		 * dynamic view for the enrollment)
		 */
		@Nullable private List<DynamicFields> dynamicFields;
		@NonNull private final MainActivity mainActivity;


		/**
		 * Create a UIBEnrollmentClassDetailsParams instance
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
	}
}
