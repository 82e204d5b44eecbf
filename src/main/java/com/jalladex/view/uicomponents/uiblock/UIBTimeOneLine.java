/*
 * Row item that reuses the neutral-colour icon row and supplies only a clock drawable as its icon.
 * Title and description handling come from the inherited params.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class UIBTimeOneLine extends AbstractUIBLeftNeutralColorIconRowItem<UIBTimeOneLine.Params> {

	UIBTimeOneLine(@NonNull Context context) {
		super(context);
	}
	
	

	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBTimeOneLine> {

		public Params(@NonNull Context context) {
			super(context);
		}
		
		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_clock_line;
		}
	}

}
