/*
 * Runs an in-app developer console: a draggable set of floating buttons, plus a paged panel with
 * an actions and settings page, a log viewer and a page of current app objects. startDevConsole
 * installs a logs receiver that appends entries to the static LOGS_LIST under its lock, then
 * builds the UI once through initUIIfNotInitialized. Refreshes copy that buffer on the UI thread,
 * filter it by the chosen LogCategory and rebuild both list adapters from the model and session
 * state. The school-switch and override actions chain dialogs, webservice callbacks and, for
 * overrides, a blocking lookup on a background task before logging out. shutDownDevConsole
 * detaches the receiver, empties the buffer and hides the console views.
 */
package com.dravizo.controller;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.OLLAppConstants.WLOverrideEntry;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.androidutils.AndroidUtils.OLLMultiChoiceDialogParams;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnLongClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.controller.OLLController.BGTaskParams;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.logs.OLLLogsManager.LogEntry;
import com.dravizo.model.OLLModel;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBackAsyncWrapper;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.attendance.RatingSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.login.LoginSubPage;
import com.dravizo.view.page.onboarding.OnBoardingHomePage;
import com.dravizo.view.page.userprofile.settings.SelectSchoolSubpage;
import com.dravizo.view.page.userprofile.settings.UserSchoolPersonaEditSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressWarnings("deprecation")
public class DevConsoleSubController extends AbstractSubController{
	
	
	/**
	 * List that gets all the logs from the Logs Manager
	 */
	private final static List<OLLLogsManager.LogEntry> LOGS_LIST = new ArrayList<OLLLogsManager.LogEntry>();
	
	/**
	 * Adapter used to display the logs to the dev
	 */
	private OLLArrayAdapter<OLLLogsManager.LogEntry> logsListAdapter;
	
	
	/**
	 * Header bar and pager, shown together in the expanded state; toggleDevConsole relies on the
	 * header's visibility to tell which state is current.
	 */
	private View headerButtonsContainer;
	private OLLViewPagerWrapper viewPager;
	/**
	 * Third pager page; its adapter and click listeners are replaced on every refresh.
	 */
	private ListView jsonObjsListView;
	
		
	/**
	 * Formats each log row's time as year_month_day_hour:minute:second; it is only used from the
	 * logs adapter's getView.
	 */
	@SuppressLint("SimpleDateFormat")
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");
	
	
	/**
	 * Floating buttons container, assigned last in initUIIfNotInitialized; a non-null value is
	 * what marks the UI as already built.
	 */
	private View devButtonsContainer = null;
	
	/**
	 * Tracks which log type the list is filtered for
	 * if null, no filter is applied
	 */
	private OLLLogsManager.LogCategory currentlySelectedLogCategoryFilter = null;
	
	
	/**
	 * Constructor
	 */
	DevConsoleSubController(OLLController _controller, OLLModel _model) {
		super(_controller, _model);
	}

	
	
	/**
	 * Nothing is released here; the logs receiver and buffered entries are only dropped by
	 * shutDownDevConsole.
	 */
	@Override
	void kill(boolean forcePurgeAndStop) {
		// noop
	}


	/**
	 * Start dev console
	 */
	public void startDevConsole() {
		
		// Dev console needs logs for logs screen
		OLLLogsManager.LOGS_VERBOSE_LEVEL = 2;
		// Every entry delivered to the receiver is kept until a long press on refresh or shutdown
		// clears the list; nothing here trims it.
		OLLLogsManager.LOGS_RECEIVER = new OLLLogsManager.OLLLogsReceiver() {
			@Override
			public void logReceived(LogEntry _logEntry) {
				// Appends take the same lock that refreshLogsListViewRun holds while copying, so a
				// copy never sees the list mid-change.
				synchronized (DevConsoleSubController.LOGS_LIST) {
					DevConsoleSubController.LOGS_LIST.add(_logEntry);
				}
			}
		};
		
		
		// On a second start the views already exist, so this returns at once and only the buttons
		// are shown again.
		this.initUIIfNotInitialized();
		
		this.devButtonsContainer.setVisibility(View.VISIBLE);
	}
	
	
	
	/**
	 * Must only run after initUIIfNotInitialized has assigned the views, otherwise the field reads
	 * below throw NullPointerException.
	 */
	public void toggleDevConsole() {
		// Expanded state (header visible) collapses to the floating buttons alone; the collapsed
		// state hides the buttons and shows header and pager.
		if(this.headerButtonsContainer.getVisibility() == View.VISIBLE) {
			this.devButtonsContainer.setVisibility(View.VISIBLE);
			this.headerButtonsContainer.setVisibility(View.GONE);
			this.viewPager.setVisibility(View.GONE);
		}
		else {
			this.devButtonsContainer.setVisibility(View.GONE);
			this.headerButtonsContainer.setVisibility(View.VISIBLE);
			this.viewPager.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * Shut down the Dev Console
	 */
	private void shutDownDevConsole() {
		// Detaching the receiver first stops new entries from being added after the clear below.
		OLLLogsManager.LOGS_RECEIVER = null;
		
		synchronized (DevConsoleSubController.LOGS_LIST) {
			DevConsoleSubController.LOGS_LIST.clear();
		}
		
		// Views keep their listeners, so a later startDevConsole skips rebuilding and only shows
		// the buttons again.
		this.headerButtonsContainer.setVisibility(View.GONE);
		this.viewPager.setVisibility(View.GONE);
		this.devButtonsContainer.setVisibility(View.GONE);
	}
	
	
	private void initUIIfNotInitialized() {
		// devButtonsContainer is assigned at the end of this method, so it serves as the
		// built-once guard.
		if(this.devButtonsContainer != null) {
			return;
		}
		
		
		// The console views live inside the main view's pages container; the casts below need the
		// layout to supply an OLLViewPagerWrapper and, later, ListViews for pages 1 and 2.
		View devConsoleContainer = this.controller.getMainView().getPagesContainer().findViewById(R.id.component_dev_console_container);
		
		
		
		this.headerButtonsContainer = devConsoleContainer.findViewById(R.id.dev_console_header_buttons_container);
		this.viewPager = (OLLViewPagerWrapper) devConsoleContainer.findViewById(R.id.component_dev_console_pager);
					
		
		// Interface View Pager
		this.viewPager.setOnPageChangeListener(null);
		// Opaque black and grey tab colors for the pager's tabs.
		this.viewPager.setTabsColors(0xFF000000, 0xFF888888);
		
		
		
		// The header close button only collapses to the floating buttons; a full shutdown is the
		// long press on the open button.
		devConsoleContainer.findViewById(R.id.dev_console_header_close_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				DevConsoleSubController.this.toggleDevConsole();
			}
		});
		
		
		
		View refreshButton = devConsoleContainer.findViewById(R.id.dev_console_header_refresh_button);
		refreshButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				// refreshLogsListView only posts a Runnable, so the lock held here is released
				// before the copy runs on the UI thread.
				synchronized (DevConsoleSubController.LOGS_LIST) {
					DevConsoleSubController.this.refreshLogsListView();
				}
			}
		});
		
		// Long press empties the buffer and then refreshes, leaving an empty logs list.
		refreshButton.setOnLongClickListener(new OLLAOnLongClickListener(OLLAAppAction.UNDEFINED) {			
			@Override
			public boolean onLongClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				synchronized (DevConsoleSubController.LOGS_LIST) {
					DevConsoleSubController.LOGS_LIST.clear();
					DevConsoleSubController.this.refreshLogsListView();
					
					return true;
				}
			}
		});
		
		
		
		
		// Page 0 holds the action buttons and setting switches wired below.
		View pager_page = this.viewPager.getInflatedPageView(0);
		
		
		//  Overwrite WL Config Button
		
		TextView overwriteWLConfigButton = (TextView) pager_page.findViewById(R.id.dev_console_overwrite_wl_config_button);
		overwriteWLConfigButton.setText("Overwrite WL config");
		overwriteWLConfigButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				actionOverwriteWLConfig();
			}
		});
		
		
		
		
		
		// Switch school button
		TextView selectUserSchoolById = (TextView) pager_page.findViewById(R.id.dev_console_change_school_by_id);
		selectUserSchoolById.setText("Change user school by id");
		selectUserSchoolById.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				actionChangeUserSchoolById();
			}
		});		
				
		
		// Search school button
		TextView selectUserSchoolBySearch = (TextView) pager_page.findViewById(R.id.dev_console_change_school_by_search);
		selectUserSchoolBySearch.setText("Change user school by name");
		selectUserSchoolBySearch.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				actionChangeUserSchoolBySearch();
			}
		});		
		
		
		// Open Login Page Button
		TextView openLoginPage = (TextView) pager_page.findViewById(R.id.dev_console_open_login_page);
		openLoginPage.setText("Open login page");
		openLoginPage.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				// Any nonzero connection state is treated as signed in and stops the login flow
				// with a dialog.
				if(DevConsoleSubController.this.controller.getSessionManager().getConnectionState() != 0) {
					AndroidUtils.showOLLDialog(new OLLDialogParams(DevConsoleSubController.this.controller.getMainActivity()).setMessage("User already signed in"));
					return;
				}
				
				DevConsoleSubController.this.toggleDevConsole();
				
				final MainView mainView = DevConsoleSubController.this.controller.getMainView();

				// The selected school persona is cleared before the pages open.
				DevConsoleSubController.this.controller.getSettingsManager().setSelectedSchoolPersona(null);
				
				// Opened in this order, so the login page is opened last, after the campus guide
				// and onboarding pages.
				mainView.openPage(new CampusGuidePage(mainView));
				mainView.openPage(new OnBoardingHomePage(mainView));
				mainView.openPage(new LoginSubPage(mainView));
			}
		});
		
		
		
		// ------------- Settings ----------------
		
		// Switch for start on app launch
		OnOffOptionView startDevConsoleOnAppLaunch = (OnOffOptionView) pager_page.findViewById(R.id.dev_console_start_console_on_app_launch);
		startDevConsoleOnAppLaunch.setText("Start console on app launch");
		// The stored value is applied before the listener is attached, so initializing the switch
		// doesn't write the setting back.
		startDevConsoleOnAppLaunch.setChecked(this.controller.getSettingsManager().isStartDevConsoleOnAppLaunch());
		startDevConsoleOnAppLaunch.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				DevConsoleSubController.this.controller.getSettingsManager().setStartDevConsoleOnAppLaunch(isChecked);
			}
		});
		
		
		// Enable keep coookies switch
		OnOffOptionView keepCookies = (OnOffOptionView) pager_page.findViewById(R.id.dev_console_keep_cookies_check_switch);
		keepCookies.setText("Keep cookies");
		keepCookies.setChecked(this.controller.getSettingsManager().isKeepCookies());
		keepCookies.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				DevConsoleSubController.this.controller.getSettingsManager().setKeepCookies(isChecked);
			}
		});
		
		
		
		// Enable webview debugging switch
		OnOffOptionView debugWebView = (OnOffOptionView) pager_page.findViewById(R.id.dev_console_enable_webview_debugging_check_switch);
		debugWebView.setText("Enable Webview Debugging");
		// This switch gets no initial checked state, so it starts from the layout's default rather
		// than the current WebView setting.
		debugWebView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
			@SuppressLint("NewApi")
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				
				try {
					// On Android versions without this static method the call throws; the
					// Throwable catch below turns that into a toast with the error message.
					WebView.setWebContentsDebuggingEnabled(isChecked);
				}
				catch(Throwable e) {
					e.printStackTrace();
					AndroidUtils.showShortToastMessage(DevConsoleSubController.this.controller.getMainActivity(), e.getMessage());
				}				
			}
		});
		
		
		// Enable integration dev env.
		final OnOffOptionView integrationDevEnv = (OnOffOptionView) pager_page.findViewById(R.id.dev_console_integration_dev_env_switch);
		integrationDevEnv.setText("Integration dev env");
		// Applied before the listener is attached; the variable is final so the listener can read
		// the switch's own state.
		integrationDevEnv.setChecked(this.controller.getSettingsManager().isIntegrationDevEnvForDevUser());
		integrationDevEnv.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				DevConsoleSubController.this.controller.getSettingsManager().setIntegrationDevEnvForDevUser(integrationDevEnv.isChecked());
			}
		});
		
		
		
		
		// sub pane threshold
		final TextView subPaneMinWidthTextView = (TextView) pager_page.findViewById(R.id.dev_console_sub_pane_min_width);
		// Label shows the container's current value, and is rewritten after each edit.
		subPaneMinWidthTextView.setText("Sub pane px threshold: " + this.controller.getMainView().getPagesContainer().getMinSubPaneWidth());
		subPaneMinWidthTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				// The entered number goes straight to the pages container; the label is updated
				// only after the value is set.
				AndroidUtils.showNumberInputDialog(DevConsoleSubController.this.controller.getMainActivity(), "Threshold in pixels", new CallbackNN<Integer>() {
					@Override
					public void result(@NonNull Integer _value) {
						DevConsoleSubController.this.controller.getMainView().getPagesContainer().setMinSubPaneWidth(_value);
						subPaneMinWidthTextView.setText("Sub pane px threshold: " + _value);
					}
				});
			}
		});
		
		
		
		// checkin rating delay
		final TextView checkinRatingDelayButton = (TextView) pager_page.findViewById(R.id.dev_console_checkin_rating_delay);
		checkinRatingDelayButton.setText("Checkin rating delay: " + RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS);
		checkinRatingDelayButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				AndroidUtils.showNumberInputDialog(DevConsoleSubController.this.controller.getMainActivity(), "Delay in seconds", new CallbackNN<Integer>() {
					@Override
					public void result(@NonNull Integer _value) {
						// A static field, so the new delay applies to every RatingSubPage that
						// reads it for the rest of the process.
						RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS = _value;
						checkinRatingDelayButton.setText("Checkin rating delay: " + RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS);
					}
				});
			}
		});
		
		// Force close top page button
		TextView forceCloseButton = (TextView) pager_page.findViewById(R.id.dev_console_force_close_top_page);
		forceCloseButton.setText("Force close top page");
		forceCloseButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				// With no open page nothing happens.
				AbstractPage topPage = DevConsoleSubController.this.controller.getMainView().getPagesContainer().getTopPage();
				if(topPage != null) {
					topPage.closeSubPage();
				}
			}
		});
		
		
		// Logs List View
		final ListView logsListView = (ListView) this.viewPager.getInflatedPageView(1);
		
		// Built in code and used as the logs list header; its entries are one "No filter" choice
		// followed by one per LogCategory, in enum order.
		Spinner filterCategoriesSpinner = new Spinner(this.controller.getMainActivity());
		LogCategory[] logCategories = LogCategory.values();
		List<Tuple2<String, LogCategory>> spinnerArray = new ArrayList<Tuple2<String,LogCategory>>();
		// The null category is the "No filter" entry at position 0.
		spinnerArray.add(this.createSpinnerAdapterEntry(null));
		
		for(LogCategory category : logCategories) {
			spinnerArray.add(this.createSpinnerAdapterEntry(category));
		}
		
		final OLLArrayAdapter<Tuple2<String, LogCategory>> logsFilterSpinnerAdapter = new OLLArrayAdapter<Tuple2<String,LogCategory>>(
				this.controller.getMainActivity(), android.R.layout.simple_list_item_1, spinnerArray);
		filterCategoriesSpinner.setAdapter(logsFilterSpinnerAdapter);
		
		filterCategoriesSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
			
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
			
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				Tuple2<String, LogCategory> category = logsFilterSpinnerAdapter.getItem(position);
				// A null category clears the filter, so every entry is shown again.
				DevConsoleSubController.this.currentlySelectedLogCategoryFilter = category.get2();
				
				synchronized (DevConsoleSubController.LOGS_LIST) {
					DevConsoleSubController.this.refreshLogsListView();
				}
			}
		});
		
		
		// Added before setAdapter, which older Android versions require for header views.
		logsListView.addHeaderView(filterCategoriesSpinner);
		// Builds each row from one LogEntry; rows are multi-line and sized to their content.
		this.logsListAdapter = new OLLArrayAdapter<OLLLogsManager.LogEntry>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@NonNull
			@Override
			public View ollGetView(int _position, View _convertView, ViewGroup _parent) {
				
				LogEntry item = this.getItem(_position);
				
				
				SLEDParams.Builder paramsBuilder = new SLEDParams.Builder();
				
				String longDescription;
				if(item != null) {
					paramsBuilder.setTitle(item.logCategory.name() + " - " + DevConsoleSubController.this.sdf.format(new Date(item.logTime)));
					longDescription = item.logStr;
				}
				else {
					paramsBuilder.setTitle("Null entry");
					longDescription = "-";
				}
				
				paramsBuilder.setLongDescription(longDescription);
				
				SimpleListElementViewHolder holder = OLLListElementDisplay.getViewHolderForListAdapter(
						DevConsoleSubController.this.controller, _convertView, _parent, paramsBuilder);
				
				holder.longDescriptionTextView.setSingleLine(false);
				holder.longDescriptionTextView.setMaxLines(20);
				// Red marks warnings and null entries; only a non-null, non-warning entry is
				// black.
				holder.longDescriptionTextView.setTextColor(item != null && !item.isWarning ? Color.BLACK : Color.RED);
				
				// Height is reset to WRAP_CONTENT on each bind so long messages, up to 20 lines,
				// are not clipped to a fixed row height.
				holder.rootView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				
				return holder.rootView;
			}
		};
		logsListView.setAdapter(this.logsListAdapter);
		logsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _adapterView, View _clickedView, int _position, long _id, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				// ListView positions count the spinner header, so one header is subtracted: the
				// first log row is at position 1 and adapter index 0.
				LogEntry selectedItem = DevConsoleSubController.this.logsListAdapter.getItem(_position - logsListView.getHeaderViewsCount());
				AndroidUtils.showOLLDialog(new OLLDialogParams(DevConsoleSubController.this.controller.getMainActivity()).setMessage(selectedItem.logStr));
			}
		});
		logsListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> _adapterView, View _view, int _position, long _id) {
				// Same header offset as the click handler; the entry's full text is shared through
				// the controller.
				LogEntry selectedItem = DevConsoleSubController.this.logsListAdapter.getItem(_position - logsListView.getHeaderViewsCount());
				DevConsoleSubController.this.controller.actionShareText(selectedItem.logStr);
				
				return true;
			}
		});

		
		// Get JSON objects pane
		this.jsonObjsListView = (ListView) this.viewPager.getInflatedPageView(2);
		
	
		
		// ------------------  Dev Buttons ------------------
		this.devButtonsContainer = devConsoleContainer.findViewById(R.id.dev_console_buttons_container);
		
		// Single-element arrays let the anonymous listeners below change the position; it starts
		// at h 0, v -2, top centre with no top margin, and no layout is applied until the first
		// arrow press.
		final int [] hDirection = new int[] { 0 };  // Negative is left, 0 is centered, positive is right
		final int [] vDirection = new int[] { -2 }; // Negative is up, 0 is centered, positive is down
		
		
		// get pane buttons
		final View leftButton = devConsoleContainer.findViewById(R.id.dev_console_left_button);
		final View rightButton = devConsoleContainer.findViewById(R.id.dev_console_right_button);
		final View upButton = devConsoleContainer.findViewById(R.id.dev_console_up_button);
		final View downButton = devConsoleContainer.findViewById(R.id.dev_console_down_button);
		
		
		// left, right button actions
		OLLAOnClickListener leftRightbuttonsClickListener = new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			// Left and right share one listener, which tells them apart by comparing the clicked
			// view with leftButton.
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
								
				// Off the vertical centre (v not 0), a horizontal move walks the edge: reaching h
				// 0 pushes v further out, leaving h 0 pulls v toward the centre. From h 0, v -2,
				// pressing right gives h 1, v -1, and pressing left then returns to h 0, v -2.
				if(v == leftButton) {
					hDirection[0]--;
					if(vDirection[0] != 0) {
						if(hDirection[0] == 0) {
							if(vDirection[0] < 0) {
								vDirection[0]--;
							}
							else {
								vDirection[0]++;
							}
						}
						else {
							if(vDirection[0] < 0) {
								vDirection[0]++;
							}
							else {
								vDirection[0]--;
							}
						}
					}
				}
				else {
					// Mirror of the left branch; for example h -1, v 1 becomes h 0, v 2, the
					// bottom centre position.
					hDirection[0]++;
					if(vDirection[0] != 0) {
						if(hDirection[0] == 0) {
							if(vDirection[0] < 0) {
								vDirection[0]--;
							}
							else {
								vDirection[0]++;
							}
						}
						else {
							if(vDirection[0] < 0) {
								vDirection[0]++;
							}
							else {
								vDirection[0]--;
							}
						}
					}
				}
				
				
				// Every press re-applies gravity, margins and arrow visibility from the new h and
				// v values.
				DevConsoleSubController.this.updateButtonsContainer(DevConsoleSubController.this.devButtonsContainer,
						leftButton, rightButton, upButton, downButton, hDirection[0], vDirection[0]);
			}
		};
		leftButton.setOnClickListener(leftRightbuttonsClickListener);
		rightButton.setOnClickListener(leftRightbuttonsClickListener);
		
		
		// up, down button actions
		upButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				// Vertical moves change only v; the arrows shown for each v in
				// updateButtonsContainer keep it within -2 to 2.
				vDirection[0]--;

				DevConsoleSubController.this.updateButtonsContainer(DevConsoleSubController.this.devButtonsContainer,
						leftButton, rightButton, upButton, downButton,
						hDirection[0], vDirection[0]);
			}
		});
		downButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				// For example, from h 1, v -1 this gives v 0, the right edge at vertical centre,
				// where only the up and down arrows remain.
				vDirection[0]++;

				DevConsoleSubController.this.updateButtonsContainer(DevConsoleSubController.this.devButtonsContainer,
						leftButton, rightButton, upButton, downButton,
						hDirection[0], vDirection[0]);
			}
		});
		
		
		


		// Dev Console Open Button
		View openButton = devConsoleContainer.findViewById(R.id.dev_console_open_button);
		// The open button toggles between the floating buttons and the full panel; its long press
		// shuts the console down.
		openButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				DevConsoleSubController.this.toggleDevConsole();
			}
		});


		// Dev Console Close Button (via Long Click)
		openButton.setOnLongClickListener(new OLLAOnLongClickListener(OLLAAppAction.UNDEFINED) {	
			@Override
			public boolean onLongClickImpl(View v, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				DevConsoleSubController.this.shutDownDevConsole();
				return true;
			}
		});
		
	}

	
	
	
	@SuppressLint("RtlHardcoded")
	private void updateButtonsContainer(View container, View _leftButton, View _rightButton, View _upButton, View _downButton, final int _hDirection, final int _vDirection) {
		// Maps v to vertical gravity: negative is TOP, 0 is CENTER_VERTICAL, positive is BOTTOM.
		int llvGravity;
		
		if(_vDirection == 0) {
			llvGravity =  Gravity.CENTER_VERTICAL;
		}
		else if(_vDirection < 0) {
			llvGravity = Gravity.TOP;
		}
		else {
			llvGravity = Gravity.BOTTOM;
		}
		
		
		// The left and right arrows' parent layouts get the same vertical gravity, so they sit at
		// the side of the button group facing the centre.
		this.setViewParentLLVGravity(_leftButton, llvGravity);
		this.setViewParentLLVGravity(_rightButton, llvGravity);
		
			
		// Cast requires the container to sit in a FrameLayout.
		FrameLayout.LayoutParams buttonsContainerLayoutPrams = (FrameLayout.LayoutParams) container.getLayoutParams();
		
		int flGravity;
		
		if(_hDirection == 0) {
			flGravity = Gravity.CENTER_HORIZONTAL;
		}
		else if(_hDirection < 0) {
			flGravity = Gravity.LEFT;
		}
		else {
			flGravity = Gravity.RIGHT;
		}
		
		// Combined gravity; for example h 1, v -1 gives RIGHT or TOP.
		flGravity |= llvGravity;
		
		buttonsContainerLayoutPrams.gravity = flGravity;
		// A 48dp margin is dropped only at the outer extreme: v -2 has no top margin and v 2 has
		// no bottom margin, every other v keeps both.
		buttonsContainerLayoutPrams.topMargin = (_vDirection > -2 ? (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48) : 0); 
		buttonsContainerLayoutPrams.bottomMargin =(_vDirection < 2 ? (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 48) : 0); 
		
		
		// A side arrow is hidden at v 0 and when already on that side: left shows only for v not 0
		// and h at least 0, right for v not 0 and h at most 0.
		_leftButton.setVisibility(_vDirection == 0 || _hDirection < 0 ? View.GONE : View.VISIBLE);
		_rightButton.setVisibility(_vDirection == 0 || _hDirection > 0 ? View.GONE : View.VISIBLE);
		
		// Up shows only for v 0 or 1, down only for v -1 or 0, so at v -2 and v 2 neither vertical
		// arrow is visible.
		_upButton.setVisibility( _vDirection > -1 && _vDirection < 2 ? View.VISIBLE : View.GONE);
		_downButton.setVisibility( _vDirection < 1 && _vDirection > -2 ? View.VISIBLE : View.GONE);
		
		// Setting the params again makes the container re-lay out with the new gravity and
		// margins.
		container.setLayoutParams(buttonsContainerLayoutPrams);
	}
	
	
	
	private void setViewParentLLVGravity(View view, int llvGravity) {
		// Requires the button's parent to sit in a LinearLayout; any other parent type throws
		// ClassCastException on the cast below.
		View viewLLVParent = (View) view.getParent();
		LinearLayout.LayoutParams viewLLLayoutParams = (LinearLayout.LayoutParams) viewLLVParent.getLayoutParams();
		viewLLLayoutParams.gravity = llvGravity;
		viewLLVParent.setLayoutParams(viewLLLayoutParams);
		
	}
	
	
	private void actionChangeUserSchoolById() {
		if(!this.checkCanUserSwitchSchoolAndDisplayErrorMessage()) {
			return;
		}
		
		// The console collapses before the number dialog, so the panel doesn't sit over the pages
		// opened afterwards.
		this.toggleDevConsole();
		
		AndroidUtils.showNumberInputDialog(this.controller.getMainActivity(), "School ID?", new CallbackNN<Integer>() {
			@Override
			public void result(@NonNull Integer _value) {
				DevConsoleSubController.this.actionDevSwitchToSchoolById(_value);
			}
		});
	}
	
	
	private void actionChangeUserSchoolBySearch() {
		if(!this.checkCanUserSwitchSchoolAndDisplayErrorMessage()) {
			return;
		}
		
		this.toggleDevConsole();
		
		final MainView mainView = this.controller.getMainView();
		// An anonymous SelectSchoolSubpage: choosing a school closes it and continues with that
		// school's id.
		mainView.openPage(new SelectSchoolSubpage(mainView) {
			@Override
			protected void schoolSelected(@Nullable Client _client, @Nullable School _school, @NonNull List<IntegrationData> _integrationData) {
				this.closeSubPage();
				// Without a selected school the picker closes and nothing more happens.
				if(_school == null) {
					return;
				}
				
				DevConsoleSubController.this.actionDevSwitchToSchoolById(_school.id);
			}
		});
	}
	
	

	
	private void actionDevSwitchToSchoolById(final Integer _schoolId) {
		// A null id or a signed-out user ends the switch silently, with no dialog.
		if(_schoolId == null) {
			return;
		}

		final MainView mainView = this.controller.getMainView();
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if(currentUser == null) {
			return;
		}
		
		// Looks up the client for the school id; a null result stops the switch before the model
		// or the server is touched.
		this.controller.getWebserviceAPISubController().getClient(null, _schoolId, new Callback<Tuple2NN<Client, List<IntegrationData>>>() {
			
			@Override
			public void result(@Nullable Tuple2NN<Client, List<IntegrationData>> _value) {
				if(_value == null) {
					return;
				}
				
				// The local model gets the new client and integration data before the server
				// update is sent.
				DevConsoleSubController.this.controller.getModel().getSchoolInfo().setClient(_value.get1(), _value.get2());
				
				
				// Save changes to server and switch user school Persona
				DevConsoleSubController.this.controller.getWebserviceAPISubController().putCurrentUserSchoolIdDev(_schoolId, new CallbackNN<Tuple2NN<SchoolPersona, List<SchoolPersona>>>() {
					
					@Override
					public void result(@NonNull Tuple2NN<SchoolPersona, List<SchoolPersona>> _value) {
						// The server reply gives the current persona and the available personas;
						// both go to the persona edit page.
						mainView.openPage(new UserSchoolPersonaEditSubPage(mainView, _value.get1(), _value.get2()));					
					}
				});
			}
		});
	}
	
	
	
	
	/**
	 * Returns true only for a signed-in user whose is_dev flag is set; in the other two cases it
	 * shows the matching message and returns false.
	 */
	private boolean checkCanUserSwitchSchoolAndDisplayErrorMessage() {
		boolean displayMessage = false;
		
		String errorMessage;
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		
		if(currentUser == null) {
			displayMessage = true;
			errorMessage = "User is not signed in";
		}
		else if(!currentUser.is_dev) {
			displayMessage = true;
			errorMessage = "User is not dev";
		} else {
			errorMessage = null;
		}
		
		
		if(displayMessage) {
			AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity()).setMessage(errorMessage));
		}
		
		return !displayMessage;
	}
	
	
	
	@NonNull
	private Tuple2<String, LogCategory> createSpinnerAdapterEntry(LogCategory category) {
		String categoryStr = (category == null ? "No filter" : category.name());
		// toString returns the label, which the spinner adapter displays for each entry.
		return new Tuple2<String, LogCategory>(categoryStr, category) {@Override public String toString() { return this.get1();}};
	}	
	
	
	
	private void refreshLogsListView() {
		// Posted to the UI thread because the adapters and list views below may only be changed
		// there.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DevConsoleSubController.this.refreshLogsListViewRun();
			}
		});
	}
	
	/**
	 * Refresh the Logs ListView
	 */
	private void refreshLogsListViewRun() {
		
		// The buffer is copied under the lock, so the receiver can keep appending while the
		// adapter is refilled from the copy.
		List<LogEntry> logsEntriesCopy;
		
		synchronized (DevConsoleSubController.LOGS_LIST) {
			logsEntriesCopy = new ArrayList<LogEntry>(DevConsoleSubController.LOGS_LIST);
		}
		
		this.logsListAdapter.clear();
		for(LogEntry entry : logsEntriesCopy) {
			// With a filter set, entries of other categories are skipped; a null filter keeps
			// every entry.
			if(this.currentlySelectedLogCategoryFilter != null && entry.logCategory != this.currentlySelectedLogCategoryFilter) {
				continue;
			}
			
			this.logsListAdapter.add(entry);
		}
		
		this.logsListAdapter.notifyDataSetChanged();
		
		
		
		// Refresh JSON ListViews		
		List<Object> jsonObjs = new ArrayList<Object>();
		
		
		// Get user info, session info, schools info		
		SchoolInfoSubModel schoolInfoSubModel = this.controller.getModel().getSchoolInfo();
		Client client = schoolInfoSubModel.getClient();
		School school = schoolInfoSubModel.getSchool();
		AppConfiguration appConfiguration = schoolInfoSubModel.getAppConfiguration();
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		SchoolPersona currentSchoolPersona = this.controller.getSettingsManager().getSelectedSchoolPersona();
		Session currentSession = this.controller.getSessionManager().getCurrentSession();
		
		
		// Object list order: summary, client, school, app configuration, user, session, persona,
		// then the GCM registration id and the OLLA ID.
		jsonObjs.add(new Tuple2NN<String, String>("App Data Summary", this.buildSummaryString(client, school, currentUser, currentSchoolPersona)));
		jsonObjs.add(client);
		jsonObjs.add(school);
		jsonObjs.add(appConfiguration);
		jsonObjs.add(currentUser);
		jsonObjs.add(currentSession);
		jsonObjs.add(currentSchoolPersona);
		
		jsonObjs.add(new Tuple2NN<String, String>("GCM Registration ID", this.controller.getMainActivity().getService().getGCMRegistrationId()));
		
		jsonObjs.add(new Tuple2NN<String, Integer>("OLLA ID", this.controller.getMainActivity().getService().getAnalyticsManager().getDeviceIdentifierId()));
		

		// get rid of all null objects
		for(int i = jsonObjs.size() - 1; i >= 0; i--) {
			// Walking from the end means removing index i never shifts entries not yet visited;
			// every null model or session object is left out.
			Object jsonObj = jsonObjs.get(i);
			if(jsonObj == null) {
				jsonObjs.remove(i);
			}
		}
		
		
		// A new adapter is built on each refresh from the filtered list.
		final OLLArrayAdapter<Object> jsonObjectsAdapter = new OLLArrayAdapter<Object>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, jsonObjs) {
			@SuppressWarnings("unchecked")
			@NonNull
			@Override
			public View ollGetView(int _position, View _convertView, ViewGroup _parent) {
				Object item = this.getItem(_position);
				String title;
				String description;
				
				// Resources render as their class name with JSON from toJSONString(1); tuples
				// render as label and value; any failure shows "PARSE ERROR".
				if(item instanceof AbstractResource) {
					title = item.getClass().getSimpleName();
					try {
						description =((AbstractResource) item).toJSONString(1);
					}
					catch(Throwable e) {
						description = "PARSE ERROR";
						e.printStackTrace();
					}
				}
				else if(item instanceof Tuple2NN<?, ?>) {
					Tuple2NN<Object, Object> tuple = (Tuple2NN<Object, Object>) item;
					title = tuple.get1().toString();
					
					try {
						description = tuple.get2().toString();
					}
					catch(Throwable e) {
						description = "PARSE ERROR";
						e.printStackTrace();
					}
				}
				else {
					title = "???";
					description = "PARSE ERROR";
				}
				
				SLEDParams.Builder paramsBuilder = new SLEDParams.Builder();
				paramsBuilder.setTitle(title);
				paramsBuilder.setLongDescription(description);
				
				SimpleListElementViewHolder holder = OLLListElementDisplay.getViewHolderForListAdapter(DevConsoleSubController.this.controller, _convertView, _parent, paramsBuilder);
				
				holder.longDescriptionTextView.setSingleLine(false);
				holder.longDescriptionTextView.setMaxLines(20);
				
				holder.rootView.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
				
				return holder.rootView;
			}
		};

		// The new adapter replaces the previous one, and the listeners below are re-attached to
		// read from it.
		this.jsonObjsListView.setAdapter(jsonObjectsAdapter);

		// This list has no header view, so the click position is the adapter index as is.
		this.jsonObjsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _adapterView, View _clickedView, int _position, long _id, OLLAUIActionListenerCallback _olluiActionListenerCallback) {
				try{
					AndroidUtils.showOLLDialog(new OLLDialogParams(DevConsoleSubController.this.controller.getMainActivity())
							.setMessage(DevConsoleSubController.getItemFullString(jsonObjectsAdapter.getItem(_position))));
				}
				catch(Throwable e) {
					e.printStackTrace();
				}
			}
		});

		this.jsonObjsListView.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View clickedView, int clickedViewIndex, long id) {
				try {
					DevConsoleSubController.this.controller.actionShareText(getItemFullString(jsonObjectsAdapter.getItem(clickedViewIndex)));
				}
				catch(Throwable e) {
					e.printStackTrace();
				}

				return true;
			}
		});
	}
	
	
	
	@SuppressWarnings("unchecked")
	private static String getItemFullString(Object _obj) {
		String fullString;
		// Same content as the row description, but unlimited in lines; failures and unknown types
		// return "???".
		if(_obj instanceof AbstractResource) {
			try {
				fullString = ((AbstractResource) _obj).toJSONString(1);
			}
			catch(Throwable e) {
				e.printStackTrace();
				fullString = "???";
			}
		}
		else if(_obj instanceof Tuple2NN<?, ?>) {
			// Only the tuple's second value is returned, without its label.
			fullString = ((Tuple2NN<Object, Object>) _obj).get2().toString();
		}
		else {
			fullString = "???";
		}
		
		return fullString;
	}
	
	@NonNull
	private String buildSummaryString(@Nullable Client _client, @Nullable School _school, @Nullable User _user, @Nullable SchoolPersona _schoolPersona) {
		StringBuilder builder = new StringBuilder();
		
		// Always starts with the environment line; each optional object adds lines only when
		// non-null, e.g. client 5 and school 12 with no user give "ENV: prefix", "Client ID: 5"
		// and "School ID: 12" on three lines.
		builder.append("ENV: ").append(OLLAppConstants.getWSEnvPrefix(this.controller.getMainActivity()));
		
		if(_client != null) {
			builder.append("\nClient ID: ").append(_client.id);
		}
		
		if(_school != null) {
			builder.append("\nSchool ID: ").append(_school.id);
		}
		

		if(_user != null) {
			builder.append("\nUser ID: ").append(_user.id);
			builder.append("\nUser Persona ID: ").append(_user.school_persona_id);
		}
		
		
		if(_schoolPersona != null) {
			builder.append("\nCurrent persona: ").append(_schoolPersona.name).append(" (").append(_schoolPersona.id).append(")");
		}
		
		
		return builder.toString();
	}
	
	
	
	
	
	
	
	
	// ---------------------  WL OVERWRITE FUNCS
	
	
	private void actionOverwriteWLConfig() {
		// The dialog runs only through the permissions manager, with request code 2.
		this.controller.getMainActivity().getPermissionsManager().runActionWithPermission(2, true, new Runnable() {
			@Override
			public void run() {
				DevConsoleSubController.this.actionOverwriteWLConfigRun();
			}
		});
	}
	
	private void actionOverwriteWLConfigRun() {
		
		// The override folder is created before the available overrides are listed.
		OLLAppConstants.attemptCreateWLOverrideFolderIfNotExisting();
		
		final OLLMultiChoiceDialogParams params = new OLLMultiChoiceDialogParams(this.controller.getMainActivity(), 0);
		
		// The first choice passes a null entry and a null client id to the override, with no
		// school prompt.
		params.addChoice(OLLAAppAction.UNDEFINED).setName("Generic app default").setRunnable(new Runnable() {
			@Override
			public void run() {
				DevConsoleSubController.this.performWLOverrideAction(null, null);
			}
		});
		
		// One choice per available override entry, each asking for a school id before switching.
		for(final WLOverrideEntry e : OLLAppConstants.getAvailableWLOverrides()) {
			params.addChoice(OLLAAppAction.UNDEFINED).setName(e.name).setRunnable(new Runnable() {
				@Override
				public void run() {
					DevConsoleSubController.this.promptForSchoolIDWithOverride(e);	
				}
			});
		}
		
		AndroidUtils.showMultiChoiceDialog(params);
	}
	
	
	
	
	
	private void promptForSchoolIDWithOverride(final WLOverrideEntry _wlOverrideEntry) {
		OLLDialogParams params = new OLLDialogParams(this.controller.getMainActivity());
		
		// Numeric input; the entered text reaches the callback as a string.
		params.setTextInputType(InputType.TYPE_CLASS_NUMBER);
		params.setCancelOptionText(android.R.string.cancel);
		params.setYesOptionText(android.R.string.ok);
		params.setInputTextHint("School ID?");
		
		
		params.setOutputTextCallback(new Callback<String>() {
			@Override
			public void result(@Nullable final String _schoolIdInputString) {
				// The switch runs as a background task behind a loading dialog, because
				// actionSwitchToEnvAndSchool waits on a network reply.
				DevConsoleSubController.this.controller.runTaskInBackgroundWithWaitDialog(new BGTaskParams()
				.setMessageTextResId(R.string.loading)
				.setTaskRunnable(new Runnable() {
					@Override
					public void run() {
						DevConsoleSubController.this.actionSwitchToEnvAndSchool(_wlOverrideEntry, _schoolIdInputString);
					}
				}));
			}
		});
		
		
		AndroidUtils.showOLLDialog(params);
	}
	
	
	
	
	

	private void actionSwitchToEnvAndSchool(final WLOverrideEntry _wlOverrideEntry, @Nullable final String _schoolIdInputString) {

		Integer clientId = null;
		
		// Null or empty input skips the lookup and applies the override with a null client id.
		if(!Utils.isStringNullOrEmpty(_schoolIdInputString)) {
			// The numeric input type keeps the text to digits, but a number beyond int range makes
			// parseInt throw NumberFormatException, which is not caught here.
			final int schoolId = Integer.parseInt(_schoolIdInputString);
			
			
			// Run outside of ui thread
			
			GetRequestCallBackAsyncWrapper<School> getSchoolRequestCallBackWrapper = new GetRequestCallBackAsyncWrapper<School>(new GetRequestCallBack<School>());
			// The school is fetched from the override's own API URL and key, not from the current
			// environment.
			this.controller.getWebserviceAPISubController().getSchoolOnOtherEnv(_wlOverrideEntry.apiEnvUrl, _wlOverrideEntry.apiKey,
					schoolId, getSchoolRequestCallBackWrapper);
			
			// waitAndGetResult blocks this background thread until the request's callback delivers
			// a result.
			School school = getSchoolRequestCallBackWrapper.waitAndGetResult().get1();
			if(school == null) {
				AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity()).setMessage("School not found"));
				
				return;
			}
			
			// The override is applied only with the school's client id; a school without one stops
			// with a dialog.
			clientId = school.client_id;
			if(clientId == null) {
				AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity()).setMessage("This school doesn't have a client id associated T_T"));
				
				return;
			}
		}
		

		this.performWLOverrideAction(_wlOverrideEntry, clientId);
	}
	
	
	
	
	
	private void performWLOverrideAction(final @Nullable WLOverrideEntry _wlOverrideEntry, final @Nullable Integer _clientId) {
		try{
			// The override is stored first; the logout that follows applies it, and any Throwable
			// in these steps is only printed.
			OLLAppConstants.setWLOverride(_wlOverrideEntry, _clientId);
			
			// The model and analytics manager are captured before logout so the exit Runnable can
			// still reach them.
			final OLLModel modelImpl = this.controller.getModelImpl();
			
			final AnalyticsManager analyticsManager = this.controller.getAnalyticsManager();
			
			this.controller.getMainActivity().actionLogout();
			this.controller.getMainActivity().actionLogoutAndExit(new Runnable() {
				@Override
				public void run() {
					// Runs as part of logout-and-exit: clears the model's user data, then the
					// local device identifier used by analytics.
					modelImpl.onUserLogout();
					analyticsManager.clearLocalDeviceIdentifier();
				}
			});
		}
		catch(Throwable e) {
			e.printStackTrace();
		}
	}
}
