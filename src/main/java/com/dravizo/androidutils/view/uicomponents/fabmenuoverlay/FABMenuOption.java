package com.dravizo.androidutils.view.uicomponents.fabmenuoverlay;

import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.StringRes;

import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppAction;

/**
 * An option of a floating action button menu: its icon, color and label, what it does, and the
 * action recorded in the analytics when it is chosen
 */
public class FABMenuOption {

	@DrawableRes public final int iconResId;
	@ColorInt public final int color;
	@StringRes public final int textResId;
	@NonNull public final Runnable onClick;
	@NonNull public final IAnalyticsAppAction analyticsAction;

	public FABMenuOption(@DrawableRes int iconResId, @ColorInt int color, @StringRes int textResId, @NonNull Runnable onClick, @NonNull IAnalyticsAppAction analyticsAction) {
		this.iconResId = iconResId;
		this.color = color;
		this.textResId = textResId;
		this.onClick = onClick;
		this.analyticsAction = analyticsAction;
	}
}
