/*
 * Shows either a web address or an HTML string from the page's intent inside a WebView, and
 * decides where each tapped link goes. setupViews reads the intent extras, sets the header and
 * calls setupWebView. setupWebView installs a client that sends tel: and mailto: links to the
 * dialer or a mail app. For other links the client checks the content type on a background thread,
 * then opens the link in another app or loads it in place. The pageFinished and loadingOwnUrl
 * flags are set by the client callbacks and read by interceptBackButtonAction to decide when back
 * leaves the page, while kill hides the WebView and clears its cache after a delay.
 */
package com.jalladex.view.page.enrollment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.middlewareapi.ThreadPool;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;

import app.core.ui.ViewUtils;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

class CollegeSchedulerPage extends EnrollmentSubPage {

	/**
	 * Delay in milliseconds before the web view cache is cleared once the page is killed.
	 */
	private static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout();


	/**
	 * Both are read from the intent in setupViews; webUrl takes precedence, and htmlText is used
	 * only when webUrl is null or empty.
	 */
	private String webUrl, htmlText;

	/**
	 * pageFinished is true between onPageFinished and the next onPageStarted; loadingOwnUrl turns
	 * true the first time the last branch of shouldOverrideUrlLoading loads a URL directly, and
	 * nothing here resets it.
	 */
	private boolean pageFinished, loadingOwnUrl;

	CollegeSchedulerPage(MainViewManager controller, EnrollmentSubPage.PageArgs args) {
		super(controller, args);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
	    return OLLAAppContext.ENROLLMENT_COLLEGE_SCHEDULER;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_collegescheduler;
	}

	@Override
	public boolean interceptBackButtonAction() {
		WebView webView = findViewById(R.id.web_id);
		if (webView.canGoBack()) {
			webView.goBack();

			int backItemCount = webView.copyBackForwardList().getCurrentIndex();
			if (loadingOwnUrl && (!webView.canGoBack() || backItemCount <= 1)) {
				return super.interceptBackButtonAction();
			} else {
				return false;
			}
		} else {
			return super.interceptBackButtonAction();
		}
	}

	@Override
	public synchronized void kill() {
		WebView webView = findViewById(R.id.web_id);
		if (webView != null) {
			webView.setVisibility(View.GONE);
			Handler handler = webView.getHandler();
			if (handler != null) {
				handler.postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												webView.clearCache(true);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									},
				ZOOM_CONTROLS_TIMEOUT);
			}
		}

		super.kill();
	}

	@Override
	protected void setupViews(View view) {
		super.setupViews(view);

		Intent intent = getIntent();
		String banner_title = intent.getStringExtra("com.readyeducation.banner_title");
		webUrl = intent.getStringExtra("com.readyeducation.web_url");
		htmlText = intent.getStringExtra("com.readyeducation.html_text");

		// The header's back control closes this sub page and then completes the callback so the
		// click listener can finish.
		setHeader(banner_title, new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON){
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
			    closeSubPage();
                callback.complete();
			}
		});

		setupWebView();
	}

	private void setupWebView() {
		WebView webView = findViewById(R.id.web_id);

		configureWebSettings(webView);
		webView.setWebChromeClient(new WebChromeHandler());
		webView.setWebViewClient(new WebViewClient() {

			// The request-based overload delegates to the string overload, so every link goes
			// through the same routing.
			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean result;
				// A tel: link is handled only if it holds at least one digit, e.g. "tel:555-0100"
				// strips to "5550100"; a bare "tel:" falls through to the later branches.
				if (url.startsWith("tel:") && url.replaceAll("\\D+", "").length() > 0) {
					startCall(url);
					result = true;
				} else if (url.startsWith("mailto:") && Patterns.EMAIL_ADDRESS.matcher(url.substring(url.indexOf(':') + 1)).matches()) {
					startEmail(url);
					result = true;
				} else if (pageFinished || url.equals(view.getUrl())) {

					// fetchContentType runs off the UI thread; once it returns, the link is handed
					// to another app or loaded in this WebView.
					final WebView.HitTestResult hittestResult = view.getHitTestResult();
					// This branch covers taps after the page has finished and reloads of the
					// current URL, while other URLs requested during loading, such as redirects,
					// reach the last branch; the hit test result is read on the UI thread before
					// the task starts.
					new AsyncTask<Void, Void, String>() {
						@Override
						protected String doInBackground(Void... params) {
							return fetchContentType(url);
						}

						@Override
						protected void onPostExecute(String contentType) {
							// A null type means the connection failed or sent no Content-Type, and
							// the type is then guessed from the extension, e.g. a link ending in
							// ".pdf" gives "application/pdf".
							if (contentType == null) {
								contentType = guessMimeType(url);
							}

							// The hit test type is consulted only when neither the server nor the
							// extension supplied a type.
							boolean mediaLink = false;
							if (contentType == null) {
								mediaLink = hittestResult != null &&
										(hittestResult.getType() == WebView.HitTestResult.EMAIL_TYPE ||
												hittestResult.getType() == WebView.HitTestResult.GEO_TYPE ||
												hittestResult.getType() == WebView.HitTestResult.PHONE_TYPE ||
												hittestResult.getType() == WebView.HitTestResult.IMAGE_TYPE ||
												hittestResult.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE);
							}

							// && binds tighter than ||, so this reads as "typed and not HTML, or a
							// media link", e.g. "text/html; charset=utf-8" loads here while
							// "application/pdf" goes to handleUri.
							if (contentType != null && !contentType.contains("text/html") || mediaLink) {
								Log.e("CollegeSchedulerSubPage", " Loading mimeType = " + contentType);
								handleUri(Uri.parse(url), contentType);
							} else {
								view.loadUrl(url);
							}
						}
					}.executeOnExecutor(ThreadPool.getExecutor());
					// True is returned before the task ends, so the WebView never loads this URL
					// by itself; onPostExecute does the loading or hands it off.
					result = true;
				} else {
					// Before the page finishes, any other URL is loaded directly, and that also
					// marks loadingOwnUrl for the back button logic.
					loadingOwnUrl = true;
					view.loadUrl(url);
					result = true;
				}
				return result;
			}

			// mimeType is the link's fetched or guessed type
			private void handleUri(Uri uri, String mimeType) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				if (null != mimeType && !mimeType.contains("text/html")) {
					intent.setType(mimeType);
				}
				intent.setData(uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

				// Only starts an activity when at least one resolves the intent, otherwise a toast
				// names the missing type.
				if (canHandleIntent(context, intent)) {
					controller.getMainActivity().startActivity(intent);
				} else {
					String msg = getLocalizedString(R.string.no_app_found_msg);
					if (msg.length() > 0) {
						// Drops the message's last character and appends ": " plus the MIME type;
						// an empty message shows no toast.
						msg = msg.substring(0, msg.length() - 1) + ": ";
						Toast.makeText(context, msg + mimeType, Toast.LENGTH_LONG).show();
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pageFinished = true;
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				pageFinished = false;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Hides the progress indicator before the default handling, which cancels the
				// load.
				progress.setLoading(false);
				super.onReceivedSslError(view, handler, error);
			}
		});

		webView.setDownloadListener(new DownloadListener() {

			@Override
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
										long contentLength) {
				// Hands downloads to a viewer app by URL and MIME type; if no app can take them,
				// the exception is only logged.
				Intent i = new Intent(Intent.ACTION_VIEW);
				try {
					i.setDataAndType(Uri.parse(url), mimetype);
					controller.getMainActivity().startActivity(i);
				} catch (ActivityNotFoundException e1) {
					e1.printStackTrace();
				}
			}
		});

		// A valid webUrl is loaded, and an invalid one or a missing webUrl and htmlText shows the
		// same non-cancelable dialog with an OK button.
		if (!Utils.isStringNullOrEmpty(webUrl)) {
			if (URLUtil.isValidUrl(webUrl)) {
				webView.loadUrl(webUrl);
			} else {
				ViewUtils.DialogBuilder dialog = new ViewUtils.DialogBuilder(controller.getMainActivity());

				ViewUtils.showDialog(dialog.setMessage(R.string.error_msg_enter_valid_url).setCancelable(false).setPositiveButton(R.string.ok));
			}
		} else if (!Utils.isStringNullOrEmpty(htmlText)) {
			// loadDataWithBaseURL is given the HTML string as is, declared as UTF-8 text/html.
			webView.loadDataWithBaseURL(null, htmlText, "text/html", "utf-8", null);

		} else {
			ViewUtils.DialogBuilder dialog = new ViewUtils.DialogBuilder(controller.getMainActivity());

			ViewUtils.showDialog(dialog.setMessage(R.string.error_msg_enter_valid_url).setCancelable(false).setPositiveButton(R.string.ok));
		}

		if (!webView.hasFocus()) {
			webView.requestFocus();
		}
	}

	// Opens a connection on a worker thread and waits for the reported content type.
	private static String fetchContentType(final String url) {
		// Blocks the calling thread until the scheduled callable finishes, and any exception,
		// including a failed connection, yields null; the connection is disconnected whether or
		// not reading the header succeeded.
		String result = null;
		try {
			Future<String> future = new ThreadPool<String>().schedule(new Callable<String>() {
				@Override
				public String call() throws IOException {
					URLConnection connection = new URL(url).openConnection();
					try {
						return connection.getContentType();
					} finally {
						if (connection instanceof HttpURLConnection) {
							((HttpURLConnection) connection).disconnect();
						}
					}
				}
			});
			result = future.get();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns null when the URL has no extension or the extension is unknown to MimeTypeMap.
	 */
	private static String guessMimeType(String url) {
		String extension = MimeTypeMap.getFileExtensionFromUrl(url);
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
	}

	/**
	 * True when at least one activity resolves the intent.
	 */
	private boolean canHandleIntent(@NonNull Context context, @NonNull Intent intent) {
		return context.getPackageManager().queryIntentActivities(intent, 0).size() > 0;
	}

	/**
	 * Opens a mail app with the mailto URI through ACTION_SENDTO; it resolves the intent first,
	 * and the catch covers an activity that resolves but cannot be started.
	 */
	private void startEmail(@NonNull String url) {
		Intent intent = new Intent(Intent.ACTION_SENDTO);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		try {
			if (canHandleIntent(context, intent)) {
				controller.getMainActivity().startActivity(intent);
			} else {
				String msg = getLocalizedString(R.string.no_app_found_msg);
				if (msg.length() > 0) {
					msg = msg.substring(0, msg.length() - 1) + ": ";
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "We are sorry, but we can't find any suitable app for send an email", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Follows the same pattern as startEmail, with the same shortened "no app" toast when nothing
	 * resolves.
	 */
	private void startCall(@NonNull String url) {
		// ACTION_DIAL opens the dialer with the number rather than placing the call.
		Intent intent = new Intent(Intent.ACTION_DIAL);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(url));
		try {
			if (canHandleIntent(context, intent)) {
				controller.getMainActivity().startActivity(intent);
			} else {
				String msg = getLocalizedString(R.string.no_app_found_msg);
				if (msg.length() > 0) {
					msg = msg.substring(0, msg.length() - 1) + ": ";
					Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
				}
			}
		} catch (ActivityNotFoundException e) {
			Toast.makeText(context, "We are sorry, but we can't find any suitable app for send a phone number", Toast.LENGTH_SHORT).show();
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void configureWebSettings(WebView webView) {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setVerticalScrollBarEnabled(false);

		webView.requestFocusFromTouch();

		webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setBuiltInZoomControls(true);
		webView.getSettings().setDisplayZoomControls(false);
		webView.setInitialScale(0);

	}

	/**
	 * The chrome client reuses one lazily inflated video loading view, closes enrollment pages
	 * down to the home page when a custom view is hidden, and shows the progress indicator until
	 * progress reaches 100.
	 */
	private class WebChromeHandler extends WebChromeClient {
		private View loadingView;

		@Override
		public View getVideoLoadingProgressView() {
			if (loadingView == null) {
				loadingView = CollegeSchedulerPage.this.getLayoutInflater().inflate(R.layout.dialog_transparent_progress, null);
			}
			return loadingView;
		}

		@Override
		public void onHideCustomView() {
			super.onHideCustomView();
			CollegeSchedulerPage.this.closePagesUntil(EnrollmentHomePage.class);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			progress.setLoading(newProgress < 100);
		}
	}
}
