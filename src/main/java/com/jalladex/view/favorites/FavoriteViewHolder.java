/*
 * Looks up every subview of the favorite row layout once, so the adapter can switch between the
 * header and favorite sections and set their contents without searching again. The row itself is
 * neither clickable nor long-clickable but stays focusable, so screen readers can land on it while
 * taps go to its inner buttons.
 */
package com.jalladex.view.favorites;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.jalladex.view.uicomponents.READragListView;

class FavoriteViewHolder extends READragListView.BaseViewHolder {
	
	/**
	 * Header section: shown for header items and hidden for favorites.
	 */
	final View             titleContainer;
	final TextView         titleText;
	final TextView         titleHintText;
	final TextView         titleActionButton;
	/**
	 * Favorite section holding the image, title, star, move buttons and handle.
	 */
	final View             bodyContainer;
	final WebRoundImageView bodyImage;
	final TextView         bodyText;
	final View             starContainer;
	final ImageView        starImage;
	/**
	 * Holds the previous and next move buttons, shown only for draggable rows while accessibility
	 * is on.
	 */
	final View             accessibilityContainer;
	final View             accessibilityToPrevious;
	final View             accessibilityToNext;
	
	/**
	 * Uses the same id the adapter returns as its grab handle, so dragging starts from this view.
	 */
	final View dragHandle;
	
	FavoriteViewHolder(View itemView, @NonNull READragListView.DragAdapter dragItemAdapter) {
		super(itemView, dragItemAdapter);
		itemView.setClickable(false);
		itemView.setLongClickable(false);
		itemView.setFocusable(true);
		
		titleContainer     = itemView.findViewById(R.id.component_favorite_list_item_title);
		titleText          = (TextView) itemView.findViewById(R.id.component_favorite_list_item_title_text);
		titleHintText      = (TextView) itemView.findViewById(R.id.component_favorite_list_item_title_hint_text);
		titleActionButton  = (TextView) itemView.findViewById(R.id.component_favorite_list_item_title_action_button);
		bodyContainer      = itemView.findViewById(R.id.component_favorite_list_item_body);
		bodyImage          = (WebRoundImageView) itemView.findViewById(R.id.component_favorite_list_item_body_image);
		bodyText           = (TextView) itemView.findViewById(R.id.component_favorite_list_item_body_text);
		starContainer = itemView.findViewById(R.id.component_favorite_list_item_body_star_container);
		starImage     = (ImageView) itemView.findViewById(R.id.component_favorite_list_item_body_star);
		accessibilityContainer  = itemView.findViewById(R.id.component_favorite_list_item_body_accessibility_container);
		accessibilityToPrevious = itemView.findViewById(R.id.component_favorite_list_item_body_accessibility_to_previous);
		accessibilityToNext     = itemView.findViewById(R.id.component_favorite_list_item_body_accessibility_to_next);
		
		dragHandle = itemView.findViewById(R.id.component_favorite_list_item_body_handle);
	}
	
}
