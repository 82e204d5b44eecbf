package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBImageRowItem block be declared in an XML layout; it only binds the view to UIBImageRowItem.
 */
public class UIBVImageRowItem extends AbstractUIBView<UIBImageRowItem.Params, UIBImageRowItem> {

	public UIBVImageRowItem(Context context) {
		super(context);
	}

	public UIBVImageRowItem(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVImageRowItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBImageRowItem> getUIBClass() {
		return UIBImageRowItem.class;
	}
}
