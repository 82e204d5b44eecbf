/*
 * Loads the week view's sizes and colors from Android resources once, in the constructor, and
 * keeps them in final fields so drawing code can read cached values instead of looking them up
 * again. Dimensions come from Resources.getDimension as float pixel values, and colors go through
 * ViewUtils.getColor. A few getters return fixed numbers that no resource can change. Two getters,
 * status bar height and today color, ask ThemeUtils with a caller-supplied Context on every call.
 * No field changes after construction.
 */
package com.jalladex.view.uicomponents.timetable.weekview;

import android.content.Context;
import android.content.res.Resources;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

class WeekViewDimens {

    /**
     * Stored as the raw float from getDimension; getHourHeight truncates it to an int.
     */
    private final float hourHeight;
    /**
     * Stored as a float; getDayWidth truncates it the same way getHourHeight does.
     */
    private final float dayWidth;
    private final float dayLineWidth;
    private final float hourLineWidth;
    private final float hourLabelsWidth;
    private final float headerTimeslotRoundRectRadius;
    private final float dayHeaderNumberTextSize;
    private final float dayHeaderNameTextSize;
    private final float dayHeaderNumberToNamePadding;
    private final int dayHeaderPressedBackgroundColor;
    private final int halfHourLineColor;
    private final int timeslotFaintedHourBackgroundColor;
    private final float halfHourLineWidth;
    private final int timeslotHourBackgroundColor;
    private final int headerBackgroundColor;
    private final int hourTextColor;
    private final int dayHeaderTextColor;
    private final int hourLineColor;
    private final int timeslotPressedBackgroundColor;
    private final float hourLabelTextSize;
    private final float headerDayLabelHeight;
    private final float headerSpecialEventsHeight;


    /**
     * Every lookup happens here, so a missing resource id throws Resources.NotFoundException when
     * the object is built rather than during a draw. Because the values are captured once, a later
     * configuration change only takes effect if a new instance is built.
     */
    public WeekViewDimens(Resources resources) {
        dayWidth = resources.getDimension(R.dimen.weekview_day_width);
        hourHeight = resources.getDimension(R.dimen.weekview_hour_height);
        hourLabelsWidth = resources.getDimension(R.dimen.weekview_hour_labels_width);
        hourLabelTextSize = resources.getDimension(R.dimen.weekview_hour_label_text_size);
        dayHeaderNumberTextSize = resources.getDimension(R.dimen.weekview_day_header_number_text_size);
        dayHeaderNameTextSize = resources.getDimension(R.dimen.weekview_day_header_name_text_size);
        headerDayLabelHeight = resources.getDimension(R.dimen.weekview_header_day_label_height);
        headerSpecialEventsHeight = resources.getDimension(R.dimen.weekview_header_special_events_height);
        headerTimeslotRoundRectRadius = resources.getDimension(R.dimen.weekview_header_timeslot_round_rect_radius);

        hourLineColor = ViewUtils.getColor(resources, R.color.weekview_hour_line_color);
        halfHourLineColor = ViewUtils.getColor(resources, R.color.weekview_half_hour_line_color);
        halfHourLineWidth = resources.getDimension(R.dimen.weekview_half_hour_line_width);
        hourLineWidth = resources.getDimension(R.dimen.weekview_hour_line_width);
        headerBackgroundColor = ViewUtils.getColor(resources, R.color.weekview_header_background_color);

        dayHeaderTextColor = ViewUtils.getColor(resources, R.color.weekview_day_header_text_color);

        timeslotPressedBackgroundColor = ViewUtils.getColor(resources, R.color.weekview_timeslot_pressed_background_color);

        dayHeaderPressedBackgroundColor = ViewUtils.getColor(resources, R.color.weekview_day_header_pressed_background_color);

        timeslotFaintedHourBackgroundColor = ViewUtils.getColor(resources, R.color.weekview_timeslot_fainted_hour_background_color);
        timeslotHourBackgroundColor = ViewUtils.getColor(resources, R.color.weekview_timeslot_hour_background_color);
        dayLineWidth = resources.getDimension(R.dimen.weekview_day_line_width);
        hourTextColor = ViewUtils.getColor(resources, R.color.weekview_hour_text_color);

        dayHeaderNumberToNamePadding = resources.getDimension(R.dimen.weekview_day_header_number_to_name_padding);



    }

    public float getHeaderTimeslotRoundRectRadius() {
        return headerTimeslotRoundRectRadius;
    }

    public int getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public float getDayHeaderNameTextSize() {
        return dayHeaderNameTextSize;
    }

    public float getDayHeaderNumberTextSize() {
        return dayHeaderNumberTextSize;
    }

    public float getDayHeaderNumberToNamePadding() {
        return dayHeaderNumberToNamePadding;
    }

    public int getDayHeaderPressedBackgroundColor() {
        return dayHeaderPressedBackgroundColor;
    }

    public int getDayHeaderTextColor() {
        return dayHeaderTextColor;
    }

    /**
     * Does not use the cached fields: each call asks ThemeUtils again with the given context, so
     * the answer follows that context rather than the Resources passed to the constructor.
     */
    public int getStatusBarHeight(@NonNull Context context) {
        return ThemeUtils.getStatusBarHeight(context);
    }

    /** The theme's main color, looked up from the given context on every call. */
    public int getTodayColor(@NonNull Context context) {
        return ThemeUtils.getMainColor(context);
    }

    public float getHeaderDayLabelHeight() {
        return headerDayLabelHeight;
    }


    public float getDayLineWidth() {
        return dayLineWidth;
    }

    /**
     * The cast truncates instead of rounding: a dimension of 47.9 px comes back as 47.
     */
    public int getDayWidth() {
        return (int) dayWidth;
    }

    /**
     * A fixed constant returned as a double; it does not come from resources, so it is the same on
     * every screen size.
     */
    public double getVisibleDaysCount() {
        return 7.0;
    }

    /**
     * Fixed at 19.0 whatever the configuration; changing it means editing this method, not a
     * resource file.
     */
    public double getDefaultScrollHour() {
        return 19.0;
    }

    public int getTimeslotFaintedHourBackgroundColor() {
        return timeslotFaintedHourBackgroundColor;
    }

    public int getHalfHourLineColor() {
        return halfHourLineColor;
    }

    public float getHalfHourLineWidth() {
        return halfHourLineWidth;
    }

    public int getTimeslotHourBackgroundColor() {
        return timeslotHourBackgroundColor;
    }

    /**
     * Truncating cast, as in getDayWidth: 63.6 px becomes 63. Any per-hour offset computed from
     * this int therefore drops the fraction.
     */
    public int getHourHeight() {
        return (int) hourHeight;
    }

    public float getHourLabelTextSize() {
        return hourLabelTextSize;
    }

    public float getHourLabelsWidth() {
        return hourLabelsWidth;
    }

    public int getHourLineColor() {
        return hourLineColor;
    }

    public float getHourLineWidth() {
        return hourLineWidth;
    }

    public int getHourTextColor() {
        return hourTextColor;
    }

    /**
     * Hard-coded 24, independent of resources.
     */
    public int getHoursPerDay() {
        return 24;
    }

    /**
     * A fixed 250 with no resource behind it; its unit is whatever the caller that passes it on
     * expects.
     */
    public long getAnimationDuration() {
        return 250;
    }

    public float getHeaderSpecialEventsHeight() {
        return headerSpecialEventsHeight;
    }

    public int getTimeslotPressedBackgroundColor() {
        return timeslotPressedBackgroundColor;
    }

}
