/*
 * Shows an enrollment description in a text view, with the text itself handled by AbstractUIBText.
 * The only addition is an optional detail mode, switched on through Params, that pads the text
 * view and lets it run to 120 lines.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;

/**
 * Displays an Enrollment Description
 */
public class UIBEnrollmentDescription extends AbstractUIBText<UIBEnrollmentDescription.Params> {

	public static final class Params extends AbstractUIBText.Params<UIBEnrollmentDescription> {
		
		/**
		 * Null means not set. setParams checks it with Boolean.TRUE.equals, so null counts as
		 * false.
		 */
		@Nullable private Boolean isDetailView;

		public Params(@NonNull Context c) {
			super(c);
		}
		
		Params setIsDetailView() {
			this.isDetailView = true;
			return this;
		}
	}
	
	UIBEnrollmentDescription(@NonNull Context c) {
		super(c);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_enrollment_description;
	}
	
	@Override
	protected int getContentTextViewId() {
		return R.id.enrollment_description;
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);

		if (Boolean.TRUE.equals(params.isDetailView)) {
			int padding_left_right = (int)AndroidUtils.dipToPixels(this.context, 16);
			int padding_top_bottom = (int)AndroidUtils.dipToPixels(this.context, 4);
			// The view is looked up by the same id the base class uses for its content, so the
			// padding and line limit apply to the description text and not to the outer layout.
			TextView descriptionTextView = (TextView)this.getInflatedView().findViewById(getContentTextViewId());
			descriptionTextView.setPadding(padding_left_right, padding_top_bottom, padding_left_right, padding_top_bottom);
			descriptionTextView.setMaxLines(120);
		}
	}
}
