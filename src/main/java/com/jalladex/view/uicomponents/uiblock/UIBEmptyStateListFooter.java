/*
 * Renders a list footer holding an empty-state hint: an optional icon, a title, body text and an
 * action button. Each text can be given as a resource id or as a raw string, and applyParams
 * passes both to AbstractUIB.setTextViewTextWithVisibily together with the target view.
 * applyParams also stores the parent ListView, which setVisibleImpl later uses to turn the list's
 * footer dividers off while the hint shows and back on when it is hidden. Visibility changes are
 * posted to the inflated view instead of being applied at once.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBEmptyStateListFooter extends AbstractUIB<UIBEmptyStateListFooter.Params> {

	private View mainContainer;
	private WebImageView iconView;
	private TextView hintTitleTextView;
	private TextView hintBodyTextView;
	private TextView actionButton;
	
	/**
	 * Replaced from params on each apply; null means there are no footer dividers to toggle.
	 */
	@Nullable private ListView parentListView;
	
	UIBEmptyStateListFooter(@NonNull Context context) {
		super(context);
	}

	
	@Override
	protected void initView(View v) {
		mainContainer = v.findViewById(R.id.ui_block_empty_state_list_footer_container);
		iconView = v.findViewById(R.id.ui_block_empty_state_list_footer_icon);
		hintTitleTextView = v.findViewById(R.id.ui_block_empty_state_list_footer_title_textview);
		hintBodyTextView = v.findViewById(R.id.ui_block_empty_state_list_footer_body_textview);
		actionButton = v.findViewById(R.id.ui_block_empty_state_list_footer_button);
	}

	
	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_empty_state_list_footer;
	}
	
	
	@Override
	protected void applyParams(@NonNull UIBEmptyStateListFooter.Params params) {
		parentListView = params.parentListView;
		
		// With no icon resource the view is hidden and its bitmap URL cleared. With an icon, it is
		// shown again, as an earlier call may have hidden it.
		if (params.iconImageResId == null) {
			iconView.setVisibility(View.GONE);
			iconView.setBitmapUrl(null);
		} else {
			iconView.setVisibility(View.VISIBLE);
			iconView.setImageResource(params.iconImageResId);
		}
		
		AbstractUIB.setTextViewTextWithVisibily(hintTitleTextView, params.hintTitleTextResId, params.hintTitleText);
		AbstractUIB.setTextViewTextWithVisibily(hintBodyTextView, params.hintBodyTextResId, params.hintBodyText);
		AbstractUIB.setTextViewTextWithVisibily(actionButton, params.buttonTextResId, params.buttonText);
		// Set even when null, which removes any listener an earlier apply attached.
		actionButton.setOnClickListener(params.onButtonClickAction);
	}


	@Override
	protected void setVisibleImpl(final boolean _visible) {
		// Posting defers both changes until the view's queue runs them on the UI thread, so the
		// divider setting and the container visibility change together.
		getInflatedView().post(new Runnable() {
			public void run() {
				// Dividers are the inverse of visibility: a visible footer turns dividers off, a
				// hidden one turns them back on.
				if (parentListView != null) { parentListView.setFooterDividersEnabled(!_visible); }
				// GONE rather than INVISIBLE, so a hidden footer takes no space at the end of the
				// list.
				mainContainer.setVisibility(_visible ? View.VISIBLE : View.GONE);
			}
		});
	}
	
	
	
	public static final class Params extends AbstractUIBParams<UIBEmptyStateListFooter> {
		/**
		 * Null hides the icon view and clears its bitmap URL.
		 */
		@DrawableRes @Nullable Integer iconImageResId;
		
		@Nullable private Integer hintBodyTextResId;
		@Nullable String hintBodyText;
		
		@Nullable private Integer hintTitleTextResId;
		@Nullable String hintTitleText;
		
		@Nullable Integer buttonTextResId;
		@Nullable String buttonText;
		@Nullable ActionClickListener onButtonClickAction;
		
		@Nullable private ListView parentListView;
		
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		
		public Params setIconImageResId(@Nullable Integer iconImageResId) {
			this.iconImageResId = iconImageResId;
			return this;
		}

		/**
		 * Each text has an Integer and a String overload that fill separate fields; how the two
		 * combine is left to setTextViewTextWithVisibily.
		 */
		public Params setHintBodyText(@Nullable Integer hintBodyTextResId) {
			this.hintBodyTextResId = hintBodyTextResId;
			return this;
		}

		public Params setHintBodyText(@Nullable String hintBodyText) {
			this.hintBodyText = hintBodyText;
			return this;
		}

		public Params setHintTitleText(@Nullable Integer hintTitleTextResId) {
			this.hintTitleTextResId = hintTitleTextResId;
			return this;
		}

		public Params setHintTitleText(@Nullable String hintTitleText) {
			this.hintTitleText = hintTitleText;
			return this;
		}

		/**
		 * Despite its parameter name, this overload stores a string resource id in
		 * buttonTextResId.
		 */
		public Params setButtonText(@Nullable Integer buttonText) {
			this.buttonTextResId = buttonText;
			return this;
		}

		public Params setButtonText(@Nullable String buttonText) {
			this.buttonText = buttonText;
			return this;
		}

		public Params setOnButtonClickAction(@Nullable ActionClickListener onButtonClickAction) {
			this.onButtonClickAction = onButtonClickAction;
			return this;
		}

		/**
		 * Only kept for setVisibleImpl, which toggles this list's footer dividers.
		 */
		public Params setParentListView(@Nullable ListView parentListView) {
			this.parentListView = parentListView;
			return this;
		}
		
	}
	
}
