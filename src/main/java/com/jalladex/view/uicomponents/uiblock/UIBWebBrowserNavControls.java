/*
 * Toolbar of back, forward, open-in-browser and refresh buttons that drives a WebView handed in
 * through initWithWebView. Each click is logged under its analytics action by ActionClickListener,
 * makes its WebView call, then completes the click callback. The host reports page events:
 * onPageStarted disables navigation and spins refresh, onPageFinished stops the spin and
 * re-enables refresh, and both onPageFinished and onResourceLoaded re-read canGoBack and
 * canGoForward. View changes go through runOnUiThread.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBWebBrowserNavControls extends AbstractUIB<UIBWebBrowserNavControls.Params> {
	
	public static final class Params extends AbstractUIBParams<UIBWebBrowserNavControls> {
		
		public Params(@NonNull Context context) {
			super(context);
		}
		
	}
	
	private View backButton;
	private View forwardButton;
	private View browserButton;
	private OLLIconButton refreshButton;
	
	/**
	 * Null until initWithWebView is called; every button action returns early while it is null, so
	 * clicks before then do nothing.
	 */
	@Nullable private WebView webView;
	
	/**
	 * The Activity casts below assume context is an Activity; this constructor only accepts a
	 * MainActivity.
	 */
	UIBWebBrowserNavControls(@NonNull MainActivity activity) {
		super(activity);
	}
	
	@Override
	protected void applyParams(@NonNull Params params) {
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_web_browser_nav_controls;
	}
	
	@Override
	protected void initView(View rootView) {
		backButton = rootView.findViewById(R.id.component_ui_block_web_browser_nav_controls_back_button);
		forwardButton = rootView.findViewById(R.id.component_ui_block_web_browser_nav_controls_forward_button);
		browserButton = rootView.findViewById(R.id.component_ui_block_web_browser_nav_controls_browser_button);
		refreshButton = rootView.findViewById(R.id.component_ui_block_web_browser_nav_controls_refresh_button);
		
		backButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DIALOG_OPTION_WEBVIEW_BACK) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
				actionBackButton();
				clickCallback.complete();
			}
		});
		
		forwardButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DIALOG_OPTION_WEBVIEW_FORWARD) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
				actionForwardButton();
				clickCallback.complete();
			}
		});
		
		browserButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DIALOG_OPTION_OPEN_IN_BROWSER) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
				actionBrowserButton();
				clickCallback.complete();
			}
		});
		
		refreshButton.setOnClickListener(new ActionClickListener(OLLAAppAction.WEBVIEW_OPTION_REFRESH) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
				actionRefreshButton();
				clickCallback.complete();
			}
		});
		
		// Starts with back, forward and refresh disabled until a page event reports the WebView
		// state.
		setBrowingButtonsDisabled();
	}
	
	public void initWithWebView(@NonNull WebView webView) {
		this.webView = webView;
	}
	
	private void actionBackButton() {
		if (webView == null) {
			return;
		}
		// Back and forward stay disabled during the navigation and are re-enabled only when
		// refreshUIRun reads canGoBack and canGoForward after a later page event.
		setBrowingButtonsDisabled();
		webView.goBack();
	}
	
	private void actionForwardButton() {
		if (webView == null) {
			return;
		}
		setBrowingButtonsDisabled();
		webView.goForward();
	}
	
	private void actionBrowserButton() {
		if (webView == null) {
			return;
		}
		String currentUrl = webView.getUrl();
		// A WebView with no current URL opens nothing.
		if (currentUrl == null) {
			return;
		}
		MainController.openUrl(((Activity) context), currentUrl);
	}
	
	private void actionRefreshButton() {
		if (webView == null) {
			return;
		}
		webView.reload();
	}
	
	private void refreshUI() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUIRun();
			}
		});
	}
	
	@UiThread
	private void refreshUIRun() {
		// Without a WebView the enabled states are left as they are, so buttons disabled in
		// initView stay disabled.
		if (webView == null) {
			return;
		}
		
		// Refresh is left to onPageStarted, onPageFinished and setBrowingButtonsDisabled.
		backButton.setEnabled(webView.canGoBack());
		forwardButton.setEnabled(webView.canGoForward());
	}
	
	public void onResourceLoaded() {
		refreshUI();
	}
	
	public void onPageStarted() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				setBrowingButtonsDisabled();
				
				refreshButton.setRotateAnimationOn(true);
				refreshButton.setEnabled(false);
			}
		});
	}
	
	public void onPageFinished() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshButton.setRotateAnimationOn(false);
				refreshButton.setEnabled(true);
			}
		});
		// Runs after the runnable above, so refresh is enabled before back and forward get their
		// new states.
		refreshUI();
	}
	
	@UiThread
	public void setBrowserButtonVisibleRun(boolean isVisible) {
		// the buttons are found when the block is inflated
		getInflatedView();
		browserButton.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}
	
	private void runOnUiThread(Runnable r) {
		((Activity) context).runOnUiThread(r);
	}
	
	private void setBrowingButtonsDisabled() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				backButton.setEnabled(false);
				forwardButton.setEnabled(false);
				refreshButton.setEnabled(false);
			}
		});
	}
	
}
