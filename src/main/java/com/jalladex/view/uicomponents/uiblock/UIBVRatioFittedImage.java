package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBRatioFittedImage block be declared in an XML layout; it only binds the view to UIBRatioFittedImage.
 */
public class UIBVRatioFittedImage extends AbstractUIBView<UIBRatioFittedImage.Params, UIBRatioFittedImage> {

	public UIBVRatioFittedImage(Context context) {
		super(context);
	}

	public UIBVRatioFittedImage(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVRatioFittedImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBRatioFittedImage> getUIBClass() {
		return UIBRatioFittedImage.class;
	}
}
