package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * Click listener that hands the click to onClickImpl with a callback recording the given action
 * in the analytics once the click has been handled.
 */
public abstract class OLLAOnClickListener implements View.OnClickListener {

	private final IAnalyticsAppAction action;

	// Recorded with the action (e.g. the id of the clicked item), null for none
	private final Integer extraInt;

	public OLLAOnClickListener(IAnalyticsAppAction action) {
		this(action, null);
	}

	public OLLAOnClickListener(IAnalyticsAppAction action, Integer extraInt) {
		this.action = action;
		this.extraInt = extraInt;
	}

	@Override
	public final void onClick(View v) {
		this.onClickImpl(v, new OLLAUIActionListenerCallback(v, this.action, this.extraInt));
	}

	/**
	 * @param callback call onUIActionCompleted on it once the action is done, to record it
	 */
	public abstract void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback callback);
}
