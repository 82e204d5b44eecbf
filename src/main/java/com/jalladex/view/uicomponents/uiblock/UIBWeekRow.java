/*
 * Renders one calendar week as seven day buttons, Sunday through Saturday, each with its date
 * number, text color, selected state, event count and click handler. initView binds the buttons,
 * their overlay views and the month label. applyParams then quietly stops if there is no
 * controller, week or selected day. Otherwise it sends each button through setDayView, which works
 * out that day's date as the week's first day plus a fixed offset. When month overlay is on, the
 * row overlay and each day's overlay shade are shown, and a month label appears on rows that start
 * in the first seven days of a month.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import app.action.MainController;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.CalendarDayButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.jalladex.controller.service.schedule.model.calendar.CalendarWeek;
import com.dravizo.utils.Utils;

import java.util.Calendar;
import java.util.GregorianCalendar;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBWeekRow extends AbstractUIB<UIBWeekRow.Params>
{
    private TextView monthTextView;

    private CalendarDayButton sundayButton;
    private CalendarDayButton mondayButton;
    private CalendarDayButton tuesdayButton;
    private CalendarDayButton wednesdayButton;
    private CalendarDayButton thursdayButton;
    private CalendarDayButton fridayButton;
    private CalendarDayButton saturdayButton;

    private View weekOverlayView;
    private View sundayOverlayView;
    private View mondayOverlayView;
    private View tuesdayOverlayView;
    private View wednesdayOverlayView;
    private View thursdayOverlayView;
    private View fridayOverlayView;
    private View saturdayOverlayView;

    public UIBWeekRow(@NonNull final Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_week_row;
    }

    @Override
    protected void initView(final View view) {
        sundayButton = (CalendarDayButton)view.findViewById(R.id.uib_week_row_day_button_sunday);
        mondayButton = (CalendarDayButton)view.findViewById(R.id.uib_week_row_day_button_monday);
        tuesdayButton = (CalendarDayButton)view.findViewById(R.id.uib_week_row_day_button_tuesday);
        wednesdayButton = (CalendarDayButton)view.findViewById(R.id.uib_week_row_day_button_wednesday);
        thursdayButton = (CalendarDayButton)view.findViewById(R.id.uib_week_row_day_button_thursday);
        fridayButton = (CalendarDayButton)view.findViewById(R.id.uib_week_row_day_button_friday);
        saturdayButton = (CalendarDayButton)view.findViewById(R.id.uib_week_row_day_button_saturday);

        weekOverlayView = view.findViewById(R.id.uib_week_row_week_overlay);
        sundayOverlayView = view.findViewById(R.id.uib_week_row_day_button_overlay_sunday);
        mondayOverlayView = view.findViewById(R.id.uib_week_row_day_button_overlay_monday);
        tuesdayOverlayView = view.findViewById(R.id.uib_week_row_day_button_overlay_tuesday);
        wednesdayOverlayView = view.findViewById(R.id.uib_week_row_day_button_overlay_wednesday);
        thursdayOverlayView = view.findViewById(R.id.uib_week_row_day_button_overlay_thursday);
        fridayOverlayView = view.findViewById(R.id.uib_week_row_day_button_overlay_friday);
        saturdayOverlayView = view.findViewById(R.id.uib_week_row_day_button_overlay_saturday);

        monthTextView = (TextView)view.findViewById(R.id.uib_week_row_week_list_element_month_textview);
    }

    @Override
    protected void applyParams(@NonNull final Params params) {
        super.applyParams(params);

        final MainController mainController = MainController.fromContext(context);
        // These early returns leave every view showing whatever the previous params set.
        if (mainController == null) return;

        final CalendarWeek week = params.week;
        if (week == null) return;

        final CalendarDate currentlySelectedDay = params.currentlySelectedDay;
        if (currentlySelectedDay == null) return;

        // The listener may be null; day taps are then still tracked and completed but reported to
        // no one.
        final OnDayClickListener listener = params.onDayClickListener;
        final boolean displayMonthOverlay = params.displayMonthOverlay;

        setDayView(mainController, week, sundayButton, sundayOverlayView, Calendar.SUNDAY, currentlySelectedDay, displayMonthOverlay, listener);
        setDayView(mainController, week, mondayButton, mondayOverlayView, Calendar.MONDAY, currentlySelectedDay, displayMonthOverlay, listener);
        setDayView(mainController, week, tuesdayButton, tuesdayOverlayView, Calendar.TUESDAY, currentlySelectedDay, displayMonthOverlay, listener);
        setDayView(mainController, week, wednesdayButton, wednesdayOverlayView, Calendar.WEDNESDAY, currentlySelectedDay, displayMonthOverlay, listener);
        setDayView(mainController, week, thursdayButton, thursdayOverlayView, Calendar.THURSDAY, currentlySelectedDay, displayMonthOverlay, listener);
        setDayView(mainController, week, fridayButton, fridayOverlayView, Calendar.FRIDAY, currentlySelectedDay, displayMonthOverlay, listener);
        setDayView(mainController, week, saturdayButton, saturdayOverlayView, Calendar.SATURDAY, currentlySelectedDay, displayMonthOverlay, listener);

        // Offset 0 is the week's first day itself; its month and year feed the label below.
        final GregorianCalendar firstDayOfWeek = getDayOfWeek(week, 0);
        if (displayMonthOverlay)
        {
            ViewUtils.setViewVisibility(weekOverlayView, View.VISIBLE);
            // Show the month label only on the row containing the start of a month
            if (firstDayOfWeek.get(GregorianCalendar.DAY_OF_MONTH) <= 7)
            {
                monthTextView.setVisibility(View.VISIBLE);
                // For example, a row starting on the 4th is labelled with that month, while a row
                // starting on the 29th gets no label even though it holds the next month's 1st.
                monthTextView.setText(Utils.getMonthAndYearString(firstDayOfWeek));
            }
            else monthTextView.setVisibility(View.GONE);
        }
        else ViewUtils.setViewVisibility(weekOverlayView, View.GONE);
    }

    private static void setDayView(@NonNull final MainController mainController, @NonNull final CalendarWeek week, @NonNull final CalendarDayButton dayButton,
                                   @NonNull final View dayOverlay, final int dayOfWeek, final CalendarDate currentlySelectedDay, final boolean displayMonthOverlay, final OnDayClickListener listener) {
        // getDayOfWeekIndex turns the Calendar constant into an offset from 0 to 6. For example,
        // Calendar.WEDNESDAY gives 3, so a week whose first day is the 30th of a 31-day month
        // gives day 33, which the lenient GregorianCalendar rolls over to the 2nd of the next
        // month.
        final GregorianCalendar day = getDayOfWeek(week, getDayOfWeekIndex(dayOfWeek));

        dayButton.setText(Integer.valueOf(day.get(Calendar.DAY_OF_MONTH)).toString());

        // GregorianCalendar.equals compares the full time value and calendar settings, not just
        // the date fields, so both sides must agree down to the millisecond.
        final boolean isSelected = currentlySelectedDay.toGregorianCalendar().equals(day);

        CalendarDate dayDate = new CalendarDate(day);
        // Today is compared as a CalendarDate, unlike the selection check above.
        final boolean isToday = mainController.getWallController().getScheduleController().getToday().equals(dayDate);

        // The color depends on isToday and isSelected, and for other days on whether the day is in
        // the selected day's month.
        dayButton.setTextColor(getDayColor(mainController.getActivity(), day, currentlySelectedDay, isSelected, isToday));
        dayButton.setSelectedState(isSelected);

        // The badge shows how many time slots the schedule data holds for this exact date.
        int eventCount = mainController.getWallController().getScheduleController().getScheduleData().getTimeSlots(dayDate).size();
        dayButton.setEventCount(eventCount);

        if (displayMonthOverlay) {
            // Alternate the overlay shade between consecutive months
            final int color = (day.get(Calendar.MONTH) % 2 == 1) ? R.color.transparent_gray : R.color.transparent_white2;
            // Calendar.MONTH is zero-based, so January (0) gets transparent_white2 and February
            // (1) gets transparent_gray. When overlay is off, the background is left unchanged.
            dayOverlay.setBackgroundColor(ViewUtils.getColor(mainController.getActivity(), color));
        }

        // A new listener is set on every apply, tagged with the month-view day-click action. The
        // callback is completed whether or not a listener exists.
        dayButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SCHEDULE_MONTHS_VIEW_DAY_CLICK) {
            @Override public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
                if (listener != null) listener.dayClicked(day);
                clickCallback.complete();
            }
        });
    }

    /**
     * The second argument is an offset in days from week.firstDay, not a Calendar weekday
     * constant.
     */
    private static GregorianCalendar getDayOfWeek(@NonNull final CalendarWeek week, final int dayOfWeek) {
        final CalendarDate date = week.firstDay;
        return new GregorianCalendar(date.year, date.month, date.day + dayOfWeek);
    }

    /**
     * Maps Calendar.SUNDAY..SATURDAY to row positions 0..6; any other value falls back to 0, the
     * Sunday slot.
     */
    private static int getDayOfWeekIndex(final int dayOfWeek) {
        switch (dayOfWeek) {
            case Calendar.SUNDAY:
                return 0;
            case Calendar.MONDAY:
                return 1;
            case Calendar.TUESDAY:
                return 2;
            case Calendar.WEDNESDAY:
                return 3;
            case Calendar.THURSDAY:
                return 4;
            case Calendar.FRIDAY:
                return 5;
            case Calendar.SATURDAY:
                return 6;
        }
        return 0;
    }

    /**
     * Priority order: today gets the theme main color even when selected, then the selected day
     * gets gray, days in the selected day's month and year get the default text color, and all
     * others get light gray.
     */
    private static int getDayColor(final Activity activity, final GregorianCalendar day, final CalendarDate currentlySelectedDay,
                                   final boolean isSelected, final boolean isToday) {
        if (isToday) {
            return ThemeUtils.getMainColor(activity);
        }
        else if (isSelected) {
            return ViewUtils.getColor(activity, R.color.gray);
        }
        else if ((currentlySelectedDay.toGregorianCalendar().get(Calendar.MONTH) == day.get(Calendar.MONTH) &&
                currentlySelectedDay.toGregorianCalendar().get(Calendar.YEAR) == day.get(Calendar.YEAR))) {
            return ViewUtils.getColor(activity, R.color.default_text_color);
        }
        else {
            return ViewUtils.getColor(activity, R.color.light_gray2);
        }
    }

    public static class Params extends AbstractUIBParams<UIBWeekRow> {
        @Nullable private CalendarWeek           week;
        @Nullable private CalendarDate           currentlySelectedDay;
        @Nullable private OnDayClickListener     onDayClickListener;
        /**
         * Off by default, which hides the week overlay and month label and leaves the day overlay
         * backgrounds unchanged.
         */
        private boolean displayMonthOverlay = false;

        public Params(@NonNull final Context context) {
            super(context);
        }

        public Params setWeek(@Nullable final CalendarWeek week) {
            this.week = week;
            return this;
        }

        public Params setCurrentlySelectedDay(@Nullable final CalendarDate currentlySelectedDay) {
            this.currentlySelectedDay = currentlySelectedDay;
            return this;
        }

        public Params setOnDayClickListener(@Nullable final OnDayClickListener onDayClickListener) {
            this.onDayClickListener = onDayClickListener;
            return this;
        }

        public Params setDisplayMonthOverlay(final boolean displayMonthOverlay) {
            this.displayMonthOverlay = displayMonthOverlay;
            return this;
        }
    }

    /**
     * Receives the computed date of the tapped button, which may fall in the next month when the
     * week crosses a month boundary.
     */
    public interface OnDayClickListener {
        void dayClicked(final GregorianCalendar date);
    }
}
