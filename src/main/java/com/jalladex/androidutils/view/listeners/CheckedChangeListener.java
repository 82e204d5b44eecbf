package com.jalladex.androidutils.view.listeners;

import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Checked state listener whose handler records the analytics action by completing its ClickCallback,
 * with the new state as value (1 checked, 0 unchecked)
 */
public abstract class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {

	@NonNull
	private final IAnalyticsAppAction action;

	public CheckedChangeListener(@NonNull IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		ClickCallback callback = new ClickCallback(buttonView, this.action, isChecked ? 1 : 0);
		this.onCheckedChangedImpl(buttonView, isChecked, callback);
	}

	protected abstract void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull ClickCallback callback);
}
