/*
 * Shows a phone number as text and starts a call to that number when the block is clicked.
 * setParams lets the text base class display the number. It then wraps the same string in a new
 * click listener that asks the activity's controller to place the call.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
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
 * UI Block used to represent a Phone number
 */
public class UIBPhone extends AbstractUIBText<UIBPhone.Params> {
	
	UIBPhone(@NonNull MainActivity activity) {
		super(activity);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_phone;
	}
	
	@Nullable
	@Override
	protected Integer getIconViewLayoutResId() {
		return R.id.component_ui_block_icon;
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_textview;
	}
	
	@Override
	public void setParams(@NonNull UIBPhone.Params params) {
		super.setParams(params);
		
		// The number is captured in a final local, so the listener keeps the value from this bind.
		final String phoneNumber = params.text;
		
		setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PHONE_EMAIL_WWW_CALL) {
			
			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
				
				// The cast relies on the block having been built with a MainActivity, the only
				// type the constructor accepts.
				OLLController controller = ((MainActivity) UIBPhone.this.context).getController();
				// Both early returns skip onUIActionCompleted, so the callback fires only after a
				// call has been started.
				if (controller == null) {
					return;
				}
				if (Utils.isStringNullOrEmpty(phoneNumber)) {
					//no phone number was set
					return;
				}

				controller.startCall(phoneNumber);

				callback.onUIActionCompleted();
			}
		});
	}
	
	/** Fluent API to set values to the params object */
	public static final class Params extends AbstractUIBText.Params<UIBPhone> {
		public Params(@NonNull Context context) {
			super(context);
		}
		
		//the phone number is stored as the displayed text
		public Params setPhoneNumber(@Nullable String phoneNumber) {
			super.setText(phoneNumber);
			return this;
		}
	}
}
