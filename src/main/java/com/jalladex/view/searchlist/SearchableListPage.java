/*
 * Base for list pages that can also search an optional source, keeping two adapters from
 * createAdapter: one for the filtered main list and one for search results. A refresh loads all
 * items through loadCourses, filters them through loadItems and matchesFilter, and replaces the
 * main list on the UI thread. The search header queries the SearchSource once at least two
 * characters are typed and copies its results into the search adapter. A footer under the results
 * reports the search state. Both lists share one row-click handler that forwards items to
 * onItemClicked.
 */
package com.jalladex.view.searchlist;

import app.core.ui.ViewUtils;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.SearchHeader;
import com.jalladex.view.subpage.SubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Page built around a list of items which the user can refine using the search header.
 */
public abstract class SearchableListPage<T, S> extends SubPage
{
	/**
	 * Null means the page has no search: the search button is hidden and the search callbacks
	 * return early.
	 */
	private final @Nullable SearchSource<S> searchSource;
	
	OLLArrayAdapter<T> listAdapter;
	
	private SearchHeader<S>    searchView;
	private OLLArrayAdapter<T> searchAdapter;
	private SearchFooterHolder footer;
	
	protected SearchableListPage(MainViewManager mainView)
	{
		super(mainView);
		
		// This is called from the base constructor, so it runs before the subclass's own field
		// initializers and must not rely on them.
		searchSource = createSearchSource();
	}
	
	// =============================================================================================================
	// Abstract Methods
	// =============================================================================================================
	/**
	 * Creates a list item adapter.
	 */
	abstract protected OLLArrayAdapter<T> createAdapter();
	
	abstract protected @Nullable SearchSource<S> createSearchSource();
	
	/**
	 * This should return the string to display when the list is empty. This method is only called once during the
	 * initialization.
	 * <p/>
	 * If the empty message text id returns a value below 0, then the empty message view is not used.
	 */
	abstract protected int getEmptyTextResId();
	
	/**
	 * Items rejected here never reach the main list; null items are dropped before this is called.
	 */
	abstract protected boolean matchesFilter(@NonNull T item);
	
	/**
	 * Called when the list item has been clicked. The callback can be triggered after the chosen item has been
	 * processed.
	 */
	abstract protected void onItemClicked(@NonNull T item, ClickCallback clickCallback);
	
	abstract protected void loadCourses(ResultCallback<List<T>> resultCallback);
	
	// =============================================================================================================
	// Methods from SubPage
	// =============================================================================================================
	@Override
	protected int getLayoutID()
	{
		return R.layout.subpage_list_and_search;
	}
	
	@Override
	protected int getSoftInputMode()
	{
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}
	
	@Override
	@SuppressLint("InflateParams")
	protected void initComponents(View rootView)
	{
		if (searchSource == null)
			setSearchButtonVisible(false);
		
		final TextView emptyStateView;
		
		int emptyStateTextID = getEmptyTextResId();
		// A negative id leaves the empty-state view untouched and registers no observer.
		if (emptyStateTextID < 0)
			emptyStateView = null;
		else
		{
			emptyStateView = rootView.findViewById(R.id.subpage_list_and_search_empty_state_textview);
			emptyStateView.setText(emptyStateTextID);
		}
		
		final ListView listView = rootView.findViewById(R.id.subpage_list_and_search_listview);
		
		listAdapter = createAdapter();
		if (emptyStateView != null)
		{
			// The observer toggles the empty text whenever the adapter reports a change, which
			// replaceItems triggers through notifyDataSetChanged.
			listAdapter.registerDataSetObserver(new EmptyStateObserver(emptyStateView));
		}
		
		listView.setAdapter(listAdapter);
		
		final RowSelectionListener rowSelectionListener = new RowSelectionListener(OLLAAppAction.ROW_SELECTION)
		{
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickCallback)
			{
				@SuppressWarnings("unchecked")
				T item = (T) parent.getItemAtPosition(position);
				// The search footer, added with addFooterView(View), carries no data, so tapping
				// it yields a null item that is ignored.
				if (item == null)
					return;
				
				onItemClicked(item, clickCallback);
			}
		};
		listView.setOnItemClickListener(rowSelectionListener);
		
		footer = new SearchFooterHolder(controller.getActivity().getLayoutInflater().inflate(
				R.layout.component_last_and_search_list_footer, null));
		
		searchView = new SearchHeader<S>(controller.getActivity(), this, rootView, 0)
		{
			@Override
			protected void performSearch(String query, ResultCallback<List<S>> resultCallback)
			{
				// Without a source the result callback is never invoked.
				if (searchSource == null)return;
				
				// Queries shorter than two characters clear the results with null instead of
				// searching, matching the footer's minimum-length message.
				if (Utils.isStringNullOrEmpty(query) || query.length() < 2)
					resultCallback.result(null);
				else
					searchSource.search(query, resultCallback);
			}
			
			@Override
			protected void searchResultListChanged(final List<S> searchResults)
			{
				// Results are applied on the UI thread, and the footer state is refreshed after
				// the adapter changes.
				controller.getActivity().runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						if (searchSource == null)return;
						
						searchAdapter.clear();
						// A null result list leaves the search adapter empty.
						if (searchResults != null) for (S searchResult : searchResults)
							searchAdapter.add(toItem(searchResult));
						
						searchAdapter.notifyDataSetChanged();
						updateSearchState();
					}
				});
			}
		};
		
		this.searchView.getResultListView().setVisibility(View.VISIBLE);
		
		// Adapter for the search list
		searchAdapter = createAdapter();
		
		searchView.getResultListView().addFooterView(footer.footerView);
		searchView.getResultListView().setAdapter(searchAdapter);
		// Search rows use the same listener, so clicks in either list reach onItemClicked.
		searchView.getResultListView().setOnItemClickListener(rowSelectionListener);
		
		// update the ui when the search bar change
		searchView.getSearchEditText().addTextChangedListener(new SimpleTextWatcher()
		{
			@Override
			public void afterTextChanged(Editable s)
			{
				updateSearchState();
			}
		});
		
		updateSearchState();
		
		refreshUI();
	}
	
	/**
	 * Because this sequence is final, subclasses change loading through loadCourses or loadItems
	 * instead.
	 */
	@Override
	protected final void refreshUIImpl(@NonNull final Runnable done)
	{
		setWaitViewVisible(true);
		
		loadCourses(new ResultCallback<List<T>>()
		{
			@Override
			public void result(@Nullable List<T> allItems)
			{
				loadItems(allItems, new ResultCallback<List<T>>()
				{
					@Override
					public void result(@Nullable final List<T> filteredItems)
					{
						controller.getActivity().runOnUiThread(new Runnable()
						{
							@Override
							public void run()
							{
								replaceItems(filteredItems);
							}
						});
						// The wait view is hidden and done is run right after posting, which can
						// be before replaceItems has executed.
						setWaitViewVisible(false);
						done.run();
					}
				});
			}
		});
	}
	
	/**
	 * The default filter keeps non-null items that match, and a null allItems gives an empty list.
	 * Overrides must call filterCallback, since only that path hides the wait view and runs done.
	 */
	protected void loadItems(List<T> allItems, ResultCallback<List<T>> filterCallback)
	{
		List<T> filteredItems = new ArrayList<>();
		
		if (allItems != null) for (T item : allItems)
			if (item != null && matchesFilter(item))
				filteredItems.add(item);
		
		filterCallback.result(filteredItems);
	}
	
	private void replaceItems(@Nullable List<T> items)
	{
		listAdapter.clear();
		if (items != null) for (T item : items)
			listAdapter.add(item);
		listAdapter.notifyDataSetChanged();
	}
	
	// =============================================================================================================
	// Private methods
	// =============================================================================================================
	private void updateSearchState()
	{
		// Footer cases are checked in order: fewer than two characters, search running, no
		// results, then results present. For example, a three-letter query that found nothing
		// shows the source's empty message.
		if (searchView.getCurrentSearchText().length() < 2)
		{
			footer.footerView.setBackgroundColor(Color.TRANSPARENT);
			footer.iconView.setVisibility(View.GONE);
			// 2 is passed as the format argument of the minimum-length message.
			footer.textView.setText(controller.getActivity().getString(
					R.string.search_minimum_char_message, 2));
		}
		else if (searchView.isSearchInProgress())
		{
			footer.footerView.setBackgroundColor(Color.TRANSPARENT);
			footer.iconView.setVisibility(View.GONE);
			footer.textView.setText(R.string.searching_ellipsize);
		}
		else if (searchAdapter.getCount() <= 0)
		{
			footer.footerView.setBackgroundColor(Color.TRANSPARENT);
			footer.iconView.setVisibility(View.GONE);
			
			// Without a source, the footer text keeps its previous value in this case.
			if (searchSource != null)
				footer.textView.setText(searchSource.getEmptyMessageResId());
		}
		else
		{
			footer.footerView.setBackgroundColor(Color.TRANSPARENT);
			footer.iconView.setVisibility(View.GONE);
			
			footer.textView.setText(controller.getActivity().getString(R.string.refine_search_text));
		}
		
		// The footer is never clickable; each update removes any earlier listener.
		footer.footerView.setOnClickListener(null);
	}
	
	@SuppressWarnings("unchecked")
	private T toItem(S searchResult)
	{
		// Unchecked cast: subclasses must use a search source whose results are instances of T,
		// since they go straight into the T adapter.
		return (T) searchResult;
	}
	
	public interface SearchSource<T>
	{
		int getEmptyMessageResId();
		
		void search(String query, ResultCallback<List<T>> resultCallback);
	}
	
	/**
	 * Holds the inflated search footer with its icon and text views; the icon is tinted gray once,
	 * at creation.
	 */
	static final class SearchFooterHolder
	{
		final View                       footerView;
		final TextView                   textView;
		final ViewWithFlatScaledBackground iconView;
		
		SearchFooterHolder(View footerView)
		{
			this.footerView = footerView;
			
			iconView = footerView.findViewById(R.id.component_last_and_search_list_footer_icon);
			iconView.setPaintColor(ViewUtils.getColor(footerView.getContext(), R.color.gray));
			textView = footerView.findViewById(R.id.component_last_and_search_list_footer_text);
		}
	}
	
	private class EmptyStateObserver extends DataSetObserver
	{
		private final TextView emptyStateView;
		
		EmptyStateObserver(TextView view)
		{
			this.emptyStateView = view;
		}
		
		@Override
		public void onChanged()
		{
			// Reads listAdapter at each change, so it reflects the main list rather than the
			// search results.
			if (listAdapter.isEmpty())
				emptyStateView.setVisibility(View.VISIBLE);
			else
				emptyStateView.setVisibility(View.GONE);
		}
	}
}
