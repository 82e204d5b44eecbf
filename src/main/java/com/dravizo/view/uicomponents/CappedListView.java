/*
 * Vertical block with a title, at most three item rows and an optional see-all button. setItems
 * trims the items to that cap. It first drops items from the front that lack display priority,
 * then drops items from the end. The see-all button is shown only when something was dropped. Each
 * kept row gets a divider above it, fixed fonts, colours and sizes, and the item's own click
 * listener.
 */
package com.dravizo.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class CappedListView extends LinearLayout {

	/**
	 * The most rows setItems shows; lists of this size or smaller are not trimmed.
	 */
	private static final int DEFAULT_CAP = 3;

	private TextView titleTextView;
	private LinearLayout mainContainer;
	private View seeAllButtonContainer;
	private TextView seeAllButton;

	public CappedListView(Context _context) {
		super(_context);
		this.init();
	}

	/**
	 * @param _context
	 * @param _attrs
	 */
	public CappedListView(Context _context, @Nullable AttributeSet _attrs) {
		super(_context, _attrs);
		this.init();
	}

	/**
	 * Inflates into this view, so the layout's children become this view's children; every setter
	 * uses the four views found here, so both constructors call it.
	 */
	private void init() {
		this.setOrientation(VERTICAL);
		AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_capped_listview, this);

		this.titleTextView = (TextView) this.findViewById(R.id.component_capped_listview_title_textview);
		this.mainContainer = (LinearLayout) this.findViewById(R.id.component_capped_listview_main_container);
		this.seeAllButtonContainer = this.findViewById(R.id.component_capped_listview_see_all_button_container);
		this.seeAllButton = (TextView) this.findViewById(R.id.component_capped_listview_see_all_button);
	}

	/**
	 * @param listItems List of items to use with the list
	 */
	public void setItems(Activity activity, List<? extends CappedListViewItem> listItems) {

		// Clearing the container makes each call replace the rows. Items are copied into a new
		// list, so trimming leaves the caller's list unchanged.
		this.mainContainer.removeAllViews();
		ArrayList<CappedListViewItem> list = new ArrayList<CappedListViewItem>(listItems);

		boolean shouldShowSeeAllButton = false;

		// remove low priority items until count 3 or less
		for (int i = 0; i < list.size(); i++) {
			// Drops from the front while over the cap and the front item has no priority. With
			// five plain items, the first two go and the last three stay; if the first item has
			// priority, nothing is dropped here. The base item returns false from
			// hasDisplayPriority, so only subclasses that override it are kept this way.
			while (list.size() > DEFAULT_CAP && !list.get(0).hasDisplayPriority()) {
				list.remove(0);
				shouldShowSeeAllButton = true;
			}
		}

		// still more than 3 ? yes, remove
		while (list.size() > DEFAULT_CAP) {
			// Trims from the end; e.g. five items with a priority item at the front lose the last
			// two.
			list.remove(list.size() - 1);
			shouldShowSeeAllButton = true;
		}

		int count = 0;
		for (CappedListViewItem cListViewItem : list) {

			// Add a divider
			View divider = AndroidUtils.getLayoutInflaterFromContext(this.getContext()).inflate(R.layout.component_simple_line_separator_full_1_dp, null);
			// The divider is full width and 1dp high; one goes above every row, including the
			// first.
			LinearLayout.LayoutParams dividerLLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) AndroidUtils.dipToPixels(this.getContext(), 1));
			this.mainContainer.addView(divider, dividerLLParams);

			// Add the simple list element display
			SimpleListElementDisplay.SimpleListElementViewHolder dispViewHolder = SimpleListElementDisplay.getViewHolderForListAdapter(activity, null, this.mainContainer, new SimpleListElementDisplay.SLEDParams.Builder()
			        .setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW)
			        .setTitle(cListViewItem.title)
			        .setShortDescription(cListViewItem.description));

			// Tweaks
			dispViewHolder.titleTextView.setTypeface(Fonts.getRegularTF(this.getContext()));
			dispViewHolder.titleTextView.setTextColor(AndroidUtils.getColor(this.getContext(), R.color.dark_gray3));
			dispViewHolder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			dispViewHolder.shortDescriptionTextView.setTypeface(Fonts.getRegularTF(this.getContext()));
			dispViewHolder.shortDescriptionTextView.setTextColor(AndroidUtils.getColor(this.getContext(), R.color.gray));
			dispViewHolder.shortDescriptionTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			OLLRFBGDrawable.createSquareLightBg(dispViewHolder.rootView, true, null, null);

			// click listener
			dispViewHolder.rootView.setOnClickListener(cListViewItem.onClickListener);

			// Add our display in the layout
			LinearLayout.LayoutParams displayLLParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) AndroidUtils.dipToPixels(this.getContext(), 48));
			// Rows have a fixed height of 48dp.
			this.mainContainer.addView(dispViewHolder.rootView, displayLLParams);

			count++;
			if (count >= DEFAULT_CAP) {
				break; // all, we reached the cap
			}
		}

		// Item list capped ?
		// Then display the see all button
		this.seeAllButtonContainer.setVisibility(shouldShowSeeAllButton ? VISIBLE : GONE);
	}

	/**
	 * @param listener the listener for the button
	 */
	public void setSeeAllButtonOnClickListener(OnClickListener listener) {
		this.seeAllButton.setOnClickListener(listener);
	}

	/**
	 * Sets a text for the see-all button
	 */
	public void setSeeAllButtonText(int resId) {
		this.seeAllButton.setText(resId);
	}

	/**
	 * Sets the title of this list
	 */
	public void setTitle(int resId) {
		this.titleTextView.setText(resId);
	}

	/**
	 * Class that contains objects for the capped list items
	 */
	public static class CappedListViewItem {

		final String title;
		final String description;
		/**
		 * Set on the row's root view. title and description are package-private, so setItems reads
		 * them directly.
		 */
		private final OLLAOnClickListener onClickListener;

		/**
		 * @param title
		 * @param description
		 * @param onClickListener
		 */
		public CappedListViewItem(String title, String description, OLLAOnClickListener onClickListener) {
			this.title = title;
			this.description = description;
			this.onClickListener = onClickListener;
		}

		/**
		 * Subclasses can return true so that setItems does not drop the item from the front while
		 * trimming.
		 */
		protected boolean hasDisplayPriority() {
			return false;
		}
	}

}
