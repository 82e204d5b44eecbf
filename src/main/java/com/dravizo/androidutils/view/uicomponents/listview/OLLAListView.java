package com.dravizo.androidutils.view.uicomponents.listview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.utils.EventFireer;

/**
 * An extends of ListView with some improvements
 *
 */
public class OLLAListView extends ListView{

	//last time (system time) a scroll was started
	private long lastScrollStartTime = 0;

	//listener events
	private final EventFireer<OnScrollListener> onScrollFireer = new EventFireer<>();


	public OLLAListView(Context context){
		super(context);
		this.init();
	}

	public OLLAListView(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}

	public OLLAListView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}


	private void fireOnScrollEvent(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
		for(OnScrollListener l : this.onScrollFireer.getListeners()){
			l.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}
	}

	private void fireOnScrollStateChanged(AbsListView view, int scrollState){
		for(OnScrollListener l : this.onScrollFireer.getListeners()){
			l.onScrollStateChanged(view, scrollState);
		}
	}


	/**
	 * Initializer
	 */
	private void init(){
		// The default selector highlight is removed; row feedback comes from backgrounds set
		// elsewhere.
		this.setSelector(android.R.color.transparent);

		//replace the divider with a light gray one if there is one
		if(this.getDivider() != null){
			// Only an existing divider is restyled; a list with no divider keeps none.
			ColorDrawable cd = new ColorDrawable(0xffdedede);
			this.setDivider(cd);
			this.setDividerHeight(1);
		}


		this.overrideOnScrollListener();
	}


	//Tracks and records the current state of the listview's onScroll and onScrollStateChanged events
	private void overrideOnScrollListener(){
		// The one real listener is installed on super, because this class's setOnScrollListener is
		// overridden to only log; callers attach through addOnScrollListener and are fanned out
		// from here.
		super.setOnScrollListener(new OnScrollListener(){
			// Position of the first visible row when a touch scroll began; null means no measured
			// scroll is in progress.
			private Integer lastScrollValue = null;
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
				//FORWARD TO LISTENERS
				fireOnScrollEvent(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				// Any non-idle state, including fling, refreshes the start time, so a fling after
				// a drag moves it forward.
				if(scrollState != SCROLL_STATE_IDLE){
					//Save the current scroll start time
					OLLAListView.this.lastScrollStartTime = System.currentTimeMillis();
				}
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
					// Set only on the first touch scroll, so a drag, fling and second drag before
					// idle are measured from the very first start.
					if(this.lastScrollValue == null){
						this.lastScrollValue = view.getFirstVisiblePosition();
					}
				}
				else if(scrollState == SCROLL_STATE_IDLE){
					if(this.lastScrollValue != null){
						//Scroll ended, measure the amount
						int curScrollValue = view.getFirstVisiblePosition();
						// A scroll that ends on the same first row is not recorded; e.g. starting
						// at row 3 and ending at row 10 records 7, and ending at row 1 records -2.
						if(curScrollValue != this.lastScrollValue){
							int difference = curScrollValue - this.lastScrollValue;
							AnalyticsHandler.recordNewAppEvent(OLLAListView.this, AnalyticsHandler.getScrollAppAction(), difference);
						}
						// Cleared on idle so the next touch scroll captures a fresh start
						// position.
						this.lastScrollValue = null;
					}
				}

				//FORWARD TO LISTENERS
				fireOnScrollStateChanged(view, scrollState);
			}
		});
	}

	/**
	 * Adds an onScroll event listener to this listview
	 * @param l
	 */
	public void addOnScrollListener(OnScrollListener l){
		this.onScrollFireer.addListener(l);
	}

	/**
	 * Removes an onScroll event listener to this listview
	 * @param l
	 */
	public void removeOnScrollListener(OnScrollListener l){
		this.onScrollFireer.removeListener(l);
	}

	/**
	 * The keyboard is hidden only on the switch to touch scrolling, not on flings or programmatic
	 * scrolls.
	 */
	public void addOnScrollListenerHidingSoftKeyboard(@NonNull final View _view){
		this.addOnScrollListener(new OnScrollListener(){

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount){
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState){
				// Hides soft keyboard when a scroll starts
				if(scrollState == SCROLL_STATE_TOUCH_SCROLL){
					AndroidUtils.hideSoftKeyboard(OLLAListView.this.getContext(), _view);
				}
			}
		});
	}


	@Override
	@Deprecated
	public void setOnScrollListener(OnScrollListener l){
		// Deliberately does not call super: replacing the internal listener would stop both
		// analytics and forwarding to added listeners.
		OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.MISC, "WARNING - Using OLLAListView.setOnScrollListener which doesn't do anything. Should be using OLLAListView.addOnScrollListener instead!", true);
	}


	@Override
	protected void dispatchDraw(Canvas canvas){
		// An IndexOutOfBoundsException while drawing children is printed and swallowed, so that
		// frame may draw incompletely instead of crashing.
		try{
			super.dispatchDraw(canvas);
		}
		catch(IndexOutOfBoundsException e){
			e.printStackTrace();
		}
	}

	/**
	 * Zero until the first non-idle scroll state; compared against System.currentTimeMillis
	 * values.
	 */
	public long getLastScrollStartTime(){
		return this.lastScrollStartTime;
	}

}
