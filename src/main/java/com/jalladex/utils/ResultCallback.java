package com.jalladex.utils;

import androidx.annotation.Nullable;

/**
 * Receives the outcome of an asynchronous call. Long-running tasks also report when they start
 * ({@link #onStart()}) before handing the outcome to {@link #onResult(Object)}, which by default
 * passes it on to {@link #result(Object)}.
 */
public abstract class ResultCallback<T> {

    /**
     * Hands the value to the callback, if there is one.
     */
    public static <T> void result(@Nullable ResultCallback<T> callback, T value) {
        if (callback != null) {
            callback.result(value);
        }
    }

    public void result(T value) {
    }

    public void onStart() {
    }

    public void onResult(T value) {
        result(value);
    }
}
