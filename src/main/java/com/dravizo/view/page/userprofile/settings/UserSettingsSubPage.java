/*
 * Builds the settings screen from eight option groups that initComponents creates once and
 * refreshUIRun refills on every refresh. Session listeners (user modification started or finished,
 * user changed) and model listeners (school or client changed) each call refreshUI. Each refresh
 * reads the current user, client and persona list and decides which options apply. It then builds
 * a fresh Params for every group, adding options only where their conditions hold. After that it
 * assigns all eight groups and shows the wait view while the session manager reports a user
 * modification in progress. Option clicks open sub pages or run account actions: sign in, changing
 * experience, and logout behind a yes/no dialog.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.onboarding.OnBoardingHomePage;
import com.dravizo.view.page.userprofile.settings.notifications.NotificationSettingsSubPage;
import com.dravizo.view.uicomponents.uiblock.UIBSettingsOption;
import com.dravizo.view.uicomponents.uiblock.UIBSettingsOptionsGroup;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;

/**
 * User Settings Subpage
 */
public class UserSettingsSubPage extends AbstractSubPage {

	/**
	 * Handles to the eight groups, added to the container in initComponents. refreshUIRun only
	 * replaces their params and dereferences them, so it depends on initComponents having run
	 * first.
	 */
	private UIBSettingsOptionsGroup devGroup;
	private UIBSettingsOptionsGroup accountGroup;
	private UIBSettingsOptionsGroup appGroup;
	private UIBSettingsOptionsGroup otherGroup;
	private UIBSettingsOptionsGroup signInGroup;
	private UIBSettingsOptionsGroup changeExpGroup;
	private UIBSettingsOptionsGroup appEnvsGroup;
	private UIBSettingsOptionsGroup logoutGroup;

	/**
	 * Constructor
	 * 
	 * @param mainView
	 */
	public UserSettingsSubPage(MainView mainView) {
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
	public void initComponents(View mainView) {

		UIBlocksContainer blocksContainer = mainView.findViewById(R.id.subpage_user_settings_uiblock);

		// These calls add the groups to the container in this order: dev, account, app, other,
		// sign in, change experience, app environment, logout.
		this.devGroup = blocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		this.accountGroup = blocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		this.appGroup = blocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		this.otherGroup = blocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		this.signInGroup = blocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		this.changeExpGroup = blocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		this.appEnvsGroup = blocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBSettingsOptionsGroup.class);
		this.logoutGroup = blocksContainer.addUIBlockItem(this.controller.getMainActivity(), UIBSettingsOptionsGroup.class);

		// When a user modification starts or ends, or the user changes, the page refreshes. For
		// example, after logout the account, app and logout options are dropped and sign in can
		// appear.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {

			@Override
			public void currentUserModificationOnGoing(boolean modificationOnGoing) {
				refreshUI();
			}

			@Override
			public void currentUserChanged() {
				refreshUI();
			}
		});
		// A school or client change can alter the persona list and the client's sandbox school,
		// both of which feed the visibility flags.
		this.addModelListener(new OLLModelAdapter() {

			@Override
			public void schoolChanged() {
				refreshUI();
			}

			@Override
			public void clientChanged() {
				refreshUI();
			}
		});

		// Initial fill, done after the groups exist and the listeners are registered.
		this.refreshUI();

	}

	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();

		User user = this.controller.getSessionManager().getCurrentUser();
		SchoolInfoSubModel schoolInfoSubModel = this.controller.getModel().getSchoolInfo();
		Client client = schoolInfoSubModel.getClient();
		List<SchoolPersona> schoolPersonasList = schoolInfoSubModel.getSchoolPersonasList();

		// True exactly when a current user exists. It gates the account, app and logout options
		// and hides sign in and change experience.
		final boolean userIsSearching = user != null;
		// Sandbox mode alone is enough to show this option. Otherwise it needs a user with
		// access_level of at least 1 and a client whose getFirstSandboxSchool is non-null.
		// Example: a user with access_level 0 outside sandbox mode never sees it.
		final boolean showAppEnvironment = this.controller.getSettingsManager().isSandboxMode() || (user != null && user.access_level >= 1 && client != null && client.getFirstSandboxSchool() != null);
		// Example: a persona list of 2 entries shows the option. A null list combined with exactly
		// one current school hides it.
		final boolean showChangeExperienceOption = (schoolPersonasList != null && schoolPersonasList.size() > 1) || this.controller.getCurrentSchools().size() > 1;
		final boolean showSignIn = !this.controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden();

		// =====================================================
		// DEV group
		// =====================================================
		UIBSettingsOptionsGroup.Params devParams = new UIBSettingsOptionsGroup.Params(this.controller.getMainActivity());
		// Shown when the dev-options constant is on or the signed-in user has is_dev set;
		// otherwise the dev group gets Params with no options.
		if (OLLAppConstants.DEV_OPTIONS_ENABLED || (user != null && user.is_dev)) {

			devParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setText("Dev Console").setOnClickAction(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {

					// The console is started before it is toggled. Neither call reports completion
					// to ollaUIActionListenerCallback.
					controller.getDevConsoleSubController().startDevConsole();

					controller.getDevConsoleSubController().toggleDevConsole();

				}
			}));

		}

		// =====================================================
		// ACCOUNT group
		// =====================================================
		UIBSettingsOptionsGroup.Params accountParams = new UIBSettingsOptionsGroup.Params(this.controller.getMainActivity());
		if (userIsSearching) {

			// EDIT PROFILE OPTION
			accountParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setTextResId(R.string.edit_profile).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.EDIT_PROFILE_BUTTON) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
					parent.openPage(new EditProfileSubPage(mainView));
					ollaUIActionListenerCallback.onUIActionCompleted();
				}
			}));

			// LINKED EMAIL ADDRESSES OPTION
			accountParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setTextResId(R.string.account_email_addresses).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.USER_PROFILE_MANAGE_EMAILS) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
					// The school is read at click time. When it is null the handler returns
					// without opening a page and without calling onUIActionCompleted.
					School school = controller.getModel().getSchoolInfo().getSchool();
					if (school == null) {
						return;
					}
					parent.openPage(new UserAccountEmailsSubPage(mainView, school));
					ollaUIActionListenerCallback.onUIActionCompleted();
				}
			}));
		}

		// =====================================================
		// APP group
		// =====================================================
		UIBSettingsOptionsGroup.Params appParams = new UIBSettingsOptionsGroup.Params(this.controller.getMainActivity());

		if (userIsSearching) {

			// NOTIFICATIONS OPTION
			appParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setTextResId(R.string.notifications).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.NOTIFICATIONS_BUTTON) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
					actionClickNotificationsOption();
					ollaUIActionListenerCallback.onUIActionCompleted();
				}
			}));
		}

		// PRIVACY OPTION
		if (userIsSearching) {

			appParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setTextResId(R.string.privacy).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.PRIVACY_SETTINGS_BUTTON) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
					actionClickPrivacyOption();
					ollaUIActionListenerCallback.onUIActionCompleted();
				}
			}));
		}

		// =====================================================
		// OTHER group
		// =====================================================
		UIBSettingsOptionsGroup.Params otherParams = new UIBSettingsOptionsGroup.Params(this.controller.getMainActivity());

		// HELP AND FEEDBACK OPTION
		otherParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setTextResId(R.string.help_feedback).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.QUESTIONS_BUTTON) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
				// Static controller action given the main activity; this option is added on every
				// refresh whatever the user state.
				OLLController.actionFeedBackSuggestion(controller.getMainActivity());
				ollaUIActionListenerCallback.onUIActionCompleted();
			}
		}));

		// VERSION INFORMATION OPTION
		otherParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setTextResId(R.string.about).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.SETTINGS_VERSION_BUTTON) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
				actionClickVersionInformationOption();
				ollaUIActionListenerCallback.onUIActionCompleted();
			}
		}));

		// =====================================================
		// SIGN IN group
		// =====================================================
		UIBSettingsOptionsGroup.Params signInParams = new UIBSettingsOptionsGroup.Params(this.controller.getMainActivity());
		// Offered only with no signed-in user and when the current persona does not forbid login.
		if (!userIsSearching && showSignIn) {
			signInParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setTextResId(R.string.sign_in).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.SETTINGS_SIGNIN_BUTTON) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
					actionClickSignInOption();
					ollaUIActionListenerCallback.onUIActionCompleted();
				}
			}));
		}

		// =====================================================
		// CHANGE EXPERIENCE group
		// =====================================================
		UIBSettingsOptionsGroup.Params changeExpParams = new UIBSettingsOptionsGroup.Params(this.controller.getMainActivity());
		// Offered only with no signed-in user and when showChangeExperienceOption holds.
		if (!userIsSearching && showChangeExperienceOption) {
			changeExpParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setTextResId(R.string.change_experience).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.CHANGE_ACCOUNT_TYPE) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
					actionChangeAcccountType();
					ollaUIActionListenerCallback.onUIActionCompleted();
				}
			}));
		}

		// =====================================================
		// APP ENVIRONMENT group
		// =====================================================
		UIBSettingsOptionsGroup.Params appEnvParams = new UIBSettingsOptionsGroup.Params(this.controller.getMainActivity());
		if (showAppEnvironment) {
			appEnvParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setTextResId(R.string.app_environment).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.APP_ENVIRONMENT) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
					actionClickAppEnvsOption();
					ollaUIActionListenerCallback.onUIActionCompleted();
				}
			}));
		}

		// =====================================================
		// LOGOUT group
		// =====================================================
		UIBSettingsOptionsGroup.Params logoutParams = new UIBSettingsOptionsGroup.Params(this.controller.getMainActivity());
		if (userIsSearching) {
			// Centered and colored red, unlike the other options, which keep the default text
			// style.
			logoutParams.addOption((UIBSettingsOption.Params) new UIBSettingsOption.Params(this.controller.getMainActivity()).setTextResId(R.string.logout).setTextGravity(Gravity.CENTER).setTextColor(AndroidUtils.getColor(this.controller.getMainActivity(), R.color.red)).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.LOGOUT_BUTTON) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
					actionClickLogoutOption();
					ollaUIActionListenerCallback.onUIActionCompleted();
				}
			}));
		}

		// Every group gets its new Params, including ones with no options added, so an option
		// shown by the previous refresh is removed once its condition stops holding.
		this.devGroup.setParams(devParams);
		this.accountGroup.setParams(accountParams);
		this.appGroup.setParams(appParams);
		this.otherGroup.setParams(otherParams);
		this.signInGroup.setParams(signInParams);
		this.changeExpGroup.setParams(changeExpParams);
		this.appEnvsGroup.setParams(appEnvParams);
		this.logoutGroup.setParams(logoutParams);

		// update the waiting view
		this.setWaitViewVisible(this.controller.getSessionManager().isCurrentUserModificationOnGoing());

	}

	// =====================================================
	// Actions for option buttons
	// =====================================================

	// notifications
	private void actionClickNotificationsOption() {

		// Opened through parent, as are privacy and app environments; version information below
		// uses this page's own openPage.
		this.parent.openPage(new NotificationSettingsSubPage(this.mainView));

	}

	// privacy settings
	private void actionClickPrivacyOption() {

		this.parent.openPage(new PrivacySettingsSubPage(this.mainView));
	}

	// version info
	private void actionClickVersionInformationOption() {

		this.openPage(new VersionInformationSubPage(this.mainView));
	}

	// sign in
	private void actionClickSignInOption() {
		RegistrationSubPage.actionStartSignIn(this.mainView);
	}

	// change school or campus
	private void actionChangeAcccountType() {

		// When no school is set the method returns before any state is cleared or any page is
		// opened.
		if (this.controller.getModel().getSchoolInfo().getSchool() == null) {
			// not supposed to happen
			return;
		}

		// The school and the selected persona are cleared before any page opens. CampusGuidePage
		// is opened first and OnBoardingHomePage second.
		this.controller.getModel().getSchoolInfo().setSchool(null, null);
		this.controller.getSettingsManager().setSelectedSchoolPersona(null);
		this.openPage(new CampusGuidePage(this.mainView));
		this.openPage(new OnBoardingHomePage(this.mainView));
	}

	// app environments
	private void actionClickAppEnvsOption() {
		this.parent.openPage(new AppEnvironmentSubPage(this.mainView));
	}

	// logout
	private void actionClickLogoutOption() {

		// Runs only when the user picks the yes option of the dialog built below; picking no
		// leaves the session untouched.
		Runnable action = new Runnable() {
			@Override
			public void run() {
				controller.getMainActivity().actionLogout();
			}
		};

		AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.logout_question).setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(action);
		AndroidUtils.showOLLDialog(params);
	}

}
