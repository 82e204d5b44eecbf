/*
 * Shows a transparent overlay that asks the signed-in user to rate one item, either a school
 * event, a user event or a service provider check-in. A RatableItem strategy supplies the item's
 * state, its rules and the submission. The page loads a RatingState asynchronously, then fills the
 * views on the UI thread and wires up the rating bar, comment field and submit button. The submit
 * button stays enabled only while the strategy accepts the current rating. The static
 * promptForForcedRatingIfNeeded chains three remote fetches and pushes a page for the first
 * ratable item it finds, and a successful submission runs that chain again so the next pending
 * item is offered.
 */
package com.jalladex.view.attendance;

import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import app.action.RemoteApi;
import app.core.model.listener.ModelListener;
import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RatingChangeListener;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.notification.NotificationData;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.page.campusguide.EmergencyNotificationSubPage;
import com.jalladex.view.subpage.attendance.ratable.EventRating;
import com.jalladex.view.subpage.attendance.ratable.RatableItem;
import com.jalladex.view.subpage.attendance.ratable.RatingState;
import com.jalladex.view.subpage.attendance.ratable.ServiceProviderRating;
import com.jalladex.view.subpage.attendance.ratable.UserEventRating;
import com.jalladex.view.subpage2.TransparentSubPage;

import java.util.List;

public class ItemRatingPage<T> extends TransparentSubPage {

	/**
	 * Passed to isNowRatable when deciding whether a service provider check-in may be offered for
	 * rating; it is public and not final, so other code can change it at runtime.
	 */
	public static long CHECKIN_TIME_TO_RATE_SECONDS = 3600L;
	
	private ScrollView rootScrollView;
	private AbstractWebImageView imageView;
	private TextView titleTextView;
	private TextView subTitleTextView;
	private OLLTintableRatingBar ratingBar;
	private TextView ratingQuestionTextView;
	private EditText commentEditText;
	private TextView submitButton;

	@NonNull
	private final RatableItem<T> ratableItemInterface;
	@Nullable
	private T updatedItem = null;

	protected ItemRatingPage(@NonNull MainViewManager mainView, @NonNull RatableItem<T> ratableItemInterface) {
		super(mainView);
		this.ratableItemInterface = ratableItemInterface;
	}

	@Override
	protected int getSoftInputMode() {
		// Pans the window instead of resizing it when the keyboard opens, so the comment field can
		// come into view without the overlay being laid out again.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return ratableItemInterface.getAnalyticsContext();
	}

	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_item_rating_content;
	}

	@Nullable
	protected T getUpdatedContent() {
		return updatedItem;
	}
	
	@Override
	protected void initSubComponents(@NonNull View rootView) {
		rootScrollView = rootView.findViewById(R.id.subpage_item_rating_root_scrollview);
		imageView = rootView.findViewById(R.id.subpage_item_rating_image_view);
		titleTextView = rootView.findViewById(R.id.subpage_item_rating_title_textview);
		subTitleTextView = rootView.findViewById(R.id.subpage_item_rating_subtitle_textview);
		ratingBar = rootView.findViewById(R.id.subpage_item_rating_ratingbar);
		// The bar and the submit button start disabled so nothing can be rated or sent before a
		// state has loaded; refreshUIRun enables the bar again at its end.
		ratingBar.setEnabled(false);
		ratingQuestionTextView = rootView.findViewById(R.id.subpage_item_rating_question);
		commentEditText = rootView.findViewById(R.id.subpage_item_rating_comment_edittext);
		submitButton = rootView.findViewById(R.id.subpage_item_rating_submit_button);
		submitButton.setEnabled(false);
		
		addModelListener(new ModelListener() {
			@Override
			public boolean onNotification(NotificationData data) {
				// The strategy sees each notification first; the default listener handling runs
				// only when the strategy does not consume it.
				return ratableItemInterface.handleNotification(data) || super.onNotification(data);
			}
		});
		
		refreshUI();
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		// The back button and a tap outside both follow the strategy, so an item that is not
		// dismissible can only be left by submitting.
		return ratableItemInterface.isDismissible();
	}
	@Override
	protected boolean canClickOutSideToClose() {
		return ratableItemInterface.isDismissible();
	}
	
	@Override
	protected void refreshUIImpl(@NonNull Runnable refreshUICallback) {

		// The state may arrive off the UI thread, so view updates are posted to the activity; a
		// null state means there is nothing to rate and the page closes.
		ratableItemInterface.loadRatingState(new ResultCallback<RatingState<T>>() {
			public void result(@Nullable final RatingState state) {

				if (state == null) {
					closeSubPage();
				} else {
					controller.getActivity().runOnUiThread(new Runnable() {
						public void run() {
							refreshUIRun(state);
						}
					});
				}
			}
		});
	}

	private void refreshUIRun(@NonNull RatingState state) {

		// Hiding the wait view also enables all three inputs; because this method runs on the UI
		// thread, runOnUiThread executes that at once, before the bar is disabled again further
		// down.
		setWaitViewVisible(false);

		imageView.setBitmapUrl(state.getImageUrl());
		titleTextView.setText(state.getTitle());

		String subtitle = state.getSubtitle();
		if (Utils.isStringNullOrEmpty(subtitle)) {
			subTitleTextView.setVisibility(View.GONE);
		} else {
			subTitleTextView.setVisibility(View.VISIBLE);
			subTitleTextView.setText(subtitle);
		}

		String question = state.getQuestion();
		if (Utils.isStringNullOrEmpty(question)) {
			ratingQuestionTextView.setVisibility(View.GONE);
		} else {
			ratingQuestionTextView.setVisibility(View.VISIBLE);
			ratingQuestionTextView.setText(question);
		}

		// While the bar is disabled, its value is set from code below; both change listeners
		// complete the RATING_CHANGED action only when the bar is enabled, so these changes from
		// code are not reported as user actions.
		ratingBar.setEnabled(false);
		// Set the starting state according to whether a rating percent exists or not
		boolean ratingAlreadySubmitted = state.getRatingPercent() != null && state.getRatingPercent() != -1;
		if (ratingAlreadySubmitted) {
			ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(OLLAAppAction.RATING_CHANGED) {
				@Override
				protected void onRatingChangedImpl(OLLTintableRatingBar ratingBar, int ratingPercent, ClickCallback callback) {
					if (ItemRatingPage.this.ratingBar.isEnabled()) {
						callback.complete();
					}
					// Runs on every change, whether from code or from the user, so the submit
					// button always matches the bar's current value.
					updateSubmitButtonStateRun();
				}
			});
			ratingBar.setRatingPercent(state.getRatingPercent());
			if (Utils.isStringNullOrEmpty(state.getComment())) {
				commentEditText.setText("");
			} else {
				commentEditText.setText(state.getComment());
			}
			// The hint is set only when the state asks for a comment; otherwise it is cleared so
			// an earlier hint does not remain.
			if (state.hasCommentPrompt()) {
				commentEditText.setHint(R.string.rating_comment_hint);
			} else {
				commentEditText.setHint("");
			}
			submitButton.setText(R.string.update_rating);
		} else {
			ratingBar.setOnRatingBarChangeListener(new RatingChangeListener(OLLAAppAction.RATING_CHANGED) {
				@Override
				protected void onRatingChangedImpl(OLLTintableRatingBar ratingBar, int ratingPercent, ClickCallback callback) {
                    // On a first rating, each change scrolls the submit button into view.
                    rootScrollView.smoothScrollTo(0, submitButton.getTop());
					if (ItemRatingPage.this.ratingBar.isEnabled()) {
						callback.complete();
					}

					updateSubmitButtonStateRun();
				}
			});
			
			commentEditText.setText("");
			// Only in this branch do comment edits run the submit check again; the check itself is
			// given only the rating percent.
			commentEditText.addTextChangedListener(new SimpleTextWatcher() {
				@Override
				public void afterTextChanged(Editable editable) {
					updateSubmitButtonStateRun();
				}
			});
			submitButton.setText(R.string.submit_rating_action);
		}

		submitButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ATTENDANCE_FEEDBACK) {
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// The wait view disables all inputs during the request. A null result enables them
				// again and leaves the page open. On success, the page closes and the prompt chain
				// runs again with the stacking check bypassed.
				setWaitViewVisible(true);
				int ratingPercent = getUserRatingPercent();
				String comment = commentEditText.getText().toString();
				ratableItemInterface.submitRating(ratingPercent, comment, new ResultCallback<RatingState<T>>() {
					@Override
					public void result(@Nullable RatingState<T> newState) {
						if (newState == null) {
							setWaitViewVisible(false);
						} else {
							// The updated item is stored before the killed check, so it is kept
							// even when the page was torn down meanwhile.
							updatedItem = newState.getUpdatedItem();
							if (killed) {
								return;
							}
							ViewUtils.showToast(controller.getActivity(), R.string.thank_you_for_your_feedback);
							closeSubPage();
							ItemRatingPage.promptForForcedRatingIfNeeded(ItemRatingPage.this.mainView, true);
						}
					}
				});
				// Completed as soon as the request starts, not when its result arrives.
				callback.completeWithId(ratableItemInterface.getAnalyticsExtra());
			}
		});

		// The strategy's current percent takes priority over the state's percent; it is applied
		// while the bar is still disabled, so it is not reported as a user change.
		if (ratableItemInterface.getCurrentRatingPercent() != null) {
			ratingBar.setRatingPercent(ratableItemInterface.getCurrentRatingPercent());
		}
		// Enabled last so that only later, user-made changes complete the action; the submit state
		// is then computed from the initial value.
		ratingBar.setEnabled(true);
		updateSubmitButtonStateRun();

	}

	@Override
	public void setWaitViewVisible(final boolean visible) {
		super.setWaitViewVisible(visible);
		// Posted to the UI thread so this can be called from request callbacks on any thread; the
		// inputs are always enabled exactly when the wait view is hidden.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ratingBar.setEnabled(!visible);
				commentEditText.setEnabled(!visible);
				submitButton.setEnabled(!visible);
			}
		});
	}

	private int getUserRatingPercent() {
		return ratingBar.getRatingPercent();
	}

	public static void promptForForcedRatingIfNeeded(@NonNull MainViewManager mainView) {
		promptForForcedRatingIfNeeded(mainView, false);
	}
	/**
	 * Does nothing when no user is signed in. Unless overridden, it also skips when an
	 * ItemRatingPage is already on top, so rating pages do not pile up.
	 */
	private static void promptForForcedRatingIfNeeded(@NonNull final MainViewManager mainView, boolean whileInPageOverride) {
		final MainController controller = mainView.getHost();
		if (controller.getUserController().getCurrentUser() == null) {
			return;
		}
		
		if (!whileInPageOverride && mainView.getPagesContainer().getTopPage() instanceof ItemRatingPage) {
			// We are already rating, don't insert new rating windows in the page stack
			return;
		}

		final RemoteApi remoteApi = controller.getAccountController();
		// Order is school events, then user events, then service providers; each later fetch
		// starts only when the step before it returned false.
		remoteApi.getEventsVerifiedAttended(new ResultCallback<List<Event>>() {
			public void result(@Nullable List<Event> fetchedSchoolEvents) {
				if (promptForEventRating(mainView, fetchedSchoolEvents)) {
					return;
				}

				remoteApi.getUserEventsVerifiedAttended(new ResultCallback<List<UserEvent>>() {
					public void result(@Nullable List<UserEvent> fetchedUserEvents) {
						if (promptForUserEventRating(mainView, fetchedUserEvents)) {
							return;
						}

						remoteApi.getServiceProvidersFeedbackNotRated(new ResultCallback<List<CampusServiceProvider>>() {
							@Override
							public void result(@Nullable List<CampusServiceProvider> providers) {
								promptForServiceProvidersRating(mainView, providers);
							}
						});
					}
				});

			}
		});
		
	}

	/**
	 * Returns true, which stops the chain, when it pushes a page or when an emergency notification
	 * is present; a null list returns false so the chain goes on.
	 */
	private static boolean promptForEventRating(@NonNull MainViewManager mainView, @Nullable List<Event> fetchedSchoolEvents) {
		if (EmergencyNotificationSubPage.hasEmergencyNotification(mainView)) {
			return true;
		}

		if (fetchedSchoolEvents == null) {
			return false;
		}
		for (Event event : fetchedSchoolEvents) {
			// The end time is in seconds and is scaled to milliseconds; for example, an end of
			// 1,000 becomes 1,000,000 ms. The first event that has ended and has a rating scale
			// other than -1 is pushed, even if it already holds a rating.
			if (event.end*1000L < System.currentTimeMillis() && event.rating_scale_maximum != -1) {
                boolean ratingAlreadySubmitted = event.user_rating_percent != -1;
				mainView.pushPage(new ItemRatingPage<>(mainView, new EventRating(mainView.getHost(), event.id, event.user_rating_percent, ratingAlreadySubmitted)));
				return true;
			}
		}

		return false;
	}

	/**
	 * Same rules as promptForEventRating, applied to user events.
	 */
	private static boolean promptForUserEventRating(@NonNull MainViewManager mainView, @Nullable List<UserEvent> fetchedUserEvents) {
		if (EmergencyNotificationSubPage.hasEmergencyNotification(mainView)) {
			return true;
		}

		if (fetchedUserEvents == null) {
			return false;
		}

		for (UserEvent event : fetchedUserEvents) {
			if (event.end*1000L < System.currentTimeMillis() && event.rating_scale_maximum != -1) {
                boolean ratingAlreadySubmitted = event.user_rating_percent != -1;
				mainView.pushPage(new ItemRatingPage<>(mainView, new UserEventRating(mainView.getHost(), event.id, event.user_rating_percent, ratingAlreadySubmitted)));
				return true;
			}
		}
		return false;
	}

	/**
	 * This is the last step, so it returns nothing; the break means at most one provider page is
	 * pushed, for the first provider whose oldest unrated check-in is ratable now.
	 */
	private static void promptForServiceProvidersRating(@NonNull MainViewManager mainView, @Nullable List<CampusServiceProvider> fetchedServiceProviders) {
		if (EmergencyNotificationSubPage.hasEmergencyNotification(mainView)) {
			return;
		}

		if (fetchedServiceProviders == null) {
			return;
		}

		for (CampusServiceProvider provider : fetchedServiceProviders) {
			UserVerifiedCheckin checkin = provider.getOldestUnratedUserVerifiedCheckin();
			if (checkin != null && checkin.isNowRatable(provider, CHECKIN_TIME_TO_RATE_SECONDS)) {
				mainView.pushPage(new ItemRatingPage<>(mainView, new ServiceProviderRating(mainView.getHost(), provider, checkin)));
				break;
			}
		}
	}

	private void updateSubmitButtonStateRun() {
		// The views are assigned in initSubComponents; until then this does nothing.
		if (submitButton == null || ratingBar == null || commentEditText == null) {
			return;
		}

		int userRatingPercent = getUserRatingPercent();
		submitButton.setEnabled(ratableItemInterface.isSubmittable(userRatingPercent));

	}

}
