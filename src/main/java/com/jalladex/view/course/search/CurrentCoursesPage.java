/*
 * Shows courses from calendars that are still active, using the CURRENT_ONLY filter, which also
 * adds the bookstore card and the previous-terms row; its unique page id extends the inherited one
 * with a suffix.
 */
package com.jalladex.view.course.search;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;

public class CurrentCoursesPage extends CoursesListPage {

  public CurrentCoursesPage(@NonNull MainViewManager mainView) {
    super(mainView, CourseListBuilder.CalendarFilter.CURRENT_ONLY);
  }

  @Override
  protected int getTitleStringResId() {
    return R.string.my_courses;
  }

  @Override @NonNull
  public OLLAAppContext getAnalyticsCurrentContext() {
    return OLLAAppContext.MY_COURSES;
  }

  @Override
  public String getPageUniqueID() {
    return super.getPageUniqueID() + "course";
  }
}
