/*
 * Phone-number row with a phone icon that hides itself when the number is null or empty.
 * Otherwise, a tap asks the MainActivity's presenter to call the number and logs the tap under
 * PHONE_EMAIL_WWW_CALL. The constructor takes a MainActivity, and the click handler casts the
 * block's context back to MainActivity to get that presenter.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;

import android.content.Context;
import android.view.View;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;

public class UIBPhone extends AbstractUIBLeftNeutralColorIconRowItem<UIBPhone.Params> {
	
	UIBPhone(final @NonNull MainActivity activity) {
		super(activity);
	}
	
	@Override
	protected void applyParams(final @NonNull Params params) {
		super.applyParams(params);
		
		// The number is copied into a local at apply time, so the listener dials this value even
		// if the Params is changed later.
		final String phone_number = params.phoneNumber;
		
		if (Utils.isStringNullOrEmpty(phone_number)) {
			setVisible(false);
			return;
		}
		setVisible(true);
		
		setOnClickListener(new ActionClickListener(OLLAAppAction.PHONE_EMAIL_WWW_CALL) {
			@Override
			public void onClickImpl(final View v, final @NonNull ClickCallback click_callback) {
				MainController controller = ((MainActivity)UIBPhone.this.context).getPresenter();
				// If there is no presenter, the handler returns without calling complete() on the
				// callback.
				if (controller == null) return;
				
				if (Utils.isStringNullOrEmpty(phone_number)) return;
				
				controller.callPhone(phone_number);
				
				click_callback.complete();
			}
		});
	}
	
	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBPhone> {
		
		@Nullable
		private String phoneNumber;
		
		public Params(final @NonNull Context context) { super(context); }
		
		@Override
		protected @DrawableRes int getIconImageResId() {
			return R.drawable.ic_phone;
		}
		
		public Params setPhoneNumber(final @Nullable String phoneNumber) {
			this.phoneNumber = phoneNumber;
			// The number also becomes the row's title text.
			setTitle(phoneNumber);
			return this;
		}
	}
}
