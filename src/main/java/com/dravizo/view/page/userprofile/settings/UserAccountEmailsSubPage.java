/*
 * Shows the current user's primary email and any secondary emails as a list of section titles and
 * address rows, each row with its verification state, an official-school marker and an action hint
 * icon. Every refresh rebuilds the adapter from the session manager's current user; session
 * listener events and the verify request flag trigger refreshes. Tapping an unverified primary
 * address offers to resend a verification link after re-fetching the user, and tapping a secondary
 * address offers to remove it. A footer button, added when the model's school lists official
 * suffixes, opens a page for adding a school email, and viewAdded asks the server for the user
 * again.
 */
package com.dravizo.view.page.userprofile.settings;

import android.annotation.SuppressLint;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.UserSecondaryEmail;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.List;

/**
 * Subpage to manage user primary and secondary email addresses
 */
public class UserAccountEmailsSubPage extends AbstractSubPage{

	/**
	 * View type values returned by the adapter's getItemViewType; Android requires each to be
	 * below the count from getViewTypeCount, which is 3.
	 */
	private static final int VIEW_TYPE_TITLE = 0;
	private static final int VIEW_TYPE_EMAIL = 1;
	
	
	/**
	 * True while the user fetch started by actionVerifyEmail is pending; refreshUIRun shows the
	 * wait view while this or a session user modification is on.
	 */
	private boolean verifyRequestOnGoing = false;
	
	/**
	 * School given to the constructor, used by refreshUIRun to flag official addresses;
	 * initComponents reads the model's school into a local of the same name instead.
	 */
	@NonNull
	private final School school;
	
	/**
	 * Holds a mix of String section titles and UserAccountEmailEntry rows, cleared and refilled on
	 * every refreshUIRun.
	 */
	private OLLArrayAdapter<Object> emailAddressesAdapter;
	

	public UserAccountEmailsSubPage(@NonNull MainView _mainView, @NonNull School _school) {
		super(_mainView);
		this.school = _school;
	}
	
	
	

	@Override
	protected int getTitleStringResId() {
		return R.string.account_email_addresses;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_account_emails;
	}
	
	@Override
	@SuppressLint("InflateParams")
	protected void initComponents(View _rootView) {
		ListView emailAddressesListView = (ListView)_rootView.findViewById(R.id.subpage_user_account_emails_listview);
		
		// This local shadows the field, so the add button follows the model's currently selected
		// school rather than the constructor argument.
		School school = this.controller.getModel().getSchoolInfo().getSchool();
		if(school != null){
			// The footer is only added when there is at least one suffix, which
			// actionAddSchoolEmail also requires.
			if(!school.official_email_suffixes.isEmpty()){
				// Inflated with a null parent, covered by the SuppressLint on this method, since
				// addFooterView takes the view as it is.
				OLLButton add = (OLLButton) this.controller.getMainActivity().getLayoutInflater().inflate(R.layout.subpage_user_account_emails_add_button, null);
				add.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ADD_EMAIL) {
					@Override
					public void onClickImpl(View _v, @NonNull OLLAUIActionListenerCallback _actionCallback) {
						actionAddSchoolEmail(school.official_email_suffixes);
						
						_actionCallback.onUIActionCompleted();
					}
				});
				
				// Added before setAdapter below, because older Android versions reject footers
				// added after an adapter is set.
				emailAddressesListView.addFooterView(add);
			}
		}


		this.emailAddressesAdapter = new OLLArrayAdapter<Object>(controller.getMainActivity(), android.R.layout.simple_list_item_1) {

			// Title strings are never enabled; an entry row is enabled only when
			// hasAvailableActions allows it, so a verified primary address cannot be tapped.
			@Override
			protected boolean ollIsEnabled(int _position){
				Object item = this.getItem(_position);
				if(item instanceof UserAccountEmailEntry){
					return hasAvailableActions((UserAccountEmailEntry)item);
				}
				
				return false;
			}
			
			@Override
			@NonNull
			public View ollGetView(int _position, View _recycledView, ViewGroup _parent) {
				Object item = this.getItem(_position);
				// Strings are section titles; any other item is cast to an entry, so the adapter
				// must hold only these two kinds.
				if(item instanceof String){
					return SimpleListElementDisplay.createTitleHeaderViewWithTextButtonView(
							new SimpleListElementDisplay.TitleHeaderViewHolder.Params(controller.getMainActivity())
							.setTitleText(item.toString()),
							_recycledView, _parent);
				}
				else{
					return UserAccountEmailViewHolder.getViewHolderRootView(mainView, _parent, _recycledView, (UserAccountEmailEntry)item);
				}
			}
			
			@Override
			public int getViewTypeCount() {
				return 3;
			}
			
			// Overload used by getItemViewType(int) to map an item to VIEW_TYPE_TITLE or
			// VIEW_TYPE_EMAIL.
			private int getItemViewType(Object _item){
				if(_item instanceof String){
					return VIEW_TYPE_TITLE;
				}
				else{
					return VIEW_TYPE_EMAIL;
				}
			}
			
			@Override
			public int getItemViewType(int _position) {
				return this.getItemViewType(this.getItem(_position));
			}
			
			
		};
		emailAddressesListView.setAdapter(this.emailAddressesAdapter);
		
		emailAddressesListView.setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> _parent, View _view, int _position, long _id, @NonNull OLLAUIActionListenerCallback _actionCallback) {
				// Positions count the footer too; ListView returns null for a footer added without
				// data, which the check below skips.
				Object itemAtPosition = emailAddressesListView.getItemAtPosition(_position);
				if(itemAtPosition == null){
					return;
				}
				
				if(itemAtPosition instanceof UserAccountEmailEntry){
					actionClickedUserAccountEmail((UserAccountEmailEntry)itemAtPosition);
					
					_actionCallback.onUIActionCompleted();
				}
			}
		});


		// Rebuilds the list when the session's user changes and shows or hides the wait view as a
		// user modification starts or ends.
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				refreshUI();
			}
			@Override
			public void currentUserModificationOnGoing(boolean _isOn) {
				refreshUI();
			}
		});

		// First fill, before any session event arrives.
		this.refreshUI();
	}


	/**
	 * Called after the user clicked an email address
	 */
	private void actionClickedUserAccountEmail(@NonNull final UserAccountEmailEntry _item){
		// A verified primary address has no action, the same case hasAvailableActions excludes.
		if(_item.primaryEmail && _item.verifiedEmail){
			return;
		}
		
		int messageResId;
		int yesTextResId;
		Runnable yesActionRunnable;
		
		// An unverified primary address gets a resend dialog; any secondary address, verified or
		// not, gets a remove dialog.
		if(_item.primaryEmail){
			messageResId = R.string.resend_link_confirmation_question;
			yesTextResId = R.string.resend;
			yesActionRunnable = new Runnable() {
				@Override
				public void run() {
					actionVerifyEmail(_item);
				}
			};
		}
		else{
			messageResId = R.string.remove_email_confirmation_question;
			yesTextResId = R.string.remove;
			yesActionRunnable = new Runnable() {
				@Override
				public void run() {
					// No callback is passed, so any change to the list has to come through the
					// session listener registered in initComponents.
					controller.getWebserviceAPISubController().putCurrentUserSecondaryEmailRemove(_item.email);
				}
			};
		}
		
		AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(controller.getMainActivity())
				.setMessage(messageResId)
				.setYesOptionText(yesTextResId)
				.setNoOptionText(R.string.no)
				.setYesActionRunnable(yesActionRunnable)
				);
	}
	
	
	/**
	 * Called after the user clicked the verify email action
	 */
	private void actionVerifyEmail(@NonNull final UserAccountEmailEntry _item){
		// The flag is set and the UI refreshed before the request so the wait view shows during
		// the fetch.
		this.verifyRequestOnGoing = true;
		refreshUI();

		// Re-fetches the user so no link is sent if the address was verified after the list was
		// built.
		this.controller.getWebserviceAPISubController().getUserFromId(this.controller.getSessionManager().getUserId(), new GetRequestCallBack<User>() {
			@Override
			protected void requestResult(User _user) {
				// Cleared before the checks so the wait view hides on every result, including a
				// null one.
				verifyRequestOnGoing = false;
				refreshUI();
				
				// A null user or an address that is already verified ends here without sending
				// anything.
				if( _user == null || _user.isEmailVerified(_item.email)){
					return;
				}
				
				controller.actionSendVerificationEmail(_item.email);
			}
		});
	}
	
	/**
	 * Gets the first verified official email for the current user and his current selected school
	 */
	public static String getVerifiedOfficialSchoolUserEmail(@NonNull OLLController _controller){
		School school = _controller.getModel().getSchoolInfo().getSchool();
		User user = _controller.getSessionManager().getCurrentUser();

		// The primary address is checked first and wins; secondary addresses follow in list order,
		// and status == 1 is the same test refreshUIRun uses to mark a secondary address verified.
		if(school != null && user != null){
			// Because a school without suffixes makes every address official, any verified primary
			// address is returned in that case.
			if(isSchoolOfficialEmail(school, user.email) && user.primary_email_verified){
				return user.email;
			}
			
			for(UserSecondaryEmail sec_email : user.secondary_emails){
				if(isSchoolOfficialEmail(school, sec_email.secondary_email) && sec_email.status == 1){
					return sec_email.secondary_email;
				}
			}
		}
		
		// Reached when there is no school, no user, or no verified address matching the suffixes.
		return null;
	}
	
	/**
	 * @return if the email parameter is considered an official school email for the school parameter
	 */
	private static boolean isSchoolOfficialEmail(@Nullable School _school, @Nullable String _email){
		// With no school or no suffixes, every address counts as official.
		if(_school == null){
			return true;
		}
		
		if(_school.official_email_suffixes.isEmpty()){
			return true;
		}
		
		if(Utils.isStringNullOrEmpty(_email)){
			return false;
		}
		
		for(String suffix : _school.official_email_suffixes){
			if(Utils.toLowerCase(_email).endsWith(Utils.toLowerCase(suffix))){
				return true;
			}
		}
		
		return false;
	}
	
	@Override
	protected void refreshUIRun() {
		// The wait view covers both this page's verify fetch and any user modification held by the
		// session manager.
		boolean showWaitingWidget = this.verifyRequestOnGoing || this.controller.getSessionManager().isCurrentUserModificationOnGoing();
		this.setWaitViewVisible(showWaitingWidget);
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		
		// Cleared even with no user, which leaves the list empty.
		this.emailAddressesAdapter.clear();
		
		if(currentUser != null){
			this.emailAddressesAdapter.notifyDataSetChanged();
			// Items go title, primary entry, then a second title and entries only if secondary
			// addresses exist; one secondary address gives four items.
			this.emailAddressesAdapter.add(this.controller.getMainActivity().getString(R.string.primary_email));
			this.emailAddressesAdapter.add(new UserAccountEmailEntry(currentUser.email, true, currentUser.primary_email_verified, isSchoolOfficialEmail(this.school, currentUser.email)));
			
			if(!currentUser.secondary_emails.isEmpty()){
				this.emailAddressesAdapter.add(this.controller.getMainActivity().getString(R.string.secondary_emails));
				for(UserSecondaryEmail secondaryEmail : currentUser.secondary_emails){
					this.emailAddressesAdapter.add(new UserAccountEmailEntry(
							secondaryEmail.secondary_email, false, secondaryEmail.status == 1, isSchoolOfficialEmail(this.school, secondaryEmail.secondary_email)));
				}
			}
		}
		
		this.emailAddressesAdapter.notifyDataSetChanged();
	}
	

	@Override
	public void viewAdded() {
		// Requests the current user with no callback; this page sees the result only through the
		// session listener set up in initComponents.
		super.viewAdded();
		

		// Force get user 
		this.controller.getWebserviceAPISubController().getUserFromId(this.controller.getSessionManager().getUserId(), null);

	}
	

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_ACCOUNT_EMAILS ;
	}
	
	/**
	 * Performs the "add email" action
	 */
	private void actionAddSchoolEmail(List<String> official_email_suffixes){
		// Guards the empty case, since the add page is built around the suffix list.
		if(official_email_suffixes.isEmpty())
			return;
		
		AbstractSubPage nextPage = new AddSchoolEmailSubPage(this.mainView, official_email_suffixes);
		this.openPage(nextPage);
	}

	
	/**
	 * True for any non-null entry except a verified primary address; it drives both row enabling
	 * and the hint icon.
	 */
	private static boolean hasAvailableActions(@Nullable UserAccountEmailEntry _item){
		return _item != null && (!_item.verifiedEmail || !_item.primaryEmail);
	}
	
	/**
	 * Immutable row model built in refreshUIRun; schoolOfficialEmail only controls the official
	 * marker.
	 */
	private static class UserAccountEmailEntry{
		final String email;
		final boolean primaryEmail;
		final boolean verifiedEmail;
		final boolean schoolOfficialEmail;

		UserAccountEmailEntry(String _email, boolean _primaryEmail, boolean _verifiedEmail, boolean _schoolOfficialEmail){
			this.email = _email;
			this.primaryEmail = _primaryEmail;
			this.verifiedEmail = _verifiedEmail;
			this.schoolOfficialEmail = _schoolOfficialEmail;
		}

	}

	/**
	 * Binds an entry to the component_user_email_view layout; the static getViewHolderRootView
	 * passes this class, the recycled view and the item to the base helper.
	 */
	static final class UserAccountEmailViewHolder extends AbstractOLLViewHolder<UserAccountEmailEntry>{

		final TextView emailTextView;
		final View verifiedTextView;
		final View notVerifiedTextView;
		final View officialEmailTextView;
		final View actionHintIcon;


		UserAccountEmailViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);

			this.emailTextView = (TextView) this.rootView.findViewById(R.id.component_user_email_view_email_textview);
			this.verifiedTextView = this.rootView.findViewById(R.id.component_user_email_view_verified_textview);
			this.notVerifiedTextView = this.rootView.findViewById(R.id.component_user_email_view_not_verified_textview);
			this.officialEmailTextView = this.rootView.findViewById(R.id.component_user_email_view_official_email_textview);
			this.actionHintIcon = this.rootView.findViewById(R.id.component_user_email_view_action_hint_icon);
		}
		
		static View getViewHolderRootView(final MainView _mainView, ViewGroup _parent, View _recycledView, UserAccountEmailEntry _item){
			return AbstractOLLViewHolder.getViewHolderRootView(UserAccountEmailViewHolder.class, _mainView, _parent, _recycledView, _item);
		}
		
		@Override
		protected int getLayoutResId() {
			return R.layout.component_user_email_view;
		}
		
		@Override
		protected void setViewHolderContent(UserAccountEmailEntry _item) {
			this.emailTextView.setText(_item.email);

			// Exactly one of the verified and not-verified labels is visible for each row.
			if(_item.verifiedEmail){
				this.verifiedTextView.setVisibility(View.VISIBLE);
				this.notVerifiedTextView.setVisibility(View.GONE);
			}
			else{
				this.verifiedTextView.setVisibility(View.GONE);
				this.notVerifiedTextView.setVisibility(View.VISIBLE);
			}

			this.actionHintIcon.setVisibility(hasAvailableActions(_item) ? View.VISIBLE : View.GONE);

			this.officialEmailTextView.setVisibility(_item.schoolOfficialEmail ? View.VISIBLE : View.GONE);
		}
	}
	
}
