/*
 * Displays an e-mail address as text and starts a mail to it when the block is clicked. setParams
 * lets AbstractUIBText show the text, then captures that same text as the address. It installs a
 * click listener tagged with the PHONE_EMAIL_WWW_MAIL analytics action. The listener reaches the
 * controller through the MainActivity that the block's context is cast to.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

/**
 * UIBlock showing an e-mail address; clicking it starts a mail to that address
 */
public class UIBEmail extends AbstractUIBText<UIBEmail.Params> {
	
	UIBEmail(@NonNull Context context) {
		super(context);
	}
	
	@LayoutRes
	@Override
	protected int getLayoutResId() {
	    return R.layout.component_ui_block_email;
	}
	
	@IdRes
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_email_textview;
	}
	
	@Nullable @IdRes
	@Override
	protected Integer getIconViewLayoutResId() {
		return R.id.component_ui_block_email_icon;
	}
	
	@Override
	public void setParams(@NonNull final UIBEmail.Params params) {
		super.setParams(params);
		
		// Captured when setParams runs; the listener keeps this value until setParams is called
		// again.
		final String emailAddress =  params.text;
		
		this.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PHONE_EMAIL_WWW_MAIL) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				OLLController ollController = ((MainActivity) UIBEmail.this.context).getController();
				// With no controller or an empty address, the click returns early without starting
				// a mail.
				if (ollController == null) {
					return;
				}
				
				if (Utils.isStringNullOrEmpty(emailAddress)) {
					return;
				}
				
				ollController.startMail(emailAddress);
				
				// The callback is reported only after startMail has been requested.
				callback.onUIActionCompleted();
			}
		});
	}
	
	/**
	 * {@link UIBEmail}'s params.
	 */
	public final static class Params extends AbstractUIBText.Params<UIBEmail> {
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		/**
		 * @param email the email address
		 * @return this instance
		 */
		public Params setEmail(@Nullable String email)
		{
			// The address is stored as the block's text, so the shown text and the mail target are
			// the same string.
			super.setText(email);
			return this;
		}
	}
}
