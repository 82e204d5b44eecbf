package com.dravizo.androidutils.view.listeners;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * Records a UI action in the analytics once it has been completed
 *
 */
public final class OLLAUIActionListenerCallback {

	// View the action originates from
	private final View view;
	
	// Current view context when the OLLAUIActionListenerCallback was created
	private final IAnalyticsAppScreen currentContext;
	
	// A specific recorded action
	private final IAnalyticsAppAction action;

	// Used to log some action results (like a checkbox or switch status)
	private final Integer extraInt;

	/**
	 * @param view the view
	 * @param action the action
	 */
	public OLLAUIActionListenerCallback(@NonNull View view, IAnalyticsAppAction action) {
		// A null extra value means no result is recorded unless one is passed when the action
		// completes.
		this(view, action, null);
	}
	
	/**
	 * @param view the view
	 * @param action the action
	 * @param extraInt extra value recorded with the action
	 */
	public OLLAUIActionListenerCallback(@NonNull View view, IAnalyticsAppAction action, Integer extraInt) {
		
		this.view = view;
		// The screen is captured now, at construction, so a later call still records the screen
		// the action started on even if the user has navigated away.
		this.currentContext = AnalyticsHandler.getCurrentAnalyticsContext(view);
		
		this.action = action;
		this.extraInt = extraInt;
	}

	/**
	 * Passing null as the value keeps the constructor's extraInt.
	 */
	private void onUIActionCompleted(IAnalyticsAppAction action, IAnalyticsAppScreen destinationScreen) {
		this.onUIActionCompleted(action, destinationScreen, null);
	}

	//----------------------------------------------------
	// calling onUIActionCompleted with various parameters
	//----------------------------------------------------

	/**
	 * Records the action given in the constructor
	 */
	public final void onUIActionCompleted() {
		this.onUIActionCompleted(this.action, null);
	}
	
	/**
	 * @param action the action to record
	 */
	public final void onUIActionCompleted(IAnalyticsAppAction action) {
		this.onUIActionCompleted(action, null);
	}
	
	/**
	 * @param action the action to record
	 * @param destinationScreen the screen being accessed while recording the action,
	 * or null if the current screen should be used (most of the time)
	 * @param value the value of the action, or null to use the one set in the constructor
	 */
	public void onUIActionCompleted(@NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen destinationScreen, @Nullable Integer value) {
		AnalyticsHandler.onUIActionCompleted(
				this.view,
				this.currentContext,
				action,
				destinationScreen,
				value == null ? this.extraInt : value);
	}

	/**
	 * @param value The value of the action (to override a generated value set in the constructor)
	 */
	public final void onUIActionCompleted(Integer value) {
		// Uses the constructor's action and the current screen; only the value is overridden.
		this.onUIActionCompleted(this.action, null, value);
	}

}
