/*
 * Binds one event entry into a list row of four texts: category, date, title and description.
 * initView looks up the four text views once after inflation and keeps them in fields. setParams
 * then copies each text pair from a Params built with the chained setters onto those views, and
 * attaches the click action. setParams relies on initView having run first, since it writes
 * straight to the stored views.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;

/**
 * UI Block to show an Event in a list: of my events, events we're interested in
 */
public class UIBMyEventsListItem extends AbstractUIB<UIBMyEventsListItem.Params> {
	
	/**
	 * Each view field stays null until initView runs, and every later setParams call reuses it.
	 */
	private TextView categoryTextView;
	private TextView dateTextView;
	private TextView titleTextView;
	private TextView descriptionTextView;
	
	UIBMyEventsListItem(@NonNull Context context) {
		super(context);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_my_events_list_item;
	}
		
	@Override
	protected void initView(View inflatedView) {
		// All four ids belong to the layout returned by getLayoutResId, and they must be present
		// in it for these fields to be filled.
		this.categoryTextView = inflatedView.findViewById(R.id.component_ui_block_my_events_list_item_category_text);
		this.dateTextView = inflatedView.findViewById(R.id.component_ui_block_my_events_list_item_date_text);
		this.titleTextView = inflatedView.findViewById(R.id.component_ui_block_my_events_list_item_title_text);
		this.descriptionTextView = inflatedView.findViewById(R.id.component_ui_block_my_events_list_item_description_text);
	}
	
	@Override
	public void setParams(@NonNull UIBMyEventsListItem.Params params) {
		// Each field passes both the resource id and the plain string to the shared helper, so
		// callers may set either one; the helper decides which wins when both are set.
		setTextViewText(this.categoryTextView, params.categoryTextResId, params.categoryText);
		setTextViewText(this.dateTextView, params.dateTextResId, params.dateText);
		setTextViewText(this.titleTextView, params.titleTextResId, params.titleText);
		// The description goes through a different helper from the other three fields, matching
		// its optional role in Params.
		setTextViewTextWithVisibily(this.descriptionTextView, params.descriptionTextResId, params.descriptionText);
		
		// The click action is forwarded on every bind, including when it is null.
		setOnClickListener(params.onClickAction);
	}
	
	/** Fluent API to set values to the params object */
	public static final class Params extends AbstractUIBParams<UIBMyEventsListItem> {
		
		/** Text or text resource to display for category */
		@Nullable
		@StringRes
		Integer categoryTextResId;
		/**
		 * The string form of the category is stored apart from the resource id above, so setting
		 * one never clears the other.
		 */
		@Nullable
		String categoryText;
		
		/** Text or text resource to display for the starting date */
		@Nullable
		@StringRes
		Integer dateTextResId;
		@Nullable
		String dateText;
		
		/** Text or text resource to display for the title */
		@Nullable
		@StringRes
		Integer titleTextResId;
		@Nullable
		String titleText;
		
		/** Text or text resource to display for the description (optional) */
		@Nullable
		@StringRes
		Integer descriptionTextResId;
		@Nullable
		String descriptionText;

		/** Action to execute when this block is clicked */
		@Nullable OLLAOnClickListener onClickAction;
		
		/**
		 * The context goes to the base params, and every field starts null until a setter is
		 * called.
		 */
		public Params(@NonNull Context context) {
			super(context);
		}
		
		/**
		 * Setters return this so calls can be chained; none of them checks its input, and a second
		 * call to the same setter overwrites the earlier value.
		 */
		public Params setCategoryText(@Nullable String categoryText) {
			this.categoryText = categoryText;
			return this;
		}
		
		public Params setCategoryTextResId(@Nullable Integer categoryTextResId) {
			this.categoryTextResId = categoryTextResId;
			return this;
		}
		
		public Params setDateText(@Nullable String dateText) {
			this.dateText = dateText;
			return this;
		}
		
		public Params setDateTextResId(@Nullable Integer dateTextResId) {
			this.dateTextResId = dateTextResId;
			return this;
		}
		
		public Params setDescriptionText(@Nullable String descriptionText) {
			this.descriptionText = descriptionText;
			return this;
		}
		
		public Params setDescriptionTextResId(@Nullable Integer descriptionTextResId) {
			this.descriptionTextResId = descriptionTextResId;
			return this;
		}
		
		public Params setOnClickAction(@Nullable OLLAOnClickListener onClickAction) {
			this.onClickAction = onClickAction;
			return this;
		}
		
		public Params setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return this;
		}
		
		public Params setTitleTextResId(@Nullable Integer titleTextResId) {
			this.titleTextResId = titleTextResId;
			return this;
		}
		
	}
}
