/*
 * Settings page that lets the user choose between the production and the sandbox test environment
 * with two radio buttons. The setting read from the settings manager at construction is kept as
 * initialSandboxTestEnv. Radio changes only update currentSandboxTestEnv, and the update button is
 * enabled only while the two differ. Pressing it closes the page and asks the controller to
 * switch; moving into the sandbox first requires a signed-in user with a verified primary email.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.CompoundButton;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnCheckListener;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRadioButton;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

class AppEnvironmentSubPage extends AbstractSubPage {
	
	/**
	 * Fixed for the life of the page; comparing against it decides whether the update button is
	 * enabled and whether a switch is needed.
	 */
	private final boolean initialSandboxTestEnv;
	private boolean currentSandboxTestEnv;
	
	private OLLRadioButton rbProduction;
	private OLLRadioButton rbTest;
	private View updateButton;

	AppEnvironmentSubPage(@NonNull MainView _mainView) {
		super(_mainView);
		this.initialSandboxTestEnv = this.controller.getSettingsManager().isSandboxMode();
		this.currentSandboxTestEnv = this.initialSandboxTestEnv;
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.APP_ENVIRONMENT;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_app_environment;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.app_environment;
	}

	@Override
	protected void initComponents(View _contentView) {
		this.rbProduction = (OLLRadioButton) _contentView.findViewById(R.id.subpage_app_environment_rb_production);
		this.rbTest = (OLLRadioButton) _contentView.findViewById(R.id.subpage_app_environment_rb_test);
		this.updateButton = _contentView.findViewById(R.id.subpage_app_environment_rb_update_button);
		
		// Both buttons are set from the same flag, so exactly one starts checked.
		this.rbProduction.setChecked(!this.currentSandboxTestEnv);
		this.rbTest.setChecked(this.currentSandboxTestEnv);
		
		
		this.rbProduction.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.APP_ENVIRONMENT_CB_PRODUCTION) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton _buttonView, boolean _isChecked, OLLAUIActionListenerCallback _callback) {
				// Only the checked event changes the flag. The unchecked event on the other
				// button, fired when refreshUIRun clears it, leaves the flag as it is.
				if (_isChecked) {
					AppEnvironmentSubPage.this.currentSandboxTestEnv = false;
				}
				AppEnvironmentSubPage.this.refreshUI();
				_callback.onUIActionCompleted();
			}
		});
		
		this.rbTest.setOnCheckedChangeListener(new OLLAOnCheckListener(OLLAAppAction.APP_ENVIRONMENT_CB_TEST) {
			@Override
			protected void onCheckedChangedImpl(CompoundButton _buttonView, boolean _isChecked, OLLAUIActionListenerCallback _callback) {
				if (_isChecked) {
					AppEnvironmentSubPage.this.currentSandboxTestEnv = true;
				}
				AppEnvironmentSubPage.this.refreshUI();
				_callback.onUIActionCompleted();
			}
		});
		
		this.updateButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.APP_ENVIRONMENT_UPDATE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				if (AppEnvironmentSubPage.this.initialSandboxTestEnv == AppEnvironmentSubPage.this.currentSandboxTestEnv) {
					return;
				}
				// Only the production-to-sandbox direction is checked; leaving the sandbox needs
				// no verified email. With no current user, the click ends silently.
				if (!AppEnvironmentSubPage.this.initialSandboxTestEnv) {
					//We're going to the sandbox, the user needs to have a verified email
					User currentuser = AppEnvironmentSubPage.this.controller.getSessionManager().getCurrentUser();
					if (currentuser == null) {
						return;
					}
					if (!currentuser.primary_email_verified) {
						AppEnvironmentSubPage.this.controller.actionPromptOnUserRegularActionVerifyError();
						return;
					}
				}
				
				AppEnvironmentSubPage.this.closeSubPage();
				_callback.onUIActionCompleted();
				AppEnvironmentSubPage.this.controller.switchToSandboxTestEnv(AppEnvironmentSubPage.this.currentSandboxTestEnv);
			}
		});
		
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		// Unchecks the button opposite the current choice. For example, checking Test sets the
		// flag true and this clears Production, so only one stays checked.
		if (this.currentSandboxTestEnv) {
			if (this.rbProduction.isChecked()) {
				this.rbProduction.setChecked(false);
			}
		} else {
			if (this.rbTest.isChecked()) {
				this.rbTest.setChecked(false);
			}
		}
		
		// Example: starting in production (false), checking Test makes current true, so the button
		// is enabled; checking Production again disables it.
		this.updateButton.setEnabled(this.currentSandboxTestEnv != this.initialSandboxTestEnv);
	}

}
