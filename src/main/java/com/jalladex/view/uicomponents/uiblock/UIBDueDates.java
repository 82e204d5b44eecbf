/*
 * Due dates row: a left-icon row item with a large checked checkbox icon. Unlike the single due
 * date row, it keeps the default title style.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class UIBDueDates extends AbstractUIBLeftNeutralColorIconRowItem<UIBDueDates.Params> {
	
	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBDueDates> {
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_checkbox_checked_large;
		}
	}

	UIBDueDates(@NonNull Context context) {
		super(context);
	}
}
