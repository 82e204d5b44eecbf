package com.jalladex.view.dateselector;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.GregorianCalendar;

/**
 * Keeps an end date after its start date. Moving the start moves the end with it, keeping the
 * duration while the times are linked, otherwise only pushing the end when it would fall before the
 * start. An end picked before the start pulls the start back; an optional maximum caps the
 * duration.
 */
public class DatePickerLinker {
    
    public interface Listener {
        void onStartDateChanged();
        void onDatesChanged();
    }
    
    @NonNull private final StartDateSelector start;
    @NonNull private final EndDateSelector end;
    /** Longest allowed duration in ms, -1 for none. */
    private final long maxIntervalMillis;
    
    private boolean timeLinked = true;
    private long intervalMillis;
    @Nullable private Listener listener;
    
    public DatePickerLinker(@NonNull StartDateSelector start, @NonNull EndDateSelector end) {
        this(start, end, -1);
    }
    
    public DatePickerLinker(@NonNull StartDateSelector start, @NonNull EndDateSelector end, long maxIntervalMillis) {
        this.start = start;
        this.end = end;
        this.maxIntervalMillis = maxIntervalMillis;
        this.intervalMillis = currentInterval();
        
        start.setChangeListener(new DatePickerListener() {
            @Override public void onDateChanged() { onStartChanged(); }
        });
        end.setChangeListener(new DatePickerListener() {
            @Override public void onDateChanged() { onEndChanged(); }
        });
    }
    
    public void setListener(@Nullable Listener listener) { this.listener = listener; }
    
    public void setTimeLinked(boolean timeLinked) { this.timeLinked = timeLinked; }
    
    /** 0 while either side is unset (ongoing) or the end is before the start. */
    private long currentInterval() {
        long startMillis = start.getTimeMillis(), endMillis = end.getTimeMillis();
        if (startMillis == -1 || endMillis == -1) return 0;
        return Math.max(0, endMillis - startMillis);
    }
    
    private static GregorianCalendar calendarAt(long millis) {
        GregorianCalendar calendar = new GregorianCalendar();
        calendar.setTimeInMillis(millis);
        return calendar;
    }
    
    private void onStartChanged() {
        long startMillis = start.getTimeMillis(), endMillis = end.getTimeMillis();
        if (startMillis != -1 && endMillis != -1) {
            if (timeLinked) {
                end.setCalendar(calendarAt(startMillis + intervalMillis));
            } else if (endMillis < startMillis) {
                end.setCalendar(calendarAt(startMillis));
            } else if (maxIntervalMillis >= 0 && endMillis - startMillis > maxIntervalMillis) {
                end.setCalendar(calendarAt(startMillis + maxIntervalMillis));
            }
        }
        intervalMillis = currentInterval();
        if (listener != null) {
            listener.onStartDateChanged();
            listener.onDatesChanged();
        }
    }
    
    private void onEndChanged() {
        long startMillis = start.getTimeMillis(), endMillis = end.getTimeMillis();
        if (startMillis != -1 && endMillis != -1) {
            if (endMillis < startMillis) {
                start.setCalendar(calendarAt(endMillis - intervalMillis));
            } else if (maxIntervalMillis >= 0 && endMillis - startMillis > maxIntervalMillis) {
                end.setCalendar(calendarAt(startMillis + maxIntervalMillis));
            }
        }
        intervalMillis = currentInterval();
        if (listener != null) listener.onDatesChanged();
    }
}
