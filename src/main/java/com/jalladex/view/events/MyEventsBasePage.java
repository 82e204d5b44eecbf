/*
 * Base for pages that list the user's own events in one pull-to-refresh list; a subclass supplies
 * the request and the empty-state icon and message. The adapter asks for one page of unlimited
 * size, calls requestEvents, and copies the result into a list it can hold. Tapping a row opens
 * the detail page that fits the kind of event, and the empty view offers a button that opens the
 * campus event list.
 */
package com.jalladex.view.events;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.EventInterface;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UnifiedEvent;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.subpage.userevent.UserEventDisplayPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.dravizo.androidutils.AndroidImageLoaderUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class MyEventsBasePage extends SubPage {

  /**
   * Created in initComponents; refreshUI uses it, so refreshUI must not run first.
   */
  private RecyclerAdapter<EventInterface> eventsAdapter;
  
  MyEventsBasePage(@NonNull MainViewManager mainView) {
    super(mainView);
  }
  
  /**
   * A UnifiedEvent is first replaced by the event it wraps, so the checks below see the inner
   * type. Campus events open EventDetailPage by id, and user events open EventDetailPage or
   * UserEventDisplayPage depending on their type. An object that is neither opens nothing.
   */
  private void openEventDetails(@NonNull EventInterface event) {
    if (event instanceof UnifiedEvent) {
      event = ((UnifiedEvent) event).eventObj;
    }
    
    if (event instanceof Event) {
      openPage(new EventDetailPage(mainView, event.getId()));
    } else if (event instanceof UserEvent) {
      UserEvent userEvent = (UserEvent) event;
      // type 3 user events point to a campus event through extra_id
      if (userEvent.type == 3) {
        openPage(new EventDetailPage(mainView, userEvent.extra_id));
      } else {
        // Any other type opens the user event's own display page.
        openPage(new UserEventDisplayPage(mainView, event.getId()));
      }
    }
  }
  
  private @NonNull ActionClickListener createBrowseEventsListener() {
    return new ActionClickListener(OLLAAppAction.BROWSE_EVENTS) {
      @Override
      public void onClickImpl(@NonNull View v, @NonNull ClickCallback clickCallback) {
        openPage(new CampusEventsPage(mainView));
        clickCallback.complete();
      }
    };
  }

  private @NonNull String getBrowseEventsLabel() {
    return controller.getMainActivity().getString(R.string.browse_events);
  }
  
  @Override
  protected final int getLayoutID() {
    return R.layout.subpage_my_events;
  }

  @Override
  protected void initComponents(View vi) {
    REPullRecyclerView pullListView = vi.findViewById(R.id.subpage_my_events_pulllistview);
    
    eventsAdapter = new RecyclerAdapter<EventInterface>(controller.getMainActivity(), pullListView) {
      
      @Override
      protected @NonNull View createEmptyView() {
        // The button label and listener come from this class, so every subclass shows the same
        // browse action with its own icon and message.
        return AbstractFeedArrayAdapter.createFooterView(controller.getMainActivity(),
                                                          getEmptyIconResId(),
                                                          getEmptyMessage(),
                                                          getBrowseEventsLabel(),
                                                          createBrowseEventsListener());
      }
      
      @Override
      protected int getObjectId(@NonNull EventInterface item) {
        return item.getId();
      }
      
      // Integer.MAX_VALUE makes the whole list a single page, which matches requestEvents taking
      // no offset or size.
      @Override
      protected int getPageSize() {
        return Integer.MAX_VALUE;
      }
      
      @Override
      protected @NonNull View createRetryView() {
        return createFooterTextView(controller.getMainActivity(), controller.getMainActivity().getString(R.string.refresh));
      }
      
      @Override
      protected void loadPage(int numElementsToLoadPerRequest,
                                                  int indexOfFirstElementToLoad, 
                                                  final @NonNull ItemLoadCallback<EventInterface> callback) {
        // The paging arguments are not passed on; the subclass returns the full list.
        requestEvents(new GetRequestCallBack<ResourcesListResource<? extends EventInterface>>() {
          @Override
          protected void requestResult(@Nullable ResourcesListResource<? extends EventInterface> data, int errorStatusCode, String errorMessage) {
            List<EventInterface> list;
            
            // A failed request gives null data, which is passed on as a null list rather than an
            // empty one.
            if (data == null) {
              list = null;
            } else {
              // Copying into a new ArrayList turns the wildcard-typed list into the
              // List<EventInterface> the callback takes.
              list = new ArrayList<>();
              list.addAll(data.resourcesList);
            }
            
            callback.onItemsLoaded(list);
          }
        }); 
      }
      
      @Override
      protected @NonNull AbstractUIBParams createItemParams(@NonNull EventInterface item) {
        // Start is in seconds; multiplying by a long literal gives milliseconds as a long.
        long startMillis = item.getStart() * 1000l;
        return new UIBImageRowItem.Params(controller.getMainActivity())
                      .setImage(new AndroidImageLoaderUtils.OLLLoadableImage(item.getThumbImageUrl()))
                      .setTitle(item.getTitle())
                      .setDescription(RETimeFormatter.dateTimeToString(controller.getMainActivity(), 
                                                                                 RETimeFormatter.Timestamp.fromMillis(startMillis), 
                                                                                 item.isAllDay()));
      }
    };
    
    pullListView.setAdapter(eventsAdapter);
    eventsAdapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {
      @Override
      public void onItemClick(@Nullable AbstractUIBParams itemParams, @NonNull ClickCallback clickCallback) {
        // When the row's params carry no object, the click ends without completing clickCallback.
        EventInterface item = (EventInterface) AbstractUIBParams.getAssociatedObject(itemParams);
        if (item == null) { return; }
        openEventDetails(item);
        clickCallback.completeWithId(item.getId());
      }
    });
    
    refreshUI();
  }
  
  protected abstract @NonNull String getEmptyMessage();

  protected abstract int getEmptyIconResId();

  protected abstract void requestEvents(final GetRequestCallBack<ResourcesListResource<? extends EventInterface>> callback);
  
  @Override
  public void refreshUI() {
    // Runs the base page's refresh, then reloads the list through requestEvents.
    super.refreshUI();
    eventsAdapter.refresh();
  }

}
