/*
 * Fills the course details ListView with a header row, term title rows and one row per section,
 * all from a shared CourseData. The constructor binds an adapter whose items are of three kinds:
 * header params, plain String term names, and private CourseListElement rows. Each kind maps to
 * its own view type and UI block. refreshListAdapterCoursesRun rebuilds the items, puts type 10
 * calendars first, and writes the shown time ids and the integration flag back into CourseData.
 * The static updateCourseTimeView fills a calendar event view holder for one section's times, and
 * it reads that flag to decide whether the row is clickable.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.info;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.uicomponents.uiblock.UIBCourseInfoHeaderListItem;
import com.dravizo.view.uicomponents.uiblock.UIBCourseTimeListItem;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitle;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This subpage is for individual school course displays.
 * It displays a list of time slots for the event.
 */

class CourseTimesListDisplay {

    @NonNull
    private final OLLController controller;
    @NonNull
    private final MainView mainView;
    /**
     * May be null; it is only passed on to SchoolCourseInfoSubPage.actionEditClassTimeButton when
     * a section row is clicked.
     */
    @Nullable
    private final SchoolCourseInfoSubPage parentPage;
    @NonNull
    private final CourseData courseData;
    @NonNull
    private final OLLArrayAdapter<Object> coursesListAdapter;

    CourseTimesListDisplay (@NonNull MainView _mainView,
                            @Nullable SchoolCourseInfoSubPage parentPage,
                            @NonNull View inflatedView,
                            @NonNull CourseData _courseData) {

        this.mainView = _mainView;
        this.controller = _mainView.getController();
        this.courseData = _courseData;
        this.parentPage = parentPage;

        // The adapter is created before it is attached, and it stays empty until
        // refreshListAdapterCoursesRun is called.
        this.coursesListAdapter = this.createCoursesListAdapter();

        ListView myView                = (ListView) inflatedView.findViewById(R.id.subpage_school_course_info_main_listview);
        myView.setAdapter(this.coursesListAdapter);

    }

    @NonNull
    private OLLArrayAdapter<Object> createCoursesListAdapter () {

        // The simple_list_item_1 layout is given to the base adapter, but every row view is built
        // by ollGetView from UI blocks.
        return new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

            @Override
            protected boolean ollIsEnabled (int position) {
                // Returns false for every position; the section rows handle their clicks through
                // their own listeners instead.
                return false;
            }

            @Override
            public int getViewTypeCount () {
                // Must match the range getItemViewType returns (0 to 2), so the ListView only
                // hands each row a convertView of its own kind.
                return 3;
            }

            @Override
            public int getItemViewType (int position) {
                // Row order comes from the item's class: 0 for a section row, 1 for the header,
                // and 2 for anything else, which here means the String term names.
                Object o = this.getItem(position);
                if (o instanceof CourseListElement) {
                    return 0;
                }
                else if (o instanceof UIBCourseInfoHeaderListItem.Params) {
                    return 1;
                }
                else {
                    return 2;
                }
            }

            @Override
            protected boolean ollHasCustomClickListeners (int position) {
                // Do not want the ListView to handle the active state of items or handle the selection render
                return true;
            }

            @Override
            @NonNull
            public View ollGetView (int position, View convertView, ViewGroup parent) {

                Object data = this.getItem(position);
                // Depending on the item view type, inflate the right UIBlock
                if (data instanceof CourseListElement) {
                    MainActivity activity = controller.getMainActivity();
                    final CourseListElement cle = (CourseListElement) data;

                    // The section label is only built when a name exists. For example, a section
                    // named 4210R becomes the "section" string resource, a space, then 4210R.
                    String sectionText = null;
                    if (! Utils.isStringNullOrEmpty(cle.sectionName)) {
                        sectionText = activity.getString(R.string.section) + (" " + cle.sectionName);
                    }

                    UIBCourseTimeListItem.Params params = new UIBCourseTimeListItem.Params(activity);
                    params.setCourseData(courseData)
                            .setTermColorString(cle.calendarColorString)
                            .setSectionName(sectionText)
                            .setSectionType(cle.sectionType);
                    params.setCourseTimes(cle.times).
                            setCourseReferenceNumber(cle.courseReferenceNumber).
                            setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

                                @Override
                                public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
                                    // A click opens the class time editor for this row's calendar
                                    // and times, then reports schoolCourseId to the analytics
                                    // callback.
                                    SchoolCourseInfoSubPage.actionEditClassTimeButton(mainView, parentPage, courseData, cle.calendarId, cle.calendarName, cle.times);
                                    callback.onUIActionCompleted(courseData.schoolCourseId);
                                }
                            });
                    return UIBlocksContainer.getAsViewHolder(activity, params, convertView).getInflatedView();
                }
                else if (data instanceof UIBCourseInfoHeaderListItem.Params) {
                    // The header item is already a params object, so it is passed straight to the
                    // UI block container.
                    return UIBlocksContainer.getAsViewHolder(CourseTimesListDisplay.this.controller.getMainActivity(), (UIBCourseInfoHeaderListItem.Params) data, convertView).getInflatedView();
                }
                else {
                    // Term names are stored as Strings, and toString gives the title text.
                    UIBListSectionTitle.Params params = new UIBListSectionTitle.Params(CourseTimesListDisplay.this.controller.getMainActivity()).
                            setTitleText(data.toString());

                    return UIBlocksContainer.getAsViewHolder(CourseTimesListDisplay.this.controller.getMainActivity(), params, convertView).getInflatedView();
                }
            }
        };
    }

    /**
     * Updates the course timeview with information from the course info page

     * @param courseData             The data specific to the course being processed
     * @param calendarEventViewHolder The element of the course time to be updated
     * @param calendarName            The name of the calendar that has the course
     * @param sectionName             The name of the course section that is being updated
     * @param schoolCourseTimeList    The array of course times for the course and/or section
     */
    static void updateCourseTimeView (@NonNull OLLController _controller,
                                      @NonNull CourseData courseData,
                                      @NonNull CalendarEventDisplay.CalendarEventViewHolder calendarEventViewHolder,
                                      @Nullable String calendarName,
                                      @Nullable String sectionName,
                                      @NonNull List<SchoolCourseTime> schoolCourseTimeList,
                                      OLLAOnClickListener listener) {
        // Title rules: with no calendar name the generic class title is shown. With no section
        // name only the calendar name is shown. Otherwise both are joined, for example "4210R -
        // Fall".
        if (calendarName == null) {
            calendarEventViewHolder.titleTextView.setText(R.string.class_title);
        }
        else {
            if (Utils.isStringNullOrEmpty(sectionName)) {
                calendarEventViewHolder.titleTextView.setText(calendarName);
            }
            else {
                calendarEventViewHolder.titleTextView.setText(sectionName + " - " + calendarName);
            }
        }

        boolean ongoingDate = false;
        calendarEventViewHolder.rootView.setVisibility(View.VISIBLE);

        // Each time's day code is turned into a Gregorian day code, in the same order as the
        // times, for the short time string below.
        List<Integer> schoolCourseTimeGregorianCodeList = new ArrayList<>();
        for (SchoolCourseTime schoolCourseTime : schoolCourseTimeList) {
            schoolCourseTimeGregorianCodeList.add(UserEvent.getGregorianCodeFromDayCode(schoolCourseTime.day_of_week));
            // day code -1 marks an ongoing course time
            if (schoolCourseTime.day_of_week == -1) {
                ongoingDate = true;
            }
        }

        // The info area is hidden and its text cleared when the time list gives no period string,
        // so a recycled holder shows no stale text.
        String timePeriodString = UICourseTimeChangesInfo.schoolCourseTimeListToTimePeriodString(_controller.getMainActivity(), schoolCourseTimeList);
        if (Utils.isStringNullOrEmpty(timePeriodString)) {
            calendarEventViewHolder.infoTextContainer.setVisibility(View.GONE);
            calendarEventViewHolder.infoTextTextView.setText("");
        }
        else {
            calendarEventViewHolder.infoTextContainer.setVisibility(View.VISIBLE);
            calendarEventViewHolder.infoTextTextView.setText(timePeriodString);
        }
        // This short time string is replaced by the "ongoing" text further down if any time has
        // day code -1.
        calendarEventViewHolder.timeTextView.setText(UICourseTimeChangesInfo.schoolCourseTimeListToShortString(_controller.getMainActivity(), schoolCourseTimeList, schoolCourseTimeGregorianCodeList));

        // With no times there is nothing to read location, coordinates or instructor from, so all
        // three areas are hidden.
        if (schoolCourseTimeList.isEmpty()) {

            calendarEventViewHolder.directionsButton.setVisibility(View.GONE);
            calendarEventViewHolder.locationContainer.setVisibility(View.GONE);
            calendarEventViewHolder.instructorContainer.setVisibility(View.GONE);

        }
        else {

            // Location, coordinates and instructor are taken from the first time only; the other
            // times in the section are not used for them.
            SchoolCourseTime time = schoolCourseTimeList.get(0);
            if (ongoingDate) {
                // Ongoing times hide the location and directions even when the first time has
                // them, but the instructor is still shown.
                calendarEventViewHolder.timeTextView.setText(R.string.ongoing);
                calendarEventViewHolder.locationContainer.setVisibility(View.GONE);
                calendarEventViewHolder.directionsButton.setVisibility(View.GONE);
            }
            else {

                final double latitude  = time.latitude;
                final double longitude = time.longitude;

                if (Utils.isStringNullOrEmpty(time.location)) {
                    calendarEventViewHolder.locationContainer.setVisibility(View.GONE);
                }
                else {
                    calendarEventViewHolder.locationContainer.setVisibility(View.VISIBLE);
                    calendarEventViewHolder.locationTextView.setText(time.location);
                }

                // The directions button is shown unless both coordinates are exactly 0. For
                // example, latitude 0 with longitude 12.5 still shows it.
                if (! (latitude == 0 && longitude == 0)) {
                    calendarEventViewHolder.directionsButton.setVisibility(View.VISIBLE);
                    calendarEventViewHolder.directionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLASS_TIMES_CLASSTIME_DIRECTIONS) {

                        @Override
                        public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
                            _controller.startDirectionsIntent(latitude, longitude);
                            callback.onUIActionCompleted();
                        }
                    });
                }
                else {
                    calendarEventViewHolder.directionsButton.setVisibility(View.GONE);
                }
            }
            if (! Utils.isStringNullOrEmpty(time.instructor_name)) {
                calendarEventViewHolder.instructorContainer.setVisibility(View.VISIBLE);
                calendarEventViewHolder.instructorTextView.setText(time.instructor_name);
            }
            else {
                calendarEventViewHolder.instructorContainer.setVisibility(View.GONE);
            }
        }

        // When an integration calendar has times, the background is removed and the listener is
        // not attached. Otherwise the row gets the light square background and the given click
        // listener.
        if (courseData.hasIntegrationSemesterCourseTimes) {
            calendarEventViewHolder.rootView.setBackgroundDrawable(null);
        }
        else {
            OLLRFBGDrawable.createSquareLightBgNoBorder(calendarEventViewHolder.rootView);
            calendarEventViewHolder.rootView.setOnClickListener(listener);
        }
    }

    /**
     * Creates a display of course data, including course name, course code, and
     * section info, and adds them to the view for display.
     */
    void refreshListAdapterCoursesRun () {

        // The adapter and the shown time id set are both cleared, so after this call they hold
        // only what this pass adds.
        this.coursesListAdapter.clear();
        courseData.currentSchoolCourseTimeIdSet.clear();

        // The header is always the first item, even when there are no sections.
        this.coursesListAdapter.add(new UIBCourseInfoHeaderListItem.Params(controller.getMainActivity()).
                setCourseCode(courseData.courseCode).
                setCourseName(courseData.courseName).
                setCourseDescription(courseData.courseDescription));

        UICourseTimeChangesInfo uiCourseTimesInfo = new UICourseTimeChangesInfo();
        // Sections come from schoolCourseInfo.course time info when that is set; otherwise the
        // UICourseTimeChangesInfo stays empty.
        if ((courseData.schoolCourseInfo != null) && (courseData.schoolCourseInfo.course != null)) {
            uiCourseTimesInfo.addSchoolCourseTimeList(courseData.schoolCourseInfo.course.time_info);
        }


        // calendar type 10 is an integration calendar
        List<UserCalendar> integrationList   = new ArrayList<>();
        List<UserCalendar> nonIntegrationList = new ArrayList<>();
        // Splits the name-sorted semesters into two lists so integration calendars come first and
        // each part keeps its name order. For example, Fall, Sync (type 10), Winter becomes Sync,
        // Fall, Winter.
        for (UserCalendar semester : courseData.semestersList) {
            if (semester.type == 10) {
                integrationList.add(semester);
            }
            else {
                nonIntegrationList.add(semester);
            }
        }

        // The flag is reset before the loop, so it only reflects calendars that have sections in
        // this pass.
        courseData.hasIntegrationSemesterCourseTimes = false;
        List<UserCalendar> sortedSemesterList = new ArrayList<>();
        sortedSemesterList.addAll(integrationList);
        sortedSemesterList.addAll(nonIntegrationList);

        for (UserCalendar semester : sortedSemesterList) {

            final int             calendarId  = semester.local_id;
            // Sections for this calendar are looked up by its local id. A calendar with none adds
            // no rows and no title.
            List<List<SchoolCourseTime>> displayList = uiCourseTimesInfo.getListOfList(controller.getMainActivity(), calendarId);

            final boolean isIntegration = (semester.type == 10);
            if (isIntegration && !displayList.isEmpty()) {
                courseData.hasIntegrationSemesterCourseTimes = true;
            }

            // Reset for each semester, so every semester with at least one section gets one title
            // row, placed before its first section.
            String prevCalendarName = null;
            for (List<SchoolCourseTime> sectionTimeList : displayList) {

                if (! Utils.isObjectsEqual(prevCalendarName, semester.name)) {
                    prevCalendarName = semester.name;
                    this.coursesListAdapter.add(semester.name);
                }

                // A null or empty section list leaves the name, type and reference number null,
                // but the row is still added.
                SchoolCourseTime time = null;
                if ((sectionTimeList != null) && (! sectionTimeList.isEmpty())) {
                    time = sectionTimeList.get(0);
                }

                String sectionName          = (time == null? null : time.section_name);
                String sectionType          = (time == null? null : UICourseTimeChangesInfo.getSectionTypeString(controller.getMainActivity(), time.section_type));
                String courseReferenceNumber = (time == null? null : time.external_course_id);
                // noinspection ConstantConditions
                CourseListElement cle = new CourseListElement(
                        semester.local_id,
                        semester.name,
                        semester.color,
                        sectionName,
                        sectionType,
                        courseReferenceNumber,
                        sectionTimeList
                );
                this.coursesListAdapter.add(cle);

                // Records the local id of every time shown, across all semesters.
                if (sectionTimeList != null) {
                    for (SchoolCourseTime sct : sectionTimeList) {
                        courseData.currentSchoolCourseTimeIdSet.add(sct.local_id);
                    }
                }
            }
        }

        // The adapter is told about the change once, after all items are added.
        this.coursesListAdapter.notifyDataSetChanged();
    }

    /**
     * Holds the data for one section row: the term's id, name and color, the section's name, type
     * and reference number, and its times. The row view and its click handler read these values.
     */
    private static final class CourseListElement {

        /**
         * the calendar (term) id for the course time changes in this object
         */
        final Integer calendarId;
        final String calendarName;
        final String calendarColorString;
        final String sectionName;
        final String sectionType;
        final String courseReferenceNumber;
        final List<SchoolCourseTime> times;

        /**
         * sets the variables of the course time info to be displayed in the
         * listview for the course details
         *
         * @param calendarId             calendar id for the course time changes(term)
         *
         * @param calendarName           calendar name for the course time changes(term)
         *
         * @param calendarColorString    calendar color of the term

         * @param sectionName            section name of the course time changes (e.g. "4210R")
         *
         * @param sectionType            section type of the course time changes (e.g. "Laboratory")
         *
         * @param courseReferenceNumber  the course reference number for the course time change

         * @param times                  list of course times for the course time changes
         */
        CourseListElement (
                Integer          calendarId,
                String           calendarName,
                String           calendarColorString,
                String           sectionName,
                String           sectionType,
                String           courseReferenceNumber,
                List<SchoolCourseTime> times) {

            this.calendarId             = calendarId;
            this.calendarName           = calendarName;
            this.calendarColorString    = calendarColorString;
            this.sectionName            = sectionName;
            this.sectionType            = sectionType;
            this.courseReferenceNumber  = courseReferenceNumber;
            this.times                  = times;
        }
    }
}
