/*
 * Full-screen entry page that shows the current client's branding, or the app's when there is no
 * client, and starts setup. Get started clears any pending login and asks the page's
 * SchoolSelectionController for school data. applyLoginResult routes the answer: to a school
 * picker when no client exists, to SchoolSelectionSubPage when only the client's school list is
 * known, or by persona count to closing, persona choice or sign-up. Model, session and settings
 * listeners refresh or close the page, and session state 2 closes it and shows onboarding.
 */
package com.jalladex.view.welcome;

import app.core.WhiteLabelConfig;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import app.core.model.listener.ModelListener;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.registration.SignUpSubPage;
import com.jalladex.view.settings.pages.SelectSchoolPage;
import com.jalladex.view.onboarding.OnboardingSubPage;
import com.jalladex.view.subpage.SubPage;

import java.util.List;

public class WelcomeSubPage extends SubPage {
	
	private final SchoolSelectionController presenter;
	
	// UI Components:
	private WebImageView schoolBrandingImage;
	private View mainContainer;
	private WebImageView schoolLogo;
	private TextView schoolNameText;
	private View exitTestEnvButton;
	private View getStartedButton;
	private View loginButton;
	
	public WelcomeSubPage(@NonNull MainViewManager mainView) {
		super(mainView);
		
		this.presenter = new SchoolSelectionController(controller, this);
	}
	
	/**
	 * When callCallbackOnFinish is non-null it is completed exactly once on every path: the two
	 * early returns complete it themselves, and all other paths reach the end.
	 */
	@UiThread
	private void applyLoginResult(@Nullable Tuple3<Integer, School, List<SchoolPersona>> learnrResult, @Nullable ClickCallback callCallbackOnFinish) {
		// No school data came back, so the next step depends on whether the session already has a
		// client.
		if (learnrResult == null) {
			Client client = controller.getModel().getSchoolSession().getClient();
			if (client == null) {
				// Only the generic package opens SelectSchoolPage, whose selection stores the
				// client's integration data and closes this page; other packages open nothing.
				if (WhiteLabelConfig.isGenericPackage(controller.getContext())) {
					openPage(new SelectSchoolPage(controller.getMainView()) {
						@Override
						protected void onSchoolSelected(@NonNull Client client, @NonNull School school, @NonNull List<IntegrationData> integrations) {
							controller.getModel().getSchoolSession().setIntegrationData(client, integrations);
							closeSubPage();
						}
					});
				}
				if (callCallbackOnFinish != null) {
					callCallbackOnFinish.complete();
				}
				return;
			}
			
			List<SimpleSchool> potentialsSchools = controller.getSettings().isSandboxMode() ? client.getSandboxSchools() : client.getProdSchools();
			// A client without schools for the current mode opens nothing.
			if (potentialsSchools == null || potentialsSchools.isEmpty()) {
				if (callCallbackOnFinish != null) {
					callCallbackOnFinish.complete();
				}
				return;
			}
			
			openPage(new SchoolSelectionSubPage(mainView, client));
			
		} else {
			// School and personas are stored before routing, so later pages read them from the
			// session.
			controller.getModel().getSchoolSession().setSchoolAndPersonas(learnrResult.get2(), learnrResult.get3());
			
			List<SchoolPersona> personas = learnrResult.get3();
			
			// Example: no personas clears the selected persona and closes; three go to
			// showPersonaChoice, which may still select one directly if filtering leaves a single
			// persona; exactly one is stored and opens sign-up only when its login_requirement is
			// 1.
			if (personas.size() < 1) {
				controller.getSettings().setSelectedSchoolPersona(null);
				closeSubPage();
				
			} else if (personas.size() >= 2) {
				PersonaSelectionSubPage.showPersonaChoice(controller, personas);
				
			} else {
				// size == 1
				SchoolPersona persona = personas.get(0);
				controller.getSettings().setSelectedSchoolPersona(persona);
				if (persona.login_requirement == 1) {
					// Sign-up receives the result's first value and its school.
					SignUpSubPage.open(mainView, learnrResult.get1(), learnrResult.get2());
					
				} else {
					closeSubPage();
				}
			}
		}
		
		if (callCallbackOnFinish != null) {
			callCallbackOnFinish.complete();
		}
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.WELCOME_HOME;
	}
	
	@Override
	public int getInAnimation() {
		return ANIMATION_NONE;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_welcome;
	}
	
	@Override
	public int getOutAnimation() {
		// Fades when there are no personas, exactly one, or none selected; with several personas
		// and one selected, the page leaves without animation.
		List<SchoolPersona> personas = controller.getModel().getSchoolSession().getSchoolPersonas();
		if (personas == null || personas.isEmpty() || personas.size() == 1 || controller.getSettings().getSelectedSchoolPersona() == null) {
			return ANIMATION_TOP_PAGE_FADE;
		}
		return ANIMATION_NONE;
	}
	
	@Override
	protected void initComponents(View containerView) {
		schoolBrandingImage = containerView.findViewById(R.id.subpage_welcome_school_branding_image);
		mainContainer = containerView.findViewById(R.id.subpage_welcome_main_container);
		schoolLogo = containerView.findViewById(R.id.subpage_welcome_home_school_logo);
		schoolNameText = containerView.findViewById(R.id.subpage_welcome_home_school_name_textview);
		exitTestEnvButton = containerView.findViewById(R.id.subpage_welcome_home_exit_test_env_button);
		getStartedButton = containerView.findViewById(R.id.subpage_welcome_home_get_started_button);
		loginButton = containerView.findViewById(R.id.subpage_welcome_home_login_button);
		
		// The hidden reviewer control always gets the tap-counting listener.
		View reviewerGhostLoginButton = containerView.findViewById(R.id.subpage_welcome_home_reviewer_ghost_login_button);
		reviewerGhostLoginButton.setOnClickListener(new ReviewerGhostLoginListener(controller));
		
		final View devButton = containerView.findViewById(R.id.subpage_welcome_home_dev_button);
		// The console button is made visible only in the generic package; otherwise it keeps the
		// layout's visibility.
		if (WhiteLabelConfig.isGenericPackage(controller.getContext())) {
			devButton.setVisibility(View.VISIBLE);
			devButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					controller.getStartupHelper().showConsole();
				}
			});
		}
		
		// Closes once a persona change leaves setup complete.
		addSettingsListener(new OLLSettingsAdapter() {
			@Override
			public void selectedSchoolPersonaChanged() {
				if (controller.getSettings().isSetupComplete()) {
					closeSubPage();
				}
			}
		});
		
		addModelListener(new ModelListener() {
			@Override
			public void clientChanged() {
				refreshUI();
			}
			
			@Override
			public void onPersonaChanged() {
				refreshUI();
			}
			
			@Override
			public void onSchoolChanged() {
				refreshUI();
			}
		});
		
		addSessionManagerListener(new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
	@Override
	public boolean isFullScreen() {
		return true;
	}
	
	/**
	 * Public entry to the same load that get started uses; the callback may be null, in which case
	 * nothing is completed.
	 */
	public void loadWelcomeData(@Nullable final ClickCallback callback) {
		presenter.loadSchoolData(new ResultCallback<Tuple3<Integer, School, List<SchoolPersona>>>() {
			@Override
			public void result(@Nullable Tuple3<Integer, School, List<SchoolPersona>> result) {
				applyLoginResult(result, callback);
			}
		});
	}
	
	@Override
	protected void refreshUIRun() {
		// Session state 2 closes with animation only if this page is on top, otherwise without,
		// then shows onboarding.
		if (controller.getSessionManager().getSessionState() == 2) {
			if (mainView.getPagesContainer().getTopPage() == this) {
				closeSubPage();
			} else {
				closeSubPageWithoutAnimation();
			}
			OnboardingSubPage.showOnboarding(mainView, false);
			return;
		}
		
		// A non-null white-label client id while no client is loaded keeps the wait view up and
		// skips the rest; clientChanged triggers the next refresh.
		boolean isWLPackage_NoActiveSchool = WhiteLabelConfig.getClientId(controller.getContext()) != null;
		Client client = controller.getModel().getSchoolSession().getClient();
		boolean hasNoActiveSchool = client == null;
		
		if (hasNoActiveSchool && isWLPackage_NoActiveSchool) {
			setWaitViewVisible(true);
			return;
		}
		
		boolean isSandboxSchool = controller.getSettings().isSandboxMode();
		
		// The main theme colour at 80% opacity tints the container.
		mainContainer.setBackgroundColor(ViewUtils.adjustAlpha(ThemeUtils.getMainColor(controller.getContext()), 0.8f));
		
		if (client != null) {
			schoolBrandingImage.setBitmapUrl(Client.getBrandingLogoURL(client, isSandboxSchool));
		}
		
		// The logo is always the launcher icon; only the name text follows the client.
		schoolLogo.getImageView().setImageResource(R.mipmap.ic_launcher);
		if (client == null) {
			// Without a client the app label shows and the login button is always visible; with
			// one, the client's flag decides.
			schoolNameText.setText(WhiteLabelConfig.getAppLabel(controller.getContext()));
			loginButton.setVisibility(View.VISIBLE);
		} else {
			schoolNameText.setText(Client.getBrandingName(client, isSandboxSchool));
			loginButton.setVisibility(client.has_login_button_on_welcome_page ? View.VISIBLE : View.GONE);
		}
		
		exitTestEnvButton.setVisibility(isSandboxSchool ? View.VISIBLE : View.GONE);
		// Listeners are replaced on every refresh, so each click acts on the state at click time.
		exitTestEnvButton.setOnClickListener(new ActionClickListener(OLLAAppAction.WELCOME_EXIT_TEST_ENV) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				controller.setSandboxEnabled(false);
				callback.complete();
			}
		});
		
		getStartedButton.setOnClickListener(new ActionClickListener(OLLAAppAction.WELCOME_GET_STARTED) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Clears the pending login before loading; applyLoginResult completes the
				// callback.
				controller.getModel().getAccountData().setPendingLogin(null);
				loadWelcomeData(callback);
			}
		});
		
		loginButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SIGN_IN_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Clears the selected persona and pending login before opening sign-up with
				// integration; the callback completes at once.
				controller.getSettings().setSelectedSchoolPersona(null);
				controller.getModel().getAccountData().setPendingLogin(null);
				SignUpSubPage.openWithIntegration(mainView);
				callback.complete();
			}
		});
		
		// Reached only after the content is filled in, so the wait view is hidden.
		setWaitViewVisible(false);
	}
	
}
