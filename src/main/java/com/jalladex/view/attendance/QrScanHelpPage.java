/*
 * Transparent help overlay for QR scanning that shows a fixed hint image and a single dismiss
 * button.
 */
package com.jalladex.view.attendance;

import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage2.TransparentSubPage;

public class QrScanHelpPage extends TransparentSubPage {
	public QrScanHelpPage(@NonNull MainViewManager mainView) {
		super(mainView);
	}
	
	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_qr_scanning_help;
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.QR_SCAN_HELP;
	}
	
	@Override
	protected void initSubComponents(@NonNull View rootView) {
		WebImageView helpImageView = rootView.findViewById(R.id.subpage_qr_scanning_help_image);
		// The hint image is a bundled drawable, so nothing is fetched from the network.
		helpImageView.setImageResource(R.drawable.ic_scan_hint_icon_nodpi);
		
		OLLButton dismissButton = rootView.findViewById(R.id.subpage_qr_scanning_help_dismiss_button);
		// The listener records the LETS_SCAN action for the click. It then closes only this
		// overlay and completes the callback so the click is marked finished.
		dismissButton.setOnClickListener(new ActionClickListener(OLLAAppAction.LETS_SCAN) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				closeSubPage();
				callback.complete();
			}
		});
	}
}
