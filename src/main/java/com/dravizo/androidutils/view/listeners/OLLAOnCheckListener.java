package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.widget.CompoundButton;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Checked change listener handing the change to onCheckedChangedImpl with a callback recording
 * the given action in the analytics, with the new state as value (1 checked, 0 unchecked).
 */
public abstract class OLLAOnCheckListener implements CompoundButton.OnCheckedChangeListener {

	private final IAnalyticsAppAction action;

	public OLLAOnCheckListener(IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public final void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		this.onCheckedChangedImpl(buttonView, isChecked, new OLLAUIActionListenerCallback(buttonView, this.action, isChecked ? 1 : 0));
	}

	protected abstract void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, @NonNull OLLAUIActionListenerCallback callback);
}
