package com.jalladex.utils.throttle;

import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

/**
 * Lets one refresh run at a time. A refresh asked for while one runs is not started but remembered:
 * when the running one ends, {@link #consumeRetry()} tells the caller to run it again. Follow-up
 * code given with a request runs when the refresh that serves it ends.
 */
public class RefreshThrottle {

    private boolean running = false;
    private boolean retryRequested = false;
    private List<Runnable> currentFollowUps = new ArrayList<>();
    private List<Runnable> nextFollowUps = new ArrayList<>();

    /**
     * @return true if the caller may start the refresh now; false if one is already running (the
     * request is then recorded as a retry)
     */
    public boolean canRun() {
        return canRun(null);
    }

    public synchronized boolean canRun(@Nullable Runnable followUp) {
        if (running) {
            retryRequested = true;
            if (followUp != null) {
                nextFollowUps.add(followUp);
            }
            return false;
        }
        running = true;
        if (followUp != null) {
            currentFollowUps.add(followUp);
        }
        return true;
    }

    /**
     * Marks the running refresh as ended and runs its follow-up code.
     *
     * @return true if another refresh was asked for meanwhile: the caller should start it again
     */
    public boolean consumeRetry() {
        final List<Runnable> done;
        final boolean retry;
        synchronized (this) {
            running = false;
            retry = retryRequested;
            retryRequested = false;
            done = currentFollowUps;
            currentFollowUps = nextFollowUps;
            nextFollowUps = new ArrayList<>();
        }
        for (Runnable r : done) {
            r.run();
        }
        return retry;
    }
}
