/*
 * A settings sub-page for one social group, with a link to group notifications, a leave button and
 * a visibility switch. refreshUIImpl reads the group from the community model right away and
 * fetches the user's notification settings asynchronously. When those arrive it posts refreshUIRun
 * to the UI thread, which closes the page if either value is missing and otherwise binds the
 * switch. The leaveInProgress flag is shared between the leave click, its callback and
 * refreshUIRun. A model listener refreshes the page whenever social groups change.
 */
package com.jalladex.view.community;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.listener.ModelListener;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.jalladex.studentlifemobileapi.resource.UserNotificationSetting;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.notifications.GroupNotificationsPage;
import com.jalladex.view.settings.pages.PrivacySettingsSubpage;
import com.jalladex.view.subpage.SubPage;

import java.util.List;

public class SocialGroupSettingsPage extends SubPage {
	
	/**
	 * Passed unchanged to getSocialGroup on every refresh.
	 */
	private @Nullable final Integer groupId;
	/**
	 * Replaced on every refreshUIImpl call and null until the first load; isDataMissing treats
	 * null as a reason to close the page.
	 */
	private @Nullable SocialGroup group                              = null;
	/**
	 * Null both before loading and when the settings request returns no resource. In this class it
	 * is only read by isDataMissing.
	 */
	private @Nullable List	  <UserNotificationSetting> notificationSettings = null;
	
	/**
	 * Set before the membership call and cleared in its callback. It ignores repeat taps while
	 * set, and while it is set refreshUIRun keeps the wait view up instead of rebinding.
	 */
	private boolean leaveInProgress = false;
	
	private View optionsContainer;
	
	private OnOffOptionView visibilitySwitch;
	
	public SocialGroupSettingsPage(MainViewManager mainView, @Nullable Integer groupId) {
		super(mainView);
		
		this.groupId = groupId;
	}
	
	private boolean isDataMissing() {
		// Either value being null makes refreshUIRun close the page, so a group that is no longer
		// in the model also ends the page.
		return group == null || notificationSettings == null;
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SOCIAL_GROUP_SETTINGS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_social_group_settings;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.settings;
	}
	
	@Override
	protected void initComponents(View view) {
		optionsContainer = view.findViewById(R.id.subpage_social_group_settings_options_container);
		
		visibilitySwitch = view.findViewById(R.id.component_group_settings_ui_visibility_switch);
		
		view.findViewById(R.id.component_group_settings_ui_notifications_button).setOnClickListener(new ActionClickListener(OLLAAppAction.NOTIFICATIONS_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				openPage(new GroupNotificationsPage(mainView));
				clickCallback.complete();
			}
		});
		
		view.findViewById(R.id.component_group_settings_ui_leave_button).setOnClickListener(new ActionClickListener(OLLAAppAction.LEAVE_GROUP) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				// Taps before a group has loaded, or while a leave is running, are ignored.
				if (group == null) return;
				if (leaveInProgress) return;
				// The wait view and the flag are set before the request starts, so a refresh that
				// lands in between still shows the wait view.
				setWaitViewVisible(true);
				leaveInProgress = true;
				// Passing false asks to leave the group.
				controller.getAccountController().applySocialGroupMembershipWithSync(group.id, false, new ResultCallback<Boolean>() {
					@Override
					public void result(@Nullable Boolean result) {
						leaveInProgress = false;
						// Only a result that is not TRUE (false or null) refreshes here. With the
						// flag now cleared, that refresh hides the wait view, or closes the page
						// if the data is gone.
						if (!Boolean.TRUE.equals(result)) refreshUI();
					}
				});
				// The click completes as soon as the request is started, not when it finishes.
				clickCallback.complete();
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void onSocialGroupsChanged() {
				SocialGroupSettingsPage.this.refreshUI();
			}
		});
		
		// First load, which happens once the views are bound.
		refreshUI();
	}
	
	
	
	@Override
	protected void refreshUIImpl(final @NonNull Runnable onComplete) {
		// Read synchronously on the calling thread, before the settings request starts.
		group = controller.getModel().getCommunityModel().getSocialGroup(groupId);
		controller.getAccountController().getUserNotificationSettings(new GetRequestCallBack<ResourcesListResource<UserNotificationSetting>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserNotificationSetting> resource) {
				if (resource == null) notificationSettings = null;
				else notificationSettings = resource.resourcesList;
				
				// refreshUIRun touches views, so it is posted to the UI thread rather than run in
				// this callback.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						refreshUIRun();
					}
				});
				
				// Runs right after posting, so onComplete can fire before refreshUIRun has
				// executed.
				onComplete.run();
			}
		});
	}
	
	@Override
	protected void refreshUIRun() {
		if (isDataMissing()) {
			closeSubPage();
			return;
		}
		
		if (leaveInProgress) {
			setWaitViewVisible(true);
			return;
		}
		
		if (group == null) optionsContainer.setVisibility(View.GONE);
		else {
			optionsContainer.setVisibility(View.VISIBLE);

			// The old listener is detached first so the state applied by bindPrivacyToggle cannot
			// fire it. A new listener for the current group is attached afterwards.
			visibilitySwitch.setOnCheckedChangeListener(null);
			PrivacySettingsSubpage.bindPrivacyToggle(group, visibilitySwitch);
			visibilitySwitch.setOnCheckedChangeListener(PrivacySettingsSubpage.createPrivacyToggle(controller, visibilitySwitch, group));
		}
		
		setWaitViewVisible(false);
	}
	
}
