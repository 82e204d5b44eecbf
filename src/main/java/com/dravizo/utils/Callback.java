package com.dravizo.utils;

import android.support.annotation.Nullable;

/**
 * Receives the result of an asynchronous operation; the result may be null.
 */
public abstract class Callback<T> {

	public abstract void result(@Nullable T result);
}
