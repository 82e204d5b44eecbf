/*
 * Builds a full-screen page whose subclass content floats over a transparent background. The outer
 * layout is fixed. The subclass layout is inflated into it: either full height, or vertically
 * centered between two weighted spacers. By default a tap on the background closes the page.
 * initCommonComponents runs on the outer view before the subclass initializes its own content
 * view.
 */
package com.jalladex.view.subpage2;

import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import app.core.ui.ViewUtils;

/**
 * Sub page showing its content over a transparent background.
 */
public abstract class TransparentSubPage extends SubPage {
	
	/**
	 * Layout inflated as the content shown over the background.
	 */
	protected abstract @LayoutRes int getSubLayoutID();

	/**
	 * Called last, with the inflated content view rather than the outer page view.
	 */
	protected abstract void initSubComponents(@NonNull final View view);

	protected TransparentSubPage(final @NonNull MainViewManager mainViewManager) {
		super(mainViewManager);
	}

	/**
	 * Return false to keep the page open on background taps. The background is then passed to
	 * ViewUtils.blockClicks instead.
	 */
	protected boolean canClickOutSideToClose() {
		return true;
	}

	/**
	 * True gives the content the full height at wrapped width. False centers it vertically at its
	 * wrapped size.
	 */
	protected boolean isFullHeightContent() {
		return false;
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}

	@Override
	protected final @LayoutRes int getLayoutID() {
		return R.layout.subpage_transparent_background;
	}

	@Override
	protected final void initComponents(final View view) {
		final View bgView = view.findViewById(R.id.subpage_transparent_background_bgview);
		if (canClickOutSideToClose()) {
			bgView.setOnClickListener(new ActionClickListener(OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
					closeSubPage();
					clickCallback.complete();
				}
			});
		}else{
			ViewUtils.blockClicks(bgView);
		}
		
		final LayoutInflater inflater = controller.getActivity().getLayoutInflater();
		// Inflated with no parent, so the params set below are the ones that apply.
		final View subView = inflater.inflate(getSubLayoutID(), null);
		if (isFullHeightContent()) {
			// Full-height mode adds the content straight to the outer view, horizontally centered.
			final FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
			contentParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			((ViewGroup)this.view).addView(subView, contentParams);
		} else {
			// A vertical LinearLayout gets two spacers of height 0 and weight 1, which split the
			// spare height equally. For example, content 400 px tall in 1000 px leaves 300 px
			// above and 300 px below.
			final LinearLayout linearLayout = new LinearLayout(this.view.getContext());
			linearLayout.setOrientation(LinearLayout.VERTICAL);
			
			final View topSpacer = new View(this.view.getContext());
			final LinearLayout.LayoutParams topSpacerParams = create0HeightWithWeight();
			linearLayout.addView(topSpacer, topSpacerParams);
			
			final LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			contentParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
			linearLayout.addView(subView, contentParams);
			
			final View bottomSpacer = new View(this.view.getContext());
			final LinearLayout.LayoutParams bottomSpacerParams = create0HeightWithWeight();
			linearLayout.addView(bottomSpacer, bottomSpacerParams);
			
			((ViewGroup)this.view).addView(linearLayout, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		// The content gets the same blockClicks treatment so that taps on it are not taken for
		// background taps.
		ViewUtils.blockClicks(subView);
		
		initCommonComponents(this.view);
		initSubComponents(subView);
	}
	
	/**
	 * Builds a match-parent-width, height-0, weight-1 spacer. Without the weight, the spacer would
	 * take no height.
	 */
	private @NonNull LayoutParams create0HeightWithWeight() {
		final LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, 0);
		params.weight = 1.0f;
		return params;
	}

	@Override public int getInAnimation() {return ANIMATION_TOP_PAGE_FADE;}
	@Override public int getOutAnimation() {return ANIMATION_TOP_PAGE_FADE;}
	@Override public boolean isTransparent() {return true;}
	@Override public boolean isFullScreen() {return true;}
}
