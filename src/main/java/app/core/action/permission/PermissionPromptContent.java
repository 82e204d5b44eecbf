package app.core.action.permission;

import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

/**
 * Title and message of the prompt shown before a system permission is asked for. With a permission
 * key, the user can also grant it for good; the grant is remembered under that key.
 */
public class PermissionPromptContent {

    @StringRes
    public final int titleResId;
    @StringRes
    public final int messageResId;
    @Nullable
    public String permissionKey;

    public PermissionPromptContent(@StringRes int titleResId, @StringRes int messageResId) {
        this.titleResId = titleResId;
        this.messageResId = messageResId;
    }

    public PermissionPromptContent withPermission(@Nullable String permissionKey) {
        this.permissionKey = permissionKey;
        return this;
    }
}
