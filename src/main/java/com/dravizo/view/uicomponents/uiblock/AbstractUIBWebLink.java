/*
 * Shows a link as a tappable text block. setParams hides the block when no URL is set. Otherwise
 * it shows the label, or the URL when the label is empty, and installs a click listener that
 * passes the same params to actionOpenWebsite. That method opens the URL either through the
 * controller's external browser or as a CampusLinkDetailsSubPage in the main view, depending on
 * openInExternalBrowser. Concrete subclasses fix the Params type through the generic bound.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.utils.Utils;
import com.dravizo.view.page.campuslinks.CampusLinkDetailsSubPage;

public abstract class AbstractUIBWebLink<P extends AbstractUIBWebLink.Params> extends AbstractUIBText<P> {

	AbstractUIBWebLink(@NonNull Context _context) {
		super(_context);
	}

	private void actionOpenWebsite(@NonNull Params _params) {
		// The block's context must be a MainActivity, because the cast fails for any other
		// context. A null controller makes the tap do nothing.
		OLLController controller = ((MainActivity) this.context).getController();
		if (controller == null) {
			return;
		}

		// The URL is checked again because the listener captures these params, and they may be
		// changed after setParams has run.
		if (Utils.isStringNullOrEmpty(_params.linkUrl)) {
			return;
		}

		if (_params.openInExternalBrowser) {
			controller.startWebBrowser(_params.linkUrl);
		} else {
			// The in-app page gets a CampusLink built from the label and URL, so a null or empty
			// label is passed through as it is.
			controller.getMainView().openPage(
					new CampusLinkDetailsSubPage(
							controller.getMainView(),
							new CampusLink(
									_params.linkLabel,
									_params.linkUrl)));
		}
	}

	@Override
	protected int getContentTextViewId() {
		return R.id.component_ui_block_website_textview;
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.component_ui_block_website;
	}

	@Override
	public void setParams(@NonNull final P _params) {

		// If link url is empty then we hide the view
		if (Utils.isStringNullOrEmpty(_params.linkUrl)) {
			this.setVisible(false);
			return;
		}

		// By default, we use the label
		this.setText(Utils.isStringNullOrEmpty(_params.linkLabel)? _params.linkUrl : _params.linkLabel);
		// The listener is tagged with the browse action. The callback must be told when the action
		// is done, which happens right after the website action runs.
		this.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.PHONE_EMAIL_WWW_BROWSE) {

			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {

				actionOpenWebsite(_params);
				_callback.onUIActionCompleted();
			}
		});
	}

	public static abstract class Params<T extends AbstractUIBWebLink> extends AbstractUIBText.Params<T> {

		/**
		 * These fields are package-private so that setParams and actionOpenWebsite read them
		 * directly. linkLabel starts as an empty string, so the URL is shown unless a label is
		 * set.
		 */
		@Nullable
		String linkUrl;
		@Nullable
		String linkLabel = "";

		/**
		 * By default the link goes to the external browser. Set it to false to open the link as a
		 * sub-page inside the app instead.
		 */
		boolean openInExternalBrowser = true;

		public Params(@NonNull Context _context) {
			super(_context);
		}

		/**
         * Sets the label to use.
         * If null or empty, the url string will be used as the label.
		 */
		public Params<T> setLinkLabel(@Nullable String _linkLabel) {
			this.linkLabel = _linkLabel;
			return this;
		}

		public Params<T> setLinkUrl(@Nullable String _linkUrl) {
			this.linkUrl = _linkUrl;
			return this;
		}

		/**
		 * By default, this is set to true
		 */
		public Params<T> setOpenInExternalBrowser(boolean _openInExternalBrowser) {
			this.openInExternalBrowser = _openInExternalBrowser;
			return this;
		}
	}
}
