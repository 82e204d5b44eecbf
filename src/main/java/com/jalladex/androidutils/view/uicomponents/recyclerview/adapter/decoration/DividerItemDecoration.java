/*
 * Reserves a strip below each list item and draws a divider drawable in it, for lists backed by a
 * BaseRecyclerAdapter. getItemOffsets and onDraw both ask getDivider, which returns null for
 * foreign adapters, unbound children and positions without an item index, loads the theme's
 * listDivider once, then lets getDividerDrawable choose per view type. Both use getHeight, so the
 * reserved space and the drawn strip have the same height.
 */
package com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration;

import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseRecyclerAdapter;

/**
 * Draws a divider under each item of a BaseRecyclerAdapter (the theme's list divider by default,
 * subclasses choose another one or none per item)
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

	/**
	 * Stays null until the first child that needs a divider, then holds the theme's listDivider.
	 */
	@Nullable
	private Drawable defaultDivider;

	/**
	 * @param viewType the view type of the item
	 * @return the divider drawn under the item, null for none
	 */
	@Nullable
	protected Drawable getDividerDrawable(@NonNull RecyclerView parent, @NonNull BaseRecyclerAdapter adapter, @NonNull View child, @NonNull Drawable defaultDivider, int viewType) {
		// Overrides can return null to leave an item without a divider and with no reserved space.
		return defaultDivider;
	}

	@Nullable
	private Drawable getDivider(@NonNull RecyclerView parent, @NonNull View child) {
		RecyclerView.Adapter<?> adapter = parent.getAdapter();
		if (!(adapter instanceof BaseRecyclerAdapter)) {
			return null;
		}
		int position = parent.getChildAdapterPosition(child);
		// NO_POSITION comes back for a child not bound to an adapter position, such as one being
		// removed; an item index of -1 also gets no divider.
		if (position == RecyclerView.NO_POSITION || ((BaseRecyclerAdapter<?>) adapter).getItemIndex(position) == -1) {
			return null;
		}
		if (this.defaultDivider == null) {
			TypedArray a = parent.getContext().obtainStyledAttributes(new int[] { android.R.attr.listDivider });
			this.defaultDivider = a.getDrawable(0);
			a.recycle();
		}
		return this.getDividerDrawable(parent, (BaseRecyclerAdapter) adapter, child, this.defaultDivider, adapter.getItemViewType(position));
	}

	private static int getHeight(@NonNull Drawable divider) {
		// A drawable with no intrinsic height, which reports -1, still gets a one-pixel strip:
		// max(-1, 1) = 1.
		return Math.max(divider.getIntrinsicHeight(), 1);
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		Drawable divider = this.getDivider(parent, view);
		// Only the bottom is offset, so the items' left, top and right stay as laid out.
		outRect.set(0, 0, 0, divider == null ? 0 : getHeight(divider));
	}

	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			Drawable divider = this.getDivider(parent, child);
			if (divider == null) {
				continue;
			}
			// The strip begins past the child's bottom margin and spans the child's own
			// left-to-right width.
			int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
			divider.setBounds(child.getLeft(), top, child.getRight(), top + getHeight(divider));
			divider.draw(c);
		}
	}
}
