/*
 * Wraps `SchedulePageContent` in a full-screen sub page. Analytics context, component setup,
 * `viewAdded` and back-button handling are all passed on to that content object. `BUILDER` makes
 * the page from the `MainView` alone and reads no parameters from JSON.
 */
package com.dravizo.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;

import org.json.JSONObject;

public final class ScheduleSubPage extends AbstractSubPage{

	/**
	 * Page builder
	 */
	public static final PageFactory.AbstractPageBuilder<ScheduleSubPage> BUILDER = new PageFactory.AbstractPageBuilder<ScheduleSubPage>() {
		@Override
		public ScheduleSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<ScheduleSubPage> params) {
			return new ScheduleSubPage(mainView);
		}

		@Override
		public PageFactory.AbstractPageParams<ScheduleSubPage> buildPageParams(JSONObject jsonObject) {
			// `buildPage` never reads its params argument, so returning null here loses nothing.
			return null;
		}
	};

	/**
	 * The schedule page content
	 */
	private final SchedulePageContent pageContent;

	/**
	 * Constructor
	 * @param mainView
	 */
	public ScheduleSubPage(MainView mainView) {
		super(mainView);
		// Created in the constructor because `getAnalyticsCurrentContext`, `initComponents`,
		// `viewAdded` and `interceptBackButtonAction` all forward to it. The page passes itself as
		// the content's host page.
		this.pageContent = new SchedulePageContent(this.controller, this.mainView, this);
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	public AbstractPage.MultiPaneMode getMultiPaneMode() {
		return AbstractPage.MultiPaneMode.ON_SUBPAGE_OPEN;
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return this.pageContent.getAnalyticsCurrentContext();
	}

	@Override
	protected int getLayoutID() {
		return R.layout.page_schedule_d;
	}

	@Override
	protected void initComponents(View view) {
		this.pageContent.initComponents();
	}

	@Override
	public void viewAdded() {
		// The superclass runs its own handling first, then the content is told the view was added.
		super.viewAdded();
		this.pageContent.viewAdded();
	}

	@Override
	public boolean interceptBackButtonAction() {
		// Returning true means the content consumed the back press; otherwise the page can close,
		// as `canBeClosedWithBackButton` allows.
		return this.pageContent.interceptBackButtonAction();
	}
}
