/*
 * A horizontal separator block whose look comes entirely from its layout resource. It has no
 * settings, so applyParams does nothing and Params carries only the context.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.accessibility.AccessibilityUtils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBHorizontalSeparator extends AbstractUIB<UIBHorizontalSeparator.Params> {

	UIBHorizontalSeparator(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull UIBHorizontalSeparator.Params params) {
		
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_horizontal_separator;
	}

	@Override
	protected void initView(View inflatedView) {
		// The only setup is the accessibility hide mode, applied once at inflation, since params
		// never change this block.
		AccessibilityUtils.setAccessibilityHideMode(inflatedView, AccessibilityUtils.AccessibilityHideMode.NO);
	}
	
	
	/**** PARAMS ****/
	
	public final static class Params extends AbstractUIBParams<UIBHorizontalSeparator> {

		public Params(@NonNull Context context) {
			super(context);
		}
		
	}

}
