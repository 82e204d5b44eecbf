package com.dravizo.controller.service.schedule;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.schedule.CalendarEventDisplay;
import com.dravizo.view.page.schedule.subpage.SchoolCourseTimeDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.GregorianCalendar;
import java.util.List;

/**
 * One calendar day (year, month from 0, day of month), at local midnight. The day of month may
 * overflow: the calendar is lenient, so 32 January is 1 February.
 */
public class Day {
	
	public final int year;
	public final int month;
	public final int dayOfMonth;
	
	
	public Day(int year, int month, int dayOfMonth) {
		this.year = year;
		this.month = month;
		this.dayOfMonth = dayOfMonth;
	}
	
	public Day(@NonNull GregorianCalendar gregorianCalendar) {
		this(gregorianCalendar.get(GregorianCalendar.YEAR), gregorianCalendar.get(GregorianCalendar.MONTH), gregorianCalendar.get(GregorianCalendar.DAY_OF_MONTH));
	}
	
	/**
	 * @param epochTimeMillis any time of the day, in the local time zone
	 */
	public Day(long epochTimeMillis) {
		this(createGregorianCalendar(epochTimeMillis));
	}
	
	private static GregorianCalendar createGregorianCalendar(long epochTimeMillis) {
		GregorianCalendar gc = new GregorianCalendar();
		gc.setTimeInMillis(epochTimeMillis);
		return gc;
	}
	
	
	/**
	 * @return a new calendar at the start of the day
	 */
	public GregorianCalendar getGregorianCalendar() {
		return new GregorianCalendar(this.year, this.month, this.dayOfMonth);
	}
	
	public long getTimeInMillis() {
		return this.getGregorianCalendar().getTimeInMillis();
	}
	
	@Override
	public boolean equals(Object o) {
		return (o instanceof Day) && ((Day) o).getTimeInMillis() == this.getTimeInMillis();
	}
	
	@Override
	public int hashCode() {
		return Long.valueOf(this.getTimeInMillis()).hashCode();
	}
	
	
	/**
	 * @return the day as shown above its events, e.g. "Monday, March 4"
	 */
	public static String getDayTitle(@NonNull Context context, @NonNull Day day) {
		return DateUtils.formatDateTime(context, day.getTimeInMillis(), DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_DATE);
	}
	
	
	/**
	 * The row of a day in the schedule list: one line per event of the day (time and name) that
	 * opens the event, or "Nothing scheduled". The events are read in the background and added
	 * once there, if the row still shows the same day.
	 */
	public static View getView(@NonNull final OLLController controller, @NonNull final MainView mainView, @NonNull ListView listView, @NonNull final Day day, @Nullable View convertView, @NonNull ViewGroup parent) {
		final LinearLayout rowView = (convertView instanceof LinearLayout) ? (LinearLayout) convertView : new LinearLayout(controller.getMainActivity());
		rowView.setOrientation(LinearLayout.VERTICAL);
		rowView.removeAllViews();
		rowView.setTag(day);
		
		// the row is the view a request is for: only the latest request of a (reused) row is answered
		controller.getScheduleManager().getUserEvents(day, rowView, new CallbackNN<List<ScheduledEventInfo>>() {
			@Override
			public void result(@NonNull final List<ScheduledEventInfo> events) {
				controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (day.equals(rowView.getTag())) {
							fillRowView(mainView, rowView, day, events);
						}
					}
				});
			}
		});
		return rowView;
	}
	
	private static void fillRowView(@NonNull final MainView mainView, @NonNull LinearLayout rowView, @NonNull Day day, @NonNull List<ScheduledEventInfo> events) {
		Context context = rowView.getContext();
		int padding = (int) AndroidUtils.dipToPixels(context, 12);
		rowView.removeAllViews();
		
		if (events.isEmpty()) {
			TextView emptyTextView = new TextView(context);
			emptyTextView.setPadding(padding, padding, padding, padding);
			emptyTextView.setText(R.string.nothing_scheduled);
			rowView.addView(emptyTextView);
			return;
		}
		
		long dayStartMillis = day.getTimeInMillis();
		long dayEndMillis = new Day(day.year, day.month, day.dayOfMonth + 1).getTimeInMillis();
		for (final ScheduledEventInfo event : events) {
			TextView eventTextView = new TextView(context);
			eventTextView.setPadding(padding, padding, padding, padding);
			eventTextView.setText(CalendarEventDisplay.CalendarEventViewHolder.getTimeTextForEvent(context, event, dayStartMillis, dayEndMillis, true) + "   " + event.eventName);
			
			final Runnable clickAction = createScheduledEventInfoClickListener(mainView, event);
			if (clickAction != null) {
				eventTextView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.WEEKVIEW_ELEMENT_CLICK) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
						clickAction.run();
						callback.onUIActionCompleted();
					}
				});
			}
			rowView.addView(eventTextView);
		}
	}
	
	
	/**
	 * @return the action opening the page of the event: the course time, the campus event, the
	 * user event, or the system calendar's own view of a device event
	 */
	@Nullable
	public static Runnable createScheduledEventInfoClickListener(@NonNull final MainView mainView, @NonNull final ScheduledEventInfo event) {
		switch (event.eventInfoType) {
			case ScheduledEventInfo.EVENT_INFO_TYPE_SCHOOL_COURSE:
				return new Runnable() {
					@Override
					public void run() {
						mainView.openPage(new SchoolCourseTimeDisplaySubPage(mainView, (int) event.eventId, event.eventStartTimeMillis, event.eventEndTimeMillis));
					}
				};
				
			case ScheduledEventInfo.EVENT_INFO_TYPE_USER_EVENT:
				return new Runnable() {
					@Override
					public void run() {
						// 3: a campus event added to the schedule, shown with its details
						if (event.eventType == 3 && event.eventExtraId != 0) {
							mainView.openPage(new EventDetailsSubPage(mainView, event.eventExtraId));
						}
						else {
							mainView.openPage(new UserEventDisplaySubPage(mainView, (int) event.eventId, event.eventType));
						}
					}
				};
				
			case ScheduledEventInfo.EVENT_INFO_TYPE_SYSTEM_CAL_EVENT:
				return new Runnable() {
					@Override
					public void run() {
						Intent intent = new Intent(Intent.ACTION_VIEW, ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event.eventId));
						try {
							mainView.getController().getMainActivity().startActivity(intent);
						}
						catch (Throwable t) {
							t.printStackTrace();
						}
					}
				};
				
			default:
				return null;
		}
	}
	
}
