/*
 * A base block for rows that show an icon beside a base row of title and description. The params
 * object owns one nested params for each part and forwards its setters to them. initView finds the
 * two block views by the ids the subclass gives, and it must run before applyParams, which hands
 * each nested params to its view. The setters return the params itself, so calls can be chained.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.Color;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * Row made of an icon beside a base row (title and description): subclasses give the layout
 * holding the two block views
 */
public abstract class AbstractUIBIconRowItem<P extends AbstractUIBIconRowItem.Params> extends AbstractUIB<P> {

	/**
	 * Both stay null until initView has run.
	 */
	private UIBVBaseRowItem baseRowItem;
	private UIBVThumbIcon thumbIcon;

	AbstractUIBIconRowItem(@NonNull Context context) {
		super(context);
	}

	@IdRes
	protected abstract int getBaseRowViewResId();

	@IdRes
	protected abstract int getThumbIconViewResId();

	@Override
	protected void initView(View view) {
		// The subclass layout must hold views with both ids, because applyParams uses them without
		// a check.
		baseRowItem = view.findViewById(getBaseRowViewResId());
		thumbIcon = view.findViewById(getThumbIconViewResId());
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void applyParams(@NonNull P params) {
		// The block's own params, such as the white background, are applied before the nested
		// parts.
		super.applyParams(params);
		baseRowItem.setParams(params.baseRowItemParams);
		thumbIcon.setParams(params.thumbIconParams);
	}

	public static abstract class Params<B extends AbstractUIBIconRowItem> extends AbstractUIBParams<B> {

		/**
		 * Created once in the constructor and never replaced, so every setter edits these objects
		 * in place.
		 */
		protected final @NonNull UIBBaseRowItem.Params baseRowItemParams;

		protected final @NonNull UIBThumbIcon.Params thumbIconParams;

		public Params(@NonNull Context context) {
			super(context);
			// The row paints the white background; the nested base row is transparent so the two
			// backgrounds do not stack.
			setBackgroundColor(Color.WHITE);
			baseRowItemParams = new UIBBaseRowItem.Params(context);
			baseRowItemParams.setBackgroundColor(Color.TRANSPARENT);
			thumbIconParams = new UIBThumbIcon.Params(context);
		}

		public Params setTitle(@Nullable String title) {
			baseRowItemParams.setTitle(title);
			return this;
		}

		/**
		 * The String and Integer overloads both accept null, so a call with a bare null literal
		 * does not compile; cast it to pick one.
		 */
		public Params setTitle(@Nullable @StringRes Integer titleResId) {
			baseRowItemParams.setTitle(titleResId);
			return this;
		}

		public Params setTitleMaxLines(int maxLines) {
			baseRowItemParams.setTitleMaxLines(maxLines);
			return this;
		}

		public Params setDescription(@Nullable String description) {
			baseRowItemParams.setDescription(description);
			return this;
		}

		public Params setDescription(@Nullable @StringRes Integer descriptionResId) {
			baseRowItemParams.setDescription(descriptionResId);
			return this;
		}

		public Params applyFaintTitleStyle() {
			baseRowItemParams.applyFaintTitleStyle();
			return this;
		}

		/**
		 * A null id is forwarded to the thumb icon params as is.
		 */
		public Params setIconImageResId(@Nullable @DrawableRes Integer iconImageResId) {
			thumbIconParams.setIconImageResId(iconImageResId);
			return this;
		}

		public Params setIconColor(@ColorInt @Nullable Integer iconColor) {
			thumbIconParams.setIconColor(iconColor);
			return this;
		}

		public Params setIconUseBrandingColor(boolean iconUseBrandingColor) {
			thumbIconParams.setIconUseBrandingColor(iconUseBrandingColor);
			return this;
		}
	}
}
