/*
 * Lists the current user's primary and secondary email addresses, each marked as verified or not
 * and as official for the school or not. The list is rebuilt by refreshUIRun; initComponents and
 * the session listener ask for refreshes through refreshUI, and viewAdded requests the user from
 * the server again. Tapping a secondary address offers to remove it, and the add button opens
 * AddSchoolEmailPage with the school's official suffixes. isOfficialEmail decides official status
 * both for the rows and for getOfficialEmail, which other callers use to find a verified official
 * address.
 */
package com.jalladex.view.settings.pages;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBListSectionTitle;
import com.jalladex.view.uicomponents.uiblock.UIBUserAccountEmail;

import java.util.List;

public class UserAccountEmailsPage extends SubPage {

	private UIBListAdapter emailAdapter;

	/**
	 * School used to judge which listed addresses are official; the add button uses the session's
	 * school instead.
	 */
	@NonNull
	private final School school;

	public UserAccountEmailsPage(@NonNull MainViewManager mainView, @NonNull School school) {
		super(mainView);
		this.school = school;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_ACCOUNT_EMAILS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_account_emails;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.account_email_addresses;
	}

	@SuppressLint("InflateParams")
	@Override
	protected void initComponents(View containerView) {
		ListView listView = (ListView) containerView.findViewById(R.id.subpage_user_account_emails_listview);

		School currentSchool = controller.getDataSource().getSchoolSession().getSchool();
		OLLButton addSchoolEmailButton = (OLLButton) containerView.findViewById(R.id.subpage_user_account_emails_add_school_email_button);
		// The add button is offered only when the session has a school with at least one official
		// suffix.
		if (currentSchool == null || currentSchool.official_email_suffixes.isEmpty()) {
			addSchoolEmailButton.setVisibility(View.GONE);
		} else {
			addSchoolEmailButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ADD_EMAIL) {
				@Override
				public void onClickImpl(View v, @NonNull ClickCallback cb) {
					addSchoolEmail(currentSchool.official_email_suffixes);
					cb.complete();
				}
			});
		}

		// No row is enabled as a list item; secondary rows react through their own click listener
		// instead.
		emailAdapter = new UIBListAdapter(controller.getActivity(), UIBListSectionTitle.Params.class, UIBUserAccountEmail.Params.class) {
			@Override
			protected boolean ollIsEnabled(int position) {
				return false;
			}
		};
		listView.setAdapter(emailAdapter);
		
		addSessionManagerListener(new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				refreshUI();
			}

			@Override
			public void onSessionChanged(boolean signInSucceeded) {
				refreshUI();
			}
		});

		refreshUI();
	}

	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// Asks the server for the current user again; no callback is passed, so the result is not
		// handled here.
		controller.getAccountController().getUserById(controller.getUserController().getUserId(), null);
	}

	@Override
	protected void refreshUIRun() {
		// The wait view stays up while a change to the current user is in progress.
		setWaitViewVisible(controller.getUserController().isCurrentUserModificationOnGoing());

		final User user = controller.getUserController().getCurrentUser();

		// Rebuilt from scratch each time; with no current user the list ends up empty.
		emailAdapter.clear();
		if (user != null) {
			emailAdapter.notifyDataSetChanged();

			emailAdapter.add(new UIBListSectionTitle.Params(controller.getActivity())
					.setTitleTextResId(R.string.primary_email));

			emailAdapter.add(new UIBUserAccountEmail.Params(controller.getActivity())
					.setEmail(user.email)
					.setVerifiedEmail(user.primary_email_verified)
					.setSchoolOfficialEmail(isOfficialEmail(school, user.email)));

			// The secondary section title is added only when there is at least one secondary
			// address.
			if (!user.secondary_emails.isEmpty()) {
				emailAdapter.add(new UIBListSectionTitle.Params(controller.getActivity())
						.setTitleTextResId(R.string.secondary_emails));
				for (final UserSecondaryEmail secondaryEmail : user.secondary_emails) {
					// A secondary status of 1 counts as verified; tapping the row asks for
					// confirmation before removing that address.
					emailAdapter.add(new UIBUserAccountEmail.Params(controller.getActivity())
							.setEmail(secondaryEmail.secondary_email)
							.setVerifiedEmail(secondaryEmail.status == 1)
							.setSchoolOfficialEmail(isOfficialEmail(school, secondaryEmail.secondary_email))
							.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
								@Override
								public void onClickImpl(View v, @NonNull ClickCallback cb) {
									ViewUtils.showDialog(new DialogBuilder(controller.getActivity())
									.setMessage(R.string.remove_email_confirmation_question)
									.setPositiveButton(R.string.remove)
									.setNegativeButton(R.string.no)
									.setPositiveAction(new Runnable() {
										@Override
										public void run() {
											controller.getAccountController().removeSecondaryEmail(secondaryEmail.secondary_email);
										}
									}));
									cb.complete();
								}
							})
							);
				}
			}
		}
		emailAdapter.notifyDataSetChanged();
	}

	/**
	 * Returns the first verified official address, checking the primary before the secondaries in
	 * list order, or null with no school, no user or no match. E.g. an unverified official primary
	 * plus a secondary with status 1 on an official domain returns the secondary.
	 */
	public static String getOfficialEmail(@NonNull MainController main) {
		School school = main.getModel().getSchoolSession().getSchool();
		User user = main.getUserController().getCurrentUser();

		if (school == null || user == null) {
			return null;
		}
		if (isOfficialEmail(school, user.email) && user.primary_email_verified) {
			return user.email;
		}
		for (UserSecondaryEmail email : user.secondary_emails) {
			if (isOfficialEmail(school, email.secondary_email) && email.status == 1) {
				return email.secondary_email;
			}
		}
		return null;
	}

	private static boolean isOfficialEmail(@Nullable School school, @Nullable String email) {
		if (school == null) {
			return true;
		}
		if (school.official_email_suffixes.isEmpty()) {
			return true;
		}
		if (Utils.isStringNullOrEmpty(email)) {
			return false;
		}
		for (String domain : school.official_email_suffixes) {
			if (Utils.normalizeString(email).endsWith(Utils.normalizeString(domain))) {
				return true;
			}
		}
		return false;
	}

	private void addSchoolEmail(List<String> officialEmailSuffixes) {
		// With no suffixes there is nothing to add an address for, so no page opens.
		if (officialEmailSuffixes.isEmpty()) {
			return;
		}
		openPage(new AddSchoolEmailPage(mainView, officialEmailSuffixes));
	}

}
