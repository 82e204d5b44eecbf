/*
 * Static helpers for the main activity that share no state. They enable the map's my-location
 * layer once location permission exists and measure the current page width. They also map row
 * alignment to gravity, build an accessibility suffix for new-item counts, and pick a calendar
 * colour with the theme accent as fallback.
 */
package app.core;

import app.action.MainController;

import android.content.Context;
import android.view.Gravity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.maps.GoogleMap;
import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.jalladex.view.subpage.BasePage;

import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.theme.ThemeUtils;
import app.permission.PermissionRequester;

public class ActivityHelper {

    /**
     * With location permission already held, the layer is enabled at once. Otherwise a my-location
     * button listener asks for permission and hands it clearAndReady. clearAndReady removes that
     * listener before enabling the layer, so later clicks don't ask again.
     */
    public static void setMyLocationOnReady(final MainActivity activity, @NonNull final GoogleMap map) {
        final Runnable onReady = new Runnable() {
            @Override
            public void run() {
                // Any throwable, such as the SecurityException the map raises without location
                // permission, is only logged.
                try {
                    map.setMyLocationEnabled(true);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        };

        if (activity.getPermissionHelper().hasPermission(PermissionRequester.LOCATION)) {
            onReady.run();
        } else {
            final Runnable clearAndReady = new Runnable() {
                @Override
                public void run() {
                    map.setOnMyLocationButtonClickListener(null);
                    onReady.run();
                }
            };
            map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                @Override
                public boolean onMyLocationButtonClick() {
                    MainController controller = activity.getPresenter();
                    // Without a controller no permission is asked. Returning false in both cases
                    // leaves the map's default button handling in place.
                    if (controller == null) {
                        return false;
                    }
                    activity.getPermissionHelper().requestPermission(PermissionRequester.LOCATION, true, controller.isVisitorMode(), clearAndReady);
                    return false;
                }
            });
        }
    }

    /**
     * Uses the top page's measured width, which is 0 before that view has been measured. Falls
     * back to the screen width when there is no controller or no top page.
     */
    public static float getPageWidth(@NonNull MainActivity activity) {
        float width;
        MainController controller = activity.getPresenter();
        BasePage topPage;
        if (controller != null && (topPage = controller.getPageNavigator().getPagesContainer().getTopPage()) != null) {
            width = topPage.getView().getMeasuredWidth();
        } else {
            width = ViewUtils.getScreenWidth(activity);
        }
        return width;
    }

    /**
     * Null rows and any alignment other than left or right are centred; left and right alignments
     * are also centred vertically.
     */
    public static int getRowGravity(@Nullable RRTRow row) {
        if (row == null) {
            return Gravity.CENTER;
        }
        if (RRTRow.RRTRowAlign.ALIGN_LEFT.equals(row.align)) {
            return Gravity.LEFT | Gravity.CENTER_VERTICAL;
        } else if (RRTRow.RRTRowAlign.ALIGN_RIGHT.equals(row.align)) {
            return Gravity.RIGHT | Gravity.CENTER_VERTICAL;
        } else {
            return Gravity.CENTER;
        }
    }

    /**
     * Adds a leading space so the result can be appended to a label; for example, 3 gives a space
     * plus the plural string for 3. With accessibility off or a count of 0 or less, the suffix is
     * empty.
     */
    public static String getNewItemsSuffix(@NonNull final Context context, final int totalNewItems) {
        if (AccessibilityUtils.isAccessibilityEnabled() && totalNewItems > 0) {
            return " " + context.getResources().getQuantityString(R.plurals.accessibility_x_new_item, totalNewItems, totalNewItems);
        } else {
            return "";
        }
    }

    /**
     * Falls back to the theme accent when there is no calendar or its colour string doesn't parse.
     */
    public static int getCalendarColor(@NonNull final Context context, @Nullable final UserCalendar calendar) {
        if (calendar == null) {
            return ThemeUtils.getAccentColor(context);
        } else {
            final Integer color = ViewUtils.parseColor(calendar.color);
            if (color == null) {
                return ThemeUtils.getAccentColor(context);
            } else {
                return color;
            }
        }
    }
}
