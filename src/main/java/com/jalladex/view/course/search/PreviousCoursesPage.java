/*
 * Shows courses from calendars whose active period has ended, newest start first, with no
 * bookstore card or previous-terms row; its package-level constructor lets only this package, such
 * as the current list's previous-terms row, create it.
 */
package com.jalladex.view.course.search;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;

public class PreviousCoursesPage extends CoursesListPage {

  PreviousCoursesPage(@NonNull MainViewManager mainView) {
    super(mainView, CourseListBuilder.CalendarFilter.PREVIOUS_ONLY);
  }

  @Override
  protected int getTitleStringResId() {
    return R.string.previous_terms;
  }

  @Override @NonNull
  public OLLAAppContext getAnalyticsCurrentContext() {
    return OLLAAppContext.PREVIOUS_TERMS;
  }

  @Override
  public String getPageUniqueID() {
    return super.getPageUniqueID() + "previous";
  }
}
