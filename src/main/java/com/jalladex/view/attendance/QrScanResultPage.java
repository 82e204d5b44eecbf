/*
 * Transparent overlay that reports a scan result with an icon, a message, an optional action
 * button and a close button. The constructor stores these values, and initSubComponents binds them
 * to the views when the overlay is built.
 */
package com.jalladex.view.attendance;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage2.TransparentSubPage;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

public class QrScanResultPage extends TransparentSubPage {
	@DrawableRes
	private final int iconRes;
	@NonNull
	private final String message;
	@Nullable
	private final ResultAction action;
	
	/**
	 * iconRes is a drawable resource and message is shown as given; a null action leaves the
	 * action button as the layout defines it.
	 */
	public QrScanResultPage(@NonNull MainViewManager mainView, int iconRes, @NonNull String message, @Nullable ResultAction action) {
		super(mainView);
		
		this.iconRes = iconRes;
		this.message = message;
		this.action = action;
	}
	
	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_qr_scanning_result;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ATTENDANCE_RESULT;
	}
	
	@Override
	protected void initSubComponents(@NonNull View rootView) {
		ImageView iconView = rootView.findViewById(R.id.subpage_qr_scanning_result_icon_view);
		// The icon is loaded from the drawable resource through the image loader rather than being
		// set directly.
		AndroidImageLoaderUtils.loadImageIntoImageView(controller.getMainActivity(), iconView, iconRes);
		
		TextView messageText = rootView.findViewById(R.id.subpage_qr_scanning_result_message_textview);
		messageText.setText(message);
		
		TextView actionButton = rootView.findViewById(R.id.subpage_qr_scanning_result_action_button);
		// The button is made visible only when an action exists; its label and click handling both
		// come from the action.
		if (action != null) {
			actionButton.setVisibility(View.VISIBLE);
			actionButton.setText(action.labelRes);
			actionButton.setOnClickListener(action.listener);
		}
		
		TextView closeButton = rootView.findViewById(R.id.subpage_qr_scanning_result_close_button);
		// The close button records the BACK_CLOSE_BUTTON action and closes only this overlay.
		closeButton.setOnClickListener(new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				closeSubPage();
				callback.complete();
			}
		});
	}
	
	/**
	 * Pairs a string resource label with its click listener. The constructor is package-private,
	 * so only classes in this package can build one.
	 */
	public static final class ResultAction {
		private final int labelRes;
		@NonNull
		private final ActionClickListener listener;
		
		ResultAction(int labelRes, @NonNull ActionClickListener listener) {
			this.labelRes = labelRes;
			this.listener = listener;
		}
	}
}
