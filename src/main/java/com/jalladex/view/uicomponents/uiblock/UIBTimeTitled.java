/*
 * Clock-icon row item that differs from the one-line time row only by applying the faint title
 * style when its params are constructed. Icon and row behaviour are inherited.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class UIBTimeTitled extends AbstractUIBLeftNeutralColorIconRowItem<UIBTimeTitled.Params> {

	UIBTimeTitled(@NonNull Context context) {
		super(context);
	}
	
	

	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBTimeTitled> {

		public Params(@NonNull Context context) {
			super(context);
			
			applyFaintTitleStyle();
		}
		
		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_clock_line;
		}
	}

}
