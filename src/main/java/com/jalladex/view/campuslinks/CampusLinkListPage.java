/*
 * Shows a scrolling list of campus links, optionally narrowed to a fixed set of link ids, and
 * turns a tapped link into an action. The paged list comes from the account controller through a
 * RecyclerAdapter subclass; each row tap calls openLink. openLink first looks at the link type: it
 * opens a browser URL, runs the bookstore term picker, opens an integration, offers to launch an
 * external app, opens an external web app page, or builds an in-app page via createLinkPage and
 * createAppInternalPage. Most in-app routes first call promptVisitorSignIn and give up when it
 * returns true. The linkIds field affects the request filter, the page size and the page's unique
 * id.
 */
package com.jalladex.view.campuslinks;

import app.core.WhiteLabelConfig;
import app.action.AttendanceHandler;
import app.action.MainController;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.integration.IntegrationAccountManager;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusLink.CampusLinkAppInternalURLS;
import com.dravizo.studentlifemobileapi.resource.CampusLink.CampusLinkType;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.enrollment.EnrollmentHomePage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.articles.ArticleDetailSubPage;
import com.jalladex.view.attendance.MyActivitiesPage;
import com.jalladex.view.attendance.QrScanPage;
import com.jalladex.view.campaign.CampaignDetailPage;
import com.jalladex.view.campaign.CampaignListPage;
import com.jalladex.view.campusmap.DiningPage;
import com.jalladex.view.campusmap.MapPage;
import com.jalladex.view.campusmap.PoiCategoryHelper;
import com.jalladex.view.campustours.CampusToursPage;
import com.jalladex.view.community.channel.ChannelPage;
import com.jalladex.view.social.group.MyFeedPostsPage;
import com.jalladex.view.events.CampusEventsPage;
import com.jalladex.view.events.UpcomingEventsPage;
import com.jalladex.view.form.FormBlockResponsePage;
import com.jalladex.view.health.HealthPassPage;
import com.jalladex.view.integration.IntegrationWebAppSubPage;
import com.jalladex.view.joblisting.JobListingPage;
import com.jalladex.view.listpages.AdvisorsPage;
import com.jalladex.view.listpages.CampusServicePage;
import com.jalladex.view.listpages.CampusServicesPage;
import com.jalladex.view.listpages.StoreListPage;
import com.jalladex.view.d.personal.FinancesPage;
import com.jalladex.view.d.personal.FriendsPage;
import com.jalladex.view.course.items.grades.GradesPage;
import com.jalladex.view.d.personal.GroupsPage;
import com.jalladex.view.schedule.SchedulePage;
import com.jalladex.view.calendar.CalendarsListPage;
import com.jalladex.view.calendar.SchoolCalendarDetailsPage;
import com.jalladex.view.course.search.CurrentCoursesPage;
import com.jalladex.view.list.courses.ExamListPage;
import com.jalladex.view.list.courses.MaterialListPage;
import com.jalladex.view.store.DealsPage;
import com.jalladex.view.store.StoreHomePage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

import app.core.model.listener.ModelListener;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

import java.util.List;

/**
 * Sub-page listing campus links. A non-null linkIds restricts the list to those ids and fetches
 * them all in a single request, while null lists every link in normal pages.
 */
public class CampusLinkListPage extends SubPage
{
    //Filtering
    private final List<Integer> linkIds;
    
    //UI
    private RecyclerAdapter<CampusLink>   linksAdapter;
    
    /**
     * Unfiltered variant, used for the LINKS internal URL. The null filter selects the default
     * page size, the base unique id and a null filter argument in getCampusLinks.
     */
    private CampusLinkListPage(final MainViewManager mainView)
    {
        this(mainView, null);
    }
    
    /**
     * Keeps the given list reference as the filter. Callers in this class pass either null or a
     * non-empty id list taken from a link's parameters.
     */
    private CampusLinkListPage(final MainViewManager mainView, final List<Integer> linkIds)
    {
        super(mainView);
        this.linkIds = linkIds;
    }
    
    //--------------------
    // Page creation
    //--------------------
    
    @Nullable
    private static BasePage createWebDirectoryPage(@NonNull final MainViewManager mainView, @NonNull final MainController controller)
    {
        // Reads the integration config stored under key 2. The extra-data type 2 branch of
        // openIntegration and the INT_WEB_DIRECTORY internal URL both arrive here, and a null
        // request cycle ends as a null page.
        final IntegrationConfigData webDirectoryConfig = controller.getApiController().getIntegrationConfig(2);
        return createRequestCyclePage(mainView, IntegrationWebAppSubPage.findRequestCycle(webDirectoryConfig));
    }
    
    @Nullable
    private static BasePage createHtml5AppPage(@NonNull final MainViewManager mainView, @Nullable final IntegrationExtraData html5app) // caller has already handled visitor sign in
    {
        // With no HTML5 app data there is nothing to open, so the caller shows no page.
        if (html5app == null) return null;
        return createRequestCyclePage(mainView, IntegrationWebAppSubPage.findRequestCycle(html5app.config_data));
    }
    
    @Nullable
    private static BasePage createRequestCyclePage(@NonNull final MainViewManager mainView, final RequestCycleI requestCycleConfig)
    {
        // A missing request-cycle config yields no page rather than an empty web view.
        if (requestCycleConfig == null) return null;
        // A sign-in prompt is only considered when the config needs a user session cookie. If
        // promptVisitorSignIn returns true, no page is returned, matching the sign-in checks
        // elsewhere in this class.
        if (requestCycleConfig.hasUserSessionCookieRequirement() && mainView.getHost().promptVisitorSignIn()) return null;
        return new IntegrationWebAppSubPage(mainView, requestCycleConfig);
    }
    
    private static BasePage createLinkPage(final MainViewManager mainView, @NonNull final CampusLink link)
    {
        // Stays null for any type not handled below. Callers treat null as "open nothing".
        BasePage p = null;
        
        // App-internal links get a page chosen by their internal URL. HTTP, TYPE_AND_APP and iOS
        // app links all open in a CampusLinkDetailsPage.
        if (CampusLinkType.TYPE_APP_INTERNAL.isType(link.link_type))
            p = createAppInternalPage(mainView, link);
        else if (CampusLinkType.isType(link.link_type, CampusLinkType.TYPE_HTTP, CampusLinkType.TYPE_AND_APP, CampusLinkType.TYPE_IOS_APP))
            p = new CampusLinkDetailsPage(mainView, link);
        
        // The link's own name replaces the page's default title, and only when a page was actually
        // built.
        if (p != null) p.setTitleString(link.name);
        return p;
    }
    
    private static BasePage createAppInternalPage(final MainViewManager mainView, @NonNull final CampusLink link)
    {
        // The host controller supplies the visitor sign-in prompt, the campus guide page and the
        // settings controller used for attendance check-ins.
        final MainController controller = mainView.getHost();
        
        // The first matching internal URL wins. Every branch returns, so anything unmatched
        // reaches the final return null. Branches that call promptVisitorSignIn return null when
        // it returns true, and branches that read an id return null when the link parameters hold
        // none.
        if (CampusLinkAppInternalURLS.SEARCH_COURSES.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new CurrentCoursesPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.SEARCH_EXAMS.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new ExamListPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.SUBSCRIBABLE_CALENDAR.matches(link)) {
            // Opening a school calendar needs no sign-in check, only a calendar id in the link
            // parameters.
            final Integer event_calendar_id = link.getIdFromLinkParams();
            if (event_calendar_id == null) return null;
            return new SchoolCalendarDetailsPage(mainView, event_calendar_id);
        }
        else if (CampusLinkAppInternalURLS.ACADEMIC_CALENDARS_LIST.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            // Academic and orientation calendar lists differ in the calendar type and the trailing
            // integer passed to CalendarsListPage.
            return new CalendarsListPage(mainView, UserCalendar.CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR, 1);
        }
        else if (CampusLinkAppInternalURLS.USER_ORIENTATION_CALENDAR_LIST.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new CalendarsListPage(mainView, UserCalendar.CALENDAR_TYPE_ORIENTATION_TRACK, 2);
        }
        else if (CampusLinkAppInternalURLS.CAMPUS_SECURITY.matches(link))
            return controller.createCampusGuidePage();
        else if (CampusLinkAppInternalURLS.TIMETABLE.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new SchedulePage(mainView);
        }
        else if (CampusLinkAppInternalURLS.COURSE_MATERIAL_LIST.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new MaterialListPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.CAMPUS_LINK_LIST.matches(link)) {
            // Opens a nested filtered list of links. An empty id list returns null instead of
            // falling back to an unfiltered list of all links.
            final List<Integer> categoryIds = link.getIdListFromLinkParams();
            if (categoryIds.isEmpty()) return null;
            return new CampusLinkListPage(mainView, categoryIds);
        }
        else if (CampusLinkAppInternalURLS.CAMPUS_SERVICE.matches(link)) {
            final Integer id = link.getIdFromLinkParams();
            if (id == null) return null;
            return new CampusServicePage(mainView, id);
        }
        else if (CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST.matches(link)) {
            // Category ids take precedence over x-category ids. For example, categories [4,7] give
            // CampusServicesPage(categories, null); no categories but x-categories [9] give (null,
            // [9]); neither gives (null, null).
            final List<Integer> categoryIds = link.getCategoryIdListFromLinkParams();
            if (categoryIds.isEmpty()) {
                final List<Integer> xCategoryIds = link.getXCategoryIdListFromLinkParams();
                if (xCategoryIds.isEmpty()) return new CampusServicesPage(mainView, null, null);
                else return new CampusServicesPage(mainView, null, xCategoryIds);
            }
            else return new CampusServicesPage(mainView, categoryIds, null);
        }
        else if (CampusLinkAppInternalURLS.STORE.matches(link)) {
            // A store link with no id in its parameters opens nothing.
            final Integer store_id = link.getIdFromLinkParams();
            if (store_id == null) return null;
            return new StoreHomePage(mainView, store_id);
        }
        else if (CampusLinkAppInternalURLS.STORE_LIST.matches(link)) {
            // Category ids open a StoreListPage filtered by category. When neither category ids
            // nor plain ids are present, StoreListPage is built with 0.
            final List<Integer> categoryIds = link.getCategoryIdListFromLinkParams();
            if (categoryIds.isEmpty()) {
                final List<Integer> ids = link.getIdListFromLinkParams();
                if (ids.isEmpty()) return new StoreListPage(mainView, 0);
            }
            else return new StoreListPage(mainView, categoryIds);
        }
        else if (CampusLinkAppInternalURLS.CAMPUS_POI_LIST.matches(link)) return new MapPage(mainView, new PoiCategoryHelper().fromCategoryIds(link.getCategoryIdListFromLinkParams()));
        else if (CampusLinkAppInternalURLS.CAMPUS_POI_LIST_DINING.matches(link)) return new DiningPage(mainView);
        else if (CampusLinkAppInternalURLS.CAMPUS_TOUR_LIST.matches(link)) return new CampusToursPage(mainView);
        else if (CampusLinkAppInternalURLS.SCHOOL_CAMPAIGN.matches(link)) {
            // Sign-in is prompted before the id is read, so a visitor is asked to sign in even
            // when the link carries no campaign id.
            if (controller.promptVisitorSignIn()) return null;
            final Integer id = link.getIdFromLinkParams();
            if (id == null) return null;
            return new CampaignDetailPage(mainView, id);
        }
        else if (CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.matches(link)) return controller.createCampusGuidePage();
        else if (CampusLinkAppInternalURLS.ADVISORS_LIST.matches(link)) return new AdvisorsPage(mainView);
        else if (CampusLinkAppInternalURLS.CAMERA_QR.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new QrScanPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.ORIENTATION.matches(link)) return new CalendarsListPage(mainView, UserCalendar.CALENDAR_TYPE_ORIENTATION_TRACK, 1);
        else if (CampusLinkAppInternalURLS.EVENTS.matches(link)) return new CampusEventsPage(mainView);
        else if (CampusLinkAppInternalURLS.LINKS.matches(link)) return new CampusLinkListPage(mainView);
        else if (CampusLinkAppInternalURLS.DEALS.matches(link)) return new DealsPage(mainView);
        else if (CampusLinkAppInternalURLS.JOBS.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new JobListingPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.CAMPAIGNS.matches(link)) return new CampaignListPage(mainView);
        else if (CampusLinkAppInternalURLS.ACTIVITIES.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new MyActivitiesPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.COURSES.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new CurrentCoursesPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.FINANCES.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new FinancesPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.FRIENDS.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new FriendsPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.GRADES.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new GradesPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.GROUPS.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new GroupsPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.POSTS.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new MyFeedPostsPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.UPCOMING_EVENTS.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new UpcomingEventsPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.INT_WEB_DIRECTORY.matches(link)) {
            // Takes the same path as extra-data type 2 in openIntegration and may return null when
            // no request cycle is configured.
            return createWebDirectoryPage(mainView, controller);
        }
        else if (CampusLinkAppInternalURLS.INT_NATIVE_ENROLLMENT.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new EnrollmentHomePage(mainView);
        }
        else if (CampusLinkAppInternalURLS.START_FORM_RESPONSE.matches(link)) {
            // The form block code is a string id rather than an integer.
            String form_block_code_string = link.getStringIdFromLinkParams();
            // Because || short-circuits, the sign-in prompt runs first. A missing form code is
            // only checked once the prompt returns false.
            if (controller.promptVisitorSignIn() || form_block_code_string == null) return null;
            return new FormBlockResponsePage(mainView, form_block_code_string);
        }
        else if (CampusLinkAppInternalURLS.OPEN_HEALTH_PASS.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            return new HealthPassPage(mainView);
        }
        else if (CampusLinkAppInternalURLS.CHECK_IN_CAMPUS_EVENT.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            // Check-in links submit attendance as a side effect and return null, so no page is
            // opened. The three check-in branches differ only in the attendance source they pass.
            controller.getSettingsController().submitAttendance(AttendanceHandler.AttendanceSource.CAMPUS_EVENT, link.getAttendVerificationData());
            return null;
        }
        else if (CampusLinkAppInternalURLS.CHECK_IN_USER_EVENT.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            controller.getSettingsController().submitAttendance(AttendanceHandler.AttendanceSource.USER_EVENT, link.getAttendVerificationData());
            return null;
        }
        else if (CampusLinkAppInternalURLS.CHECK_IN_SERVICE_PROVIDER.matches(link)) {
            if (controller.promptVisitorSignIn()) return null;
            controller.getSettingsController().submitAttendance(AttendanceHandler.AttendanceSource.CAMPUS_SERVICE_PROVIDER, link.getAttendVerificationData());
            return null;
        }
        else if (CampusLinkAppInternalURLS.VIEW_COMMUNITY_CHANNEL.matches(link)) {
            // Here the id is checked before the sign-in prompt, so a link without a channel id
            // returns null without prompting, the reverse of the campaign branch.
            final Integer id = link.getIdFromLinkParams();
            if (id == null) return null;
            if (controller.promptVisitorSignIn()) return null;
            return new ChannelPage(mainView, id);
        }
        else if (CampusLinkAppInternalURLS.VIEW_RESOURCE.matches(link)) {
            // Resources need no sign-in, only an id from the link parameters.
            final Integer id = link.getIdFromLinkParams();
            if (id == null) return null;
            return new ArticleDetailSubPage(mainView, id);
        }
        
        // Unrecognised internal URLs fall through to null, and openLink then shows nothing.
        return null;
    }
    
    private static void showExternalAppError(@NonNull final Activity activity)
    {
        // Shared error toast for every failure while resolving or launching an external app.
        ViewUtils.showToast(activity, R.string.error_message_could_not_open_external_app);
    }
    
    @Nullable
    private static IntegrationExtraData findIntegrationExtraData(@NonNull final MainController controller, @Nullable final Integer integrationExtraDataId)
    {
        // A null id returns null without scanning any accounts.
        if (integrationExtraDataId == null) return null;
        
        // Scans the extra data of every integration account, skipping null accounts and accounts
        // without integration data. The first entry whose id matches is returned.
        for (final IntegrationAccountManager integrationAccount : controller.getApiController().getIntegrationAccounts()) {
            if (integrationAccount == null) continue;
            
            final IntegrationData integrationData = integrationAccount.getIntegrationData();
            if (integrationData == null) continue;
            
            for (IntegrationExtraData extraData : integrationData.extra_data)
                if (extraData.id == integrationExtraDataId) return extraData;
        }
        
        return null;
    }

    
    //--------------------
    // Static helpers
    //--------------------
    
    public static void openLink(@NonNull final MainViewManager mainView, @Nullable final CampusLink link)
    {
        // A null link is ignored silently.
        if (link == null) return;
        
        // HTTP links flagged open_in_browser go to the external URL handler. An empty URL is
        // ignored, and any Throwable from opening is only printed, with no toast.
        if (CampusLinkType.TYPE_HTTP.isType(link.link_type) && link.open_in_browser) {
            final String link_url = link.getWebLinkUrl();
            if (Utils.isStringNullOrEmpty(link_url)) return; // ignore link 
            try {
                mainView.getHost().openExternalUrl(link_url);
            }
            catch (final Throwable t) {
                t.printStackTrace();
            }
            
            return;
        }
        else if (CampusLinkType.TYPE_APP_INTERNAL.isType(link.link_type) && CampusLinkAppInternalURLS.INT_FOLLET_BOOKSTORE.matches(link)) {
            BookstoreSubPage.openTermPicker(mainView, link);
            return;
        }
        else if (CampusLinkType.TYPE_APP_INTERNAL.isType(link.link_type) && CampusLinkAppInternalURLS.INTEGRATION_CONFIG.matches(link)) {
            // openIntegrationLink returns false only when no matching integration extra data
            // exists, which triggers the "content no longer available" toast.
            if (!openIntegrationLink(mainView, link)) ViewUtils.showToast(mainView.getHost().getActivity(), R.string.error_message_content_no_longer_available);
            return;
        }

        // External app links get a confirmation dialog. External web app links need the sign-in
        // check and open an ExternalWebAppPage titled with the link name. Every other type goes
        // through createLinkPage, and a null result shows nothing.
        if (CampusLinkType.TYPE_APP_EXTERNAL.isType(link.link_type)) {
            openExternalApp(mainView, link);
        }
        else if (CampusLinkType.TYPE_EXTERNAL_WEB_APP.isType(link.link_type)) {
            if (mainView.getHost().promptVisitorSignIn()) return;
            
            final ExternalWebAppPage page = new ExternalWebAppPage(mainView, link);
            page.setTitleString(link.name);
            mainView.showPage(page);
        }
        else {
            final BasePage linkPage = createLinkPage(mainView, link);
            if (linkPage != null) mainView.showPage(linkPage);
        }
    }
    
    private static void openExternalApp(@NonNull final MainViewManager mainView, @NonNull final CampusLink link)
    {
        // The activity is used for the package manager lookup and for error toasts.
        final Activity activity = mainView.getHost().getActivity();
        
        final Tuple2NN<String, String> appData = link.getExternalAppData();
        // The first tuple value is the package name and must be non-blank; the second is an
        // optional fallback URL.
        if (appData == null || Utils.isTrimmedStringNullOrEmpty(appData.get1())) {
            showExternalAppError(activity);
            return;
        }
        
        //We first try to find the installed app, but if we fail, we still try to open the item in the store.
        Intent appIntent;
        try {
            // A null intent means the package has no launch intent. Any exception from the lookup
            // is treated the same way, so the fallback URL is still tried.
            appIntent = activity.getPackageManager().getLaunchIntentForPackage(appData.get1());
        }
        catch (final Throwable e) {
            e.printStackTrace();
            appIntent = null;
        }
        
        // A blank fallback URL becomes null, so showExternalAppDialog treats it as absent.
        String fallbackUrl = Utils.isTrimmedStringNullOrEmpty(appData.get2())? null : appData.get2();
        showExternalAppDialog(mainView, link.name, appIntent, fallbackUrl);
    }
    
    private static void showExternalAppDialog(@NonNull final MainViewManager mainView, @NonNull final String linkName, @Nullable final Intent appIntent, @Nullable final String fallbackUrl)
    {
        // Resolves a label and an action from the intent or fallback URL, then asks the user to
        // confirm before leaving the app.
        final Activity activity = mainView.getHost().getActivity();
        
        //We create the Runnable for if the user decides to open the app.
        //We try either to open the app directly or by redirecting them to the relevant store for download.
        //We also accept external non-store URL redirection.
        Tuple2<String, Runnable> appToOpen = null;
        if (appIntent == null) {
            if (fallbackUrl != null && fallbackUrl.startsWith("https://play.google.com/store/apps/details?id=")) {
                appToOpen = new Tuple2<>("Play Store", new Runnable() {
                    public void run() { mainView.getHost().openExternalUrl(fallbackUrl); }
                });
            }
            else if (fallbackUrl != null && (fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
                appToOpen = new Tuple2<>(activity.getString(R.string.app_open_option_browser), new Runnable() {
                    public void run() { mainView.getHost().openExternalUrl(fallbackUrl); }
                });
            }
            //else show the error message if we failed to find either the app or the store item URI.
        }
        else {
            // An installed app takes priority over any fallback URL and is labelled with the link
            // name.
            appToOpen = new Tuple2<>(linkName, new Runnable() {
                public void run() { activity.startActivity(appIntent); }
            });
        }
        
        // Neither an app nor a usable URL was found, so the error toast replaces the dialog.
        if (appToOpen == null) {
            showExternalAppError(activity);
            return;
        }
        
        //We then prompt the dialog and let the user decide if they wish to open the app or not.
        final Tuple2<String, Runnable> finalAppToOpen = appToOpen;
        // The title names the white-label app being left and the message names the destination
        // label. Cancel sets no action. A failure inside the chosen action is printed and reported
        // with the error toast instead of propagating.
        ViewUtils.showDialog(
                new ViewUtils.DialogBuilder(activity).setTitle(activity.getString(R.string.app_open_leave_x_app, WhiteLabelConfig.getAppLabel(activity)))
                                        .setMessage(activity.getString(R.string.app_open_open_this_page_in_x_app, appToOpen.get1()))
                                        .setPositiveButton(R.string.app_open_action_open)
                                        .setNegativeButton(R.string.cancel)
                                        .setPositiveAction(new Runnable() {
                                            @Override public void run()
                                            {
                                                try {
                                                    finalAppToOpen.get2().run();
                                                } catch (final Throwable ex) {
                                                    ex.printStackTrace();
                                                    showExternalAppError(activity);
                                                }
                                            }
                                        })
        );
    }
    
    private static boolean openIntegrationLink(@NonNull final MainViewManager mainView, @NonNull final CampusLink link)
    {
        // Pulls the extra-data id out of the link and passes the link along for titles and the
        // bookstore picker.
        return openIntegration(mainView, link, link.getIntegrationExtraDataId());
    }
    
    public static boolean openIntegration(@NonNull final MainViewManager mainView, @Nullable final CampusLink link, @Nullable final Integer integrationExtraDataId)
    {
        MainController controller = mainView.getHost();
        
        // Returning true after a sign-in prompt stops the caller from also showing the "no longer
        // available" toast.
        if (controller.promptVisitorSignIn()) return true;
        
        final IntegrationExtraData extraData = findIntegrationExtraData(controller, integrationExtraDataId);
        // False is the only failure signal. Every path below returns true, even when no page is
        // produced.
        if (extraData == null) return false; // unable to handle error, will display error in caller
        
        BasePage page = null;
        
        // Types 1, 2 and 3 and the HTML5 app type set are routed below. Any other type opens
        // nothing yet still returns true.
        final int extraDataType = extraData.extra_data_type;
        if (extraDataType == 1) {
            page = new EnrollmentHomePage(mainView);
        }
        else if (extraDataType == 2) {
            page = createWebDirectoryPage(mainView, controller);
        }
        else if (extraDataType == 3) {
            // The bookstore picker presents itself, so page stays null and nothing is shown
            // afterward.
            BookstoreSubPage.openTermPicker(mainView, link);
        }
        else if (IntegrationExtraData.EXTRA_DATA_HTML5_APP_TYPES.contains(extraDataType)) {
            page = createHtml5AppPage(mainView, extraData);
        }
        
        if (page != null) {
            // The page is shown first and its title component text set afterward. The text comes
            // from the link name, or from the integration's short_name when no link was given.
            mainView.showPage(page);
            page.setTitleComponentText(link == null ? extraData.short_name : link.name);
        }
        
        return true;
    }
    
    //--------------------
    // Page methods
    //--------------------
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.CAMPUS_LINK_LIST; }

    @Override
    protected int getTitleStringResId() { return R.string.campus_links; }
    
    @Override
    public int getLayoutID() { return R.layout.subpage_campus_links; }
    
    @Override
    public String getPageUniqueID()
    {
        // A filtered page appends its id list to the base id, so lists with different filters
        // count as distinct pages while unfiltered pages share the base id.
        if (linkIds == null) {
            return super.getPageUniqueID();
        }
        else return super.getPageUniqueID() + Utils.objectCollectionToString(this.linkIds);
    }
    
    @Override
    protected int getSoftInputMode() { return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN; }
    
    @Override
    public void initComponents(final View rootView)
    {
        final RERecyclerView linksRecyclerView = (RERecyclerView) rootView.findViewById(R.id.subpage_campus_links_list);
        
        // Adapter subclass that defines how this page loads, identifies, renders and reports an
        // empty list of links.
        linksAdapter = new RecyclerAdapter<CampusLink>(controller.getActivity(), linksRecyclerView)
        {
            @Override protected View createEmptyView()
            {
                // An empty result shows a "no search results" footer.
                return AbstractFeedArrayAdapter.createFooterView(controller.getActivity(), null, controller.getActivity().getString(R.string.no_search_results), null, null);
            }
            
            @Override protected int getPageSize()
            {
                // With a filter, an Integer.MAX_VALUE page size makes the first loadPage call
                // request every listed link at once.
                if (linkIds == null) return super.getPageSize();
                else return Integer.MAX_VALUE; // forces all results to be requested
            }
            
            @Override protected void loadPage(final int start, final int limit, @NonNull final ItemLoadCallback<CampusLink> itemLoadCallback)
            {
                // Both requests differ only in the filter argument, null or linkIds. The result is
                // handed straight to the adapter's load callback.
                if (linkIds == null) {
                    controller.getAccountController().getCampusLinks(start, limit, null, new GetRequestCallBack<ResourcesListResource<CampusLink>>()
                    {
                        @Override protected void requestResult(final ResourcesListResource<CampusLink> resourceObj)
                        {
                            itemLoadCallback.onItemsLoaded(resourceObj);
                        }
                    });
                }
                else {
                    controller.getAccountController().getCampusLinks(start, limit, linkIds, new GetRequestCallBack<ResourcesListResource<CampusLink>>()
                    {
                        @Override protected void requestResult(final ResourcesListResource<CampusLink> resourceObj)
                        {
                            itemLoadCallback.onItemsLoaded(resourceObj);
                        }
                    });
                }
            }
            
            @Override protected int getObjectId(@NonNull final CampusLink curRequestObj)
            {
                // The link id serves as the adapter's item id and is later reported through the
                // click callback.
                return curRequestObj.id;
            }
            
            @Override @NonNull protected AbstractUIBParams createItemParams(@NonNull final CampusLink curRequestObj)
            {
                // A null img_url is replaced by an empty path so the image loader always receives
                // a non-null string.
                final String iconPath = curRequestObj.img_url;
                
                return new UIBImageRowItem.Params(controller.getActivity())
                                    .setImage(new AndroidImageLoaderUtils.OLLLoadableImage(iconPath == null ? "" : iconPath))
                                    .setTitle(curRequestObj.name)
                                    .setDescription(curRequestObj.description);
            }
        };
        linksRecyclerView.setAdapter(linksAdapter);
        // Rows carry their CampusLink as the associated object. A tap opens it through openLink
        // and then reports its id to the click callback.
        linksAdapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>()
        {
            @Override public void onItemClick(@Nullable final AbstractUIBParams item, @NonNull final ClickCallback clickCallback)
            {
                final CampusLink associatedObj = AbstractUIBParams.getAssociatedObject(item);
                if (associatedObj == null) return;
                openLink(mainView, associatedObj);
                clickCallback.completeWithId(associatedObj.id);
            }
        });
        
        // Any model update re-runs refreshUI, which reloads the list once the school is known.
        addModelListener(new ModelListener() {
            @Override public void onModelUpdated()
            {
                refreshUI();
            }
        });
	
	    // Initial load. This must come after linksAdapter is assigned, since refreshUI
	    // dereferences it.
	    refreshUI();
    }
    
	@Override
	public void refreshUI()
	{
        // Nothing loads until the school session has a school. A later model update triggers the
        // reload through the listener.
        if (controller.getModel().getSchoolSession().getSchool() == null) return; //wait until we have all the ressources we need to populate data correctly
		
		// Relies on initComponents having created linksAdapter. The adapter reloads through
		// loadPage using the current filter.
		linksAdapter.refresh();
	}
	
}
