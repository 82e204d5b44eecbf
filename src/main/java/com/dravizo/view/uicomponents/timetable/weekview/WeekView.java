package com.dravizo.view.uicomponents.timetable.weekview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewAdapter.TimeSlot;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint ("ClickableViewAccessibility")
public class WeekView extends FrameLayout {



	private final static double INITIALLY_SELECTED_HOUR = 7;



	/*
	 * Components
	 */
	private BiDirectionScrollView biDirectionScrollView;
	private FrameLayout specialEventsContainer;

	/*
	 * Resources
	 */
	private WeekViewResources res;

	private final Map<RectF, TimeSlot> coordToTimeslotsMap = new HashMap<>();
	private final Map<RectF, Day> coordToDayHeadersMap = new HashMap<>();
	private final Map<Integer, List<List<Tuple2<TimeSlot, Integer>>>> tsColumnSplitCacheMap = new HashMap<>();

	@Nullable
	private WeekViewAdapter adapter = null;



	/*
	 * Listeners
	 */
	private WeekViewListener listener;

	/*
	 * Keep track of currently and last selected UI elements, and when press started
	 */
	private RectF lastClickedRectangle; // rectangle selected after last touch up event, if any
	private int currentDayIndex = 0; // day at which user is currently
	private int currentMinuteIndex = 0; // minute at which user is currently
	private Integer pressStartX = null, pressStartY = null;
	private long lastTouchEventTimeMillis = 0; // used to delay pressed background switches

	// special event list views removed from the header, kept for reuse
	private final List<ListView> recyclableDayHeaderListViews = new ArrayList<>();




	public WeekView (Context context) {
		super (context);
		initComponents ();
	}

	public WeekView (Context context, AttributeSet attrs) {
		super (context, attrs);
		initComponents ();
	}

	public WeekView (Context context, AttributeSet attrs, int defStyleAttr) {
		super (context, attrs, defStyleAttr);
		initComponents ();
	}

	private void initComponents () {



		/*
		 * First setup main scroll view
		 */
		biDirectionScrollView = new BiDirectionScrollView (this.getContext ()) {

			/**
			 * Creates a separation of the provided timeslots objects into columns (so it prevents overlaps).
			 * Each timeslot is paired with the number of columns its day width is split into ((timeslot, #columns)).
			 */
			private List<List<Tuple2<TimeSlot, Integer>>> computeTSColumnsSplit (int dayIndex) {

				synchronized (tsColumnSplitCacheMap) {
					List<List<Tuple2<TimeSlot, Integer>>> cachedSplit = tsColumnSplitCacheMap.get (dayIndex);
					// An empty cached split is treated as a miss and recomputed, so a day with no
					// timeslots is rebuilt on every draw rather than served from the cache.
					if (cachedSplit != null && !cachedSplit.isEmpty ()) {
						return cachedSplit;
					}
				}

				List<List<Tuple2<TimeSlot, Integer>>> columnsSplit = new ArrayList<> ();

				// With no adapter every day yields an empty split, which keeps the drawing loop
				// running without data.
				List<TimeSlot> daytimeslots = adapter == null ? new ArrayList<TimeSlot> () : adapter.getTimeSlotsForDay (dayIndex);
				for (TimeSlot ts : daytimeslots) {
					List<Tuple2<TimeSlot, Integer>> slot = null;
					// try to find a column at which this ts does not overlap with an existing ts
					search_column: for (List<Tuple2<TimeSlot, Integer>> colTimeslotWithColIndex : columnsSplit) {

						for (Tuple2<TimeSlot, Integer> colTs : colTimeslotWithColIndex) {
							if (ts.intersects (colTs.get1 ())) {
								continue search_column;
							}
						}

						/*
						 * No intersecting timeslot has been encountered in this column.
						 * So this column, column at the iteration index, is suitable for the current timeslot.
						 */
						slot = colTimeslotWithColIndex;
						break;
					}

					if (slot == null) {
						// no column encountered at which ts does not intersect
						// create a new column with index the number of columns
						slot = new ArrayList<> ();
						columnsSplit.add (slot);
					}
					// A slot starts with a null column count; the cleanup pass below fills it in.
					// Slots are placed greedily in the first column where they overlap nothing, so
					// the column count equals the largest number of slots that must sit side by
					// side in one cluster.
					slot.add (new Tuple2<> (ts, null));
				}

				/*
				 * Cleanup
				 * for each column, in reverse order, going from right to left, fix the number of columns
				 * each timeslot is split into.
				 */
				for (int i = columnsSplit.size () - 1; i >= 0; --i) {

					/*
					 * For each timeslot in this column, any timeslot at the left which has no column count yet
					 * and overlaps with it gets the same column count.
					 */
					for (Tuple2<TimeSlot, Integer> valAtIndex : columnsSplit.get (i)) {

						// Only a slot not yet reached by a slot further right falls back to its
						// own column index plus one.
						if (valAtIndex.get2 () == null) {
							// default setting: as many columns as up to its current column
							valAtIndex.set2 (i + 1);
						}

						int colNum = i - 1;
						while (colNum >= 0) {
							/*
							 * Check if any value intersect in this column.
							 */
							for (Tuple2<TimeSlot, Integer> ts2 : columnsSplit.get (colNum)) {
								TimeSlot tss = ts2.get1 ();
								if (tss != null) {
									// A slot that already has a count keeps it, so the widest
									// overlapping cluster seen first wins.
									if (ts2.get2 () == null) {
										// found a possible candidate
										// check if intersects
										if (tss.intersects (valAtIndex.get1 ())) {
											/*
											 * Both intersect, so the timeslot at the left
											 * is split into the same number of columns
											 */
											ts2.set2 (i + 1);
										}
									}
								}
							}

							--colNum;
						}
					}
				}

				// The result is cached per day index until clearCache is called; the cached lists
				// hold the same Tuple2 objects that the cleanup pass mutated.
				tsColumnSplitCacheMap.put (dayIndex, columnsSplit);
				return columnsSplit;
			}


			/**
			 * Response to pressing on timeslots
			 */
			private void drawPressedUIElements (Canvas canvas, float gridBeginXCoord) {

				long currentTimeMillis = System.currentTimeMillis ();
				// Right after a tap lands on a timeslot, the pressed background stays visible for
				// the switch delay, and postInvalidate keeps redrawing until that delay passes.
				if (lastClickedRectangle != null && currentTimeMillis - lastTouchEventTimeMillis < res.getPressedBackgroundSwitchDelay ()) {

					Paint pressedRRectPaint = new Paint ();
					pressedRRectPaint.setColor (res.getTimeSlotPressedBackgroundColor ());
					float timeslotTopMin = 0;
					for (RectF dayHeaderRect : coordToDayHeadersMap.keySet ()) {

						// Find day header rectangle which would prevent our timeslot from drawing over it
						if (RectF.intersects (dayHeaderRect, lastClickedRectangle)) {
							// timeslot top cannot be at a lesser value than day header ending y-coorinate
							timeslotTopMin = dayHeaderRect.bottom;
						}
					}

					// Prevent edge cases where pressed background can leak into "columns"/timeslots splits where it can appear
					canvas.clipRect (gridBeginXCoord, timeslotTopMin, lastClickedRectangle.right, lastClickedRectangle.bottom);

					// no interruption of a scroll, no move, so it means there is a pressed timeslot. draw it
					canvas.drawRoundRect (lastClickedRectangle,
							res.getTimeSlotRoundRectRadius (), res.getTimeSlotRoundRectRadius (), pressedRRectPaint);

					postInvalidate ();

				} else if (pressStartX != null && pressStartY != null) {

					RectF selectedHeaderRect = getDayHeaderRectangle (pressStartX, pressStartY);
					if (selectedHeaderRect == null) {
						RectF selectedTimeslotRect = getTimeslotRectangle (pressStartX, pressStartY);
						if (selectedTimeslotRect == null) {
							// No day header, no timeslot selected. Do not draw anything
							return;
						}

						// While a finger is down, the pressed look only appears once the switch
						// delay has passed since touch down. A scroll in that time clears
						// pressStart, so a drag never flashes a slot as pressed.
						if (currentTimeMillis - lastTouchEventTimeMillis >= res.getPressedBackgroundSwitchDelay ()) {
							/**
							 * No scroll, draw this timeslot as pressed
							 */
							Paint pressedRRectPaint = new Paint ();
							pressedRRectPaint.setColor (res.getTimeSlotPressedBackgroundColor ());

							float timeslotTopMin = 0;
							for (RectF dayHeaderRect : coordToDayHeadersMap.keySet ()) {

								// Find day header rectangle which would prevent our timeslot from drawing over it
								if (RectF.intersects (dayHeaderRect, selectedTimeslotRect)) {
									// timeslot top cannot be at a lesser value than day header ending y-coorinate
									timeslotTopMin = dayHeaderRect.bottom;
								}
							}

							// Prevent edge cases where pressed background can leak into "columns"/timeslots splits where it can appear
							canvas.clipRect (gridBeginXCoord, timeslotTopMin, selectedTimeslotRect.right, selectedTimeslotRect.bottom);

							// no interruption of a scroll, no move, so it means there is a pressed timeslot. draw it
							canvas.drawRoundRect (selectedTimeslotRect,
									res.getTimeSlotRoundRectRadius (), res.getTimeSlotRoundRectRadius (), pressedRRectPaint);
							return;
						}
					} else {
						if (currentTimeMillis - lastTouchEventTimeMillis >= res.getPressedBackgroundSwitchDelay ()) {
							/**
							 * No scroll, draw this day header as pressed
							 */
							Paint pressedDayHeaderPaint = new Paint ();
							pressedDayHeaderPaint.setColor (res.getDayHeaderPressedBackgroundColor ());

							canvas.drawRect (selectedHeaderRect, pressedDayHeaderPaint);
							return;
						}
					}

					// Reached while the delay has not yet elapsed; the redraw keeps polling until
					// it has.
					postInvalidate ();
				}
			}


			private void fireScrollEvents () {

				if (listener == null) {
					return;
				}

				int newDayIndex = getCurrentDayIndex ();
				// The listener is only told about day changes. The minute index is tracked but
				// never reported.
				if (currentDayIndex != newDayIndex && listener != null) {
					currentDayIndex = newDayIndex;
					listener.currentDayIndexChanged (currentDayIndex);
				}

				int newMinuteIndex = getCurrentMinuteIndex ();
				if (currentMinuteIndex != newMinuteIndex && listener != null) {
					currentMinuteIndex = newMinuteIndex;
				}
			}

			/**
			 * Returns the rectangle represented which corresponds to the given coordinates or null if none
			 */
			private RectF getDayHeaderRectangle (final int x, final int y) {
				int xCoord = this.getScrollX () + x;
				// Touch coordinates are shifted by the scroll offset and by the special-events
				// header height, because draw translated the canvas down by that height before
				// registering the rectangles.
				int yCoord = (int) (this.getScrollY () + y - res.getSpecialEventsHeaderHeight ());

				for (RectF dayHeaderCoords : coordToDayHeadersMap.keySet ()) {
					if (dayHeaderCoords.contains (xCoord, yCoord)) {
						return dayHeaderCoords;
					}
				}
				return null;
			}

			/**
			 * Returns the rectangle represented which corresponds to the given coordinates or null if none
			 */
			private RectF getTimeslotRectangle (final int x, final int y) {
				int xCoord = this.getScrollX () + x;
				int yCoord = (int) (this.getScrollY () + y - res.getSpecialEventsHeaderHeight ());

				for (RectF timeslotCoords : coordToTimeslotsMap.keySet ()) {
					if (timeslotCoords.contains (xCoord, yCoord)) {
						return timeslotCoords;
					}
				}
				return null;
			}



			@SuppressLint ("MissingSuperCall")
			@Override
			public void draw (final Canvas canvas) {
				// The special events header is laid out from the current scroll before drawing, so
				// the header lists follow horizontal scrolling.
				updateSpecialEventsHeaders ();
				// Hit-test maps are rebuilt on every draw from what is drawn, so touch lookups
				// only ever match rectangles that are currently visible.
				coordToDayHeadersMap.clear ();
				coordToTimeslotsMap.clear ();

				float hourLabelsWidth = res.getHourLabelsWidth ();
				float eventsHeaderHeight = res.getSpecialEventsHeaderHeight ();
				float halfGridTotalHeight = res.getDayHeaderTotalHeight (); // total height of the day headers
				float neededOffset = AndroidUtils.dipToPixels (getContext (), 8f);
				float gridBeginXCoord = this.getScrollX () + hourLabelsWidth;
				// Everything below is drawn in scrolled content coordinates after translating by
				// the header height. gridTopYCoord is the scroll offset expressed in that
				// translated frame.
				float gridTopYCoord = this.getScrollY () - eventsHeaderHeight;


				canvas.translate (0, eventsHeaderHeight);

				double hourHeight = res.getHourHeight ();
				// These are the first and last fractional hours visible below the day headers.
				// Example: scrollY 300, header 100, hourHeight 100 gives a start of 2.0.
				double startSelectedHour = Math.max (0, gridTopYCoord / hourHeight);
				double endSelectedHour = startSelectedHour + (this.getHeight () - res.getDayHeaderTotalHeight ()) / hourHeight;


				TextPaint textPaint = new TextPaint ();
				textPaint.setFlags (Paint.ANTI_ALIAS_FLAG);
				textPaint.setTypeface (Fonts.getRegularTF (this.getContext ()));
				textPaint.setTextSize (res.getHourLabelTextSize ());



				/*
				 * First draw faded-out background
				 * Faded out is displayed for the hours before the fainted background end hour
				 * and after the fainted background start hour.
				 */

				// Faded background top
				textPaint.setColor (res.getFaintedHourBackgroundColor ());
				if (res.getFaintedBackgroundEndHour () - startSelectedHour > 0) {
					canvas.drawRect (
							gridBeginXCoord,
							((float) (startSelectedHour * hourHeight)) + halfGridTotalHeight,
							gridBeginXCoord + this.getWidth () - hourLabelsWidth,
							((float) (res.getFaintedBackgroundEndHour () * hourHeight)) + halfGridTotalHeight,
							textPaint);
				}

				// draw visible background
				textPaint.setColor (res.getHourBackgroundColor ());
				float backgroundStartPosY = ((float) (Math.max (startSelectedHour, res.getFaintedBackgroundEndHour ()) * hourHeight)) + halfGridTotalHeight;
				float backgroundEndPosY = ((float) (Math.min (endSelectedHour, res.getFaintedBackgroundStartHour ()) * hourHeight)) + halfGridTotalHeight;
				if (backgroundStartPosY < backgroundEndPosY) {
					canvas.drawRect (
							gridBeginXCoord,
							backgroundStartPosY,
							gridBeginXCoord + this.getWidth () - hourLabelsWidth,
							backgroundEndPosY,
							textPaint);
				}

				// Faded background bottom
				textPaint.setColor (res.getFaintedHourBackgroundColor ());
				if (endSelectedHour - res.getFaintedBackgroundStartHour () > 0) {
					canvas.drawRect (gridBeginXCoord,
							((float) (res.getFaintedBackgroundStartHour () * hourHeight)) + halfGridTotalHeight,
							gridBeginXCoord + this.getWidth () - hourLabelsWidth,
							((float) (endSelectedHour * hourHeight)) + halfGridTotalHeight,
							textPaint);
				}








				// draw hour labels and lines
				textPaint.setColor (res.getHourLineColor ());
				textPaint.setStrokeWidth (res.getHourLineWidth ());

				canvas.drawLine (gridBeginXCoord, gridTopYCoord + halfGridTotalHeight, gridBeginXCoord, gridTopYCoord + this.getHeight (), textPaint); // draw hour text vertical sep

				// Save canvas position
				canvas.save ();
				canvas.clipRect (gridBeginXCoord - hourLabelsWidth, gridTopYCoord + halfGridTotalHeight, gridBeginXCoord + this.getWidth (), gridTopYCoord + this.getHeight ());


				// Grid lines start at the first half-hour boundary on or below the top. Example:
				// 2.3 rounds up to 2.5, a half-hour line, so alternate starts as true and no label
				// is drawn.
				double startSelectedHalfHour = Math.ceil (startSelectedHour * 2) / 2;
				boolean alternate = false;
				if ((int) startSelectedHalfHour != startSelectedHalfHour) {
					alternate = true;
				}





				// draw horizontal lines and labels (hour, half-hour)
				for (int y = (int) ((startSelectedHalfHour) * hourHeight + halfGridTotalHeight); y - gridTopYCoord < this.getHeight (); y = (int) ((startSelectedHalfHour += 0.5) * hourHeight + halfGridTotalHeight)) {

					if (alternate) {
						textPaint.setColor (res.getHalfHourLineColor ());
						textPaint.setStrokeWidth (res.getHalfHourLineWidth ());
						// do not draw text
					} else {
						textPaint.setColor (res.getHourTextColor ());
						textPaint.setStrokeWidth (res.getHourLineWidth ());

						// draw text
						String hourLabelString = TimetableResources.getHoursString (this.getContext ())[(int) (startSelectedHalfHour % 24)];
						Rect textBounds = new Rect (0, 0, 0, 0);
						textPaint.getTextBounds (hourLabelString, 0, hourLabelString.length (), textBounds);
						canvas.drawText (hourLabelString, this.getScrollX () + Math.max (0,  (hourLabelsWidth - textBounds.right) / 2), y + res.getHourLabelTextSize () / 2, textPaint);
						textPaint.setColor (res.getHourLineColor ());
					}

					canvas.drawLine (gridBeginXCoord, y, gridBeginXCoord + this.getWidth (), y, textPaint);

					alternate = !alternate;
				}

				// Restore previous canvas
				canvas.restore ();




				float dayWidth = res.getDayWidth ();
				textPaint.setStrokeWidth (res.getDayLineWidth ());
				// Starting one day before the first visible one makes the partly scrolled-off left
				// day still get drawn.
				int firstDayIndex = (int) ((gridBeginXCoord - hourLabelsWidth) / dayWidth) - 1;
				// draw timeslots and day headers
				int index = firstDayIndex;
				for (float x = firstDayIndex * dayWidth + hourLabelsWidth; x - gridBeginXCoord < this.getWidth (); x = ++index * dayWidth + hourLabelsWidth) {

					List<List<Tuple2<TimeSlot, Integer>>> columnsSplit = computeTSColumnsSplit (index);

					canvas.save ();
					// The clip top is raised by up to neededOffset, 8 dp, but only once the view
					// has scrolled past that much. Near the top it shrinks to zero, so timeslots
					// do not bleed into the header area.
					float yClip = gridTopYCoord + halfGridTotalHeight + eventsHeaderHeight - (neededOffset - Math.max (0, neededOffset - (gridTopYCoord + eventsHeaderHeight)));
					canvas.clipRect (gridBeginXCoord, yClip, gridBeginXCoord + this.getWidth (), gridTopYCoord + this.getHeight ());

					// Draw timeslots for day iteration index
					for (int i = 0; i < columnsSplit.size (); ++i) {
						for (Tuple2<TimeSlot, Integer> valAtIndex : columnsSplit.get (i)) {

							TimeSlot ts = valAtIndex.get1 ();
							if (ts == null) {
								continue;
							}

							Integer numConLines = valAtIndex.get2 ();
							if (numConLines == null) {
								continue;
							}

							float clusterWidth = dayWidth - res.getDayLineWidth () / 2;

							float colWidth = clusterWidth / numConLines;

							// Only drawn relevant time slots
							if (ts.endHour < startSelectedHour || ts.startHour > endSelectedHour) {
								continue;
							}

							// Compute cell height
							float yCoord = (float) (ts.startHour * hourHeight + halfGridTotalHeight);
							// Timeslot ends are clamped just beyond the visible area, by the
							// corner radius, so the rounded corners fall outside the viewport and
							// long slots look cut rather than rounded.
							if (yCoord < gridTopYCoord + halfGridTotalHeight - res.getTimeSlotRoundRectRadius ()) {
								yCoord = gridTopYCoord + halfGridTotalHeight - res.getTimeSlotRoundRectRadius ();
							}
							float toY = (float) (ts.endHour * hourHeight + halfGridTotalHeight);
							if (toY > this.getHeight () + gridTopYCoord + res.getTimeSlotRoundRectRadius ()) {
								toY = this.getHeight () + gridTopYCoord + res.getTimeSlotRoundRectRadius ();
							}

							// Compute cell width + number of columns
							float leftX = res.getDayLineWidth () / 2 + x + (i * colWidth);
							float rightX = leftX + colWidth;

							// The corner radius is capped at half the cell width and half the cell
							// height, so tiny cells still form valid round rects.
							int radius = (int) Math.min (Math.min (res.getTimeSlotRoundRectRadius (), (rightX - leftX) / 2), Math.min (res.getTimeSlotRoundRectRadius (), (toY - yCoord) / 2));

							textPaint.setColor (Color.WHITE);
							RectF rectangle = new RectF (leftX, yCoord, rightX, toY);

							// register coordinates
							coordToTimeslotsMap.put (rectangle, ts);

							canvas.drawRoundRect (rectangle, radius, radius, textPaint);

							// Draw actual cell
							textPaint.setColor (ts.backgroundColor);
							textPaint.setAlpha (125);
							canvas.drawRect (new RectF (leftX + 1, yCoord + 1, rightX - 1, toY - 1), textPaint);


							// Draw shaded color tab at left
							textPaint.setAlpha (255);
							canvas.drawRect (new RectF (leftX + 1, yCoord + 1, Math.min (leftX + 1 + radius, rightX - 1), toY - 1), textPaint);


							// Draw timeslot name
							if (yCoord < yClip) {
								yCoord = yClip;
							}
							if (toY > this.getHeight () + gridTopYCoord) {
								toY = this.getHeight () + gridTopYCoord;
							}

							textPaint.setColor (ts.backgroundColor);

							AndroidUtils.drawMultiLineEllipsizedText (
									canvas, textPaint,
									Math.min (leftX + 1 + radius, rightX - 1), yCoord + 1,
									rightX - 1, toY - 1,
									ts.name);
						}
					}

					canvas.restore ();



					// draw lines
					textPaint.setColor (res.getHourLineColor ());
					textPaint.setStrokeWidth (res.getHourLineWidth ());

					// draw horizontal line under current day header
					canvas.drawLine (x, gridTopYCoord + halfGridTotalHeight - 1, x + dayWidth, gridTopYCoord + halfGridTotalHeight - 1, textPaint);

					// draw day header background
					textPaint.setColor (res.getDayHeaderBackgroundColor ());
					canvas.drawRect (x + 1, gridTopYCoord, x + dayWidth - 2, gridTopYCoord + halfGridTotalHeight - 1, textPaint);

					// draw day text
					// day of month
					if (adapter == null) {
						continue;
					}
					Day day = adapter.getDay (index);
					if (adapter.isToday (index)) {
						textPaint.setColor (res.getDayHeaderTodayTextColor ());
					} else {
						textPaint.setColor (res.getDayHeaderTextColor ());
					}
					GregorianCalendar dayCal = day.getGregorianCalendar ();
					textPaint.setTypeface (Fonts.getBoldTF (this.getContext ()));
					textPaint.setTextSize (res.getDayHeaderDayNumberTextSize ());
					String dayNumString = Integer.toString (dayCal.get (Calendar.DAY_OF_MONTH));
					Rect textBounds = new Rect (0, 0, 0, 0);
					textPaint.getTextBounds (dayNumString, 0, dayNumString.length (), textBounds);
					canvas.drawText (dayNumString, x + Math.max (0, (dayWidth - textBounds.right) / 2), gridTopYCoord + res.getDayHeaderDayNumberTextSize (), textPaint);

					// day acronym
					textPaint.setTextSize (res.getDayHeaderDayNameTextSize ());
					textPaint.setTypeface (Fonts.getRegularTF (this.getContext ()));
					String dayNameString = RETimeFormatter.getDayShortName (this.getResources (), dayCal.get (Calendar.DAY_OF_WEEK));
					textPaint.getTextBounds (dayNameString, 0, dayNameString.length (), textBounds);
					canvas.drawText (dayNameString, x + Math.max (0, (dayWidth - textBounds.right) / 2), gridTopYCoord + res.getDayHeaderDayNumberTextSize () + res.getDayHeaderDayNameTextSize () + res.getDayHeaderNumberToNamePadding (), textPaint);

					// register coordinates
					coordToDayHeadersMap.put (new RectF (x, gridTopYCoord, x + dayWidth, gridTopYCoord + halfGridTotalHeight), day);
				}

				textPaint.setStrokeWidth (res.getDayLineWidth ());
				textPaint.setColor (res.getHalfHourLineColor ());
				// draw the above vertical lines
				int dIndex = firstDayIndex;
				for (float x = firstDayIndex * dayWidth + hourLabelsWidth; x - gridBeginXCoord < this.getWidth (); x = ++dIndex * dayWidth + hourLabelsWidth) {
					// The vertical line left of the hour labels only spans the header height, so
					// it does not cross the hour labels.
					canvas.drawLine (x, gridTopYCoord, x, gridTopYCoord + (x < gridBeginXCoord ? halfGridTotalHeight : this.getHeight ()), textPaint);

					if (adapter != null && adapter.isToday (dIndex)) {
						// need to draw current time line + circle over day

						double now = adapter.getCurrentHourOfDay ();
						// The current-time marker is only drawn when now falls strictly inside the
						// visible hour range.
						if (startSelectedHour < now && endSelectedHour > now) {
							canvas.save ();
							canvas.clipRect (gridBeginXCoord + 1, gridTopYCoord, gridBeginXCoord + this.getWidth (), gridTopYCoord + this.getHeight ());

							float currentTimeYCoord = (float) (now * hourHeight) + halfGridTotalHeight;
							textPaint.setColor (res.getDayHeaderTodayTextColor ());
							canvas.drawCircle (x, currentTimeYCoord, res.getTimeSlotRoundRectRadius (), textPaint);
							textPaint.setStrokeWidth (res.getDayLineWidth () * 3);
							canvas.drawLine (x, currentTimeYCoord, x + dayWidth, currentTimeYCoord , textPaint);

							textPaint.setColor (res.getHalfHourLineColor ());
							textPaint.setStrokeWidth (res.getDayLineWidth ());

							canvas.restore ();
						}
					}
				}


				// Pressed highlights are drawn last so they sit above everything; their clip is
				// never restored.
				drawPressedUIElements (canvas, gridBeginXCoord);

				fireScrollEvents ();
			}



			/**
			 * Returns the scrollable height of this view
			 */
			@Override
			protected int getScrollableHeight () {
				if (WeekView.this.adapter == null) {
					return this.getHeight ();
				}
				// The total content height is all hours plus both headers. Without an adapter it
				// equals the view height, so there is no scrolling.
				return (int) (res.getHoursNumber () * res.getHourHeight () + res.getDayHeaderTotalHeight () + res.getSpecialEventsHeaderHeight ());
			}

			/**
			 * Returns the scrollable width of this view
			 */
			@Override
			protected int getScrollableWidth () {
				if (WeekView.this.adapter == null) {
					return this.getWidth ();
				}
				return (int) (WeekView.this.adapter.getDayCount () * res.getDayWidth () + res.getHourLabelsWidth ());
			}

			@Override
			protected void onScrollChanged (int l, int t, int oldl, int oldt) {
				super.onScrollChanged (l, t, oldl, oldt);

				// Any scroll cancels the pending press, so a drag that started on a slot never
				// counts as a click.
				pressStartX = null; // cannot be pressed
				pressStartY = null;
			}

			@Override
			public boolean onTouchEvent (MotionEvent ev) {

				/*
				 * Based on the last press start x/y and of press end (press stoped),
				 * apply click action on selected element if any.
				 */
				final Integer currentPressStartX = pressStartX, currentPressStartY = pressStartY;

				if (ev.getAction () == MotionEvent.ACTION_DOWN) {

					lastClickedRectangle = null;
					lastTouchEventTimeMillis = System.currentTimeMillis ();

					pressStartX = (int) ev.getX ();
					pressStartY = (int) ev.getY ();

					this.invalidate ();
				} else if (ev.getAction () == MotionEvent.ACTION_CANCEL) {

					pressStartX = null; // cannot be pressed
					pressStartY = null;

					this.invalidate ();
				} else if (ev.getAction () == MotionEvent.ACTION_UP ) {

					if (currentPressStartX != null && currentPressStartY != null) {

						lastTouchEventTimeMillis = System.currentTimeMillis ();

						// A click resolves from where the finger went down, not where it was
						// lifted. Day headers take priority over timeslots.
						RectF clickedHeaderRectangle = getDayHeaderRectangle (currentPressStartX, currentPressStartY);
						RectF clickedRectangle = null;
						if (clickedHeaderRectangle == null) {
							clickedRectangle = getTimeslotRectangle (currentPressStartX, currentPressStartY);
							lastClickedRectangle = clickedRectangle;
						} else {
							lastClickedRectangle = null;
						}

						pressStartX = null; // cannot be pressed
						pressStartY = null;

						this.invalidate ();

						if (clickedRectangle != null) {
							final TimeSlot clickedTS = coordToTimeslotsMap.get (clickedRectangle);
							// fire the event at the end of the event queue

							Runnable timeslotRunnable = new Runnable () {
								@Override
								public void run () {
									if (clickedTS != null && adapter != null) {
										adapter.timeslotClicked (clickedTS);
									}
								}
							};

							// The click handler is posted so the pressed redraw happens before the
							// adapter reacts.
							post (timeslotRunnable);
						}

					}
				}



				return super.onTouchEvent (ev);
			}
		};
		// Without this the anonymous draw override would never be called for the ViewGroup.
		biDirectionScrollView.setWillNotDraw (false);


		// add an empty dummy view that is stretched to fill available space
		biDirectionScrollView.addView (new FrameLayout (getContext ()), -1, -1);



		/*
		 * Create special event header
		 */
		AndroidUtils.getLayoutInflaterFromContext (getContext ()).inflate (R.layout.component_weekview, WeekView.this, true);
		specialEventsContainer = (FrameLayout) findViewById (R.id.component_weekview_special_events_container);

		// The scroll view is inserted at index 0 so the inflated special events header stays drawn
		// above it.
		addView (biDirectionScrollView, 0, new FrameLayout.LayoutParams (ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));



		/*
		 * Set initial values
		 */
		res = new WeekViewResources (this.getContext ().getResources ());
		// The initial vertical scroll shows INITIALLY_SELECTED_HOUR at the top of the grid. This
		// uses res, so res must be set first.
		biDirectionScrollView.scrollTo (this.getScrollX (), (int) (INITIALLY_SELECTED_HOUR * res.getHourHeight ()));

	}



	private void updateSpecialEventsHeaders () {

		OLLController controller = OLLController.getController (this.getContext ());
		if (controller == null) {
			return;
		}

		float hourLabelsWidth = res.getHourLabelsWidth ();
		float scrollX = biDirectionScrollView.getScrollX ();
		float dayWidth = res.getDayWidth ();
		int currentWidth = getWidth ();

		// leftIgnoredWidth is the part of the first visible day that has been scrolled off, used
		// to shift every header list by the same amount.
		float leftIgnoredWidth = (scrollX - hourLabelsWidth) % dayWidth;

		int firstDayIndex = (int) ((scrollX - hourLabelsWidth) / dayWidth) - 1;

		int dIndex = firstDayIndex;
		int listViewsIndex = 0;
		for (float x = firstDayIndex * dayWidth + hourLabelsWidth; x - scrollX < currentWidth; x = dIndex * dayWidth + hourLabelsWidth) {

			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams ((int) dayWidth, FrameLayout.LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.bottomMargin  = (int) AndroidUtils.dipToPixels (controller.getMainActivity (), 8);
			// The header lists mirror the grid columns. Example: the first loop pass has dIndex
			// equal to firstDayIndex, giving a margin of minus one day width before the other
			// offsets.
			layoutParams.leftMargin = (int) ((dIndex - firstDayIndex - 1) * dayWidth - hourLabelsWidth - leftIgnoredWidth);


			ListView currentListView = null;
			// Child lists are reused by position. Past the existing children, lists detached
			// earlier are reused before new ones are created.
			if (listViewsIndex > specialEventsContainer.getChildCount () - 1) {
				if (recyclableDayHeaderListViews.isEmpty ()) {
					// only then create new listviews

					currentListView = new OLLAListView (this.getContext ());
					currentListView.setBackgroundColor (Color.WHITE);
					currentListView.setAdapter (new OLLArrayAdapter<WeekViewAdapter.TimeSlot> (controller.getMainActivity (), android.R.layout.simple_list_item_1) {

						@NonNull
						@Override
						public View ollGetView (int position, View convertView, ViewGroup parent) {
							TimeSlot timeSlot = this.getItem (position);
							// In the day-header lists, every special event item is clickable and
							// reports the click through the adapter.
							return DayHeaderSpecialEventViewHolder.getViewHolderRootView (controller.getMainView (), parent, convertView, timeSlot);
						}

						// all day header special event items are clickable
						@Override
						protected boolean ollIsEnabled (int position) {
							return true;
						}
					});
					final ListView finalRef = currentListView;
					currentListView.setOnItemClickListener (new AdapterView.OnItemClickListener () {
						@Override
						public void onItemClick (AdapterView<?> parent, View view, int position, long id) {

							if (adapter == null) {
								return;
							}

							Object ob = finalRef.getItemAtPosition (position);
							if (ob instanceof WeekViewAdapter.TimeSlot) {
								adapter.timeslotClicked ((WeekViewAdapter.TimeSlot) ob);
							}
						}
					});
				} else {
					currentListView = recyclableDayHeaderListViews.remove (0);
				}
			} else {
				currentListView = (ListView) specialEventsContainer.getChildAt (listViewsIndex);
			}

			if (currentListView.getParent () == specialEventsContainer) {
				currentListView.setLayoutParams (layoutParams);
			} else {
				specialEventsContainer.addView (currentListView, layoutParams);
			}

			if (adapter != null) {
				List<WeekViewAdapter.TimeSlot> specialEventTimeSlots = adapter.getSpecialHeaderTimeSlotsForDay (dIndex);

				// Every list here uses the OLLArrayAdapter created above, so the cast holds.
				ArrayAdapter<TimeSlot> listAdapter = ((ArrayAdapter<TimeSlot>) currentListView.getAdapter ());
				listAdapter.clear ();
				for (TimeSlot ts : specialEventTimeSlots) {
					listAdapter.add (ts);
				}
				listAdapter.notifyDataSetChanged ();
			}

			++listViewsIndex;
			++dIndex;
		}

		// cleanup listviews, remove them, and place into storage
		while (listViewsIndex < specialEventsContainer.getChildCount ()) {
			ListView listView = (ListView) specialEventsContainer.getChildAt (listViewsIndex);
			recyclableDayHeaderListViews.add (listView);
			specialEventsContainer.removeViewAt (listViewsIndex);
		}
	}






	/*
	 * --------------
	 * Public Methods
	 * --------------
	 */

	/**
	 * Calling this method causes any active and detected scroll gesture to end until the next press.
	 */
	public void breakCurrentScrollGestureUntilNextPress() {
		biDirectionScrollView.breakCurrentScrollGestureUntilNextPress();
	}



	/**
	 * To call when changing the time schedule to clear any computed values
	 */
	public void clearCache () {
		synchronized (this.tsColumnSplitCacheMap) {
			this.tsColumnSplitCacheMap.clear ();
		}
		// The view is redrawn after the cache is dropped, so the new schedule's layout is
		// recomputed at once.
		this.biDirectionScrollView.postInvalidate ();
	}



	public int getCurrentDayIndex () {
		// This is integer division of the horizontal scroll by the day width, so a partly scrolled
		// day counts as the earlier index.
		return this.biDirectionScrollView.getScrollX () / res.getDayWidth ();
	}

	public int getCurrentMinuteIndex () {
		return (int)(((double) this.biDirectionScrollView.getScrollY ()) / res.getHourHeight () * 60);
	}

	public void scrollToDayIndex (int dayIndex) {
		this.biDirectionScrollView.breakCurrentScrollGestureUntilNextPress ();
		// The gesture is broken first so an ongoing fling cannot override the jump. The tracked
		// indices are synced so no change event fires for this programmatic scroll.
		this.biDirectionScrollView.scrollTo (dayIndex * res.getDayWidth (), biDirectionScrollView.getScrollY ());

		this.currentDayIndex = getCurrentDayIndex ();
		this.currentMinuteIndex = getCurrentMinuteIndex ();
	}




	public void setAdapter (@NonNull WeekViewAdapter adapter) {
		this.adapter = adapter;
		// The adapter receives the inner scroll view, not this container.
		this.adapter.setWeekView (biDirectionScrollView);
	}

	public void setOnScrollListener (BiDirectionScrollView.OnScrollListener listener) {
		this.biDirectionScrollView.setOnScrollListener (listener);
	}

	public void setWeekViewListener (WeekViewListener listener) {
		this.listener = listener;
	}



	final static class DayHeaderSpecialEventViewHolder extends AbstractOLLViewHolder<TimeSlot>{

		private final View backgroundView, colorView;
		private final TextView textView;

		DayHeaderSpecialEventViewHolder (@NonNull MainView mainView, ViewGroup parentViewGroup){
			super(mainView, parentViewGroup);
			this.backgroundView = this.rootView.findViewById (R.id.component_day_header_special_event_view_background);
			this.colorView = this.rootView.findViewById (R.id.component_day_header_special_event_view_color_view);
			this.textView = (TextView) this.rootView.findViewById (R.id.component_day_header_special_event_view_textview);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.component_day_header_special_event_view;
		}

		static View getViewHolderRootView(MainView mainView, ViewGroup parent, View convertView, TimeSlot item){
			return getViewHolderRootView(DayHeaderSpecialEventViewHolder.class, mainView, parent, convertView, item);
		}

		@Override
		protected void setViewHolderContent(TimeSlot item) {
			// The background is the slot colour at half alpha, while the tab and text use it at
			// full alpha.
			this.backgroundView.setBackgroundColor (AndroidUtils.colorToAlpha (item.backgroundColor, 0.5f));
			this.colorView.setBackgroundColor (item.backgroundColor);
			this.textView.setTextColor (item.backgroundColor);
			this.textView.setText (item.name);
		}
	}

}
