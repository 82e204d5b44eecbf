/*
 * Base for a labeled date/time picker that binds a day button, a time button and a hint text view,
 * using resource ids supplied by subclasses. A click opens a DatePickerDialog or TimePickerDialog,
 * and the chosen year, month, day, hour and minute are kept in fields. The constructor's mode
 * decides which buttons are hidden, and getTimeInMillis reads the fields either as a time of day
 * or as a full local date-time. User picks go through setDateDay or setDateTime and then notify
 * the single registered change listener, while setTime updates the fields without notifying it.
 */
package com.dravizo.view.uidatainfo.time;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.RETimeFormatter;

import java.util.GregorianCalendar;

public abstract class AbstractUIDateTimeInfo {
	
	/**
	 * Day-and-time shows both buttons, time-only hides the day button, and day-only hides the time
	 * button. Initially-ongoing also hides the time button but starts flagged ongoing.
	 */
	private final static int MODE_DISPLAY_DAY_AND_TIME = 0;
	private final static int MODE_DISPLAY_TIME_ONLY = 2;
	public final static int MODE_DISPLAY_DAY_ONLY = 1;
	public final static int MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING = 3;
	
	
	private final Button dateDayButton; 
	private final Button dateTimeButton;
	private final TextView hintTextView;
	
	@NonNull
    private final Activity activity;
	
	/**
	 * Only one listener is held; a later setSelectedDateChangeListener call replaces it.
	 */
	private AbstractUIDateTimeInfoChangeListener selectedDateChangeListener;
	
	/**
	 * When true, getTimeInMillis returns -1. Only the initially-ongoing mode sets it, and any
	 * setDateDay call clears it.
	 */
	private boolean onGoing = false;
	/**
	 * month is 0-based, as in GregorianCalendar and DatePickerDialog. Fields of a hidden button
	 * are never written, so day-only modes keep hour and minute at 0.
	 */
	private int year = 0;
	private int month = 0;
	private int dayOfMonth = 0;
	private int hourOfDay = 0;
	private int minute = 0;
	
	AbstractUIDateTimeInfo(Activity activity, int hourOfDay, int minute, View container) {
		
		this(activity, hourMinuteToGregorianCalendar(hourOfDay, minute), container, MODE_DISPLAY_TIME_ONLY);
	}
	
	/**
	 * The rest of the calendar keeps the current date and seconds. Only hour and minute are read
	 * back on the time-only path.
	 */
	private static GregorianCalendar hourMinuteToGregorianCalendar(int hourOfDay, int minute) {
		GregorianCalendar cal = new GregorianCalendar();
		cal.set(GregorianCalendar.HOUR_OF_DAY, hourOfDay);
		cal.set(GregorianCalendar.MINUTE, minute);
		return cal;
	}
	
	AbstractUIDateTimeInfo(Activity activity, GregorianCalendar cal, View container) {
		
		this(activity, cal, container, MODE_DISPLAY_DAY_AND_TIME);
	}
	
	/**
	 * The subclass resource-id getters run inside this constructor, before subclass field
	 * initializers, so they must not depend on subclass fields.
	 */
	AbstractUIDateTimeInfo(@NonNull Activity activity, GregorianCalendar cal, View container, int mode) {
		this.activity = activity;
		
		this.dateDayButton = container.findViewById(this.getDateDayButtonResId());
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.dateDayButton);
		if(mode == MODE_DISPLAY_TIME_ONLY){
			
			this.dateDayButton.setVisibility(View.GONE);
		}
		else{
			this.dateDayButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DATE_SELECTION_DAY_BUTTON) {

				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {

					DatePickerDialog.OnDateSetListener onDateSetListener = new DatePickerDialog.OnDateSetListener() {

						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// The picked date is stored, which also clears ongoing, before the
							// listener runs, so the listener reads the new values.
							setDateDay(year, monthOfYear, dayOfMonth);

							if (AbstractUIDateTimeInfo.this.selectedDateChangeListener != null) {

								AbstractUIDateTimeInfo.this.selectedDateChangeListener.selectedDateChanged();
							}
						}
					};

					// The dialog opens on the stored day, that is, the last picked or initial one.
					DatePickerDialog dialog = new DatePickerDialog(AndroidUtils.getDateTimePickerDialogContext(activity),
							onDateSetListener, AbstractUIDateTimeInfo.this.year, AbstractUIDateTimeInfo.this.month,
							AbstractUIDateTimeInfo.this.dayOfMonth);
					AndroidUtils.showDialog(activity, dialog);
					// Completion is reported as soon as the dialog is shown, not when the user
					// picks a date.
					callback.onUIActionCompleted();
				}
			});

			// The initial day is taken from cal without notifying any listener.
			this.setDateDay(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH), cal.get(GregorianCalendar.DAY_OF_MONTH));
		}
		
		this.dateTimeButton = container.findViewById(this.getDateTimeButtonResId());
		OLLRFBGDrawable.createSquareLightBgNoBorder(this.dateTimeButton);
		
		if(mode == MODE_DISPLAY_DAY_ONLY || mode == MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING){
			
			this.dateTimeButton.setVisibility(View.GONE);
		}
		else{
			this.dateTimeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DATE_SELECTION_TIME_BUTTON) {
				
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {

					TimePickerDialog.OnTimeSetListener onTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

						@Override
						public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
							
							AbstractUIDateTimeInfo.this.setDateTime(hourOfDay, minute);
							
							if(AbstractUIDateTimeInfo.this.selectedDateChangeListener != null){
								
								AbstractUIDateTimeInfo.this.selectedDateChangeListener.selectedDateChanged();
							}
						}
					};
					
					// The clock style follows RETimeFormatter.is24HourFormat for this activity.
					TimePickerDialog dialog = new TimePickerDialog(AndroidUtils.getDateTimePickerDialogContext(activity),
							onTimeSetListener, AbstractUIDateTimeInfo.this.hourOfDay, AbstractUIDateTimeInfo.this.minute, RETimeFormatter.is24HourFormat(activity));
					AndroidUtils.showDialog(activity, dialog);
					callback.onUIActionCompleted();
				}
			});
			this.setDateTime(cal.get(GregorianCalendar.HOUR_OF_DAY), cal.get(GregorianCalendar.MINUTE));
		}
		
		this.hintTextView = container.findViewById(this.getTextViewResId());
		this.hintTextView.setText(this.getTextViewTextResId());
		
		if(mode == MODE_DISPLAY_DAY_ONLY_INITIALLY_ONGOING){
			
			this.onGoing = true;
			// This runs after setDateDay, so the ongoing label replaces the formatted date while
			// the fields still hold cal's day. Picking a date later restores a date label and
			// clears ongoing.
			this.dateDayButton.setText(R.string.ongoing);
		}
	}
	
	/**
	 * Set the day
	 */
	private void setDateDay(int year, int month, int dayOfMonth){
		
		this.onGoing = false;
		this.year = year;
        this.month = month;
        this.dayOfMonth = dayOfMonth;
        this.dateDayButton.setText(RETimeFormatter.editingDateToString(activity, RETimeFormatter.REDate.fromYMD(this.year,this.month,this.dayOfMonth)));
	}
	
	private void setDateTime(int hourOfDay, int minute){
		
		this.hourOfDay = hourOfDay;
        this.minute = minute;
        
        // This calendar is only used to format the button text; its date part is today and is not
        // stored.
        GregorianCalendar cal = new GregorianCalendar();
        cal.set(GregorianCalendar.HOUR_OF_DAY, this.hourOfDay);
        cal.set(GregorianCalendar.MINUTE, this.minute);
        
        this.dateTimeButton.setText(RETimeFormatter.timeOfDayToString(activity, RETimeFormatter.REDate.fromGC(cal)));
	}
	
	protected abstract int getDateDayButtonResId();

	protected abstract int getDateTimeButtonResId();
	
	public int getDayOfMonth(){
	
		return this.dayOfMonth;
	}
	
	public int getHourOfDay(){

		return this.hourOfDay;
	}
	
	public int getMinute(){
		return this.minute;
	}

	public int getMonth() {
		return this.month;
	}
	
	protected abstract int getTextViewResId();
	
	protected abstract int getTextViewTextResId();

	/**
	 * Ongoing gives -1. With no day button, or a GONE one, the result is milliseconds since
	 * midnight: 9:30 gives 9*3,600,000 + 30*60,000 = 34,200,000. Otherwise the fields are read as
	 * a local date-time with seconds and milliseconds at 0.
	 */
	public long getTimeInMillis() {
		if(this.isOnGoing()){
			return -1;
		}
		if(this.dateDayButton == null || this.dateDayButton.getVisibility() == View.GONE){

			return this.hourOfDay * 3600 * 1000 + this.minute * 60 * 1000;
		}
		
		GregorianCalendar cal  = new GregorianCalendar(this.year, this.month, this.dayOfMonth);
		cal.set(GregorianCalendar.HOUR_OF_DAY, this.hourOfDay);
		cal.set(GregorianCalendar.MINUTE, this.minute);
		
		return cal.getTimeInMillis();
	}

	public int getYear() {
		return this.year;
	}
	
	boolean isOnGoing() {
		return this.onGoing;
	}
	
	/**
	 * Only clicking is blocked; the displayed values and the hint text stay as they are.
	 */
	public void setButtonsEnabled(boolean enabled){
		
		if(this.dateDayButton != null){
			
			this.dateDayButton.setEnabled(enabled);
		}
		if(this.dateTimeButton != null){
			
			this.dateTimeButton.setEnabled(enabled);
		}
	}
	
	public void setHintText(int stringResId){
		
		this.hintTextView.setText(stringResId);
	}
	
	public void setSelectedDateChangeListener(AbstractUIDateTimeInfoChangeListener selectedDateChangeListener){

		this.selectedDateChangeListener = selectedDateChangeListener;
	}

	/**
	 * The day is set whenever the day button exists, even if it is hidden, and the time only when
	 * the time button is not GONE. No listener is notified, so an adjustment made from inside a
	 * change listener does not start another change callback.
	 */
	public void setTime(GregorianCalendar cal){
		if(this.dateDayButton != null){
			
			this.setDateDay(cal.get(GregorianCalendar.YEAR), cal.get(GregorianCalendar.MONTH), cal.get(GregorianCalendar.DAY_OF_MONTH));
		}
		if(this.dateTimeButton != null && this.dateTimeButton.getVisibility() != View.GONE){
			
			this.setDateTime(cal.get(GregorianCalendar.HOUR_OF_DAY), cal.get(GregorianCalendar.MINUTE));
		}
	}

	/**
	 * INVISIBLE keeps the button's layout space and, unlike GONE, still lets setTime update the
	 * time.
	 */
	public void setTimeButtonVisible(boolean b) {

		if(this.dateTimeButton != null){
			
			this.dateTimeButton.setVisibility(b?View.VISIBLE:View.INVISIBLE);
		}	
	}
	
}
