package com.dravizo.view.uicomponents;

import android.content.Context;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.utils.EventFireer;
import com.dravizo.utils.Utils;
import com.woxthebox.draglistview.DragListView;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;

/**
 * Drag-and-reorder list that forwards scroll events to its own listeners and records scroll
 * distance, measured in items, to analytics.
 */
public class OLLADragListView extends DragListView {
	
	private final EventFireer<RecyclerView.OnScrollListener> onScrollFireer = new EventFireer<>();
	private void fireOnScrollStateChanged(RecyclerView recyclerView, int newState) {
		// Both fire methods go to every listener added through addOnScrollListener, not to
		// listeners added directly on the inner RecyclerView.
		for(RecyclerView.OnScrollListener l : this.onScrollFireer.getListeners()) l.onScrollStateChanged(recyclerView, newState);
	}
	private void fireOnScrolledEvent(RecyclerView recyclerView, int dx, int dy) {
		for(RecyclerView.OnScrollListener l : this.onScrollFireer.getListeners()) l.onScrolled(recyclerView, dx, dy);
	}
	
	public void addOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
		this.onScrollFireer.addListener(scrollListener);
	}
	
	public void removeOnScrollListener(RecyclerView.OnScrollListener scrollListener) {
		this.onScrollFireer.removeListener(scrollListener);
	}

	/**
	 * Abstract OLL drag item view holder
	 */
	public abstract static class AbstractOLLDragItemViewHolder extends DragItemAdapter.ViewHolder {
		/**
		 * Constructor
		 * @param itemView the item view
		 * @param adapter the adapter providing the drag handle view id
		 */
		protected AbstractOLLDragItemViewHolder(View itemView, @NonNull AbstractOLLDragViewItemAdapter<?, ?> adapter) {
			// The false argument is passed through to the library holder along with the adapter's
			// drag handle id.
			super(itemView, adapter.getDragItemHandleViewId(), false);
		}
	}
	
	/**
	 * Abstract OLL drag view adapter
	 */
	public abstract static class AbstractOLLDragViewItemAdapter<T, VH extends AbstractOLLDragItemViewHolder> extends DragItemAdapter<T, VH> {
		
		/**
		 * @param inflatedView the inflated view
		 * @return the view holder for the inflated view
		 */
		@NonNull
		protected abstract VH createViewHolderFromInflatedView(@NonNull View inflatedView);
		
		/**
		 * @return the view layout id
		 */
		@LayoutRes
		protected abstract int getLayoutId();
		
		/**
		 * Final so that every row comes from getLayoutId, the same layout that createDragItem uses
		 * for the dragged copy.
		 */
		@Override
		public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
			LayoutInflater inflater = AndroidUtils.getLayoutInflaterFromContext(parent.getContext());
			View inflatedView = inflater.inflate(this.getLayoutId(), parent, false);
			return this.createViewHolderFromInflatedView(inflatedView);
		}
		
		
		/**
		 * @return the drag view id
		 */
		@IdRes
		protected abstract int getDragItemHandleViewId();
		
		/**
		 * @param clickedView the clicked view
		 * @param dragView the drag view
		 */
		protected abstract void onBindDragView(View clickedView, View dragView);
		
		/**
		 * @param context the context to use
		 * @return the drag item b
		 */
		DragItem createDragItem(@NonNull Context context) {
			// The drag preview is inflated from the row layout, and subclasses fill it through
			// onBindDragView.
			return new DragItem(context, getLayoutId()) {
				@Override
				public void onBindDragView(View clickedView, View dragView) {
					super.onBindDragView(clickedView, dragView);
					AbstractOLLDragViewItemAdapter.this.onBindDragView(clickedView, dragView);
				}
			};
		}
		
	}
	
	/**
	 * Constructor
	 * @param context the context to use to create this view
	 */
	public OLLADragListView(Context context) {
		super(context);
	}
	
	/**
	 * Constructor
	 * @param context the context to use to create this view
	 * @param attrs the attributes for this view
	 */
	public OLLADragListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Constructor
	 * @param context the context to use to create this view
	 * @param attrs the attributes for this view
	 * @param defStyle the style for this view
	 */
	public OLLADragListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Initializes this view
	 */
	public void init() {
		// Must be called once after construction. Calling it again adds a second scroll listener,
		// and each event is then forwarded and recorded twice.
		this.getRecyclerView().setVerticalScrollBarEnabled(true);
		this.setLayoutManager(new LinearLayoutManager(this.getContext()));
		
		this.setCanDragHorizontally(false);
		
		
		this.getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
			
			// Holds the first visible position from the start of a drag, or null when no drag is
			// being tracked.
			private Integer lastScrollValue = null;
			
			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				if(newState == RecyclerView.SCROLL_STATE_DRAGGING) {
					// DRAGGING can be reported more than once in one gesture, and only the first
					// report sets the start position.
					if(this.lastScrollValue == null) {
						//start dragging (only do this when it hasn't been started already)
						this.lastScrollValue = getRecyclerViewFirstVisibleItemPosition(recyclerView);
					}
				} else if(newState == RecyclerView.SCROLL_STATE_IDLE && this.lastScrollValue != null) {
					//end the dragging
					
					Integer newScroll = getRecyclerViewFirstVisibleItemPosition(recyclerView);
					// No event is recorded when the position is unknown or unchanged. For example,
					// going from item 3 to item 8 records +5, and going back up records a negative
					// value.
					if(newScroll != null && !Utils.isObjectsEqual(newScroll, this.lastScrollValue)) {
						int scrollDiff = newScroll.intValue() - this.lastScrollValue.intValue();
						AnalyticsHandler.recordNewAppEvent(OLLADragListView.this, AnalyticsHandler.getScrollAppAction(), Integer.valueOf(scrollDiff));
					}
					
					// Reset on every idle after a drag, even when nothing was recorded, so the
					// next drag starts fresh.
					this.lastScrollValue = null;
				}
				
				
				// Listeners are notified after the analytics step, for every state and not just
				// drags.
				fireOnScrollStateChanged(recyclerView, newState);
			}
			
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				fireOnScrolledEvent(recyclerView, dx, dy);
			}
			
		});
	}
	
	@Nullable
	private static Integer getRecyclerViewFirstVisibleItemPosition(@Nullable RecyclerView recyclerView) {
		if(recyclerView == null) return null;
		RecyclerView.LayoutManager rvLayoutManager = recyclerView.getLayoutManager();
		if(rvLayoutManager == null) return null;
		// Positions are only known for LinearLayoutManager. Any other manager yields null, and no
		// analytics are recorded.
		if (!(rvLayoutManager instanceof LinearLayoutManager)) return null;
		LinearLayoutManager linearLayoutManager = (LinearLayoutManager) rvLayoutManager;
		
		return linearLayoutManager.findFirstVisibleItemPosition();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		//Whenever the user touches the list view, hides the soft keyboard
		AndroidUtils.hideSoftKeyboard(this.getContext(), this);
		// The keyboard is hidden on every intercepted touch, before the normal drag and scroll
		// handling.
		return super.onInterceptTouchEvent(ev);
	}
	
	
	
	/**
	 * {@inheritDoc}
	 * <br><br>
	 * <b>Note: use the more specific overloaded setAdapter method instead</b>
	 */
	@Deprecated
    @Override
    public void setAdapter(DragItemAdapter adapter, boolean disableReordering) {
        super.setAdapter(adapter, disableReordering);
    }
	
	/**
	 * Sets the adapter
	 * 
	 * @param adapter the adapter
	 */
	public void setAdapter(@NonNull AbstractOLLDragViewItemAdapter adapter) {
		// The custom drag item must be set before the adapter is attached, and reordering stays
		// enabled.
		this.setCustomDragItem(adapter.createDragItem(this.getContext()));
		this.setAdapter(adapter, false);
	}
	
	

}
