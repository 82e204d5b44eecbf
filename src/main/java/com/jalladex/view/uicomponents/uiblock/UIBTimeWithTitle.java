/*
 * Clock-icon row item that shows a faint title above a time string and is visible only while that
 * string is non-empty.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.utils.Utils;

public class UIBTimeWithTitle extends AbstractUIBLeftNeutralColorIconRowItem<UIBTimeWithTitle.Params> {

	UIBTimeWithTitle(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		
		// Visibility follows the stored time string, not the description, so setting the
		// description directly does not change whether the block shows. A null or empty string
		// hides the block.
		setVisible(!Utils.isStringNullOrEmpty(params.mTimeString));
	}

	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBTimeWithTitle> {

		private @Nullable String mTimeString;
		
		public Params(@NonNull Context context) {
			super(context);
			applyFaintTitleStyle();
		}
		
		public Params setTimeString(@Nullable String timeString) {
			this.mTimeString = timeString;
			setDescription(timeString);
			return this;
		}
		
		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_clock_line;
		}
	}

}
