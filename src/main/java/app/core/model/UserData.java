/*
 * Holds the signed-in user's favorites in memory and the ids of read course announcements in the
 * activity's shared preferences. The favorites list is replaced, extended or trimmed under this
 * object's lock, and each change then calls onModelChanged on the components. Read ids are stored
 * as a set of strings. Without a controller on the app model nothing can be read or stored, so
 * every announcement looks unread. getRemovedFavorites reports the favorites that no longer give a
 * campus link, keyed by favorite id.
 */
package app.core.model;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UserFavorite;
import com.dravizo.utils.Utils;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.action.MainController;

import app.core.components.AppComponents;
import app.core.session.FavoritesSession;

/**
 * The signed-in user's favorites as last loaded or changed on the server, and the course
 * announcements they read (kept across launches).
 */
public class UserData {

    private static final String PREF_FILE_NAME = "UserData";
    /**
     * The read announcement ids are stored as strings, for example 42 as "42".
     */
    private static final String KEY_READ_ANNOUNCEMENT_IDS = "readCourseAnnouncementIds";

    @NonNull
    private final AppModel model;
    @NonNull
    private final AppComponents components;
    private final List<UserFavorite> favorites = new ArrayList<>();

    UserData(@NonNull AppModel model, @NonNull AppComponents components) {
        this.model = model;
        this.components = components;
    }

    @NonNull
    private Set<String> getReadAnnouncementIds() {
        final MainController controller = model.getController();
        if (controller == null) {
            return new HashSet<>();
        }
        // Copies the stored set, because a set returned by SharedPreferences must not be changed
        // and markAnnouncementRead adds to the copy before writing it back.
        return new HashSet<>(controller.getActivity().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).getStringSet(KEY_READ_ANNOUNCEMENT_IDS, new HashSet<String>()));
    }

    public synchronized boolean isAnnouncementRead(int announcementId) {
        return getReadAnnouncementIds().contains(String.valueOf(announcementId));
    }

    public synchronized void markAnnouncementRead(int announcementId) {
        final MainController controller = model.getController();
        if (controller == null) {
            return;
        }
        // Reads, adds and writes back the whole set; adding an id already there changes nothing.
        // The lock keeps two concurrent calls from each writing a set that lacks the other's id.
        final Set<String> ids = getReadAnnouncementIds();
        ids.add(String.valueOf(announcementId));
        controller.getActivity().getSharedPreferences(PREF_FILE_NAME, Context.MODE_PRIVATE).edit().putStringSet(KEY_READ_ANNOUNCEMENT_IDS, ids).apply();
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
                // The null check comes first because comparing with favoriteId unboxes id.
                if (favorite.id != null && favorite.id == favoriteId) {
                    favorites.remove(favorite);
                    // Breaking right after remove stops the loop from going on over the changed
                    // list, and removes only the first favorite with that id.
                    break;
                }
            }
        }
        // Listeners are told even when no favorite matched.
        components.onModelChanged();
    }

    /**
     * The favorites whose item is gone from the server (it no longer gives a campus link), with
     * the names their data still carries.
     */
    @NonNull
    public synchronized FavoritesSession getRemovedFavorites() {
        // A LinkedHashMap keeps the favorites in their list order.
        final Map<Integer, String> removed = new LinkedHashMap<>();
        for (UserFavorite favorite : favorites) {
            if (favorite.id != null && favorite.getObjAsCampusLink() == null) {
                String name = favorite.obj_data instanceof JSONObject ? ((JSONObject) favorite.obj_data).optString("name", null) : null;
                // An empty or missing name is stored as null, so callers have only one case to
                // test.
                removed.put(favorite.id, Utils.isStringNullOrEmpty(name) ? null : name);
            }
        }
        return new FavoritesSession(removed);
    }
}
