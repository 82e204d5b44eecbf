/*
 * Lists the class being dropped and, when relatedClassNo is set and a related class is found for
 * the term, that class too, in the current container. The class being added and an optional extra
 * class from the intent go in the new container. setupViews dereferences
 * sharedState.selectedSwapFromClass and selectedSwapToClass without null checks, so both must be
 * set before the page opens. Confirming the dialog sends callSwapEnroll through SingleResourceTask
 * on the ThreadPool executor. onStart shows progressDialog, and onResult passes the status to
 * handleSwapResult, which dismisses the dialog and either reports the error or returns to
 * EnrollmentHomePage.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.AbstractMWResource;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassInstructor;
import com.jalladex.middlewareapi.resource.subresource.ClassMeeting;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import app.core.ui.ViewUtils;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

/**
 * Confirms a swap of sharedState.selectedSwapFromClass for sharedState.selectedSwapToClass, optionally with an extra class
 * passed as JSON in the intent, and submits it to the enrollment middleware.
 */
class SwapSummaryPage extends EnrollmentSubPage {

    /**
     * Stays null when the class-object extra is absent or fails to parse; otherwise its classNo is
     * the last argument of the swap call and it gets its own added row.
     */
    private EnrollmentClass newClass;

    /**
     * Set by showSwappingDialog when the request starts and cleared by handleSwapResult when it
     * finishes.
     */
    private Dialog progressDialog;

    SwapSummaryPage(MainViewManager mainViewManager, PageArgs pageArgs) {
        super(mainViewManager,pageArgs);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ENROLLMENT_SWAP;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_enrollment_swap_detail;
    }

    @Override
    protected void setupViews(View rootView) {
        super.setupViews(rootView);

        // Uses the title from the intent and falls back to the localized swap summary title.
        String title = getIntent().getStringExtra("com.readyeducation.banner_title");
        setHeader(title == null ? getLocalizedString(R.string.swap_summary_title) : title, new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {@Override public void onClickImpl(View view, @NonNull ClickCallback vanishCallback) {
            closeSubPage();
            vanishCallback.complete();
        }});

        View currentView = findViewById(R.id.swap_current_container_id);
        LinearLayout currentContainer = currentView.findViewById(R.id.current_container_id);

        findViewById(R.id.swap_yes_button_id).setOnClickListener(new ActionClickListener(OLLAAppAction.OK_YES_BUTTON) {@Override public void onClickImpl(View view, @NonNull ClickCallback vanishCallback) {
            // The localized confirmation text has a question mark appended.
            String message = getLocalizedString(R.string.swap_confirm_dialog_text) + "?";

            ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity())
                    .setTitle(R.string.swapping_class_title)
                    .setMessage(message)
                    .setCancelable(false)
                    .setPositiveButton(R.string.yes)
                    .setNegativeButton(R.string.no)
                    .setPositiveAction(() -> {
                        // Run the swap request in the background and report the result on completion
                        EnrollmentClass fClass = sharedState.selectedSwapFromClass;
                        // Both classes are read from sharedState when the user confirms, not when
                        // the page was built.
                        EnrollmentClass tClass = sharedState.selectedSwapToClass;

                        // The arguments are the url, then the from class's institution, term and
                        // class number, then false, the target class number, and the extra class
                        // number or null.
                        Future future = MWAPIEnrollment.callSwapEnroll(sharedState.url, fClass.institution, fClass.termNo, fClass.classNo, false, tClass.classNo, newClass == null ? null : newClass.classNo);

                        // onStart runs before the result arrives and shows the wait dialog;
                        // onResult may receive null, which handleSwapResult treats as a network
                        // failure.
                        new SingleResourceTask<EnrollStatus>(future, new ResultCallback<EnrollStatus>() {
                            @Override public void onStart() {
                                showSwappingDialog();
                            }
                            @Override public void onResult(EnrollStatus enrollStatus) {
                                // sharedState is read again at completion; that class's title is
                                // used in any error message.
                                handleSwapResult(sharedState.selectedSwapFromClass, enrollStatus);
                            }
                        }).executeOnExecutor(ThreadPool.getExecutor());
                    })
            );
        }});

        // Declining closes only this subpage, and no request is sent.
        findViewById(R.id.swap_no_button_id).setOnClickListener(new ActionClickListener(OLLAAppAction.NO_BUTTON) {@Override public void onClickImpl(View view, @NonNull ClickCallback vanishCallback) {
            closeSubPage();
            vanishCallback.complete();
        }});

        // New class (pending addition)
        String classObjectStr = getIntent().getStringExtra("com.readyeducation.class.object");
        // If parsing fails, the stack trace is printed and newClass stays null, so the page shows
        // just the target class as added.
        if (classObjectStr != null) {
            try {
                newClass = new EnrollmentClass(new JSONObject(classObjectStr));
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Both containers are filled only when the current container is found in the layout.
        if (currentContainer != null) {
            currentContainer.removeAllViews();

            // false selects the red remove icon and text color.
            View row = buildClassRow(sharedState.selectedSwapFromClass, false);
            if (row != null) currentContainer.addView(row, currentContainer.getChildCount());

            // The related class is listed as removed as well, but only when relatedClassNo is
            // non-empty and findRelatedClassForTerm returns a class for the selected term.
            if (!Utils.isStringNullOrEmpty(sharedState.selectedSwapFromClass.relatedClassNo)) {
                EnrollmentClass relatedClass = findRelatedClassForTerm(sharedState.selectedTerm, sharedState.selectedSwapFromClass);
                if (relatedClass != null) {
                    row = buildClassRow(relatedClass, false);
                    if (row != null) currentContainer.addView(row, currentContainer.getChildCount());
                }
            }

            // The added rows go under a separate container nested in swap_new_container_id.
            View newViewTmp = findViewById(R.id.swap_new_container_id);
            LinearLayout newContainerTmp = newViewTmp.findViewById(R.id.new_container_id);

            // true selects the green add icon and text color for the target class.
            row = buildClassRow(sharedState.selectedSwapToClass, true);
            if (row != null) newContainerTmp.addView(row, newContainerTmp.getChildCount());

            if (newClass != null) {
                row = buildClassRow(newClass, true);
                if (row != null) newContainerTmp.addView(row, newContainerTmp.getChildCount());
            }
        }

        TextView tv = (TextView) findViewById(R.id.swap_remove_header_text_id);
        tv.setText(R.string.swap_confirm_remove_text);

        tv = (TextView) findViewById(R.id.swap_add_header_text_id);
        tv.setText(R.string.swap_confirm_add_text);
    }

    /**
     * Kept in a field so that handleSwapResult, which runs later, can dismiss it.
     */
    private void showSwappingDialog() {
        String title = getLocalizedString(R.string.please_wait);
        String message = getLocalizedString(R.string.enrollment_swapping_msg);
        progressDialog = createProgressDialog(context, title, message);
        progressDialog.show();
    }

    /**
     * Dismisses the wait dialog first. A null status shows a network toast. Only codes "0" and
     * "201" count as success and close pages back to EnrollmentHomePage. Any other code shows an
     * error dialog built from add_error_msg, the class title and the response message. Example:
     * code "500", title "BIO 101", message "Full" gives "<add_error_msg> BIO 101 : Full".
     */
    private void handleSwapResult(@NonNull EnrollmentClass fromClass, @Nullable EnrollStatus resp) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        // The field is cleared whether or not the dialog was still showing, so a later swap
        // creates a fresh one.
        progressDialog = null;

        if (resp == null) {
            Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        } else {
            String respCode = resp.responseCode;
            String respMessage = resp.responseMessage;

            // A null response code fails both equals checks and is reported as an error.
            if (!"0".equals(respCode) && !"201".equals(respCode)) {
                String message = getLocalizedString(R.string.add_error_msg) + " " + fromClass.classTitle + " : " + respMessage;
                showErrorDialog(message);
            } else {
                closePagesUntil(EnrollmentHomePage.class);
            }
        }
    }
    private void showErrorDialog(String message) {
        ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(message).setCancelable(false).setPositiveButton(R.string.ok));
    }

    // == View Drawing

    private static void appendSeparator(@NonNull StringBuilder sb) {
        // The separator is skipped for the first entry, so Monday and Wednesday give "Mon, Wed"
        // rather than ", Mon, Wed".
        if (sb.length() > 0) sb.append(", ");
    }

    /**
     * Only the exact string "Y" marks a day. Days are listed Monday to Sunday with short localized
     * names, and the result is null when no day is marked.
     */
    @Nullable
    private String formatMeetingDays(@NonNull ClassMeeting meeting) {
        StringBuilder sb = new StringBuilder();

        if ("Y".equals(meeting.monday))    { sb.append(getLocalizedString(R.string.monday_short)); }
        if ("Y".equals(meeting.tuesday))   { appendSeparator(sb); sb.append(getLocalizedString(R.string.tuesday_short)); }
        if ("Y".equals(meeting.wednesday)) { appendSeparator(sb); sb.append(getLocalizedString(R.string.wednesday_short)); }
        if ("Y".equals(meeting.thursday))  { appendSeparator(sb); sb.append(getLocalizedString(R.string.thursday_short)); }
        if ("Y".equals(meeting.friday))    { appendSeparator(sb); sb.append(getLocalizedString(R.string.friday_short)); }
        if ("Y".equals(meeting.saturday))  { appendSeparator(sb); sb.append(getLocalizedString(R.string.saturday_short)); }
        if ("Y".equals(meeting.sunday))    { appendSeparator(sb); sb.append(getLocalizedString(R.string.sunday_short)); }

        return sb.length() == 0 ? null : sb.toString();
    }

    /**
     * Builds a swap row for the class, marked as added (green) or removed (red)
     */
    private View buildClassRow(EnrollmentClass clazz, boolean isSelected) {
        // The meeting, room and date fields default to empty strings, so a class without meetings
        // or dates hides those lines instead of failing.
        String rowText1 = clazz.classTitle;

        String rowDay = "";
        String rowTime = "";
        String rowBld = "";
        String rowRoom = "";
        String rowStart = "";
        String rowEnd = "";
        String rowInstructors = "";

        List<ClassMeeting> meetings = clazz.classMeetings;
        if (meetings != null && !meetings.isEmpty()) {
            // Only the first meeting is shown; any later meetings are ignored.
            ClassMeeting meeting = meetings.get(0);

            rowDay = formatMeetingDays(meeting);

            // With no start time only the end time is used, with no end time only the start time;
            // spaces are stripped, so "9:00 AM-10:00 AM" becomes "9:00AM-10:00AM".
            String time = (meeting.startTime == null) ? meeting.endTime : (meeting.endTime == null) ? meeting.startTime : meeting.startTime + "-" + meeting.endTime;
            // time is null only when both the start and end times are missing.
            rowTime = time == null ? null : time.replace(" ", "");

            rowBld = meeting.buildingName;

            // The room line carries a localized label prefix, for example "Room: 204".
            if (!Utils.isStringNullOrEmpty(meeting.room)) {
                rowRoom = getLocalizedString(R.string.room_string) + ": " + meeting.room;
            }
        }

        if (!Utils.isStringNullOrEmpty(clazz.classStartDate)) {
            // A result of 0 is taken as an unparsable date, and the start line stays empty.
            long timestamp = AbstractMWResource.toEpochMillis(clazz.classStartDate);

            String dateStr = "";
            if (timestamp != 0) {
                dateStr = RETimeFormatter.dateToString(context, RETimeFormatter.Timestamp.fromMillis(timestamp));
                rowStart = getLocalizedString(R.string.enroll_startdate) + " " + dateStr;
            }
        }

        if (!Utils.isStringNullOrEmpty(clazz.classEndDate)) {
            // The end date follows the same rule: a 0 timestamp leaves rowEnd empty.
            long timestamp = AbstractMWResource.toEpochMillis(clazz.classEndDate);

            String dateStr = "";
            if (timestamp != 0) {
                dateStr = RETimeFormatter.dateToString(context, RETimeFormatter.Timestamp.fromMillis(timestamp));
                rowEnd = getLocalizedString(R.string.enroll_enddate) + " " + dateStr;
            }
        }

        StringBuilder sb = new StringBuilder();

        // Names are joined with "; " and empty names are skipped, so names A, "" and B give "A;
        // B".
        if (clazz.classInstructors != null) {
            for (ClassInstructor classInstructor : clazz.classInstructors) {
                String current = classInstructor.instructorName;

                if (Utils.isStringNullOrEmpty(current)) {
                    continue;
                }

                if (sb.length() > 0) {
                    sb.append("; ");
                }

                sb.append(current);
            }
        }

        rowInstructors = sb.toString();

        // The ImageSpan covers the single leading space, replacing it with the add or remove icon;
        // a second space then separates the icon from the title.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(" ");

        builder.setSpan(
                new ImageSpan(context, isSelected ? R.drawable.swap_add : R.drawable.swap_remove),
                builder.length() - 1,
                builder.length(),
                0
        );

        builder.append(" ").append(rowText1);

        // Inflated without a parent, because the caller adds the row to a container itself.
        View convertView = getLayoutInflater().inflate(R.layout.component_enrollment_swap_item, null);

        View itemView = convertView.findViewById(R.id.classes_list_item_id);
        // The radio is hidden, since rows on this summary page cannot be picked.
        convertView.findViewById(R.id.radio_selected_id).setVisibility(View.GONE);
        TextView tv1 = itemView.findViewById(R.id.courses_list_item_text1_id);
        TextView tv2a = itemView.findViewById(R.id.courses_list_item_text2a_id);
        TextView tv2b = itemView.findViewById(R.id.courses_list_item_text2b_id);
        TextView tv3a = itemView.findViewById(R.id.courses_list_item_text3a_id);
        TextView tv3b = itemView.findViewById(R.id.courses_list_item_text3b_id);
        TextView tv4a = itemView.findViewById(R.id.courses_list_item_text4a_id);
        TextView tv4b = itemView.findViewById(R.id.courses_list_item_text4b_id);
        TextView tv5a = itemView.findViewById(R.id.courses_list_item_text5a_id);

        tv1.setTextColor(Color.parseColor(isSelected ? "#05da00" : "#de1212"));
        tv1.setText(builder);

        // The day and time appear together only when both are present; the building and room below
        // follow the same rule.
        if (Utils.isStringNullOrEmpty(rowDay) || Utils.isStringNullOrEmpty(rowTime)) {
            tv2a.setVisibility(View.GONE);
            tv2b.setVisibility(View.GONE);
        } else {
            tv2a.setText(rowDay);
            tv2b.setText(rowTime);
            tv2a.setVisibility(View.VISIBLE);
            tv2b.setVisibility(View.VISIBLE);
        }

        if (Utils.isStringNullOrEmpty(rowBld) || Utils.isStringNullOrEmpty(rowRoom)) {
            tv3a.setVisibility(View.GONE);
            tv3b.setVisibility(View.GONE);
        } else {
            tv3a.setText(rowBld);
            tv3b.setText(rowRoom);
            tv3a.setVisibility(View.VISIBLE);
            tv3b.setVisibility(View.VISIBLE);
        }

        // Start and end use INVISIBLE rather than GONE, so each keeps its half of the line when
        // the other is missing.
        if (Utils.isStringNullOrEmpty(rowStart)) {
            tv4a.setVisibility(View.INVISIBLE);
        } else {
            tv4a.setText(rowStart);
            tv4a.setVisibility(View.VISIBLE);
        }
        if (Utils.isStringNullOrEmpty(rowEnd)) {
            tv4b.setVisibility(View.INVISIBLE);
        } else {
            tv4b.setText(rowEnd);
            tv4b.setVisibility(View.VISIBLE);
        }
        // Instructors get a localized label prefix; the line is removed when no names remain after
        // filtering.
        if (Utils.isStringNullOrEmpty(rowInstructors)) {
            tv5a.setVisibility(View.GONE);
        } else {
            tv5a.setText(getLocalizedString(R.string.enroll_instructors) + " " + rowInstructors);
            tv5a.setVisibility(View.VISIBLE);
        }

        ImageView waitingImage = convertView.findViewById(R.id.waiting_image_id);
        // The waiting icon appears only for classes that isWaitListOnly reports as waitlist-only.
        if(EnrollmentSubPage.isWaitListOnly(clazz)){
            waitingImage.setVisibility(View.VISIBLE);
        } else {
            waitingImage.setVisibility(View.GONE);
        }

        return convertView;
    }
}
