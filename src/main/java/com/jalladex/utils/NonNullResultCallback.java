package com.jalladex.utils;

import androidx.annotation.NonNull;

/**
 * Receives a value that is never null (an empty list rather than none).
 */
public interface NonNullResultCallback<T> {

    void result(@NonNull T value);
}
