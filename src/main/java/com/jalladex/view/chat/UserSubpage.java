package com.jalladex.view.chat;

import android.view.View;

import androidx.annotation.NonNull;

import app.action.MainController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.view.MainViewManager;

/**
 * What a SubpageHost shows of the other user, a profile or a chat: the host hands it its layout,
 * title, views and refreshes.
 */
abstract class UserSubpage {
	
	@NonNull protected final MainController controller;
	@NonNull protected final MainViewManager viewManager;
	@NonNull protected final SubpageHost host;
	
	UserSubpage(@NonNull MainController controller, @NonNull MainViewManager viewManager, @NonNull SubpageHost host) {
		this.controller = controller;
		this.viewManager = viewManager;
		this.host = host;
	}
	
	/** The header's more (or avatar) button, once the other user is loaded. */
	abstract void showOverflowMenu(@NonNull User user, @NonNull ClickCallback clickCallback);
	
	public abstract OLLAAppContext getAnalyticsCurrentContext();
	
	public abstract int getLayoutID();
	
	public abstract int getTitleResId();
	
	public abstract void initViews(View mainView);
	
	/** On the UI thread, after the other user was (re)loaded into the host. */
	public abstract void updateFromUser();
}
