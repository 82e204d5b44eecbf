/*
 * Picks category colours from a resource array and applies a school's or client's branding colour
 * to the theme.
 */
package app.core;

import android.content.Context;
import android.graphics.Color;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.School;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

public class BrandingColors {

    @NonNull
    private static int[] getCategoryColors(Context context) {
        return context.getResources().getIntArray(R.array.categories_colors);
    }

    /**
     * Cycles through the array: with 5 colours, index 7 gives colour 2. index should be
     * non-negative, since % keeps its sign. An empty array gives black.
     */
    public static int getCategoryColor(Context context, int index) {
        final int[] categoryColor = getCategoryColors(context);

        if (categoryColor.length < 1) {
            return Color.BLACK;
        } else {
            return categoryColor[index % categoryColor.length];
        }
    }

    /**
     * The school's colour wins over the client's, so the light-theme flag only matters when there
     * is no school. An unparsable colour becomes white, and one colour fills both branding slots.
     */
    public static void applyBranding(Context context, @Nullable Client client, @Nullable School school, boolean returnColorForLightTheme) {
        if (client == null && school == null) {
            return;
        } else {
            final int color = ViewUtils.parseColor(
                    school == null ? Client.getBrandingColor(client, returnColorForLightTheme) : school.branding_color,
                    Color.WHITE);
            ThemeUtils.setBrandingColors(context, color, color);
        }
    }
}
