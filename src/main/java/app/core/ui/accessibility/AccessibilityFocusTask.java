package app.core.ui.accessibility;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Runs once the given view has been laid out, a moment later so the screen reader has seen the new
 * views; used to move the accessibility focus after a layout change.
 */
public abstract class AccessibilityFocusTask implements Runnable {

    private static final long DELAY_MILLIS = 300;

    public AccessibilityFocusTask(@NonNull View view) {
        view.postDelayed(this, DELAY_MILLIS);
    }
}
