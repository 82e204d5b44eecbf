package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.jalladex.androidutils.view.listeners.ActionClickListener;

/**
 * The params of a UI block: T is the block they fill
 */
public abstract class AbstractUIBParams<T extends AbstractUIB> {

	@NonNull
	public final Context context;

	@Nullable
	public View.OnClickListener onClickListener;

	@Nullable
	@ColorInt
	Integer backgroundColor;
	//backgrounds of the block when it is clickable (active) or not (disabled)
	@Nullable
	Drawable backgroundDrawableActive;
	@Nullable
	Drawable backgroundDrawableDisabled;

	//the object the block shows (e.g. the resource of a list row)
	@Nullable
	private Object associatedObject;

	public AbstractUIBParams(@NonNull Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	public void applyToUIBlock(@NonNull AbstractUIB uiBlock) {
		uiBlock.getInflatedView();
		uiBlock.setParams(this);
	}

	@SuppressWarnings("unchecked")
	public <P extends AbstractUIBParams<T>> P setOnClickListener(@Nullable OLLAOnClickListener onClickListener) {
		this.onClickListener = onClickListener;
		return (P) this;
	}

	@SuppressWarnings("unchecked")
	public <P extends AbstractUIBParams<T>> P setOnClickListener(@Nullable ActionClickListener onClickListener) {
		this.onClickListener = onClickListener;
		return (P) this;
	}

	@SuppressWarnings("unchecked")
	public <P extends AbstractUIBParams<T>> P setBackgroundColor(@ColorInt int backgroundColor) {
		this.backgroundColor = backgroundColor;
		return (P) this;
	}

	public AbstractUIBParams<T> setBackgroundDrawableActive(@Nullable Drawable backgroundDrawableActive) {
		this.backgroundDrawableActive = backgroundDrawableActive;
		return this;
	}

	public AbstractUIBParams<T> setBackgroundDrawableDisabled(@Nullable Drawable backgroundDrawableDisabled) {
		this.backgroundDrawableDisabled = backgroundDrawableDisabled;
		return this;
	}

	public AbstractUIBParams<T> setAssociatedObject(@Nullable Object associatedObject) {
		this.associatedObject = associatedObject;
		return this;
	}

	/**
	 * @return the associated object of the params, null if the params are null
	 */
	@SuppressWarnings("unchecked")
	@Nullable
	public static <O> O getAssociatedObject(@Nullable AbstractUIBParams params) {
		return params == null ? null : (O) params.associatedObject;
	}
}
