/*
 * Lists only courses that have course material, and on tap opens the course's home page. loadItems
 * clears materialCourseCodes, gathers the course codes of the calendar links and requests
 * materials for those codes. It records the code of each returned material, then passes the links
 * to CourseListBase's grouping. matchesFilter keeps links whose course code is in that set. No
 * search source is offered.
 */
package com.jalladex.view.list.courses;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.schedule.data.courses.CalendarCourseLink;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseMaterial;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.course.examtimes.SchoolCourseHomePage;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

public class MaterialListPage extends CourseListBase {
    
    /**
     * Codes of courses with at least one material in the last response. Because matching is by
     * code, every course sharing a code passes or fails together.
     */
    private final Set<String> materialCourseCodes = new TreeSet<>();
    
    public MaterialListPage(MainViewManager pageManager) {
        super(pageManager);
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.COURSE_MATERIAL_LIST;
    }
    
    @Override
    @Nullable
    protected SearchSource<SchoolCourse> createSearchSource() {
        return null;
    }
    
    @Override
    protected int getEmptyTextResId() {
        return R.string.school_course_material_empty_state_text;
    }
    
    @Override
    protected void loadItems(final List<Object> items, final ResultCallback<List<Object>> callback) {
        // Cleared before the request is sent, so until the response arrives the set is empty and
        // matches no link.
        materialCourseCodes.clear();
        final Set<String> courseCodes = new TreeSet<>();
        if (items != null) {
            for (CalendarCourseLink item : (List<CalendarCourseLink>) (List<?>) items) {
                if (item.course != null) {
                    courseCodes.add(item.course.course_code);
                }
            }
        }
        
        // The request is sent even when no codes were collected. A null response leaves the set
        // empty but still completes the load through the superclass.
        controller.getAccountController().getSchoolCourseMaterials(courseCodes,
                new GetRequestCallBack<ResourcesListResource<SchoolCourseMaterial>>() {
                    
                    @Override
                    protected void requestResult(ResourcesListResource<SchoolCourseMaterial> request) {
                        if (request != null) {
                            for (SchoolCourseMaterial material : request.resourcesList) {
                                materialCourseCodes.add(material.course_code);
                            }
                        }
                        MaterialListPage.super.loadItems(items, callback);
                    }
                });
    }
    
    @Override
    protected boolean matchesFilter(@NonNull Object item) {
        return item instanceof CalendarCourseLink && materialCourseCodes.contains(((CalendarCourseLink) item).course.course_code);
    }
    
    @Override
    protected void onCourseClicked(SchoolCourse course, ClickCallback resultCallback) {
        // The page is opened by course id, while the filter works on course codes.
        openPage(new SchoolCourseHomePage(mainView, course.id));
        resultCallback.complete();
    }
    
}
