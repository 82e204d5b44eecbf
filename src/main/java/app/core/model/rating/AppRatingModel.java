package app.core.model.rating;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * When to ask the user to rate the app, kept in the "UserRatingState" preferences file. The first
 * prompt comes a delay after the first launch and "maybe later" waits the same delay again; once
 * the user rated the app or declined, it never comes back. A prompt that came due waits as a
 * pending prompt (shown among the notifications) until it is answered.
 */
public class AppRatingModel {

    private static final String PREF_FILE_NAME = "UserRatingState";
    private static final String KEY_RATING_HANDLED = "rating_handled";
    private static final String KEY_NEXT_PROMPT_EPOCH_SECONDS = "next_prompt_epoch_seconds";
    private static final String KEY_PENDING_PROMPT_EPOCH_SECONDS = "pending_prompt_epoch_seconds";
    private static final String KEY_PENDING_PROMPT_READ_EPOCH_SECONDS = "pending_prompt_read_epoch_seconds";

    /**
     * Delay between the first launch (or a "maybe later") and the next prompt: 7 days.
     */
    private static final long PROMPT_DELAY_SECONDS = 7 * 24 * 3600;

    @NonNull
    private final SharedPreferences prefs;

    public AppRatingModel(@NonNull Context context) {
        prefs = context.getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE);
        if (prefs.getLong(KEY_NEXT_PROMPT_EPOCH_SECONDS, -1L) < 0) {
            postponeRating();
        }
    }

    private static long nowSeconds() {
        return System.currentTimeMillis() / 1000;
    }

    /**
     * The app came to the foreground: a prompt whose time has come becomes pending (answers true).
     */
    public synchronized boolean onAppVisible() {
        if (prefs.getBoolean(KEY_RATING_HANDLED, false) || prefs.getLong(KEY_PENDING_PROMPT_EPOCH_SECONDS, -1L) >= 0) {
            return false;
        }
        if (nowSeconds() >= prefs.getLong(KEY_NEXT_PROMPT_EPOCH_SECONDS, -1L)) {
            prefs.edit().putLong(KEY_PENDING_PROMPT_EPOCH_SECONDS, nowSeconds()).remove(KEY_PENDING_PROMPT_READ_EPOCH_SECONDS).apply();
            return true;
        }
        return false;
    }

    /**
     * The user rated the app, or said no: the prompt is not shown again.
     */
    public synchronized void markRatingHandled() {
        prefs.edit().putBoolean(KEY_RATING_HANDLED, true).remove(KEY_PENDING_PROMPT_EPOCH_SECONDS).remove(KEY_PENDING_PROMPT_READ_EPOCH_SECONDS).apply();
    }

    /**
     * The prompt comes back after the delay.
     */
    public synchronized void postponeRating() {
        prefs.edit().putLong(KEY_NEXT_PROMPT_EPOCH_SECONDS, nowSeconds() + PROMPT_DELAY_SECONDS).remove(KEY_PENDING_PROMPT_EPOCH_SECONDS).remove(KEY_PENDING_PROMPT_READ_EPOCH_SECONDS).apply();
    }

    /**
     * The prompt waiting for an answer (times in epoch seconds, read at -1 while unread), or null.
     */
    @Nullable
    public synchronized RatingPromptState getPendingPrompt() {
        final long time = prefs.getLong(KEY_PENDING_PROMPT_EPOCH_SECONDS, -1L);
        if (time < 0) {
            return null;
        }
        final long readAt = prefs.getLong(KEY_PENDING_PROMPT_READ_EPOCH_SECONDS, -1L);
        return new RatingPromptState(time, readAt);
    }

    public synchronized void markPromptRead() {
        if (prefs.getLong(KEY_PENDING_PROMPT_EPOCH_SECONDS, -1L) >= 0) {
            prefs.edit().putLong(KEY_PENDING_PROMPT_READ_EPOCH_SECONDS, nowSeconds()).apply();
        }
    }
}
