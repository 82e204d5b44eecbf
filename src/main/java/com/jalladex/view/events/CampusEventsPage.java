/*
 * Shows a pull-to-refresh, paged list of events and opens an event's detail page when a row is
 * tapped. With no storeId it lists campus events filtered by the text in the search header; with a
 * storeId it lists that store's events, hides the search button and ignores any search text. The
 * search header and the adapter are wired to each other: a search only refreshes the adapter, and
 * each page load reads the header's current text. initComponents builds both and ends with
 * refreshUI, which starts the first load.
 */
package com.jalladex.view.events;

import android.view.View;
import android.view.WindowManager.LayoutParams;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.edit.SearchHeader;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.controller.service.analytics.OLLAAppContext;

import java.util.List;

public class CampusEventsPage extends SubPage {

  /**
   * Created in initComponents; refreshUI and the search header both use it, so neither may run
   * before initComponents.
   */
  private RecyclerAdapter<Event> eventsAdapter;
  /**
   * Chooses the data source for the whole page: null means campus-wide search, otherwise the
   * events of this store id. It is final, so the mode cannot change after construction.
   */
  private final @Nullable Integer storeId;
  
  public CampusEventsPage(MainViewManager mainView) {
    this(mainView, null);
  }
  
  public CampusEventsPage(MainViewManager mainView, @Nullable Integer storeId) {
    super(mainView);
    this.storeId = storeId;
  }

  @Override
  public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
    return OLLAAppContext.CAMPUS_EVENT_LIST;
  }

  @Override
  public int getLayoutID() {
    return R.layout.subpage_events;
  }

  @Override
  protected int getTitleStringResId() {
    return R.string.events;
  }
  
  @Override
  protected int getSoftInputMode() {
    return LayoutParams.SOFT_INPUT_ADJUST_PAN;
  }

  @Override
  public void initComponents(View vi) {
    REPullRecyclerView chosenListView_ = vi.findViewById(R.id.page_events_pulltorefreshlistview);

    SearchHeader searchHeader = new SearchHeader<String>(controller.getMainActivity(), this, vi) {
      @Override
      protected void performSearch(String keywords, final ResultCallback<List<String>> callback) {
        // The keywords argument is not used here; loadPage reads the text from the header itself.
        // This only runs after initComponents has assigned eventsAdapter below.
        eventsAdapter.refresh(new Runnable() {
          @Override
          public void run() {
            // Hands back null rather than a list of suggestions, since the matching events appear
            // in the list itself.
            callback.result(null);
          }
        });
      }
      
      @Override
      protected void searchResultListChanged(List<String> result) {
        // Clicked on a result. Do nothing.
      }
    };
    
    // Store mode has no search, because the store request below takes no search text.
    if (storeId != null){
      setSearchButtonVisible(false);
    }
    
    eventsAdapter = new RecyclerAdapter<Event>(mainView.getHost().getMainActivity(), chosenListView_) {
      
      @Override
      protected @NonNull View createEmptyView() {
        return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(), null, controller.getMainActivity().getString(R.string.no_search_results), null, null);
      }
      
      @Override
      protected void loadPage(int indexOfFirstCategoryToLoad, 
                                                  int numCategoriesPerPage,
                                                  @NonNull final ItemLoadCallback<Event> callback) { 
        // Both branches forward the page offset and size unchanged and pass the returned list
        // straight to callback.
        if (storeId == null){
          String searchString = searchHeader.getCurrentSearchText();
          controller.getAccountController().getCampusEvents(indexOfFirstCategoryToLoad, numCategoriesPerPage, searchString, new GetRequestCallBack<ResourcesListResource<Event>>() {
            @Override
            protected void requestResult(ResourcesListResource<Event> data) {
              callback.onItemsLoaded(data);
            }
          });
        }
        else {
          controller.getAccountController().getEventsForStore(storeId, indexOfFirstCategoryToLoad, numCategoriesPerPage, new GetRequestCallBack<ResourcesListResource<Event>>() {
            @Override
            protected void requestResult(ResourcesListResource<Event> data) {
              callback.onItemsLoaded(data);
            }
          });
        }
      }
      
      @Override
      protected @NonNull AbstractUIBParams createItemParams(@NonNull Event item) {
        // Event start is in seconds; the long literal makes the product long, so 1,700,000,000 s
        // becomes 1,700,000,000,000 ms without int overflow.
        long startMillis = item.getStart() * 1000l;
        return new UIBImageRowItem.Params(controller.getMainActivity())
            .setImage(new AndroidImageLoaderUtils.OLLLoadableImage(item.getThumbImageUrl()))
            .setTitle(item.getTitle())
            .setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromMillis(startMillis), item.is_all_day));
      }
      
      @Override
      protected int getObjectId(@NonNull Event item) {
        // The event id serves as the object id of each row.
        return item.id;
      }
    };
    chosenListView_.setAdapter(eventsAdapter);

    eventsAdapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {
      @Override
      public void onItemClick(@Nullable AbstractUIBParams itemParams, @NonNull ClickCallback clickCallback) {
        // The row's params carry the Event they were built from; when there is no associated
        // object, the click ends without opening anything or completing clickCallback.
        Event item = (Event) AbstractUIBParams.getAssociatedObject(itemParams);
        if (item == null) { return; }
        openPage(new EventDetailPage(mainView, item.id));
        clickCallback.completeWithId(item.id);
      }
    });
    
    // Lets the search header react to scrolling of the inner RecyclerView.
    chosenListView_.getRecyclerView().addOnScrollListener(searchHeader.getScrollListener());
    
    refreshUI();
  }

  @Override
  public @Nullable Integer getAccTravFirstBodyViewId() {
    return R.id.pull_to_refresh_internal_view;
  }

  @Override
  public void refreshUI() {
    // In campus mode this refresh uses whatever text the search header holds at that moment.
    eventsAdapter.refresh();
  }

}
