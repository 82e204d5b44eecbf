/*
 * Sets up the community page's end-side drawer. It builds an InboxDisplay inside the drawer's
 * pull-to-refresh list and makes the header messages button open the drawer. The page closes or
 * locks the drawer, or lets the back button close it, through the remaining methods, each acting
 * on Gravity.END only.
 */
package com.dravizo.view.page.wall;

import android.support.annotation.NonNull;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.inbox.InboxDisplay;

/**
 * The right drawer of the community page: the user's inbox (chat conversations), opened by the header's messages button
 */
class CommunityMessagesDrawer {

	@NonNull
	private final DrawerLayout drawerLayout;

	CommunityMessagesDrawer(@NonNull MainView mainView, @NonNull CommunityPage communityPage, @NonNull View rootView) {
		this.drawerLayout = (DrawerLayout) rootView.findViewById(R.id.page_community_drawer_layout);
		// The inbox display is created and initialised once here; the drawer keeps no reference to
		// it.
		InboxDisplay inboxDisplay = new InboxDisplay(mainView, communityPage);
		inboxDisplay.initComponents((PullToRefreshListViewContainer) rootView.findViewById(R.id.page_community_messages_drawer_list));
		rootView.findViewById(R.id.header_messages_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_DRAWER) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				CommunityMessagesDrawer.this.drawerLayout.openDrawer(Gravity.END);
				callback.onUIActionCompleted();
			}
		});
	}

	void closeDrawer() {
		this.drawerLayout.closeDrawer(Gravity.END);
	}

	/**
	 * @return true if the drawer was open and the back button closed it
	 */
	boolean interceptBackButtonAction() {
		// Returns false while the drawer is closed, so the caller can go on with its own back
		// handling.
		if (!this.drawerLayout.isDrawerOpen(Gravity.END)) {
			return false;
		}
		this.closeDrawer();
		return true;
	}

	void setDrawerLocked(boolean locked) {
		this.drawerLayout.setDrawerLockMode(locked ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED, Gravity.END);
	}
}
