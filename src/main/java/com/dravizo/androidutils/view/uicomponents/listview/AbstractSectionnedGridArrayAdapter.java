/*
 * Flattens a list of titled sections into list rows: each section with at least one item gives one
 * header row holding its title, followed by grid lines of up to columnsNumber items. getCount,
 * getItem and getItemViewType walk the sections with the same running offset, so they must stay in
 * step when one of them changes. ollGetView turns a grid line into a horizontal LinearLayout of
 * equal-weight cells made by createGridElementView and filled by updateViewWithItem. Changing the
 * content, the column count or the cell height notifies the list so the rows are rebuilt.
 */
package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.dravizo.androidutils.view.uicomponents.slidingtitlelistview.SlidingTitleListViewAdapter;
import com.dravizo.utils.tuple.Tuple2NN;

import java.util.ArrayList;
import java.util.List;

/**
 * List adapter that allows multiple objects to be displayed as a grid in one row.
 * 
 * On top of it, this list also supports sections. Sections titles are displayed as normal list elements without a grid.
 */
public abstract class AbstractSectionnedGridArrayAdapter<T> extends OLLArrayAdapter<Object> {
	
	private static final int VIEW_TYPE_HEADER = 0;
	private static final int VIEW_TYPE_GRID_LINE = 1;
	
	/**
	 * The adapter's own list of (title, items) sections; setContent replaces its entries rather
	 * than keeping the caller's list.
	 */
	private final List<Tuple2NN<String, List<T>>> currentContent = new ArrayList<>();
	
	private int columnsNumber = 1;
	private int gridElementHeight;
	
	
	public AbstractSectionnedGridArrayAdapter(Context _context, int _gridElementHeight) {
		super(_context, android.R.layout.simple_list_item_1);
		this.gridElementHeight = _gridElementHeight;
	}
	
	
	/**
	 * Set the content of the list
	 */
	public void setContent(List<Tuple2NN<String, List<T>>> _list) {
		this.currentContent.clear();
		this.currentContent.addAll(_list);
		notifyDataSetChanged();
	}
	
	/**
	 * Set the currently number of columns (by default 1)
	 */
	public void setColumnsNumber(int _columnsNumber) {
		this.columnsNumber = _columnsNumber;
		notifyDataSetChanged();
	}
	
	/**
	 * Set the currently height of the grid elements
	 */
	public void setGridElementHeight(int _height) {
		this.gridElementHeight = _height;
		notifyDataSetInvalidated();
	}
	
	
	
	/**
	 * Adds one cell per column, each with width 0 and weight 1 so the columns share the row width
	 * equally.
	 */
	private void fillLineViewWithPlaceHolders(LinearLayout _lineViewWrapper) {		
		for (int index = 0 ; index < this.columnsNumber ; ++index) {
			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, this.gridElementHeight);
			layoutParams.weight = 1;
			_lineViewWrapper.addView(this.createGridElementView(), layoutParams);
		}
	}
	
	
	
	/**
	 * Get the total number of grid lines this list should have
	 */
	private int getListRowsCount(List<T> _list) {
		// Ceiling division: for example, 5 items in 2 columns gives 5 / 2 + 1 = 3 lines, and a
		// null list gives 0.
		return _list == null ? 0 : (_list.size() / this.columnsNumber + (_list.size() % this.columnsNumber == 0 ? 0 : 1));
	}
	
	
	/**
	 * Used on a recycled row that already has the right number of cells, so only the cell height
	 * needs to follow gridElementHeight.
	 */
	private void updateLineViewWithPlaceHolders(LinearLayout _lineViewWrapper) {
		for (int i = 0 ; i < _lineViewWrapper.getChildCount() ; ++i) {
			View elementView = _lineViewWrapper.getChildAt(i);
			LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) elementView.getLayoutParams();
			layoutParams.height = AbstractSectionnedGridArrayAdapter.this.gridElementHeight;
			elementView.setLayoutParams(layoutParams);
		}
	}
	
	
	protected abstract View createGridElementView();
	
	protected abstract void updateViewWithItem(View _view, T _item);
	
	public View getHeaderView(View _convertView, ViewGroup _parent, String _title) {
		return SlidingTitleListViewAdapter.getDefaultTitleView(this.getContext(), _convertView, _parent, _title);
	}
	
	
	@Override
	public final int getCount() {
		int count = 0;
		for (Tuple2NN<String, List<T>> tuple : this.currentContent) {
			
			// Sections with no items get neither a header nor any line, and getItem and
			// getItemViewType skip them the same way.
			if (this.getListRowsCount(tuple.get2()) == 0) {
				continue;
			}
			
			//header
			count++;
			
			count += this.getListRowsCount(tuple.get2());
		}
		return count;
	}
	
	
	@Override
	public Object getItem(int _position) {
		int offset = 0;
		for (Tuple2NN<String, List<T>> tuple : this.currentContent) {
			
			List<T> list = tuple.get2();
			int listEntryCount = this.getListRowsCount(list);
			if (listEntryCount == 0) {
				continue;
			}
			
			
			// offset holds the position of the current section's header; positions after it up to
			// offset plus the line count are that section's lines.
			if (offset >= _position) {
				return tuple.get1();
			}
			offset += listEntryCount;
			if (offset >= _position) {
				
				// return the corresponding line
				
				List<T> itemsList = new ArrayList<>();
				
				// Counts lines back from the end of the section, with its size rounded up to a
				// full line. For example, with 5 items in 2 columns the rounded size is 6;
				// position 1 with offset 3 gives 6 - 3 * 2 = 0 (items 0 and 1), and position 3
				// gives 6 - 1 * 2 = 4 (item 4 alone, since the loop stops at the list size).
				int lineStartingIndex = Math.max(0, list.size() + ((list.size() % this.columnsNumber == 0) ? 0 : this.columnsNumber - list.size() % this.columnsNumber) - (offset - _position + 1) * this.columnsNumber);
				
				for (int i = lineStartingIndex ; i < lineStartingIndex + this.columnsNumber && i < list.size() ; ++i) {
					itemsList.add(list.get(i));
				}
				
				
				return itemsList;
			}
			// Moves offset past the lines so it lands on the next section's header position.
			offset += 1;
			
		}
		
		// Positions past all sections return an empty string.
		return "";
	}
	
	
	@Override
	public final int getViewTypeCount() {
		return 2;
	}
	
	@Override
	public int getItemViewType(int _position) {
		
		int offset = 0;
		for (Tuple2NN<String, List<T>> tuple : this.currentContent) {
			int listEntryCount = this.getListRowsCount(tuple.get2());
			if (listEntryCount == 0) {
				continue;
			}
			
			
			if (offset >= _position) {
				return VIEW_TYPE_HEADER;
			}
			
			offset += listEntryCount;
			
			if (offset >= _position) {
				return VIEW_TYPE_GRID_LINE;
			}
			
			offset += 1;
		}

		return VIEW_TYPE_HEADER;
	}
	
	
	
	
	
	@Override
	@NonNull
	public View ollGetView(int _position, View _convertView, ViewGroup _parent) {
		
		Object item = this.getItem(_position);
		
		if (this.getItemViewType(_position) == VIEW_TYPE_HEADER) {
			// header view
			return this.getHeaderView(_convertView, _parent, item.toString());
		}
		else {
			//grid line view
			LinearLayout lineViewWrapper;
			if (_convertView == null) {
				lineViewWrapper = new LinearLayout(this.getContext());
				lineViewWrapper.setOrientation(LinearLayout.HORIZONTAL);
				this.fillLineViewWithPlaceHolders(lineViewWrapper);
			}
			else {
				lineViewWrapper = (LinearLayout) _convertView;
				// A recycled row built for another column count is emptied and refilled, so each
				// row always has exactly columnsNumber cells.
				if (lineViewWrapper.getChildCount() == this.columnsNumber) {
					// we can update the items within
					this.updateLineViewWithPlaceHolders(lineViewWrapper);
				}
				else {
					lineViewWrapper.removeAllViews();
					this.fillLineViewWithPlaceHolders(lineViewWrapper);
				}
			}
			
			List<T> items = (List<T>) item;
			for (int viewIndex = 0 ; viewIndex < lineViewWrapper.getChildCount() ; ++viewIndex) {
				View gridElementView = lineViewWrapper.getChildAt(viewIndex);
				
				if (items.size() > viewIndex) {
					gridElementView.setVisibility(View.VISIBLE);
					this.updateViewWithItem(gridElementView, items.get(viewIndex));
				}
				else {
					// INVISIBLE rather than GONE keeps the cell's share of the width, so a short
					// last line keeps the same column widths as full lines.
					gridElementView.setVisibility(View.INVISIBLE);
				}
			}
			
			return lineViewWrapper;
		}
	}
	
}
