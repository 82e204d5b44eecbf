/*
 * Builds the version information settings sub-page, supplying its layout, title and analytics
 * context and wiring its widgets in initComponents after the shared components are set up. The
 * page shows the full app version string and a rate button that opens the store page. A hidden tap
 * counter on the version image starts a combined spin and move animation. Beta builds also get a
 * switch that reads and writes the integration dev environment flag through the settings manager.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

public class VersionInformationSubPage extends AbstractSubPage {

	public VersionInformationSubPage(MainView mainView) {
		super(mainView);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.VERSION_INFORMATION;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_version_information;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.version_information;
	}

	@Override
	public void initComponents(View content) {
		
		super.initCommonComponents(content);
		
		//#############  About ###############################
		
		
		final View versionInfoImageView = content.findViewById(R.id.subpage_version_information_version_info_imageview);
		// every tenth tap spins the image around its parent
		versionInfoImageView.setOnClickListener(new View.OnClickListener() {
			
			// The counter lives in this listener instance, so it persists across taps but starts
			// again at zero whenever initComponents builds a new listener; it is reset to zero
			// each time it reaches 10.
			private int clickCount = 0;
			
			@Override
			public void onClick(View v) {
				this.clickCount++;
				if(this.clickCount < 10){
					return;
				}
				this.clickCount = 0;
				
				
				// Free space left around the image inside its parent, in pixels: a 400 px wide
				// parent and a 100 px image give 300, so horizontal moves below are ±150 px; the
				// height also loses 16 dp converted to pixels.
				int parentWidth = ((View)versionInfoImageView.getParent()).getMeasuredWidth() - versionInfoImageView.getMeasuredWidth();
				int parentHeight = (int)(((View)versionInfoImageView.getParent()).getMeasuredHeight() - versionInfoImageView.getMeasuredHeight() - AndroidUtils.dipToPixels(controller.getMainActivity(), 16));
				
				
				// The false argument keeps each child's own interpolator instead of sharing one
				// from the set.
				AnimationSet as = new AnimationSet(false);
				// Six half-second full turns, with start offsets 0 to 2500 ms, fill 0–3000 ms; the
				// first accelerates and the last decelerates, so the spin eases in and out.
				as.addAnimation(createRotateAnimation(0, new AccelerateInterpolator(0.5f)));
				as.addAnimation(createRotateAnimation(500, new LinearInterpolator()));
				as.addAnimation(createRotateAnimation(1000, new LinearInterpolator()));
				as.addAnimation(createRotateAnimation(1500, new LinearInterpolator()));
				as.addAnimation(createRotateAnimation(2000, new LinearInterpolator()));
				as.addAnimation(createRotateAnimation(2500, new DecelerateInterpolator(0.5f)));
				
				
				// Each move starts from the resting position and lasts 500 ms, with offsets of 500
				// to 2000 ms; with 300 px free width the targets are (-150, h/2), (150, h/2),
				// (150, -h/2) and (-150, -h/2). Integer division drops the remainder for odd
				// sizes.
				as.addAnimation(createTranslateAnimation(-parentWidth / 2, parentHeight / 2, 500, new AccelerateInterpolator(0.5f)));
				as.addAnimation(createTranslateAnimation(parentWidth / 2, parentHeight / 2, 1000, new LinearInterpolator()));
				as.addAnimation(createTranslateAnimation(parentWidth / 2, -parentHeight / 2, 1500, new LinearInterpolator()));
				as.addAnimation(createTranslateAnimation(-parentWidth / 2, -parentHeight / 2, 2000, new DecelerateInterpolator(0.5f)));
				
				
				versionInfoImageView.startAnimation(as);
				
			}
		});
		
		TextView appVersionTextView = (TextView) content.findViewById(R.id.subpage_version_information_version_info_textview);
		appVersionTextView.setText(OLLAppConstants.getAppVersionFullString(this.controller.getMainActivity()));
		
		
		
		//###############  Other  ###################
		
		
		TextView rateAppButton = (TextView) content.findViewById(R.id.subpage_version_information_rate_the_app_button);
		rateAppButton.setText(this.controller.getMainActivity().getString(R.string.rating_option_rate, OLLAppConstants.getAppName(this.controller.getMainActivity())));
		// The listener is built with the RATE_OUR_APP_BUTTON action, and the store page is
		// requested before completion is reported through the callback.
		rateAppButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.RATE_OUR_APP_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				controller.startGooglePlayStoreAppPage();
				callback.onUIActionCompleted();
			}
		});
		
		
		
		//###############  Beta version only  ###################
		
		final View devEnvContainer = content.findViewById(R.id.subpage_version_information_integration_dev_env_container);
		
		// Only beta builds make the container visible here; otherwise it keeps whatever visibility
		// the layout gives it.
		if(OLLAppConstants.isBetaVersion(this.controller.getMainActivity())){
			devEnvContainer.setVisibility(View.VISIBLE);
			
			final OnOffOptionView devEnvOptionView = (OnOffOptionView) content.findViewById(R.id.subpage_version_information_integration_dev_env_onoffoptionview);
			devEnvOptionView.setText("Integration dev env");
			// The switch starts from the stored flag so it matches the current setting when the
			// page opens.
			devEnvOptionView.setChecked(this.controller.getSettingsManager().isIntegrationDevEnvForRegularUser());
			devEnvOptionView.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.UNDEFINED) {
				@Override
				protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, OLLAUIActionListenerCallback callback) {
					// The value saved is the switch's current checked state.
					controller.getSettingsManager().setIntegrationDevEnvForRegularUser(devEnvOptionView.isChecked());
				}
			});
		}
		
	}
	
	
	/**
	 * Helper to create rotation animation
	 */
	private Animation createRotateAnimation(int offset, Interpolator interp){
		// Pivots at half the view's own width and height, so the image turns once about its
		// centre.
		Animation anim = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		anim.setDuration(500);
		anim.setStartOffset(offset);
		anim.setInterpolator(interp);
		return anim;
	}
	
	private Animation createTranslateAnimation(int deltaX, int deltaY, int offset, Interpolator interp){
		// ABSOLUTE deltas are pixel offsets from where the view is laid out, starting at zero and
		// ending at deltaX and deltaY.
		Animation anim = new TranslateAnimation(Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaX, Animation.ABSOLUTE, 0, Animation.ABSOLUTE, deltaY);
		anim.setDuration(500);
		anim.setStartOffset(offset);
		anim.setInterpolator(interp);
		return anim;
	}
	
}
