/*
 * Runs a full-screen, transparent search overlay whose subclasses supply the search itself, the
 * text and image for each result, a filter and the click action. initComponents builds the header,
 * the results adapter and a UISearchInfo. The UISearchInfo calls the subclass performSearch and
 * passes each result list to setSearchResultsList. That method refills the adapter on the UI
 * thread and fades the no-results label in or out. The three private fields are assigned only in
 * initComponents, so setSearchResultsList, row rendering and viewAdded depend on it having run
 * first.
 */
package com.dravizo.view.page.search;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSearchField;
import com.dravizo.view.uicomponents.uiblock.UIBSearchHeader56dp;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Abstract class for searches pages
 *
 * @param <T>
 */
public abstract class AbstractSearchSubPage<T> extends AbstractSubPage {

    /**
     * The header's edit text, taken from createSearchHeader; its current text drives the
     * highlighting of every row and the decision whether to show the no-results label.
     */
    private EditText searchEditText;

    /**
     * Left in its layout state when getNoResultsPlaceHolderText returns null; if that state is
     * GONE, setSearchResultsList never touches it.
     */
    private TextView noSearchResultsTextView;
    /**
     * Holds only the results that passed passesFilter; it is cleared and refilled on every result
     * change.
     */
    private OLLArrayAdapter<T> resultsListAdapter;


    protected AbstractSearchSubPage(MainView mainView) {
        super(mainView);
    }


    @Override
    public boolean isFullScreen() {
        return true; // search should always be full screen
    }


    @Override
    public boolean isTransparent() {
        return true; // search should always be transparent
    }


    @Override
    public int getInAnimation() {
        return ANIMATION_TOP_PAGE_FADE;
    }


    @Override
    public int getOutAnimation() {
        return ANIMATION_TOP_PAGE_FADE;
    }


    @Override
    protected int getSoftInputMode() {
        // Pans the window instead of resizing it when the soft keyboard opens, so the overlay
        // layout keeps its size.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }



    @Override
    public int getLayoutID() {
        return R.layout.subpage_search_overlay;
    }



    /**
     * @return the header for the search page (which will be added to the header_container),
     *  with its background set to the title bar branding color
     */
    @NonNull
    protected AbstractUIBSearchField createSearchHeader() {
        // Subclasses may override this to return another AbstractUIBSearchField; initComponents
        // relies on its backButton, its editText and its edit-text, progress-bar and clear-button
        // view ids.
        UIBSearchHeader56dp header56dp = UIBlocksContainer.createUIBlock(this.controller.getMainActivity(),
                UIBSearchHeader56dp.class);
        header56dp.getInflatedView()
                .setBackgroundColor(AppBranding.getBrandingColorForTitleBar(this.controller.getMainActivity()));
        return header56dp;
    }

    /**
     * @return the search hint text
     */
    @NonNull
    protected abstract String getSearchHintText();

    /**
     * @return the number of characters needed to be in the search field to start searching
     */
    protected int getSearchCharNumberThreshold() {
        // With 1, searching starts after the first typed character; an override returning 0 makes
        // initComponents start a search at once with an empty field.
        return 1;
    }


    @Override
    public final void initComponents(View view) {
        // Tapping the dimmed background outside the results closes the page, like the back button.
        view.findViewById(R.id.subpage_search_overlay_background_view).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                closeSubPage();
                callback.onUIActionCompleted();
            }
        });



        // -------- HEADER --------
        FrameLayout searchPageHeaderFrameLayout = (FrameLayout) view.findViewById(R.id.subpage_search_overlay_header_container);
        // Created first because the edit text and view ids used further down all come from this
        // header.
        final AbstractUIBSearchField searchHeader = this.createSearchHeader();
        searchHeader.backButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                closeSubPage();
                callback.onUIActionCompleted();
            }
        });
        // The header fills the container's width and wraps its own height.
        searchPageHeaderFrameLayout.addView(searchHeader.getInflatedView(), new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT
        ));


        this.searchEditText = searchHeader.editText;
        this.searchEditText.setHint(this.getSearchHintText());


        // -------- RESULTS LIST --------
        final OLLAListView resultsListView = (OLLAListView) view.findViewById(R.id.subpage_search_overlay_results_listview);
        this.noSearchResultsTextView = (TextView) view.findViewById(R.id.subpage_search_overlay_no_results_textview);
        // A null placeholder leaves the label's text and visibility as the layout defines them.
        String placeHolderText = this.getNoResultsPlaceHolderText();
        if (placeHolderText != null) {
	        this.noSearchResultsTextView.setText(placeHolderText);
	        this.noSearchResultsTextView.setVisibility(View.INVISIBLE);
        }
        this.resultsListAdapter = new OLLArrayAdapter<T>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
        	@Override
            @NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {

                // Rows are rebuilt from the item on each call, so highlighting follows the query
                // as it is typed when the list redraws.
                T searchResult = this.getItem(position);


                // The title is highlighted in black against each space-separated word of the
                // current query, e.g. query "red car" highlights both "red" and "car".
                Spanned titleText = AbstractSearchSubPage.getHtmlHighlightedString(AbstractSearchSubPage.this.getSearchResultTitle(searchResult),
                        AbstractSearchSubPage.this.searchEditText.getText().toString());



                String shortDescription = AbstractSearchSubPage.this.getSearchResultShortDescription(searchResult);
                String longDescription = AbstractSearchSubPage.this.getSearchResultLongDescription(searchResult);



                CharSequence descriptionText = AbstractSearchSubPage.getHtmlHighlightedString(longDescription,
                        AbstractSearchSubPage.this.searchEditText.getText().toString());
                // With short "Math" and long "Algebra I" the row reads "Math - Algebra I"; with
                // only a short description, no separator is added; with only a long one, just that
                // is shown.
                if (!Utils.isStringNullOrEmpty(shortDescription)) {
                    if (!Utils.isStringNullOrEmpty(longDescription)) {
                        // we have both
                        shortDescription += " - ";
                    }
                    // prepend the short description, fully highlighted
                    descriptionText = TextUtils.concat(
                            AbstractSearchSubPage.getHtmlHighlightedString(shortDescription,
                                    shortDescription), descriptionText);
                }


                String imgUrl = AbstractSearchSubPage.this.getSearchResultImgUrl(searchResult);
                AndroidImageLoaderUtils.OLLLoadableImage img = new AndroidImageLoaderUtils.OLLLoadableImage(imgUrl);
                // Title and description are passed empty here and set on the holder below; the
                // cast of the tag throws ClassCastException unless the returned view carries a
                // SimpleListElementViewHolder.
                View view = OLLListElementDisplay.getViewForListAdapter(AbstractSearchSubPage.this.controller, convertView, parent,
                        new SimpleListElementDisplay.SLEDParams.Builder().setLayout(AbstractSearchSubPage.this.getSearchResultRowLayout()).setIconSizeDip(40)
                        .setIconBackgroundOutline(false).setIcon(img).setTitle("").setLongDescription(""));
                SimpleListElementDisplay.SimpleListElementViewHolder holder = (SimpleListElementDisplay.SimpleListElementViewHolder) view.getTag();
                // Color, size and typeface are set on every call, so a recycled convertView always
                // ends up with the same title style.
                holder.titleTextView.setTextColor(AndroidUtils.getColor(AbstractSearchSubPage.this.controller.getMainActivity(), R.color.dark_gray3));
                holder.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                holder.titleTextView.setTypeface(Fonts.getRegularTF(AbstractSearchSubPage.this.controller.getMainActivity()));
                holder.longDescriptionTextView.setTextColor(AndroidUtils.getColor(AbstractSearchSubPage.this.controller.getMainActivity(), R.color.gray));

                holder.titleTextView.setText(titleText);
                holder.longDescriptionTextView.setText(descriptionText);

                return view;
                }

        };
        resultsListView.setAdapter(this.resultsListAdapter);
        // Scrolling the results hides the soft keyboard opened for the search field.
        resultsListView.addOnScrollListenerHidingSoftKeyboard(this.searchEditText);
        resultsListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, final OLLAUIActionListenerCallback _callback) {
            	// Unchecked cast to T; a null item makes the click do nothing, and the callback is
            	// not invoked.
            	final T searchResult = (T)resultsListView.getItemAtPosition(position);
                if (searchResult != null) {

                    // The keyboard is hidden before the wait dialog appears over the page.
                    AndroidUtils.hideSoftKeyboard(AbstractSearchSubPage.this.controller.getMainActivity(), AbstractSearchSubPage.this.searchEditText);

					// The subclass action runs inside the task given to
					// runTaskInBackgroundWithWaitDialog; the callback receives the result id only
					// after actionClickOnSearchResult returns.
					AbstractSearchSubPage.this.controller.runTaskInBackgroundWithWaitDialog(
                        new OLLController.BGTaskParams().setTitleTextResId(R.string.processing).setMessageTextResId(R.string.please_wait)
                            .setTaskRunnable(new Runnable() {
                            	@Override
                            	public void run() {
                            		AbstractSearchSubPage.this.actionClickOnSearchResult(searchResult);
               						_callback.onUIActionCompleted(Integer.valueOf(AbstractSearchSubPage.this.getSearchResultId(searchResult)));
                				}
                            })

                    );

                }

            }
        });

        int searchCharNumber = this.getSearchCharNumberThreshold();
        // The UISearchInfo finds the edit text, progress bar and clear button by id inside this
        // page's view and applies the character threshold before searching.
        UISearchInfo searchInfo = new UISearchInfo<T>(this.controller.getMainActivity(), view,
    		searchCharNumber,
        	searchHeader.getEditTextViewId(), searchHeader.getProgressbarViewId(), searchHeader.getClearSearchButtonViewId()) {
        	@Override
			protected void performSearch(String text, Callback<List<T>> _callback) {
        		AbstractSearchSubPage.this.performSearch(text, _callback);
			}
        	@Override
			protected void searchResultListChanged(List<T> searchResultsList) {
        		// A null list is replaced with an empty one, so the list is cleared instead of the
        		// for-each loop failing.
        		if (searchResultsList == null) {
        			searchResultsList = new ArrayList<>();
        		}
        		AbstractSearchSubPage.this.setSearchResultsList(searchResultsList);
        	}
        };

        // auto start the first search when no characters are required
        if(searchCharNumber == 0) {
        	searchInfo.startSearch();
        }
    }
    
    
    

    // -------- RESULTS LIST --------

    private static Spanned getHtmlHighlightedString(String text, String query) {
        // The query is split on single spaces, e.g. "ab cd" becomes ["ab", "cd"], and each piece
        // is highlighted in black.
        return AndroidUtils.getHtmlHighlightedString(text, Color.BLACK, query.split(" "));
    }

    /**
     * May be called off the UI thread; the user id is read before posting, and 0 is used when no
     * user is logged in.
     */
    private void setSearchResultsList(@NonNull List<T> _searchResults) {
        final User currentUser = this.controller.getSessionManager().getCurrentUser();
        final int currentUserId = currentUser == null ? 0 : currentUser.id;
    	final List<T> searchResults = _searchResults;

    	this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				 // Clearing before refilling means each result list fully replaces the previous
				 // one rather than adding to it.
				 AbstractSearchSubPage.this.resultsListAdapter.clear();
	    	     for (T searchResult : searchResults) {
	    	    	 // passesFilter runs on the UI thread once per result, with the user id
	    	    	 // captured above.
	    	    	 if (AbstractSearchSubPage.this.passesFilter(currentUserId, searchResult)) {
	                     AbstractSearchSubPage.this.resultsListAdapter.add(searchResult);
	                 }
	             }
	    	     AbstractSearchSubPage.this.resultsListAdapter.notifyDataSetChanged();

	    	     if (AbstractSearchSubPage.this.noSearchResultsTextView.getVisibility() != View.GONE) {
		    	     // The label stays hidden when the filtered adapter has entries, and also when
		    	     // the field is empty, so a cleared query never shows "no results".
		    	     if (AbstractSearchSubPage.this.resultsListAdapter.getCount() > 0 || Utils.isStringNullOrEmpty(AbstractSearchSubPage.this.searchEditText.getText().toString())) {
		    	    	 // The fade runs only on a real change of visibility, so repeated updates
		    	    	 // don't restart the animation.
		    	    	 if (AbstractSearchSubPage.this.noSearchResultsTextView.getVisibility() != View.INVISIBLE) {
		    	    		 AndroidUtils.setViewVisibleWithFadeAnimation(AbstractSearchSubPage.this.noSearchResultsTextView, View.INVISIBLE);
		    	    	 }
		    	     } else {
		    	    	 // Reached only when the filtered list is empty and the field holds text,
		    	    	 // e.g. typing "zz" with no matches shows the label.
		    	    	 if (AbstractSearchSubPage.this.noSearchResultsTextView.getVisibility() != View.VISIBLE) {
		    	    		 AndroidUtils.setViewVisibleWithFadeAnimation(AbstractSearchSubPage.this.noSearchResultsTextView, View.VISIBLE);
		    	    	 }
		    	     }
	    	     }
	    	}
	    });
    }


    @Override
    public boolean interceptBackButtonAction() {
        // A killed page lets the back action pass through; otherwise the page closes and the back
        // press is consumed.
        if (this.killed) {
            return false;
        }
        this.closeSubPage();
        return true;
    }




    @Override
    public void viewAdded() {
        super.viewAdded();
        // The keyboard opens for the search field once the page is attached; searchEditText is
        // non-null only after initComponents.
        AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.searchEditText);
    }




    /**
     * Called from the background task started on row click, before the result id is reported.
     */
    protected abstract void actionClickOnSearchResult(@NonNull T searchResult);

    protected abstract String getSearchResultTitle(@NonNull T searchResult);
    protected abstract String getSearchResultShortDescription(@NonNull T searchResult);
    protected abstract String getSearchResultLongDescription(@NonNull T searchResult);
    protected abstract String getSearchResultImgUrl(@NonNull T searchResult);
    /**
     * Boxed into an Integer and passed to the row-click callback after the click action completes.
     */
    protected abstract int getSearchResultId(@NonNull T searchResult);

    /**
     * @return the RowLayout to be used for search results
     */
    @NonNull
	protected SimpleListElementDisplay.RowLayout getSearchResultRowLayout() {
        // Default row layout for results; the icon size is fixed at 40dp in the adapter regardless
        // of the layout.
        return SimpleListElementDisplay.RowLayout.VERY_BIG_ROW;
    }


    /**
     * Called by the UISearchInfo with the field text; the list passed to the callback goes through
     * setSearchResultsList, where null counts as empty.
     */
    protected abstract void performSearch(String query, Callback<List<T>> callback);

    /**
     * Returning null keeps the label's layout text and visibility.
     */
    @Nullable
    protected abstract String getNoResultsPlaceHolderText();

    /**
     * @return true if we should display this result in this subpage instance (this is a way to make
     * 	little filter, otherwise override set search result list)
     */
    protected abstract boolean passesFilter(int currentUserId, T searchResult);
}
