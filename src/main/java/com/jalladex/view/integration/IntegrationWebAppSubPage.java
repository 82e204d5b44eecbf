/*
 * Shows an integration's web app in this page's WebView, with navigation controls above it and a
 * fixed user agent. The page is given one request cycle, and findRequestCycle can pick it from
 * integration config. When the view is added, each cookie value in the cycle is resolved: plain
 * values pass through, "$" placeholders become the school id or a user session key, and unresolved
 * ones are dropped. The cookies are set for the cycle's URL before the URL is loaded, and the wait
 * view is hidden once a page finishes loading.
 */
package com.jalladex.view.integration;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;
import com.oohlalamobiledsu.R;
import com.jalladex.controller.service.UserController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.campuslinks.WebViewPage;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.HashMap;
import java.util.Map;

public class IntegrationWebAppSubPage extends WebViewPage {

	@NonNull
	private final RequestCycleI requestCycle;

	public IntegrationWebAppSubPage(@NonNull MainViewManager controller, @NonNull RequestCycleI requestCycle) {
		super(controller);
		this.requestCycle = requestCycle;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.HTML5_WEBAPP_INTEGRATION;
	}

	/**
	 * Returns null for missing config, an empty client list, or a first entry without a URL. Only
	 * the first entry is examined, even when later entries have URLs.
	 */
	@Nullable
	public static RequestCycleI findRequestCycle(@Nullable IntegrationConfigData configData) {
		if (configData == null) return null;
		if (configData.client_int.isEmpty()) return null;

		RequestCycleI requestCycle = configData.client_int.get(0);
		if (Utils.isStringNullOrEmpty(requestCycle.url)) return null;

		return requestCycle;
	}

	@Nullable
	private String resolveCookieValue(@Nullable String value) {

		// A null or empty value yields null, which makes viewAdded skip that cookie.
		if (Utils.isStringNullOrEmpty(value)) return null;

		if (!value.startsWith("$")) return value;

		// For example, a current school with id 42 yields "42". With no school the cookie is
		// dropped.
		if ("$ready_school_id".equals(value)) {
			School currentSchool = controller.getModel().getSchoolSession().getSchool();
			return (currentSchool != null ? String.valueOf(currentSchool.id): null);
		}

		if ("$mw_user_session_key".equals(value)) {

			UserController accountManager = controller.getSessionManager();
			User user = accountManager.getCurrentUser();
			Session session = accountManager.getCurrentSession();

			if (user != null && session != null)
				return  "rea:" + user.email + ":" + session.id;

		}

		return null;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_webapp;
	}

	@Override
	protected void initComponents(View currentView) {
		super.initComponents(currentView);
		LinearLayout webView_container = currentView.findViewById(R.id.subpage_webapp_webview_container);

		UIBWebBrowserNavControls uibWebBrowserNavControls = getNavControls();
		uibWebBrowserNavControls.setBrowserButtonVisibleRun(false);
		View navView = uibWebBrowserNavControls.getInflatedView();
		// Nav controls are appended to the container below whatever it already holds, at full
		// width.
		webView_container.addView(navView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// Replaces the WebView's default user agent with a fixed desktop browser string.
		webView.getSettings().setUserAgentString("Mozilla/5.0 (Macintosh; Intel Mac OS X 10_11) AppleWebKit/601.1.46 (KHTML, like Gecko) Version/9.0 Safari/601.1.42");
	}

	@Override
	protected int getWebViewId() {
		return R.id.subpage_webapp_webview;
	}

	@Override
	public void viewAdded() {
		super.viewAdded();

		// Only keys whose values resolve to non-null are copied, so an unresolvable cookie is left
		// unset rather than set to an empty value.
		Map<String, String> cookies = new HashMap<>();
		for (String key:requestCycle.cookies.keySet())
		{
			String value = requestCycle.cookies.get(key);
			value = resolveCookieValue(value);
			if (value == null) continue;

			cookies.put(key, value);
		}
		// Cookies are set before loadUrl so the first request to the URL already carries them.
		ViewUtils.setCookies(controller.getMainActivity(), requestCycle.url, cookies);

		webView.loadUrl(requestCycle.url);
	}

	@Override
	protected void onPageLoaded(String url) {
		super.onPageLoaded(url);
		setWaitViewVisible(false);
	}
}
