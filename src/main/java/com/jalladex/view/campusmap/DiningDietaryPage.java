/*
 * Shows a dining location's dietary information as a sub-page: the constructor keeps the given
 * text, and once the layout is inflated, initComponents puts it into the page's single text view.
 * The title and analytics context are fixed constants.
 */
package com.jalladex.view.campusmap;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

class DiningDietaryPage extends SubPage {
    
    /**
     * Held until initComponents, because the view does not exist yet when the page is constructed.
     */
    private final String text;
    
    DiningDietaryPage(final MainViewManager parent, @NonNull final String text) {
        super(parent);
        this.text = text;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.location_dietary;
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.DINING_DIETARY;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_dining_dietary;
    }
    
    @Override
    public void initComponents(final View v) {
        final TextView contentText = v.findViewById(R.id.subpage_dining_dietary_text);
        contentText.setText(text);
    }
}
