package com.jalladex.view.favorites;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserFavorite;

/**
 * A favorite row of the favorites edit list. Outside reorder mode a draggable row shows its star
 * (filled when the item is one of the user's favorites; rows not yet chosen are not draggable once
 * the maximum is reached, so none can be added past it); in reorder mode draggable rows show a handle.
 */
final class FavoriteItem {
	@NonNull final UserFavorite favorite;
	final boolean star_enabled;
	final boolean is_starred;
	final boolean hasDragHandle;
	
	FavoriteItem(@NonNull UserFavorite favorite, boolean reorderMode, boolean included, boolean draggable) {
		this.favorite = favorite;
		this.star_enabled = !reorderMode && draggable;
		this.is_starred = included;
		this.hasDragHandle = reorderMode && draggable;
	}
}
