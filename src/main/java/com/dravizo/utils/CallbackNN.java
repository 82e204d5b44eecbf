package com.dravizo.utils;

import android.support.annotation.NonNull;

/**
 * Receives the non-null result of an asynchronous operation.
 */
public abstract class CallbackNN<T> {

	public abstract void result(@NonNull T result);
}
