package com.jalladex.view.dateselector;

/**
 * Told when the user picks a new day or time in a DateSelector.
 */
public interface DatePickerListener {
    void onDateChanged();
}
