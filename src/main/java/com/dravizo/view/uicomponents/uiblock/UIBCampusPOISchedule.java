/*
 * Builds the opening-hours UI for a campus point of interest: a status color and label, params for
 * list and header rows, and an expandable detail block that shows either today's slot or the whole
 * week. Schedule times are seconds since midnight, and days are Calendar day-of-week numbers from
 * 1 to 7. getScheduleItems collects one day's items, and the open, overnight, soon and next-slot
 * helpers filter them against the current time. The status methods check, in order, today's open
 * slots, the previous day's overnight slots that are still running, slots starting within thirty
 * minutes, and then later slots. setParams rebuilds the container each time and uses the
 * isExpanded field, which the header row toggles, to decide which rows are visible.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISchedule;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOIScheduleItem;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class UIBCampusPOISchedule extends
		AbstractUIB<UIBCampusPOISchedule.Params>
{

	
	
	
	/**
	 * Root view of the inflated layout, cast in initView; setParams clears it and refills it with
	 * every row, so initView must run before setParams.
	 */
	private UIBlocksContainer internalUIBlock;
	/**
	 * Survives repeated setParams calls, so a rebuilt block keeps the expanded or collapsed state
	 * the user last chose.
	 */
	private boolean isExpanded = false;
	
	
	
	
	
	
	
	UIBCampusPOISchedule(@NonNull Context context)
	{
		super(context);
	}
	
	
	/**
	 * Builds a list row with the POI name and short name, colored by today's status; the color is
	 * null when the POI has no schedule.
	 */
	@NonNull
	public static UIBListItemWithImageAndStatus.Params createDetailHeaderView(@NonNull Context context, @NonNull CampusPOI poi, int calendarDateDayOfWeek, @Nullable OLLAOnClickListener onClickListener)
	{
		@ColorRes Integer statusColorResId = getStatusColorResId(poi.schedule, calendarDateDayOfWeek, getCurrentTimeOfDaySeconds());
		
		return new UIBListItemWithImageAndStatus.Params(context)
			.setStatusColorResId(statusColorResId)
			.setTitleText(poi.name)
			.setDescriptionText(poi.short_name)
			.setOnClickAction(onClickListener)
			;
	}
	
	/**
	 * Builds the "opening hours" row; the right text is the see-all or see-less toggle label,
	 * drawn in the app's branding color for controls.
	 */
	@NonNull
	private static UIBMultiColumnText.Params createDetailHoursHeaderView(@NonNull Context context, @StringRes int showAllTogglerTextResId)
	{
		return new UIBMultiColumnText.Params(context)
			.setTextLeft(context.getString(R.string.location_opening_hours), null, 1, null, null)
			.setTextRight(context.getString(showAllTogglerTextResId), AppBranding.getBrandingColorForUIControl(context), null, null, null)
			.setPaddingDip(16, 12, 16, 12);
	}
	
	/**
	 * Builds the collapsed-state row: left is the slot or day label and right is the time range,
	 * both taken from getStatusTitleAndDescriptionsForSingleDayView at the current time.
	 */
	@NonNull
	private static UIBMultiColumnText.Params createDetailSingleDayView(@NonNull Context context, @NonNull List<CampusPOISchedule> schedule, int calendarDateDayOfWeek)
	{
		Tuple2<String, String> leftRightStrings = getStatusTitleAndDescriptionsForSingleDayView(context, schedule, calendarDateDayOfWeek, UIBCampusPOISchedule.getCurrentTimeOfDaySeconds());
		
		return new UIBMultiColumnText.Params(context)
			.setPaddingDip(16, 0)
			.setTextLeft(leftRightStrings.get1())
			.setTextRight(leftRightStrings.get2())
			;
	}
	
	/**
	 * Produces one day-name row per weekday, in Calendar order from 1 to 7; closed days put
	 * "closed" on the same row, while open days get one extra row per slot with its name and time
	 * range.
	 */
	@NonNull
	private static List<UIBMultiColumnText.Params> createDetailWeekView(@NonNull Context context, @NonNull List<CampusPOISchedule> schedule)
	{
		List<UIBMultiColumnText.Params> paramsList = new ArrayList<>(7);
		
		// Every weekday is listed even when it has no items, so the expanded view always shows
		// seven day headings.
		for (int calendarDateDayOfWeek = 1; calendarDateDayOfWeek <= 7; calendarDateDayOfWeek++)
		{
			List<CampusPOIScheduleItem> scheduleItems = getScheduleItems(schedule, calendarDateDayOfWeek);
			
			if (scheduleItems.isEmpty())
			{
				paramsList.add(
						new UIBMultiColumnText.Params(context)
							.setTextLeft(RETimeFormatter.getDayFullName(context, RETimeFormatter.REDate.fromGCDay(calendarDateDayOfWeek)), null, 1, null, 14)
							.setTextRight(context.getString(R.string.location_status_closed))
							.setPaddingDip(16, 7, 16, 3)
						);
			}
			else
			{
				paramsList.add(
						new UIBMultiColumnText.Params(context)
							.setTextLeft(RETimeFormatter.getDayFullName(context, RETimeFormatter.REDate.fromGCDay(calendarDateDayOfWeek)), null, 1, null, 14)
							.setPaddingDip(16, 7, 16, 3)
						);
				
				for (int i = 0; i < scheduleItems.size(); i++)
				{
					CampusPOIScheduleItem si = scheduleItems.get(i);
					String startEndTimesString = formatStartEndTimes(context, si);
					paramsList.add(
							new UIBMultiColumnText.Params(context)
								.setPaddingDip(16, 0)
								.setTextLeftWithSize(si.name, 14)
								.setTextRight(startEndTimesString)
							);
				}
			}
		}
		
		return paramsList;
	}

	
	/**
	 * Builds the params for a POI row in a list: image, today's status color and label, and the
	 * schedule title and description from getStatusTitleAndDescriptionsForList.
	 */
	@NonNull
	public static UIBPOIListItem.Params createSummaryView(@NonNull Context context, @NonNull CampusPOICategory category, @NonNull CampusPOI poi, int calendarDateDayOfWeek, @Nullable OLLAOnClickListener onClickListener)
	{
		AndroidImageLoaderUtils.OLLLoadableImage image;
		String imageURL = poi.getImageUrl(category);
		// Without an image URL, falls back to a location-pin drawable tinted with the event date
		// color.
		if (imageURL == null)
		{
			Drawable background = ContextCompat.getDrawable(context, R.drawable.ic_location_pin_lite);
			DrawableCompat.setTint(background, ContextCompat.getColor(context, R.color.event_date_text_color));
			image = new AndroidImageLoaderUtils.OLLLoadableImage(background);
		}
		else
		{
			image = new AndroidImageLoaderUtils.OLLLoadableImage(imageURL);
		}
		
		@ColorRes Integer statusColorResId = getStatusColorResId(poi.schedule, calendarDateDayOfWeek, getCurrentTimeOfDaySeconds());
		// Status text is derived from the color, so color and label always agree; both are null
		// for an empty schedule.
		@StringRes Integer statusTextResId = getStatusTextResId(statusColorResId);
		Tuple2<String, String> leftRightStrings = getStatusTitleAndDescriptionsForList(context, poi.schedule, calendarDateDayOfWeek, getCurrentTimeOfDaySeconds());
		
		return new UIBPOIListItem.Params(context)
				.setImage(image)
				.setScheduleTitle(leftRightStrings.get1())
				.setScheduleDescription(leftRightStrings.get2())
				.setScheduleStatusTextResId(statusTextResId)
				.setScheduleStatusColorResId(statusColorResId)
				.setTitleText(poi.name)
				.setDescriptionText(poi.short_name)
				.setNoteText(category.name)
				.setOnClickAction(onClickListener)
			;
	}
	
	
	
	
	
	
	
	/**
	 * Formats only the end of an overnight slot as "until <time>". For example, end_time 5400
	 * gives hour 5400 / 3600 = 1 and minute (5400 - 3600) / 60 = 30, so the text reads until 1:30.
	 */
	@NonNull
	private static String formatOvernightEndTime(@NonNull Context context, @NonNull CampusPOIScheduleItem overnightScheduleItem)
	{
		// Only the hour and minute fields are set; the rest of the calendar keeps the current
		// date, and only the time of day is formatted.
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.HOUR_OF_DAY, overnightScheduleItem.end_time / 3600);
		gc.set(Calendar.MINUTE, (overnightScheduleItem.end_time - (overnightScheduleItem.end_time / 3600) * 3600) / 60);
		RETimeFormatter.REDate m = RETimeFormatter.REDate.fromGC(gc);
		return context.getString(R.string.until_x_time, RETimeFormatter.timeOfDayToString(context, m));
	}
	
	/**
	 * Formats a slot as "start - end". For example, start 28800 and end 61200 give 8:00 and 17:00,
	 * each rendered by RETimeFormatter in the context's time style.
	 */
	@NonNull
	private static String formatStartEndTimes(@NonNull Context context, @NonNull CampusPOIScheduleItem scheduleItem)
	{
		GregorianCalendar gc = new GregorianCalendar();
		gc.set(Calendar.HOUR_OF_DAY, scheduleItem.start_time / 3600);
		gc.set(Calendar.MINUTE, (scheduleItem.start_time - (scheduleItem.start_time / 3600) * 3600) / 60);
		RETimeFormatter.REDate m = RETimeFormatter.REDate.fromGC(gc);
		String startTimeString = RETimeFormatter.timeOfDayToString(context, m);

		// The same calendar is reused for the end time; setting hour and minute again overwrites
		// the start values.
		gc.set(Calendar.HOUR_OF_DAY, scheduleItem.end_time / 3600);
		gc.set(Calendar.MINUTE, (scheduleItem.end_time - (scheduleItem.end_time / 3600) * 3600) / 60);
		m = RETimeFormatter.REDate.fromGC(gc);
		String endTimeString = RETimeFormatter.timeOfDayToString(context, m);
		
		return startTimeString + " - " + endTimeString;
	}
	
	/**
	 * Returns the current time in seconds representing the time of day
	 * @return the current time in seconds representing the time of day
	 */
	private static long getCurrentTimeOfDaySeconds()
	{
		GregorianCalendar now = new GregorianCalendar();
		return ((now.get(Calendar.HOUR_OF_DAY) * 60) + now.get(Calendar.MINUTE)) * 60 * 1000 / 1000;
	}
	
	
	/**
	 * Returns the item with the smallest start_time, seeded with defaultValue; the comparison is
	 * strict, so on a tie the earlier item wins, and an empty list returns defaultValue.
	 */
	@NonNull
	private static CampusPOIScheduleItem getEarliestOpenScheduleItem(@NonNull List<CampusPOIScheduleItem> scheduleItems, @NonNull CampusPOIScheduleItem defaultValue)
	{
		CampusPOIScheduleItem earliestOpenSlot = defaultValue;
		for (CampusPOIScheduleItem scheduleItem : scheduleItems)
		{
			if (scheduleItem.start_time < earliestOpenSlot.start_time)
			{
				earliestOpenSlot = scheduleItem;
			}
		}
		
		return earliestOpenSlot;
	}
	
	/**
	 * Returns the item with the largest end_time, seeded with defaultValue; the comparison is
	 * strict, so on a tie the earlier item wins, and an empty list returns defaultValue.
	 */
	@NonNull
	private static CampusPOIScheduleItem getLatestOpenScheduleItem(@NonNull List<CampusPOIScheduleItem> scheduleItems, @NonNull CampusPOIScheduleItem defaultValue)
	{
		CampusPOIScheduleItem earliestOpenSlot = defaultValue;
		for (CampusPOIScheduleItem scheduleItem : scheduleItems)
		{
			if (scheduleItem.end_time > earliestOpenSlot.end_time)
			{
				earliestOpenSlot = scheduleItem;
			}
		}
		
		return earliestOpenSlot;
	}
	
	
	/**
	 * Returns the item with the smallest start_time strictly after currentSeconds, or null when
	 * none starts later today.
	 */
	@Nullable
	private static CampusPOIScheduleItem getNextOpenScheduleItem(@NonNull List<CampusPOIScheduleItem> scheduleItems, long currentSeconds)
	{
		CampusPOIScheduleItem nextOpenScheduleItem = null;
		
		for (CampusPOIScheduleItem cpois : scheduleItems)
		{
			if (cpois.start_time > currentSeconds)
			{
				if (nextOpenScheduleItem == null || cpois.start_time < nextOpenScheduleItem.start_time)
				{
					nextOpenScheduleItem = cpois;
				}
			}
		}
		
		return nextOpenScheduleItem;
	}
	
	/**
	 * An item counts as open once its start has passed; an overnight item stays open for the rest
	 * of the day, and any other item stays open until its end, end included. For example, with now
	 * 50700, an item from 28800 to 50700 is still open.
	 */
	@NonNull
	private static List<CampusPOIScheduleItem> getOpenScheduleItems(@NonNull List<CampusPOIScheduleItem> scheduleItems, long currentSeconds)
	{
		List<CampusPOIScheduleItem> openScheduleItems = new ArrayList<>();
		
		if (scheduleItems.isEmpty())
		{
			return openScheduleItems;
		}
		
		for (CampusPOIScheduleItem cpois : scheduleItems)
		{
			if (cpois.start_time <= currentSeconds && (cpois.isOvernight() || cpois.end_time >= currentSeconds))
			{
				openScheduleItems.add(cpois);
			}
		}
		
		return openScheduleItems;
	}
	
	
	/**
	 * A previous day's overnight item is still open while the current time is at or before its
	 * end_time; start_time is not checked, since that start belongs to the previous day.
	 */
	@NonNull
	private static List<CampusPOIScheduleItem> getPreviousDayOvernightOpenScheduleItems(@NonNull List<CampusPOIScheduleItem> previousDayOvernightScheduleItems, long currentTimeOfDay)
	{
		List<CampusPOIScheduleItem> openScheduleItems = new ArrayList<>();
		
		if (previousDayOvernightScheduleItems.isEmpty())
		{
			return openScheduleItems;
		}
		
		for (CampusPOIScheduleItem item : previousDayOvernightScheduleItems)
		{
			if (currentTimeOfDay <= item.end_time)
			{
				openScheduleItems.add(item);
			}
		}
		
		return openScheduleItems;
	}
	

	/**
	 * Returns the overnight schedule items of the day before the given day.
	 * @param schedule the schedule to search
	 * @param previousDayOfWeek The gregorian day of week whose previous day is searched
	 * @return the overnight schedule items of the previous day
	 */
	@NonNull
	private static List<CampusPOIScheduleItem> getPreviousDayOvernightScheduleItems(@NonNull List<CampusPOISchedule> schedule, int previousDayOfWeek)
	{
		int gregorianPreviousDayOfWeek = Utils.getGregorianPreviousDayOfWeek(previousDayOfWeek);
		
		List<CampusPOIScheduleItem> scheduleItems = new ArrayList<>();
		
		if (schedule.isEmpty())
		{
			return scheduleItems;
		}
		
		for (CampusPOISchedule cpois : schedule)
		{
			// Schedule day codes are converted to Calendar numbers before comparing, so callers
			// always pass Calendar day-of-week values.
			if (UserEvent.getGregorianCodeFromDayCode(cpois.day) == gregorianPreviousDayOfWeek)
			{
				for (CampusPOIScheduleItem si : cpois.items)
				{
					if (si.isOvernight())
					{
						scheduleItems.add(si);
					}
				}
			}
		}
		
		return scheduleItems;
	}
	
	/**
	 * Returns all schedule items of the given day.
	 * @param schedule the schedule to search
	 * @param gregorianDayOfWeek The gregorian day of week
	 * @return the schedule items of that day
	 */
	@NonNull
	private static List<CampusPOIScheduleItem> getScheduleItems(@NonNull List<CampusPOISchedule> schedule, int gregorianDayOfWeek)
	{
		List<CampusPOIScheduleItem> scheduleItems = new ArrayList<>();
		
		if (schedule.isEmpty())
		{
			return scheduleItems;
		}
		
		for (CampusPOISchedule cpois : schedule)
		{
			if (UserEvent.getGregorianCodeFromDayCode(cpois.day) == gregorianDayOfWeek)
			{
				scheduleItems.addAll(cpois.items);
			}
		}
		
		return scheduleItems;
	}
	/**
	 * Collects items starting in the next thirty minutes: start must be strictly after now and at
	 * most now + 1800. For example, with now 50700, a start of 51600 or 52500 qualifies, but a
	 * start of 50700 or 52560 does not.
	 */
	@NonNull
	private static List<CampusPOIScheduleItem> getSoonScheduleItems(@NonNull List<CampusPOIScheduleItem> scheduleItems, long currentSeconds)
	{
		List<CampusPOIScheduleItem> soonScheduleItems = new ArrayList<>();
		
		if (scheduleItems.isEmpty())
		{
			return soonScheduleItems;
		}
		
		long thirtyMinutesFromNow = currentSeconds + 30 * 60;
		
		for (CampusPOIScheduleItem cpois : scheduleItems)
		{
			if (currentSeconds < cpois.start_time && thirtyMinutesFromNow >= cpois.start_time)
			{
				soonScheduleItems.add(cpois);
			}
		}
		
		return soonScheduleItems;
	}
	
	
	
	
	/**
	 * Picks the status color. Open wins when any item today is open or a previous-day overnight
	 * item is still running; otherwise "opening soon" is checked, and only today's items count for
	 * that; otherwise the color is closed. The result is null for an empty schedule.
	 */
	@ColorRes
	public static @Nullable Integer getStatusColorResId(@NonNull List<CampusPOISchedule> schedule, int calendarDateDayOfWeek, long currentSeconds)
	{
		if (schedule.isEmpty())
		{
			return null;
		}
		
		List<CampusPOIScheduleItem> scheduleItems = getScheduleItems(schedule, calendarDateDayOfWeek);
		
		List<CampusPOIScheduleItem> openScheduleItems = getOpenScheduleItems(scheduleItems, currentSeconds);
		
		if (openScheduleItems.isEmpty())
		{
			// Check if the previous day's day overnight items are still open
			openScheduleItems = getPreviousDayOvernightScheduleItems(schedule, calendarDateDayOfWeek);
			// Replaces the empty list with the previous day's overnight items that are still
			// within their end time.
			openScheduleItems = getPreviousDayOvernightOpenScheduleItems(openScheduleItems, currentSeconds);
		}
		
		
		if (openScheduleItems.isEmpty())
		{
			List<CampusPOIScheduleItem> soonScheduleItems = getSoonScheduleItems(scheduleItems, currentSeconds);
			if (!soonScheduleItems.isEmpty())
			{
				return R.color.locations_poi_opem_soon;
			}
			return R.color.locations_poi_closed;
		}
		
		return R.color.locations_poi_open;
	}
	
	/**
	 * Maps a status color to its label: null stays null, the open and opem_soon colors get their
	 * own strings, and any other value reads as closed.
	 */
	private static @Nullable @StringRes Integer getStatusTextResId(@ColorRes @Nullable Integer statusColorResId)
	{
		if (statusColorResId == null)
		{
			return null;
		}
		return statusColorResId == R.color.locations_poi_open ? R.string.location_status_open :
			statusColorResId == R.color.locations_poi_opem_soon ?  R.string.location_status_opening_soon :
				R.string.location_status_closed;
	}
	
	/**
	 * Returns a title and description for a list row, and both are null for an empty schedule. The
	 * title is set only when the next opening falls on a later day. The cases, in order, are:
	 * today's open slot gives its time range; a running overnight slot gives "until <end>"; a slot
	 * opening soon or later today gives its range; otherwise the next weekday with items gives its
	 * earliest slot.
	 */
	@NonNull
	public static Tuple2<String, String> getStatusTitleAndDescriptionsForList(@NonNull Context context, @NonNull List<CampusPOISchedule> schedule, int calendarDateDayOfWeek, long currentSeconds)
	{
		Tuple2<String, String> titleAndDescr = new Tuple2<>(null, null);
		
		if (schedule.isEmpty())
		{
			return titleAndDescr;
		}
		
		List<CampusPOIScheduleItem> scheduleItems = getScheduleItems(schedule, calendarDateDayOfWeek);
		List<CampusPOIScheduleItem> openScheduleItems = getOpenScheduleItems(scheduleItems, currentSeconds);
		
		if (openScheduleItems.isEmpty())
		{
			// Check if the previous day's day overnight items are still open
			List<CampusPOIScheduleItem> previousDayOvernightScheduleItems = getPreviousDayOvernightScheduleItems(schedule, calendarDateDayOfWeek);
			List<CampusPOIScheduleItem> previousDayOvernightOpenScheduleItems = getPreviousDayOvernightOpenScheduleItems(previousDayOvernightScheduleItems, currentSeconds);
			if (!previousDayOvernightOpenScheduleItems.isEmpty())
			{
				// Only the first still-open overnight item is shown, in list order.
				titleAndDescr.set2(formatOvernightEndTime(context, previousDayOvernightOpenScheduleItems.get(0)));
				return titleAndDescr;
			}
			else
			{
				if (!scheduleItems.isEmpty())
				{
					// there are items for the current day
					openScheduleItems = getSoonScheduleItems(scheduleItems, currentSeconds); // opening soon?
					if (!openScheduleItems.isEmpty())
					{
						// Takes the first soon item in list order, not necessarily the earliest
						// one.
						titleAndDescr.set2(formatStartEndTimes(context, openScheduleItems.get(0)));
						return titleAndDescr;
					}
					else
					{
						CampusPOIScheduleItem nextOpenScheduleItem = getNextOpenScheduleItem(scheduleItems, currentSeconds);
						if (nextOpenScheduleItem != null)
						{
							titleAndDescr.set2(formatStartEndTimes(context, nextOpenScheduleItem));
							return titleAndDescr;
						}
					}
				}
				
				// next opens on the following day
				int targetCalendarDateDayOfWeek = calendarDateDayOfWeek;
				// At most seven steps, so the last step reaches the same weekday a week later; the
				// first step is labeled "tomorrow" and later ones use the day name.
				for(int i = 0; i < 7; i++)
				{
					targetCalendarDateDayOfWeek = Utils.getGregorianNextDayOfWeek(targetCalendarDateDayOfWeek);
					List<CampusPOIScheduleItem> followingDayScheduleItems = getScheduleItems(schedule, targetCalendarDateDayOfWeek);
					if (!followingDayScheduleItems.isEmpty())
					{
						// Seeding with the first item makes the result the earliest start of that
						// day.
						CampusPOIScheduleItem earliestOpenScheduleItem = getEarliestOpenScheduleItem(followingDayScheduleItems, followingDayScheduleItems.get(0));

						titleAndDescr.set1(i == 0 ? context.getString(R.string.tomorrow) : RETimeFormatter.getDayFullName(context, RETimeFormatter.REDate.fromGCDay(targetCalendarDateDayOfWeek)));
						titleAndDescr.set2(formatStartEndTimes(context, earliestOpenScheduleItem));
						
						return titleAndDescr;
					}
				}
				
				// If you get here, no day of the week has schedule items
				titleAndDescr.set2(context.getString(R.string.location_status_closed));
				return titleAndDescr;
			}
		}
		
		// Several slots may be open at once; the first in list order is shown.
		titleAndDescr.set2(formatStartEndTimes(context, openScheduleItems.get(0)));
		return titleAndDescr;
	}
	
	/**
	 * Returns the day or slot label and time range for the collapsed detail row, and both are null
	 * for an empty schedule. An open slot comes first, then a still-running overnight slot from
	 * the previous day, then a slot opening soon. After that the day is shown as closed when it
	 * has no items, and otherwise the last slot is shown if all have ended, or else the next one.
	 */
	@NonNull
	public static Tuple2<String, String> getStatusTitleAndDescriptionsForSingleDayView(@NonNull Context context, @NonNull List<CampusPOISchedule> schedule, int calendarDateDayOfWeek, long currentSeconds)
	{
		Tuple2<String, String> titleAndDescr = new Tuple2<>(null, null);

		if (schedule.isEmpty())
		{
			return titleAndDescr;
		}
		
		List<CampusPOIScheduleItem> scheduleItems = getScheduleItems(schedule, calendarDateDayOfWeek);
		List<CampusPOIScheduleItem> openScheduleItems = getOpenScheduleItems(scheduleItems, currentSeconds);
		
		
		if (openScheduleItems.isEmpty())
		{

			List<CampusPOIScheduleItem> previousDayOvernightScheduleItems = getPreviousDayOvernightScheduleItems(schedule, calendarDateDayOfWeek);
			
			// With no items today and no overnight items from the day before, the row reads as the
			// day name plus "closed".
			if (previousDayOvernightScheduleItems.isEmpty() && scheduleItems.isEmpty())
			{
				titleAndDescr.set1(RETimeFormatter.getDayFullName(context, RETimeFormatter.REDate.fromGCDay(calendarDateDayOfWeek)));
				titleAndDescr.set2(context.getString(R.string.location_status_closed));
			}
			else
			{
				previousDayOvernightScheduleItems = getPreviousDayOvernightOpenScheduleItems(previousDayOvernightScheduleItems, currentSeconds);
				
				if (!previousDayOvernightScheduleItems.isEmpty())
				{
					int previousDayOfWeek = Utils.getGregorianPreviousDayOfWeek(calendarDateDayOfWeek);
					// The label comes from the previous day's items, so an unnamed single
					// overnight slot is labeled with the previous day's name.
					titleAndDescr.set1(getTimeSlotLabel(context, previousDayOfWeek, getScheduleItems(schedule, previousDayOfWeek), previousDayOvernightScheduleItems.get(0)));
					
					titleAndDescr.set2(formatStartEndTimes(context, previousDayOvernightScheduleItems.get(0)));
				}
				else
				{
					
					// There are no open day overnight items => the place closed
					
					// Check if the next schedule items are soon starting
					List<CampusPOIScheduleItem> soonScheduleItems = getSoonScheduleItems(scheduleItems, currentSeconds);
					if (!soonScheduleItems.isEmpty())
					{
						titleAndDescr.set1(getTimeSlotLabel(context, calendarDateDayOfWeek, scheduleItems, soonScheduleItems.get(0)));
						titleAndDescr.set2(formatStartEndTimes(context, soonScheduleItems.get(0)));
					}
					else
					{
						if (scheduleItems.isEmpty())
						{
							// Place is closed all day
							titleAndDescr.set1(RETimeFormatter.getDayFullName(context, RETimeFormatter.REDate.fromGCDay(calendarDateDayOfWeek)));
							titleAndDescr.set2(context.getString(R.string.location_status_closed));
						}
						else
						{
							CampusPOIScheduleItem itemToShow;
							// When every item has ended, the latest-ending slot is shown;
							// otherwise the next slot to start is shown.
							if (isClosedForTheDay(scheduleItems, currentSeconds))
							{
								// last item of the day
								itemToShow = getLatestOpenScheduleItem(scheduleItems, scheduleItems.get(0));
							}
							else
							{
								// next open item
								itemToShow = getNextOpenScheduleItem(scheduleItems, currentSeconds);
								// No later start exists when an item has already begun but is not
								// counted open, so the first item is used instead.
								if (itemToShow == null)
								{
									// Fallback if we can't find a next slot
									itemToShow = scheduleItems.get(0);
								}
							}
							
							titleAndDescr.set1(getTimeSlotLabel(context, calendarDateDayOfWeek, scheduleItems, itemToShow));
							titleAndDescr.set2(formatStartEndTimes(context, itemToShow));
						}
					}
				}
			}
		}
		else
		{
			titleAndDescr.set1(getTimeSlotLabel(context, calendarDateDayOfWeek, scheduleItems, openScheduleItems.get(0)));
			titleAndDescr.set2(formatStartEndTimes(context, openScheduleItems.get(0)));
		}
		
		return titleAndDescr;
	}

	/**
	 * Uses the day's full name only when the slot has no name and it is the day's only slot;
	 * otherwise it returns the slot name, which can be null or empty when there are several slots.
	 */
	private static String getTimeSlotLabel(@NonNull Context context, int day, @NonNull List<CampusPOIScheduleItem> scheduleItems, @NonNull CampusPOIScheduleItem scheduleItem)
	{
		if (Utils.isStringNullOrEmpty(scheduleItem.name) && scheduleItems.size() <= 1)
		{
			// Use day label if the only time slot has no name
			return RETimeFormatter.getDayFullName(context, RETimeFormatter.REDate.fromGCDay(day));
		}
		else
		{
			return scheduleItem.name;
		}
	}
	
	
	/**
	 * True only when no item is overnight and every item ended at or before currentSeconds; an
	 * empty list also gives true.
	 */
	private static boolean isClosedForTheDay(@NonNull List<CampusPOIScheduleItem> scheduleItems, long currentSeconds)
	{
		for (CampusPOIScheduleItem cpois : scheduleItems)
		{
			if (cpois.isOvernight() || cpois.end_time > currentSeconds)
			{
				return false;
			}
		}
		return true;
	}
	
	
	
	
	
	@Override
	protected int getLayoutResId()
	{
		// Inflates the layout whose root is cast to UIBlocksContainer in initView.
		return R.layout.component_ui_block_campus_poi_schedule_d;
	}
	
	@Override
	protected void initView(View view)
	{
		this.internalUIBlock = (UIBlocksContainer) view;
	}
	
	@Override
	public void setParams(@NonNull Params params)
	{
		// Clears the old rows first, so calling setParams again replaces rows instead of adding to
		// them; when no controller or schedule is found, the block stays empty.
		this.internalUIBlock.clearContent();

		OLLController controller = OLLController.getController(context);
		if(controller == null)
		{
			return;
		}
		
		List<CampusPOISchedule> schedule = params.campusPOI.schedule;
		if (schedule.isEmpty())
		{
			return;
		}
		
		final MainActivity mainActivity = controller.getMainActivity();
		
		// Today is taken from the schedule manager rather than the device clock, while the time of
		// day still comes from getCurrentTimeOfDaySeconds.
		int todaysCalendarDateDayOfWeek = controller.getScheduleManager().getTodaysDay().getGregorianCalendar().get(Calendar.DAY_OF_WEEK);
		
		UIBMultiColumnText.Params headerParams = createDetailHoursHeaderView(mainActivity, this.isExpanded ? R.string.see_less : R.string.see_all);
		final UIBMultiColumnText headerToggleRow = this.internalUIBlock.addUIBlockItem(mainActivity, headerParams);
		final UIBMultiColumnText singleDayUIBlock = this.internalUIBlock.addUIBlockItem(mainActivity, createDetailSingleDayView(mainActivity , schedule, todaysCalendarDateDayOfWeek));
		// The single-day row and the week rows have opposite visibility, and both follow
		// isExpanded.
		singleDayUIBlock.setVisible(!this.isExpanded);
		
		List<UIBMultiColumnText.Params> paramsArray = createDetailWeekView(mainActivity, schedule);
		final List<UIBMultiColumnText> scheduleUIBlocks = new ArrayList<>();
		for (UIBMultiColumnText.Params uiBlockParams : paramsArray)
		{
			UIBMultiColumnText uibMultiColumnText = this.internalUIBlock.addUIBlockItem(mainActivity, uiBlockParams);
			uibMultiColumnText.setVisible(this.isExpanded);
			scheduleUIBlocks.add(uibMultiColumnText);
		}
		
		// An empty row with zero padding is added, followed by a separator, after the week rows.
		this.internalUIBlock.addUIBlockItem(mainActivity, new UIBMultiColumnText.Params(mainActivity).setPaddingDip(0));
		this.internalUIBlock.addUIBlockItem(mainActivity, new UIBHorizontalSeparator.Params(mainActivity));
		
		
		headerToggleRow.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNDEFINED)
		{
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback onUIActionCompleted)
			{
				// Flips the shared flag and then updates both row groups from it, so their
				// visibility stays opposite.
				UIBCampusPOISchedule.this.isExpanded = ! UIBCampusPOISchedule.this.isExpanded;
				singleDayUIBlock.setVisible(! UIBCampusPOISchedule.this.isExpanded);
				
				UIBMultiColumnText.Params headerParams = createDetailHoursHeaderView(mainActivity, UIBCampusPOISchedule.this.isExpanded ? R.string.see_less : R.string.see_all);
				// The rebuilt header params carry this same listener, so the header still toggles
				// after its params are replaced.
				headerParams.setOnClickAction(this);
				headerToggleRow.setParams(headerParams);
				
				for (UIBMultiColumnText uib : scheduleUIBlocks)
				{
					uib.setVisible(UIBCampusPOISchedule.this.isExpanded);
				}

				// Reports expand or collapse as the completed action, depending on the new state.
				onUIActionCompleted.onUIActionCompleted(
						UIBCampusPOISchedule.this.isExpanded ? OLLAAppAction.LOCATIONS_HOURS_EXPAND : OLLAAppAction.LOCATIONS_HOURS_COLLAPSE);
			}
		});
	}
	
	/**
	 * Holds the POI whose schedule setParams renders.
	 */
	public static final class Params extends AbstractUIBParams<UIBCampusPOISchedule>
	{
		@NonNull private final CampusPOI campusPOI;
		
		public Params(@NonNull Context context, @NonNull CampusPOI campusPOI)
		{
			super(context);
			this.campusPOI = campusPOI;
		}
	}

}
