/*
 * Intercepts the back action to run a rating flow of two dialogs: a first yes/no question, then
 * either the store prompt or the feedback prompt. Each answer is recorded as an analytics event
 * before it acts. Every answer but "maybe later" marks the rating as handled in the
 * UserRatingChoiceSubModel held by the model, while "maybe later" postpones it. When the prompt
 * isn't due, the back action runs unchanged and nothing is recorded.
 */
package com.dravizo.controller;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.AndroidUtils.OLLDialogParams;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.model.OLLModel;
import com.dravizo.model.UserRatingChoiceSubModel;

/**
 * Asks the user to rate the app when the back button would close it, once the rating prompt is
 * due (see {@link UserRatingChoiceSubModel}). "Do you like the app?": yes leads to the store
 * prompt (rate, maybe later, no thanks), no leads to the feedback prompt (email or not).
 */
class UserRatingDialogSubController extends AbstractSubController {
	
	UserRatingDialogSubController(OLLController controller, OLLModel model) {
		super(controller, model);
	}
	
	
	@Override
	void kill(boolean logoutKill) {
		// noop
	}
	
	
	/**
	 * Shows the rating prompt instead of running the back action when the prompt is due
	 * @param runIfNotIntercepted run when no prompt is shown
	 */
	void showOnInterceptBackEvent(Runnable runIfNotIntercepted) {
		// Only isRatingPromptDue decides whether the dialogs replace the back action.
		if (!this.model.getUserRatingChoice().isRatingPromptDue()) {
			runIfNotIntercepted.run();
			return;
		}
		
		// From here the back action is never run: the dialogs replace it, whatever the user
		// answers.
		final MainActivity activity = this.controller.getMainActivity();
		// Read once and passed on, so the store prompt title uses the same app name as this first
		// dialog.
		final String appName = OLLAppConstants.getAppName(activity);
		
		// Recorded before the dialog is built, so it counts each showing of the prompt whether or
		// not it is answered.
		this.recordEvent(OLLAAppAction.APP_RATING_INITIAL_PROMPT);
		// A touch outside doesn't close the dialog. Its two answers change nothing in the model
		// themselves; only the answers of the second dialog do.
		AndroidUtils.showOLLDialog(new OLLDialogParams(activity)
			.setTitle(activity.getString(R.string.app_rating_prompt_initial_question_title, appName))
			.setMessage(R.string.app_rating_prompt_initial_question_message)
			.setCanceledOnTouchOutside(false)
			.setYesOptionText(R.string.yes)
			.setNoOptionText(R.string.no)
			.setYesActionRunnable(new Runnable() {
				@Override
				public void run() {
					UserRatingDialogSubController.this.recordEvent(OLLAAppAction.APP_RATING_INITIAL_PROMPT_YES);
					UserRatingDialogSubController.this.showRatePrompt(appName);
				}
			})
			.setNoActionRunnable(new Runnable() {
				@Override
				public void run() {
					UserRatingDialogSubController.this.recordEvent(OLLAAppAction.APP_RATING_INITIAL_PROMPT_NO);
					UserRatingDialogSubController.this.showFeedbackPrompt();
				}
			})
		);
	}
	
	
	private void showRatePrompt(String appName) {
		// Held in a final local so the button runnables, which run later, all reach the same
		// sub-model.
		final UserRatingChoiceSubModel ratingChoice = this.model.getUserRatingChoice();
		
		AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity())
			.setTitle(this.controller.getMainActivity().getString(R.string.rating_option_rate, appName))
			.setMessage(R.string.app_rating_prompt_rate_question)
			.setCanceledOnTouchOutside(false)
			.setVerticalButtonsLayout(true)
			.setYesOptionText(R.string.action_rate_app)
			.setNoOptionText(R.string.maybe_later)
			.setCancelOptionText(R.string.rating_option_no)
			.setYesActionRunnable(new Runnable() {
				@Override
				public void run() {
					UserRatingDialogSubController.this.recordEvent(OLLAAppAction.APP_RATING_RATE_PROMPT_YES);
					// Marked handled before the store page is opened; rating and "no thanks" both
					// end the prompt, unlike "maybe later".
					ratingChoice.markRatingHandled();
					UserRatingDialogSubController.this.controller.startGooglePlayStoreAppPage();
				}
			})
			.setNoActionRunnable(new Runnable() {
				@Override
				public void run() {
					UserRatingDialogSubController.this.recordEvent(OLLAAppAction.APP_RATING_RATE_PROMPT_MAYBE);
					// The rating stays unhandled here; when the prompt is due again is decided by
					// UserRatingChoiceSubModel.
					ratingChoice.postponeRating();
				}
			})
			.setCancelActionRunnable(new Runnable() {
				@Override
				public void run() {
					UserRatingDialogSubController.this.recordEvent(OLLAAppAction.APP_RATING_RATE_PROMPT_NO);
					ratingChoice.markRatingHandled();
				}
			})
		);
	}
	
	
	private void showFeedbackPrompt() {
		final UserRatingChoiceSubModel ratingChoice = this.model.getUserRatingChoice();
		
		AndroidUtils.showOLLDialog(new OLLDialogParams(this.controller.getMainActivity())
			.setTitle(R.string.app_rating_prompt_feedback_question_title)
			.setMessage(R.string.app_rating_prompt_feedback_question_message)
			.setCanceledOnTouchOutside(false)
			.setYesOptionText(R.string.yes)
			.setNoOptionText(R.string.no)
			.setYesActionRunnable(new Runnable() {
				@Override
				public void run() {
					UserRatingDialogSubController.this.recordEvent(OLLAAppAction.APP_RATING_FEEDBACK_PROMPT_YES);
					// Both feedback answers mark the rating handled; yes also starts the feedback
					// action on the main activity.
					ratingChoice.markRatingHandled();
					OLLController.actionFeedBackSuggestion(UserRatingDialogSubController.this.controller.getMainActivity());
				}
			})
			.setNoActionRunnable(new Runnable() {
				@Override
				public void run() {
					UserRatingDialogSubController.this.recordEvent(OLLAAppAction.APP_RATING_FEEDBACK_PROMPT_NO);
					ratingChoice.markRatingHandled();
				}
			})
		);
	}
	
	
	private void recordEvent(OLLAAppAction appAction) {
		// Every event of this flow goes through the controller with the main activity, and null
		// for the other arguments.
		this.controller.recordNewAppEvent(this.controller.getMainActivity(), null, appAction, null, null);
	}
	
}
