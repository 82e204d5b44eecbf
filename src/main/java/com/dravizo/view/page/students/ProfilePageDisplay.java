/*
 * Builds and refreshes a profile page header: a background image, a round avatar, the user's name
 * and status, and, on the user's own profile, lists of option rows that each open a sub-page.
 * ProfileDisplay looks up the header views once from an inflated layout. updateHeaderView posts
 * work to the UI thread, fills those views from a User, and then rebuilds both option containers
 * from scratch. For the instance path, initComponents must run before refreshUI, because
 * refreshUIRun reads the profileDisplay field that initComponents sets. Every option row here is
 * created through UIBlocksContainer and has a separator added just above it. Every click handler
 * opens its page through MainView and then calls onUIActionCompleted on its callback.
 */
package com.dravizo.view.page.students;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.RequestCycleI;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.attendance.MyActivitiesSubPage;
import com.dravizo.view.page.events.MyUpcomingEventsSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;
import com.dravizo.view.page.integration.HTML5WebAppIntegrationSubPage;
import com.dravizo.view.page.integration.IntegrationConfigSubPage;
import com.dravizo.view.page.schedule.ScheduleSubPage;
import com.dravizo.view.page.schedule.subpage.courses.browse.MyCoursesSubPage;
import com.dravizo.view.page.userprofile.settings.UserSchoolEditSubPage;
import com.dravizo.view.page.wall.MyFeedPostsSubPage;
import com.dravizo.view.uicomponents.uiblock.UIBListItemWithFlatIcon;
import com.dravizo.view.uicomponents.uiblock.UIBListItemWithImage;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

/**
 * Silences the lint warning about inflating layouts without a parent root for the whole class.
 */
@SuppressLint("InflateParams")
public class ProfilePageDisplay {
	
	/**
	 * Holds references to the header's views, found once by id in the constructor. The fields have
	 * no access modifier, so other classes in this package can reach them. The two option
	 * containers are private, but the enclosing class can still use them because the type is
	 * nested.
	 */
	public static final class ProfileDisplay {
		final View view;
		
		final View topContainer;
		final WebImageView backgroundImageView;
		final WebRoundImageView profileImageView;
		final TextView nameTextView;
		final TextView statusTextView;
		
		final View myProfileContainer;
		private final LinearLayout myAppThingsContainer;
		private final LinearLayout integrationContainer;
		
		/**
		 * Each lookup runs on the given root view. If the layout lacks one of these ids,
		 * findViewById returns null and the first later use of that field throws.
		 */
		ProfileDisplay(View view) {
			this.view = view;
			this.topContainer = view.findViewById(R.id.component_profile_display_top_container);
			this.backgroundImageView = this.view.findViewById(R.id.component_profile_display_background_imageview);
			this.profileImageView = this.view.findViewById(R.id.component_profile_display_profile_imageview);
			this.nameTextView = this.view.findViewById(R.id.component_profile_display_name_textview);
			this.statusTextView = this.view.findViewById(R.id.component_profile_display_status_textview);
			
			this.myProfileContainer = this.view.findViewById(R.id.component_profile_display_my_profile_container);
			AndroidUtils.createDummyInterceptingClickListener(this.myProfileContainer);
			this.myAppThingsContainer = this.view.findViewById(R.id.component_profile_display_my_profile_my_app_things_container);
			this.integrationContainer = this.view.findViewById(R.id.component_profile_display_my_profile_integration_container);
		}
		
	}
	
	
	/**
	 * Taken from MainView once. It supplies the activity, the session, the model and page
	 * navigation for all instance methods.
	 */
	private final OLLController controller;
	/**
	 * Stays null until initComponents assigns it.
	 */
	private ProfileDisplay profileDisplay;
	
	/**
	 * Constructor
	 * @param mainv
	 */
	ProfilePageDisplay (MainView mainv) {
		this.controller = mainv.getController();
	}
	
	/**
	 * Helper method to open a bitmap full image subpage
	 * 
	 * @param controller
	 * @param url
	 */
	private static void actionOpenUserPictureUrl (OLLController controller, String url) {
		// With a null or empty url no page opens, so tapping a picture the user doesn't have does
		// nothing.
		if (Utils.isStringNullOrEmpty(url)) {
			return;
		}
		MainView mainv = controller.getMainView();
		mainv.openPage(new FullImageDisplaySubPage(mainv, url));
	}
	
	
	/**
	 * Helper method to add a horizontal bar separator view to the given profile linear layout
	 * 
	 * @param profileLinearLayout
	 */
	private static void addHorizontalSeparatorViewToLinearLayout (OLLController controller, LinearLayout profileLinearLayout) {
		LayoutInflater inflater = controller.getMainActivity().getLayoutInflater();
		
		// Inflating with the container as parent and attachToRoot false resolves the separator's
		// layout params against the LinearLayout. The view is still attached explicitly by the
		// next line.
		View horizontalLineInLayout = inflater.inflate(R.layout.component_simple_line_separator_full, profileLinearLayout, false);
		profileLinearLayout.addView(horizontalLineInLayout);
	}
	
	/**
	 * Helper method to add a new row to the given profile linear layout
	 * 
	 * @param profileLinearLayout
	 * @param params
	 */
	private static void addRowToProfileOptionsLinearLayout (OLLController controller, LinearLayout profileLinearLayout, UIBListItemWithFlatIcon.Params params) {		
		// The two overloads differ only in their params type, so Java picks one from the static
		// type of the argument. Both add the block's inflated view at the end of the container.
		UIBListItemWithFlatIcon newUIBlock = UIBlocksContainer.createUIBlock(controller.getMainActivity(), params);
		View inflatedView = newUIBlock.getInflatedView();
		profileLinearLayout.addView(inflatedView);
	}
	
	/**
	 * Helper method to add a new row to the given profile linear layout
	 * 
	 * @param profileLinearLayout
	 * @param params
	 */
	private static void addRowToProfileOptionsLinearLayout (OLLController controller, LinearLayout profileLinearLayout, UIBListItemWithImage.Params params) {		
		UIBListItemWithImage newUIBlock = UIBlocksContainer.createUIBlock(controller.getMainActivity(), params);
		View inflatedView = newUIBlock.getInflatedView();
		profileLinearLayout.addView(inflatedView);
	}
	
	/**
	 * Helper method to add a new row to the profile options list
	 * This method makes sure that a horizontal bar separate the this row from
	 * the previous one
	 * 
	 * @param _integrationData
	 */
	private static void addIntegrationRowRowToProfileOptionsLinearLayout (@NonNull OLLController _controller, @NonNull ProfileDisplay profileDisplay, @NonNull AcademicAccountInfo _academicAccountInfo, @NonNull IntegrationData _integrationData) {
		// The separator is added before the row, so even the first integration row has a line
		// above it.
		addHorizontalSeparatorViewToLinearLayout(_controller, profileDisplay.integrationContainer);
		
		// The click handler opens the integration's config page, passing the same account info and
		// integration data captured here.
		OLLAOnClickListener iconOnClickListener = new OLLAOnClickListener(OLLAAppAction.INTEGRATION_DETAILS) {
			@Override
			public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
				MainView mainv = _controller.getMainView();
				mainv.openPage(new IntegrationConfigSubPage(mainv, _academicAccountInfo, _integrationData));
				callback.onUIActionCompleted();
			}
		};
		
		UIBListItemWithImage.Params params = createProfileRowUIBlockParams(_controller);
    	
		//title depends on whether the academic account is connected
		if (_academicAccountInfo.getAcademicAccount() == null) {
        	params.setTitleText(_controller.getMainActivity().getString(R.string.integration_connect_action_text, _integrationData.integration_short_name));
        } else {
        	params.setTitleText(_controller.getMainActivity().getString(R.string.integration_connected_status_text, _integrationData.integration_short_name));
        }
    	//use specific icons for different integrations
    	params.setImage(OLLController.getIntegrationIcon(_integrationData, R.drawable.ic_integrations));
        params.setOnClickAction(iconOnClickListener);
		
		addRowToProfileOptionsLinearLayout (_controller, profileDisplay.integrationContainer, params);
	}
	
	
	/**
	 * Helper method to add a new row to the profile options list
	 * This method makes sure that a horizontal bar separate the this row from
	 * the previous one
	 * 
	 * @param _integrationData
	 */
	private static void addIntegrationClientIntRowRowToProfileOptionsLinearLayout (@NonNull OLLController _controller, @NonNull ProfileDisplay profileDisplay, @NonNull IntegrationData _integrationData, @NonNull RequestCycleI _html5WebAppData) {
		// Builds a row for an integration that runs as an embedded web app. It uses the same
		// separator-then-row pattern as the academic integration rows.
		addHorizontalSeparatorViewToLinearLayout(_controller, profileDisplay.integrationContainer);
		
		OLLAOnClickListener iconOnClickListener = new OLLAOnClickListener(OLLAAppAction.INTEGRATION_CLIENT_INT) {
			@Override
			public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
				MainView mainv = _controller.getMainView();
				// An anonymous subclass overrides getTitleString, so the opened web page is titled
				// with the integration's short name.
				mainv.openPage(new HTML5WebAppIntegrationSubPage(mainv, _html5WebAppData) {
					@Override
					protected String getTitleString () {
						return _integrationData.integration_short_name;
					}
				});
				callback.onUIActionCompleted();
			}
		};
		
		UIBListItemWithImage.Params params = createProfileRowUIBlockParams(_controller);
    	params.setImage(OLLController.getIntegrationIcon(_integrationData, R.drawable.ic_integrations));
        params.setTitleText(_integrationData.integration_short_name);
        params.setOnClickAction(iconOnClickListener);
		
		addRowToProfileOptionsLinearLayout (_controller, profileDisplay.integrationContainer, params);
	}
	
	/**
	 * Helper method to create default parameters for profile rows UIBlocks 
	 * 
	 * @param controller 
	 * @return profile row UIBlock params
	 */
	private static UIBListItemWithImage.Params createProfileRowUIBlockParams (@NonNull OLLController controller) {
		// These are the defaults for image rows: a 24 dip image target. Callers chain further
		// setters onto the returned params.
		return new UIBListItemWithImage.Params(controller.getMainActivity())
	    		.setTargetImageDimensionDip(24);
	}
	
	
	
	/**
	 * Create and return a profile header view
	 * 
	 * @param view
	 * @return the profile display holding the header components
	 */
	public static ProfileDisplay createProfileHeaderView (View view) {
		// Only the avatar outline is styled here: white, 2 dip converted to pixels through
		// AndroidUtils and cast down to int. The content is filled later by updateHeaderView.
		ProfileDisplay profdisp = new ProfileDisplay(view);
		
		profdisp.profileImageView.getImageView().setOutlineColor(Color.WHITE);
		profdisp.profileImageView.getImageView().setOutlineWidth((int)AndroidUtils.dipToPixels(view.getContext(), 2));
		
		return profdisp; 
	}
	
	/**
	 * Update run the header with a new user info
	 * 
	 * @param _controller
	 * @param _profileDisplay
	 * @param _currentUser
	 * @param _otherUser
	 */
	public static void updateHeaderView (OLLController _controller, ProfileDisplay _profileDisplay, User _currentUser, boolean _otherUser) {
		// Posting through runOnUiThread lets callers on any thread update the views. When called
		// on the UI thread, Activity runs the Runnable immediately.
		_controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run () {
				updateHeaderViewRun(_controller, _profileDisplay, _currentUser, _otherUser);
			}
		});
	}
	
	/**
	 * Update run the header with a new user info
	 * 
	 * @param _controller
	 * @param _profileDisplay
	 * @param _currentUser
	 * @param _otherUser
	 */
	private static void updateHeaderViewRun (OLLController _controller, ProfileDisplay _profileDisplay, @NonNull User _currentUser, boolean _otherUser) {
		// The background shows the cover photo, or the full avatar when the cover url is null or
		// empty. Tapping the background still opens only cover_photo_url, so with no cover photo
		// that tap opens nothing.
		String bitmapUrl = _currentUser.cover_photo_url;
		if (Utils.isStringNullOrEmpty(bitmapUrl)) {
			bitmapUrl = _currentUser.avatar_url;
		}
		
		ViewGroup.LayoutParams params = _profileDisplay.topContainer.getLayoutParams();
		// The header height is based on the smaller screen side, so it stays the same in portrait
		// and landscape. For example, a 1080x1920 screen gives 1080 / 2.5 = 432 px.
		int screenMin = Math.min(AndroidUtils.getScreenWidth(_controller.getMainActivity()), AndroidUtils.getScreenHeight(_controller.getMainActivity()));
		params.height = (int)(screenMin / 2.5);
		_profileDisplay.topContainer.setLayoutParams(params);
		
		ViewGroup.MarginLayoutParams profileParams = (ViewGroup.MarginLayoutParams)_profileDisplay.profileImageView.getLayoutParams();
		// The avatar's top margin is the header height minus half the avatar height, which centres
		// the avatar on the header's bottom edge. For example, with 432 and 200 the margin is 332.
		// This needs MarginLayoutParams and a fixed pixel height on the avatar view.
		profileParams.topMargin = params.height - (profileParams.height / 2);
		_profileDisplay.profileImageView.setLayoutParams(profileParams);
		
		_profileDisplay.backgroundImageView.setBitmapUrl(bitmapUrl);
		// A new listener replaces the previous one on every update, so the click always uses the
		// latest User.
		_profileDisplay.backgroundImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_VIEW_BACKGROUND_PICTURE) {
			@Override
			public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {

                actionOpenUserPictureUrl(_controller, _currentUser.cover_photo_url);

                callback.onUIActionCompleted();
			}
		});
		
		_profileDisplay.nameTextView.setText(_currentUser.username);
		// The header shows the avatar thumbnail, while a tap opens the full avatar_url.
		_profileDisplay.profileImageView.setBitmapUrl(_currentUser.avatar_thumb_url);
		_profileDisplay.profileImageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_VIEW_PROFILE_PICTURE) {
			@Override
			public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {

                actionOpenUserPictureUrl(_controller, _currentUser.avatar_url);

                callback.onUIActionCompleted();
			}
		});
		
		_profileDisplay.statusTextView.setLinksClickable(true);
		_profileDisplay.statusTextView.setText(_currentUser.looking_for);
		// GONE rather than INVISIBLE, so an empty status takes no space in the header.
		_profileDisplay.statusTextView.setVisibility(Utils.isStringNullOrEmpty(_currentUser.looking_for) ? View.GONE : View.VISIBLE);
		
		// The option lists are rebuilt after the header, within the same UI-thread pass.
		updateHeaderViewMyProfileContainerRun(_controller, _profileDisplay, _otherUser);
	}
	
	/**
	 * Clears both containers first, so repeated refreshes don't stack duplicate rows. For the
	 * user's own profile it then adds the rows in a fixed order. For another user's profile
	 * nothing is added and the whole options area is hidden.
	 */
	private static void updateHeaderViewMyProfileContainerRun (@NonNull OLLController _controller, ProfileDisplay _profileDisplay, boolean _otherUser) {
		
		_profileDisplay.myAppThingsContainer.removeAllViews();
		_profileDisplay.integrationContainer.removeAllViews();
		
		if(!_otherUser){
			// This is the signed-in user from the session, not necessarily the User whose header
			// was just drawn. It is used only to look up the campus name.
			User currentUser = _controller.getSessionManager().getCurrentUser();
			List<SimpleSchool> schools = _controller.getCurrentSchools();
			
			//Multiple schools
			if(currentUser != null && schools.size() > 1){
				String userSchoolName = null;
				for(SimpleSchool school : schools){
					if(currentUser.school_id == school.id) {
						userSchoolName = school.name;
						break;
					}
				}
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				// This row uses the flat icon variant, tinted with the app's branding colour for
				// UI controls.
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, new UIBListItemWithFlatIcon.Params(_controller.getMainActivity())
						.setIconImageResId(R.drawable.ic_multi_campus).setIconColor(AppBranding.getBrandingColorForUIControl(_controller.getMainActivity()))
						.setTitleTextResId(R.string.my_campus).setDescriptionText(userSchoolName)
						.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.CHANGE_MY_CAMPUS) {
							@Override
							public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
								MainView mainv = _controller.getMainView();
								mainv.openPage(new UserSchoolEditSubPage(mainv));
								callback.onUIActionCompleted();
							}
						}));
			}
			
			
			//Friends (chat)
			if(_controller.getModel().getSchoolInfo().isChatEnabled()){
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, createProfileRowUIBlockParams(_controller)
				.setTargetImageDimensionDip(Integer.valueOf(24)).setImage(new OLLLoadableImage(R.drawable.ic_contacts)).setTitleTextResId(Integer.valueOf(R.string.my_friends))
				.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.VIEW_MY_FRIENDS) {
					@Override
					public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
						MainView mainv = _controller.getMainView();
						mainv.openPage(new MyFriendsSubPage(mainv));
						callback.onUIActionCompleted();
					}
				}));
			}
			
			//Campus Wall
			if(_controller.getModel().getSchoolInfo().isCampusWallEnabled()){
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, createProfileRowUIBlockParams(_controller)
				.setImage(new OLLLoadableImage(R.drawable.ic_posts)).setTitleTextResId(Integer.valueOf(R.string.my_feed_posts))
				.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.VIEW_MY_POSTS) {
					@Override
					public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
						MainView mainv = _controller.getMainView();
						mainv.openPage(new MyFeedPostsSubPage(mainv));
						callback.onUIActionCompleted();
					}
				}));
			}

			
			//Calendar View
			addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
			// The calendar row is always added on the user's own profile, whatever the school
			// settings.
			addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, createProfileRowUIBlockParams(_controller)
			.setImage(new OLLLoadableImage(R.drawable.ic_calendar)).setTitleTextResId(Integer.valueOf(R.string.my_calendar))
			.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.VIEW_ALL_SCHEDULE) {
				@Override
				public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
					MainView mainv = _controller.getMainView();
					mainv.openPage(new ScheduleSubPage(mainv));
					callback.onUIActionCompleted();
				}
			}));
				
			
			//Courses
			addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
			// The courses row is likewise always added on the user's own profile.
			addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, createProfileRowUIBlockParams(_controller)
			.setImage(new OLLLoadableImage(R.drawable.ic_book_open)).setTitleTextResId(Integer.valueOf(R.string.my_courses))
			.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.VIEW_MY_COURSES) {
				@Override
				public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
					MainView mainv = _controller.getMainView();
					mainv.openPage(new MyCoursesSubPage(mainv));
					callback.onUIActionCompleted();
				}
			}));

			
			//Groups
			if(_controller.getModel().getSchoolInfo().isGroupWallEnabled()){
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, createProfileRowUIBlockParams(_controller)
				.setImage(new OLLLoadableImage(R.drawable.ic_groups_2)).setTitleTextResId(Integer.valueOf(R.string.my_groups))
				.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.VIEW_MY_GROUPS) {
					@Override
					public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
						MainView mainv = _controller.getMainView();
						mainv.openPage(new MyGroupsSubPage(mainv));
						callback.onUIActionCompleted();
					}
				}));
			}
			
			//Finances  integrations
			if(_controller.getAcademicAccountManager().hasFinancialInfoIntegration()){
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, createProfileRowUIBlockParams(_controller)
				.setImage(new OLLLoadableImage(R.drawable.ic_piggy_bank)).setTitleTextResId(Integer.valueOf(R.string.finances))
				.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.VIEW_MY_FINANCES) {
					@Override
					public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
						MainView mainv = _controller.getMainView();
						mainv.openPage(new MyFinancesSubPage(mainv));
						callback.onUIActionCompleted();
					}
				}));
			}
			
			
			//Grades integrations
			if(_controller.getAcademicAccountManager().hasGradesIntegration()){
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, createProfileRowUIBlockParams(_controller)
				.setImage(new OLLLoadableImage(R.drawable.ic_grades_2)).setTitleTextResId(Integer.valueOf(R.string.my_grades))
				.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.VIEW_MY_GRADES) {
					@Override
					public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
						MainView mainv = _controller.getMainView();
						mainv.openPage(new MyGradesSubPage(mainv));
						callback.onUIActionCompleted();
					}
				}));
			}
			
			//My Events
			if (_controller.getModel().getSchoolInfo().isEventsEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, createProfileRowUIBlockParams(_controller)
					.setImage(new OLLLoadableImage(R.drawable.ic_calendar_events)).setTitleTextResId(Integer.valueOf(R.string.my_upcoming_events))
					.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.VIEW_MY_UPCOMING_EVENTS) {
						@Override
						public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
							MainView mainv = _controller.getMainView();
							mainv.openPage(new MyUpcomingEventsSubPage(mainv));
							callback.onUIActionCompleted();
						}
					}));
			}
			
			// my activities
			if (_controller.getModel().getSchoolInfo().isAttendanceEnabled()) {
				addHorizontalSeparatorViewToLinearLayout(_controller, _profileDisplay.myAppThingsContainer);
				addRowToProfileOptionsLinearLayout(_controller, _profileDisplay.myAppThingsContainer, createProfileRowUIBlockParams(_controller)
					.setImage(new OLLLoadableImage(R.drawable.ic_rocket)).setTitleTextResId(Integer.valueOf(R.string.my_activities))
					.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.VIEW_MY_ACTIVITIES) {
						@Override
						public void onClickImpl (View v, OLLAUIActionListenerCallback callback) {
							MainView mainv = _controller.getMainView();
							mainv.openPage(new MyActivitiesSubPage(mainv));
							callback.onUIActionCompleted();
						}
					}));
			}
			
			//Show integrations
			for(AcademicAccountInfo academicAccountInfo : _controller.getAcademicAccountManager().getAcademicAccountInfoList()){
				IntegrationData data = academicAccountInfo == null ? null : academicAccountInfo.getIntegrationData();
				if( data == null || (!data.has_user_data && !data.has_user_event_data && !data.has_course_data) ) {
					continue;
				}
				addIntegrationRowRowToProfileOptionsLinearLayout(_controller, _profileDisplay, academicAccountInfo, data);
			}
			
			//Show client integrations
			List<IntegrationData> clientIntIntegrations = _controller.getAcademicAccountManager().getIntegrationInfoWithClientInt();
			// A null list simply yields no client integration rows.
			if(clientIntIntegrations != null) {
				for(IntegrationData data : clientIntIntegrations) {
					
					// Integrations with an empty client_int list are skipped, so the get(0) below
					// always has an element.
					if(data.client_int.isEmpty()) {
						continue;
					}
					
					//only the first request cycle is used
					RequestCycleI requestCycle = data.client_int.get(0);
					//make sure it's embedded_web
					if(!"embedded_web".equals(requestCycle.request_env)) {
						continue;
					}
					
					addIntegrationClientIntRowRowToProfileOptionsLinearLayout(_controller, _profileDisplay, data, requestCycle);
				}
			}
			
		}
		
		//hide the my profile options for other users
		if (_otherUser) {
			_profileDisplay.myProfileContainer.setVisibility(View.GONE);
		} else {
			_profileDisplay.myProfileContainer.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Calls the required steps to initialize the given header display components properly
	 * 
	 * @param view
	 */
	public void initComponents (View view) {
		// The display must be created before refreshUI, since refreshUIRun dereferences this
		// field.
		this.profileDisplay = createProfileHeaderView(view);
		
		this.refreshUI();
	}
	
	/**
	 * Refresh the profile header and profile options list based on the last info of user in model
	 */
	void refreshUI () {
		// The Runnable reads profileDisplay when it runs, not when it is posted.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run () {
				refreshUIRun();
			}
		});
	}
	
	/**
	 * Refresh the profile header and profile options list based on the last info of user in model
	 * This method must be called on the UI thread, but does not make sure it is the case
	 */
	private void refreshUIRun () {
		// Without a signed-in user nothing changes and the header keeps its previous content.
		// Passing false marks this as the user's own profile, so the option rows are built and
		// shown. updateHeaderView posts again, and because this code is already on the UI thread,
		// that post runs at once.
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser != null) {
			updateHeaderView(this.controller, this.profileDisplay, currentUser, false);
		}
	}
}
