/*
 * Shows one campus link full-screen, choosing among three presentations once the link's URL has
 * been resolved off the UI thread. initComponents looks up the views and calls refreshUI, which
 * resolves the first redirect in the background and posts the result back to the UI thread.
 * showLinkForUrl then shows one of three things: a PDF button, a Play Store button with the
 * description, or the web view with navigation controls. WebViewPage supplies the web view and its
 * URL handling. The PDF and Play Store branches hide the wait view themselves, while the web
 * branch relies on WebViewPage's onPageFinished to hide it.
 */
package com.jalladex.view.campuslinks;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;

@SuppressLint("SetJavaScriptEnabled")
public class CampusLinkDetailsPage extends WebViewPage {
    
    /**
     * The link being shown; its id also feeds the analytics extra id and the page unique id.
     */
    @NonNull private final CampusLink link;
    
    public CampusLinkDetailsPage(MainViewManager viewManager, @NonNull CampusLink link) {
        super(viewManager);
        
        this.link = link;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.subpage_campus_link_details;
    }
    
    @Override
    protected int getWebViewId() {
        return R.id.subpage_campus_link_details_webview;
    }
    
    @Override
    public boolean isFullScreen() {
        return true;
    }
    
    /**
     * Set in initComponents and written by the show methods, so they must exist before the
     * background result arrives.
     */
    private LinearLayout webContainer;
    private TextView     descriptionView;
    private View         playStoreButton;
    private TextView     pdfButton;
    
    @Override
    public void initComponents(View rootView) {
        super.initComponents(rootView);
        
        // Falls back to the link name only when no title is set yet, so a title supplied earlier
        // is kept.
        if (Utils.isStringNullOrEmpty(getTitleString())) {
            setTitleComponentText(link.name);
        }
    
        webContainer = rootView.findViewById(R.id.subpage_campus_link_details_webview_container);
    
        //Play Store container
        descriptionView = rootView.findViewById(R.id.subpage_campus_link_details_description_textview);
        playStoreButton = rootView.findViewById(R.id.subpage_campus_link_details_open_play_store_button);
    
        //PDF Link
        pdfButton = rootView.findViewById(R.id.subpage_campus_link_details_open_pdf_button);
    
        // The more button starts hidden; in this class only the web branch shows it again.
        setMoreButtonVisible(false);
        
        // Must come after the view lookups above, since the posted UI-thread work writes to these
        // fields.
        refreshUI();
    }
    
    @Nullable
    @Override
    protected Integer getLogEventPageViewedExtraId() {
        return link.id;
    }
    
    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.CAMPUS_LINK_OPEN;
    }
    
    @Override
    public String getPageUniqueID() {
        // Appending the link id gives pages for different links different ids, e.g. the base id
        // followed by 12 for link 12.
        return super.getPageUniqueID() + link.id;
    }
    
    @Override
    public void refreshUI() {
        controller.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Runs off the UI thread; a null result is later handled as a plain web link.
                final String resolvedUrl = Utils.getFirstRedirectedURL(link.getWebLinkUrl());
                
                // View changes must happen on the UI thread, so the resolved URL is posted back to
                // the activity.
                controller.getActivity().runOnUiThread(new Runnable() {
                    @Override public void run() {
                        showLinkForUrl(resolvedUrl);
                    }
                });
            }
        });
    }
    
    @UiThread
    private void showLinkForUrl(@Nullable String url) {
        // The background lookup can finish after kill has destroyed the web view, so late results
        // are dropped here.
        if (killed) {return;}
        
        if (url == null) {
            showWebLink();
            return;
        }
        
        // Matching uses the resolved URL, e.g. a short link redirecting to a .pdf address shows
        // the PDF button, and that resolved address is what the button opens.
        if (url.endsWith(".pdf")) {
            showPdfLink(url);
            return;
        }
        
        // Both http and https Play Store app paths and the market scheme lead here; any other
        // address falls through to the web view.
        if (url.startsWith("market://") || url.startsWith("http://play.google.com/store/apps/") || url.startsWith("https://play.google.com/store/apps/")) {
            showPlayStoreLink();
            return;
        }
        showWebLink();
    }
    
    
    private void showWebLink() {
        setMoreButtonVisible(true);
        
        descriptionView.setVisibility(View.GONE);
        playStoreButton.setVisibility(View.GONE);
        pdfButton.setVisibility(View.GONE);
        
        // Appends the shared navigation controls to the web container at full width and natural
        // height.
        webContainer.addView(getNavControls().getInflatedView(), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        
        // Loads the unresolved link URL; the resolved URL was only used to choose this branch.
        webView.loadUrl(link.getWebLinkUrl());
    }
    
    private void showPlayStoreLink() {
        setMoreButtonVisible(false);
        
        descriptionView.setText(link.description);
        webView.setVisibility(View.GONE);
        playStoreButton.setOnClickListener(new ActionClickListener(OLLAAppAction.LINKS_DETAILS_OPEN_PLAY_STORE_BUTTON) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback callback) {
                try {
                    // Failures to open are printed and reported with a toast instead of
                    // propagating out of the click.
                    controller.openExternalUrl(link.getWebLinkUrl());
                } catch (Throwable t) {
                    t.printStackTrace();
                    ViewUtils.showToast(controller.getActivity(), R.string.cannot_open_file);
                }
                // The click is completed whether or not opening succeeded.
                callback.complete();
            }
        });
        
        pdfButton.setVisibility(View.GONE);
        
        
        // No page loads in this branch, so onPageFinished never hides the wait view and it is
        // hidden here.
        setWaitViewVisible(false);
    }
    
    @UiThread
    private void showPdfLink(@NonNull final String url) {
        setMoreButtonVisible(false);
    
        descriptionView.setText(link.description);
        webView.setVisibility(View.GONE);
        playStoreButton.setVisibility(View.GONE);
        
        pdfButton.setVisibility(View.VISIBLE);
        pdfButton.setOnClickListener(new ActionClickListener(OLLAAppAction.LINKS_DETAILS_OPEN_PDF_BUTTON) {
            @Override
            public void onClickImpl(View v, @NonNull ClickCallback callback) {
                try {
                    // Opens the resolved PDF address captured from showLinkForUrl, not the
                    // original link URL.
                    controller.openExternalUrl(url);
                } catch (Throwable t) {
                    t.printStackTrace();
                    ViewUtils.showToast(controller.getActivity(), R.string.cannot_open_file);
                }
                callback.complete();
            }
        });
        
        
        setWaitViewVisible(false);
    }
}
