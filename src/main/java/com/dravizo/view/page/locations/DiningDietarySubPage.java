/*
 * Shows a block of dietary text on its own sub-page: the string given to the constructor is kept
 * and written into the layout's text view by initComponents, and the page reports a fixed title
 * and analytics context.
 */
package com.dravizo.view.page.locations;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;

class DiningDietarySubPage extends AbstractSubPage{

	private final String content;
	
	
	DiningDietarySubPage(MainView mainView, @NonNull String content) {
		super(mainView);
		
		this.content = content;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_dining_dietary;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.location_dietary;
	}

	@Override
	public void initComponents(View view) {
		TextView dietaryTV = (TextView) view.findViewById(R.id.subpage_dining_dietary_text);
		// The stored text reaches the screen only when initComponents is called; building the page
		// alone shows nothing.
		dietaryTV.setText(this.content);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.DINING_DIETARY;
	}

}
