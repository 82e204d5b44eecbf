/*
 * Builds one row of a grid menu inside a LinearLayout. Each entry becomes a card option, a grid
 * option, or a blank View for null or any other entry, all sized to the row's fixed tile width and
 * a 108 dip height. Weighted spacer views share the width left over. shouldUseEvenPadding chooses
 * between spacers around every tile or spacers only between tiles. UIBGridMenu's row splitter
 * supplies these params and pads short rows with null entries.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.mainactivity.MainActivity;

import java.util.List;

public class UIBGridMenuRow extends AbstractUIB<UIBGridMenuRow.Params> {

	public static final class Params extends AbstractUIBParams<UIBGridMenuRow> {

		/**
		 * Already in pixels, computed by the caller for the whole menu.
		 */
		final int tileWidth;
		@NonNull final List<AbstractUIBGridMenuOption.Params> menuEntries;
		final boolean shouldUseEvenPadding;
		
		public Params(@NonNull Context c, @NonNull List<AbstractUIBGridMenuOption.Params> menuEntries, int tileWidth, boolean shouldUseEvenPadding) {
			super(c);
			
			// The caller's list is stored as given, without a copy.
			this.menuEntries = menuEntries;
			this.tileWidth = tileWidth;
			this.shouldUseEvenPadding = shouldUseEvenPadding;
		}
	}

	/**
	 * Converted to pixels each time a tile is added.
	 */
	private final static int CARDS_DIP_HEIGHT = 108;

	private final UIBlockRecycler uiBlockRecycler;

	private LinearLayout mainContainer;
	
	UIBGridMenuRow(@NonNull MainActivity activity) {
		super(activity);

		this.uiBlockRecycler = new UIBlockRecycler();
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_card_menu_row;
	}

	@Override
	protected void initView(View v) {
		this.mainContainer = (LinearLayout)v.findViewById(R.id.component_ui_block_card_menu_row_container);
	}

	@Override
	public void setParams(@NonNull Params params) {		
		this.mainContainer.removeAllViews();
		// generate the content of the row
		
		boolean isFirst = true;
		// Trace for two entries A and B. With even padding the row becomes spacer, A, spacer, B,
		// spacer, so three equal spacers surround the tiles. Without it the row is A, spacer, B,
		// with spacing only between tiles.
		for (AbstractUIBGridMenuOption.Params entryParams : params.menuEntries) {
			if (isFirst) {
				isFirst = false;
				if (params.shouldUseEvenPadding) {
					addEmptySpacingView();
				}
			}
			else if (!params.shouldUseEvenPadding){
				addEmptySpacingView();
			}
			
			View child;
			if (entryParams instanceof UIBCardMenuOption.Params) {
				UIBCardMenuOption.Params cardParams = (UIBCardMenuOption.Params)entryParams;
				UIBCardMenuOption uib =  this.uiBlockRecycler.createUIBlock((MainActivity)this.context, cardParams);
				child = uib.getInflatedView();
			}
			else if (entryParams instanceof UIBGridMenuOption.Params) {
				UIBGridMenuOption.Params cardParams = (UIBGridMenuOption.Params)entryParams;
				UIBGridMenuOption uib =  this.uiBlockRecycler.createUIBlock((MainActivity)this.context, cardParams);
				child = uib.getInflatedView();
			}
			else {
				// Null padding entries end up here, because instanceof is false for null. The
				// blank view keeps columns aligned with fuller rows.
				child = new View(this.context);
			}
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(params.tileWidth, (int) AndroidUtils.dipToPixels(this.context, CARDS_DIP_HEIGHT));
			this.mainContainer.addView(child, layoutParams);
			
			if (params.shouldUseEvenPadding) {
				addEmptySpacingView();
			}
		}
	}
	
	/**
	 * Adds a weighted empty spacing view to the row
	 */
	private void addEmptySpacingView() {
		View spacing = new View(this.context);
		// A zero width with weight 1 makes the spacers split the space left after the fixed-width
		// tiles equally. The height is 1 dip.
		LinearLayout.LayoutParams spacingParams = new LinearLayout.LayoutParams(0, (int)AndroidUtils.dipToPixels(this.context, 1));
		spacingParams.weight = 1;
		this.mainContainer.addView(spacing, spacingParams);
	}
}
