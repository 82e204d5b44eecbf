/*
 * Shows a section header made of a title, a count, and an optional icon that marks the section as
 * collapsed or expanded. applyParams resolves the title from either a string resource id or a
 * plain string, applies caps, sets the hint, and fills the count view. foldedState is tri-state:
 * null hides the icon, and true or false picks the collapsed or expanded drawable. All Params
 * setters return the same instance for chaining.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ActivityHelper;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBFoldableSectionTitle extends AbstractUIB<UIBFoldableSectionTitle.Params> {
	private ImageView stateIcon;
	private TextView titleTextView;
	private TextView countTextView;
	
	public UIBFoldableSectionTitle(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_drawer_section_title;
	}
	
	@Override
	protected void initView(View inflatedLayoutView) {
		stateIcon = (ImageView) inflatedLayoutView.findViewById(R.id.component_ui_block_drawer_section_title_state_icon);
		titleTextView = (TextView) inflatedLayoutView.findViewById(R.id.component_ui_block_drawer_section_title_title_text);
		countTextView = (TextView) inflatedLayoutView.findViewById(R.id.component_ui_block_drawer_section_title_count_text);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
		super.applyParams(params);
		
		// Both sources are passed in, and setTextViewText decides which one fills the title.
		UIBFoldableSectionTitle.setTextViewText(titleTextView, params.titleTextResId, params.titleText);
		
		titleTextView.setAllCaps(params.titleAllCaps);

		// A TextView draws its hint only when its text is empty. So this new-items suffix appears
		// only when the title resolves to no text.
		titleTextView.setHint(ActivityHelper.getNewItemsSuffix(context, params.count));

		// GONE rather than INVISIBLE, so a non-foldable header gives up the icon's space.
		if (params.foldedState == null)
			stateIcon.setVisibility(View.GONE);
		else {
			// true shows the collapsed drawable and false shows the expanded one.
			AndroidImageLoaderUtils.loadImageIntoImageView(context, stateIcon, params.foldedState ? R.drawable.ic_section_collapsed : R.drawable.ic_section_expanded);
			stateIcon.setVisibility(View.VISIBLE);
		}
		
		// With the default count of 0, ViewUtils.setCountText decides how the count view looks.
		ViewUtils.setCountText(countTextView, params.count);
	}
	
	
	public static final class Params extends AbstractUIBParams<UIBFoldableSectionTitle> {
		/**
		 * The fields are package-private and are read directly by the enclosing block's
		 * applyParams.
		 */
		@Nullable @StringRes Integer titleTextResId;
		@Nullable			String titleText;
		
		int count=0;
		boolean titleAllCaps=false;
		/**
		 * null means the section cannot be folded, and applyParams then hides the state icon.
		 */
		@Nullable Boolean foldedState = null;
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}
		public Params setTitleTextResId(@Nullable Integer titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}
		
		public Params setCount(int count) {
			this.count = count;
			return this;
		}
		public Params setTitleAllCaps(boolean titleAllCaps) {
			this.titleAllCaps = titleAllCaps;
			return this;
		}
		public Params setFoldedState(@Nullable Boolean foldedState) {
			this.foldedState = foldedState;
			return this;
		}
	}
}
