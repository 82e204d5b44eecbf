package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * The params of a UI block: T is the block they fill
 */
public abstract class AbstractUIBParams<T extends AbstractUIB> {

	@NonNull
	protected final Context context;

	@Nullable
	View.OnClickListener onClickListener;

	//the object the block shows (e.g. the resource of a list row)
	@Nullable
	private Object associatedObject;

	public AbstractUIBParams(@NonNull Context context) {
		this.context = context;
	}

	@SuppressWarnings("unchecked")
	public void applyToUIBlock(@NonNull T uiBlock) {
		uiBlock.getInflatedView();
		uiBlock.setParams(this);
	}

	public AbstractUIBParams<T> setOnClickListener(@Nullable View.OnClickListener onClickListener) {
		this.onClickListener = onClickListener;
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
