/*
 * Builds a sub page whose layout is fixed to a background view with a subclass-supplied content
 * layout centered on top, fading in and out and reported as transparent and full screen.
 * initComponents is final: it wires the background click to close the page or swallow the click,
 * inflates and centers the content, then calls initCommonComponents and finally initSubComponents.
 * Subclasses supply only the sub layout and set up its views.
 */
package com.dravizo.view.page.generic;

import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;

/**
 * A sub page showing its content centered over a transparent background, the page below staying
 * visible
 */
public abstract class AbstractTransparentBackgroundSubPage extends AbstractSubPage {

	protected AbstractTransparentBackgroundSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	/**
	 * @return the layout of the content shown over the transparent background
	 */
	@LayoutRes
	protected abstract int getSubLayoutID();

	/**
	 * Called last in initComponents, once the content is inflated and placed and the common
	 * components are set up; subView is the root of the inflated content.
	 */
	protected abstract void initSubComponents(@NonNull View subView);

	/**
	 * @return true if a click on the transparent background closes the page
	 */
	protected boolean canClickOutSideToClose() {
		// Returning false installs a dummy intercepting listener on the background instead of the
		// close action, so background clicks do nothing.
		return true;
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}

	@Override
	protected final int getLayoutID() {
		return R.layout.subpage_transparent_background;
	}

	@Override
	protected final void initComponents(View view) {
		View bgView = view.findViewById(R.id.subpage_transparent_background_bgview);
		if (this.canClickOutSideToClose()) {
			bgView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE) {
				@Override
				public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
					closeSubPage();
					callback.onUIActionCompleted();
				}
			});
		}
		else {
			AndroidUtils.createDummyInterceptingClickListener(bgView);
		}

		// Inflated with no parent, so the layout params of its root are ignored and replaced by
		// the ones given when it is added to the linear layout below.
		View subView = this.controller.getMainActivity().getLayoutInflater().inflate(this.getSubLayoutID(), null);

		//the content is centered vertically between two weighted spacers
		LinearLayout linearLayout = new LinearLayout(view.getContext());
		linearLayout.setOrientation(LinearLayout.VERTICAL);
		// Each spacer has zero height and weight 1, so the leftover height splits evenly above and
		// below the content; for example, on an 800px page with 300px content, each spacer gets
		// 250px.
		linearLayout.addView(new View(view.getContext()), createZeroHeightWithWeight());
		LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		contentParams.gravity = Gravity.CENTER_HORIZONTAL;
		linearLayout.addView(subView, contentParams);
		linearLayout.addView(new View(view.getContext()), createZeroHeightWithWeight());
		((ViewGroup) view).addView(linearLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

		//clicks on the content do not reach the background
		AndroidUtils.createDummyInterceptingClickListener(subView);

		this.initCommonComponents(view);
		this.initSubComponents(subView);
	}

	@NonNull
	private static LinearLayout.LayoutParams createZeroHeightWithWeight() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
		params.weight = 1.0f;
		return params;
	}

	@Override
	public int getInAnimation() {
		// The same fade is used both to show and to hide the page.
		return AbstractPage.ANIMATION_TOP_PAGE_FADE;
	}

	@Override
	public int getOutAnimation() {
		return AbstractPage.ANIMATION_TOP_PAGE_FADE;
	}

	@Override
	public boolean isTransparent() {
		return true;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}
}
