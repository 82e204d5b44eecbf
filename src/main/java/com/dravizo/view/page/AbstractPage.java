package com.dravizo.view.page;

import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.dravizo.OLLAndroidUtils;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.androidutils.view.uicomponents.OLLTextView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.map.LocationFinderListener;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.controller.service.session.listener.OLLSessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsListener;
import com.dravizo.model.listener.OLLModelListener;
import com.dravizo.utils.Killable;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewPagesContainer;
import com.dravizo.view.PageFactory;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The base page class, all UI classes extend this
 */
public abstract class AbstractPage {


	public static final long PAGE_ANIMATION_DURATION = 300;

	protected static final int ANIMATION_NONE = -1;

	public static final int ANIMATION_BOTH_PAGES_SLIDE_LEFT = 0;
	public static final int ANIMATION_BOTH_PAGES_SLIDE_RIGHT = 1;
	public static final int ANIMATION_TOP_PAGE_SLIDES_UP = 2;
	public static final int ANIMATION_TOP_PAGE_SLIDES_DOWN = 3;
	public static final int ANIMATION_TOP_PAGE_FADE = 4;


	//the controller of the app
	protected final OLLController controller;

	//the manager of this page
	protected final MainViewPagesContainer parent;

	//the initial page params this page was created with (can be null)
	private final PageFactory.AbstractPageParams pageInitialParams;

	//the view where this page is
	protected final MainView mainView;

	//the title text view
	private TextView titleView;

	//the container view of the page title (usually the title bar)
	private View titleViewContainer;

	//the wait view of this page
	private View waitView;

	//the back and close buttons
	private View backButton;
	private View closeButton;

	//the search button
	private View searchButton;

	//the settings and security button
	private View settingsButton;
	private View securityButton;

	//the validate button
	private View validateButton;

	//the edit button
	private View editButton;

	//context button
	private View contextButton;

	//header add Button
	private View addButton;

	//unread dot text view
	private OLLTextView unreadDotLeft;
	private OLLTextView unreadDotRight;

	//refresh button image
	private OLLIconButton refreshButton;

	protected View view = null;
	private boolean fullscreen = false;

	private String titleString = null;

	//If a UI refresh is in progress
	private boolean refreshUIInProgress = false;
	//If the ui needs to be refreshed after the current refresh
	private boolean refreshUIQueued = false;
	//Mutex use to lock before updating the two booleans above
	private final Object refreshUIMutex = new Object();
	
	//If page is in initComponents being called
	private boolean isCallingInitComponents = false;

	//The avatar button view if there is one, which can be null
	private WebRoundImageView headerAvatarButtonImage;

	private View qrButton;

	private UITitleSearchInfo titleSearchInfo = null;
	
	protected boolean killed = false;
	
	@NonNull
	private final List<View> usedViewsToFindViewsById = new ArrayList<>();

	private final List<OLLActivityListener> activityListenerList;
	private final List<OLLSessionManagerListener> sessionManagerListenerList;
	private final List<OLLModelListener> modelListenerList;
	private final List<OLLScheduleListener> scheduleListenerList;
	private final List<OLLSettingsListener> settingsListenerList;
	private final List<Killable> killableResourceList;
	
	/**
	 * Creates the main page
	 *
	 * @param _mainView
	 */
	AbstractPage(@NonNull MainView _mainView) {
		this(_mainView, null);
	}

	/**
	 * Creates the page with initial params
	 *
	 * @param _mainView
	 * @param _pageInitialParams
	 */
	AbstractPage(@NonNull MainView _mainView, PageFactory.AbstractPageParams _pageInitialParams) {
		super();
		
		this.pageInitialParams = _pageInitialParams;
		
		this.mainView = _mainView;
		this.controller = this.mainView.getController();
		this.parent = this.mainView.getPagesContainer();
		
		this.activityListenerList = new ArrayList<>();
		this.sessionManagerListenerList = new ArrayList<>();
		this.modelListenerList = new ArrayList<>();
		this.scheduleListenerList = new ArrayList<>();
		this.settingsListenerList = new ArrayList<>();
		this.killableResourceList = new ArrayList<>();
	}
	
	
	
	/**
	 * Hides the notification with the associated page that was just open if there is one
	 */
	private void hideViewedNotification() {
		// Subclasses fill the list with (tag, id) pairs, and each listed notification is hidden
		// once the page is displayed.
		List<Tuple2NN<NotificationsTag, Integer>> list = new ArrayList<>();
		getViewedNotification(list);
		for(Tuple2NN<NotificationsTag, Integer> nn : list) {
			NotificationsTag tag = nn.get1();
			Integer id = nn.get2();
			OLLNotificationsManager.hideNotification(
					controller.getMainActivity().getService(),
					tag.name(),
					id);
		}
	}

	/**
	 * Finds all the header components
	 * 
	 * @param _view
	 */
	private void initHeaderButtonListeners(final View _view) {
		this.backButton = _view.findViewById(R.id.header_back_button);
		if(this.backButton != null){
			this.backButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionBackButton(_callback);
				}
			});
		}

		this.closeButton = _view.findViewById(R.id.header_close_button);
		if(this.closeButton != null){
			this.closeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionCloseButton(_callback);
				}
			});
		}

		this.editButton = _view.findViewById(R.id.header_edit_button);
		if(this.editButton != null){
			this.editButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EDIT_HEADER_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionEditButton(_callback);
				}
			});
		}

		this.settingsButton = _view.findViewById(R.id.header_settings_button);
		if(this.settingsButton != null){
			this.settingsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SETTINGS_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionSettingsButton(_callback);
				}
			});
		}

		this.validateButton = _view.findViewById(R.id.header_validate_button);
		if(this.validateButton != null){
			this.validateButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SAVE_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionValidateButton(_callback);
				}
			});
		}

		this.contextButton = _view.findViewById(R.id.header_context_button);
		if(this.contextButton != null) {
			this.contextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.MORE_OPTIONS_TOP) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionContextButton(_callback);
				}
			});
		}

		this.searchButton = _view.findViewById(R.id.header_search_button);
		if(this.searchButton != null) {
			this.searchButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SEARCH_HEADER_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionSearchButton(_callback);
				}
			});
		}

		this.addButton = _view.findViewById(R.id.header_add_button);
		if(this.addButton != null) {
			this.addButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_BUTTON) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionAddButton(_callback);
				}
			});
		}

		View helpButton = _view.findViewById(R.id.header_help_button);
		if(helpButton != null) {
			helpButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HELP) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionHelpButton(_callback);
				}
			});
		}

		View skipButton = _view.findViewById(R.id.header_skip_text_button);
		if(skipButton != null) {
			skipButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SKIP) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionSkipTextButton(_callback);
				}
			});
		}

		this.unreadDotLeft = (OLLTextView) _view.findViewById(R.id.header_unread_dot_left);
		this.unreadDotRight = (OLLTextView) _view.findViewById(R.id.header_unread_dot_right);

		this.qrButton = _view.findViewById(R.id.header_qr_button);
		if(this.qrButton != null) {
			this.qrButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_QR) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionQRButton(_callback);
				}
			});
		}

		this.securityButton = _view.findViewById(R.id.header_security_button);
		if(this.securityButton != null) {
			this.securityButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_SECURITY) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionSecurityButton(_callback);
				}
			});
		}

		ViewGroup avatarButton = (ViewGroup) _view.findViewById(R.id.header_avatar_button);
		//the first child is the avatar image
		if(avatarButton != null && avatarButton.getChildCount() > 0){
			avatarButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_AVATAR) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionAvatarButton(_callback);
				}
			});
			// If the layout has no avatar button, this stays null and setHeaderAvatarButtonImage
			// does nothing.
			this.headerAvatarButtonImage = (WebRoundImageView) avatarButton.getChildAt(0);
		}

		this.refreshButton = (OLLIconButton) _view.findViewById(R.id.header_refresh_button);
		if(this.refreshButton != null) {
			this.refreshButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.HEADER_REFRESH) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
					actionRefreshButton(_callback);
				}
			});
		}
	}


	/**
	 * Sets the unread counter number for a particular header tv
	 *
	 * @param _counterView the counter
	 * @param _value       the value to show
	 */
	private void setCounterViewValue(@Nullable final OLLTextView _counterView, final int _value) {
		if(_counterView == null) {
			return;
		}

		// Zero or negative counts hide the dot without changing its text; only positive counts
		// update the text.
		final boolean visible = (_value > 0);
		if(visible) {
			controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					_counterView.setText(
							AndroidUtils.getUnreadCounter2DigitStrings(_value)
					);
				}
			});
		}

		// Visibility is posted to the UI thread separately from the text update. Both are queued
		// in call order, so the text is set before the dot is shown.
		setViewVisible(controller, _counterView, visible);
	}
	@UiThread
	private void setRefreshButtonAnimatingRun(boolean _animating) {
		if(this.refreshButton == null) {
			return;
		}
		this.refreshButton.setEnabled(!_animating);
		this.refreshButton.setRotateAnimationOn(_animating);
	}

	private static void setViewEnabled(
			@NonNull
			final OLLController controller,

			@Nullable
			final View _view,

			final boolean _enabled
	) {
		if(_view == null) {
			return;
		}
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_view.setEnabled(_enabled);
			}
		});
	}

	/**
	 * Every header setter tolerates a missing view, because each layout includes only some header
	 * buttons.
	 */
	private static void setViewVisible(
			@NonNull
			final OLLController controller,

			@Nullable
			final View _view,

			final int _visibility
	){
		if(_view == null){
			return;
		}
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_view.setVisibility(_visibility);
			}
		});
	}

	private static void setViewVisible(
			@NonNull
			OLLController _controller,

			@Nullable
			View _view,

			boolean _visible
	) {
		// Hiding uses GONE rather than INVISIBLE, so hidden header buttons give up their space in
		// the layout.
		setViewVisible(_controller, _view, _visible ? View.VISIBLE : View.GONE);
	}



	/**
	 * @param _callback
	 */
	protected void actionAddButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 * Call when the avatar button is clicked
	 * 
	 * @param _callback
	 */
	protected void actionAvatarButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 * @param _callback
	 */
	void actionBackButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 *
	 * @param _callback
	 */
	void actionCloseButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 * Called when the more options is pressed
	 *
	 * @param _callback
	 */
	protected void actionContextButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 * @param _callback
	 */
	protected void actionEditButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	protected void actionHelpButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 * @param _callback
	 */
	protected void actionQRButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 * Called when the refresh button is pressed
	 *
	 * @param _callback
	 */
	protected void actionRefreshButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 * @param _callback
	 */
	protected void actionSearchButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 * @param _callback
	 */
	protected void actionSecurityButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 * @param _callback
	 */
	protected void actionSettingsButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}
	
	protected void actionSkipTextButton(@SuppressWarnings("unused") OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}

	/**
	 * @param _callback
	 */
	protected void actionValidateButton(OLLAUIActionListenerCallback _callback) {
		//default implementation (empty method), should be override to add behavior
	}




	public synchronized void addActivityListener(OLLActivityListener _listener) {
		if(!killed) {
			this.activityListenerList.add(_listener);
			controller.getMainActivity().addOLLActivityListener(_listener);
		}
	}
	
	public synchronized void addKillableResource(@Nullable Killable _killable) {
		if(_killable == null) {
			return;
		}
		// A resource handed to an already killed page is killed at once, so it cannot outlive the
		// page.
		if(killed) {
			_killable.kill();
		} else {
			this.killableResourceList.add(_killable);
		}
	}

	/**
	 * Utility method to add location listener for the page
	 * 
	 * @param _locationGetter
	 * @param _googleMap can be null
	 */
	protected void addLocationListener(final LocationFinderListener _locationGetter, @Nullable final GoogleMap _googleMap) {
		// Location updates are requested at interval 2 through the map manager. Any failure in
		// that request is printed and swallowed, so the page keeps working without location.
		controller.getMainActivity().getPermissionsManager().runActionWithPermission(1, false, new Runnable() {
			@Override
			public void run() {
				// The permission callback may run after the page was killed. Taking the page lock
				// and checking killed prevents location updates from being requested for a dead
				// page.
				synchronized (AbstractPage.this) {
					if(AbstractPage.this.killed) {
						return;
					}
					if(_googleMap != null) {
						OLLAndroidUtils.enableGoogleMapLocation(AbstractPage.this.controller.getMainActivity(), _googleMap);
					}
					try {
						AbstractPage.this.controller.getMainActivity().getService().getMapManager().requestLocationUpdates(
								2, _locationGetter);
					} catch (Throwable e1) {
						e1.printStackTrace();
					}
				}
			}
		}, null);
	}

	public synchronized void addModelListener(OLLModelListener _listener) {
		if(!killed) {
			this.modelListenerList.add(_listener);
			controller.getModel().addOLLModelListener(_listener);
		}
	}

	public synchronized void addScheduleListener(OLLScheduleListener _listener) {
		if(!killed) {
			this.scheduleListenerList.add(_listener);
			controller.getScheduleManager().addScheduleListener(_listener);
		}
	}
	public synchronized void addSessionManagerListener(OLLSessionManagerListener _listener) {
		if(!killed) {
			this.sessionManagerListenerList.add(_listener);
			controller.getSessionManager().addSessionManagerListener(_listener);
		}
	}
	public synchronized void addSettingsListener(OLLSettingsListener _listener) {
		if(!killed) {
			this.settingsListenerList.add(_listener);
			controller.getSettingsManager().addOLLSettingsListener(_listener);
		}
	}

	protected void addViewToFindViewsById(@Nullable View _view) {
		if(_view == null) {
			return;
		}
		usedViewsToFindViewsById.add(_view);
	}



	/**
	 * Applies the soft input mode of this page to the main activity window
	 */
	public final void applySoftInputMode() {
		controller.getMainActivity().getWindow().setSoftInputMode(getSoftInputMode());
	}

	/**
	 * @return true if the page can be closed with back button, false if not
	 */
	public boolean canBeClosedWithBackButton() {
		// Back closes the page only while its close or back button is actually visible. The button
		// merely existing in the layout is not enough.
		return (closeButton != null && closeButton.getVisibility() == View.VISIBLE)
				|| (backButton != null && backButton.getVisibility() == View.VISIBLE);
	}

	/**
	 * @return the analytics context of this page
	 */
	@NonNull
	public abstract OLLAAppContext getAnalyticsCurrentContext();

	/**
	 * Call to close a page
	 */
	public void closeSubPage() {
		// Closing during initComponents only prints a stack trace; the close request is still
		// posted to the UI thread.
		if(isCallingInitComponents) {
			new RuntimeException("Attempting to close the page during initComponents! This will lead to buggy page behavior and you will not be able to close the page anymore!").printStackTrace();
		}

		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractPage.this.parent.closeSubPage(AbstractPage.this);
			}
		});
	}

	/**
	 * Closes a page due to a network error
	 * <p>
	 * If the http error code is 404, it will display a message ("This is no longer available")
	 *
	 * @param httpErrorCode
	 */
	protected void closeSubPageWithHttpErrorCode(@Nullable Integer httpErrorCode) {
		closeSubPage();
		//if error code is not available, do nothing
		if(httpErrorCode == null) {
			return;
		}
		//if error code is 404, show a "This is no longer available"
		if(httpErrorCode == 404) {
			// The page is closed for any error code, but a message is shown only for 404.
			AndroidUtils.showShortToastMessage(controller.getMainActivity(), R.string.error_message_content_no_longer_available);
		}
	}

	/**
	 * Call to close a page without animation
	 */

	public void closeSubPageWithoutAnimation() {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractPage.this.parent.closeSubPageWithoutAnimation(AbstractPage.this);
			}
		});
	}

	/**
	 * Roughly equivalent to View.findViewById, but also
	 * includes the views shown as dialog on this page
	 *
	 * @param viewID
	 * @return the view with the given ID, null if there is none
	 */
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(@IdRes int viewID) {
		// Views are searched in the order they were added, with the page view first, and the first
		// match wins.
		for(View view : usedViewsToFindViewsById) {
			View foundView = view.findViewById(viewID);
			if(foundView != null) {
				return (T) foundView;
			}
		}
		return null;
	}


	/**
	 * @return the layout id of the page
	 */
	protected abstract int getLayoutID();

	public MultiPaneMode getMultiPaneMode() {
		return MultiPaneMode.NONE;
	}

	/**
	 * @return the kind of slide animation to use when this page slides up
	 */
	public int getInAnimation() {
		// The animation choice depends only on whether the layout has a back button. Pages with
		// one fade in and out; pages without one slide vertically.
		if(backButton == null) {
			return AbstractPage.ANIMATION_TOP_PAGE_SLIDES_UP;
		} else {
			return AbstractPage.ANIMATION_TOP_PAGE_FADE;
		}
	}
	
	/**
	 * @return the initial page params this page was created with (can be null)
	 */
	public PageFactory.AbstractPageParams getPageParams() {
		return pageInitialParams;
	}
	
	/**
	 * @return the kind of slide animation to use when this page slides down
	 */
	public int getOutAnimation() {
		if(backButton == null) {
			return AbstractPage.ANIMATION_TOP_PAGE_SLIDES_DOWN;
		} else {
			return AbstractPage.ANIMATION_TOP_PAGE_FADE;
		}
	}

	/**
	 * This is used to check for duplicate pages
	 *
	 * This default implementation will work for pages without arguments
	 *
	 * Pages with arguments should ideally implement this method
	 * 
	 * @return a page unique ID
	 */
	public String getPageUniqueID() {
		// Pages that share a layout get the same id, so pages with arguments need their own
		// override to avoid being treated as duplicates.
		return Integer.toString(getLayoutID());
	}

	/**
	 * Should return the soft input mode of the page
	 * <p>
	 * Should be override if there should be something other than adjust resize
	 *
	 * @return the soft input mode
	 */
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
	}

	
	@ColorInt
	protected int getSystemBarColor() {
		return AndroidUtils.getColor(controller.getMainActivity(), R.color.app_system_status_bar_background_color);
	}

	protected String getTitleString() {
		//if title not manually set
		if(this.titleString == null) {
			//Title string can be null, or fetched from resource
			int titleStringResId = getTitleStringResId();
			// A resource id of -1 means "no title", and the title text is left as laid out.
			if(titleStringResId == -1) {
				return null;
			} else {
				return view.getContext().getString(titleStringResId);
			}
		}
		return this.titleString;
	}

	protected int getTitleStringResId() {
		return -1;
	}

	@Nullable
	public TextView getTitleView() {
		return titleView;
	}

	/**
	 * @return the view of the page, inflated and initialized on first call
	 */
	public final View getView() {
		// The view is inflated once, on first call. It is registered for findViewById before
		// initComponents runs, so subclasses can look up their own ids there.
		if(view == null) {
			view = controller.getMainActivity().getLayoutInflater().inflate(getLayoutID(), null);
			usedViewsToFindViewsById.add(view);
			// This flag lets closeSubPage detect a close requested during initComponents. The flag
			// is not reset if initComponents throws.
			isCallingInitComponents = true;
			// Common header wiring runs before initComponents. Subclasses can therefore rely on
			// titleView, the header buttons and waitView already being looked up.
			initCommonComponents(view);
			initComponents(view);
			isCallingInitComponents = false;

			//set a dummy intercepting click listener on the page view
			AndroidUtils.createDummyInterceptingClickListener(view);
		}
		return view;
	}
	
	protected void getViewedNotification(@SuppressWarnings("unused") List<Tuple2NN<NotificationsTag, Integer>> list) {
		//default implementation: nothing
	}

	protected final void initCommonComponents(View _view) {
		this.titleViewContainer = _view.findViewById(R.id.component_header_container);
		if(this.titleViewContainer != null) {
			titleViewContainer.setBackgroundColor(AppBranding.getBrandingColorForTitleBar(controller.getMainActivity()));
		}

		//once done, initialize the title string
		titleView = (TextView) _view.findViewById(R.id.header_title_textview);
		if(titleView != null) {
			// getTitleString reads the view's context, so it must only be called after view is
			// set. That is the case here, since getView assigns view first.
			final String actualTitleString = getTitleString();
			if(actualTitleString != null) {
				titleView.setText(actualTitleString);
			}
		}

		View pageWaitView = _view.findViewById(R.id.page_wait_component);
		if(pageWaitView != null) {
			waitView = pageWaitView;
		}


		initHeaderButtonListeners(_view);

	}
	/**
	 * This method is called when the page view is first created, UI component initialization logic and such should go here
	 * 
	 * @param _view
	 */
	protected abstract void initComponents(View _view);


	/**
	 * @return true if the page intercepted the back button, false if it did not
	 */
	public boolean interceptBackButtonAction() {
		// An active title search gets the first chance to consume the back button.
		if(titleSearchInfo != null && titleSearchInfo.interceptBackButtonAction()) {
			return true;
		}
		return false;
	}



	/**
	 * @return true if the page wants to take the full screen, false if it only want to take the area above the tabar
	 */
	public boolean isFullScreen() {
		// Any layout with a close button is always treated as full screen, whatever setFullScreen
		// was given.
		return fullscreen || closeButton != null;
	}


	/**
	 * a full screen page is considered to overrides multi pane if
	 *  (1) it is fullscreen and 
	 *  (2) it is fullscreen overrides multi pane
	 * @return isFullScreen() && isFullScreenOverrideMultiPane
	 */
	public final boolean isFullScreenAndOverridesMultiPane() {
		return isFullScreen() && isFullScreenOverridesMultiPane();
	}
	

	/**
	 * Override to tell that the page overrides the current multi pane page
	 * 
	 * @return true if the page overrides the current multi pane page if there is one
	 */
	protected boolean isFullScreenOverridesMultiPane() {
		return false;
	}
	
	public boolean isKilled() {
		return killed;
	}
	
	/**
	 * @return true if the page system bar background is light, thus making the system bar text dark,
	 * false if the page system bar background is dark, thus making the system bar text light
	 */
	protected boolean isSystemBarColorLight() {
		return true;
	}

	/**
	 * @return true if the page is transparent, meaning the next page should be shown just below
	 */
	public boolean isTransparent() {
		return false;
	}

	/**
	 * Should be called when we are sure that no new listeners will be added.
	 * This will clean the listeners added to the model, session manager and main activity
	 */
	public synchronized void kill() {
		// The flag is set before the lists are walked, and every add method checks it while
		// holding the same lock. So no listener can be registered after its list has been drained
		// here.
		this.killed = true;
		
		for(OLLActivityListener listener : activityListenerList) {
			controller.getMainActivity().removeOLLActivityListener(listener);
		}
		for(OLLSessionManagerListener listener : sessionManagerListenerList) {
			controller.getSessionManager().removeSessionManagerListener(listener);
		}
		for(OLLModelListener listener : this.modelListenerList) {
			controller.getModel().removeOLLModelListener(listener);
		}
		for(OLLScheduleListener listener : scheduleListenerList) {
			controller.getScheduleManager().removeScheduleListener(listener);
		}
		for(OLLSettingsListener listener : settingsListenerList) {
			controller.getSettingsManager().removeOLLSettingsListener(listener);
		}
		// Killables added after kill() are killed immediately by addKillableResource instead of
		// being stored. Every resource is therefore killed exactly once, whichever side of kill()
		// it arrives on.
		for(Killable killable : killableResourceList) {
			killable.kill();
		}
	}
	
	/**
	 * Open a page to the current page
	 */
	public final void openPage(final AbstractPage _page) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractPage.this.parent.openPage(_page);
			}
		});
	}

	/**
	 * Refreshes the UI of the page
	 */
	public void refreshUI() {
		//this is allowed to run only once at a time, queuing the next call if necessary
		synchronized (this.refreshUIMutex) {
			// While a refresh is running, later calls only set the queued flag and return. Two
			// calls arriving mid-refresh cause one extra pass, not two.
			if (refreshUIInProgress) {
				//queue up another refresh
				this.refreshUIQueued = true;
				return;
			}
			this.refreshUIInProgress = true;
		}
		//do the ui refresh
		refreshUIImpl(new Runnable() {
			@Override
			public void run() {
				boolean needToRefreshUIAgain = false;
				// The flags are read and reset under the mutex. The in-progress flag stays set
				// while a follow-up refresh runs, so a refreshUI call made meanwhile is queued
				// and starts no pass of its own.
				synchronized (AbstractPage.this.refreshUIMutex) {
					if(AbstractPage.this.refreshUIQueued) {
						AbstractPage.this.refreshUIQueued = false;
						needToRefreshUIAgain = true;
					} else {
						AbstractPage.this.refreshUIInProgress = false;
					}
				}
				//if we need to refresh UI again, do so
				if(needToRefreshUIAgain) {
					refreshUIImpl(this);
				}
			}
		});
	}

	/**
	 * Performs the UI refresh
	 * 
	 * @param _refreshEndRunnable to run when the ui refresh is over
	 */
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {
		//by default we always run it in ui thread, because children will always access UI components anyways
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The end runnable runs after refreshUIRun on the same UI-thread task. If
				// refreshUIRun throws, the in-progress flag is never cleared.
				refreshUIRun();
				_refreshEndRunnable.run();
			}
		});
	}

	protected void refreshUIRun() {
		//nothing by default
	}

	protected void setAddButtonVisible(boolean _visible) {
		setViewVisible(controller, this.addButton, _visible);
	}

	protected void setBackButtonVisibility(int _visibility) {
		setViewVisible(controller, this.backButton, _visibility);
	}

	protected void setContextButtonVisible(boolean _visible) {
		setViewVisible(controller, this.contextButton, _visible);
	}

	protected void setEditButtonVisible(boolean _visible) {
		setViewVisible(controller, this.editButton, _visible);
	}

	/**
	 * Defines if the page wants to take the full screen, or start just above the tab bar
	 *
	 * Default value is false
	 *
	 * @param _fullscreen
	 */
	public void setFullScreen(boolean _fullscreen) {
		if(this.fullscreen == _fullscreen) {
			return;
		}
		this.fullscreen = _fullscreen;
		// The margin is adjusted only once the view is attached. Before that, only the flag is
		// stored, and the container is expected to apply it.
		if(view != null && view.getParent() != null) {
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
			if(params == null) {
				return;
			}
			//making the margin 0 when the page is fullscreen, and making it the tabs container height otherwise
			params.bottomMargin = _fullscreen ? 0 : controller.getMainActivity().getResources().getDimensionPixelSize(R.dimen.main_view_tabs_container_height);
			view.setLayoutParams(params);
		}
	}

	public void setHeaderAvatarButtonImage(@Nullable String bitmapUrl) {
		if(this.headerAvatarButtonImage == null){
			return;
		}
		
		this.headerAvatarButtonImage.setBitmapUrl(bitmapUrl);
	}

	public void setQRButtonVisible(boolean _visible) {
		setViewVisible(controller, this.qrButton, _visible);
	}

	/**
	 * @param _animating
	 */
	protected void setRefreshButtonAnimating(final boolean _animating) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setRefreshButtonAnimatingRun(_animating);
			}
		});

	}

	protected void setRefreshButtonVisible(boolean _visible) {
		setViewVisible(controller, this.refreshButton, _visible);
	}

	protected void setSearchButtonVisible(boolean _visible) {
		setViewVisible(controller, this.searchButton, _visible);
	}

	public void setSecurityButtonVisible(boolean _visible) {
		setViewVisible(controller, this.securityButton, _visible);
	}

	protected void setSettingsButtonVisible(boolean _visible) {
		setViewVisible(controller, this.settingsButton, _visible);
	}

	protected final void setTitleComponentBackgroundColor(final int _backgroundColor) {
		if (this.titleViewContainer == null) {
			return;
		}
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractPage.this.titleViewContainer.setBackgroundColor(_backgroundColor);
			}
		});
	}
	/**
	 * This resolves the string on the UI thread, then posts the text update again through the
	 * String overload.
	 */
	protected final void setTitleComponentText(final int _titleResId) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setTitleComponentText(AbstractPage.this.controller.getMainActivity().getResources().getText(_titleResId).toString());
			}
		});
	}
	public final void setTitleComponentText(final String _text) {
		// The null check runs on the calling thread, before the update is posted. A title view
		// that is assigned later is not picked up by this call.
		if (this.titleView == null) {
			return;
		}
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				AbstractPage.this.titleView.setText(_text);
			}
		});
	}

	public void setTitleSearchInfo(UITitleSearchInfo titleSearchInfo) {
		this.titleSearchInfo = titleSearchInfo;
	}

	/**
	 * Set the title string to be used to display the title. When set, it is
	 * used instead of the title string resource
	 * 
	 * @param titleString
	 */
	public void setTitleString(String titleString) {
		this.titleString = titleString;
	}

	/**
	 * Sets the value of the first unread counter in the top menu
	 * @param value
	 */
	protected void setUnreadDotLeftCounter(int value) {
		setCounterViewValue(this.unreadDotLeft, value);
	}

	/**
	 * sets the value of the second unread counter in the top menu
	 * @param value
	 */
	protected void setUnreadDotRightCounter(int value) {
		setCounterViewValue(this.unreadDotRight, value);
	}

	/**
	 * Sets if the validate button is enabled, must be called only when validate button is visible
	 * @param _enabled
	 */
	protected void setValidateButtonEnabled(boolean _enabled) {
		setViewEnabled(controller, this.validateButton, _enabled);
	}

	/**
	 * Sets the visibility of the validate view
	 *
	 * @param _visible
	 */
	protected void setValidateButtonVisible(boolean _visible) {
		setViewVisible(controller, this.validateButton, _visible);
	}

	/**
	 * 
	 * @param _visible
	 */
	public void setWaitViewVisible(boolean _visible) {
		setViewVisible(controller, waitView, _visible);
	}

	/**
	 * called when the view is added to the open pages container
	 */
	public void viewAdded() {
		//default: do nothing
	}
	/**
	 * Called after the removal animation of this view is over
	 */
	public void viewAnimationRemovalOver() {
		//default: do nothing
	}
	/**
	 * Called when the page is displayed
	 */
	public void viewDisplayed() {
		//hiding the notifications related to this page
		hideViewedNotification();

		// The status bar color and light-status-bar flag are only set on M and above. On older
		// versions, getSystemBarColor and isSystemBarColorLight have no effect.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			//set the status bar color
			Window window = controller.getMainActivity().getWindow();
			window.setStatusBarColor(getSystemBarColor());
			// Passing 0 here clears all other system UI visibility flags, not just the
			// light-status-bar flag.
			window.getDecorView().setSystemUiVisibility(isSystemBarColorLight() ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
		}
	}

	/**
	 * Called when the page view is removed
	 */
	public void viewRemoved() {
		//hide the keyboard
		AndroidUtils.hideSoftKeyboard(controller.getMainActivity(), view);
	}

	/**
	 * Declares how a page interacts with the multi-pane layout. Pages return NONE unless they
	 * override getMultiPaneMode.
	 */
	public enum MultiPaneMode {
		NONE,
		ALWAYS,
		ON_SUBPAGE_OPEN,
	}
}
