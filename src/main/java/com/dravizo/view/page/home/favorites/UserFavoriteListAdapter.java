/*
 * Binds a mixed list of DisplayedFavorite rows and DisplayedFavoriteSection headers into one
 * drag-reorderable list. Every row inflates the same layout, which holds both a title part and a
 * body part, and each bind shows the one that fits the item type and hides the other. Clicking a
 * favorite's star calls the abstract onToggleFavorite, which subclasses implement. The items are
 * immutable, so a new star state only appears once new items are put in the list. When a drag
 * starts, onBindDragView copies the clicked row's text and image into the floating drag view.
 */
package com.dravizo.view.page.home.favorites;

import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.OLLADragListView;
import com.dravizo.view.uicomponents.uiblock.UIBUserFavorite;

public abstract class UserFavoriteListAdapter extends OLLADragListView.AbstractOLLDragViewItemAdapter<Object, UserFavoriteViewHolder> {
      
    @Override
    @NonNull
    protected UserFavoriteViewHolder createViewHolderFromInflatedView(@NonNull View view) {
        // The holder gets this adapter as well as the view, for its drag base class.
        return new UserFavoriteViewHolder(view, this);
    }
        
    


    @Override
    public int getDragItemHandleViewId() {
        // Same view the holder keeps as handleView, which onBindViewHolder shows only while
        // reordering.
        return R.id.component_favorite_list_item_body_handle;
    }
    

    @Override
    protected int getLayoutId() {
        return R.layout.component_favorite_list_item;
    }

    @Override
    public long getUniqueItemId(int position) {
        Object o = this.mItemList.get(position);
        if(o instanceof DisplayedFavorite) {
            DisplayedFavorite df = (DisplayedFavorite) o;
            // The type fills the high 32 bits and the id the low 32 bits, so different pairs get
            // different ids; the result is non-negative when obj_type is.
            return ((long) df.userFavorite.obj_type << 32) | (df.userFavorite.obj_id & 0xFFFFFFFFL);
            
        }
        else {
            // Any item that is not a DisplayedFavorite is cast as a section, so any other type in
            // mItemList throws ClassCastException. Two sections with the same name get the same
            // id.
            return -((DisplayedFavoriteSection) o).name.hashCode();
        }
    }




    @Override
    protected void onBindDragView(View clickedView, View dragView) {
        // Both views must come from the same layout ids. The drawable already on screen is reused,
        // so no new image load is started for the drag view.
        TextView txt = (TextView) clickedView.findViewById(R.id.component_favorite_list_item_body_text);
        TextView text = (TextView) dragView.findViewById(R.id.component_favorite_list_item_body_text);
        text.setText(txt.getText());
        WebRoundImageView img = (WebRoundImageView) clickedView.findViewById(R.id.component_favorite_list_item_body_image);
        WebRoundImageView dragImg = (WebRoundImageView) dragView.findViewById(R.id.component_favorite_list_item_body_image);
        dragImg.setImageDrawable(img.getImageView().getDrawable());

        dragView.findViewById(R.id.component_favorite_list_item_body).setBackgroundColor(AndroidUtils.getColor(dragView.getContext(), R.color.very_light_gray));
    }


    @Override
    public void onBindViewHolder(@NonNull UserFavoriteViewHolder holder, final int position) {

        // Base binding runs first, then every visible part of the row is set again, because a
        // holder may last have shown a different item type or state.
        super.onBindViewHolder(holder, position);
        
        Object item = this.mItemList.get(position);
        
        String favoriteTitleText;
        if(item instanceof DisplayedFavorite) {
            
            final DisplayedFavorite itemCast = (DisplayedFavorite) item;
            boolean isUIEnabled = itemCast.isUIEnabled;
            
            
            favoriteTitleText = UIBUserFavorite.getFavoriteTitleText(holder.bodyContainer.getContext(), itemCast.userFavorite);
            
            // Both containers exist in every row, so the one not needed for this item type must be
            // hidden explicitly.
            holder.titleContainer.setVisibility(View.GONE);
            holder.bodyContainer.setVisibility(View.VISIBLE);
            
            holder.favoriteImage.setBitmapUrl(UIBUserFavorite.getFavoriteImageURL(itemCast.userFavorite));
            holder.favoriteText.setText(favoriteTitleText);
            
            // The drag handle is shown only in reorder mode.
            holder.handleView.setVisibility(itemCast.isReordering ? View.VISIBLE : View.GONE);
    
            // While reordering, or when the UI is disabled, the star is hidden and its listener
            // cleared. Without this, a rebound holder would keep the click handler from its
            // earlier item.
            if(itemCast.isReordering || !isUIEnabled) {
                
                holder.starContainer.setVisibility(View.GONE);
                holder.starContainer.setOnClickListener(null);
            }
            else {
                holder.starContainer.setVisibility(View.VISIBLE);
                
                int imgResId = itemCast.isFavorited ? R.drawable.ic_starfilled_sml : R.drawable.ic_star_ol_unfilled_sml;
                AndroidImageLoaderUtils.loadImageIntoImageView(holder.bodyContainer.getContext(), holder.starImage, imgResId);
                
                
                // The listener captures itemCast, so a click acts on the favorite bound at that
                // time, not on whatever the position later holds.
                holder.starContainer.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TOGGLE_USER_FAVORITE) {
    
                    @Override
                    public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                        
                        onToggleFavorite(itemCast.userFavorite.obj_type, itemCast.userFavorite.obj_id);
                        // The result comes from the state at bind time: a row that was not
                        // favorited reports 1 (now being favorited), and a favorited one reports
                        // 0.
                        callback.onUIActionCompleted(itemCast.isFavorited ? 0 : 1);
                    }
                });
            }
            
            
            
        }
        else {
            DisplayedFavoriteSection itemCast = (DisplayedFavoriteSection) item;
            
            holder.titleContainer.setVisibility(View.VISIBLE);
            holder.bodyContainer.setVisibility(View.GONE);
            
            // A null or empty name hides the title text. The hint is then centred, for example
            // name "" with hint "Nothing here" gives a centred hint, while name "Clubs" keeps it
            // left-aligned.
            boolean hideTitle = Utils.isStringNullOrEmpty(itemCast.name);
            if(hideTitle) {
                holder.titleText.setVisibility(View.GONE);
            }
            else {
                holder.titleText.setVisibility(View.VISIBLE);
                holder.titleText.setText(itemCast.name);
            }
            
            boolean hideHintText = Utils.isStringNullOrEmpty(itemCast.hintText);
            if(hideHintText) {
                holder.titleHintText.setVisibility(View.GONE);
            }
            else {
                holder.titleHintText.setVisibility(View.VISIBLE);
                holder.titleHintText.setGravity(hideTitle ? Gravity.CENTER : (Gravity.CENTER_VERTICAL | Gravity.LEFT));
                holder.titleHintText.setText(itemCast.hintText);
            }
    
    
            // The button appears only when both the label is non-empty and the listener is
            // non-null. The section constructors with fewer arguments never show it.
            if(!Utils.isStringNullOrEmpty(itemCast.actionText) && itemCast.actionListener != null) {
                holder.actionButton.setVisibility(View.VISIBLE);
                holder.actionButton.setText(itemCast.actionText);
                holder.actionButton.setOnClickListener(itemCast.actionListener);
            }
            else {
                // Only visibility is reset here, so any old text or listener stays on the hidden
                // button.
                holder.actionButton.setVisibility(View.GONE);
            }
            
            
            
        }
        // The row view then carries its holder, so code given only the view can reach it.
        holder.itemView.setTag(holder);
    }
    
    
    
    
    /**
     * Receives the type and id of the favorite whose star was clicked. The adapter changes no item
     * itself, so an updated isFavorited must come from new DisplayedFavorite items.
     */
    protected abstract void onToggleFavorite(int objType, int objId);

}
