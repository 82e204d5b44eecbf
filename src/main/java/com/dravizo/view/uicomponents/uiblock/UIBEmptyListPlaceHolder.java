package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;

/**
 * Placeholder shown for an empty list: a title and an optional action button.
 */
public class UIBEmptyListPlaceHolder extends AbstractUIB<UIBEmptyListPlaceHolder.Params> {
	
	private TextView titleTextContentTextView;
	private TextView actionTextButton;
	
	UIBEmptyListPlaceHolder(@NonNull Context context) {
		super(context);
	}
	
	@LayoutRes
	@Override
	protected int getLayoutResId() {
	    return R.layout.component_ui_block_empty_list_placeholder;
	}
	
	@Override
	protected void initView(View inflatedView) {
		this.titleTextContentTextView = (TextView) inflatedView.findViewById(R.id.component_ui_block_empty_list_placeholder_title_text);
		this.actionTextButton = (TextView) inflatedView.findViewById(R.id.component_ui_block_empty_list_placeholder_title_action_text_button);
	}
	
	@Override
	public void setParams(@NonNull Params params) {
		// A title string wins over a title resource; when neither is set, the text view keeps its
		// previous title.
		if (params.titleText != null) {
			this.titleTextContentTextView.setText(params.titleText);
		} else if (params.titleTextResId != null) {
			this.titleTextContentTextView.setText(params.titleTextResId.intValue());
		}
		// Applied on every call, so a default of false turns all caps off even if the layout
		// enabled it.
		this.titleTextContentTextView.setAllCaps(params.titleAllCaps);
		
		// The button is shown only when a text resource is set; an action given without a text is
		// never reachable.
		if (params.actionButtonTextResId == null) {
			this.actionTextButton.setVisibility(View.GONE);
		} else {
			this.actionTextButton.setVisibility(View.VISIBLE);
			this.actionTextButton.setText(params.actionButtonTextResId.intValue());
			// A null action leaves the button visible but unclickable.
			this.actionTextButton.setOnClickListener(params.actionButtonAction);
			this.actionTextButton.setAllCaps(params.actionButtonAllCaps);
		}
	}
	
	
	/**
	 * {@link UIBEmptyListPlaceHolder}'s params.
	 */
	public final static class Params extends AbstractUIBParams<UIBEmptyListPlaceHolder> {
		@Nullable
		String titleText;
		@Nullable @StringRes
		Integer titleTextResId;
		boolean titleAllCaps;
		
		@Nullable @StringRes
		Integer actionButtonTextResId;
		boolean actionButtonAllCaps;
		@Nullable
		OLLAOnClickListener actionButtonAction;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		/**
		 * @param actionButtonAction the action to execute when the action button is clicked
		 * 	This action is only run when an Action button text is set
		 * @return this instance
		 */
		public Params setActionButtonAction(@Nullable OLLAOnClickListener actionButtonAction) {
			this.actionButtonAction = actionButtonAction;
			return this;
		}
		
		/**
		 * @param actionButtonAllCaps whether the {@link UIBEmptyListPlaceHolder}'s action button is displayed in all caps
		 * @return this instance
		 */
		public Params setActionButtonAllCaps(boolean actionButtonAllCaps) {
			this.actionButtonAllCaps = actionButtonAllCaps;
			return this;
		}
		
		/**
		 * @param textResId the action's button text
		 * 	If this parameter is not set, then no action will be displayed for this placeholder
		 * @return this instance
		 */
		public Params setActionButtonText(@StringRes int textResId) {
			// Taking a primitive int means the button text cannot be cleared back to null once set
			// through this setter.
			this.actionButtonTextResId = Integer.valueOf(textResId);
			return this;
		}

		/**
		 * @param titleAllCaps whether the {@link UIBEmptyListPlaceHolder}'s title is displayed in all caps
		 * @return this instance
		 */
		public Params setTitleAllCaps(boolean titleAllCaps) {
			this.titleAllCaps = titleAllCaps;
			return this;
		}
		
		/**
		 * @param titleText the placeholder's title text
		 * @return this instance
		 */
		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}
		
		/**
		 * @param titleTextResId the placeholder's title text resource, used when no title text is set
		 * @return this instance
		 */
		public Params setTitleTextResId(@Nullable Integer titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}
		
	}
}
