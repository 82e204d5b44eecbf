/*
 * Shows a user's link to one academic integration and lets them connect it, start a data sync,
 * open the account details and open the current term. initComponents builds the rows and click
 * listeners, registers a model listener and calls refreshUI. refreshUIImpl then loads every
 * calendar from the local database and hands the list to refreshUIRun on the UI thread, which
 * picks the current term and shows or hides rows from the account and per-kind sync statuses.
 * While any sync status is 2, refreshUIRun posts a delayed PageRefreshHandler message that
 * restarts the account sync. Connecting goes through IntegrationAuth.performIntegrationAuth and
 * then configureAcademicAccount, and showErrorMessage turns failures into dialogs; initComponents
 * must run before refreshUIRun, because refreshUIRun dereferences the view holders it creates.
 */
package com.dravizo.view.page.integration;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.RowLayout;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.integration.IntegrationAuth;
import com.dravizo.view.page.schedule.subpage.calendars.TermSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

/**
 * Sub-page for a single integration, built around the AcademicAccountInfo and IntegrationData
 * given to its constructor.
 */
public class IntegrationConfigSubPage extends AbstractSubPage {
	
	/**
	 * Delay passed to runHandleMessageWithDelay between two sync-status polls while a sync is at
	 * status 2.
	 */
	private static final long SYNC_STATUS_REFRESH_INTERVAL = 3000;
	
	@NonNull
	private final IntegrationData integrationData;

	@NonNull
	private final AcademicAccountInfo academicAccountInfo;

	/**
	 * Created in the constructor with this page; only refreshUIRun ever posts its delayed message.
	 */
	private final MainActivity.OLLHandler<IntegrationConfigSubPage> startSyncStatusUpdateHandler;

	/**
	 * First calendar of type 10 whose active window contains the current time. It is recomputed on
	 * every refresh and is null when no such calendar exists, which hides the current-term row.
	 */
	@Nullable
	private UserCalendar currentTerm = null;
	
	/**
	 * Every type-10 calendar in the order the local database returned them, passed to TermSubPage.
	 * It is cleared and refilled on each refresh rather than replaced, so the field can stay
	 * final.
	 */
	@NonNull
	private final List<UserCalendar> currentTermList = new ArrayList<>();

	/**
	 * Makes sure the immediate sync restart in refreshUIRun happens at most once per page
	 * instance; later restarts come only from the delayed handler.
	 */
	private boolean firstUpdateDone = false;

	/**
	 * Sign-in block, shown only while the account info has no AcademicAccount.
	 */
	private IntegrationSignInHeader integrationSignInHeader;

	/**
	 * Handler for the sync-data row. refreshUIRun attaches it only when all three status rows
	 * report that a sync can be offered, and removes it otherwise.
	 */
	private OLLAOnClickListener syncActionClickListener;

	/**
	 * Constructor
	 * @param _mainView the main view
	 * @param _academicAccountInfo the academic account info for this integration
	 * @param _integrationData the integration data
	 */
	public IntegrationConfigSubPage(MainView _mainView,
			@NonNull AcademicAccountInfo _academicAccountInfo,
			@NonNull IntegrationData _integrationData) {
		super(_mainView);
		this.academicAccountInfo = _academicAccountInfo;
		this.integrationData = _integrationData;

		// The handler receives the page itself, and handleMessage reads it back with
		// weakReference.get().
		this.startSyncStatusUpdateHandler = new PageRefreshHandler(this);
	}


	/**
	 * Page handler
	 */
	private static class PageRefreshHandler extends MainActivity.OLLHandler<IntegrationConfigSubPage> {
		/**
		 * Being a static nested class, the handler holds no implicit reference to the page; it
		 * reaches the page only through the base class's reference.
		 */
		PageRefreshHandler(IntegrationConfigSubPage _weakReference) {
			super(_weakReference);
		}

		@Override
		public void handleMessage(Message msg) {
			// A null page or a killed page makes the message a no-op, so a late message after the
			// page is gone does nothing.
			IntegrationConfigSubPage p = this.weakReference.get();
			if ((p != null) && !p.killed) {
				// The restart happens only while at least one of the user, event or course
				// statuses is still 2. The next poll is not scheduled here: it depends on another
				// refreshUIRun call seeing status 2 again.
				if ((p.academicAccountInfo.getSyncStatusForUser() == 2) ||
					(p.academicAccountInfo.getSyncStatusForEvents() == 2) ||
					(p.academicAccountInfo.getSyncStatusForCourses() == 2)) {
					p.academicAccountInfo.startAcademicAccountSync(null);
				}
			}
		}
	}


	/**
	 * Actions with account
	 */
	private void accountButtonAction() {
		// Account details open only for account statuses 2, 4 and 5, and only when both the
		// integration data and the account are present; any other combination ignores the click.
		int accountStatus = this.academicAccountInfo.getAccountStatus();
		if ((accountStatus == 2) ||
			(accountStatus == 4) ||
			(accountStatus == 5)) {

			IntegrationData data = this.academicAccountInfo.getIntegrationData();
			AcademicAccount account = this.academicAccountInfo.getAcademicAccount();
			if ((data != null) && (account != null)) {
				this.openPage(new AcademicAccountDetailsPage(this.mainView, this.academicAccountInfo, data, account));
			}
		}
	}


	/**
	 * Applies a freshly loaded calendar list to the page. It must run on the UI thread because it
	 * changes view visibility and text.
	 */
	private void refreshUIRun(@NonNull List<UserCalendar> _calendarList) {

		this.currentTerm = null;
		this.currentTermList.clear();

		// Seconds since the epoch, compared directly with each calendar's active_from and
		// active_until.
		long currentTime = System.currentTimeMillis() / 1000;

		for (UserCalendar cal : _calendarList) {

			// Only calendars of type 10 count as terms; all others are skipped and never enter
			// currentTermList.
			if (cal.type != 10) {
				continue;
			}

			this.currentTermList.add(cal);
			if (this.currentTerm == null) {
				// A bound of -1 means there is no limit on that side. The start must be strictly
				// before now and the end strictly after now. Example: now = 1000, active_from =
				// 900 and active_until = 1100 is accepted; active_from = 1000, or active_until =
				// 1000, is rejected.
				if (!((cal.active_from != -1L) && (cal.active_from >= currentTime)) &&
					!((cal.active_until != -1L) && (currentTime >= cal.active_until))) {

					this.currentTerm = cal;
				}
			}
		}

		int accountStatus = this.academicAccountInfo.getAccountStatus();
		boolean clientSideAuth = this.academicAccountInfo.isClientSideAuth();

		AcademicAccount account = this.academicAccountInfo.getAcademicAccount();
		// With no account the sign-in header replaces the account row; otherwise the account row
		// shows the username.
		if (account == null) {
			this.integrationSignInHeader.mainContainer.setVisibility(View.VISIBLE);
			this.accountViewHolder.rootView.setVisibility(View.GONE);
		}
		else {
			this.integrationSignInHeader.mainContainer.setVisibility(View.GONE);
			this.accountViewHolder.rootView.setVisibility(View.VISIBLE);
			this.accountViewHolder.longDescriptionTextView.setText(account.username);
		}
		if (accountStatus == 1) {
			this.syncMyDataRowContainer.setVisibility(View.GONE);
		}
		else {
			this.syncMyDataRowContainer.setVisibility(View.VISIBLE);
		}

		boolean waitedNeeded = false;
		int syncStatusForUser = this.academicAccountInfo.getSyncStatusForUser();
		int syncStatusForEvents = this.academicAccountInfo.getSyncStatusForEvents();
		int syncStatusForCourses = this.academicAccountInfo.getSyncStatusForCourses();


		if ((accountStatus == 4) ||
			(accountStatus == 3)) {

			boolean syncFinishedWithError_UserData = this.updateSyncStatusRow(this.syncUserDataViewContainer, this.syncUserDataViewHolder, syncStatusForUser, clientSideAuth, this.integrationData.has_user_data);
			boolean syncFinishedWithError_EventData = this.updateSyncStatusRow(this.syncEventsViewContainer, this.syncEventsDataViewHolder, syncStatusForEvents, clientSideAuth, this.integrationData.has_user_event_data);
			boolean syncFinishedWithError_CoursesData = this.updateSyncStatusRow(this.syncCoursesViewContainer, this.syncCoursesDataViewHolder, syncStatusForCourses, clientSideAuth, this.integrationData.has_course_data);

			// The sync-data row becomes clickable, and gets its light background, only when every
			// data-kind row returns true from updateSyncStatusRow. Any false result strips both
			// the background and the listener.
			if (syncFinishedWithError_UserData && syncFinishedWithError_EventData && syncFinishedWithError_CoursesData) {
				OLLRFBGDrawable.createSquareLightBgNoBorder(this.syncMyDataViewHolder.rootView);
				this.syncMyDataViewHolder.rootView.setOnClickListener(this.syncActionClickListener);
			}
			else {
				AndroidUtils.setBackgroundDrawable(this.syncMyDataViewHolder.rootView, null);
				this.syncMyDataViewHolder.rootView.setOnClickListener(null);
			}

			//sync in progress: poll its status
			if ((syncStatusForUser == 2) ||
				(syncStatusForEvents == 2) ||
				(syncStatusForCourses == 2)) {

				// On the first refresh that sees status 2, the sync restarts at once, and then the
				// delayed poll is queued.
				if (!this.firstUpdateDone) {
					this.firstUpdateDone = true;
					this.academicAccountInfo.startAcademicAccountSync(null);
				}
				// Each refresh that still sees status 2 queues another poll, so polling continues
				// only as long as refreshes keep coming.
				this.startSyncStatusUpdateHandler.runHandleMessageWithDelay(SYNC_STATUS_REFRESH_INTERVAL);
			}
		}
		else {
			this.syncMyDataRowContainer.setVisibility(View.GONE);
		}

		this.currentTermViewHolder.longDescriptionTextView.setText(this.currentTerm == null ? "" : this.currentTerm.name);
		this.viewCurrentTermRowContainer.setVisibility(this.currentTerm == null ? View.GONE : View.VISIBLE);

		// For account status 3, the wait view is shown when any data kind the integration offers
		// is not at sync status 2. In every other case it is hidden.
		if (accountStatus == 3) {
			if ((this.integrationData.has_user_data && syncStatusForUser != 2) ||
				(this.integrationData.has_user_event_data && syncStatusForEvents != 2) ||
				(this.integrationData.has_course_data && syncStatusForCourses != 2)) {
				waitedNeeded = true;
			}
			this.setWaitViewVisible(waitedNeeded);
		}
		else {
			this.setWaitViewVisible(waitedNeeded);
		}
	}


	/**
	 * Static, so the static configure flow can call it with any parent page. It checks isKilled
	 * itself because it runs from a runnable posted to the UI thread, and the page may have been
	 * killed after the post.
	 */
	private static void showErrorMessage(@NonNull OLLController _controller,
										 @NonNull AbstractPage _parentPage,
										 @NonNull AcademicAccountInfo _academicAccountInfo,
										 @Nullable Integer _errorCode,
										 @Nullable String _errorCodeField) {
		if (_parentPage.isKilled()) {
			return;
		}

		// Comparing an Integer with an int literal unboxes it and compares values. Null is handled
		// first so that unboxing can never throw.
		if (_errorCode == null) {
			//No error
		}
		else if (_errorCode == 403) {
			//Invalid username or password
			if ("username".equals(_errorCodeField)) {

				//clear cookies after an invalid username error
				if (!_controller.getSettingsManager().isKeepCookies()) {
					// Webkit cookies are cleared after a bad username unless the settings keep
					// cookies.
					AndroidUtils.clearWebkitCookies(_controller.getMainActivity());
				}

				//contact support for invalid username
				IntegrationData integrationData = _academicAccountInfo.getIntegrationData();
				User currentUser = _controller.getSessionManager().getCurrentUser();
				// Without the integration data or a signed-in user there is nothing to put in the
				// support dialog, so no dialog is shown at all.
				if ((integrationData == null) || (currentUser == null)) {
					return;
				}

				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity())
						.setMessage(_controller.getMainActivity().getString(R.string.integration_error_message_username, integrationData.integration_short_name))
						.setYesOptionText(_controller.getMainActivity().getString(R.string.contact_support))
						.setNoOptionText(_controller.getMainActivity().getString(R.string.ok))
						.setYesActionRunnable(new Runnable() {
							@Override
							public void run() {
								// The support message body is filled in with the user's email and
								// the integration short name.
								OLLController.actionFeedBackSuggestion(_controller.getMainActivity(), _controller.getMainActivity().getString(R.string.integration_error_username_support_email_body, currentUser.email, integrationData.integration_short_name));
							}
						}));
			}
			else {
				// A 403 with any other field, null included, gets the generic credentials message.
				AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity()).setMessage(R.string.integration_error_message_credentials));
			}
		}
		else if (_errorCode == 504) {
			//server error
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(_controller.getMainActivity()).setMessage(R.string.integration_error_message_server));
		}
		else {
			//Nothing by default
		}
	}


	/**
	 * Starts the configure action.
	 *  - Gets an auth token
	 *  - Starts the account configuration
	 */
	private void startConfigureAction() {
		// A null or empty prompt text starts the flow at once. Otherwise the flow waits for the
		// user to confirm the dialog, and cancelling does nothing.
		if (Utils.isStringNullOrEmpty(this.integrationData.app_sync_prompt_text)) {
			this.startConfigureActionRun();
		}
		else {
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(this.integrationData.app_sync_prompt_text)
					.setYesOptionText(this.controller.getMainActivity().getString(R.string.yes_continue))
					.setNoOptionText(this.controller.getMainActivity().getString(R.string.cancel))
					.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							startConfigureActionRun();
						}
					}));
		}
	}


	private void startConfigureActionRun() {

		// Passes refreshUI to run after authentication and the wait view to show just before
		// configuration starts.
		IntegrationConfigSubPage.startConfigureActionRun(this.controller, this, this.academicAccountInfo, this.integrationData, new Runnable() {
			@Override
			public void run() {
				refreshUI();
			}
		}, new Runnable() {
			@Override
			public void run() {
				setWaitViewVisible(true);
			}
		});
	}


	/**
	 * Starts the configure action.
	 *  - Gets an auth token
	 *  - Starts the account configuration
	 *
	 * @param controller the controller
	 * @param parentPage the page showing the errors
	 * @param academicAccountInfo the academic account info
	 * @param integrationData the integration data
	 * @param _onAcademicAccountAuthFinishedRunnable run when the authentication has finished
	 * @param _onAcademicAccountConfigureStartingRunnable run before the account configuration starts
	 */
	public static void startConfigureActionRun(@NonNull OLLController controller,
			@NonNull AbstractPage parentPage,
			@NonNull AcademicAccountInfo academicAccountInfo,
			@NonNull IntegrationData integrationData,
			@Nullable Runnable _onAcademicAccountAuthFinishedRunnable,
			@Nullable Runnable _onAcademicAccountConfigureStartingRunnable) {

		// The auth-finished runnable runs before the null check, so the caller is called back
		// whether authentication succeeded or not. Only a non-null auth result moves on to
		// configuration.
		IntegrationAuth.performIntegrationAuth(controller, academicAccountInfo, integrationData, new Callback<IntegrationAuthData>() {
			@Override
			public void result(@Nullable IntegrationAuthData _result) {

				if (_onAcademicAccountAuthFinishedRunnable != null) {
					_onAcademicAccountAuthFinishedRunnable.run();
				}

				if (_result == null) {
					return;
				}

				startConfigureActionRun2(controller, parentPage, academicAccountInfo, _result, _onAcademicAccountConfigureStartingRunnable);
			}
		});
	}


	private static void startConfigureActionRun2(@NonNull OLLController controller,
			@NonNull AbstractPage parentPage,
			@NonNull AcademicAccountInfo academicAccountInfo,
			@NonNull IntegrationAuthData integrationAuthData,
			@Nullable Runnable _onAcademicAccountConfigureStartingRunnable) {

		// Runs the starting callback, which here shows the wait view, before the configuration
		// request is sent.
		if (_onAcademicAccountConfigureStartingRunnable != null) {
			_onAcademicAccountConfigureStartingRunnable.run();
		}
		academicAccountInfo.configureAcademicAccount(integrationAuthData, new Callback<Tuple2<Integer, String>>() {
			@Override
			public void result(@Nullable final Tuple2<Integer, String> _result) {
				// A null result from configureAcademicAccount produces no dialog. A non-null tuple
				// carries the error code in get1 and the error field in get2.
				if (_result == null) {
					return;
				}

				if (parentPage.isKilled()) {
					return;
				}

				// The callback thread is not known here, so showing the dialog is posted to the UI
				// thread.
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showErrorMessage(controller, parentPage, academicAccountInfo, _result.get1(), _result.get2());
					}
				});
			}
		});
	}
	

	/**
	 * Uses the same optional confirmation prompt as startConfigureAction, but leads to a sync
	 * instead of account configuration.
	 */
	private void syncButtonAction() {
		if (Utils.isStringNullOrEmpty(this.integrationData.app_sync_prompt_text)) {
			this.syncButtonActionRun();
		}
		else {

			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
					.setMessage(this.integrationData.app_sync_prompt_text)
					.setYesOptionText(this.controller.getMainActivity().getString(R.string.yes_continue))
					.setNoOptionText(this.controller.getMainActivity().getString(R.string.cancel))
					.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							syncButtonActionRun();
						}
					}));
		}
	}


	private void syncButtonActionRun() {
		// The wait view is shown before authentication; the refreshUI in the callback recomputes
		// its visibility.
		this.setWaitViewVisible(true);
		IntegrationAuth.performIntegrationAuth(this.controller, this.academicAccountInfo, this.integrationData, new Callback<IntegrationAuthData>() {
			@Override
			public void result(@Nullable IntegrationAuthData _result) {
				refreshUI();
				// The sync starts only if a user is still signed in when authentication returns
				// and the auth result is non-null. It is given the auth data, unlike the handler's
				// restart with null.
				if (IntegrationConfigSubPage.this.controller.getSessionManager().getCurrentUser() != null) {
					if (_result != null) {
						IntegrationConfigSubPage.this.academicAccountInfo.startAcademicAccountSync(_result);
					}
				}
			}
		});
	}


	/**
	 * Updates one data-kind row and returns true when that row allows the sync action. Example:
	 * status 2 returns false; status 3 returns true; an unlisted status returns true only with
	 * client-side auth.
	 */
	private boolean updateSyncStatusRow(LinearLayout _syncRowContainer, SimpleListElementViewHolder _sledvh, int syncStatus, boolean _clientSideAuth, boolean hasData) {

		// true when the sync action can be offered for this row
		boolean syncIdle = true;
		// When the integration lacks this kind of data, the row's views are left untouched and the
		// row does not block the sync action.
		if (!hasData) {
			return syncIdle;
		}
		if (syncStatus == 0) {
			_syncRowContainer.setVisibility(View.GONE);
		}
		else if (syncStatus == 1) {
			_syncRowContainer.setVisibility(View.VISIBLE);
			_sledvh.longDescriptionTextView.setText(R.string.sync_status_start_failed);
		}
		else if (syncStatus == 2) {
			_sledvh.longDescriptionTextView.setText(R.string.sync_status_start_succeded);
			_syncRowContainer.setVisibility(View.VISIBLE);
			syncIdle = false;
		}
		else if (syncStatus == 4) {
			// Statuses 4 and 3 both include the last successful sync time; they differ only in the
			// message used.
			_sledvh.longDescriptionTextView.setText(this.controller.getMainActivity().getString(R.string.sync_status_finish_failed, this.academicAccountInfo.getLastSuccessfullSyncTimeToString()));
			_syncRowContainer.setVisibility(View.VISIBLE);
		}
		else if (syncStatus == 3) {
			_sledvh.longDescriptionTextView.setText(this.controller.getMainActivity().getString(R.string.sync_status_succeeded, this.academicAccountInfo.getLastSuccessfullSyncTimeToString()));
			_syncRowContainer.setVisibility(View.VISIBLE);
		}
		else {
			if (_clientSideAuth) {
				_syncRowContainer.setVisibility(View.VISIBLE);
			}
			else {
				_syncRowContainer.setVisibility(View.GONE);
				syncIdle = false;
			}
		}
		// The holder's root view sits in syncMyDataRowContainer rather than in this row's
		// container, so its visibility is copied from the container to hide or show it as well.
		_sledvh.rootView.setVisibility(_syncRowContainer.getVisibility());
		return syncIdle;
	}


	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.INTEGRATION_CONFIG;
	}


	private SimpleListElementViewHolder accountViewHolder;

	private LinearLayout syncMyDataRowContainer;


	@Override
	public int getLayoutID() {
		return R.layout.subpage_integration_config;
	}


	@Override
	protected String getTitleString() {
		// The page title is the integration short name.
		return this.integrationData.integration_short_name;
	}


	private SimpleListElementViewHolder syncMyDataViewHolder;
	private LinearLayout syncUserDataViewContainer;
	private SimpleListElementViewHolder syncUserDataViewHolder;

	private LinearLayout syncEventsViewContainer;
	private SimpleListElementViewHolder syncEventsDataViewHolder;

	private LinearLayout syncCoursesViewContainer;
	private SimpleListElementViewHolder syncCoursesDataViewHolder;


	private LinearLayout viewCurrentTermRowContainer;
	private SimpleListElementViewHolder currentTermViewHolder;

	@Override
	public void initComponents(View view) {

		// The sign-in button label uses the integration short name. A click starts the configure
		// flow and reports the UI action complete at once, without waiting for authentication.
		this.integrationSignInHeader = new IntegrationSignInHeader(this.controller.getMainActivity(), view, this.academicAccountInfo.getIntegrationData(), false) {
			@Override
			protected String getSignInButtonText() {
				return IntegrationConfigSubPage.this.controller.getMainActivity().getString(R.string.connect_with_x, IntegrationConfigSubPage.this.integrationData.integration_short_name);
			}
			@Override
			protected void signInButtonAction(OLLAUIActionListenerCallback _callback) {
				IntegrationConfigSubPage.this.startConfigureAction();
				_callback.onUIActionCompleted();
			}
		};

		LinearLayout accountRowContainer = (LinearLayout)view.findViewById(R.id.subpage_integration_config_account_container);

		// The account row starts with an empty description; refreshUIRun fills in the username.
		this.accountViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
			this.controller, null, accountRowContainer,
			new SLEDParams.Builder()
				.setLayout(RowLayout.BIG_ROW)
				.setIconSizeDip(32)
				.setIconBackgroundOutline(false)
				.setIcon(new OLLLoadableImage(R.drawable.flat_icon_account))
				.setTitle(this.controller.getMainActivity().getString(R.string.account))
				.setLongDescription("")
		);

        OLLRFBGDrawable.createSquareLightBgNoBorder(this.accountViewHolder.rootView);
		accountRowContainer.addView(this.accountViewHolder.rootView);
		accountRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, accountRowContainer, false));
		// A click goes through accountButtonAction, which opens the details page only for the
		// allowed account states.
		this.accountViewHolder.rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.INTEGRATION_CONFIG_ACCOUNT) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				IntegrationConfigSubPage.this.accountButtonAction();
				_callback.onUIActionCompleted();
			}
		});


		//MY DATA
		this.syncMyDataRowContainer = (LinearLayout)view.findViewById(R.id.subpage_integration_config_sync_data_container);
		this.syncMyDataViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
			this.controller, null, this.syncMyDataRowContainer,
			new SLEDParams.Builder()
				.setLayout(RowLayout.BIG_ROW)
				.setIconSizeDip(32)
				.setIconBackgroundOutline(false)
				.setIcon(new OLLLoadableImage(R.drawable.flat_icon_syncterm))
				.setTitle(this.controller.getMainActivity().getString(R.string.sync_data))
				.setLongDescription("")
		);

		this.syncUserDataViewContainer = (LinearLayout)view.findViewById(R.id.subpage_integration_config_sync_user_container);
		// The user, event and course holders are all built with syncMyDataRowContainer as the
		// parent container. They are placed only by the integration flags below.
		this.syncUserDataViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
			this.controller, null, this.syncMyDataRowContainer,
			new SLEDParams.Builder()
				.setLayout(RowLayout.BIG_ROW)
				.setIconSizeDip(32)
				.setIconBackgroundOutline(false)
				.setIcon(new OLLLoadableImage(R.drawable.flat_icon_syncterm))
				.setTitle(this.controller.getMainActivity().getString(R.string.profile_sync))
				.setLongDescription("")
		);

		this.syncEventsViewContainer = (LinearLayout)view.findViewById(R.id.subpage_integration_config_sync_events_container);
		this.syncEventsDataViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
			this.controller, null, this.syncMyDataRowContainer,
			new SLEDParams.Builder()
				.setLayout(RowLayout.BIG_ROW)
				.setIconSizeDip(32)
				.setIconBackgroundOutline(false)
				.setIcon(new OLLLoadableImage(R.drawable.flat_icon_syncterm))
				.setTitle(this.controller.getMainActivity().getString(R.string.assignments_sync))
				.setLongDescription("")
		);

		this.syncCoursesViewContainer = (LinearLayout)view.findViewById(R.id.subpage_integration_config_sync_courses_container);
		this.syncCoursesDataViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
			this.controller, null, this.syncMyDataRowContainer,
			new SLEDParams.Builder()
				.setLayout(RowLayout.BIG_ROW)
				.setIconSizeDip(32)
				.setIconBackgroundOutline(false)
				.setIcon(new OLLLoadableImage(R.drawable.flat_icon_syncterm))
				.setTitle(this.controller.getMainActivity().getString(R.string.courses_sync))
				.setLongDescription("")
		);

		// Order inside the block: the sync-data row, a separator, then each data-kind row the
		// integration offers, each followed by its own separator.
		this.syncMyDataRowContainer.addView(this.syncMyDataViewHolder.rootView);
		this.syncMyDataRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.syncMyDataRowContainer, false));

		if (this.integrationData.has_user_data) {
			this.syncMyDataRowContainer.addView(this.syncUserDataViewHolder.rootView);
			this.syncMyDataRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.syncMyDataRowContainer, false));
		}
		if (this.integrationData.has_user_event_data) {
			this.syncMyDataRowContainer.addView(this.syncEventsDataViewHolder.rootView);
			this.syncMyDataRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.syncMyDataRowContainer, false));
		}
		if (this.integrationData.has_course_data) {
			this.syncMyDataRowContainer.addView(this.syncCoursesDataViewHolder.rootView);
			this.syncMyDataRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.syncMyDataRowContainer, false));
		}

		// Created here but not attached; refreshUIRun decides on each refresh whether the
		// sync-data row uses it.
		this.syncActionClickListener = new OLLAOnClickListener(OLLAAppAction.SYNC_NOW) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				IntegrationConfigSubPage.this.syncButtonAction();
				_callback.onUIActionCompleted();
			}
		};

		//VIEW CURRENT TERM
		this.viewCurrentTermRowContainer = (LinearLayout)view.findViewById(R.id.subpage_integration_config_view_current_term_row_container);
		this.currentTermViewHolder = OLLListElementDisplay.getViewHolderForListAdapter(
				this.controller, null, this.viewCurrentTermRowContainer,
				new SLEDParams.Builder()
					.setLayout(RowLayout.BIG_ROW)
					.setIconSizeDip(32)
					.setIconBackgroundOutline(false)
					.setIcon(new OLLLoadableImage(R.drawable.flat_icon_term))
					.setTitle(this.controller.getMainActivity().getString(R.string.current_term))
					.setLongDescription("")
				);
		View currentTermView = this.currentTermViewHolder.rootView;
		OLLRFBGDrawable.createSquareLightBgNoBorder(currentTermView);
		this.viewCurrentTermRowContainer.addView(currentTermView);
		this.viewCurrentTermRowContainer.addView(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, this.viewCurrentTermRowContainer, false));
		// With no current term the click returns early. Otherwise it opens TermSubPage with the
		// current term and the full term list.
		currentTermView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.VIEW_ALL_TERMS) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				if (IntegrationConfigSubPage.this.currentTerm == null) {
					return;
				}

				IntegrationConfigSubPage.this.openPage(new TermSubPage(IntegrationConfigSubPage.this.mainView, IntegrationConfigSubPage.this.currentTerm, IntegrationConfigSubPage.this.currentTermList));
				_callback.onUIActionCompleted(IntegrationConfigSubPage.this.currentTerm == null ? null : IntegrationConfigSubPage.this.currentTerm.id);
			}
		});

		// model listen
		this.addModelListener(new OLLModelAdapter() {
			// Any academic account change triggers a full refresh, which is how sync status
			// changes reach the rows.
			@Override
			public void academicAccountChanged() {
				IntegrationConfigSubPage.this.refreshUI();
			}
		});

		// The first refresh loads the calendars and sets row visibility after every holder and
		// listener above exists.
		this.refreshUI();
	}


	@Override
	protected void refreshUIImpl(final Runnable _refreshEndRunnable) {

		// The calendars come from the local database. Only refreshUIRun is posted to the UI
		// thread; the end runnable is called right after posting, on the callback's thread,
		// without waiting for the posted work to finish.
		this.controller.getScheduleManager().getAllCalendarsListFromLocalDB(new CallbackNN<List<UserCalendar>>() {
			@Override
			public void result(@NonNull final List<UserCalendar> _result) {
				IntegrationConfigSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						IntegrationConfigSubPage.this.refreshUIRun(_result);
					}
				});
				_refreshEndRunnable.run();
			}
		});
	}
}
