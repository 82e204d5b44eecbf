/*
 * Fills a LinearLayout with one UIBFeaturedItem for each entry in Params, and gives every child
 * the same fixed pixel size. That size is computed once in the constructor. applyParams removes
 * the old children before adding new ones, so applying params again replaces the tiles instead of
 * appending to them. The constructor takes a MainActivity because the recycler needs one when it
 * builds each child block.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBFeaturedItems extends AbstractUIB<UIBFeaturedItems.Params> {
	/**
	 * One recycler per block instance. It builds the child tile block for each Params entry.
	 */
	@NonNull private final UIBlockRecycler uiBlockRecycler;
	private LinearLayout mainContainer;
	
	private final float tileWidth;
	private final float tileHeight;
	
	UIBFeaturedItems(@NonNull MainActivity context) {
		super(context);
		this.uiBlockRecycler = new UIBlockRecycler();
		
		// The width comes from the single tile's TARGET_TILE_WIDTH_DIP, so changing that constant
		// resizes these tiles too.
		this.tileWidth		= ViewUtils.dpToPx(context, UIBFeaturedItem.TARGET_TILE_WIDTH_DIP);
		// The height is a separate dp literal. It is not derived from the width or from
		// TILE_IMAGE_RATIO.
		this.tileHeight	= ViewUtils.dpToPx(context, 128.88889F);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_featured_items;
	}
	@Override
	protected void initView(View inflatedLayoutView) {
		mainContainer = (LinearLayout) inflatedLayoutView.findViewById(R.id.component_ui_block_featured_tiles_container);
	}
	
	@Override
	@UiThread
	protected void applyParams(@NonNull Params params) {
		// Without this, each applyParams call would stack a new set of tiles after the previous
		// ones.
		mainContainer.removeAllViews();
		
		for (UIBFeaturedItem.Params tileViewParam : params.featuredItems) {
			// This cast holds only because the constructor accepts nothing but a MainActivity as
			// the context.
			UIBFeaturedItem uibTileView = uiBlockRecycler.createUIBlock((MainActivity) context, tileViewParam);
			
			// The float pixel sizes are cut down to whole pixels by the int casts. For example,
			// 257.8 becomes 257.
			mainContainer.addView(uibTileView.getInflatedView(), new LinearLayout.LayoutParams((int) tileWidth, (int) tileHeight));
		}
	}
	
	
	public static class Params extends AbstractUIBParams<UIBFeaturedItems> {
		/**
		 * The final list is owned by this Params object. Callers replace its contents through
		 * setFeaturedItems and never swap the list itself.
		 */
		@NonNull final List<UIBFeaturedItem.Params> featuredItems = new ArrayList<UIBFeaturedItem.Params>();
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
		public Params setFeaturedItems(@Nullable List<UIBFeaturedItem.Params> featuredItems) {
			// The entries are copied into this list, so later changes to the caller's list do not
			// affect it. A null argument leaves the list empty, and applyParams then shows no
			// tiles.
			this.featuredItems.clear();
			if (featuredItems != null)
				this.featuredItems.addAll(featuredItems);
			return this;
		}
	}
}
