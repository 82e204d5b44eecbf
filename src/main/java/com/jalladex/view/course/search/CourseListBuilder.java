/*
 * Fills a list adapter with course rows grouped under calendar section titles. Links are first
 * sorted with courseComparator, then grouped by calendar id in that order, so every section lists
 * its courses by name and then code. The filter keeps only calendars that are still active, or
 * only those that have ended, compared with the current time. Calendars are then sorted by start,
 * and one title row plus its course rows is added per calendar. The ids of the calendars and
 * courses actually shown are returned, so the caller can tell what the filter left out.
 */
package com.jalladex.view.course.search;

import android.view.View;

import androidx.annotation.NonNull;

import app.action.MainController;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentsData;
import com.jalladex.controller.service.schedule.data.courses.CalendarCourseLink;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.course.examtimes.SchoolCourseHomePage;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

public final class CourseListBuilder {
  /**
   * CURRENT_ONLY keeps calendars whose active-until time is still ahead of now; PREVIOUS_ONLY
   * keeps the rest, so a calendar whose active-until equals now counts as previous.
   */
  public enum CalendarFilter {CURRENT_ONLY, PREVIOUS_ONLY}
  
  /**
   * Only appends to the adapter and never clears it, so the caller must clear it first. Returns
   * (shown calendar ids, shown course ids) as sets, so a course linked twice is counted once.
   */
  static Tuple2<Set<Integer>, Set<Integer>> loadCourses(
      @NonNull final MainViewManager mainView,
      @NonNull final UIBListAdapter adapter,
      @NonNull final AssignmentsData calendarIdLinks,
      
      @NonNull final CalendarFilter filter) {
    Set<Integer> shownCalendarIds = new TreeSet<>();
    Set<Integer> shownCourseIds = new TreeSet<>();

    final MainController controller = mainView.getHost();
    final List<CalendarCourseLink> links = CalendarCourseLink.fromAssignmentsData(calendarIdLinks);
    // Sorting before grouping matters: each per-calendar list keeps insertion order, so it
    // inherits the course order from this sort.
    Collections.sort(links, courseComparator);
    
    final Map<Integer, List<CalendarCourseLink>> linksPerCalendar = new HashMap<Integer, List<CalendarCourseLink>>();
    final List<UserCalendar> calendars = new ArrayList<UserCalendar>();
    
    final long now = System.currentTimeMillis();
    
    for(CalendarCourseLink link: links) {
      if(link.course == null) continue;
      UserCalendar cal = link.calendar;
      // Links with no calendar, or whose calendar fails the filter, produce no row and leave no id
      // in the returned sets.
      if(cal == null
          || (filter == CalendarFilter.CURRENT_ONLY && now >= cal.getActiveUntilValueMillis())
          || (filter == CalendarFilter.PREVIOUS_ONLY && now < cal.getActiveUntilValueMillis())
      ) continue;
      
      
      // The first link seen for a calendar id creates its group and records that calendar object.
      // Later links with the same id join that group, so each calendar gets one section and its
      // first calendar object supplies the title.
      List<CalendarCourseLink> l = linksPerCalendar.get(cal.id);
      if(l == null) {
        l = new ArrayList<CalendarCourseLink>();
        linksPerCalendar.put(cal.id, l);
        calendars.add(cal);
      }
      
      l.add(link);
    }
    
    // Previous terms show the most recently started calendar first; current terms show the
    // earliest started first.
    Collections.sort(calendars, 
        filter == CalendarFilter.PREVIOUS_ONLY
          ? UserCalendar.DESCENDING_START_COMPARATOR
          : UserCalendar.ASCENDING_START_COMPARATOR);
    
    for(UserCalendar cal: calendars) {
      adapter.add(new UIBListSectionTitle.Params(controller.getActivity()).
          setTitleText(cal.name));
      
      List<CalendarCourseLink> l = linksPerCalendar.get(cal.id);
      if(l == null) continue;
      
      for(final CalendarCourseLink link: l) {
        final SchoolCourse cr = link.course;
        if(cr == null) continue;
        // Ids are recorded only for rows that are really added, which is what makes the returned
        // sets reflect the filtered view.
        if(link.calendar != null) shownCalendarIds.add(link.calendar.id);
        shownCourseIds.add(cr.id);

        // The calendar's color string is parsed with the theme color passed as the fallback, so
        // every row in a section shares its calendar's tint.
        Integer color = ViewUtils.parseColor(
            link.calendar == null ? null : link.calendar.color,
            ThemeUtils.getThemeColor(controller.getActivity())
        );
        adapter.add(new UIBLeftIconRowItem.Params(controller.getActivity()).
            setIconImageResId(R.drawable.ic_profile_courses).
            setIconColor(color).
            setTitle(cr.course_name).
            setDescription(cr.course_code).
            setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
              @Override
              public void onClickImpl(View v, @NonNull ClickCallback callback) {
                // cr is captured per row, so each click opens the home page of the course on that
                // row.
                mainView.showPage(new SchoolCourseHomePage(mainView, cr.id));
                callback.complete();
              }
            })
        );
      }
    }
    
    return new Tuple2<Set<Integer>, Set<Integer>>(shownCalendarIds, shownCourseIds);
  }

  
  
  /**
   * Null links and null courses sort before non-null ones. Courses are compared by trimmed name
   * and then by trimmed code through Utils.compareObjects. Example: " Biology" and "Biology" tie
   * on name, so their codes decide the order.
   */
  public static final Comparator<CalendarCourseLink> courseComparator = new Comparator<CalendarCourseLink>() {
    @Override
    public int compare(CalendarCourseLink arg0, CalendarCourseLink arg1) {
      // Covers the same reference and both-null cases before any field is read.
      if(arg0 == arg1) return 0;
      if(arg0 == null) return -1;
      if(arg1 == null) return 1;
      
      SchoolCourse s0 = arg0.course;
      SchoolCourse s1 = arg1.course;
      if(s0 == s1) return 0;
      if(s0 == null) return -1;
      if(s1 == null) return 1;
      
      int cmp = Utils.compareObjects(
          s0.course_name == null ? null : s0.course_name.trim(),
          s1.course_name == null ? null : s1.course_name.trim());
      if(cmp != 0) return cmp;
      return Utils.compareObjects(
          s0.course_code == null ? null : s0.course_code.trim(),
          s1.course_code == null ? null : s1.course_code.trim());
    }
  };
  
}
