/*
 * Shows a full-screen explanation dialog that cannot be cancelled before a runtime permission is
 * requested, and stores an "always allow" choice per permission key in a boolean preference.
 * showPermissionPrompt reads that preference first. When it holds true for the prompt's key, the
 * dialog is skipped and onAllow runs at once. Otherwise the dialog message comes from
 * buildMessageWithPrivacyLink, which adds a tappable privacy-policy line when the current school
 * client has a policy URL. clearPermanentPermission resets the stored choice so the dialog shows
 * again.
 */
package app.permission;

import app.core.action.permission.PermissionPromptContent;
import app.action.MainController;
import app.core.ui.ViewUtils;
import app.core.ui.prefs.BooleanPreference;

import android.app.Activity;
import android.content.Context;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.utils.Utils;

public class PermissionPrompt {
    @NonNull
    private final Activity activity;

    public PermissionPrompt(@NonNull Activity activity) {
        this.activity = activity;
    }

    /**
     * Writes false instead of removing the value; isPermanentlyGranted treats false and an unset
     * value alike, so the next call shows the dialog again.
     */
    public static void clearPermanentPermission(@NonNull Context context, @NonNull String permissionKey) {
        new BooleanPreference(context, permissionKey, "PermanentPermissionGranted", null).setValue(Boolean.FALSE);
    }

    /**
     * Only a stored Boolean.TRUE counts; a missing value reads as not granted.
     */
    private static boolean isPermanentlyGranted(@NonNull Context context, @NonNull String permissionKey) {
        return Boolean.TRUE.equals(new BooleanPreference(context, permissionKey, "PermanentPermissionGranted", null).getValue());
    }

    private static void setPermanentlyGranted(@NonNull Context context, @NonNull String permissionKey) {
        new BooleanPreference(context, permissionKey, "PermanentPermissionGranted", null).setValue(true);
    }

    /**
     * Returns the plain message whenever the controller, the session client or its privacy policy
     * URL is missing, so the dialog still shows without a link.
     */
    private CharSequence buildMessageWithPrivacyLink(@StringRes int messageResId) {
        String message = this.activity.getString(messageResId);
        MainController controller = MainController.fromContext(this.activity);
        if (controller == null) {
            return message;
        }
        Client client = controller.getDataSource().getSchoolSession().getClient();
        if (client == null) {
            return message;
        }
        String privacyPolicyUrl = client.privacy_policy_url;
        if (Utils.isStringNullOrEmpty(privacyPolicyUrl)) {
            return message;
        }
        String linkText = this.activity.getString(R.string.view_privacy_policy_action);
        StringBuilder builder = new StringBuilder(message);
        builder.append("\n\n");
        builder.append(linkText);
        builder.append("\n");
        String text = builder.toString();
        // The span covers exactly the link text and stops before the trailing newline. For message
        // "Hi" and link "Policy", the text "Hi\n\nPolicy\n" has length 11, giving start 4 and end
        // 10.
        int start = text.length() - 1 - linkText.length();
        int end = text.length() - 1;
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // Opens the policy URL, then logs a text-link click against the default analytics
                // context of the controller captured when the message was built.
                OLLAAppContext analyticsContext = controller.getDefaultAnalyticsContext();
                MainController.openUrl(PermissionPrompt.this.activity, privacyPolicyUrl);
                MainController.openPageInContext(PermissionPrompt.this.activity, analyticsContext, OLLAAppAction.TEXT_LINK_CLICK, null);
            }
        };
        return ViewUtils.withClickableSpan(this.activity, text, start, end, span);
    }

    public void showPermissionPrompt(@NonNull final PermissionPromptContent prompt, @NonNull final Runnable onAllow, @Nullable Runnable onDeny) {
        final String permissionKey = prompt.permissionKey;
        // A prompt without a key is always shown, because there is nowhere to store an
        // always-allow choice for it.
        if (permissionKey == null || !isPermanentlyGranted(this.activity, permissionKey)) {
            // The dialog cannot be cancelled, so it closes only through a button; the negative
            // button sends onDeny through runSafely, which accepts a null callback.
            ViewUtils.DialogBuilder dialogBuilder = new ViewUtils.DialogBuilder(this.activity).setFullScreen(true).setTitle(prompt.titleResId).setCentered(true).setMessage(buildMessageWithPrivacyLink(prompt.messageResId)).setLinksClickable(true).setScrollable(true).setShowIcon(true).setCancelable(false).setPositiveAction(onAllow).setDismissOnPositive(true).setPositiveStyle(ViewUtils.DialogStyle.FULL).setNegativeButton(R.string.not_now).setNegativeStyle(ViewUtils.DialogStyle.OUTLINED).setNegativeAction(new Runnable() {
                @Override
                public void run() {
                    PermissionRequester.runSafely(onDeny);
                }
            }).setNegativeEvent(OLLAAppAction.PROMINENT_PRIVACY_PROMPT_DECLINE_ACTION).setSeeMoreText(R.string.see_more);
            // Without a key there is one request-access button; with a key there are allow-once
            // and always-allow buttons, stacked.
            if (permissionKey == null) {
                dialogBuilder.setPositiveEvent(OLLAAppAction.PROMINENT_PRIVACY_PROMPT_REQUEST_ACCESS_ACTION).setPositiveButton(R.string.system_permission_request_access_action);
            } else {
                // extra button that remembers the grant for this key
                dialogBuilder.setPositiveButton(R.string.system_permission_allow_access_once_action).setPositiveEvent(OLLAAppAction.PROMINENT_PRIVACY_PROMPT_ALLOW_ACCESS_ACTION).setNeutralText(R.string.system_permission_allow_access_always_action).setNeutralStyle(ViewUtils.DialogStyle.FULL).setNeutralAction(new Runnable() {
                    @Override
                    public void run() {
                        // onAllow runs before the flag is saved, and runSafely catches anything it
                        // throws, so the grant is still recorded if the callback fails.
                        PermissionRequester.runSafely(onAllow);
                        setPermanentlyGranted(PermissionPrompt.this.activity, permissionKey);
                    }
                }).setNeutralEvent(OLLAAppAction.PROMINENT_PRIVACY_PROMPT_ALWAYS_ALLOW_ACCESS_ACTION).setStackedButtons(true);
            }
            ViewUtils.showDialog(dialogBuilder);
            return;
        }
        // Reached only when an always-allow choice is already stored for this key.
        PermissionRequester.runSafely(onAllow);
    }
}
