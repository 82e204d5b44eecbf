package app.core.session;

import androidx.annotation.NonNull;

/**
 * Where the app reads the data of the current school session.
 */
public interface DataSource {

    @NonNull
    SchoolSession getSchoolSession();
}
