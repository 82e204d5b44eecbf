package app.core.ui.accessibility;

import android.content.Context;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.view.accessibility.AccessibilityNodeInfo;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.view.AccessibilityDelegateCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.accessibility.AccessibilityNodeInfoCompat;

/**
 * Screen reader helpers. Whether a screen reader is on is read from the system each time the app
 * comes to the foreground ({@link #restoreAccessibility(Context)}) and kept for the other calls.
 */
public final class AccessibilityUtils {

    /**
     * How a view is seen by accessibility services (View.IMPORTANT_FOR_ACCESSIBILITY_*).
     */
    public enum AccessibilityHideMode {
        AUTO(View.IMPORTANT_FOR_ACCESSIBILITY_AUTO),
        YES(View.IMPORTANT_FOR_ACCESSIBILITY_YES),
        NO(View.IMPORTANT_FOR_ACCESSIBILITY_NO),
        NO_HIDE_DESCENDANTS(View.IMPORTANT_FOR_ACCESSIBILITY_NO_HIDE_DESCENDANTS);

        public final int importantForAccessibility;

        AccessibilityHideMode(int importantForAccessibility) {
            this.importantForAccessibility = importantForAccessibility;
        }
    }

    private static volatile boolean screenReaderEnabled = false;

    private AccessibilityUtils() {
    }

    /**
     * Reads again whether a screen reader (touch exploration) is on.
     */
    public static void restoreAccessibility(@NonNull Context context) {
        final AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        screenReaderEnabled = manager != null && manager.isEnabled() && manager.isTouchExplorationEnabled();
    }

    public static boolean isAccessibilityEnabled() {
        return screenReaderEnabled;
    }

    public static float getFontScale(@NonNull Context context) {
        return context.getResources().getConfiguration().fontScale;
    }

    public static void setContentDescription(@Nullable View view, @Nullable CharSequence description) {
        if (view != null) {
            view.setContentDescription(description);
        }
    }

    public static void setContentDescription(@Nullable View view, @StringRes int description) {
        if (view != null) {
            view.setContentDescription(view.getContext().getString(description));
        }
    }

    public static void setAccessibilityHideMode(@Nullable View view, @NonNull AccessibilityHideMode mode) {
        if (view != null) {
            view.setImportantForAccessibility(mode.importantForAccessibility);
        }
    }

    public static void setAccessibilityHideMode(@NonNull AccessibilityHideMode mode, @NonNull View... views) {
        for (View view : views) {
            setAccessibilityHideMode(view, mode);
        }
    }

    /**
     * Screen readers go through the views with these ids (found under the root) in this order.
     */
    public static void setTraversalOrder(@Nullable View root, int... viewIds) {
        if (root == null) {
            return;
        }
        for (int i = 1; i < viewIds.length; i++) {
            final View view = root.findViewById(viewIds[i]);
            if (view != null) {
                view.setAccessibilityTraversalAfter(viewIds[i - 1]);
            }
        }
    }

    /**
     * Screen readers go through these views in this order; null views are skipped.
     */
    public static void setTraversalOrder(@Nullable View... views) {
        View previous = null;
        for (View view : views) {
            if (view == null) {
                continue;
            }
            if (previous != null) {
                view.setAccessibilityTraversalAfter(previous.getId());
            }
            previous = view;
        }
    }

    public static void setTraversalAfter(@NonNull View view, int afterViewId) {
        view.setAccessibilityTraversalAfter(afterViewId);
    }

    /**
     * The view with labelId (under the root) becomes the label of the view with labelledViewId.
     */
    public static void setLabelledBy(@NonNull View root, int labelId, int labelledViewId) {
        final View label = root.findViewById(labelId);
        if (label != null) {
            label.setLabelFor(labelledViewId);
        }
    }

    /**
     * The hint a screen reader reads after the view's description.
     */
    public static void setAccessibilityHint(@NonNull View view, @Nullable final CharSequence hint) {
        ViewCompat.setAccessibilityDelegate(view, new AccessibilityDelegateCompat() {
            @Override
            public void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfoCompat info) {
                super.onInitializeAccessibilityNodeInfo(host, info);
                info.setHintText(hint);
            }
        });
    }

    /**
     * Has the screen reader speak the text; nothing happens without a screen reader.
     */
    public static void announce(@NonNull Context context, @Nullable CharSequence text) {
        final AccessibilityManager manager = (AccessibilityManager) context.getSystemService(Context.ACCESSIBILITY_SERVICE);
        if (text == null || manager == null || !manager.isEnabled()) {
            return;
        }
        final AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.setPackageName(context.getPackageName());
        event.getText().add(text);
        manager.sendAccessibilityEvent(event);
    }

    public static void requestAccessibilityFocus(@Nullable View view) {
        if (view != null) {
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_ACCESSIBILITY_FOCUS, null);
            view.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_FOCUSED);
        }
    }

    /**
     * Moves the screen reader to the view; with announce the view is also read out.
     */
    public static void focusView(@Nullable View view, boolean announce) {
        if (view == null) {
            return;
        }
        requestAccessibilityFocus(view);
        if (announce && view.getContentDescription() != null) {
            announce(view.getContext(), view.getContentDescription());
        }
    }

    public static void clearFocusForAccessibility(@Nullable View view) {
        if (view != null) {
            view.performAccessibilityAction(AccessibilityNodeInfo.ACTION_CLEAR_ACCESSIBILITY_FOCUS, null);
        }
    }
}
