package com.jalladex.view.uicomponents.uiblock;

import androidx.annotation.NonNull;

import com.jalladex.controller.mainactivity.MainActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * Keeps the blocks created per params class, so that a block whose view is detached is given the
 * new params instead of a new block being inflated (J twin of D's UIBlockRecycler, made in J's
 * activity)
 */
public class UIBlockRecycler {

	private final Map<Class<?>, List<AbstractUIB>> cacheContent = new HashMap<Class<?>, List<AbstractUIB>>();

	@SuppressWarnings("unchecked")
	@NonNull
	public <T extends AbstractUIB> T createUIBlock(@NonNull MainActivity activity, @NonNull AbstractUIBParams<T> params) {
		List<AbstractUIB> blocks = this.cacheContent.get(params.getClass());
		if (blocks == null) {
			blocks = new ArrayList<AbstractUIB>();
			this.cacheContent.put(params.getClass(), blocks);
		}
		// A block whose view has no parent is free
		for (AbstractUIB block : blocks) {
			if (block.getInflatedView().getParent() == null) {
				block.setParams(params);
				return (T) block;
			}
		}
		T block = UIBlocksContainer.createUIBlock(activity, params);
		blocks.add(block);
		return block;
	}
}
