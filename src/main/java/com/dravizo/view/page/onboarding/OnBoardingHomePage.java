/*
 * Shows the full-screen onboarding welcome page, painted with the client's branding when a client
 * is loaded, and starts the onboarding flow from its buttons. initComponents binds the views,
 * registers settings, model and session listeners that call refreshUI, and then triggers the first
 * refresh. refreshUIRun either closes the page on connection state 2, shows the wait view while a
 * configured client id has no client yet, or fills the name, logo, tint and button listeners. Get
 * started goes through SchoolPersonasCacher to startOnBoardingFlowRun, which stores the school and
 * routes by persona count, or falls back to client or school selection when no school data
 * arrives.
 */
package com.dravizo.view.page.onboarding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple3NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.userprofile.settings.SelectSchoolSubpage;

import java.util.List;

public class OnBoardingHomePage extends AbstractSubPage{

	/**
	 * Fetches the school group id, school and persona list on demand for startOnBoardingFlow; it
	 * is built with the controller and this page.
	 */
	private final SchoolPersonasCacher schoolPersonasCacher;

	/**
	 * UI Variables
	 */
	private View mainContainer;
	/**
	 * Shows the client's branding logo, loaded through the cached tile image URL rather than the
	 * remote one.
	 */
	private WebImageView schoolBrandingImageView;

	/**
	 * Set to the app launcher icon on each full refresh, whatever the client.
	 */
	private WebImageView schoolLogoImageView;
	private TextView schoolNameTextView;
	/**
	 * Visible only in sandbox mode; its click calls switchToSandboxTestEnv(false).
	 */
	private View exitTestEnvButton;

	private View getStartedButton;
	/**
	 * Visible when no client is loaded; otherwise visible only if the client enables the
	 * welcome-page login button.
	 */
	private View loginButton;


	public OnBoardingHomePage(@NonNull MainView mainView) {
		super(mainView);

		this.schoolPersonasCacher = new SchoolPersonasCacher(this.controller, this);
	}


	/**
	 * Returns the onboarding animation out.
	 * No animation when several school personas exist and one of them is already selected,
	 * otherwise the default onboarding out animation.
	 */
	@Override
	public int getOutAnimation() {

		List<SchoolPersona> schoolPersonasList = this.controller.getModel().getSchoolInfo().getSchoolPersonasList();
		if(schoolPersonasList != null && !schoolPersonasList.isEmpty()) {
			//there are school personas

			if(schoolPersonasList.size() == 1) {
				return ANIMATION_TOP_PAGE_FADE;
			}

			// Reached only with two or more personas. Example: three personas and a saved
			// selection give ANIMATION_NONE, while one persona, no selection, or an empty or null
			// list all give ANIMATION_TOP_PAGE_FADE.
			if(this.controller.getSettingsManager().getSelectedSchoolPersona() != null) {
				return ANIMATION_NONE;
			}

			//multiple personas but none selected yet
			return ANIMATION_TOP_PAGE_FADE;
		}

		return ANIMATION_TOP_PAGE_FADE;
	}


	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}


	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_home;
	}


	@Override
	public boolean isFullScreen() {
		return true;
	}


	@Override
	public int getInAnimation() {
		return ANIMATION_NONE;
	}


	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_HOME;
	}


	@Override
	protected void initComponents(View parentView) {

		// Each view bound here except the dev button is dereferenced without a null check in
		// refreshUIRun, so the layout must provide these ids.
		this.schoolBrandingImageView = (WebImageView) parentView.findViewById(R.id.subpage_onboarding_home_school_branding_image);
		this.mainContainer = parentView.findViewById(R.id.subpage_onboarding_main_container);

		this.schoolLogoImageView = (WebImageView) parentView.findViewById(R.id.subpage_onboarding_home_school_logo);
		this.schoolNameTextView = (TextView) parentView.findViewById(R.id.subpage_onboarding_home_school_name_textview);
		this.exitTestEnvButton = parentView.findViewById(R.id.subpage_onboarding_home_exit_test_env_button);


		this.getStartedButton = parentView.findViewById(R.id.subpage_onboarding_home_get_started_button);
		this.loginButton = parentView.findViewById(R.id.subpage_onboarding_home_login_button);

		View devButton = parentView.findViewById(R.id.subpage_onboarding_home_dev_button);
		// Only the generic app makes the dev button visible and wires it to the dev console;
		// otherwise the layout's own visibility is left as is.
		if(OLLAppConstants.isGenericApp(this.controller.getMainActivity())) {
			devButton.setVisibility(View.VISIBLE);
			devButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback listenerCallback) {
					OnBoardingHomePage.this.controller.getDevConsoleSubController().startDevConsole();
				}
			});
		}


		//close the page when the selected school persona becomes a visitor
		this.addSettingsListener(new OLLSettingsAdapter() {

			@Override
			public void selectedSchoolPersonaChanged() {
				if(OnBoardingHomePage.this.controller.getSettingsManager().isCurrentSchoolPersonaVisitor()) {
					OnBoardingHomePage.this.closeSubPage();
				}
			}
		});

		// School, client and cached tile image changes all rerun refreshUI; the tile cache event
		// lets the branding logo URL be resolved again through getCachedImageUrl.
		this.addModelListener(new OLLModelAdapter() {

			@Override
			public void schoolChanged() {
				OnBoardingHomePage.this.refreshUI();
			}

			@Override
			public void clientChanged() {
				OnBoardingHomePage.this.refreshUI();
			}

			@Override
			public void cachedTileImagesUpdated() {
				OnBoardingHomePage.this.refreshUI();
			}
		});

		//refresh on connection changes (the page closes once connected)
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {

			@Override
			public void connectionStateChanged() {
				OnBoardingHomePage.this.refreshUI();
			}
		});


		//first refresh
		this.refreshUI();

	}



	@Override
	protected void refreshUIRun() {

		// Connection state 2 closes the page before any view is touched; the session listener
		// reruns this check on each connection change.
		if(this.controller.getSessionManager().getConnectionState() == 2) {
			this.closeSubPage();
			return;
		}
		//a standalone app waits for its client: show the waiting view meanwhile
		boolean standaloneAppWaitingForViewCreation = OLLAppConstants.getClientId(this.controller.getMainActivity()) != null;
		// A non-null configured client id with no client in the model shows the wait view and
		// stops here; the clientChanged listener reruns this method once the client is set, and
		// the last step hides the wait view.
		Client client = this.controller.getModel().getSchoolInfo().getClient();
		if(client == null && standaloneAppWaitingForViewCreation) {
			this.setWaitViewVisible(true);
			return;
		}

		// Sandbox mode selects the sandbox variant of the branding logo and name, and shows the
		// exit-test-env button.
		boolean sandboxMode = this.controller.getSettingsManager().isSandboxMode();


		//set the tint color to the background
		this.mainContainer.setBackgroundColor(AndroidUtils.colorToAlpha(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), 0.8f));


		// Without a client the branding image keeps whatever it showed before; with one, the
		// sandbox-dependent logo URL is mapped to its cached image URL.
		if(client != null) {
			//display the cached copy of the branding logo
			String brandingLogoURL = Client.getBrandingLogoURL(client, sandboxMode);
			this.schoolBrandingImageView.setBitmapUrl(this.controller.getCachedTileImagesSubController().getCachedImageUrl(brandingLogoURL));
		}

		this.schoolLogoImageView.setBitmapUrl(AndroidImageLoaderUtils.createURLForInternalAppResourceFromDrawableResId(R.drawable.ic_launcher));

		//display school name depending on the standalone mode
		if(client == null) {
			//display only app name
			this.schoolNameTextView.setText(OLLAppConstants.getAppName(this.controller.getMainActivity()));
			this.loginButton.setVisibility(View.VISIBLE);
		} else {
			//display school name
			this.schoolNameTextView.setText(Client.getBrandingName(client, sandboxMode));
			// Example: no client gives the app name and a visible login button; a client with
			// has_login_button_on_welcome_page false gives its branding name and a GONE login
			// button.
			this.loginButton.setVisibility(client.has_login_button_on_welcome_page?View.VISIBLE:View.GONE);
		}

		this.exitTestEnvButton.setVisibility(sandboxMode?View.VISIBLE:View.GONE);
		// Click listeners are rebuilt on every full refresh, each one replacing the previous
		// listener on its view.
		this.exitTestEnvButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_EXIT_TEST_ENV) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback listenerCallback) {
				OnBoardingHomePage.this.controller.switchToSandboxTestEnv(false);
				listenerCallback.onUIActionCompleted();
			}
		});


		this.getStartedButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_GET_STARTED) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback listenerCallback) {
				// Cached integrated app auth data is cleared first; completion is reported right
				// after the persona load has been started.
				OnBoardingHomePage.this.controller.setCachedIntegratedAppAuthData(null);
				OnBoardingHomePage.this.startOnBoardingFlow();
				listenerCallback.onUIActionCompleted();
			}
		});

		this.loginButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIGN_IN_BUTTON) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback listenerCallback) {
				// Both the persona selection and the cached auth data are reset before
				// RegistrationSubPage starts sign-in.
				OnBoardingHomePage.this.controller.getSettingsManager().setSelectedSchoolPersona(null);
				OnBoardingHomePage.this.controller.setCachedIntegratedAppAuthData(null);
				RegistrationSubPage.actionStartSignIn(OnBoardingHomePage.this.mainView);
				listenerCallback.onUIActionCompleted();
			}
		});


		// Reached only after a full refresh, so it also hides a wait view shown by an earlier
		// refresh that had no client.
		this.setWaitViewVisible(false);
	}



	/**
	 * Loads the school personas, then continues the onboarding flow with them.
	 */
	public void startOnBoardingFlow() {

		// The cacher hands back a nullable tuple of school group id, school and persona list; a
		// null result sends startOnBoardingFlowRun down the client branch.
		this.schoolPersonasCacher.startActionWithPersonasList(new Callback<Tuple3NN<Integer, School, List<SchoolPersona>>>() {

			@Override
			public void result(@Nullable Tuple3NN<Integer, School, List<SchoolPersona>> schoolDataPersonas) {
				OnBoardingHomePage.this.startOnBoardingFlowRun(schoolDataPersonas);
			}
		});
	}

	/**
	 *
	 * @param schoolDataPersonas the school data info: position 1 is the school group id, 2 is the school, 3 school persona list
	 */
	@UiThread
	private void startOnBoardingFlowRun(@Nullable Tuple3NN<Integer, School, List<SchoolPersona>> schoolDataPersonas) {

		// The school and its persona list are stored in the model before branching, so they are
		// kept whether the page closes or the selection page opens.
		if(schoolDataPersonas != null) {
			//set the data
			this.controller.getModel().getSchoolInfo().setSchool(schoolDataPersonas.get2(), schoolDataPersonas.get3());

			List<SchoolPersona> schoolPersonaList = schoolDataPersonas.get3();
			// Routing by count: 0 clears the selection and closes, 2 or more go to
			// startPersonasSelection, which filters again and may select directly or do nothing,
			// and exactly 1 is selected here.
			if(schoolPersonaList.size() < 1) {

				//no school persona: clear the selection and close
				this.controller.getSettingsManager().setSelectedSchoolPersona(null);
				this.closeSubPage();

				return;
			}
			else if(schoolPersonaList.size() >= 2) {
				//we need to display the selection
				OnBoardingSchoolPersonaSelectionSubPage.startPersonasSelection(this.controller, schoolPersonaList);
				return;
			}

			//only one
			SchoolPersona schoolPersona = schoolPersonaList.get(0);
			this.controller.getSettingsManager().setSelectedSchoolPersona(schoolPersona);
			// Example: a single persona with login_requirement 1 opens RegistrationSubPage with
			// the group id and school; any other value leaves the persona selected and closes the
			// page.
			if(schoolPersona.login_requirement != 1) {
				this.closeSubPage();
				return;
			}

			//login required: open the registration
			this.openPage(new RegistrationSubPage(this.mainView, schoolDataPersonas.get1(), schoolDataPersonas.get2()));
		}
		else {
			//client related stuff
			Client client = this.controller.getModel().getSchoolInfo().getClient();
			// With no client, only the generic app opens school selection; otherwise nothing
			// happens and this page stays open.
			if(client == null) {
				if(OLLAppConstants.isGenericApp(this.controller.getMainActivity())) {
					// Inside this anonymous page, this.controller and closeSubPage refer to the
					// selection page: picking a school stores the client and its integration data,
					// then closes only that page, and the clientChanged listener refreshes this
					// one.
					AbstractSubPage page = new SelectSchoolSubpage(this.controller.getMainView()) {

						@Override
						protected void schoolSelected(@NonNull Client client, @NonNull School school, @NonNull List<IntegrationData> integrationDataList) {
							this.controller.getModel().getSchoolInfo().setClient(client, integrationDataList);
							this.closeSubPage();
						}
					};
					this.openPage(page);
				}
				return;
			}

			List<SimpleSchool> prodSchools;
			// Sandbox mode reads the sandbox school list into prodSchools; otherwise the
			// production list is used.
			if(this.controller.getSettingsManager().isSandboxMode())
				prodSchools = client.getSandboxSchools();
			else
				prodSchools = client.getProdSchools();

			// A null or empty list opens nothing and leaves this page in place.
			if(prodSchools == null || prodSchools.isEmpty()) {
				//no school available: nothing to open
				return;
			}

			//let the user pick the school of the client
			this.openPage(new OnBoardingSchoolSelectionSubPage(this.mainView, client));
		}
	}

}
