package com.dravizo.view.page.campuslinks;

import android.graphics.Bitmap;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.uiblock.UIBWebBrowserNavControls;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

/**
 * A sub page showing a web page in a web view, with optional browser navigation controls
 */
public abstract class AbstractSubPageWithWebView extends AbstractSubPage {

	protected WebView webView;

	private UIBWebBrowserNavControls browserNavControls;

	protected AbstractSubPageWithWebView(@NonNull MainView mainView) {
		super(mainView);
	}

	@IdRes
	protected abstract int getWebViewResId();

	@Override
	protected void initComponents(View view) {
		this.webView = (WebView) view.findViewById(this.getWebViewResId());
		WebSettings settings = this.webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		this.webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (AbstractSubPageWithWebView.this.browserNavControls != null) {
					AbstractSubPageWithWebView.this.browserNavControls.onPageStarted();
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				AbstractSubPageWithWebView.this.urlLoaded(url);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				if (AbstractSubPageWithWebView.this.browserNavControls != null) {
					AbstractSubPageWithWebView.this.browserNavControls.onResourceLoaded();
				}
			}
		});
	}

	/**
	 * @return the navigation controls (back, forward, refresh, open in browser) of the web view,
	 * created on first call
	 */
	@NonNull
	protected UIBWebBrowserNavControls getBrowserNavControls() {
		if (this.browserNavControls == null) {
			this.browserNavControls = UIBlocksContainer.createUIBlock(this.controller.getMainActivity(), UIBWebBrowserNavControls.class);
			// its buttons exist once its view is inflated: the pages set them before adding the view
			this.browserNavControls.getInflatedView();
			this.browserNavControls.initWithWebView(this.webView);
		}
		return this.browserNavControls;
	}

	/**
	 * Called when the web view finished loading a url
	 */
	protected void urlLoaded(String url) {
		if (this.browserNavControls != null) {
			this.browserNavControls.onPageFinished();
		}
	}
}
