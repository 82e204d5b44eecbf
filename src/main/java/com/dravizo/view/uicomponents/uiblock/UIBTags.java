/*
 * Supplies only a layout and the ids of its title and content TextViews to the titled-text parent.
 * It adds no binding of its own, and its Params carry nothing beyond the parent's, so both ids
 * must exist in the layout returned by getLayoutResId.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;

import com.dravizo.R;

public class UIBTags extends AbstractUIBTextWithTitle<UIBTags.Params>{

	UIBTags(@NonNull Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_tags;
	}

	@Override
	protected int getTitleTextViewId() {
		return R.id.component_ui_block_tags_t_textview;
	}

	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_tags_d_textview;
	}

	public static final class Params extends AbstractUIBText.Params<UIBTags> {

		public Params(@NonNull Context context) {
			super(context);
		}
	}
}
