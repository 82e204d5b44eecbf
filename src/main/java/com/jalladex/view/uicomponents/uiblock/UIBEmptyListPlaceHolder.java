/*
 * Shows a placeholder message for an empty list, with an optional text button beneath it. Params
 * collect a title, given as raw text or as a string resource, a caps flag for the title and one
 * for the button, plus a button text resource and click listener. applyParams pushes these onto
 * the two text views bound in initView. The button is shown only when a button text resource has
 * been set.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBEmptyListPlaceHolder extends AbstractUIB<UIBEmptyListPlaceHolder.Params>{

	private TextView titleTextContentTextView;
	private TextView actionTextButton;
	
	UIBEmptyListPlaceHolder(@NonNull Context context) {
		super(context);
	}

	@Override
	protected void initView(View root) {
		titleTextContentTextView = (TextView) root.findViewById(R.id.component_ui_block_empty_list_placeholder_title_text);
		actionTextButton = (TextView) root.findViewById(R.id.component_ui_block_empty_list_placeholder_title_action_text_button);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_empty_list_placeholder;
	}

	@Override
	protected void applyParams(@NonNull UIBEmptyListPlaceHolder.Params params) {
		// Raw title text wins over the resource id when both are set; when neither is set the
		// title view keeps whatever text it showed before.
		if(params.titleText != null) {
			titleTextContentTextView.setText(params.titleText);
		}else if(params.titleTextResId != null) {
			titleTextContentTextView.setText(params.titleTextResId);
		}
		
		// Applied on every call, so a false flag turns off caps set by an earlier apply.
		titleTextContentTextView.setAllCaps(params.titleAllCaps);
		
		// Visibility depends on the text resource alone; a listener set without button text is
		// never attached.
		if(params.actionButtonTextResId == null) {
			actionTextButton.setVisibility(View.GONE);
		}else {
			actionTextButton.setVisibility(View.VISIBLE);
			actionTextButton.setText(params.actionButtonTextResId);
			// A null action leaves the button visible but removes any click listener it had.
			actionTextButton.setOnClickListener(params.actionButtonAction);
			actionTextButton.setAllCaps(params.actionButtonAllCaps);
		}
	}

	public static final class Params extends AbstractUIBParams<UIBEmptyListPlaceHolder>{

		@Nullable @StringRes Integer titleTextResId;
		@Nullable String titleText;
		/**
		 * Defaults to false, so titles keep their own case unless caps are requested.
		 */
		boolean titleAllCaps;
		
		@Nullable @StringRes Integer actionButtonTextResId;
		@Nullable ActionClickListener actionButtonAction;
		boolean actionButtonAllCaps;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setTitleTextResId(@Nullable Integer _titleTextResId) {
			titleTextResId = _titleTextResId;
			return this;
		}
		
		public Params setTitleText(@Nullable String _titleText) {
			titleText = _titleText;
			return this;
		}
		
		public Params setTitleAllCaps(boolean _allCaps) {
			titleAllCaps = _allCaps;
			return this;
		}
		
		/**
		 * The int is boxed into the Integer field, so after any call to this setter the button
		 * will be shown on the next apply.
		 */
		public Params setActionButtonText(@StringRes int _actionButtonTextResId) {
			actionButtonTextResId = _actionButtonTextResId;
			return this;
		}
		
		public Params setActionButtonAction(@Nullable ActionClickListener _actionButtonAction) {
			actionButtonAction = _actionButtonAction;
			return this;
		}
		
		public Params setActionButtonAllCaps(boolean _allCaps) {
			actionButtonAllCaps = _allCaps;
			return this;
		}
	}

}
