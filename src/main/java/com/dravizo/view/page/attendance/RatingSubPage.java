/*
 * Shows one ratable item and lets the user submit or update a star rating with an optional
 * comment. Everything specific to the item comes from the RatableItemInterface. initSubComponents
 * binds the views and calls refreshUI, refreshUIImpl fetches the content, and refreshUIRun fills
 * the views and wires the listeners on the UI thread. A submit sends the rating through the
 * interface, stores the returned object for getUpdatedContent, closes the page and looks for the
 * next item to rate. The static prompt methods query events, then user events, then service
 * providers, and stop at the first item that opens a page.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.listeners.OLLOnRatingPercentChangedListener;
import com.dravizo.androidutils.view.listeners.TextWatcherAdapter;
import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.WebserviceAPISubController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusServiceProvider;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.subresource.UserVerifiedCheckin;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.attendance.ratableobjects.RatableItemContent;
import com.dravizo.view.page.attendance.ratableobjects.RatableItemInterface;
import com.dravizo.view.page.attendance.ratableobjects.RatableServiceProviderInterface;
import com.dravizo.view.page.events.EventDetailsSubPage;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.List;

/**
 * Subpage used by users to rate an event or a campus service provider
 * <p>
 * 
 * @param <T>
 *            the type of the item that is being rated (Event, UserEvent,
 *            CampusServiceProvider)
 * 
 */
public class RatingSubPage<T> extends AbstractTransparentBackgroundSubPage {
	
	/**
	 * time in seconds used to decide whether a service provider check-in can be rated
	 */
	public static long CHECKIN_TIME_TO_RATE_SECONDS = 60 * 60;
	
	
	// ////////////////////////////////////////////////////////////////////////
	// ////////////////////////////// COMPONENTS //////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	
	private AbstractWebImageView imageView;
	/**
	 * View references are bound in initSubComponents and are null before it, which is why
	 * updateSubmitButtonStateRun checks three of them.
	 */
	private TextView titleTextView, subTitleTextView;
	private ScrollView rootScrollView;
	private OLLTintableRatingBar ratingBar;
	private TextView ratingQuestionTextView;
	private EditText commentEditText;
	private TextView submitButton;
	
	// ////////////////////////////////////////////////////////////////////////
	// ////////////////////////////// ATTRIBUTES //////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	
	@Nullable
	private T updatedItem = null;
	
	/**
	 * Supplies everything specific to the item: the content, the rating request, the close and
	 * submit rules, the analytics context and push handling.
	 */
	@NonNull
	private final RatableItemInterface<T> ratableItemInterface;
	
	// ////////////////////////////////////////////////////////////////////////
	// ///////////////////////////// CONSTRUCTOR //////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	
	/**
	 * Constructor
	 */
	protected RatingSubPage(@NonNull MainView mainView, @NonNull RatableItemInterface<T> ratableItemInterface) {
		super(mainView);
		
		this.ratableItemInterface = ratableItemInterface;
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// //////////////////////////////// METHODS ///////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	
	/**
	 * @return the rating the user gave
	 */
	private int getUserRatingPercent() {
		// Read directly from the bar, so it reflects values set in code as well as user taps.
		return this.ratingBar.getRatingPercent();
	}
	
	/**
	 * Prompt the user for rating for an event
	 * 
	 * @param mainView
	 * @param attendedNotRatedEvents
	 * @return true if a prompt was launched
	 */
	private static boolean promptForEventRating(@NonNull MainView mainView, @Nullable List<Event> attendedNotRatedEvents) {
		// A null list is treated as nothing to prompt, so the chain moves on to the next query.
		if (attendedNotRatedEvents == null) {
			return false;
		}
		for (Event event : attendedNotRatedEvents) {
			// Picks the first event that has already ended and has a rating scale (maximum other
			// than -1). end is in seconds and is scaled to milliseconds in long arithmetic; for
			// example an end of 1,000 becomes 1,000,000 ms before it is compared with the clock.
			if (event.end * 1000l < System.currentTimeMillis() && event.rating_scale_maximum != -1) {
				// For events, this opens the details page rather than a RatingSubPage.
				mainView.openPage(new EventDetailsSubPage(mainView, event.id));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Prompt the user to force him to rate an item that needs to be rated
	 * 
	 * @param mainView
	 */
	public static void promptForForcedRatingIfNeeded(@NonNull final MainView mainView) {
		// Public entry point: passes false, so nothing happens while a RatingSubPage is already on
		// top.
		promptForForcedRatingIfNeeded(mainView, false);
	}
	
	/**
	 * Prompt the user to force him to rate an item that needs to be rated
	 * 
	 * @param mainView
	 * @param forceDiplay
	 * 
	 */
	private static void promptForForcedRatingIfNeeded(@NonNull final MainView mainView, boolean forceDiplay) {
		OLLController controller = mainView.getController();
		
		// Without a logged-in user there is no prompt.
		if (controller.getSessionManager().getCurrentUser() == null) {
			return;
		}
		// The top-page check keeps prompts from stacking. Passing true for forceDiplay skips it,
		// as after a submit, when this page may still be on top.
		if (!forceDiplay && mainView.getPagesContainer().getTopPage() instanceof RatingSubPage) {
			return;
		}
		
		final WebserviceAPISubController wssc = controller.getWebserviceAPISubController();
		// Three queries chained through callbacks. Each next query runs only if the previous list
		// produced no prompt, so at most one page opens per call.
		wssc.getAllEventVerifiedAttendedNotRated(new Callback<List<Event>>() {
			@Override
			public void result(@Nullable List<Event> attendedNotRatedEvents) {
				if (promptForEventRating(mainView, attendedNotRatedEvents)) {
					return;
				}
				wssc.getAllUserEventVerifiedAttendedNotRated(new Callback<List<UserEvent>>() {
					@Override
					public void result(@Nullable List<UserEvent> attendedNotRatedEvents) {
						if (promptForUserEventRating(mainView, attendedNotRatedEvents)) {
							return;
						}
						wssc.getAllServiceProviderFeedbackNotRated(new Callback<List<CampusServiceProvider>>() {
							@Override
							public void result(@Nullable List<CampusServiceProvider> attendedNotRatedServiceProviders) {
								promptForServiceProvidersRating(mainView, attendedNotRatedServiceProviders);
							}
						});
					}
				});
			}
		});
	}
	
	/**
	 * Open a RatingSubPage with a service provider
	 * 
	 * @param mainView
	 * @param attendedNotRatedServiceProviders
	 */
	private static void promptForServiceProvidersRating(@NonNull MainView mainView, @Nullable List<CampusServiceProvider> attendedNotRatedServiceProviders) {
		if (attendedNotRatedServiceProviders == null) {
			return;
		}
		for (CampusServiceProvider serviceProvider : attendedNotRatedServiceProviders) {
			// Only the provider's oldest unrated check-in is considered. It must pass isNowRatable
			// with the 3600-second threshold, and providers whose check-in fails are skipped.
			UserVerifiedCheckin checkin = serviceProvider.getOldestUnratedUserVerifiedCheckin();
			if (checkin != null && checkin.isNowRatable(serviceProvider, CHECKIN_TIME_TO_RATE_SECONDS)) {
				// Unlike events and user events, providers are rated directly in a new
				// RatingSubPage.
				mainView.openPage(new RatingSubPage<>(mainView, new RatableServiceProviderInterface(mainView.getController(), serviceProvider, checkin)));
				return;
			}
		}
	}
	
	/**
	 * @param mainView
	 * @param attendedNotRatedEvents
	 * @return true if a prompt was launched
	 */
	private static boolean promptForUserEventRating(@NonNull MainView mainView, @Nullable List<UserEvent> attendedNotRatedEvents) {
		if (attendedNotRatedEvents == null) {
			return false;
		}
		for (UserEvent event : attendedNotRatedEvents) {
			// Same rule as for events: the user event must have ended and have a rating scale. The
			// match opens its display page.
			if (event.end * 1000l < System.currentTimeMillis() && event.rating_scale_maximum != -1) {
				mainView.openPage(new UserEventDisplaySubPage(mainView, event.id));
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Should be called when the content to display has been updated
	 * 
	 * @param ratableItemContent
	 */
	private void refreshUIRun(@NonNull RatableItemContent ratableItemContent) {
		// Hiding the wait view re-enables the inputs, so the bar is disabled again below until
		// setup ends.
		this.setWaitViewVisible(false);
		
		this.imageView.setBitmapUrl(ratableItemContent.getThumbImageUrl());
		this.titleTextView.setText(ratableItemContent.getTitle());
		
		// subtitle
		String subTitle = ratableItemContent.getSubTitle();
		if (Utils.isStringNullOrEmpty(subTitle)) {
			this.subTitleTextView.setVisibility(View.GONE);
		}
		else {
			this.subTitleTextView.setVisibility(View.VISIBLE);
			this.subTitleTextView.setText(subTitle);
		}
		
		// question
		String questionText = ratableItemContent.getQuestionText();
		if (Utils.isStringNullOrEmpty(questionText)) {
			this.ratingQuestionTextView.setVisibility(View.GONE);
		}
		else {
			this.ratingQuestionTextView.setVisibility(View.VISIBLE);
			this.ratingQuestionTextView.setText(questionText);
		}
		
		// The bar stays disabled while listeners and initial values are set. Both listeners skip
		// onUIActionCompleted whenever the bar is disabled, so only changes made after setup are
		// reported.
		this.ratingBar.setEnabled(false);
		
		// rating question: rate now or update rating
		boolean ratableItemRated = ratableItemContent.getUserRatingPercent() != null && ratableItemContent.getUserRatingPercent() != -1;
		int submitButtonTextResId;
		if (ratableItemRated) {
			// click on stars = change rating
			this.ratingBar.setOnRatingBarChangeListener(new OLLOnRatingPercentChangedListener(OLLAAppAction.RATING_CHANGED) {
				@Override
				protected void onRatingPercentChangedImpl(OLLTintableRatingBar ratingBar, int ratingPercent, OLLAUIActionListenerCallback onUIActionCompletedCallback) {
					if (RatingSubPage.this.ratingBar.isEnabled()) {
						onUIActionCompletedCallback.onUIActionCompleted();
					}
					RatingSubPage.this.updateSubmitButtonStateRun();
				}
			});
			this.ratingBar.setRatingPercent(ratableItemContent.getUserRatingPercent());
			this.commentEditText.setText(Utils.isStringNullOrEmpty(ratableItemContent.getUserFeedbackText()) ? "" : ratableItemContent.getUserFeedbackText());
			if(ratableItemContent.hasFeedbackHintText()) {
				this.commentEditText.setHint(R.string.rating_comment_hint);
			}else{
				commentEditText.setHint("");
			}
			submitButtonTextResId = R.string.update_rating;
		}
		else {
			// click on stars = new rating
			
			// scroll to submit button
			this.ratingBar.setOnRatingBarChangeListener(new OLLOnRatingPercentChangedListener(OLLAAppAction.RATING_CHANGED) {
				@Override
				protected void onRatingPercentChangedImpl(OLLTintableRatingBar ratingBar, int ratingPercent, OLLAUIActionListenerCallback onUIActionCompletedCallback) {
					
					RatingSubPage.this.rootScrollView.smoothScrollTo(0, RatingSubPage.this.submitButton.getTop());
					if (RatingSubPage.this.ratingBar.isEnabled()) {
						onUIActionCompletedCallback.onUIActionCompleted();
					}
					RatingSubPage.this.updateSubmitButtonStateRun();
				}
			});
			
			this.commentEditText.setText("");
			this.commentEditText.addTextChangedListener(new TextWatcherAdapter() {
				@Override
				public void afterTextChanged(Editable s) {
					RatingSubPage.this.updateSubmitButtonStateRun();
				}
			});
			submitButtonTextResId = R.string.submit_rating;
		}
		this.submitButton.setText(submitButtonTextResId);
		this.submitButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ATTENDANCE_FEEDBACK) {
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback onUIActionCompletedCallback) {
				// The wait view disables the bar, the comment and the button while the request
				// runs.
				RatingSubPage.this.setWaitViewVisible(true);
				
				int ratingPercent = RatingSubPage.this.getUserRatingPercent();
				String comment = RatingSubPage.this.commentEditText.getText().toString();
				
				// send rating
				RatingSubPage.this.ratableItemInterface.putRating(ratingPercent, comment, new Callback<RatableItemContent<T>>() {
					@Override
					public void result(@Nullable RatableItemContent<T> ratableItemContent) {
						// A null result keeps the page open with the inputs enabled again, so the
						// user can retry.
						if (ratableItemContent == null) {
							RatingSubPage.this.setWaitViewVisible(false);
						}
						else {
							// Stored before the killed check, so getUpdatedContent returns it even
							// if the page was killed in the meantime.
							RatingSubPage.this.updatedItem = ratableItemContent.getSourceObject();
							
							if (RatingSubPage.this.killed) {
								return;
							}
							
							AndroidUtils.showShortToastMessage(RatingSubPage.this.controller.getMainActivity(), R.string.thank_you_for_your_feedback);
							
							// Closes this page, then looks for the next forced rating with the
							// top-page check bypassed.
							RatingSubPage.this.closeSubPage();
							
							// we should force ratings here no matter what
							RatingSubPage.promptForForcedRatingIfNeeded(RatingSubPage.this.mainView, true);
						}
					}
				});
				
				// Reported right after the request is sent, without waiting for its result, and
				// carries the interface's extra int.
				onUIActionCompletedCallback.onUIActionCompleted(RatingSubPage.this.ratableItemInterface.getSubmitFeedbackExtraInt());
			}
		});
		
		// An initial rating from the interface overrides any preset percent, in either mode.
		if(ratableItemInterface.getInitialRatingAssignment()!= null)
			ratingBar.setRatingPercent(ratableItemInterface.getInitialRatingAssignment());

		// End of setup: the bar now accepts input, and the button state is computed from the
		// interface's rule.
		this.ratingBar.setEnabled(true);
		
		this.updateSubmitButtonStateRun();
	}
	
	/**
	 * should be called when the rating or the comment is changed
	 */
	private void updateSubmitButtonStateRun() {
		// Does nothing if called before the views are bound.
		if (this.submitButton == null || this.ratingBar == null || this.commentEditText == null) {
			return;
		}
		// The interface alone decides, from the current percent, whether a submit is allowed.
		this.submitButton.setEnabled(this.ratableItemInterface.isSubmitButtonEnabled(this.getUserRatingPercent()));
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////// GETTERS //////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	
	/**
	 * @return the item updated with the new rating (if any) or null if no action was performed
	 */
	@Nullable
	protected T getUpdatedContent() {
		// Null until a rating request succeeds.
		return this.updatedItem;
	}
	
	// ////////////////////////////////////////////////////////////////////////
	// ///////////////////////////////// OVERRIDES ////////////////////////////
	// ////////////////////////////////////////////////////////////////////////
	
	@Override
	protected boolean canClickOutSideToClose() {
		// Outside taps and the back button follow the same rule from the interface, so a forced
		// rating can be dismissed in neither way.
		return this.ratableItemInterface.canCloseWithoutRating();
	}
	
	@Override
	public boolean canBeClosedWithBackButton() {
		return this.ratableItemInterface.canCloseWithoutRating();
	}
	
	@Override
	protected int getSoftInputMode() {
		// ADJUST_PAN pans the window so the focused comment field stays visible above the
		// keyboard.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return this.ratableItemInterface.getAnalyticsContext();
	}
	
	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_item_rating_content;
	}
	
	@Override
	protected void initSubComponents(@NonNull View layout) {
		this.rootScrollView = (ScrollView) layout.findViewById(R.id.subpage_item_rating_root_scrollview);
		this.imageView = (AbstractWebImageView) layout.findViewById(R.id.subpage_item_rating_image_view);
		this.titleTextView = (TextView) layout.findViewById(R.id.subpage_item_rating_title_textview);
		this.subTitleTextView = (TextView) layout.findViewById(R.id.subpage_item_rating_subtitle_textview);
		
		this.ratingBar = (OLLTintableRatingBar) layout.findViewById(R.id.subpage_item_rating_ratingbar);
		// The bar and the submit button start disabled until content has loaded.
		this.ratingBar.setEnabled(false);
		this.ratingQuestionTextView = (TextView) layout.findViewById(R.id.subpage_item_rating_question);
		this.commentEditText = (EditText) layout.findViewById(R.id.subpage_item_rating_comment_edittext);
		
		this.submitButton = (TextView) layout.findViewById(R.id.subpage_item_rating_submit_button);
		this.submitButton.setEnabled(false);
		
		// The interface gets the first chance at each push notification. The default adapter's
		// answer counts only if the interface returns false.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public boolean onPushNotificationIntercepted(PushNotification notification) {
				// lets the rating interface handles the push notification
				// if it doesn't handle it, we'll let another listener do it
				return RatingSubPage.this.ratableItemInterface.onPushNotificationIntercepted(notification) || super.onPushNotificationIntercepted(notification);
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIImpl(Runnable onUIRefreshCompletedCallback) {
		// Content is fetched through the interface. Missing content closes the page; otherwise the
		// views are filled on the UI thread.
		this.ratableItemInterface.fetchContent(new Callback<RatableItemContent<T>>() {
			@Override
			public void result(@Nullable final RatableItemContent ratableItemContent) {
				if (ratableItemContent == null) {
					// no data => problem => should close page
					RatingSubPage.this.closeSubPage();
					return;
				}
				RatingSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						RatingSubPage.this.refreshUIRun(ratableItemContent);
					}
				});
			}
		});
	}
	
	@Override
	public void setWaitViewVisible(final boolean waitViewVisible) {
		// Besides the base wait view, this sets the bar, the comment and the submit button to the
		// opposite state. Hiding the wait view enables all three, and refreshUIRun then recomputes
		// the button at its end.
		super.setWaitViewVisible(waitViewVisible);
		
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				RatingSubPage.this.ratingBar.setEnabled(!waitViewVisible);
				RatingSubPage.this.commentEditText.setEnabled(!waitViewVisible);
				RatingSubPage.this.submitButton.setEnabled(!waitViewVisible);
			}
		});
	}
}
