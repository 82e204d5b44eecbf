/*
 * Pools UI blocks so they can be reused, keyed by the runtime class of their params. createUIBlock
 * returns the first pooled block whose view has no parent, after applying the new params to it. If
 * there is none, it builds a fresh block through UIBlocksContainer and adds it to the pool.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.support.annotation.NonNull;

import com.dravizo.controller.mainactivity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class UIBlockRecycler {

	/**
	 * The key is the params class, not the block class. Within this class, entries are only ever
	 * added, never removed.
	 */
	private final Map<Class<?>, List<AbstractUIB>> cacheContent = new HashMap<Class<?>, List<AbstractUIB>>();


	/**
	 * Initialize the component
	 */
	UIBlockRecycler() {

	}

	@SuppressWarnings("unchecked")
	@NonNull
	public <T extends AbstractUIB> T createUIBlock(@NonNull MainActivity context, @NonNull AbstractUIBParams<T> params) {

		Class<?> blockClass = params.getClass();

		List<AbstractUIB> localCacheContent = this.cacheContent.get(blockClass);

		// A missing list and an empty list are both replaced by a new empty list.
		if ((localCacheContent == null) || (localCacheContent.isEmpty())) {
			localCacheContent = new ArrayList<AbstractUIB>();
			this.cacheContent.put(blockClass, localCacheContent);
		}

		// reuse a cached block that is not currently attached to a parent
		for (AbstractUIB uiBlock : localCacheContent) {
			// A view with no parent is not attached to any container, for example after
			// clearContent, so it is free to reuse. Blocks still on screen are skipped.
			if (uiBlock.getInflatedView().getParent() == null) {
				uiBlock.setParams(params);
				return (T)uiBlock;
			}
		}

		// The new block already has its params applied by UIBlocksContainer.createUIBlock.
		T uiBlock = UIBlocksContainer.createUIBlock(context, params);
		localCacheContent.add(uiBlock);

		return uiBlock;
	}
}
