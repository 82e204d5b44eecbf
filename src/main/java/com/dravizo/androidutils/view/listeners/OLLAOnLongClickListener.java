package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Long click listener handing the long click to onLongClickImpl with a callback recording the
 * given action in the analytics.
 */
public abstract class OLLAOnLongClickListener implements View.OnLongClickListener {

	private final IAnalyticsAppAction action;

	public OLLAOnLongClickListener(IAnalyticsAppAction action) {
		this.action = action;
	}

	@Override
	public final boolean onLongClick(View v) {
		return this.onLongClickImpl(v, new OLLAUIActionListenerCallback(v, this.action));
	}

	/**
	 * @return true if the long click was consumed
	 */
	public abstract boolean onLongClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback);
}
