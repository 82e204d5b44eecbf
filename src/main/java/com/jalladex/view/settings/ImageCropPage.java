/*
 * Shows a caller-supplied bitmap in a cropping view and, when the page's validate action fires,
 * passes the cropped result to the subclass hook and then closes the page. The bitmap is fixed at
 * construction and handed to the view in initComponents, which must run first so cropView is set
 * before validation reads it.
 */
package com.jalladex.view.settings;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.ImageCroppingView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

public abstract class ImageCropPage extends SubPage {
	
	private ImageCroppingView cropView;
	@NonNull private final Bitmap bitmap;

	public ImageCropPage(@NonNull MainViewManager mainView, @NonNull Bitmap pBitmap) {
		super(mainView);
		this.bitmap = pBitmap;
	}

	@Override	
	protected void actionValidateButton(@NonNull ClickCallback clickContext) {
		// The hook runs before closeSubPage, so a subclass still sees the page open while it
		// handles the crop.
		onImageCropped(cropView.getCroppedBitmap());
		
		closeSubPage();
				
		clickContext.complete();
	}	
	
	@Override protected int getTitleStringResId() { return R.string.select_image_area; } 
	@Override protected int getLayoutID() { return R.layout.subpage_image_cropping; }
	
	
	/**
	 * The cropped bitmap is declared nullable, so implementations must handle a null result.
	 */
	protected abstract void onImageCropped(@Nullable Bitmap croppedBitmap);
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.IMAGE_CROPPING;
	}
	
	@Override
	protected void initComponents(View rootView) {
		cropView = rootView.findViewById(R.id.subpage_image_cropping_image_cropping_view);
		
		cropView.setBitmap(bitmap);
	}
}
