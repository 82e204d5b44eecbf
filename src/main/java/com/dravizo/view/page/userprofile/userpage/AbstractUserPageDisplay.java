package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;

/**
 * What OtherUserSubPage shows of the other user (profile or chat): the page hands its layout,
 * title, components and refreshes to it
 */
abstract class AbstractUserPageDisplay {

	@NonNull
	protected final OLLController controller;
	@NonNull
	protected final MainView mainView;
	@NonNull
	protected final OtherUserSubPage parentPage;

	AbstractUserPageDisplay(@NonNull OLLController controller, @NonNull MainView mainView, @NonNull OtherUserSubPage parentPage) {
		this.controller = controller;
		this.mainView = mainView;
		this.parentPage = parentPage;
	}

	/**
	 * Called when the context (more options) button of the page is pressed
	 */
	abstract void actionContextButton(@NonNull User otherUser, @NonNull OLLAUIActionListenerCallback completionCallback);

	@NonNull
	public abstract OLLAAppContext getAnalyticsCurrentContext();

	public abstract int getLayoutID();

	public abstract int getTitleStringResId();

	public abstract void initComponents(View view);

	/**
	 * Called on the UI thread when the page refreshes
	 */
	public abstract void refreshUIRun();
}
