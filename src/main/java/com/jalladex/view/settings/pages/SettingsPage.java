/*
 * Rebuilds the settings list on each refresh from the current user, the school session and the app
 * settings. Which rows appear depends on login state, sandbox mode, developer flags and how many
 * personas or schools exist. initComponents wires the sign-in button and the sandbox banner, plus
 * session and model listeners that call refreshUI, then runs a first refresh. refreshUIRun clears
 * the adapter and adds rows in a fixed order, with empty section rows as separators. Clicks push
 * or open other pages; logout first asks for confirmation.
 */
package com.jalladex.view.settings.pages;

import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.campusguide.CampusGuidePage;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.welcome.WelcomeSubPage;
import com.jalladex.view.registration.SignUpSubPage;
import com.jalladex.view.help.HelpHomePage;
import com.jalladex.view.notifications.GroupNotificationsPage;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBBaseRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBListEmptySection;
import app.core.WhiteLabelConfig;
import app.core.session.SchoolSession;
import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;

import java.util.List;

public class SettingsPage extends SubPage {
	
	private View                 loginButton;
	
	private UIBlockAdapter       settingsAdapter;
	
	public SettingsPage(MainViewManager mainView) {
		super(mainView);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SETTINGS;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_user_settings;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.settings;
	}
	
	@Override
	public void initComponents(View view) {
		
		RecyclerView listView           = view.findViewById(R.id.subpage_user_settings_main_list_view);
		
		// Every item added in refreshUIRun must use one of these three param types.
		settingsAdapter = new UIBlockAdapter(controller.getMainActivity(),
				UIBListEmptySection.Params.class,
				UIBLeftIconRowItem.Params.class,
				UIBBaseRowItem.Params.class);
		listView.setAdapter(settingsAdapter);
		
		
		loginButton = view.findViewById(R.id.subpage_user_settings_log_in_button);
		loginButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SETTINGS_SIGNIN_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openSignIn();
				callback.complete();
			}
		});
		
		
		// Set only once here, so a later change of sandbox mode is not shown on the banner until
		// the page is built again.
		view.findViewById(R.id.subpage_user_settings_demo_experience_banner).setVisibility(controller.getAppSettings().isSandboxMode() ? View.VISIBLE : View.GONE);
		
		addSessionManagerListener(new SessionManagerListener() {
			@Override
			public void onSessionChanged(boolean sessionHasSchool) {
				refreshUI();
			}
			@Override
			public void onUserUpdated() {
				refreshUI();
			}
			@Override
			public void onSessionStateChanged() {
				// The page closes itself when the session state becomes 2.
				if (controller.getSessionManager().getSessionState() == 2) 
					closeSubPage();

			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void onUserChanged() {
				refreshUI();
			}
			@Override
			public void onSchoolSessionChanged() {
				refreshUI();
			}
		});

		
		refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		User user = controller.getSessionManager().getCurrentUser();
		SchoolSession ss = controller.getModel().getSchoolSession();
		Client client = ss.getClient();
		List<SchoolPersona> currUserPersonasForChangeExp = ss.getSchoolPersonas();
		
		boolean isLoggedIn = user != null;
		// Shown in sandbox mode, or to a logged-in user with access_level of at least 1 whose
		// client has a sandbox school. A user at level 0 outside sandbox mode does not see it.
		boolean shouldShowEnvironmentOption = controller.getAppSettings().isSandboxMode() || (user != null && user.access_level >= 1 && client != null && client.getFirstSandboxSchool() != null);
		// True when the session holds more than one persona or more than one school is available.
		// The row itself is added only for logged-out users.
		boolean shouldShowSchoolPersonaOption = (currUserPersonasForChangeExp != null && currUserPersonasForChangeExp.size() > 1) || controller.getAvailableSchools().size() > 1;
		boolean shouldHideUserLogin = controller.getAppSettings().isCurrentSchoolPersonaLoginForbidden(); 
		
		settingsAdapter.clear();
		
		
		// The developer console row and its separator come first, for the generic app or a user
		// flagged as developer.
		if (WhiteLabelConfig.genericApp || (user != null && user.is_dev)) {
			settingsAdapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity())
					.setIconImageResId(R.drawable.ic_dev_tools)
					.setTitle("Dev Console")
					.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							controller.getStartupHelper().showConsole();
							controller.getStartupHelper().toggleConsole();
						}
					}));
			
			settingsAdapter.addItem(new UIBListEmptySection.Params(controller.getMainActivity()));
		}
		
		
		// Profile, email, notification and privacy rows appear only with a logged-in user,
		// followed by one separator.
		if (isLoggedIn) {
			settingsAdapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity())
					.setIconImageResId(R.drawable.ic_edit_profile)
					.setTitle(R.string.edit_profile)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.EDIT_PROFILE_BUTTON) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							parent.pushPage(new EditProfileSubpage(mainView));
							callback.complete();
						}
					}));
			
			settingsAdapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity())
					.setIconImageResId(R.drawable.ic_email_addresses)
					.setTitle(R.string.account_email_addresses)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.USER_PROFILE_MANAGE_EMAILS) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							// The school is read at click time; with no school in session the
							// click does nothing.
							School school = controller.getModel().getSchoolSession().getSchool();
							if (school == null)
								return;
							parent.pushPage(new UserAccountEmailsPage(mainView, school));
							callback.complete();
						}
					}));
			
			
			settingsAdapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity())
					.setIconImageResId(R.drawable.ic_notifications_set)
					.setTitle(R.string.notifications)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.NOTIFICATIONS_BUTTON) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							openNotificationSettings();
							callback.complete();
						}
					}));

			settingsAdapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity())
					.setIconImageResId(R.drawable.ic_privacy)
					.setTitle(R.string.privacy)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.PRIVACY_SETTINGS_BUTTON) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							openPrivacySettings();
							callback.complete();
						}
					}));
							
			settingsAdapter.addItem(new UIBListEmptySection.Params(controller.getMainActivity()));
		}

		// Help and About are added in every state.
		settingsAdapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity())
				.setIconImageResId(R.drawable.ic_help_desk)
				.setTitle(R.string.help_feedback)
				.setDescription(R.string.settings_help_feedback_hint)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.HELP) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						openPage(new HelpHomePage(mainView));
						callback.complete();
					}
				}));
		
		
		settingsAdapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity())
				.setIconImageResId(R.drawable.ic_about)
				.setTitle(R.string.about)
				.setDescription(R.string.settings_about_hint)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.SETTINGS_VERSION_BUTTON) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						openAbout();
						callback.complete();
					}
				}));
		
		// Hidden when a user is logged in, or when settings forbid login for the current persona.
		// A logged-out user with login forbidden therefore sees no sign-in button.
		loginButton.setVisibility(isLoggedIn || shouldHideUserLogin ? View.GONE : View.VISIBLE); 
		
		// One separator is added if either of the two optional rows below will follow, so they
		// share a single divider.
		if ((!isLoggedIn && shouldShowSchoolPersonaOption) || shouldShowEnvironmentOption)
			settingsAdapter.addItem(new UIBListEmptySection.Params(controller.getMainActivity()));
		
		if (!isLoggedIn && shouldShowSchoolPersonaOption) { 
			settingsAdapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity())
					.setIconImageResId(R.drawable.ic_experience)
					.setTitle(R.string.change_experience)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.CHANGE_ACCOUNT_TYPE) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							changeExperience();
							callback.complete();
						}
					}));
		}
		
		if (shouldShowEnvironmentOption) {
			settingsAdapter.addItem(new UIBLeftIconRowItem.Params(controller.getMainActivity())
					.setIconImageResId(R.drawable.ic_environment)
					.setTitle(R.string.app_environment)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.APP_ENVIRONMENT) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							openEnvironmentPage();
							callback.complete();
						}
					}));
		}
		
		// Logout comes last behind its own separator, centred and red.
		if (isLoggedIn) {
			settingsAdapter.addItem(new UIBListEmptySection.Params(controller.getMainActivity()));
			
			settingsAdapter.addItem(new UIBBaseRowItem.Params(controller.getMainActivity())
					.setTitle(R.string.logout)
					.setTitleTextColor(ViewUtils.getColor(controller.getMainActivity(), R.color.red))
					.setTitleTextGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.LOGOUT_BUTTON) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							confirmLogout();
							callback.complete();
						}
					}));
		}
		
		settingsAdapter.notifyDataSetChanged();
		// The wait view follows the session manager's request-in-progress flag on every rebuild.
		setWaitViewVisible(controller.getSessionManager().isRequestInProgress());
	}
	
	
	
	/**
	 * Only acts when a school is in session. It clears the session's school and personas and the
	 * stored persona, then opens the campus guide and, after it, the welcome page.
	 */
	private void changeExperience() {
		if (controller.getModel().getSchoolSession().getSchool() == null)
			return;
		controller.getModel().getSchoolSession().setSchoolAndPersonas(null, null);
		
		controller.getAppSettings().setSelectedSchoolPersona(null);
		
		openPage(new CampusGuidePage(mainView));
		openPage(new WelcomeSubPage(mainView));
	}
	
	private void openEnvironmentPage() {
		parent.pushPage(new AppEnvironmentPage(mainView));
	}
	
	private void confirmLogout() {
		// Logout runs only from the dialog's positive action; choosing no does nothing.
		Runnable doLogout = new Runnable() {
			@Override
			public void run() {
				controller.getMainActivity().logout();
			}
		};
		
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity())
		.setMessage(R.string.logout_question)
		.setPositiveButton(R.string.yes)
		.setNegativeButton(R.string.no)
		.setPositiveAction(doLogout));
		
	}
	
	private void openNotificationSettings() {
		parent.pushPage(new GroupNotificationsPage(mainView));
	}
	
	private void openPrivacySettings() {
		parent.pushPage(new PrivacySettingsSubpage(mainView));
	}
	
	private void openSignIn() {
		SignUpSubPage.openWithIntegration(mainView);
	}
	
	private void openAbout() {
		openPage(new AboutPage(mainView));
	}
	
}
