package app.core.ui.theme;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.oohlalamobiledsu.R;

/**
 * Theme colors of the app. The branding colors of the selected school or client are kept in the
 * UI state settings file; until one is set, the colors of the app's resources are used.
 */
public final class ThemeUtils {

    private static final String PREF_FILE_NAME_UI_STATE = "UIState";
    private static final String PREF_BRANDING_COLOR = "BrandingColor";
    private static final String PREF_UI_BRANDING_COLOR = "UIBrandingColor";

    private ThemeUtils() {
    }

    private static SharedPreferences getPrefs(@NonNull Context context) {
        return context.getSharedPreferences(PREF_FILE_NAME_UI_STATE, Context.MODE_PRIVATE);
    }

    /**
     * @return the branding color (title bar, headers, main buttons)
     */
    @ColorInt
    public static int getMainColor(@NonNull Context context) {
        return getPrefs(context).getInt(PREF_BRANDING_COLOR, ContextCompat.getColor(context, R.color.app_title_bar_background_color));
    }

    /**
     * @return the branding color used for UI controls (switches, tabs, selections)
     */
    @ColorInt
    public static int getAccentColor(@NonNull Context context) {
        final SharedPreferences prefs = getPrefs(context);
        return prefs.contains(PREF_UI_BRANDING_COLOR) ? prefs.getInt(PREF_UI_BRANDING_COLOR, 0) : getMainColor(context);
    }

    /**
     * @return the app's own accent colour, whatever the school: icons and accents, on the pages and on
     * their headers alike, so it stands apart from the header's colour (the branding colour, or the
     * app's blue without one)
     */
    @ColorInt
    public static int getThemeColor(@NonNull Context context) {
        return ContextCompat.getColor(context, R.color.orange);
    }

    /**
     * @return the background colour of the pages' headers: the branding colour
     */
    @ColorInt
    public static int getHeaderBackgroundColor(@NonNull Context context) {
        return getMainColor(context);
    }

    @ColorInt
    public static int getNeutralColor(@NonNull Context context) {
        return ContextCompat.getColor(context, R.color.gray);
    }

    /**
     * Stores the branding colors; every color read afterwards uses them.
     */
    public static void setBrandingColors(@NonNull Context context, @ColorInt int brandingColor, @ColorInt int uiBrandingColor) {
        getPrefs(context).edit()
                .putInt(PREF_BRANDING_COLOR, brandingColor)
                .putInt(PREF_UI_BRANDING_COLOR, uiBrandingColor)
                .apply();
    }

    public static int getStatusBarHeight(@NonNull Context context) {
        final int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
