/*
 * Describes a block that shows a user's attendance to an event, fed through the nested controller.
 * The controller brings the fields of either an Event or a UserEvent into one shape. Each public
 * constructor picks the matching rating item and callback type and hands them to a private generic
 * constructor. The type parameter there ties the rating item to the callback, so the callback gets
 * the kind of content that the rating item produces. The controller also holds a runnable that
 * opens a rating page and reports the updated item when that page is removed.
 */
package com.jalladex.view.uicomponents.uiblock;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.attendance.ItemRatingPage;
import com.jalladex.view.subpage.attendance.ratable.EventRating;
import com.jalladex.view.subpage.attendance.ratable.RatableItem;
import com.jalladex.view.subpage.attendance.ratable.UserEventRating;

import java.util.Collections;
import java.util.List;

/**
 * A block showing the attendance of the user to an event (time spent, rating and feedback); J twin
 * of D's interface of the same name.
 */
public interface AbstractUIBAttendance {

	/**
	 * Receives a controller built by either public constructor; both fill the same fields, so the
	 * block does not need to know whether the source was an Event or a UserEvent.
	 */
	void locallySetAttendanceDataRun(@NonNull EventAttendanceController eventAttendanceController);

	/**
	 * The attendance data of an event or a user event, and the action editing the user's rating
	 */
	class EventAttendanceController {

		@NonNull
		public final MainController controller;
		public final long check_in_time_epoch;
		public final long check_out_time_epoch;
		public final long eventEndTimeMillis;
		public final int user_rating_percent;
		public final int rating_scale_maximum;
		@Nullable
		public final String user_feedback_text;
		@Nullable
		public final Boolean user_attend_verified;
		@NonNull
		public final List<Integer> attend_verification_methods;
		// opens the rating page; the item updated by the rating is given to the callback
		@NonNull
		public final Runnable editMyRatingActionRunnable;

		public EventAttendanceController(@NonNull MainController controller, @NonNull Event event, @NonNull ResultCallback<Event> onUpdated) {
			// A rating of -1 counts as not rated yet: 75 makes the last rating argument true, and
			// -1 makes it false.
			this(controller, event.check_in_time_epoch, event.check_out_time_epoch, event.end, event.user_rating_percent,
					event.rating_scale_maximum, event.user_feedback_text, event.attend_verification_methods,
					new EventRating(controller, event.id, event.user_rating_percent, event.user_rating_percent != -1), onUpdated);
		}

		/**
		 * The same -1 rule as for events applies here.
		 */
		public EventAttendanceController(@NonNull MainController controller, @NonNull UserEvent userEvent, @NonNull ResultCallback<UserEvent> onUpdated) {
			this(controller, userEvent.check_in_time_epoch, userEvent.check_out_time_epoch, userEvent.end, userEvent.user_rating_percent,
					userEvent.rating_scale_maximum, userEvent.user_feedback_text, userEvent.attend_verification_methods,
					new UserEventRating(controller, userEvent.id, userEvent.user_rating_percent, userEvent.user_rating_percent != -1), onUpdated);
		}

		/**
		 * Through T, the compiler requires the rating item's content type to match the callback's.
		 */
		private <T> EventAttendanceController(@NonNull final MainController controller, long checkInTimeEpoch, long checkOutTimeEpoch,
				long endEpoch, int userRatingPercent, int ratingScaleMaximum, @Nullable String userFeedbackText,
				@Nullable List<Integer> attendVerificationMethods,
				@NonNull final RatableItem<T> ratableItem, @NonNull final ResultCallback<T> onUpdated) {
			this.controller = controller;
			this.check_in_time_epoch = checkInTimeEpoch;
			this.check_out_time_epoch = checkOutTimeEpoch;
			// The end time is multiplied by 1000 to go from seconds to milliseconds (1,700,000,000
			// becomes 1,700,000,000,000), while the check-in and check-out values are stored as
			// given.
			this.eventEndTimeMillis = endEpoch * 1000L;
			this.user_rating_percent = userRatingPercent;
			this.rating_scale_maximum = ratingScaleMaximum;
			this.user_feedback_text = userFeedbackText;
			// the attendance is verified once a check-in was recorded
			this.user_attend_verified = checkInTimeEpoch != -1;
			// A null list becomes an empty immutable list, so readers need no null check; a
			// non-null list is kept as the same reference.
			this.attend_verification_methods = attendVerificationMethods == null ? Collections.<Integer>emptyList() : attendVerificationMethods;
			// The runnable captures the controller, the rating item and the callback, and each run
			// pushes a new rating page.
			this.editMyRatingActionRunnable = new Runnable() {
				@Override
				public void run() {
					// The page navigator is looked up when the action runs, not when the
					// controller is built.
					MainViewManager mainView = controller.getPageNavigator();
					mainView.pushPage(new ItemRatingPage<T>(mainView, ratableItem) {
						@Override
						public void viewRemoved() {
							// The callback fires after the base removal, on each removal of the
							// page, with the content the page reports at that moment.
							super.viewRemoved();
							onUpdated.result(getUpdatedContent());
						}
					});
				}
			};
		}
	}
}
