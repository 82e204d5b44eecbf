/*
 * Shows the result of a QR scan as an icon and a message over a transparent background, with a
 * close button. The icon, message and optional close action are fixed at construction. The action
 * runs each time closeSubPage is called, after the base class has closed the page.
 */
package com.dravizo.view.page.attendance;

import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.AbstractTransparentBackgroundSubPage;

public class QRScanningResultSubPage extends AbstractTransparentBackgroundSubPage {
	
	
	@DrawableRes
	private final int iconResId;
	
	
	@Nullable
	private final Runnable onPageCloseRunnable;
	
	private final String messageText;
	
	
	/**
	 * Same as the full constructor, with no action on close.
	 */
	public QRScanningResultSubPage(@NonNull MainView mainView, @DrawableRes int iconResId, @NonNull String messageText) {
		this(mainView, iconResId, messageText, null);
	}
	
	
	public QRScanningResultSubPage(@NonNull MainView mainView, int iconResId, @NonNull String messageText, @Nullable Runnable onPageCloseRunnable) {
		super(mainView);
		this.iconResId = iconResId;
		this.messageText = messageText;
		this.onPageCloseRunnable = onPageCloseRunnable;
	}
	
	/**
	 * The base close runs first, then the optional runnable. It fires on any call to this method,
	 * not only from the close button.
	 */
	@Override
	public void closeSubPage() {
		super.closeSubPage();
		
		if (this.onPageCloseRunnable != null) {
			this.onPageCloseRunnable.run();
		}
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.QR_SCAN_RESULT;
	}
	
	
	@Override
	protected int getSubLayoutID() {
		return R.layout.subpage_qr_scanning_result;
	}
	
	
	@Override
	protected void initSubComponents(@NonNull View rootSubView) {
		
		
		ImageView resultIcon = (ImageView) rootSubView.findViewById(R.id.subpage_qr_scanning_result_icon_view);
		AndroidImageLoaderUtils.loadImageIntoImageView(this.controller.getMainActivity(), resultIcon, this.iconResId);
		
		
		TextView resultMessageTextView = (TextView) rootSubView.findViewById(R.id.subpage_qr_scanning_result_message_textview);
		resultMessageTextView.setText(this.messageText);

		
		// The button goes through closeSubPage, so the close runnable runs; the action is then
		// reported complete.
		View closeButton = rootSubView.findViewById(R.id.subpage_qr_scanning_result_close_button);
		closeButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
			
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				QRScanningResultSubPage.this.closeSubPage();
				callback.onUIActionCompleted();
			}
		});
		
	}

}
