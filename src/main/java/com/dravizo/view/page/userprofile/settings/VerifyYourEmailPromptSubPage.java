/*
 * Shows a message from a string resource over a transparent background, with resend and OK
 * buttons. Resend shows the wait view and asks the controller to send a verification email, then
 * closes the prompt only when the result is Boolean.TRUE. The override of setWaitViewVisible
 * disables both buttons whenever the wait view is shown, which blocks repeated sends. On UI thread
 * the enable state is applied. viewAdded hides the soft keyboard once the prompt is attached.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;

public class VerifyYourEmailPromptSubPage extends AbstractTransparentBackgroundSubPage {

	private View resendButton;
	private View okButton;

	/**
	 * String resource id shown in the message TextView; it is set once by the constructor.
	 */
	private final int messageResId;

	public VerifyYourEmailPromptSubPage(MainView mainView, int messageResId) {
		super(mainView);
		this.messageResId = messageResId;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.VERIFY_EMAIL_PROMPT;
	}

	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_verify_email;
	}

	@Override
	protected void initSubComponents(@NonNull View subView) {

		TextView tv_message = subView.findViewById(R.id.subpage_verify_email_message);
		tv_message.setText(this.messageResId);

		this.resendButton = subView.findViewById(R.id.subpage_verify_email_resend_button);
		this.resendButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.EMAIL_VERIFY_RESEND_BUTTON) {

			@Override
			public void onClickImpl(View clickedView, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
				// Showing the wait view also disables both buttons, so resend cannot be pressed
				// twice while the request runs.
				setWaitViewVisible(true);

				controller.actionSendVerificationEmail(new CallbackNN<Boolean>() {

					@Override
					public void result(@Nullable Boolean arg0) {
						setWaitViewVisible(false);
						// A null or FALSE result hides the wait view, which re-enables both
						// buttons, and leaves the prompt open.
						if (Boolean.TRUE.equals(arg0)) {
							// success
							// close the dialog
							closeSubPage();
						}
					}
				});

				// Reported right away, before the email request has a result.
				ollaUIActionListenerCallback.onUIActionCompleted();
			}
		});

		this.okButton = subView.findViewById(R.id.subpage_verify_email_ok_button);
		this.okButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DIALOG_OK_YES) {

			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {

				closeSubPage();

				ollaUIActionListenerCallback.onUIActionCompleted();
			}
		});

		// Must come after both buttons are looked up, because the override below dereferences
		// them. It also leaves both buttons enabled.
		this.setWaitViewVisible(false); // start with hidden wait view
	}

	@Override
	public void setWaitViewVisible(final boolean visible) {
		super.setWaitViewVisible(visible);
		// change button state based on wait status
		controller.getMainActivity().runOnUiThread(new Runnable() {

			@Override
			public void run() {
				VerifyYourEmailPromptSubPage.this.resendButton.setEnabled(!visible);
				VerifyYourEmailPromptSubPage.this.okButton.setEnabled(!visible);
			}
		});
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		// Hides the soft keyboard for this page's view once the prompt has been added.
		AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.getView());
	}

}
