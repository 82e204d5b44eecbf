package com.jalladex.view.uicomponents.uiblock;

import app.core.ActivityHelper;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.ViewSizeChangeListener;
import com.jalladex.controller.mainactivity.MainActivity;

import java.util.ArrayList;
import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBGridMenuOption;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

/**
 * Lays out a flat list of menu tiles as rows of equal-width tiles; the column count depends on
 * page width, and the rows are rebuilt whenever the container's size changes.
 */
public class UIBGridMenu<T extends UIBGridMenu.AbstractGridMenuParams> extends AbstractUIB<T> {
	
	private static final int DEFAULT_MIN_ITEM_WIDTH = 108;
	private static final int DEFAULT_MAX_ITEM_WIDTH = 140;
	private static final int MIN_TILES_PER_ROW = 2;
	private static final int MIN_INTER_TILE_SPACING_DIP = 4;
	private static final int OUTER_SPACING_DIP = 9;

	private UIBlocksContainer uiBlock;
	
	private final float outerSpacing;
	private final float minInterTileSpacing;
	
	UIBGridMenu(@NonNull MainActivity context) {
		super(context);
		
		outerSpacing = ViewUtils.dpToPx(context, OUTER_SPACING_DIP);
		minInterTileSpacing = ViewUtils.dpToPx(context, MIN_INTER_TILE_SPACING_DIP);
	}
	
	//returns the number of tiles that can fit in one row, based on the availableWidth of the screen and the minimum width of a tile
	//The minimum number of tiles returned is 2
	private static int computeMaxTilesCountPerRow(float outerSpacing, float minInterTileSpacing, float availableWidth, float minTileWidth) {
		
		float contentWidth = availableWidth - (2f * outerSpacing); //width of the available area for menu items (taking into account that there is a margin around the screen)
		
		// Checks whether even the minimum of two tiles at minimum width fits; if not, two columns
		// are still used and tiles end up narrower than minItemWidth.
		float spaceForTiles = contentWidth - ((MIN_TILES_PER_ROW - 1) * minInterTileSpacing); 
		if ((spaceForTiles / MIN_TILES_PER_ROW) <= minTileWidth) //if there is not enough space for min item width and spacing between them
			return MIN_TILES_PER_ROW;
		
		int maxItemsPerRow = MIN_TILES_PER_ROW;
		
		// Space left after placing two minimum tiles and one gap. Each extra tile costs one gap
		// plus one tile width, so with 360px content, 108px tiles and 4px gaps: 360-216-4=140,
		// then 140-112>0 gives a third tile, and 28 cannot fit a fourth.
		float availableSpaceForItems = contentWidth - (MIN_TILES_PER_ROW * minTileWidth) - ((MIN_TILES_PER_ROW -1) * minInterTileSpacing);
		// The strict "> 0" means an extra tile that would exactly fill the remaining space is not
		// added.
		while ((availableSpaceForItems - (minInterTileSpacing + minTileWidth)) > 0) {
			maxItemsPerRow++;
			availableSpaceForItems -= (minInterTileSpacing + minTileWidth);
		}
		
		return maxItemsPerRow;
	}
	
	private static float computeTilesWidth(float outerSpacing, float interTileSpacing, float availableWidth, float maxTileWidth, int tilesCountPerRow) {
		
		// Guards the division below; an empty menu gives a tile count of 0 here.
		if (tilesCountPerRow < 1)
			return 0f;
		
		float contentWidth = availableWidth - (2f * outerSpacing); //width of the available area for menu items (taking into account that there is a margin around the screen)
		
		float spaceForTiles = contentWidth - ((tilesCountPerRow - 1) * interTileSpacing); 
		float tileWidth = spaceForTiles / tilesCountPerRow;
		
		// Tiles stretch to fill the row but never exceed maxTileWidth; any leftover width is taken
		// by the row's spacing views.
		return Math.min(tileWidth, maxTileWidth);
	}
	
	
	
	
	//rows have at least 2 columns
	//if screen is large enough, rows can have more than 2 columns, based on the width of the screen
	private static List<UIBGridMenuRow.Params> createRowParamsList(@NonNull Context context, float outerSpacing, float minInterTileSpacing, @NonNull AbstractGridMenuParams params) {
		float availableWidth = ActivityHelper.getPageWidth(((MainActivity) params.context));

		int maxTilesPerRow = computeMaxTilesCountPerRow(outerSpacing, minInterTileSpacing, availableWidth, params.minItemWidth);
		int tilesCount = params.menuContent.size();
		
		// Width is computed for at most as many tiles as exist, so a short menu gets wider tiles,
		// capped at maxItemWidth.
		int maxTilesPerRowConsideringTilesCount = Math.min(maxTilesPerRow, tilesCount); //the number of tiles that can fit in a row, taking into account the total number fo tiles that must be shown
		float tilesWidth = computeTilesWidth(outerSpacing, minInterTileSpacing, availableWidth, params.maxItemWidth, maxTilesPerRowConsideringTilesCount);
		
		List<AbstractUIBGridMenuOption.Params> tilesToProcess = new ArrayList<>(params.menuContent);
		
		List<UIBGridMenuRow.Params> result = new ArrayList<>();
		
		while (tilesToProcess.isEmpty() == false) {
			List<AbstractUIBGridMenuOption.Params> rowContent = new ArrayList<>();
			
			// Rows always keep maxTilesPerRow slots, not the reduced count; the last row is padded
			// with nulls so its columns line up with the rows above.
			while (rowContent.size() < maxTilesPerRow && tilesToProcess.isEmpty() == false)
				rowContent.add(tilesToProcess.remove(0));
			
			while (rowContent.size() < maxTilesPerRow)
				rowContent.add(null);
			
			// Even padding applies only in the two-column layout with more than one tile.
			boolean shouldUseEvenPadding = (maxTilesPerRow == MIN_TILES_PER_ROW && tilesCount > 1);
			// Fractional pixels are truncated, so the tiles plus gaps may be slightly narrower
			// than the content width.
			UIBGridMenuRow.Params rowParams = new UIBGridMenuRow.Params(context, rowContent, (int) tilesWidth, shouldUseEvenPadding);
			result.add(rowParams);
		}
		
		return result;
	}
	
	public static List<UIBGridMenuRow.Params> createRowParamsList(@NonNull Context context, @NonNull AbstractGridMenuParams params) {
		float outerSpacing = ViewUtils.dpToPx(context, OUTER_SPACING_DIP);
		float minInterTileSpacing = ViewUtils.dpToPx(context, MIN_INTER_TILE_SPACING_DIP);
		
		return createRowParamsList(context, outerSpacing, minInterTileSpacing, params);
	}
	
	private List<UIBGridMenuRow.Params> createRowParamsList(@NonNull AbstractGridMenuParams params) {
		// Reuses the pixel spacings converted once in the constructor instead of converting them
		// again.
		return createRowParamsList(context, outerSpacing, minInterTileSpacing, params);
	}

	
	@Override
	protected void applyParams(@NonNull T params) {
		super.applyParams(params);
		
		List<UIBGridMenuRow.Params> rowsParams = createRowParamsList(params);
		// Existing rows are cleared first, because this runs again on every size change and would
		// otherwise add duplicate rows.
		uiBlock.clearContent();
		for (UIBGridMenuRow.Params rowParams : rowsParams) {
			uiBlock.addUIBlockItem((MainActivity) context, rowParams);
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_card_menu; //technically the same layout is used as the block holding the card menu items
	}

	@Override
	protected void initView(View inflatedView) {
		uiBlock = (UIBlocksContainer) inflatedView;
		
		//rebuild the rows whenever the view size changes
		new ViewSizeChangeListener(uiBlock) {
			@Override
			protected void viewSizeChanged(int newWidth, int newHeight) {
				// Size changes can arrive before any params were applied; nothing is built until
				// then.
				if (params != null)
					applyParams(params);
			}
		};
	}
	
	
	
	/**** PARAMS ****/
	
	public static abstract class AbstractGridMenuParams<T extends UIBGridMenu> extends AbstractUIBParams<T> {
		
		final List<AbstractUIBGridMenuOption.Params> menuContent = new ArrayList<>();
		
		/**
		 * Converted with the context at construction time; the setters below replace these values
		 * in pixels.
		 */
		float minItemWidth = ViewUtils.dpToPx(context, DEFAULT_MIN_ITEM_WIDTH); //minimum with for a tile
		float maxItemWidth = ViewUtils.dpToPx(context, DEFAULT_MAX_ITEM_WIDTH); //maximum with for a tile
		
		AbstractGridMenuParams(@NonNull Context context) {
			super(context);
		}
		
		public void setMinItemWidthDIP(int minItemWidthDIP) {
			this.minItemWidth = ViewUtils.dpToPx(context, minItemWidthDIP);
		}
		
		public void setMaxItemWidthDIP(int maxItemWidthDIP) {
			this.maxItemWidth = ViewUtils.dpToPx(context, maxItemWidthDIP);
		}
		
		public void setMenuContent(@NonNull List<AbstractUIBGridMenuOption.Params> menuContent) {
			// Copies the given entries, so later changes to the caller's list do not affect this
			// menu.
			this.menuContent.clear();
			this.menuContent.addAll(menuContent);
		}
		
	}
	
	
	public static class CardMenuParams extends AbstractGridMenuParams<UIBGridMenu> {

		public CardMenuParams(@NonNull Context context) {
			super(context);
		}
		
	}
	
	public static class GridMenuParams extends AbstractGridMenuParams<UIBGridMenu> {

		public GridMenuParams(@NonNull Context context) {
			super(context);
		}
		
	}
	
}
