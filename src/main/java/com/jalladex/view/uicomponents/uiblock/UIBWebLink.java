/*
 * Web-link row with a web icon; its label, URL and open-in-external-browser flag live in a
 * ParamsWrapper, and applyParams applies the base row params first and then hands this block and
 * the wrapper to AbstractUIBWebLinkBL.setParams.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;

public class UIBWebLink extends AbstractUIBLeftNeutralColorIconRowItem<UIBWebLink.Params> {
	
	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBWebLink> {
		
		/**
		 * Field initializers run after the super constructor returns, so the wrapper receives this
		 * Params once its base state is set.
		 */
		@NonNull
		private final AbstractUIBWebLinkBL.ParamsWrapper paramsWrapper = new AbstractUIBWebLinkBL.ParamsWrapper(this);
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_web;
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
	
	UIBWebLink(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		AbstractUIBWebLinkBL.setParams(this, params.paramsWrapper);
	}
	
}
