/*
 * Transparent prompt that shows a caller-supplied message resource with resend and OK buttons.
 * Resend asks the controller to send the verification email again and closes the prompt only when
 * the result is TRUE; OK simply closes it. setWaitViewVisible is overridden so both buttons are
 * disabled while the wait view shows, and the keyboard is hidden once the view is added.
 */
package com.jalladex.view.settings.pages;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage2.TransparentSubPage;
import app.core.ui.ViewUtils;

public class VerifyEmailPage extends TransparentSubPage {

	private final int messageResId;
	
	private View resendButton;
	private View okButton;
	
	public VerifyEmailPage(MainViewManager mainView, int messageResId) {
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
	protected void initSubComponents(@NonNull View view) {
		TextView messageTV = view.findViewById(R.id.subpage_verify_email_message);
		messageTV.setText(messageResId);
		
		resendButton = view.findViewById(R.id.subpage_verify_email_resend_button);
		resendButton.setOnClickListener(new ActionClickListener(OLLAAppAction.EMAIL_VERIFY_RESEND_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Showing the wait view also disables both buttons until the result arrives.
				setWaitViewVisible(true);
				controller.resendVerificationEmail(new ResultCallback2<Boolean>() {
					@Override
					public void result(@Nullable Boolean result) {
						setWaitViewVisible(false);
						// A null or false result leaves the prompt open with its buttons enabled
						// again.
						if (Boolean.TRUE.equals(result)) 
							closeSubPage();
					}
				});
				// The click completes right away rather than waiting for the resend result.
				callback.complete();
			}
		});
		
		okButton = view.findViewById(R.id.subpage_verify_email_ok_button);
		okButton.setOnClickListener(new ActionClickListener(OLLAAppAction.OK_YES_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				closeSubPage();
				callback.complete();
			}
		});
		
		// Runs after both buttons are assigned, since the override below dereferences them.
		setWaitViewVisible(false);
	}
	
	@Override
	public void setWaitViewVisible(final boolean visible) {
		super.setWaitViewVisible(visible);
		
		// Button state is changed on the UI thread, so this method can be called from any thread,
		// such as from the resend result callback.
		controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				resendButton.setEnabled(!visible);
				okButton.setEnabled(!visible);
			}
		});
	}
	
	@Override
    public void viewAdded() {
        super.viewAdded();

		ViewUtils.hideKeyboard(controller.getMainActivity(), getView());
    }
	
}
