package com.dravizo.view.page.schedule;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

/**
 * Builds the rows that show one calendar event in a schedule list. DisplayableEvent supplies the
 * values and CalendarEventViewHolder binds them, hiding any section whose value is null.
 */
public class CalendarEventDisplay {
	
	/**
	 * Represents an event that can be displayed.
	 */
	private interface DisplayableEvent {
		
		/**
		 * @return the info text, or null if no text should be displayed.
		 */
		public @Nullable String getInfoText();

		/**
		 * @return the color
		 */
		public int getColor();

		/**
		 * @return the time text, this can't be null.
		 */
		public @NonNull String getTimeText();

		/**
		 * @return the time text color
		 */
		public int getTimeTextColor();

		/**
		 * @return the title text
		 */
		public @NonNull String getTitleText();

		/**
		 * @return the directions text, or null if no text should be displayed.
		 */
		public @Nullable String getDirectionsText();
		
		/**
		 * @return the locaton of the event, or null.
		 */
		public @Nullable LatLng getDirectionsLatLng();
		
		/**
		 * @return the instructror text, or null if no text should be displayed.
		 */
		public @Nullable String getInstructorText();
	}
	
	/**
	 * Adapts a UserEvent to DisplayableEvent. The title comes from the event, the info text is the
	 * course code of the optional SchoolCourse, and the color is always the branding color.
	 */
	public static final class DisplayableUserEvent implements DisplayableEvent {

		private final @NonNull OLLController controller;
		private final @NonNull UserEvent userEvent;
		private final boolean isInIntegrationCalendar;
		private final @Nullable SchoolCourse associatedSchoolCourse;

		/**
		 * This method is a private method that only creates a {@link DisplayableUserEvent} from the given parameter
		 * This is done just to make it easier to derive the fields, since otherwise we need to duplicate associatedSchoolCourse, controller, userEvent (because of the possible null pointer exception)
		 * @param controller
		 * @param userEvent
		 * @param associatedCalendar
		 * @param associatedSchoolCourse
		 */
		private DisplayableUserEvent(final @NonNull OLLController controller, final @NonNull UserEvent userEvent, final @NonNull UserCalendar associatedCalendar,
				final @Nullable SchoolCourse associatedSchoolCourse) {
			// The integration flag is read from the calendar type here, so callers that only have
			// a calendar never compute it themselves.
			this(controller, userEvent, UserCalendar.isIntegrationCalendar(associatedCalendar.type), associatedSchoolCourse);
		}

		/**
		 * See {@link #DisplayableUserEvent(OLLController, UserEvent, UserCalendar, SchoolCourse)}
		 * @param controller
		 * @param userEvent
		 * @param isInIntegrationCalendar
		 * @param associatedSchoolCourse
		 */
		private DisplayableUserEvent(final @NonNull OLLController controller, final @NonNull UserEvent userEvent, final boolean isInIntegrationCalendar,
				final @Nullable SchoolCourse associatedSchoolCourse) {
			this.controller = controller;
			this.userEvent = userEvent;
			this.isInIntegrationCalendar = isInIntegrationCalendar;
			this.associatedSchoolCourse = associatedSchoolCourse;
		}

		/**
		 * Create a displayable event from only a {@link UserEvent}
		 * @param controller
		 * @param userEvent
		 * @return
		 */
		public static DisplayableUserEvent create(final @NonNull OLLController controller, final @NonNull UserEvent userEvent) {
			// The cast to SchoolCourseInfo picks the overload that takes course info; without it a
			// bare null would match more than one create overload.
			return create(controller, userEvent, null, (SchoolCourseInfo) null);
		}

		/**
		 * Create a displayable event from a {@link UserEvent}, a {@link UserCalendar} and an optional associated {@link SchoolCourseInfo}
		 * @param controller
		 * @param userEvent
		 * @param associatedCalendar
		 * @param associatedSchoolCourseInfo
		 * @return
		 */
		public static DisplayableUserEvent create(final @NonNull OLLController controller, final @NonNull UserEvent userEvent, final @Nullable UserCalendar associatedCalendar, final @Nullable SchoolCourseInfo associatedSchoolCourseInfo) {
			return create(controller, userEvent, associatedCalendar, associatedSchoolCourseInfo == null ? null : associatedSchoolCourseInfo.course);
		}

		/**
		 * Create a displayable event from a {@link UserEvent}, a {@link UserCalendar} and an optional associated {@link SchoolCourse}
		 * @param controller
		 * @param userEvent
		 * @param associatedCalendar
		 * @param associatedSchoolCourse
		 * @return
		 */
		public static DisplayableUserEvent create(final @NonNull OLLController controller, final @NonNull UserEvent userEvent, final @Nullable UserCalendar associatedCalendar, final @Nullable SchoolCourse associatedSchoolCourse) {
			// A null calendar is treated as "not an integration calendar", which avoids
			// dereferencing it in the calendar constructor.
			if(associatedCalendar == null) {
				return new DisplayableUserEvent(controller, userEvent, false, associatedSchoolCourse);
			} else {
				return new DisplayableUserEvent(controller, userEvent, associatedCalendar, associatedSchoolCourse);
			}
		}

		/**
		 * This is method is to create a {@link DisplayableUserEvent}, knowing that the {@link UserEvent} was given by the integration calendar service (inore the other given parameters, such as {@link UserCalendar} and optional associated {@link SchoolCourse}
		 * @param controller
		 * @param userEvent
		 * @param calendarGotFromIntegrationCalendarService
		 * @return
		 */
		public static DisplayableUserEvent create(final @NonNull OLLController controller, final @NonNull UserEvent userEvent, final boolean calendarGotFromIntegrationCalendarService) {
			// No course is attached on this path, so getInfoText always returns null for these
			// events.
			return new DisplayableUserEvent(controller, userEvent, calendarGotFromIntegrationCalendarService, null);
		}

		@Override
		public @Nullable String getInfoText() {
			if(this.associatedSchoolCourse == null) {
				return null;
			}
			return this.associatedSchoolCourse.course_code;
		}

		@Override
		public int getColor() {
			return AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
		}

		@Override
		public int getTimeTextColor() {
			// start is in epoch seconds and is multiplied by 1000 to compare with
			// currentTimeMillis. For example, start 1,500,000,000 becomes 1,500,000,000,000 ms.
			// The 1000L keeps the product in long arithmetic so it cannot overflow an int.
			if(UserEvent.UserEventType.isTodo(this.userEvent.type) && this.userEvent.start * 1000L < System.currentTimeMillis()) {
				//this is the case of a late Todo, display the time in red
				return AndroidUtils.getColor(this.controller.getMainActivity(), R.color.red);
			}
			return AndroidUtils.getColor(this.controller.getMainActivity(), R.color.default_text_color);
		}

		@Override
		public @NonNull String getTimeText() {
			if(UserEvent.UserEventType.isTodo(this.userEvent.type)) {
				return RETimeFormatter.timeOfDayToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(this.userEvent.start));
			} else {
				return RETimeFormatter.timeWithDurationToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(this.userEvent.start), RETimeFormatter.REDate.fromEpochSeconds(this.userEvent.end));
			}
		}

		@Override
		public @NonNull String getTitleText() {
			return this.userEvent.title;
		}

		@Override
		public @Nullable String getDirectionsText() {
			// Text that is only blank counts as no location. The untrimmed value is still what
			// gets returned. location must not be null here, because trim() is called before the
			// null check.
			if(Utils.isStringNullOrEmpty(this.userEvent.location.trim())) {
				return null;
			}
			return this.userEvent.location;
		}

		@Override
		public @Nullable LatLng getDirectionsLatLng() {
			// The point (0, 0) is taken to mean "no coordinates", so the directions button is
			// hidden. A real location at exactly 0,0 would be hidden too.
			if (this.userEvent.latitude == 0 && this.userEvent.longitude == 0) {
				return null;
			} else {
				return new LatLng(this.userEvent.latitude, this.userEvent.longitude);
			}
		}

		/**
		 * User events never carry instructor text, so the instructor row always stays hidden for
		 * them.
		 */
		@Override
		public @Nullable String getInstructorText() {
			return null;
		}
	}
	
	

	/**
	 * The View Holder used to display a calendar event in rows
	 */
	public static final class CalendarEventViewHolder extends AbstractOLLViewHolder<DisplayableEvent> {

		public final View colorBandView;
		public final TextView titleTextView;
		public final View infoTextContainer;
		public final TextView infoTextTextView;
		public final TextView timeTextView;
		public final View locationContainer;
		public final TextView locationTextView;
		public final View instructorContainer;
		public final TextView instructorTextView;
		
		public final View directionsButton;
		

		public CalendarEventViewHolder(MainView mainView, ViewGroup parent) {
			super(mainView, parent);
			this.colorBandView = this.rootView.findViewById(R.id.component_event_row_view_color_band);
			this.titleTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_title_textview);
			
			this.infoTextContainer = this.rootView.findViewById(R.id.component_event_row_view_info_text_container);
			this.infoTextTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_info_text_textview);
			
			this.timeTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_time_textview);
			
			this.locationContainer = this.rootView.findViewById(R.id.component_event_row_view_location_container);
			this.locationTextView = (TextView) this.rootView.findViewById(R.id.component_event_row_view_location_textview);
			
			this.instructorContainer = rootView.findViewById(R.id.component_event_row_view_instructor_container);
			this.instructorTextView = (TextView) rootView.findViewById(R.id.component_event_row_view_instructor_textview);

			// The directions button uses an id from the course time subpage layout. This works
			// only if component_event_row_view contains a view with that id.
			this.directionsButton = this.rootView.findViewById(R.id.subpage_school_course_time_get_directions_button);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_event_row_view;
		}

		@Override
		public void setViewHolderContent(@Nullable DisplayableEvent event) {
			// A null event leaves the row exactly as it was. A recycled row therefore keeps
			// showing the previous event's content.
			if(event == null) {
				return;
			}
			// Every optional section below is set to VISIBLE or GONE on each bind. Recycled rows
			// depend on this so that no stale section from an earlier event stays visible.
			this.colorBandView.setBackgroundColor(event.getColor());
			this.titleTextView.setText(event.getTitleText());
			
			final String infoText = event.getInfoText();
			if(infoText == null) {
				this.infoTextContainer.setVisibility(View.GONE);
			} else {
				this.infoTextContainer.setVisibility(View.VISIBLE);
				this.infoTextTextView.setText(infoText);
			}
			
			this.timeTextView.setText(event.getTimeText());
			this.timeTextView.setTextColor(event.getTimeTextColor());
			
			final String directionsText = event.getDirectionsText();
			if(directionsText == null) {
				this.locationContainer.setVisibility(View.GONE);
			} else {
				this.locationContainer.setVisibility(View.VISIBLE);
				this.locationTextView.setText(directionsText);
			}

			final LatLng directionsDestination = event.getDirectionsLatLng();
			if(directionsDestination == null) {
				// The old click listener is not cleared when the button is hidden. It cannot be
				// tapped while the button is GONE.
				this.directionsButton.setVisibility(View.GONE);
			} else {
				this.directionsButton.setVisibility(View.VISIBLE);
				// directionsDestination is final and captured by the listener, so each bind
				// installs a listener for that event's coordinates.
				this.directionsButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GET_DIRECTIONS_BUTTON) {
					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
						CalendarEventViewHolder.this.controller.startDirectionsIntent(directionsDestination.latitude, directionsDestination.longitude);
						uiActionListenerCallback.onUIActionCompleted();
					}
				});
			}

			final String instructorText = event.getInstructorText();
			// Unlike the info and directions sections, an empty instructor string also hides this
			// row.
			if(Utils.isStringNullOrEmpty(instructorText)) {
				this.instructorContainer.setVisibility(View.GONE);
			} else {
				this.instructorContainer.setVisibility(View.VISIBLE);
				this.instructorTextView.setText(instructorText);
			}
		}

		/** helper functions now, every thing below is to help other class to display a time of the event */
		/**
		 * Small helper to get time string for an event
		 * @param context
		 * @param event
		 * @param startDateMillis
		 * @param endDateMillis
		 * @param isEvent
		 * @return
		 */
		public static String getTimeTextForEvent(@NonNull Context context, @NonNull ScheduledEventInfo event, long startDateMillis, long endDateMillis, boolean isEvent) {
			// The checks run in priority order. Coming first, all-day wins, then events that span
			// the whole range, then clipped starts or ends, then plain times. Event start and end
			// are compared against the bounds of the day being shown, in milliseconds.
			if(event.isAllDay) {
				return context.getString(R.string.all_day);
			}
			// This covers an event that starts before the day and ends after it, so it covers the
			// whole day. For example, a multi-day trip seen on its middle day shows as all day.
			if(event.eventStartTimeMillis < startDateMillis && event.eventEndTimeMillis > endDateMillis) {
				return context.getString(R.string.all_day);
			}
			// An event that began on an earlier day shows only its end time, in the form "until"
			// plus the time.
			if(event.eventStartTimeMillis < startDateMillis) {
				return context.getString(R.string.until_x_time, event.getEventEndTimeString(context));
			}
			if(event.eventEndTimeMillis > endDateMillis) {
				return context.getString(R.string.from) + " " + event.getEventStartTimeString(context);
			}
			// When isEvent is true, only the start time is shown, even though the event has an end
			// time inside the day.
			if(isEvent) {
				return event.getEventStartTimeString(context);
			}
			return RETimeFormatter.timeWithDurationToString(context, event.eventStartTimeMillis, event.eventEndTimeMillis);
		}
		/** ----------- View Holder methods  ------------------ */

		/**
		 * Returns a CalendarEventViewHolder without binding any event to it.
		 * It is better to re-use a CalendarEventViewHolder's root view if possible.
		 * This method handles convertView = null.
		 * @param mainView the mainView used to get the controller and the layout inflater
		 * @param parent the parent view group, used to get the layout inflater and can be null
		 * @param convertView view to reuse or null
		 * @return
		 */
		public static CalendarEventViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView) {
			return getViewHolder(mainView, parent, convertView, null);
		}
		
		
		/**
		 * Returns a CalendarEventViewHolder for the given event.
		 * It is better to re-use a CalendarEventViewHolder's root view for the given event if possible.
		 * This method handles convertView = null.
		 * @param mainView the mainView used to get the controller and the layout inflater
		 * @param parent the parent view group, used to get the layout inflater and can be null
		 * @param convertView view to reuse or null
		 * @param event the event to bind to the created (or reused) root view
		 * @return
		 */
		public static CalendarEventViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, @Nullable DisplayableEvent event) {
			// This delegates to the shared helper, which either reuses convertView or inflates a
			// new row, then binds the event.
			return AbstractOLLViewHolder.getViewHolder(CalendarEventViewHolder.class, mainView, parent, convertView, event);
		}
		
		
		/**
		 * Returns CalendarEventViewHolder's root view for the given event.
		 * It is better to re-use a CalendarEventViewHolder's root view for the given event if possible.
		 * This method handles convertView = null.
		 * @param mainView the mainView used to get the controller and the layout inflater
		 * @param parent the parent view group, used to get the layout inflater and can be null
		 * @param convertView view to reuse or null
		 * @param event the event to bind to the created (or reused) root view
		 * @return the created (or reused) root view which has been bound to the given event
		 */
		public static View getViewHolderRootView(MainView mainView, ViewGroup parent, View convertView, DisplayableEvent event) {
			return getViewHolder(mainView, parent, convertView, event).rootView;
		}
		
	}
}
