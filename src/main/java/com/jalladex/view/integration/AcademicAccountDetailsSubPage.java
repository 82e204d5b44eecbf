/*
 * Shows a read-only list of the signed-in student's account details for one integration, with a
 * header naming the integration and a footer holding an unbind button. initComponents builds the
 * rows from the academic account's username and from the current user's secondary emails, name,
 * academic year and addresses, then installs an adapter whose rows cannot be clicked. Unbinding
 * goes from the footer button to unlinkAccount, which shows a confirmation dialog. Only a "yes"
 * answer calls deleteAccount on the integration manager and then closes the sub-page.
 */
package com.jalladex.view.integration;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core.ui.ViewUtils;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.jalladex.androidutils.view.uicomponents.listview.ListCell;
import com.jalladex.androidutils.view.uicomponents.listview.ListCellViews;
import com.jalladex.controller.service.integration.IntegrationAccountManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.AcademicAccount;
import com.dravizo.studentlifemobileapi.resource.IntegrationData;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.UserPersonalAddress;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.ListRowViews;

import java.util.ArrayList;
import java.util.List;

public class AcademicAccountDetailsSubPage extends SubPage {

	@NonNull
	private final IntegrationAccountManager integrationController;
	@NonNull
	private final IntegrationData integrationData;
	@NonNull
	private final AcademicAccount academicAccount;

	/**
	 * Package-private, so only code in this package can open the page. It keeps the three objects
	 * that initComponents and unlinkAccount read later.
	 */
	AcademicAccountDetailsSubPage(MainViewManager controller, @NonNull IntegrationAccountManager integrationController, @NonNull IntegrationData integrationData, @NonNull AcademicAccount academicAccount) {
		super(controller);

		this.integrationController = integrationController;
		this.integrationData = integrationData;
		this.academicAccount = academicAccount;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_academic_account_details;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ACADEMIC_ACCOUNT_DETAILS;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.account;
	}

	@Override
	protected void initComponents(final View currentView) {

		ListView integrationAccountDetailsListView = (ListView) currentView.findViewById(R.id.subpage_academic_account_details_listview);
		integrationAccountDetailsListView.setFooterDividersEnabled(false);

		// Passing the list as parent with attachToRoot false lets the header get list-appropriate
		// layout params. The list attaches it itself through addHeaderView.
		View headerView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_academic_account_details_header, integrationAccountDetailsListView, false);
		TextView headerTextView = (TextView) headerView.findViewById(R.id.subpage_academic_account_details_header_prompt_textview);
		headerTextView.setText(controller.getMainActivity().getString(R.string.you_can_only_modify_your_information_from_integration_x, integrationData.integration_short_name));

		View footerView = controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_academic_account_details_footer, integrationAccountDetailsListView, false);

		// Header and footer are added before setAdapter, which older ListView implementations
		// require.
		integrationAccountDetailsListView.addHeaderView(headerView);
		integrationAccountDetailsListView.addFooterView(footerView);
		
		View unbindButton = footerView.findViewById(R.id.subpage_academic_account_details_unbind_button);
		// When the integration allows app authentication, the button is hidden and gets no
		// listener. Otherwise a click opens the confirmation dialog and completes the callback at
		// once, before the user has answered.
		if (integrationData.allow_app_auth)
			unbindButton.setVisibility(View.GONE);
		else
			unbindButton.setOnClickListener(new ActionClickListener(OLLAAppAction.UNBIND_INTEGRATION) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback callback) {
					unlinkAccount();
					callback.complete();
				}
			});

		// Rows appear in this order: account, secondary emails, name, academic year, then
		// addresses in the user's list order.
		List<ListCell> infoRowList = new ArrayList<>();
		infoRowList.add(buildDetailRow(controller.getMainActivity().getString(R.string.account), academicAccount.username));

		// With no current user, the list holds only the account row.
		User selfUser = controller.getSessionManager().getCurrentUser();
		if (selfUser != null) {
			if (!selfUser.secondary_emails.isEmpty()) {
				List<String> allEmails = new ArrayList<>();
				for (UserSecondaryEmail secondaryEmail:selfUser.secondary_emails)
					allEmails.add(secondaryEmail.secondary_email);
				// All emails share one row, joined by newlines. For example, two emails "a" and
				// "b" become the description "a\nb", shown on two lines.
				infoRowList.add(buildDetailRow(controller.getMainActivity().getString(R.string.secondary_emails), Utils.objectCollectionToStringWithSeparator(allEmails, "\n")));
			}

			infoRowList.add(buildDetailRow(controller.getMainActivity().getString(R.string.name), selfUser.username));
			if (!Utils.isStringNullOrEmpty(selfUser.academic_year))
				infoRowList.add(buildDetailRow(controller.getMainActivity().getString(R.string.academic_year), selfUser.academic_year));

			// Each matching address adds its own row, so two type-1 addresses give two primary
			// address rows.
			if (!selfUser.addresses.isEmpty())
				for (UserPersonalAddress address:selfUser.addresses) {
					// address type 1 is the primary address, 0 the secondary one; other types are not shown
					if (address.address_type == 1)
						infoRowList.add(buildDetailRow(controller.getMainActivity().getString(R.string.primary_address), User.getAddressToString(address)));
					else if (address.address_type == 0)
						infoRowList.add(buildDetailRow(controller.getMainActivity().getString(R.string.secondary_address), User.getAddressToString(address)));
				}
		}

		integrationAccountDetailsListView.setAdapter(new OLLArrayAdapter<ListCell>(controller.getMainActivity(), android.R.layout.simple_list_item_1, infoRowList) {
			@Override
			@NonNull
			public View ollGetView(final int position, final View convertView, final ViewGroup parent) {
				// Rows are built or recycled from convertView by ListRowViews. The
				// simple_list_item_1 layout passed to the adapter is not inflated here.
				ListCellViews.Holder holder = ListRowViews.create(controller, convertView, parent, getItem(position));
				// Height is forced to wrap content so multi-line descriptions, such as the joined
				// email list, are not clipped to a fixed row height.
				holder.root.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;

				{
					// 8 dp is converted to pixels for the current screen density and then used as
					// the title's top margin and the description's bottom margin.
					final int padding = ViewUtils.dpToPx(controller.getMainActivity(), 8.0F);
					// Both casts assume the views' parents give them MarginLayoutParams; any other
					// params type would throw ClassCastException.
					final ViewGroup.MarginLayoutParams titleParams = (ViewGroup.MarginLayoutParams) holder.titleView.getLayoutParams();
					final ViewGroup.MarginLayoutParams descriptionParams = (ViewGroup.MarginLayoutParams) holder.descriptionTextView.getLayoutParams();
					titleParams.topMargin = padding;
					descriptionParams.bottomMargin = padding;
				}

				// Caps long values at 10 visible lines.
				holder.descriptionTextView.setMaxLines(10);

				return holder.root;
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				// Every row is disabled, so taps and selection highlights do nothing and the list
				// is display-only.
				return false;
			}
		});
	}

	/**
	 * The field label becomes the cell title and the value becomes its description.
	 */
	private static ListCell buildDetailRow(String field, String value) {
		return new ListCell().setTitle(field).setDescription(value);
	}
	
	/**
	 * Asks for confirmation, then unlinks the student account from the integration provider
	 */
	private void unlinkAccount()
	{
		ViewUtils.DialogBuilder dialog = new ViewUtils.DialogBuilder(controller.getMainActivity()).
				setTitle(R.string.unlink_account).
				setMessage(R.string.unlink_account_confirmation_message).
				setPositiveButton(R.string.yes).
				setNegativeButton(R.string.no).
				setPositiveAction(new Runnable() {
					@Override
					public void run() {
						// The page is closed after the account is deleted so the details of the
						// removed account are no longer shown.
						integrationController.deleteAccount();
						closeSubPage();
					}
				});
		
		ViewUtils.showDialog(dialog);
	}
}
