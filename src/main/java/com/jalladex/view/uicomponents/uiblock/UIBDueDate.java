/*
 * Due date row: a left-icon row item with the calendar icon and a faint title style. Binding is
 * inherited from the parent row class.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class UIBDueDate extends AbstractUIBLeftNeutralColorIconRowItem<UIBDueDate.Params> {
	
	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBDueDate> {
		
		public Params(@NonNull Context context) {
			super(context);
			applyFaintTitleStyle();
		}
		
		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_calendar_line;
		}
	}

	UIBDueDate(@NonNull Context context) {
		super(context);
	}
}
