/*
 * Binds a single row layout for a draggable list whose items are either favorites or section
 * headers, showing the body section for a favorite and the title section for a header. Each
 * favorite row gets a title, an image and, depending on its flags, a drag handle with
 * screen-reader move buttons or a star toggle. Accessibility moves reorder mItemList here, refresh
 * the list and then report the move through onItemMoved. Star clicks only forward the favorite's
 * type and id to toggleFavorite, leaving the list untouched.
 */
package com.jalladex.view.favorites;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.RoundImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.utils.Utils;
import com.jalladex.view.uicomponents.READragListView;
import com.jalladex.view.uicomponents.uiblock.UIBUserFavorite;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;
import app.core.ui.accessibility.AccessibilityUtils;

public abstract class FavoriteListAdapter extends READragListView.DragAdapter<Object, FavoriteViewHolder> {
	
	/**
	 * Called after mItemList has already been reordered and the list notified, with the old and
	 * new positions of the moved item.
	 */
	abstract void onItemMoved(int fromPosition, int toPosition);
	
	/**
	 * Receives the obj_type and obj_id of the tapped favorite; this adapter does not change
	 * is_starred itself.
	 */
	protected abstract void toggleFavorite(int object_type, int object_id);
	
	@Override
	public long getUniqueItemId(int position) {
		// mItemList may hold only FavoriteItem or FavoriteHeaderItem; any other type fails the
		// cast below.
		Object item = mItemList.get(position);
		if (item instanceof FavoriteItem) {
			UserFavorite favorite = ((FavoriteItem) item).favorite;
			// The type fills the high 32 bits and the id the low 32 bits, so distinct favorites get
			// distinct ids.
			return (((long) favorite.obj_type) << 32) | (favorite.obj_id & 0xFFFFFFFFL);
		} else {
			FavoriteHeaderItem headerItem = (FavoriteHeaderItem) item;
			// A header's id is the negated hash of its title, so a title hashing to 5 gives -5; a
			// null title would throw here.
			return -headerItem.mTitle.hashCode();
		}
	}
	
	@Override
	public int getGrabHandleId() {
		// Must match the drag handle view the holder looks up, so drags start only from that
		// handle.
		return R.id.component_favorite_list_item_body_handle;
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_favorite_list_item;
	}
	
	@Override
	protected void onDragViewBound(View dragView, View grabView) {
		// Copies the shown text and the already decoded image drawable from dragView into
		// grabView, so no URL load is involved, then tints grabView's body very light gray.
		TextView textView = (TextView) dragView.findViewById(R.id.component_favorite_list_item_body_text);
		((TextView) grabView.findViewById(R.id.component_favorite_list_item_body_text)).setText(textView.getText());
		
		RoundImageView roundImageView = ((WebRoundImageView) dragView.findViewById(R.id.component_favorite_list_item_body_image)).getImageView();
		((WebRoundImageView) grabView.findViewById(R.id.component_favorite_list_item_body_image))
		.setImageDrawable(roundImageView.getDrawable());
		grabView.findViewById(R.id.component_favorite_list_item_body).setBackgroundColor(ViewUtils.getColor(grabView.getContext(), R.color.very_light_gray));
	}
	
	@NonNull
	@Override
	protected FavoriteViewHolder createViewHolder(@NonNull View view) {
		return new FavoriteViewHolder(view, this);
	}
	
	@Override
	public void onBindViewHolder(@NonNull final FavoriteViewHolder holder, final int position) {
		super.onBindViewHolder(holder, position);
		
		Object item = mItemList.get(position);
		if (item instanceof FavoriteItem) {
			final FavoriteItem favoriteItem = (FavoriteItem) item;
			final boolean star_enabled      = favoriteItem.star_enabled;
			
			Context context          = holder.bodyContainer.getContext();
			String  favoriteTitleStr = UIBUserFavorite.getFavoriteTitleText(context, favoriteItem.favorite);
			
			holder.titleContainer.setVisibility(View.GONE);
			holder.bodyContainer.setVisibility(View.VISIBLE);
			holder.bodyImage.setBitmapUrl(UIBUserFavorite.getFavoriteImageURL(favoriteItem.favorite));
			holder.bodyText.setText(favoriteTitleStr);
			if (favoriteItem.hasDragHandle) {
				// With a list of size 4, the item at position 1 is described as item 1 of 3, since
				// the count excludes one slot and the index is the raw position.
				final int listSize       = mItemList.size() - 1;
				final int displayedIndex = position;
				AccessibilityUtils.setContentDescription(holder.bodyText, context.getString(R.string.accessibility_item_x_of_y_z, Integer.toString(displayedIndex), Integer.toString(listSize), favoriteTitleStr));
			} else {
				AccessibilityUtils.setContentDescription(holder.bodyText, favoriteTitleStr);
			}
			
			holder.dragHandle.setVisibility(favoriteItem.hasDragHandle ? View.VISIBLE : View.GONE);
			
			// Screen reader users get move buttons instead of dragging
			if (favoriteItem.hasDragHandle && AccessibilityUtils.isAccessibilityEnabled()) {
				holder.accessibilityContainer.setVisibility(View.VISIBLE);
				// Both buttons are configured on every bind, because configureMoveButton hides
				// whichever target falls outside the list.
				configureMoveButton(holder, favoriteTitleStr, position, position - 1, mItemList.size());
				configureMoveButton(holder, favoriteTitleStr, position, position + 1, mItemList.size());
			} else {
				holder.accessibilityContainer.setVisibility(View.GONE);
			}
			
			// The star and the drag handle are never shown together: starring is offered only on
			// rows without a handle.
			if (!favoriteItem.hasDragHandle && star_enabled) {
				holder.starContainer.setVisibility(View.VISIBLE);
				
				int starDrawableId;
				int accessibilityId;
				if (favoriteItem.is_starred) {
					starDrawableId  = R.drawable.ic_starfilled_sml;
					accessibilityId = R.string.accessibility_remove_x_from_favorites;
				} else {
					starDrawableId  = R.drawable.ic_star_ol_unfilled_sml;
					accessibilityId = R.string.accessibility_add_x_to_favorites;
				}
				AndroidImageLoaderUtils.loadImageIntoImageView(context, holder.starImage, starDrawableId);
				
				CampusLink obj_as_campus_link = favoriteItem.favorite.getObjAsCampusLink();
				// Without a campus link there is no name to put in the add or remove phrase, so
				// the description is cleared instead.
				if (obj_as_campus_link == null) {
					AccessibilityUtils.setContentDescription(holder.starContainer, "");
				} else {
					AccessibilityUtils.setContentDescription(holder.starContainer, context.getString(accessibilityId, obj_as_campus_link.name));
				}
				
				holder.starContainer.setOnClickListener(new ActionClickListener(OLLAAppAction.TOGGLE_USER_FAVORITE) {
					@Override
					public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
						toggleFavorite(favoriteItem.favorite.obj_type, favoriteItem.favorite.obj_id);
						// Reports 0 when the item was starred before the click, which is a
						// removal, and 1 when it was an addition.
						clickCallback.completeWithId(favoriteItem.is_starred ? 0 : 1);
					}
				});
				
			} else {
				holder.starContainer.setVisibility(View.GONE);
				// Rows are reused, so the listener is cleared to stop a hidden star from a
				// previous binding reacting.
				holder.starContainer.setOnClickListener(null);
			}
		} else {
			FavoriteHeaderItem headerItem = (FavoriteHeaderItem) item;
			
			holder.titleContainer.setVisibility(View.VISIBLE);
			holder.bodyContainer.setVisibility(View.GONE);
			
			boolean isTitleEmpty = Utils.isStringNullOrEmpty(headerItem.mTitle);
			if (isTitleEmpty) {
				holder.titleText.setVisibility(View.GONE);
			} else {
				holder.titleText.setVisibility(View.VISIBLE);
				holder.titleText.setText(headerItem.mTitle);
			}
			
			if (Utils.isStringNullOrEmpty(headerItem.mHint)) {
				holder.titleHintText.setVisibility(View.GONE);
			} else {
				holder.titleHintText.setVisibility(View.VISIBLE);
				// With no title the hint is centered alone in the header; otherwise it sits left
				// and vertically centered beside the title.
				holder.titleHintText.setGravity(isTitleEmpty ? Gravity.CENTER : Gravity.LEFT | Gravity.CENTER_VERTICAL);
				holder.titleHintText.setText(headerItem.mHint);
			}
			
			// The action button needs both a label and a listener; either one missing hides it.
			if (Utils.isStringNullOrEmpty(headerItem.mActionButtonText) || headerItem.mActionButtonOnClickListener == null) {
				holder.titleActionButton.setVisibility(View.GONE);
			} else {
				holder.titleActionButton.setVisibility(View.VISIBLE);
				holder.titleActionButton.setText(headerItem.mActionButtonText);
				holder.titleActionButton.setOnClickListener(headerItem.mActionButtonOnClickListener);
			}
		}
		
		holder.itemView.setTag(holder);
	}
	
	private void configureMoveButton(@NonNull FavoriteViewHolder holder, @Nullable String from_favorite_title, int from_position, final int to_position, int list_size) {
		// A null title becomes empty so the description strings never receive null.
		from_favorite_title = from_favorite_title == null ? "" : from_favorite_title;
		
		final View itemView = holder.itemView;
		View       moveButton;
		// A target after the source uses the next button, and anything else uses the previous one,
		// so each call touches only one of the two buttons.
		if (to_position > from_position) {
			moveButton = holder.accessibilityToNext;
		} else {
			moveButton = holder.accessibilityToPrevious;
		}
		
		Context mContext            = itemView.getContext();
		final String favoriteTitle  = from_favorite_title;
		final int    displayedTo    = to_position;
		final int    maxDisplayedTo = list_size - 1;
		// Position 0 is never a valid target. With list_size 4, moving from 3 to 4 is hidden (4 >
		// 3), while moving from 3 to 2 is shown as position 2 of 3.
		if (to_position < 1 || to_position > maxDisplayedTo || from_position == to_position) {
			moveButton.setVisibility(View.GONE);
		} else {
			moveButton.setVisibility(View.VISIBLE);
			
			AccessibilityUtils.setContentDescription(moveButton,
					to_position < from_position ?
							(mContext.getString(R.string.accessibility_move_x_to_previous_position_y_of_z, favoriteTitle, Integer.toString(displayedTo), Integer.toString(maxDisplayedTo))) :
							(mContext.getString(R.string.accessibility_move_x_to_next_position_y_of_z, favoriteTitle, Integer.toString(displayedTo), Integer.toString(maxDisplayedTo))));
			
			moveButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
					// Removing first and inserting at to_position swaps neighbours, since the two
					// positions always differ by one here.
					FavoriteListAdapter.this.mItemList.add(to_position, FavoriteListAdapter.this.mItemList.remove(from_position));
					// Positions are captured when the row is bound, so the whole list is refreshed
					// to rebind every row with its new positions before the subclass is told.
					notifyDataSetChanged();
					onItemMoved(from_position, to_position);
					
					// For a middle target the move is announced. For the first or last position (1
					// or maxDisplayedTo), that row view gets accessibility focus instead.
					if (displayedTo > 1 && displayedTo < maxDisplayedTo) {
						String msg = mContext.getString(R.string.accessibility_moved_x_to_position_y_of_z, favoriteTitle, Integer.toString(displayedTo), Integer.toString(maxDisplayedTo));
						AccessibilityUtils.announce(mContext, msg);
					} else {
						AccessibilityUtils.requestAccessibilityFocus(itemView);
					}
				}
			});
		}
	}
	
}
