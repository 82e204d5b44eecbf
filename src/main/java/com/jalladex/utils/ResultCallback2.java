package com.jalladex.utils;

import androidx.annotation.Nullable;

/**
 * Receives one value from an asynchronous call.
 */
public interface ResultCallback2<T> {

    /**
     * Hands the value to the callback, if there is one.
     */
    static <T> void result(@Nullable ResultCallback2<T> callback, T value) {
        if (callback != null) {
            callback.result(value);
        }
    }

    void result(T value);
}
