/*
 * Holds one analytics event: the screen it occurs on, the action taken, and optionally a following
 * screen and one extra integer, all fixed at construction.
 */
package com.dravizo.controller.service.analytics;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

public final class AnalyticsEvent {

	@NonNull
	public final IAnalyticsAppScreen currentContext;

	@NonNull
	public final IAnalyticsAppAction action;

	@Nullable
	public final IAnalyticsAppScreen nextContext;
	@Nullable
	public final Integer extraInt;


	/**
	 * The nullness annotations are lint hints only; the constructor stores whatever it is given,
	 * null included.
	 */
	public AnalyticsEvent (@NonNull IAnalyticsAppScreen currentContext,@NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen nextContext,@Nullable Integer extraInt) {
		this.currentContext = currentContext;
		this.action = action;
		this.nextContext = nextContext;
		this.extraInt = extraInt;
	}
}
