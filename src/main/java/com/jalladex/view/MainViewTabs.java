/*
 * Drives one bottom tab bar found under a given container view; MainViewManager builds one for the
 * normal layout and one for the large layout. Each tab click goes through navigateTo, which either
 * closes sub-pages when the tab is already selected or shows a new root page. Model, session and
 * settings listeners keep badge counts and tab visibility current. MainViewManager calls
 * setSelectedTab and updateTabAccessibility as the page stack changes, and unregisterListeners
 * detaches what the constructor registered.
 */
package com.jalladex.view;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import app.action.MainController;
import app.core.session.SchoolSession;
import app.core.model.listener.ModelListener;
import app.core.ui.accessibility.AccessibilityUtils;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.RootPage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.community.CommunityPage;
import com.jalladex.view.chatlist.InboxPage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.notificationcenter.NotificationCenterPage;
import com.jalladex.view.d.personal.ProfilePage;

import java.util.ArrayList;
import java.util.List;
import com.dravizo.view.MainViewBottomTab;

class MainViewTabs
{
  private final MainViewManager mainView;
  private final MainController host;
  @NonNull
  private final View containerView;
  
  private final MainViewBottomTab homeTab;
  
  private final MainViewBottomTab campusTab;
  private final MainViewBottomTab feedTab;
  private final MainViewBottomTab notificationsTab;
  private final MainViewBottomTab profileTab;
  
  private final ModelListener pageListener;
  private final SessionManagerListener serviceListener;
  private final OLLSettingsAdapter syncListener;
  
  /**
   * The root page class whose tab is highlighted; it is null until the first setSelectedTab and is
   * compared by identity in navigateTo.
   */
  private Class<? extends RootPage> selectedPageClass = null;
  
  MainViewTabs(MainViewManager mainView, int containerViewId)
  {
    this.mainView = mainView;
    host = mainView.getHost();
    
    containerView = host.getActivity().findViewById(containerViewId);
    
    // Tabs are looked up inside this bar's own container, so each bar gets its own tab views even
    // though the ids are shared.
    homeTab = ((MainViewBottomTab)containerView.findViewById(R.id.main_view_tab_home));
    homeTab.setOnClickListener(new ActionClickListener(OLLAAppAction.HOME_MAIN_TAB)
    {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        navigateTo(HomePage.class, callback);
      }
    });
    campusTab = ((MainViewBottomTab)containerView.findViewById(R.id.main_view_tab_campus));
    campusTab.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPUS_GUIDE_TAB)
    {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        navigateTo(CampusGuidePage.class, callback);
      }
    });
    feedTab = ((MainViewBottomTab)containerView.findViewById(R.id.main_view_tab_feed));
    
    // The feed tab starts hidden; updateTabVisibility shows it once the school session offers any
    // of the community features.
    feedTab.setVisibility(View.GONE);
    feedTab.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPUS_FEED_TAB)
    {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        SchoolSession session = host.getAppComponents().getSchoolSession();
        
        Class<? extends RootPage> destinationPageClass;
        // The feed opens the community page when the session has campus, groups or channels, and
        // the inbox otherwise. For example, a session with only social enabled shows the feed tab
        // but lands on the inbox.
        if ((session.hasCampus()) || (session.hasGroups()) || (session.isChannelsEnabled())) {
          destinationPageClass = CommunityPage.class;
        } else {
          destinationPageClass = InboxPage.class;
        }
        navigateTo(destinationPageClass, callback);
      }
    });
    notificationsTab = ((MainViewBottomTab)containerView.findViewById(R.id.main_view_tab_notifications));
    notificationsTab.setOnClickListener(new ActionClickListener(OLLAAppAction.NOTIFICATIONS_TAB)
    {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        navigateTo(NotificationCenterPage.class, callback);
      }
    });
    profileTab = ((MainViewBottomTab)containerView.findViewById(R.id.main_view_tab_profile));
    // In staff mode the profile tab gets a different icon pair.
    if (host.getAppSettings().isStaffMode()) {
      profileTab.setTabStateIcons(R.drawable.ic_helmet_solid, R.drawable.ic_helmet_outline);
    }
    profileTab.setOnClickListener(new ActionClickListener(OLLAAppAction.PROFILE_TAB)
    {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        navigateTo(ProfilePage.class, callback);
      }
    });
    pageListener = new ModelListener()
    {
      @Override
      public void onTabVisibilityChanged()
      {
        updateTabVisibility();
      }
      
      @Override
      public void onBadgesUpdated()
      {
        updateFeedBadge();
        updateNotificationsBadge();
      }
      
      @Override
      public void onCampusBadgeChanged()
      {
        updateCampusBadge();
      }
      
      @Override
      public void onFeedBadgeChanged()
      {
        updateFeedBadge();
      }
    };
    serviceListener = new SessionManagerListener()
    {
      @Override
      public void onSessionStateChanged()
      {
        // Session state 1 is ignored; any other state refreshes the campus badge and tab
        // visibility.
        if (host.getUserController().getSessionState() == 1) {
          return;
        }
        updateCampusBadge();
        
        updateTabVisibility();
      }
    };
    syncListener = new OLLSettingsAdapter()
    {
      @Override
      public void selectedSchoolPersonaChanged()
      {
        updateTabVisibility();
      }
    };
    // These registrations are removed again in unregisterListeners.
    host.getAppComponents().addModelListener(pageListener);
    host.getUserController().addListener(serviceListener);
    host.getAppSettings().addOLLSettingsListener(syncListener);
    
    // Badges, visibility and accessibility are set once here, so the bar is correct before any
    // event arrives.
    updateCampusBadge();
    updateFeedBadge();
    updateNotificationsBadge();
    updateTabVisibility();
    
    updateTabAccessibility();
  }
  
  /**
   * Tapping the selected tab calls closeSubPages when a sub-page is on top. Another tab navigates
   * only for the campus guide, or when promptVisitorSignIn returns false; if it returns true, no
   * page is shown. A new page instance is created for each navigation, and the click callback is
   * completed afterwards.
   */
  private void navigateTo(Class<? extends RootPage> pageClass, ClickCallback callback)
  {
    if (selectedPageClass == pageClass)
    {
      BasePage currentPage = mainView.getPagesContainer().getTopPage();
      
      if ((currentPage instanceof SubPage)) {
        mainView.pagesContainer.closeSubPages();
      }
    }
    else if ((pageClass == CampusGuidePage.class) || (!host.promptVisitorSignIn()))
    {
      if (selectedPageClass == pageClass) {
        return;
      }
      // Only the six listed classes are mapped; any other class shows nothing.
      if (pageClass == HomePage.class) {
        mainView.showPage(new HomePage(mainView));
      } else if (pageClass == CampusGuidePage.class) {
        mainView.showPage(new CampusGuidePage(mainView));
      } else if (pageClass == CommunityPage.class) {
        mainView.showPage(new CommunityPage(mainView));
      } else if (pageClass == InboxPage.class) {
        mainView.showPage(new InboxPage(mainView));
      } else if (pageClass == NotificationCenterPage.class) {
        mainView.showPage(new NotificationCenterPage(mainView));
      } else if (pageClass == ProfilePage.class) {
        mainView.showPage(new ProfilePage(mainView));
      }
    }
    callback.complete();
  }
  
  private void updateCampusBadge()
  {
    // Session state 2 forces the campus badge to 0.
    boolean isVisiting = host.getUserController().getSessionState() == 2;
    int unreadCount = isVisiting ? 0 : host.getModel().getNotificationsModel().getCampusUnreadCount();
    campusTab.updateUnreadCount(host.getActivity(), unreadCount);
  }
  
  /**
   * Adds up two sources: 3 unread feed items with campus enabled, plus 2 extra with social
   * enabled, gives a badge of 5.
   */
  private void updateFeedBadge()
  {
    SchoolSession session = host.getAppComponents().getSchoolSession();
    
    int unreadCount = 0;
    if ((session.hasCampus()) || (session.hasGroups()) || (session.isChannelsEnabled())) {
      unreadCount += host.getModel().getNotificationsModel().getFeedUnreadCount();
    }
    if (session.isSocialEnabled()) {
      unreadCount += host.getModel().getNotificationsModel().getFeedExtraCount();
    }
    feedTab.updateUnreadCount(host.getActivity(), unreadCount);
  }
  
  private void updateNotificationsBadge()
  {
    User currentUser = host.getUserController().getCurrentUser();
    // Without a signed-in user, the notifications badge shows 0.
    int unreadCount = currentUser == null ? 0 : host.getModel().getNotificationsModel().getNotificationsUnreadCount();
    notificationsTab.updateUnreadCount(host.getActivity(), unreadCount);
  }
  
  private void updateTabVisibility()
  {
    // Runs on the UI thread because it is also triggered from listener callbacks. Home, campus and
    // notifications are always shown; the feed tab is shown when any of four session features is
    // on; the profile tab's visibility is left unchanged.
    host.getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          SchoolSession session = host.getAppComponents().getSchoolSession();
          
          homeTab.setVisibility(View.VISIBLE);
          campusTab.setVisibility(View.VISIBLE);
          if ((session.hasCampus()) || (session.hasGroups()) || (session.isChannelsEnabled()) || (session.isSocialEnabled())) {
            feedTab.setVisibility(View.VISIBLE);
          } else {
            feedTab.setVisibility(View.GONE);
          }
          notificationsTab.setVisibility(View.VISIBLE);
        }
      });
  }
  
  @NonNull
  public View getContainerView()
  {
    return containerView;
  }
  
  /**
   * Also clears the pages container's change listener; since both bars call this, the listener set
   * by MainViewManager is gone once either bar unregisters.
   */
  public void unregisterListeners()
  {
    host.getAppComponents().removeModelListener(pageListener);
    host.getUserController().removeListener(serviceListener);
    host.getAppSettings().removeOLLSettingsListener(syncListener);
    
    mainView.pagesContainer.setPageChangeListener(null);
  }
  
  /**
   * Skips the work when the class is unchanged. Otherwise the matching tab is drawn as selected
   * and the rest as unselected; community and inbox both map to the feed tab, and an unmapped
   * class deselects all five.
   */
  void setSelectedTab(Class<? extends RootPage> selectedPageClass)
  {
    if (this.selectedPageClass == selectedPageClass) {
      return;
    }
    this.selectedPageClass = selectedPageClass;
    
    List<MainViewBottomTab> otherTabs = new ArrayList();
    otherTabs.add(homeTab);
    otherTabs.add(campusTab);
    otherTabs.add(feedTab);
    otherTabs.add(notificationsTab);
    otherTabs.add(profileTab);
    
    if (selectedPageClass == HomePage.class)
    {
      homeTab.setSelectedRendering(true);
      otherTabs.remove(homeTab);
    }
    else if (selectedPageClass == CampusGuidePage.class)
    {
      campusTab.setSelectedRendering(true);
      otherTabs.remove(campusTab);
    }
    else if ((selectedPageClass == CommunityPage.class) || (selectedPageClass == InboxPage.class))
    {
      feedTab.setSelectedRendering(true);
      otherTabs.remove(feedTab);
    }
    else if (selectedPageClass == NotificationCenterPage.class)
    {
      notificationsTab.setSelectedRendering(true);
      otherTabs.remove(notificationsTab);
    }
    else if (selectedPageClass == ProfilePage.class)
    {
      profileTab.setSelectedRendering(true);
      otherTabs.remove(profileTab);
    }
    for (MainViewBottomTab otherTab : otherTabs) {
      otherTab.setSelectedRendering(false);
    }
  }
  
  /**
   * With at most one page in the container the tabs use AUTO, and once pages are stacked on top
   * they use NO_HIDE_DESCENDANTS. MainViewManager calls this when a non-root page is added, when a
   * page is removed and when the app returns to the foreground.
   */
  void updateTabAccessibility()
  {
    AccessibilityUtils.AccessibilityHideMode hideModeTopLevel;
    if (mainView.getPagesContainer().getPagesList().size() <= 1) {
      hideModeTopLevel = AccessibilityUtils.AccessibilityHideMode.AUTO;
    } else {
      hideModeTopLevel = AccessibilityUtils.AccessibilityHideMode.NO_HIDE_DESCENDANTS;
    }
    AccessibilityUtils.setAccessibilityHideMode(homeTab, hideModeTopLevel);
    AccessibilityUtils.setAccessibilityHideMode(campusTab, hideModeTopLevel);
    AccessibilityUtils.setAccessibilityHideMode(feedTab, hideModeTopLevel);
    AccessibilityUtils.setAccessibilityHideMode(notificationsTab, hideModeTopLevel);
    AccessibilityUtils.setAccessibilityHideMode(profileTab, hideModeTopLevel);
  }
}
