package com.dravizo.utils.app;

import com.dravizo.utils.app.model.AppSerializedPreference;

/**
 * Keeps the app's branding colors in preferences. The platform subclass says how a preference is
 * stored for its app context type C; the instance created last is the one the static accessors use.
 */
public abstract class AbstractAppBranding<C> {

	/** default color (opaque grey) used until a branding color is received */
	private static final int DEFAULT_BRANDING_COLOR = 0xFF777777;

	private static AbstractAppBranding<?> instance = null;

	private AppSerializedPreference<Integer> brandingColorPref = null;
	private AppSerializedPreference<Integer> uiBrandingColorPref = null;

	protected AbstractAppBranding() {
		AbstractAppBranding.instance = this;
	}

	protected abstract AppSerializedPreference<Integer> createBrandingColorPreference(C appContext, int defaultBrandingColor);

	protected abstract AppSerializedPreference<Integer> createUIBrandingColorPreference(C appContext, int defaultUIBrandingColor);

	@SuppressWarnings("unchecked")
	private static <C> AbstractAppBranding<C> getInstance() {
		if (instance == null) {
			throw new IllegalStateException("no app branding created");
		}
		return (AbstractAppBranding<C>) instance;
	}

	public static synchronized <C> AppSerializedPreference<Integer> getBrandingColorPref(C appContext) {
		AbstractAppBranding<C> branding = getInstance();
		if (branding.brandingColorPref == null) {
			branding.brandingColorPref = branding.createBrandingColorPreference(appContext, DEFAULT_BRANDING_COLOR);
		}
		return branding.brandingColorPref;
	}

	public static synchronized <C> AppSerializedPreference<Integer> getUIBrandingColorPref(C appContext) {
		AbstractAppBranding<C> branding = getInstance();
		if (branding.uiBrandingColorPref == null) {
			branding.uiBrandingColorPref = branding.createUIBrandingColorPreference(appContext, DEFAULT_BRANDING_COLOR);
		}
		return branding.uiBrandingColorPref;
	}

	/**
	 * @return the saved UI branding color, or the default one if none is saved
	 */
	public static <C> int getBrandingColorForUIControl(C appContext) {
		Integer color = getUIBrandingColorPref(appContext).getValue();
		return color != null ? color : DEFAULT_BRANDING_COLOR;
	}
}
