package com.dravizo.view.page.categories;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleFrameLayout;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.AbstractSubPage;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that is used to select a category in various application region (calendar, etc)
 * Used in conjunction with a SelectableCategoriesFetcher
 *
 */
public abstract class CategorySelectionSubPage extends AbstractSubPage {
    
    /**
     * The categories fetcher used to list selectable categories in this page
     */
    private final SelectableCategoriesFetcher categoriesFetcher;
    
    
    
    /**
     * The list view used to display the categories
     */
    private ListView categoriesListView;
    
    /**
     * The array adapter for the list view
     */
    private OLLArrayAdapter<SelectableCategory> categoriesListAdapter;
    
    /**
     * list header view
     */
    private final View listHeaderView;
    
    /**
     * Id shown with a check mark in the list. Null stands for the root pseudo-category, which is
     * also stored with a null id, so the root is checked when nothing is selected.
     */
    @Nullable
    private Integer currentlySelectedCategory;
    
    
    
    
    
    /**
     * Constructor
     *
     * @param _mainView the main view
     * @param _categoriesFetcher the categories fetcher
     */
    public CategorySelectionSubPage(final MainView _mainView, final SelectableCategoriesFetcher _categoriesFetcher) {
        this(_mainView, _categoriesFetcher, null);
    }
    
    /**
     * Constructor
     *
     * @param _mainView the main view
     * @param _categoriesFetcher the categories fetcher
     * @param _currentlySelectedCategory the currently selected category ID or null if no category is selected yet
     */
    public CategorySelectionSubPage(final MainView _mainView, final SelectableCategoriesFetcher _categoriesFetcher, @Nullable final Integer _currentlySelectedCategory) {
        super(_mainView);
        this.categoriesFetcher = _categoriesFetcher;
        // Always null here, so no header is added and the position offset in the click handler is
        // zero.
        this.listHeaderView = this.createListHeaderView();
        this.currentlySelectedCategory = _currentlySelectedCategory;
    }
    
    /**
     * @return the current header view, can be null
     */
    private View createListHeaderView() {
        return null;
    }
    
    @Override
    public final int getLayoutID() {
        return R.layout.subpage_category_selection;
    }
    
    @Override
    public int getInAnimation() {
        // Animation codes passed to the page framework. Their meaning is defined there.
        return ANIMATION_TOP_PAGE_SLIDES_DOWN;
    }
    
    @Override
    public int getOutAnimation() {
        return ANIMATION_TOP_PAGE_SLIDES_UP;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.categories;
    }
    
    @Override
    public final void initComponents(final View _view) {
        this.categoriesListView = (ListView) _view.findViewById(R.id.subpage_category_selection_listview);
        
        //fill list view
        if (this.listHeaderView != null) {
            this.categoriesListView.addHeaderView(this.listHeaderView);
        }
        // This page is passed as the parent so that rows can compare their ids with
        // currentlySelectedCategory when drawing the check mark.
        this.categoriesListAdapter = createCategoriesArrayAdapter(this.controller.getMainActivity(), this);
        this.categoriesListView.setAdapter(this.categoriesListAdapter);
        
        //listener that will select a category
        this.categoriesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(final AdapterView<?> _parent, final View _view, final int _position, final long _id, final OLLAUIActionListenerCallback _callback) {
                // get the selected position
                final SelectableCategory category = CategorySelectionSubPage.this.categoriesListAdapter.getItem(_position - CategorySelectionSubPage.this.categoriesListView.getHeaderViewsCount());
                
                //set the actual category (the one that will be passed to the search results)
                CategorySelectionSubPage.this.currentlySelectedCategory = category.categoryId;
                
                //call the impl
                CategorySelectionSubPage.this.categorySelected(category.categoryId);
                
                //set the title component text to the selected category
                final AbstractPage parentPage = CategorySelectionSubPage.this.categoriesFetcher.getParentPage();
                if (parentPage != null) {
                    parentPage.setTitleComponentText(category.categoryName);
                }
                
                //close the page
                CategorySelectionSubPage.this.closeSubPage();
                
                //log ui action, put the category id in the log as extra int
                _callback.onUIActionCompleted(category.categoryId);
            }
        });
        
        //we need to be informed if the list of categories is updated
        this.categoriesFetcher.setCategoriesUpdatedListener(new SelectableCategoriesFetcherListener() {
            @Override
            public void categoriesUpdated() {
                CategorySelectionSubPage.this.updateCategoriesList();
            }
        });
        this.updateCategoriesList();
        
    }
    
    /**
     * Creates an array adapter for the categories for the given activity
     *
     * @param _activity the activity
     * @param _parentPage the parent page (can be null)
     * @return the array adapter created
     */
    @NonNull
    public static OLLArrayAdapter<SelectableCategory> createCategoriesArrayAdapter(final Activity _activity, @Nullable final CategorySelectionSubPage _parentPage) {
        return new OLLArrayAdapter<SelectableCategory>(_activity, android.R.layout.simple_list_item_1) {
            @Override
            public int getItemViewType(final int _position) {
                // Null entries are separators. Two view types keep separator and category views
                // from being recycled into each other.
                return this.getItem(_position) == null ? 0 : 1;
            }
            
            @Override
            public int getViewTypeCount() {
                return 2;
            }
            
            @Override
            @NonNull
            public View ollGetView(final int _position, final View _convertView, final ViewGroup _parent) {
                SelectableCategory item = this.getItem(_position);
                if (item == null) {
                    return SimpleListElementDisplay.getSeparatorViewForListAdapter(_activity, _convertView, _parent);
                }
                
                SimpleListElementDisplay.SLEDParams.Builder builder = new SimpleListElementDisplay.SLEDParams.Builder();
                builder.setTitle(item.categoryName);
                builder.setLayout(SimpleListElementDisplay.RowLayout.MEDIUM_ROW_SIDE_HINT);
                // Uses a null-safe comparison because both the item id and the selection can be
                // null, and null equals null selects the root.
                builder.setHintIcon(_parentPage != null && Utils.isObjectsEqual(item.categoryId, _parentPage.currentlySelectedCategory) ?
                        new AndroidImageLoaderUtils.OLLLoadableImage(R.drawable.ic_check) : null);
                
                return SimpleListElementDisplay.getViewForListAdapter(_activity, _convertView, _parent, builder);
            }
            
            @Override
            protected boolean ollIsEnabled(final int _position) {
                return this.getItem(_position) != null;
            }
        };
    }
    
    /**
     * Adds a menu button at the end of the page title that will allow the user to select a category
     *
     * @param _mainView the main view
     * @param _page the page whose title gets the button
     * @param _listener the onclick listener
     */
    public static void setTitleDropDownClickListener(final MainView _mainView, final AbstractPage _page, final OLLAOnClickListener _listener) {
        //we will put a "menu" button at the end of the title layout
        final MainActivity mainActivity = _mainView.getController().getMainActivity();
        TextView titleTextView = _page.getTitleView();
        ViewGroup titleLayout = (ViewGroup) titleTextView.getParent();
        
        //inflate ripple
        final OLLRippleFrameLayout rippleContainer = new OLLRippleFrameLayout(mainActivity);
        
        //ripple inside contains the actual drawable menu button 24dip * 24dip
        final ViewWithFlatScaledBackground imageView = new ViewWithFlatScaledBackground(mainActivity);
        imageView.setBackgroundResource(R.drawable.ic_filter);
        imageView.setPaintColor(AppBranding.getBrandingColorForUIControl(mainActivity));
        imageView.setPaintPressedColor(AppBranding.getBrandingColorForUIControl(mainActivity));
        // A 24dp icon centred inside a 48dp touch target.
        FrameLayout.LayoutParams imageViewLayoutParams = new FrameLayout.LayoutParams((int) AndroidUtils.dipToPixels(mainActivity, 24), (int) AndroidUtils.dipToPixels(mainActivity, 24));
        imageViewLayoutParams.gravity = Gravity.CENTER;
        rippleContainer.addView(imageView, imageViewLayoutParams);
        
        //add the ripple at the end of the title layout (menu button must be 48dip * 48dip => ripple have to have same dimensions)
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams((int) AndroidUtils.dipToPixels(mainActivity, 48), (int) AndroidUtils.dipToPixels(mainActivity, 48));
        layoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.RIGHT;
        titleLayout.addView(rippleContainer, layoutParams);
        
        //adjust title padding
        titleTextView.setPadding((int) AndroidUtils.dipToPixels(mainActivity, 8), titleTextView.getPaddingTop(), (int) AndroidUtils.dipToPixels(mainActivity, 48), titleTextView.getPaddingBottom());
        
        //listener
        rippleContainer.setOnClickListener(_listener);
    }
    
    protected abstract void categorySelected(Integer _categoryId);
    
    /**
     * Updates the categories list in the list view in UI thread
     */
    private void updateCategoriesList() {
        // Fetchers may report updates from any thread, and the adapter may only be changed on the
        // UI thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                CategorySelectionSubPage.this.updateCategoriesListRun();
            }
        });
    }
    
    /**
     * The list is rebuilt from a snapshot. The first entry, which is the root pseudo-category when
     * there is a parent page, is set apart by a null separator on each side, and the rest follow.
     * For three categories A, B and C the adapter holds null, A, null, B, C. An empty list gives
     * an empty adapter.
     */
    private void updateCategoriesListRun() {
        //clear current elements
        this.categoriesListAdapter.clear();
        
        //get current categories list
        List<SelectableCategory> list = this.categoriesFetcher.getAvailableCategories();
        
        // add the top most category as a top level category
        if (list.size() > 0) {
            SelectableCategory item = list.get(0);
            this.categoriesListAdapter.add(null);
            this.categoriesListAdapter.add(item);
            this.categoriesListAdapter.add(null);
        }
        
        // now add all categories
        for (int i = 1; i < list.size(); ++i) {
            SelectableCategory item = list.get(i);
            this.categoriesListAdapter.add(item);
        }
        
        //refresh display
        this.categoriesListAdapter.notifyDataSetChanged();
    }
    
    @Override
    public void viewAdded() {
        super.viewAdded();
        AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.view);
    }
    
    @Override
    public synchronized void kill() {
        super.kill();
        
        // Detaching the listener stops fetch results from updating a page that has been killed.
        this.categoriesFetcher.setCategoriesUpdatedListener(null);
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CATEGORY_SELECTION;
    }
    
    /**
     * A class representing a selectable category
     *
     */
    public static class SelectableCategory {
        /**
         * Category id, can be null (used for the root category)
         */
        public final Integer categoryId;
        
        /**
         * The category name
         */
        public final String categoryName;
        
        
        /**
         * Constructor
         *
         * @param _categoryId the category id
         * @param _categoryName the category name
         */
        public SelectableCategory(final Integer _categoryId, final String _categoryName) {
            this.categoryId = _categoryId;
            this.categoryName = _categoryName;
        }
        
        @Override
        public String toString() {
            return this.categoryName;
        }
    }
    
    
    /**
     * This class is used to fetch selectable categories or subcategories
     * It can either fetch directly the result (if it is part of a parent category), or use a CategorySelectionSubPage to select
     */
    public static abstract class SelectableCategoriesFetcher {
        private final MainView mainView;
        /**
         * Parent page used to set the title text (if null, we will not do it, and also do nothing at root)
         */
        private final AbstractPage parentPage;
        private final List<SelectableCategory> categoriesList;
        /**
         * listener triggered when the categories list is updated
         */
        private SelectableCategoriesFetcherListener categoriesUpdatedListener;
        /**
         * String to display for the root category
         */
        final String rootCategoryName;
        
        /**
         * Constructor for the SelectableCategoriesFetcher
         *
         * @param _mainView the main view
         * @param _parentPage the parent page, it's title text will be set if the user select a category (can be null, in this case, we will not do it, and also no category selection will be allowed (it will be the root)
         * @param _rootCategoryName the name to display for the root category
         */
        protected SelectableCategoriesFetcher(final MainView _mainView, final AbstractPage _parentPage, final String _rootCategoryName) {
            this.mainView = _mainView;
            this.parentPage = _parentPage;
            if (this.parentPage != null) {
                setTitleDropDownClickListener(this.mainView, this.parentPage, new OLLAOnClickListener(OLLAAppAction.PAGE_TITLE_CATEGORY_DROPDOWN) {
                    @Override
                    public void onClickImpl(final View _v, final OLLAUIActionListenerCallback _callback) {
                        SelectableCategoriesFetcher.this.actionOpenCategorySelectionPage();
                        _callback.onUIActionCompleted();
                    }
                });
            }
            this.rootCategoryName = _rootCategoryName;
            
            
            //init category list
            this.categoriesList = new ArrayList<SelectableCategory>();
            if (this.parentPage != null) {
                // The root is the first entry with a null id, so the selection page shows it set
                // apart at the top. Without a parent page there is no root entry and no dropdown.
                this.categoriesList.add(new SelectableCategory(null, this.rootCategoryName)); //pseudo category for the root, only when there is a parent page
            }
        }
        
        void actionOpenCategorySelectionPage() {
            //open category selection page
            CategorySelectionSubPage page = this.createCategorySelectionSubPage();
            this.mainView.openPage(page);
        }
        
        /**
         * @return the category selection page to open
         */
        protected abstract CategorySelectionSubPage createCategorySelectionSubPage();
        
        /**
         * method that will be called after calling startFetchingCategories when the list of categories have been fetched
         *
         * @param _categories the fetched categories
         */
        public void categoriesFetchResult(final List<SelectableCategory> _categories) {
            // Guarded by the same lock as getAvailableCategories, so readers never see a list that
            // has been cleared but not yet refilled. The root entry is added again because clear
            // removes it.
            synchronized (this.categoriesList) {
                this.categoriesList.clear();
                //pseudo category
                if (this.parentPage != null) {
                    this.categoriesList.add(new SelectableCategory(null, this.rootCategoryName));
                }
                this.categoriesList.addAll(_categories);
            }
            
            //trigger sub page listener
            final SelectableCategoriesFetcherListener listener = this.categoriesUpdatedListener;
            if (listener != null) { //only set while a category selection page is displayed
                // The listener is read without the lock. It is non-null only while a selection
                // page is open, and that page then moves the refresh onto the UI thread itself.
                listener.categoriesUpdated();
            }
        }
        
        /**
         * This starts a category fetching process
         */
        public void startFetchingCategories() {
            this.startFetchingCategoriesRun();
        }
        
        /**
         * This calls during startFetchingCategories
         */
        protected abstract void startFetchingCategoriesRun();
        
        /**
         * @return the current list of selectable categories (can change if the implemented class updates it)
         */
        public List<SelectableCategory> getAvailableCategories() {
            synchronized (this.categoriesList) {
                // Returns a copy, so callers can iterate it while a fetch result replaces the
                // contents.
                return new ArrayList<SelectableCategory>(this.categoriesList);
            }
        }
        
        AbstractPage getParentPage() {
            return this.parentPage;
        }
        
        void setCategoriesUpdatedListener(final SelectableCategoriesFetcherListener _categoriesUpdatedListener) {
            this.categoriesUpdatedListener = _categoriesUpdatedListener;
        }
    }
    
    /**
     * Listener for when the categories list is updated
     *
     */
    interface SelectableCategoriesFetcherListener {
        /**
         * This is called when the categories list is updated
         */
        void categoriesUpdated();
    }
}
