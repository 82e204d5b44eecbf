package com.dravizo.view.page.schedule.subpage.grades;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;

import java.util.Collections;

/**
 * Child sub page: displays the list of grades for the
 * current user for a given course id.
 */
public class MyCourseGradesListingSubPage extends AbstractMyGradesListingSubPage {

    /**
     * Constructor
     *
     * @param mainView
     * @param courseId
     */
    public MyCourseGradesListingSubPage(MainView mainView, @Nullable Integer courseId) {
        // This is a set of one element, so the parent always takes its single-course path. A null
        // id is still passed to the request, and grades whose course_id is null would match it.
        super(mainView, Collections.singleton(courseId));
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        // Uses the same analytics context as the multi-course page, so the two pages are not told
        // apart in analytics.
        return OLLAAppContext.MY_COURSES_GRADES;
    }
}
