package com.jalladex.view.classtime;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.controller.service.schedule.calendar.query.filter.CalendarFilter;
import com.jalladex.view.edit.CourseTimeHelper.CourseTimeKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * What the course info pages know of a course: the course, its school time groups (one per
 * course time code, index for index), the user's calendars, and the times already in the
 * user's schedule.
 */
public final class CourseInfoData
{
  @NonNull final List<UserCalendar> calendars = new ArrayList<>();
  @Nullable SchoolCourse course;
  public String courseCode;
  public String courseName;
  String courseDescription;
  int courseId;
  /** The id of the course as loaded, which may differ from the id the page was opened with. */
  int resolvedCourseId;
  @NonNull final List<String> courseTimeCodes = new ArrayList<>();
  @NonNull final List<List<SchoolCourseTime>> timeGroups = new ArrayList<>();
  @NonNull final Set<Integer> timeIds = new HashSet<>();
  boolean isReadOnly;
  /** Whether a course time row opens directions to its place; no page sets it, so rows keep their own click. */
  public boolean openDirectionsOnClick;
  
  CourseInfoData()
  {
  }
  
  /**
   * Loads the course and the user's calendars; null when the course could not be loaded.
   */
  public static void load(@NonNull final MainController controller, final int courseId, @NonNull final ResultCallback<CourseInfoData> callback)
  {
    controller.getAccountController().getSchoolCourseById(courseId, new GetRequestCallBack<SchoolCourse>()
    {
      @Override
      public void requestResult(@Nullable final SchoolCourse course)
      {
        if (course == null)
        {
          callback.result(null);
          return;
        }
        controller.getWallController().getCalendarQueries().loadCalendars(new CalendarFilter().setIncludeAll(true), new LoadCalendarsCallback()
        {
          @Override
          public void result(List<UserCalendar> calendars)
          {
            CourseInfoData data = new CourseInfoData();
            data.courseId = course.id;
            data.resolvedCourseId = course.id;
            data.course = course;
            data.courseCode = course.course_code;
            data.courseName = course.course_name;
            data.courseDescription = course.course_description;
            data.calendars.addAll(calendars);
            Collections.sort(data.calendars, UserCalendar.ASCENDING_START_COMPARATOR);
            data.groupSchoolTimes(course);
            callback.result(data);
          }
        });
      }
    });
  }
  
  /**
   * Groups the school's times (not those added by users) by course time key, in key order.
   */
  private void groupSchoolTimes(@NonNull SchoolCourse course)
  {
    Map<CourseTimeKey, List<SchoolCourseTime>> groups = new HashMap<>();
    for (SchoolCourseTime time : course.time_info)
    {
      if (time.added_user_id != 0) continue;
      CourseTimeKey key = new CourseTimeKey(time);
      List<SchoolCourseTime> group = groups.get(key);
      if (group == null)
      {
        group = new ArrayList<>();
        groups.put(key, group);
      }
      group.add(time);
    }
    List<CourseTimeKey> keys = new ArrayList<>(groups.keySet());
    Collections.sort(keys);
    for (CourseTimeKey key : keys)
    {
      timeGroups.add(groups.get(key));
      courseTimeCodes.add(key.courseTimeCode);
    }
  }
}
