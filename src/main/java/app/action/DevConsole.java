/*
 * Runs a developer console over the app's pages: a floating button cluster that expands into a
 * header and a three-page pager. Page 0 holds settings actions (white-label override, school
 * switching, locale, font scale, data mutator, cookie and debug switches), page 1 lists captured
 * log entries, and page 2 lists the current client, school, user, session and persona data.
 * showConsole installs a log receiver that appends to the static logEntries buffer and lazily
 * builds the views, so it must run before toggleConsole or clearLogAndHide, which dereference
 * those views. refreshList snapshots the buffer under its lock, filters it by levelFilter and
 * rebuilds both lists on the UI thread. The floating cluster moves on a small grid kept in two
 * one-element arrays and is laid out by updateArrowLayout.
 */
package app.action;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.WhiteLabelConfig;
import app.core.WhiteLabelConfig.WhiteLabelOverride;
import app.core.components.AppComponents;
import app.core.session.SchoolSession;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogEntry;
import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ActionLongClickListener;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.jalladex.controller.service.ServiceManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.factory.DataMutator;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.attendance.ItemRatingPage;
import com.jalladex.view.devrichtext.RichTextTestPage;
import com.jalladex.view.login.LoginPage;
import com.jalladex.view.settings.pages.SchoolPersonaSelectionPage;
import com.jalladex.view.settings.pages.SelectSchoolPage;
import com.jalladex.view.welcome.WelcomeSubPage;
import com.jalladex.view.uicomponents.ListRowViews;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DevConsole extends ActionHandler {
	/**
	 * Formats each log row's timestamp, for example 2024_01_31_09:05:07; it is used only inside
	 * the log adapter's row builder.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH:mm:ss");
	
	/**
	 * Stays null until setupViews runs and so doubles as its "already set up" marker; showConsole
	 * makes it visible right after setup.
	 */
	private View  buttonsContainer  = null;
	
	/**
	 * Set once in setupViews; toggleConsole and clearLogAndHide dereference these without checks,
	 * so showConsole has to have run first.
	 */
	private View                headerButtons;
	private REViewPagerWrapper                pager;
	private ListView            summaryList;
	/**
	 * Assigned inline when the log list's adapter is installed, so refreshList and the row click
	 * handlers share the same adapter.
	 */
	private OLLArrayAdapter<LogEntry> logAdapter;
	
	/**
	 * Null means every category is shown; otherwise refreshList keeps only entries whose category
	 * is exactly this value.
	 */
	private OLLLogsManager.LogCategory                                levelFilter = null;
	
	/**
	 * Static, so one buffer is shared by every console instance. Every access in this class locks
	 * the list itself, because the log receiver appends to it while refreshList copies it.
	 */
	private static final List<LogEntry> logEntries = new ArrayList<>();
	
	DevConsole(final MainController controller, AppComponents components) {
		super(controller, components);
	}
	
	/**
	 * Returns true only for a signed-in user whose is_dev flag is set; otherwise it shows the
	 * reason in a dialog and returns false. The null check comes first so is_dev is never read
	 * from a missing user.
	 */
	private boolean requireDevUser() {
		User  user = controller.getUserController().getCurrentUser();
		String errMsg = (user == null)?"User is not signed in":((!user.is_dev)?"User is not dev":null);
		if (errMsg != null)
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage(errMsg));
		return errMsg == null;
	}
	
	/**
	 * Pairs a spinner label with its category; a null category becomes the "No filter" entry.
	 * toString is overridden to return just the label, and a null label turns into an empty
	 * string.
	 */
	@NonNull
	private Tuple2<String, OLLLogsManager.LogCategory> makeFilterItem(OLLLogsManager.LogCategory cat) {
		String s = (cat == null)?"No filter":cat.name();
		return (new Tuple2<String, OLLLogsManager.LogCategory>(s, cat) {
			@NonNull
			public String toString() {
				String  label = get1();
				return (label != null)?label:"";
			}
		});
	}
	
	/**
	 * Resources are shown as JSON with an indent argument of 1, tuples show only their second
	 * value, and anything else, or a resource whose serialization throws, shows "???".
	 */
	private static String toDisplayString(Object o) {
	    if (o instanceof AbstractResource) {
	        try {
		         return ((AbstractResource) o).toJSONString(1);
	        } catch(Throwable t) {
	            t.printStackTrace();
	            return "???";
            }
        }else if (o instanceof Tuple2)
            return ((Tuple2) o).get2().toString();
	    return "???";
    }
	
	private void setupViews() {
		 if (buttonsContainer != null) return; //already setup
		 
		 // Every console view is looked up under this one container inside the pages container.
		 View headerContent = controller.getPageNavigator().getPagesContainer().findViewById(R.id.component_dev_console_container);
		
		 headerButtons =   headerContent.findViewById(R.id.dev_console_header_buttons_container);
		 pager =           headerContent.findViewById(R.id.component_dev_console_pager);
		 
		 pager.setOnPageChangeListener(null);
		 pager.setTabColors(Color.BLACK, Color.GRAY);
		 
		 //header buttons
		 headerContent.findViewById(R.id.dev_console_header_close_button).setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			 public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				 toggleConsole();
			 }
		 });
		 
		 View   refreshButton = headerContent.findViewById(R.id.dev_console_header_refresh_button);
		 refreshButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			 public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				 // Only the posting is locked here; the refresh itself runs later on the UI thread
				 // and takes the lock again to copy the buffer.
				 synchronized(logEntries) {
					 scheduleRefresh();
				 }
			 }
		 });
		 // A long press empties the shared buffer and refreshes. Returning true marks the long
		 // press as consumed.
		 refreshButton.setOnLongClickListener(new ActionLongClickListener(OLLAAppAction.UNDEFINED) {
			 @Override
			 public boolean onLongClickImpl(View v, ClickCallback clickCallback) {
			 	synchronized(logEntries) {
					logEntries.clear();
				 	scheduleRefresh();
				}
			 	return true;
			 }
		});
		 
		//Pager
		 //Pager - Settings list
		 View   settingsContainer = pager.getPageAt(0);
		 // Pager page 0 is the settings page; each row's label is set in code rather than taken
		 // from the layout.
		 TextView overwriteButton = (TextView) settingsContainer.findViewById(R.id.dev_console_overwrite_wl_config_button);
		 overwriteButton.setText("Overwrite WL config");
		 overwriteButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			 public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				overwriteWhiteLabelConfig();
			 }
		 });
		 
		 TextView changeSchoolButton = (TextView) settingsContainer.findViewById(R.id.dev_console_change_school_by_id);
		 changeSchoolButton.setText("Change user school by id");
		 changeSchoolButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			 public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				 changeSchoolById();
			 }
		 });
		 
		 TextView searchSchoolButton = (TextView) settingsContainer.findViewById(R.id.dev_console_change_school_by_search);
		 searchSchoolButton.setText("Change user school by name");
		 searchSchoolButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			 public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				 changeSchoolBySearch();
			 }
		 });
		 
		 TextView openLoginPageButton = (TextView) settingsContainer.findViewById(R.id.dev_console_open_login_page);
		 openLoginPageButton.setText("Open login page");
		 openLoginPageButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			 public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
			 	// A non-zero user id counts as signed in, and in that case the login flow is
			 	// refused.
			 	if (controller.getUserController().getUserId() != 0) {
					ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage("User already signed in"));
					return;
				}
				// Collapses the console, clears the chosen persona, then pushes three pages in
				// order so the login page ends up on top with the welcome and campus guide pages
				// beneath it.
				toggleConsole();
			 	MainViewManager pageNavigator = controller.getPageNavigator();
			 	controller.getAppSettings().setSelectedSchoolPersona(null);
			 	pageNavigator.showPage(new CampusGuidePage(pageNavigator));
				pageNavigator.showPage(new WelcomeSubPage(pageNavigator));
				pageNavigator.showPage(new LoginPage(pageNavigator));
			 }
		 });
		 
		 OnOffOptionView startConsoleOnLaunch = (OnOffOptionView) settingsContainer.findViewById(R.id.dev_console_start_console_on_app_launch);
		 startConsoleOnLaunch.setText("Start console on app launch");
		 // Each switch is seeded from the stored setting before its listener is attached, so
		 // seeding does not write the setting back.
		 startConsoleOnLaunch.setChecked(controller.getAppSettings().isStartDevConsoleOnAppLaunch());
		 startConsoleOnLaunch.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.UNDEFINED) {
			 @Override
			 protected void onCheckedChangedImpl(CompoundButton view, boolean isChecked, ClickCallback clickCallback) {
				 controller.getAppSettings().setStartDevConsoleOnAppLaunch(isChecked);
			 }
		 });
		 
		 OnOffOptionView keepCookies = (OnOffOptionView) settingsContainer.findViewById(R.id.dev_console_keep_cookies_check_switch);
		 keepCookies.setText("Keep cookies");
		 keepCookies.setChecked(controller.getAppSettings().isKeepCookies());
		 keepCookies.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.UNDEFINED) {
			 @Override
			 protected void onCheckedChangedImpl(CompoundButton view, boolean isChecked, ClickCallback clickCallback) {
				 controller.getAppSettings().setKeepCookies(isChecked);
			 }
		 });
		 
		 
		 // Unlike the other switches this one is not seeded, so it starts in its layout default.
		 // The static WebView call is wrapped because it can throw on older platforms, and the
		 // error message is shown as a toast.
		 OnOffOptionView webviewDebugEnable = (OnOffOptionView) settingsContainer.findViewById(R.id.dev_console_enable_webview_debugging_check_switch);
		 webviewDebugEnable.setText("Enable Webview Debugging");
		 webviewDebugEnable.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.UNDEFINED) {
			 @SuppressLint("NewApi")
			 @Override
			 protected void onCheckedChangedImpl(CompoundButton view, boolean isChecked, ClickCallback clickCallback) {
			 	try {
					 WebView.setWebContentsDebuggingEnabled(isChecked);
				}catch(Throwable t) {
			 		t.printStackTrace();
			 		ViewUtils.showToast(controller.getActivity(), t.getMessage());
				}
			 }
		 });
		 
		 OnOffOptionView integrationEnv = (OnOffOptionView) settingsContainer.findViewById(R.id.dev_console_integration_dev_env_switch);
		 integrationEnv.setText("Integration dev env");
		 integrationEnv.setChecked(controller.getAppSettings().isIntegrationDevEnvForDevUser());
		 integrationEnv.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.UNDEFINED) {
			 @Override
			 protected void onCheckedChangedImpl(CompoundButton view, boolean isChecked, ClickCallback clickCallback) {
			 	controller.getAppSettings().setIntegrationDevEnvForDevUser(integrationEnv.isChecked());
			 }
		});
		
		OnOffOptionView    forceFrench = (OnOffOptionView) settingsContainer.findViewById(R.id.dev_console_force_french_switch);
		forceFrench.setText("Enforce French");
		// Checked only when the enforced locale is exactly "fr-FR".
		forceFrench.setChecked("fr-FR".equals(WhiteLabelConfig.getEnforcedLocale(controller.getActivity())));
		forceFrench.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton view, final boolean isChecked, ClickCallback clickCallback) {
				// The switch has already flipped when this runs, so the choice is confirmed in a
				// dialog before it is applied.
				String  msg = isChecked ?"Enable \"Force French language\"?" : "Disable \"Force French language\"?";
				// Keeps this listener so resetState can detach it and reattach it around the
				// revert.
				final CheckedChangeListener onThis = this;
				
				// Restores the switch to its previous state. The listener is removed while
				// flipping so the revert does not open another confirmation dialog.
				Runnable resetState = new Runnable() {
					public void run() {
						forceFrench.setOnCheckedChangeListener(null);
						forceFrench.setChecked(!isChecked);
						forceFrench.setOnCheckedChangeListener(onThis);
					}
				};
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
					.setMessage(msg)
					.setNegativeButton("Cancel")
					.setPositiveButton("Yes").setPositiveAction(new Runnable() {
						@Override
						public void run() {
							try {
								// Stores the locale (null clears it), stops the activity's service
								// and ends the process, so the new locale is only picked up on the
								// next launch.
								WhiteLabelConfig.setForcedLocale(controller.getActivity(), isChecked?"fr-FR":null);
								controller.getActivity().getService().stopSelf();
								System.exit(0);
							}catch(Throwable t) {
								t.printStackTrace();
							}
						}
					}).setNegativeAction(resetState).setNeutralAction(resetState));
			}
		});
		
		TextView checkinDelayText = (TextView) settingsContainer.findViewById(R.id.dev_console_checkin_rating_delay);
		// Shows and edits a static field on ItemRatingPage, so a new delay lasts only for the life
		// of the process.
		checkinDelayText.setText("Checkin rating delay: " + ItemRatingPage.CHECKIN_TIME_TO_RATE_SECONDS);
		checkinDelayText.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			 public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
			 	ViewUtils.showNumberInput(controller.getActivity(), "Delay in seconds", new ResultCallback2<Integer>() {
			 		public void result(@NonNull Integer result) {
			 			ItemRatingPage.CHECKIN_TIME_TO_RATE_SECONDS = result;
			 			checkinDelayText.setText("Checkin rating delay: " + ItemRatingPage.CHECKIN_TIME_TO_RATE_SECONDS);
					}
				});
			}
		});
		
		// 70 to 200 in steps of 5 gives 27 choices: 70, 75, ..., 200.
		final List<Integer> fontScaleSizes = new ArrayList<>();
		for(int i = 70 ; i <= 200 ; i += 5)
			fontScaleSizes.add(i);
		
		final TextView fontScale = (TextView) settingsContainer.findViewById(R.id.dev_console_font_scale);
		// The scale is truncated to a whole percent, for example a scale of 1.0 shows "Font scale:
		// 100%".
		fontScale.setText("Font scale: " + (int)(controller.getActivity().getResources().getConfiguration().fontScale * 100f) + "%");
		
		fontScale.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				final ViewUtils.ChoiceDialogBuilder choices = new ViewUtils.ChoiceDialogBuilder(controller.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED)
					.setTitle("Font scale: ");
				
				for(final int i : fontScaleSizes) {
					choices.addOption(OLLAAppAction.UNDEFINED).setText(i + "%").setAction(new Runnable() {
						public void run() {
							Configuration config = controller.getActivity().getResources().getConfiguration();
							// The chosen percent becomes the scale, for example 85 gives 0.85. The
							// configuration is applied to the activity's resources, and the label
							// is then re-read from them.
							config.fontScale = (float) i / 100f;
							config.setTo(config);
							controller.getActivity().getResources().updateConfiguration(config, controller.getActivity().getResources().getDisplayMetrics());
							fontScale.setText("Font scale: " + (int)(controller.getActivity().getResources().getConfiguration().fontScale * 100f) + "%");
						}
					});
				}
				ViewUtils.showChoiceDialog(choices);
			}
		});
		
		TextView forceCloseTopPage = (TextView) settingsContainer.findViewById(R.id.dev_console_force_close_top_page);
		forceCloseTopPage.setText("Force close top page");
		forceCloseTopPage.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				// Closes only the topmost page, and does nothing when there is none.
				BasePage topPage = controller.getPageNavigator().getPagesContainer().getTopPage();
				if (topPage != null) topPage.closeSubPage();
			}
		});
		
		TextView dataMutatorButton = (TextView) settingsContainer.findViewById(R.id.dev_console_data_mocker);
		dataMutatorButton.setText("Data mutator");
		dataMutatorButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				// The mutator is only offered when the API region is exactly "STG".
				if (!"STG".equals(WhiteLabelConfig.getApiRegion(controller.getActivity()))) {
					ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage("You must be in the staging environment to use that feature."));
					return;
				}
				
				// The mutator lives in a static field on ResourceFactory. When none is set the
				// editor opens directly; otherwise the current one is shown, with Change opening
				// the editor and Clear removing it.
				DataMutator mutator = ResourceFactory.DATA_MUTATOR;
				if (mutator == null){
					showDataMutatorDialog();
				}else {
					ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setTitle("Data mutator").setMessage(mutator.toString()).setNegativeButton("Cancel").setPositiveButton("Change").setPositiveAction(new Runnable() {
						public void run() {
							showDataMutatorDialog();
						}
					}).setNeutralText("Clear").setNeutralAction(new Runnable() {
						public void run() {
							ResourceFactory.DATA_MUTATOR = null;
						}
					}));
				}
			}
		});
		
		 TextView richTextRenderer = (TextView) settingsContainer.findViewById(R.id.dev_console_rich_text_renderer);
		 richTextRenderer.setText("Rich Text Renderer");
		 richTextRenderer.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			 @Override
			 public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				 controller.getPageNavigator().showPage(new RichTextTestPage(controller.getPageNavigator()));
				 toggleConsole(); //close dev console
			 }
		 });
		
		 //Pager - LogList
		 final ListView    logContainer = (ListView) pager.getPageAt(1);
		 
		// The level spinner is built in code and added as the log list's header view, so every
		// list position is offset by the header count.
		final Spinner   levelSelector = new Spinner(controller.getActivity());
		OLLLogsManager.LogCategory[] values = OLLLogsManager.LogCategory.values();
		List<Tuple2<String, OLLLogsManager.LogCategory>> levels = new ArrayList<Tuple2<String, OLLLogsManager.LogCategory>>();
		
		// The first spinner item is "No filter" (null), followed by one item per LogCategory value
		// in declaration order.
		levels.add(makeFilterItem(null));
		for(OLLLogsManager.LogCategory lvl : values) {
			levels.add(makeFilterItem(lvl));
		}
		
		final OLLArrayAdapter<Tuple2<String, OLLLogsManager.LogCategory>> filterAdapter = new OLLArrayAdapter<Tuple2<String, OLLLogsManager.LogCategory>>(controller.getActivity(), android.R.layout.simple_list_item_1, levels);
		levelSelector.setAdapter(filterAdapter);
		levelSelector.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Storing the selected category and scheduling a refresh re-filters the log list
				// straight away.
				Tuple2<String, OLLLogsManager.LogCategory>  result = filterAdapter.getItem(position);
				levelFilter = result.get2();
				synchronized(logEntries) {
					scheduleRefresh();
				}
			}
			
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		logContainer.addHeaderView(levelSelector);
		logContainer.setAdapter(logAdapter = new OLLArrayAdapter<LogEntry>(controller.getActivity(), android.R.layout.simple_list_item_1) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				final LogEntry entry = getItem(position);
				
				ListCell   listCell = new ListCell();
				if (entry == null) 
					listCell.setTitle("Null entry").setSubtitle("-");
				else {
					// The title is the category plus the formatted time; the subtitle is the full
					// log text.
					listCell.setTitle(entry.logCategory.name() + " - " + dateFormat.format(new Date(entry.logTime))).setSubtitle(entry.logStr);
				}
				ListCellViews.Holder  holder = ListRowViews.create(controller, convertView, parent, listCell);
				
				holder.subtitleView.setSingleLine(false);
				holder.subtitleView.setMaxLines(20);
				// Warnings and null entries get red text and normal entries black. The row then
				// uses WRAP_CONTENT so up to 20 subtitle lines can expand it.
				holder.subtitleView.setTextColor((entry != null && !entry.isWarning)?Color.BLACK:Color.RED);
				// With WRAP_CONTENT the multi-line text (up to 20 lines) can grow the row.
				holder.root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				
				return holder.root;
			}
			
			
		});
		logContainer.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, final View view, int position, long id, ClickCallback clickCallback) {
				// Subtracts the spinner header, so a tap on the first log row (position 1 with one
				// header) reads adapter item 0.
				LogEntry entry = logAdapter.getItem(position - logContainer.getHeaderViewsCount());
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage(entry.logStr));
			}
		});
		logContainer.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				LogEntry  entry = logAdapter.getItem(position - logContainer.getHeaderViewsCount());
				// A long press hands the entry's text to the controller's share action.
				controller.shareText(entry.logStr);
				return true;
			}
		});
		
		//Pager - App Data List
		summaryList = (ListView) pager.getPageAt(2);
		
		//Floating buttons
		buttonsContainer = headerContent.findViewById(R.id.dev_console_buttons_container);
		// current horizontal and vertical position of the floating buttons
		final int[] horizontalPos = {0};
		// The cluster sits on a grid where x ranges over -1..1 (left, center, right) and y over
		// -2..2 (top to bottom), with 0 meaning centered; it starts at x 0, y -2.
		final int[] verticalPos = {-2};
		final View leftButton = headerContent.findViewById(R.id.dev_console_left_button);
		final View rightButton = headerContent.findViewById(R.id.dev_console_right_button);
		final View upButton = headerContent.findViewById(R.id.dev_console_up_button);
		final View downButton = headerContent.findViewById(R.id.dev_console_down_button);
		upButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				// Up lowers y and down raises it. The arrows are hidden at the ends of the range
				// by updateArrowLayout, which keeps y within -2..2.
				verticalPos[0]--;
				updateArrowLayout(buttonsContainer, leftButton, rightButton, upButton, downButton, horizontalPos[0], verticalPos[0]);
			}
		});
		downButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				verticalPos[0]++;
				updateArrowLayout(buttonsContainer, leftButton, rightButton, upButton, downButton, horizontalPos[0], verticalPos[0]);
			}
		});
		leftButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				// Sideways arrows are only visible when y is not 0, so the adjustment below always
				// applies. Entering the center column pushes y one step away from 0 and leaving it
				// pulls y one step toward 0; for example x 0, y -2, then right gives x 1, y -1,
				// and left returns to x 0, y -2.
				horizontalPos[0]--;
				//moving sideways also moves the buttons vertically, away from the center when back in the middle column
				if (verticalPos[0] != 0) {
					if (horizontalPos[0] == 0) {
						if (verticalPos[0] < 0) verticalPos[0]--;
						else verticalPos[0]++;
					}else if (verticalPos[0] < 0) verticalPos[0]++;
					else verticalPos[0]--;
				}
				updateArrowLayout(buttonsContainer, leftButton, rightButton, upButton, downButton, horizontalPos[0], verticalPos[0]);
			}
		});
		rightButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				horizontalPos[0]++;
				//moving sideways also moves the buttons vertically, away from the center when back in the middle column
				if (verticalPos[0] != 0) {
					if (horizontalPos[0] == 0) {
						if (verticalPos[0] < 0) verticalPos[0]--;
						else verticalPos[0]++;
					}else if (verticalPos[0] < 0) verticalPos[0]++;
					else verticalPos[0]--;
				}
				updateArrowLayout(buttonsContainer, leftButton, rightButton, upButton, downButton, horizontalPos[0], verticalPos[0]);
			}
		});
		
		View openButton = headerContent.findViewById(R.id.dev_console_open_button);
		// A tap expands or collapses the console; a long press stops log capture and hides
		// everything.
		openButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
			public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				toggleConsole();
			}
		});
		openButton.setOnLongClickListener(new ActionLongClickListener(OLLAAppAction.UNDEFINED) {
			@Override
			public boolean onLongClickImpl(View v, ClickCallback clickCallback) {
				clearLogAndHide();
				return true;
			}
		});
	}
	
	/**
	 * Saves the override (both null means the generic default), then reloads the session and
	 * services once the activity's loading state finishes. Any failure is only printed.
	 */
	private void applyEnvironment(@Nullable WhiteLabelOverride wlConfig, @Nullable Integer clientId) {
		try {
			WhiteLabelConfig.saveOverride(controller.getActivity(), wlConfig, clientId);
			
			final AppComponents srvSource = controller.getDataSourceImpl();
			final ServiceManager       srvManager = controller.getServiceManager();
			
			controller.getActivity().startLoading();
			controller.getActivity().runAfterLoading(new Runnable() {
				public void run() {
					srvSource.reloadSession();
					srvManager.reload();
				}
			});
		}catch(Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Asks for a numeric school id and passes the typed text, together with the chosen override,
	 * to a LoadingResultCallback built with this console.
	 */
	private void promptSchoolId(final WhiteLabelOverride wlConfig) {
		final ViewUtils.DialogBuilder   schoolInput = new ViewUtils.DialogBuilder(controller.getActivity());
		schoolInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		schoolInput.setNegativeButton(android.R.string.cancel);
		schoolInput.setPositiveButton(android.R.string.ok);
		schoolInput.setInputHint("School ID?");
		schoolInput.setInputCallback(new LoadingResultCallback(this, wlConfig));
		ViewUtils.showDialog(schoolInput);
	}
	
	/**
	 * Posts refreshList to the UI thread because it rebuilds adapters and sets list views.
	 */
	private void scheduleRefresh() {
		controller.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				refreshList();
			}
		});
	}
	
	/**
	 * Copies the buffer under its lock and filters the copy outside it, so the receiver is not
	 * blocked while the adapter is rebuilt.
	 */
	private void refreshList() {
		List<LogEntry>  entries;
		synchronized(logEntries) {
			entries = new ArrayList<LogEntry>(logEntries);
		}
		
		logAdapter.clear();
		for(LogEntry entry : entries) {
			if (levelFilter != null && entry.logCategory != levelFilter) continue;
			logAdapter.add(entry);
		}
		logAdapter.notifyDataSetChanged();
		
		//AppData adapter
		List<Object> appDataInfo = new ArrayList<Object>();
		SchoolSession session = controller.getDataSource().getSchoolSession();
		Client client = session.getClient();
		School school = session.getSchool();
		AppConfiguration configuration = session.getConfiguration();
		User  user = controller.getUserController().getCurrentUser();
		SchoolPersona persona = controller.getAppSettings().getSelectedSchoolPersona();
		Session  currentSession = controller.getUserController().getCurrentSession();
		// The summary row always comes first; the rows after it follow in a fixed order, and any
		// that are null are then removed, iterating from the end so removals do not shift indices
		// that have not been visited yet.
		appDataInfo.add(new Tuple2("App Data Summary", buildSummary(client, school, user, persona)));
		appDataInfo.add(client);
		appDataInfo.add(school);
		appDataInfo.add(configuration);
		appDataInfo.add(user);
		appDataInfo.add(currentSession);
		appDataInfo.add(persona);
		// A second configuration, read through the activity's service's data source.
		appDataInfo.add(controller.getActivity().getService().getDataSource().getSchoolSession().getConfiguration());
		appDataInfo.add(new Tuple2("FCM Registration ID", controller.getPushController().getRegistrationId()));
		
		//remove null entries
		for(int i = appDataInfo.size() - 1 ; i >= 0 ; i--)
			if (appDataInfo.get(i) == null)
				appDataInfo.remove(i);
		
		// A fresh adapter is built on every refresh from the new item list and replaces the
		// previous one.
		final OLLArrayAdapter<Object> summaryAdapter = new OLLArrayAdapter<Object>(controller.getActivity(), android.R.layout.simple_list_item_1, appDataInfo) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				Object  obj = getItem(position);
				String  objName;
				// Stays "PARSE ERROR" when serialization or toString throws, so the row still
				// renders.
				String  simpleValue = "PARSE ERROR";
				if (obj instanceof AbstractResource) {
					objName = obj.getClass().getSimpleName();
					try {
						simpleValue = ((AbstractResource) obj).toJSONString(1);
					}catch(Throwable t) {
						t.printStackTrace();
					}
				}else if (obj instanceof Tuple2) {
					objName = ((Tuple2) obj).get1().toString();
					try {
						simpleValue = ((Tuple2) obj).get2().toString();
					}catch(Throwable t) {
						t.printStackTrace();
					}
				}else
					objName = "???";
				
				ListCell cell = new ListCell();
				cell.setTitle(objName);
				cell.setSubtitle(simpleValue);
				
				ListCellViews.Holder  holder = ListRowViews.create(controller, convertView, parent, cell);
				
				holder.subtitleView.setSingleLine(false);
				holder.subtitleView.setMaxLines(20);
				holder.root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				
				return holder.root;
			}
		
		};
		summaryList.setAdapter(summaryAdapter);
		summaryList.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.UNDEFINED) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickCallback) {
				try {
					// Tapping a row shows its full text in a dialog; a long press shares the same
					// text.
					ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage(toDisplayString(summaryAdapter.getItem(position))));
				}catch(Throwable t) {
					t.printStackTrace();
				}
			}
		});
		summaryList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(final AdapterView<?> parent, final View view, final int position, final long id) {
				try {
					controller.shareText(toDisplayString(summaryAdapter.getItem(position)));
				}catch(Throwable t) {
					t.printStackTrace();
				}
				return true;
			}
		});
	}
	
	/**
	 * Sets the gravity of the view's parent within its own parent, which requires that parent's
	 * layout params to be LinearLayout.LayoutParams.
	 */
	private void setParentGravity(View v, int newGravity) {
		View  parent = (View) v.getParent();
		ViewGroup.LayoutParams  layout = parent.getLayoutParams();
		((LinearLayout.LayoutParams) layout).gravity = newGravity;
		parent.setLayoutParams(layout);
		
	}
	/**
	 * Detaching the receiver stops all further capture; showConsole is needed to capture again.
	 * The buffer is emptied and the header, pager and floating buttons are all hidden.
	 */
	private void clearLogAndHide() {
		OLLLogsManager.LOGS_RECEIVER = null;
		synchronized(logEntries) {
			logEntries.clear();
		}
		headerButtons.setVisibility(View.GONE);
		pager.setVisibility(View.GONE);
		buttonsContainer.setVisibility(View.GONE);
	}
	
	/**
	 * Maps the grid position to the cluster's gravity, margins and arrow visibility. For x 1, y
	 * -1: gravity is TOP|RIGHT with a 48dp top margin, left and down are shown, and right and up
	 * are hidden. At y -2 or 2 the margin on that edge is 0, so the cluster touches the edge.
	 */
	@SuppressLint("RtlHardcoded")
	private void updateArrowLayout(View floatingView, View left, View right, View up, View down, int x, int y) {
		int Vgravity = (y == 0)? Gravity.CENTER_VERTICAL : ((y < 0)? Gravity.TOP: Gravity.BOTTOM);
		setParentGravity(left, Vgravity);
		setParentGravity(right, Vgravity);
		FrameLayout.LayoutParams  layout = (FrameLayout.LayoutParams) floatingView.getLayoutParams();
		layout.gravity =  Vgravity | ((x == 0)?Gravity.CENTER_HORIZONTAL : ((x < 0)?Gravity.LEFT:Gravity.RIGHT));
		layout.topMargin = (y > -2)? ViewUtils.dpToPx(controller.getActivity(), 48f) : 0;
		layout.bottomMargin = (y < 2)? ViewUtils.dpToPx(controller.getActivity(), 48f) : 0;
		left.setVisibility((y != 0 && x >= 0)?View.VISIBLE:View.GONE);
		right.setVisibility((y != 0 && x <= 0)?View.VISIBLE:View.GONE);
		up.setVisibility((y > -1 && y < 2)?View.VISIBLE:View.GONE);
		down.setVisibility((y < 1 && y > -2)?View.VISIBLE:View.GONE);
		floatingView.setLayoutParams(layout);
	}
	
	/**
	 * Opens a multi-line editor prefilled with the current mutator text. A null result means
	 * cancel, an empty string clears the mutator, and anything else is parsed, with a parse error
	 * shown as a dialog and the old mutator kept.
	 */
	private void showDataMutatorDialog() {
		final DataMutator mutator = ResourceFactory.DATA_MUTATOR;
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setTitle("Data mutator").setNegativeButton("Cancel").setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE).setInputText((mutator == null)?"":mutator.toString()).setInputCallback(new ResultCallback<String>() {
			public void result(@Nullable String result) {
				if (result == null) return;
				
				if ("".equals(result)) ResourceFactory.DATA_MUTATOR = null;
				else {
					try {
						ResourceFactory.DATA_MUTATOR = DataMutator.fromString(result);
					}catch(Throwable t) {
						ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage("" + t.getMessage()));
					}
				}
			}
		}));
	}
	
	/**
	 * Only dev users may switch; the console collapses before the number prompt so the prompt is
	 * not covered.
	 */
	private void changeSchoolById() {
		if (!requireDevUser()) return;
		toggleConsole();
		ViewUtils.showNumberInput(controller.getActivity(), "School ID?", new ResultCallback2<Integer>() {
			public void result(@NonNull Integer schoolId) {
				switchToSchool(schoolId);
			}
		});
	}
	
	private void changeSchoolBySearch() {
		if (!requireDevUser()) return;
		toggleConsole();
		final MainViewManager pages = controller.getPageNavigator();
		// The selection page closes itself first; a null school leaves the current school
		// unchanged.
		pages.showPage(new SelectSchoolPage(pages) {
			@Override
			protected void onSchoolSelected(@Nullable Client client, @Nullable School school, @NonNull List<IntegrationData> integrationDatas) {
				closeSubPage();
				if (school == null)
					return;
				switchToSchool(school.id);
			}
		});
	}
	
	/**
	 * Needs a non-null id and a signed-in user. The client and integration data for the school are
	 * stored in the school session before personas are loaded, and the persona selection page then
	 * gets the returned persona and the full list.
	 */
	private void switchToSchool(final Integer schoolId) {
		if (schoolId == null) return;
		final MainViewManager pages = controller.getPageNavigator();
		User  user = controller.getUserController().getCurrentUser();
		if (user == null) return;
		controller.getAccountController().loadClientOrSchoolData(null, schoolId, null, new ResultCallback<Tuple2<Client, List<IntegrationData>>>() {
			public void result(@Nullable Tuple2<Client, List<IntegrationData>> intData) {
				if (intData == null) return;
				
				controller.getDataSource().getSchoolSession().setIntegrationData(intData.get1(), intData.get2());
				controller.getAccountController().loadPersonas(schoolId, new ResultCallback2<Tuple2<SchoolPersona, List<SchoolPersona>>>() {
					public void result(@NonNull Tuple2<SchoolPersona, List<SchoolPersona>> personas) {
						pages.showPage(new SchoolPersonaSelectionPage(pages, personas.get1(), personas.get2()));
					}
				});
			}
		});
	}
	/**
	 * Makes sure the override directory exists, then offers the generic default, which applies
	 * right away, plus one option per stored override, which first asks for a school id.
	 */
	private void overwriteWhiteLabelConfig() {
		WhiteLabelConfig.createOverrideDirectory(controller.getActivity());
		
		final ViewUtils.ChoiceDialogBuilder  dialog = new ViewUtils.ChoiceDialogBuilder(controller.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
		dialog.addOption(OLLAAppAction.UNDEFINED).setText("Generic app default").setAction(new Runnable() {
			public void run() {
				applyEnvironment(null, null);
			}
		});
		for(final WhiteLabelOverride config : WhiteLabelConfig.getOverrides(controller.getActivity())) {
			dialog.addOption(OLLAAppAction.UNDEFINED).setText(config.name).setAction(new Runnable() {
				public void run() {
					promptSchoolId(config);
				}
			});
		}
		ViewUtils.showChoiceDialog(dialog);
	}
	
	/**
	 * An empty or null school string applies the override with no client id. Otherwise the school
	 * is loaded from the override's API URL and key, and the result is awaited in this call
	 * through waitAndGetResult. A missing school or client id shows a dialog and leaves the
	 * environment unchanged.
	 */
	final void resolveClientId(WhiteLabelOverride wlConfig, @Nullable String strSchool) {
		Integer id = null;
		if (!Utils.isStringNullOrEmpty(strSchool)) {
			final int schoolId = Integer.parseInt(strSchool);
			GetRequestCallBack<School> requestCallback = new GetRequestCallBack<School>();
			controller.getAccountController().loadSchool(wlConfig.apiEnvUrl, wlConfig.apiKey, schoolId, requestCallback);
			School result = SLMAPIWebServiceCaller.SLMAPIRequestResult.getResource(requestCallback.waitAndGetResult());
			if (result == null) {
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage("School not found"));
				return;
			}else if (result.client_id == null) {
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity()).setMessage("This school doesn't have a client id associated T_T"));
				return;
			}
			id = result.client_id;
		}
		applyEnvironment(wlConfig, id);
	}
	/**
	 * Builds newline-separated lines; the ENV line always appears and the others only for non-null
	 * inputs, for example "ENV: STG\nSchool ID: 12\nCurrent persona: Student (3)".
	 */
	@NonNull
	private String buildSummary(@Nullable Client client, @Nullable School school, @Nullable User user, @Nullable SchoolPersona persona) {
		StringBuilder  builder = new StringBuilder();
		builder.append("ENV: ").append(WhiteLabelConfig.getApiRegion(controller.getActivity()));
		if (client != null)
			builder.append("\nClient ID: ").append(client.id);
		if (school != null)
			builder.append("\nSchool ID: ").append(school.id);
		if (user != null) {
			builder.append("\nUser ID: ").append(user.id);
			builder.append("\nUser Persona ID: ").append(user.school_persona_id);
		}
		if (persona != null) {
			builder.append("\nCurrent persona: ").append(persona.name).append(" (").append(persona.id).append(")");
		}
		return builder.toString();
	}
	
	/**
	 * Sets the log verbosity and replaces any existing receiver with one that appends every entry
	 * to the shared buffer under its lock. Views are built on the first call only, and the console
	 * opens collapsed, showing just the floating buttons.
	 */
	public void showConsole() {
		OLLLogsManager.LOGS_VERBOSE_LEVEL = 2;
		OLLLogsManager.LOGS_RECEIVER = new OLLLogsManager.OLLLogsReceiver() {
			@Override
			public void logReceived(LogEntry entry) {
				synchronized(logEntries) {
					logEntries.add(entry);
				}
			}
		};
		
		setupViews();
		buttonsContainer.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * Clears focus inside the pager, then swaps states based on the header's visibility: expanded
	 * shows the header and pager and hides the floating buttons, collapsed does the reverse.
	 * Expanding does not refresh the lists; the refresh button or a filter change does.
	 */
	public void toggleConsole() {
		ViewUtils.clearFocus(controller.getActivity(), pager);
		if (headerButtons.getVisibility() == View.VISIBLE) {
			buttonsContainer.setVisibility(View.VISIBLE);
			
			headerButtons.setVisibility(View.GONE);
			pager.setVisibility(View.GONE);
		}else {
			buttonsContainer.setVisibility(View.GONE);
			
			headerButtons.setVisibility(View.VISIBLE);
			pager.setVisibility(View.VISIBLE);
		}
	}
}
