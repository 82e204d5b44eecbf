/*
 * Lists campus events in a pull-to-refresh feed. With no store id it shows all campus events
 * filtered by the search text; with a store id it shows only that store's events and hides search.
 * The adapter asks for item ranges through refreshQuery, and each web result is handed back
 * through queryResult. A search reloads the feed rather than showing suggestions. Tapping a row
 * opens the event's details page.
 */
package com.dravizo.view.page.events;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;
import com.dravizo.view.uidatainfo.UITitleSearchInfo;

import java.util.List;

public class EventsSubPage extends AbstractSubPage {
	/**
	 * Null means the campus-wide list; non-null restricts the list to that store and disables
	 * search.
	 */
	@Nullable
	private final Integer storeId;
	
	private PullToRefreshListViewContainer eventsListView;
	private AbstractFeedArrayAdapter<Event> eventsListAdapter;
	

	public EventsSubPage(MainView mainView) {
		this(mainView, null);
	}
	
	public EventsSubPage(MainView mainView, @Nullable Integer storeId) {
		super(mainView);
		this.storeId = storeId;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_events_d;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.events;
	}
	
	@Override
	protected int getSoftInputMode() {
		return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
	}

	@Override
	public void initComponents(View view) {
		this.eventsListView = (PullToRefreshListViewContainer)view.findViewById(R.id.page_events_pulltorefreshlistview);
		
		// performSearch does not use its query argument. It reloads the feed, and refreshQuery
		// reads the current search text itself. It then reports a null result list because no
		// suggestion list is shown.
		UITitleSearchInfo<String> uiSearchInfo = new UITitleSearchInfo<String>(this.controller.getMainActivity(), this, view) {
			@Override
			protected void performSearch(String query, final Callback<List<String>> searchResultCallback) {
				EventsSubPage.this.eventsListAdapter.refreshMostRecent(new Runnable() {
					@Override
					public void run() {
						searchResultCallback.result(null);	
					}
				});
			}
			
			@Override
			protected void searchResultListChanged(List<String> resultList) {
				//unused in that case
			}
		};
		
		// The store query takes no search text, so search is hidden for store lists.
		if(this.storeId != null) {
			this.setSearchButtonVisible(false);
		}
		
		// Must be created after uiSearchInfo, because refreshQuery reads the search text from it
		// on every load.
		this.eventsListAdapter = new AbstractFeedArrayAdapter<Event>(this.mainView.getController().getMainActivity(), this.eventsListView) {

			@Override
			protected View createView(int position, Event object, ViewGroup parent, View convertView) {
				Event event = this.getItem(position);
				return OLLListElementDisplay.getViewForEvent(EventsSubPage.this.controller, convertView, parent, event);
			}

			@Override
			protected int getObjectId(Event object) {
				return object.id;
			}

			@Override
			protected void refreshQuery(final int start, final int end, final Runnable preRunnable, final Runnable postRunnable) {
				// Both branches pass the same range and runnables to queryResult. Only the
				// endpoint differs, and the search text is used only in the campus-wide branch.
				if(EventsSubPage.this.storeId == null) {
					String searchText = uiSearchInfo.getCurrentSearchText();
					EventsSubPage.this.controller.getWebserviceAPISubController().getCampusEvents(start, end, searchText, new GetRequestCallBack<ResourcesListResource<Event>>() {
						@Override
						protected void requestResult(ResourcesListResource<Event> newDataResource) {
							queryResult(start, end, preRunnable, postRunnable, newDataResource);
						}
					});
				}
				else {
					EventsSubPage.this.controller.getWebserviceAPISubController().getEventsForStoreId(EventsSubPage.this.storeId, start, end, new GetRequestCallBack<ResourcesListResource<Event>>() {
						@Override
						protected void requestResult(ResourcesListResource<Event> newDataResource) {
							queryResult(start, end, preRunnable, postRunnable, newDataResource);
						}
					});
				}
			}
						
			@Override
			protected View getEmptyStateFooterView() {
				// The same "no search results" placeholder is used for both the campus-wide and
				// store lists.
				String placeHolder = EventsSubPage.this.controller.getMainActivity().getString(R.string.no_search_results);
				return AbstractFeedArrayAdapter.createFooterView(EventsSubPage.this.controller.getMainActivity(), null, placeHolder, null, null);
			}
		};
		this.eventsListView.setAdapter(this.eventsListAdapter);
		
		this.eventsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id,
					OLLAUIActionListenerCallback uiActionCallback) {
				// Takes the row's item from the list view's own adapter by position; a null item
				// opens nothing and reports nothing.
				Event event = (Event)EventsSubPage.this.eventsListView.getListView().getAdapter().getItem(position);
				if(event != null) {
					EventsSubPage.this.openPage(new EventDetailsSubPage(EventsSubPage.this.mainView, event.id));
					uiActionCallback.onUIActionCompleted(Integer.valueOf(event.id));
				}
			}
		});
		// Scrolling the list hides the keyboard opened from the search field.
		this.eventsListView.getListView().addOnScrollListenerHidingSoftKeyboard(uiSearchInfo.getSearchEditText());
		
		this.refreshUI();
	}
	
	/**
	 * Every refresh reloads the most recent items through the adapter.
	 */
	@Override
	public void refreshUI() {
		this.eventsListAdapter.refreshMostRecent();
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_EVENT_LIST;
	}
}
