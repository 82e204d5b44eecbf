/*
 * Builds the app's main screen on the controller's activity. It inflates the layout, wires a page
 * stack and two bottom-tab bars, and registers listeners on the model, the activity, the session
 * manager and the settings manager, so that emergencies, foreground changes, connection errors and
 * persona changes update the UI. Every page open, page close and root-page change writes the page
 * stack as a string to the view-state preferences, and the constructor reads that string back at
 * startup. Page opens and replacements are posted to the UI thread. kill detaches the four
 * listeners the constructor registers and removes the saved stack on request.
 */
package com.dravizo.view;

import android.app.Activity;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.OLLModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.campusguide.EmergencyNotificationSubPage;
import com.dravizo.view.page.login.LoginSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.onboarding.OnBoardingHomePage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Main view class
 * 
 */
public class MainView {
	
	/**
	 * Every other member reaches the activity, model, session, settings and preferences through
	 * this controller.
	 */
	private final OLLController controller;
	
	private final MainViewProgressBarManager progressBarManager;
	
	@NonNull
	final MainViewPagesContainer pagesContainer;
	/**
	 * The two bars sit in separate containers; updateUIOrientation shows at most one of them,
	 * while root-page changes update the selection on both.
	 */
	private final MainViewBottomTabsManager bottomTabsNormal;
	private final MainViewBottomTabsManager bottomTabsLarge;	
	
	/**
	 * The listener instances are kept in fields so kill can remove exactly the objects added in
	 * the constructor.
	 */
	private final OLLModelAdapter modelListener;
	private final OLLActivityListener activityListener;
	private final OLLSessionManagerAdapter sessionManagerListener;
	private final OLLSettingsAdapter settingsListener;
	
	public MainView(final OLLController _controller){
		this.controller = _controller;
		
		this.progressBarManager = new MainViewProgressBarManager(this.controller.getMainActivity());
		
		// The layout must be installed before the findViewById lookup below and before the tab
		// managers look up their containers; otherwise those lookups find nothing.
		this.controller.getMainActivity().setContentView(R.layout.main_view_d);
		
		this.progressBarManager.startDisplay();
		
		this.pagesContainer = (MainViewPagesContainer)this.controller.getMainActivity().findViewById(R.id.main_view_pages_container);
		this.bottomTabsNormal = new MainViewBottomTabsManager(this, R.id.main_view_tabs_container_normal);
		this.bottomTabsLarge = new MainViewBottomTabsManager(this, R.id.main_view_tabs_container_large);
		
		// Each page event saves the stack, so the stored state follows every open and close. A
		// root-page change also moves the selection on both tab bars first.
		this.pagesContainer.setPageChangeListener(new MainViewPagesContainer.MainViewPagesContainerPageChangeListener() {
			@Override
			public void pageClosed(final AbstractPage _page) {
				((OLLModel) MainView.this.controller.getModel()).notifyPageClosed(_page);
				saveUIState();
			}
			@Override
			public void rootPageOpened(final Class<? extends AbstractRootPage> _currentPageClass) {
				MainView.this.bottomTabsNormal.rootPageChanged(_currentPageClass);
				MainView.this.bottomTabsLarge.rootPageChanged(_currentPageClass);
				saveUIState();
			}
			@Override
			public void pageOpened() {
				saveUIState();
			}
		});
		
		// Apply font to view
		Fonts.applyFontsToViewRec(this.controller.getMainActivity(), this.pagesContainer);
		
		// Adding model listener
		this.modelListener = new OLLModelAdapter() {
			@Override
			public void emergencyAnnouncementAppeared(){
				showEmergencyNotificationPageIfNeeded();
			}
		};
		this.controller.getModel().addOLLModelListener(this.modelListener);
		
		// Adding activity listener
		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(final boolean _isForeground) {
				final AbstractPage page = MainView.this.pagesContainer.getTopPage();
				
				// Going to the foreground records the return event. Going to the background
				// records the exit with the top page's analytics context, or null when no page is
				// open, and commits the stack before the app leaves the screen.
				if(_isForeground) {
					OLLController.recordNewAppEvent(MainView.this.controller.getMainActivity(), OLLAAppContext.BACKGROUND, OLLAAppAction.ACTIVE_FROM_BACKGROUND, 3);
				}
				else {
					OLLController.recordNewAppEvent(
							MainView.this.controller.getMainActivity(), 
							page == null ? null : page.getAnalyticsCurrentContext(), 
							OLLAAppAction.INACTIVE_TO_BACKGROUND, null);
					saveUIState();
				}
				
				// On return, and only when a page is open, the top page is told it is shown again
				// and the forced rating prompt is checked.
				if (_isForeground) {
					if (page != null) {
						page.viewDisplayed();
						RatingSubPage.promptForForcedRatingIfNeeded(MainView.this);
					}
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		
		// The container runs this on orientation changes; the direct call after it applies the
		// current screen width once at startup.
		this.pagesContainer.setOnOrientationChangeRunnable(new Runnable() {
			@Override
			public void run() {
				updateUIOrientation();
			}
		});
		updateUIOrientation();
		
		//adding session manager listener
		this.sessionManagerListener = new OLLSessionManagerAdapter() {
			
			@Override
			public void connectionErrorOccurred(final int _errorCode, final Object _errorObject) {
				// The error dialog and the navigation below are posted separately to the UI
				// thread, so the dialog is queued first.
				showAppropriateConnectionErrorDialog(_errorCode, _errorObject);
				
				MainView.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Unless the login page is on top, go back to the campus guide (and to onboarding when there is no client id)
						if(!(getPagesContainer().getTopPage() instanceof LoginSubPage)) {
							// Both openPage calls post to the UI thread in order, so with no
							// client id the onboarding page ends up on top of the campus guide.
							openPage(new CampusGuidePage(MainView.this));
							
							Integer clientId = OLLAppConstants.getClientId(MainView.this.controller.getMainActivity());
							if (clientId == null) {
								openPage(new OnBoardingHomePage(MainView.this));
							}
						}
					}
				});
			}
			
			@Override
			public void userVerifyErrorOccurred() {
				MainView.this.controller.actionPromptOnUserRegularActionVerifyError();
			}
			
			@Override
			public void networkErrorOccurred() {
				MainView.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (MainView.this.controller.getMainActivity().isFrontActivity()){
							AndroidUtils.showShortToastMessage(
									MainView.this.controller.getMainActivity(), 
									R.string.network_error_message
							);
						}
					}
				});
			}
			
			@Override
			public void connectionStateChanged() {
				// Only connection state 0 triggers the swap. The campus guide replaces the root
				// page through the container's silent replacement rather than openPage.
				if (MainView.this.controller.getSessionManager().getConnectionState() == 0){
					silentlyReplaceRootPageWith(new CampusGuidePage(MainView.this));
				}
			}
		};
		this.controller.getSessionManager().addSessionManagerListener(this.sessionManagerListener);
		
		this.settingsListener = new OLLSettingsAdapter() {			
			@Override
			public void selectedSchoolPersonaChanged() {
				// The tab visibility change touches views, so it is posted to the UI thread.
				MainView.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						updateUIOrientation();
					}
				});
			}
		};
		this.controller.getSettingsManager().addOLLSettingsListener(this.settingsListener);
		
		// Restoring runs after every listener is registered, so the pages opened here pass through
		// the page-change listener and are saved again.
		restoreUIStateRun();
		
		// This startup check also covers an announcement that is already present; the model
		// callback handles ones that appear later.
		showEmergencyNotificationPageIfNeeded();
		
		RatingSubPage.promptForForcedRatingIfNeeded(this);
	}
	
	public static final String LOGIN_UI_KEY = "loginSubpage";

	/**
	 * If the activity's layout lacks any of the four banner views, the text is shown as a short
	 * toast instead.
	 */
	public static void showNotificationPopup(Activity activity, String text, Runnable actionOnDismiss ) {
		MainView.showPopupTextView(activity, text, actionOnDismiss);
	}

	private static void showPopupTextView(Activity activity, String text, Runnable actionOnDismiss) {

		View notificationContainer = activity.findViewById(R.id.main_notification_container);
		View notificationIconView = activity.findViewById(R.id.main_notification_icon_view);
		TextView notificationTextView = (TextView) activity.findViewById(R.id.main_notification_textview);
		View notificationCloseButton = activity.findViewById(R.id.main_notification_close_button);
		// If one of the view is missing for some reason, show a simple toast
		if(notificationContainer == null || notificationIconView == null || notificationCloseButton == null || notificationTextView == null) {
			AndroidUtils.showShortToastMessage(activity, text);
		} else {
			activity.runOnUiThread(new Runnable(){
				@Override
				public void run() {
					// Because we're displaying, we increment the bannerCount
					++bannerCount;
					final long currentBannerCount = bannerCount;
					
					notificationTextView.setText(text);
					notificationCloseButton.setVisibility(View.VISIBLE);
					notificationContainer.setVisibility(View.VISIBLE);
					
					// Apply branding color
					int brandingColor = AppBranding.getBrandingColorForUIControl(activity);
					notificationContainer.setBackgroundColor(brandingColor);
					notificationIconView.setBackgroundResource(R.drawable.ic_action_info);
					
					// Tapping the banner body only runs actionOnDismiss, when one is given; the
					// banner stays visible until the close button or the timer hides it.
					notificationContainer.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View v) {
							if (actionOnDismiss != null) {
								actionOnDismiss.run();
							}
						}
						
					});
					// Creates a new timer that will dismiss the notification after a certain delay
					final Timer hideTimer = new Timer();
					// The hide logic runs on either the timer's thread or a click. It always hops
					// to the UI thread because views must be changed there.
					final Runnable hideNotificationRunnable = new Runnable(){
	
						@Override
						public void run() {
							activity.runOnUiThread(new Runnable(){
			
								@Override
								public void run() {
									// If that's not the same notification, we don't
									// want to hide it. It means that a new
									// notification has been displayed while this
									// one was waiting to be dismissed by its
									// timer.
									if (currentBannerCount != bannerCount) {
										// A stale banner's hide only stops its own timer, so
										// pressing an old close button or a late timer cannot hide
										// a newer banner.
										hideTimer.cancel();
										return;
									}
									View notificationContainer = activity.findViewById(R.id.main_notification_container);
									if (notificationContainer != null) {
										notificationContainer.setVisibility(View.GONE);
									}
									// Cancelling ends the Timer's background thread once the
									// banner is hidden; the stale path cancels it before
									// returning.
									hideTimer.cancel();
								}
								
							});
						}
						
					};
					// Pressing close hides the banner at once and cancels its timer, which
					// discards the pending task, so the hide does not run a second time.
					notificationCloseButton.setOnClickListener(new View.OnClickListener(){
	
						@Override
						public void onClick(View v) {
							hideNotificationRunnable.run();
						}
						
					});
					// Each banner gets its own Timer, and so its own background thread, which ends
					// when the hide routine cancels it.
					hideTimer.schedule(new TimerTask(){
	
						@Override
						public void run() {
							hideNotificationRunnable.run();
						}
						
					}, ERROR_BANNER_SHOW_DURATION);
				}
			});
		}
	}
	/**
	 * The count is shared by every activity that shows a banner. It is read and changed only
	 * inside runOnUiThread runnables.
	 */
	private static long bannerCount = 0;
	/**
	 * The value is used as the Timer delay in milliseconds, so a banner stays for 5 seconds unless
	 * it is closed or replaced.
	 */
	private static final long ERROR_BANNER_SHOW_DURATION = 5000;
	
	/**
	 * This preference key holds the serialized page stack. saveUIState writes it,
	 * restoreUIStateRun reads it, and kill(true) removes it.
	 */
	private static final String OPENED_PAGES = "openedPages";

	/**
	 * With no user and either no persona or a non-visitor persona, only the campus guide is
	 * opened, and onboarding follows on top. Otherwise the saved pages are reopened in stored
	 * order, and onboarding is added on top only when there is no used school id. Example: a
	 * logged-in user with a used school id gets just the saved pages and returns early.
	 */
	private void restoreUIStateRun(){
		// not logged in and not a visitor?
		if(this.controller.getSessionManager().getCurrentUser() == null && (this.controller.getSettingsManager().getSelectedSchoolPersona() == null || !this.controller.getSettingsManager().isCurrentSchoolPersonaVisitor())){
			this.openPage(new CampusGuidePage(this));
		}else{
			boolean isInitialOnBoardingCompleted = this.controller.getSessionManager().getUsedSchoolId() != null;
			
			// The string is null when nothing was saved; PageFactory turns that null or stored
			// string into the list of pages to open.
			String persistedView = this.controller.getViewStatePreferences().getString(OPENED_PAGES, null);
			List<AbstractPage> pages = PageFactory.getPagesListFromString(this, persistedView);
			for(AbstractPage page : pages) {
				this.openPage(page);
			}
			if(isInitialOnBoardingCompleted) {
				return;
			}
		}
		this.openPage(new OnBoardingHomePage(this));
		
	}

	private void saveUIState() {
		AbstractRootPage currentRootPage 
			= this.pagesContainer.getCurrentRootPage();
		// Without a root page nothing is written, so the previously saved stack is kept.
		if(currentRootPage==null){
			return;
		}
		SharedPreferences.Editor editor = this.controller.getViewStatePreferences().edit();
		
		List<AbstractPage> pagesList = this.pagesContainer.getPagesList();
		// The container's list is copied before reversing, which leaves the container's own order
		// untouched. The reversed order is the one restoreUIStateRun later opens front to back.
		ArrayList<AbstractPage> copyList = new ArrayList<AbstractPage>(pagesList);
		Collections.reverse(copyList);
		editor.putString(
				OPENED_PAGES, 
				PageFactory.pagesListToString(copyList));
		
		// commit writes synchronously, so the stack is stored before this method returns,
		// including on the way to the background.
		editor.commit();
	}
	
	
	/**
	 * Handle the error that occurs during connection/session creation.
	 * 
	 * @param _errorCode
	 * @param _errorObject
	 */
	private void showAppropriateConnectionErrorDialog(final int _errorCode, final Object _errorObject) {
				
		final MainActivity _activity = this.controller.getMainActivity();
		
		// Building and showing dialogs must happen on the UI thread, so the work is posted there.
		_activity.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				showAppropriateConnectionErrorDialogRun(_errorCode, _errorObject, _activity);
			}
		});
		
	}
	
	private void showAppropriateConnectionErrorDialogRun(final int _errorCode, final Object _errorObject, final MainActivity _activity) {
		
		String cachedEmail = this.controller.getCachedUserEmailAddress();
		
		// params holds the dialog shown at the end. Cases that leave it null show nothing from
		// there; these are case 4, unlisted codes and case 6 without dev options.
		AndroidUtils.OLLDialogParams params = null;
		
		School school = null;
		
		switch (_errorCode) {
		
			// bad credentials
			case 1:
				// Bad credentials lead to one of three outcomes. With academic account integration
				// data the user gets a sign-in prompt; without it, a cached email leads to a
				// recovery offer, and otherwise only a plain message is shown.
				AbstractResource integrationDataForAcademicAccount = null;
				AcademicAccountInfo authAcademicAccountInfo = this.controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
				if (authAcademicAccountInfo != null){
					integrationDataForAcademicAccount = authAcademicAccountInfo.getIntegrationData();
				}
				
				if (integrationDataForAcademicAccount != null){
					
					params = new AndroidUtils.OLLDialogParams(_activity)
							.setTitle(R.string.account_connection_expired)
							.setMessage(R.string.account_connection_expired_message_click_signin_to_sign_back_in)
							.setYesOptionText(R.string.sign_in)
							.setNoOptionText(R.string.cancel)
							.setYesActionRunnable(new Runnable(){
								@Override
								public void run() {
									RegistrationSubPage.actionStartSignIn(MainView.this);
									
								}
							});
				}else{
					// no academic account integration data
					if (Utils.isStringNullOrEmpty(cachedEmail)){
						params = new AndroidUtils.OLLDialogParams(_activity)
							.setMessage(R.string.error_bad_credentials);
					}else{
						// A final local is needed for the anonymous runnable to capture the
						// address.
						final String email = new String(cachedEmail);
						params = new AndroidUtils.OLLDialogParams(_activity)
								.setTitle(R.string.invalid_email_or_password)
								.setMessage(R.string.error_bad_credentials_with_email)
								.setYesOptionText(R.string.recover)
								.setNoOptionText(R.string.no)
								.setYesActionRunnable(new Runnable(){
									@Override
									public void run() {
										LoginSubPage.actionRecoverPasswordForEmail(MainView.this.controller, email);
									}
				
								});
					}
				}
				break;
			// cannot connect to a different school
			case 5:
				params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
						.setMessage(R.string.cannot_connect_to_different_school)
						.setYesOptionText(R.string.contact_support)
						.setNoOptionText(R.string.ok)
						.setYesActionRunnable(new Runnable(){
							@Override
							public void run() {
								MainView.this.controller.startMail(OLLAppConstants.getSupportEmail(_activity));
							}
		
						});
				break;
			// cannot connect to a white labeled school
			case 6:
				// A null or non-School error object leaves school null, which selects the
				// contact-support dialog below.
				if(_errorObject instanceof School) {
					school = (School) _errorObject;
				}
				
				final School school2 = school;
						
				// The download option is offered only when the school has a non-empty Android app
				// URL; a failure to open it is caught and printed.
				if(school2 == null || Utils.isStringNullOrEmpty(school2.app_url_android)) {
					params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
						.setMessage(R.string.cannot_connect_to_white_labeled_school)
						.setYesOptionText(R.string.contact_support)
						.setNoOptionText(R.string.ok)
						.setYesActionRunnable(new Runnable(){
							@Override
							public void run() {
								MainView.this.controller.startMail(OLLAppConstants.getSupportEmail(_activity));
							}
		
						});
				}else{
					params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
						.setMessage(R.string.cannot_connect_to_white_labeled_school)
						.setYesOptionText(R.string.download)
						.setNoOptionText(R.string.ok)
						.setYesActionRunnable(new Runnable(){
							@Override
							public void run() {
								try {
									MainView.this.controller.openUrlWithSystemDefault(school2.app_url_android);
								} catch (Throwable e) {
									e.printStackTrace();
								}
							}
					
						});
				}
				// The white-label dialog is shown here, and params is then cleared. As a result,
				// the shared check at the end shows a second dialog only when dev options are on.
				// That dialog is labelled with the school's name and id, or with an empty label
				// when there is no school.
				AndroidUtils.showOLLDialog(params);
				params = null;
				
				if (OLLAppConstants.DEV_OPTIONS_ENABLED) {
					String schoolLabel = school2 == null ? "" : school2.name + " (" + school2.id + ")";				
					params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage("Dev option message: " + schoolLabel);
				}
				
				break;
			// invalid user
			case 4:
				this.controller.actionPromptOnUserSignInVerifyError();
				break;
				
		}
		if (params != null) {
			AndroidUtils.showOLLDialog(params);
		}
	}
	
	private void showEmergencyNotificationPageIfNeeded() {
		// Each call with an announcement present opens a new emergency page; this runs from the
		// constructor and from the model callback.
		if (this.controller.getModel().getUserContent().getCurrentEmergencyAnnouncement() != null) {
			this.openPage(new EmergencyNotificationSubPage(this));
		}
	}
	
	/**
	 * Shows the large or the normal bottom tabs depending on the screen width,
	 * or hides both when login is forbidden and no user is logged in
	 */
	private void updateUIOrientation() {
		
		// Both bars are hidden only when login is forbidden for the persona and no user is logged
		// in. Otherwise exactly one bar shows. The large bar needs a screen strictly wider than
		// 512 dip converted to pixels, so a width equal to the limit gets the normal bar.
		boolean isLoginForbiddenForCurrentSchoolPersona = this.controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden();
		boolean isUserLoggedIn = this.controller.getSessionManager().getCurrentUser() != null;
		boolean forbidLoginAndUserIsNotLoggedIn = isLoginForbiddenForCurrentSchoolPersona && !isUserLoggedIn;
		if (forbidLoginAndUserIsNotLoggedIn) {
			this.bottomTabsLarge.getRootView().setVisibility(View.GONE);
			this.bottomTabsNormal.getRootView().setVisibility(View.GONE);
		} else {
			boolean useLargeView = AndroidUtils.getScreenWidth(this.controller.getMainActivity()) > AndroidUtils.dipToPixels(this.controller.getMainActivity(), 512);
			
			this.bottomTabsLarge.getRootView().setVisibility(useLargeView ? View.VISIBLE : View.GONE);
			this.bottomTabsNormal.getRootView().setVisibility(useLargeView ? View.GONE : View.VISIBLE);
		}
	}
	
	public OLLController getController() {
		return this.controller;
	}

	public <T extends AbstractPage> T getPageWithClass(Class<T> _class) {
		return this.pagesContainer.getPageWithClass(_class);
	}
	
	@NonNull
	public MainViewPagesContainer getPagesContainer() {
		return this.pagesContainer;
	}

	public MainViewProgressBarManager getProgressBarManager() {
		return this.progressBarManager;
	}
	
	/**
	 * Remove application resources and listeners
	 * 
	 * @param _clearOpenedPages whether to clear the opened pages persisted
	 */
	public void kill(boolean _clearOpenedPages) {
		// Removing the same listener instances stops further callbacks into this view before the
		// container and both tab bars are killed.
		this.controller.getModel().removeOLLModelListener(this.modelListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
		this.controller.getSessionManager().removeSessionManagerListener(this.sessionManagerListener);
		this.controller.getSettingsManager().removeOLLSettingsListener(this.settingsListener);
		
		this.pagesContainer.kill();
		this.bottomTabsNormal.kill();
		this.bottomTabsLarge.kill();	
		
		// Passing true removes the saved stack, so the next restoreUIStateRun receives a null
		// string instead of the old pages.
		if(_clearOpenedPages) {
			SharedPreferences.Editor editor = this.controller.getViewStatePreferences().edit();
			editor.remove(OPENED_PAGES);
			editor.commit();
		}
	}
	
	public void onBackPressed(final Runnable _exitRunnable){
		// The top page may consume the back press. Otherwise the top page is closed, and only when
		// nothing can be closed does an exit question appear, with _exitRunnable run on yes.
		if (this.pagesContainer.interceptBackButtonAction()) {
			return;
		}
		if (!this.pagesContainer.closeTopPage()){
			AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
			.setMessage(R.string.exit_app_question)
			.setYesOptionText(R.string.yes)
			.setNoOptionText(R.string.no);
			params.setYesActionRunnable(_exitRunnable);
			AndroidUtils.showOLLDialog(params);
		}
	}

	/**
	 * Opening is posted to the UI thread, so listeners on other threads can call it; posts run in
	 * call order, which decides the stacking.
	 */
	public void openPage(final AbstractPage _page){
		this.controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				MainView.this.pagesContainer.openPage(_page);
			}
		});
	}

	/**
	 * The replacement is posted to the UI thread like openPage, so it runs after any page opens
	 * already queued.
	 */
	public void silentlyReplaceRootPageWith(final AbstractRootPage _rootPage) {
		this.controller.getMainActivity().runOnUiThread(new Runnable(){
			@Override
			public void run() {
				getPagesContainer().silentlyReplaceRootPageWith(_rootPage);
			}
		});
	}

}
