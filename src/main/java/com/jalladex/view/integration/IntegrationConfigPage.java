/*
 * Runs the settings page for one academic integration: a sign-in header, the linked account row, a
 * sync block with a sync-now row and per-type status rows, and the current term row.
 * initComponents builds every row once and ends with refreshUI. Each refresh reads the user's
 * calendars and hands them to updateViews on the UI thread. updateViews reads account and sync
 * statuses from the IntegrationAccountManager and sets visibility, subtitles, click handling and
 * the wait view. While account status is 3 or a sync reports status 2, updateViews schedules
 * RefreshHandler to refresh again, so the page keeps polling itself.
 */
package com.jalladex.view.integration;

import app.action.MainController;

import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.controller.service.integration.IntegrationAccountManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.calendar.CurriculumListPage;
import com.jalladex.view.login.integration.IntegrationAuthHelper;
import com.jalladex.view.login.integration.NativeIntegrationAuthPage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.ListRowViews;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;
import app.core.model.listener.ModelListener;

import java.util.ArrayList;
import java.util.List;

public class IntegrationConfigPage extends SubPage {
	
	/**
	 * Row and container views are all assigned in initComponents and stay null before it, so
	 * updateViews must not run until initComponents has.
	 */
	private ListCellViews.Holder accountItem;
	private LinearLayout syncDataContainer;
	private LinearLayout userSyncContainer;
	private LinearLayout eventsSyncContainer;
	private LinearLayout coursesSyncContainer;
	private ListCellViews.Holder syncDataItem;
	private ListCellViews.Holder userSyncItem;
	private ListCellViews.Holder eventsSyncItem;
	private ListCellViews.Holder coursesSyncItem;
	private ListCellViews.Holder currentTermItem;
	private LinearLayout currentTermContainer;
	
	/**
	 * Built in initComponents; updateViews shows its view only when the manager has no academic
	 * account.
	 */
	private SignInHeader signInHeader;
	
	/**
	 * First type-10 calendar that is active now, as picked by updateViews; null when none matches,
	 * which hides the current-term row and makes its click do nothing.
	 */
	private @Nullable UserCalendar currentCalendar = null;
	/**
	 * Every type-10 calendar from the last update, cleared and refilled on each update and passed
	 * with the current term to CurriculumListPage.
	 */
	private final @NonNull List<UserCalendar> calendars = new ArrayList<>();
	
	/**
	 * Source of the account status, the three sync statuses, the academic account and last-sync
	 * text that drive every refresh.
	 */
	private final @NonNull IntegrationAccountManager syncManager;
	/**
	 * Given at construction; its has_ flags decide which sync rows are added and which count
	 * toward the sync-now check, and its prompt texts and auth_method choose the dialogs and
	 * credential flow.
	 */
	private final @NonNull IntegrationData integrationData;
	
	/**
	 * Refreshes the page after a delay while status is 3, so the status rows update without user
	 * action; while a sync reports status 2, it first retries the sync, which fetches its result.
	 */
	private final MainActivity.WeakHandler<IntegrationConfigPage> handler;
	/**
	 * Static nested class, so it holds no implicit reference to the page and reaches it only
	 * through the handler's reference.
	 */
	private static class RefreshHandler extends MainActivity.WeakHandler<IntegrationConfigPage> {
		RefreshHandler(IntegrationConfigPage ref) {
			super(ref);
		}
		@Override
		public void handleMessage(final @NonNull Message msg) {
			final IntegrationConfigPage page = reference.get();
			// Stops when the page is no longer reachable or has been killed, which ends the
			// polling loop.
			if (page == null || page.killed) { return; }
			if (page.syncManager.getSyncStatusUser() == 2 || page.syncManager.getSyncStatusEvents() == 2 || page.syncManager.getSyncStatusCourses() == 2) {
				page.syncManager.retrySync(null);
			}
			// refreshUI leads back to updateViews, which schedules this handler again while the
			// polling conditions hold.
			page.refreshUI();
		}
	}
	
	public IntegrationConfigPage(final MainViewManager mainView, final @NonNull IntegrationAccountManager syncManager, final @NonNull IntegrationData integrationData) {
		super(mainView);
		this.syncManager = syncManager;
		this.integrationData = integrationData;
		handler = new RefreshHandler(this);
	}
	
	/**
	 * Opens the account details only for account status 2, 4 or 5 and only when both the manager's
	 * integration data and academic account exist; otherwise the tap does nothing.
	 */
	private void openAccountPage() {
		final int accountStatus = syncManager.getAccountStatus();
		if (accountStatus != 2 && accountStatus != 4 && accountStatus != 5) { return; }
		final IntegrationData integrationData = syncManager.getIntegrationData();
		final AcademicAccount academicAccount = syncManager.getAcademicAccount2();
		if (integrationData == null || academicAccount == null) { return; }
		openPage(new AcademicAccountDetailsSubPage(mainView, syncManager, integrationData, academicAccount));
	}
	
	/**
	 * Rebuilds the calendar fields, then sets every row from the manager's state; it must run on
	 * the UI thread and after initComponents because it touches the views.
	 */
	private void updateViews(final @NonNull List<UserCalendar> calendars) {
		currentCalendar = null;
		this.calendars.clear();
		// Converted to seconds, the unit it is compared against in active_from and active_until.
		final long now = System.currentTimeMillis() / 1000;
		for (final UserCalendar cal : calendars) {
			if (cal.type != 10) { continue; }
			this.calendars.add(cal);
			// Later matches are still collected into calendars but cannot replace the first
			// current term found.
			if (currentCalendar != null) { continue; }
			// Both bounds are exclusive and -1 means unbounded; with now 1000, a calendar from 500
			// until 900 is skipped, one from -1 until 2000 is chosen, and one starting exactly at
			// 1000 is not yet current.
			if ((cal.active_from == -1 || cal.active_from < now) && (cal.active_until == -1 || now < cal.active_until)) {
				currentCalendar = cal;
			}
		}
		
		final int accountStatus = syncManager.getAccountStatus();
		final boolean authenticationWithCredentials = syncManager.usesPasswordAuth();
		
		final AcademicAccount curAcademicAccount = syncManager.getAcademicAccount2();
		if (curAcademicAccount == null) {
			signInHeader.signInView.setVisibility(View.VISIBLE);
			accountItem.root.setVisibility(View.GONE);
		} else {
			signInHeader.signInView.setVisibility(View.GONE);
			accountItem.root.setVisibility(View.VISIBLE);
			accountItem.subtitleView.setText(curAcademicAccount.username);
		}
		
		// The sync block stays visible only for account status 3 or 4, because the else branch
		// below hides it again for every other status.
		if (accountStatus == 1) {
			syncDataContainer.setVisibility(View.GONE);
		} else {
			syncDataContainer.setVisibility(View.VISIBLE);
		}
		
		final int userSyncStatus   = syncManager.getSyncStatusUser();
		final int eventSyncStatus  = syncManager.getSyncStatusEvents();
		final int courseSyncStatus = syncManager.getSyncStatusCourses();
		boolean showSpinner = false;
		// Each updateSyncRow call returns true for a type whose has_ flag is false, so only
		// offered types can hold back the sync-now row.
		if (accountStatus == 4 || accountStatus == 3) {
			final boolean loadUserOk   = updateSyncRow(userSyncContainer,   userSyncItem,   userSyncStatus,   authenticationWithCredentials, integrationData.has_user_data);
			final boolean loadEventsOk = updateSyncRow(eventsSyncContainer, eventsSyncItem, eventSyncStatus,  authenticationWithCredentials, integrationData.has_user_event_data);
			final boolean loadCoursesOk = updateSyncRow(coursesSyncContainer, coursesSyncItem, courseSyncStatus, authenticationWithCredentials, integrationData.has_course_data);
			// For example, with courses not offered, profile at status 3 and events at status 2,
			// the events row returns false, so the sync-now row loses its background and click
			// listener.
			final boolean showSyncNowButton = loadUserOk && loadEventsOk && loadCoursesOk;
			if (showSyncNowButton) {
				OLLRFBGDrawable.createSquareLightBgNoBorder(syncDataItem.root);
				syncDataItem.root.setOnClickListener(syncNowClickListener);
			} else {
				ViewUtils.setBackground(syncDataItem.root, null);
				syncDataItem.root.setOnClickListener(null);
			}
			// sync status 2: a sync has been started
			if (userSyncStatus != 2 && eventSyncStatus != 2 && courseSyncStatus != 2) {
				// With no sync running, account status 3 still polls every 3000 ms, while status 4
				// stops polling.
				if (accountStatus == 3) {
					handler.scheduleDelayed(3000L);
				}
			} else {
				// While a sync is running, poll again in 3 seconds; the poll retries the sync to
				// fetch its result.
				handler.scheduleDelayed(3000L);
			}
		} else {
			syncDataContainer.setVisibility(View.GONE);
		}
		
		// The subtitle is cleared to an empty string when no term is current so an older name does
		// not stay behind.
		currentTermItem.subtitleView.setText(currentCalendar == null ? "" : currentCalendar.name);
		currentTermContainer.setVisibility(currentCalendar == null ? View.GONE : View.VISIBLE);
		// For example, account status 3 with user data offered and user sync at status 3 shows the
		// spinner; if every offered type is at status 2, it stays hidden.
		if (accountStatus == 3) {
			if ((integrationData.has_user_data && userSyncStatus != 2) ||
					(integrationData.has_user_event_data && eventSyncStatus != 2) ||
					(integrationData.has_course_data && courseSyncStatus != 2)) {
				showSpinner = true;
			}
		}
		// Called on every update, so the wait view shown by a sync flow is hidden again here
		// unless the spinner condition holds.
		setWaitViewVisible(showSpinner);
	}
	
	/**
	 * Shows a dialog only for error codes 403 and 504; a killed page, a null code or any other
	 * code returns with no dialog.
	 */
	static void showSyncError(final @NonNull MainController controller, final @NonNull BasePage page, final @NonNull IntegrationAccountManager syncManager, final @Nullable Integer errorCode, final @Nullable String errorMessage) {
		if (page.isKilled() || errorCode == null) { return; }
		
		DialogBuilder dialogBuilder = null;
		
		if (errorCode == 403) {
			// The "username" message first prompts sign-in when the user is logged out, then needs
			// both integration data and a current user for its dialog.
			if ("username".equals(errorMessage)) {
				final boolean loggedIn = controller.getUserController().isLoggedIn();
				if (!loggedIn) {
					ViewUtils.showSignInPrompt(controller.getActivity());
				}
				
				final IntegrationData integration = syncManager.getIntegrationData();
				final User user = controller.getUserController().getCurrentUser();
				// Returning here skips the dialog, even when the sign-in prompt above was shown.
				if (integration == null || user == null) { return; }
				dialogBuilder = new DialogBuilder(controller.getActivity())
						.setMessage(controller.getActivity().getString(R.string.integration_error_message_username, integration.integration_short_name))
						.setPositiveButton(controller.getActivity().getString(R.string.ok));
			} else {
				dialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(R.string.integration_error_message_credentials);
			}
		} else if (errorCode == 504) {
			dialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(R.string.integration_error_message_server);
		} else {
			return;
		}
		
		ViewUtils.showDialog(dialogBuilder);
	}
	
	/**
	 * Entry point for the sign-in header; an empty or null app_sync_prompt_text syncs at once,
	 * otherwise syncNow runs only after the user confirms.
	 */
	private void startSyncWithPrompt() {
		if (Utils.isStringNullOrEmpty(integrationData.app_sync_prompt_text)) {
			syncNow();
		} else {
			final DialogBuilder builder = new DialogBuilder(controller.getActivity())
					.setMessage(integrationData.app_sync_prompt_text)
					.setPositiveButton(controller.getActivity().getString(R.string.yes_continue))
					.setNegativeButton(controller.getActivity().getString(R.string.cancel))
					.setPositiveAction(new Runnable() {
						@Override
						public void run() {
							syncNow();
						}
					});
			ViewUtils.showDialog(builder);
		}
	}
	
	/**
	 * The first runnable refreshes the page when credentials come back; the second shows the wait
	 * view just before login starts.
	 */
	private void syncNow() {
		performSync(controller, this, syncManager, integrationData, new Runnable() {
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
	 * Requests credentials and, once they arrive, logs in through the manager.
	 */
	private static void performSync(final @NonNull MainController controller, final @NonNull BasePage page, final @NonNull IntegrationAccountManager syncManager, final @NonNull IntegrationData integrationData, final @Nullable Runnable preTask, final @Nullable Runnable postTask) {
		IntegrationAuthHelper.requestCredentials(controller, syncManager, integrationData, new ResultCallback<Credentials>() {
			@Override
			public void result(final @Nullable Credentials creds) {
				// preTask runs for every result, including a cancelled request with null
				// credentials, so the page is refreshed either way.
				if (preTask != null) { preTask.run(); }
				if (creds == null) { return; }
				onSyncResult(controller, page, syncManager, creds, postTask);
			}
		});
	}
	
	/**
	 * postTask runs before login starts, so the wait view is already shown while the LoginCallback
	 * built from page, controller and manager awaits its result.
	 */
	private static void onSyncResult(final @NonNull MainController controller, final @NonNull BasePage page, final @NonNull IntegrationAccountManager syncManager, final @NonNull Credentials creds, final @Nullable Runnable postTask) {
		if (postTask != null) { postTask.run(); }
		
		syncManager.login(creds, new LoginCallback(page, controller, syncManager));
	}
	
	/**
	 * Shared entry point that other pages can call with their own page, or null, and a
	 * doneHandler; it shows the same optional confirmation as startSyncWithPrompt before
	 * signInAndSync.
	 */
	public static void syncWithPrompt(final @NonNull MainController controller, final @Nullable BasePage page, final @NonNull IntegrationAccountManager syncManager, final @NonNull IntegrationData integrationData, final @Nullable Runnable doneHandler) {
		if (Utils.isStringNullOrEmpty(integrationData.app_sync_prompt_text)) {
			signInAndSync(controller, page, syncManager, integrationData, doneHandler);
		} else {
			final DialogBuilder builder = new DialogBuilder(controller.getActivity())
					.setMessage(integrationData.app_sync_prompt_text)
					.setPositiveButton(controller.getActivity().getString(R.string.yes_continue))
					.setNegativeButton(controller.getActivity().getString(R.string.cancel))
					.setPositiveAction(new Runnable() {
						@Override
						public void run() {
							signInAndSync(controller, page, syncManager, integrationData, doneHandler);
						}
					});
			ViewUtils.showDialog(builder);
		}
	}
	
	/**
	 * Used by the sync-now row; passes this page so its wait view and refresh are driven, with no
	 * done handler.
	 */
	private void promptSync() {
		syncWithPrompt(controller, this, syncManager, integrationData, null);
	}
	
	/**
	 * Shows the page's wait view, collects credentials, refreshes the page and, when credentials
	 * exist, runs doneHandler and then retries the sync with them.
	 */
	private static void signInAndSync(final @NonNull MainController controller, final @Nullable BasePage page, final @NonNull IntegrationAccountManager syncManager, final @NonNull IntegrationData integrationData, final @Nullable Runnable doneHandler) {
		if (page != null) {
			page.setWaitViewVisible(true);
		}
		// auth method 2 collects the credentials on a native page
		if (integrationData.auth_method == 2) {
			controller.getPageNavigator().pushPage(new NativeIntegrationAuthPage(controller.getPageNavigator(), integrationData) {
				@Override
				public void onCredentialsResolved(final @Nullable Credentials creds) {
					if (page != null) {
						page.refreshUI();
					}
					if (creds == null) { return; }
					if (doneHandler != null) { doneHandler.run(); }
					syncManager.retrySync(creds);
				}
			});
		} else {
			IntegrationAuthHelper.requestCredentials(controller, syncManager, integrationData, new ResultCallback<Credentials>() {
				@Override
				public void result(final @Nullable Credentials creds) {
					if (page != null) {
						page.refreshUI();
					}
					// Unlike the native path, this path also needs a current user before it
					// retries.
					if (controller.getUserController().getCurrentUser() == null || creds == null) { return; }
					if (doneHandler != null) { doneHandler.run(); }
					syncManager.retrySync(creds);
				}
			});
		}
	}
	
	/**
	 * Created in initComponents but attached to the sync-data row only by updateViews, when no
	 * offered sync is still pending.
	 */
	private ActionClickListener syncNowClickListener;
	
	/**
	 * Sets one type's row from its sync status and returns whether that status lets the sync-now
	 * row be enabled: false for status 2 and for an unknown status without native password entry,
	 * true otherwise.
	 */
	private boolean updateSyncRow(final LinearLayout container, final ListCellViews.Holder item, final int syncStatus, final boolean userWantsPasswordProvidedViaNativeUI, final boolean shouldShowIfSucceeded) {
		// A type that is not offered leaves its views as they are and never blocks the sync-now
		// row.
		if (!shouldShowIfSucceeded) { return true; }
		boolean isFinished = true;
		if (syncStatus == 0) {
			container.setVisibility(View.GONE);
		} else if (syncStatus == 1) {
			container.setVisibility(View.VISIBLE);
			item.subtitleView.setText(R.string.sync_status_start_failed);
		} else if (syncStatus == 2) {
			item.subtitleView.setText(R.string.sync_status_start_succeded);
			container.setVisibility(View.VISIBLE);
			isFinished = false;
		} else if (syncStatus == 4) {
			item.subtitleView.setText(controller.getActivity().getString(R.string.sync_status_finish_failed, syncManager.getLastSyncTimeText()));
			container.setVisibility(View.VISIBLE);
		} else if (syncStatus == 3) {
			item.subtitleView.setText(controller.getActivity().getString(R.string.sync_status_succeeded, syncManager.getLastSyncTimeText()));
			container.setVisibility(View.VISIBLE);
		} else if (userWantsPasswordProvidedViaNativeUI) {
			container.setVisibility(View.VISIBLE);
		} else {
			container.setVisibility(View.GONE);
			isFinished = false;
		}
		// The row view copies the container's visibility so both are shown or hidden together.
		item.root.setVisibility(container.getVisibility());
		return isFinished;
	}
	
	@Override
	protected String getTitleString() {
		// The page title is the integration's short name.
		return integrationData.integration_short_name;
	}
	
	@Override
	public void initComponents(final View fragmentRootView) {
		// The header reads the manager's integration data, so a null value there hides the whole
		// sign-in header.
		signInHeader = new SignInHeader(controller.getActivity(), fragmentRootView, syncManager.getIntegrationData()) {
			@Override
			protected String getSignInPromptText() {
				return controller.getActivity().getString(R.string.connect_with_x, integrationData.integration_short_name);
			}
			
			@Override
			protected void onSignInClicked(final ClickCallback clickCallback) {
				startSyncWithPrompt();
				clickCallback.complete();
			}
		};
		
		final LinearLayout accountContainer = (LinearLayout)fragmentRootView.findViewById(R.id.subpage_integration_config_account_container);
		accountItem = ListRowViews.create(controller, null, accountContainer, new ListCell().setRowType(ListCellViews.RowType.BIG_ROW).setIconSize(32).setShowArrow(false).setImage(new OLLLoadableImage(R.drawable.flat_icon_account)).setTitle(controller.getActivity().getString(R.string.account)).setSubtitle(""));
		OLLRFBGDrawable.createSquareLightBgNoBorder(accountItem.root);
		accountContainer.addView(accountItem.root);
		accountContainer.addView(controller.getActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, accountContainer, false));
		// The account row opens details only in the statuses allowed by openAccountPage.
		accountItem.root.setOnClickListener(new ActionClickListener(OLLAAppAction.INTEGRATION_CONFIG_ACCOUNT) {
			@Override
			public void onClickImpl(final View v, final @NonNull ClickCallback clickActionCallback) {
				openAccountPage();
				clickActionCallback.complete();
			}
		});
		syncDataContainer = (LinearLayout)fragmentRootView.findViewById(R.id.subpage_integration_config_sync_data_container);
		syncDataItem   = ListRowViews.create(controller, null, syncDataContainer,   new ListCell().setRowType(ListCellViews.RowType.BIG_ROW).setIconSize(32).setShowArrow(false).setImage(new OLLLoadableImage(R.drawable.flat_icon_syncterm)).setTitle(controller.getActivity().getString(R.string.sync_data)).setSubtitle(""));
		userSyncContainer = (LinearLayout)fragmentRootView.findViewById(R.id.subpage_integration_config_sync_user_container);
		userSyncItem   = ListRowViews.create(controller, null, syncDataContainer,   new ListCell().setRowType(ListCellViews.RowType.BIG_ROW).setIconSize(32).setShowArrow(false).setImage(new OLLLoadableImage(R.drawable.flat_icon_syncterm)).setTitle(controller.getActivity().getString(R.string.profile_sync)).setSubtitle(""));
		eventsSyncContainer = (LinearLayout)fragmentRootView.findViewById(R.id.subpage_integration_config_sync_events_container);
		eventsSyncItem = ListRowViews.create(controller, null, syncDataContainer,   new ListCell().setRowType(ListCellViews.RowType.BIG_ROW).setIconSize(32).setShowArrow(false).setImage(new OLLLoadableImage(R.drawable.flat_icon_syncterm)).setTitle(controller.getActivity().getString(R.string.assignments_sync)).setSubtitle(""));
		coursesSyncContainer = (LinearLayout)fragmentRootView.findViewById(R.id.subpage_integration_config_sync_courses_container);
		coursesSyncItem = ListRowViews.create(controller, null, syncDataContainer,   new ListCell().setRowType(ListCellViews.RowType.BIG_ROW).setIconSize(32).setShowArrow(false).setImage(new OLLLoadableImage(R.drawable.flat_icon_syncterm)).setTitle(controller.getActivity().getString(R.string.courses_sync)).setSubtitle(""));
		syncDataContainer.addView(syncDataItem.root);
		syncDataContainer.addView(controller.getActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncDataContainer, false));
		// Rows for data the integration does not offer are never added, each with its own
		// separator line.
		if (integrationData.has_user_data) {
			syncDataContainer.addView(userSyncItem.root);
			syncDataContainer.addView(controller.getActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncDataContainer, false));
		}
		if (integrationData.has_user_event_data) {
			syncDataContainer.addView(eventsSyncItem.root);
			syncDataContainer.addView(controller.getActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncDataContainer, false));
		}
		if (integrationData.has_course_data) {
			syncDataContainer.addView(coursesSyncItem.root);
			syncDataContainer.addView(controller.getActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, syncDataContainer, false));
		}
		// Opens the sync confirmation flow from the sync-data row once updateViews enables it.
		syncNowClickListener = new ActionClickListener(OLLAAppAction.SYNC_NOW) {
			@Override
			public void onClickImpl(final View v, final @NonNull ClickCallback clickActionCallback) {
				promptSync();
				clickActionCallback.complete();
			}
		};
		
		currentTermContainer = (LinearLayout) fragmentRootView.findViewById(R.id.subpage_integration_config_view_current_term_row_container);
		currentTermItem = ListRowViews.create(controller, null, currentTermContainer, new ListCell().setRowType(ListCellViews.RowType.BIG_ROW).setIconSize(32).setShowArrow(false).setImage(new OLLLoadableImage(R.drawable.flat_icon_term)).setTitle(controller.getActivity().getString(R.string.current_term)).setSubtitle(""));
		OLLRFBGDrawable.createSquareLightBgNoBorder(currentTermItem.root);
		currentTermContainer.addView(currentTermItem.root);
		currentTermContainer.addView(controller.getActivity().getLayoutInflater().inflate(R.layout.component_simple_line_separator_full, currentTermContainer, false));
		
		currentTermItem.root.setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_ALL_TERMS) {
			@Override
			public void onClickImpl(final View v, final @NonNull ClickCallback clickActionCallback) {
				// Returns early when no term is current, so CurriculumListPage always gets a
				// non-null calendar.
				if (currentCalendar == null) { return; }
				openPage(new CurriculumListPage(mainView, currentCalendar, calendars));
				clickActionCallback.completeWithId(currentCalendar == null ? null : currentCalendar.id);
			}
		});

		
		// Refreshes the page whenever the model changes, so status rows follow manager and
		// calendar updates.
		addModelListener(new ModelListener() {
			@Override
			public void onModelChanged() {
				refreshUI();
			}
		});
		
		// Sets the first state after every view and listener exists.
		refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(final @NonNull Runnable callWhenRefreshUIDone) {
		final List<UserCalendar> calendars = controller.getWallController().getCalendarController().getUserCalendars();
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateViews(calendars);
			}
		});
		// Runs right after hand-off, so when the update is posted it can run before updateViews
		// finishes.
		callWhenRefreshUIDone.run();
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.INTEGRATION_CONFIG;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_integration_config;
	}
}
