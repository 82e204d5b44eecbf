package com.jalladex.controller.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.WhiteLabelConfig;
import app.core.components.AppComponents;
import app.core.model.rating.AppRatingModel;
import app.core.session.DataSource;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.map.LocationFinder;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.SLMAPIBridgeProperties;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.calendar.CalendarSync;
import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.controller.service.schedule.ServiceHost;
import com.jalladex.controller.service.wall.WallController;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's background service: it holds the web service bridge, the user session, the settings,
 * the app's data and the notification center for the main activity bound to it.
 */
public class REService extends Service implements ServiceHost {

	/**
	 * Hands the bound activity this service.
	 */
	public class LocalBinder extends Binder {
		public REService getService() {
			return REService.this;
		}
	}

	/**
	 * The action of the intents that deliver push notifications.
	 */
	public static final String INTENT_NAME_PUSH = "com.google.android.c2dm.intent.RECEIVE";

	/**
	 * The action of the intents the alarms of event reminders start the service with.
	 */
	public static final String INTENT_NAME_REMINDER = "com.jalladex.reminder";

	final AppComponents appComponents = new AppComponents(this);
	final ExecutorService executor = Executors.newSingleThreadExecutor();

	private SLMAPIBridge bridge;
	private AppRatingModel appRatingModel;
	SettingsManager settings;
	private UserController userController;
	private NotificationCenter notificationCenter;
	private CacheController cacheController;
	private ApiController apiController;
	private WallController wallController;
	private LocationFinder locationFinder;
	private CalendarSync calendarSync;
	private final ServiceManager serviceManager = new ServiceManager();

	@Nullable
	private volatile MainActivity mainActivity;

	@Override
	public void onCreate() {
		super.onCreate();

		appRatingModel = new AppRatingModel(this);
		settings = new SettingsManager(this);
		settings.onCreate();

		final SLMAPIBridgeProperties properties = new SLMAPIBridgeProperties(WhiteLabelConfig.getApiKey(this), WhiteLabelConfig.getVersionCode(this), WhiteLabelConfig.getApiUrl(this)) {
			@Override
			public boolean isIntegrationDevEnv() {
				return settings.isIntegrationDevEnv();
			}
		};
		bridge = new SLMAPIBridge(properties, new SLMAPICallBack() {
			@Override
			public void connectionStateChanged(final byte connectionState, @Nullable final User user, final boolean logout) {
				if (connectionState == 2 && user != null) {
					userController.setCurrentUser(user);
				}
				// A logout drops the user and what the services hold for them once the state is set.
				userController.setState(connectionState, !logout ? null : new Runnable() {
					@Override
					public void run() {
						userController.setCurrentUser(null);
						settings.onUserLogout();
						serviceManager.reload();
					}
				});
			}

			@Override
			public void userVerifyErrorOccurred() {
				userController.onUnverifiedAccount();
			}

			@Override
			public void connectionErrorOccurred(final int code, final Object info) {
				userController.onConnectionError(code, info);
			}

			@Override
			public void networkErrorOccurred() {
				userController.onNetworkError();
			}
		});

		userController = new UserController(this);
		cacheController = new CacheController(this);
		apiController = new ApiController(this);
		notificationCenter = new NotificationCenter(this);
		wallController = new WallController(this);
		locationFinder = new LocationFinder(this);

		userController.restore();

		serviceManager.add(userController);
		serviceManager.add(cacheController);
		serviceManager.add(apiController);
		serviceManager.add(notificationCenter);
		serviceManager.init();

		// The user's schedule is copied into the phone's calendars while the service runs.
		calendarSync = new CalendarSync(this);
		calendarSync.onStart();
	}

	@Override
	public void onDestroy() {
		calendarSync.onStop();
		executor.shutdown();
		super.onDestroy();
	}

	/**
	 * A received push goes to the bound activity's controller, which decides whether it also shows
	 * in the system tray; with no activity it is shown there directly when it should be. A reminder
	 * that rings shows in the tray while a user is signed in.
	 */
	@Override
	public int onStartCommand(final Intent intent, final int flags, final int startId) {
		super.onStartCommand(intent, flags, startId);

		try {
			final Bundle extras = intent == null ? null : intent.getExtras();
			if (extras != null && INTENT_NAME_PUSH.equals(intent.getAction())) {
				final MainActivity activity = mainActivity;
				if (activity != null) {
					activity.sendToPresenter(0, extras, false);
				}
				else if (shouldShowNotification(extras)) {
					NotificationHelper.showFromBundle(this, extras);
				}
			}
			else if (extras != null && INTENT_NAME_REMINDER.equals(intent.getAction()) && shouldShowNotification(extras)) {
				NotificationHelper.showNotification(this, NotificationHelper.getNotificationTag(extras), NotificationHelper.getNotificationId(extras),
						WhiteLabelConfig.getAppLabel(this), extras.getString("oll_intent_message"), null);
			}
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return START_NOT_STICKY;
	}

	@NonNull
	@Override
	public REService getService() {
		return this;
	}

	@Override
	public IBinder onBind(final Intent intent) {
		return new LocalBinder();
	}

	/**
	 * The activity now shown (null once it is destroyed).
	 */
	public void setMainActivity(@Nullable final MainActivity mainActivity) {
		this.mainActivity = mainActivity;
	}

	/**
	 * A new session begins: the app's data is loaded again and every part of the service starts
	 * over.
	 */
	public void startSession() {
		appComponents.reloadSession();
		serviceManager.reload();
	}

	/**
	 * Campus announcements to everyone (type 301 with an extra id of 0 or 1) always show. Without a
	 * signed-in user only the other campus announcements of a chosen school show; with one, every
	 * notification shows. Extras that cannot be read are shown rather than dropped.
	 */
	public boolean shouldShowNotification(@NonNull final Bundle extras) {
		try {
			final NotificationData data = new NotificationData(extras);
			if (data.type == 301 && data.extraObjId != null && (data.extraObjId == 0 || data.extraObjId == 1)) {
				return true;
			}
			return userController.getCurrentUser() != null || (getSchoolId() != null && data.type == 301);
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return true;
	}

	@Nullable
	public Integer getSchoolId() {
		return userController.getSchoolId();
	}

	@NonNull
	public SLMAPIBridge getWebServiceCaller() {
		return bridge;
	}

	@NonNull
	public DataSource getDataSource() {
		return appComponents;
	}

	public SettingsManager getSyncSettings() {
		return settings;
	}

	public UserController getUserController() {
		return userController;
	}

	public NotificationCenter getNotificationCenter() {
		return notificationCenter;
	}

	public CacheController getCacheController() {
		return cacheController;
	}

	public ApiController getApiController() {
		return apiController;
	}

	public WallController getWallController() {
		return wallController;
	}

	public WallController getSyncManager() {
		return wallController;
	}

	/**
	 * The phone's location, shared by the map pages.
	 */
	public LocationFinder getLocationController() {
		return locationFinder;
	}

	public AppRatingModel getAppRatingModel() {
		return appRatingModel;
	}

	public ServiceManager getServiceManager() {
		return serviceManager;
	}
}
