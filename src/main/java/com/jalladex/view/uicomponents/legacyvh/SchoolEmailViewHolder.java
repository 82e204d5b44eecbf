/*
 * Shows one school email string in a rounded text view whose background marks whether it meets a
 * match restriction: green when it does, gray when it does not.
 */
package com.jalladex.view.uicomponents.legacyvh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.view.MainViewManager;

public class SchoolEmailViewHolder extends AbstractREViewHolder<String> {
	
	final         TextView displayTextView = rootView.findViewById(R.id.component_school_email_list_element_display_textview);
	
	SchoolEmailViewHolder(@NonNull MainViewManager mainViewManager, ViewGroup parent) {
		super(mainViewManager, parent);
	}
	
	/**
	 * Builds and binds the holder through the inherited factory, then applies the match
	 * background; if the factory yields no holder, null is returned and no background is set.
	 */
	public static View getViewHolderRootView(MainViewManager mainViewManager, ViewGroup parent, View convertView, String email, boolean emailMatchRestriction) {
		final SchoolEmailViewHolder viewHolder = getViewHolder(SchoolEmailViewHolder.class, mainViewManager, parent, convertView, email);
		if (viewHolder == null) {
			return null;
		}else {
			viewHolder.setMatching(emailMatchRestriction);
			return viewHolder.rootView;
		}
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_school_email_list_element_display;
	}
	
	/**
	 * Selects background_round_green for a match and background_round_gray otherwise, changing
	 * only the background of the text view.
	 */
	void setMatching(boolean match){
		( match ? displayTextView : displayTextView ).setBackgroundResource(match ? R.drawable.background_round_green : R.drawable.background_round_gray);
	}
	
	@Override
	protected void setViewHolderContent(String item) {
		
		displayTextView.setText(item);
	}
	
}
