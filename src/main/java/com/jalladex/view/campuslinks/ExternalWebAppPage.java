/*
 * Opens a campus link of the external web app type after obtaining an external session for the
 * account. viewAdded checks the link type and closes the page for any other type. Otherwise it
 * requests a session and closes with the HTTP status code on failure. On success it switches to
 * the UI thread to load the link's raw URL with the session id as a request header. initComponents
 * adds WebViewPage's navigation controls with the browser button hidden.
 */
package com.jalladex.view.campuslinks;

import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.studentlifemobileapi.resource.ExternalSession;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.uiblock.UIBWebBrowserNavControls;

import java.util.HashMap;
import java.util.Map;

public class ExternalWebAppPage extends WebViewPage {
    
    @NonNull private final CampusLink link;
    
    ExternalWebAppPage(@NonNull MainViewManager viewManager, @NonNull CampusLink link) {
        super(viewManager);
        this.link = link;
    }
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.EXTERNAL_WEBAPP;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_webapp;
    }
    
    @Override
    protected int getWebViewId() {
        return R.id.subpage_webapp_webview;
    }
    
    @Override
    protected void initComponents(View rootView) {
        super.initComponents(rootView);
        
        LinearLayout webContainer = rootView.findViewById(R.id.subpage_webapp_webview_container);
    
        final UIBWebBrowserNavControls navControls = getNavControls();
        // Hides the browser button on the shared controls before they are added to the layout.
        navControls.setBrowserButtonVisibleRun(false);
        
        webContainer.addView(navControls.getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }
    
    
    @Override
    public void viewAdded() {
        super.viewAdded();
        
        // The type is checked when the view is added and before any session request, so a link of
        // another type never starts one.
        if (!CampusLink.CampusLinkType.isType(link.link_type, CampusLink.CampusLinkType.TYPE_EXTERNAL_WEB_APP)) {
            // The link is not valid
            closeSubPage();
            return;
        }
        controller.getAccountController().createExternalSession(new PostRequestCallBack<ExternalSession>() {
            @Override
            protected void requestResult(@Nullable final ExternalSession externalSession, int httpStatusCode, String error) {
                // A null session is treated as failure, and the status code is handed to the close
                // call.
                if (externalSession == null) {
                    closeSubPageWithHttpErrorCode(httpStatusCode);
                } else {
                    // Loading touches the web view, so it is posted to the UI thread from the
                    // request callback.
                    controller.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadExternalSession(externalSession);
                        }
                    });
                }
            }
        });
        
    }
    
    private void loadExternalSession(@NonNull ExternalSession session) {
        final Map<String, String> mapHeaders = new HashMap<>();
        // The session id is sent as a request header under this name rather than in the URL.
        mapHeaders.put("rea.user_token", session.id);
        
        final String linkURL = link.getRawLinkURL();
        // The same URL and headers are passed both to ViewUtils.openUrlWithHeaders and to this
        // page's web view below.
        ViewUtils.openUrlWithHeaders(controller.getActivity(), linkURL, mapHeaders);
        
        webView.loadUrl(linkURL, mapHeaders);
    }

    @Override
    protected void onPageLoaded(String url) {
        super.onPageLoaded(url);
        // Called from WebViewPage's onPageFinished after each page load completes.
        setWaitViewVisible(false);
    }
}
