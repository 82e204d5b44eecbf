package com.dravizo.androidutils.app;

import android.content.Context;
import android.support.annotation.Nullable;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.controller.AbstractMainActivity;
import com.dravizo.androidutils.app.controller.AbstractMainService;
import com.dravizo.androidutils.pref.IntegerPrefFileProperty;
import com.dravizo.utils.app.AbstractAppBranding;
import com.dravizo.utils.app.model.AppSerializedPreference;

/**
 * AppBranding - provide utilities to handle Application branding settings
 *
 */
public class AppBranding extends AbstractAppBranding<AppContext> {

	/**
	 * Same file name as AbstractMainActivity.PREF_FILE_NAME_UI_STATE, so both classes read and
	 * write the same preference file.
	 */
	private static final String PREF_FILE_NAME_UI_STATE = "UIState";

	static {
		// registers the instance the static accessors of AbstractAppBranding use
		new AppBranding();
	}

	/**
	 * @param activityContext the current android context, needed to retrieve colors through the theme. The context does not have to be an Activity.
	 * @return the default color used in the application. (use for branding according to the active theme)
	 */
	public static int getBrandingColorForTitleBar(Context activityContext) {
		// Resolves a resource color through the given context, not the saved branding preference.
		return AndroidUtils.getColor(activityContext, R.color.app_title_bar_background_color);
	}

	/**
	 * @param activityContext the current android context. The context does not have to be an Activity.
	 * @return the branding color used for UI controls
	 */
	public static int getBrandingColorForUIControl(Context activityContext) {
		// Reads through the shared AppContext rather than the theme, so it returns the saved UI
		// branding color.
		return AbstractAppBranding.getBrandingColorForUIControl(AppContext.getInstance(activityContext));
	}

	/**
	 * this method will update the preferences with the new colors and redraw the activity if needed
	 * (if either brandingColor or uiBrandingColor changed)
	 *
	 * @param activityContext the current activity (see getCurrentActivity of your context)
	 * @param brandingColor the new brandingColor
	 * @param uiBrandingColor the new uiBrandingColor
	 */
	public static void updateBrandingColor(Context activityContext, int brandingColor, int uiBrandingColor) {
		// Both colors are saved before the broadcast. Saving happens even when the UI ends up
		// unchanged because the colors match the last applied pair.
		AppContext appContext = AppContext.getInstance(activityContext);

		// save new Settings in preferences
		AppBranding.getBrandingColorPref(appContext).setValue(brandingColor);

		AppBranding.getUIBrandingColorPref(appContext).setValue(uiBrandingColor);

		// The redraw happens only if the colors changed and an activity can be reached from this
		// context.
		AppBranding.broadcastBrandingColorToActivity(activityContext, brandingColor, uiBrandingColor);
	}

	/////////
	// keep track of the last applied brandings color to the UI
	// so that we only apply when something changes
	//////////

	private static int lastActivityAppliedBrandingColor = 0;
	private static int lastActivityAppliedUIBrandingColor = 0;

	/**
	 * Applies the colors to the current activity only when they differ from the pair last applied.
	 * The cache starts at 0/0, so a first call with both colors 0 is skipped.
	 */
	private static void broadcastBrandingColorToActivity(Context activityContext, int brandingColor, int uiBrandingColor) {
		//don't do anything if there was no change since the last time
		if ((brandingColor == AppBranding.lastActivityAppliedBrandingColor) && (uiBrandingColor == AppBranding.lastActivityAppliedUIBrandingColor)) {
			return;
		}

		// An activity is found either directly or through the service's current activity. Any
		// other context leaves it null.
		AbstractMainActivity activity = null;
		if (activityContext instanceof AbstractMainActivity) {
			activity = (AbstractMainActivity) activityContext;
		} else if (activityContext instanceof AbstractMainService) {
			activity = ((AbstractMainService) activityContext).getCurrentActivity();
		}
		// The cache is updated only when an activity was found. A call with no activity leaves it
		// unchanged, so the same colors are tried again next time.
		if (activity != null) {
			AppBranding.lastActivityAppliedBrandingColor = brandingColor;
			AppBranding.lastActivityAppliedUIBrandingColor = uiBrandingColor;
			activity.applyBrandingColorToActivity();
		}
		return;
	}

	@Override
	protected AppSerializedPreference<Integer> createBrandingColorPreference(AppContext appContext, int defaultBrandingColor) {
		// stored with a fixed default color
		IntegerPrefFileProperty pref = new IntegerPrefFileProperty(appContext.platformContext, PREF_FILE_NAME_UI_STATE, "branding_color", -8947849);
		// An adapter that exposes the property through the AppSerializedPreference interface.
		// Reads and writes go straight to the pref file property.
		return new AppSerializedPreference<Integer>() {

			@Override
			@Nullable
			public Integer getValue() {
				return pref.getValue();
			}

			@Override
			public void setValue(@Nullable Integer value) {
				pref.setValue(value);
			}
		};
	}

	@Override
	protected AppSerializedPreference<Integer> createUIBrandingColorPreference(AppContext appContext, int defaultUIBrandingColor) {
		// stored with a fixed default color
		IntegerPrefFileProperty pref = new IntegerPrefFileProperty(appContext.platformContext, PREF_FILE_NAME_UI_STATE, "ui_branding_color", -8947849);
		return new AppSerializedPreference<Integer>() {

			@Override
			@Nullable
			public Integer getValue() {
				return pref.getValue();
			}

			@Override
			public void setValue(@Nullable Integer value) {
				pref.setValue(value);
			}
		};
	}

}
