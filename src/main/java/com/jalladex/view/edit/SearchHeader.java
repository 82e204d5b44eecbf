/*
 * Adds an openable search bar to a page header on top of the base search info. The search button
 * shows the search container and keyboard, and the close button clears and hides them. While
 * search is open, screen-reader traversal runs from the field to the close button to the page
 * body, and the accessibility hide mode of the header and search button is switched. The container
 * lies over the results list, so getHeaderView and getDecoration reserve its height at the top of
 * list views and recycler lists. Subclasses supply results through the ResultCallback form of
 * performSearch.
 */
package com.jalladex.view.edit;

import android.app.Activity;
import android.view.View;
import android.graphics.Rect;
import android.view.ViewGroup;
import android.widget.AbsListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.theme.ThemeUtils;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Callback;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.subpage.BasePage;

import java.util.List;

/**
 * T is the result item type handed to the base search info.
 */
public abstract class SearchHeader<T> extends UISearchInfo<T> {

    /**
     * findViewById gives null when the layout has no header container.
     */
    @Nullable
    private final View       headerContainer;
    private final View       searchContainer;
    private final OLLAListView resultListView;
    private final View       searchButton;

    @NonNull private final BasePage owner;

    public SearchHeader(final Activity activity, @NonNull final BasePage owner, final View rootView) {
        this(activity, owner, rootView, 0);
    }

    public SearchHeader(final Activity activity, @NonNull final BasePage owner, @NonNull final View rootView, final int minimumStringLength) {
        // The base class gets the ids of the edit text, progress bar and clear button, and
        // minimumStringLength, which the short constructor sets to 0.
        super(activity, rootView, minimumStringLength, R.id.component_search_bar_search_edittext, R.id.component_search_bar_progressbar, R.id.component_search_bar_clear_search_button);
        this.owner = owner;

        headerContainer  = rootView.findViewById(R.id.component_header_container);
        // Registers this header with the owning page as its title search info.
        owner.setTitleSearchInfo(this);

        final View searchHeaderContainer = rootView.findViewById(R.id.component_search_header_container);
        final int headerColor = ThemeUtils.getMainColor(activity);
        searchHeaderContainer.setBackgroundColor(headerColor);

        searchContainer = rootView.findViewById(R.id.component_search_container);
        resultListView   = rootView.findViewById(R.id.component_search_bar_result_listview);

        searchButton     = rootView.findViewById(R.id.header_search_button);
        final View closeButton = rootView.findViewById(R.id.component_search_bar_close_search_button);

        // Scrolling the results hides the soft keyboard opened for searchEditText.
        resultListView.addOnScrollListenerHidingSoftKeyboard(searchEditText);

        searchButton.setOnClickListener(new ActionClickListener(OLLAAppAction.OPEN_SEARCH_CLICK) {
            @Override
            public void onClickImpl(final View view, @NonNull final ClickCallback callback) {
                openSearch();

                callback.complete();
            }
        });

        closeButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SEARCH_TEXT_BOX_CLOSE) {
            @Override
            public void onClickImpl(final View view, @NonNull final ClickCallback callback) {
                closeSearch();

                callback.complete();
            }
        });
    }

    public void closeSearch() {
        // Undoes openSearch's accessibility changes, then clears the query and hides the container
        // before hiding the keyboard.
        AccessibilityUtils.setAccessibilityHideMode(headerContainer, AccessibilityUtils.AccessibilityHideMode.AUTO);
        AccessibilityUtils.setAccessibilityHideMode(searchButton, AccessibilityUtils.AccessibilityHideMode.AUTO);
        clearSearchAction();
        ViewUtils.setViewVisibility(searchContainer, View.GONE);
        ViewUtils.hideKeyboard(searchContainer.getContext(), searchEditText);
        updateSearchState();
    }

    public OLLAListView getResultListView() {
        return resultListView;
    }

    /**
     * Returns true only when it closed an open search, so callers can tell whether anything
     * changed.
     */
    public boolean closeSearchIfOpen() {
        if (searchContainer.getVisibility() == View.VISIBLE) {
            closeSearch();
            return true;
        }
        return false;
    }

    protected void openSearch() {
        // The header and search button switch hide mode while search is open; closeSearch sets
        // them back to AUTO.
        AccessibilityUtils.setAccessibilityHideMode(headerContainer, AccessibilityUtils.AccessibilityHideMode.NO_HIDE_DESCENDANTS);
        AccessibilityUtils.setAccessibilityHideMode(searchButton, AccessibilityUtils.AccessibilityHideMode.NO_HIDE_DESCENDANTS);
        ViewUtils.setViewVisibility(searchContainer, View.VISIBLE);
        ViewUtils.showKeyboard(searchContainer.getContext(), searchEditText);
        // Runs after the container is made visible, since updateSearchState does nothing while it
        // is hidden.
        updateSearchState();
    }

    public void setSearchButtonMargin(final int sizeInDp) {
        // Each missing piece (button, parent, params, or params without margins) makes this a
        // silent no-op; only the right margin is set, converted from dp to pixels.
        if (searchButton == null) return;
        View searchButtonContainer = (View) searchButton.getParent();
        if (searchButtonContainer == null) return;
        ViewGroup.LayoutParams layoutParams = searchButtonContainer.getLayoutParams();
        if (layoutParams == null) return;
        if (!(layoutParams instanceof ViewGroup.MarginLayoutParams)) return;
        ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams)layoutParams;
        marginLayoutParams.rightMargin = ViewUtils.dpToPx(searchButtonContainer.getContext(), sizeInDp);
        searchButtonContainer.setLayoutParams(marginLayoutParams);
    }

    public void setSearchButtonVisible(final boolean visible) {
        if (searchButton == null) return;
        // Hiding uses GONE, so the button takes no space.
        searchButton.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Nullable
    protected Integer getFirstBodyViewId() {
        // A null id from the page turns off the traversal order.
        if (owner == null) return null;
        return owner.getAccTravFirstBodyViewId();
    }

    @Nullable
    protected Integer getCloseButtonId() {
        // Subclasses may return null to skip setting the traversal order.
        return R.id.component_search_bar_close_search_button;
    }

    /**
     * Pages search with a ResultCallback; the base class hands its own callback, which gets the result.
     */
    @Override
    protected final void performSearch(final String searchText, final Callback<List<T>> callback) {
        performSearch(searchText, new ResultCallback<List<T>>() {
            @Override
            public void result(final List<T> list) {
                callback.result(list);
            }
        });
    }

    /**
     * Implementations must call callback.result with the list, which passes it on to the base
     * class's callback.
     */
    protected abstract void performSearch(String searchText, ResultCallback<List<T>> callback);

    /**
     * Screen readers go from the search field to the close button and on to the page body while
     * search is open.
     */
    private void updateSearchState() {
        final Integer closeButtonId = getCloseButtonId();
        final Integer firstBodyViewId = getFirstBodyViewId();
        // A closed search or a missing id leaves traversal untouched, which is why the call at the
        // end of closeSearch changes nothing.
        if (searchContainer.getVisibility() != View.VISIBLE || closeButtonId == null || firstBodyViewId == null) return;
        AccessibilityUtils.setTraversalOrder(searchContainer.getRootView(), R.id.component_search_bar_search_edittext, closeButtonId, firstBodyViewId);
    }

    /**
     * For recycler lists: dragging the list hides the keyboard, as the list view listener does.
     */
    public RecyclerView.OnScrollListener getScrollListener() {
        return new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull final RecyclerView recyclerView, final int newState) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // The start of a drag is reported as a list view touch scroll with a null
                    // list, reusing the base listener.
                    getOnListViewScrollListener().onScrollStateChanged(null, AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL);
                }
            }
        };
    }

    /**
     * For list views, as getDecoration for recycler lists: a list header as tall as the search
     * container while search is open (it lies over the list), and empty otherwise.
     */
    public View getHeaderView() {
        return new View(searchContainer.getContext()) {
            @Override
            protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
                // Height is read at measure time, so it follows opening or closing search only
                // after the list lays out again; width follows the measure spec.
                setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), searchContainer.getVisibility() == View.VISIBLE ? searchContainer.getHeight() : 0);
            }
        };
    }

    /**
     * While search is open the list's first item is pushed below the search container, which
     * lies over the list.
     */
    public RecyclerView.ItemDecoration getDecoration() {
        return new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull final Rect outRect, @NonNull final View view, @NonNull final RecyclerView parent, @NonNull final RecyclerView.State state) {
                // Only the first adapter position is offset; for example, a 120 px container
                // pushes item 0 down 120 px and the other items follow it.
                if (parent.getChildAdapterPosition(view) == 0 && searchContainer.getVisibility() == View.VISIBLE) {
                    outRect.top = searchContainer.getHeight();
                }
            }
        };
    }
}
