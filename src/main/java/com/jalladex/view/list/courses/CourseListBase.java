/*
 * Shows the user's courses as a list with one section per calendar, and leaves to subclasses what
 * a course tap opens. loadCourses asks the schedule manager's assignments cache for data and turns
 * it into calendar-to-course links. loadItems passes the links through the superclass step and
 * then flattens the result into a calendar-name header followed by that calendar's courses. The
 * adapter draws String items as headers and every other item as a course row. A schedule listener
 * calls refreshUI whenever the schedule reports a change.
 */
package com.jalladex.view.list.courses;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentsData;
import com.jalladex.controller.service.schedule.data.courses.CalendarCourseLink;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.searchlist.SearchableListPage;
import com.jalladex.view.uicomponents.ListRowViews;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class CourseListBase extends SearchableListPage<Object, SchoolCourse> {
    
    CourseListBase(MainViewManager mainViewManager) {
        super(mainViewManager);
    }
    
    /**
     * Public and static so other lists can draw a course the same way. Every row gets the same
     * large rounded style and course icon, with no arrow. The course code is always the title.
     * Name and description are set only when non-empty, so otherwise those fields stay as the cell
     * had them.
     */
    public static void fillCourseRow(@NonNull ListCell listCell, @NonNull SchoolCourse course) {
        listCell.setRowType(ListCellViews.RowType.VERY_BIG_ROW_ROUND);
        listCell.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.flat_course_icon_0));
        listCell.setShowArrow(false);
        
        listCell.setTitle(course.course_code);
        if (!Utils.isStringNullOrEmpty(course.course_name)) {
            listCell.setSubtitle(course.course_name);
        }
        if (!Utils.isStringNullOrEmpty(course.course_description)) {
            listCell.setDescription(course.course_description);
        }
    }
    
    @Override
    protected void initComponents(final View v) {
        super.initComponents(v);
        
        // The listener calls refreshUI on every schedule change notification, so the list is
        // rebuilt from current data instead of staying on the first load.
        addScheduleListener(new ScheduleListener() {
            @Override
            public void onScheduleChanged() {
                refreshUI();
            }
        });
    }
    
    @Override
    protected void onItemClicked(@NonNull Object e, ClickCallback resultCallback) {
        // Section-header strings also reach this method. They, and anything else that is not a
        // SchoolCourse, are ignored, so only course rows lead to onCourseClicked.
        if (!(e instanceof SchoolCourse))
            return;
        final SchoolCourse course = (SchoolCourse) e;
        onCourseClicked(course, resultCallback);
    }
    
    /**
     * Subclasses decide what a course tap opens and whether resultCallback is completed.
     */
    protected abstract void onCourseClicked(SchoolCourse course, ClickCallback resultCallback);
    
    @Override
    @NonNull
    protected  OLLArrayAdapter<Object> createAdapter() {
        return new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
            @Override
            public  int getViewTypeCount() {
                // Two row kinds share this adapter: calendar-name headers (type 0) and course rows
                // (type 1). The count must match the values getItemViewType returns so the list
                // recycles views of the right kind.
                return 2;
            }
            
            @Override
            public int getItemViewType(int position) {
                final Object item = getItem(position);
                if (item instanceof String)
                    return 0;
                
                return 1;
            }
            
            @Override
            protected boolean ollIsEnabled(int position) {
                // Headers are not selectable; only course rows are enabled.
                return getItemViewType(position) == 1;
            }
            
            @Override
            @NonNull
            public View ollGetView(int position, View convertView, ViewGroup parent) {
                final Object item = getItem(position);
                // Calendar names are shown as section headers
                if (item instanceof String) {
                    final String title = (String) item;
                    return ListCellViews.getTitleCellView(new ListCellViews.TitleCell(controller.getMainActivity()).setTitle(title), convertView, parent);
                }
                
                // Any non-String item is cast to SchoolCourse here, so the list built by loadItems
                // must hold only headers and courses. A fresh ListCell per call keeps fields such
                // as a missing subtitle from carrying over between rows.
                final ListCell listCell = new ListCell();
                fillCourseRow(listCell, (SchoolCourse) item);
                return ListRowViews.createView(controller, convertView, parent, listCell);
            }
        };
    }
    
    @Override
    protected void loadItems(List<Object> filteredItems, final ResultCallback<List<Object>> callBack) {
        // Grouping runs on what the superclass's loadItems hands back, not on the raw input, so
        // anything that step removes never reaches a section.
        super.loadItems(filteredItems, new ResultCallback<List<Object>>() {
            
            @Override
            public void result(@Nullable List<Object> items) {
                // Group courses under the name of their calendar
                final Map<Integer, Tuple2<String, List<SchoolCourse>>> calendarToCoursesList = new HashMap<>();
                
                if (items != null) {
                    // Every element is treated as a CalendarCourseLink, so any other element type
                    // here ends in a ClassCastException. Links lacking a calendar or a course are
                    // skipped.
                    for (CalendarCourseLink courseAndCalendar : (List<CalendarCourseLink>) (List<?>) items) {
                        UserCalendar calendar = courseAndCalendar.calendar;
                        SchoolCourse course = courseAndCalendar.course;
                        
                        if (calendar == null || course == null)
                            continue;
                        
                        // Calendars are keyed by id, not name, so two calendars with the same name
                        // still get separate headers. A course repeated within one calendar is
                        // added twice.
                        Tuple2<String, List<SchoolCourse>> pair = calendarToCoursesList.get(calendar.id);
                        if (pair == null) {
                            pair = new Tuple2<>(calendar.name, new ArrayList<SchoolCourse>());
                            calendarToCoursesList.put(calendar.id, pair);
                        }
                        pair.get2().add(course);
                    }
                }
                
                final List<Object> dataList = new ArrayList<>();
                // Sections come out in HashMap key order, which need not be the order in which
                // calendars were first met. Example: links (calendar 5 "Fall", A), (5, B), (7
                // "Winter", C) give the flattened list "Fall", A, B, "Winter", C, possibly with
                // the Winter section first. Courses within a section keep their input order.
                for (Integer id : calendarToCoursesList.keySet()) {
                    Tuple2<String, List<SchoolCourse>> pair = calendarToCoursesList.get(id);
                    if (pair == null)
                        continue;
                    
                    dataList.add(pair.get1());
                    dataList.addAll(pair.get2());
                }
                
                // A null or empty result still reaches the callback, as an empty list.
                callBack.result(dataList);
            }
        });
    }
    
    @Override
    protected void loadCourses(final ResultCallback<List<Object>> callBack) {
        // Each assignments result from the cache is converted to calendar-to-course links. These
        // are copied into a List<Object>, the element type the list page works with.
        final ResultCallback2<AssignmentsData> resultCallback = new ResultCallback2<AssignmentsData>() {
            @Override
            public void result(@NonNull AssignmentsData data) {
                final List<CalendarCourseLink> list = CalendarCourseLink.fromAssignmentsData(data);
    
                List<Object> returnList = new ArrayList<>();
                returnList.addAll(list);
                callBack.result(returnList);
            }
        };
        
        controller.getScheduleManager().getAssignmentsCache().requestAssignmentsData(resultCallback);
    }
}
