/*
 * Static facade that forwards analytics calls to whichever AnalyticsHandler instance is stored in
 * the HANDLER field. Callers use the static methods, and an app plugs in its own subclass by
 * assigning HANDLER, after which calls reach that subclass's protected Impl methods. The initial
 * HANDLER is a no-op: it records nothing, returns ACTION_NONE for every action lookup and null for
 * the current screen. View-based overloads drop the event when the view's context is null, and
 * shorter recordNewAppEvent overloads pass null for missing screens and value.
 */
package com.dravizo.androidutils.app.controller.service.analytics;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;

/**
 * Routes analytics events to the current HANDLER implementation.
 */
public abstract class AnalyticsHandler {

	/**
	 * Public and not final so an application can replace it with its own subclass; every router
	 * below reads it at call time, so a replacement affects only later calls.
	 */
	@NonNull
	public static AnalyticsHandler HANDLER = new AnalyticsHandler() {

		@Override
		protected void logExceptionWithGAImpl(@NonNull Throwable e) {
			return;
		}

		@Override
		protected void recordNewAppEventImpl(@NonNull Context context, @Nullable IAnalyticsAppScreen fromAppScreen, IAnalyticsAppAction analyticsAppAction, @Nullable IAnalyticsAppScreen toAppScreen, Integer duration) {
			return;
		}


		@Override
		protected void onUIActionCompletedImpl(@NonNull View sourceView, IAnalyticsAppScreen fromAppScreen, @NonNull IAnalyticsAppAction action, IAnalyticsAppScreen toAppScreen, Integer duration) {
			return;
		}

		// ACTION_NONE is declared after HANDLER, but it is read only when a method runs, by which
		// time class initialization has assigned it.
		@Override
		protected @NonNull IAnalyticsAppAction getActionForDialogOkYesImpl() {
			return AnalyticsHandler.ACTION_NONE;
		}

		@Override
		protected @NonNull IAnalyticsAppAction getActionForDialogNoImpl() {
			return AnalyticsHandler.ACTION_NONE;
		}

		@Override
		protected @NonNull IAnalyticsAppAction getActionForDialogCancelImpl() {
			return AnalyticsHandler.ACTION_NONE;
		}

		@Override
		protected @NonNull IAnalyticsAppAction getActionForTextViewLinkClickImpl() {
			return AnalyticsHandler.ACTION_NONE;
		}

		@Override
		protected @NonNull IAnalyticsAppAction getActionForPageSelectImpl() {
			return AnalyticsHandler.ACTION_NONE;
		}

		@Override
		protected @NonNull IAnalyticsAppAction getActionForTextBoxFocusImpl() {
			return AnalyticsHandler.ACTION_NONE;
		}

		@Override
		protected @NonNull IAnalyticsAppAction getActionForTextBoxChangeImpl() {
			return AnalyticsHandler.ACTION_NONE;
		}

		@Override
		protected @NonNull IAnalyticsAppAction getActionForTextBoxClearImpl() {
			return AnalyticsHandler.ACTION_NONE;
		}

		// Null means no screen is known, and getCurrentAnalyticsContext hands that null straight
		// back to its caller.
		@Override
		@Nullable
		protected IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context context) {
			return null;
		}

		@Override
		protected IAnalyticsAppAction getVerticalScrollAppActionImpl() {
			return AnalyticsHandler.ACTION_NONE;
		}

		@Override
		protected IAnalyticsAppAction getPullDownToRefreshAppActionImpl() {
			return AnalyticsHandler.ACTION_NONE;
		}

	};

	/**
	 * action used by the default handler, when nothing is tracked
	 */
	private static final IAnalyticsAppAction ACTION_NONE = new IAnalyticsAppAction() {
		// Friendly name and id of the placeholder action that the default handler returns from
		// each action lookup.
		@Override
		public String getFriendlyName() {
			return "ACTION_NONE";
		}

		@Override
		public int getId() {
			return 0;
		}
	};

	//
	// Methods to handle/route analytics events (don't call _Impl methods directly)
	//

	public static void logExceptionWithGA(@NonNull Throwable e) {
		// HANDLER is read at call time, so an exception logged before the app installs its own
		// handler is discarded by the default one.
		AnalyticsHandler.HANDLER.logExceptionWithGAImpl(e);
	}

	/**
	 * Shortest form: source screen, target screen and value are all passed as null to the
	 * five-argument overload.
	 */
	public static void recordNewAppEvent(@NonNull Context context, IAnalyticsAppAction analyticsAppAction) {
		AnalyticsHandler.recordNewAppEvent(context, null, analyticsAppAction, null, null);
	}

	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen fromAppScreen, IAnalyticsAppAction analyticsAppAction) {
		AnalyticsHandler.recordNewAppEvent(context, fromAppScreen, analyticsAppAction, null, null);
	}

	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen fromAppScreen, IAnalyticsAppAction analyticsAppAction, Integer value) {
		AnalyticsHandler.recordNewAppEvent(context, fromAppScreen, analyticsAppAction, null, value);
	}

	/**
	 * Logging needs the view's context; if it is null the event is dropped instead of reaching
	 * HANDLER.
	 */
	public static void recordNewAppEvent(@NonNull View view, IAnalyticsAppAction analyticsAppAction) {

		if (view.getContext() == null) {
			//cannot log without the context
			return;
		}
		// The five-argument view overload repeats this null-context check before unwrapping the
		// context.
		AnalyticsHandler.recordNewAppEvent(view, null, analyticsAppAction, null, null);
	}

	public static void recordNewAppEvent(@NonNull View view, IAnalyticsAppAction analyticsAppAction, Integer value) {

		if (view.getContext() == null) {
			//cannot log without the context
			return;
		}
		AnalyticsHandler.recordNewAppEvent(view, null, analyticsAppAction, null, value);
	}

	public static void recordNewAppEvent(@NonNull View view, @Nullable IAnalyticsAppScreen fromAppScreen, IAnalyticsAppAction analyticsAppAction) {
		if (view.getContext() == null) {
			//cannot log without the context
			return;
		}
		AnalyticsHandler.recordNewAppEvent(view, fromAppScreen, analyticsAppAction, null, null);
	}

	/**
	 * Every view overload ends here; it swaps the view for its context and hands over to the
	 * context overload, the single caller of recordNewAppEventImpl.
	 */
	public static void recordNewAppEvent(@NonNull View view, @Nullable IAnalyticsAppScreen fromAppScreen, IAnalyticsAppAction analyticsAppAction, @Nullable IAnalyticsAppScreen toAppScreen, Integer value) {
		if (view.getContext() == null) {
			//cannot log without the context
			return;
		}

		AnalyticsHandler.recordNewAppEvent(view.getContext(), fromAppScreen, analyticsAppAction, toAppScreen, value);
	}

	/**
	 * No null check on context here, unlike the view overloads; the Impl is annotated to receive a
	 * non-null context.
	 */
	public static void recordNewAppEvent(@NonNull Context context, @Nullable IAnalyticsAppScreen fromAppScreen, IAnalyticsAppAction analyticsAppAction, @Nullable IAnalyticsAppScreen toAppScreen, Integer value) {
		AnalyticsHandler.HANDLER.recordNewAppEventImpl(context, fromAppScreen, analyticsAppAction, toAppScreen, value);
	}

	/**
	 * Unlike recordNewAppEvent this passes the view itself to the handler, and the trailing
	 * Integer is named duration.
	 */
	public static void onUIActionCompleted(@NonNull View sourceView, @Nullable IAnalyticsAppScreen fromAppScreen, @NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen toAppScreen, @Nullable Integer duration) {
		AnalyticsHandler.HANDLER.onUIActionCompletedImpl(sourceView, fromAppScreen, action, toAppScreen, duration);
	}

	/**
	 * Each action getter returns HANDLER's action for a UI event; with the default handler all of
	 * them yield ACTION_NONE, so distinct actions cannot be told apart.
	 */
	@NonNull
	public static IAnalyticsAppAction getActionForDialogOkYes() {
		return AnalyticsHandler.HANDLER.getActionForDialogOkYesImpl();
	}

	@NonNull
	public static IAnalyticsAppAction getActionForDialogNo() {
		return AnalyticsHandler.HANDLER.getActionForDialogNoImpl();
	}

	@NonNull
	public static IAnalyticsAppAction getActionForDialogCancel() {
		return AnalyticsHandler.HANDLER.getActionForDialogCancelImpl();
	}

	public static IAnalyticsAppAction getActionForPageSelect() {
		return AnalyticsHandler.HANDLER.getActionForPageSelectImpl();
	}

	public static IAnalyticsAppAction getActionForTextBoxFocus() {
		return AnalyticsHandler.HANDLER.getActionForTextBoxFocusImpl();
	}

	public static IAnalyticsAppAction getActionForTextBoxChange() {
		return AnalyticsHandler.HANDLER.getActionForTextBoxChangeImpl();
	}

	public static IAnalyticsAppAction getActionForTextBoxClear() {
		return AnalyticsHandler.HANDLER.getActionForTextBoxClearImpl();

	}

	/**
	 * A null context short-circuits to null without consulting HANDLER, so the Impl only ever
	 * receives a non-null context.
	 */
	@Nullable
	public static IAnalyticsAppScreen getCurrentAnalyticsContext(@Nullable Context context) {
		if (context == null) {
			return null;
		}
		return AnalyticsHandler.HANDLER.getCurrentAnalyticsContextImpl(context);
	}

	/**
	 * Delegates through the view's context, so a null view and a view whose context is null both
	 * yield null.
	 */
	@Nullable
	public static IAnalyticsAppScreen getCurrentAnalyticsContext(@Nullable View view) {
		if (view == null) {
			return null;
		}
		return AnalyticsHandler.getCurrentAnalyticsContext(view.getContext());
	}

	public static IAnalyticsAppAction getTextViewLinkClickAnalyticsAction() {
		return AnalyticsHandler.HANDLER.getActionForTextViewLinkClickImpl();
	}

	public static IAnalyticsAppAction getPullDownToRefreshAppAction() {
		return AnalyticsHandler.HANDLER.getPullDownToRefreshAppActionImpl();
	}

	public static IAnalyticsAppAction getScrollAppAction() {
		return AnalyticsHandler.HANDLER.getVerticalScrollAppActionImpl();
	}

	//
	//
	//Methods that you need to implement to submit your analytics data correctly
	//These methods will be routed to from the methods above
	//
	protected abstract void logExceptionWithGAImpl(@NonNull Throwable e);

	/**
	 * fromAppScreen, toAppScreen and value may be null because the shorter overloads fill them
	 * with null.
	 */
	protected abstract void recordNewAppEventImpl(@NonNull Context context, @Nullable IAnalyticsAppScreen fromAppScreen, IAnalyticsAppAction analyticsAppAction, @Nullable IAnalyticsAppScreen toAppScreen, Integer value);

	protected abstract void onUIActionCompletedImpl(@NonNull View sourceView, @Nullable IAnalyticsAppScreen fromAppScreen, @NonNull IAnalyticsAppAction action, @Nullable IAnalyticsAppScreen toAppScreen, @Nullable Integer duration);

	@NonNull
	protected abstract IAnalyticsAppAction getActionForDialogOkYesImpl();

	@NonNull
	protected abstract IAnalyticsAppAction getActionForDialogNoImpl();

	@NonNull
	protected abstract IAnalyticsAppAction getActionForDialogCancelImpl();

	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextViewLinkClickImpl();

	@NonNull
	protected abstract IAnalyticsAppAction getActionForPageSelectImpl();

	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextBoxFocusImpl();

	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextBoxChangeImpl();

	@NonNull
	protected abstract IAnalyticsAppAction getActionForTextBoxClearImpl();

	protected abstract IAnalyticsAppAction getVerticalScrollAppActionImpl();

	protected abstract IAnalyticsAppAction getPullDownToRefreshAppActionImpl();

	/**
	 * You need to implement this method if your pages needs analytics events
	 * @param context the context that you can cast to your application screen list
	 * @return the current screen that the context is
	 */
	@Nullable
	protected abstract IAnalyticsAppScreen getCurrentAnalyticsContextImpl(@NonNull Context context);

}
