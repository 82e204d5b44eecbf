/*
 * Opens a campus link like its parent but first stores the current session ID as a cookie for the
 * link URL, so the web view has it before the page is requested. With no current session, no
 * cookie is set and the page loads without it.
 */
package com.dravizo.view.page.campuslinks;

import android.support.annotation.NonNull;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.view.MainView;

import java.util.HashMap;
import java.util.Map;

/**
 * A campus link to a web app of the school: the web app gets the user's session in a cookie
 */
class ExternalWebAppSubPage extends CampusLinkDetailsSubPage {

	ExternalWebAppSubPage(@NonNull MainView mainView, @NonNull CampusLink campusLink) {
		super(mainView, campusLink);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.EXTERNAL_WEBAPP;
	}

	@Override
	public void viewAdded() {
		Session session = this.controller.getSessionManager().getCurrentSession();
		if (session != null) {
			Map<String, String> cookies = new HashMap<>();
			cookies.put(CampusLink.EXTERNAL_WEBAPP_SESSION_ID_COOKIE_NAME, session.id);
			AndroidUtils.setWebkitCookies(this.controller.getMainActivity(), this.campusLink.link_url, cookies);
		}
		// Must stay after the cookie is set: the parent's viewAdded is what loads the URL, so a
		// cookie set afterwards would miss the first request.
		super.viewAdded();
	}
}
