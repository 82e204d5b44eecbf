/*
 * Drives a pair of buttons that let the user pick a calendar day and a time of day, plus a title
 * label, all found inside a layout that a subclass names through its abstract id getters. The
 * chosen values live in the year, month, day, hour and minute fields; the buttons' picker dialogs
 * write back through setDate and setTime, which also refresh the button labels, and then notify
 * the change listener. A selector mode chosen at construction decides which buttons are hidden and
 * whether the selector starts as "ongoing". getTimeMillis turns the stored fields into one
 * timestamp.
 */
package com.jalladex.view.dateselector;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.annotation.NonNull;

import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.utils.RETimeFormatter;

import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Subclasses supply only resource ids; all behaviour lives here.
 */
public abstract class DateSelector {
    
    @NonNull
    private final Activity activity;
    
    private final TextView textView;
    private final Button dayButton, timeButton;
    
    /**
     * Called after each picker result, once the fields and labels are updated, so getTimeMillis
     * already returns the new value inside onDateChanged.
     */
    private DatePickerListener changeListener;
    
    /**
     * True means no end point is chosen; getTimeMillis then reports -1 and picking a date clears
     * it.
     */
    private boolean ongoing = false;
    
    /**
     * Month is zero-based, as read from Calendar.MONTH and from DatePicker's monthOfYear; the
     * fields stay 0 until setDate runs.
     */
    private int year = 0, month = 0, day = 0;
    private int hour = 0, minute = 0;
    
    DateSelector(Activity activity, int hour, int minute, View view) {
        // Builds a time-only selector (mode 2) whose hour and minute come from a calendar on
        // today's date.
        this(activity, createCalendar(hour, minute), view, 2);
    }
    
    DateSelector(Activity activity, GregorianCalendar gc, View view) {
        // Mode 0 shows both the day and the time buttons.
        this(activity, gc, view, 0);
    }
    
    // selectorMode: 0 day and time, 1 day only, 2 time only, 3 day only starting as ongoing
    DateSelector(@NonNull Activity activity, GregorianCalendar calendar, View view, int selectorMode) {
        this.activity = activity;
        
        // Adapting the display of start and end selections
        View container = view.findViewById(getContainerId());
        if (container instanceof LinearLayout) {
            // With enlarged fonts the day and time buttons are stacked vertically so their labels
            // have room; otherwise they sit side by side.
            if (AccessibilityUtils.getFontScale(activity) > 1) {
                ((LinearLayout)container).setOrientation(LinearLayout.VERTICAL);
            
            } else {
                ((LinearLayout)container).setOrientation(LinearLayout.HORIZONTAL);
            }
        }
        
        dayButton = view.findViewById(getDayButtonId());
        OLLRFBGDrawable.createSquareLightBgNoBorder(dayButton);
        
        // In time-only mode the day button is hidden and setDate is never called, so the date
        // fields stay 0.
        if (selectorMode == 2) {
            dayButton.setVisibility(View.GONE);
        } else {
            dayButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DATE_SELECTION_DAY_BUTTON) {
                @Override
                public void onClickImpl(View actualView, @NonNull ClickCallback callback) {
                    DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            setDate(year, monthOfYear, dayOfMonth);
                            
                            if (changeListener != null) {
                                changeListener.onDateChanged();
                            }
                        }
                    };
                    
                    // The dialog opens on the currently stored date; callback.complete() runs as
                    // soon as it is shown, not when the user confirms.
                    ViewUtils.showDatePickerDialog(activity, DateSelector.this.year, DateSelector.this.month,
                            DateSelector.this.day, dateSetListener);
                    callback.complete();
                }
            });
            
            // Fills the fields and the button label from the given calendar before any user
            // interaction.
            setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        
        timeButton = view.findViewById(getTimeButtonId());
        OLLRFBGDrawable.createSquareLightBgNoBorder(timeButton);
        // Modes 1 and 3 hide the time button, and setTime is then skipped, leaving hour and minute
        // at 0.
        if (selectorMode == 1 || selectorMode == 3) {
            timeButton.setVisibility(View.GONE);
        } else {
            timeButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DATE_SELECTION_TIME_BUTTON) {
                @Override
                public void onClickImpl(View actualView, @NonNull ClickCallback callback) {
                    TimePickerDialog.OnTimeSetListener timeListener = new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int hourOfDay, int minute) {
                            setTime(hourOfDay, minute);
                            
                            if (changeListener != null) {
                                changeListener.onDateChanged();
                            }
                        }
                    };
                    
                    // Opens on the stored hour and minute, using the device's 12- or 24-hour
                    // preference.
                    TimePickerDialog tpDialog = new TimePickerDialog(ViewUtils.getDialogContext(activity), timeListener, hour,
                            minute, RETimeFormatter.is24HourFormat(activity));
                    ViewUtils.showDialog(activity, tpDialog);
                    callback.complete();
                }
            });
            
            setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
        
        textView = view.findViewById(getTextViewId());
        textView.setText(getTitleResId());
        
        // Must come after setDate, because setDate clears ongoing and overwrites the day button's
        // label.
        if (selectorMode == 3) {
            ongoing = true;
            dayButton.setText(R.string.ongoing);
        }
    }
    
    /**
     * Starts from the current date and time and replaces only the hour and minute; callers read
     * nothing else from it.
     */
    private static GregorianCalendar createCalendar(int hour, int minute) {
        GregorianCalendar result = new GregorianCalendar();
        result.set(Calendar.HOUR_OF_DAY, hour);
        result.set(Calendar.MINUTE, minute);
        return result;
    }
    
    abstract protected int getTitleResId();
    
    abstract protected int getContainerId();
    
    abstract protected int getTextViewId();
    
    abstract protected int getDayButtonId();
    
    abstract protected int getTimeButtonId();
    
    public void setEnabled(boolean enabled) {
        if (dayButton != null) {
            dayButton.setEnabled(enabled);
        }
        if (timeButton != null) {
            timeButton.setEnabled(enabled);
        }
    }
    
    public void setTitle(int titleResId) {
        textView.setText(titleResId);
    }
    
    public void setChangeListener(DatePickerListener changeListener) {
        this.changeListener = changeListener;
    }
    
    public int getDay() {
        return day;
    }
    
    public int getHour() {
        return hour;
    }
    
    public int getMinute() {
        return minute;
    }
    
    /**
     * Returns -1 while ongoing. Without a day button it returns milliseconds since midnight, e.g.
     * 9:30 gives 9*3,600,000 + 30*60,000 = 34,200,000. Otherwise it builds a calendar at midnight
     * of the stored date in the default time zone, sets hour and minute, and returns epoch
     * milliseconds, so seconds and milliseconds are always 0.
     */
    public long getTimeMillis() {
        if (isOngoing()) {
            return -1L;
        }
        if (dayButton == null) {
            return ((long)(hour)) * 60 * 60 * 1000 + ((long)minute) * 60 * 1000;
            
        } else {
            GregorianCalendar calendar = new GregorianCalendar(year, month, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, minute);
            return calendar.getTimeInMillis();
        }
    }
    
    boolean isOngoing() {
        return ongoing;
    }
    
    /**
     * Any date pick ends the ongoing state and replaces the "ongoing" label with the formatted
     * date.
     */
    private void setDate(int year, int month, int day) {
        ongoing = false;
        this.year = year;
        this.month = month;
        this.day = day;
        dayButton.setText(RETimeFormatter.editingDateToString(activity, RETimeFormatter.Timestamp.fromDate(year, month, day)));
    }
    
    private void setTime(int hour, int minute) {
        this.hour = hour;
        this.minute = minute;
        
        // A calendar on today's date exists only so the formatter can render the hour and minute;
        // its date is not shown.
        GregorianCalendar gc = new GregorianCalendar();
        gc.set(Calendar.HOUR_OF_DAY, this.hour);
        gc.set(Calendar.MINUTE, this.minute);
        
        timeButton.setText(RETimeFormatter.timeOfDayToString(activity, RETimeFormatter.Timestamp.fromCalendar(gc)));
    }
    
    /**
     * Updates only the parts whose button is present, refreshing the labels too; it does not call
     * the change listener.
     */
    public void setCalendar(GregorianCalendar calendar) {
        if (dayButton != null) {
            setDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        if (timeButton != null) {
            setTime(calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE));
        }
    }
    
    public void setTimeButtonVisible(boolean visible) {
        if (timeButton != null) {
            // Uses INVISIBLE, unlike the constructor's GONE, so the button keeps its space in the
            // layout.
            timeButton.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }
}
