/*
 * Shows another user either as a chat (view mode 1) or as a profile (any other mode), by handing
 * the chosen UserSubpage the layout, title, analytics context, views and overflow menu.
 * initComponents sets up the display, makes session updates and friendship notifications call
 * refreshUI, and refreshes once. Each refresh fetches the user by id. A loaded user is stored in
 * user, which shows the more button and hides the wait view before the display updates on the UI
 * thread.
 */
package com.jalladex.view.chat;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.model.listener.ModelListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.controller.service.NotificationHelper.NotificationType;
import com.jalladex.controller.service.notification.NotificationData;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;

import java.util.List;

/**
 * Another user's page, shown as a profile (view mode 0) or as a chat with that user (view mode 1).
 * The user is loaded from the web service on every refresh; a user that cannot be loaded closes
 * the page.
 */
public final class SubpageHost extends SubPage {
	
	/**
	 * Any viewMode other than 1, not only 0, gives the profile.
	 */
	private static final int VIEW_MODE_CHAT = 1;
	
	private final int userId;
	private final int viewMode;
	@NonNull private final UserSubpage display;
	
	/** The other user, null until loaded. */
	@Nullable User user = null;
	
	public SubpageHost(@NonNull MainViewManager mainView, int userId, int viewMode) {
		super(mainView);
		this.userId = userId;
		this.viewMode = viewMode;
		// The display gets this host and reads the loaded user from it.
		this.display = viewMode == VIEW_MODE_CHAT
				? new OtherUserChatPage(controller, mainView, this)
				: new OtherUserProfileSubpage(controller, mainView, this);
	}
	
	public int getChatUserId() { return userId; }
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() { return display.getAnalyticsCurrentContext(); }
	
	@Override
	protected int getLayoutID() { return display.getLayoutID(); }
	
	@Override
	protected int getTitleStringResId() { return display.getTitleResId(); }
	
	/** The profile and the chat of one user are different pages. */
	@Override
	public String getPageUniqueID() { return super.getPageUniqueID() + userId + "_" + viewMode; }
	
	@Override
	protected void getViewedNotification(List<Tuple2<NotificationType, Integer>> out) {
		// The notifications this page lists are new chat messages from this user id.
		out.add(new Tuple2<>(NotificationType.NEW_CHAT_MESSAGE, userId));
	}
	
	@Override
	protected void actionContextButton(@NonNull ClickCallback callback) {
		// Reads the field once, so the null check and the call see the same user even if a refresh
		// replaces it.
		User loaded = user;
		// Until the first successful load, the button does nothing.
		if (loaded == null) return;
		display.showOverflowMenu(loaded, callback);
	}
	
	@Override
	protected void actionAvatarButton(@NonNull ClickCallback callback) {
		// The avatar opens the same menu as the more button.
		actionContextButton(callback);
	}
	
	@Override
	protected void initComponents(View view) {
		// Stays hidden until a user is loaded (see refreshUIRun).
		setMoreButtonVisible(false);
		display.initViews(view);
		addSessionManagerListener(new SessionManagerListener() {
			@Override public void onUserUpdated() { refreshUI(); }
		});
		addModelListener(new ModelListener() {
			@Override
			public boolean onNotification(NotificationData data) {
				// Types 201 and 211 about this user (friendship changes) reload the page.
				if ((data.type == 201 || data.type == 211) && data.userId != null && data.userId == userId) {
					refreshUI();
				}
				// Other handling of the notification still runs after a possible refresh.
				return super.onNotification(data);
			}
		});
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// With no current user, nothing is fetched and the page stays as it is.
		if (controller.getUserController().getCurrentUser() == null) return;
		controller.getAccountController().getUserById(userId, new GetRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User result) {
				if (result == null) {
					// Any null result, whatever the cause, closes the page.
					closeSubPage();
					return;
				}
				user = result;
				setMoreButtonVisible(true);
				setWaitViewVisible(false);
				// The display's contract requires the UI thread, and the request callback isn't
				// guaranteed to run there.
				controller.getActivity().runOnUiThread(new Runnable() {
					@Override public void run() { display.updateFromUser(); }
				});
			}
		});
	}
}
