/*
 * Lets the user add a secondary email that must belong to one of the given domains. Typing updates
 * the enteredEmail field and posts a UI refresh, which shows the save button only for a non-empty,
 * valid address ending in "@" plus an allowed domain. The same refresh redraws a list with one
 * non-clickable row per domain, which each show whether the typed address ends with that domain.
 * Saving sends the address to the account controller behind a wait view and closes the page once a
 * user comes back.
 */
package com.jalladex.view.settings.pages;

import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.legacyvh.SchoolEmailViewHolder;

import java.util.List;

import app.core.ui.ViewUtils;

public class AddSchoolEmailPage extends SubPage {

	/**
	 * Holds the latest typed text for the row views to read; it starts empty, so no domain row
	 * matches before the user types.
	 */
	private String enteredEmail = "";
	/**
	 * Domains are stored without the "@"; it is added only where they are displayed or matched.
	 */
	private final List<String> domains;

	private EditText emailInput;
	private OLLArrayAdapter<String> domainAdapter;
	private View saveButton;

	public AddSchoolEmailPage(MainViewManager mainView, List<String> domains) {
		super(mainView);
		this.domains = domains;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_SCHOOL_EMAIL;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.add_school_email;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_add_school_email;
	}

	@Override
	protected void initComponents(View rootView) {
		emailInput = rootView.findViewById(R.id.subpage_add_school_email_text_input);
		ListView listView = rootView.findViewById(R.id.subpage_add_school_email_listview);
		// A zero divider height removes the separator lines between domain rows.
		listView.setDividerHeight(0);
		saveButton = rootView.findViewById(R.id.subpage_add_school_email_save_button);

		emailInput.addTextChangedListener(new SimpleTextWatcher() {
			@Override
			public void afterTextChanged(Editable s) {
				enteredEmail = emailInput.getText().toString();
				// Each edit posts a refresh, so the save button and row matches follow the text as
				// it changes.
				updateUiAsync();
			}
		});

		domainAdapter = new OLLArrayAdapter<String>(controller.getActivity(), android.R.layout.simple_list_item_1) {
			@NonNull @Override
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				final String domain = getItem(position);
				return SchoolEmailViewHolder.getViewHolderRootView(mainView, parent, convertView, domain, enteredEmail.endsWith(domain));
			}

			@Override
			protected boolean ollIsEnabled(int position) {
				// Every row is disabled, so the list only shows information and rows cannot be
				// selected.
				return false;
			}
		};

		for (String domain : domains) {
			// The "@" prefix is for display and matching in the rows; endsWithAllowedDomain also
			// requires "@" before the domain.
			domainAdapter.add("@" + domain);
		}

		listView.setAdapter(domainAdapter);
		saveButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SAVE_BUTTON) {
			@Override
			public void onClickImpl(View view, @NonNull ClickCallback clickContext) {
				submitEmail();
				clickContext.complete();
			}
		});

		// The first refresh sets the save button from whatever the field holds when the page
		// opens.
		updateUiAsync();
	}

	private boolean endsWithAllowedDomain(@NonNull String email) {
		for (String domain : domains) {
			if (email.endsWith("@" + domain)) return true;
		}
		return false;
	}

	/**
	 * Posting to the UI thread lets network callbacks call this, as the views it changes must be
	 * touched on that thread.
	 */
	private void updateUiAsync() {
		controller.getActivity().runOnUiThread(new Runnable() {
             @Override
             public void run() {
                 updateSaveButton();
             }
         });
	}

	private void updateSaveButton() {
		// The text is read from the input again rather than from the field, so the check uses the
		// current contents.
		final String enteredEmail = emailInput.getText().toString();
		if (!Utils.isStringNullOrEmpty(enteredEmail) && Utils.isValidEmailString(enteredEmail) && endsWithAllowedDomain(enteredEmail)) {
			saveButton.setVisibility(View.VISIBLE);
		} else {
			saveButton.setVisibility(View.GONE);
		}
		// Redrawing the rows updates their match state, and hiding the wait view here also ends
		// the spinner after a save request.
		domainAdapter.notifyDataSetChanged();
		setWaitViewVisible(false);
	}

	private void submitEmail() {
		final String enteredEmail = emailInput.getText().toString();

		// The wait view stays up until the callback's refresh hides it.
		setWaitViewVisible(true);
		controller.getAccountController().addSecondaryEmail(enteredEmail, new PutRequestCallBack<User>() {
			@Override protected void requestResult(@Nullable User user, int error, String errorMessage) {
				// Nothing is done once the killed flag is set, so a page that was already
				// dismissed is not changed.
				if (killed) return;
				updateUiAsync();
				// No error dialog for error -1 or HTTP 409 (conflict)
				if (user == null && error != -1 && error != 409) {
					ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
							.setMessage(R.string.error_adding_email_address));
				} else if (user != null) {
					// The page closes only when the server returns a user.
					closeSubPage();
				}
			}
		});
	}
}
