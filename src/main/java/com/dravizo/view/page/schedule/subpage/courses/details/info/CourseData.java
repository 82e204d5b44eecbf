/*
 * Gathers what the course details page shows: the course's sections, its code and name, and the
 * user's course calendars sorted by name. fetchCourseData makes two requests in a chain. It asks
 * for the school course, groups its times into sections, then asks for all user calendars, keeps
 * the course ones, and sends the filled CourseData to the callback. If either request returns
 * null, the callback gets null. The display class reads these fields and also writes the time id
 * set and the integration flag.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.info;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.view.uidatainfo.UICourseTimeChangesInfo.SchoolCourseTimeGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * CourseData contains local calendar list, course time change list,
 * and ids/names needed to load course details.
 */
public class CourseData {

    /**
     * Course calendars (terms), sorted by name by updateCourseTimes; the list object is never
     * replaced, only cleared and refilled.
     */
    @NonNull
    final List<UserCalendar> semestersList;
    @Nullable
    public String courseCode;
    @Nullable
    public String courseName;
    @Nullable
    String courseDescription;

    /**
     * Course time codes of the grouped sections, kept sorted and free of duplicates by the
     * TreeSet.
     */
    final Set<String> courseTimeCodeSet;
    /**
     * Local ids of every course time the list display last showed; CourseTimesListDisplay clears
     * and refills it on each refresh.
     */
    final Set<Integer> currentSchoolCourseTimeIdSet;

    /**
     * Set by fetchCourseData to the same local id as schoolCourseLocalId, and passed to the row
     * click callback.
     */
    public int schoolCourseId;
    int schoolCourseLocalId;
    SchoolCourseInfo schoolCourseInfo;

    /**
     * Recomputed on each list refresh; true when a type 10 calendar has at least one displayed
     * section, which switches off the row background and click listener.
     */
    public boolean hasIntegrationSemesterCourseTimes;
    /**
     * Sections list with their course times groups.
     */
    @NonNull
    final List<List<SchoolCourseTime>> sectionsList;

    /**
     * Creates and initializes CourseData.
     */
    public CourseData () {
        this.semestersList = new ArrayList<>();
        this.courseTimeCodeSet = new TreeSet<>();
        this.currentSchoolCourseTimeIdSet = new TreeSet<>();
        this.hasIntegrationSemesterCourseTimes = false;
        this.sectionsList = new ArrayList<>();
    }

    /**
     * Retrieves CourseData pertaining to a specific course.
     * Fetches the UserCalendar and SchoolCourse information, and consequently
     * the course's sections.
     *
     * @param _controller           The OLLController to fetch the information.
     * @param semesterCourseLocalId The local (our DB) id of the course.
     * @param _callback             Callback to deliver CourseData.
     */
    public static void fetchCourseData (@NonNull OLLController _controller,
                                        int semesterCourseLocalId,
                                        @NonNull Callback<CourseData> _callback) {

        // Only the ids, sections, calendars, code and name are filled here; courseDescription and
        // schoolCourseInfo stay unset.
        CourseData courseData = new CourseData();
        courseData.schoolCourseLocalId = semesterCourseLocalId;
        courseData.schoolCourseId = semesterCourseLocalId;

        _controller.getWebserviceAPISubController().
                getSchoolCourseById(semesterCourseLocalId,
                        new GetRequestCallBack<SchoolCourse>() {

                            @Override
                            protected void requestResult (@Nullable SchoolCourse _schoolCourse) {
                                // A missing course ends the fetch early, and the calendar request
                                // is never made.
                                if (_schoolCourse == null) {
                                    _callback.result(null);
                                } else {
                                    // Sections are built before the calendar request, so they are
                                    // already in place when the second callback fills in the rest.
                                    updateSections(courseData, _schoolCourse);
                                    _controller.getWebserviceAPISubController().
                                            getAllUserCalendars(new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {

                                                @Override
                                                protected void requestResult (@Nullable ResourcesListResource<UserCalendar> _calendarsList) {
                                                    CourseData result;

                                                    // A failed calendar request drops the whole result,
                                                    // even though the sections were already built.
                                                    if (_calendarsList == null) {
                                                        result = null;
                                                    } else {
                                                        List<UserCalendar> semestersList = new ArrayList<>();
                                                        for (UserCalendar calendar : _calendarsList.resourcesList) {
                                                            // Only calendars that UserCalendar.isCoursesCalendar
                                                            // accepts by type become semesters.
                                                            if (UserCalendar.isCoursesCalendar(calendar.type)) {
                                                                semestersList.add(calendar);
                                                            }
                                                        }
                                                        updateCourseTimes(courseData, _schoolCourse, semestersList);
                                                        result = courseData;

                                                    }
                                                    _callback.result(result);
                                                }
                                            });
                                }
                            }
                        });
    }

    /**
     * Updates course time change list as well as calendar list information.
     *
     * @param courseData     The course data instance to update content for.
     * @param _schoolCourse  SchoolCourse resource to get course time changes from.
     * @param _calendarsList List of terms (calendars).
     */
    private static void updateCourseTimes (@NonNull CourseData courseData,
                                           @NonNull SchoolCourse _schoolCourse,
                                           @NonNull List<UserCalendar> _calendarsList) {

        courseData.semestersList.clear();
        courseData.semestersList.addAll(_calendarsList);
        // Sorts by name in place. A null calendar sorts before any other, and two references to
        // the same object compare as equal without reading the name.
        Collections.sort(courseData.semestersList, new Comparator<UserCalendar>() {

            @Override
            public int compare (UserCalendar lhs, UserCalendar rhs) {
                if (lhs == rhs) {
                    return 0;
                }

                if (lhs == null) {
                    return -1;
                }

                if (rhs == null) {
                    return +1;
                }

                return lhs.name.compareTo(rhs.name);
            }
        });
        // Code and name come from the course resource, and they are set only after the calendar
        // request succeeds.
        courseData.courseCode = _schoolCourse.course_code;
        courseData.courseName = _schoolCourse.course_name;
    }

    /**
     * Sets the course sections using the specified SchoolCourse resource.
     *
     * @param courseData The course data instance to update content for.
     * @param schoolCourse    SchoolCourse instance to fetch times from.
     */
    private static void updateSections (CourseData courseData,
                                        SchoolCourse schoolCourse) {
        // Both collections are cleared first, so a second call replaces the old sections instead
        // of adding to them.
        courseData.sectionsList.clear();
        courseData.courseTimeCodeSet.clear();

        if (schoolCourse != null && !schoolCourse.time_info.isEmpty()) {
            Map<SchoolCourseTimeGroup, List<SchoolCourseTime>> schoolCourseTimeMap = new HashMap<>();
            for (SchoolCourseTime schoolCourseTime : schoolCourse.time_info) {
                if (schoolCourseTime.added_user_id != 0) {
                    //only add to list if not custom
                    continue;
                }
                // Times whose SchoolCourseTimeGroup objects are equal under equals/hashCode share
                // one list. For example, three times where two fall into the same group give two
                // sections.
                SchoolCourseTimeGroup group = new SchoolCourseTimeGroup(schoolCourseTime);
                List<SchoolCourseTime> schoolCourseTimeList = schoolCourseTimeMap.get(group);
                if (schoolCourseTimeList == null) {
                    schoolCourseTimeList = new ArrayList<>();
                    schoolCourseTimeMap.put(group, schoolCourseTimeList);
                }
                schoolCourseTimeList.add(schoolCourseTime);
            }

            // Groups are put in their natural (Comparable) order, so the sections come out in a
            // stable order instead of HashMap order.
            List<SchoolCourseTimeGroup> sortedGroups = new ArrayList<>(schoolCourseTimeMap.keySet());
            Collections.sort(sortedGroups);

            for (SchoolCourseTimeGroup schoolCourseTimeGroup : sortedGroups) {
                List<SchoolCourseTime> schoolCourseTimeList = schoolCourseTimeMap.get(schoolCourseTimeGroup);
                courseData.sectionsList.add(schoolCourseTimeList);
                // Each sorted group adds one section list and its course time code. Two groups
                // with the same code add two sections but only one code to the set.
                courseData.courseTimeCodeSet.add(schoolCourseTimeGroup.courseTimeCode);
            }
        }
    }
}
