/*
 * Wires one bottom tab bar. The constructor finds the five tabs in the container, gives each a
 * click listener that calls navigateTo, and registers a model listener that refreshes the unread
 * counter on the notifications tab. navigateTo only opens pages. selectedPageClass and the
 * selected look of the tabs change only in rootPageChanged, which is called from outside. kill
 * must be called when the bar goes away, to remove the model listener.
 */
package com.dravizo.view;

import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.home.HomePage;
import com.dravizo.view.page.inbox.NotificationCenterPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.wall.CommunityPage;

/**
 * One bar of bottom tabs (normal or large): each tab opens its root page and shows as selected
 * while its root page is the current one
 */
class MainViewBottomTabsManager {

	@NonNull
	private final MainView mainView;
	@NonNull
	private final OLLController controller;
	@NonNull
	private final View rootView;

	private final MainViewBottomTab homeTab;
	private final MainViewBottomTab campusTab;
	private final MainViewBottomTab feedTab;
	private final MainViewBottomTab notificationsTab;
	private final MainViewBottomTab profileTab;

	private final OLLModelAdapter modelListener;

	/**
	 * Holds the root page class whose tab is shown as selected, and is null until the first
	 * rootPageChanged. navigateTo compares against it to tell a re-tap from a switch.
	 */
	private Class<? extends AbstractRootPage> selectedPageClass = null;

	MainViewBottomTabsManager(@NonNull MainView mainView, @IdRes int containerResId) {
		this.mainView = mainView;
		this.controller = mainView.getController();
		// containerResId must name a view in the activity's current layout that holds all five tab
		// ids. initTab casts each view it finds to MainViewBottomTab.
		this.rootView = this.controller.getMainActivity().findViewById(containerResId);

		this.homeTab = this.initTab(R.id.main_view_tab_home, OLLAAppAction.HOME_MAIN_TAB, HomePage.class);
		this.campusTab = this.initTab(R.id.main_view_tab_campus, OLLAAppAction.CAMPUS_GUIDE_TAB, CampusGuidePage.class);
		this.feedTab = this.initTab(R.id.main_view_tab_feed, OLLAAppAction.CAMPUS_FEED_TAB, CommunityPage.class);
		this.notificationsTab = this.initTab(R.id.main_view_tab_notifications, OLLAAppAction.NOTIFICATIONS_TAB, NotificationCenterPage.class);
		this.profileTab = this.initTab(R.id.main_view_tab_profile, OLLAAppAction.PROFILE_TAB, ProfilePage.class);

		this.modelListener = new OLLModelAdapter() {
			@Override
			public void notificationCenterContentChanged() {
				updateNotificationsCounter();
			}
		};
		// The listener is registered only after all tabs exist, because its callback uses
		// notificationsTab. The direct call that follows sets the counter at start instead of
		// waiting for a first change.
		this.controller.getModel().addOLLModelListener(this.modelListener);
		this.updateNotificationsCounter();
	}

	@NonNull
	private MainViewBottomTab initTab(@IdRes int tabResId, @NonNull OLLAAppAction action, @NonNull final Class<? extends AbstractRootPage> pageClass) {
		MainViewBottomTab tab = (MainViewBottomTab) this.rootView.findViewById(tabResId);
		tab.setOnClickListener(new OLLAOnClickListener(action) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				navigateTo(pageClass);
				callback.onUIActionCompleted();
			}
		});
		return tab;
	}

	/**
	 * The tab of the current root page closes the sub pages opened above it; another tab opens its
	 * root page (the campus guide even when nobody is signed in)
	 */
	private void navigateTo(@NonNull Class<? extends AbstractRootPage> pageClass) {
		// On a re-tap, the sub pages close in one animation if one is on top; if the root page is
		// already on top, nothing happens.
		if (this.selectedPageClass == pageClass) {
			AbstractPage topPage = this.mainView.getPagesContainer().getTopPage();
			if (!(topPage instanceof AbstractRootPage)) {
				this.mainView.getPagesContainer().closeAllSubPagesWithOneAnimation();
			}
			return;
		}
		// A true result from the login check ends the tap without opening anything.
		// selectedPageClass is left as it was.
		if (pageClass != CampusGuidePage.class && this.controller.actionIsPromptForLoginIfNecessary()) {
			return;
		}
		// Each tap builds a new page instance, and a class outside these five opens nothing.
		if (pageClass == HomePage.class) {
			this.mainView.openPage(new HomePage(this.mainView));
		} else if (pageClass == CampusGuidePage.class) {
			this.mainView.openPage(new CampusGuidePage(this.mainView));
		} else if (pageClass == CommunityPage.class) {
			this.mainView.openPage(new CommunityPage(this.mainView));
		} else if (pageClass == NotificationCenterPage.class) {
			this.mainView.openPage(new NotificationCenterPage(this.mainView));
		} else if (pageClass == ProfilePage.class) {
			this.mainView.openPage(new ProfilePage(this.mainView));
		}
	}

	private void updateNotificationsCounter() {
		// With no current user the count is 0, and the notification center manager is not asked.
		int unreadCount = this.controller.getSessionManager().getCurrentUser() == null ? 0
				: this.controller.getNotificationCenterManager().getUnreadNotificationsCount();
		this.notificationsTab.updateUnreadCount(this.controller.getMainActivity(), unreadCount);
	}

	@NonNull
	View getRootView() {
		return this.rootView;
	}

	/**
	 * Shows the tab of the given root page as selected, the others as not selected
	 */
	void rootPageChanged(Class<? extends AbstractRootPage> rootPageClass) {
		// A repeat of the same class skips the five updates; null deselects every tab.
		if (this.selectedPageClass == rootPageClass) {
			return;
		}
		this.selectedPageClass = rootPageClass;
		this.homeTab.setSelectedRendering(rootPageClass == HomePage.class);
		this.campusTab.setSelectedRendering(rootPageClass == CampusGuidePage.class);
		this.feedTab.setSelectedRendering(rootPageClass == CommunityPage.class);
		this.notificationsTab.setSelectedRendering(rootPageClass == NotificationCenterPage.class);
		this.profileTab.setSelectedRendering(rootPageClass == ProfilePage.class);
	}

	/**
	 * Without this, the model would keep calling updateNotificationsCounter on a bar that is gone.
	 */
	void kill() {
		this.controller.getModel().removeOLLModelListener(this.modelListener);
	}
}
