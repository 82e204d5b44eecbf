/*
 * Shows a help image over the scanner on a transparent background, with a single dismiss button
 * that closes this sub page. It reports QR_SCAN_HELP as its analytics context. initSubComponents
 * fills the sub layout and tags the dismiss click with the LETS_SCAN action.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;

/**
 * Explains how to scan the QR code of an event or a service, over the scanning page
 */
class QRScanningHelpSubPage extends AbstractTransparentBackgroundSubPage {

	QRScanningHelpSubPage(@NonNull MainView mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.QR_SCAN_HELP;
	}

	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_qr_scanning_help_d;
	}

	@Override
	protected void initSubComponents(@NonNull View subView) {
		ImageView helpImageView = (ImageView) subView.findViewById(R.id.subpage_qr_scanning_help_image);
		// The hint image is set in code, so the picture shown does not depend on the layout file's
		// image source.
		helpImageView.setImageResource(R.drawable.ic_scan_hint_icon_nodpi);
		// closing returns to the scanner, which keeps running underneath
		subView.findViewById(R.id.subpage_qr_scanning_help_dismiss_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.LETS_SCAN) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				// Closing before completing the callback follows the same order as the back and
				// close buttons of AbstractSubPage.
				closeSubPage();
				callback.onUIActionCompleted();
			}
		});
	}
}
