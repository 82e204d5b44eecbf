package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.behavior.DefaultAdapterBehavior;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.config.DefaultAdapterConfig;

import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.DividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

/**
 * Recycler view adapter of a list of items, shown after the header views and followed by an
 * optional footer view (e.g. the empty state). Clicks on clickable items go to the item click
 * listener, whose callback records the row selection.
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	// View types of the header views (HEADER_VIEW_TYPE - header index) and of the footer view
	private static final int FOOTER_VIEW_TYPE = -1;
	private static final int HEADER_VIEW_TYPE = -2;

	@NonNull
	private final List<T> items = new ArrayList<T>();

	@NonNull
	private final List<View> headerViews = new ArrayList<View>();

	@Nullable
	private View footerView;

	// Shown as the only item while there is no item
	@Nullable
	private T emptyItem;

	@Nullable
	private ItemClickListener<T> itemClickListener;

	@Nullable
	private RecyclerView recyclerView;

	@Nullable
	private DividerItemDecoration dividerDecoration;

	@Nullable
	private RecyclerView.ItemDecoration decoration;

	/**
	 * @return the view type of the item, 0 or more
	 */
	protected abstract int getViewTypeFor(@Nullable T item);

	@NonNull
	protected abstract View createItemView(@NonNull ViewGroup parent, int viewType);

	protected abstract void bindItemView(@NonNull View itemView, @Nullable T item, int position);

	protected boolean isItemClickable(@Nullable T item) {
		return item != null;
	}

	public void setItemClickListener(@Nullable ItemClickListener<T> itemClickListener) {
		this.itemClickListener = itemClickListener;
	}

	public void addHeaderView(@NonNull View headerView) {
		this.headerViews.add(headerView);
		this.notifyDataSetChanged();
	}

	/**
	 * @param footerView the view shown after the items, or null for none
	 */
	public void setFooterView(@Nullable View footerView) {
		this.footerView = footerView;
		this.notifyDataSetChanged();
	}

	/**
	 * Sets the decoration drawing the dividers between the rows (replaces the previous one)
	 */
	public void setDividerDecoration(@Nullable DividerItemDecoration dividerDecoration) {
		this.replaceDecoration(this.dividerDecoration, dividerDecoration);
		this.dividerDecoration = dividerDecoration;
	}

	/**
	 * Sets another decoration of the rows, e.g. section headers (replaces the previous one)
	 */
	public void setDecoration(@Nullable RecyclerView.ItemDecoration decoration) {
		this.replaceDecoration(this.decoration, decoration);
		this.decoration = decoration;
	}

	private void replaceDecoration(@Nullable RecyclerView.ItemDecoration oldDecoration, @Nullable RecyclerView.ItemDecoration newDecoration) {
		if (this.recyclerView == null) {
			return;
		}
		if (oldDecoration != null) {
			this.recyclerView.removeItemDecoration(oldDecoration);
		}
		if (newDecoration != null) {
			this.recyclerView.addItemDecoration(newDecoration);
		}
	}

	/**
	 * @param behavior the adapter's behaviour: the default one is the only one there is
	 */
	public void setBehavior(@NonNull DefaultAdapterBehavior behavior) {
	}

	/**
	 * @param config the adapter's configuration: the default one is the only one there is
	 */
	public void setConfig(@NonNull DefaultAdapterConfig config) {
	}

	/**
	 * @param emptyItem the item shown alone while there is no item, or null for none
	 */
	public void setEmptyItem(@Nullable T emptyItem) {
		this.emptyItem = emptyItem;
		this.notifyDataSetChanged();
	}

	public void addItem(@Nullable T item) {
		this.items.add(item);
	}

	public void clear() {
		this.items.clear();
	}

	/**
	 * @return the number of items (headers and footer not counted)
	 */
	public int getCount() {
		return this.items.isEmpty() && this.emptyItem != null ? 1 : this.items.size();
	}

	@Nullable
	public T getItem(int index) {
		return this.items.isEmpty() ? this.emptyItem : this.items.get(index);
	}

	/**
	 * @return the index of the item at this adapter position, or -1 for a header or the footer
	 */
	public int getItemIndex(int adapterPosition) {
		int index = adapterPosition - this.headerViews.size();
		return index >= 0 && index < this.getCount() ? index : -1;
	}

	@Override
	public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
		this.recyclerView = recyclerView;
		this.replaceDecoration(null, this.dividerDecoration);
		this.replaceDecoration(null, this.decoration);
	}

	@Override
	public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
		this.replaceDecoration(this.dividerDecoration, null);
		this.replaceDecoration(this.decoration, null);
		this.recyclerView = null;
	}

	@Override
	public int getItemCount() {
		return this.headerViews.size() + this.getCount() + (this.footerView == null ? 0 : 1);
	}

	@Override
	public int getItemViewType(int position) {
		if (position < this.headerViews.size()) {
			return HEADER_VIEW_TYPE - position;
		}
		int index = this.getItemIndex(position);
		return index == -1 ? FOOTER_VIEW_TYPE : this.getViewTypeFor(this.getItem(index));
	}

	@NonNull
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
		View view;
		if (viewType == FOOTER_VIEW_TYPE) {
			view = this.footerView;
		} else if (viewType <= HEADER_VIEW_TYPE) {
			view = this.headerViews.get(HEADER_VIEW_TYPE - viewType);
		} else {
			view = this.createItemView(parent, viewType);
		}
		// A header or footer view may still be attached to the holder of a previous layout
		if (view.getParent() instanceof ViewGroup && viewType < 0) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		return new RecyclerView.ViewHolder(view) {};
	}

	@Override
	public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
		int index = this.getItemIndex(position);
		if (index == -1) {
			return;
		}
		final T item = this.getItem(index);
		this.bindItemView(holder.itemView, item, index);
		// Without an item listener, the row keeps the click listener its binding gave it
		if (this.itemClickListener == null) {
			return;
		}
		if (!this.isItemClickable(item) || !this.itemClickListener.isClickable(item)) {
			holder.itemView.setOnClickListener(null);
			holder.itemView.setClickable(false);
			return;
		}
		final ItemClickListener<T> listener = this.itemClickListener;
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onItemClick(item, new ClickCallback(v, OLLAAppAction.ROW_SELECTION, null));
			}
		});
	}
}
