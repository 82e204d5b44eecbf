/*
 * Wraps the drag-and-drop list widget so that it adds a scroll-analytics hook, hides the keyboard
 * when a touch comes in, and uses an adapter that also creates the floating drag view. After
 * construction, setupRecyclerView configures the inner RecyclerView as a vertical list. That
 * RecyclerView's scroll callbacks are fanned out to the listeners held in scrollListeners.
 * setAdapter(DragAdapter) pairs the adapter's layout with a matching drag item.
 */
package com.jalladex.view.uicomponents;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oohlalamobiledsu.R;
import com.woxthebox.draglistview.DragItem;
import com.woxthebox.draglistview.DragItemAdapter;
import com.woxthebox.draglistview.DragListView;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.utils.ListenerList;
import com.dravizo.utils.Utils;
import app.core.ui.ViewUtils;

public class READragListView extends DragListView {
	private final ListenerList<RecyclerView.OnScrollListener> scrollListeners = new ListenerList<>();
	
	public READragListView(Context context, AttributeSet attrs){
		super(context, attrs);
	}
	
	private void dispatchScrollStateChanged(RecyclerView recyclerView, int newState){
		for(RecyclerView.OnScrollListener l: scrollListeners.getListeners()){
			l.onScrollStateChanged(recyclerView, newState);
		}
	}
	
	private void dispatchScrolled(RecyclerView recyclerView, int dx, int dy){
		for(RecyclerView.OnScrollListener l: scrollListeners.getListeners()){
			l.onScrolled(recyclerView, dx, dy);
		}
	}
	
	/**
	 * Overridden only to mark the two-argument form deprecated for callers, who should pass a
	 * DragAdapter to the one-argument setAdapter instead.
	 */
	@Deprecated @SuppressWarnings("deprecation")
	@Override public void setAdapter(DragItemAdapter adapter, boolean hasFixedItemSize){
		super.setAdapter(adapter, hasFixedItemSize);
	}
	
	public void setupRecyclerView(){
		final RecyclerView recyclerView = getRecyclerView();
		recyclerView.setId(R.id.drag_listview_internal_view);
		recyclerView.setVerticalScrollBarEnabled(true);
		setLayoutManager(new LinearLayoutManager(getContext()));
		setCanDragHorizontally(false);
		
		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener(){
			// Set on the first DRAGGING state of a gesture and cleared at IDLE, so a drag followed
			// by a fling reports a single scroll.
			private Integer scrollStartPosition = null;
			
			@Override public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState){
				if(newState == RecyclerView.SCROLL_STATE_DRAGGING){
					if(scrollStartPosition == null){
						scrollStartPosition = ViewUtils.getScrollPosition(recyclerView);
					}
				}else if(newState == RecyclerView.SCROLL_STATE_IDLE && scrollStartPosition != null){
					Integer scrollEndPosition = ViewUtils.getScrollPosition(recyclerView);
					if(scrollEndPosition != null && !Utils.isObjectsEqual(scrollEndPosition, scrollStartPosition)){ // report the distance scrolled
						// The difference of the two positions given by
						// ViewUtils.getScrollPosition, so starting at 3 and ending at 10 records
						// 7.
						int direction = scrollEndPosition - scrollStartPosition;
						AnalyticsHandler.recordNewAppEvent(READragListView.this, AnalyticsHandler.getScrollAppAction(), direction);
					}
					
					scrollStartPosition = null;
				}
				
				// Registered listeners receive every state change, whether or not an analytics
				// event was recorded.
				dispatchScrollStateChanged(recyclerView, newState);
			}
			
			@Override public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy){
				dispatchScrolled(recyclerView, dx, dy);
			}
		});
	}
	
	@Override public boolean onInterceptTouchEvent(MotionEvent event){
		// Every touch the list inspects, including ones it passes on to its children, first
		// dismisses the soft keyboard.
		ViewUtils.hideKeyboard(getContext(), this);
		
		return super.onInterceptTouchEvent(event);
	}
	
	public void setAdapter(@NonNull DragAdapter adapter){
		// Installs the custom drag item before handing the adapter on, with hasFixedItemSize set
		// to false.
		setCustomDragItem(adapter.createDragItem(getContext()));
		setAdapter(adapter, false);
	}
	
	public static abstract class DragAdapter<T, VH extends BaseViewHolder> extends DragItemAdapter<T, VH>{
		
		/**
		 * The drag view is inflated from the same layout as the rows, and subclasses can adjust it
		 * in onDragViewBound once the library has bound it.
		 */
		DragItem createDragItem(@NonNull Context context){
			return new DragItem(context, getLayoutResId())
			{
				@Override public void onBindDragView(View clickedView, View dragView){
					super.onBindDragView(clickedView, dragView);
					onDragViewBound(clickedView, dragView);
				}
			};
		}
		
		@NonNull
		protected abstract VH createViewHolder(@NonNull View v);
		
		@LayoutRes
		protected abstract int getLayoutResId();
		
		@IdRes
		protected abstract int getGrabHandleId();
		
		@Override
		@NonNull
		public final VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			// Inflates with the parent for layout params but does not attach, as RecyclerView
			// requires, then delegates to the subclass.
			final View v = ViewUtils.getLayoutInflater(parent.getContext()).inflate(getLayoutResId(), parent, false);
			return createViewHolder(v);
		}
		
		protected abstract void onDragViewBound(View clickedView, View dragView);
	}
	
	public static abstract class BaseViewHolder extends DragItemAdapter.ViewHolder{
		protected BaseViewHolder(View itemView, @NonNull DragAdapter adapter){
			// Takes its grab-handle view id from the adapter, so each row's handle matches what
			// the adapter declares.
			super(itemView, adapter.getGrabHandleId(), false);
		}
	}
}
