/*
 * Shows a paged, searchable list of campus services from the webservice, narrowed by an optional
 * selected category and by include and exclude category id lists. initComponents builds the
 * category fetcher, the list adapter, the search box and the row click handler, then calls
 * refreshUI. The first refresh fetches categories; once they arrive, later refreshes clear the
 * adapter and reload services. The end runnable handed to refreshUIImpl is stored and run once on
 * the UI thread when either result comes back. Tapping a row opens a CampusServiceSubPage for that
 * service id.
 */
package com.dravizo.view.page.campusdirectory;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.CampusServiceCategory;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * Page that shows all existing campus services
 *
 */
public class CampusServicesSubPage extends AbstractSubPage
{

    /**
     * Only ever set to true here, so categories are fetched once per page instance and every later
     * refresh goes straight to reloading services.
     */
    private boolean categoriesFetched = false;
    private CategorySelectionSubPage.SelectableCategoriesFetcher categoriesFetcher = null;

    private OLLAListView servicesListView;
    private AbstractFeedArrayAdapter<CampusService> servicesListAdapter;
    /**
     * Starts empty rather than null because performSearch and refreshQuery call length() on it;
     * only texts of three or more characters reach the server.
     */
    private String campusServicesSearchText = "";

    private UITitleSearchInfo<Void> uiSearchInfo;
    /**
     * Completion callback from the latest refreshUIImpl call, held until the next category or
     * services result and cleared after being posted so it fires at most once.
     */
    private Runnable refreshEndRunnable = null;
    /**
     * Null means no category is chosen, so refreshQuery sends the include list; otherwise this
     * single id replaces that list in the request.
     */
    private Integer selectedCategory = null;

    /**
     * Never null because the constructor substitutes empty lists; an empty include list means no
     * include restriction, and the caller's list object is stored as given.
     */
    @NonNull
    private final List<Integer> filteredIncludeCategoryIdList;
    @NonNull
    private final List<Integer> filteredExcludeCategoryIdList;

    public CampusServicesSubPage (MainView mainView, @Nullable List<Integer> filteredIncludeCategoryIdList, @Nullable List<Integer> filteredExcludeCategoryIdList)
    {
        super(mainView);

        if (filteredIncludeCategoryIdList == null) {
            this.filteredIncludeCategoryIdList = new ArrayList<>();
        }
        else {
            this.filteredIncludeCategoryIdList = filteredIncludeCategoryIdList;
        }

        if (filteredExcludeCategoryIdList == null) {
            this.filteredExcludeCategoryIdList = new ArrayList<>();
        }
        else {
            this.filteredExcludeCategoryIdList = filteredExcludeCategoryIdList;
        }
    }

    private void initCategoriesFetcher ()
    {
        // Once categoriesFetched is true, the fetch result runs the pending end runnable and
        // refreshes again, and that second refresh loads the services.
        this.categoriesFetcher = new CategorySelectionSubPage.SelectableCategoriesFetcher(this.mainView, this, this.getTitleString()) {

            @Override
            public void categoriesFetchResult (List<CategorySelectionSubPage.SelectableCategory> categories)
            {
                super.categoriesFetchResult(categories);
                CampusServicesSubPage.this.categoriesFetched = true;
                CampusServicesSubPage.this.runAndDisposeRefreshEndRunnable();
                CampusServicesSubPage.this.refreshUI();
            }

            @Override
            protected CategorySelectionSubPage createCategorySelectionSubPage ()
            {
                // The current selectedCategory is passed in so the selection page opens on the
                // active choice.
                return new CategorySelectionSubPage(CampusServicesSubPage.this.mainView, this, selectedCategory) {

                    @Override
                    protected void categorySelected (Integer categoryId)
                    {
                        // Stored before refreshUI because refreshQuery reads selectedCategory when
                        // it builds the next request.
                        CampusServicesSubPage.this.selectedCategory = categoryId;
                        CampusServicesSubPage.this.updateSearchEditTextHint();
                        CampusServicesSubPage.this.refreshUI();
                    }
                };
            }

            @Override
            protected void startFetchingCategoriesRun ()
            {
                // A null resource still yields an empty list that is reported, so
                // categoriesFetched is set and the pending end runnable still runs after a failed
                // request.
                CampusServicesSubPage.this.controller.getWebserviceAPISubController().getCampusServicesCategories(new GetRequestCallBack<ResourcesListResource<CampusServiceCategory>>() {

                    @Override
                    protected void requestResult (ResourcesListResource<CampusServiceCategory> resource)
                    {
                        List<CategorySelectionSubPage.SelectableCategory> categories = new ArrayList<>();

                        if (resource != null) {
                            for (CampusServiceCategory categoryJson : resource.resourcesList) {
                                if (!CampusServicesSubPage.this.isCategoryFiltered(categoryJson.id)) {
                                    categories.add(new CategorySelectionSubPage.SelectableCategory(categoryJson.id, categoryJson.name));
                                }
                            }
                        }

                        categoriesFetchResult(categories);
                    }
                });
            }
        };
    }

    /**
     * Returns true if the given category is filtered and should not be shown
     */
    private boolean isCategoryFiltered (int id)
    {
        // Example: with include [2, 5] and exclude [5], id 3 is filtered because it is not
        // included, id 5 because it is excluded, and only id 2 is shown; with an empty include
        // list only the exclude list applies.
        return (!this.filteredIncludeCategoryIdList.isEmpty() && !this.filteredIncludeCategoryIdList.contains(id))
                || this.filteredExcludeCategoryIdList.contains(id);
    }

    /**
     * Run the current {@link #refreshEndRunnable} on the UI thread if not null
     * and then set it to null
     */
    private void runAndDisposeRefreshEndRunnable ()
    {
        // Copied to a local because the field is cleared right after posting, while the posted
        // Runnable runs later on the UI thread.
        final Runnable runnableInstance = this.refreshEndRunnable;
        if (runnableInstance != null) {
            this.controller.getMainActivity().runOnUiThread(new Runnable() {

                @Override
                public void run ()
                {
                    runnableInstance.run();
                }
            });
            this.refreshEndRunnable = null;
        }

    }

    /**
     * Updates the search EditText's hint to reflect the currently
     * selected category
     */
    private void updateSearchEditTextHint ()
    {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {

            @Override
            public void run ()
            {
                CampusServicesSubPage.this.updateSearchEditTextHintRun();
            }
        });
    }

    private void updateSearchEditTextHintRun ()
    {
        // Falls back to the page title when no fetched category matches selectedCategory, for
        // example before categories have arrived.
        String categoryName = this.getTitleString();
        if (this.categoriesFetcher != null) {
            for (CategorySelectionSubPage.SelectableCategory category : this.categoriesFetcher.getAvailableCategories()) {
                if (Utils.isObjectsEqual(category.categoryId, this.selectedCategory)) {
                    categoryName = category.categoryName;
                    break;
                }
            }
        }

        // uiSearchInfo must already exist; initComponents creates it before its first call to
        // updateSearchEditTextHint.
        this.uiSearchInfo.getSearchEditText().setHint(this.controller.getMainActivity().getString(R.string.search_in_x, categoryName));
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext ()
    {
        return OLLAAppContext.CAMPUS_SERVICE_LIST;
    }

    @Override
    public int getLayoutID ()
    {
        return R.layout.subpage_campus_services_d;
    }

    @Override
    protected int getTitleStringResId ()
    {
        return R.string.campus_directory;
    }

    @Override
    protected int getSoftInputMode ()
    {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    protected void refreshUIImpl (Runnable refreshEndRunnable)
    {
        this.refreshEndRunnable = refreshEndRunnable;
        // No fetcher yet means initComponents has not run, so the refresh just completes without
        // loading anything.
        if (this.categoriesFetcher == null) {
            this.runAndDisposeRefreshEndRunnable();
        }
        else {
            if (this.categoriesFetched) {
                // Clearing and notifying first drops rows from the previous filter or search
                // before refreshMostRecent queries again.
                this.servicesListAdapter.clear();
                this.servicesListAdapter.notifyDataSetChanged();
                this.servicesListAdapter.refreshMostRecent();
            }
            else {
                // The fetch result sets categoriesFetched and calls refreshUI again, which then
                // takes the branch above.
                this.categoriesFetcher.startFetchingCategories();
            }
        }

    }

    @Override
    public void initComponents (View pageLayout)
    {
        this.initCategoriesFetcher();

        this.servicesListView = (OLLAListView) pageLayout.findViewById(R.id.subpage_campus_services_listview);

        this.servicesListAdapter = new AbstractFeedArrayAdapter<CampusService>(this.controller.getMainActivity(), this.servicesListView) {
            @Override
            protected View createView (int position, CampusService arg1, ViewGroup parent, View convertView)
            {
                CampusService campusService = this.getItem(position);

                return OLLListElementDisplay.getViewForListAdapter(CampusServicesSubPage.this.controller, convertView, parent,
                        new SimpleListElementDisplay.SLEDParams.Builder()
                                .setIcon(new AndroidImageLoaderUtils.OLLLoadableImage(campusService.logo_url))
                                .setTitle(campusService.name)
                                .setLongDescription(campusService.description));
            }

            @Override
            protected View getEmptyStateFooterView ()
            {
                return AbstractFeedArrayAdapter.createFooterView(CampusServicesSubPage.this.controller.getMainActivity(), null,
                        CampusServicesSubPage.this.controller.getMainActivity().getString(R.string.no_search_results),
                        null, null);
            }

            @Override
            protected int getObjectId (CampusService object)
            {
                return object.id;
            }

            @Override
            protected void refreshQuery (final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable)
            {
                // Text shorter than three characters is sent as null, so "ab" requests the
                // unfiltered list while "abc" is sent as the query.
                final String currentQueryString =
                        CampusServicesSubPage.this.campusServicesSearchText.length() < 3 ? null : CampusServicesSubPage.this.campusServicesSearchText;

                // A selected category overrides the include list, so include [2, 5] with category
                // 7 selected sends "7" as the category ids; the exclude list is sent either way.
                String excludedCategoryIds = Utils.objectCollectionToString(CampusServicesSubPage.this.filteredExcludeCategoryIdList);
                String categoryIds;
                if (CampusServicesSubPage.this.selectedCategory == null) {
                    categoryIds = Utils.objectCollectionToString(CampusServicesSubPage.this.filteredIncludeCategoryIdList);
                }
                else {
                    categoryIds = "" + CampusServicesSubPage.this.selectedCategory;
                }

                CampusServicesSubPage.this.controller.getWebserviceAPISubController().getCampusServices(categoryIds, excludedCategoryIds,
                        currentQueryString, _start, _end, new GetRequestCallBack<ResourcesListResource<CampusService>>() {

                            @Override
                            protected void requestResult (ResourcesListResource<CampusService> resource)
                            {
                                // The pending end runnable runs only after the adapter has taken
                                // the results, so a refresh counts as done once the first page
                                // arrives; on later page loads the field is already null.
                                queryResult(_start, _end, _preRunnable, _postRunnable, resource);
                                CampusServicesSubPage.this.runAndDisposeRefreshEndRunnable();
                            }
                        });
            }
        };


        this.uiSearchInfo = new UITitleSearchInfo<Void>(this.controller.getMainActivity(), this, pageLayout) {
            @Override
            protected void performSearch (String query, Callback<List<Void>> _callback)
            {
                String oldQuery = CampusServicesSubPage.this.campusServicesSearchText;
                CampusServicesSubPage.this.campusServicesSearchText = query;

                // Both texts map to a null query in refreshQuery, so going from "a" to "ab" skips
                // the reload, while "abc" to "ab" still reloads to drop the filter.
                if (oldQuery.length() < 3 && query.length() < 3) {
                    _callback.result(null);
                    return;
                }

                // The search callback is completed only after the reloaded list has arrived.
                CampusServicesSubPage.this.servicesListAdapter.refreshMostRecent(new Runnable() {

                    @Override
                    public void run ()
                    {
                        _callback.result(null);
                    }
                });
            }

            @Override
            protected void searchResultListChanged (List<Void> newResultList)
            {
                // do nothing
            }
        };
        // Sets the initial hint, which shows the page title since categories have not been fetched
        // yet.
        this.updateSearchEditTextHint();

        //add search functionality
        this.servicesListView.addOnScrollListener(this.uiSearchInfo.getOnListViewScrollListener());

        this.servicesListView.setAdapter(this.servicesListAdapter);

        this.servicesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {

            @Override
            protected void onItemClickImpl (AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback)
            {

                // The item comes from the list view's adapter; a null item returns without opening
                // a page or reporting the action as completed.
                CampusService campusService = (CampusService) CampusServicesSubPage.this.servicesListView.getAdapter().getItem(position);

                if (campusService == null)
                {
                    return;
                }

                // Only the id is passed, so the opened page fetches the service and its linked
                // store itself.
                CampusServicesSubPage.this.openPage(new CampusServiceSubPage(CampusServicesSubPage.this.mainView, campusService.id));

                callback.onUIActionCompleted(campusService.id);
            }
        });

        // Because categoriesFetched stays true, a school change reloads only the services and not
        // the categories.
        this.addModelListener(new OLLModelAdapter() {

            @Override
            public void schoolChanged ()
            {
                CampusServicesSubPage.this.refreshUI();
            }
        });

        // The first refresh finds categoriesFetched false and starts the category fetch.
        this.refreshUI();

    }
}
