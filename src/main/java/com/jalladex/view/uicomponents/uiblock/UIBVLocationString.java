package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBLocationString block be declared in an XML layout; it only binds the view to UIBLocationString.
 */
public class UIBVLocationString extends AbstractUIBView<UIBLocationString.Params, UIBLocationString> {

	public UIBVLocationString(Context context) {
		super(context);
	}

	public UIBVLocationString(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVLocationString(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBLocationString> getUIBClass() {
		return UIBLocationString.class;
	}
}
