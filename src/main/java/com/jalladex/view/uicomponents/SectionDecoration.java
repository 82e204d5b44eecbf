/*
 * Draws section titles in a RecyclerView whose adapter is a BaseRecyclerAdapter. getItemOffsets
 * leaves a header-height gap above each item whose section key differs from the key of the item
 * before it, and onDraw writes that section's title in the gap. Both go through getStartedSection,
 * so the same items get both the gap and the title. Sizes are converted from dp and sp once in the
 * constructor. A subclass supplies the key of each item and the title of each key.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseRecyclerAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.RecyclerDecoration;

/**
 * Groups the items of a BaseRecyclerAdapter in sections: a section title is drawn above the first
 * item of each section (items of a section are consecutive)
 */
public abstract class SectionDecoration<T> extends RecyclerDecoration<T> {

	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private final int headerHeight;

	private final int padding;

	public SectionDecoration(@NonNull Context context) {
		// Example: at density 2, the header is 80 px tall and the title starts 32 px from the
		// child's left edge.
		float density = context.getResources().getDisplayMetrics().density;
		this.headerHeight = (int) (40 * density);
		this.padding = (int) (16 * density);
		this.textPaint.setColor(Color.DKGRAY);
		this.textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
	}

	@NonNull
	public abstract String getSectionKey(@Nullable T item);

	@NonNull
	protected abstract String getSectionTitle(@NonNull String sectionName);

	/**
	 * @return the key of the section starting at the child, or null if the child is not the first
	 * item of a section
	 */
	@Nullable
	@SuppressWarnings("unchecked")
	private String getStartedSection(@NonNull RecyclerView parent, @NonNull View child) {
		// With any other adapter, no item starts a section, so no gaps and no titles appear.
		if (!(parent.getAdapter() instanceof BaseRecyclerAdapter)) {
			return null;
		}
		BaseRecyclerAdapter<T> adapter = (BaseRecyclerAdapter<T>) parent.getAdapter();
		int index = adapter.getItemIndex(parent.getChildAdapterPosition(child));
		// An index of -1 has no item behind it, so it starts no section.
		if (index == -1) {
			return null;
		}
		String key = this.getSectionKey(adapter.getItem(index));
		// The first item always starts a section. Otherwise keys are compared with equals, so a
		// key that comes back after a different one starts a new section.
		return index == 0 || !key.equals(this.getSectionKey(adapter.getItem(index - 1))) ? key : null;
	}

	@Override
	public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		outRect.set(0, this.getStartedSection(parent, view) == null ? 0 : this.headerHeight, 0, 0);
	}

	@Override
	public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			String section = this.getStartedSection(parent, child);
			if (section != null) {
				// The text is centred vertically in the gap above the child. With an 80 px header
				// and 28 px text, the baseline sits (80 - 28) / 2 = 26 px above the child's top.
				float baseline = child.getTop() - (this.headerHeight - this.textPaint.getTextSize()) / 2;
				c.drawText(this.getSectionTitle(section), child.getLeft() + this.padding, baseline, this.textPaint);
			}
		}
	}
}
