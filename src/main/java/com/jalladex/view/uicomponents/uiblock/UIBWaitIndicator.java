/*
 * Shows a fixed wait-indicator layout with no settings: Params carries nothing, and applyParams
 * and initView do nothing, so the block looks the same whatever is passed.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBWaitIndicator extends AbstractUIB<UIBWaitIndicator.Params> {
	
	public static final class Params extends AbstractUIBParams<UIBWaitIndicator> {
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
	}
	
	/**
	 * Package-private, so only classes in this package can create the block.
	 */
	UIBWaitIndicator(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_wait_indicator;
	}
	
	@Override
	protected void initView(View rootView) {
	}
	
}
