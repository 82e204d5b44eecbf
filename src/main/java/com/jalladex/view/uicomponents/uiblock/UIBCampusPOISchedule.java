/*
 * Builds the UI block that shows a campus location's opening hours, plus static helpers other
 * screens use for status colors, list summaries and detail headers. Each helper takes the
 * schedule, a weekday code matching the java.util.Calendar DAY_OF_WEEK values and a time of day in
 * seconds since midnight. From these it works out which items are open now, which open within
 * thirty minutes, and which overnight items from the previous day still run. applyParams fills the
 * container with a collapsed one-day row and a hidden seven-day list, and the header click swaps
 * their visibility through the shared isExpanded flag.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import app.core.ui.theme.ThemeUtils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.ColorRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISchedule;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOIScheduleItem;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBCampusPOISchedule extends AbstractUIB<UIBCampusPOISchedule.Params> {

  /**
   * Carries the location whose schedule applyParams renders; the schedule is read from it on every
   * apply.
   */
  static public final class Params extends AbstractUIBParams<UIBCampusPOISchedule> {

    @NonNull private final CampusPOI campusPOI;

    public Params(@NonNull Context context, @NonNull CampusPOI campusPOI) {
      super(context);
      this.campusPOI = campusPOI;
    }

  }

  // UIBlock content
  private UIBlocksContainer internalUIBlock;

  /**
   * Survives re-applying params, so a rebuilt block keeps whichever of the one-day or whole-week
   * view was last chosen.
   */
  private boolean isExpanded = false;

  UIBCampusPOISchedule(@NonNull Context context) {
    super(context);
  }

  /**
   * Header params for a location's detail screen, with the status dot colored from the current
   * time; the color is null when the location has no schedule.
   */
  @NonNull
  public static UIBPOIDetailsHeader.Params createDetailHeaderView(@NonNull Context context, @NonNull CampusPOI poi, int currentDayOfWeek) {
    return new UIBPOIDetailsHeader.Params(context)
        .setStatusColorResId(getStatusColorResId(poi.schedule, currentDayOfWeek, getCurrentTimeOfDaySeconds()))
        .setTitleText(poi.name)
        .setDescriptionText(poi.short_name);
  }

  /**
   * Opening-hours header row; the right-hand text is the see-all or see-less label that the click
   * handler swaps.
   */
  @NonNull
  private static UIBMultiColumnText.Params createDetailHoursHeaderView(@NonNull Context context, @StringRes int rightTextResId) {
    return new UIBMultiColumnText.Params(context)
        .setTextLeft(context.getString(R.string.location_opening_hours), null, 1, null, null)
        .setTextRight(context.getString(rightTextResId), ThemeUtils.getMainColor(context), null, null, null)
        .setPaddingDip(16, 12, 16, 12);
  }

  /**
   * One-row summary for today, with the slot label on the left and its hours on the right, as
   * chosen by getStatusTitleAndDescriptionsForSingleDayView.
   */
  @NonNull
  private static UIBMultiColumnText.Params createDetailSingleDayView(@NonNull Context context, @NonNull List<CampusPOISchedule> schedule,
      int currentDayOfWeek) {
    Tuple2<String, String> statusTitleAndDescriptions = getStatusTitleAndDescriptionsForSingleDayView(context, schedule, currentDayOfWeek,
        getCurrentTimeOfDaySeconds());

    return new UIBMultiColumnText.Params(context)
        .setPaddingDip(16, 0)
        .setTextLeft(statusTitleAndDescriptions.get1())
        .setTextRight(statusTitleAndDescriptions.get2());
  }

  /**
   * Lists the whole week from day code 1 to 7. A day with no items gets one row reading closed. A
   * day with items gets a day-name row followed by one row per item with its name and hours, so
   * the list holds at least seven entries.
   */
  @NonNull
  private static List<UIBMultiColumnText.Params> createDetailWeekView(@NonNull Context context, @NonNull List<CampusPOISchedule> schedule) {
    List<UIBMultiColumnText.Params> result = new ArrayList<>(7);
    for (int dayOfWeek = 1; dayOfWeek <= 7; dayOfWeek++) {
      List<CampusPOIScheduleItem> items = getScheduleItems(schedule, dayOfWeek);
      if (items.isEmpty()) {
        result.add(new UIBMultiColumnText.Params(context)
            .setTextLeft(RETimeFormatter.getDayFullName(context, RETimeFormatter.Timestamp.fromDayOfWeek(dayOfWeek)), null, Integer.valueOf(1),
                null, Integer.valueOf(14))
            .setTextRight(context.getString(R.string.location_status_closed))
            .setPaddingDip(16, 7, 16, 3));
      } else {
        result.add(new UIBMultiColumnText.Params(context)
            .setTextLeft(RETimeFormatter.getDayFullName(context, RETimeFormatter.Timestamp.fromDayOfWeek(dayOfWeek)), null, Integer.valueOf(1),
                null, Integer.valueOf(14))
            .setPaddingDip(16, 7, 16, 3));

        for (int k = 0; k < items.size(); k++) {
          CampusPOIScheduleItem item = items.get(k);
          String startEndTimeString = formatStartEndTimes(context, item);

          result.add(new UIBMultiColumnText.Params(context)
              .setPaddingDip(16, 0)
              .setTextLeftWithSize(item.name, Integer.valueOf(14))
              .setTextRight(startEndTimeString));
        }
      }
    }
    return result;
  }

  /**
   * List-row params for a location. The image comes from the POI's URL for the category; without
   * one it falls back to a tinted pin drawable, or to an empty URL if that drawable can't be
   * loaded.
   */
  @NonNull
  public static UIBPOIListItem.Params createSummaryView(@NonNull Context context, @NonNull CampusPOICategory category, @NonNull CampusPOI poi,
      int currentDayOfWeek, @Nullable ActionClickListener onClickAction) {
    OLLLoadableImage image;
    String imageUrl = poi.getImageUrl(category);
    if (imageUrl == null) {
      Drawable drawable = ContextCompat.getDrawable(context, R.drawable.ic_location_pin_lite);
      if (drawable == null) {
        image = new OLLLoadableImage("");
      } else {
        DrawableCompat.setTint(drawable, ContextCompat.getColor(context, R.color.event_date_text_color));
        image = new OLLLoadableImage(drawable);
      }
    } else {
      image = new OLLLoadableImage(imageUrl);
    }

    // Computed once and reused, so the status text and the status color always describe the same
    // state; a null color gives a null text id.
    Integer statusColorResId = getStatusColorResId(poi.schedule, currentDayOfWeek, getCurrentTimeOfDaySeconds());

    Tuple2<String, String> scheduleStatus = getStatusTitleAndDescriptionsForList(context, poi.schedule, currentDayOfWeek,
        getCurrentTimeOfDaySeconds());

    return new UIBPOIListItem.Params(context)
        .setImage(image)
        .setScheduleTitle(scheduleStatus.get1())
        .setScheduleDescription(scheduleStatus.get2())
        .setScheduleStatusTextResId(getStatusTextResId(statusColorResId)).setScheduleStatusColorResId(statusColorResId)
        .setTitleText(poi.name)
        .setDescriptionText(poi.short_name)
        .setNoteText(category.name)
        .setOnClickAction(onClickAction);
  }

  /**
   * Formats only the end time as an until-string, used when an overnight slot from the previous
   * day is still running.
   */
  @NonNull
  private static String formatOvernightEndTime(@NonNull Context context, @NonNull CampusPOIScheduleItem lastOpenItem) {
    GregorianCalendar gc = new GregorianCalendar();

    // Splits seconds since midnight into hours and minutes; for example, end_time 7200 gives 2 h 0
    // min, which shows as 2:00.
    int endHour = lastOpenItem.end_time / 3600;
    gc.set(Calendar.HOUR_OF_DAY, endHour);
    int endMinute = (lastOpenItem.end_time - endHour * 3600) / 60;
    gc.set(Calendar.MINUTE, endMinute);

    String timeString = RETimeFormatter.timeOfDayToString(context, RETimeFormatter.Timestamp.fromCalendar(gc));

    return context.getString(R.string.until_x_time, timeString);
  }

  /**
   * Renders an item as start - end. The start and end fields share one calendar, and each value is
   * read before the next overwrite. For example, start_time 30600 gives 8 h and (30600 − 28800) /
   * 60 = 30 min.
   */
  @NonNull
  private static String formatStartEndTimes(@NonNull Context context, @NonNull CampusPOIScheduleItem item) {

    // start time
    GregorianCalendar gc = new GregorianCalendar();

    int startHour = item.start_time / 3600;
    gc.set(Calendar.HOUR_OF_DAY, startHour);
    int startMinute = (item.start_time - startHour * 3600) / 60;
    gc.set(Calendar.MINUTE, startMinute);

    String startTimeString = RETimeFormatter.timeOfDayToString(context, RETimeFormatter.Timestamp.fromCalendar(gc));

    // end time
    int endHour = item.end_time / 3600;
    gc.set(Calendar.HOUR_OF_DAY, endHour);
    int endMinute = (item.end_time - endHour * 3600) / 60;
    gc.set(Calendar.MINUTE, endMinute);

    String endTimeString = RETimeFormatter.timeOfDayToString(context, RETimeFormatter.Timestamp.fromCalendar(gc));

    return startTimeString + " - " + endTimeString;
  }

  /**
   * Returns the current wall-clock time in seconds since midnight at minute resolution; at 14:30
   * it gives 14·3600 + 30·60 = 52200. The × 1000 and ÷ 1000 cancel each other out.
   */
  private static long getCurrentTimeOfDaySeconds() {
    GregorianCalendar gc = new GregorianCalendar();
    int hrs = gc.get(Calendar.HOUR_OF_DAY);
    int min = gc.get(Calendar.MINUTE);

    return (hrs * 60 * 60) * 1000L / 1000L + (min * 60);
  }

  /**
   * Picks the item with the smallest start_time, starting from firstItem; because the test is
   * strict, the earlier item in list order wins a tie.
   */
  @NonNull
  private static CampusPOIScheduleItem getEarliestOpenScheduleItem(@NonNull List<CampusPOIScheduleItem> items, @NonNull CampusPOIScheduleItem firstItem) {
    CampusPOIScheduleItem earliestStartItem = firstItem;
    for (CampusPOIScheduleItem item : items) {
      if (item.start_time < earliestStartItem.start_time) {
        earliestStartItem = item;
      }
    }
    return earliestStartItem;
  }

  /**
   * Picks the item with the largest end_time, starting from firstItem; a tie keeps the earlier
   * item.
   */
  @NonNull
  private static CampusPOIScheduleItem getLatestOpenScheduleItem(@NonNull List<CampusPOIScheduleItem> items, @NonNull CampusPOIScheduleItem firstItem) {
    CampusPOIScheduleItem latestEndItem = firstItem;
    for (CampusPOIScheduleItem item : items) {
      if (item.end_time > latestEndItem.end_time) {
        latestEndItem = item;
      }
    }
    return latestEndItem;
  }

  /**
   * Returns the item starting soonest strictly after currentTimeOfDay, or null if nothing starts
   * later today.
   */
  @Nullable
  private static CampusPOIScheduleItem getNextOpenScheduleItem(@NonNull List<CampusPOIScheduleItem> items, long currentTimeOfDay) {

    CampusPOIScheduleItem earliestUpcomingItem = null;
    for (CampusPOIScheduleItem item : items) {
      if (item.start_time > currentTimeOfDay) {
        if (earliestUpcomingItem == null || item.start_time < earliestUpcomingItem.start_time) {
          earliestUpcomingItem = item;
        }
      }
    }

    return earliestUpcomingItem;
  }

  @NonNull
  private static List<CampusPOIScheduleItem> getOpenScheduleItems(@NonNull List<CampusPOIScheduleItem> items, long currentTimeOfDay) {
    List<CampusPOIScheduleItem> result = new ArrayList<>();

    if (items.isEmpty()) {
      return result;
    }

    for (CampusPOIScheduleItem item : items) {
      if (item.start_time <= currentTimeOfDay) {
        if (item.isOvernight() || item.end_time >= currentTimeOfDay) {
          result.add(item);
        }
      }
    }
    return result;
  }

  @NonNull
  private static List<CampusPOIScheduleItem> getPreviousDayOvernightOpenScheduleItems(@NonNull List<CampusPOIScheduleItem> previousDayOvernightItems,
      long currentTimeOfDay) {
    List<CampusPOIScheduleItem> result = new ArrayList<>();

    if (previousDayOvernightItems.isEmpty()) {
      return result;
    }

    for (CampusPOIScheduleItem item : previousDayOvernightItems) {
      if (currentTimeOfDay <= item.end_time) {
        result.add(item);
      }
    }

    return result;
  }

  @NonNull
  private static List<CampusPOIScheduleItem> getPreviousDayOvernightScheduleItems(@NonNull List<CampusPOISchedule> schedule, int currentDayOfWeekGregorianCode) {
    int previousDayOfWeekGregorianCode = Utils.getGregorianPreviousDayOfWeek(currentDayOfWeekGregorianCode);
    List<CampusPOIScheduleItem> result = new ArrayList<>();

    if (schedule.isEmpty()) {
      return result;
    }

    for (CampusPOISchedule poiSchedule : schedule) {
      int gregorianDay = UserEvent.getGregorianCodeFromDayCode(poiSchedule.day);
      if (gregorianDay == previousDayOfWeekGregorianCode) {
        for (CampusPOIScheduleItem item : poiSchedule.items) {
          if (item.isOvernight()) {
            result.add(item);
          }
        }
      }
    }

    return result;
  }

  @NonNull
  private static List<CampusPOIScheduleItem> getScheduleItems(@NonNull List<CampusPOISchedule> schedule, int dayOfWeek) {
    List<CampusPOIScheduleItem> items = new ArrayList<>();

    if (schedule.isEmpty()) {
      return items;
    }

    for (CampusPOISchedule poiSchedule : schedule) {
      int gregorianDay = UserEvent.getGregorianCodeFromDayCode(poiSchedule.day);
      if (gregorianDay == dayOfWeek) {
        items.addAll(poiSchedule.items);
      }
    }
    return items;
  }

  @NonNull
  private static List<CampusPOIScheduleItem> getSoonScheduleItems(@NonNull List<CampusPOIScheduleItem> items, long currentTimeOfDay) {
    List<CampusPOIScheduleItem> result = new ArrayList<>();

    if (items.isEmpty()) {
      return result;
    }

    long thirtyMinutesSeconds = 30 * 60;
    long threshold = currentTimeOfDay + thirtyMinutesSeconds;

    for (CampusPOIScheduleItem item : items) {
      if (currentTimeOfDay < item.start_time && threshold >= item.start_time) {
        result.add(item);
      }
    }

    return result;
  }

  @ColorRes
  @Nullable
  public static Integer getStatusColorResId(@NonNull List<CampusPOISchedule> schedule, int currentDayOfWeekGregorianCode, long currentTimeOfDay) {
    if (schedule.isEmpty()) {
      return null;
    }

    List<CampusPOIScheduleItem> todaysItems = getScheduleItems(schedule, currentDayOfWeekGregorianCode);

    List<CampusPOIScheduleItem> todaysOpenItems = getOpenScheduleItems(todaysItems, currentTimeOfDay);

    // check previous overnight items
    if (todaysOpenItems.isEmpty()) {
      List<CampusPOIScheduleItem> previousDayOvernightItems = getPreviousDayOvernightScheduleItems(schedule, currentDayOfWeekGregorianCode);
      List<CampusPOIScheduleItem> previousDayOvernightOpenItems = getPreviousDayOvernightOpenScheduleItems(previousDayOvernightItems,
          currentTimeOfDay);

      todaysOpenItems.addAll(previousDayOvernightOpenItems);
    }

    if (todaysOpenItems.isEmpty()) {
      // check "opening soon"

      List<CampusPOIScheduleItem> todaysComingSoonItems = getSoonScheduleItems(todaysItems, currentTimeOfDay);

      if (todaysComingSoonItems.isEmpty()) {
        return R.color.locations_poi_closed;
      } else {
        return R.color.locations_poi_opem_soon;
      }
    } else {
      return R.color.locations_poi_open;
    }
  }

  @Nullable
  @StringRes
  private static Integer getStatusTextResId(@ColorRes @Nullable Integer statusColorResId) {
    if (statusColorResId == null) {
      return null;
    }

    if (statusColorResId.intValue() == R.color.locations_poi_open) {
      return R.string.location_status_open;
    } else if (statusColorResId.intValue() == R.color.locations_poi_opem_soon) {
      return R.string.location_status_opening_soon;
    } else {
      return R.string.location_status_closed;
    } // closed
  }

  @NonNull
  public static Tuple2<String, String> getStatusTitleAndDescriptionsForList(@NonNull Context context, @NonNull List<CampusPOISchedule> schedule,
      int currentDayOfWeekGregorianCode, long currentTimeOfDay) {

    Tuple2<String, String> result = new Tuple2<>(null, null);

    if (schedule.isEmpty()) {
      return result;
    }

    List<CampusPOIScheduleItem> todaysItems = getScheduleItems(schedule, currentDayOfWeekGregorianCode);

    List<CampusPOIScheduleItem> todaysOpenItems = getOpenScheduleItems(todaysItems, currentTimeOfDay);

    // check previous overnight items
    if (todaysOpenItems.isEmpty()) {
      List<CampusPOIScheduleItem> previousDayOvernightItems = getPreviousDayOvernightScheduleItems(schedule, currentDayOfWeekGregorianCode);
      List<CampusPOIScheduleItem> previousDayOvernightOpenItems = getPreviousDayOvernightOpenScheduleItems(previousDayOvernightItems,
          currentTimeOfDay);

      // A still-running overnight slot from yesterday takes priority and is shown as an
      // until-time; the first such item in schedule order is used.
      if (!previousDayOvernightOpenItems.isEmpty()) {
        CampusPOIScheduleItem closestOpenItem = previousDayOvernightOpenItems.get(0);
        String timeString = formatOvernightEndTime(context, closestOpenItem);
        result.set2(timeString);

        return result;
      }
    }

    if (todaysOpenItems.isEmpty()) {
      if (!todaysItems.isEmpty()) {
        // check "opening soon"

        List<CampusPOIScheduleItem> soonItems = getSoonScheduleItems(todaysItems, currentTimeOfDay);

        if (!soonItems.isEmpty()) {
          CampusPOIScheduleItem closestOpenItem = soonItems.get(0);

          String startEndTimeString = formatStartEndTimes(context, closestOpenItem);
          result.set2(startEndTimeString);
          return result;
        }

        // No slot opens within thirty minutes, so the row shows the next slot later today if there
        // is one.
        CampusPOIScheduleItem closestSoonItem = getNextOpenScheduleItem(todaysItems, currentTimeOfDay);
        if (closestSoonItem != null) {
          String startEndTimeString = formatStartEndTimes(context, closestSoonItem);
          result.set2(startEndTimeString);
          return result;
        }
      }

      // check following days: tomorrow, then the rest of the week

      for (int i = 0; i < 7; i++) {
        int nextDayOfWeekGregorianCode = Utils.getGregorianNextDayOfWeek(currentDayOfWeekGregorianCode);
        currentDayOfWeekGregorianCode = nextDayOfWeekGregorianCode;
        List<CampusPOIScheduleItem> nextDayItems = getScheduleItems(schedule, nextDayOfWeekGregorianCode);

        if (nextDayItems.isEmpty()) {
          continue;
        }

        CampusPOIScheduleItem earliestFirstItem = nextDayItems.get(0);
        CampusPOIScheduleItem closestOpenItem = getEarliestOpenScheduleItem(nextDayItems, earliestFirstItem);

        String dayOfWeekString;
        if (i == 0) {
          dayOfWeekString = context.getString(R.string.tomorrow);
        } else {
          dayOfWeekString = RETimeFormatter.getDayFullName(context, RETimeFormatter.Timestamp.fromDayOfWeek(nextDayOfWeekGregorianCode));
        }

        result.set1(dayOfWeekString);

        String startEndTimeString = formatStartEndTimes(context, closestOpenItem);
        result.set2(startEndTimeString);

        return result;
      }

      // closed
      result.set2(context.getString(R.string.location_status_closed));

      return result;
    } else {
      // Today has an open slot: the first one in schedule order is shown, with no title.
      CampusPOIScheduleItem closestOpenItem = todaysOpenItems.get(0);

      String timeString = formatStartEndTimes(context, closestOpenItem);
      result.set2(timeString);

      return result;
    }
  }

  @NonNull
  public static Tuple2<String, String> getStatusTitleAndDescriptionsForSingleDayView(@NonNull Context context, @NonNull List<CampusPOISchedule> schedule,
      int currentDayOfWeekGregorianCode, long currentTimeOfDay) {

    Tuple2<String, String> result = new Tuple2<>(null, null);

    if (schedule.isEmpty()) {
      return result;
    }

    List<CampusPOIScheduleItem> todaysItems = getScheduleItems(schedule, currentDayOfWeekGregorianCode);

    List<CampusPOIScheduleItem> todaysOpenItems = getOpenScheduleItems(todaysItems, currentTimeOfDay);

    if (todaysOpenItems.isEmpty()) {
      // check previous overnight items
      List<CampusPOIScheduleItem> previousDayOvernightItems = getPreviousDayOvernightScheduleItems(schedule, currentDayOfWeekGregorianCode);

      // If there is neither a schedule for today nor a previous-night overnight item, the row is
      // simply the day name and closed.
      if (!previousDayOvernightItems.isEmpty() || !todaysItems.isEmpty()) {

        List<CampusPOIScheduleItem> previousDayOvernightOpenItems = getPreviousDayOvernightOpenScheduleItems(previousDayOvernightItems, currentTimeOfDay);

        if (!previousDayOvernightOpenItems.isEmpty()) {
          CampusPOIScheduleItem closestOpenItem = previousDayOvernightOpenItems.get(0);
          int previousDayOfWeek = Utils.getGregorianPreviousDayOfWeek(currentDayOfWeekGregorianCode);
          // Labels the slot against the previous day's code and items, because the running slot
          // belongs to that day.
          result.set1(getTimeSlotLabel(context, previousDayOfWeek, getScheduleItems(schedule, previousDayOfWeek), closestOpenItem));

          String startEndTimeString = formatStartEndTimes(context, closestOpenItem);
          result.set2(startEndTimeString);

          return result;
        } else { // closed -> check "opening soon", "next upcoming", "latest closed"

          // check "opening soon"
          List<CampusPOIScheduleItem> soonTodayOpenItems = getSoonScheduleItems(todaysItems, currentTimeOfDay);

          if (!soonTodayOpenItems.isEmpty()) {
            CampusPOIScheduleItem closestOpeningSoonItem = soonTodayOpenItems.get(0);
            result.set1(getTimeSlotLabel(context, currentDayOfWeekGregorianCode, todaysItems, closestOpeningSoonItem));

            String startEndTimeString = formatStartEndTimes(context, closestOpeningSoonItem);
            result.set2(startEndTimeString);

            return result;
          } else {
            // check "next upcoming"
            if (!todaysItems.isEmpty()) {
              CampusPOIScheduleItem nextUpcomingItem;
              // Once every slot has ended, the last-closing slot is shown; otherwise the next slot
              // still to come is shown, and if none is found the first item is used.
              if (isClosedForTheDay(todaysItems, currentTimeOfDay)) {
                // check "latest closed"
                CampusPOIScheduleItem lastCloseTimeItem = getLatestOpenScheduleItem(todaysItems, todaysItems.get(0));
                nextUpcomingItem = lastCloseTimeItem;
              } else {
                nextUpcomingItem = getNextOpenScheduleItem(todaysItems, currentTimeOfDay);
                if (nextUpcomingItem == null) {
                  nextUpcomingItem = todaysItems.get(0); // first item
                }
              }

              result.set1(getTimeSlotLabel(context, currentDayOfWeekGregorianCode, todaysItems, nextUpcomingItem));

              String startEndTimeString = formatStartEndTimes(context, nextUpcomingItem);
              result.set2(startEndTimeString);

              return result;
            } else {
              // no items today
              String dayOfWeekString = RETimeFormatter.getDayFullName(context, RETimeFormatter.Timestamp.fromDayOfWeek(currentDayOfWeekGregorianCode));
              result.set1(dayOfWeekString); // title
              result.set2(context.getString(R.string.location_status_closed)); // description

              return result;
            }
          }
        }

      } else {
        String dayOfWeekString = RETimeFormatter.getDayFullName(context, RETimeFormatter.Timestamp.fromDayOfWeek(currentDayOfWeekGregorianCode));
        result.set1(dayOfWeekString); // title
        result.set2(context.getString(R.string.location_status_closed)); // description

        return result;
      }

    } else {
      CampusPOIScheduleItem closestOpenItem = todaysOpenItems.get(0);
      result.set1(getTimeSlotLabel(context, currentDayOfWeekGregorianCode, todaysItems, closestOpenItem));

      String startEndTimeString = formatStartEndTimes(context, closestOpenItem);
      result.set2(startEndTimeString);

      return result;
    }
  }

  /**
   * Uses the day name only when the slot is unnamed and the day has at most one item. Otherwise it
   * returns the item's name, which can be empty when several unnamed items exist.
   */
  private static String getTimeSlotLabel(@NonNull Context context, int dayCode, @NonNull List<CampusPOIScheduleItem> todaysPoiDetails, @NonNull CampusPOIScheduleItem closestOpenItem) {
    if (Utils.isStringNullOrEmpty(closestOpenItem.name) && todaysPoiDetails.size() <= 1) {
      return RETimeFormatter.getDayFullName(context, RETimeFormatter.Timestamp.fromDayOfWeek(dayCode));
    } else {
      return closestOpenItem.name;
    }
  }

  /**
   * Closed for the day means no item is overnight and every end_time is at or before now; an empty
   * list counts as closed.
   */
  private static boolean isClosedForTheDay(@NonNull List<CampusPOIScheduleItem> items, long currentTimeOfDay) {
    for (CampusPOIScheduleItem item : items) {
      if (item.isOvernight() || item.end_time > currentTimeOfDay) {
        return false;
      }
    }
    return true;
  }

  @Override
  protected void applyParams(@NonNull Params params) {
    internalUIBlock.clearContent();

    MainController mainController = MainController.fromContext(context);
    if (mainController != null) {
      List<CampusPOISchedule> schedule = params.campusPOI.schedule;
      if (!schedule.isEmpty()) {

        MainActivity mainActivity = mainController.getActivity();

        int currentDayOfWeekGregorianValue = mainController.getModel().getClock().getCurrentCalendar().get(Calendar.DAY_OF_WEEK);

        // Schedule time UI
        UIBMultiColumnText.Params paramsDetailHoursHeaderView = createDetailHoursHeaderView(mainActivity, isExpanded ? R.string.see_less : R.string.see_all);
        // The header, the single-day row and the week rows are all captured here so the click
        // handler can toggle them without rebuilding the container.
        UIBMultiColumnText uibDetailHoursHeader = internalUIBlock.addUIBlockItem(mainActivity, paramsDetailHoursHeaderView);

        final UIBMultiColumnText uibDetailSingleDay = internalUIBlock.addUIBlockItem(mainActivity,
            createDetailSingleDayView(mainActivity, schedule, currentDayOfWeekGregorianValue));
        uibDetailSingleDay.setVisible(!isExpanded);

        List<UIBMultiColumnText.Params> paramsDetailWeekViewList = createDetailWeekView(mainActivity, schedule);
        final List<UIBMultiColumnText> uibWeekViewList = new ArrayList<>();
        for (UIBMultiColumnText.Params p : paramsDetailWeekViewList) {
          UIBMultiColumnText uub = internalUIBlock.addUIBlockItem(mainActivity, p);
          uub.setVisible(isExpanded);
          uibWeekViewList.add(uub);
        }

        // A zero-padding empty row followed by a separator closes the block.
        internalUIBlock.addUIBlockItem(mainActivity, new UIBMultiColumnText.Params(mainActivity)
            .setPaddingDip(0));
        internalUIBlock.addUIBlockItem(mainActivity, new UIBHorizontalSeparator.Params(mainActivity));

        // OnClick action: toggles between the single day and the whole week
        uibDetailHoursHeader.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
          @Override
          public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
            // Flipping the field before updating the views keeps the header label, the single-day
            // row and the week rows consistent with one another.
            isExpanded = !isExpanded;
            uibDetailSingleDay.setVisible(!isExpanded);

            UIBMultiColumnText.Params paramsDetailHoursHeaderView = createDetailHoursHeaderView(mainActivity, isExpanded ? R.string.see_less : R.string.see_all);
            // The header gets brand-new params, so this listener is passed along with them to keep
            // the toggle working on later clicks.
            paramsDetailHoursHeaderView.setOnClickAction(this);
            uibDetailHoursHeader.setParams(paramsDetailHoursHeaderView);

            for (UIBMultiColumnText uib : uibWeekViewList) {
              uib.setVisible(isExpanded);
            }

            // Reports expand or collapse as the analytics action according to the new state.
            clickCallback.completeWithEvent(isExpanded ? OLLAAppAction.LOCATIONS_HOURS_EXPAND : OLLAAppAction.LOCATIONS_HOURS_COLLAPSE);
          }
        });
      }
    }
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.component_ui_block_campus_poi_schedule;
  }

  @Override
  protected void initView(View v) {
    // The layout's root is the container itself; applyParams depends on this cast having run
    // first.
    internalUIBlock = (UIBlocksContainer) v;
  }
}
