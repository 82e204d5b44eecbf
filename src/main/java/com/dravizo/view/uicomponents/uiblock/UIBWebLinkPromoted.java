/*
 * A web-link block with the promoted layout and text view. Its icon is tinted with the branding
 * color for both the normal and the pressed paint, so the icon color does not change when pressed.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

public class UIBWebLinkPromoted extends AbstractUIBWebLink {

	public static class Params extends AbstractUIBWebLink.Params<UIBWebLinkPromoted> {

		public Params(@NonNull Context context) {
			super(context);
		}
		
	}


	UIBWebLinkPromoted(@NonNull Context context) {
		super(context);
	}


	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_website_promoted;
	}


	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_website_promoted_textview;
	}

	@Override
	protected void initView(View topView) {
		// Runs the base setup before the icon is tinted.
		super.initView(topView);
		
		ViewWithFlatScaledBackground imageView = (ViewWithFlatScaledBackground) topView.findViewById(R.id.component_ui_block_website_promoted_icon);
		int color = AppBranding.getBrandingColorForUIControl(this.context);
		imageView.setPaintColor(color);
		imageView.setPaintPressedColor(color);
	}

}
