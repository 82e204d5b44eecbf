/*
 * A sliding tab layout whose constructor switches its tabs to the underlined custom tab layout,
 * naming that layout's title view, and sets a white selected indicator.
 */
package com.jalladex.view.uicomponents.tabview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.oohlalamobiledsu.R;

public class RESlidingTabLayout extends SlidingTabLayout {

    public RESlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupTabs();
    }

    private void setupTabs() {
        setCustomTabView(R.layout.component_tab_underlined_layout_pager, R.id.component_tab_underlined_layout_title);
        setSelectedIndicatorColors(Color.WHITE);
    }
}
