/*
 * For each row click, builds a ClickCallback from the row view and the action with no extra value.
 * It passes that callback to onItemClickImpl along with the click's parent, position and id, and
 * the action is recorded only if the handler completes the callback.
 */
package com.jalladex.androidutils.view.listeners;

import android.view.View;
import android.widget.AdapterView;

import androidx.annotation.NonNull;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Row click listener of list views whose handler records the analytics action by completing its ClickCallback
 */
public abstract class RowSelectionListener implements AdapterView.OnItemClickListener {

	@NonNull
	private final IAnalyticsAppAction action;

	public RowSelectionListener(@NonNull IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		ClickCallback callback = new ClickCallback(view, this.action, null);
		this.onItemClickImpl(parent, view, position, id, callback);
	}

	protected abstract void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, @NonNull ClickCallback callback);
}
