/*
 * Turns each long click on a list row into a call to onRowLongClick, with a new ClickCallback
 * built from the row view and the action and carrying no extra value. The analytics action is
 * recorded only if the handler completes that callback.
 */
package com.jalladex.androidutils.view.click;

import com.jalladex.androidutils.view.listeners.ClickCallback;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Row long click listener of list views whose handler records the analytics action by completing its ClickCallback
 */
public abstract class RowLongClickListener implements AdapterView.OnItemLongClickListener {

	@NonNull
	private final IAnalyticsAppAction action;

	public RowLongClickListener(@NonNull IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		ClickCallback callback = new ClickCallback(view, this.action, null);
		// The handler's result goes back to the list, so returning true consumes the long click.
		return this.onRowLongClick(parent, view, position, id, callback);
	}

	protected abstract boolean onRowLongClick(AdapterView<?> parent, View view, int position, long id, @NonNull ClickCallback rowCallback);
}
