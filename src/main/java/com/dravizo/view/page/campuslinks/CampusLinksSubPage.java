/*
 * Shows the current school's campus links in a paged list and opens whichever link the user taps.
 * The list can show all links, or only a fixed set of ids when the page was built from another
 * link. initComponents builds an adapter whose refreshQuery fetches links through the webservice
 * sub-controller, and it hooks a tap on a row to openCampusLink. openCampusLink dispatches on
 * link_type: browser URLs go to the system, the bookstore link gets its own page, external apps go
 * through a confirmation dialog, and web apps get their own page. Any other link is mapped to an
 * in-app page by createPageForCampusLink. refreshUI reloads the list and runs both on first setup
 * and whenever the school changes.
 */
package com.dravizo.view.page.campuslinks;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusLink.CampusLinkAppInternalURLS;
import com.dravizo.studentlifemobileapi.resource.CampusLink.CampusLinkType;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.attendance.MyActivitiesSubPage;
import com.dravizo.view.page.attendance.QRScanningSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignsSubPage;
import com.dravizo.view.page.campusdirectory.AdvisorsSubPage;
import com.dravizo.view.page.campusdirectory.CampusDealsListSubPage;
import com.dravizo.view.page.campusdirectory.CampusServiceSubPage;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.challenges.CampusToursSubPage;
import com.dravizo.view.page.enrollment.EnrollmentSubPage;
import com.dravizo.view.page.events.EventsSubPage;
import com.dravizo.view.page.events.MyUpcomingEventsSubPage;
import com.dravizo.view.page.integration.HTML5WebAppIntegrationSubPage;
import com.dravizo.view.page.integration.IntegrationConfigSubPage;
import com.dravizo.view.page.joblisting.JobListingSubPage;
import com.dravizo.view.page.locations.DiningHomeSubPage;
import com.dravizo.view.page.locations.LocationsHomeSubPage;
import com.dravizo.view.page.schedule.ScheduleSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarDetailsSubPage;
import com.dravizo.view.page.schedule.subpage.calendars.SchoolCalendarsListSubPage;
import com.dravizo.view.page.schedule.subpage.courses.browse.MyCoursesSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListForExamsSubPage;
import com.dravizo.view.page.schedule.subpage.schoolcourselist.SchoolCourseListForMaterialSubPage;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.page.students.MyFinancesSubPage;
import com.dravizo.view.page.students.MyFriendsSubPage;
import com.dravizo.view.page.students.MyGradesSubPage;
import com.dravizo.view.page.students.MyGroupsSubPage;
import com.dravizo.view.page.wall.MyFeedPostsSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.List;

/**
 * This is a sub page that displays the list of campus links for the current school
 * 
 *
 */
public class CampusLinksSubPage extends AbstractSubPage{

    /**
     * Created only in initComponents, so refreshUI and the search callback must not run before it
     * is assigned.
     */
    private AbstractFeedArrayAdapter<CampusLink> linksListAdapter;
    /**
     * A null value means all links for the school, with search enabled. A non-null value limits
     * the query to these ids, hides search, loads every row at once and extends the page unique
     * id.
     */
    private final List<Integer> campusLinkIdList;


    private CampusLinksSubPage (MainView mainView){
    	// Delegates with a null id list, so this constructor shows the unfiltered, searchable
    	// list.
    	this(mainView, null);
    }

    private CampusLinksSubPage (MainView mainView, List<Integer> campusLinkIdList){
        super(mainView);
        this.campusLinkIdList = campusLinkIdList;
    }

    /**
     * Returns null for any link type other than app-internal, HTTP, Android app or iOS app, so
     * openCampusLink opens nothing for those types.
     */
    private static AbstractPage createPageForCampusLink(MainView mainView, @NonNull CampusLink campusLink){
    	
    	AbstractPage page = null;
    	// App-internal links are resolved by their internal URL. The three web and app types all
    	// share the generic details page.
    	if(CampusLinkType.TYPE_APP_INTERNAL.isType(campusLink.link_type)){
    		page = createPageForInternalCampusLink(mainView, campusLink);
    	}else if(CampusLinkType.isType(campusLink.link_type,
    			CampusLinkType.TYPE_HTTP,
    			CampusLinkType.TYPE_AND_APP,
    			CampusLinkType.TYPE_IOS_APP)){
    		// HTTP links get here only when open_in_browser is false, because openCampusLink sends
    		// browser links to the system before calling this method.
    		page = new CampusLinkDetailsSubPage(mainView, campusLink);
    	}
    	
    	// The link's own name replaces the page's default title, but only when a page was actually
    	// built.
    	if(page != null){
    		//If we have successfully generated a page, we set its title
    		page.setTitleString(campusLink.name);
    	}
    	
    	return page;
    }
    
    /**
     * This method just determines which page to open based on the Internal URL contained in the CampusLink 
     * 
     * @return AbstractPage or null if no page should be opened
     */
    private static AbstractPage createPageForInternalCampusLink(MainView mainView, @NonNull CampusLink campusLink){
		// Each branch below is tested in order and the first match wins. A link that matches no
		// branch leaves page null. Where actionIsPromptForLoginIfNecessary returns true, page
		// stays null, so the caller opens nothing.
		final OLLController controller = mainView.getController();
		AbstractPage page = null;
		
		
		// SEARCH_COURSES and the later COURSES branch both build MyCoursesSubPage behind the same
		// login check.
		if(CampusLinkAppInternalURLS.SEARCH_COURSES.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new MyCoursesSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.SEARCH_EXAMS.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new SchoolCourseListForExamsSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.SUBSCRIBABLE_CALENDAR.matches(campusLink)){
			// A link with no id in its parameters yields null rather than a details page with no
			// target.
			Integer id = campusLink.getIdFromLinkParams();
			if(id != null){
				page = new SchoolCalendarDetailsSubPage(mainView, id);
			}
		}else if(CampusLinkAppInternalURLS.ACADEMIC_CALENDARS_LIST.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				// These two numeric arguments differ between the calendar-list links (5,1 here,
				// then 6,2 and 6,1 below), which is how the three entries open different lists.
				page = new SchoolCalendarsListSubPage(mainView, 5, 1);
			}
		}else if(CampusLinkAppInternalURLS.USER_ORIENTATION_CALENDAR_LIST.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new SchoolCalendarsListSubPage(mainView, 6, 2);
			}
		}else if(CampusLinkAppInternalURLS.CAMPUS_SECURITY.matches(campusLink)){
			// Security pages come from the controller rather than a constructor here.
			// CAMPUS_SECURITY_SERVICE below reaches the same call.
			page = controller.createSecurityPage();
		}else if(CampusLinkAppInternalURLS.TIMETABLE.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new ScheduleSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.COURSE_MATERIAL_LIST.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new SchoolCourseListForMaterialSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.CAMPUS_LINK_LIST.matches(campusLink)){
			// Builds a nested instance of this page limited to the given ids. An empty id list
			// opens nothing.
			List<Integer> linkIds = campusLink.getIdListFromLinkParams();
			if(!linkIds.isEmpty()){
				page = new CampusLinksSubPage(mainView, linkIds);
			}
		}else if(CampusLinkAppInternalURLS.CAMPUS_SERVICE.matches(campusLink)){
			Integer id = campusLink.getIdFromLinkParams();
			if(id != null){
				page = new CampusServiceSubPage(mainView, id);
			}
		}else if(CampusLinkAppInternalURLS.CAMPUS_SERVICE_LIST.matches(campusLink)){
			// Three outcomes: a category list such as [4] is passed as the second argument;
			// otherwise a non-empty X-category list is passed as the third argument; and when both
			// are empty, both arguments are null.
			List<Integer> cats = campusLink.getCategoryIdListFromLinkParams();
			if(!cats.isEmpty()){
				page = new CampusServicesSubPage(mainView, cats, null);
			}else{
				List<Integer> inc_cats = campusLink.getXCategoryIdListFromLinkParams();
				if(inc_cats.isEmpty()){
					page = new CampusServicesSubPage(mainView, null, null);
				}else{
					page = new CampusServicesSubPage(mainView, null, inc_cats);
				}
			}
		}else if(CampusLinkAppInternalURLS.STORE.matches(campusLink)){
			// A store needs an id. Without one the link opens nothing.
			Integer id = campusLink.getIdFromLinkParams();
			if(id != null){
				page = new StoreHomeSubPage(mainView, id);
			}
		}else if(CampusLinkAppInternalURLS.STORE_LIST.matches(campusLink)){
			// A category list selects those stores. With no categories and no ids, the store list
			// is opened with 0.
			List<Integer> cats = campusLink.getCategoryIdListFromLinkParams();
			if(!cats.isEmpty()){
				page = new StoreListSubPage(mainView, cats);
			}else{
				List<Integer> externalIds = campusLink.getIdListFromLinkParams(); 
				if(externalIds.isEmpty()){
					page = new StoreListSubPage(mainView, 0);
				}
			}
		}else if(CampusLinkAppInternalURLS.CAMPUS_POI_LIST.matches(campusLink)){
			//We open the locations home subpage
			page = new LocationsHomeSubPage(mainView);
		}else if(CampusLinkAppInternalURLS.CAMPUS_POI_LIST_DINING.matches(campusLink)){
			//We open the dining subpage
			page = new DiningHomeSubPage(mainView);
		}else if(CampusLinkAppInternalURLS.CAMPUS_TOUR_LIST.matches(campusLink)){
			//We open the campus tour list
			page = new CampusToursSubPage(mainView);
		}else if(CampusLinkAppInternalURLS.SCHOOL_CAMPAIGN.matches(campusLink)){
			// The login check runs before the id is read, so a logged-out user is prompted even if
			// the link has no id.
			if(!controller.actionIsPromptForLoginIfNecessary()){
				//TODO we do not check if school campaigns are enabled or not
				Integer id = campusLink.getIdFromLinkParams();
				if(id != null){
					page = new SchoolCampaignDetailsSubPage(mainView, id);
				}
			}
		}else if(CampusLinkAppInternalURLS.CAMPUS_SECURITY_SERVICE.matches(campusLink)){
			//We open the campus security subpage
			page = controller.createSecurityPage();
		}else if(CampusLinkAppInternalURLS.PROVIDE_FEEDBACK.matches(campusLink)){
			// Runs the feedback action right away and leaves page null, so openCampusLink has
			// nothing further to open.
			OLLController.actionFeedBackSuggestion(controller.getMainActivity());
		}else if(CampusLinkAppInternalURLS.ADVISORS_LIST.matches(campusLink)){
			// Advisors, locations, dining, tours, orientation, events, deals and campaigns open
			// without any login check.
			page = new AdvisorsSubPage(mainView);
		}else if(CampusLinkAppInternalURLS.INTEGRATION_CONFIG.matches(campusLink)){
			Integer id = campusLink.getIdFromLinkParams();
			// Both conditions must hold: an id is present, and no login prompt was needed. Because
			// of short-circuit evaluation, a link with no id never triggers a login prompt.
			if(id != null && !controller.actionIsPromptForLoginIfNecessary()){
				// The id selects an academic account. A missing account, or an account without
				// integration data, ends the method with page still null.
				AcademicAccountInfo academicAccountInfo = controller.getAcademicAccountManager().getAcademicAccountInfoWithId(id);
				if(academicAccountInfo == null){
					return page;
				}
				IntegrationData integData = academicAccountInfo.getIntegrationData();
				if(integData == null){
					return page;
				}

				page = new IntegrationConfigSubPage(mainView, academicAccountInfo, integData);
			}
		}else if(CampusLinkAppInternalURLS.CAMERA_QR.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new QRScanningSubPage(mainView);   
			}
		}else if(CampusLinkAppInternalURLS.ORIENTATION.matches(campusLink)){
			page = new SchoolCalendarsListSubPage(mainView, 6, 1);
		}else if(CampusLinkAppInternalURLS.EVENTS.matches(campusLink)){
			page = new EventsSubPage(mainView);
		}else if(CampusLinkAppInternalURLS.LINKS.matches(campusLink)){
			// Opens a full, unfiltered, searchable instance of this same page.
			page = new CampusLinksSubPage(mainView); 
		}else if(CampusLinkAppInternalURLS.DEALS.matches(campusLink)){
			page = new CampusDealsListSubPage(mainView);
		}else if(CampusLinkAppInternalURLS.JOBS.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new JobListingSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.CAMPAIGNS.matches(campusLink)){
			page = new SchoolCampaignsSubPage(mainView);
		}else if(CampusLinkAppInternalURLS.ACTIVITIES.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new MyActivitiesSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.COURSES.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new MyCoursesSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.FINANCES.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new MyFinancesSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.FRIENDS.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new MyFriendsSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.GRADES.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new MyGradesSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.GROUPS.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new MyGroupsSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.POSTS.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new MyFeedPostsSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.UPCOMING_EVENTS.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new MyUpcomingEventsSubPage(mainView);
			}
		}else if(CampusLinkAppInternalURLS.INT_WEB_DIRECTORY.matches(campusLink)){
			
			// The web-app parameters come from the academic account manager's integration config,
			// not from the link. A null result means no page.
			RequestCycleI rci = HTML5WebAppIntegrationSubPage.integrationConfigDataToWebAppParams(controller.getAcademicAccountManager().getIntegrationConfigDataForExtraDataType(2));
			if(rci != null){
				page = new HTML5WebAppIntegrationSubPage(mainView, rci);
			}
		}else if(CampusLinkAppInternalURLS.INT_NATIVE_ENROLLMENT.matches(campusLink)){
			if(!controller.actionIsPromptForLoginIfNecessary()){
				page = new EnrollmentSubPage(mainView);
			}
		}
    	
    	// Null tells openCampusLink not to open anything.
    	return page;
    }

    
    /**
     * Shared by both openExternalAppLink overloads whenever no app or URL can be launched, or
     * launching throws.
     */
    private static void displayAppLaunchFailedMessage(@NonNull final Activity activity) {
        AndroidUtils.showShortToastMessage(activity, R.string.error_message_could_not_open_external_app);
    }
    
    /**
     * Entry point used by the row-click handler and callable from other pages. The order of checks
     * matters, because the specific cases must be handled before the generic page mapping at the
     * end.
     */
    public static void openCampusLink(@NonNull final MainView mainView, @Nullable final CampusLink campusLink){
    	
    	// A null link is ignored silently.
    	if(campusLink == null){
    		return;
    	}
    	
    	// Only HTTP links flagged open_in_browser leave the app here. An empty URL does nothing,
    	// and a failure to open is printed and swallowed, with no message to the user.
    	if(CampusLinkType.TYPE_HTTP.isType(campusLink.link_type) && campusLink.open_in_browser){
			String url = campusLink.getWebLinkUrl();
			if(Utils.isStringNullOrEmpty(url)){
				return;
			}
			
			try{
				mainView.getController().openUrlWithSystemDefault(url);
			}catch(Throwable e){
				e.printStackTrace();
			}
			return;
		}
    	
    	// The bookstore is handled before createPageForInternalCampusLink, which has no branch for
    	// it and would otherwise return null.
    	if(CampusLinkType.TYPE_APP_INTERNAL.isType(campusLink.link_type) && CampusLinkAppInternalURLS.INT_FOLLET_BOOKSTORE.matches(campusLink)){
    		FollettBookStoreWebSubPage.attemptOpenFolletBookStore(mainView, campusLink);
    		return;
    	}
    	if(CampusLinkType.TYPE_APP_EXTERNAL.isType(campusLink.link_type)){
    		openExternalAppLink(mainView, campusLink);
    		return;
    	}
    	if(CampusLinkType.TYPE_EXTERNAL_WEB_APP.isType(campusLink.link_type)){
			final OLLController mainController = mainView.getController();
			// A true result from the login check stops the method before the web app page is
			// created.
			if(mainController.actionIsPromptForLoginIfNecessary()){
				return;
			}
			//For the dynamic web app
			AbstractPage page = new ExternalWebAppSubPage(mainView, campusLink);
			page.setTitleString(campusLink.name);
			mainView.openPage(page);
			return;
    	}
    	
    	//This is a "real" link, so we create a page for it
    	AbstractPage page = createPageForCampusLink(mainView, campusLink);
		// A null page, such as an unmatched internal link or the feedback action, leaves the
		// current page as it is.
		if(page != null){
			mainView.openPage(page);
		}
    }
    
    
    /**
     * Turns a link's external-app data into a launch intent plus an optional web fallback, then
     * hands both to the overload that chooses the target and asks the user.
     */
    private static void openExternalAppLink(@NonNull final MainView mainView, @NonNull final CampusLink campusLink){
        final Activity activity = mainView.getController().getMainActivity();
        
        //first : android package name, second : http/https fallback url
        final Tuple2NN<String, String> externalAppData = campusLink.getExternalAppData();
        // Without a package name there is nothing to try, so the toast is shown even if a fallback
        // URL exists.
        if((externalAppData == null) || Utils.isTrimmedStringNullOrEmpty(externalAppData.get1())){
            //No android app specified, can't open external app
            displayAppLaunchFailedMessage(activity);
            return;
        }
        
        
        
        Intent intent = null;
        String httpOrHttpsAlternative = null;
        
        //We first try with the packageName (first field for android app)
        try{
            // getLaunchIntentForPackage returns null when the package has no launchable activity,
            // for example when it is not installed. An exception also leaves intent null, so the
            // fallback URL decides what happens next.
            intent = activity.getPackageManager().getLaunchIntentForPackage(externalAppData.get1());
        }catch(Throwable e){
            e.printStackTrace();
        }
        
        // A blank fallback is treated as absent, so the next method sees null rather than
        // whitespace.
        if(!Utils.isTrimmedStringNullOrEmpty(externalAppData.get2())){
            //we use the http/https fallback link if one is set
            httpOrHttpsAlternative = externalAppData.get2();
        }
        
        //we actually try to open the app
        openExternalAppLink(mainView, campusLink.name, intent, httpOrHttpsAlternative);
    }
    
    
    
    /**
     * Checks if intent is not null
     * If Null, tries to open web app
     * When opening the app, it will ask the user for confirmation before opening the app.
     * @param mainView
     * @param appName - app name which is used to generate the user message
     * @param intent - intent to launch external app, can be null with httpOrHttpsAlternative not null
     * @param httpOrHttpsAlternative - Alternative web url to open if no app is installed (http or https), can be null with intent not null
     */
    private static void openExternalAppLink(@NonNull final MainView mainView, @NonNull String appName, @Nullable final Intent intent, @Nullable final String httpOrHttpsAlternative){
        
        // Chooses one launch target, then asks the user to confirm before leaving the app. An
        // installed app always takes priority over the fallback URL.
        final Activity activity = mainView.getController().getMainActivity();
        
        
        //This is the target we are going to launch
        //Tuple.key : app name to display in alert
        //Tuple.value : a Runnable that, if executed will actually launch the app
        //Can be null (no link found)
        Tuple2NN<String, Runnable> appLaunchTargetPrimary = null;
        
        if(intent == null){
            //We first check if we have a link to the well know google play store app.
            if(httpOrHttpsAlternative != null && httpOrHttpsAlternative.startsWith("https://play.google.com/store/apps/details?id=")){
                //We will open the google play store site with a browser
                appLaunchTargetPrimary = new Tuple2NN<>("Play Store", new Runnable(){

                    @Override
                    public void run() {
                        mainView.getController().openUrlWithSystemDefault(httpOrHttpsAlternative);    
                    }
                });
            }else{
                //We check if we have a http link to open, if so we will open it in the default browser
                if(httpOrHttpsAlternative != null && (httpOrHttpsAlternative.startsWith("http://") || httpOrHttpsAlternative.startsWith("https://"))){
                    //We will open the link with a browser
                    appLaunchTargetPrimary = new Tuple2NN<>(activity.getString(R.string.app_open_option_browser), new Runnable(){

                        @Override
                        public void run() {
                            mainView.getController().openUrlWithSystemDefault(httpOrHttpsAlternative);    
                        }
                    });  
                }
            }
            
        }else{
            //We have an intent to launch the app
            appLaunchTargetPrimary = new Tuple2NN<>(appName, new Runnable(){

                @Override
                public void run() {
                    //We actually launch the app
                    activity.startActivity(intent);
                }
            });
        }
        
        
        
        // A final copy is needed so the anonymous Runnable below can capture it.
        final Tuple2NN<String, Runnable> appLaunchTarget = appLaunchTargetPrimary;
        
        
        
        // This point is reached when there is no installed app and no usable http(s) fallback.
        if(appLaunchTarget == null){
            //We haven't found a way to open external app by either http(s) or complete app
            displayAppLaunchFailedMessage(activity);
            return;
        }
        
        
        //We ask the user is ready to leave app

        AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(activity)
                .setTitle(activity.getString(R.string.app_open_leave_x_app,  OLLAppConstants.getAppName(activity)))
                .setMessage(activity.getString(R.string.app_open_open_this_page_in_x_app, appLaunchTargetPrimary.get1()))
                .setYesOptionText(R.string.app_open_action_open)
                .setNoOptionText(R.string.cancel)
                .setYesActionRunnable(new Runnable(){

                    @Override
                    public void run() {
                        //We actually open the app
                        try{
                            // Any exception from starting the activity or opening the URL is
                            // printed and reported with the same failure toast.
                            appLaunchTarget.get2().run();
                        }catch(Throwable e){
                            e.printStackTrace();
                            displayAppLaunchFailedMessage(activity);
                        }
                    }
                }));

    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext(){
    	return OLLAAppContext.CAMPUS_LINK_LIST;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_campus_links_d;
    }

    /**
     * Each id-limited instance gets its own unique id, so pages for different id lists, or the
     * full list, are kept apart.
     */
    @Override
    public String getPageUniqueID() {
        if(campusLinkIdList == null){
        	return super.getPageUniqueID();
        }
        // The id list is turned into a string and appended to the base unique id.
        return super.getPageUniqueID() + Utils.objectCollectionToString(campusLinkIdList);
    }
    
    @Override
	protected int getSoftInputMode(){
		// With this mode, the soft keyboard pans the window instead of resizing the layout.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
    
    @Override
	protected int getTitleStringResId(){
		return R.string.campus_links;
	}

    @Override
    public void initComponents(View root) {

        final OLLAListView list = (OLLAListView) root.findViewById(R.id.subpage_campus_links_list);
        
        // Search exists only for the full list. An id-limited list gets null here, and
        // refreshQuery then sends an empty filter.
        final UITitleSearchInfo<String> uiSearchInfo;
        if(campusLinkIdList == null){
        	uiSearchInfo = new UITitleSearchInfo<String>(controller.getMainActivity(), this, root) {

				@Override
				protected void performSearch(final String query, final Callback<List<String>> callback) {
					// The search does not produce results itself. It reloads the adapter, whose
					// refreshQuery reads the current search text, and then passes null to the
					// callback only to end the searching state.
					linksListAdapter.refreshMostRecent(new Runnable(){

						@Override
						public void run() {
							//We just want the searching UI to stop
							callback.result(null);
						}});
				}

				@Override
				protected void searchResultListChanged(List<String> results) {
					//We do not care about result list
					
				}};
        }else{
        	uiSearchInfo = null;
        }
        
        
        setSearchButtonVisible(uiSearchInfo != null);
        
        
        // The adapter handles paging: it calls refreshQuery with a start and end range and
        // receives rows back through queryResult.
        this.linksListAdapter = new AbstractFeedArrayAdapter<CampusLink>(controller.getMainActivity(), list) {

            @Override
            protected View createView(final int position, final CampusLink object, final ViewGroup viewGroup, final View convertView) {
            	final CampusLink campusLink = this.getItem(position);
                
                final AndroidImageLoaderUtils.OLLLoadableImage iconImage;
                // A null or empty image URL gives a row with no icon instead of a failed image
                // load.
                if(Utils.isStringNullOrEmpty(campusLink.img_url)){
                	iconImage = null;
                }else{
                	iconImage = new AndroidImageLoaderUtils.OLLLoadableImage(campusLink.img_url);
                }
                
                // Each row shows the name as title, the web link URL as short text and the
                // description as long text.
                return OLLListElementDisplay.getViewForListAdapter(controller, convertView, viewGroup, //
                        new SimpleListElementDisplay.SLEDParams.Builder()
                                .setIcon(iconImage)
                                .setTitle(campusLink.name)
                                .setShortDescription(campusLink.getWebLinkUrl())
                                .setLongDescription(campusLink.description)
                );
            }

            @Override
            protected int getObjectId(final CampusLink object) {
                // Rows are identified by the link's id.
                return object.id;
            }

            @Override
            protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
            	
            	// The filter is read at query time, so each refresh uses whatever text is in the
            	// search box at that moment.
            	final String filter = uiSearchInfo == null ? "" : uiSearchInfo.getCurrentSearchText();
            	
            	if(campusLinkIdList == null){
	                // Passing null for the id list asks for all of the school's links that match
	                // the filter.
	                controller.getWebserviceAPISubController().getCampusLinks(start, end, null, filter, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
	
	                    @Override
	                    protected void requestResult(final ResourcesListResource<CampusLink> result_primary) {
	                        queryResult(start, end, preRunnable, postRunnable, result_primary);
	                    }
	                });
            	}else{
	                // The same request as above, but limited to the ids this page was built with.
	                controller.getWebserviceAPISubController().getCampusLinks(start, end, campusLinkIdList, filter, new GetRequestCallBack<ResourcesListResource<CampusLink>>() {
	
	                    @Override
	                    protected void requestResult(final ResourcesListResource<CampusLink> result_primary) {
	                        queryResult(start, end, preRunnable, postRunnable, result_primary);
	                    }
	                });
            	}
            }

            @Override
            protected View getEmptyStateFooterView(){
            	// Shown when a query returns no rows. The message is the no-search-results string
            	// even when no search was made.
            	return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
            }
            
            @Override
            protected int getListRefreshMostRecentItemCount(){
            	if(campusLinkIdList == null){
            		return super.getListRefreshMostRecentItemCount();
            	}
            	//If we provide ids, we want to load every option possible instead of having to either refresh or wait for refresh while scrolling down
            	return Integer.MAX_VALUE;
            }

        };
        list.setAdapter(this.linksListAdapter);
        list.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(final AdapterView<?> parent, final View itemView, final int index, final long id, final OLLAUIActionListenerCallback callback) {
            	// A null item for the tapped index is ignored, and no completion callback is sent.
            	CampusLink campusLink = CampusLinksSubPage.this.linksListAdapter.getItem(index);
                if(campusLink == null){
                    return;
                }
                
                openCampusLink(mainView, campusLink);
                // The link id is reported only after openCampusLink returns, whether or not
                // anything was opened.
                callback.onUIActionCompleted(campusLink.id);
            }

        });
        if(uiSearchInfo != null){
        	// Scrolling the list hides the keyboard opened by the search field. This is only set
        	// up when search exists.
        	list.addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText());
        }
        
        // A school change reloads the list, since the links belong to the current school.
        this.addModelListener(new OLLModelAdapter(){

			@Override
			public void schoolChanged() {
				refreshUI();
			}
        	
        });
        
        // Runs the first load once the adapter and listeners are in place.
        this.refreshUI();
    }

    @Override
    public void refreshUI() {
    	
        // Until a school is known there is nothing to fetch, so the adapter is left unchanged.
        if (controller.getModel().getSchoolInfo().getSchool() == null) {
            return;
        } 
        
        //We refresh the list adapter
        this.linksListAdapter.refreshMostRecent();
    }

}
