package app.core.model;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.School;
import com.jalladex.controller.service.schedule.ScheduleController;

import app.action.MainController;
import app.core.components.AppComponents;
import app.core.model.rating.AppRatingModel;
import app.core.session.SchoolSession;

/**
 * The app's model, as seen by the pages: the parts of the app's data they read, each one plain
 * state whose changes reach the listeners of the app's components.
 */
public class AppModel {

    @NonNull
    private final SchoolSession schoolSession;
    @NonNull
    private final CommunityModel communityModel;
    @NonNull
    private final SocialContentModel socialContentModel;
    @NonNull
    private final NotificationsModel notificationsModel;
    @NonNull
    private final UserData userData;
    @NonNull
    private final MapModel mapModel;
    private final AccountData accountData = new AccountData();
    private final Clock clock = new Clock();
    /**
     * The controller of the activity showing the app, once there is one.
     */
    @Nullable
    private volatile MainController controller;

    public AppModel(@NonNull AppComponents components) {
        this.schoolSession = components.getSchoolSession();
        this.communityModel = new CommunityModel(components);
        this.socialContentModel = new SocialContentModel(components);
        this.notificationsModel = new NotificationsModel(this, components);
        this.userData = new UserData(this, components);
        this.mapModel = new MapModel(components);
    }

    /**
     * The activity's controller took over: the parts that load from the server use its web
     * service calls.
     */
    public void attach(@NonNull MainController controller) {
        this.controller = controller;
        communityModel.attach(controller.getAccountController());
    }

    @Nullable
    MainController getController() {
        return controller;
    }

    @NonNull
    public SchoolSession getSchoolSession() {
        return schoolSession;
    }

    @Nullable
    public School getSchool() {
        return schoolSession.getSchool();
    }

    @NonNull
    public CommunityModel getCommunityModel() {
        return communityModel;
    }

    @NonNull
    public SocialContentModel getSocialContentModel() {
        return socialContentModel;
    }

    @NonNull
    public NotificationsModel getNotificationsModel() {
        return notificationsModel;
    }

    @NonNull
    public UserData getUserData() {
        return userData;
    }

    @NonNull
    public MapModel getMapModel() {
        return mapModel;
    }

    /**
     * The user's schedule (calendars, events and their changes); the pages reach it once the
     * activity's controller took over.
     */
    @NonNull
    public ScheduleController getScheduleModel() {
        return controller.getScheduleController();
    }

    @NonNull
    public ScheduleController getCalendarManager() {
        return getScheduleModel();
    }

    @NonNull
    public ScheduleController getCalendarModel() {
        return getScheduleModel();
    }

    @NonNull
    public ScheduleController getCalendarCache() {
        return getScheduleModel();
    }

    @NonNull
    public ScheduleController getCalendarService() {
        return getScheduleModel();
    }

    @NonNull
    public ScheduleController getUserEventService() {
        return getScheduleModel();
    }

    @NonNull
    public AccountData getAccountData() {
        return accountData;
    }

    @NonNull
    public Clock getClock() {
        return clock;
    }

    /**
     * When to ask the user to rate the app; null before the activity's controller took over.
     */
    @Nullable
    public AppRatingModel getRatingPromptModel() {
        final MainController controller = this.controller;
        return controller == null ? null : controller.getActivity().getService().getAppRatingModel();
    }
}
