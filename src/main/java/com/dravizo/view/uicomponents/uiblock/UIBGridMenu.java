package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.OLLAndroidUtils;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class UIBGridMenu<T extends UIBGridMenu.AbstractGridMenuParams> extends AbstractUIB<T> {

	// Constants for adaptive layout of the tile
	private static final int MIN_INTER_TILE_SPACING_DIP = 4;
	private static final int OUTER_SPACING_DIP = 9;
	private static final int DEFAULT_MIN_ITEM_WIDTH = 108;
	private static final int DEFAULT_MAX_ITEM_WIDTH = 140;
	private static final int MIN_TILES_PER_ROW = 2;

	public static class GridMenuParams extends AbstractGridMenuParams<UIBGridMenu> {

		public GridMenuParams(@NonNull Context c) {
			super(c);
		}
	}

	public static class CardMenuParams extends AbstractGridMenuParams<UIBGridMenu> {

		public CardMenuParams(@NonNull Context c) {
			super(c);
		}
	}

	public static abstract class AbstractGridMenuParams<T extends UIBGridMenu> extends AbstractUIBParams<T> {

		final List<AbstractUIBGridMenuOption.Params> menuContent;

		float minItemWidth;
		float maxItemWidth;

		AbstractGridMenuParams(@NonNull Context c) {
			super(c);

			this.minItemWidth = AndroidUtils.dipToPixels(this.context, DEFAULT_MIN_ITEM_WIDTH);
			this.maxItemWidth = AndroidUtils.dipToPixels(this.context, DEFAULT_MAX_ITEM_WIDTH);

			this.menuContent = new ArrayList<>();
		}

		public void setMaxItemWidthDIP(int maxItemWidthInDip) {
			this.maxItemWidth = AndroidUtils.dipToPixels(this.context, maxItemWidthInDip);
		}

		public void setMenuContent(@NonNull List<AbstractUIBGridMenuOption.Params> menuContent) {
			this.menuContent.clear();
			this.menuContent.addAll(menuContent);
		}

		public void setMinItemWidthDIP(int minItemWidthInDip) {
			this.minItemWidth = AndroidUtils.dipToPixels(this.context, minItemWidthInDip);
		}
	}

	/**
	 * Static helper that builds the row params without needing a UIBGridMenu
	 * instance
	 */
	public static List<UIBGridMenuRow.Params> createRowParamsList(@NonNull Context context, @NonNull AbstractGridMenuParams params) {
		return UIBGridMenu.createRowParamsList(context, AndroidUtils.dipToPixels(context, OUTER_SPACING_DIP), AndroidUtils.dipToPixels(context, MIN_INTER_TILE_SPACING_DIP), params);
	}

	/**
	 * @param outerSpacing
	 * @param interTileSpacing
	 * @param parentWidth
	 * @param minItemWidth
	 * @return the number of tiles that's maximized to fit the parent. this
	 *         function is used when the width of the whole container is known
	 *         (not wrap-content)
	 */
	private static int computeMaxTilesCountPerRow(float outerSpacing, float interTileSpacing, float parentWidth, float minItemWidth) {
		// the remaining width for the items
		float remainingWidth = parentWidth - (2 * outerSpacing);

		// minimal 2 columns, if n-columns could not fit the width
		int tilesPerRow = MIN_TILES_PER_ROW;
		// If two minimum-width tiles plus one gap already fill the space, stay at two columns. For
		// example, 360 px wide with 9 px outer and 4 px inter spacing leaves (342 - 4) / 2 = 169
		// px per tile.
		if (((remainingWidth - (1 * interTileSpacing)) / 2) <= minItemWidth) {
			return MIN_TILES_PER_ROW;
		}

		// This takes the first two tiles and their gap off the remaining width; the loop then adds
		// a tile while a full gap plus tile still leaves positive space.
		remainingWidth -= minItemWidth;
		remainingWidth -= ((MIN_TILES_PER_ROW - 1) * (interTileSpacing + minItemWidth));
		do {
			remainingWidth -= (interTileSpacing + minItemWidth);
			if (remainingWidth > 0) {
				tilesPerRow++;
			}
			else {
				break;
			}
		}
		while (true);
		return tilesPerRow;
	}
	
	/**
	 * @param outerSpacing
	 * @param interTileSpacing
	 * @param parentWidth
	 * @param maxItemWidth
	 * @param tilesPerRow
	 * @return The width of the children that will fully occupy the parent,
	 *         or 0 if tilesPerRow is less than 1
	 */
	private static float computeTilesWidth(float outerSpacing, float interTileSpacing, float parentWidth, float maxItemWidth, int tilesPerRow) {
		if (tilesPerRow < 1) {
			return 0;
		}

		// Width is shared evenly after the outer margins and gaps, then capped at maxItemWidth.
		// For example, (342 - 2 * 4) / 3 = 111.3 px for three tiles.
		return Math.min(((parentWidth - (2 * outerSpacing) - ((tilesPerRow - 1) * interTileSpacing)) / tilesPerRow), maxItemWidth);
	}

	/**
	 * Splits the menu content into rows of tiles
	 * 
	 * @param context
	 * @param outerSpacing
	 * @param interTileSpacing
	 * @param cm
	 */
	private static List<UIBGridMenuRow.Params> createRowParamsList(@NonNull Context context, float outerSpacing, float interTileSpacing, @NonNull AbstractGridMenuParams cm) {
		// The context must be a MainActivity, or this cast throws.
		float currentPageWidth = OLLAndroidUtils.getCurrentPageWidth(((MainActivity)cm.context));

		int maxCountPerRow = computeMaxTilesCountPerRow(outerSpacing, interTileSpacing, currentPageWidth, cm.minItemWidth);
		int count = cm.menuContent.size();
		// With fewer items than the row can hold, width is computed for the item count, so one or
		// two items grow up to the max width. An empty menu passes 0 and gets width 0, but
		// produces no rows anyway.
		float tileWidth = computeTilesWidth(outerSpacing, interTileSpacing, currentPageWidth, cm.maxItemWidth, Math.min(maxCountPerRow, count));

		List<AbstractUIBGridMenuOption.Params> remaining = new ArrayList<>(cm.menuContent);
		List<UIBGridMenuRow.Params> rows = new ArrayList<>();
		while (!remaining.isEmpty()) {
			// create the content in the row that will fit the maximum number of
			// item per row
			List<AbstractUIBGridMenuOption.Params> paramsPerRow = new ArrayList<>();
			while (paramsPerRow.size() < maxCountPerRow && !remaining.isEmpty()) {
				paramsPerRow.add(remaining.remove(0));
			}
			
			// add the empty/null items for even menu display
			while (paramsPerRow.size() < maxCountPerRow) {
				paramsPerRow.add(null);
			}
			
			// Even padding spaces two-column rows around each tile; other rows only get spacing
			// between tiles.
			boolean shouldUseEvenPadding = maxCountPerRow == 2 && count > 1;
			UIBGridMenuRow.Params rowParams = new UIBGridMenuRow.Params(context, paramsPerRow, (int)tileWidth, shouldUseEvenPadding);
			rows.add(rowParams);
		}

		return rows;
	}

	/** The Ui Block Container **/
	private UIBlocksContainer uiBlock;

	private final float outerSpacing;
	private final float minInterTileSpacing;

	UIBGridMenu(@NonNull MainActivity activity) {
		super(activity);

		this.outerSpacing = AndroidUtils.dipToPixels(this.context, OUTER_SPACING_DIP);
		this.minInterTileSpacing = AndroidUtils.dipToPixels(this.context, MIN_INTER_TILE_SPACING_DIP);
	}

	/**
	 * Creates row params from the current menu
	 */
	private List<UIBGridMenuRow.Params> createRowParamsList(@NonNull AbstractGridMenuParams cm) {
		return createRowParamsList(this.context, this.outerSpacing, this.minInterTileSpacing, cm);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_card_menu_d;
	}

	@Override
	protected void initView(View v) {
		this.uiBlock = (UIBlocksContainer) v;
	}

	@Override
	public void setParams(@NonNull T params) {
		List<UIBGridMenuRow.Params> rowParamsList = createRowParamsList(params);
		
		// The container is cleared before the new rows are added, so repeated setParams calls do
		// not stack rows.
		this.uiBlock.clearContent();

		
		for (UIBGridMenuRow.Params rowParams : rowParamsList) {
			this.uiBlock.addUIBlockItem((MainActivity)this.context, rowParams);
		}
	}
}
