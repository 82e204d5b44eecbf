/*
 * Read-only page that shows the school's terms of use as HTML with clickable links, taken from the
 * client of the current school session.
 */
package com.jalladex.view.settings.pages;

import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.ui.ViewUtils;
import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

public class TermsOfUsePage extends SubPage {

	TermsOfUsePage(@NonNull MainViewManager mainView) {
		super(mainView);
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.TERMS_OF_USE;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_terms_of_use;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.terms_of_use;
	}

	@Override
	protected void initComponents(View containerView) {
		TextView tosText = (TextView) containerView.findViewById(R.id.subpage_terms_of_use_textview);
		
		Client client = controller.getDataSource().getSchoolSession().getClient();
		// With no client in the session the text view is left as its layout defines it; auto-link
		// is off so only links in the HTML itself are clickable.
		if (client != null) {
			tosText.setAutoLinkMask(0);
			tosText.setText(ViewUtils.fromHtml(client.getTosHTMLText()));
			tosText.setMovementMethod(LinkMovementMethod.getInstance());
		}
	}

}
