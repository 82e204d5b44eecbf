/*
 * Provides the chat display for OtherUserSubPage: the chat layout, the title and the analytics
 * context. It creates a UserPageDisplayChatManager on the first refresh that finds an app
 * configuration, a current user and the loaded other user. Until that manager exists, an image
 * picked through the activity listener is held in initialImageToSend and passed to the manager's
 * constructor. After that, picked images go straight to the manager. Creating the manager and
 * handing off an image share one lock, so a picked image either reaches the constructor or goes to
 * the created manager.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;

class UserPageDisplayChat extends AbstractUserPageDisplay {
	
	/**
	 * Holds an image picked before the chat manager exists and is read only when the manager is
	 * created; a later pick before then replaces an earlier one.
	 */
	@Nullable
	private Bitmap initialImageToSend = null;
	
	@Nullable
	private UserPageDisplayChatManager userPageDisplayChatManager = null;

	
	
	UserPageDisplayChat(OLLController controller, MainView mainView, OtherUserSubPage parentPage) {
		super(controller, mainView, parentPage);
	}
	
	@Override
	void actionContextButton(@NonNull User otherUser, @NonNull OLLAUIActionListenerCallback completionCallback) {
		// Hides the keyboard, then opens the same user in the default profile mode through
		// openOtherUserSubPage, which applies its usual checks.
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.parentPage.getView());
		
		OtherUserSubPage.openOtherUserSubPage(this.mainView, otherUser.id);
		
	}
	
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.OTHER_USER_CHAT;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_other_user_chat;
	}
	
	@Override
	public int getTitleStringResId() {
		return R.string.chat;
	}
	
	@Override
	public void initComponents(View view) {
		this.parentPage.addActivityListener(new OLLActivityAdapter() {
			@Override
			public void imageSelected(@NonNull OLLActivityListener.SelectedImageInfo imageInfo) {
				// Only selections with picture type 3 are handled; others are ignored.
				if (imageInfo.pictureType == 3) {
					// This locks on the UserPageDisplayChat instance, the same lock used by
					// refreshUIRun, so the two blocks exclude each other.
					synchronized (UserPageDisplayChat.this) {
						if (UserPageDisplayChat.this.userPageDisplayChatManager == null) {
							UserPageDisplayChat.this.initialImageToSend = imageInfo.selectedBitmap;
						}
						else {
							UserPageDisplayChat.this.userPageDisplayChatManager.actionImageMessage(imageInfo.selectedBitmap);
						}
					}
				}
			}
		});
		
	}
	
	@Override
	public void refreshUIRun() {
		// The unlocked null check skips setup on later calls; the check is repeated inside the
		// lock before the manager is created.
		if (this.userPageDisplayChatManager == null) {
			
			AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
			if (appConfiguration == null) {
				return;
			}
			
			User currentUser = UserPageDisplayChat.this.controller.getSessionManager().getCurrentUser();
			if (currentUser == null) {
				return;
			}
			
			User otherUser = this.parentPage.otherUser;
			if (otherUser == null) {
				return;
			}
			
			// The title shows the other user's username once all the prerequisites are present.
			this.parentPage.setTitleComponentText(otherUser.username);
						
			
			synchronized (this) {
				if (this.userPageDisplayChatManager == null) {
					this.userPageDisplayChatManager = new UserPageDisplayChatManager(this.controller, this.mainView, this.parentPage, appConfiguration, currentUser, otherUser, this.parentPage.getView(), this.initialImageToSend);
					this.parentPage.addKillableResource(this.userPageDisplayChatManager);
				}
			}
		}
		// After creation each refresh is forwarded to the manager. While any prerequisite is
		// missing the method returns earlier and nothing is refreshed.
		this.userPageDisplayChatManager.refreshUI();
	}

	
	
}
