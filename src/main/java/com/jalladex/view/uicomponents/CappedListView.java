/*
 * Shows a titled list of at most three tappable rows, each preceded by a thin line, and shows a
 * see-all button when the input had to be cut. The constructor inflates the layout into this
 * vertical layout and keeps the title, row container and button views. showItems rebuilds the rows
 * from scratch on each call and attaches each ListItem's listener to its row. Callers set the
 * title, the button text and the button listener separately.
 */
package com.jalladex.view.uicomponents;

import android.app.Activity;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dravizo.androidutils.Fonts;
import app.core.ui.ViewUtils;

import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.oohlalamobiledsu.R;

import java.util.ArrayList;
import java.util.List;

public class CappedListView extends LinearLayout {
	private TextView titleTextView;
	private LinearLayout mainContainer;
	private View seeAllButtonContainer;
	private TextView seeAllButton;
	
	public CappedListView(Context context) {
		super(context);
		
		initViews();
	}
	
	private void initViews() {
		setOrientation(LinearLayout.VERTICAL);
		
		ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_capped_listview, this);
		titleTextView = (TextView) findViewById(R.id.component_capped_listview_title_textview);
		mainContainer = (LinearLayout) findViewById(R.id.component_capped_listview_main_container);
		seeAllButtonContainer = findViewById(R.id.component_capped_listview_see_all_button_container);
		seeAllButton = (TextView) findViewById(R.id.component_capped_listview_see_all_button);
	}
	
	public void showItems(final Activity activity, final List<? extends ListItem> actions) {
		// Clearing first makes a repeated call replace the rows from the last call instead of
		// appending to them.
		mainContainer.removeAllViews(); // cleanup
		
		
		boolean shouldRemoveLastItem = false;
		// Works on a copy so the caller's list keeps its length; the flag records whether anything
		// was dropped and later decides the see-all button.
		List<ListItem> itemsToShow = new ArrayList<>(actions);
		
		// remove items until either we reach 3 or we reach the first visible item of the list
		for (int i = 0; i < itemsToShow.size(); i++) {
			// Drops items from the front while more than three remain and the first one does not
			// report itself visible. The base ListItem always answers false, so five plain items
			// become the last three. An override answering true stops this early: with five items
			// where the second is visible, only the first goes and four remain.
			while (itemsToShow.size() > 3 && !itemsToShow.get(0).isVisibleInList()) {
				itemsToShow.remove(0);
				shouldRemoveLastItem = true;
			}
		}
		
		// remove items from the end until we reach 3 items
		while (itemsToShow.size() > 3) {
			// Continuing that example, the four left are cut to their first three, so the visible
			// item leads the list.
			itemsToShow.remove(itemsToShow.size()-1);
			shouldRemoveLastItem = true;
		}
		
		int index = 0;
		for(ListItem currentActionToExecute : itemsToShow){
			//create first separator
			View sep0 = ViewUtils.getLayoutInflater(getContext()).inflate(R.layout.component_simple_line_separator_full_1_dp, null);
			// A 1 dp line goes before every row, so the block starts with a line and no line
			// follows the last row.
			mainContainer.addView(sep0,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(getContext(), 1)));
			
			// create list cell
			ListCellViews.Holder listCellView = ListCellViews.createCell(activity, null, mainContainer,
					new ListCell()
					.setRowType(ListCellViews.RowType.MEDIUM_ROW)
					.setTitle(currentActionToExecute.title)
					.setSubtitle(currentActionToExecute.subtitle));
			
			listCellView.titleView.setTypeface(Fonts.getRegularTF(getContext()));
			listCellView.titleView.setTextColor(ViewUtils.getColor(getContext(), R.color.dark_gray3));
			listCellView.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			
			listCellView.subtitleView.setTypeface(Fonts.getRegularTF(getContext()));
			listCellView.subtitleView.setTextColor(ViewUtils.getColor(getContext(), R.color.gray));
			listCellView.subtitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			
			OLLRFBGDrawable.createSquareLightBg(listCellView.root, true, null, null);
			listCellView.root.setOnClickListener(currentActionToExecute.action);
			
			mainContainer.addView(listCellView.root,
					new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewUtils.dpToPx(getContext(), 48)));
			
			index++;
			// Also stops after three rows, the same cap the trimming above already applies.
			if(index >= 3){
				break;
			}
		}
		
		// The button shows only when the input had more than three items, since only then does a
		// trimming loop set the flag.
		seeAllButtonContainer.setVisibility(shouldRemoveLastItem ? View.VISIBLE : View.GONE);
	}
	
	public void setSeeAllButtonOnClickListener(final OnClickListener seeAllButtonListener) {
		seeAllButton.setOnClickListener(seeAllButtonListener);
	}
	
	public void setSeeAllButtonText(final int buttonNameResourceID) {
		seeAllButton.setText(buttonNameResourceID);
	}
	
	public void setTitle(final int titleResID) {
		titleTextView.setText(titleResID);
	}
	
	/**
	 * Holds one row's data: title and subtitle become the cell text, and action becomes the row's
	 * click listener. A subclass can override isVisibleInList so that showItems stops dropping
	 * items from the front when it reaches that item.
	 */
	public static class ListItem {
		final String title;
		final String subtitle;
		private final ActionClickListener action;
		
		public ListItem(final String title, final String subtitle,
				final ActionClickListener action) {
			this.title = title;
			this.subtitle = subtitle;
			this.action = action;
		}
		
		protected boolean isVisibleInList() {
			return false;
		}
	};
}
