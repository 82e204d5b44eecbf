/*
 * Full-screen sign-up page plus the entry points into registration. show and open choose between
 * this page, which hosts a SignUpForm, and the integration flow, depending on whether the API
 * controller returns an integration account manager. openWithIntegration starts
 * IntegrationRegistrationPage on the current top page, or shows the login page when there is no
 * integration data. Once shown, the page listens for model and session changes and, on the UI
 * thread, leaves for the home flow when the session state is 2 and a school configuration is
 * loaded.
 */
package com.jalladex.view.registration;

import app.action.MainController;
import app.core.ui.ViewUtils;
import app.core.model.listener.ModelListener;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.help.HelpHomePage;
import com.jalladex.view.home.HomePage;
import com.jalladex.view.login.LoginPage;
import com.jalladex.view.onboarding.OnboardingSubPage;
import com.jalladex.view.settings.pages.TermsOfUseAcceptancePage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.subpage.SubPage;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.service.integration.IntegrationAccountManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;

public class SignUpSubPage extends SubPage {
    /**
     * Created with this page as its host, so the form's wait-view calls reach setWaitViewVisible
     * below.
     */
    private final SignUpForm signUpForm;

    private SignUpSubPage(MainViewManager mainView, int schoolId, @NonNull School schoolRegistrationData) {
        super(mainView);
        this.signUpForm = new SignUpForm(controller, mainView, this, schoolId, schoolRegistrationData);
    }

    /**
     * Does nothing when either the school id or the school session's school is missing. Otherwise
     * it opens on the controller's page navigator rather than the given manager.
     */
    public static void show(@NonNull MainViewManager mainView) {
        MainController controller = mainView.getHost();
        Integer schoolId = controller.getSchoolId();
        School school = controller.getModel().getSchoolSession().getSchool();
        MainViewManager pageNavigator = controller.getPageNavigator();
        if (schoolId == null || school == null) {
            return;
        }
        open(pageNavigator, schoolId, school);
    }

    public static void open(MainViewManager mainView, int schoolId, School school) {
        MainController controller = mainView.getHost();
        // Clears any pending redirect before either path is taken.
        if (controller.getAppSettings().hasPendingRedirect()) {
            controller.getAppSettings().setPendingRedirect(null); //Reset the pending redirect
        }

        IntegrationAccountManager integrationAccountManager = controller.getApiController().getIntegrationAccountManager();
        if (integrationAccountManager == null) { //Standard sign up. Redirect user to sign up page
            mainView.showPage(new SignUpSubPage(mainView, schoolId, school));
        } else {//Integration based sign up
            openWithIntegration(mainView);
        }
    }

    public static void openWithIntegration(MainViewManager mainView) {
        // Without a top page there is nothing to host the integration flow, so nothing opens.
        BasePage currentPage = mainView.getPagesContainer().getTopPage();
        if (currentPage == null) {
            return;
        }

        MainController controller = mainView.getHost();
        if (controller.getAppSettings().hasPendingRedirect()) {
            controller.getAppSettings().setPendingRedirect(null); //Reset the pending redirect
        }

        IntegrationAccountManager integrationAccountManager = controller.getApiController().getIntegrationAccountManager();
        BasePage redirection_page;
        if (integrationAccountManager == null) { //No integration
            redirection_page = new LoginPage(mainView);
        } else {
            //Start the integration registration flow
            IntegrationData integrationData = integrationAccountManager.getIntegrationData();
            if (integrationData == null) {
                redirection_page = new LoginPage(mainView);
            } else {
                Integer schoolId = controller.getSchoolId();
                // The flow runs on the current top page rather than a new one, and without a
                // school id nothing starts; either way no page is shown here.
                if (schoolId != null) { //Start registration flow
                    // The school may be null here, which sends the flow straight to the
                    // academic-account login.
                    new IntegrationRegistrationPage(controller, mainView, currentPage, schoolId, mainView.getHost().getModel().getSchoolSession().getSchool(), 
                            integrationAccountManager, 
                            integrationData).start();
                }
                return;
            }
        }
        mainView.showPage(redirection_page);
    }
    
    //======= UI callbacks =======

    private void onSessionChanged() {
        // Posts the exit to the UI thread whichever thread the listener fires on.
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                exitToHome();
            }
        });
    }

    //======= UI updates =======

    private void exitToHome() {
    	// Leaves only when the session state is 2 and a configuration is loaded; otherwise the
    	// page stays open, and a later model or session change checks again.
    	if (controller.getUserController().getSessionState()  != 2) {
    		return;
    	}
    	AppConfiguration appConfiguration = controller.getModel().getSchoolSession().getConfiguration();
    	if (appConfiguration == null) {
    		return;
    	}
    	
        // The home page is added first when it is the default tab. This page then closes, and
        // onboarding and terms acceptance may show on top.
        if (appConfiguration.is_home_default_tab) {
            mainView.addPage(new HomePage(mainView));
        }

        closeSubPage();
        OnboardingSubPage.showOnboarding(mainView, true);
        TermsOfUseAcceptancePage.showIfNeeded(mainView);
    }

    // ======= Public methods =======

    @Override
    public int getOutAnimation() {
        // The exit animation depends on whether the session state is 2 at the time the page
        // closes.
        return controller.getUserController().getSessionState() == 2 ? 4 : 1;
    }

    @Override
    public int getInAnimation() {
        return ANIMATION_BOTH_PAGES_SLIDE_LEFT;
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.REGISTRATION_PAGE;
    }

    // ======= UI components management =======

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    public boolean isFullScreen() {
        return true;
    }

    @Override
    protected void actionHelpButton(@NonNull ClickCallback callback) {
        ViewUtils.hideKeyboard(controller.getActivity(), view);
        openPage(new HelpHomePage(mainView));
        callback.complete();
    }

    @Override
    protected void actionValidateButton(@NonNull ClickCallback callback) {
        // The header's check mark submits the form as Done does.
        signUpForm.onDoneClicked(callback);
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.sign_up;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_create_new_profile_generic;
    }

    @Override
    public void setWaitViewVisible(final boolean visible) {
        // The validate button is hidden while waiting, which blocks a second submit through the
        // header, and the keyboard is dismissed when waiting starts.
        super.setWaitViewVisible(visible);
        controller.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setValidateButtonVisible(!visible);
                if (visible) {
                    ViewUtils.hideKeyboard(controller.getActivity(), view);
                }
            }
        });
    }

    @Override
    public void initComponents(View view) {
    	// Binds the form first, so its fields and button exist before any listener is added.
    	signUpForm.bindViews(view);

        ModelListener modelListener = new ModelListener() {
            @Override
            public void onModelUpdated() {
                onSessionChanged();
            }
        };
        // Model updates and session changes both lead to the same exit check.
        addModelListener(modelListener);

        SessionManagerListener sessionManagerListener = new SessionManagerListener() {
            @Override
            public void onSessionStateChanged() {
                SignUpSubPage.this.onSessionChanged();
            }
        };
        addSessionManagerListener(sessionManagerListener);
    }
}
