package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.androidutils.view.listeners.ClickCallback;

/**
 * Receives the clicks on the items of a recycler adapter; completing the callback records the
 * row selection
 */
public interface ItemClickListener<T> {

	void onItemClick(@Nullable T item, @NonNull ClickCallback callback);

	/**
	 * @return false for an item that takes no click
	 */
	default boolean isClickable(@Nullable T item) {
		return true;
	}
}
