/*
 * Fills an event list row from the component_ui_block_my_events_list_item layout with four texts:
 * category, date, title and description. initView looks up the four TextViews once. Each
 * applyParams call then passes every field's string resource id together with its plain string to
 * helpers inherited from AbstractUIB, and those helpers choose between the two. Params is a fluent
 * holder whose setters store values without checks, so any field may stay null.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBMyEventsListItem extends AbstractUIB<UIBMyEventsListItem.Params> {
	
	private TextView categoryTextView;
	private TextView dateTextView;
	private TextView titleTextView;
	private TextView descriptionTextView;
	
	UIBMyEventsListItem(final @NonNull Context context) {
		super(context);
	}
	
	@Override
	protected @LayoutRes int getLayoutResId() {
		return R.layout.component_ui_block_my_events_list_item;
	}
	
	@Override
	protected void initView(final View get_ui_view) {
		categoryTextView = get_ui_view.findViewById(R.id.component_ui_block_my_events_list_item_category_text);
		dateTextView = get_ui_view.findViewById(R.id.component_ui_block_my_events_list_item_date_text);
		titleTextView = get_ui_view.findViewById(R.id.component_ui_block_my_events_list_item_title_text);
		descriptionTextView = get_ui_view.findViewById(R.id.component_ui_block_my_events_list_item_description_text);
	}
	
	@Override
	protected void applyParams(final @NonNull Params params) {
		// The base class applies its own params first, before the texts are written.
		super.applyParams(params);
		
		setTextViewText(categoryTextView, params.categoryTextResId, params.categoryText);
		setTextViewText(dateTextView, params.dateTextResId, params.dateText);
		setTextViewText(titleTextView, params.titleTextResId, params.titleText);
		// Only the description goes through the visibility-aware helper; the other three always
		// use setTextViewText.
		setTextViewTextWithVisibily(descriptionTextView, params.descriptionTextResId, params.descriptionText);
	}
	
	public static final class Params extends AbstractUIBParams<UIBMyEventsListItem> {
		/**
		 * Each text has two nullable sources, a resource id and a string. Setting one does not
		 * clear the other, so both reach the helper when the params are applied.
		 */
		@Nullable
		@StringRes
		Integer categoryTextResId;
		@Nullable
		@StringRes
		Integer dateTextResId;
		@Nullable
		@StringRes
		Integer titleTextResId;
		@Nullable
		@StringRes
		Integer descriptionTextResId;
		
		/**
		 * These fields are package-private, so code in the same package can set them without the
		 * setters.
		 */
		@Nullable
		String categoryText;
		@Nullable
		String dateText;
		@Nullable
		String titleText;
		@Nullable
		String descriptionText;
		
		public Params(final @NonNull Context context) {
			super(context);
		}
		
		public Params setCategoryText(@Nullable final String categoryText) {
			this.categoryText = categoryText;
			return this;
		}
		
		public Params setCategoryTextResId(@Nullable final Integer categoryTextResId) {
			this.categoryTextResId = categoryTextResId;
			return this;
		}
		
		public Params setDateText(@Nullable final String dateText) {
			this.dateText = dateText;
			return this;
		}
		
		public Params setDateTextResId(@Nullable final Integer dateTextResId) {
			this.dateTextResId = dateTextResId;
			return this;
		}
		
		public Params setDescriptionText(@Nullable final String descriptionText) {
			this.descriptionText = descriptionText;
			return this;
		}
		
		public Params setDescriptionTextResId(@Nullable final Integer descriptionTextResId) {
			this.descriptionTextResId = descriptionTextResId;
			return this;
		}
		
		public Params setTitleText(@Nullable final String titleText) {
			this.titleText = titleText;
			return this;
		}
		
		public Params setTitleTextResId(@Nullable final Integer titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}
	}
}
