/*
 * Shows a confirmation page for swapping one class for another, then sends the swap request. The
 * class being dropped, plus its related class when one is found, is drawn with a red title and
 * remove icon. The class being added, plus an optional co-requisite passed as JSON in the intent,
 * is drawn with a green title and add icon. The Yes button opens a confirmation prompt. A positive
 * answer runs MWAPIEnrollment.callSwapEnroll on the ThreadPool executor, with a progress dialog
 * shown while it runs. On success the page returns to EnrollmentSubPage; on failure it shows a
 * toast or an error prompt. All dialogs share mActionPopup, and the listeners only act on the
 * dialog it currently holds.
 */
package com.dravizo.view.page.enrollment;

import com.jalladex.middlewareapi.resource.subresource.ClassInstructor;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.middlewareapi.resource.subresource.ClassMeeting;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;

import java.util.List;

import org.json.JSONObject;

/**
 * Reads selectedSwapFromClass, selectedSwapToClass, selectedTerm and url from the inherited
 * enrollmentData, so these must be set before the page is built.
 */
class SwapSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener, AdapterView.OnItemClickListener {

	/**
	 * Holds the one dialog now on screen: the confirmation, progress or result prompt. Each new
	 * dialog overwrites it, and both dialog listeners ignore clicks from any dialog that is not
	 * this reference.
	 */
	private Dialog mActionPopup;
	/**
	 * Stays null when the intent has no class extra or its JSON fails to parse. When set, it is
	 * listed under the new class and its classNo is sent as the extra class in the swap call.
	 */
	private EnrollmentClass mNewCoReqClass;

	SwapSubPage(MainView parentContext, EnrollmentSubPageParams subPageParams){
		super(parentContext, subPageParams);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ENROLLMENT_SWAP;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_swap_detail;
	}

	@Override
	protected void initComponentsImpl(View v){
		super.initComponentsImpl(v);
		
		final Intent intent = this.getIntent();
		// A missing title extra falls back to the swap_summary_title string.
		final String title = intent.getStringExtra("com.readyeducation.banner_title");
		// This page is passed as the click listener, and onClick treats
		// action_header_navigation_id like the No button.
		this.doStandardHeader(title == null ? this.getString(R.string.swap_summary_title):title,this);
		
		//We get Containers here
		LinearLayout	swapFromContainer = (LinearLayout) findViewById(R.id.swap_current_container_id),
						newFromContainer = (LinearLayout) findViewById(R.id.swap_new_container_id);

		final View currentContainer = swapFromContainer.findViewById(R.id.current_container_id);

		this.findViewById(R.id.swap_yes_button_id).setOnClickListener(this);

		this.findViewById(R.id.swap_no_button_id).setOnClickListener(this);

		final String jsonObj = intent.getStringExtra("com.readyeducation.class.object");

		// A parse error is only printed, so the page still opens with mNewCoReqClass left null.
		if (jsonObj != null) {
            try {
                this.mNewCoReqClass = new EnrollmentClass(new JSONObject(jsonObj));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

		// Both the current and the new lists are filled only inside this check. If
		// current_container_id is not found, neither list gets any class views.
		if(currentContainer != null){

			((LinearLayout) currentContainer).removeAllViews();

	        {
	            // false selects the red title and the remove icon for the class being dropped.
	            View currentClassInnerView = this.getView(this.enrollmentData.selectedSwapFromClass, false);
	            if (currentClassInnerView != null) {
	                ((LinearLayout) currentContainer).addView(currentClassInnerView, ((LinearLayout) currentContainer).getChildCount());
	            }

	            // The related class of the current class is listed under it only when relatedClassNo is
	            // non-blank and a match is found in the selected term.
	            if (!Utils.isTrimmedStringNullOrEmpty(this.enrollmentData.selectedSwapFromClass.relatedClassNo)) {
	                EnrollmentClass exiComClass = this.getRelatedEnrollmentClass(this.enrollmentData.selectedTerm, this.enrollmentData.selectedSwapFromClass);

	                if (exiComClass != null) {
	                    View exiComClassInnerView = this.getView(exiComClass, false);
	                    if (exiComClassInnerView != null) {
	                        ((LinearLayout) currentContainer).addView(exiComClassInnerView, ((LinearLayout) currentContainer).getChildCount());
	                    }
	                }
	            }
	        }

			// Unlike the current container, this one is cast without a null check and is not
			// cleared first.
			final View newClassContainer = newFromContainer.findViewById(R.id.new_container_id);

	        {
	            // true selects the green title and the add icon for the class being added.
	            View newClassInnerView = this.getView(this.enrollmentData.selectedSwapToClass, true);
	            if (newClassInnerView != null) {
	                ((LinearLayout) newClassContainer).addView(newClassInnerView, ((LinearLayout) newClassContainer).getChildCount());
	            }

	            if (this.mNewCoReqClass != null) {
	                View newCoReqClassInnerView = this.getView(this.mNewCoReqClass, true);
	                if (newCoReqClassInnerView != null) {
	                    ((LinearLayout) newClassContainer).addView(newCoReqClassInnerView, ((LinearLayout) newClassContainer).getChildCount());
	                }
	            }
	        }
		}

		final TextView tvFrom = (TextView) this.findViewById(R.id.swap_remove_header_text_id);
		tvFrom.setText(R.string.swap_confirm_remove_text);

		final TextView tvTo = (TextView) this.findViewById(R.id.swap_add_header_text_id);
		tvTo.setText(R.string.swap_confirm_add_text);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.swap_yes_button_id:
                // Opens the confirmation prompt with "?" appended to the text. The popup's result
                // is handled in confirmationSwapPopupListener.
                this.mActionPopup = this.enrollmentDialogs.prompt(
                        this.parentContext, this.getString(R.string.swap_confirm_dialog_text) + "?",
                        this.getString(R.string.swap_accept_text),
                        this.getString(R.string.cancel),
                        this.confirmationSwapPopupListener,
                        this.getString(R.string.swapping_class_title));

				this.mActionPopup.show();

				// Returns so the Yes button never falls through to the close cases below.
				return;

			case R.id.action_header_navigation_id:
			// The header navigation and No buttons both close the page without sending any
			// request.
			case R.id.swap_no_button_id:
                this.closeSubPage();
		}
	}

	/**
	 * Item clicks are accepted but do nothing.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	}
	
	
	
	/**
	 * Shows a one-button (OK) prompt with no negative button. editPopupListener then dismisses it
	 * and clears mActionPopup.
	 */
	private void DisplayResult(final String message) {

		this.mActionPopup = this.enrollmentDialogs.prompt(
				this.parentContext, message, this.getString(R.string.ok),
				null, this.editPopupListener);
		this.mActionPopup.show();
	}


	/**
	 * Adds a separator only after the first day. For example, with Monday and Wednesday flagged
	 * the result is the two short names joined by ", ".
	 */
	private static void appendDelimiter(@NonNull final StringBuilder sb) {
		if (sb.length() > 0) {
			sb.append(", ");
		}
	}

	@Nullable
	private String getDays(@NonNull final ClassMeeting meeting) {

		final StringBuilder sb = new StringBuilder();

		if ("Y".equals(meeting.monday)) {
			sb.append(this.getString(R.string.monday_short));
		}
		if ("Y".equals(meeting.tuesday)) {
			appendDelimiter(sb);
			sb.append(this.getString(R.string.tuesday_short));
		}
		if ("Y".equals(meeting.wednesday)) {
			appendDelimiter(sb);
			sb.append(this.getString(R.string.wednesday_short));
		}
		if ("Y".equals(meeting.thursday)) {
			appendDelimiter(sb);
			sb.append(this.getString(R.string.thursday_short));
		}
		if ("Y".equals(meeting.friday)) {
			appendDelimiter(sb);
			sb.append(this.getString(R.string.friday_short));
		}
		if ("Y".equals(meeting.saturday)) {
			appendDelimiter(sb);
			sb.append(this.getString(R.string.saturday_short));
		}
		if ("Y".equals(meeting.sunday)) {
			appendDelimiter(sb);
			sb.append(this.getString(R.string.sunday_short));
		}

		return sb.length() == 0 ? null : sb.toString();
	}

	/**
	 * Inflates a fresh item view for one class on every call. Only the first class meeting is
	 * read, and any row whose data is blank is hidden.
	 */
	private View getView(final EnrollmentClass course, final boolean newClass) {

		final String title = course.classTitle;
		String days = null, hours = null, type = null, room = null, startDate, endDate, instructors = null;
		final List<ClassMeeting> meetings = course.classMeetings;
		if (meetings != null && !meetings.isEmpty()) {
			final ClassMeeting meeting = meetings.get(0);
			days = this.getDays(meeting);
			// Builds the hours range from start and end. Example: "9:00 AM" and "10:15 AM" become
			// "9:00AM-10:15AM" after spaces are stripped; with no start only the end is shown, and
			// with start but no end only the start is shown.
			String tempHours = meeting.startTime;
			if (tempHours == null) {
				tempHours = meeting.endTime;
			} else if (meeting.endTime != null) {
				tempHours = tempHours + "-" + meeting.endTime;
			}
			if (tempHours != null) {
				hours = tempHours.replace(" ", "");
			}
			// The building name fills the text view that the layout calls type.
			type = meeting.buildingName;
			// A blank room leaves room null, which later hides both the building and room rows.
			if (!Utils.isTrimmedStringNullOrEmpty(meeting.room)) {
				final String lbl = this.getString(R.string.room_string);
				room = lbl + ": " + meeting.room;
			}
		}

		startDate = null;
		if (!Utils.isTrimmedStringNullOrEmpty(course.classStartDate)) {
			final long timestamp = EnrollmentClass.toEpochMillis(course.classStartDate);
			// If the date cannot be converted (timestamp 0), it becomes an empty string. That
			// counts as blank below, so the date row is hidden.
			if (timestamp == 0L) {
				startDate = "";
			} else {
				final RETimeFormatter.REDate date = RETimeFormatter.REDate.fromEpochMillis(timestamp);
				startDate = this.getString(R.string.enroll_startdate) + " " + RETimeFormatter.dateToString(this
						.parentContext, date);
			}
		}

		endDate = null;
		if (!Utils.isTrimmedStringNullOrEmpty(course.classEndDate)) {
			final long timestamp = EnrollmentClass.toEpochMillis(course.classEndDate);
			if (timestamp == 0L) {
				endDate = "";
			} else {
				final RETimeFormatter.REDate date = RETimeFormatter.REDate.fromEpochMillis(timestamp);
				endDate = this.getString(R.string.enroll_enddate) + " " + RETimeFormatter.dateToString(
						this.parentContext, date);
			}
		}

		// Joins non-blank instructor names with "; ". For example, "A", " " and "B" become "A; B",
		// and an all-blank list yields "" so the row is hidden.
		final StringBuilder sb = new StringBuilder();
		final List<ClassInstructor> instructorList = course.classInstructors;
		if (instructorList != null) {
			for (final ClassInstructor instructor : instructorList) {
				String name = instructor.instructorName;
				if (Utils.isTrimmedStringNullOrEmpty(name)) {
					continue;
				}
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(name);
			}
		}
		instructors = sb.toString();

		final SpannableStringBuilder ssb = new SpannableStringBuilder();
		// The first space is a placeholder that the ImageSpan covers with the icon over range 0 to
		// 1. The second space separates the icon from the title.
		ssb.append(" ");
		ssb.setSpan(new ImageSpan(this.parentContext, newClass ? R.drawable.swap_add : R.drawable.swap_remove), ssb
				.length() - 1, ssb.length(), 0);
		ssb.append(" ").append(title);

		final View view = this.getLayoutInflater().inflate(R.layout.component_enrollment_swap_item, null);

		final View classesListItem = view.findViewById(R.id.classes_list_item_id);

		final View radioSelected = view.findViewById(R.id.radio_selected_id);
		radioSelected.setVisibility(View.GONE);

		final TextView titleTextView = classesListItem.findViewById(R.id.courses_list_item_text1_id),
			daysTextView = classesListItem.findViewById(R.id.courses_list_item_text2a_id),
			hoursTextView = classesListItem.findViewById(R.id.courses_list_item_text2b_id),
			typeTextView = classesListItem.findViewById(R.id.courses_list_item_text3a_id),
			roomTextView = classesListItem.findViewById(R.id.courses_list_item_text3b_id),
			startDateTextView = classesListItem.findViewById(R.id.courses_list_item_text4a_id),
			endDateTextView = classesListItem.findViewById(R.id.courses_list_item_text4b_id),
			instructorsTextView = classesListItem.findViewById(R.id.courses_list_item_text5a_id);

		// Green for an added class and red for a removed one, matching the icon picked above.
		titleTextView.setTextColor(Color.parseColor(newClass ? "#05da00"
                : "#de1212" ));
		titleTextView.setText(ssb);

		int vis = View.VISIBLE;
		// Days and hours are shown only as a pair. If either is blank, both views are GONE.
		if (Utils.isTrimmedStringNullOrEmpty(days) || Utils.isTrimmedStringNullOrEmpty(hours)) {
			vis = View.GONE;
		} else {
			daysTextView.setText(days);
			hoursTextView.setText(hours);
		}

		daysTextView.setVisibility(vis);
		hoursTextView.setVisibility(vis);

		// Building and room likewise appear only when both are non-blank.
		if (Utils.isTrimmedStringNullOrEmpty(type) || Utils.isTrimmedStringNullOrEmpty(room)) {
			typeTextView.setVisibility(View.GONE);
			roomTextView.setVisibility(View.GONE);
		} else {
			typeTextView.setText(type);
			roomTextView.setText(room);

			typeTextView.setVisibility(View.VISIBLE);
			roomTextView.setVisibility(View.VISIBLE);
		}

		if (Utils.isTrimmedStringNullOrEmpty(startDate)) {
			// Dates use INVISIBLE rather than GONE, so the row keeps its space when a date is
			// absent.
			startDateTextView.setVisibility(View.INVISIBLE);
		} else {
			startDateTextView.setText(startDate);
			startDateTextView.setVisibility(View.VISIBLE);
		}

		if (Utils.isTrimmedStringNullOrEmpty(endDate)) {
			endDateTextView.setVisibility(View.INVISIBLE);
		} else {
			endDateTextView.setText(endDate);
			endDateTextView.setVisibility(View.VISIBLE);
		}

		if (Utils.isTrimmedStringNullOrEmpty(instructors)) {
			instructorsTextView.setVisibility(View.GONE);
		} else {
			instructorsTextView.setText(this.getString(R.string.enroll_instructors) + " "
					+ instructors);
			instructorsTextView.setVisibility(View.VISIBLE);
		}

		final ImageView waitingImageView = view.findViewById(R.id.waiting_image_id);
		// Shows the waiting icon when the inherited isWaitListEnrollment check reports a waitlist
		// enrollment for this class.
		if (isWaitListEnrollment(course)) {
			waitingImageView.setVisibility(View.VISIBLE);
		} else {
			waitingImageView.setVisibility(View.GONE);
		}

		return view;
	}
	
	/**
	 * Puts up the progress dialog in mActionPopup before the swap request runs.
	 */
	private void swapTaskBegin(){

		final String message = this.getString(R.string.enrollment_swapping_msg);

		this.mActionPopup = this.enrollmentDialogs.progress(this.parentContext, this.getString(R.string.please_wait),
			message);
		this.mActionPopup.show();
	}

	/**
	 * Dismisses the progress dialog first. A null result shows the network toast. Codes "0" and
	 * "201" count as success and return to EnrollmentSubPage. Any other code shows an error prompt
	 * with the error text, a space, the class title, " : " and the server's responseMessage.
	 */
	private void swapTaskComplete(@NonNull final EnrollmentClass course, @Nullable final EnrollStatus result){

		if (this.mActionPopup != null && this.mActionPopup.isShowing()) {
			this.mActionPopup.dismiss();
		}
		this.mActionPopup = null;
		if (result == null) {
			Toast.makeText(this.parentContext, this.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT).show();
		} else {
			final String code = result.responseCode, message = result.responseMessage;
			if ("0".equals(code) || "201".equals(code)) {
				this.viewParentSubPage(EnrollmentSubPage.class);
			} else {
				final String errMsg = this.getString(R.string.add_error_msg) + " " + course.classTitle
						+ " : " + message;
				this.DisplayResult(errMsg);
			}
		}
	}

	/**
	 * Each click dismisses and clears the popup. Only BUTTON_POSITIVE starts the swap; Cancel just
	 * closes the dialog.
	 */
	private final DialogInterface.OnClickListener confirmationSwapPopupListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog.equals(SwapSubPage.this.mActionPopup)) {
				SwapSubPage.this.mActionPopup.dismiss();
				SwapSubPage.this.mActionPopup = null;
				if (which == DialogInterface.BUTTON_POSITIVE) {
					final EnrollmentClass removeCourse = SwapSubPage.this.enrollmentData.selectedSwapFromClass;
					final EnrollmentClass addCourse = SwapSubPage.this.enrollmentData.selectedSwapToClass;
					// The request drops removeCourse, using its institution, termNo and classNo
					// with the fixed flag false. It adds addCourse's classNo and the
					// co-requisite's classNo, or null when there is none.
					final HandleResourceAsync<EnrollStatus> task = new HandleResourceAsync<>(
                            MWAPIEnrollment.callSwapEnroll(
							SwapSubPage.this.enrollmentData.url, removeCourse.institution, removeCourse.termNo, removeCourse.classNo, false, addCourse.classNo, SwapSubPage.this.mNewCoReqClass == null ? null : SwapSubPage.this.mNewCoReqClass.classNo), new IAsyncCallback<EnrollStatus>() {

						@Override
						public void onBegin() {
							SwapSubPage.this.swapTaskBegin();
						}

						@Override
						public void onComplete(EnrollStatus result) {
							// selectedSwapFromClass is read again when the call completes, so any
							// error message names the class being dropped.
							SwapSubPage.this.swapTaskComplete(SwapSubPage.this.enrollmentData.selectedSwapFromClass,
									result);
						}

					});
					// Runs on the shared ThreadPool executor rather than the default serial
					// executor.
					task.executeOnExecutor(ThreadPool.getExecutor());
				}
			}
		}
	};

	/**
	 * Closes the result prompt from DisplayResult. The check against mActionPopup ignores clicks
	 * from a dialog that has already been replaced.
	 */
	private final DialogInterface.OnClickListener editPopupListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog.equals(SwapSubPage.this.mActionPopup)) {
				SwapSubPage.this.mActionPopup.dismiss();
				SwapSubPage.this.mActionPopup = null;
			}
		}
	};

}
