/*
 * Lays out one row of the grid menu as a horizontal LinearLayout of fixed-size tiles with weighted
 * spacer views around them. applyParams clears the container, then builds a view for each entry
 * through a block recycler. The Params type of each entry picks a card option block, a grid option
 * block or a blank placeholder. Tile width comes from the row Params and height is fixed at 108
 * dp, while the spacers split whatever width is left.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.MainActivity;

import java.util.Iterator;
import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBGridMenuRow extends AbstractUIB<UIBGridMenuRow.Params> {

	private final UIBlockRecycler uiBlockRecycler = new UIBlockRecycler();
	
	private LinearLayout mainContainer;
	
	private static final int CARDS_DIP_HEIGHT = 108;
	
	UIBGridMenuRow(@NonNull MainActivity context) {
		super(context);
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	protected void applyParams(@NonNull UIBGridMenuRow.Params params) {
		mainContainer.removeAllViews();
		
		// With even padding, a spacer goes before the first tile and after every tile; otherwise
		// spacers go only between tiles. For two tiles that gives spacer, tile, spacer, tile,
		// spacer, versus tile, spacer, tile.
		boolean isFirst = true;
		Iterator<AbstractUIBGridMenuOption.Params> menuEntriesIt = params.menuEntries.iterator();
		while (menuEntriesIt.hasNext()) {
			if (isFirst) {
				isFirst = false;
				
				if (params.shouldUseEvenPadding)
					addEmptySpacingView();
					
			} else if (params.shouldUseEvenPadding == false)
				addEmptySpacingView();

			AbstractUIBGridMenuOption.Params entryParams = menuEntriesIt.next();

			
			View cardView;
			if (entryParams instanceof UIBCardMenuOption.Params) {
				UIBCardMenuOption.Params cardParams = (UIBCardMenuOption.Params) entryParams;
				
				UIBCardMenuOption entry = uiBlockRecycler.createUIBlock((MainActivity) context, cardParams);
				cardView = entry.getInflatedView();
				
			} else if (entryParams instanceof UIBGridMenuOption.Params) {
				UIBGridMenuOption.Params gridParams = (UIBGridMenuOption.Params) entryParams;
				
				UIBGridMenuOption entry = uiBlockRecycler.createUIBlock((MainActivity) context, gridParams);
				cardView = entry.getInflatedView();
				
			} else {
				// UIBGridMenu pads a short last row with null entries, and they land here. They
				// become empty views that keep the row's column positions.
				cardView = new View(context);
			}
			
			
			LinearLayout.LayoutParams cardLayoutParams = new LinearLayout.LayoutParams(params.tileWidth, ViewUtils.dpToPx(context, CARDS_DIP_HEIGHT));
			mainContainer.addView(cardView, cardLayoutParams);
			
			if (params.shouldUseEvenPadding)
				addEmptySpacingView();
		}
	}
	
	private void addEmptySpacingView() {
		View spacingView = new View(context);
		// Zero width with weight 1 makes all spacers share the row's leftover width equally.
		LinearLayout.LayoutParams spacingLayoutParams = new LinearLayout.LayoutParams(0, ViewUtils.dpToPx(context, 1));
		spacingLayoutParams.weight = 1;
		
		mainContainer.addView(spacingView, spacingLayoutParams);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_card_menu_row;
	}

	@Override
	protected void initView(View inflatedView) {
		mainContainer = (LinearLayout) inflatedView.findViewById(R.id.component_ui_block_card_menu_row_container);
	}
	
	
	/**** PARAMS ****/
	
	public final static class Params extends AbstractUIBParams<UIBGridMenuRow> {

		@NonNull final List<AbstractUIBGridMenuOption.Params> menuEntries;
		final int tileWidth;
		final boolean shouldUseEvenPadding;
		
		/**
		 * tileWidth is in pixels, since it is passed straight to LinearLayout.LayoutParams.
		 */
		public Params(@NonNull Context context, @NonNull List<AbstractUIBGridMenuOption.Params> menuEntries, int tileWidth, boolean shouldUseEvenPadding) {
			super(context);
			
			this.menuEntries = menuEntries;
			this.tileWidth = tileWidth;
			this.shouldUseEvenPadding = shouldUseEvenPadding;
		}
		
	}

}
