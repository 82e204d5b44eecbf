/*
 * Builds the detail view of one enrollment class inside a UIBlocksContainer. For each dynamic
 * field after the first, in list order, it adds a label row and a value row. The static helpers
 * join requirements, instructor names and meeting days into comma-separated text, and format dates
 * and meeting times. Each helper returns null when there is nothing to show, and
 * UIBEnrollmentClassListItem calls them as well. initView stores the container that applyParams
 * clears and refills on every bind, so the rows always come only from the current Params.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.middlewareapi.resource.AbstractMWResource;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassInstructor;
import com.jalladex.middlewareapi.resource.subresource.ClassMeeting;
import com.jalladex.middlewareapi.resource.subresource.ClassRequirement;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBEnrollmentClassDetails extends AbstractUIB<UIBEnrollmentClassDetails.Params>{
	/**
	 * The inflated root view itself, cast in initView; every row applyParams adds goes into it.
	 */
	private UIBlocksContainer internalUIBlock;
	
	@SuppressWarnings("SameParameterValue")
	UIBEnrollmentClassDetails(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_enrollment_class_detail;
	}
	
	@Override
	protected void initView(View inflatedView) {
		// The layout's root must be a UIBlocksContainer; any other root type makes this cast throw
		// ClassCastException.
		internalUIBlock = (UIBlocksContainer)inflatedView;
	}
	
	/**
	 * Writes ", " only when something is already in the builder, so the first item has no leading
	 * separator: appending "A" then "B" gives "A, B".
	 */
	private static void appendDelimiter(@NonNull StringBuilder sb) {
		if (sb.length() > 0) {
			sb.append(", ");
		}
	}
	
	@Nullable
	static String getClassRequirements(@NonNull EnrollmentClass enrollment) {
		if(enrollment.classRequirements == null || enrollment.classRequirements.isEmpty())
			return null;
		
		StringBuilder sb = new StringBuilder();
		for(ClassRequirement req : enrollment.classRequirements) {
			if(req.requirementDescr == null)
				continue;
			
			appendDelimiter(sb);
			sb.append(req.requirementDescr);
		}
		
		return sb.length() == 0 ? null : sb.toString();
	}
	
	@Nullable
	static String getFormattedDate(@NonNull Context context, @Nullable String dateStr) {
		if(dateStr == null)
			return null;
		
		String dateOut = null;
		
		//extract epoch date if possible
		long epochMilli = AbstractMWResource.toEpochMillis(dateStr);
		// Only a positive value counts as a usable epoch; zero or a negative value falls through
		// to the pattern parse.
		if(epochMilli > 0) {
			return RETimeFormatter.dateToString(context, RETimeFormatter.Timestamp.fromMillis(epochMilli));
		}
		
		//parse yyyy-MM-dd string 
		try {
			// A new formatter is built on each call, so no SimpleDateFormat state is shared
			// between calls.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
			epochMilli = sdf.parse(dateStr).getTime();
			if(epochMilli > 0)				
				dateOut = RETimeFormatter.dateToString(context, RETimeFormatter.Timestamp.fromMillis(epochMilli));
		} catch(Exception e) {
			// Catches ParseException and any other failure. Only the message is logged, and
			// dateOut stays null.
			Log.w("ReadyEdu", "DynamicViewData error parsing date: " + e.getMessage());
		}
		return dateOut;
	}
	
	@Nullable
	static String getInstructors(@NonNull EnrollmentClass enrollment) {
		if(enrollment.classInstructors == null || enrollment.classInstructors.isEmpty())
			return null;
		
		StringBuilder sb = new StringBuilder();
		for(ClassInstructor instructor : enrollment.classInstructors) {
			if(instructor.instructorName == null)
				continue;
			
			appendDelimiter(sb);
			sb.append(instructor.instructorName);
		}
		
		return sb.length() == 0 ? null : sb.toString();
	}
	
	@Nullable
	static String getMeetingDays(@NonNull Context context, @Nullable ClassMeeting meeting) {
		if(meeting == null)
			return null;

		StringBuilder sb = new StringBuilder();
		
		// No delimiter is needed here because the builder is always empty at this point.
		if("Y".equals(meeting.monday)) 
			sb.append(context.getString(R.string.monday_short));
		if("Y".equals(meeting.tuesday)) {
			appendDelimiter(sb);
			sb.append(context.getString(R.string.tuesday_short));
		}
		if("Y".equals(meeting.wednesday)) {
			appendDelimiter(sb);
			sb.append(context.getString(R.string.wednesday_short));
		}
		if("Y".equals(meeting.thursday)) {
			appendDelimiter(sb);
			sb.append(context.getString(R.string.thursday_short));
		}
		if("Y".equals(meeting.friday)) {
			appendDelimiter(sb);
			sb.append(context.getString(R.string.friday_short));
		}
		if("Y".equals(meeting.saturday)) {
			appendDelimiter(sb);
			sb.append(context.getString(R.string.saturday_short));
		}
		if("Y".equals(meeting.sunday)) {
			appendDelimiter(sb);
			sb.append(context.getString(R.string.sunday_short));
		}

		return sb.length() == 0 ? null : sb.toString();
	}
	
	@Nullable
	static String getMeetingTimes(@Nullable ClassMeeting meeting) {
		if(meeting == null)
			return null;
		
		if(meeting.startTime == null || meeting.endTime == null)
			return null;
		
		return meeting.startTime + " - " + meeting.endTime;
	}
	
	@Override
	protected void applyParams(@NonNull UIBEnrollmentClassDetails.Params params) {
		super.applyParams(params);
		
		internalUIBlock.clearContent();
		
		// With no enrollment the container is hidden and left empty.
		if(params.enrollment == null) {
			internalUIBlock.setVisibility(View.GONE);
			return;
		}
		
		internalUIBlock.setVisibility(View.VISIBLE);
		MainActivity activity = params.mainActivity;
		EnrollmentClass enrollment = params.enrollment;
		// An enrollment with no dynamic fields leaves the container visible but empty.
		if(params.dynamicFields == null || params.dynamicFields.isEmpty())
			return;
		
		//the first dynamic field is skipped
		List<DynamicFields> dynamicFields = params.dynamicFields;
        // The loop starts at index 1, so a list holding a single field adds nothing.
        for(int i=1;i<dynamicFields.size();i++){
            DynamicFields dynamicField = dynamicFields.get(i);
			// The classStartDate branch writes both the start and end rows, so the end date only
			// appears when classStartDate is in the list.
			if("classEndDate".equals(dynamicField.Name))
				continue;
            else if("classStartDate".equals(dynamicField.Name)){
				String startDate = getFormattedDate(context, enrollment.classStartDate);
				if(startDate != null) {
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentClassDetailLabel.Params(context))
							.setText("Start Date:");
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentDescription.Params(context).setIsDetailView())
							.setText(startDate);
				}
				
				// The end-date row does not depend on the start date; it is added whenever
				// classEndDate formats to non-null.
				String endDate = getFormattedDate(context, enrollment.classEndDate);
				if(endDate != null) {
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentClassDetailLabel.Params(context))
							.setText("End Date:");
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentDescription.Params(context).setIsDetailView())
							.setText(endDate);
				}
			}
            else if("classRequirements".equals(dynamicField.Name)) {
				String reqs = getClassRequirements(enrollment);
				if(reqs != null) {
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentClassDetailLabel.Params(context))
							.setText("Requisites:");
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentDescription.Params(context).setIsDetailView())
							.setText(reqs);
				}
			}
			else if("instructor".equals(dynamicField.Name) || "instructors".equals(dynamicField.Name)) {
				String instructors = getInstructors(enrollment);
				if(instructors != null) {
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentClassDetailLabel.Params(context))
							.setText("Instructors:");
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentDescription.Params(context).setIsDetailView())
							.setText(instructors);
				}
			}
			else if("classTimes".equals(dynamicField.Name)) {
				// The "Meeting Times:" label is added whenever there are meetings, even if no
				// meeting has both times, which leaves the label with no value rows.
				if(enrollment.classMeetings != null && !enrollment.classMeetings.isEmpty()){
					internalUIBlock.addUIBlockItem(activity,new UIBEnrollmentClassDetailLabel.Params(context))
							.setText("Meeting Times:");
					for(ClassMeeting meeting : enrollment.classMeetings) {
						String time = getMeetingTimes(meeting);
						if(time != null) {
							internalUIBlock.addUIBlockItem(activity,
									new UIBEnrollmentDescription.Params(context).setIsDetailView()).setText(time);
						}
					}
				}
			}
			else if("meetingsList".equals(dynamicField.Name) || "classMeeting".equals(dynamicField.Name) || "classDays".equals(dynamicField.Name)) {
				// Each matching field adds its own group: one UIBEnrollmentClassMeeting block per
				// meeting, with the room prefixed by the room label, then a separator.
				if(enrollment.classMeetings != null && !enrollment.classMeetings.isEmpty()){
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentClassDetailLabel.Params(context))
							.setText("Meetings:");
					for(ClassMeeting meeting : enrollment.classMeetings) {
						
						String room = null;
						if(meeting.room != null)
							room = context.getString(R.string.room_string) + ": " + meeting.room;
					
						internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentClassMeeting.Params(context)
								.setDaysOfWeek(UIBEnrollmentClassDetails.getMeetingDays(context, meeting))
								.setTimes(UIBEnrollmentClassDetails.getMeetingTimes(meeting))
								.setBuilding(meeting.buildingName)
								.setRoom(room).setIsDetailView()
						);
					}
					internalUIBlock.addUIBlockItem(activity,
							new UIBHorizontalSeparator.Params(context));
				}
			}
			else {
                // Looks the value up by the field's Name on the enrollment. Null or empty values
                // add no rows.
                String v = enrollment.getString(dynamicField.Name);
				if(!Utils.isStringNullOrEmpty(v)) {
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentClassDetailLabel.Params(context))
							.setText(dynamicField.Label);
					internalUIBlock.addUIBlockItem(activity, new UIBEnrollmentDescription.Params(context).setIsDetailView())
							.setText(v);
				}
			}
        }
	}
	
	/**
	 * Carries the enrollment and the field list, plus the MainActivity that addUIBlockItem needs.
	 * The setters return this so calls can be chained.
	 */
	public static final class Params extends AbstractUIBParams<UIBEnrollmentClassDetails> {
		@Nullable
		private EnrollmentClass enrollment;
		@Nullable
		private List<DynamicFields> dynamicFields;
		@NonNull
		private final MainActivity mainActivity;
		
		public Params(@NonNull MainActivity mainActivity) { super(mainActivity);
			this.mainActivity = mainActivity;
		}
		
		public Params setEnrollment(@Nullable EnrollmentClass enrollment){ this.enrollment = enrollment; return this; }
		public Params setDynamicFields(@Nullable List<DynamicFields> dynamicFields){ this.dynamicFields = dynamicFields; return this; }
	}
}
