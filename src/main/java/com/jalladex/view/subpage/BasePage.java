/*
 * Base class for screens kept in a page stack. It inflates a layout on first use, finds the shared
 * header buttons by fixed IDs and connects each one to an overridable action hook, and applies
 * per-page status bar, orientation and accessibility settings each time the page is shown.
 * Listeners and resources registered through the add methods are recorded, so kill() can
 * unregister and release them; a listener added after kill is ignored, and a resource added after
 * kill is killed at once. Most view updates are posted to the UI thread with runOnUiThread.
 * refreshUI merges overlapping requests into one running pass plus at most one pending pass.
 * getView must run before the header setters do anything, because the header fields stay null
 * until initCommonComponents fills them.
 */
package com.jalladex.view.subpage;

import app.core.ActivityHelper;
import app.action.MainController;
import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.theme.ThemeUtils;
import app.permission.PermissionRequester;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.google.android.gms.maps.GoogleMap;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource;
import com.jalladex.controller.service.NotificationHelper;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.jalladex.controller.service.schedule.listeners.ScheduleListener;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.jalladex.utils.KillableResource;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.MainViewPagesContainer;
import com.jalladex.view.edit.SearchHeader;

import java.util.ArrayList;
import java.util.List;

/**
 * BasePage is the super class that must be extended by all other pages. These pages are represented as views managed by the MainViewManager class.
 * Each page needs to provide a layout ID to be displayed in addition to some behavior that might differ depending on each case like what
 * happens when a button is clicked or initializing specific components in the layout (like list adapters, listeners and so on).
 */
public abstract class BasePage {
	
	public static final long PAGE_ANIMATION_DURATION = 300;//in ms
	
	/** Top page enters from right, bottom page moves left. */
	public static final int ANIMATION_BOTH_PAGES_SLIDE_LEFT  = 0;
	/** Top page enters from left, bottom page moves right. */
	public static final int ANIMATION_BOTH_PAGES_SLIDE_RIGHT = 1;
	/** Top page slides up. */
	public static final int ANIMATION_TOP_PAGE_SLIDES_UP    = 2;
	/** Top page slides down. */
	public static final int ANIMATION_TOP_PAGE_SLIDES_DOWN  = 3;
	/** Top page fades. */
	public static final int ANIMATION_TOP_PAGE_FADE          = 4;
	/** No animation at all. */
	protected static final int ANIMATION_NONE                = -1;
	
	/**
	 * Host manager. The controller and pages container below are read from it once, in the
	 * constructor.
	 */
	protected final MainViewManager mainView;
	protected final MainController controller;
	protected final MainViewPagesContainer parent;
	
	/**
	 * Each listener list records registrations made with one controller, so kill() can remove
	 * exactly those listeners. The lists are only touched inside synchronized methods.
	 */
	private final List<MainActivityEventSource> activityListenerList;
	private final List<SessionManagerListener> sessionManagerListenerList;
	private final List<ModelListener> modelListenerList;
	private final List<ScheduleListener> scheduleListenerList;
	private final List<OLLSettingsAdapter> settingsListenerList;
	
	/**
	 * Resources killed together with the page. Like the listener lists, they are guarded by the
	 * page's own monitor.
	 */
	private final List<KillableResource> killableResourceList;
	
	/**
	 * Optional search header. When it is set, the back key first tries to close its open search.
	 */
	private SearchHeader titleSearchInfo = null;
	
	/**
	 * Guards only refreshUIInProgress and refreshUIQueued. It is separate from the page monitor
	 * that kill and the add methods use.
	 */
	private final Object refreshUIMutex = new Object();
	
	/**
	 * Set by kill() and never cleared. The add methods check it so nothing is registered on a dead
	 * page.
	 */
	protected boolean killed = false;
	
	/**
	 * Roots that findViewById searches in order: the inflated layout first, then any views added
	 * with addViewToFindViewsById.
	 */
	@NonNull private final List<View> usedViewsToFindViewsById = new ArrayList<>();
	
	/**
	 * Inflated lazily by getView() and null until then. Members that read it directly need
	 * getView() to have run first.
	 */
	protected View view = null;
	
	/**
	 * Explicit fullscreen request. isFullScreen() also reports true whenever a close button
	 * exists.
	 */
	private boolean fullscreen = false;
	
	/**
	 * Header views looked up in initCommonComponents. Each stays null when the layout lacks that
	 * ID, and every setter below returns quietly on null.
	 */
	@Nullable private TextView titleView;
	@Nullable private View qrButton;
	@Nullable private View securityButton;
	@Nullable private View backButton, closeButton, editButton, settingsButton, searchButton, validateButton, moreButton, addButton, infoButton, helpButton, filtersButton;
	@Nullable private OLLIconButton refreshButton;
	@Nullable private View unreadDotLeftView;
	@Nullable private View titleViewContainer;
	@Nullable private View waitView;
	
	/**
	 * Avatar group with its image and badge. The image and badge are only looked up when the group
	 * has at least one child.
	 */
	@Nullable private ViewGroup   headerAvatarButton;
	@Nullable private WebRoundImageView     headerAvatarButtonImage;
	@Nullable private View             headerAvatarButtonBadge;
	
	/**
	 * Title override set by setTitleString. It takes precedence over getTitleStringResId().
	 */
	private String titleString = null;
	
	/**
	 * State for refreshUI. "In progress" means a pass chain is running; "queued" means another
	 * request arrived during that chain. Both are guarded by refreshUIMutex.
	 */
	private boolean refreshUIInProgress = false, refreshUIQueued = false;
	
	/**
	 * Constructor for the base page.
	 * @param mainView The MainViewManager in which this page is displayed.
	 */
	BasePage(@NonNull MainViewManager mainView) {
		// The controller and container are cached here. Only closeSubPageAsAutomaticAction asks
		// mainView for its container again.
		this.mainView = mainView;
		this.controller = mainView.getHost();
		this.parent = mainView.getPagesContainer();
		
		// The lists start empty and are filled only through the synchronized add methods.
		activityListenerList       = new ArrayList<>();
		sessionManagerListenerList = new ArrayList<>();
		modelListenerList          = new ArrayList<>();
		scheduleListenerList       = new ArrayList<>();
		settingsListenerList       = new ArrayList<>();
		killableResourceList       = new ArrayList<>();
	}
	
	/**
	 * Collects notification type/id pairs from getViewedNotification and cancels each one through
	 * the activity's service, keyed by the enum name and the id. With the default hook the list
	 * stays empty, so nothing is cancelled.
	 */
	private void hideViewedNotification(){
		List<Tuple2<NotificationType, Integer>> notificationsToHide = new ArrayList<>();
		getViewedNotification(notificationsToHide);
		for(Tuple2<NotificationType, Integer> ni : notificationsToHide) {
			NotificationType nType = ni.get1();
			Integer notID = ni.get2();
			NotificationHelper.cancelNotification(controller.getActivity().getService(), nType.name(), notID);
		}
	}
	
	/**
	 * Looks up each known header ID in the given view. Where the view is found, it attaches an
	 * ActionClickListener tagged with an analytics action that forwards to the matching action
	 * hook. A missing ID leaves its field null. The unread dot is stored but gets no listener.
	 */
	private void initHeaderButtons(View view) {
		backButton = view.findViewById(R.id.header_back_button);
		if (backButton != null) {
			backButton.setOnClickListener(new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionBackButton(callback); }
			});
		}
		
		closeButton = view.findViewById(R.id.header_close_button);
		if (closeButton != null) {
			closeButton.setOnClickListener(new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionCloseButton(callback); }
			});
		}
		
		editButton = view.findViewById(R.id.header_edit_button);
		if (editButton != null) {
			editButton.setOnClickListener(new ActionClickListener(OLLAAppAction.EDIT_HEADER_BUTTON) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionEditButton(callback); }
			});
		}
		
		settingsButton = view.findViewById(R.id.header_settings_button);
		if (settingsButton != null) {
			settingsButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SETTINGS_BUTTON) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionSettingsButton(callback); }
			});
		}
		
		validateButton = view.findViewById(R.id.header_validate_button);
		if (validateButton != null) {
			validateButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SAVE_BUTTON) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionValidateButton(callback); }
			});
		}
		
		moreButton = view.findViewById(R.id.header_more_button);
		if (moreButton != null) {
			moreButton.setOnClickListener(new ActionClickListener(OLLAAppAction.MORE_OPTIONS_TOP) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionContextButton(callback); }
			});
		}
		
		searchButton = view.findViewById(R.id.header_search_button);
		if (searchButton != null) {
			searchButton.setOnClickListener(new ActionClickListener(OLLAAppAction.OPEN_SEARCH_CLICK) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionSearchButton(callback); }
			});
		}
		
		addButton = view.findViewById(R.id.header_add_button);
		if (addButton != null) {
			addButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ADD_BUTTON) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionAddButton(callback); }
			});
		}
		
		infoButton = view.findViewById(R.id.header_info_button);
		if (infoButton != null) {
			infoButton.setOnClickListener(new ActionClickListener(OLLAAppAction.INFO_BUTTON) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionInfoButton(callback); }
			});
		}
		
		helpButton = view.findViewById(R.id.header_help_button);
		if (helpButton != null) {
			helpButton.setOnClickListener(new ActionClickListener(OLLAAppAction.HELP) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionHelpButton(callback); }
			});
		}
		
		unreadDotLeftView = view.findViewById(R.id.header_unread_dot_left);
		
		qrButton = view.findViewById(R.id.header_qr_button);
		if (qrButton != null) {
			qrButton.setOnClickListener(new ActionClickListener(OLLAAppAction.HEADER_QR) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionQRButton(callback); }
			});
		}
		
		securityButton = view.findViewById(R.id.header_security_button);
		if (securityButton != null) {
			securityButton.setOnClickListener(new ActionClickListener(OLLAAppAction.HEADER_SECURITY) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionSecurityButton(callback); }
			});
		}
		
		// The avatar is wired only if it has children. An empty group keeps its reference but gets
		// no click listener, and its image and badge stay null.
		headerAvatarButton = (ViewGroup) view.findViewById(R.id.header_avatar_button);
		if (headerAvatarButton != null && headerAvatarButton.getChildCount() > 0) {
			headerAvatarButton.setOnClickListener(new ActionClickListener(OLLAAppAction.HEADER_AVATAR) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionAvatarButton(callback); }
			});
		
			headerAvatarButtonImage = (WebRoundImageView) headerAvatarButton.findViewById(R.id.header_avatar_button_image);
			headerAvatarButtonBadge = headerAvatarButton.findViewById(R.id.header_avatar_button_badge);
		}
		
		// Cast to OLLIconButton so setRefreshButtonAnimatingRun can toggle its rotate animation.
		refreshButton = (OLLIconButton) view.findViewById(R.id.header_refresh_button);
		if (refreshButton != null) {
			refreshButton.setOnClickListener(new ActionClickListener(OLLAAppAction.HEADER_REFRESH) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionRefreshButton(callback); }
			});
		}
		
		filtersButton = view.findViewById(R.id.header_filters_button);
		if (filtersButton != null) {
			filtersButton.setOnClickListener(new ActionClickListener(OLLAAppAction.HEADER_FILTER) {
				@Override public void onClickImpl(View v, @NonNull ClickCallback callback) { actionFiltersButton(callback); }
			});
		}
	}
	
	/**
	 * Must run on the UI thread. It disables the button while the button spins, so taps are
	 * ignored until the animation is turned off.
	 */
	@UiThread
	private void setRefreshButtonAnimatingRun(boolean animating) {
		if (refreshButton == null) return;
		refreshButton.setEnabled(!animating);
		refreshButton.setRotateAnimationOn(animating);
	}
	
	/**
	 * Posts the enabled change to the UI thread, so it can be called from any thread. A null view
	 * is a no-op.
	 */
	private static void setViewEnabled(@NonNull MainController controller, @Nullable View view, boolean enabled) {
		if (view == null) return;
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				view.setEnabled(enabled);
			}
		});
	}
	
	/**
	 * Posts the visibility change to the UI thread. The visibility argument is one of the View
	 * visibility constants.
	 */
	private static void setViewVisible(@NonNull MainController controller, @Nullable View view, int visibility) {
		if (view == null) return;
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				view.setVisibility(visibility);
			}
		});
	}
	
	/**
	 * Maps true to VISIBLE and false to GONE, so a hidden button gives up its layout space.
	 */
	private static void setViewVisible(@NonNull MainController controller, @Nullable View view, boolean visible) {
		setViewVisible(controller, view, visible ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * When false, hides the page and its descendants from accessibility services. Calling
	 * getView() here inflates the page if it has not been inflated yet.
	 */
	public static void setVisibleToAccessibility(@Nullable BasePage page, boolean visibleToAccessibility) {
		if (page == null) return;
		AccessibilityUtils.AccessibilityHideMode mode = visibleToAccessibility ? AccessibilityUtils.AccessibilityHideMode.NO : AccessibilityUtils.AccessibilityHideMode.NO_HIDE_DESCENDANTS;
		AccessibilityUtils.setAccessibilityHideMode(page.getView(), mode);
	}
	
	/**
	 * On API 23 and later, hides the status and navigation bars with sticky immersive mode and
	 * locks the activity to sensor landscape. On older versions it does nothing. viewDisplayed
	 * resets the orientation to unspecified for pages that do not ask for this mode.
	 */
	public static void switchSystemUiToImmersiveLandscapeFullScreen(@NonNull Activity activity) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			int uiOptions = View.SYSTEM_UI_FLAG_LOW_PROFILE | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
			activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
		}
	}
	
	/**
	 * Appends the view's ID only when the view exists, has an ID and is currently VISIBLE, so
	 * hidden header buttons are left out of the traversal order.
	 */
	protected static void addViewToInitAccTravOrder(@NonNull List<Integer> viewIDs, @Nullable View view) {
		if (view == null) return;
		int viewID = view.getId();
		if (viewID == View.NO_ID) return;
		if (view.getVisibility() != View.VISIBLE) return;
		viewIDs.add(viewID);
	}
	
	/**
	 * Layout resource inflated by getView. It also serves as the default unique ID of the page.
	 */
	protected abstract int getLayoutID();
	/**
	 * Called once from getView, after header setup, with the inflated root. Closing the page from
	 * inside this call is reported as an error by closeSubPage.
	 */
	protected abstract void initComponents(View containerView);
	
	/**
	 * Back and close hooks are package-private; the hooks below are protected. All default to
	 * no-ops and are called by the header click listeners with that listener's callback.
	 */
	void actionBackButton(@NonNull ClickCallback callback) { /* do nothing */ }
	void actionCloseButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionEditButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionContextButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionSearchButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionSettingsButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionValidateButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionQRButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionSecurityButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionAddButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionInfoButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionHelpButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionAvatarButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionRefreshButton(@NonNull ClickCallback callback) { /* do nothing */ }
	protected void actionFiltersButton(@NonNull ClickCallback callback) { /* do nothing */ }
	
	public boolean isApplyClosingToSubPages() { return true; }
	
	@NonNull public abstract OLLAAppContext getAnalyticsCurrentContext();
	
	/**
	 * Extra ID attached to the page-viewed analytics event. It is null by default.
	 */
	@Nullable protected Integer getLogEventPageViewedExtraId() { return null; }

	/**
	 * Returns the override string if one is set. Otherwise it resolves getTitleStringResId()
	 * against the view's context, where -1 means no title and yields null. Resolving a resource
	 * reads view, so this must be called after inflation.
	 */
	protected String getTitleString() {
		if (titleString != null) return titleString;
		int titleStringResId = getTitleStringResId();
		return titleStringResId != -1 ? view.getContext().getString(titleStringResId) : null;
	}
	protected int getTitleStringResId() { return -1; }
	
	/**
	 * Defaults to the layout ID as text; for example, a layout ID of 2131230720 gives
	 * "2131230720". Pages that share a layout therefore share this ID unless they override it.
	 */
	public String getPageUniqueID() { return Integer.toString(getLayoutID()); }
	
	/**
	 * Pages with a back button fade in; all others slide up. This depends on backButton, so it
	 * only reflects the layout after getView().
	 */
	public int getInAnimation() {
		if (backButton == null) return BasePage.ANIMATION_TOP_PAGE_SLIDES_UP;
		else return BasePage.ANIMATION_TOP_PAGE_FADE;
	}
	
	/**
	 * Mirror of getInAnimation: fades out when there is a back button, otherwise slides down.
	 */
	public int getOutAnimation() {
		if (backButton == null) return BasePage.ANIMATION_TOP_PAGE_SLIDES_DOWN;
		else return BasePage.ANIMATION_TOP_PAGE_FADE;
	}
	
	/**
	 * @return the compatible flag for the visible Software Keyboard (android:windowSoftInputMode)
	 */
	protected int getSoftInputMode() { return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE; }
	
	/**
	 * Applies this page's soft input mode to the activity window. It is final, so subclasses
	 * change the mode by overriding getSoftInputMode instead.
	 */
	public final void applySoftInputMode() {
		controller.getActivity().getWindow().setSoftInputMode(getSoftInputMode());
	}
	
	/**
	 * When true, viewDisplayed sets the light status bar flag, so the status icons are drawn dark.
	 */
	protected boolean isSystemBarColorLight() { return true; }
	
	/**
	 * Status bar color that viewDisplayed applies on API 23 and later, for pages that are not
	 * immersive.
	 */
	@ColorInt
	protected int getSystemBarColor() {
		return ViewUtils.getColor(controller.getActivity(), R.color.app_system_status_bar_background_color);
	}
	
	protected boolean isImmersiveLandscapeFullScreen() { return false; }
	
	/**
	 * On the first call, inflates the layout, registers the root for findViewById, runs the common
	 * header setup, then runs initComponents while isCallingInitComponents is set, then calls
	 * ViewUtils.initView. Later calls return the cached view. Header setup must come before
	 * initComponents so subclasses find the header fields already filled.
	 */
	@NonNull
	public final View getView() {
		if (this.view == null) {
			this.view = controller.getActivity().getLayoutInflater().inflate(getLayoutID(), null);
			usedViewsToFindViewsById.add(this.view);
			isCallingInitComponents = true;
			initCommonComponents(this.view);
			initComponents(this.view);
			isCallingInitComponents = false;
			ViewUtils.initView(this.view);
		}
		
		return this.view;
	}
	
	/**
	 * Applies the accessibility traversal order once the view is attached, posted to the UI
	 * thread.
	 */
	public void viewAdded() {
		applyAccTravOrder();
	}
	
	/**
	 * Releases resources tied to the view through ViewUtils. The view reference itself is kept.
	 */
	public void viewRemoved() {
		ViewUtils.releaseView(controller.getActivity(), this.view);
	}
	
	public void viewAnimationRemovalOver() {
		
	}
	
	/**
	 * Runs each time the page becomes visible. It cancels the notifications the page covers,
	 * applies orientation and status bar style on API 23 and later, moves accessibility focus, and
	 * logs a page-viewed event unless in visitor mode. The view must already be inflated, because
	 * the analytics event is posted through view.post.
	 */
	public void viewDisplayed(boolean isVisitorMode) {
		hideViewedNotification();
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			Activity activity = controller.getActivity();
			Window window = activity.getWindow();
			
			if (isImmersiveLandscapeFullScreen()) {
				switchSystemUiToImmersiveLandscapeFullScreen(activity);
			} else {
				// Clears any landscape lock left by an immersive page before styling the bars.
				controller.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				
				window.setStatusBarColor(getSystemBarColor());
				
				// Starting from 0 clears flags such as immersive or fullscreen that a previous
				// page may have set. Only the light status bar flag is added back.
				int visibilityFlags = 0;
				if (isSystemBarColorLight()) {
					visibilityFlags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
				}
				window.getDecorView().setSystemUiVisibility(visibilityFlags);
			}
		}
		
		focusAccessibilityOnFirstView();
		
		if (!isVisitorMode) {
			// Posting delays the dispatch until the view's message queue runs it, after the
			// current display work has finished.
			view.post(new Runnable() {
				@Override public void run() { controller.getCacheController().dispatch(new AnalyticsEvent(getAnalyticsCurrentContext(), OLLAAppAction.LOG_EVENT_PAGE_VIEWED, getAnalyticsCurrentContext(), getLogEventPageViewedExtraId())); }
			});
		}
	}
	
	public boolean isTransparent() { return false; }
	
	public boolean isFullScreen() { return fullscreen || closeButton != null; } //a page with a close button is fullscreen by default
	
	/**
	 * Stores the flag. If the view is already attached, it also updates the bottom margin: 0 when
	 * fullscreen, otherwise the height of the tabs container. A view that is not attached only
	 * keeps the flag, and an unchanged value returns early. The view's layout params are cast to
	 * FrameLayout params.
	 */
	public void setFullScreen(boolean fullScreen) {
		if (fullscreen == fullScreen) return;
		fullscreen = fullScreen;
		if (view != null && view.getParent() != null) {//if the view is already attached then adjust the view's bottom margin
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			if (params == null) return;
			params.bottomMargin = fullScreen ? 0 : controller.getActivity().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
			view.setLayoutParams(params);
		}
	}
	
	/**
	 * Returns true when the back key was used up by closing an open search. False lets the caller
	 * handle the back key.
	 */
	public boolean interceptBackButtonAction() {
		return titleSearchInfo != null && titleSearchInfo.closeSearchIfOpen(); //default implementation when not overridden
	}
	
	/**
	 * True when a visible close or back button exists. A button that is INVISIBLE or GONE does not
	 * count.
	 */
	public boolean canBeClosedWithBackButton() {
		return closeButton != null && closeButton.getVisibility() == View.VISIBLE ||
			   backButton  != null && backButton.getVisibility()  == View.VISIBLE;
	}
	
	public boolean isKilled() { return killed; }
	
	/**
	 * Marks the page dead, unregisters every listener recorded by the add methods from the
	 * controller it was added to, then kills the recorded resources. It is synchronized with the
	 * add methods, so no registration can happen in between. The lists are not cleared, so a
	 * second call repeats the removals.
	 */
	public synchronized void kill() {
		killed = true;
		for(MainActivityEventSource listener : activityListenerList) {
			controller.getActivity().removeActivityListener(listener);
		}
		
		for(SessionManagerListener listener : sessionManagerListenerList) {
			controller.getUserController().removeListener(listener);
		}

		for(ModelListener listener : modelListenerList) {
			controller.getAppComponents().removeModelListener(listener);
		}

		for(ScheduleListener listener : scheduleListenerList) {
			controller.getScheduleController().removeListener(listener);
		}

		for(OLLSettingsAdapter listener : settingsListenerList) {
			controller.getAppSettings().removeOLLSettingsListener(listener);
		}
		
		for (KillableResource r : killableResourceList) {
			r.kill();
		}
	}
	
	/**
	 * Registers the listener with the activity and records it for kill(). After kill the listener
	 * is silently ignored. Adding the same listener twice records it twice.
	 */
	public synchronized void addActivityListener(MainActivityEventSource listener) {
		if(!killed) {
			activityListenerList.add(listener);
			controller.getActivity().addActivityListener(listener);
		}
	}
	
	/**
	 * Same pattern as addActivityListener, but with the user controller.
	 */
	public synchronized void addSessionManagerListener(SessionManagerListener listener) {
		if(!killed) {
			sessionManagerListenerList.add(listener);
			controller.getUserController().addListener(listener);
		}
	}
	
	/**
	 * Same pattern, with the model listeners of the app components.
	 */
	public synchronized void addModelListener(ModelListener listener) {
		if(!killed) {
			modelListenerList.add(listener);
			controller.getAppComponents().addModelListener(listener);
		}
	}
	
	/**
	 * Same pattern, with the schedule controller.
	 */
	public synchronized void addScheduleListener(ScheduleListener listener) {
		if(!killed) {
			scheduleListenerList.add(listener);
			controller.getScheduleController().addListener(listener);
		}
	}
	
	/**
	 * Same pattern, with the app settings.
	 */
	public synchronized void addSettingsListener(OLLSettingsAdapter listener) {
		if(!killed) {
			settingsListenerList.add(listener);
			controller.getAppSettings().addOLLSettingsListener(listener);
		}
	}
	
	/**
	 * Null is ignored. A resource added after kill() is killed at once instead of being stored, so
	 * it never outlives the page.
	 */
	public synchronized void addKillableResource(@Nullable KillableResource r) {
		if (r == null) return;
		if (killed) r.kill();
		else killableResourceList.add(r);
	}
	
	/**
	 * Asks for the location permission with a prompt. The runnable runs once permission is
	 * granted; under the page monitor it does nothing if the page was killed in the meantime.
	 * Otherwise it requests location updates for the listener and prints any failure instead of
	 * throwing.
	 */
	protected void addLocationListener(LocationFinderListener locationListener, @Nullable final GoogleMap googleMap) {
		controller.getActivity().getPermissionHelper().requestWithPrompt(PermissionRequester.LOCATION, false, controller.isVisitorMode(), new Runnable() {
			@Override
			public void run() {
				synchronized(BasePage.this) {
					if (killed) return;
					if (googleMap != null) {
						@Nullable ActivityHelper activityHelper = null;
						activityHelper.setMyLocationOnReady(controller.getActivity(), googleMap);
					}
					
					try {
						controller.getActivity().getService().getLocationController().requestLocationUpdates(2, locationListener);
					} catch (Throwable t) { t.printStackTrace(); }
				}
			}
		}, null);
	}
	
	/**
	 * Pushes the given page onto the container from the UI thread, so it can be called from any
	 * thread.
	 */
	public final void openPage(BasePage page) {
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				parent.pushPage(page);
			}
		});
	}
	
	/**
	 * Removes this page and the pages above it, on the UI thread. If called during initComponents,
	 * it prints a stack trace and still posts the removal.
	 */
	public void closeSubPage() {
		if (isCallingInitComponents) {
			new RuntimeException("Attempting to close the page during initComponents! This will lead to buggy page behavior and you will not be able to close the page anymore!").printStackTrace();
		}
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override public void run() {
				parent.removePageAndSubPages(BasePage.this);
			}
		});
	}
	
	/**
	 * Closes the page first, then shows an API error when the code is non-null. A null code only
	 * closes the page.
	 */
	protected void closeSubPageWithHttpErrorCode(@Nullable Integer httpCode) {
		closeSubPageAsAutomaticAction();
		if (httpCode == null) return;
		controller.showApiError(httpCode);
	}
	
	/**
	 * If this page is on top, it closes the page and then logs an automatic-close analytics
	 * action, reading the analytics context before closing. Otherwise it closes the page without
	 * logging.
	 */
	protected void closeSubPageAsAutomaticAction() {
		if (mainView.getPagesContainer().getTopPage() == this) {//if this subpage is really the top page
			controller.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
				OLLAAppContext currentContext = getAnalyticsCurrentContext();
				closeSubPage();
				controller.dispatchRequest(controller.getActivity(), currentContext, OLLAAppAction.AUTOMATIC_PAGE_CLOSE, controller.getDefaultAnalyticsContext(), null);
			}});
		} else {//this subpage is not the top page
			closeSubPage();
		}
	}

	/**
	 * Uses removePage instead of removePageAndSubPages, posted to the UI thread.
	 */
	public void closeSubPageWithoutAnimation() {
		controller.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
			parent.removePage(BasePage.this);
		}});
	}
	
	@Nullable public TextView getTitleView() { return titleView; }
	
	/**
	 * Returns quietly if the dot is missing; the change is posted to the UI thread.
	 */
	public void setUnreadDotLeftVisible(boolean visible) {
		setViewVisible(controller, unreadDotLeftView, visible);
	}
	
	/**
	 * Only stores the string. A title already on screen is not updated, so call this before
	 * getView or use setTitleComponentText.
	 */
	public void setTitleString(String title) { titleString = title; }
	
	/**
	 * True only while getView runs initComponents. closeSubPage reads it.
	 */
	private boolean isCallingInitComponents = false;
	
	/**
	 * Colors the header container from the theme, sets the title text, keeps the wait view and
	 * wires the header buttons. getView calls this before initComponents.
	 */
	protected final void initCommonComponents(View view) {
		//set background color
		titleViewContainer = view.findViewById(R.id.component_header_container);
		if (titleViewContainer != null) {
			titleViewContainer.setBackgroundColor(ThemeUtils.getHeaderBackgroundColor(controller.getActivity()));
		}
		
		//set title text
		titleView = (TextView) view.findViewById(R.id.header_title_textview);
		if (titleView != null) {
			String t = getTitleString();
			if (t != null) titleView.setText(t);
		}
		
		View waitComponent = view.findViewById(R.id.page_wait_component);
		if (waitComponent != null) {
			waitView = waitComponent;
		}
		
		initHeaderButtons(view);
	}
	
	/**
	 * Each visibility setter goes through setViewVisible, so it does nothing when the layout lacks
	 * that button.
	 */
	protected void setMoreButtonVisible(boolean visible) {
		setViewVisible(controller, moreButton, visible);
	}
	
	protected void setInfoButtonVisible(boolean visible) {
		setViewVisible(controller, infoButton, visible);
	}
	
	protected void setAddButtonVisible(boolean visible) {
		setViewVisible(controller, addButton, visible);
	}
	
	/**
	 * Takes a raw View visibility, so INVISIBLE is possible here, unlike with the boolean setters.
	 */
	protected void setBackButtonVisibility(int visibility) {
		setViewVisible(controller, backButton, visibility);
	}
	
	protected void setEditButtonVisible(boolean visible) {
		setViewVisible(controller, editButton, visible);
	}
	
	public void setQRButtonVisible(boolean visible) {
		setViewVisible(controller, qrButton, visible);
	}
	
	public void setSecurityButtonVisible(boolean visible) {
		setViewVisible(controller, securityButton, visible);
	}
	
	protected void setSettingsButtonVisible(boolean visible) {
		setViewVisible(controller, settingsButton, visible);
	}
	
	protected void setValidateButtonVisible(boolean visible) {
		setViewVisible(controller, validateButton, visible);
	}
	
	protected void setSearchButtonVisible(boolean visible) {
		setViewVisible(controller, searchButton, visible);
	}
	
	/**
	 * Enables or disables the save button on the UI thread.
	 */
	protected void setValidateButtonEnabled(boolean enabled) {
		setViewEnabled(controller, validateButton, enabled);
	}
	
	/**
	 * Passes the URL, null included, to the round image view. It does nothing if the avatar image
	 * was not found, and it runs on the calling thread.
	 */
	public void setHeaderAvatarButtonImage(@Nullable String imageURL) {
		if (headerAvatarButtonImage == null) return;
		headerAvatarButtonImage.setBitmapUrl(imageURL);
	}
	
	/**
	 * Runs on the calling thread rather than posting, so call it from the UI thread.
	 */
	public void setHeaderAvatarButtonBadgeVisible(boolean visible) {
		if (headerAvatarButtonBadge == null) return;
		headerAvatarButtonBadge.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	protected void setRefreshButtonVisible(boolean visible) {
		setViewVisible(controller, refreshButton, visible);
	}
	
	public void setWaitViewVisible(boolean visible) {
		setViewVisible(controller, waitView, visible);
	}
	
	/**
	 * Posts the animation toggle to the UI thread; the toggle also disables the button while it
	 * spins.
	 */
	protected void setRefreshButtonAnimating(boolean animating) {
		controller.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
			setRefreshButtonAnimatingRun(animating);
		}});
	}
	
	/**
	 * Resolves the resource on the UI thread, then hands off to the string overload, which posts
	 * once more.
	 */
	protected final void setTitleComponentText(int titleResId) {
		controller.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
			setTitleComponentText(controller.getActivity().getResources().getText(titleResId).toString());
		}});
	}
	
	/**
	 * Returns early when there is no title view; the text itself is set on the UI thread.
	 */
	public final void setTitleComponentText(String title) {
		if (titleView == null) return;
		controller.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
			titleView.setText(title);
		}});
	}
	
	/**
	 * Replaces the theme color set in initCommonComponents.
	 */
	protected final void setTitleComponentBackgroundColor(int color) {
		if (titleViewContainer == null) return;
		controller.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
			titleViewContainer.setBackgroundColor(color);
		}});
	}
	
	/**
	 * Hook for subclasses: fill out with the notification types and IDs to cancel when the page is
	 * displayed.
	 */
	protected void getViewedNotification(List<Tuple2<NotificationType, Integer>> out) {}
	
	/**
	 * ID of the first body view, added after the header views in the traversal order. Null adds
	 * none.
	 */
	@IdRes @Nullable public Integer getAccTravFirstBodyViewId() { return null; }
	/**
	 * View that receives accessibility focus on display. Defaults to the header title.
	 */
	protected @IdRes int getAccFirstViewId() { return R.id.header_title_textview; }
	
	/**
	 * Builds the traversal order: visible header views in a fixed sequence from close and back
	 * through the avatar, then the optional first body view. It adds nothing when accessibility is
	 * off.
	 */
	protected void getAccTravOrderViewIds(@NonNull List<Integer> out) {
		if (!AccessibilityUtils.isAccessibilityEnabled()) return;
		
		addViewToInitAccTravOrder(out, closeButton);
		addViewToInitAccTravOrder(out, backButton);
		addViewToInitAccTravOrder(out, qrButton);
		addViewToInitAccTravOrder(out, securityButton);
		addViewToInitAccTravOrder(out, titleView);
		addViewToInitAccTravOrder(out, searchButton);
		addViewToInitAccTravOrder(out, validateButton);
		addViewToInitAccTravOrder(out, editButton);
		addViewToInitAccTravOrder(out, settingsButton);
		addViewToInitAccTravOrder(out, moreButton);
		addViewToInitAccTravOrder(out, addButton);
		addViewToInitAccTravOrder(out, infoButton);
		addViewToInitAccTravOrder(out, helpButton);
		addViewToInitAccTravOrder(out, refreshButton);
		addViewToInitAccTravOrder(out, filtersButton);
		addViewToInitAccTravOrder(out, headerAvatarButton);
		addViewToInitAccTravOrder(out, headerAvatarButtonImage);
		
		Integer firstViewId = getAccTravFirstBodyViewId();
		if (firstViewId != null) out.add(firstViewId);
	}
	
	/**
	 * Posts applyAccTravOrderRun to the UI thread.
	 */
	public final void applyAccTravOrder() {
		controller.getActivity().runOnUiThread(new Runnable() { @Override public void run() { applyAccTravOrderRun(); }});
	}
	
	/**
	 * Collects the IDs and sets them as the traversal order on the page root. It is skipped when
	 * accessibility is off.
	 */
	protected void applyAccTravOrderRun() {
		if (!AccessibilityUtils.isAccessibilityEnabled()) return;
		List<Integer> ids = new ArrayList<>();
		getAccTravOrderViewIds(ids);
		AccessibilityUtils.setTraversalOrder(view, Utils.toIntArray(ids));
	}
	
	/**
	 * Finds the focus target through this page's list of roots, so the view may be null if no root
	 * contains that ID.
	 */
	public void focusAccessibilityOnFirstView() {
		AccessibilityUtils.focusView(findViewById(getAccFirstViewId()), true);
	}
	
	/**
	 * Merges refresh requests. If a pass is running, a request only sets queued and returns, so
	 * many calls during one pass produce a single extra pass. For example, calls B and C made
	 * while pass A runs leave queued true once; after A, the post-action runs one more pass, then
	 * clears the in-progress flag.
	 */
	public void refreshUI() {
		synchronized (refreshUIMutex) {
			if (refreshUIInProgress) {
				refreshUIQueued = true;
				return;
			} else {
				refreshUIInProgress = true;
			}
		}

		// The post-action runs after refreshUIRun on the UI thread. Under the mutex, it keeps the
		// in-progress flag set and starts one more pass if a request was queued meanwhile, and
		// otherwise clears the flag. It passes
		// itself as the next post-action, so the loop continues until no request arrives during a
		// pass.
		refreshUIImpl(new Runnable() { @Override public void run() {
			boolean runRefreshUIAgain = false;
			synchronized (refreshUIMutex) {
				if (refreshUIQueued) {
					refreshUIQueued = false;
					runRefreshUIAgain = true;
				} else {
					refreshUIInProgress = false;
				}
			}
			if(runRefreshUIAgain) {
				refreshUIImpl(this);
			}
		}});
	}
	
	/**
	 * Runs refreshUIRun and then the post-action on the UI thread. An override must still call
	 * postAction once, or refreshUIInProgress stays set and every later refreshUI call is only
	 * queued.
	 */
	protected void refreshUIImpl(@NonNull final Runnable postAction) {
		controller.getActivity().runOnUiThread(new Runnable() { @Override public void run() {
			refreshUIRun();
			postAction.run();
		}});
	}
	
	/**
	 * Called on the UI thread from refreshUIImpl.
	 */
	protected void refreshUIRun() { /* Subclasses need to implement this as needed */ }
	
	/**
	 * Converts the padding from dp to pixels and keeps the other three sides as they were.
	 */
	@UiThread protected void setTitleViewPaddingRightDipRun(int padding) {
		if (titleView == null) return;
		titleView.setPadding(titleView.getPaddingLeft(), titleView.getPaddingTop(), ViewUtils.dpToPx(controller.getActivity(), padding), titleView.getPaddingBottom());
	}
	
	/**
	 * Adds a root for findViewById to search, such as a view outside the page layout. Null is
	 * ignored.
	 */
	protected void addViewToFindViewsById(@Nullable View v) {
		if (v == null) return;
		usedViewsToFindViewsById.add(v);
	}
	
	/**
	 * Searches each registered root in insertion order and returns the first match, cast unchecked
	 * to T, or null if no root matches. A wrong T throws ClassCastException at the caller's
	 * assignment.
	 */
	public <T extends View> T findViewById(@IdRes int id) {
		for (View v : usedViewsToFindViewsById) {
			View resultVew = v.findViewById(id);
			if (resultVew != null) {
				@SuppressWarnings("unchecked") T t = (T) resultVew;
				return t;
			}
		}
		return null;
	}
	
	/**
	 * Set this so the back key closes an open search before the page handles it.
	 */
	public void setTitleSearchInfo(SearchHeader titleSearchInfo) { this.titleSearchInfo = titleSearchInfo; }
	
}
