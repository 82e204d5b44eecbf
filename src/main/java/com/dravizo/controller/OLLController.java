/*
 * Acts as the main activity's central controller. It builds and owns the sub-controllers, the main
 * view and a background task executor. It also forwards the managers and the model held by the
 * activity's bound service, looking them up on every call rather than caching them. Its methods
 * turn user actions and tapped push notifications into pages opened on the main view, external
 * intents (maps, phone, mail, browser, store, PDF viewer, share sheet), dialogs and analytics
 * events. The constructor's order matters: sub-controllers are created and the webservice and
 * school info sub-controllers are initialised before the counter sub-controller and the main view
 * are built. kill tears these down in a fixed order and saves state, and static helpers reach the
 * controller from any context that is, or directly wraps, the main activity.
 */
package com.dravizo.controller;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.AndroidUtils.OLLMultiChoiceDialogParams;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.AcademicAccountManager;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.NotificationCenterManager;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.ScheduleManager;
import com.dravizo.controller.service.SessionManager;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.model.OLLModel;
import com.dravizo.model.OLLModelInterface;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.SocialGroup.SocialGroupType;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.utils.queue.MultiTaskExecutor;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewPagesContainer;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusSecurityV2SubPage;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;
import com.dravizo.view.page.inbox.InboxPage;
import com.dravizo.view.page.inbox.NotificationCenterPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.schedule.subpage.SchoolCourseTimeDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.page.students.MyFinancesSubPage;
import com.dravizo.view.page.students.MyFriendsSubPage;
import com.dravizo.view.page.students.ProfilePage;
import com.dravizo.view.page.userprofile.settings.VerifyYourEmailPromptSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.page.wall.FeedCategorySubPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;
import com.dravizo.view.page.wall.comments.SocialGroupThreadCommentsSubPage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds a non-null MainActivity for its whole life. The model and every manager are fetched from
 * the activity's service on each call, so they always reflect what the service currently holds.
 */
public class OLLController {

    /**
     * Key under which cachedUserEmailAddress is stored in the "OHLALACachedData" preferences. The
     * constructor reads it and saveAppState writes it.
     */
    private static final String INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS = "userEmailAddress";

	/**
	 * Controller responsible for managing the live connection with the
     * Websevices API
	 */
    final WebserviceAPISubController webserviceAPISubController;

    /**
	 * Controller responsible for managing the school specific info
	 */
    final SchoolInfoSubController schoolInfoController;

    /**
	 * Controller responsible for managing the new content counter observers
	 */
    private final NewContentCounterViewsSubController newContentCounterViewsController;
    
    /**
     * Executor for background task for this controller
     */
    private final MultiTaskExecutor controllerBackgroundTasksExecutor;

    
    
    /**
     * Main Activity
     */
    @NonNull
    final MainActivity mainActivity;

    /**
     * Controller responsible for managing the chat
     */
    private final ChatSubController chatSubController;
    
    /**
	 * Controller responsible for managing user rating dialog
	 */
    private final UserRatingDialogSubController userRatingDialogController;
    
    /**
	 * Controller responsible for managing cached tiles images
	 */
    private final CachedTileImagesSubController cachedTileImagesSubController;
    
    /**
	 * Controller responsible for managing cached locations images
	 */
    private final CachedLocationsImagesSubController cachedLocationsImagesSubController;
    
    /**
     * The dev console sub controller
     */
    private final DevConsoleSubController devConsoleSubController;
    
    
    
    
    /**
     * Starts as the saved value, or an empty string when nothing was saved. It is package-visible,
     * so classes in this package can read and set it directly; only saveAppState persists it.
     */
    String cachedUserEmailAddress;

    /**
     * Main view 
     */
    @NonNull
    private final MainView mainView;
    
    
    
    
    
    /**
     * Starts null and is only changed through the setter; this class never reads it itself.
     */
    private IntegrationAuthData cachedIntegratedAppAuthData;
    
    
    
    
    
    
    
    
    
    
    /**
     * Construction order is significant. The executor and activity are set first, because
     * getModelImpl reads the activity. The sub-controllers are built from one shared model, and
     * the main view comes after every other final field is assigned.
     */
    public OLLController(@NonNull MainActivity mainActivity) {
    	OLLLogsManager.constructorCalled(OLLController.class);
    	
    	this.controllerBackgroundTasksExecutor = new MultiTaskExecutor("OLLController-tasks-executor");
    	this.mainActivity = mainActivity;
    	
    	// Fetched once and handed to every sub-controller. getModelImpl casts, so the service must
    	// hold an OLLModel or construction fails with a ClassCastException.
    	OLLModel model = this.getModelImpl();
    	this.webserviceAPISubController = new WebserviceAPISubController(this, model);
    	this.chatSubController = new ChatSubController(this, model);
    	this.schoolInfoController = new SchoolInfoSubController(this, model);
    	this.userRatingDialogController = new UserRatingDialogSubController(this, model);
    	this.cachedTileImagesSubController = new CachedTileImagesSubController(this, model);
    	this.cachedLocationsImagesSubController = new CachedLocationsImagesSubController(this, model);
    	this.devConsoleSubController = new DevConsoleSubController(this, model);
    	
    	
	    // Uses the same private preferences file that saveAppState writes. Passing "" as the
	    // default means the field is an empty string, not null, on a first launch.
	    SharedPreferences sharedPreferences = this.mainActivity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE);
	    this.cachedUserEmailAddress = sharedPreferences.getString(INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS, "");
	    
	    
	    
	    // The webservice sub-controller is initialised with the service before school info is
	    // initialised, and the counter sub-controller is created only after both.
	    this.webserviceAPISubController.init(this.mainActivity.getService());
	    this.schoolInfoController.init();
	    this.newContentCounterViewsController = new NewContentCounterViewsSubController(this, model);
	    
	    
	    // When this runs, every final field except mainView is already set, so MainView receives a
	    // controller whose sub-controllers all exist.
	    this.mainView = new MainView(this);
	    
	    
	    
	    
	    // if option active, start dev console
	    if(this.getSettingsManager().isStartDevConsoleOnAppLaunch()) {
			// Runs last, after the main view exists, and only when the settings flag asks for it.
			this.devConsoleSubController.startDevConsole();
		}
	    
    }
    
    
    
	
	/**
	 * Only logs that the instance is being collected, which helps spot controllers that stay in
	 * memory after their activity ends.
	 */
	@Override
	protected void finalize() throws Throwable {
		OLLLogsManager.finalizeCalled(OLLController.class);
		super.finalize();
	}
	
	
	
	
	/**
	 * Returns whatever model the service holds at the moment of the call. Nothing is stored here.
	 */
	public OLLModelInterface getModel() {
	    return this.mainActivity.getService().getModel();
	}
	
	/**
	 * Narrows the interface to the concrete model, which the sub-controllers and push handling
	 * need.
	 */
	OLLModel getModelImpl() {
	    return (OLLModel) this.getModel();
	}
	
	
	/**
	 * UI state lives in its own "UIState" preferences file, separate from the cached data file
	 * used for the email address.
	 */
	public SharedPreferences getViewStatePreferences() {
	    return this.mainActivity.getSharedPreferences("UIState", Context.MODE_PRIVATE);
	}
	
	
	/**
	 * @return the webserviceAPISubController
	 */
	public WebserviceAPISubController getWebserviceAPISubController() {
		return this.webserviceAPISubController;
	}
	
	/**
     * @return the chatSubController
     */
    public ChatSubController getChatSubController() {
        return this.chatSubController;
    }
    
    
    /**
     * @return the cachedTileImagesSubController
     */
    public CachedTileImagesSubController getCachedTileImagesSubController() {
        return this.cachedTileImagesSubController;
    }
    
    
    /**
     * @return the CachedLocationsImagesSubController
     */
    public CachedLocationsImagesSubController getCachedLocationsImagesSubController() {
        return this.cachedLocationsImagesSubController;
    }
    
    
    
    
    /**
	 * @return the cachedUserEmailAddress
	 */
	public String getCachedUserEmailAddress() {
		return this.cachedUserEmailAddress;
	}
	
	

    
	public NewContentCounterViewsSubController getNewContentCounterViewsController() {
		return this.newContentCounterViewsController;
	}

	
	
	public AcademicAccountManager getAcademicAccountManager() {
	    return this.mainActivity.getService().getAcademicAccountManager();
	}
	
	public AnalyticsManager getAnalyticsManager() {
	    return this.getMainActivity().getService().getAnalyticsManager();
	}

	public NotificationCenterManager getNotificationCenterManager() {
	    return this.mainActivity.getService().getNotificationCenterManager();
	}

	public ScheduleManager getScheduleManager() {
		return this.getMainActivity().getService().getScheduleManager();
	}

    public SessionManager getSessionManager() {
        return this.getMainActivity().getService().getSessionManager();
    }
    
    public SettingsManager getSettingsManager() {
        return this.getMainActivity().getService().getSettingsManager();
    }
    
	
	/*
	 * Dev console
	 */
	
	public DevConsoleSubController getDevConsoleSubController() {
	    return this.devConsoleSubController;
	}
	
	
	
	/**
	 * @return the cachedIntegratedAppAuthData
	 */
	public IntegrationAuthData getCachedIntegratedAppAuthData() {
		return this.cachedIntegratedAppAuthData;
	}
	
	/**
	 * @param cachedIntegratedAppAuthData the cachedIntegratedAppAuthData to set
	 */
	public void setCachedIntegratedAppAuthData(IntegrationAuthData cachedIntegratedAppAuthData) {
		this.cachedIntegratedAppAuthData = cachedIntegratedAppAuthData;
	}
	
	
	
	
	/**
	 * @return the mainActivity
	 */
	@NonNull
	public MainActivity getMainActivity() {
		return this.mainActivity;
	}


	
	/**
	 * Returns 0 when nobody is signed in, so callers treat 0 as the no-user id.
	 */
	public int getCurrentAppUserId() {
		User currentUser = this.getSessionManager().getCurrentUser();
		
		if (currentUser == null) {
			return 0;
		}
		return currentUser.id;
	}
	
	/**
	 * Returns false only when a user is already signed in. True tells the caller to stop: a
	 * registration page was opened, a locked-login dialog was shown, or no school group or school
	 * was available to register against.
	 */
	public boolean actionIsPromptForLoginIfNecessary() {
		
		if (this.getSessionManager().getCurrentUser() != null) {
			return false;
    	}
		
		

		// get current school service group id
		Integer schoolServiceGroupId = this.getCurrentSchoolGroupId();
		School school = this.getModel().getSchoolInfo().getSchool();
		
		// Without a school group id for the current mode, or without a school, nothing is shown,
		// yet the caller is still told to stop.
		if (schoolServiceGroupId == null || school == null) {
			return true;
		}
		
		
    	
		// A school can forbid persona login. In that case a dialog explains it and the
		// registration page is not opened.
		if (this.getSettingsManager().isCurrentSchoolPersonaLoginForbidden()) {
			
			AndroidUtils.showOLLDialog(new OLLDialogParams(this.mainActivity).setMessage(R.string.visitor_sign_in_locked_message));
			
			return true;
		}
		
    	
		// Registration is opened for the sandbox or production group chosen by
		// getCurrentSchoolGroupId, so the result follows the sandbox setting.
		this.mainView.openPage(new RegistrationSubPage(this.mainView, schoolServiceGroupId, school));
		
		
		return true;
    }
	
	
	
	/**
	 * Called when application is being killed
	 * @param logoutKill indicates if the application is being killed on logout
	 * @param killWebserviceBridge indicates if the controller is responsible for killing the webservice bridge
	 */
	public void kill(boolean logoutKill, boolean killWebserviceBridge) {
		
		// The chat and image-cache sub-controllers and the executor are stopped first, so no
		// background work keeps running while state is saved and the views are torn down.
		this.chatSubController.kill(logoutKill);
		this.cachedTileImagesSubController.kill(logoutKill);
		this.cachedLocationsImagesSubController.kill(logoutKill);
		this.controllerBackgroundTasksExecutor.kill();
		
		// On an ordinary kill, state is saved now, while the webservice bridge is still present.
		// On logout, saving waits until the service has been told about the logout.
		if (!logoutKill) {
			this.saveAppState();
		}
		
		
		
		this.newContentCounterViewsController.kill(logoutKill);
		
		
		this.schoolInfoController.kill(logoutKill);
		
		// notify service
		if (logoutKill) {
			// The service is told about the logout before the webservice sub-controller and its
			// bridge are killed below.
			this.mainActivity.getService().manageUserLogoutBeforeKillingWebserviceAPIBridge();
		}
		
		
		this.mainView.kill(logoutKill);
		
		
		// The sub-controller is always killed, but the bridge itself is killed only when this
		// controller is responsible for it.
		this.webserviceAPISubController.kill(logoutKill);
		if (killWebserviceBridge) {
			this.webserviceAPISubController.killWSAPIBridge();
		}
		
		
		
		// on logout kill, remove webkit cookies unless cookies are kept
		if (logoutKill) {
			// saveAppState returns early when getWsAPIBridge() is null, so whether this save
			// writes anything depends on the bridge's state after killWSAPIBridge.
			this.saveAppState();
			
			if (!this.getSettingsManager().isKeepCookies()) {
				// Cookies are kept across logout only when the keep-cookies setting is on.
				AndroidUtils.clearWebkitCookies(this.mainActivity);
			}
		}
	}
	
	
	
	/**
	 * Does nothing when the school has no v2 security service, because createSecurityPage then
	 * returns null.
	 */
	public void actionOpenSecurityPage() {
		AbstractPage page = this.createSecurityPage();
		
		if (page != null) {
			this.mainView.openPage(page);
		}
		
	}
	
	
	
	/**
	 * Asks for confirmation first; the maps intent is built and started only if the user picks the
	 * yes option.
	 */
	public void startDirectionsIntent(final double _latitude, final double _longitude) {
		
		Runnable continueRunnable = new Runnable() {
			
			@Override
			public void run() {
				try {
					// The coordinates are joined as plain string concatenation. For example, 45.5
					// and -73.6 give "daddr=45.5,-73.6".
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
							Uri.parse("http://maps.google.com/maps?daddr=" + _latitude + "," + _longitude + "&location=test"));
					OLLController.this.mainActivity.startActivity(intent);
				} catch (Throwable t) {
					t.printStackTrace();
					AndroidUtils.showShortToastMessage(OLLController.this.mainActivity, R.string.could_not_start_directions);
				}
			}
		};
		
		AndroidUtils.showOLLDialog(new OLLDialogParams(this.mainActivity)
			.setMessage(R.string.start_external_directions_confirmation_message)
			.setYesOptionText(R.string.ok)
			.setNoOptionText(R.string.cancel)
			.setYesActionRunnable(continueRunnable)
		);
		
		
	}
	
	
	/**
	 * The argument is parsed as a full URI, not wrapped into a video URL. There is no catch here,
	 * so a missing handler's ActivityNotFoundException reaches the caller.
	 */
	public void startYoutubeVideo(String videoId) {
		
		Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(videoId));
	    this.mainActivity.startActivity(intent);
	}
	
	
	
	/**
	 * Shortcut that skips the cropping prompt.
	 */
	public void selectPictureFromCameraOrGalery(int pictureType) {
		this.selectPictureFromCameraOrGalery(pictureType, false);
	}
	
	public void selectPictureFromCameraOrGalery(int pictureType, boolean promptForCropping) {
		// Builds fresh dialog parameters with 0 as the second argument. The three-argument
		// overload then fills in the title and choices.
		OLLMultiChoiceDialogParams params = new OLLMultiChoiceDialogParams(this.mainActivity, 0);
		this.selectPictureFromCameraOrGalery(params, pictureType, promptForCropping);
	}
	
	/**
	 * Adds the photo library choice in every case, and the camera choice only when the activity
	 * reports it can take a picture. The dialog is shown once both are added.
	 */
	public void selectPictureFromCameraOrGalery(OLLMultiChoiceDialogParams multiChoiceDialogParam, int _pictureType, boolean _promptForCropping) {
		multiChoiceDialogParam.setTitle(R.string.add_photo);
		// Records OLLAAppAction.DIALOG_SELECT_PICTURE_LIBRARY as the choice's action and passes
		// the picture type and cropping flag unchanged to the activity.
		multiChoiceDialogParam.addChoice(OLLAAppAction.DIALOG_SELECT_PICTURE_LIBRARY).setName(R.string.photo_library).setRunnable(new Runnable() {
			
			@Override
			public void run() {
				OLLController.this.mainActivity.choosePictureFromDisk(_pictureType, _promptForCropping);
			}
		});
		
		
        
        // On devices where canTakePicture is false, the dialog offers only the library.
        if (this.mainActivity.canTakePicture()) {
        	multiChoiceDialogParam.addChoice(OLLAAppAction.DIALOG_SELECT_PICTURE_CAMERA).setName(R.string.use_camera).setRunnable(new Runnable() {
        		
    			@Override
    			public void run() {
    				// 5: camera permission
    				OLLController.this.mainActivity.getPermissionsManager().runActionWithPermission(5, true, new Runnable() {
    					
    					@Override
    					public void run() {
    						// Runs only after the permissions manager grants the camera permission
    						// requested above.
    						OLLController.this.mainActivity.takePicture(_pictureType, _promptForCropping);
    					}
    				});
    				
    			}
    		});
        }
    	
		AndroidUtils.showMultiChoiceDialog(multiChoiceDialogParam);
	}
	
	
	
	/**
	 * The call starts only once the permissions manager has the call permission. ACTION_CALL dials
	 * directly rather than opening the dialer.
	 */
	public void startCall(final String _phone) {
		
		// wrap action in a runnable because it will be used when permission are granted
		Runnable startCallRunnable = new Runnable() {
			
			@Override
			public void run() {
				Intent callIntent = new Intent(Intent.ACTION_CALL);
		        // The number is appended after "tel:" unchanged, so any formatting the caller
		        // supplies goes into the URI as is.
		        callIntent.setData(Uri.parse("tel:" + _phone));
		        OLLController.this.mainActivity.startActivity(callIntent);
			}
		};
		
		// 3: call permission
		this.mainActivity.getPermissionsManager().runActionWithPermission(3, true, startCallRunnable);
	}
	
	/**
	 * Action trigged when sending an email address
	 * @param email the email address
	 */
	public void startMail(String email) {
		// Opens a mail composer with only the recipient set, passing null for the subject and
		// body.
		startMail(this.mainActivity, email, null, null);
	}
	
	
	/**
	 * Start the mail intent with subject + body
	 */
	private static void startMail(Activity activity, String email, String subject, String body) {
	    // Static so the feedback flow can send mail from any Activity, with or without a
	    // controller.
	    try {

	        Intent emailIntent = new Intent(Intent.ACTION_SEND);
	        
	        // The "message/rfc822" type limits the handlers offered to mail apps.
	        emailIntent.setType("message/rfc822");
	        
	        // EXTRA_EMAIL expects an array, so the single address is wrapped in a one-element
	        // array.
	        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});

	        // The subject is added only when one is given.
	        if(subject != null) {
	        	emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
	        }

	        // put at least an empty string for the body
	        if(Utils.isStringNullOrEmpty(body)) {
	        	emailIntent.putExtra(Intent.EXTRA_TEXT, "");
	        }
	        else {
	        	emailIntent.putExtra(Intent.EXTRA_TEXT, body);
	        }
	        
	        activity.startActivity(emailIntent);
	    } catch (Throwable t) {
	        // Every failure, including having no mail app, ends in a dialog instead of an
	        // exception reaching the caller.
	        AndroidUtils.showOLLDialog(new OLLDialogParams(activity).setMessage(R.string.could_not_find_and_start_email_app));
	        t.printStackTrace();
	    }
	}
	
	
	
	
	public void startWebBrowser(String url) {
		try {
			if(!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			this.mainActivity.startActivity(intent);
		}
		catch(Throwable t) {
			// A failure is only printed; the user sees nothing.
			t.printStackTrace();
		}
	}
	
	
	
	/**
	 * Resolves the controller from the main activity itself, or from a ContextWrapper whose direct
	 * base context is the main activity. Only one level of wrapping is unwrapped.
	 */
	@Nullable
	public static OLLController getController(@Nullable Context context) {
		if(context != null) {
			if(context instanceof MainActivity) {
				return ((MainActivity)context).getController();
			}
			
			
			if(context instanceof ContextWrapper) {
				Context baseContext = ((ContextWrapper)context).getBaseContext();
				if(baseContext instanceof MainActivity) {
					return ((MainActivity)baseContext).getController();
				}
			}
		}
		// Any other or null context prints a stack trace and yields null.
		new RuntimeException("Analytics controller null !").printStackTrace();
		
		return null;
	}
	
	
	
	/**
	 * Works out which screen an analytics event belongs to. It returns BACKGROUND when the main
	 * activity is not in front, then tries the top visible page that contains the clicked view,
	 * and otherwise falls back to the top page.
	 */
	public OLLAAppContext getCurrentAnalyticsContext(View clickedView) {
		
		// check if main activity is front activity
		if(!this.mainActivity.isFrontActivity()) {
			return OLLAAppContext.BACKGROUND;
		}
		
		
		MainViewPagesContainer pagesContainer = this.mainView.getPagesContainer();
		
		// Checks the pages in the order getTopVisiblePages returns them, so the first page
		// containing the view wins.
		for(AbstractPage visiblePage : pagesContainer.getTopVisiblePages()) {
			if(AndroidUtils.areViewsChildAndParent(clickedView, visiblePage.getView())) {
				return visiblePage.getAnalyticsCurrentContext();
			}
		}
		
		// fallback on the top page
		AbstractPage topPage = pagesContainer.getTopPage();
		// With no page open, the event is attributed to BACKGROUND.
		if(topPage == null) {
			return OLLAAppContext.BACKGROUND;
		}
		return topPage.getAnalyticsCurrentContext();
		
	}
	
	
	/**
	 * The cast to View picks the instance overload above instead of the static Context overload
	 * below.
	 */
	public IAnalyticsAppScreen getCurrentAnalyticsContext() {
		return this.getCurrentAnalyticsContext((View)null);
	}
	
	/**
	 * Static lookup used when the screen must be worked out from a Context. A context with no
	 * controller yields null.
	 */
	@Nullable
	private static IAnalyticsAppScreen getCurrentAnalyticsContext(Context context) {
		OLLController controller = getController(context);
		if(controller == null) {
			return null;
		}
		
		return controller.getCurrentAnalyticsContext();
	}
	
	/**
	 * Convenience form that lets the clicked screen be worked out from the context.
	 */
	public static void recordNewAppEvent(@NonNull Context context, @NonNull OLLAAppAction appAction, @Nullable Integer specializedCategory) {
		recordNewAppEvent(context, null, appAction, specializedCategory);
	}
	
	/**
	 * Does nothing when no controller can be found from the context; getController has already
	 * printed a trace by then.
	 */
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen clickContext, @NonNull OLLAAppAction appAction, @Nullable Integer specializedCategory) {
		OLLController controller = getController(context);
		if(controller != null) {
			controller.recordNewAppEvent(context, clickContext, appAction, null, specializedCategory);
		}
	}
	
	
	/**
	 * Fills in any missing screen before recording. The clicked screen is resolved through the
	 * context, and the current screen through this controller's own page stack.
	 */
	public void recordNewAppEvent(Context context, @Nullable IAnalyticsAppScreen clickedContext, @NonNull IAnalyticsAppAction appAction, @Nullable IAnalyticsAppScreen usedCurrentContext, @Nullable Integer specializedCategory) {
		
		if(clickedContext == null) {
			// A Context argument selects the static overload, so the clicked screen comes from
			// whatever controller this context resolves to.
			clickedContext = this.getCurrentAnalyticsContext(context);
		}
		
		if(usedCurrentContext == null) {
			usedCurrentContext = this.getCurrentAnalyticsContext();
		}
		
		
		// Only the clicked screen is required. When it is still null, the event is dropped after
		// printing a trace.
		if(clickedContext == null) {
			new RuntimeException("Analytics usedCurrentContext null !").printStackTrace();
			return;
		}
		
		
		// The event is built from the clicked screen, the action, the current screen and the
		// optional category, then handed to the service's analytics manager.
		this.mainActivity.getService().getAnalyticsManager().recordNewAppEvent(new AnalyticsEvent(clickedContext, appAction, usedCurrentContext, specializedCategory));
	}
	
	
	/**
	 * Picks the first school group whose sandbox flag matches the current sandbox mode. For
	 * example, with groups (id 10, production) and (id 11, sandbox), sandbox mode returns 11. It
	 * returns null without a client or without a matching group.
	 */
	@Nullable
	public Integer getCurrentSchoolGroupId() {
		Client client = this.getModel().getSchoolInfo().getClient();
		if (client == null) {
			return null;
		}
		
		boolean isSandboxMode = this.getSettingsManager().isSandboxMode();
		
		for (SchoolGroup schoolGroup : client.school_groups) {
			if (schoolGroup.is_sandbox == isSandboxMode) {
				return schoolGroup.id;
			}
		}
		
		return null;
	}
	
	/**
	 * Always returns a new list, which is empty without a client. In sandbox mode it holds the
	 * client's sandbox schools, otherwise its production schools.
	 */
	@NonNull
	public List<SimpleSchool> getCurrentSchools() {
		
		List<SimpleSchool> result = new ArrayList<SimpleSchool>();
		
		Client client = this.getModel().getSchoolInfo().getClient();
		if(client != null) {
			
			boolean isSandboxMode = this.getSettingsManager().isSandboxMode();
			result.addAll(isSandboxMode ? client.getSandboxSchools() : client.getProdSchools());
		}
		
		return result;
	}
	
	
	
	
	/**
	 * Builder for runTaskInBackgroundWithWaitDialog. A resource id of -1 means that text is left
	 * empty. A delay of 0 lets the dialog appear as soon as the posted runnable runs.
	 */
	public static final class BGTaskParams {
		
		@Nullable         Runnable  taskRunnable                 = null;
		int               titleTextResId         = -1;
		int               messageTextResId       = -1;
		long              delayBeforeDisplayingDialog = 0;
		
		
		public BGTaskParams setTaskRunnable(@Nullable Runnable _taskRunnable) {
			this.taskRunnable = _taskRunnable;
			return this;
		}
		
		public BGTaskParams setTitleTextResId(int _titleTextResId) {
			this.titleTextResId = _titleTextResId;
			return this;
		}
		
		public BGTaskParams setMessageTextResId(int _messageTextResId) {
			this.messageTextResId = _messageTextResId;
			return this;
		}
		
		public BGTaskParams setDelayBeforeDisplayingDialog(long _delayBeforeDisplayingDialog) {
			this.delayBeforeDisplayingDialog = _delayBeforeDisplayingDialog;
			return this;
		}
		
	}
	
	
	/**
	 * Posts the task to this controller's own executor. kill stops that executor.
	 */
	public void runTaskInBackground(Runnable _task) {
		this.controllerBackgroundTasksExecutor.postRunnable(_task);
	}
	
	
	/**
	 * Moves to the UI thread first, because the method below creates a dialog and posts to a view.
	 */
	public void runTaskInBackgroundWithWaitDialog(@NonNull final BGTaskParams _bgTaskParams) {
		
		this.mainActivity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				runTaskInBackgroundWithWaitDialogRun(_bgTaskParams);
			}
		});
	}
	
	
	
	/**
	 * Shows an indeterminate wait dialog, but only if the task is still running after the
	 * configured delay, and closes it when the task ends. A null runnable does nothing and shows
	 * no dialog.
	 */
	private void runTaskInBackgroundWithWaitDialogRun(@NonNull final BGTaskParams _bgTaskParams) {
		
		if(_bgTaskParams.taskRunnable == null) {
			return;
		}
		
		
		// Resolves both strings up front on the UI thread, turning -1 into an empty string.
		final String title   = (_bgTaskParams.titleTextResId == -1) ? "" : this.mainActivity.getString(_bgTaskParams.titleTextResId);
		final String message = (_bgTaskParams.messageTextResId == -1) ? "" : this.mainActivity.getString(_bgTaskParams.messageTextResId);
		
		
		// TRUE while the dialog may still be shown, then the shown dialog, or FALSE once the task has ended
		
		final Object[] progressDialog = new Object[1];
		progressDialog[0] = Boolean.TRUE;
		
		
		
		// If the task ends before the delay, the slot is already FALSE and no dialog appears. For
		// example, with a 500 ms delay and a task that takes 200 ms, the delayed check finds FALSE
		// and skips the dialog.
		this.mainView.getPagesContainer().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				if(Boolean.TRUE.equals(progressDialog[0])) {
					// The dialog is indeterminate and not cancelable, so the user waits until the
					// task ends.
					progressDialog[0] = ProgressDialog.show(OLLController.this.mainActivity, title, message, true, false);
				}
			}
		}, _bgTaskParams.delayBeforeDisplayingDialog);
		
		
		
		this.runTaskInBackground(new Runnable() {
			
			@Override
			public void run() {
				try {
					// Exceptions from the task are caught so the dialog is still closed
					// afterwards.
					_bgTaskParams.taskRunnable.run();
				}
				catch (Throwable t) {
					t.printStackTrace();
				}
				
				
				
				OLLController.this.mainActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						// Dismisses the dialog if it was shown; otherwise it marks the slot FALSE
						// so the pending delayed check never shows one.
						if (progressDialog[0] instanceof ProgressDialog) {
							((ProgressDialog)progressDialog[0]).dismiss();
						}
						else {
							progressDialog[0] = Boolean.FALSE;
						}
					}
				});
			}
		});
	}
	
	

	
	/**
	 * Captures the current screen before the back action runs, so the event is attributed to the
	 * screen the user pressed back on, even if that screen closes.
	 */
	public void onBackPressed(final Runnable _runIfNotIntercepted) {
		
		IAnalyticsAppScreen currentContext = this.getCurrentAnalyticsContext();
		
		
		this.mainView.onBackPressed(new Runnable() {
			
			@Override
			public void run() {
				// The caller's fallback is passed on to the rating sub-controller, which may show
				// the rating dialog instead.
				OLLController.this.userRatingDialogController.showOnInterceptBackEvent(_runIfNotIntercepted);
			}
		});
		
		
		// The back event is recorded whether or not the back press was intercepted.
		this.recordNewAppEvent(this.mainActivity, currentContext, OLLAAppAction.BACK_CLOSE_BUTTON, null);
	}
	
	/**
	 * The int chooses the handler: 0 handles a raw incoming notification and 1 handles a tapped
	 * one. Any other value is ignored, and errors from either handler are only printed.
	 */
	public void processIntentData(int _delay, @NonNull Bundle extras) {
		switch (_delay) {
			case 0:
				try {
					this.processIntentDataRawNotification(extras);
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
				break;
			case 1:
				try {
					this.processIntentDataClickNotificationMessage(extras);
				}
				catch(Throwable t) {
					t.printStackTrace();
				}
				break;
			default:
				break;
		}
	}
	
	
	/**
	 * Lets the model react to an incoming push, then decides whether a system notification is
	 * needed.
	 */
	private void processIntentDataRawNotification(@NonNull Bundle extras) {
		
		// Stays false if parsing or the model call throws, so a system notification can still be
		// shown in that case.
		boolean displayedInSession = false;
		try {
			
			PushNotification notification = new PushNotification(extras);
			displayedInSession = this.getModelImpl().notifyPushNotificationReceived(notification);
			
		}
		catch(Throwable t) {
			t.printStackTrace();
		}
		
		
		
		// show a system notification unless it was already handled by the front main activity
		if((!this.mainActivity.isFrontActivity() || !displayedInSession) && this.mainActivity.getService().isPushNotificationDisplayEnabled(extras)) {
			OLLNotificationsManager.showNotification(this.mainActivity.getService(), extras);
		}
	}
	
	private void processIntentDataClickNotificationMessage(@NonNull Bundle extras) {
		
		PushNotification notification = new PushNotification(extras);
		
		// A user id of 0 from the session manager is treated as having no session.
		if (this.getSessionManager().getUserId() == 0 && notification.type != 301) {
			// only this notification type can be opened when no session
			return;
		}
		
		this.redirectByPushNotification(notification);
	}
	
	
	/**
	 * Opens the page that matches a tapped notification's type. The notification is marked as read
	 * first, and the current screen is captured before any page opens so the click event names the
	 * screen the user came from.
	 */
	public void redirectByPushNotification(@NonNull final PushNotification notification) {
		
		this.getNotificationCenterManager().markPushNotificationAsRead(notification);
		
		IAnalyticsAppScreen context = this.getCurrentAnalyticsContext();
		
		
		

		// if course schedule event
        if (notification.type == -21) {
            
        	
        	if (notification.related_obj_id != null) {
        		this.mainView.openPage(new SchoolCourseTimeDisplaySubPage(this.mainView, notification.related_obj_id.intValue()));
        	}
        	
            
            return;
            
            
        }
        

        
        

        // The types -2, -22, -23 and -24 map to a user event category. For example, -22 gives 13,
        // which opens UserEventDisplaySubPage with category 13, records the click and returns.
        if (notification.related_obj_id != null) {
            Integer userEventCategory = null;
            
            
            // if it is a user event
            if (notification.type == -2) {
                userEventCategory = 0;
            }
            else if (notification.type == -22) {
                userEventCategory = 13;
            }
            else if (notification.type == -23) {
                userEventCategory = 12;
            }
            else if (notification.type == -24) {
            	userEventCategory = 3;
            }
            
            
            if (userEventCategory != null) {
                
                // 3 opens the event details
                if (userEventCategory.intValue() == 3) {
                	this.mainView.openPage(new EventDetailsSubPage(this.mainView, notification.related_obj_id));
                }
                else {
                	this.mainView.openPage(new UserEventDisplaySubPage(this.mainView, notification.related_obj_id.intValue(), userEventCategory.intValue()));
                	
                	this.recordNewAppEvent(this.mainActivity, context, OLLAAppAction.NOTIFICATION_CLICK, PushNotification.getNotificationTypeByTag(notification.getNotificationTag()));
                	return;
                }
            }
        }
        

        // For a direct message with a sender id, the sender's profile opens when the campus wall
        // is enabled. Otherwise the chat opens through an existing inbox page, or the profile
        // opens when no inbox page exists.
        if (notification.type == -1 && notification.user_id != null) {
            
            if (this.getModel().getSchoolInfo().isCampusWallEnabled()) {
            	OtherUserSubPage.openOtherUserSubPage(this.mainView, notification.user_id.intValue(), 1);
            }
            else {
            	InboxPage inbox = this.mainView.getPageWithClass(InboxPage.class);
                
                // if inbox exists navigate from there
                if (inbox != null) {
                    inbox.openChatSubPageWithUser(notification.user_id);
                }
                else {
                	OtherUserSubPage.openOtherUserSubPage(this.mainView, notification.user_id.intValue(), 1);
                }
            }
        }
        else if (notification.type == 5) {
            this.openSocialGroupThreadNotification(notification);
        }
        else if (notification.type == 7) {
            if (notification.related_obj_id != null) {
                this.mainView.openPage(new SocialGroupThreadCommentsSubPage(this.mainView, notification.related_obj_id.intValue()));
            }
        }
        else if (notification.type == 6) {
            
            // Types 6 and 8 open the same thread comments page with both ids. Nothing opens when
            // extra_obj_id is null.
            if (notification.extra_obj_id != null) {
                this.mainView.openPage(new SocialGroupThreadCommentsSubPage(this.mainView, notification.extra_obj_id.intValue(), notification.related_obj_id));
            }
        }
        else if (notification.type == 8) {
            
            if (notification.extra_obj_id != null) {
                this.mainView.openPage(new SocialGroupThreadCommentsSubPage(this.mainView, notification.extra_obj_id.intValue(), notification.related_obj_id));
            }
        }
        else if (notification.type == 201) {
            this.mainView.openPage(new NotificationCenterPage(this.mainView));
        }
        else if (notification.type == 211) {
        	
        	// Opens the profile, then the friends list, then the other user if one is given, so
        	// the back stack leads from the user back through friends to the profile.
        	this.mainView.openPage(new ProfilePage(this.mainView));
        	this.mainView.openPage(new MyFriendsSubPage(this.mainView));
        	
        	if(notification.user_id != null) {
        		OtherUserSubPage.openOtherUserSubPage(this.mainView, notification.user_id.intValue());
        	}
        }
        
        
        
        
        else if (notification.type == 1) {
            
            if (notification.extra_obj_id != null) {
                this.mainView.openPage(new FeedCategorySubPage(this.mainView, notification.extra_obj_id, notification.related_obj_id));
            }
        }
        else if (notification.type == 3) {
            if (notification.related_obj_id != null) {
                this.mainView.openPage(new FeedCommentsSubPage(this.mainView, notification.related_obj_id.intValue()));
            }
        }
        else if (notification.type == 2) {
            if (notification.extra_obj_id != null) {
                this.mainView.openPage(new FeedCommentsSubPage(this.mainView, notification.extra_obj_id.intValue(), notification.related_obj_id));
            }
        }
        else if (notification.type == 4) {
            if (notification.extra_obj_id != null) {
                this.mainView.openPage(new FeedCommentsSubPage(this.mainView, notification.extra_obj_id.intValue(), notification.related_obj_id));
            }
        }
        
        
        
        
        else if (notification.type == 301) {
            
            // This is the one type allowed without a session. Signed-out users get the
            // announcements page and signed-in users get the notification center.
            if (this.getSessionManager().getCurrentUser() == null) {
            	this.mainView.openPage(new CampusAnnouncementsSubPage(this.mainView));
            }
            else {
            	this.mainView.openPage(new NotificationCenterPage(this.mainView));
            }
            
        }
        
        
        
        else if (notification.type == 302) {
        	this.mainView.openPage(new NotificationCenterPage(this.mainView));
        }
        
        
        
        else if (notification.type == 402) {
            if (notification.related_obj_id != null) {
                this.mainView.openPage(new EventDetailsSubPage(this.mainView, notification.related_obj_id));
            }
        }
        else if (notification.type == 403) {
            if (notification.related_obj_id != null) {
                this.mainView.openPage(new EventDetailsSubPage(this.mainView, notification.related_obj_id));
            }
        }
        
        
        
        // prompt for the app rating if needed
        else if (notification.type == 601) {
            RatingSubPage.promptForForcedRatingIfNeeded(this.mainView);
        }
        
        
        
        else if (notification.type == 701) {
            this.mainView.openPage(new MyFinancesSubPage(this.mainView));
        }
        
        
        

        // Records the click for every type except -4, including types that matched no branch
        // above. Types -21 and the non-event-details user event types returned earlier.
        if (notification.type != -4) {
        	this.recordNewAppEvent(this.mainActivity, context, OLLAAppAction.NOTIFICATION_CLICK, PushNotification.getNotificationTypeByTag(notification.getNotificationTag()));
        }
       
	}
	
	/**
	 * Handles type 5. extra_obj_id holds the group id, and the group must still be in the user's
	 * content. Store-club groups open the store and calendar groups open the calendar; any other
	 * group type opens nothing.
	 */
	private void openSocialGroupThreadNotification(PushNotification notification) {
        
        Integer groupId = notification.extra_obj_id;
        if (groupId == null) {
            return;
        }
        
        
        
        // check that the group still exists
        SocialGroup socialGroup = this.getModel().getUserContent().getSocialGroupById(groupId);
        if (socialGroup == null) {
            return;
        }
        
        SocialGroupType groupType = SocialGroupType.getSocialGroupType(socialGroup);
        
        if (groupType == SocialGroupType.TYPE_STORE_CLUB) {
            
            // The store or calendar id comes from the group, and the notification's related id is
            // passed along as the item to show.
            this.mainView.openPage(new StoreHomeSubPage(this.mainView, socialGroup.related_obj_id, notification.related_obj_id));
            
        }
        
        else if (groupType == SocialGroupType.TYPE_CALENDAR) {
        	
        	this.mainView.openPage(new SchoolCalendarDetailsSubPage(this.mainView, socialGroup.related_obj_id, notification.related_obj_id));
        }
    }
	
	
	
	/**
	 * Returns null when the school has no v2 security service. Callers must check for that before
	 * opening the page.
	 */
	public AbstractPage createSecurityPage() {
		
		CampusService securityService = this.getModel().getSchoolInfo().getSchoolSecurityServiceV2();
		
		if (securityService == null) {
			return null;
		}
		
		
		return new CampusSecurityV2SubPage(this.mainView, securityService);
	}
	
	
	
	private static String getAppStoreDravizoURL(String packageName) {
		return "market://details?id=" + packageName;
	}
	/**
	 * Tries the market link first. If no app handles it, the ActivityNotFoundException switches to
	 * the web store URL, and any later failure is only printed.
	 */
	public void startGooglePlayStoreAppPage() {
		String packageName = this.getMainActivity().getPackageName();

        try {
        	this.openUrlWithSystemDefault(getAppStoreDravizoURL(packageName));
        }
        catch (ActivityNotFoundException anfe) {
        	
        	try {
        		String url = "http://play.google.com/store/apps/details?id=" + packageName;
        		this.openUrlWithSystemDefault(url);
        	}
        	catch (Throwable t) {
        		t.printStackTrace();
        	}
        	
        }
        catch (Throwable t) {
        	t.printStackTrace();
        }
	}
	
	
	
	/**
	 * Saving sandbox mode needs a client with at least one sandbox school; otherwise it returns
	 * without changing anything or logging out. Turning sandbox off clears the saved client data.
	 * In both cases that get this far, the user is logged out.
	 */
	public void switchToSandboxTestEnv(boolean saveSandboxMode) {
		
		SettingsManager settingsManager = this.getSettingsManager();
		
		if (saveSandboxMode) {
			Client client = this.getModel().getSchoolInfo().getClient();
			
			if (client == null) {
				return;
			}
			
			if (client.getFirstSandboxSchool() == null) {
				return;
			}
			
			settingsManager.setSandboxClientData(client);
		}
		else {
			settingsManager.setSandboxClientData(null);
		}
		
		// Signed-out users also lose their chosen client and school group, so they must pick again
		// in the new mode.
		if(this.getSessionManager().getCurrentUser() == null) {
    		// reset school and school group to force user to choose again
    		this.getModel().getSchoolInfo().setClient(null, null);
		}
		
		
		this.mainActivity.actionLogout();
	}
	
	
	
	/**
	 * Returns a local path for a URL, reusing an earlier download when present. The file lives in
	 * the public Downloads folder as the app name, a dash, the MD5 of the URL and the extension.
	 * For example, ".pdf" gives "<appName>-<md5>.pdf". The callback gets null when the folder
	 * cannot be created.
	 */
	public void downloadOrGetCacheFileForUrl(final String _url, final String _extension, final Callback<String> _callback) {
		
		String downloadPathString = "";
		
		File folder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
		// check folder exists
		if(!folder.isDirectory()) {
			if(!folder.mkdirs()) {
				_callback.result(null);
				return;
			}
		}
		
		// Hashing the URL gives every URL a stable file name, so a second call for the same URL
		// finds the file and skips the download.
		String fileName = Utils.stringToMD5(_url);
		downloadPathString = folder + File.separator + OLLAppConstants.getAppName(this.mainActivity) + "-" + fileName + _extension;
		
		
		// check cache
		final String downloadedFileAbsPath = downloadPathString;
		File downloadfile = new File(downloadPathString);
		// Cache hit: the callback runs immediately on the calling thread.
		if(downloadfile.exists()) {
			_callback.result(downloadPathString);
			return;
		}
		
		
		
		// not in cache, download
		
		DownloadManager dm = (DownloadManager) this.mainActivity.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request request = new DownloadManager.Request(Uri.parse(_url));
		
		// Without a download service, the method returns here and the callback is not called.
		if(dm == null) {
			return;
		}
		// The id returned by enqueue is kept to pick out this download among completion
		// broadcasts.
		final long downloadId = dm.enqueue(request);
		
		
		final DownloadManager downloadManager = dm;
		
		BroadcastReceiver receiver = new BroadcastReceiver() {
		    
			@Override
			public void onReceive(Context context, Intent intent) {
				
				 // Any broadcast received after the target file appears reports success and stops
				 // listening, even before the id is checked.
				 if(new File(downloadedFileAbsPath).exists()) {
					_callback.result(downloadedFileAbsPath);
				 	OLLController.this.mainActivity.unregisterReceiver(this);
					return;
				 }
				
				
		        String action = intent.getAction();
		        
		        // Ignores completions for other downloads, since the receiver hears every
		        // ACTION_DOWNLOAD_COMPLETE.
		        if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0) == downloadId && 
		        	DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
		            DownloadManager.Query query = new DownloadManager.Query();
		            query.setFilterById(downloadId);
		            
		            Cursor c = downloadManager.query(query);
		            if (c.moveToFirst()) {
		                int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
		                // Only a successful status leads to copying. Every other status falls
		                // through to a null result.
		                if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
		                	String uriLocation = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
		                	c.close();
		                	
		                	// copy the downloaded content to the cache path
		                	InputStream input = null;
		                	FileOutputStream output = null;
		                	try {
		                		
	                			// The downloaded content is read through its content URI and
	                			// copied to the cache path in 2048-byte chunks, so later calls hit
	                			// the cache.
	                			input = OLLController.this.mainActivity.getContentResolver().openInputStream(Uri.parse(uriLocation));
	                			output = new FileOutputStream(new File(downloadedFileAbsPath));

					            byte data[] = new byte[2048];
					            int count;
					            while ((count = input.read(data)) != -1) {
					                output.write(data, 0, count);
					            }

					            output.close();
					            input.close();
					            // Success passes the cache path to the callback and unregisters
					            // the receiver before returning.
					            _callback.result(downloadedFileAbsPath);
					            OLLController.this.mainActivity.unregisterReceiver(this);
					            return;
		                		
		                	}
		                	catch (Throwable t) {
		                		t.printStackTrace();
		                		try {
		                			input.close();
		                		}
		                		catch (Throwable t2) {
		                			t2.printStackTrace();
		                		}
		                		try {
		                			output.close();
		                		}
		                		catch (Throwable t2) {
		                			t2.printStackTrace();
		                		}
		                	}
		                } 
		                // Reached on a failed status or a failed copy; the caller gets null.
		                _callback.result(null);
		            }
		              
		            
		            c.close();
		            OLLController.this.mainActivity.unregisterReceiver(this);
		        }
			}
		};
		
		// Listens for download-complete broadcasts on the activity until a result is delivered.
		this.mainActivity.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
		
	}
	
	
	
	public void openUrlWithSystemDefault(String _url) {
		openUrlWithSystemDefault(this.getMainActivity(), _url);
	}
	
	/**
	 * There is no catch, so a missing handler's ActivityNotFoundException reaches the caller.
	 * startGooglePlayStoreAppPage relies on that to try its web fallback.
	 */
	public static void openUrlWithSystemDefault(Activity _activity, String _url) {
		
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(_url));
		_activity.startActivity(intent);
	}
	
	
	/**
	 * Converts the path with getFileProviderUri and grants read access, so the viewer app can open
	 * a file this app owns.
	 */
	public void openPDFFileWithSystemDefault(String _filepath) {
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		File file = new File(_filepath);
		intent.setDataAndType(getFileProviderUri(this.getMainActivity(), file), "application/pdf");
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		this.getMainActivity().startActivity(intent);
	}
	/**
	 * Sends feedback mail with a body filled with client, school, environment and device details.
	 */
	public static void actionFeedBackSuggestion(Activity activity) {
		actionFeedBackSuggestion(activity, createEmailBody(activity));
	}
	
	
	/**
	 * Uses "???" for the client or school when there is no controller, client or school, so the
	 * template always gets every argument.
	 */
	@NonNull
	private static String createEmailBody(Activity activity) {
		OLLController controller = getController(activity);
		String clientName = "???";
		String schoolName = "???";
		if(controller != null) {
			Client client = controller.getModel().getSchoolInfo().getClient();
			if(client != null) {
				// Joins the raw name and id. For example, name "X" with id 4 gives "X (4)".
				clientName = client.getRawName() + " (" + client.id + ")";
			}
			
			School school = controller.getModel().getSchoolInfo().getSchool();
			if(school != null) {
				schoolName = school.name + " (" + school.id + ")";
			}
		}

		
		// The arguments must stay in the order the template's placeholders expect: client, school,
		// environment prefix, device maker and model, platform, OS release, app version.
		return activity.getString(R.string.support_email_template_body,
				clientName,
				schoolName,
				OLLAppConstants.getWSEnvPrefix(activity),
				Build.MANUFACTURER + " - " + Build.MODEL,
				"Android",
				Build.VERSION.RELEASE,
				OLLAppConstants.getAppVersionName(activity));
	}
	
	/**
	 * The subject joins the platform name with the app name and version, and the mail goes to the
	 * app's configured support address.
	 */
	public static void actionFeedBackSuggestion(Activity activity, String _emailBody) {
		
		String appNameAndVersion = OLLAppConstants.getAppName(activity) + " " + OLLAppConstants.getAppVersionName(activity);
		String title = activity.getString(R.string.support_email_template_title, "Android", appNameAndVersion);
		
		startMail(activity, OLLAppConstants.getSupportEmail(activity), title, _emailBody);
	}
	
	
	public static boolean isScanFeatureAvailable(@NonNull OLLController ctrl) {
		return ctrl.getModel().getSchoolInfo().isAttendanceEnabled();
	}
	
    public static boolean isCampusSecurityFeatureAvailable(@NonNull OLLController ctrl) {
    	
    	AppConfiguration appConfiguration = ctrl.getModel().getSchoolInfo().getAppConfiguration();
    	
    	// Requires all three conditions: a v2 security service, an app configuration, and a
    	// featured security tile in that configuration.
    	return (ctrl.getModel().getSchoolInfo().getSchoolSecurityServiceV2() != null && appConfiguration != null && appConfiguration.hasFeaturedSecurityTile());
    }
    
	
	@NonNull
	public static AndroidImageLoaderUtils.OLLLoadableImage getIntegrationIcon(@NonNull IntegrationData integrationData) {
		return getIntegrationIcon(integrationData, null);
	}
	
	/**
	 * When the image URL is null or empty, it falls back to the given drawable or, if none is
	 * given, to the default integration icon. Otherwise the URL is loaded.
	 */
	@NonNull
	public static AndroidImageLoaderUtils.OLLLoadableImage getIntegrationIcon(@NonNull IntegrationData integrationData, @DrawableRes @Nullable Integer defaultDrawableResId) {
		
		if(Utils.isStringNullOrEmpty(integrationData.img_url)) {
			return new AndroidImageLoaderUtils.OLLLoadableImage(
					(defaultDrawableResId == null) ? R.drawable.flat_icon_integration : defaultDrawableResId
			);
		}
		else {
			return new AndroidImageLoaderUtils.OLLLoadableImage(integrationData.img_url);
		}
	}
	

    /**
     * @param taskid the task id
     * @param percentageDone the updated percentage done
     */
    void updateUploadTaskProgress(int taskid, int percentageDone) {
        // Progress for an upload is forwarded by task id to the main view's progress bar manager.
        // The same id must later be passed to endUploadTaskProgress.
        mainView.getProgressBarManager().updateTaskProgress(taskid, percentageDone);
    }
    
    /**
     * @param taskid the task id
     */
    void endUploadTaskProgress(int taskid) {
        mainView.getProgressBarManager().endTaskProgress(taskid);
    }
    
    /**
     * @return true if there is an upload task in progress
     */
    public boolean hasUploadTaskProgress() {
        return mainView.getProgressBarManager().hasUploadTaskProgress();
    }

    /**
     * Save persistent data
     */
    void saveAppState() {
    	// nothing is saved without a webservice bridge
    	if (this.webserviceAPISubController.getWsAPIBridge() == null) {
    		return;
    	}
        
        // Writes to the same preferences file the constructor reads, so the email is there on the
        // next launch.
        SharedPreferences sharedPreferences = this.mainActivity.getSharedPreferences("OHLALACachedData", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        
        try {
            editor.putString(INTERNAL_PREF_KEY_CACHED_USER_EMAIL_ADDRESS, this.cachedUserEmailAddress);

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        
        // commit writes synchronously, so the value is stored before kill continues.
        editor.commit();
    }
    
    
    
    @NonNull
	public MainView getMainView() {
		return this.mainView;
	}
    
    
    /**
     * Sends to the given address with no callback. The other overload uses the cached address and
     * reports the outcome.
     */
    public void actionSendVerificationEmail(String _email) {
		this.actionSendVerificationEmail(_email, null);
	}
	
	public void actionSendVerificationEmail(@Nullable final CallbackNN<Boolean> _callback) {
		this.actionSendVerificationEmail(this.cachedUserEmailAddress, _callback);
	}
	
	private void actionSendVerificationEmail(final String _email, @Nullable final CallbackNN<Boolean> _callback) {
		
		// The request result comes back through the webservice sub-controller. A null resource
		// counts as failure.
		this.webserviceAPISubController.putSendVerificationLinkRequest(_email, new PutRequestCallBack<PlainTextResource>() {
			@Override
			public void requestResult(final PlainTextResource _resource, int statusCode, String message) {
				
				
				// The dialogs and the callback run on the UI thread, so the callback may touch
				// views.
				OLLController.this.mainActivity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						if (_resource == null) {
							AndroidUtils.showOLLDialog(new OLLDialogParams(OLLController.this.mainActivity).setMessage(R.string.verification_link_not_sent));
							
							// Without a callback both outcomes stop after the dialog; with one,
							// the callback gets whether the link was sent.
							if (_callback == null) {
								return;
							}
						}
						else {
							// The sent message includes the address the link went to.
							AndroidUtils.showOLLDialog(new OLLDialogParams(OLLController.this.mainActivity).setMessage(OLLController.this.mainActivity.getString(R.string.verification_link_sent, _email)));
							
							if (_callback == null) {
								return;
							}
						}
						
						// The callback gets true when the link was sent and false otherwise.
						_callback.result(_resource != null);
					}
				});
				
				
			}
		});
	}
	
	/**
	 * Opens the verify-email prompt page with the given message.
	 */
	private void actionPromptOnUserVerifyError(int _errorMessageResId) {
		this.mainView.openPage(new VerifyYourEmailPromptSubPage(this.mainView, _errorMessageResId));
	}
	
	
	public void actionPromptOnUserRegularActionVerifyError() {
		// Used when a regular action fails because the account is unverified.
		this.actionPromptOnUserVerifyError(R.string.alert_message_account_unverified);
	}
	
	public void actionPromptOnUserSignInVerifyError() {
		// Used when sign-in fails verification; the prompt shows the trial-expired message.
		this.actionPromptOnUserVerifyError(R.string.error_trial_expired);
	}
    
	/**
	 * Opens the system share sheet with plain text. A failure, such as having no target app, is
	 * only printed.
	 */
	void actionShareText(String _text) {
		try {
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, _text);
			sendIntent.setType("text/plain");
			this.mainActivity.startActivity(sendIntent);
		}
		catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	
	
	/**
	 * Android 7.0 (API 24) and later need a content URI from FileProvider to share a file, while
	 * older versions use a plain file URI. The authority is the package name plus ".fileprovider",
	 * which must match the provider declared for the app.
	 */
	public static Uri getFileProviderUri(@NonNull Context context, @NonNull File file) {
		if(Build.VERSION.SDK_INT < 24) {
			// old way
			return Uri.fromFile(file);
		}
		
		
		// new file provider way
		return FileProvider.getUriForFile(context, OLLAppConstants.getAppPackageName(context) + ".fileprovider", file);
	}
	
	
}
