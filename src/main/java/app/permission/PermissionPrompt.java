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

    public PermissionPrompt(@NonNull Activity paramActivity) {
        this.activity = paramActivity;
    }

    /**
     * Writes FALSE rather than removing the entry; isPermanentlyGranted treats FALSE and unset the
     * same.
     */
    public static void clearPermanentPermission(@NonNull Context paramContext, @NonNull String paramString) {
        new BooleanPreference(paramContext, paramString, "PermanentPermissionGranted", null).setValue(Boolean.FALSE);
    }

    private static boolean isPermanentlyGranted(@NonNull Context paramContext, @NonNull String paramString) {
        // Only an explicit TRUE counts, so an unset or null value reads as not granted.
        return Boolean.TRUE.equals(new BooleanPreference(paramContext, paramString, "PermanentPermissionGranted", null).getValue());
    }

    private static void setPermanentlyGranted(@NonNull Context paramContext, @NonNull String paramString) {
        new BooleanPreference(paramContext, paramString, "PermanentPermissionGranted", null).setValue(true);
    }

    private CharSequence buildMessageWithPrivacyLink(@StringRes int paramInt) {
        String str1 = this.activity.getString(paramInt);
        MainController localAppController = MainController.fromContext(this.activity);
        if (localAppController == null) {
            return str1;
        }
        // Each missing step (controller, client, policy URL) falls back to the bare message, so
        // the prompt still shows without a link.
        Client localPublicCTConfig = localAppController.getDataSource().getSchoolSession().getClient();
        if (localPublicCTConfig == null) {
            return str1;
        }
        String str2 = localPublicCTConfig.privacy_policy_url;
        if (Utils.isStringNullOrEmpty(str2)) {
            return str1;
        }
        String str3 = this.activity.getString(R.string.view_privacy_policy_action);
        StringBuilder localStringBuilder = new StringBuilder(str1);
        // The blank line separates the link from the message; the final newline keeps the span end
        // one short of the string end.
        localStringBuilder.append("\n\n");
        localStringBuilder.append(str3);
        localStringBuilder.append("\n");
        String str4 = localStringBuilder.toString();
        Activity localActivity = this.activity;
        // Span covers the action text but not the trailing newline; e.g. message of 10 chars and
        // action of 6 gives a 19-char string, span 12 to 18.
        int i = -1 + str4.length() - str3.length();
        int j = -1 + str4.length();
        ClickableSpan span = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View paramView) {
                OLLAAppContext localDACContext = localAppController.getDefaultAnalyticsContext();
                MainController.openUrl(PermissionPrompt.this.activity, str2);
                MainController.openPageInContext(PermissionPrompt.this.activity, localDACContext, OLLAAppAction.TEXT_LINK_CLICK, null);
                return;
            }
        };
        return ViewUtils.withClickableSpan(localActivity, str4, i, j, span);
    }

    public void showPermissionPrompt(@NonNull final PermissionPromptContent paramPermissionPrompt, @NonNull final Runnable paramRunnable1, @Nullable Runnable paramRunnable2) {
        final String str = paramPermissionPrompt.permissionKey;
        // A null key never reads the stored flag, so keyless prompts always show; a stored grant
        // skips the dialog and runs the positive action at once.
        if (((str == null) || (!isPermanentlyGranted(this.activity, str))) == true) {
            // Not cancelable, so the user must pick a button; declining runs the optional deny
            // callback through runSafely, which ignores null.
            ViewUtils.DialogBuilder localBuilder = new ViewUtils.DialogBuilder(this.activity).setFullScreen(true).setTitle(paramPermissionPrompt.titleResId).setCentered(true).setMessage(buildMessageWithPrivacyLink(paramPermissionPrompt.messageResId)).setLinksClickable(true).setScrollable(true).setShowIcon(true).setCancelable(false).setPositiveAction(paramRunnable1).setDismissOnPositive(true).setPositiveStyle(ViewUtils.DialogStyle.FULL).setNegativeButton(R.string.not_now).setNegativeStyle(ViewUtils.DialogStyle.OUTLINED).setNegativeAction(new Runnable() {
                @Override
                public void run() {
                    PermissionRequester.runSafely(paramRunnable2);
                }
            }).setNegativeEvent(OLLAAppAction.PROMINENT_PRIVACY_PROMPT_DECLINE_ACTION).setSeeMoreText(R.string.see_more);
            // Without a key nothing can be remembered, so only a single request button is offered.
            if (str == null) {
                localBuilder.setPositiveEvent(OLLAAppAction.PROMINENT_PRIVACY_PROMPT_REQUEST_ACCESS_ACTION).setPositiveButton(R.string.system_permission_request_access_action);
            } else {
                // extra button that remembers the grant for this key
                localBuilder.setPositiveButton(R.string.system_permission_allow_access_once_action).setPositiveEvent(OLLAAppAction.PROMINENT_PRIVACY_PROMPT_ALLOW_ACCESS_ACTION).setNeutralText(R.string.system_permission_allow_access_always_action).setNeutralStyle(ViewUtils.DialogStyle.FULL).setNeutralAction(new Runnable() {
                    @Override
                    public void run() {
                        // The action runs before the flag is stored, so a throwing callback still
                        // leaves the grant remembered.
                        PermissionRequester.runSafely(paramRunnable1);
                        setPermanentlyGranted(PermissionPrompt.this.activity, str);
                    }
                }).setNeutralEvent(OLLAAppAction.PROMINENT_PRIVACY_PROMPT_ALWAYS_ALLOW_ACCESS_ACTION).setStackedButtons(true);
            }
            ViewUtils.showDialog(localBuilder);
            return;
        }
        PermissionRequester.runSafely(paramRunnable1);
    }
}
