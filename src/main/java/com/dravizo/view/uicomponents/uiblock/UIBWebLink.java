/*
 * A web-link block that gives AbstractUIBWebLink its layout and text view id. Params overrides
 * setLinkUrl only so that chaining returns this subtype.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.R;

public class UIBWebLink extends AbstractUIBWebLink<UIBWebLink.Params> {

	public static class Params extends AbstractUIBWebLink.Params<UIBWebLink> {

		public Params(@NonNull Context context) {
			super(context);
		}

		@Override
		public Params setLinkUrl(@Nullable String linkUrl) {
			super.setLinkUrl(linkUrl);
			return this;
		}

	}


	UIBWebLink(@NonNull Context context) {
		super(context);
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_website;
	}


	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_website_textview;
	}

}
