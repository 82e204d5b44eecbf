package app.core.session;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.CampusService;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolGroup;
import com.dravizo.utils.Utils;

import app.core.BrandingColors;
import app.core.components.AppComponents;

import java.util.ArrayList;

import java.util.List;

/**
 * The data of the selected school as loaded from the server: school and personas, client and
 * integrations, app configuration, security services and social post categories. Each part stays
 * null until loaded.
 */
public class SchoolSession {

    /**
     * Told when the school, its configuration or its security services are set.
     */
    private final AppComponents components;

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
    /**
     * The configuration is to be loaded again (clear): it is read on until the new one is set, but
     * not handed out as cached.
     */
    private boolean configurationCleared;
    @Nullable
    private List<CampusService> campusServices;
    @Nullable
    private List<SocialPostCategory> socialCategories;
    @Nullable
    private String sessionToken;

    public SchoolSession(AppComponents components) {
        this.components = components;
    }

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

    public void setSchoolAndPersonas(@Nullable School school, @Nullable List<SchoolPersona> schoolPersonas) {
        synchronized (this) {
            // another school's configuration is not read for this one
            if (school == null || this.school == null || school.id != this.school.id) {
                configuration = null;
            }
            this.school = school;
            this.schoolPersonas = schoolPersonas;
        }
        // the school's colour brands the app (ViewUtils.resetTheme drops it)
        BrandingColors.applyBranding(components.context, getClient(), school, false);
        components.onContentChanged();
        components.onPersonaChanged();
    }

    @Nullable
    public synchronized Client getClient() {
        return client;
    }

    /**
     * The integrations (academic account systems) of the client, as loaded with it.
     */
    @Nullable
    public synchronized List<IntegrationData> getIntegrations() {
        return integrations;
    }

    public void setIntegrationData(@Nullable Client client, @Nullable List<IntegrationData> integrations) {
        synchronized (this) {
            this.client = client;
            this.integrations = integrations;
        }
        // the welcome pages wait for the client (its name, its schools)
        components.onClientChanged();
    }

    @Nullable
    public synchronized AppConfiguration getConfiguration() {
        return configuration;
    }

    public void setAppConfiguration(@Nullable AppConfiguration configuration) {
        synchronized (this) {
            this.configuration = configuration;
            configurationCleared = false;
        }
        components.onContentChanged();
        // the configuration turns the campus wall, and with it the post categories, on or off
        components.onCategoriesChanged();
        // the pages waiting for the configuration (the sign-up page, to close) hear it as a model update
        components.onModelUpdated();
    }

    /**
     * The campus security services featured by the configuration.
     */
    @Nullable
    public synchronized List<CampusService> getCampusServices() {
        return campusServices;
    }

    public void setSecurityServices(@Nullable List<CampusService> campusServices) {
        synchronized (this) {
            this.campusServices = campusServices;
        }
        components.onSecurityChanged();
    }

    public void setSocialCategories(@Nullable List<SocialPostCategory> socialCategories) {
        synchronized (this) {
            this.socialCategories = socialCategories;
        }
        components.onSocialPostCategoriesUpdated();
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
     * The loaded persona with the given id, or null.
     */
    @Nullable
    public synchronized SchoolPersona getPersonaById(int id) {
        if (schoolPersonas == null) {
            return null;
        }
        for (SchoolPersona persona : schoolPersonas) {
            if (persona.id == id) {
                return persona;
            }
        }
        return null;
    }

    /**
     * The id of the web service session open for this school (a visitor's or a user's), or null.
     */
    @Nullable
    public synchronized String getSessionToken() {
        return sessionToken;
    }

    public synchronized void setSessionToken(@Nullable String sessionToken) {
        this.sessionToken = sessionToken;
    }

    /**
     * The social post categories of the campus wall; empty until loaded.
     */
    public synchronized List<SocialPostCategory> getSocialPostCategories() {
        return socialCategories == null ? new ArrayList<SocialPostCategory>() : new ArrayList<>(socialCategories);
    }

    @Nullable
    public synchronized SocialPostCategory getPostCategory(int id) {
        for (SocialPostCategory category : getSocialPostCategories()) {
            if (category.id == id) {
                return category;
            }
        }
        return null;
    }

    /**
     * No school is loaded yet.
     */
    public synchronized boolean isPending() {
        return school == null;
    }

    /**
     * The school is loaded but its configuration is not (yet), or is being loaded again.
     */
    public synchronized boolean isStale() {
        return school != null && (configuration == null || configurationCleared);
    }

    /**
     * The configuration is loaded and turns the social features (chat) off.
     */
    public synchronized boolean isDisabled() {
        return configuration != null && !isSocialEnabled();
    }

    /**
     * Whether the school has the social features: chat between users, user profiles and users in
     * the search results. They are on whenever the configuration names a chat (XMPP) host.
     */
    public synchronized boolean isSocialEnabled() {
        return configuration != null && !Utils.isStringNullOrEmpty(configuration.xmpp_host);
    }

    /**
     * Whether the school's community has channels: they come with the features of the loaded
     * configuration.
     */
    public synchronized boolean isChannelsEnabled() {
        return configuration != null && configuration.feature_info != null;
    }

    public synchronized boolean isHealthPassEnabled() {
        return configuration != null && configuration.feature_info != null && configuration.feature_info.health_pass_enabled;
    }

    public synchronized boolean isAssessmentHistoryEnabled() {
        return configuration != null && configuration.feature_info != null && configuration.feature_info.assessment_history_enabled;
    }

    public synchronized boolean isLocationLogEnabled() {
        return configuration != null && configuration.feature_info != null && configuration.feature_info.location_log_enabled;
    }

    /**
     * The school's health service provider, whose attendances make the location log; null when none.
     */
    @Nullable
    public synchronized Integer getHealthServiceProviderId() {
        return configuration == null || configuration.feature_info == null ? null : configuration.feature_info.health_service_provider_id;
    }

    @Nullable
    public synchronized CampusLink getTestingCentersLink() {
        return configuration == null || configuration.feature_info == null ? null : configuration.feature_info.testing_centers_link;
    }

    /**
     * Hands the loaded configuration to the callback when it was loaded for the given app (one of
     * the client's school groups).
     *
     * @return false when nothing was delivered, so the configuration must be requested
     */
    public boolean deliverCachedForApp(int appId, GetRequestCallBack<AppConfiguration> callBack) {
        synchronized (this) {
            if (client == null || configuration == null || configurationCleared) {
                return false;
            }
            boolean found = false;
            for (SchoolGroup schoolGroup : client.school_groups) {
                found |= schoolGroup.id == appId;
            }
            if (!found) {
                return false;
            }
        }
        return deliverCachedForSession(callBack);
    }

    /**
     * Hands the loaded configuration to the callback.
     *
     * @return false when none is loaded, so the configuration must be requested
     */
    public boolean deliverCachedForSession(GetRequestCallBack<AppConfiguration> callBack) {
        final AppConfiguration cached;
        synchronized (this) {
            cached = configurationCleared ? null : configuration;
        }
        if (cached == null) {
            return false;
        }
        callBack.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult<>(cached, new SLMAPIHTTPRequestResponse(200, null), null));
        return true;
    }

    /**
     * Has what the chosen persona's configuration gave loaded again: the services it features are
     * forgotten, the configuration is read on until the new one is set (the pages open on it read it
     * meanwhile); the school and client stay.
     */
    public synchronized void clear() {
        configurationCleared = true;
        campusServices = null;
    }
}
