package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBFormBlockContainer block be declared in an XML layout; it only binds the view to UIBFormBlockContainer.
 */
public class UIBVFormBlockContainer extends AbstractUIBView<UIBFormBlockContainer.Params, UIBFormBlockContainer> {

	public UIBVFormBlockContainer(Context context) {
		super(context);
	}

	public UIBVFormBlockContainer(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVFormBlockContainer(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBFormBlockContainer> getUIBClass() {
		return UIBFormBlockContainer.class;
	}
}
