/*
 * Records attendance from a deep-link code or a scanned QR string and shows the outcome. Both
 * entry points pick one of three account-controller PUT requests: campus service provider, user
 * event, or event. Each response goes through handleAttendanceResult, and so does a QR string that
 * parses as a campus link. That method reports to a ResultCallback2. A campus link yields one
 * ACKNOWNLEDGED_SUCCESS and opens the link. Any other result yields RESULT_PROMPT_DISPLAYED when a
 * result page is pushed, then an ACKNOWNLEDGED_ value when that page is closed.
 */
package app.action;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.AttendanceEntryInterface.AttendanceMethod;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.CampusServiceProviderScan;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.attendance.QrScanResultPage;
import com.jalladex.view.campuslinks.CampusLinkListPage;

import app.core.components.AppComponents;

import java.util.regex.Pattern;

public class AttendanceHandler extends ActionHandler {

    AttendanceHandler(final MainController controller, final AppComponents appComponents) {
        super(controller, appComponents);
    }

    /**
     * Runs the deep-link submission inside a posted progress task whose runnable blocks until the
     * first result reaches the callback. The task therefore lasts from the request until the link
     * opens or the result page is shown, not until the user closes that page. Later results only
     * set the flag again and notify nobody.
     */
    public void submitAttendance(@NonNull final AttendanceSource attendanceSource, @Nullable final String deepLinkCode) {
        controller.postTask(new MainController.ProgressTask().setRunnable(new Runnable() {
            @Override
            public void run() {
                // The one-element array is the flag the anonymous callback can set, since captured
                // locals must be final; lock guards it on both sides.
                final Object lock = new Object();
                final boolean[] resultArrived = new boolean[1];

                submitDeepLinkAttendance(attendanceSource, deepLinkCode, new ResultCallback2<AttendanceResult>() {
                    @Override
                    public void result(@NonNull final AttendanceResult result) {
                        synchronized (lock) {
                            resultArrived[0] = true;
                            lock.notifyAll();
                        }
                    }
                });

                // The flag records a result that arrives before this wait starts, so the wait is
                // skipped in that case.
                synchronized (lock) {
                    // The loop re-checks the flag after each return from waitOnObject, so the wait
                    // ends only once the flag is set.
                    while (!resultArrived[0]) {
                        Utils.waitOnObject(lock);
                    }
                }
            }
        }));
    }

    /**
     * Sends the code with the DEEP_LINK method to the request that matches the source.
     * CAMPUS_EVENT, and any source other than the two tested, falls to the event request. Each
     * response goes unchanged to handleAttendanceResult along with the callback.
     */
    private void submitDeepLinkAttendance(@NonNull final AttendanceSource attendanceSource, @Nullable String deepLinkCode, @NonNull final ResultCallback2<AttendanceResult> callback) {
        final AttendanceMethod method = AttendanceMethod.DEEP_LINK;

        // A null code is sent as an empty string rather than passed through to the request.
        if (deepLinkCode == null) {
            deepLinkCode = "";
        }

        if (attendanceSource == AttendanceSource.CAMPUS_SERVICE_PROVIDER) {
            controller.getAccountController().putCampusServiceProviderAttendance(method, deepLinkCode, new PutRequestCallBack<CampusServiceProviderScan>() {
                @Override
                protected void requestResult(@Nullable final CampusServiceProviderScan result, int responseCode, String responseMessage) {
                    handleAttendanceResult(result, method, responseCode, responseMessage, callback);
                }
            });
        } else if (attendanceSource == AttendanceSource.USER_EVENT) {
            controller.getAccountController().putUserEventAttendance(method, deepLinkCode, new PutRequestCallBack<UserEvent>() {
                @Override
                protected void requestResult(@Nullable final UserEvent result, int responseCode, String responseMessage) {
                    handleAttendanceResult(result, method, responseCode, responseMessage, callback);
                }
            });
        } else {
            controller.getAccountController().putEventAttendance(method, deepLinkCode, new PutRequestCallBack<Event>() {
                @Override
                protected void requestResult(@Nullable final Event result, int responseCode, final String responseMessage) {
                    handleAttendanceResult(result, method, responseCode, responseMessage, callback);
                }
            });
        }
    }

    /**
     * Turns a response into UI and callback results. result may be null, as for an unreadable QR
     * code. The view-side AttendanceResult, built from method, result, code and message, decides
     * success, text, icon, action button and analytics tags. Callers get RESULT_PROMPT_DISPLAYED
     * before the page is pushed and a second value only when the user closes it.
     */
    private void handleAttendanceResult(@Nullable final AbstractResource result,
                                        @NonNull final AttendanceMethod method,
                                        final int responseCode,
                                        final String responseMessage,
                                        @NonNull final ResultCallback2<AttendanceResult> callback) {
        final MainViewManager viewManager = controller.getPageNavigator();
        final OLLAAppContext analyticsContext = controller.getDefaultAnalyticsContext();

        // A campus link counts as an immediate success: the callback gets ACKNOWNLEDGED_SUCCESS
        // before the link opens, and no result page or attendance analytics follow.
        if (result instanceof CampusLink) {
            callback.result(AttendanceResult.ACKNOWNLEDGED_SUCCESS);
            CampusLinkListPage.openLink(viewManager, (CampusLink) result);
            controller.dispatchRequest(controller.getActivity(), analyticsContext, OLLAAppAction.AUTOMATIC_PAGE_OPEN, controller.getDefaultAnalyticsContext(), null);
            return;
        } else {
            // Fully qualified because its simple name clashes with this class's AttendanceResult
            // enum.
            final com.jalladex.view.attendance.AttendanceResult attendanceResult = new com.jalladex.view.attendance.AttendanceResult(viewManager, method, result, responseCode, responseMessage);
            if (!attendanceResult.success) {
                callback.result(AttendanceResult.RESULT_PROMPT_DISPLAYED);
                // The failure page always shows the failed icon and no action button; closing it
                // reports ACKNOWNLEDGED_FAILURE after the sub-page closes.
                viewManager.pushPage(new QrScanResultPage(viewManager, R.drawable.ic_failed, attendanceResult.message, null) {
                    @Override
                    public void closeSubPage() {
                        super.closeSubPage();
                        callback.result(AttendanceResult.ACKNOWNLEDGED_FAILURE);
                    }
                });
                return;
            } else {
                callback.result(AttendanceResult.RESULT_PROMPT_DISPLAYED);
                viewManager.pushPage(new QrScanResultPage(viewManager, attendanceResult.iconRes, attendanceResult.message, attendanceResult.actionButton) {
                    @Override
                    public void closeSubPage() {
                        super.closeSubPage();
                        callback.result(AttendanceResult.ACKNOWNLEDGED_SUCCESS);
                    }
                });
                // Attendance analytics are sent only on success, tagged with the action and source
                // types taken from the view-side result.
                controller.getCacheController().dispatch(new AnalyticsEvent(analyticsContext, attendanceResult.actionType,
                        OLLAAppContext.ATTENDANCE_RESULT, attendanceResult.sourceType));
            }
        }
    }

    /**
     * Chooses which attendance request submitAttendance makes.
     */
    public enum AttendanceSource {
        CAMPUS_EVENT, USER_EVENT, CAMPUS_SERVICE_PROVIDER,
    }

    /**
     * Order a callback sees: RESULT_PROMPT_DISPLAYED then one ACKNOWNLEDGED_ value for a result
     * page, or a lone ACKNOWNLEDGED_SUCCESS for a campus link.
     */
    public enum AttendanceResult {
        RESULT_PROMPT_DISPLAYED,
        ACKNOWNLEDGED_FAILURE,
        ACKNOWNLEDGED_SUCCESS,
    }

    /**
     * Routes a scan by its content, in this order: a parseable campus link, then the "sp$", "oe$"
     * and "ea$" markers, then the raw string as an event code. A string holding several markers
     * goes to the first that matches. All scans use the QR_USER method.
     */
    public void handleQrCode(@NonNull String qrContent, @NonNull final ResultCallback2<AttendanceResult> callback) {
        final CampusLink link = CampusLink.parseCampusLink(qrContent);
        final AttendanceMethod method = AttendanceMethod.QR_USER;
        if (link != null) {
            // The link is handed on with code 200 and the raw scan as message, and no request is
            // made.
            handleAttendanceResult(link, method, 200, qrContent, callback);
            return;
        } else if (qrContent.contains("sp$")) {
            // The code is the last piece of the split, and String.split drops trailing empty
            // pieces. So "ABCsp$" gives ["ABC"] and code ABC, while "xsp$ABC" gives ["x", "ABC"]
            // and also code ABC.
            final String[] parts = qrContent.split(Pattern.quote("sp$"));
            // A string that is only the marker splits to an empty array and is answered as a
            // code that can't be read.
            if (parts.length < 1) {
                handleAttendanceResult(null, method, 0, null, callback);
                return;
            }
            final String code = parts[parts.length - 1];
            controller.getAccountController().putCampusServiceProviderAttendance(method, code, new PutRequestCallBack<CampusServiceProviderScan>() {
                @Override
                protected void requestResult(@Nullable final CampusServiceProviderScan result, final int responseCode, final String responseMessage) {
                    handleAttendanceResult(result, method, responseCode, responseMessage, callback);
                }
            });
        } else if (qrContent.contains("oe$")) {
            // Same splitting as the "sp$" branch, but sent as user-event attendance; a string of
            // only the marker again gives an empty array.
            final String[] parts = qrContent.split(Pattern.quote("oe$"));
            if (parts.length < 1) {
                handleAttendanceResult(null, method, 0, null, callback);
                return;
            }
            final String code = parts[parts.length - 1];
            controller.getAccountController().putUserEventAttendance(method, code, new PutRequestCallBack<UserEvent>() {
                @Override
                protected void requestResult(@Nullable final UserEvent result, final int responseCode, final String responseMessage) {
                    handleAttendanceResult(result, method, responseCode, responseMessage, callback);
                }
            });
        } else {
            final String code;
            if (qrContent.contains("ea$")) {
                final String[] parts = qrContent.split(Pattern.quote("ea$"));
                if (parts.length < 1) {
                    handleAttendanceResult(null, method, 0, null, callback);
                    return;
                }
                code = parts[parts.length - 1];
            } else {
                // Without a marker, the whole scanned string is the event code.
                code = qrContent;
            }

            controller.getAccountController().putEventAttendance(method, code, new PutRequestCallBack<Event>() {
                @Override
                protected void requestResult(@Nullable final Event result, final int responseCode, final String responseMessage) {
                    handleAttendanceResult(result, method, responseCode, responseMessage, callback);
                }
            });
        }

    }
}
