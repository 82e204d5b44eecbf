/*
 * Base for blocks that show one text view and, optionally, an icon. Subclasses give the text view
 * id and may override getIconViewLayoutResId to give an icon id. initView looks up both views.
 * applyParams copies the text, gravity, color, icon tint and click listener from Params onto them.
 * A null or empty string hides the whole block, and a non-empty string shows it.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.ColorInt;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.View;
import android.widget.TextView;

import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.utils.Utils;

public abstract class AbstractUIBText<P extends AbstractUIBText.Params> extends AbstractUIB<P> {
	
	
	private TextView textContentTextView;
	@Nullable
	private ViewWithFlatScaledBackground iconView;

	protected AbstractUIBText(@NonNull Context context) {
		super(context);
	}
	
	/**
	 * The default null means the block has no icon. iconView then stays null, and applyParams
	 * skips the icon tint.
	 */
	@IdRes
	@Nullable
	Integer getIconViewLayoutResId() {
		return null;
	}
	
	@IdRes
	protected abstract int getContentTextViewId();

	@Override
	protected void initView(View view) {
		Integer idLayoutResIconView = this.getIconViewLayoutResId();
		this.iconView = idLayoutResIconView == null ? null : (ViewWithFlatScaledBackground) view.findViewById(idLayoutResIconView.intValue());
		this.textContentTextView = (TextView) view.findViewById(this.getContentTextViewId());
	}
	
	@Override
	public void setParams(@NonNull P params) {
		super.setParams(params);
	}
	
	@Override
	protected void applyParams(@NonNull P params) {
		
		if (params.iconHasBrandingColor && this.iconView != null) {
			this.iconView.setPaintColor(AppBranding.getBrandingColorForUIControl(this.context));
			this.iconView.setPaintPressedColor(AppBranding.getBrandingColorForUIControl(this.context));
		}
		
		
		// A string takes precedence over a resource id. When neither is set, the current text is
		// left as it is. The resource path does not change visibility, but the string path does.
		if (params.text != null) {
			this.setText(params.text);
		} else if (params.textResId != null) {
			this.setText(params.textResId.intValue());
		}
		
		// A null gravity or color leaves the view's current value in place.
		if (params.textGravity != null) {
			this.textContentTextView.setGravity(params.textGravity);
		}
		
		if (params.textColor != null) {
			this.textContentTextView.setTextColor(params.textColor.intValue());
		}
		
		// This is always called, so a null onClickAction replaces any listener set before.
		// J's blocks give their listener through the base params (setOnClickListener)
		this.setOnClickListener(params.onClickAction != null ? params.onClickAction : params.onClickListener);
	}

	
	
	public void setText(@StringRes int resId) {
		this.textContentTextView.setText(resId);
	}
	/**
	 * Hides the whole block, not just the text view, for a null or empty string. Showing it again
	 * takes a non-empty string here, or another call to setVisible.
	 */
	public void setText(@Nullable String text) {
		if (Utils.isStringNullOrEmpty(text)) {
			this.setVisible(false);
		} else {
			this.setVisible(true);
			this.textContentTextView.setText(text);
		}
	}
	
	
	
	/**
	 * A null field means applyParams leaves that property unchanged. Each setter returns this so
	 * that calls can chain.
	 */
	public static abstract class Params<T extends AbstractUIBText> extends AbstractUIBParams<T> {
		
		@Nullable
		@StringRes
		Integer textResId;
		@Nullable
		String text;
		@Nullable
		@ColorInt
		Integer textColor;
		@Nullable
		Integer textGravity;
		boolean iconHasBrandingColor;
		
		@Nullable
		OLLAOnClickListener onClickAction;
		
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setIconHasBrandingColor(boolean iconHasBrandingColor) {
			this.iconHasBrandingColor = iconHasBrandingColor;
			return this;
		}
		
		public Params setOnClickAction(@Nullable OLLAOnClickListener onClickAction) {
			this.onClickAction = onClickAction;
			return this;
		}
		
		public Params setText(@Nullable String text) {
			this.text = text;
			return this;
		}
		public Params setTextColor(@Nullable Integer textColor) {
			this.textColor = textColor;
			return this;
		}
		public Params setTextGravity(@Nullable Integer textGravity) {
			this.textGravity = textGravity;
			return this;
		}
		
		public Params setTextResId(@Nullable @StringRes Integer textResId) {
			this.textResId = textResId;
			return this;
		}
	}
}
