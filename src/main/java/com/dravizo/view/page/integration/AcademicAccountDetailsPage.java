/*
 * Shows a linked academic account as a read-only list. A header names the integration, and a
 * footer can hold an unlink button. initComponents builds one title/description row per fact: the
 * account username, then the session user's secondary emails, name, academic year and addresses.
 * Unlinking opens a yes/no dialog; only "yes" deletes the account through academicAccountInfo and
 * closes the page.
 */
package com.dravizo.view.page.integration;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SLEDParams;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.SimpleListElementViewHolder;
import com.dravizo.controller.service.academicaccount.AcademicAccountInfo;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

import java.util.ArrayList;
import java.util.List;

public class AcademicAccountDetailsPage extends AbstractSubPage {

	/**
	 * All three are set once in the constructor. integrationData supplies the prompt name and the
	 * unbind rule, academicAccount supplies the username, and academicAccountInfo performs the
	 * deletion.
	 */
	@NonNull
	private final AcademicAccountInfo academicAccountInfo;
	@NonNull
	private final IntegrationData integrationData;
	@NonNull
	private final AcademicAccount academicAccount;

	AcademicAccountDetailsPage(MainView mainView, @NonNull AcademicAccountInfo academicAccountInfo, @NonNull IntegrationData integrationData, @NonNull AcademicAccount academicAccount) {
		super(mainView);
		this.academicAccountInfo = academicAccountInfo;
		this.integrationData = integrationData;
		this.academicAccount = academicAccount;
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ACADEMIC_ACCOUNT_DETAILS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_academic_account_details;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.account;
	}

	/**
	 * Each row is a builder with a title and a long description, which the adapter below turns
	 * into a view.
	 */
	private static SLEDParams.Builder createSLLEDParam(String title, String longDescription) {
		return new SLEDParams.Builder().setTitle(title).setLongDescription(longDescription);
	}

	@Override
	protected void initComponents(View view) {

		ListView lv = (ListView) view.findViewById(R.id.subpage_academic_account_details_listview);
		lv.setFooterDividersEnabled(false);

		// The header and footer are inflated with the list as parent but not attached, so that
		// addHeaderView and addFooterView can attach them.
		View listViewHeaderView = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_academic_account_details_header, lv, false);
		TextView promptTextView = (TextView) listViewHeaderView.findViewById(R.id.subpage_academic_account_details_header_prompt_textview);
		promptTextView.setText(this.controller.getMainActivity().getString(R.string.academic_profile_info_prompt_text, this.integrationData.integration_short_name));

		View listViewFooterView = this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_academic_account_details_footer, lv, false);

		// Header and footer are added before setAdapter at the end of this method, which older
		// Android versions require.
		lv.addHeaderView(listViewHeaderView);
		lv.addFooterView(listViewFooterView);

		View unbindButton = listViewFooterView.findViewById(R.id.subpage_academic_account_details_unbind_button);
		// When allow_app_auth is true, the unbind button is hidden and no listener is set.
		if (this.integrationData.allow_app_auth) {
			unbindButton.setVisibility(View.GONE);
		} else {
			unbindButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.UNBIND_INTEGRATION) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback callback) {
					disconnectAccountAction();
					// The action is reported complete as soon as the dialog is shown, not after
					// the user answers.
					callback.onUIActionCompleted();
				}
			});
		}

		List<SLEDParams.Builder> data = new ArrayList<>();

		// Username
		data.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.account), this.academicAccount.username));

		User currentUser = this.controller.getSessionManager().getCurrentUser();
		// With no current user, the list holds only the account row.
		if (currentUser != null) {

			// Emails
			if (!currentUser.secondary_emails.isEmpty()) {
				List<String> emails = new ArrayList<>();
				for (UserSecondaryEmail ese : currentUser.secondary_emails) {
					emails.add(ese.secondary_email);
				}
				// All secondary emails are joined with newlines into one row, so two emails give
				// one row with two lines.
				data.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.secondary_emails), Utils.objectCollectionToStringWithSeparator(emails, "\n")));
			}

			// Name
			data.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.name), currentUser.username));

			// Academic year
			if (!Utils.isStringNullOrEmpty(currentUser.academic_year)) {
				data.add(createSLLEDParam(this.controller.getMainActivity().getString(R.string.academic_year), currentUser.academic_year));
			}

			// Addresses
			if (!currentUser.addresses.isEmpty()) {

				for (UserPersonalAddress ad : currentUser.addresses) {

					String title;
					// Only address_type 1 (primary) and 0 (secondary) are shown; any other type is
					// skipped by continue.
					if (ad.address_type == 1) {
						title = this.controller.getMainActivity().getString(R.string.primary_address);
					} else if (ad.address_type == 0) {
						title = this.controller.getMainActivity().getString(R.string.secondary_address);
					} else {
						continue;
					}

					String addressString = User.getAddressToString(ad);
					data.add(createSLLEDParam(title, addressString));
				}
			}

		}

		// Fixed at 8 dip and converted per row. On a screen of density 2.0, this gives a 16 px top
		// margin on the title and a 16 px bottom margin on the description.
		final int verticalPaddingDip = 8;
		OLLArrayAdapter<SLEDParams.Builder> adapter = new OLLArrayAdapter<SLEDParams.Builder>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1, data) {

			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				SimpleListElementViewHolder holder = OLLListElementDisplay.getViewHolderForListAdapter(AcademicAccountDetailsPage.this.controller, convertView, parent, this.getItem(position));

				// The height and margins are reset on every call because convertView may be a
				// recycled row. The content-sized height lets a description of up to 10 lines fit.
				holder.rootView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
				int verticalPadding = (int) AndroidUtils.dipToPixels(AcademicAccountDetailsPage.this.controller.getMainActivity(), verticalPaddingDip);

				MarginLayoutParams titleMLP = (MarginLayoutParams) holder.titleTextView.getLayoutParams();
				MarginLayoutParams longDescriptionMLP = (MarginLayoutParams) holder.longDescriptionTextView.getLayoutParams();
				titleMLP.topMargin = verticalPadding;
				longDescriptionMLP.bottomMargin = verticalPadding;

				holder.longDescriptionTextView.setMaxLines(10);

				return holder.rootView;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				// Every position is disabled, so no row reacts to taps.
				return false;
			}

		};
		lv.setAdapter(adapter);
	}

	private void disconnectAccountAction() {

		AndroidUtils.OLLDialogParams params = new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setTitle(R.string.unlink_account).setMessage(R.string.unlink_account_confirmation_message).setYesOptionText(R.string.yes).setNoOptionText(R.string.no).setYesActionRunnable(new Runnable() {

			@Override
			public void run() {

				// Runs only for the "yes" choice: the account is deleted, then the page closes.
				AcademicAccountDetailsPage.this.academicAccountInfo.deleteAcademicAccount();

				// Close sub page
				AcademicAccountDetailsPage.this.closeSubPage();
			}
		});
		AndroidUtils.showOLLDialog(params);
	}

}
