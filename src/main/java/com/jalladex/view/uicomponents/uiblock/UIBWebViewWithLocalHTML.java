/*
 * Shows a block of HTML in a WebView by filling a raw template resource with the theme's main
 * color and the caller's body text, and keeps the WebView hidden behind a progress view until the
 * page has finished loading. initView sets up a single WebViewClient, and it must run before
 * applyParams because applyParams uses the views it binds. Each applyParams call shows the
 * progress view, stores the link override, and loads the new content; onPageFinished then shows
 * the WebView again. Link taps go first to the stored LinkClickOverride, and the WebView's own
 * navigation happens only when there is no override or the override returns false.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;
import app.action.MainController;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBWebViewWithLocalHTML extends AbstractUIB<UIBWebViewWithLocalHTML.Params> {

    private WebView mWebView;
    private View mProgressBar;
    /**
     * Replaced on every applyParams call, and the client reads it at tap time, so link handling
     * always follows the most recently applied params.
     */
    @Nullable private LinkClickOverride linkClickOverride;

    public UIBWebViewWithLocalHTML(@NonNull Context context) {
        super(context);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_webview_with_local_html;
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void initView(View view) {
        mProgressBar = view.findViewById(R.id.ui_block_webview_with_local_html_progressbar);
        mWebView = (WebView) view.findViewById(R.id.ui_block_webview_with_local_html_webview);
        mWebView.getSettings().setJavaScriptEnabled(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // When no MainController is found for the context, the visibility swap is skipped
                // and the progress view stays up.
                MainController mainController = MainController.fromContext(context);
                if (mainController != null) {
                    mainController.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mProgressBar.setVisibility(View.GONE);
                            mWebView.setVisibility(View.VISIBLE);
                        }
                    });
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
                // Returning true stops the WebView from loading the URL itself; a null override or
                // a false result falls through to the WebViewClient default.
                if (linkClickOverride != null) {
                    boolean wasIntercepted = linkClickOverride.interceptLinkClickAction(url);
                    if (wasIntercepted) {
                        return true;
                    }
                }
                return super.shouldOverrideUrlLoading(view, url);
            }
        });
    }

    @Override
    protected void applyParams(@NonNull Params params) {
        super.applyParams(params);

        MainController mainController = MainController.fromContext(context);

        if (mainController != null) {
            mainController.getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The WebView stays hidden until onPageFinished shows it again, so old or
                    // half-loaded content is never visible.
                    mProgressBar.setVisibility(View.VISIBLE);
                    mWebView.setVisibility(View.GONE);
                }
            });
        }

        // Stored before loading starts, so taps on links in the new page already use this
        // override.
        this.linkClickOverride = params.linkClickOverride;
        setWebViewHtmlTextContent(context, mWebView, params.rawHTMLText);
    }

    private static void setWebViewHtmlTextContent(@NonNull Context context, @NonNull WebView webView, @Nullable String rawHTMLText) {
        // Null and empty input both give an empty body, so the template still loads with nothing
        // in the message slot.
        String messageBody = Utils.isStringNullOrEmpty(rawHTMLText) ? "" : rawHTMLText;

        webView.setScrollContainer(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setOverScrollMode(View.OVER_SCROLL_NEVER);

        // Both placeholders are filled by plain string replacement: the link color becomes "#"
        // plus the hex of the theme main color, and the body is inserted without escaping. The
        // base URL and history URL are empty.
        webView.loadDataWithBaseURL("", ViewUtils.readRawResource(context, R.raw.html_view_template).replace("$$$LINK_COLOR$$$", "#"+ViewUtils.colorToHexString(ThemeUtils.getMainColor(context))).replace("$$$MESSAGE_BODY$$$", messageBody), "text/html; charset=utf-8", "utf-8", "");
    }

    public static final class Params extends AbstractUIBParams<UIBWebViewWithLocalHTML> {

        @Nullable String rawHTMLText;
        @Nullable LinkClickOverride linkClickOverride;

        public Params(@NonNull final Context context) {
            super(context);

            // Default override: every link is sent to MainController.openExternalUrl and reported
            // as handled, even if that throws, so the WebView never navigates in place. Any
            // Throwable, including one from a missing controller, is only printed.
            this.linkClickOverride = new LinkClickOverride()
            {
                @Override public boolean interceptLinkClickAction(@Nullable String url) {
                    try {
                        MainController.fromContext(context).openExternalUrl(url);
                    } catch (Throwable e) {e.printStackTrace();}

                    return true;
                }
            };

        }

        /**
         * Passing null turns off interception, and taps then use the WebView's default handling.
         */
        public Params setLinkClickOverride(@Nullable LinkClickOverride linkClickOverride) {
            this.linkClickOverride = linkClickOverride;
            return this;
        }

        public Params setRawHTMLText(@Nullable String rawHTMLText) {
            this.rawHTMLText = rawHTMLText;
            return this;
        }
    }

    public interface LinkClickOverride {
        boolean interceptLinkClickAction(@Nullable String url);
    }

}
