package com.dravizo.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.drawables.OLLRFBGDrawable;
import com.dravizo.androidutils.view.uicomponents.ViewWithFlatScaledBackground;

/**
 * Bottom navigation tab whose icon swaps between active and inactive drawables and is tinted gray
 * when unselected or with the branding color when selected.
 */
public class MainViewBottomTab extends FrameLayout {
	
	private ViewWithFlatScaledBackground tabIconView;
	private TextView counterTextView;
	private View progressBar;
	
	private boolean currentlySelectedState = false;
	
	@Nullable private Drawable activeBackgroundDrawable = null;
	@Nullable private Drawable inactiveBackgroundDrawable = null;

	public MainViewBottomTab(Context context) {
		super(context);
		this.init(context, null /* attrs */);
	}
	
    public MainViewBottomTab(Context context, AttributeSet attrs) {
    	super(context, attrs);
    	this.init(context, attrs);
    }
    
    public MainViewBottomTab(Context context, AttributeSet attrs, int defStyle) {
    	super(context, attrs, defStyle);
    	this.init(context, attrs);
    }
    
    /**
     * This method load custom attributes
     * from an attrs xml resource file
     */
    private void init(Context context, AttributeSet attrs) {
    	// Passing null attrs from the one-argument constructor yields an array with no values, so
    	// both resource ids stay 0.
    	TypedArray a = context.getTheme().obtainStyledAttributes(
    			attrs,
                R.styleable.MainViewBottomTab,
                0, 0);
    	
    	int activeRes = 0;
    	int inactiveRes = 0;
        try {
            // attribute index 0: active drawable, index 1: inactive drawable
            activeRes = a.getResourceId(R.styleable.MainViewBottomTab_mainViewBottomTabActiveIcon, 0);
            inactiveRes = a.getResourceId(R.styleable.MainViewBottomTab_mainViewBottomTabInactiveIcon, 0);
        }
        finally {
        	// release the TypedArray so that it can be reused
            a.recycle();
        }
        
        // inflate content view
        AndroidUtils.getLayoutInflaterFromContext(getContext()).inflate(R.layout.component_main_view_tab, this, true);
        
        this.tabIconView = (ViewWithFlatScaledBackground) findViewById(R.id.main_view_bottom_tab_icon);
        this.counterTextView = (TextView) findViewById(R.id.main_view_bottom_tab_counter_textview);
        this.progressBar = findViewById(R.id.main_view_bottom_tab_progressbar);
        
        // Id 0 means the attribute was not set; setTabStateIcons skips ids that are not positive,
        // leaving that drawable null.
        this.setTabStateIcons(activeRes, inactiveRes);
        
        OLLRFBGDrawable.createSquareLightBgNoBorder(this);
        
        this.refreshBrandingColor();
    }
    
    /**
     * get inner counter TextView
     * 
     * @return counter textview
     */
    public TextView getCounterTextView() {
    	return this.counterTextView;
    }
    
    /**
     * refresh branding color
     */
    public void refreshBrandingColor() {
    	// Reapplies the current selection so the tint picks up a changed branding color.
    	this.setSelectedRendering(this.currentlySelectedState);
    }
    
    /**
     * Shows the unread count on the tab (hidden when 0), on the UI thread
     */
    public void updateUnreadCount(@NonNull Activity activity, final int unreadCount) {
    	activity.runOnUiThread(new Runnable() {
    		@Override
    		public void run() {
    			AndroidUtils.updateTextViewWith2DigitsCounter(MainViewBottomTab.this.counterTextView, unreadCount);
    		}
    	});
    }
    
    /**
     * changes visibility of progress bar
     * 
     * @param _visible
     */
    public void setProgressBarVisible(boolean _visible) {
    	this.progressBar.setVisibility(_visible ? View.VISIBLE : View.GONE);
    }

    /**
     * @param _isSelected
     */
    public void setSelectedRendering(final boolean _isSelected) {
    	
		// If the user is in the selected page, we set the corresponding icon for the current tab.
		AndroidUtils.setBackgroundDrawable(
				this.tabIconView, 
				_isSelected ? 
						this.activeBackgroundDrawable
						: this.inactiveBackgroundDrawable);
		
    	// apply background color
    	int brandingColor = AppBranding.getBrandingColorForUIControl(this.getContext());
    	
    	int color = _isSelected ? brandingColor : AndroidUtils.getColor(this.getContext(), R.color.gray);
    	this.tabIconView.setPaintColor(color);
        // The pressed color is always the branding color, whether the tab is selected or not.
        this.tabIconView.setPaintPressedColor(brandingColor);
		
		this.currentlySelectedState  = _isSelected;
	}
    
    /**
     * this function sets the tab state icons
     * 
     * @param _activeIconRes resource id
     * @param _inactiveIconRes resource id
     */
	public void setTabStateIcons(int _activeIconRes, int _inactiveIconRes) {
		if(_activeIconRes > 0) {
			// Setting the background is the way to obtain the drawable; after both calls the
			// inactive icon is left as the current background until setSelectedRendering runs.
			this.tabIconView.setBackgroundResource(_activeIconRes);
			this.activeBackgroundDrawable = this.tabIconView.getBackground();
		}
		if(_inactiveIconRes > 0) {
			this.tabIconView.setBackgroundResource(_inactiveIconRes);
			this.inactiveBackgroundDrawable = this.tabIconView.getBackground();
		}
	}
}
