/*
 * Presents a full-screen, transparent overlay with a search field above a result list. Typed text
 * goes through UISearchInfo to the subclass's loadItems. Results come back to showResults, which
 * filters them with matchesFilter against the current user's id and toggles a no-results message.
 * Rows are built by createRowView from subclass text and icon hooks, highlighted against the
 * query. Selecting a row runs onItemSelected inside a progress task, and an outside tap, the
 * header's back button or system back closes the page. initComponents must run before showResults,
 * viewAdded or createRowView use its fields.
 */
package com.jalladex.view.list;

import app.action.MainController;
import com.dravizo.androidutils.Fonts;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;
import app.core.ui.theme.ThemeUtils;

import android.graphics.Color;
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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.RowSelectionListener;
import com.dravizo.androidutils.view.uidatainfo.UISearchInfo;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.ListRowViews;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSearchField;
import com.jalladex.view.uicomponents.uiblock.UIBSearchHeader56dp;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public abstract class SearchOverlaySubPage<T> extends SubPage {
    
    private EditText searchEditText;
    private OLLArrayAdapter<T> resultAdapter;
    private TextView noResultsView;
    
    protected SearchOverlaySubPage(MainViewManager vm){
        super(vm);
    }
    
    /**
     * Panning instead of resizing keeps the overlay's layout fixed while the keyboard is up.
     */
    @Override protected int getSoftInputMode(){ return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN; }
    
    @Override public boolean isTransparent(){ return true; }
    @Override public boolean isFullScreen(){ return true; }
    
    @Override public int getOutAnimation(){ return ANIMATION_TOP_PAGE_FADE; }
    @Override public int getInAnimation(){ return ANIMATION_TOP_PAGE_FADE; }
    
    @Override public int getLayoutID(){ return R.layout.subpage_search_overlay; }
    @Override public final void initComponents(View rootView){
        // The background behind the results acts as the close area: a tap on it closes the page
        // and completes the click callback.
        View backgroundView = rootView.findViewById(R.id.subpage_search_overlay_background_view);
        backgroundView.setOnClickListener(new ActionClickListener(OLLAAppAction.CLICK_OUTSIDE_TO_CLOSE){
            @Override public void onClickImpl(View v, @NonNull ClickCallback callback){
                closeSubPage();
                callback.complete();
            }
        });
        ((AccessibilityUtils) null).setAccessibilityHideMode(backgroundView, AccessibilityUtils.AccessibilityHideMode.NO);
        
        FrameLayout headerContainer = (FrameLayout) rootView.findViewById(R.id.subpage_search_overlay_header_container);
        final AbstractUIBSearchField searchField = createSearchField();
        // The header's back button closes the page the same way an outside tap does.
        searchField.backButton.setOnClickListener(new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON){
            @Override public void onClickImpl(View v, @NonNull ClickCallback callback){
                closeSubPage();
                callback.complete();
            }
        });
        headerContainer.addView(searchField.getInflatedView(), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        
        searchEditText = searchField.editText;
        searchEditText.setHint(getHintText());
        
        final OLLAListView resultListView = (OLLAListView) rootView.findViewById(R.id.subpage_search_overlay_results_listview);
        
        noResultsView = (TextView) rootView.findViewById(R.id.subpage_search_overlay_no_results_textview);
        // With a null text, the view keeps its layout text and visibility. Otherwise it starts
        // INVISIBLE, holding its space until showResults reveals it.
        String noResultsText = getNoResultsText();
        if(noResultsText != null){
            noResultsView.setText(noResultsText);
            noResultsView.setVisibility(View.INVISIBLE);
        }
        
        // Rows come from createRowView, with the recycled convertView passed along for reuse.
        resultAdapter = new OLLArrayAdapter<T>(controller.getActivity(), android.R.layout.simple_list_item_1){
            @Override public @NonNull View ollGetView(int position, View convertView, ViewGroup parent){
                T item = getItem(position);
                return createRowView(convertView, parent, item);
            }
        };
        resultListView.setAdapter(resultAdapter);
        // Scrolling the results hides the keyboard opened for searchEditText.
        resultListView.addOnScrollListenerHidingSoftKeyboard(searchEditText);
        resultListView.setOnItemClickListener(new RowSelectionListener(OLLAAppAction.ROW_SELECTION){
            @SuppressWarnings("unchecked")
            @Override protected void onItemClickImpl(AdapterView<?> a, View v, int position, long id, final ClickCallback callback){
                // The item is read back from the list view by position, hence the unchecked cast
                // to T.
                final T item = (T) resultListView.getItemAtPosition(position);
                if(item == null) return;
                ViewUtils.hideKeyboard(controller.getActivity(), searchEditText);
                
                // onItemSelected runs inside a progress task, and the click callback completes
                // with getItemId only after onItemSelected returns.
                controller.postTask(new MainController.ProgressTask()
                    .setTitleResId(R.string.processing)
                    .setMessageResId(R.string.please_wait)
                    .setRunnable(new Runnable(){
                        @Override public void run(){
                            onItemSelected(item);
                            callback.completeWithId(getItemId(item));
                        }
                    })
                );
            }
        });
        
        int minSearchLength = getMinSearchLength();
        UISearchInfo searchBar = new UISearchInfo<T>(controller.getActivity(), rootView,
                minSearchLength, searchField.getEditTextViewId(), searchField.getProgressbarViewId(), searchField.getClearSearchButtonViewId()
        ){
            // Adapts the subclass's ResultCallback to the Callback that UISearchInfo expects,
            // passing the list through unchanged.
            @Override protected void performSearch(String query, final Callback<List<T>> callback){
                loadItems(query, new ResultCallback<List<T>>(){ @Override public void result(List<T> items){ callback.result(items); } });
            }
            @Override protected void searchResultListChanged(List<T> items){
                // A null result is treated as no results, so the list is cleared and the
                // no-results check still runs.
                if(items == null) items = new ArrayList<>();
                showResults(items);
            }
        };
        // Accessibility traversal moves from the search field to the result list.
        AccessibilityUtils.setTraversalAfter(searchField.getInflatedView(), resultListView.getId());
        
        // A minimum length of zero makes the empty query valid, so a search starts at once to fill
        // the list before anything is typed.
        if(minSearchLength == 0){
            searchBar.startSearch();
        }
    }
    
    private void showResults(@NonNull final List<T> items){
        User currentUser = controller.getUserController().getCurrentUser();
        // When no user is signed in, matchesFilter receives 0 as the user id.
        final int currentUserId = currentUser == null ? 0 : currentUser.id;
        
        // The adapter and views are changed on the UI thread, whichever thread delivered the
        // results.
        controller.getActivity().runOnUiThread(new Runnable(){
            @Override public void run(){
                resultAdapter.clear();
                for(T item : items){
                    // Only items passing matchesFilter are shown, and the no-results check below
                    // looks at what is shown.
                    if(matchesFilter(currentUserId, item)) resultAdapter.add(item);
                }
                resultAdapter.notifyDataSetChanged();
                
                // The no-results text is only shown when a non-empty query returned nothing
                if(noResultsView.getVisibility() != View.GONE){
                    // The message is hidden when rows remain or the field is empty. For example,
                    // query "ab" with every result filtered out shows it, and clearing the field
                    // hides it again.
                    if(!resultAdapter.isEmpty() || Utils.isStringNullOrEmpty(searchEditText.getText().toString())){
                        // The animation runs only when the visibility actually changes.
                        if(noResultsView.getVisibility() != View.INVISIBLE){
                            ViewUtils.animateVisibility(noResultsView, View.INVISIBLE);
                        }
                    }
                    else{
                        if(noResultsView.getVisibility() == View.VISIBLE) return;
                        
                        ViewUtils.animateVisibility(noResultsView, View.VISIBLE);
                    }
                }
            }
        });
    }
    
    @Override public boolean interceptBackButtonAction(){
        // Once the page is killed, the back press is not consumed and passes on.
        if(killed) return false;
        
        closeSubPage();
        return true;
    }
    
    @Override
    public void viewAdded(){
        super.viewAdded();
        // The keyboard opens for the search field as soon as the overlay is on screen.
        ViewUtils.showKeyboard(controller.getActivity(), searchEditText);
    }
    
    protected abstract @Nullable String getNoResultsText();
    
    protected abstract @NonNull String getHintText();
    
    /**
     * This row type is given to every ListCell built in createRowView.
     */
    @NonNull protected ListCellViews.RowType getRowType(){ return ListCellViews.RowType.VERY_BIG_ROW; }
    protected abstract void onItemSelected(@NonNull T item);
    
    protected abstract String getTertiaryText(@NonNull T item);
    protected abstract String getSecondaryText(@NonNull T item);
    protected abstract String getPrimaryText(@NonNull T item);
    
    protected abstract int getItemId(@NonNull T item);
    protected abstract String getItemIconUrl(@NonNull T item);
    
    /**
     * This is passed to UISearchInfo as the minimum query length. Returning 0 also starts a search
     * as soon as initComponents finishes.
     */
    protected int getMinSearchLength(){ return 1; }
    /**
     * Decides for each result whether it is listed. It receives 0 as the user id when no user is
     * signed in.
     */
    protected abstract boolean matchesFilter(int currentUserId, T item);
    protected abstract void loadItems(String searchText, ResultCallback<List<T>> callback);
    
    @NonNull protected AbstractUIBSearchField createSearchField(){
        // This is the default header block, tinted with the theme's main colour. Overrides must
        // return a field with a non-null backButton and editText, since initComponents
        // dereferences both.
        AbstractUIBSearchField searchField = UIBlocksContainer.createUIBlock(controller.getActivity(), UIBSearchHeader56dp.class);
        searchField.getInflatedView().setBackgroundColor(ThemeUtils.getMainColor(controller.getActivity()));
        
        return searchField;
    }
    
    @NonNull protected View createRowView(@Nullable View convertView, @Nullable ViewGroup parent, @NonNull T item){
        // The title is highlighted against the words of the current query.
        Spanned titleText = highlightText(getPrimaryText(item), searchEditText.getText().toString());
        
        String secondaryText = getSecondaryText(item);
        String tertiaryText = getTertiaryText(item);
        
        // Only the tertiary part is highlighted against the query. The secondary part gets its own
        // highlight below.
        CharSequence subtitleText = highlightText(tertiaryText, searchEditText.getText().toString());
        if(!Utils.isStringNullOrEmpty(secondaryText)){
            // The separator appears only when both parts are present. Secondary "Math" with
            // tertiary "Room 2" gives "Math - Room 2", and secondary alone gives "Math".
            String separator = "";
            if(!Utils.isStringNullOrEmpty(tertiaryText)){
                separator = " - ";
            }
            // The secondary part is its own filter, so its words are the highlight terms: "Math -
            // " splits into "Math" and "-".
            Spanned highlightedSecondaryText = highlightText(secondaryText + separator, secondaryText + separator);
            
            subtitleText = TextUtils.concat(highlightedSecondaryText, subtitleText);
        }
        
        AndroidImageLoaderUtils.OLLLoadableImage icon = new AndroidImageLoaderUtils.OLLLoadableImage(getItemIconUrl(item));
        
        // The title and subtitle start empty because the styled text is set directly on the
        // holder's views below.
        ListCell cell = new ListCell().setRowType(getRowType()).setMinHeight(40).setShowDivider(false);
        cell.setImage(icon).setTitle("").setSubtitle("");
        
        View row = ListRowViews.createView(controller, convertView, parent, cell);
        // The row's tag holds its ListCellViews holder, which is used to style the title and
        // subtitle.
        ListCellViews.Holder holder = (ListCellViews.Holder) row.getTag();
        
        holder.titleView.setTextColor(ViewUtils.getColor(controller.getActivity(), R.color.dark_gray3));
        holder.titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.titleView.setTypeface(Fonts.getRegularTF(controller.getActivity()));
        holder.titleView.setText(titleText);
        
        // An empty subtitle collapses its view, so the row shows only the title.
        if(Utils.isStringNullOrEmpty(subtitleText.toString())){
            holder.subtitleView.setVisibility(View.GONE);
        }
        else{
            // Visibility is set again because convertView may be a recycled row whose subtitle was
            // hidden.
            holder.subtitleView.setVisibility(View.VISIBLE);
            holder.subtitleView.setTextColor(ViewUtils.getColor(controller.getActivity(), R.color.gray));
            holder.subtitleView.setText(subtitleText);
        }
        
        return row;
    }
    
    private static Spanned highlightText(String itemValue, String filter){
        // The filter is split on single spaces, so "new york" gives the terms "new" and "york".
        return ViewUtils.highlight(itemValue, Color.BLACK, filter.split(" "));
    }
}
