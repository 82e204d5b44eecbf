/*
 * Turns a flat list of course entries into adapter rows grouped under term section titles, keeping
 * either only current terms or only past ones. addCourseInfoToAdapter sorts the entries with
 * SCI_COMPARATOR and groups them by calendar id in that order. It then orders the calendars with
 * one of two start-time comparators built on compareTermUserCalendars, and adds a title per
 * calendar followed by its course rows. It returns the ids of the courses it listed, which the
 * caller compares with its own count.
 */
package com.dravizo.view.page.schedule.subpage.courses.browse;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.view.MainView;
import com.dravizo.view.page.schedule.subpage.courses.details.SchoolCourseHomeSubPage;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBListItemWithFlatIcon;
import com.dravizo.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class CoursesListingDisplay
{

    /**
     * Works on a sorted copy, so the caller's list keeps its order. Entries without a course or a
     * calendar are skipped, so they are never shown and their ids are not returned. The returned
     * set holds each listed course id once.
     */
    static Set<Integer> addCourseInfoToAdapter(@NonNull final MainView mainView, @NonNull final OLLUIBlockArrayAdapter mainListAdapter, final @NonNull List<SchoolCourseInfo> sCourseInfo, @NonNull TermsFiltering filtering)
    {
        Set<Integer> ids = new TreeSet<>();
        List<SchoolCourseInfo> sortedTermCoursesList = new ArrayList<>(sCourseInfo);
        Collections.sort(sortedTermCoursesList, SCI_COMPARATOR);

        final OLLController controller = mainView.getController();

        // User calendar ID to course list
        Map<Integer, List<SchoolCourseInfo>> termCoursesMap = new HashMap<>();

        List<UserCalendar> userCalendars = new ArrayList<>();

        // Read once, so every calendar is judged against the same instant.
        long currentTime = System.currentTimeMillis();

        for (SchoolCourseInfo sci : sortedTermCoursesList)
        {
            if (sci.course == null)
            {
                continue;
            }

            UserCalendar calendar = sci.calendar;
            if (calendar == null)
            {
                continue;
            }

            // A calendar whose active-until time equals or precedes now counts as past. Example: a
            // calendar active until one second ago is dropped under CURRENT_ONLY and kept under
            // PREVIOUS_ONLY.
            if (filtering == TermsFiltering.CURRENT_ONLY && currentTime >= calendar.getActiveUntilValueMillis())
            {
                // Calendar course is in the past, and filtering is only current
                continue;
            }

            if (filtering == TermsFiltering.PREVIOUS_ONLY && currentTime < calendar.getActiveUntilValueMillis())
            {
                // Calendar course is not in the past, and filtering is only previous
                continue;
            }

            // The first course seen for a calendar creates its list and records the calendar. Each
            // calendar therefore appears once, with its courses in sorted order.
            List<SchoolCourseInfo> calendarCourses = termCoursesMap.get(calendar.id);
            if (calendarCourses == null)
            {
                calendarCourses = new ArrayList<>();
                termCoursesMap.put(calendar.id, calendarCourses);
                userCalendars.add(calendar);
            }

            calendarCourses.add(sci);
        }

        // Past terms are shown with the newest start first, and current terms with the oldest
        // start first.
        Collections.sort(userCalendars, filtering == TermsFiltering.PREVIOUS_ONLY ?
                CoursesListingDisplay.USER_CALENDAR_DESCENDING_START_COMPARATOR :
                CoursesListingDisplay.USER_CALENDAR_ASCENDING_START_COMPARATOR
        );

        for (UserCalendar userCalendar : userCalendars)
        {
            // Section title for the calendar
            mainListAdapter.add(new UIBListSectionTitle.Params(controller.getMainActivity()).
                    setTitleText(userCalendar.name));

            // Course list
            List<SchoolCourseInfo> calendarCourses = termCoursesMap.get(userCalendar.id);
            for (final SchoolCourseInfo sci : calendarCourses)
            {
                final SchoolCourse course = sci.course;
                if (course == null)
                {
                    continue;
                }

                ids.add(course.id);

                // Each row takes its calendar's color, with the app branding color passed as the
                // fallback.
                Integer iconColor = AndroidUtils.parseColor(sci.calendar == null ? null : sci.calendar.color, AppBranding.getBrandingColorForUIControl(controller.getMainActivity()));

                mainListAdapter.add(new UIBListItemWithFlatIcon.Params(controller.getMainActivity()).
                        setIconImageResId(R.drawable.ic_profile_courses).
                        setIconColor(iconColor).
                        setTitleText(course.course_name).
                        setDescriptionText(course.course_code).
                        setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION)
                        {
                            @Override
                            public void onClickImpl(View v, OLLAUIActionListenerCallback afterTerminationCallback)
                            {
                                // The course is captured per row, so each click opens the course
                                // of that row.
                                mainView.openPage(new SchoolCourseHomeSubPage(mainView, course.id));
                                afterTerminationCallback.onUIActionCompleted();
                            }
                        })
                );
            }
        }

        return ids;
    }

    /**
     * @param a             First user calendar
     * @param b             Second user calendar
     * @param startAscOrder Specifies if the comparison should be in ascending start order. If false, the
     *                      comparison will be in descending start order.
     * @return Ascending/descending start order comparison (based if startAscOrder is true or false).
     * Calendars with the same start are ordered by name; otherwise ongoing calendars come first in either order.
     */
    private static int compareTermUserCalendars(UserCalendar a, UserCalendar b, boolean startAscOrder)
    {
        // Null sorts first. Equal start times fall back to the name. Otherwise an ongoing calendar
        // wins over one that is not; when both or neither are ongoing, the start time decides.
        if (a == b)
        {
            return 0;
        }

        if (a == null)
        {
            return -1;
        }

        if (b == null)
        {
            return 1;
        }

        // The sign flip reverses only the start order; ties on start fall back to ascending name
        // order in both directions. Example, ascending: starts of 100 and 200 with neither ongoing
        // give -1, so the first sorts ahead, while descending gives 1. If the later one is ongoing
        // and the earlier is not, the ongoing one comes first either way.
        int timeCompare = (startAscOrder ? 1 : -1) * Long.valueOf(a.active_from).compareTo(b.active_from);
        if (timeCompare == 0)
        {
            return a.name.compareTo(b.name);
        }

        boolean gA = a.isOnGoing();
        boolean gB = b.isOnGoing();

        if (gA && !gB)
        {
            return -1;
        }
        if (gB && !gA)
        {
            return 1;
        }

        return timeCompare;
    }

    public static final Comparator<UserCalendar> USER_CALENDAR_ASCENDING_START_COMPARATOR = new Comparator<UserCalendar>()
    {

        @Override
        public int compare(UserCalendar a, UserCalendar b)
        {
            return compareTermUserCalendars(a, b, true);
        }
    };

    /**
     * Used only for the previous-terms listing.
     */
    private static final Comparator<UserCalendar> USER_CALENDAR_DESCENDING_START_COMPARATOR = new Comparator<UserCalendar>()
    {

        @Override
        public int compare(UserCalendar a, UserCalendar b)
        {
            return compareTermUserCalendars(a, b, false);
        }
    };

    /**
     * Orders by trimmed course name, then by trimmed course code. Entries sharing the same course
     * object compare equal, and null entries or null courses sort first. Remaining ties return 0,
     * and Collections.sort is stable, so such entries keep their input order.
     */
    public static final Comparator<SchoolCourseInfo> SCI_COMPARATOR = new Comparator<SchoolCourseInfo>()
    {

        @Override
        public int compare(SchoolCourseInfo a, SchoolCourseInfo b)
        {
            if (a == b)
            {
                return 0;
            }

            if (a == null)
            {
                return -1;
            }

            if (b == null)
            {
                return 1;
            }

            if (a.course == b.course)
            {
                return 0;
            }

            if (a.course == null)
            {
                return -1;
            }

            if (b.course == null)
            {
                return 1;
            }

            //Try comparing by the course name
            int courseNameCompare = a.course.course_name.trim().compareTo(b.course.course_name.trim());
            if (courseNameCompare != 0)
            {
                return courseNameCompare;
            }

            //Try comparing by the course code
            int courseCodeCompare = a.course.course_code.trim().compareTo(b.course.course_code.trim());
            if (courseCodeCompare != 0)
            {
                return courseCodeCompare;
            }

            //No good way to differentiate reliably
            return 0;
        }
    };

    /**
     * CURRENT_ONLY keeps calendars that are still active now; PREVIOUS_ONLY keeps those whose
     * active-until time has passed.
     */
    public enum TermsFiltering
    {
        CURRENT_ONLY,
        PREVIOUS_ONLY
    }

}
