/*
 * Base for sub pages that list the user's events in a pull-to-refresh list, with subclasses
 * supplying the fetch and the empty-state icon and text. initComponents builds a feed adapter
 * whose refreshQuery calls the subclass's getEvents and hands the result to queryResult. A row tap
 * goes through actionEventClick, which picks the detail page for the event's concrete type. The
 * empty-state footer offers a button that opens the full events list, and the failure footer
 * offers a refresh. refreshUI reloads through the adapter, so it relies on initComponents having
 * run first.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.EventInterface;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UnifiedEvent;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

public abstract class AbstractMyEventsSubPage extends AbstractSubPage
{
    
    /**
     * The adapter associated with the events list view
     */
    private AbstractFeedArrayAdapter<EventInterface> eventsListAdapter;
    
    /**
     * Creates my events list sub page
     * 
     * @param _mainView
     */
    AbstractMyEventsSubPage(@NonNull MainView _mainView)
    {
        super(_mainView);
    }


    /**
     * UnifiedEvent wrappers are unwrapped one level first. An Event opens EventDetailsSubPage by
     * its id. A UserEvent with type 0x00000003 opens EventDetailsSubPage by its extra_id, and any
     * other UserEvent opens UserEventDisplaySubPage. Any other type, including a null eventObj,
     * opens nothing.
     */
    private void actionEventClick(@NonNull EventInterface event)
    {
		if (event instanceof UnifiedEvent)
		{
			event = ((UnifiedEvent) event).eventObj;
		}
        
        AbstractSubPage display = null;
        if (event instanceof Event)
        {
            display = new EventDetailsSubPage(this.mainView, event.getId());
        }
        else if (event instanceof UserEvent)
        {
			final UserEvent userEvent = (UserEvent) event;
			if (userEvent.type == 0x00000003)
			{
				// Uses extra_id rather than the user event's own id, and returns so the shared
				// openPage below does not run a second time.
				this.openPage(new EventDetailsSubPage(this.mainView, userEvent.extra_id));
				return;
			}
			display = new UserEventDisplaySubPage(this.mainView, event.getId());
        }
		else
		{
			// No page for unrecognised types, so openPage is never called with a null display.
			return;
		}
        this.openPage(display);
    }
    
    
    @NonNull
    protected abstract String getEmptyStateFooterPlaceHolderText();

    /**
     * Button label comes from the browse_events string resource; it pairs with the action below,
     * which opens the events list.
     */
    @NonNull
    private String getEmptyStateFooterActionButtonText()
    {
        return controller.getMainActivity().getString(R.string.browse_events);
    }

    protected abstract int getEmptyStateFooterIcon();
    
    @NonNull
    private OLLAOnClickListener getEmptyStateFooterAction()
    {
        return new OLLAOnClickListener(OLLAAppAction.BROWSE_EVENTS)
        {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback callback)
            {
                // Opens the full events list in place of this sub page's content.
                AbstractMyEventsSubPage.this.openPage(new EventsSubPage(AbstractMyEventsSubPage.this.mainView));
            }
        };
    }
    

    @Override
    protected final int getLayoutID()
    {
        return R.layout.subpage_my_events_d;
    }
    
    /**
     * Subclasses fetch their own event list and report it through the callback; the adapter turns
     * that result into list rows.
     */
    protected abstract void getEvents(GetRequestCallBack<ResourcesListResource<? extends EventInterface>> callback);
    
    @Override
    protected void initComponents(View containerView)
    {
        final PullToRefreshListViewContainer eventsListView = (PullToRefreshListViewContainer) containerView.findViewById(R.id.subpage_my_events_pulllistview);
        this.eventsListAdapter = new AbstractFeedArrayAdapter<EventInterface>(this.controller.getMainActivity(), eventsListView)
        {
            @Override
            protected int getObjectId(EventInterface object)
            {
                return object.getId();
            }

            @Override
            protected View createView(final int position, EventInterface feedItem, ViewGroup parent, View convertView)
            {
                return OLLListElementDisplay.getViewForEvent(AbstractMyEventsSubPage.this.controller, convertView, parent, feedItem);
            }
            
            @Override
            protected int getListRefreshMostRecentItemCount()
            {
                return Integer.MAX_VALUE; //always refresh all items
            }

            // getEvents takes no range, so the whole list is fetched each time and _start and _end
            // are only passed through to queryResult. The status code and error message are
            // dropped, leaving queryResult a possibly null resource.
            @Override
            protected void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable)
            {
            	getEvents(new GetRequestCallBack<ResourcesListResource<? extends EventInterface>>()
                {
                    @Override
                    protected void requestResult(@Nullable ResourcesListResource<? extends EventInterface> resource, int statusCode, String errorMessage)
                    {
                        queryResult(_start, _end, _preRunnable, _postRunnable, resource);
                    }
                });
            }

            @Override
            protected View getEmptyStateFooterView()
            {
                // Combines the subclass's icon and placeholder text with the fixed browse-events
                // label and action.
                return createFooterView(
                        AbstractMyEventsSubPage.this.controller.getMainActivity(),
                        getEmptyStateFooterIcon(),
                        getEmptyStateFooterPlaceHolderText(),
                        getEmptyStateFooterActionButtonText(),
                        getEmptyStateFooterAction());
            }

            @Override
            protected View getLoadFailedStateFooterView()
            {
                // The failure footer carries only a refresh label; this method supplies no action
                // of its own.
                return createFooterViewForRefreshAction(
                        AbstractMyEventsSubPage.this.controller.getMainActivity(),
                        AbstractMyEventsSubPage.this.controller.getMainActivity().getString(R.string.refresh));
            }
            

        };
        // Attaching the adapter before the click listener and refreshUI ensures refreshes have a
        // list to fill.
        eventsListView.setAdapter(this.eventsListAdapter);
        eventsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION)
        {
            
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, OLLAUIActionListenerCallback callback)
            {
                // Items that are not an EventInterface, such as null, are ignored, and the action
                // callback is not completed for them.
                Object item = eventsListView.getListView().getItemAtPosition(position);
                if (item instanceof EventInterface)
                {
                    EventInterface selectedEvent = (EventInterface)item;
                    actionEventClick(selectedEvent);
                    // Reports the event id to the analytics callback after the page has been
                    // opened.
                    callback.onUIActionCompleted(selectedEvent.getId());
                }
            }
        });
        
        // Starts the first load as soon as the list is wired.
        this.refreshUI();
    }
    
    @Override
    public void refreshUI()
    {
        super.refreshUI();
        
        // Requires initComponents to have run, because the adapter is created there and is null
        // before that.
        this.eventsListAdapter.refreshMostRecent();
    }
    
}
