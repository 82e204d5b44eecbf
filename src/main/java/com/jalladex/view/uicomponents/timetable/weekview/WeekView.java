/*
 * Renders a scrollable week timetable with an hour gutter on the left, one column per day, timed
 * events placed side by side where they overlap, a day header on each column, and list views above
 * the grid for all-day events. The nested scroll view's draw() paints everything itself on each
 * frame. It first refreshes the all-day lists, then rebuilds the day-header and event rectangles
 * that touch handling hit-tests against. Event column layouts come from the adapter once per day
 * and stay cached until invalidateEventCache() clears them. A press is recorded on ACTION_DOWN; on
 * ACTION_UP the event under that point is posted to the adapter, unless the view scrolled in
 * between.
 */
package com.jalladex.view.uicomponents.timetable.weekview;

import app.action.MainController;
import com.dravizo.androidutils.Fonts;
import app.core.ui.ViewUtils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.BiDirectionScrollView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.jalladex.controller.service.schedule.calendar.model.CalendarDate;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.uicomponents.timetable.TimetableResources;
import com.jalladex.view.uicomponents.legacyvh.DayHeaderSpecialEventViewHolder;
import com.dravizo.view.uicomponents.timetable.weekview.WeekViewListener;
import com.jalladex.view.uicomponents.timetable.weekview.WeekViewAdapter.WeekViewEvent;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("ClickableViewAccessibility")
public class WeekView extends FrameLayout {
	
	/**
	 * Rebuilt on every draw. Keys are event rectangles in scroll-content coordinates, shifted by
	 * the special-events header, mapped to the event drawn there, so taps match what was last
	 * painted.
	 */
	private final Map<RectF, WeekViewEvent>       eventRects         = new HashMap<>();
	/**
	 * Filled like eventRects, but with day header cells, and only while an adapter is set.
	 */
	private final Map<RectF, CalendarDate>        dayRects           = new HashMap<>();
	/**
	 * Per day index, the columns built by getEventColumns; each entry pairs an event with the
	 * number of columns sharing its width. Guarded by its own monitor and emptied only by
	 * invalidateEventCache.
	 */
	private final Map<Integer, List<List<Tuple2<WeekViewEvent, Integer>>>> columnCache = new HashMap<>();
	
	/**
	 * Holds one list view per visible day for all-day events, managed by updateSpecialEvents.
	 */
	private FrameLayout specialEventsContainer;
	
	private BiDirectionScrollView scrollView;

	/**
	 * Null until setAdapter; drawing, scroll extents and clicks check for null and fall back to
	 * empty content or the view's own size.
	 */
	@Nullable
	private WeekViewAdapter             adapter            = null;
	/**
	 * Created in initView; every drawing and scrolling path reads it, so it must exist before the
	 * first draw.
	 */
	private WeekViewDimens style;
	
	/**
	 * Receives currentDayIndexChanged when a draw finds the scrolled day index differs from
	 * currentDay.
	 */
	private WeekViewListener listener;
	
	// position
	
	private int currentDay    = 0;
	/**
	 * Last day and minute index seen; compared on each draw so the listener fires only on a
	 * change.
	 */
	private int currentMinute = 0;
	
	// touch handling
	
	private Integer touchX = null;
	private Integer touchY = null;
	/**
	 * Time of the last press or release; drawSelection measures the highlight delay and duration
	 * from it.
	 */
	private long    lastTouchTime   = 0;
	/**
	 * Event rectangle chosen by the last release; highlighted until the animation duration has
	 * passed.
	 */
	private RectF   selectedRect   = null;
	
	/**
	 * List views taken out of the special-events container, reused before any new one is created.
	 */
	private final List<ListView> recycledListViews = new ArrayList<>();
	
	public WeekView(Context context, AttributeSet attrs) {
		// Builds the whole hierarchy here, so the scroll view and style exist before the first
		// layout or draw.
		super(context, attrs);
		
		initView();
	}
	
	private void initView() {
		// The anonymous subclass paints the timetable and owns touch handling; draw() does not
		// call super, so none of the default scroll view drawing runs.
		scrollView = new BiDirectionScrollView(this.getContext()) {
			
			@SuppressLint("MissingSuperCall")
			@Override
			public void draw(Canvas canvas) {
				
				// Runs first so the all-day lists follow the same scroll position this frame
				// paints.
				updateSpecialEvents();
				
				// Cleared so hit tests see only rectangles painted in this frame.
				dayRects.clear();
				eventRects.clear();
				
				// constants
				float hourLabelsWidth  = style.getHourLabelsWidth();
				float headerSpeicalHeight = style.getHeaderSpecialEventsHeight();
				
				float headerMarginBottom = ViewUtils.dpToPx(getContext(), 8);
				
				// With the translation below, x = left is the gutter's right edge on screen and y
				// = top is the view's top edge, both in scroll-content coordinates.
				float left = hourLabelsWidth + getScrollX();
				float top = -headerSpeicalHeight + getScrollY();
				
				canvas.translate(0, headerSpeicalHeight);
				
				// this is to virtual rendering, render only what's visible
				double firstHour = Math.max(0, (double) top / style.getHourHeight());
				// Visible range in fractional hours; lastHour adds the height below the day header
				// divided by the hour height. Example: hour height 100, scrollY 300 and special
				// header 50 give top 250 and firstHour 2.5.
				double lastHour = firstHour + ((double) (getHeight() - style.getHeaderDayLabelHeight()) / style.getHourHeight());
				
				TextPaint textPaint = new TextPaint();
				
				textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
				textPaint.setTypeface(Fonts.getRegularTF(getContext()));
				textPaint.setTextSize(style.getHourLabelTextSize());

				textPaint.setColor(style.getTimeslotFaintedHourBackgroundColor());
				// The faint band runs from firstHour to the hour value from getVisibleDaysCount(),
				// which also starts the active band below; it is skipped once scrolled past it.
				double faintHours = style.getVisibleDaysCount() - firstHour;
				
				if (faintHours > 0) {
					canvas.drawRect(left,
							(float) (firstHour * style.getHourHeight()) + style.getHeaderDayLabelHeight(),
							left - hourLabelsWidth + getWidth(),
							(float) (style.getVisibleDaysCount() * style.getHourHeight()) + style.getHeaderDayLabelHeight(),
							textPaint);
				}
				
				// active hours
				textPaint.setColor(style.getTimeslotHourBackgroundColor());
				// The active band is the overlap of the visible range with the span from
				// getVisibleDaysCount() to getDefaultScrollHour(), drawn only when non-empty.
				float activeTop = (float) (Math.max(firstHour, style.getVisibleDaysCount()) * style.getHourHeight()) + style.getHeaderDayLabelHeight();
				float activeBottom = (float) (Math.min(lastHour, style.getDefaultScrollHour()) * style.getHourHeight()) + style.getHeaderDayLabelHeight();
				if (activeTop < activeBottom) {
					canvas.drawRect(left, activeTop, left - hourLabelsWidth + getWidth(), activeBottom, textPaint);
				}
				
				textPaint.setColor(style.getTimeslotFaintedHourBackgroundColor());
				
				// below
				if (lastHour - style.getDefaultScrollHour() > 0) {
					canvas.drawRect(left,
							(float) (style.getDefaultScrollHour() * style.getHourHeight()) + style.getHeaderDayLabelHeight(),
							left - hourLabelsWidth + getWidth(),
							(float) (lastHour * style.getHourHeight()) + style.getHeaderDayLabelHeight(), textPaint);
				}
				
				textPaint.setColor(style.getHourLineColor());
				textPaint.setStrokeWidth(style.getHourLineWidth());
				
				// vertical divider
				
				canvas.drawLine(left, top + style.getHeaderDayLabelHeight(), left, top + getHeight(), textPaint);
				
				canvas.save();
				// draw over previous rects
				canvas.clipRect(left - hourLabelsWidth, top + style.getHeaderDayLabelHeight(), left + getWidth(), top + getHeight());
				
				// Rounds firstHour up to the next half hour. Example: 7.3 gives ceil(14.6) / 2 =
				// 7.5, so half starts true, the first line is a half-hour line, and 8.0 follows.
				double hour = Math.ceil(firstHour * 2) / 2;
				boolean half = (int) hour != hour;
				
				for (int y = (int) (hour * style.getHourHeight() + style.getHeaderDayLabelHeight());
					 y - top < getHeight();
					 hour += 0.5,
							 half = !half,
							 y = (int) (hour * style.getHourHeight() + style.getHeaderDayLabelHeight())) {
					
					if (half) {
						
						textPaint.setColor(style.getHalfHourLineColor());
						textPaint.setStrokeWidth(style.getHalfHourLineWidth());
						
					} else {
						
						textPaint.setColor(style.getHourTextColor());
						textPaint.setStrokeWidth(style.getHourLineWidth());
						// hour % 24 keeps the index inside the label table for hours past
						// midnight.
						String timeString = TimetableResources.getHoursString(getContext())[(int) (hour % 24)];
						Rect bounds = new Rect(0, 0, 0, 0);
						textPaint.getTextBounds(timeString, 0, timeString.length(), bounds);
						
						// Centred horizontally in the gutter and lowered by half the text size so
						// the label sits on its hour line.
						canvas.drawText(timeString, left - hourLabelsWidth + Math.max(0, (hourLabelsWidth - bounds.right) / 2),
								y + style.getHourLabelTextSize() / 2,
								textPaint);
						
						textPaint.setColor(style.getHourLineColor());
					}
					
					canvas.drawLine(left, y, left + getWidth(), y, textPaint);
				}
				
				// finish drawing over previous rects
				canvas.restore();
				
				// draw days (columns)
				
				float dayWidth = style.getDayWidth();
				
				textPaint.setStrokeWidth(style.getDayLineWidth());
				
				// left - hourLabelsWidth equals scrollX, so this is the column at the scroll
				// position minus one. Events clamp it to 0; the day-line loop uses it unclamped,
				// so it can be -1.
				int firstDay = (int) ((left - hourLabelsWidth) / dayWidth) - 1;
				int firstVisibleDay = Math.max(0, firstDay);
				
				// Stops once a column's left edge passes the view's right edge.
				for (int dayOfWeek = firstVisibleDay; dayOfWeek * dayWidth + hourLabelsWidth - left < getWidth(); dayOfWeek++) {
					
					float day = dayOfWeek * dayWidth + hourLabelsWidth;
					
					List<List<Tuple2<WeekViewEvent, Integer>>> events = getEventColumns(dayOfWeek);
					
					canvas.save();
					
					float dayHeaderY = top + headerSpeicalHeight;
					
					float headerBottomOffset = Math.max(0,headerMarginBottom - dayHeaderY);
					
					// headerY - scrollY works out to the header label height minus min(scrollY,
					// headerMarginBottom). Example with label 100 and margin 16: scrollY 0 gives
					// 100, 10 gives 90, and 40 or more gives 84, so events may rise into the
					// margin as the view scrolls.
					float headerY = top
							+ style.getHeaderDayLabelHeight()
							+ headerSpeicalHeight
							- (headerMarginBottom - headerBottomOffset)
							;
					
					canvas.clipRect(left, headerY, left + getWidth(), top + getHeight());
					
					
					for (int columnIndex = 0; columnIndex < events.size(); columnIndex++) {
						for (Tuple2<WeekViewEvent, Integer> eventEntry : events.get(columnIndex)) {
							WeekViewEvent e = eventEntry.get1();
							if (e == null) continue;
							
							Integer columnCount = eventEntry.get2();
							if (columnCount == null) continue;
							
							// Example: day width 200, day line width 2 and two shared columns give
							// (200 - 1) / 2 = 99.5 each.
							float columnWidth = (dayWidth - style.getDayLineWidth() / 2) / columnCount;
							// Skips events lying wholly outside the visible hours.
							if (e.endHour < firstHour || e.startHour > lastHour) {
								continue;
							}
							
							float eventTop = (float) (e.startHour * style.getHourHeight() + style.getHeaderDayLabelHeight());
							// Clamps an off-screen top to one corner radius above the visible
							// area, so the rounded corner stays hidden while the shape stays
							// bounded.
							if (eventTop < top + style.getHeaderDayLabelHeight() - style.getHeaderTimeslotRoundRectRadius()) {
								// Event top y position is higher that first hour. Set it to first hour line position.
								eventTop = top + style.getHeaderDayLabelHeight() - style.getHeaderTimeslotRoundRectRadius();
							}
							
							float eventBottom = (float) (e.endHour * style.getHourHeight() + style.getHeaderDayLabelHeight());
							if (eventBottom > top + getHeight() + style.getHeaderTimeslotRoundRectRadius()) {
								// Event bottom y position is lower that last hour. Set it to last hour line position.
								eventBottom = top + getHeight() + style.getHeaderTimeslotRoundRectRadius();
							}
							
							// The column index shifts the event sideways within the day, after
							// half the day line.
							float eventLeft = day + style.getDayLineWidth() / 2 + columnWidth * columnIndex;
							float eventRight = eventLeft + columnWidth;
							
							// The corner radius never exceeds half the rectangle's width or half
							// its height.
							int roundRectSpread = (int) Math.min(Math.min(style.getHeaderTimeslotRoundRectRadius(), (eventRight - eventLeft) / 2),
									Math.min(style.getHeaderTimeslotRoundRectRadius(), (eventBottom - eventTop) / 2));
							
							// Three layers: a white rounded base, the event colour at alpha 125
							// inset by 1px, then an opaque strip of that colour, as wide as the
							// corner radius, on the left edge.
							textPaint.setColor(Color.WHITE);
			                
			                RectF timeslotRect = new RectF(eventLeft, eventTop, eventRight, eventBottom);
			                // The stored rectangle is the clamped one, so tap targets match the
			                // drawn shape.
			                eventRects.put(timeslotRect, e);
			                canvas.drawRoundRect(timeslotRect, roundRectSpread, roundRectSpread, textPaint);

			                textPaint.setColor(e.color);

			                textPaint.setAlpha(125);
			                
			                canvas.drawRect(new RectF(eventLeft + 1, eventTop + 1, eventRight - 1, eventBottom - 1), textPaint);
			                
			                textPaint.setAlpha(255);
			                
			                canvas.drawRect(new RectF(eventLeft + 1, eventTop + 1, Math.min(eventLeft + 1 + roundRectSpread, eventRight - 1), eventBottom - 1), textPaint);
			                
							// The text box is clamped to the event clip and the view bottom, so a
							// tall event's title stays within its visible part.
							if (eventTop < headerY) {
			                    eventTop = headerY;
			                }
							if (eventBottom > top + getHeight()) {
			                    eventBottom = top + getHeight();
			                }
			                textPaint.setColor(e.color);
			                
			                ViewUtils.drawTextInRect(canvas, textPaint, Math.min(eventLeft + 1 + roundRectSpread, eventRight - 1), eventTop + 1, eventRight - 1, eventBottom - 1, e.title);
						}
					}
					
					canvas.restore();
					
					// draw header
					textPaint.setColor(style.getHourLineColor());
					textPaint.setStrokeWidth(style.getHourLineWidth());
					// The header divider and background are drawn after restore(), so they cover
					// any event that reached into the header.
					canvas.drawLine(day, top + style.getHeaderDayLabelHeight() - 1, day + dayWidth, top + style.getHeaderDayLabelHeight() - 1, textPaint);
					textPaint.setColor(style.getHeaderBackgroundColor());
					
					canvas.drawRect(day + 1, top, day + dayWidth - 2, top + style.getHeaderDayLabelHeight() - 1, textPaint);
					// Without an adapter the header stays blank and gets no dayRects entry.
					if (adapter == null) {
						continue;
					}
					CalendarDate date = adapter.getDay(dayOfWeek);
	                
	                textPaint.setColor(adapter.isToday(dayOfWeek)
							? style.getTodayColor(getContext())
							: style.getDayHeaderTextColor());
	                
	                GregorianCalendar cal = date.toGregorianCalendar();
	                
	                textPaint.setTypeface(Fonts.getBoldTF(getContext()));
	                
	                textPaint.setTextSize(style.getDayHeaderNumberTextSize());
	                String dayNumberText = Integer.toString(cal.get(GregorianCalendar.DATE));
	                Rect bounds = new Rect(0, 0, 0, 0);
	                textPaint.getTextBounds(dayNumberText, 0, dayNumberText.length(), bounds);
	                // The day-of-month is centred with its baseline one text size below top; the
	                // short weekday name goes under it after the padding.
	                canvas.drawText(dayNumberText, day + Math.max(0, (dayWidth - bounds.right) / 2), style.getDayHeaderNumberTextSize() + top, textPaint);
					
	                textPaint.setTextSize(style.getDayHeaderNameTextSize());
					
	                textPaint.setTypeface(Fonts.getRegularTF(getContext()));
					String dayNameText = RETimeFormatter.getDayShortName(getResources(), cal.get(GregorianCalendar.DAY_OF_WEEK));
					
					textPaint.getTextBounds(dayNameText, 0, dayNameText.length(), bounds);
					canvas.drawText(dayNameText, day + Math.max(0, (dayWidth - bounds.right) / 2), style.getDayHeaderNumberTextSize() + top + style.getDayHeaderNameTextSize() + style.getDayHeaderNumberToNamePadding(), textPaint);
	                
					// Covers only the header label area; header taps and drawSelection both test
					// against it.
					dayRects.put(new RectF(day, top, day + dayWidth, top + style.getHeaderDayLabelHeight()), date);
					
				}
				
				// draw vertical day lines
				
				textPaint.setStrokeWidth(style.getDayLineWidth());
				
				// Starts at the unclamped firstDay so the left line of the first drawn column is
				// included.
				for (int dayOfWeek = firstDay; dayOfWeek * dayWidth + hourLabelsWidth - left < getWidth(); dayOfWeek++) {
					
					float day = dayOfWeek * dayWidth + hourLabelsWidth;
					
					textPaint.setColor(style.getHalfHourLineColor());
					textPaint.setStrokeWidth(style.getDayLineWidth());
					
					// Lines left of the gutter edge stay within the header height.
					canvas.drawLine(day, top, day, top + (day < left ? style.getHeaderDayLabelHeight() : getHeight()), textPaint);
					
					if (adapter != null && adapter.isToday(dayOfWeek)) {
						// The today marker sits at the adapter's initial hour and is drawn only
						// while that hour is inside the visible range.
						double todayHour = adapter.getInitialHour();
						if (firstHour < todayHour && lastHour > todayHour) {
							// draw circle on day line
							canvas.save();
							
							// Clipped one pixel right of the gutter edge so the circle does not
							// spill into the gutter.
							canvas.clipRect(left + 1, top, left + getWidth(), top + getHeight());

							float hourline = (float) (todayHour * style.getHourHeight()) + style.getHeaderDayLabelHeight();
							
							textPaint.setColor(style.getTodayColor(getContext()));
							canvas.drawCircle(day, hourline, style.getHeaderTimeslotRoundRectRadius(), textPaint);
							textPaint.setStrokeWidth(3* style.getDayLineWidth());
							canvas.drawLine(day, hourline, day + dayWidth, hourline, textPaint);
							textPaint.setColor(style.getHalfHourLineColor());
							textPaint.setStrokeWidth(style.getDayLineWidth());
							
							canvas.restore();
						}
					}
				}

				// Drawn last so the highlight sits over events and headers.
				drawSelection(canvas, left);

				updateCurrentPosition();
			}
			
			// Notifies only on day changes; the minute is tracked without a callback.
			private void updateCurrentPosition() {
				
				if (listener == null) return;
				
				int day = getCurrentDayIndex();
				
				if (currentDay != day) {
					currentDay = day;
					listener.currentDayIndexChanged(day);
				}
				
				int minute = getCurrentMinuteIndex();
				
				if (currentMinute != minute) {
					currentMinute = minute;
				}
				
			}
			
			@SuppressWarnings("Convert2streamapi")
			private List<List<Tuple2<WeekViewEvent, Integer>>> getEventColumns(int day) {
				
				synchronized (columnCache) {
					List<List<Tuple2<WeekViewEvent, Integer>>> columns = columnCache.get(day);
					
					// An empty cached list counts as a miss, so eventless days are rebuilt on
					// every draw. The lock covers only this lookup; the build runs outside it.
					if (columns != null && !columns.isEmpty())
						return columns;
				}
				
				// put each event into the first column where it overlaps nothing
				
				List<WeekViewEvent> unclippedEvents = (adapter == null ? new ArrayList<>() : adapter.getTimedEvents(day));
				List<List<Tuple2<WeekViewEvent, Integer>>> columns = new ArrayList<>();
				
				for (WeekViewEvent e : unclippedEvents) {
					
					List<Tuple2<WeekViewEvent, Integer>> column = null;
					
					for (List<Tuple2<WeekViewEvent, Integer>> events : columns) {
						
						boolean overlaps = false;
						
						for (Tuple2<WeekViewEvent, Integer> d : events) {
							if (d != null && d.get1() != null && e.overlaps(d.get1())) {
								overlaps = true;
								break;
							}
						}
						
						if (!overlaps) {
							column = events;
							break;
						}
						
					}
					
					if (column == null) {
						column = new ArrayList<>();
						columns.add(column);
					}
					
					column.add(new Tuple2<>(e, null));
				}
				
				// number of columns shared by each event and the events it overlaps
				for (int columnIndex = columns.size() - 1; columnIndex >= 0; columnIndex--) {
					for (Tuple2<WeekViewEvent, Integer> d : columns.get(columnIndex)) {
						
						if (d.get2() == null) {
							d.set2(columnIndex + 1);
						}
						
						// Pushes this column's count to overlapping events on the left that have
						// none yet.
						for (int left = columnIndex - 1; left >= 0; left--) {
							
							for (Tuple2<WeekViewEvent, Integer> dd : columns.get(left)) {
								
								WeekViewEvent e = dd.get1();
								if (e != null && d.get1() != null && dd.get2() == null && e.overlaps(d.get1()))
									dd.set2(columnIndex + 1);
							}
							
						}
						
					}
				}
				
				columnCache.put(day, columns);
				
				return columns;
			}
			
			@Override
			protected int getScrollableHeight() {
				if (adapter == null) {
					return getHeight();
				} else {
					// All hours plus both header rows; without an adapter the height equals the
					// view's own height.
					return (int) (style.getHoursPerDay() * style.getHourHeight()
							+ style.getHeaderDayLabelHeight()
                            + style.getHeaderSpecialEventsHeight());
				}
			}
			
			@Override
			protected int getScrollableWidth() {
				if (adapter == null)
					return getWidth();
				else {
					// Width of all days plus the hour gutter.
					return (int) (adapter.getDayCount() * style.getDayWidth() + style.getHourLabelsWidth());
				}
			}
			
			private RectF findDayRectAt(int clickedX, int clickedY) {
				// Converts view-relative touch points to content coordinates and subtracts the
				// special header to undo draw()'s translation. HashMap iteration order decides
				// which rectangle wins if several contain the point.
				final int x = clickedX + this.getScrollX();
				final int y = (int) (clickedY + this.getScrollY() - style.getHeaderSpecialEventsHeight());
				
				for (RectF r : dayRects.keySet()) {
					if (r.contains(x, y)) {
						return r;
					}
				}
				
				return null;
			}
			
			private RectF findEventRectAt(int clickedX, int clickedY) {
				final int x = clickedX + this.getScrollX();
				final int y = (int) (clickedY + this.getScrollY() - style.getHeaderSpecialEventsHeight());
				
				for (RectF r : eventRects.keySet()) {
					if (r.contains(x, y)) {
						return r;
					}
				}
				
				return null;
			}
			
			@Override
			public boolean onTouchEvent(MotionEvent event) {
				
				// Captured before ACTION_DOWN overwrites the fields, so ACTION_UP acts on where
				// the press began, not where the finger lifted.
				final Integer clickedX = touchX;
				final Integer clickedY = touchY;
				
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					
					// A new press drops any highlight left from the previous tap.
					selectedRect = null;
					lastTouchTime = System.currentTimeMillis();
					touchX = (int) event.getX();
					touchY = (int) event.getY();

					invalidate();

				} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
					
					touchX = null;
					touchY = null;
					
					invalidate();
					
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					
					// Null means the press was cancelled or cleared by scrolling, so no click
					// happens.
					if (clickedX != null && clickedY != null) {
						
						lastTouchTime = System.currentTimeMillis();
						
						// A header hit takes priority and ends with no selection and no callback;
						// otherwise the event under the press becomes the highlighted selection.
						RectF candidateRect = findDayRectAt(clickedX, clickedY);
						if (candidateRect == null) {
							candidateRect = findEventRectAt(clickedX, clickedY);
							selectedRect = candidateRect;
						} else {
							selectedRect = null;
							candidateRect = null;
						}
						
						touchX = null;
						touchY = null;
						
						invalidate();
						
						if (candidateRect != null) {
							final WeekViewEvent selectedEvent = eventRects.get(candidateRect);
							
							// Posted so the adapter callback runs after this touch event is
							// handled; the adapter is checked for null at that later time.
							post(new Runnable() {
								@Override
								public void run() {
									if (selectedEvent != null) {
										
										if (adapter != null) {
											adapter.onEventClick(selectedEvent);
										}
									
									}
								}});
						}
					}
				}
				
				// Always delegates so scrolling and flinging keep working.
				return super.onTouchEvent(event);
			}
			
			private void drawSelection(Canvas canvas, float left) {
				long now = System.currentTimeMillis();
				// After a release, the selected event stays highlighted for the animation
				// duration, and postInvalidate keeps frames coming until that time has passed.
				if (selectedRect != null && now - lastTouchTime < style.getAnimationDuration()) {
					Paint paint = new Paint();
					paint.setColor(style.getTimeslotPressedBackgroundColor());
					float y = 0;
					for (RectF rect : dayRects.keySet()) {
                        // Finds the bottom of the header above the selection, so the clip starts
                        // below the header.
                        if (RectF.intersects(rect, selectedRect)) {
                            y = rect.bottom;
                        }
					}
					
					// The clip starts at the bottom of an intersecting header, or at 0 if none, so
					// the highlight does not cover the header.
					canvas.clipRect(left, y, selectedRect.right, selectedRect.bottom);
					canvas.drawRoundRect(selectedRect, style.getHeaderTimeslotRoundRectRadius(), style.getHeaderTimeslotRoundRectRadius(), paint);
					postInvalidate();
				} else if (touchX != null && touchY != null) {
					RectF candidateRect;
					
					candidateRect = findDayRectAt(touchX, touchY);
					
					if (candidateRect == null) {
						candidateRect = findEventRectAt(touchX, touchY);
						if(candidateRect==null)
							return;
						if (now - lastTouchTime >= style.getAnimationDuration()) {
							Paint paint = new Paint();
							paint.setColor(style.getTimeslotPressedBackgroundColor());
							float y = 0;
							for (RectF rect : dayRects.keySet()) {
								if (RectF.intersects(rect, candidateRect)) y = rect.bottom;
							}
							
							canvas.clipRect(left, y, candidateRect.right, candidateRect.bottom);
							canvas.drawRoundRect(candidateRect, style.getHeaderTimeslotRoundRectRadius(), style.getHeaderTimeslotRoundRectRadius(), paint);
							return;
						}
					} else {
						// a day header was touched: highlight it
						if (now - lastTouchTime >= style.getAnimationDuration()) {
							Paint paint = new Paint();
							paint.setColor(style.getDayHeaderPressedBackgroundColor());
							canvas.drawRect(candidateRect, paint);
							return;
						}
					}
					
					postInvalidate();
					
				}
				
			}
			
			@Override
			protected void onScrollChanged(int l, int t, int oldl, int oldt) {
				// A scroll clears the press, so a drag neither becomes a click on release nor
				// keeps a highlight.
				super.onScrollChanged(l, t, oldl, oldt);
				
				touchX = null;
				touchY = null;

			}
		};
		
		// Without this, the ViewGroup would skip its own draw() and only dispatch to children, so
		// none of the timetable would appear.
		scrollView.setWillNotDraw(false);
		
		scrollView.addView(new FrameLayout(this.getContext()), LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		
		ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_weekview, this, true);
		
		specialEventsContainer = (FrameLayout) this.findViewById(R.id.component_weekview_special_events_container);
		
		// Index 0 puts the scroll view under the inflated layout, so the special-events container
		// draws over the grid.
		addView(scrollView, 0, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		style = new WeekViewDimens(getContext().getResources());
		
		// The view opens scrolled down by seven hour heights.
		scrollView.scrollTo(getScrollX(), (int) (style.getHourHeight() * 7.0));
	}
	
	private void updateSpecialEvents() {
		// Without a MainController the all-day lists are left as they are.
		final MainController controller = MainController.fromContext(getContext());
		if (controller == null) return;
		
		float hourLabelsWidth  = style.getHourLabelsWidth();
		
		float scrollX = scrollView.getScrollX();
		
		float dayWidth = style.getDayWidth();
		
		// Java's truncating division and % agree, so leftMargin reduces to dayOfWeek * dayWidth -
		// scrollX. Example: gutter 50, day width 100 and scrollX 250 give firstDay 1 and remainder
		// 0, so day 3 gets (3 - 1 - 1) * 100 - 50 = 50.
		float remainder = (scrollX - hourLabelsWidth) % dayWidth;
		
		int firstDay = (int) ((scrollX - hourLabelsWidth) / dayWidth) - 1;
		int i = Math.max(0, firstDay);
		
		int viewsCreated = 0;
		for (int dayOfWeek = i; dayOfWeek * dayWidth + hourLabelsWidth - scrollX < getWidth(); dayOfWeek++) {
			
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) dayWidth, LayoutParams.WRAP_CONTENT);
			layoutParams.gravity = Gravity.TOP | Gravity.LEFT;
			layoutParams.bottomMargin = ViewUtils.dpToPx(controller.getMainActivity(), 8);
			// Margins are measured from firstDay, one day left of the first visible column (even where
			// i clamps it to 0). The remainder keeps them aligned to partial scroll positions.
			layoutParams.leftMargin = (int) ((dayOfWeek - firstDay - 1) * dayWidth - hourLabelsWidth - remainder);
			
			ListView listView;
			// Reuse order: the existing child at this index, then a recycled view, then a new one.
			if (viewsCreated > specialEventsContainer.getChildCount() - 1) {
				
				if (recycledListViews.isEmpty()) {
					listView = new OLLAListView(this.getContext());
					listView.setBackgroundColor(Color.WHITE);
					// Items render through DayHeaderSpecialEventViewHolder, and every row is
					// enabled.
					OLLArrayAdapter<WeekViewEvent> listAdapter = new OLLArrayAdapter<WeekViewEvent>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {
						@Override
						@NonNull
						public View ollGetView(int position, View convertView, ViewGroup parent) {
							
							WeekViewEvent viewEvent = getItem(position);
							return DayHeaderSpecialEventViewHolder.getViewHolderRootView(controller.getPageNavigator(), parent, convertView, viewEvent);
							
						}
						
						@Override
						protected boolean ollIsEnabled(int position) {
							return true;
						}
					};
					listView.setAdapter(listAdapter);
					
					final ListView listViewRef = listView;
					listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
							// Reads the adapter field at click time, so a later setAdapter takes
							// effect.
							if (adapter == null) return;
							Object itemAtPosition = listViewRef.getItemAtPosition(position);
							if(itemAtPosition instanceof WeekViewEvent) {
								adapter.onEventClick((WeekViewEvent) itemAtPosition);
							}
						}
					});
				} else {
					listView = recycledListViews.remove(0);
				}
				
			} else {
				
				listView = (ListView) specialEventsContainer.getChildAt(viewsCreated);
			}
			
			// Children already in the container only get new params; other views are attached.
			if (listView.getParent() == specialEventsContainer) {
				listView.setLayoutParams(layoutParams);
			} else {
				
				specialEventsContainer.addView(listView, layoutParams);
			}
			
			if (adapter != null) {
				
				List<WeekViewEvent> events = adapter.getAllDayEvents(dayOfWeek);
				// The cast relies on each list view carrying the ArrayAdapter installed at
				// creation.
				@SuppressWarnings("unchecked") ArrayAdapter<WeekViewEvent> listAdapter = (ArrayAdapter<WeekViewEvent>) listView.getAdapter();
				// The list contents are replaced on every draw from the adapter's all-day events
				// for that day.
				listAdapter.clear();
				for (WeekViewEvent eventsPair : events) {
					listAdapter.add(eventsPair);
				}
				listAdapter.notifyDataSetChanged();
			}
			
			viewsCreated++;
			
		}
		
		// Surplus children are removed from the current index onward and kept for reuse.
		while (viewsCreated < specialEventsContainer.getChildCount()) {
			
			recycledListViews.add((ListView) specialEventsContainer.getChildAt(viewsCreated));
			
			specialEventsContainer.removeViewAt(viewsCreated);
		}
	}
	
	// public
	
	public int getCurrentDayIndex() {
		// Integer division; example: day width 200 and scrollX 450 give day 2.
		return scrollView.getScrollX() / style.getDayWidth();
	}
	
	public int getCurrentMinuteIndex() {
		// Example: hour height 120 and scrollY 300 give 2.5 hours, or minute 150.
		return (int) (((double) scrollView.getScrollY() / style.getHourHeight()) * 60);
	}
	
	public void setAdapter(@NonNull WeekViewAdapter adapter) {
		// Neither clears columnCache nor redraws; columns built from a previous adapter stay until
		// invalidateEventCache.
		this.adapter = adapter;
	}
	
	public void setOnScrollListener(BiDirectionScrollView.OnScrollListener onScrollListener) {
		scrollView.setOnScrollListener(onScrollListener);
	}
	
	public void setWeekViewListener(WeekViewListener listener) {
		this.listener = listener;
	}
	
	public void stopScrolling() {
		scrollView.abortScrolling();
	}
	
	public void invalidateEventCache() {
		synchronized (columnCache) {
			// The cache is cleared under its lock, and postInvalidate schedules the redraw that
			// rebuilds the columns.
			columnCache.clear();
		}
		
		scrollView.postInvalidate();
	}
	
	public void scrollToDay(int dayOfWeek) {
		// Stops any fling first so the jump is not overridden. currentDay and currentMinute are
		// synced afterwards so the next draw does not report this jump to the listener.
		scrollView.abortScrolling();
		scrollView.scrollTo(style.getDayWidth() * dayOfWeek, scrollView.getScrollY());
		currentDay = getCurrentDayIndex();
		currentMinute = getCurrentMinuteIndex();
	}
	
}
