package com.dravizo.androidutils.view.uicomponents.listview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.utils.ListableResource;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Abstract Adapter class for a Feed with a ListView
 * 
 * Adapted so that we start from the most recent content and scroll down
 */
public abstract class AbstractFeedArrayAdapter<T> extends OLLArrayAdapter<T> {
	
	
	private static final int DEFAULT_LIST_REFRESH_ITEM_COUNT = 20;
	
	
	// Link to the Activity holding the ListView
	private final Activity activity;
	protected final ListView listView;
	
	// Runnable to call when we are done refreshing
	// Only used when working with pull to refresh containers
	private final Runnable onRefreshCompleteRunnable;
	
	protected boolean endReached = false;
	
	// The number of received objects that were skipped (duplicates or ignored objects)
	// It is added to the start index when requesting older objects
	private int objectsOffset = 0;
	

	
	// Keeps track if we are waiting for more result to be loaded
	private boolean requestOnGoing = false;
	// The pre runnable of the latest refreshMostRecent: an older refresh answered after it leaves the list to it
	private volatile Runnable latestRefreshPreRunnable = null;
	// The set of objects id currently in the list
	private final Set<Integer> objectsIdSet = new TreeSet<>();
	// View for waiting
	private View listWaitView = null;
	private int listWaitViewHeight = 0;

	
	// The view to display when there are no items in the list
	@Nullable
	private final View emptyStateFooterView;
	// The view to display when the items failed to load
	@Nullable
	private final View loadFailedStateFooterView;
	
	
	
	
	
	
	public AbstractFeedArrayAdapter(Activity _activity, ListView _listView) {
		this(_activity, _listView, null);
	}
	public AbstractFeedArrayAdapter(Activity _activity, final PullToRefreshListViewContainer _pullListView) {
		this(_activity, _pullListView.getListView(), new Runnable() {
			@Override
			public void run() {
				_pullListView.onRefreshComplete();
			}
		});

		_pullListView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				AbstractFeedArrayAdapter.this.refreshMostRecent();
				// The pull gesture shows its own indicator, so the list's wait spinner is hidden.
				AbstractFeedArrayAdapter.this.hideWaitView();
			}
		});
	}
	private AbstractFeedArrayAdapter(Activity _activity, ListView _listView, Runnable _onRefreshCompleteRunnable) {
		super(_activity, android.R.layout.simple_list_item_1);
		
		
		this.activity = _activity;
		this.listView = _listView;	
		this.onRefreshCompleteRunnable = _onRefreshCompleteRunnable;
		

		// Add the list wait view
		if (this.getListWaitViewPosition() != 0) {
			this.listWaitView = AndroidUtils.getLayoutInflaterFromContext(this.activity).inflate(R.layout.component_list_progressbar, _listView, false);
			this.listWaitViewHeight = this.listWaitView.getLayoutParams().height;
			if (this.getListWaitViewPosition() < 0) {
				this.listView.setHeaderDividersEnabled(false);
				_listView.addHeaderView(this.listWaitView, null, false);
			}
			else {
				this.listView.setFooterDividersEnabled(false);
				_listView.addFooterView(this.listWaitView, null, false);
			}
		}
		
		
		// Add footer views for empty and failure states 
		{
			this.emptyStateFooterView = this.getEmptyStateFooterView();
			if (this.emptyStateFooterView != null) {
				// Each footer is wrapped in a FrameLayout, so the inner view's layout params can
				// be changed to hide or show it.
				FrameLayout layout = new FrameLayout(activity);
				layout.addView(this.emptyStateFooterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				_listView.addFooterView(layout);
			}
			
			this.loadFailedStateFooterView = this.getLoadFailedStateFooterView();
			if (this.loadFailedStateFooterView != null) {
				FrameLayout layout = new FrameLayout(activity);
				layout.addView(this.loadFailedStateFooterView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				_listView.addFooterView(layout);
			}
			
			// Both views are hidden by default
			this.setFooterViewVisible(this.loadFailedStateFooterView, false);
			this.setFooterViewVisible(this.emptyStateFooterView, false);
		}
		
		
		// Set current status (not waiting for anything)
		this.setRequestOnGoing(false);		
	}
	
	
	
	/**
	 * Create the View used when the list is empty
	 */
	public static View createFooterView(@NonNull Activity _activity, @Nullable Integer iconDrawableResourceId, @Nullable String message, @Nullable String buttonText, @Nullable View.OnClickListener buttonOnClickListener) {
		@SuppressLint("InflateParams")
		View view = _activity.getLayoutInflater().inflate(R.layout.component_feed_listview_empty_state_list_footer, null);
		
		AbstractWebImageView webImageView = (AbstractWebImageView) view.findViewById(R.id.component_feed_listview_empty_state_list_footer_icon);
		
		if (iconDrawableResourceId == null) {
			webImageView.setVisibility(View.GONE);
			webImageView.setBitmapUrl(null);
		}
		else {
			webImageView.setImageResource(iconDrawableResourceId);
		}
		
		
		TextView textView = (TextView) view.findViewById(R.id.component_feed_listview_empty_state_list_footer_textview);
		if (message == null) {
			textView.setVisibility(View.GONE);
		}
		else {
			textView.setText(message);
		}
		
		TextView buttonTextView = (TextView) view.findViewById(R.id.component_feed_listview_empty_state_list_footer_button);
		// The button is shown only when it has both a label and a click listener.
		if (buttonText == null || buttonOnClickListener == null) {
			buttonTextView.setVisibility(View.GONE);
		}
		else {
			buttonTextView.setText(buttonText);
			buttonTextView.setOnClickListener(buttonOnClickListener);
		}
		
		return view;
	}
	
	
	/**
	 * Hide the wait view (runs on the UI thread)
	 */
	private void hideWaitView() {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (AbstractFeedArrayAdapter.this.listWaitView == null) {
					return;
				}
				
				ViewGroup.LayoutParams p = AbstractFeedArrayAdapter.this.listWaitView.getLayoutParams();
				// The view is collapsed to 1 pixel instead of being removed, so it stays attached
				// to the list as a header or footer.
				p.height = 1;
				AbstractFeedArrayAdapter.this.listWaitView.setLayoutParams(p);
			}
		});
	}
	
	/**
	 * Method called when the refresh is complete
	 */
	private void onRefreshComplete() {
		if (this.onRefreshCompleteRunnable != null) {
			this.onRefreshCompleteRunnable.run();
		}
	}
	
	
	/**
	 * Add the received results to the list (on the UI thread), or show the failure or empty state footer
	 * @param _resource - the received objects, null if the query failed
	 * @param _initialObjectCount - the number of object we requested, used to know if the end of the feed was reached
	 */
	private void queryResult(final List<T> _resource, final int _initialObjectCount) {
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				View view;
				// This first UI task only shows the failure or empty footer. A non-empty result
				// returns here and is handled by the second task queued below.
				if (_resource == null) {
					view = AbstractFeedArrayAdapter.this.loadFailedStateFooterView;
				}
				else if (_resource.isEmpty() && AbstractFeedArrayAdapter.this.getCount() == 0) {
					view = AbstractFeedArrayAdapter.this.emptyStateFooterView;
				}
				else {
					return;
				}
				
				AbstractFeedArrayAdapter.this.setFooterViewVisible(view, true);
			}
		});
	
		
		
		// Check if there was an error
		if (_resource == null) {
			this.setRequestOnGoing(false);
			return;
		}
	
	    
	    this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int resource_size = _resource.size();
				
				
				
				// A short page means the feed has no older content, so ollGetView stops asking for
				// more.
				if (resource_size < _initialObjectCount) {
					AbstractFeedArrayAdapter.this.endReached = true;
				}
				
				
				
				
				// Get the current position of the first visible element		        
		        int index = AbstractFeedArrayAdapter.this.listView.getFirstVisiblePosition();
		        int newObjectsCount = 0;
				
				
				boolean foundNonDuplicateObject = false;
				
				//
				// Add all the objects in order and compute the new object offset.
				// Duplicates received before the first non-duplicate object are skipped and counted in the offset,
				// ignored objects are never added and always counted in the offset.
				//
				for (T object : _resource) {
					int objectId = AbstractFeedArrayAdapter.this.getObjectId(object);
					boolean isDuplicateObject = AbstractFeedArrayAdapter.this.isDuplicateObject(object);
					boolean isIgnoredObject = AbstractFeedArrayAdapter.this.isIgnoredObject(object);
					
					
					// Ignored objects always count toward the offset, so later requests skip past
					// them on the server.
					if (isIgnoredObject) {
						AbstractFeedArrayAdapter.this.objectsOffset++;
					}
					else if (!foundNonDuplicateObject) {
						if (!isDuplicateObject) {
							foundNonDuplicateObject = true;
						}
						else {
							AbstractFeedArrayAdapter.this.objectsOffset++;
							continue;
						}
					}
					
					// if duplicate object, we already have the object in list so we don't add it, if it is an ignored object we don't add it (it was actually added to the offset)
					if (isDuplicateObject == false && isIgnoredObject == false) {
						++newObjectsCount;
						AbstractFeedArrayAdapter.this.add(object);
						AbstractFeedArrayAdapter.this.objectsIdSet.add(objectId);
					}
				}
				
				
				
					
					
				// Update the list view
				AbstractFeedArrayAdapter.this.notifyDataSetChanged();
				AbstractFeedArrayAdapter.this.setSelectionAfterAdding(index, newObjectsCount);
			
				
				// Check if we don't need to update more
				AbstractFeedArrayAdapter.this.setRequestOnGoing(false);
				
				// A page made only of duplicates or ignored objects adds nothing new, so the next
				// page is fetched at once. Otherwise the user would have no last row to reach, and
				// loading would stop.
				if (!foundNonDuplicateObject && !AbstractFeedArrayAdapter.this.endReached) {
					AbstractFeedArrayAdapter.this.refreshOlder();
				}
			}
		});
	}

	
		
	/**
	 * Refresh older elements
     */
	private void refreshOlder() {
		this.setRequestOnGoing(true);
		
		// Positions requested are 1-based, and skipped objects shift the server-side index past
		// what the adapter holds. Example: 20 items shown and 3 skipped gives start 24.
		int start = 1 + this.getCount() + this.getObjectsOffset();	
		
		this.refreshQuery(start, start+this.getListRefreshOlderItemCount() - 1, null, null);
	}
	
	
	
	
	
	/**
	 * Set the view visibility to the given value (does it on the UI thread)
	 */
	private void setFooterViewVisible(@Nullable final View _view, final boolean _visible) {
		if (_view == null) {
			return;
		}
		
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ViewGroup.LayoutParams p = _view.getLayoutParams();
				if (p != null) {
					// A hidden footer is collapsed to 1 pixel and made invisible rather than GONE,
					// which keeps the wrapper row in the ListView.
					p.height = _visible ? ViewGroup.LayoutParams.WRAP_CONTENT : 1;
					_view.setLayoutParams(p);
				}
				_view.setVisibility(_visible ? View.VISIBLE : View.INVISIBLE);
			}
		});
	}
	
	
	
	/**
	 * Set the current status of the request to the server.
	 * If requestOnGoing is set to true, a waitView (a spinner currently) will be made visible
	 * 
	 * Method running on the UI thread
	 */
	private void setRequestOnGoing(final boolean _requestOnGoing) {
		this.requestOnGoing = _requestOnGoing;
		
		if (this.listWaitView == null) {
			return;
		}
		
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (AbstractFeedArrayAdapter.this.listWaitView == null) {
					return;
				}
				
				ViewGroup.LayoutParams p = _requestOnGoing ? AbstractFeedArrayAdapter.this.listWaitView.getLayoutParams() : AbstractFeedArrayAdapter.this.listWaitView.getLayoutParams();
				p.height = _requestOnGoing ? AbstractFeedArrayAdapter.this.listWaitViewHeight : 1;
				AbstractFeedArrayAdapter.this.listWaitView.setLayoutParams(p);
			}
		});
	}
	
	
	
	
	
	//
	// Abstract and optional overridable methods
	//
	
	
	/**
	 * Method to create the view corresponding to the given object
	 */
	protected abstract View createView(int _position, T _object, ViewGroup _viewGroup, View _convertView);
	
	
	protected int getListRefreshMostRecentItemCount() {
		return DEFAULT_LIST_REFRESH_ITEM_COUNT;
	}
	
	
	
	protected int getListRefreshOlderItemCount() {
		return DEFAULT_LIST_REFRESH_ITEM_COUNT;
	}
	
	
	
	/**
	 * Optional hook called after adding elements to the list
	 * 
	 * @param _firstVisiblePosition - the first visible position of the list before addition
	 * @param _elementAdded - the number of elements added to the list
	 */
	protected void setSelectionAfterAdding(int _firstVisiblePosition, int _elementAdded) {
		// nothing by default
	}
	
	
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		this.listContentChanged();
	}
	
	
	
	
	protected void listContentChanged() {
		//optional overwrite
	}
	
	/**
	 * @return the id of the given object. The object should have an unique id in the backend
	 */
	protected abstract int getObjectId(T _object);
	

	/**
	 * The position (an int) of the waitview.
	 * Can be 0, meaning we don't want it. Negative meaning before the first element of the list, and positive meaning after the last element of the list.
	 * By default, the waitView is at the end of the list (i.e. 1)
	 */
	protected int getListWaitViewPosition() {
		return 1;
	}

	/**
	 * The view to display when the list is empty.
	 * This method can return null (the default implementation does) in which case no view is shown
	 */
	protected View getEmptyStateFooterView() {
		return null;
	}
	
	/**
	 * The view to display when the list failed to load 
	 * This method can return null (the default implementation does) in which case no view is shown
	 */
	protected View getLoadFailedStateFooterView() {
		return null;
	}
	
	
	
	
	//
	// Adding data methods (without querying backend)
	//
	
	
	
	/**
	 * Insert a new object at the given position, does not update the server
	 */
	public void insertAt(T _object, int _position) {
		this.insert(_object, _position);	
		this.notifyDataSetChanged();
	}
	

	/**
	 * Insert a new object at the start of the list, does not update the server
	 */
	public void insertAtStart(T object) {
		this.insertAtStartWithoutScrolling(object);
		
		//reset the scrolling to the position we wish
		Integer position = this.getPositionAfterClearRefresh();
		if (position != null) {
			this.listView.setSelection(position);
		}
		
	}
	
	
	/**
	 * This method does the same thing as insertAtStart but the list is not scrolled after adding the object
	 */
	public void insertAtStartWithoutScrolling(T _object) {
		this.insert(_object, 0);
		this.notifyDataSetChanged();
	}
	
	public void updateItemWithId(int _id) {
		this.setRequestOnGoing(true);
		this.refreshQuery(_id);
	}
	
	public void updateItem(@NonNull final T _object) {
		this.activity.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				
				int objectId = AbstractFeedArrayAdapter.this.getObjectId(_object);
				int objectsCount = AbstractFeedArrayAdapter.this.getCount();		
				
				for (int itemIndex = 0; itemIndex < objectsCount; itemIndex++) {
					T currentObject = AbstractFeedArrayAdapter.this.getItem(itemIndex);
					int currentObjectId = AbstractFeedArrayAdapter.this.getObjectId(currentObject);
					
					if (objectId == currentObjectId) {
						// replace object at index
						AbstractFeedArrayAdapter.this.remove(currentObject);
						AbstractFeedArrayAdapter.this.insert(_object, itemIndex);
						AbstractFeedArrayAdapter.this.notifyDataSetChanged();
						return;
					}
				}
			}
		});
	}
	
	
	/**
	 * Delete an object from the list
	 */
	@Override
	public void remove(T _object) {
		super.remove(_object);
		this.notifyDataSetChanged();
	}
	
	/**
	 * Delete an object with the given object id from the list
	 */
	public void removeItemWithId(int _objectId) {

		int objectsCount = this.getCount();
		
		for (int itemIndex = 0; itemIndex < objectsCount; itemIndex++) {
			T currentObject = this.getItem(itemIndex);
			int currentObjectId = this.getObjectId(currentObject);
			
			if (_objectId == currentObjectId) {
				// remove object at index
				this.remove(currentObject);
				this.notifyDataSetChanged();
				return;
			}
		}
	}
	
	
	/**
	 * Get the number of received objects that were not added to the list (skipped duplicates and ignored objects)
	 */
	protected int getObjectsOffset() {
		return this.objectsOffset;
	}
	
	
	/**
	 * Method returning the position of the list after clearing refresh
	 */
	@Nullable
	protected Integer getPositionAfterClearRefresh() {
		return 0;
	}
	
	
	
	
	protected boolean isDuplicateObject(T _object) {
		int objectId = this.getObjectId(_object);
		return this.objectsIdSet.contains(objectId);
	}
	
	
	protected boolean isIgnoredObject(T _object) {
		return false;
	}
	

	
	
	/**
	 * Refresh the list with the most recent element. Also deletes all the old elements
	 */
	public void refreshMostRecent() {
		this.refreshMostRecent(null);
	}
	

	
	/**
	 * Refresh the list with the most recent element. Also deletes all the old elements
	 */
	public void refreshMostRecent(final Runnable _postRefreshRunnable) {
		this.setRequestOnGoing(true);
		
		this.setFooterViewVisible(this.loadFailedStateFooterView, false);
		this.setFooterViewVisible(this.emptyStateFooterView, false);
		
		
		this.refreshQuery(
				
				1,
				this.getListRefreshMostRecentItemCount(),
				
				
				// pre runnable
				this.latestRefreshPreRunnable = new Runnable() {
					public void run() {
						AbstractFeedArrayAdapter.this.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AbstractFeedArrayAdapter.this.clear();
								AbstractFeedArrayAdapter.this.objectsIdSet.clear();
								// Resetting the offset and endReached lets paging restart from the
								// newest item.
								AbstractFeedArrayAdapter.this.objectsOffset = 0;
								AbstractFeedArrayAdapter.this.endReached = false;
							}
						});
					}
				},
				
				// postRunnable
				new Runnable() {
					public void run() {
						AbstractFeedArrayAdapter.this.activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								AbstractFeedArrayAdapter.this.onRefreshComplete();
								Integer position = AbstractFeedArrayAdapter.this.getPositionAfterClearRefresh();
								if (position != null) {
									AbstractFeedArrayAdapter.this.listView.setSelection(position);
								}
							}
						});
						
						if (_postRefreshRunnable != null) {
							_postRefreshRunnable.run();
						}
					}
				}
				);		
	}
	
	
	
	/**
	 * Query the content of the list between the given indexes and call queryResult with the result
	 * @param _start - the index of the first requested item
	 * @param _end - the index of the last requested item
	 * @param _preRunnable - the runnable to call before refreshing the content of the feed
	 * @param _postRunnable - the runnable to call after refreshing the content of the feed
	 */
	protected abstract void refreshQuery(int _start, int _end, Runnable _preRunnable, Runnable _postRunnable);

	/**
	 * Refresh the content of one of the item. By default no item is fetched
	 * @param _itemId - the id of the item to refresh
	 */
	protected void refreshQuery(int _itemId) {
		// By default no item is fetched, so a refresh by id only clears the request-ongoing state.
		this.queryResult(_itemId, null);
	}


	
	
	@Override
	@NonNull
	public View ollGetView(final int _position, View _convertView, ViewGroup _viewGroup) {
		
		// Binding the last row is the trigger for paging. The requestOnGoing check keeps one
		// scroll from sending several overlapping requests.
		if (!this.endReached && this.getCount() - 1 == _position && !this.requestOnGoing) {
			// start loading older elements as we reached the last element of the list
			this.refreshOlder();		
		}
		
		
		return this.createView(_position, this.getItem(_position), _viewGroup, _convertView);
	}
	
	
	
	/**
	 * Implementation of queryResult(int _start, int _end, Runnable preRunnable, Runnable postRunnable, List<T> resultList)
	 * sending null as resource
	 */
	protected void queryResult(int _start, int _end, Runnable preRunnable, Runnable postRunnable) {
		this.queryResult(_start, _end, preRunnable, postRunnable, (List<T>)null);
	}
	
	/**
	 * Query the given list, call queryResult(int _start, int _end, Runnable preRunnable, Runnable postRunnable, List<T> resultList)
	 */
	protected void queryResult(int _start, int _end, Runnable preRunnable, Runnable postRunnable, ListableResource _resource) {
		if (_resource == null) {
			this.queryResult(_start, _end, preRunnable, postRunnable);
		}
		else {
			List<T> resultList;
			// Any failure while reading the resource is treated like a failed query, which shows
			// the failure footer.
			try {
				resultList = _resource.getList();
			}
			catch (Throwable e) {
				e.printStackTrace();
				resultList = null;
			}
			this.queryResult(_start, _end, preRunnable, postRunnable, resultList);
		}
	}
	
	/**
	 * Method used to handle a new received list: runs the pre runnable, adds the new elements and runs the post runnable
	 */
	protected void queryResult(int _start, int _end, Runnable preRunnable, Runnable postRunnable, List<T> resultList) {
		
		// the answer to a refresh that a newer one replaced is left out: it would clear the newer one's list (a comment just sent)
		final boolean replaced = preRunnable != null && preRunnable != this.latestRefreshPreRunnable;
		
		if (preRunnable != null && !replaced) {
			preRunnable.run();
		}
		
		
		// handle results
		if (!replaced) {
			queryResult(resultList, _end - _start + 1);
		}
		
		if (postRunnable != null) {
			postRunnable.run();
		}
		
		
		this.listContentChanged();
	}
	
	
	
	
	/**
	 * Replace the item with the given id by the given resource
	 *  
	 * @param _itemId - the id of the item to replace
	 * @param _resource - the new item, null if the query failed
	 */
	protected final void queryResult(final int _itemId, final T _resource) {
		
		if (_resource == null) {
			this.setRequestOnGoing(false);
			return;
		}
		
		
		this.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				int objectsCount = AbstractFeedArrayAdapter.this.getCount();
				
				for (int itemIndex = 0; itemIndex < objectsCount; itemIndex++) {
					T currentObject = AbstractFeedArrayAdapter.this.getItem(itemIndex);
					int currentObjectId = AbstractFeedArrayAdapter.this.getObjectId(currentObject);
					
					if (_itemId == currentObjectId) {
						// replace object at index
						AbstractFeedArrayAdapter.this.remove(currentObject);
						AbstractFeedArrayAdapter.this.insert(_resource, itemIndex);
						AbstractFeedArrayAdapter.this.notifyDataSetChanged();
						break;
					}
				}
				
				AbstractFeedArrayAdapter.this.setRequestOnGoing(false);
			}
		});
	}
	
	
	


	/**
	 * Create and return a footer view with the given information
	 */
	protected final View createFooterViewForRefreshAction(@NonNull final Activity activity, @NonNull String message) {
		
		return createFooterView(activity, null, null, message, new OLLAOnClickListener(AnalyticsHandler.getPullDownToRefreshAppAction()) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				AbstractFeedArrayAdapter.this.refreshMostRecent();
			}
		});
	}
	
}
