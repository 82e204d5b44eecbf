/*
 * Shows HTML text wrapped in a raw-resource template inside a WebView, with a progress bar shown
 * until loading ends. setParams shows the progress bar, hides the WebView and loads the filled
 * template. The WebViewClient set in initView swaps the two back when the page finishes. Both
 * switches go through the main activity's runOnUiThread and are skipped when no controller exists.
 * initView must run before setParams.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.OLLController;
import com.dravizo.utils.Utils;

public class UIBWebViewWithLocalHTML extends AbstractUIB<UIBWebViewWithLocalHTML.Params> {

	private WebView mWebView;
	private View mProgressBar;
	
	public UIBWebViewWithLocalHTML(@NonNull Context context) {
		super(context);
	}


	/**
	 * The template gets "#" plus the branding color in hex for $$$LINK_COLOR$$$ and the content as
	 * is for $$$MESSAGE_BODY$$$, so the content is read as HTML. Null or empty input becomes an
	 * empty body.
	 */
	private static void setWebViewHtmlTextContent(@NonNull Context context, @NonNull WebView webView, @Nullable String rawWebsiteTextContent) {
		String content = Utils.isStringNullOrEmpty(rawWebsiteTextContent) ? "" : rawWebsiteTextContent;
		
		// Turns off the WebView's own scrolling, scroll bars and overscroll effect.
		webView.setScrollContainer(false);
		webView.setVerticalScrollBarEnabled(false);
		webView.setHorizontalScrollBarEnabled(false);
		webView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		
		// A null base URL and a null history URL are passed, and the data is declared as text/html
		// in UTF-8.
		webView.loadDataWithBaseURL(null,
				AndroidUtils.rawResourceToString(context, R.raw.wall_message_html_template)
				.replace("$$$LINK_COLOR$$$", "#" + AndroidUtils.intColorToHexString(AppBranding.getBrandingColorForUIControl(context)))
				.replace("$$$MESSAGE_BODY$$$", content)
				, "text/html", "utf-8", null
		);
	}



	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_webview_with_local_html;
	}

	@Override
	protected void initView(View topView) {
		mProgressBar = topView.findViewById(R.id.ui_block_webview_with_local_html_progressbar);
		mWebView = (WebView) topView.findViewById(R.id.ui_block_webview_with_local_html_webview);
		
        // onPageFinished can fire after the controller is gone, in which case the progress bar
        // stays visible.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            	OLLController controller = OLLController.getController(context);
            	if (controller != null) {
            		controller.getMainActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
		            		mProgressBar.setVisibility(View.GONE);
		            		mWebView.setVisibility(View.VISIBLE);
						}
					});
            	}
            }
        });
	}

	@Override
	public void setParams(@NonNull Params params) {
		super.setParams(params);
		OLLController controller = OLLController.getController(context);
    	if (controller != null) {
    		controller.getMainActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
            		// The visibility swap is posted, while the load below runs on the calling
            		// thread.
            		mProgressBar.setVisibility(View.VISIBLE);
            		mWebView.setVisibility(View.GONE);
				}
			});
    	}
		setWebViewHtmlTextContent(context, mWebView, params.rawHTMLText);
	}
	
	public static final class Params extends AbstractUIBParams<UIBWebViewWithLocalHTML> {
		@Nullable
		String rawHTMLText;

		public Params(@NonNull Context context) {
			super(context);
		}

		public Params setRawHTMLText(@Nullable String rawHTMLText) {
			this.rawHTMLText = rawHTMLText;
			return this;
		}

	}

}
