package app.core.session;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;

import java.util.List;

/**
 * The data of the selected school as loaded from the server: school and personas, client and
 * integrations, app configuration, security services and social post categories. Each part stays
 * null until loaded.
 */
public class SchoolSession {

    @Nullable
    private School school;
    @Nullable
    private List<SchoolPersona> schoolPersonas;
    @Nullable
    private Client client;
    @Nullable
    private List<IntegrationData> integrations;
    @Nullable
    private AppConfiguration configuration;
    @Nullable
    private List<CampusService> campusServices;
    @Nullable
    private List<SocialPostCategory> socialCategories;

    @Nullable
    public synchronized School getSchool() {
        return school;
    }

    @Nullable
    public synchronized List<SchoolPersona> getSchoolPersonas() {
        return schoolPersonas;
    }

    public synchronized boolean isSchoolLoaded() {
        return school != null;
    }

    public synchronized void setSchoolAndPersonas(@Nullable School school, @Nullable List<SchoolPersona> schoolPersonas) {
        this.school = school;
        this.schoolPersonas = schoolPersonas;
    }

    @Nullable
    public synchronized Client getClient() {
        return client;
    }

    public synchronized void setIntegrationData(@Nullable Client client, @Nullable List<IntegrationData> integrations) {
        this.client = client;
        this.integrations = integrations;
    }

    @Nullable
    public synchronized AppConfiguration getConfiguration() {
        return configuration;
    }

    public synchronized void setAppConfiguration(@Nullable AppConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * The campus security services featured by the configuration.
     */
    @Nullable
    public synchronized List<CampusService> getCampusServices() {
        return campusServices;
    }

    public synchronized void setSecurityServices(@Nullable List<CampusService> campusServices) {
        this.campusServices = campusServices;
    }

    public synchronized void setSocialCategories(@Nullable List<SocialPostCategory> socialCategories) {
        this.socialCategories = socialCategories;
    }

    /**
     * Whether the school has the campus wall.
     */
    public synchronized boolean hasCampus() {
        return configuration != null && configuration.feature_info != null && configuration.feature_info.campus_wall_enabled;
    }

    /**
     * Whether the school has group walls.
     */
    public synchronized boolean hasGroups() {
        return configuration != null && configuration.feature_info != null && configuration.feature_info.group_wall_enabled;
    }

    /**
     * Forgets everything loaded.
     */
    public synchronized void clear() {
        school = null;
        schoolPersonas = null;
        client = null;
        integrations = null;
        configuration = null;
        campusServices = null;
        socialCategories = null;
    }
}
