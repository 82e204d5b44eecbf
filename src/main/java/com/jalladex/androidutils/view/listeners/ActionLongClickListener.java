/*
 * For each long click, builds a ClickCallback from the view and the action with no extra value and
 * passes it to onLongClickImpl. That method's result is returned, so true consumes the long click.
 */
package com.jalladex.androidutils.view.listeners;

import android.view.View;

import androidx.annotation.NonNull;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Long click listener whose handler records the analytics action by completing its ClickCallback
 */
public abstract class ActionLongClickListener implements View.OnLongClickListener {

	@NonNull
	private final IAnalyticsAppAction action;

	public ActionLongClickListener(@NonNull IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public boolean onLongClick(View v) {
		ClickCallback callback = new ClickCallback(v, this.action, null);
		return this.onLongClickImpl(v, callback);
	}

	public abstract boolean onLongClickImpl(View v, ClickCallback callback);
}
