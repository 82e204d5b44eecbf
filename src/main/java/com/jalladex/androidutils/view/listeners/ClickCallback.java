package com.jalladex.androidutils.view.listeners;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * Handed to the handlers of the analytics-reporting listeners: the handler completes it once the
 * action is done, which records the action (a handler that does not complete it records nothing).
 */
public final class ClickCallback {

	private final IAnalyticsAppAction action;

	// Records through the analytics handler, with the screen captured when the action started
	private final OLLAUIActionListenerCallback recorder;

	public ClickCallback(@NonNull View view, @NonNull IAnalyticsAppAction action, @Nullable Integer extraInt) {
		this.action = action;
		this.recorder = new OLLAUIActionListenerCallback(view, action, extraInt);
	}

	public void complete() {
		this.completeWithEvent(this.action, null, null);
	}

	/**
	 * @param id the value recorded with the action (the id of the clicked item...)
	 */
	public void completeWithId(@Nullable Integer id) {
		this.completeWithEvent(this.action, null, id);
	}

	/**
	 * Records another action than the listener's one
	 */
	public void completeWithEvent(@NonNull IAnalyticsAppAction event) {
		this.completeWithEvent(event, null, null);
	}

	/**
	 * @param destinationScreen the screen being opened, or null for the current one
	 * @param value the value recorded, or null for the listener's one
	 */
	public void completeWithEvent(@NonNull IAnalyticsAppAction event, @Nullable IAnalyticsAppScreen destinationScreen, @Nullable Integer value) {
		this.recorder.onUIActionCompleted(event, destinationScreen, value);
	}
}
