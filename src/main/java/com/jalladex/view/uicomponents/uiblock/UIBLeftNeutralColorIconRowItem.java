/*
 * Left-icon row item whose Params start with the dark_gray3 icon color, so callers get a neutral
 * icon without choosing a color.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;

public class UIBLeftNeutralColorIconRowItem extends AbstractUIBLeftIconRowItem<UIBLeftNeutralColorIconRowItem.Params> {
	
	UIBLeftNeutralColorIconRowItem(@NonNull Context context) {
		super(context);
	}
	
	public static class Params extends AbstractUIBLeftIconRowItem.Params<UIBLeftNeutralColorIconRowItem> {
		public Params(@NonNull Context context) {
			super(context);
			
			// Set in the constructor, so a later setIconColor call on the same Params still
			// overrides it.
			setIconColor(ViewUtils.getColor(context, R.color.dark_gray3));
		}
	}
}
