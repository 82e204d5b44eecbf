package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBRadioButton block be declared in an XML layout; it only binds the view to UIBRadioButton.
 */
public class UIBVRadioButton extends AbstractUIBView<UIBRadioButton.Params, UIBRadioButton> {

	public UIBVRadioButton(Context context) {
		super(context);
	}

	public UIBVRadioButton(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVRadioButton(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBRadioButton> getUIBClass() {
		return UIBRadioButton.class;
	}
}
