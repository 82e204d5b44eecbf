package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBBaseRowItem block be declared in an XML layout; it only binds the view to UIBBaseRowItem.
 */
public class UIBVBaseRowItem extends AbstractUIBView<UIBBaseRowItem.Params, UIBBaseRowItem> {

	public UIBVBaseRowItem(Context context) {
		super(context);
	}

	public UIBVBaseRowItem(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVBaseRowItem(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBBaseRowItem> getUIBClass() {
		return UIBBaseRowItem.class;
	}
}
