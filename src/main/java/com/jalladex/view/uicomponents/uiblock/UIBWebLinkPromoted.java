/*
 * Link row built on the right neutral-color icon row item base, using a link icon with the
 * branding color turned on; label, URL and external-browser flag are stored in a ParamsWrapper
 * that applyParams passes to AbstractUIBWebLinkBL.setParams after the base row params are applied.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;

public class UIBWebLinkPromoted extends AbstractUIBRightNeutralColorIconRowItem<UIBWebLinkPromoted.Params> {
	
	public static final class Params extends AbstractUIBRightNeutralColorIconRowItem.Params<UIBWebLinkPromoted> {
		
		@NonNull
		private final AbstractUIBWebLinkBL.ParamsWrapper paramsWrapper;
		
		public Params(@NonNull Context context) {
			super(context);
			// The branding color flag is set before the wrapper is created, so it is already in
			// place when the wrapper receives this Params.
			setIconUseBrandingColor(true);
			
			paramsWrapper = new AbstractUIBWebLinkBL.ParamsWrapper(this);
		}
		
		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_link;
		}
		
		public Params setLinkLabel(@Nullable String linkLabel) {
			paramsWrapper.setLinkLabel(linkLabel);
			return this;
		}
		
		public Params setLinkUrl(@Nullable String linkUrl) {
			paramsWrapper.setLinkUrl(linkUrl);
			return this;
		}
		
		public Params setOpenInExternalBrowser(boolean openInExternalBrowser) {
			paramsWrapper.setOpenInExternalBrowser(openInExternalBrowser);
			return this;
		}
		
	}
	
	public UIBWebLinkPromoted(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		AbstractUIBWebLinkBL.setParams(this, params.paramsWrapper);
	}
	
}
