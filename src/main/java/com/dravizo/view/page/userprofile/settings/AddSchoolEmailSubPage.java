/*
 * Screen where the current user adds a school address as a secondary email. The allowed domain
 * suffixes passed in are listed as rows, each highlighted green once the typed text ends with it.
 * Every edit re-runs refreshUIState, which shows the save button only for a non-empty, valid
 * address ending in "@" plus one of those suffixes. Saving sends the address to the webservice,
 * shows the wait view meanwhile, and closes the page when a user comes back.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.listeners.TextWatcherAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.net.HttpURLConnection;
import java.util.List;

public class AddSchoolEmailSubPage extends AbstractSubPage {
	
	/**
	 * Domain suffixes without the leading "@"; the save check and the list rows each add it
	 * themselves.
	 */
	private final List<String> officialEmailSuffixes;
	/**
	 * Starts empty so ollGetView can call endsWith on it before the first text change.
	 */
	private String currentTextInput = ""; //init to empty string
	
	private EditText emailTextInput;
	private View saveButton;
	private OLLArrayAdapter<String> emailListViewAdapter;

	public AddSchoolEmailSubPage(MainView _mainView, List<String> officialEmailSuffixes) {
		super(_mainView);
		this.officialEmailSuffixes = officialEmailSuffixes;
	}

	

	/**
	 * @return whether the current email text matches any of the official school emails
	 */
	private boolean matchesOfficialSchoolEmails(@NonNull String _email) {
		for (String emailSuffix : this.officialEmailSuffixes) {
			if (_email.endsWith("@" + emailSuffix)) {
				return true;
			}
		}
		return false;
	}
	
	
	private void refreshUIState() {
		// Posted to the UI thread since it touches views and is also called from the webservice
		// callback in saveButtonAction.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			public void run() {
				refreshUIStateRun();
			}
		});
	}
	
	private void refreshUIStateRun() {
		String emailTextInputContent = this.emailTextInput.getText().toString();
		if (!Utils.isStringNullOrEmpty(emailTextInputContent)
				&& Utils.isValidEmailString(emailTextInputContent)
				&& this.matchesOfficialSchoolEmails(emailTextInputContent)) {
			this.saveButton.setVisibility(View.VISIBLE);
		} else {
			this.saveButton.setVisibility(View.GONE);
		}
		
		// Redraws the suffix rows so their green or gray highlight follows the new text.
		this.emailListViewAdapter.notifyDataSetChanged();
		// Also ends the wait view that saveButtonAction shows, since the save callback reaches
		// this method through refreshUIState.
		this.setWaitViewVisible(false);
	}
	
	
	private void saveButtonAction() {
		final String email = this.emailTextInput.getText().toString();
		
		this.setWaitViewVisible(true);
		this.controller.getWebserviceAPISubController().putCurrentUserSecondaryEmailAdd(email, new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User _resource, int _httpErrorCode, String _message) {
				// A result arriving after the page has been killed is ignored.
				if (AddSchoolEmailSubPage.this.killed) {
					return;
				}
				AddSchoolEmailSubPage.this.refreshUIState();
				
				// -1: no network
				if (_resource == null && _httpErrorCode != -1 && _httpErrorCode != HttpURLConnection.HTTP_CONFLICT) {
					// No dialog is shown for -1 (no network) or HTTP 409 conflict, and in those
					// cases the page stays open with no message from here. Any other failure shows
					// the generic error, and a returned user closes the page.
					AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(AddSchoolEmailSubPage.this.controller.getMainActivity())
						.setMessage(R.string.error_adding_email_address));
				} else if (_resource != null) {
					AddSchoolEmailSubPage.this.closeSubPage();
				}
			}
		});
	}


	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_SCHOOL_EMAIL;
	}


	@Override
	protected int getLayoutID() {
		return R.layout.subpage_add_school_email;
	}
	
	

	@Override
	protected int getTitleStringResId() {
		return R.string.add_school_email;
	}
	

	@Override
	protected void initComponents(View _contentView) {
		this.emailTextInput = (EditText) _contentView.findViewById(R.id.subpage_add_school_email_text_input);
		
		ListView emailListView = (ListView) _contentView.findViewById(R.id.subpage_add_school_email_listview);
		emailListView.setDividerHeight(0);
		
		this.saveButton = _contentView.findViewById(R.id.subpage_add_school_email_save_button);

		//add listener to email text input
		this.emailTextInput.addTextChangedListener(new TextWatcherAdapter() {
			public void afterTextChanged(Editable s) {
				currentTextInput = AddSchoolEmailSubPage.this.emailTextInput.getText().toString();
				AddSchoolEmailSubPage.this.refreshUIState();
			}
		});
		
		
		// Rows are display only: ollIsEnabled returns false for every position. Each row's color
		// depends on whether currentTextInput ends with that row's "@suffix".
		this.emailListViewAdapter = new OLLArrayAdapter<String>(this.controller.getMainActivity(), android.R.layout.simple_list_item_1) {
			@Override
			public @NonNull View ollGetView(int _position, View _convertView, ViewGroup _parent) {
				String emailToDisplay = this.getItem(_position);
				return SchoolEmailViewHolder.getViewHolderRootView(AddSchoolEmailSubPage.this.mainView, _parent, _convertView, emailToDisplay, AddSchoolEmailSubPage.this.currentTextInput.endsWith(emailToDisplay));
			}
			@Override
			protected boolean ollIsEnabled(int _position) {
				return false;
			}
		};
			
		
		for (String emailSuffix : this.officialEmailSuffixes) {
			// "@" is prefixed here as well; matching for Save also requires "@" before the suffix.
			this.emailListViewAdapter.add("@" + emailSuffix);
		}
		
		emailListView.setAdapter(this.emailListViewAdapter);
		
		this.saveButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.SAVE_BUTTON) {
			@Override
			public void onClickImpl(View v, OLLAUIActionListenerCallback _callback) {
				AddSchoolEmailSubPage.this.saveButtonAction();
				// The click is reported complete as soon as the request is sent, not when the
				// server answers.
				_callback.onUIActionCompleted();
			}
		});
		
		// This first pass hides the save button until valid text is typed, and it clears the wait
		// view.
		this.refreshUIState();
	}
	
	
	
	
	
	
	
	
	//TODO make a generic view holder put in androidutils
	static class SchoolEmailViewHolder extends AbstractOLLViewHolder<String> {
		
		private final TextView displayTextView;
		
		SchoolEmailViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
			this.displayTextView = (TextView) this.rootView.findViewById(R.id.component_school_email_list_element_display_textview);
		}
		
		/**
		 * Reuses _convertView through getViewHolder when possible, then sets the match color on
		 * each call, since a reused row keeps whatever background it had before.
		 */
		static View getViewHolderRootView(MainView _mainView, ViewGroup _parent, View _convertView, String _email, boolean isMatching) {
			SchoolEmailViewHolder viewHolder = getViewHolder(SchoolEmailViewHolder.class, _mainView, _parent, _convertView, _email);
			
			if (viewHolder == null) {
				return null;
			}
			viewHolder.setMatching(isMatching);
			return viewHolder.rootView;
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_school_email_list_element_display;
		}
		
		void setMatching(boolean isMatching) {
			this.displayTextView.setBackgroundResource(isMatching ? R.drawable.background_round_green : R.drawable.background_round_gray);
		}
		

		@Override
		protected void setViewHolderContent(String _content) {
			this.displayTextView.setText(_content);
		}
	
	}

}
