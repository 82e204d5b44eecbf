/*
 * Builds the campus guide header's announcements button and keeps it, plus the page's QR and
 * security buttons, in step with session and model state. The constructor looks up views in the
 * page's inflated view and wires the announcements click. It then registers a session listener and
 * a model listener on the page and runs all three update methods once, so the buttons start out
 * correct. Visibility turns on whether a visitor session exists: announcements show only without
 * one, and the QR button only with one and the feature enabled.
 */
package com.jalladex.view.page.campusguide;

import app.action.MainController;
import app.core.ActivityHelper;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.model.listener.ModelListener;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.notificationcenter.CampusAnnouncementsPage;
import com.jalladex.view.subpage.BasePage;

class CampusGuideHeader {
	
	@NonNull private final MainController controller;
	@NonNull private final MainViewManager mainView;
	@NonNull private final BasePage page;
	
	private final View announcementsButtonContainer;
	private final TextView announcementsCounter;
	private final View announcementsButton;
	
	
	/**
	 * Requires page.getView() to be inflated already, since all three lookups go through it;
	 * CampusGuidePage creates this from initComponents. The anonymous listeners capture this
	 * instance, so it stays reachable through the page even though no field holds it.
	 */
	CampusGuideHeader(@NonNull MainViewManager mainView, @NonNull BasePage page) {
		this.controller = mainView.getHost();
		this.mainView = mainView;
		this.page = page;
		
		
		announcementsButtonContainer =  page.getView().findViewById(R.id.header_campus_guide_announcements_button_container);
		announcementsCounter =  page.getView().findViewById(R.id.header_campus_guide_announcements_counter_textview);
		announcementsButton =  page.getView().findViewById(R.id.header_campus_guide_announcements_button);
		announcementsButton.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPUS_ANNOUNCEMENT_BUTTON) {
			
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback callback) {
				mainView.showPage(new CampusAnnouncementsPage(mainView));
				callback.complete();
			}
		});
		
		page.addSessionManagerListener(new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				updateQRButtonVisibility();
				updateAnnouncementsButton();
			}
		});
		
		page.addModelListener(new ModelListener() {
			@Override
			public void onUserChanged() {
				updateQRButtonVisibility();
			}
			
			@Override
			public void onSecurityChanged() {
				updateSecurityButtonVisibility();
			}
			
			@Override
			public void onNotificationsChanged() {
				updateAnnouncementsButton();
			}
		});
		
		updateAnnouncementsButton();
		updateSecurityButtonVisibility();
		updateQRButtonVisibility();
	}
	
	private void updateAnnouncementsButton() {
		// A null visitor session means a regular user. In that case the container is shown and the
		// counter filled; otherwise the container is hidden and the method stops before reading
		// the count or setting the description.
		final boolean showButton = controller.getUserController().getVisitorSession() == null;
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				announcementsButtonContainer.setVisibility(showButton ? View.VISIBLE : View.GONE);
			}
		});
		if(!showButton) return;
		
		int count = controller.getModel().getNotificationsModel().getUnreadAnnouncementsCount();
		// The description is the announcements string plus a suffix built from the unread count,
		// so screen readers hear the same number the counter shows.
		AccessibilityUtils.setContentDescription(announcementsButton, controller.getActivity().getString(R.string.announcements) + ActivityHelper.getNewItemsSuffix(controller.getActivity(), count));
		ViewUtils.setCounterText(controller.getActivity(), announcementsCounter, count);
	}
	
	/**
	 * Needs both an active visitor session and the feature flag; if either is missing the QR
	 * button is hidden.
	 */
	private void updateQRButtonVisibility() { page.setQRButtonVisible(controller.getUserController().getVisitorSession() != null && MainController.isFeatureEnabled(controller)); }
	
	private void updateSecurityButtonVisibility() { page.setSecurityButtonVisible(MainController.hasSecurityTile(controller)); }
	
}
