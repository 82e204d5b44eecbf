/*
 * Builds the About subpage: a logo that plays a spinning, corner-to-corner animation on every
 * tenth tap, the app's version name, and a column of rows for rating the app, terms of use and
 * licenses. The rows are appended to a block container in order, with a horizontal separator
 * placed before, between and after them. The two private factories build the 500 ms rotation and
 * translation steps that the tap handler assembles into one animation set.
 */
package com.jalladex.view.settings.pages;

import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBHorizontalSeparator;
import com.jalladex.view.uicomponents.uiblock.UIBLeftIconRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import app.core.WhiteLabelConfig;
import app.core.ui.ViewUtils;

public class AboutPage extends SubPage {

	AboutPage(MainViewManager mainView) { super(mainView); }

	@NonNull
	@Override public OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.VERSION_INFORMATION; }

	@Override protected int getTitleStringResId() { return R.string.about; }
	@Override public int getLayoutID() { return R.layout.subpage_about; }
	@Override public void initComponents(View rootView) {
		
		super.initCommonComponents(rootView);

		// Bind a fat easter egg to the logo
		
		final View imageView = rootView.findViewById(R.id.subpage_about_imageview);
		imageView.setOnClickListener(new View.OnClickListener() {
			// The counter lives in this anonymous listener, so it survives between taps and is
			// reset to 0 on the tenth, which makes every tenth tap replay the animation.
			private int clickCount = 0;
			@Override
			public void onClick(View v) {
				clickCount++;
				if (clickCount >= 10) {

					clickCount = 0;
					// The width is the free horizontal room in the parent, parent width minus logo
					// width; for example, a 400 px parent and a 100 px logo give 300, and each
					// translation reaches half of that, 150 px. The height also subtracts 16 dp
					// converted to pixels.
					int parentWidth = ((View)imageView.getParent()).getMeasuredWidth() - imageView.getMeasuredWidth();
					int parentHeight = ((View)imageView.getParent()).getMeasuredHeight() - imageView.getMeasuredHeight() - ViewUtils.dpToPx(controller.getActivity(), 16f);
				
					// Passing false keeps each child's own interpolator instead of sharing one
					// across the set.
					AnimationSet set_1s = new AnimationSet(false);
					// Six 500 ms spins start every 500 ms, giving about 3 s of spinning: the first
					// accelerates, the middle four are linear and the last decelerates.
					set_1s.addAnimation(createRotationAnimation(0, new AccelerateInterpolator(0.5f)));
					set_1s.addAnimation(createRotationAnimation(500, new LinearInterpolator()));
					set_1s.addAnimation(createRotationAnimation(1000, new LinearInterpolator()));
					set_1s.addAnimation(createRotationAnimation(1500, new LinearInterpolator()));
					set_1s.addAnimation(createRotationAnimation(2000, new LinearInterpolator()));
					set_1s.addAnimation(createRotationAnimation(2500, new DecelerateInterpolator(0.5f)));
					
					// Four 500 ms moves, starting at 500, 1000, 1500 and 2000 ms, aim at the
					// bottom-left, bottom-right, top-right and top-left offsets in turn, each
					// measured from the logo's laid-out position.
					set_1s.addAnimation(createTranslationAnimation(-parentWidth/2,  parentHeight/2, 500, new AccelerateInterpolator(0.5f)));
					set_1s.addAnimation(createTranslationAnimation( parentWidth/2,  parentHeight/2, 1000, new LinearInterpolator()));
					set_1s.addAnimation(createTranslationAnimation( parentWidth/2, -parentHeight/2, 1500, new LinearInterpolator()));
					set_1s.addAnimation(createTranslationAnimation(-parentWidth/2, -parentHeight/2, 2000, new DecelerateInterpolator(0.5f)));
					
					// A view animation only changes how the logo is drawn; its layout position
					// stays the same, so it is shown back in place when the set ends.
					imageView.startAnimation(set_1s);
				}
			}
		});
		
		((TextView)rootView.findViewById(R.id.subpage_about_textview)).setText(
				WhiteLabelConfig.getVersionName(controller.getActivity()));
		
		
		// Items are shown in the order they are added, so the separator calls frame each row.
		UIBlocksContainer bottomUIBlockContainer = rootView.findViewById(R.id.subpage_about_bottom_ui_blocks_container);
		bottomUIBlockContainer.addUIBlockItem(controller.getActivity(), new UIBHorizontalSeparator.Params(controller.getActivity()));

		bottomUIBlockContainer.addUIBlockItem(controller.getActivity(), new UIBLeftIconRowItem.Params(controller.getActivity())
				.setIconImageResId(R.drawable.ic_rate_app).setIconUseBrandingColor(true)
				.setTitle(controller.getActivity().getString(R.string.rating_option_rate, WhiteLabelConfig.getAppLabel(controller.getActivity())))
				.setOnClickListener(new ActionClickListener(OLLAAppAction.RATE_OUR_APP_BUTTON) {
		            @Override public void onClickImpl(View v, @NonNull ClickCallback clickContext) {
						// Rating is delegated to the controller; the click context is completed
						// straight after the call.
						controller.rateApp();
						clickContext.complete();
					}
		        }));
		bottomUIBlockContainer.addUIBlockItem(controller.getActivity(), new UIBHorizontalSeparator.Params(controller.getActivity()));

		bottomUIBlockContainer.addUIBlockItem(controller.getActivity(), new UIBLeftIconRowItem.Params(controller.getActivity())
				.setIconImageResId(R.drawable.ic_terms_of_use).setIconUseBrandingColor(true)
				.setTitle(R.string.terms_of_use)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.RATE_OUR_APP_BUTTON) {
		            @Override public void onClickImpl(View v, @NonNull ClickCallback clickContext) {
						// The terms page is opened as a new subpage above this one.
						openPage(new TermsOfUsePage(mainView));
						clickContext.complete();
					}
		        }));
		bottomUIBlockContainer.addUIBlockItem(controller.getActivity(), new UIBHorizontalSeparator.Params(controller.getActivity()));

		bottomUIBlockContainer.addUIBlockItem(controller.getActivity(), new UIBLeftIconRowItem.Params(controller.getActivity())
				.setIconImageResId(R.drawable.ic_copyright).setIconUseBrandingColor(true)
				.setTitle(R.string.action_view_licenses)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.LICENSES_BUTTON) {
					@Override public void onClickImpl(View v, @NonNull ClickCallback clickContext) {
						openPage(new LicensesSubpage(mainView));
						clickContext.complete();
					}
				}));
		bottomUIBlockContainer.addUIBlockItem(controller.getActivity(), new UIBHorizontalSeparator.Params(controller.getActivity()));
	}
	
	
	/**
	 * Builds one full 0 to 360 degree turn around the view's center, since both pivots are 0.5
	 * relative to the view itself, lasting 500 ms and starting after the given offset.
	 */
	private Animation createRotationAnimation(int startOffset, Interpolator interpolator) {
		Animation rotation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		rotation.setDuration(500);
		rotation.setStartOffset(startOffset);
		rotation.setInterpolator(interpolator);
		return rotation;
	}
	
	/**
	 * The start point is 0 and the end point is an absolute pixel delta, so each move begins at
	 * the logo's layout position and not where an earlier move left it.
	 */
	private Animation createTranslationAnimation(int toXDelta, int toYDelta, int startOffset, Interpolator interpolator) {
		Animation toMiddle = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toXDelta,
				                                    Animation.ABSOLUTE, 0, Animation.ABSOLUTE, toYDelta);
		toMiddle.setDuration(500);
		toMiddle.setStartOffset(startOffset);
		toMiddle.setInterpolator(interpolator);
		return toMiddle;
	}
}
