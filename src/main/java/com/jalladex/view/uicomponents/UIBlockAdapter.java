package com.jalladex.view.uicomponents;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseRecyclerAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.builder.ItemBuilder;
import com.jalladex.controller.mainactivity.MainActivity;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Recycler view adapter of UI block params: each row is the UI block of its params, created once
 * per view type and bound again with the params of the row it shows
 */
public class UIBlockAdapter extends BaseRecyclerAdapter<AbstractUIBParams> {

	@NonNull
	protected final MainActivity activity;

	// The params classes listed (then those of rows not listed, as they come); a row's view type is
	// the index of its params class plus 1
	@NonNull
	private final List<Class<? extends AbstractUIBParams>> viewTypes;

	// When set, the items are built from their position instead of being added
	@Nullable
	private final ItemBuilder<AbstractUIBParams> itemBuilder;

	@SafeVarargs
	public UIBlockAdapter(@NonNull MainActivity activity, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		this(activity, null, viewTypes);
	}

	@SafeVarargs
	public UIBlockAdapter(@NonNull MainActivity activity, @Nullable ItemBuilder<AbstractUIBParams> itemBuilder, @NonNull Class<? extends AbstractUIBParams>... viewTypes) {
		this.activity = activity;
		this.itemBuilder = itemBuilder;
		this.viewTypes = new ArrayList<>(Arrays.asList(viewTypes));
	}

	// Gives the stable ids of the rows, from their associated objects
	@Nullable
	private RecyclerAdapter.ItemIdProvider itemIdProvider;

	/**
	 * Gives the rows stable ids (to be set before the adapter is set on its list)
	 */
	public void setItemIdProvider(@NonNull RecyclerAdapter.ItemIdProvider<?> itemIdProvider) {
		this.itemIdProvider = itemIdProvider;
		this.setHasStableIds(true);
	}

	@Override
	@SuppressWarnings("unchecked")
	public long getItemId(int position) {
		int index = this.getItemIndex(position);
		Object object = this.itemIdProvider == null || index == -1 ? null : AbstractUIBParams.getAssociatedObject(this.getItem(index));
		return object == null ? RecyclerView.NO_ID : this.itemIdProvider.getItemId(object);
	}

	@Override
	public int getCount() {
		return this.itemBuilder != null ? this.itemBuilder.getCount() : super.getCount();
	}

	@Nullable
	@Override
	public AbstractUIBParams getItem(int index) {
		return this.itemBuilder != null ? this.itemBuilder.createItem(index) : super.getItem(index);
	}

	@Override
	protected int getViewTypeFor(@Nullable AbstractUIBParams item) {
		// Type 0: no params (shown as an empty row)
		if (item != null && !this.viewTypes.contains(item.getClass())) {
			this.viewTypes.add(item.getClass());
		}
		return item == null ? 0 : this.getViewType(item.getClass());
	}

	/**
	 * @return the view type of the rows of this params class (0 if the class is not listed)
	 */
	public int getViewType(@NonNull Class<? extends AbstractUIBParams> paramsClass) {
		return this.viewTypes.indexOf(paramsClass) + 1;
	}

	@NonNull
	@Override
	protected View createItemView(@NonNull ViewGroup parent, int viewType) {
		if (viewType == 0) {
			return new View(this.activity);
		}
		AbstractUIB uiBlock = UIBlocksContainer.createUIBlockFromParamsClass(this.activity, this.viewTypes.get(viewType - 1));
		View view = uiBlock.getInflatedView();
		view.setTag(uiBlock);
		// Rows fill the list's width
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	@SuppressWarnings("unchecked")
	protected void bindItemView(@NonNull View itemView, @Nullable AbstractUIBParams item, int position) {
		if (item != null && itemView.getTag() instanceof AbstractUIB) {
			item.applyToUIBlock((AbstractUIB) itemView.getTag());
		}
	}
}
