/*
 * Immutable state for one favorite row. It holds the UserFavorite plus flags for reorder mode,
 * starred state and whether the star can be used, and UserFavoriteListAdapter reads these flags
 * when it binds the row.
 */
package com.dravizo.view.page.home.favorites;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserFavorite;

class DisplayedFavorite {
    
    @NonNull
    public final UserFavorite userFavorite;
    public final boolean isReordering, isFavorited, isUIEnabled;
    
    DisplayedFavorite(@NonNull UserFavorite userFavorite, boolean isReordering, boolean isFavorited, boolean isUIEnabled) {
        
        this.userFavorite = userFavorite;
        this.isReordering = isReordering;
        this.isFavorited = isFavorited;
        this.isUIEnabled = isUIEnabled;
    }
    
}
