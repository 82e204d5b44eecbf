/*
 * A list row block whose subclasses give the ids of the title view and, optionally, the
 * description view. initView looks these up once. setParams fills them after the base class has
 * inflated the view and applied the shared params. Each text comes from a string or else a
 * resource id. The row's click listener is then set from onClickAction, which replaces any
 * listener the base params applied.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;

/**
 * A list row with a title and an optional description, clickable with the params' action
 */
public abstract class AbstractUIBListItem<P extends AbstractUIBListItem.Params> extends AbstractUIB<P> {

	private TextView titleTextView;
	@Nullable
	private TextView descriptionTextView;

	AbstractUIBListItem(@NonNull Context context) {
		super(context);
	}

	@IdRes
	abstract int getTitleTextViewLayoutResId();

	/**
	 * Returns null when the layout has no description view; the description params are then
	 * ignored.
	 */
	@IdRes
	@Nullable
	abstract Integer getDescriptionTextViewLayoutResId();

	@Override
	protected void initView(View inflatedView) {
		this.titleTextView = (TextView) inflatedView.findViewById(this.getTitleTextViewLayoutResId());
		Integer descriptionResId = this.getDescriptionTextViewLayoutResId();
		this.descriptionTextView = descriptionResId == null ? null : (TextView) inflatedView.findViewById(descriptionResId.intValue());
	}

	@Override
	public void setParams(@NonNull P params) {
		// The base call runs first, so initView has found the title and description views before
		// they are filled.
		super.setParams(params);

		// The title stays visible: with neither text nor resource id it is set to null text.
		setTextViewText(this.titleTextView, params.titleTextResId, params.titleText);
		if (this.descriptionTextView != null) {
			// The description is hidden when both its string and its resource id are null.
			setTextViewTextWithVisibily(this.descriptionTextView, params.descriptionTextResId, params.descriptionText);
		}
		// A null onClickAction makes the row non-clickable and applies the disabled background
		// drawable, if the params have one.
		this.setOnClickListener(params.onClickAction);
	}

	public static abstract class Params<T extends AbstractUIBListItem> extends AbstractUIBParams<T> {

		@Nullable
		@StringRes
		Integer titleTextResId;
		@Nullable
		String titleText;
		@Nullable
		@StringRes
		Integer descriptionTextResId;
		@Nullable
		String descriptionText;
		@Nullable
		OLLAOnClickListener onClickAction;

		Params(@NonNull Context context) {
			super(context);
		}

		/**
		 * P is inferred at the call site, and the cast is not checked here, so the result must
		 * really be a P where it is used.
		 */
		@SuppressWarnings("unchecked")
		public <P extends Params<T>> P setTitleText(@Nullable String titleText) {
			this.titleText = titleText;
			return (P) this;
		}

		@SuppressWarnings("unchecked")
		public <P extends Params<T>> P setTitleTextResId(@Nullable @StringRes Integer titleTextResId) {
			this.titleTextResId = titleTextResId;
			return (P) this;
		}

		@SuppressWarnings("unchecked")
		public <P extends Params<T>> P setDescriptionText(@Nullable String descriptionText) {
			this.descriptionText = descriptionText;
			return (P) this;
		}

		@SuppressWarnings("unchecked")
		public <P extends Params<T>> P setDescriptionTextResId(@Nullable @StringRes Integer descriptionTextResId) {
			this.descriptionTextResId = descriptionTextResId;
			return (P) this;
		}

		@SuppressWarnings("unchecked")
		public <P extends Params<T>> P setOnClickAction(@Nullable OLLAOnClickListener onClickAction) {
			this.onClickAction = onClickAction;
			return (P) this;
		}
	}
}
