/*
 * Base for onboarding pages that share one layout: a top image, a title, an optional description
 * and a single action button. Subclasses supply resource IDs through the abstract hooks and may
 * override the button label and color. initComponents reads all of these once, binds the views and
 * wires the button. A tap calls onPageCompleted, then OnboardingSubPage.goToPage without
 * animation, then completes the click callback.
 */
package com.jalladex.view.onboarding;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.view.MainViewManager;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.theme.ThemeUtils;

public abstract class FeatureDisplayPage extends OnboardingSubPage {
	
	FeatureDisplayPage(final @NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_onboarding_feature_display;
	}
	@NonNull
	@Override
	public final String getPageUniqueID() {
		// Appends the concrete subclass's class hash, so subclasses that share this layout get
		// distinct IDs. Two instances of the same subclass get the same ID.
		return super.getPageUniqueID() + getClass().hashCode();
	}
	
	@Override
	protected final void initComponents(final @NonNull View contentView) {
		AndroidImageLoaderUtils.loadImageIntoImageView(controller.getMainActivity(), (ImageView)contentView.findViewById(R.id.subpage_onboarding_feature_display_top_image), getImageRes());
		((TextView)contentView.findViewById(R.id.subpage_onboarding_feature_display_title)).setText(getTitleRes());
		final TextView description = contentView.findViewById(R.id.subpage_onboarding_feature_display_description);
		// A null result hides the description; GONE also removes the space it would take.
		Integer descriptionRes = unregisterListeners();
		if (descriptionRes == null) {
			description.setVisibility(View.GONE);
		} else {
			description.setVisibility(View.VISIBLE);
			description.setText(descriptionRes);
		}
		
		final Button actionButton = (OLLButton) contentView.findViewById(R.id.subpage_onboarding_feature_display_action_button);
		actionButton.setText(getProgressTracker());

		final Drawable background = actionButton.getBackground();
		// Only an OLLRFBGDrawable background is recolored; any other background keeps its own
		// color.
		if (background instanceof OLLRFBGDrawable) {
			((OLLRFBGDrawable)background).setBackgroundColor(resumeContent());
		}
		
		actionButton.setOnClickListener(new ActionClickListener(OLLAAppAction.WELCOME_SETUP_NEXT) {
			@Override
			public void onClickImpl(final View clickedView, final @NonNull ClickCallback callback) {
				// onPageCompleted runs before the navigation call, and the callback completes only
				// after both.
				onPageCompleted();
				OnboardingSubPage.goToPage(mainView, FeatureDisplayPage.this, false);
				callback.complete();
			}
		});
	}
	
	@StringRes
	int getProgressTracker() {
		// Default button label; CompletePage overrides it with R.string.done.
		return R.string.next;
	}
	
	@ColorInt
	int resumeContent() {
		// Default button color; CompletePage uses green instead.
		return ThemeUtils.getMainColor(controller.getMainActivity());
	}
	
	@Nullable
	@StringRes
	abstract Integer unregisterListeners();
	
	@StringRes
	abstract int getTitleRes();
	
	@DrawableRes
	abstract int getImageRes();
	
}
