/*
 * Passes the analytics callbacks of the shared UI components to the MainController found for their
 * context, and returns null or does nothing when none is found. Screens and actions are cast to
 * the app's own types before dispatch, so other implementations would fail the cast. UI actions
 * are sent on the activity's UI thread, and the source view's page stands in for a missing source
 * screen. The remaining overrides map each generic UI gesture to a fixed app action.
 */
package com.jalladex.controller.mainactivity;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * Routes the analytics events of the UI components to the main controller of the activity they
 * were raised in; events raised where no controller exists are dropped.
 */
class ControllerEventsHandler extends AnalyticsHandler {

	@Override
	protected void logExceptionWithGAImpl(@NonNull final Throwable e) {
		// Exceptions are only printed and not sent anywhere.
		e.printStackTrace();
	}

	@Override
	protected void recordNewAppEventImpl(@NonNull final Context context, @Nullable final IAnalyticsAppScreen fromAppScreen, final IAnalyticsAppAction action, @Nullable final IAnalyticsAppScreen toAppScreen, final Integer value) {
		final MainController controller = MainController.fromContext(context);
		if (controller == null) {return;}

		// The event is dispatched on the calling thread, with the given value passed through
		// unchanged.
		controller.dispatchRequest(context, (OLLAAppContext) fromAppScreen, (OLLAAppAction) action, (OLLAAppContext) toAppScreen, value);
	}

	@Override
	protected void onUIActionCompletedImpl(@NonNull final View sourceView, @Nullable final IAnalyticsAppScreen fromAppScreen, @NonNull final IAnalyticsAppAction action, @Nullable final IAnalyticsAppScreen toAppScreen, @Nullable final Integer duration) {
		final MainController controller = MainController.fromContext(sourceView.getContext());
		if (controller == null) {return;}

		// UI actions may be reported from any thread, so dispatch is posted to the activity's UI
		// thread.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Without a given screen, the page holding the view is the source.
				final OLLAAppContext from = fromAppScreen == null ? controller.getAnalyticsContext(sourceView) : (OLLAAppContext) fromAppScreen;
				// The duration goes out in the value slot, and the activity is used as the context
				// in place of the view's.
				controller.dispatchRequest(controller.getActivity(), from, (OLLAAppAction) action, (OLLAAppContext) toAppScreen, duration);
			}
		});
	}

	@Nullable
	@Override
	protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull final Context context) {
		final MainController controller = MainController.fromContext(context);
		// No controller means no current context, so null is returned.
		return controller == null ? null : controller.getDefaultAnalyticsContext();
	}

	@NonNull
	@Override
	protected IAnalyticsAppAction getActionForDialogOkYesImpl() {return OLLAAppAction.DIALOG_OK_YES;}

	@NonNull
	@Override
	protected IAnalyticsAppAction getActionForDialogNoImpl() {return OLLAAppAction.DIALOG_NO;}

	@NonNull
	@Override
	protected IAnalyticsAppAction getActionForDialogCancelImpl() {return OLLAAppAction.DIALOG_CANCEL;}

	@NonNull
	@Override
	protected IAnalyticsAppAction getActionForTextViewLinkClickImpl() {return OLLAAppAction.TEXT_LINK_CLICK;}

	@NonNull
	@Override
	protected IAnalyticsAppAction getActionForPageSelectImpl() {return OLLAAppAction.SWIPPEABLE_TAB_CONTAINER_TAB_CHANGED;}

	@NonNull
	@Override
	protected IAnalyticsAppAction getActionForTextBoxFocusImpl() {return OLLAAppAction.SEARCH_TEXT_BOX_FOCUS;}

	@NonNull
	@Override
	protected IAnalyticsAppAction getActionForTextBoxChangeImpl() {return OLLAAppAction.SEARCH_TEXT_BOX_TEXT_CHANGE;}

	@NonNull
	@Override
	protected IAnalyticsAppAction getActionForTextBoxClearImpl() {return OLLAAppAction.SEARCH_TEXT_BOX_CLEAR;}

	/**
	 * Like the getters above, this one and the next return a constant even without the NonNull
	 * mark.
	 */
	@Override
	protected IAnalyticsAppAction getVerticalScrollAppActionImpl() {return OLLAAppAction.VERTICAL_SCROLL;}

	@Override
	protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl() {return OLLAAppAction.PULL_DOWN_TO_REFRESH;}
}
