/*
 * Runs Android runtime permission requests for four permission groups identified by small integer
 * codes, and sends the system's answer back to the caller's callbacks. requestWithPrompt may first
 * show a PermissionPrompt. ensurePermission then checks the current grant and either shows a
 * rationale dialog or asks the system. requestPermissions stores the allow/deny pair in
 * pendingCallbacks, keyed by group code. The activity must forward its permission result to
 * handlePermissionResult, which finds the pair from the first reported permission and runs one of
 * its callbacks. The rationale and settings flags belong to the instance, so each ensurePermission
 * call replaces the previous values.
 */
package app.permission;

import app.core.action.permission.PermissionPromptContent;
import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.dravizo.utils.tuple.Tuple2;

import java.util.HashMap;
import java.util.Map;

public class PermissionRequester {
    /**
     * Group codes serve as keys in pendingCallbacks and in the mappings below; they are never the
     * request code given to the system, which is always 0.
     */
    public static final int CALENDAR = 4;
    public static final int CAMERA = 5;
    public static final int CALL = 3;
    public static final int LOCATION = 1;

    private final Activity activity;

    /**
     * Set once the user has gone through the rationale dialog; a later denial then skips the
     * settings dialog.
     */
    private boolean rationaleAccepted = false;
    /**
     * Holds the showRationale argument of the latest ensurePermission call; when true, a denial
     * the system will no longer explain leads to the open-settings dialog.
     */
    private boolean openSettingsOnDeny = false;
    /**
     * Holds one allow/deny pair per group code from the moment the system is asked until its
     * result or cancellation is handled.
     */
    private final Map<Integer, Tuple2<Runnable, Runnable>> pendingCallbacks = new HashMap<Integer, Tuple2<Runnable, Runnable>>();
    /**
     * Code of the most recent system request, used only when a result arrives with no permissions;
     * it is never cleared.
     */
    @Nullable
    private Integer lastRequestCode = null;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }

    /**
     * Reverses permissionsFor. Both calendar permissions map to CALENDAR, and any other permission
     * yields null, which makes handlePermissionResult ignore the result.
     */
    private static Integer permissionCodeFor(String permission) {
        if (Manifest.permission.ACCESS_FINE_LOCATION.equals(permission))
            return LOCATION;

        if (Manifest.permission.CALL_PHONE.equals(permission))
            return CALL;

        if (Manifest.permission.READ_CALENDAR.equals(permission))
            return CALENDAR;

        if (Manifest.permission.WRITE_CALENDAR.equals(permission))
            return CALENDAR;

        if (Manifest.permission.CAMERA.equals(permission))
            return CAMERA;

        return null;
    }

    /**
     * Gives the name inserted into the open-settings message; an unrecognized code yields no name.
     */
    private static String friendlyPermissionName(Context context, int permissionCode) {
        int friendlyNameResId;
        if (permissionCode == CAMERA)
            friendlyNameResId =  R.string.permisssion_friendly_name_camera;
        else if (permissionCode == CALENDAR)
            friendlyNameResId =  R.string.permisssion_friendly_name_calendar;
        else if (permissionCode == LOCATION)
            friendlyNameResId =  R.string.permisssion_friendly_name_location;
        else if (permissionCode == CALL)
            friendlyNameResId =  R.string.permisssion_friendly_name_phone;
        else {
            return "";
        }

        return context.getString(friendlyNameResId);
    }

    /**
     * Returns null for an unrecognized code, and showRationaleDialog then shows nothing.
     */
    private Integer rationaleMessageFor(int requestCode) {
        final int messageResId;
        if (requestCode == LOCATION)
            messageResId = R.string.permission_rationale_location;
        else if (requestCode == CALL)
            messageResId = R.string.permission_rationale_phone;
        else if (requestCode == CALENDAR)
            messageResId = R.string.permission_rationale_calendar;
        else if (requestCode == CAMERA)
            messageResId = R.string.permission_rationale_camera;
        else {
            return null;
        }
        return messageResId;
    }

    @Nullable
    private PermissionPromptContent buildPrivacyPrompt(int code, boolean showPrivacyPrompt) {
        if (!showPrivacyPrompt)
            return null;

        if (hasPermissionGroup(activity, code))
            return null;

        PermissionPromptContent prompt = null;
        if (code == LOCATION) {
            prompt = new PermissionPromptContent(R.string.ct_privacy_prompt_location_title, R.string.ct_privacy_prompt_location_message);
        } else if (code == CALENDAR) {
            prompt = new PermissionPromptContent(R.string.ct_privacy_prompt_calendar_title, R.string.ct_privacy_prompt_calendar_message);
        } else if (code == CAMERA) {
            prompt = new PermissionPromptContent(R.string.ct_privacy_prompt_camera_title, R.string.ct_privacy_prompt_camera_message);
        }

        return prompt;
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static String[] permissionsFor(int requestCode) {
        if (requestCode == LOCATION)
            return new String[]{ Manifest.permission.ACCESS_FINE_LOCATION };

        if (requestCode == CALL)
            return new String[]{ Manifest.permission.CALL_PHONE };

        if (requestCode == CALENDAR)
            return new String[]{ Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR };

        if (requestCode == CAMERA)
            return new String[]{ Manifest.permission.CAMERA };

        return null;
    }

    @TargetApi(Build.VERSION_CODES.M)
    public static boolean hasPermissionGroup(Context context, int code) {
        return allGranted(context, permissionsFor(code));
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean allGranted(Context context, @Nullable String[] permissions) {
        if (permissions == null || permissions.length == 0)
            return false;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }

    /**
     * The system always receives request code 0, so handlePermissionResult recovers the group from
     * the permission names.
     */
    private void requestPermissions(int code, String[] permissions, Runnable onAllow, Runnable onDeny) {
        pendingCallbacks.put(code, new Tuple2<Runnable, Runnable>(onAllow, onDeny));
        lastRequestCode = code;
        ActivityCompat.requestPermissions(activity, permissions, 0);
    }

    private void ensurePermission(int requestCode, boolean showRationale, @Nullable Runnable onAllow, @Nullable Runnable onDeny) {
        // Before Android 6.0, permissions are granted at install time, so onAllow runs with no
        // check or dialog.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            if (onAllow != null)
                runSafely(onAllow);

            return;
        }

        // Don't request if a request is already pending!
        if (pendingCallbacks.get(requestCode) != null)
            return;

        // Both flags are reset for this request; rationaleAccepted becomes true only if this
        // request goes through the rationale dialog.
        rationaleAccepted = false;
        openSettingsOnDeny = showRationale;

        String[] permissions = permissionsFor(requestCode);
        // An existing grant is checked first, then whether the system wants a rationale shown;
        // only otherwise is the system dialog used.
        if (allGranted(activity, permissions)) {
            runSafely(onAllow);
        } else if (shouldShowRationale(activity, permissions)) {
            showRationaleDialog(requestCode, true, false, onAllow, onDeny);
        } else {
            requestPermissions(requestCode, permissions, onAllow, onDeny);
        }
    }

    /**
     * Package-private so PermissionPrompt runs its callbacks the same way; a null runnable does
     * nothing.
     */
    static void runSafely(@Nullable Runnable runnable) {
        if (runnable == null)
            return;
        try {
            runnable.run();
        } catch (Throwable e) {
            // an error in the callback won't interrupt processing here
            e.printStackTrace();
        }
    }

    @TargetApi(Build.VERSION_CODES.M)
    private static boolean shouldShowRationale(Activity activity, String... permissions) {
        if (permissions == null || permissions.length == 0)
            return false;
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return true;
        }

        return false;
    }

    /**
     * With showSettings, the dialog names the permission and offers to open the app's system
     * settings, ignoring allowRetry and the callbacks; otherwise it shows the rationale text.
     */
    private void showRationaleDialog(int requestCode, final boolean allowRetry, boolean showSettings,
        @Nullable final Runnable onAllow, @Nullable final Runnable onDeny) {
        final Integer messageResId = rationaleMessageFor(requestCode);
        if (messageResId == null) {
            return;
        }

        ViewUtils.showDialog(showSettings ? new ViewUtils.DialogBuilder(activity)
                .setMessage(activity.getString(R.string.action_needs_permission_x, friendlyPermissionName(activity, requestCode)))
                .setPositiveButton(activity.getString(R.string.open_settings))
                .setNegativeButton(activity.getString(R.string.cancel))
                .setPositiveAction(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.openAppSettings(activity, activity.getPackageName());
                    }
                }) : new ViewUtils.DialogBuilder(activity)
                .setMessage(messageResId)
                .setPositiveButton(R.string.ok)
                .setPositiveAction(new Runnable() {
                    // The OK, neutral and negative actions are the same. However the rationale
                    // dialog closes, with allowRetry the system request follows and the callbacks
                    // become pending.
                    @Override
                    public void run() {
                        if (allowRetry) {
                            rationaleAccepted = true;
                            requestPermissions(requestCode, permissionsFor(requestCode), onAllow, onDeny);
                        }
                    }
                })
                .setNeutralAction(new Runnable() {
                    @Override
                    public void run() {
                        if (allowRetry) {
                            rationaleAccepted = true;
                            requestPermissions(requestCode, permissionsFor(requestCode), onAllow, onDeny);
                        }
                    }
                })
                .setNegativeAction(new Runnable() {
                    @Override
                    public void run() {
                        if (allowRetry) {
                            rationaleAccepted = true;
                            requestPermissions(requestCode, permissionsFor(requestCode), onAllow, onDeny);
                        }
                    }
                }));
    }

    // ==================================================
    // ACTIVITY INTEGRATION
    // ==================================================

    public boolean hasPermission(int requestCode) {
        return hasPermissionGroup(activity, requestCode);
    }

    /**
     * Only request code 0, the code requestPermissions uses, is handled here.
     */
    public void handlePermissionResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode != 0) {
            return;
        }

        if (permissions.length == 0) {
            // An interrupted or cancelled request reports no permissions, so the latest request
            // is ended as denied and may be asked again later.
            Tuple2<Runnable, Runnable> cancelled = lastRequestCode == null ? null : pendingCallbacks.remove(lastRequestCode);
            if (cancelled != null) {
                runSafely(cancelled.get2());
            }
            return;
        }

        // The group comes from the first reported permission, and the outcome only from the first
        // grant result; for CALENDAR that is READ_CALENDAR.
        String permission = permissions[0];
        if (permission == null) {
            return;
        }

        Integer code = permissionCodeFor(permission);
        if (code == null) {
            return;
        }

        if (grantResults.length == 0) {
            return;
        }

        // The pair is removed before any callback runs, so a callback can start a new request for
        // the same group.
        Tuple2<Runnable, Runnable> callbacks = pendingCallbacks.remove(code);
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (callbacks == null) {
                return;
            }
            runSafely(callbacks.get1());
        } else {
            // The settings dialog appears only when this request asked for it, the rationale
            // dialog was not accepted for it, and the system would not show a rationale now.
            if (openSettingsOnDeny && !rationaleAccepted && !shouldShowRationale(activity, permission)) {
                showRationaleDialog(code, false, true, null, null);
            }

            if (callbacks == null) {
                return;
            }
            runSafely(callbacks.get2());
        }
    }

    /**
     * Same as requestWithPrompt with no deny callback.
     */
    public void requestPermission(int code, boolean showRationaleOnDeny, boolean showPrivacyPrompt, @Nullable Runnable onAllow) {
        requestWithPrompt(code, showRationaleOnDeny, showPrivacyPrompt, onAllow, null);
    }

    /**
     * When a privacy prompt is shown, its allow path calls ensurePermission with showRationale
     * true whatever showRationaleOnDeny was, and its deny path runs onDeny without asking the
     * system.
     */
    public void requestWithPrompt(final int code, boolean showRationaleOnDeny, boolean showPrivacyPrompt, @Nullable final Runnable onAllow, @Nullable final Runnable onDeny) {
        PermissionPromptContent prompt = buildPrivacyPrompt(code, showPrivacyPrompt);

        if (prompt == null) {
            ensurePermission(code, showRationaleOnDeny, onAllow, onDeny);
            return;
        }

        (new PermissionPrompt(this.activity)).showPermissionPrompt(prompt, new Runnable() {
            @Override
            public void run() {
                ensurePermission(code, true, onAllow, onDeny);
            }
        }, onDeny);
    }
}
