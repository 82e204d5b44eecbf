package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;

import java.util.Collections;
import java.util.List;

/**
 * Handed to the loader of a page of items: the loader calls it once with the page it got
 */
public abstract class ItemLoadCallback<T> {

	/**
	 * @param items the items of the page, or null if the loading failed; a page with fewer items
	 * than asked for is the last one
	 */
	public abstract void onItemsLoaded(@Nullable List<? extends T> items);

	/**
	 * @param resource the page as received from the web service, or null if the request failed
	 */
	@SuppressWarnings("unchecked")
	public void onItemsLoaded(@Nullable ResourcesListResource<?> resource) {
		this.onItemsLoaded(resource == null ? null : (List<? extends T>) resource.resourcesList);
	}

	public void onLoadFailed() {
		this.onItemsLoaded((List<T>) null);
	}

	/**
	 * There is no item after the ones already loaded
	 */
	public void onNoMoreItems() {
		this.onItemsLoaded(Collections.<T>emptyList());
	}
}
