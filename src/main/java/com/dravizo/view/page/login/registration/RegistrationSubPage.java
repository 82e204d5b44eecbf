/*
 * Hosts the registration screen as a full-screen subpage and picks, once at construction, which
 * handler supplies its layout, title and validate action. It uses the plain email form when
 * integration options are ignored. Otherwise it uses an SSO handler when the auth academic account
 * carries integration data, an integrated handler when the registration account does, and the
 * plain form if neither does. It listens for session changes and closes itself once the connection
 * state reaches logged in. A static entry point decides whether sign-in opens the login page or
 * this page.
 */
package com.dravizo.view.page.login.registration;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.academicaccount.IntegrationAuthData;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.home.HomePage;
import com.dravizo.view.page.login.LoginSubPage;
import com.dravizo.view.page.onboarding.OnBoardingHomePage;

/**
 * Registration subpage.
 */
public class RegistrationSubPage extends AbstractSubPage {
	
	/**
	 * Assigned exactly once on each constructor path and never replaced; every forwarding method
	 * reads it.
	 */
	private final AbstractRegistrationPageHandler registrationPageHandler;
	
	
	/**
	 * Constructor
	 * @param mainView
	 * @param schoolGroupId
	 */
	private RegistrationSubPage (MainView mainView, int schoolGroupId) {
		// Used only by actionStartSignIn; the school is null here, and the plain handler then
		// completes validation without posting anything.
		this(mainView, schoolGroupId, null);
	}
	
	
	public RegistrationSubPage (MainView mainView, int schoolGroupId, @NonNull School school) {
		// Default options: sign-in option shown and integration data considered.
		this(mainView, schoolGroupId, school, new RegistrationPageOptions());
	}
	
	
	/**
	 * @param mainView
	 * @param schoolGroupId
	 * @param school
	 * @param options
	 */
	RegistrationSubPage (MainView mainView, int schoolGroupId, @Nullable School school, @NonNull RegistrationPageOptions options) {
		super(mainView);
		
		// When set, the academic account manager is not consulted at all.
		if (options.ignoreIntegrationOptions) {
			this.registrationPageHandler = new RegistrationNormalPageHandler(this.controller, this.mainView, this, schoolGroupId, school, options.showSignInOption);
			return;
		}
		
		// we are allowed to consider integration options
		
		// check SSO / school group
		AcademicAccountInfo authAcademicAccountInfo = this.controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
		
		// Auth integration data is checked first, so when both auth and registration accounts
		// carry integration data, the SSO handler wins.
		IntegrationData authIntegrationData = authAcademicAccountInfo == null ? null : authAcademicAccountInfo.getIntegrationData();
		
		if (authIntegrationData != null) {
			// This handler is not given options.showSignInOption. When SSO finds no user, it
			// caches the auth data on the controller, closes this subpage and restarts onboarding.
			// If no OnBoardingHomePage is in the pages container, only the base behaviour runs.
			this.registrationPageHandler = new RegistrationIntegrationAuthPageHandler(this.controller, this.mainView, this, schoolGroupId, school, authAcademicAccountInfo, authIntegrationData) {
				@Override
				void onSSORegistrationUserNotFound (@NonNull IntegrationAuthData authData) {
					super.onSSORegistrationUserNotFound(authData);
					
					OnBoardingHomePage onBoardingHomePage = RegistrationSubPage.this.mainView.getPagesContainer().getPageWithClass(OnBoardingHomePage.class);
					if (onBoardingHomePage == null) {
						return;
					}
					this.controller.setCachedIntegratedAppAuthData(authData);
					RegistrationSubPage.this.closeSubPage();
					onBoardingHomePage.startOnBoardingFlow();
				}
			};
			return;
		}
		
		// check for an integrated registration page
		AcademicAccountInfo academicAccountInfo = this.controller.getAcademicAccountManager().getRegistrationAcademicAccountInfo();
		IntegrationData academicAccountIntegrationData = academicAccountInfo == null ? null : academicAccountInfo.getIntegrationData();
		if (academicAccountIntegrationData != null) {
			this.registrationPageHandler = new RegistrationIntegrationPageHandler(this.controller, this.mainView, this, schoolGroupId, school, academicAccountInfo, academicAccountIntegrationData, options.showSignInOption);
		}
		else {
			this.registrationPageHandler = new RegistrationNormalPageHandler(this.controller, this.mainView, this, schoolGroupId, school, options.showSignInOption);
		}
	}
	
	public static void actionStartSignIn (MainView mainView) {
		OLLController controller = mainView.getController();
		// A school persona that is forbidden from logging in is cleared before any page opens.
		if (controller.getSettingsManager().isCurrentSchoolPersonaLoginForbidden()) {
			controller.getSettingsManager().setSelectedSchoolPersona(null);
		}
		
		AbstractSubPage loginSubPage;
		// No auth account, or one without integration data, opens the login page. An account with
		// integration data opens this registration page for the current school group, or opens
		// nothing when there is no current group.
		AcademicAccountInfo authAcademicAccountInfo = controller.getAcademicAccountManager().getAuthAcademicAccountInfo();
		if (authAcademicAccountInfo == null) {
			// no integration account info
			loginSubPage = new LoginSubPage(mainView);
		}
		else {
			// integration account info
			if (authAcademicAccountInfo.getIntegrationData() != null) {
				// we have an integration data we can do integration sso
				Integer schoolGroupId = controller.getCurrentSchoolGroupId();
				if (schoolGroupId != null) {
					// The constructor reads the same auth integration data again and, finding it,
					// builds the SSO handler for this null-school page.
					mainView.openPage(new RegistrationSubPage(mainView, schoolGroupId));
				}
				return;
			}
			else {
				// no integration data
				loginSubPage = new LoginSubPage(mainView);
			}
		}
		mainView.openPage(loginSubPage);
	}
	
	
	
	
	
	
	@Override
	protected void actionValidateButton (OLLAUIActionListenerCallback onUIActionListenerCallback) {
		this.registrationPageHandler.actionValidateButton(onUIActionListenerCallback);
	}
	
	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext () {
		return OLLAAppContext.REGISTRATION_PAGE;
	}
	
	@Override
	public int getInAnimation () {
		return 0;
	}
	
	@Override
	public int getLayoutID () {
		return this.registrationPageHandler.getLayoutID();
	}
	
	@Override
	public int getOutAnimation () {
		// connection state 2: logged in
		if (this.controller.getSessionManager().getConnectionState() == 2) {
			return 4;
		}
		return 1;
	}
	
	@Override
	protected int getSoftInputMode () {
		// Pan mode keeps the layout size fixed when the keyboard opens, shifting the window
		// instead.
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	protected int getTitleStringResId () {
		return this.registrationPageHandler.getTitleStringResId();
	}
	
	@Override
	public void initComponents (View view) {
		// The validate button appears only for handlers that ask for one; setWaitViewVisible
		// applies the same test again later.
		setValidateButtonVisible(this.registrationPageHandler.hasValidateButton());
		this.registrationPageHandler.initComponents(view);
		
		// add a session manager listener so we know when we get logged in
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			
			// Fires on every connection change but acts only on state 2. It may swap the root page
			// for a HomePage when the school's home is the default tab, then closes this subpage;
			// other states are ignored.
			@Override
			public void connectionStateChanged () {
				// if we are logged in, we can close the page
				if (RegistrationSubPage.this.controller.getSessionManager().getConnectionState() == 2) {
					// also replace the root page if needed
					if (controller.getModel().getSchoolInfo().isHomeDefaultTab()) {
						//if school home default, this will cause the home page to be shown
						mainView.silentlyReplaceRootPageWith(new HomePage(mainView));
					}
					
					RegistrationSubPage.this.closeSubPage();
				}
			}
			
		});
	}
	
	@Override
	public boolean isFullScreen () {
		return true;
	}
	
	@Override
	protected boolean isFullScreenOverridesMultiPane () {
		return true;
	}
	
	@Override
	public void setWaitViewVisible (final boolean visible) {
		super.setWaitViewVisible(visible);
		
		// The base wait view is set on the calling thread, while the button and keyboard changes
		// are posted to the UI thread, so callers on any thread can use this method.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run () {
				// Hidden while waiting; once waiting ends, shown again only if the handler has a
				// validate button.
				setValidateButtonVisible(! visible && RegistrationSubPage.this.registrationPageHandler.hasValidateButton());
				
				if (visible) {
					AndroidUtils.hideSoftKeyboard(RegistrationSubPage.this.controller.getMainActivity(), RegistrationSubPage.this.view);
				}
			}
		});
	}
	
	
	/**
	 * Settings for choosing and configuring the handler; setIgnoreIntegrationOptions returns the
	 * same instance so calls can chain. showSignInOption is fixed to true, so every handler that
	 * receives it gets true.
	 */
	static final class RegistrationPageOptions {
		final boolean showSignInOption = true;
		boolean ignoreIntegrationOptions = false;
		
		RegistrationPageOptions () {
			
		}
		
		RegistrationPageOptions setIgnoreIntegrationOptions (boolean ignoreIntegrationOptions) {
			this.ignoreIntegrationOptions = ignoreIntegrationOptions;
			return this;
		}
	}
	
}
