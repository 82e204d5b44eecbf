/*
 * Drives the onboarding step where the user may add a profile picture before moving on. A
 * three-state machine held in step decides which title, caption, buttons and progress bar show;
 * picking a photo stores it in pictureBitmap, and Next switches to uploading and, on success,
 * finishes onboarding. Refreshes and session changes call setStep(null), which only advances
 * INITIAL to PICTURE_SELECTED once a bitmap exists. View updates are posted to the UI thread and
 * do nothing when no user is signed in.
 */
package com.jalladex.view.onboarding;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource.ActivityResult;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;
import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import app.core.navigation.PageTypes.PageCategory;

public class OnboardingUserPictureSubPage extends OnboardingSubPage {
	
	/**
	 * Transitions are set explicitly rather than by order: a failed upload moves PICTURE_UPLOADING
	 * back to PICTURE_SELECTED.
	 */
	private enum PictureStep {
		INITIAL,
		PICTURE_SELECTED,
		PICTURE_UPLOADING
	}
	
	private AbstractWebImageView imageView;
	private TextView titleText;
	private View captionText;
	private View notNowButton;
	private View addButton;
	private View changeButton;
	private TextView nextButton;
	private View progressBar;
	
	@Nullable
	private Bitmap pictureBitmap                = null;
	@NonNull
	private PictureStep step                    = PictureStep.INITIAL;
	
	OnboardingUserPictureSubPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	/**
	 * Closes this page first, then moves on to the next onboarding page only if a user is still
	 * signed in, passing the upload flag along to goToPage.
	 */
	private void finishOnboarding(final boolean userHasUploadedAPhoto) {
		closeSubPage();
		if (controller.getSessionManager().getCurrentUser() != null) {
			onPageCompleted();
			OnboardingSubPage.goToPage(mainView, this, userHasUploadedAPhoto);
		}
	}
	
	//util fct
	private int visibilityFor(@NonNull PictureStep checkedStep, @NonNull PictureStep ... visibleSteps) {
		// Hidden views get INVISIBLE rather than GONE, so they keep their layout space; e.g.
		// visibilityFor(PICTURE_SELECTED, INITIAL) gives INVISIBLE.
		return containsStep(checkedStep, visibleSteps) ? View.VISIBLE : View.INVISIBLE;
	}
	
	//util fct
	private boolean containsStep(@NonNull PictureStep checkedStep, @NonNull PictureStep ... potentialSteps) {
		for (PictureStep potentialStep : potentialSteps) {
			if (potentialStep == checkedStep)
				return true;
		}
		return false;
	}
	
	/**
	 * Safe to call from upload and session callbacks because the work is posted to the UI thread;
	 * null means keep the current step unless a bitmap lets INITIAL advance.
	 */
	private void setStep(@Nullable final PictureStep newStep) {
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				updateStepViews(newStep);
			}
		});
	}
	
	@UiThread
	private void updateStepViews(@Nullable final PictureStep newStep) {
		User sUser = controller.getSessionManager().getCurrentUser();
		// With no user nothing changes, not even step, so a requested step is dropped.
		if (sUser == null) return;
		
		// E.g. INITIAL with a bitmap becomes PICTURE_SELECTED, while PICTURE_UPLOADING stays as it
		// is, so a refresh mid-upload does not bring the buttons back.
		if (newStep == null) {
			if (step == PictureStep.INITIAL && pictureBitmap != null) {
				PictureStep newPictureStep = PictureStep.PICTURE_SELECTED;
				step = newPictureStep;
			}
		}
		else {
			step = newStep;
		}
		
		if (step == PictureStep.INITIAL) {
			titleText.setVisibility(View.VISIBLE);
			captionText.setVisibility(View.VISIBLE);
			titleText.setText(controller.getMainActivity().getString(R.string.onboarding_x_get_started, sUser.firstname));
		}
		else if (step == PictureStep.PICTURE_SELECTED) {
			titleText.setVisibility(View.VISIBLE);
			captionText.setVisibility(View.INVISIBLE);
			titleText.setText(R.string.uploaded_image_looking_sharp);
		}
		else { // PICTURE_UPLOADING
			titleText.setVisibility(View.INVISIBLE);
			captionText.setVisibility(View.INVISIBLE);
		}
		
		notNowButton.setVisibility(visibilityFor(step, PictureStep.INITIAL));
		addButton.setVisibility(visibilityFor(step, PictureStep.INITIAL));
		changeButton.setVisibility(visibilityFor(step, PictureStep.PICTURE_SELECTED));
		// Next stays visible while uploading but shows the loading text and is disabled, which
		// blocks a second tap; in INITIAL it is enabled but invisible.
		nextButton.setVisibility(visibilityFor(step, PictureStep.PICTURE_SELECTED, PictureStep.PICTURE_UPLOADING));
        nextButton.setText(step == PictureStep.PICTURE_UPLOADING ? R.string.loading : R.string.next);
		nextButton.setEnabled(containsStep(step, PictureStep.INITIAL, PictureStep.PICTURE_SELECTED));
		progressBar.setVisibility(visibilityFor(step, PictureStep.PICTURE_UPLOADING));
	}
	
	@Override
	@NonNull
	PageCategory getFlowCategory() {
		return PageCategory.PROFILE_PICTURE;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_USER_PICTURE;
	}

	@Override protected int getLayoutID() {
		return R.layout.subpage_onboarding_user_picture;
	}

	@Override protected void initComponents(final View rootView) {
		imageView                = rootView.findViewById(R.id.subpage_onboarding_user_picture_imageview);
		titleText                = rootView.findViewById(R.id.subpage_onboarding_user_picture_title_text);
		captionText              = rootView.findViewById(R.id.subpage_onboarding_user_picture_caption_text);
		
		notNowButton             = rootView.findViewById(R.id.subpage_onboarding_user_picture_not_now_button);
		notNowButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ONBOARDING_MAYBE_LATER_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback asyncCallback) {
				finishOnboarding(false);
				asyncCallback.complete();
			}
		});
		addButton                = rootView.findViewById(R.id.subpage_onboarding_user_picture_add_button);
		addButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ADD_PICTURE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback asyncCallback) {
				// Request code 5 ties this picker to the activity-result handler registered below.
				controller.showPhotoPickerDialog(5, true);
				asyncCallback.complete();
			}
		});
		changeButton             = rootView.findViewById(R.id.subpage_onboarding_user_picture_change_button);
		changeButton.setOnClickListener(new ActionClickListener(OLLAAppAction.CHANGE_PICTURE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback asyncCallback) {
				controller.showPhotoPickerDialog(5, true);
				asyncCallback.complete();
			}
		});
		nextButton               = rootView.findViewById(R.id.subpage_onboarding_user_picture_next_button);
		nextButton.setOnClickListener(new ActionClickListener(OLLAAppAction.WELCOME_SETUP_NEXT) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback asyncCallback) {
				// The uploading step is queued before the upload starts, and asyncCallback
				// completes at once instead of waiting for the upload result.
				setStep(PictureStep.PICTURE_UPLOADING);
				asyncCallback.complete();
				controller.getAccountController().uploadBitmapWithThumbnail(pictureBitmap, false, new ResultCallback2<Boolean>() {
					@Override
					public void result(@NonNull Boolean success) {
						// Anything but true counts as failure and returns to PICTURE_SELECTED, so
						// the user can retry Next or change the photo.
						if (Boolean.TRUE.equals(success))
							finishOnboarding(true);
						else
							setStep(PictureStep.PICTURE_SELECTED);
					}
				});
			}
		});
		progressBar              = rootView.findViewById(R.id.subpage_onboarding_user_picture_next_button_progressbar);
		
		addSessionManagerListener(new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				// A session state change reruns the full refresh, while a session change below
				// only recomputes the step.
				refreshUI();
			}
			
			@Override
			public void onSessionChanged(final boolean isLoadingAfterLogin) {
				setStep(null);
			}
		});
		addActivityListener(new ActivityListener() {
			@Override
			public void onActivityResult(@NonNull final ActivityResult activityResult) {
				// Image has been picked from gallery
				if (activityResult.requestCode == 5) {
					Bitmap pickedBitmap = activityResult.bitmap;
					if (pickedBitmap == null) return;
					
					pictureBitmap = pickedBitmap;
					// The refresh shows the new bitmap and recomputes the step, so a first pick
					// turns INITIAL into PICTURE_SELECTED.
					refreshUI();
				}
			}
		});
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		User sUser = controller.getSessionManager().getCurrentUser();
		// A signed-out user gets the page closed instead of drawn.
		if (sUser == null) {closeSubPage(); return;}

		// Recomputes the step from the current bitmap; an ongoing upload keeps its step.
		setStep(null);
		if (pictureBitmap == null) {
			// With no photo picked yet, the add-image placeholder is shown.
			imageView.setImage(new OLLLoadableImage(R.drawable.placeholder_ob_add_image));
		}
		else {
			imageView.setImage(new OLLLoadableImage(pictureBitmap));
		}
		setWaitViewVisible(false);
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Each time the view is added, the refresh checks the session and redraws the picture and
		// step views.
		refreshUI();
	}
}
