/*
 * Builds a new ClickCallback for each click from the clicked view, the action and the optional
 * extra value, then hands it to onClickImpl. Nothing is recorded unless the handler completes the
 * callback.
 */
package com.jalladex.androidutils.view.listeners;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Click listener whose handler records the analytics action by completing its ClickCallback
 */
public abstract class ActionClickListener implements View.OnClickListener {

	@NonNull
	private final IAnalyticsAppAction action;

	@Nullable
	private final Integer extraInt;

	public ActionClickListener(@NonNull IAnalyticsAppAction action) {
		// With this constructor the callback carries no extra value.
		this(action, null);
	}

	public ActionClickListener(@NonNull IAnalyticsAppAction action, @Nullable Integer extraInt) {
		this.action = action;
		this.extraInt = extraInt;
	}

	@Override
	public void onClick(View v) {
		ClickCallback callback = new ClickCallback(v, this.action, this.extraInt);
		this.onClickImpl(v, callback);
	}

	public abstract void onClickImpl(View v, @NonNull ClickCallback callback);
}
