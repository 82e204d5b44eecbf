package app.core.model;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import app.core.components.AppComponents;
import app.core.session.FavoritesSession;

/**
 * The signed-in user's favorites as last loaded or changed on the server.
 */
public class UserData {

    @NonNull
    private final AppComponents components;
    private final List<UserFavorite> favorites = new ArrayList<>();

    UserData(@NonNull AppComponents components) {
        this.components = components;
    }

    public void setFavorites(@NonNull List<UserFavorite> favorites) {
        synchronized (this) {
            this.favorites.clear();
            this.favorites.addAll(favorites);
        }
        components.onModelChanged();
    }

    public void addFavorite(@NonNull UserFavorite favorite) {
        synchronized (this) {
            favorites.add(favorite);
        }
        components.onModelChanged();
    }

    public void removeFavorite(int favoriteId) {
        synchronized (this) {
            for (UserFavorite favorite : favorites) {
                if (favorite.id != null && favorite.id == favoriteId) {
                    favorites.remove(favorite);
                    break;
                }
            }
        }
        components.onModelChanged();
    }

    /**
     * The favorites whose item is gone from the server (it no longer gives a campus link), with
     * the names their data still carries.
     */
    @NonNull
    public synchronized FavoritesSession getRemovedFavorites() {
        final Map<Integer, String> removed = new LinkedHashMap<>();
        for (UserFavorite favorite : favorites) {
            if (favorite.id != null && favorite.getObjAsCampusLink() == null) {
                String name = favorite.obj_data instanceof JSONObject ? ((JSONObject) favorite.obj_data).optString("name", null) : null;
                removed.put(favorite.id, Utils.isStringNullOrEmpty(name) ? null : name);
            }
        }
        return new FavoritesSession(removed);
    }
}
