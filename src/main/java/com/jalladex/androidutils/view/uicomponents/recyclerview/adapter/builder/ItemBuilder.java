package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.builder;

/**
 * Builds the items of an adapter on demand, for lists whose items are computed from their position
 */
public interface ItemBuilder<T> {

	int getCount();

	T createItem(int position);
}
