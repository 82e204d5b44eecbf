/*
 * Lists the user's courses from previous terms only, reusing the shared course-listing page with a
 * PREVIOUS_ONLY filter, its own analytics context and its own title.
 */
package com.dravizo.view.page.schedule.subpage.courses.browse;

import android.support.annotation.NonNull;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;

public class PreviousTermsSubPage extends AbstractMyCoursesSubPage {

	PreviousTermsSubPage(@NonNull MainView mainView) {
		super(mainView, CoursesListingDisplay.TermsFiltering.PREVIOUS_ONLY);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.PREVIOUS_TERMS;
	}

	@Override
	public String getPageUniqueID() {
		// The appended suffix makes this page's ID differ from the ID the base class builds.
		return super.getPageUniqueID() + "previous";
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.previous_terms;
	}
}
