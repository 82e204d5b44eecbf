/*
 * Lets the user pick the production or test environment and apply the change. The mode in use is
 * captured from the app settings at construction; the radio buttons only change selectedTestMode,
 * and each refresh keeps the radios exclusive and enables the update button only while the
 * selection differs from that captured mode. Applying from production needs a signed-in user whose
 * primary email is verified; the page then closes and tells the controller to set the new sandbox
 * state.
 */
package com.jalladex.view.settings.pages;

import android.view.View;
import android.widget.CompoundButton;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.CheckedChangeListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRadioButton;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

/** This page allow to switch between production and test environments */
class AppEnvironmentPage extends SubPage {
	
	/**
	 * Captured once at construction, so a change in settings while the page is open is not seen.
	 */
	private final boolean originalTestMode;
	private boolean selectedTestMode;
	
	private OLLRadioButton productionRadio;
	private OLLRadioButton testRadio;
	private View updateButton;
	
	AppEnvironmentPage(@NonNull MainViewManager mainView) {
		super(mainView);
		this.originalTestMode = selectedTestMode = controller.getAppSettings().isSandboxMode();
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { 
		return OLLAAppContext.APP_ENVIRONMENT; 
	}

	@Override protected int getTitleStringResId() { return R.string.app_environment; } 
	@Override protected int getLayoutID() { return R.layout.subpage_app_environment; }

	@Override
	protected void initComponents(View rootView) {
		productionRadio = rootView.findViewById(R.id.subpage_app_environment_rb_production);
		testRadio = rootView.findViewById(R.id.subpage_app_environment_rb_test);
		updateButton = rootView.findViewById(R.id.subpage_app_environment_rb_update_button);
		
		// The initial check states come from the captured mode, so exactly one radio starts
		// checked.
		productionRadio.setChecked(!selectedTestMode);
		testRadio.setChecked(selectedTestMode);
		
		productionRadio.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.APP_ENVIRONMENT_CB_PRODUCTION) {
			@Override protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback clickContext) {
				// Only a check changes the selection; an uncheck event just refreshes.
				if (isChecked) {
					selectedTestMode = false;
				}
				refreshUI();
				clickContext.complete();
			}
		});
		
		testRadio.setOnCheckedChangeListener(new CheckedChangeListener(OLLAAppAction.APP_ENVIRONMENT_CB_TEST) {
			@Override protected void onCheckedChangedImpl(CompoundButton buttonView, boolean isChecked, ClickCallback clickContext) {
				if (isChecked) {
					selectedTestMode = true;
				}
				refreshUI();
				clickContext.complete();
			}
		});
		
		updateButton.setOnClickListener(new ActionClickListener(OLLAAppAction.APP_ENVIRONMENT_UPDATE_BUTTON) {
			@Override public void onClickImpl(View v, @NonNull ClickCallback clickContext) {
				// When nothing changed the button does nothing, which matches it being disabled in
				// that case.
				if (originalTestMode == selectedTestMode) return;
				
				boolean canSwitchEnv;
				
				if ( ! originalTestMode) { // if we are in PROD mode, we can only switch if the account is verified
					User user = controller.getUserController().getCurrentUser();
					// Without a current user the switch is refused and nothing is shown.
					if (user == null) {
						canSwitchEnv = false;
					} else {
						if (user.primary_email_verified) {
							canSwitchEnv = true;
						} else {
							canSwitchEnv = false;
							// An unverified account blocks the switch and shows the controller's
							// unverified-account screen.
							controller.showUnverifiedAccount();
						}
					}
				} else {
					canSwitchEnv = true;
				}
				
				if (canSwitchEnv) {
					// The page is closed first and the sandbox mode is set after it.
					closeSubPage();
					controller.setSandboxEnabled(selectedTestMode);
					clickContext.complete();
				}
			}
		});
		
		refreshUI();
	}
	
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Unchecking the radio that disagrees with selectedTestMode fires its listener with false,
		// which only refreshes again; on that pass neither radio needs changing, so the chain
		// stops.
		if (selectedTestMode) {
			if (productionRadio.isChecked()) {
				productionRadio.setChecked(false);
			}
		} else  {
			if (testRadio.isChecked()) {
				testRadio.setChecked(false);
			}
		}
		
		// The button is enabled only while the selection differs from the mode in use, for example
		// test selected while production is in use.
		updateButton.setEnabled(selectedTestMode != originalTestMode);
	}
}
