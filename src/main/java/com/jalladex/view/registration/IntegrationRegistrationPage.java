/*
 * Drives registration through an external integration. start asks for integration credentials,
 * then either creates a user for the known school or, when no school is set, logs in with an
 * academic account directly. The prompt's credentials are kept in pendingCredentials, so a create
 * that fails with status 409 goes through showError into the academic-account login instead of an
 * error dialog. Before handleResult runs on a create response, a pendingAction is queued; the base
 * class runs it on success, and it logs the integration in and retries its sync.
 */
package com.jalladex.view.registration;

import app.action.MainController;
import app.action.MainController.ProgressTask;
import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;
import com.jalladex.controller.service.integration.Credentials;
import com.jalladex.controller.service.integration.IntegrationAccountManager;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.login.integration.IntegrationAuthHelper;
import com.jalladex.view.login.integration.NativeIntegrationAuthPage;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.welcome.WelcomeSubPage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;

/**
 * Shows the integration view and creates the user once integration login is finished.
 */
class IntegrationRegistrationPage extends BaseRegistrationPage {
    /**
     * Used for the integration login, the sync retry and for saving or clearing stored
     * credentials.
     */
    @NonNull
    private final IntegrationAccountManager integrationService;
    @NonNull
    private final IntegrationData integrationData;

    /**
     * Credentials from the latest prompt. start resets this to null, and the prompt result then
     * replaces it even when that result is null. showError reads it to decide whether a 409
     * becomes a login.
     */
    @Nullable
    private Credentials pendingCredentials = null;

    IntegrationRegistrationPage(MainController controller, MainViewManager mainView, @NonNull BasePage view, int schoolId, @Nullable School school,
                                @NonNull IntegrationAccountManager integrationService, @NonNull IntegrationData integrationData) {
        super(controller, mainView, view, schoolId, school);
        this.integrationService = integrationService;
        this.integrationData = integrationData;
    }

    /**
     * Creates the user on a progress task and routes the server's answer through handleResult.
     */
    private void registerWithIntegration(@NonNull final IntegrationData integrationData, final Credentials credentials) {
        view.setWaitViewVisible(true);
        // Without a school there is nothing to create, so the result is reported as status 409
        // with no user. showError then tries the academic-account login when pendingCredentials is
        // set.
        if (school == null) {
        	//Handled like an existing account (409)
        	handleResult(null, null, null, "", 409);
        	return;
        }
        
        // Copied into final locals so the background runnable and the request callback can capture
        // them.
        final int schoolId = school.id;
        final int integrationId = integrationData.id;
        final String username = credentials.username;
        final String password = credentials.password;
        final PostRequestCallBack<User> requestCallBack = new PostRequestCallBack<User>() {
            @Override
            public void requestResult(final User user, final int serverStatusCode, final String errorCode) {
                // Queued before handleResult, which runs it only on success. When the prompt gave
                // an empty username, the returned user's email is paired with the typed password:
                // username "" and password "pw" become (user.email, "pw").
                pendingAction = new Runnable() {
                    @Override
                    public void run() {
                        if (user == null) {
                            return;
                        }

                        //Register the credentials:
                        Credentials newCredentials;
                        if (Utils.isStringNullOrEmpty(username)) {
                            newCredentials = new Credentials(user.email, password);
                        } else {
                            newCredentials = credentials;
                        }

                        integrationService.login(newCredentials, null);
                        integrationService.retrySync(newCredentials);
                    }
                };
                // Email and password are passed as null, so the success dialog and login depend on
                // the returned user's temp password when it has one.
                handleResult(null, null, user, errorCode, serverStatusCode);
            }
        };

        // The runnable waits for the request to finish before returning, so the task's run spans
        // the whole request.
        controller.postTask(new ProgressTask().setMessageResId(R.string.connecting).setRunnable(new Runnable() {
            @Override
            public void run() {
                controller.getAccountController().createUser(schoolId, integrationId, username, password, requestCallBack);
                requestCallBack.waitForRequestCompletion();
            }
        }));
    }

    /**
     * Closes the integration login page and reloads the welcome page with the given credentials.
     */
    private void finishIntegrationSetup(@NonNull Credentials credentials) {
        // Only an integration auth page on top is closed; any other top page is left in place.
        if (mainView.getPagesContainer().getTopPage() instanceof NativeIntegrationAuthPage) {
            mainView.getPagesContainer().getTopPage().closeSubPage();
        }

        WelcomeSubPage welcomePage = mainView.getPagesContainer().findPage(WelcomeSubPage.class);
        // Without a welcome page in the stack, the credentials are not saved and nothing is
        // reloaded.
        if (welcomePage == null) {
            return;
        }

        integrationService.saveCredentials(credentials);
        welcomePage.loadWelcomeData(null);
    }

    /**
     * Authenticates with the given credentials, then syncs the integration.
     */
    private void fetchAcademicAccounts(@NonNull final Credentials credentials) {
        // Without a password nothing is sent and the wait view is hidden.
        if (Utils.isStringNullOrEmpty(credentials.password)) {
            view.setWaitViewVisible(false);
            return;
        }

        // An auth_method of 2 decides whether a 403 clears the saved credentials. An auth_method
        // of 1 sends no username, and any other value sends the typed one.
        boolean hasCredentialsAuth = integrationData.auth_method == 2;
        String username = integrationData.auth_method == 1 ? null : credentials.username;
        controller.getAccountController().loginWithAcademicAccount(schoolId, username, credentials.password, new ResultCallback2<Tuple2<AcademicAccount, Integer>>() {
            @Override
            public void result(@NonNull Tuple2<AcademicAccount, Integer> result) {
                // With no school selected, a 404 marks the school as unselected and hands the
                // credentials to finishIntegrationSetup, skipping the error and sync steps below.
                if (school == null && result.get2() != null && result.get2() == 404) {
                    /* The user should select a school then login with the credentials*/
                    controller.getModel().getAccountData().setSchoolSelected(false);
                    finishIntegrationSetup(credentials);
                    return;
                }
                // An error code of -1 is passed over without a dialog. A null value with any other
                // code, or with no code, shows an error; either way no sync runs.
                if (result.get1() == null && (result.get2() == null || result.get2() != -1)) {
                    int errorRes;
                    // Only when auth_method is 2 does a 403 clear the saved credentials and show
                    // the credentials message; every other failure shows the server message.
                    if (hasCredentialsAuth && Utils.isObjectsEqual(result.get2(), 403)) {
                        integrationService.saveCredentials(null);
                        errorRes = R.string.integration_error_message_credentials;
                    } else {
                        errorRes = R.string.integration_error_message_server;
                    }
                    ViewUtils.showDialog(new DialogBuilder(controller.getActivity()).setMessage(errorRes));
                }
                if (result.get1() == null) {
                    view.setWaitViewVisible(false);
                    return;
                }

                // Read once into a local, so the rest of this callback works from one value of the
                // field.
                final Credentials pendingCredentials = IntegrationRegistrationPage.this.pendingCredentials;
                // The integration login gets no credentials here; any credentials are passed to
                // retrySync below.
                integrationService.login(null, null);

                Credentials finalCredentials = null;
                if (pendingCredentials != null) {
                    // A blank pending username is filled from the current user, and these
                    // credentials are not saved. A non-blank one has its username saved as typed.
                    if (Utils.isStringNullOrEmpty(pendingCredentials.username)) {
                        User user = controller.getUserController().getCurrentUser();
                        if (user != null) {
                            finalCredentials = new Credentials(user.username, pendingCredentials.password);
                        } else {
                            finalCredentials = pendingCredentials;
                        }
                    } else {
                        integrationService.saveCredentials(pendingCredentials);
                        finalCredentials = pendingCredentials;
                    }
                }

                // Called with null when there were no pending credentials.
                integrationService.retrySync(finalCredentials);
                view.setWaitViewVisible(false);
            }
        });
    }

    /**
     * A 409 with prompt credentials is treated as an existing account and goes to the
     * academic-account login. A 403 with "account_data" shows the credentials message. Everything
     * else uses the base handling.
     */
    @Override
    void showError(@Nullable String email, @Nullable String errorCode, int serverStatusCode) {
        Credentials credentials = pendingCredentials;
        if (serverStatusCode == 409 && credentials != null) {
            //The user already exists: log in with the credentials
            fetchAcademicAccounts(credentials);
        } else if (serverStatusCode == 403 && "account_data".equals(errorCode)) {
            ViewUtils.showDialog(new DialogBuilder(controller.getActivity()).setMessage(R.string.integration_error_message_credentials));
            view.setWaitViewVisible(false);
        } else {
            super.showError(email, errorCode, serverStatusCode);
        }
    }

    /**
     * Clears state from an earlier run, so a stale pendingAction or old credentials do not carry
     * into this one.
     */
    public void start() {
        pendingCredentials = null;
        pendingAction = null;
        view.setWaitViewVisible(true);

        IntegrationAuthHelper.requestCredentials(controller, integrationService, this.integrationData, new ResultCallback<Credentials>() {
            @Override
            public void result(@Nullable Credentials credentials) {
                // Stored before the null check, so a cancelled prompt also leaves
                // pendingCredentials null.
                IntegrationRegistrationPage.this.pendingCredentials = credentials;
                if (credentials == null) {
                    view.setWaitViewVisible(false);
                    return;
                }

                // Without a school the flow logs in with an academic account instead of creating a
                // user.
                if (school == null) {
                    fetchAcademicAccounts(credentials);
                } else {
                    registerWithIntegration(integrationData, credentials);
                }
            }
        });
    }
}
