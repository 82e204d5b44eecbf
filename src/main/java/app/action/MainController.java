/*
 * Acts as the presenter behind MainActivity and holds the feature controllers, each built in the
 * constructor with this controller and the AppComponents data source. Static helpers find the
 * controller for any Context, so views and pages can reach it without holding a reference. Push
 * notification bundles enter through handleNotificationAction: one path decides whether to show a
 * system notification, the other opens the matching page through the MainViewManager and records
 * an analytics event through the cache controller. onSessionChanged switches the sub-controllers
 * on or off in a fixed order and cancels queued background work. runInBackground and
 * runWithProgress share a single task executor.
 */
package app.action;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import app.core.WhiteLabelConfig;
import app.permission.PermissionPrompt;
import app.permission.PermissionRequester;
import app.core.components.AppComponents;
import app.core.model.AppModel;
import app.core.model.CommunityModel;
import app.core.model.MapModel;
import app.core.model.NotificationsModel;
import app.core.model.SocialContentModel;
import app.core.session.DataSource;
import app.core.session.SchoolSession;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.ApiController;
import com.jalladex.controller.service.CacheController;
import com.jalladex.controller.service.NotificationCenter;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.ServiceManager;
import com.jalladex.controller.service.UserController;
import com.dravizo.controller.service.SettingsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.controller.service.schedule.ScheduleController;
import com.jalladex.controller.service.wall.WallController;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.MultiTaskExecutor;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.page.campusguide.EmergencyContactsSubPage;
import com.jalladex.view.page.community.wall.comments.CampusWallCommentsPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostCommentsPage;
import com.jalladex.view.page.community.wall.comments.ChannelPostHolder;
import com.jalladex.view.page.community.wall.comments.SocialGroupCommentsPage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.attendance.ItemRatingPage;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.community.channel.ChannelPage;
import com.jalladex.view.chatlist.InboxPage;
import com.jalladex.view.social.group.CategoryFeedPage;
import com.jalladex.view.events.EventDetailPage;
import com.jalladex.view.form.FormBlockResponsePage;
import com.jalladex.view.notificationcenter.CampusAnnouncementsPage;
import com.jalladex.view.notificationcenter.NotificationCenterPage;
import com.jalladex.view.d.personal.FinancesPage;
import com.jalladex.view.registration.SignUpSubPage;
import com.jalladex.view.subpage.userevent.UserEventDisplayPage;
import com.jalladex.view.calendar.SchoolCalendarDetailsPage;
import com.jalladex.view.settings.pages.VerifyEmailPage;
import com.jalladex.view.store.StoreHomePage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Most service objects are not cached here: getters read them from activity.getService() on each
 * call, so they follow whatever the service holds at that moment. Only the sub-controllers created
 * in the constructor are stored in fields.
 */
public class MainController {
    private final AttendanceHandler settingsController;
    @NonNull
    final MainActivity activity;
    @NonNull
    private final UiController uiController;
    @NonNull
    private final MainViewManager pageNavigator;
    private final DeepLinkHandler featureController;
    private final DevConsole startupHelper;
    @NonNull
    private final RatingPrompt analyticsTracker;
    private final NotificationController notificationController;
    final RemoteApi accountManager;
    private final PushController pushController;
    private final PermissionController permissionController;
    private final LoginController loginController;
    /**
     * Background work queued through runInBackground and runWithProgress; onSessionChanged cancels
     * whatever it holds, so work from one session does not go on into the next.
     */
    private final MultiTaskExecutor taskExecutor = new MultiTaskExecutor("REController-tasks-executor");
    /**
     * Registered once in the constructor and then switched on or off with the session in
     * onSessionChanged.
     */
    final StartupCoordinator lifecycleController;
    /**
     * Loaded from the cached-data preferences when the controller is built, written back by
     * saveUserEmail and used as the address for resendVerificationEmail; it is an empty string
     * when nothing was stored.
     */
    String userEmail;

    /**
     * Unwraps at most one ContextWrapper level: a MainActivity, or a wrapper whose base context is
     * a MainActivity, gives its presenter. A null context, or a wrapper nested two or more levels
     * deep, ends at the null return below.
     */
    public static @Nullable MainController fromContext(@Nullable Context context) {
        if (context != null) {
            if (context instanceof MainActivity) {
                return ((MainActivity) context).getPresenter();
            } else if (context instanceof ContextWrapper) {
                Context usedContext = ((ContextWrapper) context).getBaseContext();
                if (usedContext instanceof MainActivity) {
                    return ((MainActivity) usedContext).getPresenter();
                }
            }
        }

        // The exception is only created so its stack trace can be logged; it is never thrown, and
        // callers must handle the null result.
        new RuntimeException("Analytics controller null !").printStackTrace();
        return null;
    }

    /**
     * Null when no controller can be found for the context; otherwise it is the context of the
     * page currently on top, because no source view is passed.
     */
    @Nullable
    private static OLLAAppContext getPageContext(Context context) {
        MainController controller = fromContext(context);
        if (controller == null) {
            return null;
        }
        return controller.getDefaultAnalyticsContext();
    }

    /**
     * Uses ACTION_SEND with the message/rfc822 type, so only apps that handle email are offered.
     * The subject extra is left out when it is null, while a null or empty body is sent as an
     * empty text extra. Any failure, for example when no email app is installed, ends in a dialog
     * instead of a crash.
     */
    private static void sendEmail(Activity activity, String recipient, String subject, String message) {
        try {
            Intent confirmationIntent = new Intent(Intent.ACTION_SEND);
            confirmationIntent.setType("message/rfc822");
            confirmationIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{recipient});
            if (subject != null) {
                confirmationIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
            if (Utils.isStringNullOrEmpty(message)) {
                confirmationIntent.putExtra(Intent.EXTRA_TEXT, "");
            } else {
                confirmationIntent.putExtra(Intent.EXTRA_TEXT, message);
            }
            activity.startActivity(confirmationIntent);
        } catch (Throwable t) {
            ViewUtils.showDialog(new ViewUtils.DialogBuilder(activity)
                    .setMessage(R.string.could_not_find_and_start_email_app));
            t.printStackTrace();
        }
    }

    public static Uri getFileUri(@NonNull Context context, @NonNull File file) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return Uri.fromFile(file);
        }
        String authorityPrefix = WhiteLabelConfig.getPackageName(context);
        return FileProvider.getUriForFile(context, String.format("%1$s.fileprovider", authorityPrefix), file);
    }

    /**
     * Same rule as getIntegrationImageRes, applied to the image URL of an extra-data item.
     */
    public static @NonNull AndroidImageLoaderUtils.OLLLoadableImage getIntegrationExtraImage(@NonNull IntegrationExtraData data, @DrawableRes @Nullable Integer fallbackDrawableId) {
        String imgUrl = data.img_url;
        return createImageSource(imgUrl, fallbackDrawableId);
    }

    public static @NonNull AndroidImageLoaderUtils.OLLLoadableImage getIntegrationImage(@NonNull IntegrationData data) {
        return getIntegrationImageRes(data, null);
    }

    public static @NonNull AndroidImageLoaderUtils.OLLLoadableImage getIntegrationImageRes(@NonNull IntegrationData data, @DrawableRes @Nullable Integer fallbackDrawableId) {
        String imgUrl = data.img_url;
        return createImageSource(imgUrl, fallbackDrawableId);
    }

    /**
     * An image URL that is null or empty gives a drawable instead: the caller's fallback when one
     * is given, otherwise ic_integrations. Any other string is passed on as the URL to load.
     */
    private static @NonNull AndroidImageLoaderUtils.OLLLoadableImage createImageSource(@Nullable String imageUrl, @DrawableRes @Nullable Integer fallbackDrawableId) {
        if (Utils.isStringNullOrEmpty(imageUrl)) {
            int drawableId = fallbackDrawableId == null ? R.drawable.ic_integrations : fallbackDrawableId;
            return new AndroidImageLoaderUtils.OLLLoadableImage(drawableId);
        }

        return new AndroidImageLoaderUtils.OLLLoadableImage(imageUrl);
    }

    /**
     * True only when campus services have been loaded, a configuration exists and that
     * configuration flags a featured security tile; when either of the first two is missing the
     * result is false.
     */
    public static boolean hasSecurityTile(@NonNull MainController controller) {
        AppConfiguration config = controller.getDataSource().getSchoolSession().getConfiguration();
        return controller.getDataSource().getSchoolSession().getCampusServices() != null && config != null && config.hasFeaturedSecurityTile();
    }

    /**
     * Depends only on whether the school session has finished loading a school.
     */
    public static boolean isFeatureEnabled(@NonNull MainController controller) {
        return controller.getDataSource().getSchoolSession().isSchoolLoaded();
    }

    /**
     * extraObjId names the group and relatedObjId the item inside it. The group must already be
     * present in the community model. Only store-club and calendar groups open a page; other
     * types, an unknown group or a missing id return without any feedback.
     */
    private void openSocialGroup(com.jalladex.controller.service.notification.NotificationData data) {
        Integer groupId = data.extraObjId;
        Integer dataId = data.relatedObjId;

        if (groupId == null)
            return;
        SocialGroup group = this.getModel().getCommunityModel().getSocialGroup(groupId);
        if (group == null)
            return;

        SocialGroup.SocialGroupType type = SocialGroup.SocialGroupType.getSocialGroupType(group);
        SubPage subPage;
        if (type == SocialGroup.SocialGroupType.TYPE_STORE_CLUB) {
            subPage = new StoreHomePage(pageNavigator, group.related_obj_id, dataId);
        } else if (type == SocialGroup.SocialGroupType.TYPE_CALENDAR) {
            subPage = new SchoolCalendarDetailsPage(pageNavigator, group.related_obj_id, dataId);
        } else {
            return;
        }

        pageNavigator.showPage(subPage);
    }

    /**
     * Both showUnverifiedAccount and showTrialExpired go through here, so the two messages use the
     * same VerifyEmailPage with a different text resource.
     */
    private void showAlertMessage(int textId) {
        pageNavigator.showPage(new VerifyEmailPage(pageNavigator, textId));
    }

    public static void openUrl(@NonNull Activity context, @NonNull String url) {
        openUri(context, url, null);
    }

    /**
     * Subject, body and recipient are each built separately and then sent through the shared
     * sendEmail helper, so the same error dialog applies if no email app is found.
     */
    static void sendSupportEmail(Activity activity) {
        String subject = buildSupportEmailTitle(activity);
        String body = buildSupportEmailBody(activity);
        String recipient = WhiteLabelConfig.getSupportEmail(activity);

        sendEmail(activity, recipient, subject, body);
    }

    /**
     * Any failure to start the view intent, for example when no app handles the scheme, is passed
     * to the callback and nothing is rethrown. openUrl and openExternalUrl pass a null callback.
     */
    private static void openUri(@NonNull Activity context, @NonNull String uriString, @Nullable ResultCallback2<Throwable> callback) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
            context.startActivity(intent);
        } catch (Throwable t) {
            ResultCallback2.result(callback, t);
        }
    }

    /**
     * The callback receives whether the link was sent, after the dialog that tells the outcome.
     */
    private void sendVerificationEmail(String email, @Nullable ResultCallback2<Boolean> callback) {
        // The result arrives through a callback, so the dialog work is posted with runOnUiThread
        // and runs on the UI thread whatever thread delivers the result.
        this.accountManager.sendVerificationLink(email, new PutRequestCallBack<PlainTextResource>() {
            @Override
            public void requestResult(final PlainTextResource result, int httpCode, String error) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only a null result counts as failure here; httpCode and error are not
                        // read.
                        ViewUtils.showDialog(result == null ? new ViewUtils.DialogBuilder(activity)
                                .setMessage(R.string.verification_link_not_sent) : new ViewUtils.DialogBuilder(activity)
                                .setMessage(activity.getString(R.string.verification_link_sent, email)));
                        ResultCallback2.result(callback, result != null);
                    }
                });
            }
        });
    }

    /**
     * Each field starts as "???" and is replaced only when the controller and the matching session
     * object exist. The client line gets the form "Name (id)", for example "Campus (12)". The nine
     * arguments must stay in the order of the positional placeholders in
     * support_email_template_body: client, school, API region, device, platform, OS release, app
     * version, email and username.
     */
    private static @NonNull String buildSupportEmailBody(@NonNull Activity context) {
        MainController controller = fromContext(context);

        String consumerKey = "???";
        String consumerName = "???";
        String email = "???";
        String username = "???";
        String schoolName = "???";
        if (controller != null) {
            Client client = controller.getDataSource().getSchoolSession().getClient();
            if (client != null) {
                consumerName = client.getRawName() + " (" + client.id + ")";
            } else {
                consumerName = consumerKey;
            }

            School school = controller.getDataSource().getSchoolSession().getSchool();
            if (school != null) {
                schoolName = school.name + " (" + school.id + ")";
            }

            User user = controller.getUserController().getCurrentUser();
            if (user != null) {
                email = user.email;
                username = user.username;
            }
        }

        return context.getString(R.string.support_email_template_body,
                consumerName,
                schoolName,
                WhiteLabelConfig.getApiRegion(context),
                Build.MANUFACTURER + " - " + Build.MODEL,
                "Android",
                Build.VERSION.RELEASE,
                WhiteLabelConfig.getVersionNameOrUnknown(context),
                email,
                username);
    }

    /**
     * When the user controller reports session state 0, only notification types in
     * storeAnnouncementTypes go on; all others are dropped at this point. Passing true as the last
     * argument makes processNotification record SYSTEM_NOTIFICATION_CLICK.
     */
    private void handleNotification(@NonNull Bundle notificationBundle, boolean fromBackground) {
        com.jalladex.controller.service.notification.NotificationData receivedNotificationData = new com.jalladex.controller.service.notification.NotificationData(
                notificationBundle);

        if (getUserController().getSessionState() == 0
                && !com.jalladex.controller.service.notification.NotificationData.storeAnnouncementTypes.contains(receivedNotificationData.type))
            return;


        processNotification(receivedNotificationData, fromBackground, true);
    }

    /**
     * The title holds only the school name, or "???" when no controller or school is available.
     */
    private static @NonNull String buildSupportEmailTitle(@NonNull Activity context) {
        MainController controller = fromContext(context);

        String schoolName = "???";
        if (controller != null) {
            School school = controller.getDataSource().getSchoolSession().getSchool();
            if (school != null) {
                schoolName = school.name;
            }
        }

        return context.getString(R.string.support_email_template_title, schoolName);
    }

    /**
     * First asks the data source whether it handles the notification itself; if parsing or
     * handling throws, the flag stays false. A system notification is then shown unless the
     * activity is resumed and the data source handled it. For example, a handled notification
     * while the app is in the foreground is not shown, and the same notification while the app is
     * paused is shown, as long as the service allows it.
     */
    private void handleAppNotification(@NonNull Bundle notificationBundle) {
        boolean isAppNotification = false;
        try {
            NotificationData notificationData = new NotificationData(notificationBundle);
            isAppNotification = getDataSourceImpl().handleSystemNotification(notificationData);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Resumed and handled gives false; paused, or not handled, gives true.
        boolean showNotification = !activity.isResumed() || !isAppNotification;

        if (showNotification && activity.getService().shouldShowNotification(notificationBundle))
            NotificationHelper.showFromBundle(activity.getService(), notificationBundle);
    }

    /**
     * Passes no explicit page context, so dispatchRequest falls back to the top page of the
     * context's controller.
     */
    public static void openPage(@NonNull Context context, @NonNull OLLAAppAction action, @Nullable Integer legacyValue) {
        openPageInContext(context, null, action, legacyValue);
    }

    /**
     * When no controller can be found for the context, the analytics event is silently dropped.
     */
    public static void openPageInContext(
            @NonNull Context context,
            @Nullable OLLAAppContext positiveContext,
            @NonNull OLLAAppAction action,
            @Nullable Integer legacyValue
    ) {
        MainController controller = fromContext(context);

        if (controller != null)
            controller.dispatchRequest(context, positiveContext, action, null, legacyValue);
    }

    private static String getMarketUrl(String appId) {
        return "market://details?id=" + appId;
    }

    /**
     * The dialog is delayed, so quick tasks never show one. The delayed runnable and the
     * completion runnable both run on the UI thread, so the holder is only touched from there. For
     * example, with a 500 ms delay and a task of 200 ms, the completion sets FALSE first and the
     * timer then does nothing; with a task of 2 s, the timer stores the dialog and the completion
     * dismisses it.
     */
    private void runWithProgress(@NonNull final ProgressTask progressTask) {
        if (progressTask.runnable == null)
            return;

        // A resource id of -1, the ProgressTask default, means an empty title or message.
        final String title = progressTask.titleResId == -1 ? "" : activity.getString(progressTask.titleResId);
        final String message = progressTask.messageResId == -1 ? "" : activity.getString(progressTask.messageResId);

        // Holds TRUE while the task runs, the shown dialog once it appears, FALSE once finished
        final Object[] holder = {Boolean.TRUE};


        pageNavigator.getPagesContainer().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (Boolean.TRUE.equals(holder[0])) {
                    // The dialog is indeterminate and cannot be cancelled, so the user waits until
                    // the task finishes.
                    holder[0] = ProgressDialog.show(activity, title, message, true, false);
                }
            }
        }, progressTask.delayMillis);

        runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    // An exception from the task is only logged, so the completion below still
                    // runs and the dialog is always closed.
                    progressTask.runnable.run();
                } catch (Throwable t) {
                    t.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (holder[0] instanceof ProgressDialog)
                            ((ProgressDialog) holder[0]).dismiss();
                        else
                            holder[0] = Boolean.FALSE;
                    }
                });
            }
        });

    }

    /**
     * The dial intent is wrapped in a Runnable and handed to the permission helper for the CALL
     * permission; ACTION_CALL places the call directly instead of opening the dialer.
     */
    public void callPhone(final String phone) {
        activity.getPermissionHelper().requestPermission(PermissionRequester.CALL, true, false, new Runnable() {
            @Override
            public void run() {
                Intent callIntent = new Intent(Intent.ACTION_CALL);
                callIntent.setData(Uri.parse("tel:" + phone));

                activity.startActivity(callIntent);
            }
        });
    }

    /**
     * A paused activity always gives BACKGROUND. Otherwise the first top visible page whose view
     * contains the source view gives the context; when none matches, the top page is used, and
     * with no page at all the result is BACKGROUND.
     */
    public OLLAAppContext getAnalyticsContext(View source) {
        if (!activity.isResumed()) {
            return OLLAAppContext.BACKGROUND;
        }

        MainViewPagesContainer container = pageNavigator.getPagesContainer();
        for (BasePage basePage : container.getTopVisiblePages()) {
            if (ViewUtils.isViewWithin(source, basePage.getView())) {
                return basePage.getAnalyticsCurrentContext();
            }
        }

        BasePage topPage = container.getTopPage();
        if (topPage == null) {
            return OLLAAppContext.BACKGROUND;
        }
        return topPage.getAnalyticsCurrentContext();
    }

    /**
     * Asks for confirmation first, and the maps intent starts only from the positive button. The
     * destination is written as "daddr=lat,lng", for example "daddr=45.5,-73.6". If starting it
     * fails, a toast is shown instead.
     */
    public void openDirections(final double latitude, final double longitude) {
        final Runnable navigationTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://maps.google.com/maps?daddr=" + latitude + "," + longitude + "&location=test"));
                    activity.startActivity(intent);
                } catch (Throwable e) {
                    e.printStackTrace();

                    ViewUtils.showToast(activity, R.string.could_not_start_directions);
                }
            }
        };

        ViewUtils.showDialog(new ViewUtils.DialogBuilder(activity)
                .setMessage(R.string.start_external_directions_confirmation_message)
                .setPositiveButton(R.string.ok).setNegativeButton(R.string.cancel).setPositiveAction(navigationTask));
    }

    /**
     * With a null source no visible page matches, so this gives the top page's context, or
     * BACKGROUND when the activity is paused or has no pages.
     */
    public OLLAAppContext getDefaultAnalyticsContext() {
        return getAnalyticsContext(null);
    }

    /**
     * Tries the market: scheme first and falls back to the Play Store web URL only on
     * ActivityNotFoundException. The market intent is started directly, so that exception
     * reaches the fallback.
     */
    public void rateApp() {
        // The package name is used as the store id, so each white-label build points to its own
        // store listing.
        String appId = getActivity().getPackageName();

        try {
            String marketUrl = getMarketUrl(appId);
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketUrl)));
        } catch (ActivityNotFoundException anfe) {
            // The web fallback also goes through openExternalUrl, whose own failures are passed to
            // a null callback.
            String appUrl = "http://play.google.com/store/apps/details?id=" + appId;
            try {
                openExternalUrl(appUrl);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns 0 when no user is signed in, so callers cannot tell that case apart from an id of 0.
     */
    public int getUserId() {
        User user = getUserController().getCurrentUser();
        if (user == null)
            return 0;
        return user.id;
    }

    public void sendEmailTo(String email) {
        sendEmail(activity, email, null, null);
    }

    public @Nullable Integer getSchoolId() {
        return activity.getService().getSchoolId();
    }

    /**
     * The client's school group of the environment in use (sandbox or production); null without a
     * loaded client or when the client has no group for that environment.
     */
    public @Nullable Integer getAppId() {
        Client client = getDataSource().getSchoolSession().getClient();
        if (client == null)
            return null;

        boolean sandbox = getAppSettings().isSandboxMode();
        // The first school group whose sandbox flag matches the current mode wins; any later
        // matching groups are ignored.
        for (SchoolGroup schoolGroup : client.school_groups) {
            if (schoolGroup.is_sandbox == sandbox)
                return schoolGroup.id;
        }
        return null;
    }

    public void openWebsite(String site) {
        try {
            if (!site.startsWith("http://") && !site.startsWith("https://"))
                site = "http://" + site;
            Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(site));
            activity.startActivity(browser);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Always returns a new, non-null list: it is empty without a client, or when the client has no
     * schools for the current sandbox or production mode.
     */
    public @NonNull List<SimpleSchool> getAvailableSchools() {
        List<SimpleSchool> simpleSchools = new ArrayList<>();
        Client client = getDataSource().getSchoolSession().getClient();
        if (client != null) {
            List<SimpleSchool> schools = getAppSettings().isSandboxMode()
                    ? client.getSandboxSchools() : client.getProdSchools();
            if (schools != null) {
                simpleSchools.addAll(schools);
            }
        }
        return simpleSchools;
    }

    public void openLink(String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            activity.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true whenever no user is signed in, even when nothing is shown because the school id
     * or school is not known yet; callers should then stop their own action. When both are known,
     * a dialog appears if visitor sign-in is locked for this school, otherwise the sign-up page
     * opens. It returns false when a user exists.
     */
    public boolean promptVisitorSignIn() {
        if (getUserController().getCurrentUser() == null) {
            Integer schoolId = getSchoolId();
            School school = getDataSource().getSchoolSession().getSchool();
            if (schoolId != null && school != null) {
                if (getAppSettings().isCurrentSchoolPersonaLoginForbidden()) {
                    ViewUtils.showDialog(new ViewUtils.DialogBuilder(activity).setMessage(R.string.visitor_sign_in_locked_message));
                } else {
                    SignUpSubPage.show(pageNavigator);
                }
            }
            return true;
        }
        return false;
    }

    public final boolean isVisitorMode() {
        // Visitor mode means setup is not finished while a session token is already present.
        return !getSettings().isSetupComplete() && !Utils.isStringNullOrEmpty(getDataSource().getSchoolSession().getSessionToken());
    }

    public boolean isUserSignedOut() {
        // Signed out here means the API controller has no primary integration account.
        return activity.getService().getApiController().getPrimaryIntegrationAccount() == null;
    }

    public RemoteApi getAccountController() {
        return accountManager;
    }

    @NonNull
    public DeepLinkHandler getFeatureController() {
        return featureController;
    }

    public void showRestrictedAction() {
        ViewUtils.showDialog(new ViewUtils.DialogBuilder(activity)
                .setMessage(R.string.error_action_not_allowed_user_has_restricted_privileges));
    }

    /**
     * Enabling needs a loaded client with at least one sandbox school; otherwise the method
     * returns early, changing nothing and not resetting the UI. When no user is signed in, the
     * chosen school and personas are cleared because the school list has just changed mode, and
     * the UI is then rebuilt.
     */
    public void setSandboxEnabled(boolean enabled) {
        SettingsManager settings = getAppSettings();

        if (enabled) {
            Client client = getDataSource().getSchoolSession().getClient();
            if (client == null)
                return;

            SimpleSchool defaultSchool = client.getFirstSandboxSchool();
            if (defaultSchool == null)
                return;

            settings.setSandboxClientData(client);
        } else {
            settings.setSandboxClientData(null);
        }

        if (getUserController().getCurrentUser() == null) {
            getDataSource().getSchoolSession().setSchoolAndPersonas(null, null);
        }

        activity.resetUi();
    }

    /**
     * The order matters. Queued background tasks are cancelled once the sub-controllers have
     * switched state. On deactivation the email is saved here, before accountManager is
     * deactivated and its bridge possibly killed, since saveUserEmail does nothing once getBridge
     * returns null. The service session is started only on activation, and page listeners are
     * always unregistered.
     */
    public void onSessionChanged(boolean active, boolean clearData) {
        analyticsTracker.setActive(active);
        uiController.resetState();
        loginController.setActive(active);
        permissionController.setActive(active);
        pushController.setActive(active);

        taskExecutor.cancelTasks();

        if (!active) {
            saveUserEmail();
        }
        notificationController.setActive(active);

        lifecycleController.setActive(active);
        if (active) {
            activity.getService().startSession();
        }
        pageNavigator.unregisterListeners();

        accountManager.setActive(active);
        if (clearData) {
            accountManager.killBridge();
        }

        if (active) {
            // A new session drops the stored permanent choice for "AppManagedPermissions", so that
            // permission can be asked for again, and stores the email once more.
            PermissionPrompt.clearPermanentPermission(activity, "AppManagedPermissions");
            saveUserEmail();

            // The welcome dialog appears on every activation until the settings report that setup
            // is complete.
            if (!getAppSettings().isSetupComplete()) {
                ViewUtils.showWelcomeDialog(activity);
            }
        }
    }

    /**
     * Returns the same synced settings object as getAppSettings.
     */
    public SettingsManager getSettings() {
        return getActivity().getService().getSyncSettings();
    }

    /**
     * A private preferences file named "UIState", kept apart from the cached-data file used for
     * the email.
     */
    public SharedPreferences getUiState() {
        return activity.getSharedPreferences("UIState", Context.MODE_PRIVATE);
    }

    public void showUnverifiedAccount() {
        showAlertMessage(R.string.alert_message_account_unverified);
    }

    public void showTrialExpired() {
        showAlertMessage(R.string.error_trial_expired);
    }

    /**
     * Uses the email loaded from the preferences, which is an empty string when none was stored;
     * the callback receives the outcome after the dialog.
     */
    public void resendVerificationEmail(@Nullable ResultCallback2<Boolean> callback) {
        sendVerificationEmail(userEmail, callback);
    }

    public void openExternalUrl(@NonNull String url) {
        openUrlWithCallback(url, null);
    }

    public void openUrlWithCallback(@NonNull String url, @Nullable ResultCallback2<Throwable> callback) {
        openUri(getActivity(), url, callback);
    }

    /**
     * Opens the share sheet with plain text; a failure to start it is only logged.
     */
    void shareText(String text) {
        try {
            Intent confirmationIntent = new Intent(Intent.ACTION_SEND);
            confirmationIntent.setType("text/plain");
            confirmationIntent.putExtra(Intent.EXTRA_TEXT, text);
            activity.startActivity(confirmationIntent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Action 0 decides whether to show a system notification, and action 1 opens the page for a
     * tapped notification. Any other value is ignored. Exceptions from either path are logged so
     * they cannot reach the caller.
     */
    public void handleNotificationAction(int action, @NonNull Bundle arguments, boolean appWasBackground) {
        switch (action) {
            case 0:
                try {
                    handleAppNotification(arguments);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    handleNotification(arguments, appWasBackground);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Returns null until the session has loaded campus services; showTopPage relies on this and
     * then shows nothing.
     */
    public BasePage createCampusGuidePage() {
        List<CampusService> campusServices = getDataSource().getSchoolSession().getCampusServices();
        return campusServices == null ? null : new EmergencyContactsSubPage(pageNavigator, campusServices);
    }

    /**
     * A 404 gives a short toast saying the content is gone, and -1 shows nothing at all. A null
     * code or any other code opens the generic failure dialog.
     */
    public void showApiError(@Nullable Integer errorCode) {
        if (errorCode != null) {
            if (errorCode == 404) {
                ViewUtils.showToast(getActivity(), R.string.error_message_content_no_longer_available);
                return;
            }
            if (errorCode == -1)
                return;
        }

        ViewUtils.showDialog(new ViewUtils.DialogBuilder(getActivity())
                .setTitle(R.string.generic_api_failure_title)
                .setMessage(R.string.generic_api_failure_message));
    }

    public void showTopPage() {
        BasePage campusPage = createCampusGuidePage();
        if (campusPage != null) {
            pageNavigator.showPage(campusPage);
        }
    }

    /**
     * Posts runWithProgress to the UI thread, so a task can be queued from any thread.
     */
    public void postTask(final @NonNull ProgressTask task) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                runWithProgress(task);
            }
        });
    }

    /**
     * The analytics context is read before confirmExit, so the BACK_CLOSE_BUTTON event records the
     * page that was active when the close was requested.
     */
    public void openPageOnClose(@NonNull final Runnable pageToOpen) {
        final OLLAAppContext usedCurrentContext = getDefaultAnalyticsContext();
        pageNavigator.confirmExit(pageToOpen);
        MainController.openPageInContext(activity, usedCurrentContext, OLLAAppAction.BACK_CLOSE_BUTTON, null);
    }

    /**
     * Drops the progress entry stored at this index; updateCounter adds entries and
     * hasPendingPages checks whether any remain.
     */
    void setTabIndex(int index) {
        pageNavigator.getProgressTracker().removeProgress(index);
    }

    public void showPhotoPicker(int requestCode) {
        showPhotoPickerDialog(requestCode, false);
    }

    /**
     * The dialog gets a camera option when a camera app exists and always gets a library option;
     * cropping is passed through to the permission tasks.
     */
    public void showPhotoPickerDialog(int requestCode, boolean cropping) {
        ViewUtils.ChoiceDialogBuilder builder = new ViewUtils.ChoiceDialogBuilder(activity, ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
        showPhotoOptions(builder, requestCode, cropping);
    }

    void updateCounter(int position, int groupId) {
        pageNavigator.getProgressTracker().addProgress(position, groupId);
    }

    /**
     * A missing positive context is taken from the controller found for the given context, and a
     * missing negative one from the current top page. If the positive context still cannot be
     * found, the event is logged as an error and not sent. Otherwise it is handed to the cache
     * controller.
     */
    public void dispatchRequest(Context context,
                                @Nullable OLLAAppContext positiveContext,
                                @NonNull OLLAAppAction action,
                                @Nullable OLLAAppContext negativeContext,
                                @Nullable Integer legacyValue) {
        if (positiveContext == null)
            positiveContext = getPageContext(context);
        if (negativeContext == null)
            negativeContext = getDefaultAnalyticsContext();
        if (positiveContext == null) {
            new RuntimeException("Analytics usedCurrentContext null !").printStackTrace();
            return;
        }

        activity.getService().getCacheController().dispatch(new AnalyticsEvent(positiveContext, action, negativeContext, legacyValue));
    }

    public ApiController getApiController() {
        return activity.getService().getApiController();
    }

    @NonNull
    public MainViewManager getPageNavigator() {
        return pageNavigator;
    }

    @NonNull
    public MainViewManager getMainViewManager() {
        return pageNavigator;
    }

    @NonNull
    public MainViewManager getMainView() {
        return pageNavigator;
    }

    /**
     * The notification center is told about the event before any page opens. A notification opened
     * from the background has its previous context recorded as BACKGROUND. The top page is read
     * only when the app was not in the background, so a background open records BACKGROUND as the
     * action context too.
     */
    public void processNotification(@NonNull com.jalladex.controller.service.notification.NotificationData receivedNotificationData, boolean fromBackground, boolean showToastMessage) {
        getNotificationCenter().onEvent(receivedNotificationData);

        OLLAAppContext negativeContext = fromBackground ? OLLAAppContext.BACKGROUND : getDefaultAnalyticsContext();
        OLLAAppAction analyticsAction = showToastMessage ? OLLAAppAction.SYSTEM_NOTIFICATION_CLICK : OLLAAppAction.USER_NOTIFICATION_CLICK;
        BasePage topPage = null;

        // Event notification types open their event page directly
        if (receivedNotificationData.relatedObjId != null) {
            // Type -2 maps to 0, -22 to 13, -23 to 12 and -24 to 3. For example, type -22 with
            // relatedObjId 55 opens UserEventDisplayPage(55, 13), while -24 opens EventDetailPage
            // instead. The analytics event is sent and the method returns, so the chain below is
            // skipped.
            Integer legacyValue;
            if (receivedNotificationData.type == -2) {
                legacyValue = 0;
            } else if (receivedNotificationData.type == -22) {
                legacyValue = 13;
            } else if (receivedNotificationData.type == -23) {
                legacyValue = 12;
            } else if (receivedNotificationData.type == -24) {
                legacyValue = 3;
            } else {
                legacyValue = null;
            }

            if (legacyValue != null) {
                if (legacyValue == 3) {
                    pageNavigator.showPage(new EventDetailPage(pageNavigator, receivedNotificationData.relatedObjId));
                } else {
                    pageNavigator.showPage(new UserEventDisplayPage(pageNavigator, receivedNotificationData.relatedObjId.intValue(), legacyValue.intValue()));
                }
                if (!fromBackground) {
                    topPage = pageNavigator.getPagesContainer().getTopPage();
                }
                OLLAAppContext actionContext = topPage == null ? OLLAAppContext.BACKGROUND : topPage.getAnalyticsCurrentContext();
                dispatchRequest(activity, negativeContext, analyticsAction, actionContext, NotificationData.codeOf(receivedNotificationData.getTypeName()));
                return;
            }
        }

        // Type -1 with a user id is a message. While the session is pending, stale or disabled,
        // the sender's profile opens with source 1. Otherwise the conversation opens in the inbox
        // page if it exists, with the profile as the fallback.
        if (receivedNotificationData.type == -1 && receivedNotificationData.userId != null) {
            SchoolSession session = getDataSource().getSchoolSession();
            if (session.isPending() || session.isStale() || session.isDisabled()) {
                CommunityPermissions.openUserProfileWithSource(pageNavigator, receivedNotificationData.userId, 1);
            } else {
                InboxPage inboxPage = pageNavigator.getPage(InboxPage.class);
                if (inboxPage != null)
                    inboxPage.openConversation(receivedNotificationData.userId);
                else {
                    CommunityPermissions.openUserProfileWithSource(pageNavigator, receivedNotificationData.userId, 1);
                }
            }
        } else if (receivedNotificationData.type == 5) {
            openSocialGroup(receivedNotificationData);
        } else if (receivedNotificationData.type == 7) {
            Integer announcementId = receivedNotificationData.relatedObjId;
            if (announcementId != null)
                pageNavigator.showPage(new SocialGroupCommentsPage(pageNavigator, announcementId.intValue()));
        } else if (receivedNotificationData.type == 6) {
            if (receivedNotificationData.extraObjId != null)
                pageNavigator.showPage(new SocialGroupCommentsPage(pageNavigator, receivedNotificationData.extraObjId.intValue(), receivedNotificationData.relatedObjId));
        } else if (receivedNotificationData.type == 8) {
            if (receivedNotificationData.extraObjId != null)
                pageNavigator.showPage(new SocialGroupCommentsPage(pageNavigator, receivedNotificationData.extraObjId.intValue(), receivedNotificationData.relatedObjId));
        } else if (receivedNotificationData.type == 101) {
            // Channel notifications (types 101, 102, 110, 111, 112 and 114) need a signed-in user;
            // without one they open nothing, though the analytics event is still sent.
            if (getUserController().getCurrentUser() != null) {
                if (receivedNotificationData.extraObjId != null) {
                    pageNavigator.showPage(new ChannelPage(pageNavigator, receivedNotificationData.extraObjId));
                }
            }
        } else if (receivedNotificationData.type == 102) {
            if (getUserController().getCurrentUser() != null) {
                if (receivedNotificationData.extraObjId != null) {
                    pageNavigator.showPage(new ChannelPage(pageNavigator, receivedNotificationData.extraObjId));
                }
            }
        } else if (receivedNotificationData.type == 110) {
            if (getUserController().getCurrentUser() != null) {
                if (receivedNotificationData.relatedObjId != null) {
                    pageNavigator.showPage(
                            new ChannelPostCommentsPage(pageNavigator, ChannelPostHolder.forTopLevelPost(receivedNotificationData.relatedObjId))
                    );
                }
            }
        } else if (receivedNotificationData.type == 111) {
            if (getUserController().getCurrentUser() != null) {
                if (receivedNotificationData.relatedObjId != null) {
                    pageNavigator.showPage(
                            new ChannelPostCommentsPage(pageNavigator, ChannelPostHolder.forSubLevelPost(receivedNotificationData.relatedObjId, receivedNotificationData.relatedObjId))
                    );
                }
            }
        } else if (receivedNotificationData.type == 112) {
            if (getUserController().getCurrentUser() != null) {
                if (receivedNotificationData.relatedObjId != null) {
                    pageNavigator.showPage(new ChannelPostCommentsPage(pageNavigator, ChannelPostHolder.forTopLevelPost(receivedNotificationData.relatedObjId)));
                }
            }
        } else if (receivedNotificationData.type == 114) {
            if (getUserController().getCurrentUser() != null) {
                if (receivedNotificationData.relatedObjId != null) {
                    pageNavigator.showPage(
                            new ChannelPostCommentsPage(pageNavigator, ChannelPostHolder.forSubLevelPost(receivedNotificationData.relatedObjId, receivedNotificationData.relatedObjId))
                    );
                }
            }
        } else if (receivedNotificationData.type == 201 || receivedNotificationData.type == 211) {
            if (receivedNotificationData.userId != null)
                CommunityPermissions.openUserProfile(pageNavigator, receivedNotificationData.userId);
        } else if (receivedNotificationData.type == 1) {
            if (receivedNotificationData.extraObjId != null)
                pageNavigator.showPage(new CategoryFeedPage(pageNavigator, receivedNotificationData.extraObjId, receivedNotificationData.relatedObjId));
        } else if (receivedNotificationData.type == 3) {
            if (receivedNotificationData.relatedObjId != null)
                pageNavigator.showPage(new CampusWallCommentsPage(pageNavigator, receivedNotificationData.relatedObjId.intValue()));
        } else if (receivedNotificationData.type == 2) {
            if (receivedNotificationData.extraObjId != null)
                pageNavigator.showPage(new CampusWallCommentsPage(pageNavigator, receivedNotificationData.extraObjId.intValue(), receivedNotificationData.relatedObjId));
        } else if (receivedNotificationData.type == 4) {
            if (receivedNotificationData.extraObjId != null)
                pageNavigator.showPage(new CampusWallCommentsPage(pageNavigator, receivedNotificationData.extraObjId.intValue(), receivedNotificationData.relatedObjId));
        } else if (receivedNotificationData.type == 301) {
            // Type 301 shows the public announcements page to visitors and the full notification
            // center to signed-in users.
            if (getUserController().getCurrentUser() == null) {
                pageNavigator.showPage(new CampusAnnouncementsPage(pageNavigator));
            } else {
                pageNavigator.showPage(new NotificationCenterPage(pageNavigator));
            }
        } else if (receivedNotificationData.type == 402 || receivedNotificationData.type == 403) {
            if (receivedNotificationData.relatedObjId != null) {
                pageNavigator.showPage(new EventDetailPage(pageNavigator, receivedNotificationData.relatedObjId));
            }
        } else if (receivedNotificationData.type == 601) {
            ItemRatingPage.promptForForcedRatingIfNeeded(pageNavigator);
        } else if (receivedNotificationData.type == 701) {
            FinancesPage financesPage = new FinancesPage(pageNavigator);
            pageNavigator.showPage(financesPage);
        } else if (receivedNotificationData.type == 901) {
            if (receivedNotificationData.relatedObjId != null) {
                pageNavigator.showPage(new FormBlockResponsePage(pageNavigator, receivedNotificationData.relatedObjId.intValue()));
            }
        } else if (receivedNotificationData.type == 1101) {
            CampusLinkListPage.openLink(pageNavigator, receivedNotificationData.campusLink);
        } else if (receivedNotificationData.type != 401 && receivedNotificationData.type != 0
                && receivedNotificationData.type != -5 && getUserController().getCurrentUser() != null) {
            pageNavigator.showPage(new NotificationCenterPage(pageNavigator));
        }

        // Types -4 and -5 send no analytics event; every other type is recorded, including types
        // that opened no page.
        if (!(receivedNotificationData.type == -4 || receivedNotificationData.type == -5)) {
            if (!fromBackground) {
                topPage = pageNavigator.getPagesContainer().getTopPage();
            }
            OLLAAppContext actionContext = topPage == null ? OLLAAppContext.BACKGROUND : topPage.getAnalyticsCurrentContext();
            dispatchRequest(activity, negativeContext, analyticsAction, actionContext, NotificationData.codeOf(receivedNotificationData.getTypeName()));
        }
    }

    /**
     * The web service session was opened again: what was loaded for the previous one is out of
     * date and is loaded again.
     */
    void onSessionExpired() {
        notificationController.refresh();
    }

    public CacheController getCacheController() {
        return activity.getService().getCacheController();
    }

    /**
     * Tasks queued here are dropped by taskExecutor.cancelTasks in onSessionChanged if they have
     * not run yet.
     */
    public void runInBackground(Runnable runnable) {
        taskExecutor.postRunnable(runnable);
    }

    public DevConsole getStartupHelper() {
        return startupHelper;
    }

    @NonNull
    public RatingPrompt getAnalyticsTracker() {
        return analyticsTracker;
    }

    public @NonNull MainActivity getActivity() {
        return activity;
    }

    public @NonNull MainActivity getMainActivity() {
        return activity;
    }

    public @NonNull Context getContext() {
        return activity;
    }

    public DataSource getDataSource() {
        return activity.getService().getDataSource();
    }

    /**
     * The cast assumes the service's data source is an AppComponents; any other implementation
     * throws ClassCastException here and in every getter built on it.
     */
    AppComponents getDataSourceImpl() {
        return (AppComponents) getDataSource();
    }

    public AppComponents getAppComponents() {
        return getDataSourceImpl();
    }

    public AppModel getModel() {
        return getDataSourceImpl().getModel();
    }

    public CommunityModel getCommunityModel() {
        return getModel().getCommunityModel();
    }

    public SocialContentModel getSocialContentModel() {
        return getModel().getSocialContentModel();
    }

    public MapModel getMapModel() {
        return getModel().getMapModel();
    }

    public NotificationsModel getAnnouncementTracker() {
        return getModel().getNotificationsModel();
    }

    public NotificationCenter getNotificationCenter() {
        return activity.getService().getNotificationCenter();
    }

    public WallController getWallController() {
        return getActivity().getService().getWallController();
    }

    public ScheduleController getScheduleController() {
        return getWallController().getScheduleController();
    }

    public WallController getScheduleManager() {
        return getWallController();
    }

    public WallController getUserDataManager() {
        return getWallController();
    }

    public WallController getUserEventAPIController() {
        return getWallController();
    }

    /** The phone calendars the user's schedule is copied into. */
    public SettingsManager getCalendarSyncManager() {
        return getAppSettings();
    }

    public RemoteApi getCacheManager() {
        return accountManager;
    }

    public UserController getUserController() {
        return getActivity().getService().getUserController();
    }

    public UserController getSessionManager() {
        return getUserController();
    }

    public ServiceManager getServiceManager() {
        return getActivity().getService().getServiceManager();
    }

    public SettingsManager getAppSettings() {
        return getActivity().getService().getSyncSettings();
    }

    public NotificationController getNotificationController() {
        return notificationController;
    }

    public LoginController getLoginController() {
        return loginController;
    }

    public PermissionController getPermissionController() {
        return permissionController;
    }

    public PushController getPushController() {
        return pushController;
    }

    @NonNull
    public AttendanceHandler getSettingsController() {
        return settingsController;
    }

    /**
     * activity is assigned first because getDataSourceImpl reads the service through it. While the
     * sub-controller constructors run, notificationController, pageNavigator and uiController are
     * still null, so those constructors cannot use them. The email is loaded before the account
     * manager attaches to the service, and the UI controller is created last, after the page
     * manager has resumed its content.
     */
    public MainController(final @NonNull MainActivity activity) {
        AppComponents components;
        SharedPreferences preferences;
        this.activity = activity;
        components = getDataSourceImpl();
        this.accountManager = new RemoteApi(this, components);
        components.getModel().attach(this);
        this.loginController = new LoginController(this, components);
        this.lifecycleController = new StartupCoordinator(this, components);
        this.settingsController = new AttendanceHandler(this, components);
        this.featureController = new DeepLinkHandler(this, components);
        this.analyticsTracker = new RatingPrompt(this, components);
        this.permissionController = new PermissionController(this, components);
        this.pushController = new PushController(this, components);
        this.startupHelper = new DevConsole(this, components);
        // Mode 0 is Context.MODE_PRIVATE; this is the same file saveUserEmail writes to, and an
        // absent key gives an empty string.
        preferences = activity.getSharedPreferences("OHLALACachedData", 0);
        this.userEmail = preferences.getString("userEmailAddress", "");
        this.accountManager.attachService(activity.getService());
        this.lifecycleController.register();
        this.notificationController = new NotificationController(this, components);
        this.pageNavigator = new MainViewManager(this);
        this.pageNavigator.resumeContent();
        // The dev console opens at startup only when the settings ask for it; pageNavigator
        // already exists by this point.
        if (this.getAppSettings().isStartDevConsoleOnAppLaunch()) {
            this.startupHelper.showConsole();
        }

        this.uiController = new UiController(this);

    }

    /**
     * Does nothing while the account manager has no bridge, so the stored address stays unchanged.
     * commit writes the preferences synchronously.
     */
    void saveUserEmail() {
        if (this.accountManager.getBridge() == null) {
            return;
        }
        SharedPreferences prefs = activity.getSharedPreferences("OHLALACachedData", android.content.Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        try {
            editor.putString("userEmailAddress", userEmail);
        } catch (Exception e) {
            e.printStackTrace();
        }

        editor.commit();
    }

    public String getUserEmail() {
        return userEmail;
    }

    /**
     * The camera option with id 1 is added only when a camera app is available, and the library
     * option with id 2 always is, so the dialog never ends up empty. Each option's action is a
     * permission task that carries the request code and crop flag.
     */
    public void showPhotoOptions(ViewUtils.ChoiceDialogBuilder dialogBuilder, int requestCode, boolean cropping) {
        OLLAAppAction action;

        if (activity.hasCameraApp()) {
            action = OLLAAppAction.DIALOG_SELECT_PICTURE_CAMERA;
            dialogBuilder.addOption(action).setId(1).setText(R.string.use_camera).
                    setAction(new CameraPermissionTask(this, requestCode, cropping));
        }

        action = OLLAAppAction.DIALOG_SELECT_PICTURE_LIBRARY;
        dialogBuilder.addOption(action)
                .setId(2).setText(R.string.photo_library).setAction(new GalleryPermissionTask(this, requestCode, cropping));
        ViewUtils.showChoiceDialog(dialogBuilder);
    }

    public boolean hasPendingPages() {
        return pageNavigator.getProgressTracker().hasProgress();
    }

    /**
     * Built with chained setters and passed to postTask. A null runnable makes runWithProgress do
     * nothing, -1 resource ids give empty dialog text, and with the default delay of 0 the dialog
     * is posted at once, so it shows unless the task finishes before the posted runnable runs.
     */
    public static final class ProgressTask {
        @Nullable
        Runnable runnable;
        int titleResId = -1;
        int messageResId = -1;
        long delayMillis = 0;

        public ProgressTask setDelay(long delayMillis) {
            this.delayMillis = delayMillis;
            return this;
        }

        public ProgressTask setMessageResId(int messageResId) {
            this.messageResId = messageResId;
            return this;
        }

        public ProgressTask setRunnable(@Nullable Runnable runnable) {
            this.runnable = runnable;
            return this;
        }

        public ProgressTask setTitleResId(int titleResId) {
            this.titleResId = titleResId;
            return this;
        }
    }
}
