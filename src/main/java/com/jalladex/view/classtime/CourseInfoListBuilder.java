/*
 * Fills the course info ListView from a CourseInfoData shared with CourseInfoSubPage, and offers a
 * static binder for calendar event cells. The constructor creates the adapter and attaches it to
 * the list. refreshItems rebuilds the rows as one header, then, for each calendar with time
 * groups, a title String followed by one SectionItem per group, while refilling data.timeIds and
 * data.isReadOnly. The adapter picks a cell from each row's class, and tapping a section row hands
 * its calendar and times to CourseInfoSubPage.addSectionsToCalendar. bindEventHolder fills a
 * CalendarEventViewHolder from a list of times and does not use the adapter.
 */
package com.jalladex.view.classtime;

import app.action.MainController;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.CourseTimeHelper;
import com.jalladex.view.uicomponents.legacyvh.CalendarEventViewHolder;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.jalladex.view.uicomponents.uiblock.UIBCourseInfoHeaderListItem;
import com.jalladex.view.uicomponents.uiblock.UIBCourseTimeListItem;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

class CourseInfoListBuilder
{
  @NonNull private final MainViewManager viewHost;
  @NonNull private final MainController  controller;
  @NonNull private final CourseInfoData  data;
  /**
   * May be null; it is only passed on to CourseInfoSubPage.addSectionsToCalendar when a section
   * row is tapped.
   */
  @Nullable private final CourseInfoSubPage     subPage;
  
  @NonNull private final OLLArrayAdapter<Object> adapter;
  
  CourseInfoListBuilder(@NonNull MainViewManager viewHost, @Nullable CourseInfoSubPage subPage, @NonNull View rootView, @NonNull CourseInfoData data)
  {
    this.viewHost = viewHost;
    this.controller = viewHost.getHost();
    this.data = data;
    this.subPage = subPage;
    // Must run after controller is assigned, because createAdapter reads the activity from it.
    this.adapter = createAdapter();
    ((ListView)rootView.findViewById(R.id.subpage_school_course_info_main_listview)).setAdapter(adapter);
  }
  
  private OLLArrayAdapter<Object> createAdapter()
  {
    // Rows mix header Params, calendar-name Strings and SectionItem objects, so the adapter is
    // typed on Object and dispatches on each row's class.
    return new OLLArrayAdapter<Object>(controller.getActivity(), android.R.layout.simple_list_item_1)
    {
      @SuppressWarnings("deprecation")
      @NonNull
      @Override
      public View ollGetView(int position, View convertView, ViewGroup parent)
      {
        final Object item = getItem(position);
        
        AbstractUIB cellUIB;
        
        if (item instanceof SectionItem)
        {
          MainActivity activity = controller.getActivity();
          final SectionItem section = (SectionItem)item;
          
          // A null or empty section name leaves the label null; otherwise the localized section
          // word, a space and the name are joined, so "B2" is shown after that word.
          final String sectionName = Utils.isStringNullOrEmpty(section.sectionName) ? null : activity.getString(R.string.section) + " " + section.sectionName;
          UIBCourseTimeListItem.Params param = new UIBCourseTimeListItem.Params(activity);
          cellUIB = UIBlocksContainer.getAsViewHolder(activity,
              param
              .setCourseData(data)
              .setTermColorString(section.termColor)
              .setSectionName(sectionName)
              .setSectionType(section.sectionType)
              .setCourseTimes(section.times)
              .setCourseReferenceNumber(section.courseReferenceNumber)
              .setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION)
              {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback clickCallback)
                {
                  // The calendar name goes in the courseTimeCode slot. With a non-empty time list
                  // this leads to the class time edit page on that calendar. With an empty list
                  // whose calendar name is a known course time code, it opens the section picker
                  // instead.
                  CourseInfoSubPage.addSectionsToCalendar(viewHost, subPage, data, section.calendarId, section.calendarName, section.times);
                  // Reports the resolved course id, which refreshUIRun may have replaced with the
                  // loaded course's id.
                  clickCallback.completeWithId(data.resolvedCourseId);
                }
              })
              , convertView);
        }
        else if (item instanceof UIBCourseInfoHeaderListItem.Params)
        {
          cellUIB = UIBlocksContainer.getAsViewHolder(controller.getActivity(),
              (UIBCourseInfoHeaderListItem.Params)item, convertView);
        }
        else
        {
          // Any other row is a calendar name String added by refreshItems and is drawn as a
          // section title from its toString.
          cellUIB = UIBlocksContainer.getAsViewHolder(controller.getActivity(), new UIBListSectionTitle.Params(controller.getActivity()).setTitleText(item.toString()), convertView);
        }
        return cellUIB.getInflatedView();
      }
      @Override
      protected boolean ollIsEnabled(int position)
      {
        return true;
      }
      @Override
      protected boolean ollHasCustomClickListeners(int position)
      {
        return false;
      }
      
      // These codes must match the three branches of ollGetView, so a recycled convertView is only
      // reused for the same kind of cell, and each must stay below getViewTypeCount.
      @Override
      public int getItemViewType(int position)
      {
        Object item = getItem(position);
        
        if (item instanceof SectionItem)
          return 0;
        
        if (item instanceof UIBCourseInfoHeaderListItem.Params)
          return 1;
        
        return 2;
      }
      
      @Override
      public int getViewTypeCount()
      {
        return 3;
      }
    };
  }
  
  /**
   * Location, coordinates and instructor are read from the first time only, while the date range
   * and time text use the whole list. The row click listener is attached only when the course data
   * is not read-only.
   */
  public static void bindEventHolder(@NonNull MainController controller, @NonNull CourseInfoData data, @NonNull CalendarEventViewHolder cellVH, @Nullable String sectionName, @Nullable String semesterName, @NonNull List<SchoolCourseTime> times,
      ActionClickListener clickListener)
  {
    // No section name shows the generic class title; otherwise a non-empty semester name is
    // prefixed, so semester "Fall" and section "Lab 1" give "Fall - Lab 1".
    if (sectionName == null)
      cellVH.titleTextView.setText(R.string.class_title);
    else
      cellVH.titleTextView.setText(Utils.isStringNullOrEmpty(semesterName) ? sectionName : semesterName + " - " + sectionName);
    
    cellVH.rootView.setVisibility(View.VISIBLE);
    // Set when any time has day_of_week -1, which later replaces the time text and hides location
    // and directions.
    boolean isOnGoing = false;
    List<Integer> gregorianDayCodes = new ArrayList<>();
    for (SchoolCourseTime time: times)
    {
      gregorianDayCodes.add(UserEvent.getGregorianCodeFromDayCode(time.day_of_week));
      
      if (time.day_of_week == -1)
        isOnGoing = true;
    }
    
    String activeDateRange = CourseTimeHelper.activeDateRange(controller.getActivity(), times);
    // An empty range hides the info row and also clears its text, so a recycled cell keeps no old
    // range.
    if (Utils.isStringNullOrEmpty(activeDateRange))
    {
      cellVH.infoTextContainer.setVisibility(View.GONE);
      cellVH.infoTextTextView.setText("");
    }
    else
    {
      cellVH.infoTextContainer.setVisibility(View.VISIBLE);
      cellVH.infoTextTextView.setText(activeDateRange);
    }
    cellVH.timeTextView.setText(CourseTimeHelper.formatTimesWithDays(controller.getActivity(), times, gregorianDayCodes));
    
    // With no times there is no first item to read, so every per-time row is hidden.
    if (times.isEmpty())
    {
      cellVH.directionsButton.setVisibility(View.GONE);
      cellVH.locationContainer.setVisibility(View.GONE);
      cellVH.instructorContainer.setVisibility(View.GONE);
    }
    else
    {
      SchoolCourseTime firstTimeItem = times.get(0);
      if (isOnGoing)
      {
        cellVH.timeTextView.setText(R.string.ongoing);
        
        cellVH.locationContainer.setVisibility(View.GONE);
        cellVH.directionsButton.setVisibility(View.GONE);
      }
      else
      {
        final double latitude = firstTimeItem.latitude;
        final double longitude = firstTimeItem.longitude;
        
        
        // A null or empty location hides the location row.
        if (Utils.isStringNullOrEmpty(firstTimeItem.location))
        {
          cellVH.locationContainer.setVisibility(View.GONE);
        }
        else
        {
          cellVH.locationContainer.setVisibility(View.VISIBLE);
          cellVH.locationTextView.setText(firstTimeItem.location);
        }
        // Directions appear unless both coordinates are exactly zero; a time at latitude 0 and
        // longitude 12.5 still gets the button.
        if (latitude != 0 || longitude != 0)
        {
          cellVH.directionsButton.setVisibility(View.VISIBLE);
          cellVH.directionsButton.setOnClickListener(new ActionClickListener(OLLAAppAction.CLASS_TIMES_CLASSTIME_DIRECTIONS)
          {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback clickCallback)
            {
              controller.openDirections(latitude, longitude);
              clickCallback.complete();
            }
          });
        }
        else
          cellVH.directionsButton.setVisibility(View.GONE);
      }
      
      if (Utils.isStringNullOrEmpty(firstTimeItem.instructor_name))
      {
        cellVH.instructorContainer.setVisibility(View.GONE);
      }
      else
      {
        cellVH.instructorContainer.setVisibility(View.VISIBLE);
        cellVH.instructorTextView.setText(firstTimeItem.instructor_name);
      }
    }
    
    // refreshItems sets the read-only flag when a type 10 calendar holds any time group of this
    // course.
    if (data.isReadOnly)
      cellVH.rootView.setBackground(null);
    else
    {
      OLLRFBGDrawable.createSquareLightBgNoBorder(cellVH.rootView);
      cellVH.rootView.setOnClickListener(clickListener);
    }
  }
  
  void refreshItems()
  {
    adapter.clear();
    // timeIds is rebuilt from the rows shown, so CourseInfoSubPage can tell which times are
    // already in a calendar.
    data.timeIds.clear();
    
    adapter.add(
        new UIBCourseInfoHeaderListItem.Params(controller.getActivity())
        .setCourseCode(data.courseCode)
        .setCourseName(data.courseName)
        .setCourseDescription(data.courseDescription));
    
    CourseTimeHelper courseTimeHelper = new CourseTimeHelper();
    // Without a course the helper gets no times, so only the header row is listed.
    if (data.course != null)
      courseTimeHelper.addTimes(data.course.time_info);
    
    // calendars of type 10 are listed before all others
    List<UserCalendar> semesters = new ArrayList<>();
    List<UserCalendar> others = new ArrayList<>();
    // Each bucket keeps the order of data.calendars, which setCourseData sorts by ascending start.
    for (UserCalendar calendar: data.calendars)
    {
      if (calendar.type == 10)
        semesters.add(calendar);
      else
        others.add(calendar);
    }
    
    // Reset before the loop so the flag reflects only the current calendars. Any type 10 calendar
    // with at least one time group makes it true.
    data.isReadOnly = false;
    List<UserCalendar> sortedCalendars = new ArrayList<>();
    sortedCalendars.addAll(semesters);
    sortedCalendars.addAll(others);
    for (UserCalendar calendar: sortedCalendars)
    {
      int calendarId = calendar.id;
      List<List<SchoolCourseTime>> calendarTimeGroups = courseTimeHelper.getSortedGroups(controller.getActivity(), calendarId);
      if (calendar.type == 10 && !calendarTimeGroups.isEmpty())
        data.isReadOnly = true;
      
      // Reset for each calendar, so the name row is added once, just before that calendar's first
      // group, and never for a calendar with no groups.
      String lastCalendarName = null;
      for (List<SchoolCourseTime> timeGroup: calendarTimeGroups)
      {
        if (!Utils.isObjectsEqual(lastCalendarName, calendar.name))
        {
          lastCalendarName = calendar.name;
          adapter.add(lastCalendarName);
        }
        
        // A null or empty group still gets a row, with a null section name, type and reference
        // number.
        SchoolCourseTime firstSection = timeGroup == null || timeGroup.isEmpty() ? null : timeGroup.get(0);
        String sectionName = firstSection == null ? null : firstSection.section_name;
        String sectionType = firstSection == null ? null : CourseTimeHelper.getSectionTypeName(controller.getActivity(), firstSection.section_type);
        String courseReferenceNumber = firstSection == null ? null : firstSection.external_course_id;
        
        SectionItem section;
        adapter.add(section = new SectionItem(calendar.id, calendar.name, calendar.color, sectionName, sectionType, courseReferenceNumber, timeGroup));
        
        if (timeGroup != null)
        {
          for (SchoolCourseTime time: timeGroup)
            data.timeIds.add(time.id);
        }
      }
    }
    
    adapter.notifyDataSetChanged();
  }
  
  /**
   * Immutable row model for one time group. calendarId, calendarName and times feed the click
   * action, and the other fields feed the cell's text and colour.
   */
  private static final class SectionItem
  {
    final Integer                 calendarId;
    final String                  calendarName;
    final String                  termColor;
    final String                  sectionName;
    final String                  sectionType;
    final String                  courseReferenceNumber;
    final List<SchoolCourseTime> times;
    
    SectionItem(Integer calendarId, String calendarName, String termColor, String sectionName, String sectionType, String courseReferenceNumber,
        List<SchoolCourseTime> times)
    {
      this.calendarId = calendarId;
      this.calendarName = calendarName;
      this.termColor = termColor;
      this.sectionName = sectionName;
      this.sectionType = sectionType;
      this.courseReferenceNumber = courseReferenceNumber;
      this.times = times;
    }
  }
}
