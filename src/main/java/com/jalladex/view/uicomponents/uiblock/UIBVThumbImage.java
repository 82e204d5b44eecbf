package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBThumbImage block be declared in an XML layout; it only binds the view to UIBThumbImage.
 */
public class UIBVThumbImage extends AbstractUIBView<UIBThumbImage.Params, UIBThumbImage> {

	public UIBVThumbImage(Context context) {
		super(context);
	}

	public UIBVThumbImage(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVThumbImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBThumbImage> getUIBClass() {
		return UIBThumbImage.class;
	}
}
