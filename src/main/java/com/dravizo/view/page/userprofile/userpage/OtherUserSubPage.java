/*
 * Opens a page about another user, shown either as a profile or as a chat, and loads that user
 * from the web service. openOtherUserSubPage is the entry point: it rejects invalid ids and
 * redirects the user's own id. It opens the page only when the school has chat enabled. The
 * PageParams (other user id and view mode) choose the display object once in the constructor, and
 * most page hooks delegate to it. refreshUIRun caches the current user and app configuration,
 * fetches the other user into otherUser and then asks the display to refresh. Session changes,
 * configuration changes and matching push notifications run that refresh again.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.students.ProfilePage;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Displays another user's page, either as a profile
 * or as a chat component allowing to chat with the other user
 */
public final class OtherUserSubPage extends AbstractSubPage {

	/**
	 * Identifies the page instance by other user and view mode; BUILDER can rebuild it from JSON.
	 */
	public static class PageParams extends PageFactory.AbstractPageParams<OtherUserSubPage> {
		public final int otherUserId;
		final int viewMode;
		
		PageParams(int otherUserId, int viewMode) {
			this.otherUserId = otherUserId;
			this.viewMode = viewMode;
		}
		
		/**
		 * Reads the "otherUserId" and "viewMode" keys; getInt throws JSONException if either is
		 * missing or not an int.
		 */
		PageParams(JSONObject json) throws JSONException {
			super(json);
			this.otherUserId = json.getInt("otherUserId");
			this.viewMode = json.getInt("viewMode");
		}
		
	}
	
	/**
	 * Recreates a page from stored params or JSON; buildPage casts the params it receives to
	 * PageParams.
	 */
	public static final PageFactory.AbstractPageBuilder<OtherUserSubPage> BUILDER = new PageFactory.AbstractPageBuilder<OtherUserSubPage>() {
		@Override
		public OtherUserSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<OtherUserSubPage> params) {
			return new OtherUserSubPage(mainView, (PageParams) params);
		}
		
		@Override
		public PageFactory.AbstractPageParams<OtherUserSubPage> buildPageParams(JSONObject json) throws JSONException {
			return new PageParams(json);
		}
	};
	
	
	
	/**
	 * In the constructor, any view mode other than VIEW_MODE_CHAT selects the profile display.
	 */
	private static final int VIEW_MODE_PROFILE = 0; //default
	public static final int VIEW_MODE_CHAT = 1;
	
	
	// Display mode
	private final AbstractUserPageDisplay userPageDisplay;
	
	// Cached
	@Nullable
	private AppConfiguration appConfiguration = null;
	/**
	 * currentUser and appConfiguration keep their last non-null values, so a later null from the
	 * session or model does not clear them. otherUser is set only by the fetch in refreshUIRun,
	 * and the display objects read it directly.
	 */
	@Nullable
	private User currentUser = null;
	// Internal
	@Nullable
	User otherUser = null;
	
	
	/**
	 * Constructor where it sets the otherUserId and different view mode
	 */
	private OtherUserSubPage(MainView mainView, int otherUserId, int viewMode) {
		this(mainView, new PageParams(otherUserId, viewMode));
	}
	
	private OtherUserSubPage(MainView mainView, PageParams params) {
		super(mainView, params);
		// The display is fixed for the life of the page; showing the other mode takes a new page.
		this.userPageDisplay = 
				(params.viewMode == VIEW_MODE_CHAT)
				? new UserPageDisplayChat(this.controller, this.mainView, this)
				: new UserPageDisplayProfile(this.controller, this.mainView, this);
	}
		
	/**
	 * Opens the profile view, which is the default mode.
	 */
	public static void openOtherUserSubPage(MainView mainView, int otherUserId) {
		openOtherUserSubPage(mainView, otherUserId, VIEW_MODE_PROFILE);
	}
	
	public static void openOtherUserSubPage(final MainView mainView, int otherUserId, int viewMode) {
		OLLController controller = mainView.getController();
		User currentUser = controller.getSessionManager().getCurrentUser();
		
		// Does nothing, with no message, for non-positive ids or when there is no current user.
		if (otherUserId <= 0 || currentUser == null) {
			return;
		}
		
		
		// Opening one's own id asks for confirmation and then opens ProfilePage instead of this
		// page. For any other user, nothing opens in either view mode when the school has chat
		// disabled.
		if (currentUser.id == otherUserId) {
			
			// Tip: Prompt the user asking for confirmation before redirecting to the ProfilePage
			AndroidUtils.showOLLDialog(
					new AndroidUtils.OLLDialogParams(controller.getMainActivity())
					.setMessage(R.string.open_own_profile_confirmation)
					.setYesOptionText(R.string.yes)
					.setNoOptionText(R.string.no)
					.setYesActionRunnable(new Runnable() {
						@Override
						public void run() {
							mainView.openPage(new ProfilePage(mainView));
						}
					})
			);
		}
		else if (controller.getModel().getSchoolInfo().isChatEnabled()) {
			//chat enabled
			
			mainView.openPage(new OtherUserSubPage(mainView, otherUserId, viewMode));
		}
		
	}
	
	@Override
	public PageParams getPageParams() {
		return (PageParams) super.getPageParams();
	}
	
	
	@Override
	public String getPageUniqueID() {
		// Appends the other user id and then the mode as text to the base id. For example, user 42
		// in chat mode appends "421", so the same user in profile mode and in chat mode gives two
		// distinct pages.
		return super.getPageUniqueID() + getPageParams().otherUserId + getPageParams().viewMode;
	}

	
	
	@Override
	protected void actionAvatarButton(OLLAUIActionListenerCallback completionCallback) {
		// The avatar button does the same as the context button.
		this.actionContextButton(completionCallback);
	}
	
	@Override
	protected void actionContextButton(OLLAUIActionListenerCallback completionCallback) {
		User otherUser = this.otherUser;
		// Until the other user has loaded, the action is ignored and completionCallback is not
		// called.
		if (otherUser == null) {
			return;
		}
		this.userPageDisplay.actionContextButton(otherUser, completionCallback);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return this.userPageDisplay.getAnalyticsCurrentContext();
	}
	
	@Override
	public int getLayoutID() {
		return this.userPageDisplay.getLayoutID();
	}
	
	public int getOtherUserId() {
		return getPageParams().otherUserId;
	}
	
	@Override
	protected int getTitleStringResId() {
		return this.userPageDisplay.getTitleStringResId();
	}

	
	@Override
	protected void getViewedNotification(List<Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>> viewedNotificationTags) {
		// Marks new-chat-message notifications tagged with this other user's id as viewed by this
		// page.
		viewedNotificationTags.add(new Tuple2NN<>(OLLNotificationsManager.NotificationsTag.NEW_CHAT_MESSAGE, getPageParams().otherUserId));
	}
	
	@Override
	public void initComponents(View view) {
		// Stays hidden until a fetch in refreshUIRun returns a user and shows it again.
		this.setContextButtonVisible(false);
		
		this.userPageDisplay.initComponents(view);

		
		
		this.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				OtherUserSubPage.this.refreshUI();
			}
		});
		
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void appConfigurationChanged() {
				OtherUserSubPage.this.refreshUI();
			}
			
			
			@Override
			public boolean onPushNotificationIntercepted(PushNotification notification) {
				// Only notifications of type 201 or 211 whose user_id equals this page's other
				// user trigger a refresh; Integer.equals gives false when user_id is null.
				if ((notification.type == 201 || notification.type == 211) &&
						Integer.valueOf(OtherUserSubPage.this.getOtherUserId()).equals(notification.user_id)) {
					/*
					 * Notification concerning the current other user
					 * So update the page
					 */
					
					OtherUserSubPage.this.refreshUI();
				}
				
				// Returns false whether or not the page refreshed.
				return false;
			}
		});
		
		// The first load starts only after the listeners are registered.
		this.refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		super.refreshUIRun();
		
		
		
		
		
		User currentUser = this.controller.getSessionManager().getCurrentUser();
		if (currentUser != null) {
			this.currentUser = currentUser;
		}
		
		
		AppConfiguration appConfiguration = this.controller.getModel().getSchoolInfo().getAppConfiguration();
		if (appConfiguration != null) {
			this.appConfiguration = appConfiguration;
		}
		
		// Nothing is fetched until both a current user and an app configuration have been seen at
		// least once.
		if (this.currentUser == null || this.appConfiguration == null) {
			return;
		}

		
		// Each refresh fetches the other user by id again.
		this.controller.getWebserviceAPISubController().getUserFromId(getPageParams().otherUserId, new GetRequestCallBack<User>() {

			@Override
			public void requestResult(final User result) {
				// A null result closes the page instead of showing it.
				if (result == null) {
					OtherUserSubPage.this.closeSubPage();
					return;
				}
				
				// otherUser is stored before the display refresh runs, because UserPageDisplayChat
				// reads it from this field.
				OtherUserSubPage.this.otherUser = result;
				
				OtherUserSubPage.this.setContextButtonVisible(true);
				OtherUserSubPage.this.setWaitViewVisible(false);
				
				// The display refresh is posted to the UI thread.
				OtherUserSubPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						OtherUserSubPage.this.userPageDisplay.refreshUIRun();
					}
				});
			}
		});
		
	}
	
	
	
	
}
