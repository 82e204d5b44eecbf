/*
 * Shows an enrollment page in a WebView, loading either a URL or an inline HTML string taken from
 * the launching Intent's extras. If neither can be used, it shows an error prompt whose dismissal
 * closes the page. A custom WebViewClient sends tel: and mailto: links to dialer and mail apps. It
 * also works out each other link's MIME type, first from the network content type, then from the
 * extension, then from the last hit test, and either loads the link in the WebView or hands it to
 * an external app. Back presses walk the WebView history, and kill() clears the cache after a
 * delay.
 */
package com.dravizo.view.page.enrollment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebView.HitTestResult;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.jalladex.middlewareapi.ThreadPool;
import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;

public class CollegeSchedulerSubPage extends AbstractEnrollmentSubPage implements DialogInterface.OnDismissListener, View.OnClickListener {



	/**
	 * Set to true once a link is followed before the current page finished loading, and never
	 * reset afterwards; interceptBackButtonAction uses it to leave the page early when the history
	 * starts with such a redirect.
	 */
	private boolean isRedirected;
	/**
	 * Toggled false by onPageStarted and true by onPageFinished, so shouldOverrideUrlLoading can
	 * tell a redirect during loading from a user click on a loaded page.
	 */
	private boolean isLoaded;

	/**
	 * The URL takes priority over the HTML text; mHtmlText is only rendered when mUrl is null or
	 * blank.
	 */
	private String mUrl;
	private String mHtmlText;


	
	/*
	 * <INHERITED PROPERTIES>
	 */
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ENROLLMENT_COLLEGE_SCHEDULER;
	}
	
	/*
	 * </INHERITED PROPERTIES>
	 */

	CollegeSchedulerSubPage(MainView view, EnrollmentSubPageParams params) {
		super(view, params);
	}



	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_collegescheduler;
	}

	@Override
	protected void initComponentsImpl(View rootView) {
		// The inherited setup runs first so the layout views exist before the header and the
		// WebView are set up.
		super.initComponentsImpl(rootView);

		Intent intent = getIntent();
		String title = intent.getStringExtra("com.readyeducation.banner_title");
		mUrl = intent.getStringExtra("com.readyeducation.web_url");
		mHtmlText = intent.getStringExtra("com.readyeducation.html_text");

		doStandardHeader(title, this);

		doWebView();
	}

	/**
	 * Builds the WebView's clients and then chooses what to load. It must run after the extras are
	 * read, because the URL and HTML fields decide between loading a URL, rendering HTML or
	 * prompting with an error.
	 */
	private void doWebView() {
		final WebView webView = (WebView) findViewById(R.id.web_id);
        setWebViewSettings(webView);
        webView.setWebChromeClient(new MyWebChromeClient());

		webView.setWebViewClient(new WebViewClient() {


            // mimeType is the link's type, read from its content type or else its extension
            private void handleUri(Uri uri, String mimeType) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                if(mimeType != null && !mimeType.contains("text/html")) {
                    intent.setType(mimeType);
                }
                intent.setData(uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                // The Intent is resolved against installed activities before it is started; when
                // nothing matches, a toast is shown instead of an exception being thrown.
                if (CollegeSchedulerSubPage.this.isIntentSafe(CollegeSchedulerSubPage.this.parentContext, intent)) {
                    controller.getMainActivity().startActivity(intent);
                } else {
                    String msg = getString(R.string.no_app_found_msg);
                    if(msg.length() > 0) {
                        // The last character of the resource string is replaced by ": " and the
                        // MIME type is appended. For example, "No app found." with
                        // "application/pdf" becomes "No app found: application/pdf".
                        String message = msg.substring(0, msg.length() - 1) + ": ";
                        Toast.makeText(parentContext, message + mimeType, Toast.LENGTH_LONG).show();
                    }
                }
            }

			@Override
			public void onPageFinished(WebView view, String url) {
				isLoaded = true;
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				isLoaded = false;
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
				// The progress indicator is hidden before deferring to the default handler, which
				// cancels the load; without this the spinner would stay up on a page that never
				// finishes.
				enrollmentDialogs.progress(false);
				super.onReceivedSslError(view, handler, error);
			}

			@TargetApi(Build.VERSION_CODES.N)
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// On API 24 and above, the request form is routed to the string overload so both
				// paths share one decision.
				return shouldOverrideUrlLoading(view, request.getUrl().toString());
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {                    
				if(url.startsWith("tel:")){
					// Only digits are kept to check that the link holds a number at all, for
					// example "tel:555-0100" gives "5550100". A tel: link with no digits falls
					// through to the normal handling.
					String s = url.replaceAll("\\D+","");
					if(s.length() > 0) {
						sendPhone(url);
                        return true; //don't let webview try to handle tel: urls!
					}
				}
                if(url.startsWith("mailto:")){
                    // Everything after the first colon must match the email pattern in full, so a
                    // mailto: link carrying a query such as "?subject=" does not match and falls
                    // through to the later checks.
                    String emailToParse = url.substring(url.indexOf(':') + 1);
                    Matcher matcher = Patterns.EMAIL_ADDRESS.matcher(emailToParse);
                    if(matcher.matches()) {
                        sendEmail(url);
                        return true; //don't let webview try to handle mailto: urls!
                    }
                }
				// While a page is still loading, a new URL is treated as a redirect and loaded
				// straight away, skipping the MIME lookup.
				if(!isLoaded && !url.equals(view.getUrl())) {
					isRedirected = true;
					view.loadUrl(url);
					return true;
				}
				//first attempt to see if the content type of the url
				//is something the webview can handle properly, asked off the UI thread; the
				//link is loaded or handed to another app once the answer has come
				final HitTestResult hitTestResult = view.getHitTestResult();
				new AsyncTask<Void, Void, String>() {
					@Override
					protected String doInBackground(Void... params) {
						return getMimeTypeFromContentType(url);
					}

					@Override
					protected void onPostExecute(String mime) {
						//second attempt to identify the url based on just the extension
						if(mime == null) {
							mime = getMimeTypeFromUrl(url);
						}
						//third attempt to identify if the hit test is anything that
						//should be handed to another app
						boolean isHitTestMedia = false;
						if(mime == null) {
							if(hitTestResult != null) {
								isHitTestMedia =  hitTestResult.getType() == HitTestResult.EMAIL_TYPE
										|| hitTestResult.getType() == HitTestResult.GEO_TYPE
										|| hitTestResult.getType() == HitTestResult.PHONE_TYPE
										|| hitTestResult.getType() == HitTestResult.IMAGE_TYPE
										|| hitTestResult.getType() == HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
							}
						}
						// Only pages that are HTML, or of unknown type and not a media hit, are
						// loaded in the WebView. Everything else goes to an external app and the
						// WebView does not load it.
						if((mime == null && isHitTestMedia == false)
								|| (mime != null && mime.contains("text/html"))) {
							view.loadUrl(url);
						}else{
							Log.e("CollegeSchedulerSubPage", " Loading mimeType = " + mime);
							handleUri(Uri.parse(url), mime);
						}
					}
				}.executeOnExecutor(ThreadPool.getExecutor());
				// True is returned at once so the WebView never loads the link by itself; the
				// decision is carried out later in onPostExecute.
				return true;
			}
		});


		// Downloads are opened in a viewer app using the server's MIME type. If no app handles it,
		// the failure is only logged and the user sees nothing.
		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {

				Intent intent = new Intent(Intent.ACTION_VIEW);
				try {
					intent.setDataAndType(Uri.parse(url), mimetype);
					controller.getMainActivity().startActivity(intent);
				} catch (android.content.ActivityNotFoundException notFoundException) {
					notFoundException.printStackTrace();
				}
			}
		});



		Dialog dialog;
		// A non-blank but malformed URL and a missing URL with no HTML both lead to the same error
		// prompt; this page acts as its dismiss listener, so closing the prompt also closes the
		// page.
		if(!Utils.isTrimmedStringNullOrEmpty(mUrl)) {
			if (URLUtil.isValidUrl(mUrl)) {
				webView.loadUrl(mUrl);
			}else{
				dialog = enrollmentDialogs.prompt(parentContext, getString(R.string.error_msg_enter_valid_url),
						getString(R.string.ok), null, null);
				dialog.setOnDismissListener(this);
				dialog.show();
			}
		}else if(!Utils.isTrimmedStringNullOrEmpty(mHtmlText)){
			// loadDataWithBaseURL takes the raw HTML string with no base URL.
			webView.loadDataWithBaseURL(null, mHtmlText, "text/html", "utf-8", null);
		}else{
			dialog = enrollmentDialogs.prompt(parentContext, getString(R.string.error_msg_enter_valid_url),
					getString(R.string.ok), null, null);
			dialog.setOnDismissListener(this);
			dialog.show();
		}


		if(!webView.hasFocus())
            webView.requestFocus();
	}


	/**
	 * The WebView goes back first and the history is inspected afterwards. For example, with
	 * history [redirect source, target] and isRedirected set, one back press reaches index 0, so
	 * the page exits instead of landing on a page that would redirect again.
	 */
	@Override
	public boolean interceptBackButtonAction() {
		WebView  webView = (WebView) findViewById(R.id.web_id);
		if(webView.canGoBack()) {
			webView.goBack();
			WebBackForwardList webBackForwardList = webView.copyBackForwardList();
			int currentIndex = webBackForwardList.getCurrentIndex();
			//these conditions control when the user exits out of the web view
			if (isRedirected && ((!webView.canGoBack()) || (currentIndex <= 1))) {
				return super.interceptBackButtonAction();
			}
			return false;
		}else{
			return super.interceptBackButtonAction();//regular behavior Exit this page
		}
	}

	/**
	 * The WebView is hidden at once, but its cache is cleared only after the zoom-controls
	 * timeout, posted on the WebView's own handler. If that handler is null, no clearing is
	 * scheduled.
	 */
	@Override
	public synchronized void kill() {
		final WebView  webView = (WebView) findViewById(R.id.web_id);
		if(webView != null) {
			webView.setVisibility(View.GONE);
			final Handler handler = webView.getHandler();
			if (handler != null) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						try{
							webView.clearCache(true);
						}catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, ZOOM_CONTROLS_TIMEOUT);
			}
		}
		super.kill();
	}

    /**
     * Ties WebView chrome events to this page: loading progress drives the shared progress dialog,
     * and leaving fullscreen video navigates to the parent enrollment page.
     */
    private class MyWebChromeClient extends WebChromeClient{

        private View mProgress;

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            viewParentSubPage(EnrollmentSubPage.class);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // The progress view is inflated once, on first request, and the same instance is
            // returned on later calls.
            if(mProgress == null) {
                mProgress = getLayoutInflater().inflate(R.layout.dialog_transparent_progress, null);
            }
            return mProgress;
        }



        @Override
        public void onProgressChanged(WebView view, int newProgress) {

            // The dialog stays visible while progress is below 100 and is hidden when it reaches
            // 100.
            enrollmentDialogs.progress(newProgress < 100);

        }
    }

	@Override
	public void onClick(View v) {
		final WebView webView = (WebView) findViewById(R.id.web_id);
		int id = v.getId();
		if(id == R.id.action_header_navigation_id) {//home button
			// The page is blanked before closing so that any media or scripts stop running.
			webView.loadUrl("about:blank");
			closeSubPage();
		}else if(id == R.id.header_refresh_view_id) {//refresh
			webView.reload();
		}
	}


	//delay before clearing the web view cache once the page is killed
    private static final long ZOOM_CONTROLS_TIMEOUT = ViewConfiguration.getZoomControlsTimeout();

	/**
	 * Resolves the mime type by opening a connection to the url and reading its content type.
	 */
	private static String getMimeTypeFromContentType(final String url) {
		// Returns the raw Content-Type header, which may include parameters, or null when the
		// connection fails or the header is absent.
		String mimeType = null;
		try {
			ThreadPool<String> async = new ThreadPool<>();
			// The content-type lookup opens a network connection and get() blocks until it
			// finishes, so this is called off the UI thread. Any failure, including a bad URL,
			// yields null so the extension-based lookup runs next.
			mimeType = async.schedule(new Callable<String>() {
				@Override
				public String call() throws IOException {
					URL uri = new URL(url);
					URLConnection connection = uri.openConnection();
					try {
						return connection.getContentType();
					} finally {
						// Only HTTP connections are disconnected, which releases the socket once
						// the header has been read.
						if (connection instanceof HttpURLConnection) {
							((HttpURLConnection) connection).disconnect();
						}
					}
				}
			}).get();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return mimeType;
	}

	/**
	 * Derives the type from the URL's file extension. For example, ".../guide.pdf" yields "pdf"
	 * and so "application/pdf"; a URL without a recognised extension yields null.
	 */
	private static String getMimeTypeFromUrl(String url) {
		return MimeTypeMap.getSingleton()
				.getMimeTypeFromExtension(
						MimeTypeMap.getFileExtensionFromUrl(url));
	}

	/**
	 * Returns true when at least one installed activity can handle the Intent.
	 */
	private boolean isIntentSafe(@NonNull Context context, @NonNull Intent intent) {
		PackageManager packageManager = context.getPackageManager();
		List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);
		return activities.size() > 0;
	}

    /**
     * ACTION_SENDTO with the mailto: URI limits the choice to mail apps. Unlike handleUri, the
     * toast here has no type appended.
     */
    private void sendEmail(@NonNull String mailUrl) {
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(mailUrl));
        try{
            if (isIntentSafe(this.parentContext, intent)) {
                controller.getMainActivity().startActivity(intent);
            } else {
                String msg = getString(R.string.no_app_found_msg);
                if(msg.length() > 0) {
                    String message = msg.substring(0, msg.length() - 1) + ": ";
                    Toast.makeText(parentContext, message, Toast.LENGTH_LONG).show();
                }
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.parentContext, "We are sorry, but we can't find any suitable app for send an email", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * ACTION_DIAL opens the dialer with the number filled in but does not place the call.
     */
    private void sendPhone(@NonNull String phoneUrl) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse(phoneUrl));
        try{
            if (isIntentSafe(this.parentContext, intent)) {
                controller.getMainActivity().startActivity(intent);
            } else {
                String msg = getString(R.string.no_app_found_msg);
                if(msg.length() > 0) {
                    String message = msg.substring(0, msg.length() - 1) + ": ";
                    Toast.makeText(parentContext, message, Toast.LENGTH_LONG).show();
                }
            }
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this.parentContext, "We are sorry, but we can't find any suitable app for send a phone number", Toast.LENGTH_SHORT).show();
        }
    }

	/**
	 * Used by the error prompts only, so dismissing an error always leaves the page.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		dialog.dismiss();
		closeSubPage();
	}


	/**
	 * JavaScript, DOM storage and scripted window opening are enabled for the hosted pages. The
	 * wide viewport together with overview mode and an initial scale of 0 lets the WebView fit the
	 * page to the screen. Pinch zoom stays available while the on-screen zoom buttons are hidden.
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private void setWebViewSettings(WebView webView) {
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

}
