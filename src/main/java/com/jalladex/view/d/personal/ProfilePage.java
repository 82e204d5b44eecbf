/*
 * Root page of the profile tab. initComponents creates a ProfileDisplayController, binds it to the
 * root view, and registers session and model listeners that each ask it to reload the user on the
 * UI thread. The settings button opens the settings page, and the page reports
 * friend-request-accepted notifications as viewed.
 */
package com.jalladex.view.d.personal;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import app.core.model.listener.ModelListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.settings.pages.SettingsPage;
import com.jalladex.view.subpage.RootPage;

import java.util.List;

/**
 * Root page of the profile tab: the signed-in user's header and menu, drawn by
 * ProfileDisplayController, redrawn when the user, the school or its configuration (the rows it
 * turns on) or the groups change.
 */
public final class ProfilePage extends RootPage {
	
	/**
	 * Created in initComponents and null before it; every listener below calls into it.
	 */
	private ProfileDisplayController display;
	
	public ProfilePage(@NonNull MainViewManager mainView) { super(mainView); }
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.PROFILE; }
	
	@Override protected int getLayoutID() { return R.layout.page_profile; }
	@Override protected int getTitleStringResId() { return R.string.profile; }
	/**
	 * With pan mode the window pans instead of resizing when the soft keyboard opens.
	 */
	@Override protected int getSoftInputMode() { return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN; }
	
	@Override
	protected void actionSettingsButton(@NonNull ClickCallback callback) {
		openPage(new SettingsPage(mainView));
		// The click completes after the settings page has been asked to open.
		callback.complete();
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2<NotificationType, Integer>> out) {
		// -2: every friend-request-accepted notification, not one in particular.
		out.add(new Tuple2<>(NotificationType.USER_FRIEND_REQUEST_ACCEPTED, -2));
	}
	
	@Override
	protected void initComponents(View rootView) {
		// A new display controller is made and bound each time initComponents runs.
		display = new ProfileDisplayController(mainView);
		display.bindViews(rootView);
		
		addSessionManagerListener(new SessionManagerListener() {
			// Fires when the session reports the signed-in user was updated.
			@Override public void onUserUpdated() { display.loadUserOnUiThread(); }
		});
		addModelListener(new ModelListener() {
			@Override public void onContentChanged() { display.loadUserOnUiThread(); }
			@Override public void onSocialGroupsChanged() { display.loadUserOnUiThread(); }
		});
	}
}
