/*
 * Runs the in-app rating flow as a chain of non-cancelable dialogs. A no to the initial question
 * leads to a feedback question, and a yes leads to a rate question. Every button of those last two
 * dialogs ends the flow: it updates the app-rating model, marking rating handled or postponing it
 * for "maybe later", and removes the notification centre's rating prompt. A listener added at
 * construction asks the rating model whether a prompt is due each time the app comes to the
 * foreground. Each button carries its own analytics action.
 */
package app.action;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.dravizo.controller.service.analytics.OLLAAppAction;

import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;
import app.core.components.AppComponents;
import app.core.WhiteLabelConfig;

public class RatingPrompt extends ActionHandler {

    /**
     * Going to the background does nothing; the && also keeps onAppVisible from being called then.
     */
    @NonNull private final ActivityListener visibilityListener = new ActivityListener() {
        @Override
        public void onForegroundChanged(boolean visible) {
            // A prompt that comes due is taken into the notification centre's list.
            if (visible && controller.getActivity().getService().getAppRatingModel().onAppVisible()) {
                controller.getNotificationCenter().refresh();
            }
        }
    };

    RatingPrompt(final MainController controller, final AppComponents appComponents) {
        super(controller, appComponents);
        controller.getActivity().addActivityListener(visibilityListener);
    }

    @Override
    void setActive(final boolean active) {
        super.setActive(active);
        controller.getActivity().removeActivityListener(visibilityListener);
    }

    /**
     * Entry point of the flow, with the app's label in the title. Being non-cancelable, the dialog
     * only closes through yes or no. Neither answer touches the rating model here; the next dialog
     * does that.
     */
    public void promptForRating() {
        ViewUtils.showDialog(new DialogBuilder(controller.getActivity()).setCancelable(false).setTitle(
                controller.getActivity().getString(R.string.app_rating_prompt_initial_question_title, WhiteLabelConfig.getAppLabel(controller.getActivity()))
        ).setMessage(R.string.app_rating_prompt_initial_question_message)
         .setNegativeEvent(OLLAAppAction.APP_RATING_INITIAL_PROMPT_NO).setNegativeButton(R.string.no).setNegativeAction(new Runnable() {
            @Override
            public void run() {
                showFeedbackPrompt();
            }
          }).setPositiveEvent(OLLAAppAction.APP_RATING_INITIAL_PROMPT_YES).setPositiveButton(R.string.yes).setPositiveAction(new Runnable() {
            @Override
            public void run() {
                showRatePrompt();
            }
        }));
    }

    /**
     * Reached from a no to the first question. Both answers mark rating handled and remove the
     * notification-centre prompt, and yes also sends the user to a support email.
     */
    private void showFeedbackPrompt() {
        ViewUtils.showDialog(new DialogBuilder(controller.getActivity()).setCancelable(false).setTitle(R.string.app_rating_prompt_feedback_question_title)
                                                                .setMessage(R.string.app_rating_prompt_feedback_question_message)
                                                                .setNegativeEvent(OLLAAppAction.APP_RATING_FEEDBACK_PROMPT_NO).setNegativeButton(R.string.no).setNegativeAction(new Runnable() {
                     @Override
                     public void run() {
                         controller.getActivity().getService().getAppRatingModel().markRatingHandled();
                         controller.getNotificationCenter().removeRatingPrompt();
                     }
                 }).setPositiveEvent(OLLAAppAction.APP_RATING_FEEDBACK_PROMPT_YES).setPositiveButton(R.string.yes).setPositiveAction(new Runnable() {
                     @Override
                     public void run() {
                         controller.getActivity().getService().getAppRatingModel().markRatingHandled();
                         controller.getNotificationCenter().removeRatingPrompt();
                         MainController.sendSupportEmail(controller.getActivity());
                     }
                 }));
    }

    /**
     * Reached from a yes to the first question, with three stacked buttons. Only "maybe later"
     * postpones rather than marking rating handled. The rate button marks it handled, removes the
     * prompt, then calls rateApp.
     */
    private void showRatePrompt() {
        ViewUtils.showDialog(new DialogBuilder(controller.getActivity()).setCancelable(false).setTitle(
                controller.getActivity().getString(R.string.rating_option_rate, WhiteLabelConfig.getAppLabel(controller.getActivity()))
        ).setMessage(R.string.app_rating_prompt_rate_question).setStackedButtons(true).setNeutralEvent(OLLAAppAction.APP_RATING_RATE_PROMPT_NO).setNeutralText(R.string.rating_option_no).setNeutralAction(new Runnable() {
            @Override
            public void run() {
                controller.getActivity().getService().getAppRatingModel().markRatingHandled();
                controller.getNotificationCenter().removeRatingPrompt();
            }
        }).setNegativeEvent(OLLAAppAction.APP_RATING_RATE_PROMPT_MAYBE).setNegativeButton(R.string.maybe_later).setNegativeAction(new Runnable() {
            @Override
            public void run() {
                controller.getActivity().getService().getAppRatingModel().postponeRating();
                controller.getNotificationCenter().removeRatingPrompt();
            }
        }).setPositiveEvent(OLLAAppAction.APP_RATING_RATE_PROMPT_YES).setPositiveButton(R.string.action_rate_app).setPositiveAction(new Runnable() {
            @Override
            public void run() {
                controller.getActivity().getService().getAppRatingModel().markRatingHandled();
                controller.getNotificationCenter().removeRatingPrompt();
                controller.rateApp();
            }
        }));
    }

}
