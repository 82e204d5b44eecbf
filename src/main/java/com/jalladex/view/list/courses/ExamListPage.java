/*
 * Shows only courses that have exam times, and on tap opens that course's exam times. loadItems
 * gathers the course ids of the calendar links and fetches exam times for that id set. It fills
 * examTimesByCourse and courseIdsWithExams, and only then hands the links to CourseListBase's
 * grouping. matchesFilter consults courseIdsWithExams. A search fills examTimesFromSearch
 * separately and returns one course per course id, built from exam-time fields. A click checks the
 * list-load map first and the search map second.
 */
package com.jalladex.view.list.courses;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.schedule.data.courses.CalendarCourseLink;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.course.examtimes.SchoolCourseExamTimesSubpage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

@SuppressLint("InflateParams")
public class ExamListPage extends CourseListBase {
    
    /**
     * Exam times per course id from the last list load; replaced on each load.
     */
    private final Map<Integer, List<SchoolCourseExamTime>> examTimesByCourse = new HashMap<>();
    /**
     * Ids of courses with at least one exam time in the last list load; matchesFilter reads it.
     */
    private final Set<Integer> courseIdsWithExams = new TreeSet<>();
    /**
     * Exam times per course id from the latest search. They are kept apart so a search does not
     * replace the list-load results used by the filter.
     */
    private final Map<Integer, List<SchoolCourseExamTime>> examTimesFromSearch = new HashMap<>();
    
    public ExamListPage(MainViewManager mainViewManager) {
        super(mainViewManager);
    }
    
    // Groups the exam times by course id, optionally collecting the course ids and a course per id
    private void collectExamTimes(Map<Integer, List<SchoolCourseExamTime>> examTimesMap, ResourcesListResource<SchoolCourseExamTime> request, @Nullable Set<Integer> courseIds, @Nullable List<SchoolCourse> coursesList) {
        // Outputs are cleared first, so a null request leaves them empty rather than holding
        // earlier results.
        examTimesMap.clear();
        if (courseIds != null)
            courseIds.clear();
        
        if (request == null)
            return;
        
        // Example: times for courses 3, 3, 8 give {3: [t1, t2], 8: [t3]}, ids {3, 8} and two
        // courses, 3 then 8. Ids and courses are added once per course, on first sight, and each
        // list keeps request order.
        for (SchoolCourseExamTime examTime : request.resourcesList) {
            List<SchoolCourseExamTime> list = examTimesMap.get(examTime.school_course_id);
            if (list == null) {
                list = new ArrayList<>();
                examTimesMap.put(examTime.school_course_id, list);
                
                if (courseIds != null) {
                    courseIds.add(examTime.school_course_id);
                }
    
                if (coursesList != null) {
                    // The course is built from the exam time's own id, name and code with an empty
                    // description, so fillCourseRow shows no description for it.
                    coursesList.add(new SchoolCourse(examTime.school_course_id, examTime.course_name, examTime.course_code, ""));
                }
            }
            list.add(examTime);
        }
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.EXAM_SEARCH;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.exams;
    }
    
    @Override
    @Nullable
    protected SearchSource<SchoolCourse> createSearchSource() {
        return new SearchSource<SchoolCourse>() {
            
            @Override
            public int getEmptyMessageResId() {
                return R.string.no_exam_times_found;
            }
            
            @Override
            public void search(String query, final ResultCallback<List<SchoolCourse>> callback) {
                // Each query replaces the contents of examTimesFromSearch, so only the latest
                // search's times are available for clicks on search results.
                controller.getAccountController().getSchoolCourseExamTimes(query, new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
                    
                    @Override
                    protected void requestResult(ResourcesListResource<SchoolCourseExamTime> request) {
                        List<SchoolCourse> coursesList = new ArrayList<>();
                        collectExamTimes(examTimesFromSearch, request, null, coursesList);
    
                        callback.result(coursesList);
                    }
                });
            }
        };
    }
    
    @Override
    protected int getEmptyTextResId() {
        return R.string.school_course_exams_empty_state_text;
    }
    
    @Override
    protected void loadItems(final List<Object> items, final ResultCallback<List<Object>> callback) {
        // A TreeSet drops repeated course ids and keeps them sorted. Null links and links without
        // a course are skipped.
        final Set<Integer> ids = new TreeSet<>();
        for (CalendarCourseLink item : (List<CalendarCourseLink>) (List<?>) items) {
            if (item == null || item.course == null)
                continue;
            ids.add(item.course.id);
        }
        
        controller.getAccountController().getSchoolCourseExamTimesBySet(ids,
                new GetRequestCallBack<ResourcesListResource<SchoolCourseExamTime>>() {
                    
                    @Override
                    protected void requestResult(ResourcesListResource<SchoolCourseExamTime> request) {
                        collectExamTimes(examTimesByCourse, request, courseIdsWithExams, null);
                        
                        // Grouping and the callback run only after the exam times arrive, so both
                        // maps are filled before the list is handed back.
                        ExamListPage.super.loadItems(items, callback);
                    }
                });
    }
    
    @Override
    protected boolean matchesFilter(@NonNull Object item) {
        // Keeps only calendar links whose course id had exam times in the last list load; search
        // results do not add to this set.
        return item instanceof CalendarCourseLink && courseIdsWithExams.contains(((CalendarCourseLink) item).course.id);
    }
    
    @Override
    protected void onCourseClicked(SchoolCourse course, ClickCallback resultCallback) {
        if (course == null)
            return;
        
        // Courses from the list load are found by id. Otherwise the search map, keyed by
        // school_course_id, is tried with local_id, which finds times only when local_id holds
        // that id. With no times found, nothing opens and resultCallback is not completed.
        List<SchoolCourseExamTime> examTimes = examTimesByCourse.get(course.id);
        if (examTimes == null) {
            examTimes = examTimesFromSearch.get(course.local_id);
            if (examTimes == null) {
                return;
            }
        }
    
        openPage(new SchoolCourseExamTimesSubpage(mainView, examTimes));
        resultCallback.complete();
    }
    
}
