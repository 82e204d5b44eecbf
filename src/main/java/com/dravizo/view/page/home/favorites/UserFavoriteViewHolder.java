/*
 * Looks up, once per inflated row, each child view the adapter sets while binding. A row holds a
 * title part (section name, hint, action button) and a body part (image, text, star, drag handle),
 * and the adapter shows one of the two per item. The adapter is also handed to the drag base
 * holder.
 */
package com.dravizo.view.page.home.favorites;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.view.uicomponents.OLLADragListView;

public class UserFavoriteViewHolder extends OLLADragListView.AbstractOLLDragItemViewHolder {

    final View titleContainer;
    final TextView titleText, titleHintText, actionButton;
    final View bodyContainer;

    public final WebRoundImageView favoriteImage;
    public final TextView favoriteText;
    public final View starContainer;
    public final ImageView starImage;
    public final View handleView;
    
    
    
    public UserFavoriteViewHolder(View itemView, @NonNull OLLADragListView.AbstractOLLDragViewItemAdapter adapter) {
        super(itemView, adapter);

        this.titleContainer = itemView.findViewById(R.id.component_favorite_list_item_title);
        this.titleText = (TextView) itemView.findViewById(R.id.component_favorite_list_item_title_text);
        this.titleHintText = (TextView) itemView.findViewById(R.id.component_favorite_list_item_title_hint_text);
        // The action button is looked up as a TextView, so any widget in the layout that extends
        // TextView, such as a Button, fits.
        this.actionButton = (TextView) itemView.findViewById(R.id.component_favorite_list_item_title_action_button);
        
        this.bodyContainer = itemView.findViewById(R.id.component_favorite_list_item_body);
        this.favoriteImage = (WebRoundImageView) itemView.findViewById(R.id.component_favorite_list_item_body_image);
        this.favoriteText = (TextView) itemView.findViewById(R.id.component_favorite_list_item_body_text);
        this.starContainer = itemView.findViewById(R.id.component_favorite_list_item_body_star_container);
        this.starImage = (ImageView) itemView.findViewById(R.id.component_favorite_list_item_body_star);
        // Same id as the adapter's getDragItemHandleViewId, so this is the view used as the drag
        // handle.
        this.handleView = itemView.findViewById(R.id.component_favorite_list_item_body_handle);
    }

    
}
