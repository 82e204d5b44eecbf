package com.dravizo.utils.app.model;

import android.support.annotation.Nullable;

/**
 * A value kept in the app's persisted preferences.
 */
public interface AppSerializedPreference<T> {

	@Nullable
	T getValue();

	void setValue(@Nullable T value);
}
