/*
 * Adapts the generic analytics handler to this app. Each action getter maps a kind of UI
 * interaction to a fixed OLLAAppAction constant. Event and context hooks look up the controller
 * from a Context and forward to it. When no controller is found, events are dropped and the
 * context query returns null. UI-completion events are posted to the main activity's UI thread,
 * where a missing current screen is filled from the controller before recording.
 */
package com.dravizo.controller.mainactivity;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

class MainActivityAnalyticsHandler extends AnalyticsHandler {

	@Override
	protected void logExceptionWithGAImpl(@NonNull Throwable e) {
		// Exceptions go straight to the static AnalyticsManager with a null first argument, so no
		// controller lookup is needed here.
		AnalyticsManager.logExceptionWithGA(null, e);
	}

	@Override
	protected void recordNewAppEventImpl(@NonNull Context context, @Nullable final IAnalyticsAppScreen screen, final IAnalyticsAppAction action, @Nullable final IAnalyticsAppScreen nextScreen, final Integer extraInt) {

		OLLController controller = OLLController.getController(context);
		// With no controller for this context the event is silently dropped, not queued.
		if (controller == null) {
			return;
		}

		controller.recordNewAppEvent(context, screen, action, nextScreen, extraInt);

	}

	@Override
	@Nullable
	protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context context) {

		OLLController controller = OLLController.getController(context);
		if (controller == null) {
			return null;
		}

		return controller.getCurrentAnalyticsContext();

	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxFocusImpl() {
		return OLLAAppAction.SEARCH_TEXT_BOX_FOCUS;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxChangeImpl() {
		return OLLAAppAction.SEARCH_TEXT_BOX_TEXT_CHANGE;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextBoxClearImpl() {
		return OLLAAppAction.SEARCH_TEXT_BOX_CLEAR;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForPageSelectImpl() {
		return OLLAAppAction.SWIPPEABLE_TAB_CONTAINER_TAB_CHANGED;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogOkYesImpl() {
		return OLLAAppAction.DIALOG_OK_YES;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogNoImpl() {
		return OLLAAppAction.DIALOG_NO;
	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForDialogCancelImpl() {
		return OLLAAppAction.DIALOG_CANCEL;
	}

	@Override
	protected void onUIActionCompletedImpl(
		@NonNull View view,
		@Nullable final IAnalyticsAppScreen _currentContext,
		@NonNull final IAnalyticsAppAction _action,
		@Nullable final IAnalyticsAppScreen _nextContext,
		@Nullable final Integer _extraInt) {

		final OLLController controller = OLLController.getController(view.getContext());
		if (controller == null) {
			return;
		}

		// Recording is posted to the main activity's UI thread, so it runs after this method
		// returns; the controller is captured final for the Runnable.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				IAnalyticsAppScreen currentContext = _currentContext;
				// The fallback screen is read when the Runnable runs, not when the action
				// completed; if the controller has no current context either, the event is
				// dropped.
				if (currentContext == null) {
					currentContext = controller.getCurrentAnalyticsContext();
					if (currentContext == null) {
						return;
					}
				}

				// The main activity is passed as the Context, not the clicked view's context.
				controller.recordNewAppEvent(controller.getMainActivity(), currentContext, _action, _nextContext, _extraInt);
			}
		});

	}

	@Override
	@NonNull
	protected IAnalyticsAppAction getActionForTextViewLinkClickImpl() {
		return OLLAAppAction.TEXT_LINK_CLICK;
	}

	@Override
	protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl() {
		return OLLAAppAction.PULL_DOWN_TO_REFRESH;
	}

	@Override
	protected IAnalyticsAppAction getVerticalScrollAppActionImpl() {
		return OLLAAppAction.VERTICAL_SCROLL;
	}

}
