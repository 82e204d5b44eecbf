/*
 * Wraps the community channel details block as an Android view, tying the view's params type and
 * block type to that one block class.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.view.uicomponents.uiblock.AbstractUIBView;

/**
 * Lets the UIBCommunityChannelDetails block be declared in an XML layout; it only binds the view to UIBCommunityChannelDetails.
 */
public class UIBVCommunityChannelDetails extends AbstractUIBView<UIBCommunityChannelDetails.Params, UIBCommunityChannelDetails> {

	public UIBVCommunityChannelDetails(Context context) {
		super(context);
	}

	/**
	 * Used when the view is inflated from an XML layout; the attribute set may be null.
	 */
	public UIBVCommunityChannelDetails(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public UIBVCommunityChannelDetails(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@Override
	@NonNull
	protected Class<UIBCommunityChannelDetails> getUIBClass() {
		// Must stay the same class as the second type argument of AbstractUIBView, so change both
		// together.
		return UIBCommunityChannelDetails.class;
	}
}
