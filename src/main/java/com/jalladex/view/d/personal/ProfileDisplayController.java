/*
 * Builds the personal profile screen. ProfileViews caches the header, avatar, status and two row
 * containers from an inflated layout. bindProfile fills them from a User, then populateMenu
 * rebuilds the menu of shortcut rows and integration rows. bindViews must run first, because every
 * later step reads the cached viewHolder; it then reads the current user and hands it to
 * updateProfile, which moves the binding onto the UI thread. Each row's click handler opens a page
 * through the controller's page navigator and then completes its ClickCallback. The static helpers
 * receive the controller and views as arguments and keep no state of their own.
 */
package com.jalladex.view.d.personal;

import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.theme.ThemeUtils;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.service.integration.IntegrationAccountManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationExtraData;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.jalladex.view.attendance.MyActivitiesPage;
import com.jalladex.view.course.items.grades.GradesPage;
import com.jalladex.view.course.search.CurrentCoursesPage;
import com.jalladex.view.events.UpcomingEventsPage;
import com.jalladex.view.form.AllFormResponsesPage;
import com.jalladex.view.health.HealthAndWellnessPage;
import com.jalladex.view.integration.IntegrationConfigPage;
import com.jalladex.view.schedule.SchedulePage;
import com.jalladex.view.settings.pages.SchoolSelectionPage;
import com.jalladex.view.social.group.MyFeedPostsPage;
import com.jalladex.view.subpage2.FullImageSubPage;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class ProfileDisplayController {
	/**
	 * Host taken from the view manager at construction; it supplies the activity, current user,
	 * settings, feature permissions, API capabilities and page navigation used throughout.
	 */
	private final MainController controller;
	/**
	 * Assigned only by bindViews and null before that, so loadUserOnUiThread must not run before
	 * bindViews, or binding would dereference a null holder.
	 */
	private ProfileViews viewHolder;
	
	ProfileDisplayController(MainViewManager viewManager) {
		this.controller = viewManager.getHost();
	}
	
	/**
	 * Opens the URL in a full-screen image page. A null or empty URL returns early, so tapping an
	 * image with no full-size URL only completes its click callback.
	 */
	private static void openLink(MainController controller, String url) {
		if (Utils.isStringNullOrEmpty(url))
			return;
		
		MainViewManager pageNavigator = controller.getPageNavigator();
		pageNavigator.showPage(new FullImageSubPage(pageNavigator, url));
	}
	
	/**
	 * Inflated with attachToRoot false so the container supplies the layout params, then added
	 * explicitly. Every menu and integration row built in this class is preceded by one of these
	 * separators.
	 */
	private static void addSeparator(MainController controller, LinearLayout container) {
		container.addView(
				controller.getActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, container, false)
				);
	}
	
	/**
	 * Adds a separator and then a row for one extra integration link. Tapping it opens the entry
	 * through CampusLinkListPage by id only (the second argument is null) and completes the click
	 * callback with that same id.
	 */
	private static void addIntegrationExtraRow(@NonNull MainController controller, @NonNull ProfileViews viewHolder, final @NonNull IntegrationExtraData integrationExtraData) {
		addSeparator(controller, viewHolder.integrationContainer);
		
		ActionClickListener onClickListener = new ActionClickListener(OLLAAppAction.INTEGRATION_EXTRA_DATA_PROFILE_CLICK) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				CampusLinkListPage.openIntegration(controller.getPageNavigator(), null, integrationExtraData.id);
				callback.completeWithId(integrationExtraData.id);
			}
		};
		
		UIBImageRowItem.Params params = createImageRowParams(controller);
		params.setTitle(integrationExtraData.short_name);
		params.setImage(MainController.getIntegrationExtraImage(integrationExtraData, R.drawable.ic_integrations));
		params.setOnClickListener(onClickListener);
		addImageRow(controller, viewHolder.integrationContainer, params);
	}
	
	/**
	 * isSelected picks the title: false shows the bare short name; true shows a connect prompt
	 * when the account has no academic account, or a connected status when it has one.
	 */
	private static void addIntegrationRow(@NonNull MainController controller, @NonNull ProfileViews viewHolder, final @NonNull IntegrationAccountManager integrationAccount, final @NonNull IntegrationData integrationData, boolean isSelected) {
		addSeparator(controller, viewHolder.integrationContainer);
		
		ActionClickListener onClickListener = new ActionClickListener(OLLAAppAction.INTEGRATION_DETAILS) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				MainViewManager pageNavigator = controller.getPageNavigator();
				pageNavigator.showPage(new IntegrationConfigPage(pageNavigator, integrationAccount, integrationData));
				callback.completeWithId(integrationData.id);
			}
		};
		
		UIBImageRowItem.Params params = createImageRowParams(controller);
		
		// Only consulted when isSelected is true; a null value selects the connect prompt.
		AcademicAccount academicAccount = integrationAccount.getAcademicAccount2();
		params.setTitle(!isSelected ? integrationData.integration_short_name :
			academicAccount == null ? controller.getActivity().getString(R.string.integration_connect_action_text, integrationData.integration_short_name) :
				controller.getActivity().getString(R.string.integration_connected_status_text, integrationData.integration_short_name));
		params.setImage(MainController.getIntegrationImageRes(integrationData, R.drawable.ic_integrations));
		params.setOnClickListener(onClickListener);
		addImageRow(controller, viewHolder.integrationContainer, params);
	}
	
	/**
	 * Builds a UI block from the params with the activity as context and appends its inflated view
	 * to the container.
	 */
	private static void addImageRow(MainController controller, LinearLayout container, UIBImageRowItem.Params params) {
		container.addView(UIBlocksContainer.createUIBlock(controller.getActivity(), params).getInflatedView());
	}
	
	private static void addLeftIconRow(MainController controller, LinearLayout container, UIBLeftIconRowItem.Params params) {
		container.addView(UIBlocksContainer.createUIBlock(controller.getActivity(), params).getInflatedView());
	}
	
	/**
	 * Shared styling for menu image rows: a 24dp icon fitted and centred, 14dp margin on each
	 * side, and no outline. Callers then add the image, title and click listener.
	 */
	private static UIBImageRowItem.Params createImageRowParams(@NonNull MainController controller) {
		return new UIBImageRowItem.Params(controller.getActivity())
				.setTargetImageDimensionDip(24)
				.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
				.setImageMarginLeftDip(14)
				.setImageMarginRightDip(14)
				.setHasImageOutline(false);
	}
	
	/**
	 * With no signed-in user nothing is bound, and the views keep whatever they last showed.
	 * Otherwise the user is bound as a normal, non-reparented profile.
	 */
	private void loadCurrentUser() {
		User user = controller.getUserController().getCurrentUser();
		
		if(user != null) {
			updateProfile(controller, viewHolder, user, false);
		}
	}
	
	/**
	 * Replaces the cached views with those found under the new parent before loading, so the
	 * binding that follows targets this layout.
	 */
	public void bindViews(View parentView) {
		viewHolder = new ProfileViews(parentView);
		
		loadUserOnUiThread();
	}
	
	/**
	 * Activity.runOnUiThread runs the task at once when called on the UI thread and queues it
	 * otherwise, so reading the user happens there either way.
	 */
	void loadUserOnUiThread() {
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				loadCurrentUser();
			}
		});
	}
	
	/**
	 * Can be called from a background thread, because the view binding is posted to the UI thread.
	 * Android requires views to be touched only on that thread.
	 */
	public static void updateProfile(MainController controller, ProfileViews viewHolder, User user, boolean isReparent) {
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				bindProfile(controller, viewHolder, user, isReparent);
			}
		});
	}
	
	/**
	 * Both containers are cleared first, so repeated calls rebuild the menu instead of appending
	 * duplicate rows. In reparent mode the menu is left empty and hidden. Otherwise rows appear in
	 * a fixed order, each optional one gated by a feature permission or an API capability.
	 */
	private static void populateMenu(@NonNull MainController controller, ProfileViews myProfileLayoutViews, boolean isReparent) {
		myProfileLayoutViews.appThingsContainer.removeAllViews();
		myProfileLayoutViews.integrationContainer.removeAllViews();
		
		if(isReparent) {
			myProfileLayoutViews.myProfileContainer.setVisibility(View.GONE);
			
			return;
		}
		
		User user = controller.getUserController().getCurrentUser();
		
		// Current campus
		List<SimpleSchool> schools = controller.getAvailableSchools();
		// The campus row needs a signed-in user, more than one available school, and multi-campus
		// not disabled. For example, with two schools and a user.school_id matching neither, the
		// row still appears with a null description.
		if(user != null && schools.size() > 1 && !controller.getSettings().isMultiCampusDisabled()) {
			String currentCampusName = null;
			for(SimpleSchool school : schools) {
				// The first school whose id equals the user's school id supplies the name; the
				// loop stops at that match.
				if(user.school_id == school.id) {
					currentCampusName = school.name;
					break;
				}
			}
			
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addLeftIconRow(controller, myProfileLayoutViews.appThingsContainer, (UIBLeftIconRowItem.Params) new UIBLeftIconRowItem.Params(controller.getActivity())
					.setIconImageResId(R.drawable.ic_multi_campus)
					.setIconColor(ThemeUtils.getThemeColor(controller.getActivity()))
					.setTitle(R.string.my_campus)
					.setDescription(currentCampusName)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.CHANGE_MY_CAMPUS) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							// Opens the school selection page; the row is rebuilt with the new
							// campus name on the next bind.
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new SchoolSelectionPage(pageNavigator));
							callback.complete();
						}
					})
					);
		}
		
		// Health and wellness
		if(controller.getFeatureController().getPermissions().isHealthAndWellnessEnabled()) {
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
					.setTargetImageDimensionDip(24)
					.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
					.setImageMarginLeftDip(14)
					.setImageMarginRightDip(14)
					.setHasImageOutline(false)
					.setImage(new OLLLoadableImage(R.drawable.ic_health))
					.setTitle(R.string.health_and_wellness)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_HEALTH_WELLNESS) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new HealthAndWellnessPage(pageNavigator));
							callback.complete();
						}
					})
					);	
		}
		
		// Friends
		if(controller.getFeatureController().getPermissions().isFriendsEnabled()) {
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
					.setTargetImageDimensionDip(24)
					.setImageScaleType(ImageView.ScaleType.FIT_CENTER)
					.setImageMarginLeftDip(14)
					.setImageMarginRightDip(14)
					.setHasImageOutline(false)
					.setImage(new OLLLoadableImage(R.drawable.ic_profile_friends))
					.setTitle(R.string.my_friends)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_MY_FRIENDS) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new FriendsPage(pageNavigator));
							callback.complete();
						}
					})
					);	
		}
		
		// Feed posts, only when community is disabled
		if(controller.getFeatureController().getPermissions().isFeedPostsEnabled() && !controller.getFeatureController().getPermissions().isCommunityEnabled()) {
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
					.setImage(new OLLLoadableImage(R.drawable.ic_profile_posts))
					.setTitle(R.string.my_feed_posts)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_MY_POSTS) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new MyFeedPostsPage(pageNavigator));
							callback.complete();
						}
					})
					);	
		}
		
		// Calendar
		addSeparator(controller, myProfileLayoutViews.appThingsContainer);
		// The calendar row has no condition, so a non-reparented menu always holds at least this
		// row.
		addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
				.setImage(new OLLLoadableImage(R.drawable.ic_profile_calendar))
				.setTitle(R.string.my_calendar)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_ALL_SCHEDULE) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						MainViewManager pageNavigator = controller.getPageNavigator();
						pageNavigator.showPage(new SchedulePage(pageNavigator));
						callback.complete();
					}
				})
				);
		
		// Courses
		if(controller.getApiController().hasCourses()) {
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
					.setImage(new OLLLoadableImage(R.drawable.ic_profile_courses))
					.setTitle(R.string.my_courses)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_MY_COURSES) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new CurrentCoursesPage(pageNavigator));
							callback.complete();
						}
					})
					);
		}
		
		// Finances
		if(controller.getApiController().hasFinances()) {
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
					.setImage(new OLLLoadableImage(R.drawable.ic_piggy_bank))
					.setTitle(R.string.finances)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_MY_FINANCES) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new FinancesPage(pageNavigator));
							callback.complete();
						}
					})
					);
		}
		
		// Grades
		if(controller.getApiController().hasGrades()) {
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
					.setImage(new OLLLoadableImage(R.drawable.ic_grades_2))
					.setTitle(R.string.my_grades)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_MY_GRADES) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new GradesPage(pageNavigator));
							callback.complete();
						}
					})
					);
		}
		
		// Groups/clubs
		if(controller.getFeatureController().getPermissions().isGroupsEnabled()) {
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
					.setImage(new OLLLoadableImage(R.drawable.ic_profile_groups_clubs))
					.setTitle(R.string.my_groups)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_MY_GROUPS) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new GroupsPage(pageNavigator));
							callback.complete();
						}
					})
					);
		}
		
		// Upcoming events
		if(controller.getFeatureController().getPermissions().isUpcomingEventsEnabled()) {
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
					.setImage(new OLLLoadableImage(R.drawable.ic_profile_upcoming_events))
					.setTitle(R.string.my_upcoming_events)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_MY_UPCOMING_EVENTS) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new UpcomingEventsPage(pageNavigator));
							callback.complete();
						}
					})
					);
		}
		
		// Activities
		if(controller.getFeatureController().getPermissions().isActivitiesEnabled()) {
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
					.setImage(new OLLLoadableImage(R.drawable.ic_profile_activities))
					.setTitle(R.string.my_activities)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_MY_ACTIVITIES) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new MyActivitiesPage(pageNavigator));
							callback.complete();
						}
					})
					);
		}
		
		// Form Responses
		if(controller.getFeatureController().getPermissions().isFormResponsesEnabled()) {
			addSeparator(controller, myProfileLayoutViews.appThingsContainer);
			addImageRow(controller, myProfileLayoutViews.appThingsContainer, createImageRowParams(controller)
					.setImage(new OLLLoadableImage(R.drawable.ic_my_form_responses))
					.setTitle(R.string.my_form_responses)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_MY_FORM_RESPONSES) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							MainViewManager pageNavigator = controller.getPageNavigator();
							pageNavigator.showPage(new AllFormResponsesPage(pageNavigator));
							callback.complete();
						}
					})
					);
		}
		
		// Integration
		IntegrationAccountManager currentIntegration = controller.getApiController().getCurrentIntegration();
		// Without a current integration, every account that qualifies is listed unselected. With
		// one, only that account can be listed, marked selected, followed by its extra links.
		if(currentIntegration == null) {
			// no current integration: list every integration account that provides data
			List<IntegrationAccountManager> integrationAccounts = controller.getApiController().getIntegrationAccounts();

			// Null accounts, accounts with null data, and accounts offering none of user, event or
			// course data get no row.
			for(IntegrationAccountManager integrationAccount : integrationAccounts) {
				if (integrationAccount == null) {
					continue;
				}
				IntegrationData integrationData = integrationAccount.getIntegrationData();
				if (integrationData == null) {
					continue;
				}
				if (integrationData.has_user_data || integrationData.has_user_event_data || integrationData.has_course_data) {
					addIntegrationRow(controller, myProfileLayoutViews, integrationAccount, integrationData, false);
				}
			}
		}
		else {
			IntegrationData integrationData = currentIntegration.getIntegrationData();
			if (integrationData!=null && (integrationData.has_user_data || integrationData.has_user_event_data || integrationData.has_course_data)) {
				addIntegrationRow(controller, myProfileLayoutViews, currentIntegration, integrationData, true);
			}
			// A null integrationData yields an empty list, so the loop below adds nothing.
			List<IntegrationExtraData> integrationExtraDatas = integrationData==null ? new ArrayList<IntegrationExtraData>() : integrationData.extra_data;
			for (IntegrationExtraData integrationExtraData : integrationExtraDatas) {
				if (integrationExtraData.show_on_profile) {
					// An entry with school_id 0 is shown regardless of the user. Any other entry
					// must match the signed-in user's school, so with no user only school 0
					// entries appear.
					if(integrationExtraData.school_id == 0 || (user != null && integrationExtraData.school_id == user.school_id)) {
						addIntegrationExtraRow(controller, myProfileLayoutViews, integrationExtraData);	
					}
				}
			}
		}

		// The menu becomes visible only after both containers are refilled; the reparent path has
		// already returned with it hidden.
		myProfileLayoutViews.myProfileContainer.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Fills the header, avatar, name, badge and status from the user, then rebuilds the menu. It
	 * must run on the UI thread, which updateProfile ensures.
	 */
	@SuppressWarnings("deprecation")
	private static void bindProfile(MainController controller, ProfileViews viewHolder, @NonNull final User user, boolean isReparent) {
		// An empty or null cover URL falls back to the bundled banner placeholder; the same
		// OLLLoadableImage is captured by the click handler below, so the two always agree.
		OLLLoadableImage cover = Utils.isStringNullOrEmpty(user.cover_photo_url) ? 
				new OLLLoadableImage(R.drawable.placeholder_profile_banner) :
					new OLLLoadableImage(user.cover_photo_url);

		// The header height is the shorter screen side divided by 2.5 and truncated to an int. A
		// 1080x1920 px screen gives 1080 / 2.5 = 432 px in either orientation.
		ViewGroup.LayoutParams layoutParams = viewHolder.topContainer.getLayoutParams();
		int screenHeight = (int) (Math.min(ViewUtils.getScreenWidth(controller.getActivity()), ViewUtils.getScreenHeight(controller.getActivity())) / 2.5);
		layoutParams.height = screenHeight;
		viewHolder.topContainer.setLayoutParams(layoutParams);

		ViewGroup.MarginLayoutParams profileImageLayoutParams = (ViewGroup.MarginLayoutParams) viewHolder.profileImageContainer.getLayoutParams();
		// Moves the avatar container down so its vertical centre sits on the header's bottom edge.
		// With a 432 px header and a 200 px container, the top margin is 432 - 100 = 332.
		profileImageLayoutParams.topMargin = screenHeight - profileImageLayoutParams.height / 2;
		viewHolder.profileImageContainer.setLayoutParams(profileImageLayoutParams);
		
		viewHolder.backgroundImage.setImage(cover);
		viewHolder.backgroundImage.setOnClickListener(new ActionClickListener(OLLAAppAction.USER_PROFILE_VIEW_BACKGROUND_PICTURE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				String url;
				// With no web URL, the placeholder drawable is turned into an internal resource
				// URL so the full image page can show it. A non-positive resource id falls back to
				// the empty web URL, which openLink ignores.
				if(Utils.isStringNullOrEmpty(cover.imageWebUrl)) {
					int resourceId = cover.drawableResId;
					url = resourceId > 0 ? AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(resourceId) : cover.imageWebUrl;
				}
				else {
					url = cover.imageWebUrl;
				}
				
				openLink(controller, url);
				callback.complete();
			}
		});
		
		viewHolder.nameText.setText(user.username);
		
		// The header shows the thumbnail, while a tap opens avatar_url. An empty avatar_url makes
		// the tap do nothing beyond completing the callback.
		viewHolder.profileImage.setBitmapUrl(user.avatar_thumb_url);
		viewHolder.profileImage.setOnClickListener(new ActionClickListener(OLLAAppAction.USER_PROFILE_VIEW_PROFILE_PICTURE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				String url = user.avatar_url;
				
				openLink(controller, url);
				callback.complete();
			}
		});
		
		// The badge is removed from layout (GONE) for users without it, rather than left as a
		// blank space.
		viewHolder.ccBadge.setVisibility(user.hasCCUserBadge() ? View.VISIBLE : View.GONE);
		
		viewHolder.statusText.setLinksClickable(true);
		viewHolder.statusText.setText(user.looking_for);
		// A null or empty status is GONE, so it takes no space under the name.
		viewHolder.statusText.setVisibility(Utils.isStringNullOrEmpty(user.looking_for) ? View.GONE : View.VISIBLE);
		
		// Runs last, so the menu is rebuilt on every bind; isReparent is passed through and hides
		// the menu.
		populateMenu(controller, viewHolder, isReparent);
	}
	
	/**
	 * Looks up and holds the profile layout's views once per root, so rebinding does not repeat
	 * findViewById. The two row containers are private, yet the enclosing class can still reach
	 * them because this is a nested class.
	 */
	public static final class ProfileViews {
		final View rootView;
		final View topContainer;
		final WebImageView backgroundImage;
		final View profileImageContainer;
		final WebRoundImageView profileImage;
		final View ccBadge;
		final TextView nameText;
		final TextView statusText;

		final View myProfileContainer;
		private final LinearLayout appThingsContainer;
		private final LinearLayout integrationContainer;
		
		public ProfileViews(View rootView) {
			this.rootView = rootView;
			topContainer = rootView.findViewById(R.id.component_profile_display_top_container);
			AccessibilityUtils.setAccessibilityHideMode(topContainer, AccessibilityUtils.AccessibilityHideMode.NO);
			backgroundImage = (WebImageView) rootView.findViewById(R.id.component_profile_display_background_imageview);
			AccessibilityUtils.setAccessibilityHideMode(backgroundImage, AccessibilityUtils.AccessibilityHideMode.NO);
			profileImageContainer = rootView.findViewById(R.id.component_profile_display_profile_image_container);
			profileImage = (WebRoundImageView) rootView.findViewById(R.id.component_profile_display_profile_imageview);
			// An opaque white 2dip outline surrounds the avatar where it overlaps the cover image.
			profileImage.getImageView().setOutlineColor(0xffffffff);
			profileImage.getImageView().setOutlineWidthDip(2);
			AccessibilityUtils.setAccessibilityHideMode(profileImage, AccessibilityUtils.AccessibilityHideMode.NO);
			ccBadge = rootView.findViewById(R.id.component_profile_display_profile_image_cc_badge);
			AccessibilityUtils.setAccessibilityHideMode(ccBadge, AccessibilityUtils.AccessibilityHideMode.NO);

			nameText = (TextView) rootView.findViewById(R.id.component_profile_display_name_textview);
			statusText = (TextView) rootView.findViewById(R.id.component_profile_display_status_textview);
			
			myProfileContainer = rootView.findViewById(R.id.component_profile_display_my_profile_container);
			ViewUtils.applyDefaultPadding(myProfileContainer);
			appThingsContainer = (LinearLayout) rootView.findViewById(R.id.component_profile_display_my_profile_my_app_things_container);

			integrationContainer = (LinearLayout) rootView.findViewById(R.id.component_profile_display_my_profile_integration_container);
			// Sets the accessibility label of the root view from the name and status text views.
			AccessibilityUtils.setLabelledBy(rootView, R.id.component_profile_display_name_textview, R.id.component_profile_display_status_textview);
		}
	}
}
