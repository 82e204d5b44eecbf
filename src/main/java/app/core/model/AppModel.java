package app.core.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.School;

import app.core.session.SchoolSession;

/**
 * The app's model, as seen by the pages: the parts of the app's data they read.
 */
public class AppModel {

    @NonNull
    private final SchoolSession schoolSession;

    public AppModel(@NonNull SchoolSession schoolSession) {
        this.schoolSession = schoolSession;
    }

    @NonNull
    public SchoolSession getSchoolSession() {
        return schoolSession;
    }

    @Nullable
    public School getSchool() {
        return schoolSession.getSchool();
    }
}
