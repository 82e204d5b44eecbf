/*
 * Email row: shows an address as the row title and sends an email to it when clicked. The whole
 * block is hidden when the address is blank.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

public class UIBEmail extends AbstractUIBLeftNeutralColorIconRowItem<UIBEmail.Params> {
	
	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBEmail> {
		
		@Nullable private String email;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_mail;
		}
		
		/**
		 * Stores the address and also sets it as the row title, so one call fills both.
		 */
		public UIBEmail.Params setEmail(@Nullable String email) {
			this.email = email;
			super.setTitle(email);
			return this;
		}
	}

	UIBEmail(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull UIBEmail.Params params) {
		super.applyParams(params);
		
		final String emailAddress = params.email;
		
		// When the address is blank, the block is hidden and returns before any listener is
		// attached.
		if(Utils.isStringNullOrEmpty(emailAddress)) {
			setVisible(false);
			return;
		}
		
		setVisible(true);
		setOnClickListener(new ActionClickListener(OLLAAppAction.PHONE_EMAIL_WWW_MAIL) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// The block's context is cast to MainActivity, so it must be one when the row is
				// clicked.
				MainController presenter = ((MainActivity)UIBEmail.this.context).getPresenter();
				if (presenter == null) {
					return;
				}
				
				if (Utils.isStringNullOrEmpty(emailAddress)) {
					return;
				}
				
				presenter.sendEmailTo(emailAddress);
				// The callback is completed only after the email request is handed to the
				// controller.
				callback.complete();
			}
		});
	}
}
