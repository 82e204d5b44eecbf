package app.action;

import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.WhiteLabelConfig;
import app.core.components.AppComponents;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.studentlifemobileapi.resource.GCMRegistrationID;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.google.android.gms.iid.InstanceID;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;

import java.net.URI;

/**
 * The part of the main controller for push notifications: registers the device's push token with
 * the web service for the school in use, as a signed-in session or as a visitor of the school, and
 * registers again whenever that changes (connection state or school).
 */
public class PushController extends ActionHandler {

    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

    private enum Registration {NOT_REGISTERED, REGISTERED_NON_SESSION, REGISTERED_SESSION}

    @Nullable
    private String registrationId;
    @NonNull
    private Registration registration = Registration.NOT_REGISTERED;
    private int registrationSchoolId = -1;
    private boolean registering = false;
    private boolean pendingAttempt = false;

    private final SessionManagerListener sessionListener = new SessionManagerListener() {
        @Override
        public void onSessionStateChanged() {
            // While connecting (state 1) the outcome is not known yet.
            if (controller.getUserController().getSessionState() != 1) {
                refresh();
            }
        }
    };

    PushController(@NonNull MainController controller, @NonNull AppComponents components) {
        super(controller, components);
        controller.getUserController().addListener(sessionListener);
    }

    @Override
    void setActive(boolean active) {
        super.setActive(active);
        controller.getUserController().removeListener(sessionListener);
    }

    /**
     * The push token, once obtained.
     */
    @Nullable
    public synchronized String getRegistrationId() {
        return registrationId;
    }

    /**
     * The address an image named by the web service loads from: an absolute URL as it is, a path
     * against the web-service URL of the settings.
     */
    @Nullable
    public String resolveImageUrl(@Nullable String url) {
        if (Utils.isStringNullOrEmpty(url)) {
            return url;
        }
        try {
            return URI.create(WhiteLabelConfig.getApiUrl(controller.getActivity())).resolve(url).toString();
        } catch (IllegalArgumentException e) {
            return url;
        }
    }

    /**
     * Registers the device unless it is registered already for the school and session kind in use;
     * a call made while a registration runs is done once that one ends.
     */
    public void refresh() {
        controller.runInBackground(new Runnable() {
            @Override
            public void run() {
                synchronized (PushController.this) {
                    if (registering) {
                        pendingAttempt = true;
                        return;
                    }
                    registering = true;
                }
                final Integer schoolId = controller.getUserController().getSchoolId();
                final byte state = controller.getUserController().getSessionState();
                final boolean needed;
                if (schoolId == null) {
                    needed = false;
                } else if (registrationId == null) {
                    try {
                        registrationId = InstanceID.getInstance(controller.getActivity()).getToken(SENDER_ID, "GCM");
                        needed = true;
                    } catch (Throwable e) {
                        OLLLogsManager.logPrintln(LogCategory.GCM, "Could not get the push token: " + e.getMessage(), true);
                        registrationDone(registration, registrationSchoolId);
                        return;
                    }
                } else if (registration == Registration.NOT_REGISTERED) {
                    needed = true;
                } else if (state == 2) {
                    needed = registration == Registration.REGISTERED_NON_SESSION || registrationSchoolId != schoolId;
                } else if (state == 0) {
                    needed = registration == Registration.REGISTERED_SESSION || registrationSchoolId != schoolId;
                } else {
                    needed = false;
                }

                if (needed) {
                    register(schoolId);
                } else {
                    registrationDone(registration, registrationSchoolId);
                }
            }
        });
    }

    /**
     * Posts the token; a token the server already knows (409) is activated instead. A request
     * naming the school is a visitor's registration, one without it the session's.
     */
    private void register(final int schoolId) {
        final String osVersion = Utils.stringToMaxLengthString(Build.VERSION.RELEASE, 60);
        final String device = Utils.stringToMaxLengthString(Build.MANUFACTURER + " " + Build.MODEL, 60);
        final Integer postSchoolId = controller.getUserController().getSessionId();
        controller.accountManager.bridge.postPushNotificationsRegistration(postSchoolId, registrationId, osVersion, device, new PostRequestCallBack<GCMRegistrationID>() {
            @Override
            protected void requestResult(@Nullable GCMRegistrationID result, int code, String body) {
                if (result == null && code == 409) {
                    final Integer putSchoolId = controller.getUserController().getSessionId();
                    controller.accountManager.bridge.putGCMRegistrationID(putSchoolId, registrationId, true, new PutRequestCallBack<GCMRegistrationID>() {
                        @Override
                        protected void requestResult(@Nullable GCMRegistrationID result, int code, String body) {
                            registrationDone(result == null ? Registration.NOT_REGISTERED : putSchoolId == null ? Registration.REGISTERED_SESSION : Registration.REGISTERED_NON_SESSION, schoolId);
                        }
                    });
                } else {
                    registrationDone(result == null ? Registration.NOT_REGISTERED : postSchoolId == null ? Registration.REGISTERED_SESSION : Registration.REGISTERED_NON_SESSION, schoolId);
                }
            }
        });
    }

    private void registrationDone(@NonNull Registration newRegistration, int schoolId) {
        final boolean again;
        synchronized (this) {
            registration = newRegistration;
            registrationSchoolId = schoolId;
            registering = false;
            again = pendingAttempt;
            pendingAttempt = false;
        }
        OLLLogsManager.logPrintln(LogCategory.GCM, "Push registration: " + newRegistration.name() + " for school " + schoolId);
        if (again) {
            refresh();
        }
    }
}
