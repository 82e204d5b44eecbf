/*
 * Renders a point-of-interest list row: a web-loaded image, a title, a description, a note, a
 * schedule title and description, and a colored status pill. applyParams copies every text from
 * Params straight into its TextView, tints the pill only when a status color resource is set, and
 * hides the pill otherwise. Params is a fluent holder, and the status text resource only matters
 * together with a status color.
 */
package com.jalladex.view.uicomponents.uiblock;

import com.dravizo.androidutils.AndroidImageLoaderUtils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBPOIListItem extends AbstractUIB<UIBPOIListItem.Params>{
	
	private WebImageView imageView;
	private TextView titleView;
	private TextView descriptionView;
	private TextView noteView;
	private TextView statusPillView;
	private TextView scheduleTitleView;
	private TextView scheduleDescriptionView;
	
	UIBPOIListItem(final @NonNull Context context) {
		super(context);
	}
	
	@Override
	protected @LayoutRes int getLayoutResId() {
		return R.layout.component_ui_block_poi_list_item;
	}
	
	@Override
	protected void initView(final View get_ui_view) {
		imageView = get_ui_view.findViewById(R.id.ui_block_poi_list_item_imageview);
		titleView = get_ui_view.findViewById(R.id.ui_block_poi_list_item_title);
		descriptionView = get_ui_view.findViewById(R.id.ui_block_poi_list_item_description);
		noteView = get_ui_view.findViewById(R.id.ui_block_poi_list_item_note);
		statusPillView = get_ui_view.findViewById(R.id.ui_block_poi_list_item_status_pill);
		scheduleTitleView = get_ui_view.findViewById(R.id.ui_block_poi_list_item_status_title);
		scheduleDescriptionView = get_ui_view.findViewById(R.id.ui_block_poi_list_item_status_description);
	}
	
	@Override
	protected void applyParams(final @NonNull Params params) {
		// The image and all five texts are set on each call, so null values clear whatever a
		// reused view showed before.
		imageView.setImage(params.image);
		titleView.setText(params.titleText);
		descriptionView.setText(params.descriptionText);
		noteView.setText(params.noteText);
		scheduleTitleView.setText(params.scheduleTitle);
		scheduleDescriptionView.setText(params.scheduleDescription);
		
		if (params.statusColorResId != null) {
			
			// Tinting changes the pill's background drawable itself, so it is mutated first to keep
			// other pills built from the same resource from changing color too.
			statusPillView.getBackground().mutate();
			// SRC_ATOP draws the tint color only over the drawable's opaque pixels, so the pill
			// keeps its shape while taking the status color.
			DrawableCompat.setTintMode(statusPillView.getBackground(), PorterDuff.Mode.SRC_ATOP);
			// The color resource id is resolved through ContextCompat.getColor with the pill's
			// context before tinting.
			DrawableCompat.setTint(statusPillView.getBackground(), ContextCompat.getColor(statusPillView.getContext(), params.statusColorResId));
			
			// With a color but no text resource id, the pill keeps whatever text it already shows.
			if (params.statusTextResId != null) {
				statusPillView.setText(statusPillView.getContext().getString(params.statusTextResId));
			}
		}
		
		// Visibility follows the color alone, so a text resource id set without a color is never
		// shown.
		statusPillView.setVisibility((params.statusColorResId == null) ? View.GONE : View.VISIBLE);
		
		setOnClickListener(params.onClickAction);
	}
	
	public static final class Params extends AbstractUIBParams<UIBPOIListItem> {
		@Nullable
		private AndroidImageLoaderUtils.OLLLoadableImage image;
		
		@Nullable
		private CharSequence titleText;
		
		@Nullable
		private CharSequence descriptionText;
		
		@Nullable
		private CharSequence noteText;
		
		@Nullable
		private CharSequence scheduleTitle;
		
		@Nullable
		private CharSequence scheduleDescription;
		
		@ColorRes
		@Nullable
		private Integer statusColorResId;
		
		@StringRes
		@Nullable
		private Integer statusTextResId;
		
		/**
		 * Unlike the other fields this one is package-private, so same-package code can set it
		 * directly; a null value is passed as it is to setOnClickListener.
		 */
		@Nullable
		ActionClickListener onClickAction;
		
		public Params(final @NonNull Context context) {
			super(context);
		}
		
		public Params setDescriptionText(final @Nullable CharSequence descriptionText) {
			this.descriptionText = descriptionText;
			return this;
		}
		
		public Params setImage(final @Nullable AndroidImageLoaderUtils.OLLLoadableImage image) {
			this.image = image;
			return this;
		}
		
		public Params setNoteText(final @Nullable CharSequence noteText) {
			this.noteText = noteText;
			return this;
		}
		
		public Params setOnClickAction(final @Nullable ActionClickListener onClickAction) {
			this.onClickAction = onClickAction;
			return this;
		}
		
		public Params setScheduleDescription(final @Nullable CharSequence scheduleDescription) {
			this.scheduleDescription = scheduleDescription;
			return this;
		}
		
		/**
		 * Passing null here hides the pill the next time the params are applied; a non-null id
		 * both tints and shows it.
		 */
		public Params setScheduleStatusColorResId(final @ColorRes Integer statusColorResId) {
			this.statusColorResId = statusColorResId;
			return this;
		}
		
		/**
		 * Read only when a status color is also set.
		 */
		public Params setScheduleStatusTextResId(final @StringRes Integer statusTextResId) {
			this.statusTextResId = statusTextResId;
			return this;
		}
		
		public Params setScheduleTitle(final @Nullable CharSequence scheduleTitle) {
			this.scheduleTitle = scheduleTitle;
			return this;
		}
		
		public Params setTitleText(final @Nullable CharSequence titleText) {
			this.titleText = titleText;
			return this;
		}
	}
}
