/*
 * Lets the user crop a given bitmap in a cropping view and pass the result to the subclass. The
 * view receives the bitmap once the layout is built. Validating gives the subclass the cropped
 * bitmap and closes the page.
 */
package com.dravizo.view.page.userprofile;

import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.jalladex.androidutils.view.uicomponents.ImageCroppingView;

/**
 * Crops a picture chosen by the user (e.g. for the avatar); the validate button gives the cropped
 * picture
 */
public abstract class ImageCroppingSubPage extends AbstractSubPage {

	/**
	 * The source picture, shown in the cropping view once the layout exists.
	 */
	@NonNull
	private final Bitmap bitmap;

	/**
	 * Set in initComponents, which must run before actionValidateButton reads the crop.
	 */
	private ImageCroppingView imageCroppingView;

	public ImageCroppingSubPage(@NonNull MainView mainView, @NonNull Bitmap bitmap) {
		super(mainView);
		this.bitmap = bitmap;
	}

	/**
	 * Called with the cropped picture once the user validated
	 */
	protected abstract void bitmapCroppingSelected(Bitmap croppedBitmap);

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.IMAGE_CROPPING;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_image_cropping;
	}

	@Override
	protected void initComponents(View view) {
		this.imageCroppingView = (ImageCroppingView) view.findViewById(R.id.subpage_image_cropping_image_cropping_view);
		this.imageCroppingView.setBitmap(this.bitmap);
		this.setValidateButtonVisible(true);
		this.setWaitViewVisible(false);
	}

	@Override
	protected void actionValidateButton(OLLAUIActionListenerCallback _callback) {
		// The crop is taken from the view's current selection and reaches the subclass before the
		// page closes.
		this.bitmapCroppingSelected(this.imageCroppingView.getCroppedBitmap());
		this.closeSubPage();
		_callback.onUIActionCompleted();
	}
}
