/*
 * Shows a row item with a fixed icon, a faint title and the content text as its description, with
 * no cap on description lines. The row hides itself when that text is null or empty.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.utils.Utils;

public class UIBTags extends AbstractUIBLeftNeutralColorIconRowItem<UIBTags.Params> {
	
	public static final class Params extends AbstractUIBLeftNeutralColorIconRowItem.Params<UIBTags> {
		@Nullable
		private String contentText;
		
		public Params(@NonNull Context context) {
			super(context);
			applyFaintTitleStyle();
			baseRowItemParams.setDescriptionMaxLines(Integer.MAX_VALUE);
		}
		
		@Override
		protected int getIconImageResId() {
			return R.drawable.ic_buyandsell;
		}
		
		public Params setContentText(@Nullable String contentText) {
			// The text is kept for the visibility check and also passed on as the row's
			// description.
			this.contentText = contentText; setDescription(contentText); return this;
		}

	}
	
	UIBTags(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		// Visibility is worked out again on each bind, so a row hidden for empty text shows again
		// once text is set.
		setVisible(!Utils.isStringNullOrEmpty(params.contentText));
	}
	
}
