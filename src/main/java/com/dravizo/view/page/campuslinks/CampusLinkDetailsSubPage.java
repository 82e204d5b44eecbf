/*
 * Opens a campus link's URL in the web view of the base page once the page view is added, and adds
 * the base page's browser navigation controls to the web view container. The link name becomes the
 * title at construction, and the link URL is appended to the page ID so each URL gets its own page
 * identity. Each time a URL finishes loading, the wait view is hidden.
 */
package com.dravizo.view.page.campuslinks;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.view.MainView;

/**
 * Shows the web page of a campus link in the app, with browser navigation controls
 */
public class CampusLinkDetailsSubPage extends AbstractSubPageWithWebView {

	@NonNull
	protected final CampusLink campusLink;

	public CampusLinkDetailsSubPage(@NonNull MainView mainView, @NonNull CampusLink campusLink) {
		super(mainView);
		this.campusLink = campusLink;
		this.setTitleString(campusLink.name);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_LINK_OPEN;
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
	public String getPageUniqueID() {
		// For example, two links at different URLs get different IDs, the base ID plus "_" plus
		// the URL, while two links with the same URL share one.
		return super.getPageUniqueID() + "_" + this.campusLink.link_url;
	}

	@Override
	protected void initComponents(View view) {
		super.initComponents(view);
		LinearLayout container = (LinearLayout) view.findViewById(R.id.subpage_webapp_webview_container);
		// Appended after the views already in the container, full width and only as tall as its
		// content.
		container.addView(this.getBrowserNavControls().getInflatedView(), new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	protected void urlLoaded(String url) {
		super.urlLoaded(url);
		// Runs for every loaded URL, including later navigations, not only the first load.
		this.setWaitViewVisible(false);
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// The load starts only after super.viewAdded, so a subclass can prepare state such as
		// cookies before calling this method.
		this.webView.loadUrl(this.campusLink.link_url);
	}
}
