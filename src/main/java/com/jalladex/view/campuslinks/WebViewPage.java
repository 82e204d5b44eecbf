/*
 * Base for pages built around one WebView; it configures that view and decides how its requests
 * reach the rest of the app. initComponents finds the view by the subclass's getWebViewId, enables
 * JavaScript, DOM storage and zoom, and pauses and resumes the view with the activity. It also
 * installs a chrome client for geolocation prompts and file choosers, and a web client that
 * intercepts URL loads, drives the navigation controls and asks the user about SSL errors.
 * Subclasses must call super.initComponents before using webView or getNavControls, since both
 * depend on the view it finds. Location grants are remembered per origin while the page object
 * lives, and kill destroys the web view.
 */
package com.jalladex.view.campuslinks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.logs.OLLLogsManager;
import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource;
import com.jalladex.utils.ResultCallback2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.Set;
import java.util.TreeSet;

public abstract class WebViewPage extends SubPage {
    
    /**
     * Assigned in initComponents and null before that, which is why interceptBackButtonAction and
     * kill check it.
     */
    protected WebView webView;
    
    /**
     * Created lazily by getNavControls; the web client callbacks skip it while null, so pages that
     * never ask for controls have none.
     */
    @Nullable
    private UIBWebBrowserNavControls navControls;
    
    /**
     * Pending file chooser answer; it is replaced on each chooser request and fed by the activity
     * result for request code 4.
     */
    @Nullable private ValueCallback<Uri[]> fileChooserCallback = null;
    /**
     * Origins the user already allowed, matched by exact string; nothing removes entries during
     * the page's life.
     */
    private final Set<String> grantedLocations = new TreeSet<>();
    
    protected WebViewPage(MainViewManager viewManager) {
        super(viewManager);
        
    }
    
    protected abstract int getWebViewId();
    
    /**
     * Maps the primary error code to a readable label; an unlisted code logs only the SslError
     * text, and a null error logs an empty label followed by null.
     */
    private void logSslError(@Nullable SslError error) {
        String errorString = "";
        if (error != null) {
            if (error.getPrimaryError() == SslError.SSL_NOTYETVALID) {
                errorString = "SSL_NOTYETVALID - The certificate is not yet valid";
            } else if (error.getPrimaryError() == SslError.SSL_EXPIRED) {
                errorString = "SSL_EXPIRED - The certificate has expired";
            } else if (error.getPrimaryError() == SslError.SSL_IDMISMATCH) {
                errorString = "SSL_IDMISMATCH - Hostname mismatch";
            } else if (error.getPrimaryError() == SslError.SSL_UNTRUSTED) {
                errorString = "SSL_UNTRUSTED - The certificate authority is not trusted";
            } else if (error.getPrimaryError() == SslError.SSL_DATE_INVALID) {
                errorString = "SSL_DATE_INVALID - The date of the certificate is invalid";
            } else if (error.getPrimaryError() == SslError.SSL_INVALID) {
                errorString = "SSL_INVALID - A generic error occurred";
            }
            errorString += "\n";
        }
        OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WEBVIEW, "Received an SSL error:\n" + errorString + error);
    }
    
    private void askLocationPermission(@NonNull final String origin, @NonNull final GeolocationPermissions.Callback callback) {
        // Known origins are answered at once without a dialog; the final false tells the WebView
        // not to retain the decision, so this set is what remembers it.
        if (grantedLocations.contains(origin)) {
            callback.invoke(origin, true, false);
            return;
        }
        
        String eventText = controller.getActivity().getString(R.string.x_webpage_location_permission_request, origin);
        
        final Runnable denyAction = new Runnable() {
            @Override
            public void run() {
                callback.invoke(origin, false, false);
            }
        };
        
        // Visitor mode denies without showing a dialog.
        if (controller.isVisitorMode()) {
            denyAction.run();
            return;
        }
        
        // Both No and dismissing run denyAction, so closing the dialog without choosing still
        // answers the WebView.
        ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
            .setMessage(eventText)
            .setPositiveButton(R.string.yes)
            .setNegativeButton(R.string.no)
            .setNegativeAction(denyAction)
            .setDismissAction(denyAction)
            .setPositiveAction(new LocationGrantAction(this, origin, callback, denyAction)));
    }
    
    /**
     * Grants the location permission to the origin. If location is disabled at the system level,
     * the user is also prompted to enable it.
     */
    final void grantLocationPermission(@NonNull final String origin, @NonNull final GeolocationPermissions.Callback callback) {
        // The settings prompt is not waited for: the grant below happens at once, whatever the
        // user picks in it.
        if (!ViewUtils.isLocationEnabled(controller.getActivity())) {
            ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                .setMessage(R.string.system_location_settings_enable_prompt_message)
                .setPositiveButton(R.string.yes)
                .setNegativeButton(R.string.no)
                .setPositiveAction(new Runnable() {
                    @Override
                    public void run() {
                        ViewUtils.openLocationSettings(controller.getActivity());
                    }
                }));
        }
        callback.invoke(origin, true, false);
        // Recording the origin makes later requests from it skip the question.
        grantedLocations.add(origin);
    }
    
    /**
     * Handles intent URLs by loading only their browser_fallback_url extra in this web view; the
     * target app is not launched. Returns false when parsing fails or the fallback is missing or
     * not http(s), e.g. a market fallback, which leaves the original URL to the WebView's default
     * handling.
     */
    private boolean tryOpenIntentUrl(@NonNull String uri) {
        OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WEBVIEW, "Attempting to override intent URL: " + uri);
    
        String fallbackUrl = null;
        try {
            Intent intent = Intent.parseUri(uri, Intent.URI_INTENT_SCHEME);
            fallbackUrl = intent.getStringExtra("browser_fallback_url");
        } catch (Throwable t) {
            t.printStackTrace();
        }
    
        if (fallbackUrl == null || !(fallbackUrl.startsWith("http://") || fallbackUrl.startsWith("https://"))) {
            OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WEBVIEW, "Failed to parse intent URL");
            return false;
        } else {
            OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WEBVIEW, "Successfully parsed intent for URL, requesting web view to load the browser_fallback_url: " + fallbackUrl);
            webView.loadUrl(fallbackUrl);
            return true;
        }
    }
    
    private void openInThirdPartyApp(@NonNull String uri) {
        // The callback's Throwable is printed, then a dialog explains the app could not be opened.
        controller.openUrlWithCallback(uri, new ResultCallback2<Throwable>() {
            @Override
            public void result(@NonNull Throwable error) {
                error.printStackTrace();
                ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                    .setMessage(R.string.web_view_opening_third_party_app_message));
            }
        });
    }
    
    /**
     * Returns true when the app takes over the URL and false when the WebView should load it. E.g.
     * tel: opens the dialer and returns true, https returns false, and a custom scheme goes to
     * openInThirdPartyApp and returns true. A null URL returns false.
     */
    private boolean handleUrlLoad(@Nullable String url) {
        OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WEBVIEW, "Starting to load URL: " + url);
        
        if (url == null) {return false;}
    
        try {
            if (url.startsWith("mailto:")) {
                // mailto: URLs are not loaded in the WebView but handed to an email application.
                controller.getActivity().startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse(url)));
                return true;
            }
    
            if (url.startsWith("tel:")) {
                controller.getActivity().startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(url)));
                return true;
            }
    
            if (url.startsWith("intent://")) {
                return tryOpenIntentUrl(url);
            }
    
            // Ordinary web addresses stay in the web view.
            if (url.startsWith("http://") || url.startsWith("https://")) {
                return false;
            }
    
            openInThirdPartyApp(url);
            return true;
    
        } catch (Throwable t) {
            t.printStackTrace();
            ViewUtils.showToast(controller.getActivity(), t.getMessage());
            return false;
        }
    }
    
    /**
     * Hook run from onPageFinished before the wait view is hidden; empty by default.
     */
    protected void onPageLoaded(String url) {
    
    }
    
    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void initComponents(View rootView) {
        webView = rootView.findViewById(getWebViewId());
        
        // On API 18 and below the web view is drawn in software.
        if (Build.VERSION.SDK_INT <= 18) {
            webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    
        addActivityListener(new ActivityListener() {
        
    
            @Override
            public void onForegroundChanged(boolean foregrounded) {
                if (foregrounded) {
                    webView.onResume();
                } else {
                    webView.onPause();
                }
            }
        
            @Override
            public void onActivityResult(@NonNull MainActivityEventSource.ActivityResult result) {
                switch (result.requestCode) {
                    // Request code 4 matches the pickImage call in onShowFileChooser; other codes
                    // are ignored.
                    case 4:
                        if (fileChooserCallback == null) {return;}
                    
                        Uri fileUri = result.getUri();
                        // With no file the chooser still gets an answer, an empty array rather
                        // than nothing.
                        if (fileUri == null) {
                            fileChooserCallback.onReceiveValue(new Uri[0]);
                        } else {
                            fileChooserCallback.onReceiveValue(new Uri[] { fileUri });
                        }
                    
                        break;
                }
            }
        
        });
        
        WebSettings webSettings = webView.getSettings();
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Any throwable from this call is printed and ignored, so the rest of the setup still
        // runs.
        try {
            webSettings.setSavePassword(false);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        
        webView.setWebChromeClient(new WebChromeClient() {
            
            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                if (callback == null || origin == null) {return;}
                
                askLocationPermission(origin, callback);
            }
    
            @Override
            public boolean onShowFileChooser(WebView webView,
                                             ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Drops any earlier pending callback before deciding who handles this request.
                fileChooserCallback = null;
        
                // Open and open-multiple modes both go to the app's image picker, which returns at
                // most one file; below API 21 the mode is not checked, and other modes use the
                // default chooser.
                if (Build.VERSION.SDK_INT < 21 || fileChooserParams.getMode() == FileChooserParams.MODE_OPEN || fileChooserParams.getMode() == FileChooserParams.MODE_OPEN_MULTIPLE) {
                    fileChooserCallback = filePathCallback;
    
                    controller.getActivity().pickImage(4, false);
                    return true;
                } else {
                    return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
                }
            }
        });
        
        webView.setWebViewClient(new WebViewClient() {
            
            @TargetApi(Build.VERSION_CODES.N)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // This is called first on API 24 and higher to determine if we should handle loading the URL specified
                // in the request, or if "super()" should load it.
                if (request != null) {
                    Uri requestUri = request.getUrl();
                    if (requestUri != null) {
                        String url = requestUri.toString();

                        // True means the app handled the URL, so the WebView must not load it.
                        if (handleUrlLoad(url)) {
                            return true;
                        }
                    }
                }
                return super.shouldOverrideUrlLoading(view, request);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This is called below API 24 to determine if we should handle loading the URL specified
                // in the request, or if "super()" should load it.
                return handleUrlLoad(url) || super.shouldOverrideUrlLoading(view, url);
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (navControls != null) {
                    navControls.onPageStarted();
                }
            }
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                
                if (navControls != null) {
                    navControls.onPageFinished();
                }
                OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.WEBVIEW, "Finished loading URL: " + url);
                
                // The subclass hook runs before the wait view is hidden for every finished page.
                onPageLoaded(url);
                setWaitViewVisible(false);
            }
            
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (navControls != null) {
                    navControls.onResourceLoaded();
                }
            }
            
            @Override
            public void onReceivedSslError(final WebView view, final SslErrorHandler handler, SslError error) {
                // Log the error, then let the user decide twice whether to proceed despite it.
                logSslError(error);
    
                // Neither dialog can be cancelled by back or outside taps, so one of the buttons
                // always answers the handler; cancelling at either step calls cancel.
                ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                    .setTitle(R.string.website_security_error)
                    .setMessage(R.string.website_security_error_message)
                    .setPositiveButton(R.string.yes_continue)
                    .setNegativeButton(R.string.cancel)
                    .setCancelable(false)
                    .setPositiveAction(new Runnable() {
                        @Override
                        public void run() {
                            ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
                                .setMessage(R.string.website_security_error_message2)
                                .setPositiveButton(R.string.yes)
                                .setNegativeButton(R.string.no)
                                .setCancelable(false)
                                .setNegativeAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.cancel();
                                    }
                                })
                                .setPositiveAction(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.proceed();
                                    }
                                }));
                        }
                    })
                    .setNegativeAction(new Runnable() {
                        @Override
                        public void run() {
                            handler.cancel();
                        }
                    }));
                
            }
        });
    }
    
    /**
     * Double-checked lazy creation: the unlocked check returns an existing instance, and the
     * locked check keeps two threads from building two blocks. It binds the controls to webView,
     * so it must run after initComponents.
     */
    protected UIBWebBrowserNavControls getNavControls() {
        if (navControls != null) {return navControls;}
        synchronized (this) {
            if (navControls != null) {return navControls;}
            
            UIBWebBrowserNavControls controls = UIBlocksContainer.createUIBlock(controller.getActivity(), UIBWebBrowserNavControls.class);
            controls.initWithWebView(webView);
            navControls = controls;
            
            return controls;
        }
    }
    
    @Override
    public boolean interceptBackButtonAction() {
        // Back walks web history first and only falls back to the page's own handling when there
        // is nothing to go back to.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.interceptBackButtonAction();
    }
    
    /**
     * Kills this page and destroys its web view.
     */
    @Override
    public synchronized void kill() {
        super.kill();
        // The null check covers pages killed before initComponents ran.
        if (webView != null) {
            webView.destroy();
        }
    }
}
