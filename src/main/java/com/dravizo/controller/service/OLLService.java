package com.dravizo.controller.service;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.AbstractMainService;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.reminder.ReminderManager;
import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.SLMAPIBridgeProperties;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.queue.RunnableQueue;

/**
 * Android service of the project OLL!
 *
 * It manages all the background services of the application, which are the
 * following:
 *  - manage Session
 *  - store all the data (Model) of the app
 *  - store all the notifications
 *  - manage push notifications
 *  - play notification sounds / vibration when appropriate
 *  - store global application settings
 */
@SuppressLint("Registered")
public class OLLService extends AbstractMainService<MainActivity> {

    /**
     * Identifier of the tag associated to a notification
     * Link to the Intent associated to a notification
     */
    public final static String INTENT_EXTRA_NOTIFICATION_TAG = "oll_notification_tag";

    /**
     * Identifier of the id associated to a notification
     * Link to the Intent associated to a notification
     */
    public final static String INTENT_EXTRA_NOTIFICATION_ID = "oll_notification_id";


    /**
     * Identifier of the message associated to a notification
     * Link to the Intent associated to a notification
     */
    public final static String INTENT_EXTRA_MESSAGE = "oll_intent_message";
    

    /**
     * Identifier of the json containing the message class associated to a notification
     * Link to the Intent associated to a notification
     */
    public final static String INTENT_EXTRA_NAME_EXTRA_DATA = "oll_intent_extra_data";




    /**
     * Name of the intent associated to push google services notifications
     */
    public final static String INTENT_NAME_C2DM = "com.google.android.c2dm.intent.RECEIVE";

    /**
     * Name of the intent associated when a user click on push notifications
     */
    public final static String INTENT_NAME_CLICK_ON_NOTIFICATION = "com.dravizo.click_on_notification";


    /**
     * When the application starts due to a push notification
     */
    public static final int INTENT_TYPE_FROM_RAW_PUSH_NOTIFICATION = 0;


    /**
     * When the application starts because the user clicks on a push notification message
     */
    public static final int INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE = 1;







    // the currently registered calling activity
    private MainActivity currentActivity;


    // model class
    OLLModel model;

    // manager fields, accessed directly within package (for element inside of model)
    SLMAPIBridge wsAPIBridge;
    RunnableQueue serviceQueue;
    SessionManager sessionManager;
    SettingsManager settingsManager;
    ScheduleManager scheduleManager;
    ScheduleSyncManager scheduleSyncManager;


    // manager fields
    private AnalyticsManager analyticsManager;
    private NotificationCenterManager notificationCenterManager;
    private PushNotificationsRegistrationManager pushNotificationsManager;
    private MapManager mapManager;
    private AcademicAccountManager academicAccountManager;







    @Override
    public MainActivity getCurrentActivity() {
        return this.currentActivity;
    }

    public int getCurrentAppUserId(){
        return this.sessionManager.getUserId();
    }

    public AcademicAccountManager getAcademicAccountManager() {
        return this.academicAccountManager;
    }
    public AnalyticsManager getAnalyticsManager() {
        return this.analyticsManager;
    }

    public MapManager getMapManager() {
        return this.mapManager;
    }

    /**
     * Fetches GCM Registration ID for push notifications
     *
     * @return GCM registration id for the current app
     */
    public String getGCMRegistrationId() {
        return this.pushNotificationsManager.getGCMRegistrationId();
    }

    /**
     * Getter for the root model instance
     *
     * @return root model instance
     */
    public OLLModel getModel() {
        return this.model;
    }


    public ScheduleManager getScheduleManager() {
        return this.scheduleManager;
    }

    /**
     * Blocks the calling thread until the request completes; returns null if the callback never
     * sets a result.
     */
    public SchoolCourse getSchoolCoursesById(int schoolCoursesId) {

        // A one-element array lets the anonymous callback write the result back to this method.
        final SchoolCourse[] res = {null};
        GetRequestCallBack<SchoolCourse> callback = new GetRequestCallBack<SchoolCourse>() {
            @Override
            protected void requestResult(SchoolCourse result) {
                res[0] = result;
            }
        };

        this.wsAPIBridge.getSchoolCoursesById(schoolCoursesId, callback);
        callback.waitForRequestCompletion();
        return res[0];
    }

    /**
     * Getter for session manager
     *
     * @return session manager
     */
    public SessionManager getSessionManager() {
        return this.sessionManager;
    }

    /**
     * Getter for settings manager
     *
     * @return settings manager
     */
    public SettingsManager getSettingsManager() {
        return this.settingsManager;
    }

    public SLMAPIBridge getWsAPIBridge() {
        return this.wsAPIBridge;
    }

    public ReminderManager getReminderManager() {
        return ReminderManager.getInstance(this);
    }

    public NotificationCenterManager getNotificationCenterManager(){
        return this.notificationCenterManager;
    }




    /**
     * Check if Push Notification Display is enabled
     * @return true if the push notification should be displayed
     */
    public boolean isPushNotificationDisplayEnabled(@NonNull Bundle intentExtras) {
        try {
            PushNotification push = new PushNotification(intentExtras);
            // Type 301 pushes whose extra_obj_id is 0 or 1 are always displayed, even with no
            // logged-in user.
            if (push.type == 301 && push.extra_obj_id != null && (push.extra_obj_id == 0 || push.extra_obj_id == 1)) {
                return true;
            }
            // With no current user only type 301 is shown, and only when a school id is set; with
            // a user every push is shown.
            return this.sessionManager.getCurrentUser() == null ? this.sessionManager.getUsedSchoolId() != null && push.type == 301 : true;
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // If the extras cannot be parsed the push is displayed rather than suppressed.
        return true;
    }




    /**
     *  Done before calling logout to clear all data for the app
     */
    public void manageUserLogoutBeforeKillingWebserviceAPIBridge() {

        // Resetting to -1 clears the read markers, so announcements count as unread for the next
        // user.
        this.model.userContent.setRegularAnnouncementsReadEpochSeconds(-1);
        this.model.userContent.setEmergencyAnnouncementsReadEpochSeconds(-1);
        this.model.userContent.setCurrentEmergencyAnnouncement(null);

        // inform reminder manager that user has logged out
        ReminderManager.getInstance(this).onUserLogout();
        this.notificationCenterManager.onUserLogout();
        this.pushNotificationsManager.onUserLogout();
        this.settingsManager.onUserLogout();
    }










    /*
	 * Service bind management
	 */


    /**
     * Binder given to the clients of the service
     */
    public class OLLServiceBinder extends Binder {

        /**
         * @return the instance of the service associated to the binder
         */
        public OLLService getServiceInstance() {
            return OLLService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new binder per bind is fine because each one only hands back this same service
        // instance.
        return new OLLServiceBinder();
    }







    /*
     * Service Management
     */


    /**
     * Is called when the service is created
     */
    @Override
    public void onCreate() {
        super.onCreate();


        // Applied before any manager is created, so every manager reads resources in the enforced
        // locale.
        AndroidUtils.enforceLocaleToContext(this, OLLAppConstants.getEnforcedLocale(this));


        // These two managers are created before the API bridge, ahead of the others.
        this.notificationCenterManager = new NotificationCenterManager(this);
        this.pushNotificationsManager = new PushNotificationsRegistrationManager(this);



        // init web service api bridge
        SLMAPIBridgeProperties wsProperties = new SLMAPIBridgeProperties(OLLAppConstants.getWSAPIKey(this), AndroidUtils.getAppVersionCodeFromContext(this, Integer.MAX_VALUE), OLLAppConstants.getWSURL(this)) {


            @Override
            public boolean isIntegrationDevEnv() {
                // Read lazily on each call, because settingsManager is not yet assigned when this
                // object is built.
                return OLLService.this.settingsManager.isIntegrationDevEnv();
            }
        };


        this.wsAPIBridge = new SLMAPIBridge(wsProperties, new SLMAPICallBack() {

            @Override
            public void connectionStateChanged(byte connection_state, User user, boolean logout) {

                // 2: connected
                if (connection_state == 2 && user != null) {
                    // store user
                    OLLService.this.sessionManager.setCurrentUser(user);
                }
                // connection state update on sessionManager
                Runnable managePostLogoutWork = null;
                if (logout) {
                    // Logout cleanup is passed to the session manager rather than run here, so it
                    // runs only when the session manager runs it.
                    managePostLogoutWork = new Runnable() {

                        @Override
                        public void run() {

                            OLLService.this.sessionManager.onUserLogout();
                            OLLService.this.academicAccountManager.onUserLogout();
                            OLLService.this.scheduleManager.onUserLogout();
                            OLLService.this.scheduleSyncManager.onUserLogout();
                            OLLService.this.model.onUserLogout();
                            // Notifications are cleared last, after the managers and the model
                            // have dropped the user's data.
                            OLLNotificationsManager.hideNotificationAllNotifications(OLLService.this);
                        }
                    };
                }
                OLLService.this.sessionManager.setConnectionState(connection_state, managePostLogoutWork);
            }

            @Override
            public void userVerifyErrorOccurred() {
                OLLService.this.sessionManager.userVerifyErrorOccurred();
            }

            @Override
            public void connectionErrorOccurred(int code, Object additionnal_info) {
                OLLService.this.sessionManager.connectionErrorOccurred(code, additionnal_info);
            }

            @Override
            public void networkErrorOccurred() {
                OLLService.this.sessionManager.networkErrorOccurred();
            }
        });

        // The queue and managers are assigned after the bridge exists, since several managers take
        // this service and may reach the bridge.
        this.serviceQueue = new RunnableQueue("OLLService - queue");

        this.sessionManager = new SessionManager(this);
        this.analyticsManager = new AnalyticsManager(this);
        this.settingsManager = new SettingsManager(this);
        this.mapManager = new MapManager(this);
        this.academicAccountManager = new AcademicAccountManager(this);
        this.scheduleManager = new ScheduleManager(this);
        this.scheduleSyncManager = new ScheduleSyncManager(this);

        // Every manager is constructed before any onCreate runs, so an onCreate can reference
        // another manager safely.
        this.sessionManager.onCreate();
        this.analyticsManager.onCreate();
        this.notificationCenterManager.onCreate();
        this.pushNotificationsManager.onCreate();
        this.settingsManager.onCreate();
        // init reminder manager app instance (after setting manager)
        ReminderManager.getInstance(this).setAppContext(this);
        this.mapManager.onCreate();
        this.scheduleManager.onCreate();
        this.scheduleSyncManager.onCreate();

        // create the root model object
        this.model = new OLLModel(this);


        // do post model method for managers
        this.notificationCenterManager.onPostModelCreate();
        this.pushNotificationsManager.onPostModelCreate();
        this.analyticsManager.onPostModelCreate();
        this.academicAccountManager.onPostModelCreate();
    }











    /**
     * Is called when the service is destroyed
     */
    @Override
    public void onDestroy() {

        // The schedule manager is stopped before the base class tears the service down.
        this.scheduleManager.onDestroy();
        super.onDestroy();
    }


    @Override
    public int onStartCommand(Intent startIntent, int flags, int startId) {

        // Any exception from handling the intent is caught and logged so the service itself is not
        // taken down.
        super.onStartCommand(startIntent, flags, startId);

        try {
            this.onStartCommandRun(startIntent);
        } catch(Throwable e) {
            e.printStackTrace();
        }

        // START_NOT_STICKY means the system does not recreate the service with a null intent after
        // killing it.
        return START_NOT_STICKY;
    }




    /**
     * Inner function of OLLService.onStartCommand(.)
     * @param startIntent the started intent
     */
    private void onStartCommandRun(@Nullable Intent startIntent) {


        // only handle the intent when a user is logged in (-1: no user)
        if (startIntent != null && this.sessionManager.getUserId() != -1) {

            Bundle intentExtras = startIntent.getExtras();

            // Intents without extras carry no push data and are ignored.
            if (intentExtras == null) {
                return;
            }

            PushNotification pushNotificationFromIntent = new PushNotification(intentExtras);


            // if the application has been launched by receiving GCM messages)
            if (OLLService.INTENT_NAME_C2DM.equals(startIntent.getAction())) {

                String message = intentExtras.getString(OLLService.INTENT_EXTRA_MESSAGE);
                String extraDataJSON = intentExtras.getString(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA);

                String notificationTag = pushNotificationFromIntent.getNotificationTag();
                Integer notification_id = pushNotificationFromIntent.getNotificationId();


                // A live activity is always told about the raw push, even when a system
                // notification is also shown.
                if (this.currentActivity != null) {
                    this.currentActivity.processIntentExtra(INTENT_TYPE_FROM_RAW_PUSH_NOTIFICATION, intentExtras);
                }


                // show a notification only if the app is not in front

                if ((this.currentActivity == null || !this.currentActivity.isFrontActivity()) && message != null && extraDataJSON != null && this.isPushNotificationDisplayEnabled(intentExtras)) {

                    if (notification_id != null) {
                        OLLNotificationsManager.showNotification(this, notificationTag, notification_id, OLLAppConstants.getAppName(this), message, extraDataJSON);
                    }
                }
            }


            // if a user clicks on notification message
            else if (OLLService.INTENT_NAME_CLICK_ON_NOTIFICATION.equals(startIntent.getAction())) {

                String notificationTag = intentExtras.getString(OLLService.INTENT_EXTRA_NOTIFICATION_TAG);
                // getInt returns 0 when the id extra is missing, so the hide call below never
                // receives null.
                int notification_id = intentExtras.getInt(OLLService.INTENT_EXTRA_NOTIFICATION_ID);

                String jsonAssociatedClass = intentExtras.getString(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA);

                // hide notification
                OLLNotificationsManager.hideNotification(this, notificationTag, notification_id);

                // if no current activity, we create an intent to switch to activity
                if (this.currentActivity == null || !this.currentActivity.isFrontActivity()) {


                    Intent switchActivityIntent = new Intent(this, MainActivity.class);
                    switchActivityIntent.putExtra(OLLService.INTENT_EXTRA_NOTIFICATION_TAG, notificationTag);
                    switchActivityIntent.putExtra(OLLService.INTENT_EXTRA_NOTIFICATION_ID, notification_id);
                    switchActivityIntent.putExtra(OLLService.INTENT_EXTRA_NAME_EXTRA_DATA, jsonAssociatedClass);

                    switchActivityIntent.setAction(Intent.ACTION_MAIN);
                    switchActivityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                    // NEW_TASK is required to start an activity from a service context.
                    switchActivityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    if (this.currentActivity == null) {
                        // we start mainActivity from the app in first place
                        this.startActivity(switchActivityIntent);
                        // With no activity yet the intent extras go to the new MainActivity
                        // through its launch intent, so processing here is skipped.
                        return;
                    } else {
                        // bring MainActivity back to front
                        this.startActivity(switchActivityIntent);
                    }
                }

                // we process intent in MainActivity
                this.currentActivity.processIntentExtra(INTENT_TYPE_FROM_CLICK_PUSH_NOTIFICATION_MESSAGE, intentExtras);
            }
        }
    }














    /*
     * Main Activity Synchronization
     */






    /**
     * Sets the current activity calling the service
     *
     * @param currentActivity calling activity
     */
    public void setCurrentActivity(MainActivity currentActivity) {
        MainActivity previousActivity = null;
        // The swap is done under the lock; finish is called outside it to avoid calling into the
        // activity while holding the service lock.
        synchronized (this) {
            previousActivity = this.currentActivity;
            this.currentActivity = currentActivity;
        }

        // The old activity is finished only when a new one replaces it; clearing to null leaves
        // the old one running.
        if (currentActivity != null && previousActivity != null) {
            previousActivity.finish();
        }

        // Sync and analytics start only when an activity is registered, not when it is cleared.
        if (this.currentActivity != null) {

            // do full sync when mainActivity is ready to be sync from service
            this.scheduleSyncManager.startFullSync();


            this.analyticsManager.onActivityStart();
        }
    }

}
