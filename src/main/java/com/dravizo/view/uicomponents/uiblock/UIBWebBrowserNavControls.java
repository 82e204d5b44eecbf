/*
 * Drives an attached WebView with back, forward, open-in-browser and refresh buttons. Until
 * initWithWebView is called, every action and refreshUIRun returns without doing anything. The
 * host forwards page callbacks: onPageStarted disables all buttons and spins refresh, and
 * onPageFinished stops the spin, re-enables refresh and sets back and forward from the WebView
 * history. Back and forward clicks disable the buttons until these callbacks enable them again.
 * The context must be an Activity, since UI updates go through its runOnUiThread.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLIconButton;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;

/**
 * Xml View layout: component_ui_block_web_browser_nav_controls.xml
 * 
 *
 */
public class UIBWebBrowserNavControls extends AbstractUIB<UIBWebBrowserNavControls.Params> {
	
	/**
	 * Null until initWithWebView is called.
	 */
	@Nullable
	private WebView webView;
	
	private View backButton;
	private View forwardButton;
	private View browserButton;
	private OLLIconButton refreshButton;
	
	
	UIBWebBrowserNavControls(@NonNull MainActivity mainActivity) {
		super(mainActivity);
	}
	
	
	private void actionRefreshButton() {
		if(this.webView == null) {
			return;
		}
		this.webView.reload();
	}
	
	private void actionBrowserButton() {
		if(this.webView == null) {
			return;
		}
		// Hands the WebView's current URL to the system default handler.
		OLLController.openUrlWithSystemDefault((Activity) this.context, this.webView.getUrl());
	}
	
	private void actionBackButton() {
		if(this.webView == null) {
			return;
		}
		// The buttons stay disabled until the page callbacks enable them again.
		this.setBrowingButtonsDisabled();
		this.webView.goBack();
	}
	
	private void actionForwardButton() {
		if(this.webView == null) {
			return;
		}
		this.setBrowingButtonsDisabled();
		this.webView.goForward();
	}
	
	
	/**
	 * Callable from any thread; Activity.runOnUiThread runs the work at once when already on the
	 * UI thread and posts it otherwise.
	 */
	private void refreshUI() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshUIRun();
			}
		});
	}

	@UiThread
	private void refreshUIRun() {
		if(this.webView == null) {
			return;
		}
		
		// Only back and forward are updated here; the refresh button is re-enabled by
		// onPageFinished.
		this.backButton.setEnabled(this.webView.canGoBack());
		this.forwardButton.setEnabled(this.webView.canGoForward());
	}
	
	private void runOnUiThread(Runnable runnable) {
		((Activity) this.context).runOnUiThread(runnable);
	}
	
	private void setBrowingButtonsDisabled() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				backButton.setEnabled(false);
				forwardButton.setEnabled(false);
				refreshButton.setEnabled(false);
			}
		});
	}
	
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_web_browser_nav_controls;
	}


	@Override
	protected void initView(View topView) {
		this.backButton = topView.findViewById(R.id.component_ui_block_web_browser_nav_controls_back_button);
		this.forwardButton = topView.findViewById(R.id.component_ui_block_web_browser_nav_controls_forward_button);
		this.browserButton = topView.findViewById(R.id.component_ui_block_web_browser_nav_controls_browser_button);
		this.refreshButton = (OLLIconButton) topView.findViewById(R.id.component_ui_block_web_browser_nav_controls_refresh_button);
		
		
		// Each listener runs its action, then reports completion to the listener's callback.
		this.backButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DIALOG_OPTION_WEBVIEW_BACK) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionBackButton();
				callback.onUIActionCompleted();
			}
		});
		this.forwardButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DIALOG_OPTION_WEBVIEW_FORWARD) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionForwardButton();
				callback.onUIActionCompleted();
			}
		});
		this.browserButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.DIALOG_OPTION_OPEN_IN_BROWSER) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionBrowserButton();
				callback.onUIActionCompleted();
			}
		});
		this.refreshButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.WEBVIEW_OPTION_REFRESH) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
				actionRefreshButton();
				callback.onUIActionCompleted();
			}
		});
		
		
		// Starts with every button disabled until the first page finishes.
		this.setBrowingButtonsDisabled();
	}

	
	public void initWithWebView(@NonNull WebView webView) {
		this.webView = webView;
	}
	
	@Override
	public void setParams(@NonNull UIBWebBrowserNavControls.Params params) {
		// Do nothing here
	}


	
	// WebView Callbacks
	
	public void onPageFinished() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				refreshButton.setRotateAnimationOn(false);
				refreshButton.setEnabled(true);
			}
		});
		// Back and forward availability is read only after the page has finished.
		this.refreshUI();
	}
	
	public void onPageStarted() {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Already on the UI thread here, so this nested call runs at once.
				setBrowingButtonsDisabled();
				
				refreshButton.setRotateAnimationOn(true);
				refreshButton.setEnabled(false);
			}
		});
	}
	
	public void onResourceLoaded() {
		this.refreshUI();
	}
	
	
	
	/**
	 * Unlike the other public methods, this does not post itself, so the caller must be on the UI
	 * thread.
	 */
	@UiThread
	public void setBrowserButtonVisibleRun(boolean visible) {
		this.browserButton.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
	
	public static final class Params extends AbstractUIBParams<UIBWebBrowserNavControls> {
		public Params(@NonNull Context context) {
			super(context);
		}
	}

}
