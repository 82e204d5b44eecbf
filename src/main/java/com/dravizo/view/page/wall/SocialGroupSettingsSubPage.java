package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.settings.PrivacySettingsSubPage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;

/**
 * Settings for one social group the user belongs to: the visibility and notifications switches,
 * plus leaving the group. The page closes itself once the group can no longer be found.
 */
public class SocialGroupSettingsSubPage extends AbstractSubPage {

	//////////////////////////////////
	//			Page input			//
	//////////////////////////////////
	
	private final Integer associatedSocialGroupId;
	
	
	//////////////////////////////////
	//			Page variables		//
	//////////////////////////////////
	
	//The social group associated to the settings
	private SocialGroup associatedSocialGroup = null;
	//Flag indicating if we are sending a request to the server
	private boolean socialGroupRequestOnGoing = false;
	
	
	//UI components
	private View groupOptionsContainer;
	private OnOffOptionView groupVisibilitySwitch;
	private OnOffOptionView groupNotificationsSwitch;
	
	
	public SocialGroupSettingsSubPage(MainView mainView, Integer associatedSocialGroupId) {
		super(mainView);
		
		this.associatedSocialGroupId = associatedSocialGroupId;
	}
	
	/**
	 * 
	 * @return flag indicating if this subpage should be closed on its refreshUIRun
	 */
	private boolean shouldClosePageOnRefreshRun() {
		//We should only show the group options when its setup correctly
		return this.associatedSocialGroup == null;
	}
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SOCIAL_GROUP_SETTINGS;
	}
	@Override
	protected int getTitleStringResId() {
		return R.string.settings;
	}
	@Override
	public int getLayoutID() {
		return R.layout.subpage_social_group_settings;
	}
	@Override
	protected void initComponents(View rootView) {
		
		//Get the components
		this.groupOptionsContainer = rootView.findViewById(R.id.subpage_social_group_settings_options_container);
		this.groupVisibilitySwitch = (OnOffOptionView)rootView.findViewById(R.id.component_group_settings_ui_visibility_switch);
		this.groupNotificationsSwitch = (OnOffOptionView)rootView.findViewById(R.id.component_group_settings_ui_notifications_switch);
		
		
		//Setup the leave group button
        rootView.findViewById(R.id.component_group_settings_ui_leave_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LEAVE_GROUP) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				
				//Confirm existence of associated social group
				if (SocialGroupSettingsSubPage.this.associatedSocialGroup == null) {
					return;
				}
				
				//if we have a social group request in process, we don't do anything
				if (SocialGroupSettingsSubPage.this.socialGroupRequestOnGoing) {
					return;
				}
				
				SocialGroupSettingsSubPage.this.setWaitViewVisible(true);
				SocialGroupSettingsSubPage.this.socialGroupRequestOnGoing = true;
				SocialGroupSettingsSubPage.this.controller.getWebserviceAPISubController().actionSetSocialGroupMembership(SocialGroupSettingsSubPage.this.associatedSocialGroup.id,
						false, //leave the group
				new Callback<Boolean>() {
					@Override
					public void result(@Nullable Boolean data) {
						
						SocialGroupSettingsSubPage.this.socialGroupRequestOnGoing = false;
						
						//If we are not successful and we are still on this sub-page, we refresh the UI.
						if (!Boolean.TRUE.equals(data)) {
							SocialGroupSettingsSubPage.this.refreshUI();
						}
						//Else, there should be model updates that will require a UI refresh
					}
				});
				
				// Called at once, without waiting for the server reply.
				callback.onUIActionCompleted();
			}
		});
        
		//Set up our model listener
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void socialGroupsListChanged() {
				SocialGroupSettingsSubPage.this.refreshUI();
			}
		});
		
		this.refreshUI();
	}
	@Override
	protected void refreshUIImpl(
			final Runnable runWhenDoneRefreshing
	) {
		//Get the associated social group
		this.associatedSocialGroup = this.controller.getModel().getUserContent().getSocialGroupById(this.associatedSocialGroupId);
		
		//Run refreshUIRun on the UI thread from a background task
		this.controller.runTaskInBackground(new Runnable() {
			@Override
			public void run() {
				SocialGroupSettingsSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						SocialGroupSettingsSubPage.this.refreshUIRun();
					}
				});
			}
		});
		runWhenDoneRefreshing.run();
	}
	/**
	 * The "true" refreshUI done on the main thread
	 */
	@Override
	protected void refreshUIRun() {
		//We should only show the group options when its setup correctly
		if (this.shouldClosePageOnRefreshRun()) {
			this.closeSubPage();
			return;
		}
		
		// While a leave request is pending, the wait view stays up and the switches are left as
		// they are.
		if (this.socialGroupRequestOnGoing) {
			this.setWaitViewVisible(true);
			return;
		}
		if (this.associatedSocialGroup == null) {
			//Hide switches if no associated social group is found
			this.groupOptionsContainer.setVisibility(View.GONE);
		} else {
			this.groupOptionsContainer.setVisibility(View.VISIBLE);
			
			//Init the private switch
			
			//Disable listener while setting on/off
			this.groupVisibilitySwitch.setOnCheckedChangeListener(null);
			PrivacySettingsSubPage.initSocialGroupSettingView(this.associatedSocialGroup, this.groupVisibilitySwitch);
			this.groupVisibilitySwitch.setOnCheckedChangeListener(PrivacySettingsSubPage.createOnCheckedChangedListener(
					this.controller, this.groupVisibilitySwitch, this.associatedSocialGroup));
			
			//Init the notifications switch
			
			//Disable listener while setting on/off
			this.groupNotificationsSwitch.setOnCheckedChangeListener(null);
			NotificationSettingsSubPage.initSocialGroupSettingView(this.associatedSocialGroup, this.groupNotificationsSwitch);
			this.groupNotificationsSwitch.setOnCheckedChangeListener(NotificationSettingsSubPage.createOnCheckedChangedListener(
					this.controller, this.groupNotificationsSwitch, this.associatedSocialGroup));
		}
		
		//hide the wait view in all cases by default
		this.setWaitViewVisible(false);
	}
}
