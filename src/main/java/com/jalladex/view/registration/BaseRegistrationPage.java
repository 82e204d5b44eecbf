/*
 * Shared result handling for the two registration flows. A subclass posts a create-user request
 * and passes the outcome to handleResult. On success it shows a dialog and starts a login; on
 * failure it turns the server's error code and status into an error dialog. Subclasses may fill
 * pendingAction before calling handleResult, so that on success it runs after the login call has
 * been issued. showError can be overridden, and the base version hides the hosting page's wait
 * view after its dialog.
 */
package com.jalladex.view.registration;

import app.action.MainController;
import app.action.RemoteApi;
import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;

/**
 * Base class for the registration flow - shared utilities for SignUpForm and IntegrationRegistrationPage.
 */
abstract class BaseRegistrationPage {
    @NonNull
    final MainController controller;
    @NonNull
    final MainViewManager mainView;
    @NonNull
    final BasePage view;

    final int schoolId;
    @Nullable
    final School school;
    /**
     * Extra work to run once after a successful registration; null means none. It is cleared after
     * it runs, so a second success does not repeat it.
     */
    Runnable pendingAction = null;

    BaseRegistrationPage(@NonNull MainController controller, @NonNull MainViewManager mainView, @NonNull BasePage view, int schoolId, @Nullable School school) {
        this.controller = controller;
        this.mainView = mainView;
        this.view = view;

        this.schoolId = schoolId;
        this.school = school;
    }

    private void onRegistrationSucceeded(@NonNull User u, @Nullable String email, @Nullable String password) {
        // A non-empty temp password on the returned user replaces the given email and password, so
        // both the success message and the login use the server's values instead.
        boolean hasTempPassword = !Utils.isStringNullOrEmpty(u.temp_password);
        if (hasTempPassword) { //The temp password is the current one
            email = u.email;
            password = u.temp_password;
        }

        String message;
        // Status 1 shows the plain success message. Any other status names the email in the
        // message, which is the caller's email unless a temp password replaced it above.
        if (u.status == 1) {
            message = controller.getActivity().getString(R.string.registration_successful);
        } else {
            message = controller.getActivity().getString(R.string.registration_successful_with_email, email);
        }
        ViewUtils.showDialog(new DialogBuilder(controller.getActivity()).setMessage(message));

        RemoteApi remoteApiManager = controller.getAccountController();
        // Temp-password accounts log in through connectWithMd5, others through
        // connectWithCurrentSchool; both use the email and password chosen above.
        if (hasTempPassword) {
            remoteApiManager.connectWithMd5(email, password);
        } else {
            remoteApiManager.connectWithCurrentSchool(email, password);
        }

        // Runs only after the dialog is shown and the connect call is issued.
        if (pendingAction != null) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    /**
     * Joins the school's allowed email suffixes with ", ", e.g. [a.edu, b.edu] gives "a.edu,
     * b.edu". Returns an empty string when there is no school, no suffix list or an empty list.
     */
    String getAllowedEmailDomains() {
        StringBuilder sb = new StringBuilder();
        if (school != null && school.allowed_email_suffixes != null && !school.allowed_email_suffixes.isEmpty()) {
            sb.append(school.allowed_email_suffixes.get(0));
            for (int i = 1; i < school.allowed_email_suffixes.size(); i++) {
                String suffix = school.allowed_email_suffixes.get(i);
                sb.append(", ");
                sb.append(suffix);
            }
        }
        return sb.toString();
    }

    /**
     * A null user means failure whatever the errorCode; any non-null user counts as success, even
     * if an error code is also given.
     */
    void handleResult(@Nullable String email, @Nullable String password, User user, String errorCode, int serverStatusCode) {
        if (user == null) {
            showError(email, errorCode, serverStatusCode);
        } else {
            onRegistrationSucceeded(user, email, password);
        }
    }

    void showError(@Nullable String email, @Nullable String errorCode, int serverStatusCode) {
        DialogBuilder errorDialogBuilder;

        // The error code is checked before the status. "email" with 403 lists the allowed domains,
        // and with 409 reports the email as taken, naming it only when one was given. With any
        // other status it falls back to the generic message.
        if ("age".equals(errorCode)) {
            errorDialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(R.string.registration_failed_age);
        } else if ("email".equals(errorCode)) {
            if (serverStatusCode == 403) {
                String allowedDomains = getAllowedEmailDomains();
                errorDialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(controller.getActivity().getString(R.string.invalid_email_domain, allowedDomains));
            } else if (serverStatusCode == 409) {
                if (Utils.isStringNullOrEmpty(email)) {
                    errorDialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(controller.getActivity().getString(R.string.registration_failed_with_no_email));
                } else {
                    errorDialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(controller.getActivity().getString(R.string.registration_failed_with_email, email));
                }
            } else {
                errorDialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(R.string.registration_failed_generic_message);
            }
        } else if (serverStatusCode == 403 && "sandbox_permission".equals(errorCode)) {
            errorDialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(controller.getActivity().getString(R.string.invalid_email_sandbox));

        } else {
            errorDialogBuilder = new DialogBuilder(controller.getActivity()).setMessage(R.string.registration_failed_generic_message);
        }

        ViewUtils.showDialog(errorDialogBuilder);
        // Hides the wait view after every error dialog in this method.
        this.view.setWaitViewVisible(false);
    }
}
