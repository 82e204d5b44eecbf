/*
 * Draws one calendar row of seven day buttons for a week that starts at a stored Day, for use in a
 * recycling list. getView inflates or reuses the row, caches its subviews in a ViewHolder tag, and
 * calls setDayView once per weekday. Each of those calls offsets the first day to get its date,
 * colours it against today and the selected day, starts an asynchronous event count, tints its
 * overlay by month and binds a click that reports the date. showMonthOverlay fades a week overlay
 * with a month label in or out.
 */
package com.dravizo.controller.service.schedule;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.CalendarDayButton;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;

import java.util.GregorianCalendar;

public class Week {
	
	/**
	 * Receives the tapped day's date, set at local midnight as built by getDayOfWeek.
	 */
	public static interface OnDayClickListener {
		public void dayClicked(GregorianCalendar gregorianCalendar);
	}
	
	/**
	 * The only date source for the row; every button's date is this day plus an offset of 0 to 6.
	 */
	private final Day firstDayOfWeek;
	
	public Week(Day firstDayOfWeek) {
		this.firstDayOfWeek = firstDayOfWeek;
	}
	
	/**
	 * Priority is today, then selected, then month. weekTime is the day being drawn, and a day
	 * outside the selected day's month and year is dimmed: with the 15th of a month selected, the
	 * 1st of the next month gets light_gray2, while the last day of the same month gets the
	 * default colour.
	 */
	private static int getDayColor(Activity activity, GregorianCalendar weekTime, Day selectedDay, boolean isSelectedDay, boolean isToday) {
		// if today : always the branding color
		if (isToday) {
			return AppBranding.getBrandingColorForUIControl(activity);
		}
		// otherwise basic color calculations
		int colorId = isSelectedDay ? R.color.gray : (selectedDay.getGregorianCalendar().get(GregorianCalendar.MONTH) != weekTime.get(GregorianCalendar.MONTH) || selectedDay.getGregorianCalendar().get(GregorianCalendar.YEAR) != weekTime.get(GregorianCalendar.YEAR)) ? R.color.light_gray2 : R.color.default_text_color;
		return AndroidUtils.getColor(activity, colorId);
	}
	
	
	
	/**
	 * GregorianCalendar is lenient by default, so an overflowing day rolls over: day 29 plus 4 in
	 * a 31-day month becomes day 2 of the next month, and of the next year after December. The
	 * time fields are zero.
	 */
	private GregorianCalendar getDayOfWeek(int position) {
		return new GregorianCalendar(this.firstDayOfWeek.year, this.firstDayOfWeek.month, this.firstDayOfWeek.dayOfMonth + position);
	}
	
	/**
	 * Maps Calendar's SUNDAY through SATURDAY to offsets 0 through 6, and any other value to 0.
	 * The offset is added to firstDayOfWeek whatever weekday that is, so the sunday button always
	 * shows the stored first day.
	 */
	private static int getDayOfWeekIndex(int day){
		int res = 0;
		switch (day) {
			case GregorianCalendar.SUNDAY:	
				res = 0;
				break;
			case GregorianCalendar.MONDAY:
				res = 1;
				break;
			case GregorianCalendar.TUESDAY:
				res = 2;
				break;
			case GregorianCalendar.WEDNESDAY:
				res = 3;
				break;
			case GregorianCalendar.THURSDAY:
				res = 4;
				break;	
			case GregorianCalendar.FRIDAY:
				res = 5;
				break;
			case GregorianCalendar.SATURDAY:
				res = 6;
				break;				
		}
		return res;
	}
	
	
	/**
	 * convertView is null only when there is no row to reuse. A reused row keeps its ViewHolder
	 * tag, so every visible property is set again below.
	 */
	public static View getView(final OLLController controller, Week week, View convertView, ViewGroup parent, Day selectedDay, boolean showMonthOverlay, OnDayClickListener dayClickListener) {
		if (convertView == null) {
			convertView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_calendar_week, parent, false);
			convertView.setTag(new ViewHolder(convertView));
		}
		ViewHolder vh = (ViewHolder) convertView.getTag();
		// sunday
		setDayView(controller, week, vh.sundayButton,  vh.sundayOverlayView,  GregorianCalendar.SUNDAY,    selectedDay, showMonthOverlay, dayClickListener);
		setDayView(controller, week, vh.mondayButton,  vh.mondayOverlayView,  GregorianCalendar.MONDAY,    selectedDay, showMonthOverlay, dayClickListener);
		setDayView(controller, week, vh.tuesdayButton, vh.tuesdayOverlayView, GregorianCalendar.TUESDAY,   selectedDay, showMonthOverlay, dayClickListener);
		setDayView(controller, week, vh.wednesdayButton,vh.wednesdayOverlayView,GregorianCalendar.WEDNESDAY,selectedDay, showMonthOverlay, dayClickListener);
		setDayView(controller, week, vh.thursdayButton, vh.thursdayOverlayView,GregorianCalendar.THURSDAY, selectedDay, showMonthOverlay, dayClickListener);
		setDayView(controller, week, vh.fridayButton,   vh.fridayOverlayView, GregorianCalendar.FRIDAY,    selectedDay, showMonthOverlay, dayClickListener);
		setDayView(controller, week, vh.saturdayButton, vh.saturdayOverlayView,GregorianCalendar.SATURDAY, selectedDay, showMonthOverlay, dayClickListener);

		// deal week overlay
		GregorianCalendar gc = week.getDayOfWeek(0);
		// The label shows only on a row whose first day falls on the 1st to the 7th, and it names
		// that day's month. A row running from the 29th to the 4th gets no label, and the next
		// row, starting on the 5th, is labelled with the new month.
		if(showMonthOverlay){
			AndroidUtils.setViewVisibleWithFadeAnimation(vh.weekOverlayView, View.VISIBLE);
			// check if need to display month name. first week of the month has day of month <= 7.
			if (gc.get(GregorianCalendar.DAY_OF_MONTH) <= 7) {
				vh.monthTextView.setVisibility(View.VISIBLE);
				vh.monthTextView.setText(Utils.getMonthAndYearString(gc));
			} else {
				vh.monthTextView.setVisibility(View.GONE);
			}
		}else{
			AndroidUtils.setViewVisibleWithFadeAnimation(vh.weekOverlayView, View.GONE);
		}
		

		return convertView;
	}
	
	/**
	 * position is a Calendar weekday constant and is converted to an offset first. gc is final so
	 * that the count callback and the click listener capture this binding's date.
	 */
	private static void setDayView(final OLLController controller, Week week, CalendarDayButton dayButton, View overlayView, int position, Day selectedDay, boolean showMonthOverlay, OnDayClickListener dayClickListener){
		final GregorianCalendar gc = week.getDayOfWeek(getDayOfWeekIndex(position));
		dayButton.setText(Integer.valueOf(gc.get(GregorianCalendar.DAY_OF_MONTH)).toString());
		
		// GregorianCalendar.equals compares the instant and the calendar settings, so this matches
		// only when the selected calendar is at local midnight of the same date with equal
		// settings.
		boolean isSelectedDay = selectedDay.getGregorianCalendar().equals(gc);
		final boolean isToday = controller.getScheduleManager().isToday(gc);
		dayButton.setTextColor(getDayColor(controller.getMainActivity(), gc, selectedDay, isSelectedDay, isToday));
		
		dayButton.setSelectedState(isSelectedDay);
		
		// get and display number of events in background thread
		dayButton.setEventCount(0);
		// The count is zeroed first so a recycled button does not show the previous date's count
		// while the lookup runs. The result is posted with runOnUiThread because it may arrive on
		// another thread.
		controller.getScheduleManager().getUserEventsCount(gc, dayButton, new CallbackNN<Integer>() {
			@Override
			public void result(@NonNull final Integer eventCount) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dayButton.setEventCount(eventCount);
						dayButton.invalidate();
					}
				});
			}
		});
		
		// Tints by month parity so that neighbouring months differ. MONTH is zero-based, so
		// January (0) gets transparent_white2 and February (1) gets transparent_gray.
		if (showMonthOverlay) {
			overlayView.setBackgroundColor(AndroidUtils.getColor(controller.getMainActivity(), ((gc.get(GregorianCalendar.MONTH) % 2) == 1) ? R.color.transparent_gray : R.color.transparent_white2));
		}
		
		// set OnClickListener
		dayButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SCHEDULE_MONTHS_VIEW_DAY_CLICK) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				// A fresh listener on every bind makes a reused button report its current date.
				// Completion is signalled after the day listener returns.
				dayClickListener.dayClicked(gc);
				callback.onUIActionCompleted();
			}
		});
		
	}
	
	/**
	 * Caches the row's seven buttons, their overlays, the week overlay and the month label, each
	 * looked up once.
	 */
	private static class ViewHolder {
		
		private final CalendarDayButton sundayButton;
		private final CalendarDayButton mondayButton;
		private final CalendarDayButton tuesdayButton;
		private final CalendarDayButton wednesdayButton;
		private final CalendarDayButton thursdayButton;
		private final CalendarDayButton fridayButton;
		private final CalendarDayButton saturdayButton;
		
		private final TextView monthTextView;
		
		private final View weekOverlayView;
		private final View sundayOverlayView;
		private final View mondayOverlayView;
		private final View tuesdayOverlayView;
		private final View wednesdayOverlayView;
		private final View thursdayOverlayView;
		private final View fridayOverlayView;
		private final View saturdayOverlayView;
		
		
		ViewHolder(View fv) {
			this.sundayButton = (CalendarDayButton) fv.findViewById(R.id.component_schedule_day_button_sunday);
			this.mondayButton = (CalendarDayButton) fv.findViewById(R.id.component_schedule_day_button_monday);
			this.tuesdayButton = (CalendarDayButton) fv.findViewById(R.id.component_schedule_day_button_tuesday);
			this.wednesdayButton = (CalendarDayButton) fv.findViewById(R.id.component_schedule_day_button_wednesday);
			this.thursdayButton = (CalendarDayButton) fv.findViewById(R.id.component_schedule_day_button_thursday);
			this.fridayButton = (CalendarDayButton) fv.findViewById(R.id.component_schedule_day_button_friday);
			this.saturdayButton = (CalendarDayButton) fv.findViewById(R.id.component_schedule_day_button_saturday);
			
			this.weekOverlayView = fv.findViewById(R.id.component_schedule_week_overlay);
			this.sundayOverlayView = fv.findViewById(R.id.component_schedule_day_button_overlay_sunday);
			this.mondayOverlayView = fv.findViewById(R.id.component_schedule_day_button_overlay_monday);
			this.tuesdayOverlayView = fv.findViewById(R.id.component_schedule_day_button_overlay_tuesday);
			this.wednesdayOverlayView = fv.findViewById(R.id.component_schedule_day_button_overlay_wednesday);
			this.thursdayOverlayView = fv.findViewById(R.id.component_schedule_day_button_overlay_thursday);
			this.fridayOverlayView = fv.findViewById(R.id.component_schedule_day_button_overlay_friday);
			this.saturdayOverlayView = fv.findViewById(R.id.component_schedule_day_button_overlay_saturday);
			
			this.monthTextView = (TextView)fv.findViewById(R.id.component_schedule_week_list_element_month_textview);
		}
	}
	
}
