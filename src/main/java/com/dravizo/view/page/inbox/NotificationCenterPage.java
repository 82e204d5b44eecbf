/*
 * Shows a pull-to-refresh list that combines up to ten incoming friend requests with the user's
 * notification-center entries, each group under its own header row. When the list refreshes, the
 * adapter's refreshQuery asks the webservice for friend requests, and createAdapterContent then
 * appends the notifications held by the NotificationCenterManager; the adapter picks a row layout
 * from each item's runtime class. Accepting or rejecting a request puts the user id into a pending
 * set, which hides the buttons and shows a spinner; when the answer completes, the id moves into a
 * completed set, and the next query result removes it from pending. A model listener triggers a
 * refresh when the notification center changes or a type 201 push arrives. Public static helpers
 * turn a UserNotification into title and body text and handle a click on a notification.
 */
package com.dravizo.view.page.inbox;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.MarginLayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay.TitleHeaderViewHolder;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.NotificationCenterManager;
import com.dravizo.controller.service.OLLNotificationsManager;
import com.dravizo.controller.service.OLLNotificationsManager.NotificationsTag;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.FriendRequest;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory.AbstractPageBuilder;
import com.dravizo.view.PageFactory.AbstractPageParams;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.userprofile.userpage.FriendshipRequestButtonManager;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class NotificationCenterPage extends AbstractRootPage {
	
	/**
	 * Maximum number of incoming friend requests loaded into the notification center.
	 * Incoming friend requests beyond this number won't be accessible from
	 * the notification center.
	 */
	private static final int FRIEND_REQUESTS_MAX_DISPLAY_COUNT = 10;	
	
	
	
	/**
	 * Page factory hook: buildPage ignores the params it receives and always builds a fresh page,
	 * and buildPageParams only wraps the JSON in the private PageParams.
	 */
	public static final AbstractPageBuilder<NotificationCenterPage> BUILDER = new AbstractPageBuilder<NotificationCenterPage>() {

		@Override
		public NotificationCenterPage buildPage(MainView _mainView, AbstractPageParams<NotificationCenterPage> _params) {
			return new NotificationCenterPage(_mainView);
		}

		@Override
		public AbstractPageParams<NotificationCenterPage> buildPageParams(JSONObject _json) {
			return new PageParams(_json);
		}
	};
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_notification_center;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.notification_center;
	}
	
	//UI components
	private AbstractFeedArrayAdapter<Object> notificationsListAdapter;
	
	//Adapted and non-adapted data
	private final Set<Integer> currentlyPendingFriendRequestQueries = Collections.synchronizedSet(new TreeSet<Integer>());
	/**
	 * Shared with the pending set above: an answered request's id is added here on the UI thread,
	 * and each friend-request query result subtracts this set from the pending one. Both are
	 * synchronized wrappers, so the add, contains and removeAll calls from click handlers and
	 * webservice callbacks each run under the set's own lock.
	 */
	private final Set<Integer> currentlyCompletedFriendRequestQueries = Collections.synchronizedSet(new TreeSet<Integer>());
	
	//friend requests constant fields
	private final Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>> friendRequestTitle;
	//user notification constant fields
	private final Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>> userNotificationTitle;

	public NotificationCenterPage(MainView _mainView) {
		super(_mainView, new PageParams());
		
		// The friend-request header pairs its title with a null action, so getTitleRowView draws
		// it without a button.
		this.friendRequestTitle = new Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>>(this.controller.getMainActivity().getString(R.string.friend_requests), null);
		// The notifications header carries the mark-all-as-read label and listener;
		// createAdapterContent copies only the title when there are no unread notifications, which
		// hides that button.
		this.userNotificationTitle = new Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>>(this.controller.getMainActivity().getString(R.string.notifications), new Tuple2NN<Integer, OLLAOnClickListener>(R.string.mark_all_as_read, this.markAllAsReadClickListener()));
		
	}
	
	@Override
	protected void getViewedNotification(List<Tuple2NN<NotificationsTag, Integer>> _notificationsToClear) {
		// Registers the friend-request notification tag, with the value -2 passed unchanged, among
		// the notifications to clear while this page is viewed.
		_notificationsToClear.add(new Tuple2NN<OLLNotificationsManager.NotificationsTag, Integer>(NotificationsTag.USER_FRIEND_REQUEST, Integer.valueOf(-2)));
	}
	
	@Override
	protected void initComponents(View _rootView) {
		
		// The container owns the ListView and the pull gesture; the adapter built next receives it
		// so it can drive that container's refreshes.
		PullToRefreshListViewContainer pullToRefreshContainer = (PullToRefreshListViewContainer) _rootView.findViewById(R.id.subpage_notification_center_listview);
		
		this.notificationsListAdapter = this.initNotificationsListAdapter(pullToRefreshContainer);
		pullToRefreshContainer.setAdapter(this.notificationsListAdapter);
		
		//listener
		pullToRefreshContainer.getListView().setOnItemClickListener(this.rowClickListener(pullToRefreshContainer.getListView()));

		// Keeps the list current while the page is alive: any change to notification-center
		// content, or a push of the one matching type, reloads the whole list.
		this.addModelListener(new OLLModelAdapter() {
			@Override
			public void notificationCenterContentChanged() {
				NotificationCenterPage.this.refreshUI();
			}
			
			@Override
			public void onPushNotificationReceived(PushNotification _pushNotification) {
				// Only push type 201 causes a reload here; every other push type is ignored by
				// this page.
				if (_pushNotification.type == 201) {
					NotificationCenterPage.this.refreshUI();
				}
			}
		});
		
		// First load; until it completes, the adapter has no content.
		this.refreshUI();
	}

	@Override
	protected void refreshUIRun() {
		// Refreshes go through the adapter's most-recent refresh, whose rows are built by
		// refreshQuery below.
		this.notificationsListAdapter.refreshMostRecent();
	}

	
	/**
	 * Flattens both sources into one list of untyped items: a header tuple followed by one User
	 * per friend request, then a header tuple followed by the notifications. For example, two
	 * requests and three notifications (one unread) give seven items: header, user, user, header
	 * with button, then three notifications. When both sources are empty, the result is empty.
	 */
	private List<Object> createAdapterContent(List<FriendRequest> _queryResult) {
		ArrayList<Object> result = new ArrayList<Object>();
		
		if (!_queryResult.isEmpty()) {
			result.add(this.friendRequestTitle);
			
			for (FriendRequest request : _queryResult) {
				// Only the other user of each request is kept; the adapter identifies
				// friend-request rows by the User type and answers by that user's id.
				result.add(request.other_user);
			}
		}

		NotificationCenterManager nMng = this.controller.getNotificationCenterManager();
		List<UserNotification> nList = nMng.getNotificationsList();
		
		if (!nList.isEmpty()) {
			Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>> titleToAdd;
			// A zero unread count builds a new tuple with a null action, so the header has no
			// mark-all-as-read button when there is nothing to mark.
			if (nMng.getUnreadNotificationsCount() == 0) {
				titleToAdd = new Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>>(userNotificationTitle.get1(), null);
			}
			else {
				titleToAdd = new Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>>(userNotificationTitle.get1(), userNotificationTitle.get2());
			}
			result.add(titleToAdd);
			result.addAll(nList);
		}
		
		return result;
	}
	
	
	private AbstractFeedArrayAdapter<Object> initNotificationsListAdapter(@NonNull PullToRefreshListViewContainer pullToRefreshListViewContainer) {
		
		// The adapter holds a heterogeneous list; getItemViewType classifies each item by its
		// class, and createView casts it back to that class.
		return new AbstractFeedArrayAdapter<Object>(this.controller.getMainActivity(), pullToRefreshListViewContainer) {
			
			private static final int ITEM_TYPE_TITLE = 0;
			private static final int ITEM_TYPE_FRIEND_REQUEST = 1;
			private static final int ITEM_TYPE_USER_NOTIFICATION = 2;

			// Builds an all-caps header and adds a text button only when the tuple's second
			// element is present.
			private View getTitleRowView(Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>> title, View convertView, ViewGroup parent) {
				TitleHeaderViewHolder.Params params = new TitleHeaderViewHolder.Params(NotificationCenterPage.this.controller.getMainActivity());
				params.setTitleAllCaps(true);
				params.setTitleText(title.get1());
				
				Tuple2NN<Integer, OLLAOnClickListener> actionButton = title.get2();
				if (actionButton != null) {
					params.setActionButtonAllCaps(true);
					params.setActionButtonText(actionButton.get1().intValue());
					params.setActionButtonAction(actionButton.get2());
				}
				
				return SimpleListElementDisplay.createTitleHeaderViewWithTextButtonView(params, convertView, parent);
			}
			
			/**
			 * Gets the row view for a friend request.
			 * @param friendRequestUser the user corresponding to the friend request
			 */
			private FriendRequestViewHolder getFriendRequestRowView(@NonNull User friendRequestUser, View convertView, ViewGroup parent) {
				//getting the view
				
				FriendRequestViewHolder viewHolder = FriendRequestViewHolder.getViewHolder(NotificationCenterPage.this.mainView, parent, convertView, friendRequestUser);

				// A final copy that the click listeners and the completion runnable below capture.
				final User _user = friendRequestUser;
				
				//setup listeners
				
				final Runnable onActionRunnable = new Runnable() {
					@Override
					public void run() {
						// The answer callback posts to the UI thread, so the set update and the
						// refresh run there whichever thread delivers the answer.
						NotificationCenterPage.this.controller.getMainActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The id is only marked completed here, not removed from pending;
								// the spinner stays until the next query result subtracts
								// completed ids, so the row changes together with the reloaded
								// list.
								NotificationCenterPage.this.currentlyCompletedFriendRequestQueries.add(_user.id);
								NotificationCenterPage.this.refreshUI();
							}
						});
					}
				};
				
				// A tap anywhere else on a friend-request row opens that user's profile.
				viewHolder.rootView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override
					public void onClickImpl(View _view, OLLAUIActionListenerCallback _listenerCallback) {
						OtherUserSubPage.openOtherUserSubPage(NotificationCenterPage.this.mainView, _user.id);
						_listenerCallback.onUIActionCompleted();
					}
				});
				
				viewHolder.friendRequestAcceptButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ACCEPT_FRIENDSHIP) {
					@Override
					public void onClickImpl(View _view, OLLAUIActionListenerCallback _listenerCallback) {
						// The id is added to pending before notifyDataSetChanged, so the rebound
						// row already shows the spinner while the answer is sent. The UI action is
						// reported complete at once, without waiting for the server.
						NotificationCenterPage.this.currentlyPendingFriendRequestQueries.add(_user.id);
						NotificationCenterPage.this.notificationsListAdapter.notifyDataSetChanged();
						FriendshipRequestButtonManager.putFriendRequestAnswer(NotificationCenterPage.this.controller, _user.id, true, onActionRunnable);
						_listenerCallback.onUIActionCompleted();
					}
				});
				
				// Same flow as accept, but sends false as the answer.
				viewHolder.friendRequestRejectButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.REJECT_FRIENDSHIP) {
					@Override
					public void onClickImpl(View _view, OLLAUIActionListenerCallback _listenerCallback) {
						NotificationCenterPage.this.currentlyPendingFriendRequestQueries.add(_user.id);
						NotificationCenterPage.this.notificationsListAdapter.notifyDataSetChanged();
						FriendshipRequestButtonManager.putFriendRequestAnswer(NotificationCenterPage.this.controller, _user.id, false, onActionRunnable);
						_listenerCallback.onUIActionCompleted();
					}
				});
				
				//setting the component visibility
				boolean requestPending = NotificationCenterPage.this.currentlyPendingFriendRequestQueries.contains(_user.id);
				
				// Visibility is reset on every bind because recycled rows may still show another
				// request's pending state.
				viewHolder.friendRequestAcceptButton.setVisibility(requestPending ? View.GONE : View.VISIBLE);
				viewHolder.friendRequestRejectButton.setVisibility(requestPending ? View.GONE : View.VISIBLE);
				
				viewHolder.progressBar.setVisibility(requestPending ? View.VISIBLE : View.GONE);
				
				return viewHolder;
			}
			
			
			// Notification rows carry no listeners of their own; clicks reach them through the
			// list's item click listener.
			private View getUserNotificationRowView(UserNotification _userNotification, View _convertView, ViewGroup parent) {
				return UserNotificationViewHolder.getViewHolder(NotificationCenterPage.this.mainView, parent, _convertView, _userNotification).rootView;
			}
			
			
			@Override
			protected View createView(int _position, @NonNull Object _object, ViewGroup _parent, View _convertView) {
				// The item is re-read by position instead of using the _object parameter, so the
				// cast matches what getItemViewType classified.
				Object object = this.getItem(_position);
				
				int viewType = this.getItemViewType(_position);
				
				switch (viewType) {
					case ITEM_TYPE_TITLE:
						Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>> title = (Tuple2<String, Tuple2NN<Integer, OLLAOnClickListener>>) object;
						return this.getTitleRowView(title, _convertView, _parent);
	
					case ITEM_TYPE_FRIEND_REQUEST:
						//getting the friend request info
						User friendRequestUser = (User) object;
						return this.getFriendRequestRowView(friendRequestUser, _convertView, _parent).rootView;
					
					// Any item that is neither a header tuple nor a User is cast to
					// UserNotification.
					default:
						UserNotification userNotification = (UserNotification) object;
						return this.getUserNotificationRowView(userNotification, _convertView, _parent);
				}
			}
	
			@Override
			public int getItemViewType(int _position) {
				Object item = this.getItem(_position);
				
				// The order of the checks matters only for classification; anything unmatched
				// falls through to the notification type.
				if (item instanceof Tuple2<?, ?>) {
					return ITEM_TYPE_TITLE;
				}
				else if (item instanceof User) {
					return ITEM_TYPE_FRIEND_REQUEST;
				}
				else {
					return ITEM_TYPE_USER_NOTIFICATION;
				}
			}
	
			@Override
			public int getViewTypeCount() {
				// This must stay equal to the number of ITEM_TYPE constants so the list recycles
				// each row only into a row of the same type.
				return 3;
			}
			
			@Override
			protected boolean ollIsEnabled(int _position) {
				// Header rows are disabled, so they cannot be selected.
				return this.getItemViewType(_position) != ITEM_TYPE_TITLE;
			}
			
			
			
			
			@Override
			protected View getEmptyStateFooterView() {
				// Shown when the query delivers no rows, for example when there are no friend
				// requests and no notifications, or when the request fails.
				return createFooterView(NotificationCenterPage.this.controller.getMainActivity(), R.drawable.ic_tabbar_notification_inactive, NotificationCenterPage.this.controller.getMainActivity().getString(R.string.you_dont_have_any_notifications_yet), null, null);
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				final List<Object> result = new ArrayList<Object>();
				
				// The requested range is not used for the fetch: every refresh asks for the first
				// page of at most ten requests, and only passes _start and _end through to
				// queryResult.
				final int _end_number = FRIEND_REQUESTS_MAX_DISPLAY_COUNT;
				
				NotificationCenterPage.this.controller.getWebserviceAPISubController().getFriendRequestIncoming(1 , _end_number, new GetRequestCallBack<ResourcesListResource<FriendRequest>>() {
					@Override
					protected void requestResult(final ResourcesListResource<FriendRequest> pResult) {
						// Runs before the null check, so ids of completed answers leave the
						// pending set even when the fetch fails.
						NotificationCenterPage.this.currentlyPendingFriendRequestQueries.removeAll(NotificationCenterPage.this.currentlyCompletedFriendRequestQueries);
						
						// A failed fetch delivers an empty list, so local notifications are not
						// shown either until a later refresh succeeds.
						if (pResult == null) {
							queryResult(_start, _end, _preRunnable, _postRunnable, result);
							return;
						}
						
						List<FriendRequest> queryRes = pResult.resourcesList;
						
						//turns the friend request list and notification center info into the list that will be displayed
						result.addAll(createAdapterContent(queryRes));
						
						queryResult(_start, _end, _preRunnable, _postRunnable, result);
					}
				});
			}
			
			
			
			@Override
			protected int getObjectId(Object _object) {
				return 0;//not used
			}

			@Override
			protected boolean isDuplicateObject(Object _object) {
				return false;//not used
			}

			@Override
			protected int getListRefreshMostRecentItemCount() {
				// No cap on the number of items taken in a most-recent refresh; the fetch itself
				// is already bounded by the ten-request page plus the local notification list.
				return Integer.MAX_VALUE;
			}

		};
	}
	
	
	
	private OLLAOnClickListener markAllAsReadClickListener() {
		return new OLLAOnClickListener(OLLAAppAction.MARK_ALL_AS_READ) {
			@Override
			public void onClickImpl(View _view, OLLAUIActionListenerCallback _listenerCallback) {
				NotificationCenterManager nMng = NotificationCenterPage.this.controller.getNotificationCenterManager();
				// Only the manager's state is changed here; the header button disappears once the
				// list is rebuilt, because createAdapterContent then sees zero unread.
				nMng.markAllNotificationsAsRead();
				_listenerCallback.onUIActionCompleted();
			}
		};
	}








	private OLLAOnItemClickListener rowClickListener(final ListView _notificationsListView) {
		return new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
			@Override
			protected void onItemClickImpl(AdapterView<?> parent, View _view, int _position, long id, OLLAUIActionListenerCallback _callback) {
				// Asks the ListView itself for the item, so the position is resolved the way the
				// list counts its rows. Header and friend-request rows are ignored here; friend
				// requests handle their own clicks.
				Object item = _notificationsListView.getItemAtPosition(_position);
				
				if (!(item instanceof UserNotification)) {
					return;
				}
				
				NotificationCenterPage.onItemClickImpl(NotificationCenterPage.this.controller, (UserNotification) item);
			}
		};
	}
	
	/**
	 * Public and static so a notification can be opened with just a controller. The notification
	 * is marked read before navigating. Types 301 and 302 and academic types open the details
	 * page; other notification-center types are turned into a PushNotification and routed like a
	 * push; any remaining type also falls back to the details page.
	 */
	public static void onItemClickImpl(@NonNull OLLController _controller, @NonNull UserNotification _userNotification) {
		//marking the element as read upon click
		_controller.getNotificationCenterManager().markNotificationAsRead(_userNotification.id);
		
		MainView mainView = _controller.getMainView();
		
		switch (_userNotification.notification_type) {
		case 301:	
		case 302:
			mainView.openPage(new NotificationDetailsSubPage(mainView, _userNotification));
			break;
			
		default:
			// Academic types are checked before the general notification-center set, so a type in
			// both sets opens the details page instead of being redirected.
			if (PushNotification.ACADEMIC_NOTIFICATION_TYPES.contains(_userNotification.notification_type)) {
				mainView.openPage(new NotificationDetailsSubPage(mainView, _userNotification));
			} else if (PushNotification.NOTIFICATION_CENTER_NOTIFICATION_TYPES.contains(_userNotification.notification_type)) {
				PushNotification pushNotification = new PushNotification(_userNotification);
				_controller.redirectByPushNotification(pushNotification);
			} else {
				mainView.openPage(new NotificationDetailsSubPage(mainView, _userNotification));
			}
			break;
		}
	}
	
	
	
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.NOTIFICATION_CENTER;
	}
	
	
	
	//GETTERS for UI presenters
	
	@Nullable
	public static String getUserNotificationTitleText(@NonNull Context _context, @Nullable UserNotification _userNotification) {
		
		// A null notification, or a type outside the notification-center set, gets the generic
		// unknown title. A type inside the set but matched by neither the academic check nor the
		// switch returns null, as the annotation allows.
		if ((_userNotification == null) || (!PushNotification.NOTIFICATION_CENTER_NOTIFICATION_TYPES.contains(_userNotification.notification_type))) {
			return _context.getString(com.dravizo.R.string.notification_type_unknown);
		}
		
		// The academic check comes before the switch, so it decides the title for any type that
		// both sets contain.
		if (PushNotification.ACADEMIC_NOTIFICATION_TYPES.contains(_userNotification.notification_type)) {
			return _context.getString(com.dravizo.R.string.notification_type_academic);
		}
		
		switch (_userNotification.notification_type) {
			//wall post
		case 1:
			return _context.getString(com.dravizo.R.string.notification_type_wall_post);
			//wall post comment
		case 2:
			return _context.getString(com.dravizo.R.string.notification_type_wall_post_comment);
			//wall post like
		case 3:
			return _context.getString(com.dravizo.R.string.notification_type_wall_post_like);
			//wall post comment like
		case 4:
			return _context.getString(com.dravizo.R.string.notification_type_wall_post_comment_like);
			
		// Types 5 to 8 reuse the same titles as types 1 to 4 in order.
		case 5:
			return _context.getString(com.dravizo.R.string.notification_type_wall_post);
		case 6:
			return _context.getString(com.dravizo.R.string.notification_type_wall_post_comment);
		case 7:
			return _context.getString(com.dravizo.R.string.notification_type_wall_post_like);
		case 8:
			return _context.getString(com.dravizo.R.string.notification_type_wall_post_comment_like);
		
			
		case 301:
			return _context.getString(com.dravizo.R.string.notification_type_campus_alert);
		case 302:
			return _context.getString(com.dravizo.R.string.notification_type_campus_alert);
		case 701:
			return _context.getString(com.dravizo.R.string.finances);
			
		}
		
		return null;
	}
	
	@NonNull
	public static CharSequence getUserNotificationText(@NonNull Context _context, @NonNull UserNotification _userNotification) {
		//displaying the notification into mainText as followed
		int normalColor = AndroidUtils.getColor(_context, R.color.dark_gray3);
		
		// Only type 301 gets the first-line treatment; 302 and all other types go through
		// placeholder substitution.
		if (_userNotification.notification_type == 301) {
			return getUserNotificationTextForType301(_userNotification, normalColor);
		}
		else {
			return getUserNotificationTextRegular(_userNotification, normalColor);
		}
	}
	

	/**
	 * Special get user notification text for type 301 notification. 
	 * These type of notification require only the title to be displayed.
	 */
	private static CharSequence getUserNotificationTextForType301(@NonNull UserNotification _userNotification, int _regularColor) {
		// Cuts at the first newline; "Alert\nDetails" gives 5, so only "Alert" is highlighted.
		// With no newline, the whole text is used.
		int truncate_index = _userNotification.display_text.indexOf("\n");
		if (truncate_index < 0) {
			truncate_index = _userNotification.display_text.length();
		}
		
		return AndroidUtils.getHtmlHighlightedString(_userNotification.display_text, _regularColor, 0, truncate_index);
	}
	
	@NonNull
	private static CharSequence getUserNotificationTextRegular(@NonNull UserNotification _userNotification, int _regularColor) {
		
		String display_text = _userNotification.display_text;
		
		// Each key of display_text_data acts as a literal placeholder in display_text and is
		// replaced by its value, shortened to 24 characters by ellipsizeText. For example, the key
		// "{name}" in "{name} liked your post" is replaced by the stored name. The same shortened
		// values are collected in key-iteration order as the arguments to highlight.
		Set<String> display_text_data_keys = _userNotification.display_text_data.keySet();
		
		// Both branches yield an array as long as the key set; an empty key set gives an empty
		// array, and the text is then returned with no substitutions.
		String arguments[] = display_text_data_keys.isEmpty() ? new String[0] : new String[display_text_data_keys.size()];
		
		int index = 0;
		for (String s : display_text_data_keys) {
			
			String argument = _userNotification.display_text_data.get(s);
			
			argument = Utils.ellipsizeText(argument, 24);
			
			// Keeps the write within the array sized from the key set.
			if (index < arguments.length) {
				arguments[index++] = argument;
			}
			
			display_text = display_text.replace(s, argument);
		}
		
		// The highlighting receives the text after substitution, together with the shortened
		// values that were substituted.
		return AndroidUtils.getHtmlHighlightedString(display_text, _regularColor, arguments);
	}

	
	
	
	//ViewHolders
	
	
	static class UserNotificationViewHolder extends AbstractOLLViewHolder<UserNotification> {
		
		//Linked views
		private final AbstractWebImageView avatarImage1 = (AbstractWebImageView) this.rootView.findViewById(R.id.component_user_notification_list_element_display_avatar_imageview_1);
		/**
		 * Second avatar; shown only when the notification has at least two image thumbnails.
		 */
		private final AbstractWebImageView avatarImage2 = (AbstractWebImageView) this.rootView.findViewById(R.id.component_user_notification_list_element_display_avatar_imageview_2);
		/**
		 * Unread marker; its right margin depends on whether the second avatar is visible.
		 */
		private final View unreadMarkerView = this.rootView.findViewById(R.id.component_user_notification_list_element_display_unread_marker);
		private final TextView mainText = (TextView) this.rootView.findViewById(R.id.component_user_notification_list_element_display_main_text);
		private final TextView timeText = (TextView) this.rootView.findViewById(R.id.component_user_notification_list_element_display_time_text);
		
		
		public UserNotificationViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
		}
		
		static UserNotificationViewHolder getViewHolder(MainView _mainView, ViewGroup _parent, View _viewToRecycle, @NonNull UserNotification _userNotification) {
			return getViewHolder(UserNotificationViewHolder.class, _mainView, _parent, _viewToRecycle, _userNotification);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.component_user_notification_list_element_display;
		}

		@Override
		protected void setViewHolderContent(@Nullable UserNotification _userNotification) {
			// A null notification leaves the views as they are, including any content from a
			// recycled row.
			if (_userNotification == null) {
				return;
			}
			
			//marking the alert as unread
			if (_userNotification.read_at_epoch == -1) {
				// A read_at_epoch of -1 is the only value that shows the marker; INVISIBLE on
				// other values keeps the marker's space, so the row layout does not shift.
				this.unreadMarkerView.setVisibility(View.VISIBLE);
			}
			else {
				this.unreadMarkerView.setVisibility(View.INVISIBLE);
			}
			
			
			List<String> thumbUrls = WallImage.getImagesThumbUrl(_userNotification.image_list);
			
			// With no thumbnail, the URL is set to null so a recycled row does not keep the
			// previous image.
			if (thumbUrls.size() > 0) {
				this.avatarImage1.setBitmapUrl(thumbUrls.get(0));
			}
			else {
				this.avatarImage1.setBitmapUrl(null);
			}
			
			MarginLayoutParams marginLayoutParams = (MarginLayoutParams) this.unreadMarkerView.getLayoutParams();
			// Two thumbnails show the second avatar and give the marker an 8dp right margin;
			// otherwise the avatar is hidden, its image cleared, and the margin set to 16dp. Both
			// are converted to pixels.
			if (thumbUrls.size() > 1) {
				this.avatarImage2.setVisibility(View.VISIBLE);
				this.avatarImage2.setBitmapUrl(thumbUrls.get(1));
				marginLayoutParams.rightMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 8);
			}
			else {
				this.avatarImage2.setVisibility(View.GONE);
				this.avatarImage2.setBitmapUrl(null);
				marginLayoutParams.rightMargin = (int) AndroidUtils.dipToPixels(this.controller.getMainActivity(), 16);
			}
			// The modified params are set back on the view so the new margin takes effect.
			this.unreadMarkerView.setLayoutParams(marginLayoutParams);

			CharSequence mainTextString = NotificationCenterPage.getUserNotificationText(this.controller.getMainActivity(), _userNotification);
			
			this.mainText.setText(mainTextString);
			
			// The relative time is computed from content_updated_time_epoch, read as epoch
			// seconds.
			this.timeText.setText(RETimeFormatter.pastMessageTimeToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(_userNotification.content_updated_time_epoch)));
		}
	}
	
	
	
	
	/**
	 * Binds one incoming friend request, given only its other user; the adapter attaches the
	 * listeners and sets the button and spinner visibility after binding.
	 */
	static class FriendRequestViewHolder extends AbstractOLLViewHolder<User> {

		final WebRoundImageView avatarImageView = (WebRoundImageView) this.rootView.findViewById(R.id.component_friend_request_list_element_display_avatar_imageview);
		final TextView userNameTextView = (TextView) this.rootView.findViewById(R.id.component_friend_request_list_element_display__user_name);
		final OLLButton friendRequestAcceptButton = (OLLButton) this.rootView.findViewById(R.id.component_friend_request_list_element_display__accept_button);
		final OLLButton friendRequestRejectButton = (OLLButton) this.rootView.findViewById(R.id.component_friend_request_list_element_display_reject_button);
		final View progressBar = this.rootView.findViewById(R.id.component_friend_request_list_element_display_request_progressbar);
		
		static FriendRequestViewHolder getViewHolder(MainView _mainView, ViewGroup _parent, View _viewToRecycle, @NonNull User _user) {
			return getViewHolder(FriendRequestViewHolder.class, _mainView, _parent, _viewToRecycle, _user);
		}
		
		public FriendRequestViewHolder(@NonNull MainView _mainView, ViewGroup _parent) {
			super(_mainView, _parent);
		}

		@Override
		protected int getLayoutResId() {
			return R.layout.component_friend_request_list_element_display;
		}

		@Override
		protected void setViewHolderContent(User _user) {
			
			// Only the avatar and username are bound here; button state depends on the page's
			// pending set, which this holder cannot see.
			this.avatarImageView.setBitmapUrl(_user.avatar_thumb_url);
			
			this.userNameTextView.setText(_user.username);
		}
		
	}
	
	
	
	
	
	
	/**
	 * Holds no page-specific values; it only gives the builder and constructor a concrete params
	 * type, created empty or from JSON.
	 */
	private static class PageParams extends AbstractPageParams<NotificationCenterPage> {
		PageParams() {
			super();
		}
		
		PageParams(JSONObject _json) {
			super(_json);
		}
	}
	
}
