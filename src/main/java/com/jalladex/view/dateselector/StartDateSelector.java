/*
 * Binds the generic day-and-time selector to the "start" set of view ids and labels it with the
 * start-time title string. Its constructors forward unchanged to the base class, so the same
 * selector modes and getTimeMillis rules apply as for the end selector, only against different
 * views.
 */
package com.jalladex.view.dateselector;

import android.app.Activity;
import android.view.View;

import com.oohlalamobiledsu.R;

import java.util.GregorianCalendar;

public class StartDateSelector extends DateSelector {
    
    public StartDateSelector(Activity activity, int hour, int minute, View view) {
        super(activity, hour, minute, view);
    }
    
    public StartDateSelector(Activity activity, GregorianCalendar gc, View view) {
        super(activity, gc, view);
    }
    
    public StartDateSelector(Activity activity, GregorianCalendar gc, View view, int selectorMode) {
        super(activity, gc, view, selectorMode);
    }
    
    @Override
    protected int getContainerId() {
        return R.id.component_date_selector_start_container;
    }
    
    @Override
    protected int getDayButtonId() {
        return R.id.component_date_selector_start_day_button;
    }
    
    @Override
    protected int getTimeButtonId() {
        return R.id.component_date_selector_start_time_button;
    }
    
    @Override
    protected int getTextViewId() {
        return R.id.component_date_selector_start_textview;
    }
    
    @Override
    protected int getTitleResId() {
        return R.string.start_time;
    }
    
}
