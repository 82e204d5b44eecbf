package app.core.session;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The favorites the server removed from the user's list since it was last shown, with their names.
 */
public class FavoritesSession {

    @NonNull
    private final Map<Integer, String> removedFavoriteNames;

    /**
     * @param removedFavoriteNames the removed favorites' names by favorite id, in removal order
     */
    public FavoritesSession(@NonNull Map<Integer, String> removedFavoriteNames) {
        this.removedFavoriteNames = new LinkedHashMap<>(removedFavoriteNames);
    }

    @NonNull
    public List<Integer> getRemovedFavoriteIds() {
        return new ArrayList<>(removedFavoriteNames.keySet());
    }

    @Nullable
    public String getFavoriteName(@Nullable Integer favoriteId) {
        return removedFavoriteNames.get(favoriteId);
    }
}
