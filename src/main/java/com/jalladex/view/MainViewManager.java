/*
 * Builds the main screen from the main_view layout and coordinates its page stack, two alternative
 * tab bars and a progress tracker. The constructor registers listeners on the app components, the
 * activity, the user controller and the settings. These turn model, foreground, session and
 * settings events into page pushes, dialogs, toasts and tab updates, and then an initial page is
 * shown. Page operations are run on the UI thread through runOnUiThread. unregisterListeners
 * removes the four listeners the constructor registers and tears down the pages and both tab bars.
 */
package com.jalladex.view;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import app.core.WhiteLabelConfig;
import app.action.MainController;
import app.core.components.AppComponents;
import app.core.model.listener.ModelListener;
import com.dravizo.androidutils.Fonts;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Utils;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.page.campusguide.EmergencyNotificationSubPage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.RootPage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.onboarding.OnboardingSubPage;
import com.jalladex.view.welcome.WelcomeSubPage;
import com.jalladex.view.login.LoginPage;
import com.jalladex.view.registration.SignUpSubPage;
import com.jalladex.view.attendance.ItemRatingPage;
import com.jalladex.view.settings.pages.TermsOfUseAcceptancePage;

import java.util.ArrayList;
import java.util.List;

public class MainViewManager
{
  /**
   * The owning controller supplies the activity, user controller, settings, model and analytics
   * dispatch used throughout.
   */
  private final MainController host;
  
  /**
   * Both tab bars exist in the layout at once, and updateTabsVisibility shows at most one of them.
   */
  private final MainViewTabs normalTabs;
  private final MainViewTabs largeTabs;
  
  @NonNull
  final MainViewPagesContainer pagesContainer;
  
  private final ModelListener lifecycleListener;
  private final MainActivityEventSource foregroundListener;
  private final SessionManagerListener serviceListener;
  private final OLLSettingsAdapter syncListener;
  
  private final MainProgressTracker progressTracker;
  
  public MainViewManager(MainController host)
  {
    this.host = host;
    
    // The tracker is created first, but it can only look up its views after setContentView has
    // inflated the layout, which is why findViews comes after it.
    progressTracker = new MainProgressTracker(host.getActivity());
    
    host.getActivity().setContentView(R.layout.main_view);
    progressTracker.findViews();
    
    // This is assigned before the tabs are built because each MainViewTabs constructor reads this
    // container's page list to set tab accessibility.
    pagesContainer = host.getActivity().findViewById(R.id.main_view_pages_container);
    
    normalTabs = new MainViewTabs(this, R.id.main_view_tabs_container_normal);
    largeTabs  = new MainViewTabs(this, R.id.main_view_tabs_container_large);
    
    // Keeps both tab bars in step with the page stack: a new root page selects its tab, and other
    // additions and removals refresh tab accessibility.
    pagesContainer.setPageChangeListener(new MainViewPagesContainer.PageChangeListener()
      {
        @Override
        public void onRootPageAdded(Class<? extends RootPage> rootPageClass)
        {
          normalTabs.setSelectedTab(rootPageClass);
          largeTabs.setSelectedTab(rootPageClass);
        }
        
        @Override
        public void onNonRootPageAdded()
        {
          normalTabs.updateTabAccessibility();
          largeTabs.updateTabAccessibility();
        }
        
        @Override
        public void onPageRemoved(BasePage removedPage)
        {
          normalTabs.updateTabAccessibility();
          largeTabs.updateTabAccessibility();
          
          // The removed page is handed to the app components as the current page.
          MainViewManager.this.host.getAppComponents().setCurrentPage(removedPage);
        }
      });
    
    Fonts.applyFontsToViewRec(host.getActivity(), pagesContainer);
    
    // Model requests for the campus guide, onboarding or terms are forwarded here; the campus
    // guide request pushes a page only when an emergency notification exists.
    lifecycleListener = new ModelListener()
    {
      @Override
      public void onCampusGuideRequested()
      {
        openCampusGuidePage(false);
      }
      
      @Override
      public void onOnboardingRequested()
      {
        OnboardingSubPage.showOnboarding(MainViewManager.this, false);
      }
      
      @Override
      public void onTermsRequested()
      {
        TermsOfUseAcceptancePage.showIfNeeded(MainViewManager.this);
      }
    };
    host.getAppComponents().addModelListener(lifecycleListener);
    
    foregroundListener = new ActivityListener()
      {
        @Override
        public void onForegroundChanged(boolean isInForeground)
        {
          // The top page is read before branching, so the background analytics event can use that
          // page's context when the app leaves the foreground.
          BasePage currentPage = pagesContainer.getTopPage();
          
          if (isInForeground)
          {
            pagesContainer.focusAccessibility();
            
            MainController.openPageInContext(host.getActivity(), OLLAAppContext.BACKGROUND, OLLAAppAction.ACTIVE_FROM_BACKGROUND, 3);
          }
          else
          {
            // With no page on top, a null context is reported.
            MainController.openPageInContext(host.getActivity(), currentPage == null ?
              null : currentPage.getAnalyticsCurrentContext(), OLLAAppAction.INACTIVE_TO_BACKGROUND, null);
          }
          
          // Accessibility is restored only when returning to the foreground with at least one page
          // present.
          if ((isInForeground) && (currentPage != null))
          {
            AccessibilityUtils.restoreAccessibility(host.getActivity());
            
            normalTabs.updateTabAccessibility();
            largeTabs.updateTabAccessibility();
            
            // Works on a copy of the pages list and marks every page after the first as hidden
            // from accessibility, then tells the top page it is displayed again.
            List<BasePage> allPages = new ArrayList<BasePage>(pagesContainer.getPagesList());
            
            for (int i = 1; i < allPages.size(); i++) {
              BasePage.setVisibleToAccessibility(allPages.get(i), false);
            }
            currentPage.viewDisplayed(true);
            
            // The forced rating and terms checks run on every return to the foreground, after the
            // page state has been restored.
            ItemRatingPage.promptForForcedRatingIfNeeded(MainViewManager.this);
            
            TermsOfUseAcceptancePage.showIfNeeded(MainViewManager.this);
          }
        }
      };
    host.getActivity().addActivityListener(foregroundListener);
    
    AccessibilityUtils.restoreAccessibility(host.getActivity());
    pagesContainer.focusAccessibility();
    
    // The tab bar choice depends on the container's width, so it is recomputed on orientation
    // change as well as once here.
    pagesContainer.setOnOrientationChangeRunnable(new Runnable()
      {
        @Override
        public void run()
        {
          updateTabsVisibility();
        }
      });
    // If the container has not been measured yet, its measured width is 0, so this first pass
    // picks the normal bar until updateTabsVisibility runs again.
    updateTabsVisibility();
    
    serviceListener = new SessionManagerListener()
      {
        @Override
        public void onServiceEvent(int eventType, Object serviceEventObj)
        {
          // For every service event, the error dialog is posted first. Then the campus guide, with
          // the welcome page on top, is pushed unless a login page is on top. This also happens
          // for event types that show no dialog.
          handleServiceEvent(eventType, serviceEventObj);
          
          host.getActivity().runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                if (!(getPagesContainer().getTopPage() instanceof LoginPage))
                {
                  showPage(new CampusGuidePage(MainViewManager.this));
                  showPage(new WelcomeSubPage(MainViewManager.this));
                }
              }
            });
        }
        
        @Override
        public void onSessionStateChanged()
        {
          // Session state 0 sets a campus guide page as the root, and state 2 opens onboarding
          // with true; other states change no pages here.
          if (host.getUserController().getSessionState() == 0)
          {
            addPage(new CampusGuidePage(MainViewManager.this));
          }
          else if (host.getUserController().getSessionState() == 2) {
            OnboardingSubPage.showOnboarding(MainViewManager.this, true);
          }
        }
        
        @Override
        public void onNetworkError()
        {
          host.getActivity().runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                // The toast appears only while the activity is resumed, so network errors that
                // arrive in the background show nothing.
                if (host.getActivity().isResumed()) {
                  ViewUtils.showToast(host.getActivity(), R.string.network_error_message);
                }
              }
            });
        }
        
        @Override
        public void onUnverifiedAccount()
        {
          host.showUnverifiedAccount();
        }
        
        @Override
        public void onTermsCheckRequested()
        {
          TermsOfUseAcceptancePage.showIfNeeded(MainViewManager.this);
        }
        
        @Override
        public void onRestrictedAction()
        {
          host.showRestrictedAction();
        }
      };
    host.getUserController().addListener(serviceListener);
    
    // A persona change can change which tab bar applies, so the bars are recomputed on the UI
    // thread.
    syncListener = new OLLSettingsAdapter()
      {
        @Override
        public void selectedSchoolPersonaChanged()
        {
          host.getActivity().runOnUiThread(new Runnable()
            {
              @Override
              public void run()
              {
                updateTabsVisibility();
              }
            });
        }
      };
    host.getAppSettings().addOLLSettingsListener(syncListener);
    
    // Runs last, after all listeners and both tab bars exist.
    showInitialPage();
  }
  
  /**
   * Picks the first page. With no user and setup incomplete, it pushes the campus guide and then
   * the welcome page on top. A signed-in user whose school configuration sets is_home_default_tab
   * gets the home page; anyone else gets the campus guide.
   */
  private void showInitialPage()
  {
    User user = host.getUserController().getCurrentUser();
    
    BasePage initialPage;
    if ((user == null) && (!host.getAppSettings().isSetupComplete()))
    {
      showPage(new CampusGuidePage(this));
      initialPage = new WelcomeSubPage(this);
    }
    else
    {
      // The configuration may be null, in which case the campus guide is chosen.
      AppConfiguration appConfig = host.getAppComponents().getSchoolSession().getConfiguration();
      
      if ((user != null) && (appConfig != null) && (appConfig.is_home_default_tab)) {
        initialPage = new HomePage(this);
      } else {
        initialPage = new CampusGuidePage(this);
      }
    }
    showPage(initialPage);
  }
  
  private void handleServiceEvent(int eventType, Object relatedItem)
  {
    MainActivity activity = host.getActivity();
    // Sign-in state is read on the calling thread before posting, so the dialog reflects the state
    // at the time of the event.
    boolean isSignedIn = host.getUserController().getCurrentUser() != null;
    
    activity.runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          showErrorDialog(activity, eventType, relatedItem, isSignedIn);
        }
      });
  }
  
  /**
   * The event type picks the outcome: types 1, 5 and 6 show dialogs, type 4 hands off to the
   * host's trial-expired handling, and any other type shows nothing. Because of this, builder is
   * never null when it reaches the final showDialog.
   */
  private void showErrorDialog(MainActivity activity, int eventType, Object relatedItem, boolean isSignedIn)
  {
    ViewUtils.DialogBuilder builder = null;
    switch (eventType)
    {
    case 1: 
      // Type 1 offers sign-in through an integration when a user exists; otherwise it offers a
      // password reset for the stored email.
      if (isSignedIn) {
        builder = new ViewUtils.DialogBuilder(activity).setTitle(R.string.error_account_connection_expired_title).setMessage(R.string.error_account_connection_expired_message)
          .setPositiveButton(R.string.sign_in).setNegativeButton(R.string.cancel)
          .setPositiveAction(new Runnable()
          {
            @Override
            public void run()
            {
              SignUpSubPage.openWithIntegration(MainViewManager.this);
            }
          });
      } else {
        builder = new ViewUtils.DialogBuilder(activity).setTitle(R.string.invalid_email_or_password).setMessage(R.string.error_bad_credentials_with_email)
          .setPositiveButton(R.string.action_reset).setNegativeButton(R.string.no)
          .setPositiveAction(new Runnable()
          {
            @Override
            public void run()
            {
              LoginPage.resetPassword(host, host.getUserEmail());
            }
          });
      }
      break;
    case 6: 
      School whiteLabelSchool = null;
      // The school comes from the event payload; any other payload type leaves it null and falls
      // back to a plain OK dialog.
      if ((relatedItem instanceof School)) {
        whiteLabelSchool = (School)relatedItem;
      }
      // A download button is offered only when the school has a non-blank Android app URL.
      if ((whiteLabelSchool != null) && (!Utils.isTrimmedStringNullOrEmpty(whiteLabelSchool.app_url_android)))
      {
        final School schoolToDownload = whiteLabelSchool;
        Runnable action = new Runnable()
        {
          @Override
          public void run()
          {
            // Any Throwable from opening the URL is caught and printed, so it does not propagate
            // out of the button action.
            try
            {
              host.openExternalUrl(schoolToDownload.app_url_android);
            }
            catch (Throwable e)
            {
              e.printStackTrace();
            }
            
          }
        };
        builder = new ViewUtils.DialogBuilder(host.getActivity())
          .setMessage(R.string.cannot_connect_to_white_labeled_school).setPositiveButton(R.string.download)
          .setNegativeButton(R.string.ok)
          .setPositiveAction(action);
      }
      else
      {
        builder = new ViewUtils.DialogBuilder(host.getActivity())
          .setMessage(R.string.cannot_connect_to_white_labeled_school)
          .setPositiveButton(R.string.ok);
      }
      // The first dialog is shown here; in the generic build, a second developer dialog follows
      // through the showDialog after the switch.
      ViewUtils.showDialog(builder);
      // The extra diagnostic dialog is only shown in the generic app build
      if (!WhiteLabelConfig.genericApp) {
        return;
      }
      // A school named A with id 7 gives the message "Dev option message: A (7)".
      String schoolName = whiteLabelSchool == null ? "" : new StringBuilder().append(whiteLabelSchool.name).append(" (").append(whiteLabelSchool.id).append(")").toString();
      
      builder = new ViewUtils.DialogBuilder(host.getActivity()).setMessage(new StringBuilder().append("Dev option message: ").append(schoolName).toString());
      
      break;
    case 5: 
      builder = new ViewUtils.DialogBuilder(host.getActivity()).setMessage(R.string.cannot_connect_to_different_school)
        .setPositiveButton(R.string.ok);
      break;
    // No dialog is built here: the host handles the trial-expired case and the method returns.
    case 4: 
      host.showTrialExpired();
      return;
    default:
      return;
    }
    ViewUtils.showDialog(builder);
  }
  
  /**
   * Does nothing unless an emergency notification exists. With asPageRoot true, the page goes
   * through showPage, which sends no analytics; otherwise it goes through pushPage, which
   * dispatches an automatic page-open event.
   */
  private void openCampusGuidePage(boolean asPageRoot)
  {
    if (host.getModel().getNotificationsModel().getEmergencyNotification() != null) {
      if (asPageRoot) {
        showPage(new EmergencyNotificationSubPage(this));
      } else {
        pushPage(new EmergencyNotificationSubPage(this));
      }
    }
  }
  
  private void updateTabsVisibility()
  {
    // Locked mode, meaning setup is incomplete and there is no user, hides both bars.
    boolean isLockedMode = (!host.getAppSettings().isSetupComplete()) && (host.getUserController().getCurrentUser() == null);
    
    if (isLockedMode)
    {
      largeTabs.getContainerView().setVisibility(View.GONE);
      normalTabs.getContainerView().setVisibility(View.GONE);
      return;
    }
    // The large tab bar is used once the pages container is wider than 512dp
    boolean useLargeTabs = pagesContainer.getMeasuredWidth() > ViewUtils.dpToPx(host.getActivity(), 512.0F);
    
    // 0 and 8 are View.VISIBLE and View.GONE, so exactly one bar is shown. For instance, if 512dp
    // converts to 1024 px, a container 1080 px wide selects the large bar.
    largeTabs.getContainerView().setVisibility(useLargeTabs ? 0 : 8);
    normalTabs.getContainerView().setVisibility(useLargeTabs ? 8 : 0);
  }
  
  public MainController getHost()
  {
    return host;
  }
  
  /**
   * Looks the page up by class in the container's stack.
   */
  public <T extends BasePage> T getPage(Class<T> pageClass)
  {
    return pagesContainer.findPage(pageClass);
  }
  
  @NonNull
  public MainViewPagesContainer getPagesContainer()
  {
    return pagesContainer;
  }
  
  public MainProgressTracker getProgressTracker()
  {
    return progressTracker;
  }
  
  /**
   * Re-runs, when content resumes, the checks that may put pages on top: emergency notification,
   * onboarding, forced rating and terms.
   */
  public void resumeContent()
  {
    openCampusGuidePage(true);
    
    OnboardingSubPage.showOnboarding(this, false);
    
    ItemRatingPage.promptForForcedRatingIfNeeded(this);
    
    TermsOfUseAcceptancePage.showIfNeeded(this);
  }
  
  /**
   * Removes the four listeners registered in the constructor and destroys all pages. It then
   * unregisters both tab bars, which also clears the container's page change listener.
   */
  public void unregisterListeners()
  {
    host.getAppComponents().removeModelListener(lifecycleListener);
    // The foreground listener is handed back through removeActivityListener, mirroring
    // addActivityListener in the constructor.
    host.getActivity().removeActivityListener(foregroundListener);
    host.getUserController().removeListener(serviceListener);
    host.getAppSettings().removeOLLSettingsListener(syncListener);
    
    pagesContainer.killAllPages();
    
    normalTabs.unregisterListeners();
    largeTabs.unregisterListeners();
  }
  
  /**
   * If the container intercepts the back button, nothing happens; if the top page closes, that is
   * enough. Only when neither applies is the exit question shown, and onConfirm runs when the user
   * answers yes.
   */
  public void confirmExit(@NonNull Runnable onConfirm)
  {
    if (pagesContainer.hasBackButtonInterception()) {
      return;
    }
    if (pagesContainer.closeTopPageWithBackButton()) {
      return;
    }
    ViewUtils.showDialog(new ViewUtils.DialogBuilder(host.getActivity()).setMessage(R.string.exit_app_question).setPositiveButton(R.string.yes).setNegativeButton(R.string.no)
      .setPositiveAction(onConfirm));
  }
  
  /**
   * Pushes the page without analytics; runOnUiThread runs the push at once when already on the UI
   * thread, and otherwise posts it.
   */
  public void showPage(final BasePage page)
  {
    host.getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          pagesContainer.pushPage(page);
        }
      });
  }
  
  public void pushPage(@NonNull BasePage page)
  {
    pushPageTracked(page, null);
  }
  
  /**
   * The host's default analytics context is read before and after the push, so the dispatched
   * event records where the user came from and where the push landed; analyticsSource may be null.
   */
  public void pushPageTracked(@NonNull final BasePage page, @Nullable final Integer analyticsSource)
  {
    host.getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          OLLAAppContext sourceContext = host.getDefaultAnalyticsContext();
          
          pagesContainer.pushPage(page);
          
          OLLAAppContext destinationContext = host.getDefaultAnalyticsContext();
          
          host.dispatchRequest(host.getActivity(), sourceContext, OLLAAppAction.AUTOMATIC_PAGE_OPEN, destinationContext, analyticsSource);
        }
      });
  }
  
  /**
   * Sets the page as the container's root through setRootPage, on the UI thread.
   */
  public void addPage(final RootPage page)
  {
    host.getActivity().runOnUiThread(new Runnable()
      {
        @Override
        public void run()
        {
          getPagesContainer().setRootPage(page);
        }
      });
  }
}
