package com.jalladex.view.uicomponents.uiblock;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.view.campuslinks.CampusLinkDetailsPage;

/**
 * Link behaviour of the web link rows: the row shows the label (or the url when there is no label),
 * is hidden without a url, and a click opens the url in the browser or in an in-app page.
 */
abstract class AbstractUIBWebLinkBL {

	/**
	 * Keeps the link settings of a row's params; the row title follows the label and url.
	 */
	static final class ParamsWrapper {

		@NonNull
		private final AbstractUIBIconRowItem.Params params;
		@Nullable
		private String linkUrl;
		@Nullable
		private String linkLabel;
		private boolean openInExternalBrowser = true;

		ParamsWrapper(@NonNull AbstractUIBIconRowItem.Params params) {
			this.params = params;
		}

		void setLinkLabel(@Nullable String linkLabel) {
			this.linkLabel = linkLabel;
			this.applyTitle();
		}

		void setLinkUrl(@Nullable String linkUrl) {
			this.linkUrl = linkUrl;
			this.applyTitle();
		}

		void setOpenInExternalBrowser(boolean openInExternalBrowser) {
			this.openInExternalBrowser = openInExternalBrowser;
		}

		private void applyTitle() {
			this.params.setTitle(Utils.isStringNullOrEmpty(this.linkLabel) ? this.linkUrl : this.linkLabel);
		}
	}

	static void setParams(@NonNull final AbstractUIB<?> block, @NonNull final ParamsWrapper wrapper) {
		if (Utils.isStringNullOrEmpty(wrapper.linkUrl)) {
			block.setVisible(false);
			return;
		}
		block.setVisible(true);
		block.setOnClickListener(new ActionClickListener(OLLAAppAction.PHONE_EMAIL_WWW_BROWSE) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				openLink(v, wrapper);
				callback.complete();
			}
		});
	}

	private static void openLink(@NonNull View v, @NonNull ParamsWrapper wrapper) {
		final MainController controller = MainController.fromContext(v.getContext());
		if (controller == null || Utils.isStringNullOrEmpty(wrapper.linkUrl)) {
			return;
		}
		if (wrapper.openInExternalBrowser) {
			MainController.openUrl(controller.getActivity(), wrapper.linkUrl);
		} else {
			controller.getPageNavigator().pushPage(new CampusLinkDetailsPage(controller.getPageNavigator(), new CampusLink(wrapper.linkLabel, wrapper.linkUrl)));
		}
	}
}
