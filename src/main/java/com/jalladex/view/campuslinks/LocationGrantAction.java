package com.jalladex.view.campuslinks;

import android.webkit.GeolocationPermissions;

import androidx.annotation.NonNull;

import app.action.MainController;
import app.permission.PermissionRequester;

/**
 * "Yes" to a web page asking for the location: the app's location permission is asked
 * first, then the origin is granted; a refusal runs the deny action.
 */
final class LocationGrantAction implements Runnable {
    
    @NonNull private final WebViewPage page;
    @NonNull private final String origin;
    @NonNull private final GeolocationPermissions.Callback callback;
    @NonNull private final Runnable denyAction;
    
    LocationGrantAction(@NonNull WebViewPage page, @NonNull String origin, @NonNull GeolocationPermissions.Callback callback, @NonNull Runnable denyAction) {
        this.page = page;
        this.origin = origin;
        this.callback = callback;
        this.denyAction = denyAction;
    }
    
    @Override
    public void run() {
        MainController controller = MainController.fromContext(page.getView().getContext());
        controller.getMainActivity().getPermissionHelper().requestWithPrompt(PermissionRequester.LOCATION, true, true, new Runnable() {
            @Override public void run() { page.grantLocationPermission(origin, callback); }
        }, denyAction);
    }
}
