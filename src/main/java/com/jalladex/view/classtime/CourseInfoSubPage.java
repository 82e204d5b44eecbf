/*
 * Shows a course's information and class times and lets the user add its sections to calendars.
 * refreshUIRun resolves the course id, then loadCourse starts a calendars load and a course load
 * in parallel. Each completion clears one busy flag and calls refreshIfReady, which replays a
 * refresh requested meanwhile or hides the wait view once all three flags are false. Results land
 * in the CourseInfoData held in state, which CourseInfoListBuilder turns into rows. The static
 * helpers take that data and an optional subpage, so other pages can run the same add flows: a
 * choice dialog, a section picker, a confirmation that finds or creates a calendar by name, or a
 * class time edit page.
 */
package com.jalladex.view.classtime;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.ChoiceDialogBuilder;
import app.core.ui.ViewUtils.DialogBuilder;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.calendar.command.request.CreateSemesterRequest;
import com.jalladex.controller.service.schedule.calendar.command.request.UpdateSectionTimesRequest;
import com.jalladex.controller.service.schedule.calendar.query.filter.CalendarFilter;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.CourseTimeHelper.CourseTimeKey;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.SubPage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class CourseInfoSubPage extends SubPage
{
  private CourseInfoListBuilder listBuilder;
  
  /**
   * Shared with the list builder and with the pages opened by the static helpers, which all read
   * and write this same instance.
   */
  final CourseInfoData state = new CourseInfoData();
  /**
   * Records a refresh asked for while a load was running; refreshIfReady replays it once every
   * load has finished.
   */
  private boolean  pendingRefresh = false;
  
  /**
   * Busy flags: refreshUIRun sets the course and calendars flags and createCalendarAndAttach sets
   * loadingSchedule. No new load round starts while any of them is set.
   */
  boolean loadingCourse     = false;
  private boolean loadingCalendars  = false;
  private boolean loadingSchedule = false;
  

  /**
   * Fallback texts used when the course load returns null. courseDescription is final and assigned
   * null, so its fallback is always null.
   */
  private       String courseCode;
  private       String courseName;
  private final String courseDescription;
  
  public CourseInfoSubPage(MainViewManager mainView, int courseId)
  {
    super(mainView);
    // Both ids start at the given id; refreshUIRun replaces them with the id of any course the
    // query returns.
    this.state.courseId = courseId;
    this.state.resolvedCourseId = courseId;
    
    this.courseCode = null;
    this.courseName = null;
    this.courseDescription = null;
  }
  
  private static void openSectionPage(@NonNull final MainViewManager mainView, @Nullable final CourseInfoSubPage subpage, @NonNull CourseInfoData data, String sectionName) 
  {
    mainView.showPage(new SectionTimeSelectPage(mainView, subpage, data, sectionName, data.timeIds, data.timeGroups));
  }
  
  /**
   * Looks only at type 1 calendars with exactly this name, which must not be null. The first
   * ongoing match wins; otherwise the last match is kept. With three matches and only the second
   * ongoing, the second is returned; with none ongoing, the third. A null list gives null.
   */
  static UserCalendar findCalendarByName(String name, List<UserCalendar> calendars)
  {
    UserCalendar foundMatch = null;
    if (calendars != null)
    {
      for (UserCalendar c : calendars)
      {
        if (name.equals(c.name) && c.type == 1)
        {
          if (c.isOnGoing())
          {
            foundMatch = c;
            break;
          }
          else
            foundMatch = c;
        }
      }
    }
    return foundMatch;
  }
  
  @Override
  public int getLayoutID()
  {
    return R.layout.subpage_school_course_info;
  }
  
  @Override
  public void initComponents(View currentView)
  {
    // The add button shows only when there is no primary integration account.
    setAddButtonVisible(controller.getApiController().getPrimaryIntegrationAccount() == null);

    listBuilder = new CourseInfoListBuilder(mainView, this, currentView, state);
    // Registered before the first refresh, so schedule changes, such as the updates sent by the
    // add flows, reload the page.
    addScheduleListener(new ScheduleListener() {
      @Override
      public void onScheduleChanged()
      {
        refreshUI();
      }
    });
    
    refreshUI();
  }
  
  @Override
  protected int getTitleStringResId()
  {
    return R.string.course_info;
  }
  
  private void refreshListView() 
  {
    listBuilder.refreshItems();
  }
  
  /**
   * The two loads may finish in either order. CalendarsCallback clears loadingCourse and the
   * course callback clears loadingCalendars; each then calls refreshIfReady, so whichever finishes
   * last ends the wait.
   */
  private void loadCourse()
  {
    controller.getWallController().getCalendarQueries().loadCalendars(
      new CalendarFilter().setIncludeAll(true),
      new CalendarsCallback(this));
    
    GetRequestCallBack<SchoolCourse> courseCallback = new GetRequestCallBack<SchoolCourse>()
    {
      @Override
      public void requestResult(@Nullable final SchoolCourse loadedCourse)
      {
        if (loadedCourse != null)
        {
          // drop times added by users
          for (int i = loadedCourse.time_info.size() - 1; i >= 0; i--)
          {
            // Iterating from the end keeps the indices still to visit valid after each removal.
            if (loadedCourse.time_info.get(i).added_user_id != 0) 
              loadedCourse.time_info.remove(i);
          }
        }

        // Switches to the UI thread before touching state and the list view.
        controller.getActivity().runOnUiThread(new Runnable()
        {
          @Override
          public void run()
          {
            String courseCode, courseName, courseDescription;
            // A null course keeps the code, name and description already known.
            if (loadedCourse == null)
            {
              courseCode = CourseInfoSubPage.this.courseCode;
              courseName = CourseInfoSubPage.this.courseName;
              courseDescription = CourseInfoSubPage.this.courseDescription;
            }
            else
            {
              courseCode = loadedCourse.course_code;
              courseName = loadedCourse.course_name;
              courseDescription = loadedCourse.course_description;
            }

            state.courseCode = courseCode;
            state.courseName = courseName;
            state.courseDescription = courseDescription;
            // groupCourseTimes rebuilds the list itself, so refreshIfReady afterwards only replays
            // a pending refresh or hides the wait view.
            groupCourseTimes(loadedCourse);
            
            loadingCalendars = false;
            refreshIfReady();
          }
        });
      }
    };
    // With no positive id no request is made; the callback is completed locally with a null body
    // and a -1 response code.
    if (state.resolvedCourseId > 0)
      controller.getAccountController().getSchoolCourseById(state.resolvedCourseId, courseCallback);
    else
      courseCallback.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult(null, new SLMAPIHTTPRequestResponse(-1, null), null));
  }
  
  final void refreshIfReady()
  {
    // Waits for all three loads. A pending refresh then starts a new round instead of hiding the
    // wait view.
    if (!loadingCourse && !loadingCalendars && !loadingSchedule)
    {
      if (pendingRefresh)
        refreshUIRun();
      else
        setWaitViewVisible(false);
    }
  }
  
  final void setCourseData(List<UserCalendar> calendars, @Nullable SchoolCourse course) 
  {
    // The calendars are copied and sorted by ascending start, and refreshItems keeps this order
    // inside each type bucket.
    state.calendars.clear();
    state.calendars.addAll(calendars);
    Collections.sort(state.calendars, UserCalendar.ASCENDING_START_COMPARATOR);
    
    state.course = course;
    // A null course leaves the previous code and name in place.
    if (course != null)
    {
      courseCode = course.course_code;
      courseName = course.course_name;
      
      state.courseCode = courseCode;
      state.courseName = courseName;
    }
    
    refreshListView();
  }
  
  /**
   * Groups the course's non-user times by CourseTimeKey and stores them in key order. timeGroups
   * and courseTimeCodes stay parallel, with one code per group, so a code repeats when two keys
   * share it.
   */
  private void groupCourseTimes(SchoolCourse course) 
  {
    state.timeGroups.clear();
    state.courseTimeCodes.clear();
    
    Map<CourseTimeKey, List<SchoolCourseTime>> times = new HashMap<>();

    if (course != null && !course.time_info.isEmpty())
    {
      for (SchoolCourseTime time: course.time_info)
      {
        if (time.added_user_id != 0) //added by a user
          continue;

        CourseTimeKey key = new CourseTimeKey(time);
        List<SchoolCourseTime> timeList = times.get(key);

        if (timeList == null)
        {
          timeList = new ArrayList<>();
          times.put(key, timeList);
        }
        timeList.add(time);
      }

      List<CourseTimeKey> timeTreeKeys = new ArrayList<>(times.keySet());
      // Sorted by CourseTimeKey's natural order, because HashMap key order is unspecified.
      Collections.sort(timeTreeKeys);

      for (CourseTimeKey key: timeTreeKeys)
      {
        List<SchoolCourseTime> timeList = times.get(key);
        state.timeGroups.add(timeList);
        state.courseTimeCodes.add(key.courseTimeCode);
      }
    }
    refreshListView();
  }
  
  @Override
  protected void actionAddButton(@NonNull ClickCallback callback)
  {
    showAddClassDialog(mainView, this, state, callback);

  }
  
  /**
   * Options are one per distinct course time code, then one per calendar whose name is not such a
   * code, then a new term. A code option opens the section picker, because addSectionsToCalendar
   * gets an empty time list. A calendar option opens the edit page on that calendar, and the new
   * term option opens it with no calendar.
   */
  public static void showAddClassDialog(@NonNull final MainViewManager mainView, @Nullable final CourseInfoSubPage subpage, @NonNull CourseInfoData data, ClickCallback clickCallback) 
  {
    ViewUtils.ChoiceDialogBuilder choiceDialog =
        new ViewUtils.ChoiceDialogBuilder(mainView.getHost().getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_OVERFLOW_BOTTOM);
    choiceDialog.setTitle(R.string.add_class_time);
    // Without calendars or codes, only the new term option is offered.
    if ((!data.calendars.isEmpty()) || (!data.courseTimeCodes.isEmpty()))
    {
      Set<String> existingCalendarNames = new TreeSet<>();
      for (final String name: data.courseTimeCodes)
      {
        if (!existingCalendarNames.add(name)) // the code of another section of the same term
          continue;
        choiceDialog.addOption(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER).setText(name).setAction(new Runnable()
        {
          @Override
          public void run()
          {
            addSectionsToCalendar(mainView, subpage, data, null, name, new ArrayList<SchoolCourseTime>());
          }
        });
      }

      for (final UserCalendar calendar: data.calendars)
      {
        if (!existingCalendarNames.contains(calendar.name))
        {
          choiceDialog.addOption(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_EXISTING_SEMESTER).setText(calendar.name).setAction(new Runnable()
          {
            @Override
            public void run()
            {
              createCalendarForSections(mainView, data, calendar.id, new ArrayList<SchoolCourseTime>());
            }
          });
        }
      }
    }
    
    choiceDialog.addOption(OLLAAppAction.DIALOG_OPTION_ADD_CLASS_TO_NEW_SEMESTER).setText(R.string.new_term).setAction(new Runnable()
    {
      @Override
      public void run()
      {
        createCalendarForSections(mainView, data, null, new ArrayList<SchoolCourseTime>());
      }
    });
    
    ViewUtils.showChoiceDialog(choiceDialog);
    // The click completes as soon as the dialog is shown, not when an option is picked.
    clickCallback.complete();
  }
  
  /**
   * Posts attachSectionsToCalendar to the UI thread; CreateCalendarCallback uses it for the result
   * of createSemester.
   */
  static void attachSectionsOnUiThread(final MainViewManager mainView, final CourseInfoData data, @Nullable final CourseInfoSubPage subpage, final UserCalendar selectedCalendar, final List<SchoolCourseTime> sectionTimeItems)
  {
    mainView.getHost().getActivity().runOnUiThread(new Runnable() 
    {
      @Override
      public void run()
      {
        attachSectionsToCalendar(mainView, data, subpage, selectedCalendar, sectionTimeItems);
      }
    });
  }
  
  /**
   * Returns without a dialog on a null or empty code or section name, or when no group matches.
   * Every group whose first time has this code and section name is collected. If any of those
   * times is already listed in timeIds, the user only gets a message. Otherwise a yes/no dialog
   * appears, and yes closes a section picker on top and attaches the times.
   */
  static void confirmAddSection(MainViewManager mainView, CourseInfoData data, @Nullable final CourseInfoSubPage subpage, String courseTimeCode, String sectionName)
  {
    if (courseTimeCode == null || "".equals(courseTimeCode) || sectionName == null || "".equals(sectionName))
      return;
    
    final List<SchoolCourseTime> timesToAdd = new ArrayList<>();
    for (List<SchoolCourseTime> timeList: data.timeGroups)
    {
      if (timeList.isEmpty())
        continue;
      
      SchoolCourseTime firstItem = timeList.get(0);
      if (courseTimeCode.equals(firstItem.course_time_code) && sectionName.equals(firstItem.section_name))
        timesToAdd.addAll(timeList);
    }
    
    if (timesToAdd.isEmpty())
      return;
    
    final Activity activity = mainView.getHost().getActivity();

    DialogBuilder dialogBuilder;
    
    boolean alreadyAdded = false;
    for (SchoolCourseTime item: timesToAdd)
    {
      if (data.timeIds.contains(item.id))
      {
        alreadyAdded = true;
        break;
      }
    }
    
    if (alreadyAdded)
    {
      dialogBuilder = new DialogBuilder(activity)
          .setMessage(R.string.section_already_added);
    }
    else 
    {
      Runnable positiveAction = new Runnable()
      {
        @Override
        public void run()
        {
          BasePage topPage = mainView.getPagesContainer().getTopPage();
          if (topPage instanceof SectionTimeSelectPage)
            topPage.closeSubPage();
          
          // The course time code doubles as the name of the calendar to find or create.
          createCalendarAndAttach(mainView, data, subpage, courseTimeCode, timesToAdd);
        }
      };
      
      dialogBuilder = new DialogBuilder(activity)
        .setMessage(activity.getString(R.string.add_section_to_classes_question, mainView.getHost().getActivity().getString(R.string.section) + " " + sectionName))
        .setPositiveButton(activity.getString(R.string.yes))
        .setNegativeButton(activity.getString(R.string.no))
        .setPositiveAction(positiveAction);
    }
    
    ViewUtils.showDialog(dialogBuilder);
  }
  
  /**
   * Ends the schedule load started by createCalendarAndAttach. A null calendar re-checks readiness
   * and shows a sync toast. Otherwise each time's calendar_id is set on the passed objects before
   * the update request is sent.
   */
  private static void attachSectionsToCalendar(MainViewManager mainView, CourseInfoData data, @Nullable CourseInfoSubPage subpage, UserCalendar selectedCalendar, List<SchoolCourseTime> sectionTimeItems)
  {
    if (subpage != null)
      subpage.loadingSchedule = false;
    
    if (selectedCalendar == null)
    {
      if (subpage != null)
        subpage.refreshIfReady();
      ViewUtils.showToast(mainView.getHost().getActivity(), R.string.sync_problem_please_retry);
      return;
    }
    
    for (SchoolCourseTime time: sectionTimeItems)
      time.calendar_id = selectedCalendar.id;
    
    mainView.getHost().getWallController().getCalendarCommands().send(
      new UpdateSectionTimesRequest(data.courseId).setTimes(sectionTimeItems));
  }
  
  /**
   * Shows the wait view and sets loadingSchedule so refreshes are deferred, then reloads all
   * calendars so CreateCalendarCallback can look the name up.
   */
  private static void createCalendarAndAttach(MainViewManager mainView, CourseInfoData data, @Nullable CourseInfoSubPage subpage, String calendarName, List<SchoolCourseTime> timesToAdd)
  {
    if (subpage != null)
    {
      subpage.setWaitViewVisible(true);
      subpage.loadingSchedule = true;
    }
    
    mainView.getHost().getWallController().getCalendarQueries().loadCalendars(
      new CalendarFilter().setIncludeAll(true),
      new CreateCalendarCallback(calendarName, mainView, data, subpage, timesToAdd));
  }
  
  /**
   * A known course time code with no times opens the section picker for that code; any other
   * combination goes to the class time edit page.
   */
  static void addSectionsToCalendar(@NonNull MainViewManager mainView, @Nullable CourseInfoSubPage subpage, @NonNull CourseInfoData data, @Nullable Integer calendarId, String courseTimeCode, List<SchoolCourseTime> sectionTimeItems)
  {
    boolean containsTimeCode = courseTimeCode != null && data.courseTimeCodes.contains(courseTimeCode);
    boolean isLastItem = sectionTimeItems.isEmpty();
    
    if (containsTimeCode && isLastItem)
    {
      CourseInfoSubPage.openSectionPage(mainView, subpage, data, courseTimeCode);
      return;
    }
    
    createCalendarForSections(mainView, data, calendarId, sectionTimeItems);
  }

  /**
   * Opens the class time edit page, whose save sends one UpdateSectionTimesRequest with the added
   * times and the removed ids. This method is static, so controller and refreshUI inside the
   * override are the edit page's own inherited members.
   */
  private static void createCalendarForSections(@NonNull final MainViewManager mainView, @NonNull final CourseInfoData data, @Nullable final Integer calendarId, List<SchoolCourseTime> sectionTimeItems)
  {
    mainView.showPage(new ClassTimeEditPage(mainView, calendarId, data.courseId, sectionTimeItems)
    {
      @Override
      protected void saveTimes(UserCalendar semester, final List<SchoolCourseTime> addedTimes, final List<SchoolCourseTime> deletedTimes)
      {
        // Nothing is sent when the edit changed nothing.
        if (addedTimes.isEmpty() && deletedTimes.isEmpty())
          return;
        
        final Runnable updateTimesRunnable = new Runnable()
        {
          @Override
          public void run()
          {
            List<SchoolCourseTime> timesAdded = new ArrayList<>(addedTimes);
            TreeSet<Integer> deletedIds = new TreeSet<>();
            for (SchoolCourseTime item: deletedTimes)
              deletedIds.add(item.id);
            
            controller.getWallController().getCalendarCommands().send(new UpdateSectionTimesRequest(data.courseId).setTimes(timesAdded).setRemovedIds(deletedIds));
            refreshUI();
          }
        };
        
        // With no calendar id, a semester is first created from the edited one, with its start and
        // end multiplied by 1000 (86400 becomes 86400000). The added times get the new id before
        // sending, and a failed create only refreshes. With no calendar id and no semester,
        // nothing is sent.
        if (calendarId == null)
        {
          if (semester != null)
          {
            controller.getWallController().getCalendarCommands().create(
              new CreateSemesterRequest(UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES, semester.name)
              .setActiveFrom(semester.active_from * 1000L)
              .setActiveUntil(semester.active_until * 1000L)
              .withCallback(new ResultCallback<UserCalendar>()
              {
                @Override
                public void result(@Nullable UserCalendar calendar)
                {
                  if (calendar == null)
                  {
                    refreshUI();
                  }
                  else
                  {
                    for (SchoolCourseTime time: addedTimes)
                      time.calendar_id = calendar.id;
                    updateTimesRunnable.run();
                  }
                }
              })
            );
          }
        }
        else
        {
          updateTimesRunnable.run();
        }
      }
      
      
    });
  }
  

  @Override
  @NonNull
  public OLLAAppContext getAnalyticsCurrentContext()
  {
    return OLLAAppContext.COURSE_INFO;
  }
  
  @Override
  protected void refreshUIRun()
  {
    super.refreshUIRun();
    // Starts a round only when idle; otherwise the request is kept in pendingRefresh and replayed
    // by refreshIfReady.
    if (!loadingCourse && !loadingCalendars && !loadingSchedule)
    {
      loadingCourse = true;
      loadingCalendars = true;
      pendingRefresh = false;
      setWaitViewVisible(true);
      // Resolves the course first: a found course replaces both ids before loadCourse runs, and a
      // null result keeps the current ones.
      controller.getWallController().getCalendarQueries().loadCourse(state.courseId, new ResultCallback<SchoolCourse>()
      {
        @Override
        public void result(@Nullable SchoolCourse course)
        {
          if (course != null)
          {
            state.resolvedCourseId = course.id;
            state.courseId = course.id;
          }
          
          loadCourse();
        }
      });
    }
    else
      pendingRefresh = true;
  }
  
  /**
   * Completes the calendars half of loadCourse, reusing the course already held in state.
   */
  static final class CalendarsCallback implements LoadCalendarsCallback
  {
    private final CourseInfoSubPage subpage;
    
    CalendarsCallback(CourseInfoSubPage subpage)
    {
      this.subpage = subpage;
    }
    
    @Override
    public void result(List<UserCalendar> calendars)
    {
      subpage.loadingCourse = false;
      subpage.setCourseData(calendars, subpage.state.course);
      subpage.refreshIfReady();
    }
  }
  
  /**
   * Looks the name up among all calendars, creates a semester of that name when none matches, then
   * attaches the collected times to it.
   */
  static final class CreateCalendarCallback implements LoadCalendarsCallback
  {
    private final String calendarName;
    private final MainViewManager mainView;
    private final CourseInfoData data;
    private final CourseInfoSubPage subpage;
    private final List<SchoolCourseTime> timesToAdd;
    
    CreateCalendarCallback(String calendarName, MainViewManager mainView, CourseInfoData data, CourseInfoSubPage subpage, List<SchoolCourseTime> timesToAdd)
    {
      this.calendarName = calendarName;
      this.mainView = mainView;
      this.data = data;
      this.subpage = subpage;
      this.timesToAdd = timesToAdd;
    }
    
    @Override
    public void result(List<UserCalendar> calendars)
    {
      UserCalendar calendar = CourseInfoSubPage.findCalendarByName(calendarName, calendars);
      if (calendar == null) //calendar not found: create it first
      {
        mainView.getHost().getWallController().getCalendarCommands().createSemester(calendarName,
            new ResultCallback<UserCalendar>()
            {
              @Override
              public void result(final UserCalendar cal)
              {
                // A failed create passes a null calendar, which attachSectionsToCalendar turns
                // into a sync toast; the null time list is never read on that path.
                if (cal != null)
                  attachSectionsOnUiThread(mainView, data, subpage, cal, timesToAdd);
                else
                  attachSectionsOnUiThread(mainView, data, subpage, null, null);
              }
            });
      }
      else
        attachSectionsToCalendar(mainView, data, subpage, calendar, timesToAdd);
    }
  }
}
