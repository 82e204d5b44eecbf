package com.dravizo.androidutils.view.uicomponents;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import java.lang.reflect.Constructor;

/**
 * Holds the views of a list row, inflated once for the row; the holder is the tag of its root
 * view, so a recycled row view gets its holder back.
 *
 * @param <H> the host giving access to the inflater (a context, the main view...)
 * @param <T> the data displayed by the row
 */
public abstract class AbstractViewHolder<H, T> {

	@NonNull
	public final View rootView;

	protected AbstractViewHolder(H host, ViewGroup parent) {
		this.rootView = this.inflateView(host, parent);
		this.rootView.setTag(this);
	}

	protected abstract int getLayoutResId();

	/**
	 * Inflates the root view of the row (getLayoutResId), not attached to the parent
	 */
	@NonNull
	protected abstract View inflateView(H host, ViewGroup parent);

	/**
	 * Displays the data in the row's views
	 */
	protected abstract void setViewHolderContent(T data);

	/**
	 * Returns the holder of convertView if it is a row of the given holder class, or a new holder
	 * (built with its (host, parent) constructor). The data, if not null, is displayed in it.
	 */
	@NonNull
	public static <VH extends AbstractViewHolder<H, T>, H, T> VH getViewHolder(@NonNull Class<VH> viewHolderClass, H host, ViewGroup parent, @Nullable View convertView, @Nullable T data) {
		VH viewHolder;
		Object tag = (convertView == null) ? null : convertView.getTag();
		if (viewHolderClass.isInstance(tag)) {
			viewHolder = viewHolderClass.cast(tag);
		}
		else {
			viewHolder = newViewHolder(viewHolderClass, host, parent);
		}
		if (data != null) {
			viewHolder.setViewHolderContent(data);
		}
		return viewHolder;
	}

	/**
	 * Same as getViewHolder, returning the row view
	 */
	@NonNull
	public static <VH extends AbstractViewHolder<H, T>, H, T> View getViewHolderRootView(@NonNull Class<VH> viewHolderClass, H host, ViewGroup parent, @Nullable View convertView, @Nullable T data) {
		return getViewHolder(viewHolderClass, host, parent, convertView, data).rootView;
	}

	private static <VH> VH newViewHolder(@NonNull Class<VH> viewHolderClass, Object host, ViewGroup parent) {
		for (Constructor<?> constructor : viewHolderClass.getDeclaredConstructors()) {
			Class<?>[] parameterTypes = constructor.getParameterTypes();
			if (parameterTypes.length == 2 && parameterTypes[0].isInstance(host) && parameterTypes[1] == ViewGroup.class) {
				try {
					// the holders are often nested classes with package private constructors
					constructor.setAccessible(true);
					return viewHolderClass.cast(constructor.newInstance(host, parent));
				}
				catch (Exception e) {
					throw new IllegalStateException("Cannot create " + viewHolderClass.getName(), e);
				}
			}
		}
		throw new IllegalStateException(viewHolderClass.getName() + " has no (host, ViewGroup) constructor");
	}
}
