package com.dravizo.view.page.schedule.subpage.grades;

import android.support.annotation.NonNull;

import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;

import java.util.Set;

/**
 * Child sub page: displays the list of grades for the
 * current user for a passed set of course ids.
 */
public class MyCoursesGradesListingSubPage extends AbstractMyGradesListingSubPage {

    /**
     * Constructor
     *
     * @param mainView
     * @param courseIds
     */
    public MyCoursesGradesListingSubPage(MainView mainView, @NonNull Set<Integer> courseIds) {
        // With exactly one id, this page behaves like MyCourseGradesListingSubPage apart from its
        // type.
        super(mainView, courseIds);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        // Shares the analytics context with the single-course page.
        return OLLAAppContext.MY_COURSES_GRADES;
    }
}
