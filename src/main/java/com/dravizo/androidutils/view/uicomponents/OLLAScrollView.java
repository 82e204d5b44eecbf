package com.dravizo.androidutils.view.uicomponents;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;

/**
 * Subclass to implement Analytics recording for user initiated scroll
 *
 */
@SuppressLint("ClickableViewAccessibility")
public class OLLAScrollView extends ScrollView {
	
    private static final int DELAY_MILLIS = 100;

    // Boolean that disables scrolling in both directions
    private boolean scrollingDisabled = false;
    
    // Internal
    private boolean flinging = false, touching = false, pendingChanges = false;
    private int flingCheckScrollY = 0;
    private Runnable scrollChecker = null;
    private int lastScrollY = 0;
    
    // Scroll change listener
    private ViewTreeObserver.OnScrollChangedListener onScrollChangedListener;

    // ------------------------------------
    // Constructors
    // ------------------------------------
    
    /**
     * Basic constructor
     * @param context the context
     */
    public OLLAScrollView(final Context context) {
        super(context);
        this.init();
    }

    /**
     * Basic constructor
     * @param context the context
     * @param attrs
     */
    public OLLAScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        this.init();
    }

    /**
     * Basic constructor
     * @param context the context
     * @param attrs
     * @param defStyle
     */
    public OLLAScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        this.init();
    }

    private void init() {
        this.scrollChecker = new Runnable() {
            @Override
            public void run() {
                final int newScrollY = OLLAScrollView.this.getScrollY();
                // Fling is considered over once the scroll position has not changed within
                // DELAY_MILLIS.
                if (OLLAScrollView.this.flingCheckScrollY - newScrollY == 0) {  // has stopped
                    OLLAScrollView.this.flinging = false;
                    OLLAScrollView.this.removeCallbacks(OLLAScrollView.this.scrollChecker);
                    OLLAScrollView.this.postCheckForScrollChange();
                } else {  // has not stopped yet, so check again soon
                    // Position is stored before rescheduling so the next run compares against it.
                    OLLAScrollView.this.flingCheckScrollY = OLLAScrollView.this.getScrollY();
                    OLLAScrollView.this.postDelayed(OLLAScrollView.this.scrollChecker, DELAY_MILLIS);
                }
            }
        };
    }

    private void checkForScrollChange() {
    	
    	// Scroll change listener
        if(this.onScrollChangedListener != null){
        	this.onScrollChangedListener.onScrollChanged();
        }
        
        // If the user has stopped flinging and stopped touching the scroll view with a final position different than its initial position, then we record the scroll event.
        if (!this.flinging && !this.touching && this.pendingChanges) {
            this.pendingChanges = false;
            
            int old = this.lastScrollY;
            this.lastScrollY = this.getScrollY();
            // Positive diff means scrolled down, negative up, measured from the last recorded
            // position.
            int diff = this.lastScrollY - old;
            
            if(diff == 0){
            	return;
            }
            
            // record change
            AnalyticsHandler.recordNewAppEvent(this, AnalyticsHandler.getScrollAppAction(), diff);
        }
    }

    private void postCheckForScrollChange() {
        // post a runnable to check the scroll position.
        this.post(new Runnable(){

			@Override
			public void run() {
				OLLAScrollView.this.checkForScrollChange();
			}
        });
    }

    @Override
    public void fling(final int velocityY) {
        super.fling(velocityY);
        this.post(this.scrollChecker);
        // The checker is posted to the queue, so flinging is already true when it first runs.
        this.flinging = true;
    }
    
    private void handleTouchEvent(MotionEvent ev){
    	if(ev.getAction() == MotionEvent.ACTION_DOWN){
    		
    		this.touching = true;
    		this.pendingChanges = true;
    		
    	} else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
    		
    		this.touching = false;
    		this.postCheckForScrollChange();
    	}
    }
    
    @Override
    public boolean onInterceptTouchEvent(final MotionEvent ev) {
        // Touch events are not tracked while disabled, so no scroll event is recorded for them.
        if(this.scrollingDisabled){
	    	//returning false will also remove this view of the onInterceptTouch chain 
			return false;
		}
        this.handleTouchEvent(ev);
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    protected void onScrollChanged(final int x, final int y, final int oldX, final int oldY) {
    	super.onScrollChanged(x, y, oldX, oldY);
        this.postCheckForScrollChange();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent ev) {
        // Don't do anything with touches if scrolling is disabled.
        if(this.scrollingDisabled){
        	//returning false will also remove this view of the onTouch chain. It won't scroll in any kind.
			return false;
		}
        this.handleTouchEvent(ev);
        return super.onTouchEvent(ev);
    }
    
    
    //---------------------------
    // Setters
    //---------------------------

	/**
	 * @param scrollingDisabled true to disable scrolling
	 */
	public void setScrollingDisabled(boolean scrollingDisabled) {
		this.scrollingDisabled = scrollingDisabled;
	}

	public void setOnScrollChangedListener(ViewTreeObserver.OnScrollChangedListener onScrollChangedListener){
		this.onScrollChangedListener = onScrollChangedListener;
	}
}
