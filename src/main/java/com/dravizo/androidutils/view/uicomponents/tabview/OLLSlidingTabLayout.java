/*
 * A sliding tab layout whose tabs are inflated from the underlined tab layout and use a white
 * selection indicator; every constructor applies this setup. setTabCounter and setTabText change a
 * single tab, found by its index among mTabStrip's children, through the given activity's
 * runOnUiThread. This lets them be called from any thread.
 */
package com.dravizo.androidutils.view.uicomponents.tabview;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.R;

public class OLLSlidingTabLayout extends SlidingTabLayout {

    public OLLSlidingTabLayout(Context context) {
        super(context);
        
        this.initUI();
    }

    public OLLSlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        this.initUI();
    }

    public OLLSlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        this.initUI();
    }
    
    /**
     * Initialize the UI
     */
    private void initUI(){
    	this.setCustomTabView(R.layout.component_tab_underlined_layout_pager, R.id.component_tab_underlined_layout_title);
    	this.setSelectedIndicatorColors(Color.WHITE);
    }
    
    /**
     * Updated the counter in the UI
     * @param _counterValue - (Integer)the counter value.
     */
    public void setTabCounter(final Activity _activity, final int _tabIndex, final int _counterValue){
    	_activity.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// _tabIndex must name an existing tab; otherwise getChildAt returns null and the
				// findViewById call throws.
				View v = mTabStrip.getChildAt(_tabIndex);
				
				View title = v.findViewById(R.id.component_tab_underlined_layout_title);
				int dp_left = (int) AndroidUtils.dipToPixels(_activity, 16);
				
				// With no positive counter the title keeps a symmetric 16dp padding; a positive
				// counter widens only the right padding, to 32dp.
				if(_counterValue <= 0){
					title.setPadding(dp_left, 0, dp_left, 0);
				}
				else{
					title.setPadding(dp_left, 0, (int) AndroidUtils.dipToPixels(_activity, 32), 0); // 32dp
				}
				
				TextView tv = (TextView) v.findViewById(R.id.component_tab_underlined_layout_counter);

				AndroidUtils.updateTextViewWith2DigitsCounter(tv, _counterValue);
			}
    	});
	}
    
    /**
     * Update the text of the tab.
     * @param activity
     * @param _tabIndex - (Integer) the index of the tab.
     * @param _text - (String) The new text.
     */
    public void setTabText(Activity activity, final int _tabIndex, final String _text){
    	activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
	    		View v = mTabStrip.getChildAt(_tabIndex);
	    		TextView tv = (TextView) v.findViewById(R.id.component_tab_underlined_layout_title);
				tv.setText(_text);
			}
		});
    }

}
