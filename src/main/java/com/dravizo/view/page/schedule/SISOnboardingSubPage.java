/*
 * Shows a full-screen prompt asking the user to connect the integration described by
 * `integrationData`, using its short name in both the title and the call-to-action button. The
 * constructor stores the account info and integration data, and `initComponents` later reads them
 * to build the screen. Tapping the button opens `IntegrationConfigSubPage` with the same two
 * objects. Skipping turns off the integration reminder and closes the page. A model listener also
 * closes the page by itself once the academic account manager no longer asks for the prompt.
 */
package com.dravizo.view.page.schedule;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.integration.IntegrationConfigSubPage;

public class SISOnboardingSubPage extends AbstractSubPage {

	/**
	 * Held only so it can be handed unchanged to `IntegrationConfigSubPage` when the button is
	 * tapped.
	 */
	private final @NonNull AcademicAccountInfo eventsAcademicAccountInfo;
	private final @NonNull IntegrationData integrationData;

	/**
	 * Constructor
	 * @param mainView
	 * @param eventsAcademicAccountInfo
	 * @param integrationData
	 */
	public SISOnboardingSubPage(MainView mainView, @NonNull final AcademicAccountInfo eventsAcademicAccountInfo, @NonNull final IntegrationData integrationData) {
		super(mainView);
		this.eventsAcademicAccountInfo = eventsAcademicAccountInfo;
		this.integrationData = integrationData;
	}

	@Override
	public boolean canBeClosedWithBackButton() {
		return true;
	}

	@Override
	protected void actionSkipTextButton(OLLAUIActionListenerCallback callback){
		//Disable the reminder
		this.controller.getAcademicAccountManager().disableEventIntegrationSettingsReminder();

		// The reminder is disabled before the page closes, and the callback is completed last, so
		// the action is reported done only after both steps ran.
		this.closeSubPage();
		callback.onUIActionCompleted();
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SIS_ONBOARDING;
	}

	@Override
	public boolean isFullScreen() {
		return true;
	}

	@Override
	protected boolean isFullScreenOverridesMultiPane() {
		return true;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_sis_onboarding;
	}

	@Override
	protected void initComponents(View view) {
		final WebImageView logoWebImageView = (WebImageView) view.findViewById(R.id.subpage_sis_onboarding_image);
		logoWebImageView.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.onboarding_integration_nodpi));

		final TextView titleTextView = (TextView) view.findViewById(R.id.subpage_sis_onboarding_title);
		// The title and the button text are built from the same `connect_x` string with the
		// integration's short name.
		titleTextView.setText(this.controller.getMainActivity().getString(R.string.connect_x, this.integrationData.integration_short_name));

		final TextView ctaButton = (TextView) view.findViewById(R.id.subpage_sis_onboarding_cta_button);
		ctaButton.setText(this.controller.getMainActivity().getString(R.string.connect_x, this.integrationData.integration_short_name));
		ctaButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SIS_ONBOARDING_CTA) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback uiActionListenerCallback) {
				// Hands over the stored account info and integration data, so the config page
				// opens for the same integration this page named.
				openPage(new IntegrationConfigSubPage(mainView, SISOnboardingSubPage.this.eventsAcademicAccountInfo, SISOnboardingSubPage.this.integrationData));
			}
		});

		// Registered during `initComponents`, so it exists only once the view is built. Each
		// academic-account change re-checks `shouldPromptForEventIntegration`, and the page closes
		// as soon as that returns false.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void academicAccountChanged() {
				if(!SISOnboardingSubPage.this.controller.getAcademicAccountManager().shouldPromptForEventIntegration()) {
					//if we don't need to show the Onboarding subage, close it
					closeSubPage();
				}
			}
		});
	}
}
