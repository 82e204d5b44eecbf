package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBLinkPreviewsGroup block be declared in an XML layout; it only binds the view to UIBLinkPreviewsGroup.
 */
public class UIBVLinkPreviewsGroup extends AbstractUIBView<UIBLinkPreviewsGroup.Params, UIBLinkPreviewsGroup> {

	public UIBVLinkPreviewsGroup(Context context) {
		super(context);
	}

	public UIBVLinkPreviewsGroup(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVLinkPreviewsGroup(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBLinkPreviewsGroup> getUIBClass() {
		return UIBLinkPreviewsGroup.class;
	}
}
