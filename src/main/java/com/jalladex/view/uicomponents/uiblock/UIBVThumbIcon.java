package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBThumbIcon block be declared in an XML layout; it only binds the view to UIBThumbIcon.
 */
public class UIBVThumbIcon extends AbstractUIBView<UIBThumbIcon.Params, UIBThumbIcon> {

	public UIBVThumbIcon(Context context) {
		super(context);
	}

	public UIBVThumbIcon(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVThumbIcon(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBThumbIcon> getUIBClass() {
		return UIBThumbIcon.class;
	}
}
