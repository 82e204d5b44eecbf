/*
 * Current-terms My Courses page. It fixes the filtering to CURRENT_ONLY, so the bookstore card and
 * the previous-terms link can appear, and it sets its own title and analytics context.
 */
package com.dravizo.view.page.schedule.subpage.courses.browse;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;

/**
 * Default My Courses browsing page
 */
public class MyCoursesSubPage extends AbstractMyCoursesSubPage
{
    /**
     * Constructor
     */
    public MyCoursesSubPage(@NonNull MainView mainView)
    {
        super(mainView, CoursesListingDisplay.TermsFiltering.CURRENT_ONLY);
    }

    @Override
    protected int getTitleStringResId()
    {
        return R.string.my_courses;
    }

    @Override
    public String getPageUniqueID()
    {
        // Appends a suffix to the inherited id, giving this page an id distinct from its base.
        return super.getPageUniqueID() + "course";
    }

    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext()
    {
        return OLLAAppContext.MY_COURSES;
    }


}
