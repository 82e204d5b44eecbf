/*
 * Loads a configured web app in the page's web view after setting its cookies.
 * integrationConfigDataToWebAppParams picks the configuration from the API data, and the
 * constructor keeps it. On viewAdded, each configured cookie value is resolved by
 * getWebAppCookieValue, either kept literally or filled from app data for "$" placeholders. The
 * resolved cookies are set for the app URL before that URL is loaded. The navigation controls show
 * without the browser button, and the wait view is hidden once a URL loads.
 */
package com.dravizo.view.page.integration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.SessionManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campuslinks.AbstractSubPageWithWebView;
import com.dravizo.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.HashMap;
import java.util.Map;

public class HTML5WebAppIntegrationSubPage extends AbstractSubPageWithWebView {

	@NonNull
	private final RequestCycleI html5WebAppData;

	public HTML5WebAppIntegrationSubPage(@NonNull MainView mainView, @NonNull RequestCycleI html5WebAppData) {
		super(mainView);
		this.html5WebAppData = html5WebAppData;
	}

	/**
	 * Resolves a cookie value; values starting with "$" are placeholders replaced by app data
	 */
	@Nullable
	private String getWebAppCookieValue(@Nullable String cookieVal) {
		// Null or empty values return null, which makes viewAdded drop that cookie.
		if (Utils.isStringNullOrEmpty(cookieVal)) {
			return null;
		}

		if (cookieVal.startsWith("$") == false) {
			return cookieVal;
		}

		// "$ready_school_id" gives the school id as text, so id 12 gives "12".
		// "$mw_user_session_key" gives "rea:" + email + ":" + session id, so session id 7 gives
		// "rea:<email>:7". Any other "$" value, or missing data, gives null.
		if ("$ready_school_id".equals(cookieVal)) {
			School readySchool = this.controller.getModel().getSchoolInfo().getSchool();
			return (readySchool != null) ? String.valueOf(readySchool.id) : null;
		} else if ("$mw_user_session_key".equals(cookieVal)) {
			SessionManager sessionManager = this.controller.getSessionManager();
			final User currentUser = sessionManager.getCurrentUser();
			final Session currentSession = sessionManager.getCurrentSession();
			if (currentUser != null && currentSession != null) {
				return "rea:" + currentUser.email + ":" + currentSession.id;
			}
		}
		return null;
	}

	/**
	 * Transforms the IntegrationConfigData into one entry of the data for this current web app
	 * @param integrationConfigData the config data return by the API
	 * @return the web app data, null if it is not properly configured
	 */
	@Nullable
	public static RequestCycleI integrationConfigDataToWebAppParams(@Nullable IntegrationConfigData integrationConfigData) {
		if (integrationConfigData == null) {
			return null;
		}
		// Only the first client_int entry is ever used. If it has no url, the result is null even
		// when a later entry has one.
		if (integrationConfigData.client_int.isEmpty()) {
			return null;
		}

		RequestCycleI webAppParams = integrationConfigData.client_int.get(0);
		if (Utils.isStringNullOrEmpty(webAppParams.url)) {
			return null;
		}
		return webAppParams;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.HTML5_WEBAPP_INTEGRATION;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_webapp;
	}

	@Override
	protected int getWebViewResId() {
		return R.id.subpage_webapp_webview;
	}

	@Override
	protected void initComponents(View view) {
		super.initComponents(view);

		LinearLayout container = (LinearLayout) view.findViewById(R.id.subpage_webapp_webview_container);

		UIBWebBrowserNavControls browserNavControls = this.getBrowserNavControls();
		browserNavControls.setBrowserButtonVisibleRun(false);

		// The controls are appended at the end of the container, at full width and their own
		// height.
		container.addView(browserNavControls.getInflatedView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void urlLoaded(String url) {
		super.urlLoaded(url);

		// Hides the wait view whenever a URL finishes loading, including later navigations.
		this.setWaitViewVisible(false);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		Map<String, String> computedCookies = new HashMap<>();
		// Cookies whose value resolves to null are left out rather than set empty.
		for (String key : this.html5WebAppData.cookies.keySet()) {
			String computedCookie = getWebAppCookieValue(this.html5WebAppData.cookies.get(key));
			if (computedCookie == null) {
				continue;
			}

			computedCookies.put(key, computedCookie);
		}

		// Cookies are set before loadUrl, so the first request to the URL carries them.
		AndroidUtils.setWebkitCookies(this.controller.getMainActivity(), this.html5WebAppData.url, computedCookies);

		this.webView.loadUrl(this.html5WebAppData.url);
	}
}
