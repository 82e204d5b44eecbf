package app.core.model.rating;

import androidx.annotation.Nullable;

/**
 * The app rating prompt waiting for the user: when it was raised and, once seen, when it was read
 * (both in seconds since the epoch).
 */
public class RatingPromptState {

    public final long time;
    @Nullable
    public final Long readAtEpoch;

    public RatingPromptState(long time, @Nullable Long readAtEpoch) {
        this.time = time;
        this.readAtEpoch = readAtEpoch;
    }
}
