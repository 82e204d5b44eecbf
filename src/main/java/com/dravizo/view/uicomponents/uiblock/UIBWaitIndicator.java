/*
 * A block whose only content is its layout. initView and setParams do nothing, so Params carries
 * nothing beyond the base settings.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;

public class UIBWaitIndicator extends AbstractUIB<UIBWaitIndicator.Params> {
	
	UIBWaitIndicator(@NonNull Context context) {
		super(context);
	}
	
	public static final class Params extends AbstractUIBParams<UIBWaitIndicator> {
		
		public Params(@NonNull Context context) {
			super(context);
		}
	}
	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_wait_indicator;
	}

	@Override
	protected void initView(View topView) {
	}

	@Override
	public void setParams(@NonNull Params params) {
	}
}
