/*
 * Shows the exam times passed in at construction, each with an add or a remove button depending on
 * whether it is already in the user's schedule. refreshUI loads all exam-time events from the
 * schedule manager and stores their extra_id values in currentDBExamTimesIdSet; each row checks
 * its exam time's id against that set when drawn. The add and remove actions call the schedule
 * manager and then refreshUI again, so the buttons flip once the new data arrives. initComponents
 * must create and attach the adapter before calling refreshUI, because the refresh callback
 * notifies that adapter.
 */
package com.dravizo.view.page.schedule.subpage.courses.details;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class SchoolCourseExamTimesSubPage extends AbstractSubPage {

    /**
     * Stored as passed; the adapter is built over this same list reference.
     */
    @NonNull
    private final List<SchoolCourseExamTime> examTimesList;
    /**
     * IDs of the exam times currently in the schedule, taken from each event's extra_id. It is
     * rebuilt on every refresh and is empty until the first refresh finishes, so until then every
     * row shows its add button.
     */
    private final Set<Integer> currentDBExamTimesIdSet = new TreeSet<>();

    private OLLArrayAdapter<SchoolCourseExamTime> timesListAdapter;


    public SchoolCourseExamTimesSubPage(MainView mainView, @NonNull List<SchoolCourseExamTime> examTimesList) {
        super(mainView);

        this.examTimesList = examTimesList;
    }


    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.SCHOOL_COURSE_EXAM_TIMES;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_school_course_exam_times;
    }

    @Override
    public void initComponents(View view) {
        // The title uses only the first entry's course code; an empty list gives an empty code, so
        // the title string still formats.
        String courseCode = this.examTimesList.isEmpty() ? "" : this.examTimesList.get(0).course_code;
        this.setTitleComponentText(this.controller.getMainActivity().getString(R.string.x_exams, courseCode));

        ListView listView = view.findViewById(R.id.subpage_school_course_exam_times_listview);
        this.timesListAdapter = this.createSchoolCourseExamTimesAdapter();
        listView.setAdapter(this.timesListAdapter);

        this.refreshUI();
    }


    @Override
    public void refreshUI() {
        // The wait view stays up until the schedule's exam events arrive and the set has been
        // rebuilt.
        this.setWaitViewVisible(true);
        this.controller.getScheduleManager().getAllExamTimes(new CallbackNN<List<UserEvent>>() {
            @Override
            public void result(@NonNull final List<UserEvent> userEvents) {
                // The set and the adapter are updated together on the UI thread, so rows redrawn
                // by notifyDataSetChanged read the finished set.
                SchoolCourseExamTimesSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Clearing first drops the IDs of exam times removed since the last
                        // refresh.
                        SchoolCourseExamTimesSubPage.this.currentDBExamTimesIdSet.clear();
                        //map to set
                        for (UserEvent ue : userEvents) {
                            SchoolCourseExamTimesSubPage.this.currentDBExamTimesIdSet.add(ue.extra_id);
                        }
                        SchoolCourseExamTimesSubPage.this.timesListAdapter.notifyDataSetChanged();
                        SchoolCourseExamTimesSubPage.this.setWaitViewVisible(false);
                    }
                });
            }
        });
    }

    private OLLArrayAdapter<SchoolCourseExamTime> createSchoolCourseExamTimesAdapter() {

        return new OLLArrayAdapter<SchoolCourseExamTime>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, this.examTimesList) {
            @NonNull
            @Override
            public View ollGetView(int position, View convertView, ViewGroup parent) {

                final SchoolCourseExamTime courseDetailListElement = this.getItem(position);

                // A holder is inflated and attached only for new views; recycled views already
                // carry their holder in the tag.
                if (convertView == null) {
                    convertView = AndroidUtils.getLayoutInflaterFromContext(SchoolCourseExamTimesSubPage.this.controller.getMainActivity()).inflate(R.layout.subpage_school_course_exam_time_list_element, parent, false);
                    convertView.setTag(new SchoolCourseExamTimeViewHolder(convertView));
                }
                SchoolCourseExamTimeViewHolder viewHolder = (SchoolCourseExamTimeViewHolder) convertView.getTag();

                viewHolder.titleTextView.setText(courseDetailListElement.course_name);
                viewHolder.sectionTextView.setText(SchoolCourseExamTimesSubPage.this.controller.getMainActivity().getString(R.string.section_x_exam, courseDetailListElement.section_name));
                viewHolder.detailsTextView.setText(SchoolCourseExamTimesSubPage.this.getExamTimeDescriptionString(courseDetailListElement));

                // An end_time of -1 means no end, so only the start date-time is shown; otherwise
                // the text reads as the start date-time, then " - ", then the end's time of day.
                String endTimePartOfDateTime = (courseDetailListElement.end_time == -1) ? "" : (" - " + RETimeFormatter.timeOfDayToString(SchoolCourseExamTimesSubPage.this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(courseDetailListElement.end_time)));
                viewHolder.timeTextView.setText(RETimeFormatter.dateTimeToString(SchoolCourseExamTimesSubPage.this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(courseDetailListElement.start_time)) + endTimePartOfDateTime);

                // A null or empty location falls back to a placeholder string.
                if (Utils.isStringNullOrEmpty(courseDetailListElement.location)) {
                    viewHolder.locationTextView.setText(SchoolCourseExamTimesSubPage.this.controller.getMainActivity().getString(R.string.location_not_available));
                } else {
                    viewHolder.locationTextView.setText(courseDetailListElement.location);
                }

                // Both buttons have their visibility set in each branch, because a recycled row
                // may still show the other state.
                if (SchoolCourseExamTimesSubPage.this.isExamTimeInSchedule(courseDetailListElement.id)) {
                    //the event is currently in a schedule -> setting up remove from schedule options

                    viewHolder.addButton.setVisibility(View.GONE);
                    viewHolder.removeButton.setVisibility(View.VISIBLE);
                    viewHolder.removeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REMOVE_BUTTON) {
                        @Override
                        public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallback) {
                            SchoolCourseExamTimesSubPage.this.actionRemoveExamTimeFromSchedule(courseDetailListElement);
                            // The action is reported complete as soon as the request has been
                            // made; the button change arrives later, with the asynchronous
                            // refresh.
                            uiActionListenerCallback.onUIActionCompleted();
                        }
                    });

                } else {
                    //the event is currently NOT in a schedule -> setting up add to schedule options
                    viewHolder.addButton.setVisibility(View.VISIBLE);
                    viewHolder.addButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EXAM_TIME_ADD_BUTTON) {
                        @Override
                        public void onClickImpl(View view, OLLAUIActionListenerCallback uiActionListenerCallback) {
                            SchoolCourseExamTimesSubPage.this.actionAddExamTimeToSchedule(courseDetailListElement);
                            uiActionListenerCallback.onUIActionCompleted();
                        }
                    });
                    viewHolder.removeButton.setVisibility(View.GONE);
                }
                return convertView;
            }
        };
    }


    /**
     * Puts the instructor and the name_start/name_end fields into one localized string, used both
     * for the row details and for the details saved with an added exam.
     */
    private String getExamTimeDescriptionString(SchoolCourseExamTime examTime) {
        return this.controller.getMainActivity().getString(R.string.instructor_x_names_y_z, examTime.instructor_name, examTime.name_start, examTime.name_end);
    }


    private void actionAddExamTimeToSchedule(SchoolCourseExamTime examTime) {

        // The saved details read as the section label, then the section name, " | " and the shared
        // description. The event title uses the same x_exams format as the page title.
        final String detailsString = SchoolCourseExamTimesSubPage.this.controller.getMainActivity().getString(R.string.section) + " " + examTime.section_name + " | " + this.getExamTimeDescriptionString(examTime);

        this.controller.getScheduleManager().applySchoolCourseExamTimeAdd(examTime, this.controller.getMainActivity().getString(R.string.x_exams, examTime.course_code), detailsString);


        // The toast is shown right after the request is made, before the refresh reloads the
        // schedule.
        AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.added_to_schedule);

        //update the ui to reflect the changes
        this.refreshUI();
    }

    /**
     * Removes an exam time from the current schedule
     *
     * @param examTime the exam time to be removed
     */
    private void actionRemoveExamTimeFromSchedule(@NonNull SchoolCourseExamTime examTime) {
        // Removal takes only the exam time id, the same id each row tests against the set.
        this.controller.getScheduleManager().applySchoolCourseExamTimeRemove(examTime.id);

        AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.removed_from_schedule);

        //update the ui to reflect the changes
        this.refreshUI();
    }

    /**
     * Reflects the last completed refresh, not the schedule's live state.
     */
    private boolean isExamTimeInSchedule(int examTimeId) {
        return this.currentDBExamTimesIdSet.contains(examTimeId);
    }


    /**
     * Caches a row's view lookups so that findViewById runs once per inflated row, not on every
     * bind.
     */
    private static final class SchoolCourseExamTimeViewHolder {
        final TextView titleTextView;
        final TextView sectionTextView;
        final TextView detailsTextView;
        final TextView timeTextView;
        final TextView locationTextView;

        final View addButton;
        final View removeButton;

        SchoolCourseExamTimeViewHolder(View rootView) {
            this.titleTextView = rootView.findViewById(R.id.subpage_school_course_exam_time_list_element_title_text);
            this.sectionTextView = rootView.findViewById(R.id.subpage_school_course_exam_time_list_element_section_text);
            this.detailsTextView = rootView.findViewById(R.id.subpage_school_course_exam_time_list_element_details_text);
            this.timeTextView = rootView.findViewById(R.id.subpage_school_course_exam_time_list_element_time_text);
            this.locationTextView = rootView.findViewById(R.id.subpage_school_course_exam_time_list_element_location_text);
            this.addButton = rootView.findViewById(R.id.subpage_school_course_exam_time_list_element_add_button);
            this.removeButton = rootView.findViewById(R.id.subpage_school_course_exam_time_list_element_remove_button);
        }
    }
}
