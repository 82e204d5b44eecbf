package com.dravizo.view.page.schedule.subpage.listandsearchpage;

import android.annotation.SuppressLint;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.listeners.TextWatcherAdapter;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This abstract subpage displays a list view of type T of elements.
 * T can be any object type.
 *
 * The elements of T are displayed one below the other by a custom OLLArrayAdapter<T>.
 * This list is filter-able via the method passesFilter(T element) that child classes can
 * override.
 *
 * this class also provides a search function that returns search results list of type S<T>
 * S objects "should" have a direct mapping with T objects via the method searchResultToListObject.
 *
 * In many cases, <T> will be equal to <S>.
 *
 * The T list comes first from the method getLocalItemList and the S list comes from
 * the search handler created by createSearchHandler
 *
 * A sub page class that needs to diplay a list of items one below the other may
 * be a good use of this abstract class.
 *
 *
 *
 * @param <T>
 * @param <S>
 */
public abstract class AbstractListAndSearchSubPage<T, S> extends AbstractSubPage {

    /**
     * Search text shorter than this is never sent to the handler. The hint footer also shows this
     * number.
     */
    private static final int MINIMUM_SEARCH_CHAR_NUMBER = 2;

    @Nullable
    private final SearchHandler<S> searchHandler;


    private OLLArrayAdapter<T> localListViewAdapter;

    //dedicated adapter for the search results list
    private OLLArrayAdapter<T> searchResultListViewAdapter;

    private UITitleSearchInfo<S> uiSearchInfo;

    private SearchResultFooterViewHolder searchResultsListViewFooterViewHolder;


    /**
     * Constructor
     *
     * @param mainView
     */
    protected AbstractListAndSearchSubPage(MainView mainView) {
        super(mainView);

        // This is called from the constructor before subclass fields are set, so an override must
        // not depend on subclass state.
        this.searchHandler = this.createSearchHandler();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_list_and_search;
    }

    /**
     * @return the text resid of the hint message to display when the list is empty
     * May return <0 is un empty state textview is not required
     */
    protected abstract int getEmptyStateTextViewTextResId();


    /**
     * Should create and return the the local item list adapter
     * @return the local item list adapter
     */
    protected abstract OLLArrayAdapter<T> createItemsListAdapter();


    /**
     * Should create the Search Handler
     * If null, the search button will not be displayed
     *
     * @return a SearchHandler or null
     */
    @Nullable
    protected abstract SearchHandler<S> createSearchHandler();


    /**
     * This method is called when the user clicks on an element of the list.
     * The implementation must perform some kind of action
     *
     * @param _element The object that was clicked on
     */
    protected abstract void actionClickItem(@NonNull T _element, OLLAUIActionListenerCallback _callback);


    /**
     * This method should fetch the list of (T) local items.
     *
     * If an item is null in the list, it will be ignored.
     *
     * @param _callback
     */
    protected abstract void getLocalItemList(Callback<List<T>> _callback);

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    @SuppressLint("InflateParams")
    protected void initComponents(View view) {
        // Without a handler the search button is hidden. The search UI is still built below, and
        // performSearch returns without calling back.
        if (this.searchHandler == null) {
            this.setSearchButtonVisible(false);
        }


        TextView emptyStateTextView;
        int textResId = this.getEmptyStateTextViewTextResId();
        // A negative id means no empty-state view. Zero is still treated as a resource id and
        // passed to setText.
        if (textResId < 0){
            emptyStateTextView = null;
        }
        else {
            emptyStateTextView = (TextView) view.findViewById(R.id.subpage_list_and_search_empty_state_textview);
            emptyStateTextView.setText(textResId);
        }

        ListView mainListView = (ListView) view.findViewById(R.id.subpage_list_and_search_listview);
        this.localListViewAdapter = this.createItemsListAdapter();
        if (emptyStateTextView != null) {
            //If text view is not null, register an adapter for when data is updated to display/hide text view
            final TextView emptyStateTextViewF = emptyStateTextView;
            // The observer may fire from any thread, so visibility is switched on the UI thread
            // and reads the adapter's emptiness at that later moment.
            this.localListViewAdapter.registerDataSetObserver(new DataSetObserver() {

                @Override
                public void onChanged() {
                    AbstractListAndSearchSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            emptyStateTextViewF.setVisibility(AbstractListAndSearchSubPage.this.localListViewAdapter.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                    });
                }
            });
        }
        mainListView.setAdapter(this.localListViewAdapter);
        //register the click listener
        OLLAOnItemClickListener itemClickListener = new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

            @SuppressWarnings("unchecked")
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback _callback) {
                // Both lists share this listener, and the search list's footer can be clicked as a
                // null item, so null items are ignored.
                T item = (T) parent.getItemAtPosition(position);
                if (item == null) {
                    //safety
                    return;
                }
                AbstractListAndSearchSubPage.this.actionClickItem(item, _callback);
            }
        };
        mainListView.setOnItemClickListener(itemClickListener);


        //search result

        this.searchResultsListViewFooterViewHolder = new SearchResultFooterViewHolder(this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.component_last_and_search_list_footer, null));

        // This anonymous subclass routes searches to the handler and fills the search adapter with
        // the results.
        this.uiSearchInfo = new UITitleSearchInfo<S>(this.controller.getMainActivity(), this, view, 0) {

            @Override
            protected void performSearch(String _searchText, Callback<List<S>> _callback) {
                if (AbstractListAndSearchSubPage.this.searchHandler == null) {
                    return;
                }
                // Short text reports a null result, which clears the search list without calling
                // the handler.
                if (Utils.isStringNullOrEmpty(_searchText) || (_searchText.length() < MINIMUM_SEARCH_CHAR_NUMBER)) {
                    //don't search if the string is empty or too short
                    _callback.result(null);
                    return;
                }
                AbstractListAndSearchSubPage.this.searchHandler.performSearch(_searchText, _callback);
            }

            @Override
            protected void searchResultListChanged(final List<S> _resource) {
                AbstractListAndSearchSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        if (AbstractListAndSearchSubPage.this.searchHandler == null) {
                            //safety
                            return;
                        }

                        AbstractListAndSearchSubPage.this.searchResultListViewAdapter.clear();

                        if (_resource != null) {
                            for (S searchResultElement : _resource) {
                                // Each search result is converted with an unchecked cast. A result
                                // whose type is not T fails only when it is used as a T.
                                AbstractListAndSearchSubPage.this.searchResultListViewAdapter.add(AbstractListAndSearchSubPage.this.searchResultToListObject(searchResultElement));
                            }
                        }

                        AbstractListAndSearchSubPage.this.searchResultListViewAdapter.notifyDataSetChanged();

                        // The footer is refreshed after the results change, so its text reflects
                        // the new count.
                        AbstractListAndSearchSubPage.this.updateSearchResultsListViewHeaderRun();
                    }
                });
            }
        };

        this.uiSearchInfo.getSearchResultListView().setVisibility(View.VISIBLE);
        // This is a second adapter instance from the same factory, so the search list and the
        // local list never share items.
        this.searchResultListViewAdapter = this.createItemsListAdapter();

        this.uiSearchInfo.getSearchResultListView().addFooterView(this.searchResultsListViewFooterViewHolder.view);
        this.uiSearchInfo.getSearchResultListView().setAdapter(this.searchResultListViewAdapter);
        this.uiSearchInfo.getSearchResultListView().setOnItemClickListener(itemClickListener);

        // The footer updates on every edit so the minimum-length hint appears or disappears
        // immediately, before any search returns.
        this.uiSearchInfo.getSearchEditText().addTextChangedListener(new TextWatcherAdapter() {

            @Override
            public void afterTextChanged(Editable _string) {
                AbstractListAndSearchSubPage.this.updateSearchResultsListViewHeaderRun();
            }
        });


        this.updateSearchResultsListViewHeaderRun();
        // The first load happens at the end of building the components, once both adapters exist.
        this.refreshUI();
    }


    /**
     * Filters the passed list with passesFilter and returns the result through the callback.
     * It's used internally.
     *
     * @param _itemsList
     * @param _callback
     */
    protected void getFilteredItemList(List<T> _itemsList, Callback<List<T>> _callback) {
        List<T> result = new ArrayList<>();

        // A null list behaves like an empty list, so the callback always receives a non-null list.
        if (_itemsList != null) {
            for (T element : _itemsList) {
                //ignore null objects and keep only the elements that pass the filter
                if ((element != null) && this.passesFilter(element)) {
                    result.add(element);
                }
            }
        }

        _callback.result(result);
    }

    /**
     * Child classes may override this method to implement a filter.
     * passesFilter should return true if the element is accepted or false otherwise.
     * The default implementation of this method accepts all elements.
     *
     * @param _element
     * @return true if _element should be included
     */
    protected boolean passesFilter(@NonNull T _element) {
        return true;
    }


    @Override
    protected final void refreshUIImpl(final Runnable _refreshEndRunnable) {
        this.setWaitViewVisible(true);

        // This is final so every subclass goes through filtering. The wait view is hidden and the
        // end runnable is called before the UI-thread rebuild runs.
        this.getLocalItemList(new Callback<List<T>>() {

            @Override
            public void result(@Nullable List<T> _allItems) {
                AbstractListAndSearchSubPage.this.getFilteredItemList(_allItems, new Callback<List<T>>() {

                    @Override
                    public void result(@Nullable final List<T> _filteredResult) {
                        AbstractListAndSearchSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                AbstractListAndSearchSubPage.this.refreshUIRun(_filteredResult);
                            }
                        });

                        AbstractListAndSearchSubPage.this.setWaitViewVisible(false);
                        _refreshEndRunnable.run();
                    }
                });
            }
        });
    }


    /**
     * This method should be called on the UI thread.
     *
     * @param _allItems
     */
    @UiThread
    private void refreshUIRun(@Nullable List<T> _allItems) {
        this.localListViewAdapter.clear();
        if (_allItems != null) {
            for (T item : _allItems) {
                this.localListViewAdapter.add(item);
            }
        }
        this.localListViewAdapter.notifyDataSetChanged();
    }

    /**
     * Should convert a S result to a T item.
     * @param _searchResultElement
     * @return
     */
    private T searchResultToListObject(S _searchResultElement) {
        // This is an unchecked cast with no conversion, so it only works when S values are T
        // values.
        return (T) _searchResultElement;
    }

    /**
     * This method updates the search result list view header.
     * This method should only be called on the UI thread
     */
    private void updateSearchResultsListViewHeaderRun() {
        // The footer has three states: a minimum-length hint, searching, or results-versus-none.
        // This must run on the UI thread because it changes views.
        if (this.uiSearchInfo.getCurrentSearchText().length() >= MINIMUM_SEARCH_CHAR_NUMBER) {
            //user entered at least 2 chars in the search bar

            if (this.uiSearchInfo.isSearchInProgress()) {
                //show the searching text when search is in progress
                this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
                this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
                this.searchResultsListViewFooterViewHolder.textView.setText(R.string.searching_ellipsize);
            }
            else {
                if (this.searchResultListViewAdapter.getCount() > 0) {
                    //no fetching in progress, some search results

                    this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
                    this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
                    this.searchResultsListViewFooterViewHolder.textView.setText(this.controller.getMainActivity().getString(R.string.refine_search_text));
                }
                else {
                    //no fetching in progress, no search results
                    this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
                    this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);

                    // With no handler, the text from the previous state stays unchanged.
                    if (this.searchHandler != null) {
                        this.searchResultsListViewFooterViewHolder.textView.setText(this.searchHandler.getNoSearchResultTextResId());
                    }
                }
            }
        }
        else {
            //less than 2 chars in search bar
            //show the minimum chars message
            this.searchResultsListViewFooterViewHolder.view.setBackgroundColor(Color.TRANSPARENT);
            this.searchResultsListViewFooterViewHolder.iconView.setVisibility(View.GONE);
            this.searchResultsListViewFooterViewHolder.textView.setText(this.controller.getMainActivity().getString(R.string.search_minimum_char_message, MINIMUM_SEARCH_CHAR_NUMBER));
        }


        // The footer has no click action in any state.
        this.searchResultsListViewFooterViewHolder.view.setOnClickListener(null);
    }

    public interface SearchHandler<T> {


        /**
         * Should fetch the list of results for the search request _searchString
         *
         * On error, the implementation should show the error message and result using the null
         * value.
         *
         *
         * @param _searchString
         * @param _callback
         */
        public void performSearch(String _searchString, Callback<List<T>> _callback);

        /**
         * This should get the string for no search results
         * @return
         */
        public int getNoSearchResultTextResId();
    }

    /**
     * This holds the views of the search list footer. The icon is tinted gray once and is hidden
     * in every footer state.
     */
    static final class SearchResultFooterViewHolder
    {
        final View view;
        final ViewWithFlatScaledBackground iconView;
        final TextView textView;

        SearchResultFooterViewHolder(View _view) {
            this.view = _view;
            this.iconView = (ViewWithFlatScaledBackground) _view.findViewById(R.id.component_last_and_search_list_footer_icon);
            this.iconView.setPaintColor(AndroidUtils.getColor(_view, R.color.gray));
            this.textView = (TextView) _view.findViewById(R.id.component_last_and_search_list_footer_text);
        }
    }
}
