/*
 * Runs the chat tab of a user page between the current user and one other user. It wires the text
 * input and the two send buttons, and puts an inverted feed adapter on a ListView that loads
 * message pages from the web service. It also reacts to live chat events: delivery and read
 * receipts, incoming messages, composing notices and blocked notices. Every outgoing message goes
 * through performSendChatMessage, which shows it at once and keeps failed sends in
 * unsentChatMessages until a reconnect or blocked notice refreshes the list and sends them again.
 * sentChatMessages lets a reload that replaces the list put back messages the server has not
 * returned yet. kill removes the chat and activity listeners registered in the constructor.
 */
package com.dravizo.view.page.userprofile.userpage;

import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.InvertedListAdapter;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.ResizeListenableFrameLayout;
import com.dravizo.androidutils.view.uicomponents.ResizeListenableFrameLayoutListener;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.chat.ChatEventAdapter;
import com.dravizo.controller.chat.ChatEventListener;
import com.dravizo.controller.chat.message.AbstractChatMessage;
import com.dravizo.controller.chat.message.MessageBlocked;
import com.dravizo.controller.chat.message.MessageDeliveryReceipt;
import com.dravizo.controller.chat.message.MessageReadReceipt;
import com.dravizo.controller.chat.message.RegularChatMessage;
import com.dravizo.controller.chat.message.UserComposing;
import com.dravizo.controller.chat.message.UserStoppedComposing;
import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.controller.service.AnalyticsManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.Killable;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.page.inbox.ChatDisplay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Class responsible for managing the Chat display in the user page
 */
class UserPageDisplayChatManager implements Killable {

	/**
	 * One shared placeholder row for "other user is typing". createView recognizes it by its id of
	 * -1, and it is removed and inserted as this same object.
	 */
	private static final UserChatMessage COMPOSING_MESSAGE = new UserChatMessage (-1, null, 0, 0, null, 0, false, null, true);
	
	@NonNull
	private final OLLController controller;
	@NonNull
	private final MainView mainView;
	
	@NonNull
	private final AbstractPage parentPage;
	
	@NonNull
	private final AppConfiguration appConfiguration;
	
	@NonNull
	private final User currentUser;
	@NonNull
	private final User otherUser;
	
	/**
	 * Messages whose send callback reported false. Code that touches the list synchronizes on the
	 * list itself. It is emptied after a refreshMostRecent that follows a reconnect or a blocked
	 * notice.
	 */
	private final List <UserChatMessage> unsentChatMessages = new ArrayList <> ();
	// Messages shown since they were sent from this page, until a loaded answer lists them (same reference id)
	private final List <UserChatMessage> sentChatMessages = Collections.synchronizedList(new ArrayList <UserChatMessage> ());
	// Of those, the ones the other user has read
	private final List <UserChatMessage> readChatMessages = Collections.synchronizedList(new ArrayList <UserChatMessage> ());
	

	/**
	 * Set and cleared by composing events. While true, each newly shown message re-adds the
	 * placeholder above itself so the typing row stays the newest row.
	 */
	private boolean otherUserComposing = false;
	/**
	 * True from the start of a send until the server confirms it. It is one flag for all sends in
	 * flight. While true, createView asks for the load-finished label on row 0.
	 */
	private boolean sendingMessage = false;
	/**
	 * Set by kill. The failure branch of the send callback reads it to choose between sending
	 * again at once and queueing for a reconnect.
	 */
	private boolean killed = false;
	/**
	 * Status line under the newest row. It is set by the newest-page load, by receipts and by
	 * re-shown sent messages, and it is reset to null when a send starts.
	 */
	private String currentMessageStatusText = null;
	
	
	private final ListView chatList;
	private final View chatEmptyMessageContainer;
	private final EditText inputTextView;
	
	private final AbstractFeedArrayAdapter <UserChatMessage> chatMessageListViewAdapter;

	private final ChatEventListener chatEventsListener;
	private final OLLActivityListener activityListener;
	
	
	/**
	 * Constructor for the User Page Display Chat Manager
	 * 
	 * @param _controller - MainController reference
	 * @param _mainView - MainView reference
	 * @param _parentPage - AbstractPage that contains this object
	 * @param _appConfiguration
	 * @param _currentUser
	 * @param _otherUser
	 * @param _rootView
	 * @param _initialChatImageBitmap
	 */
	public UserPageDisplayChatManager(@NonNull OLLController _controller, @NonNull MainView _mainView, @NonNull AbstractPage _parentPage, @NonNull AppConfiguration _appConfiguration, @NonNull User _currentUser, @NonNull User _otherUser, View _rootView, @Nullable Bitmap _initialChatImageBitmap) {
		this.controller = _controller;
		this.mainView = _mainView;
		this.parentPage = _parentPage;
		
		this.appConfiguration = _appConfiguration;
		
		this.currentUser = _currentUser;
		this.otherUser = _otherUser;
		
		// The wait view is hidden on the first content change of the adapter.
		final View waitView = _rootView.findViewById(R.id.page_wait_component);
		
		this.chatList = (ListView) _rootView.findViewById(R.id.page_component_chat_list);
		this.chatList.setDivider(null);
		this.chatList.setDividerHeight(0);
		
		this.chatEmptyMessageContainer = _rootView.findViewById(R.id.page_component_chat_empty_message_content);
		
		
		// get the add image button
		_rootView.findViewById(R.id.page_component_chat_send_image_button).setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_PICTURE_SEND) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				UserPageDisplayChatManager.this.controller.selectPictureFromCameraOrGalery(3);
				_callback.onUIActionCompleted();
			}
		});

		
		
		
		final View sendTextButton = _rootView.findViewById(R.id.page_component_chat_send_text_button);
		// Stays disabled until the watcher below sees non-empty text.
		sendTextButton.setEnabled(false);
		sendTextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CHAT_MESSAGE_SEND) {
			@Override
			public void onClickImpl(View _v, OLLAUIActionListenerCallback _callback) {
				UserPageDisplayChatManager.this.actionSendTextMessage();
				_callback.onUIActionCompleted();
			}
		});
		
		
		
		this.inputTextView = (EditText) _rootView.findViewById(R.id.page_component_chat_input_textview);
		// Caps typed text at chat_char_limit characters. actionSendTextMessage still checks the
		// length before sending.
		this.inputTextView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.appConfiguration.chat_char_limit)});
		this.inputTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence _s, int _start, int _before, int _count) {
				
				
				// Any character enables the button, including only spaces.
				boolean emptyText = "".equals(UserPageDisplayChatManager.this.inputTextView.getText().toString());
				sendTextButton.setEnabled(!emptyText);
				
				
				// Runs on every change, including the setText("") after a send, so clearing the
				// box also sends a composing notice.
				UserPageDisplayChatManager.this.controller.getChatSubController().actionComposingText(UserPageDisplayChatManager.this.otherUser);
			}
			
			@Override
			public void beforeTextChanged(CharSequence _s, int _start, int _count, int _after) {/* Do Nothing */}
			
			@Override
			public void afterTextChanged(Editable _s) {/* Do Nothing */}
		});
		

		
		
		// Feed adapter over the messages. Index 0 is the newest message, and InvertedListAdapter
		// plus stackFromBottom draw it at the bottom.
		this.chatMessageListViewAdapter = new AbstractFeedArrayAdapter <UserChatMessage> (this.controller.getMainActivity(), this.chatList) {
			
			@Override
			protected int getListRefreshOlderItemCount() {
				// Item counts the adapter uses when it refreshes older messages (100) and most
				// recent messages (40).
				return 100;
			}
			
			@Override
			protected int getListRefreshMostRecentItemCount() {
				return 40;
			}
			
			@Override
			protected int getListWaitViewPosition() {
				// No wait row inside the list. The page-level waitView is used instead.
				return AdapterView.INVALID_POSITION;
			}
			
			@Override
			public boolean ollIsEnabled(int _position) {
				// Reports every row as not enabled.
				return false;
			}
			
			@Override
			protected int getObjectId(UserChatMessage _object) {
				// Rows built locally all use id 0, and the placeholder uses -1. Only loaded
				// messages carry their server id.
				return _object.id;
			}
			
			@Override
			protected void setSelectionAfterAdding(int _addingPos, int _numItemsAdded) {
				// For example, adding 2 items at position 5 selects position 7 and then
				// smooth-scrolls to 6.
				int newPos = _addingPos + _numItemsAdded;
				this.listView.setSelection(newPos);
				
				this.listView.smoothScrollToPosition(newPos - 1);
			}
			
			@Override
			protected Integer getPositionAfterClearRefresh() {
				// After a clear refresh it goes to the last index. An empty list gives -1.
				return getCount() - 1;
			}
			
			@Override
			protected View createView(int _position, final UserChatMessage _chatMessage, ViewGroup _parent, View _previous) {
				
				if(_chatMessage == null) {
					AnalyticsManager.logExceptionWithGA(UserPageDisplayChatManager.this.controller.getMainActivity(), new RuntimeException("UserSubPageChatTab.createView - _chatMessage is null"));
				}
				// The placeholder is matched by id. fromCurrentUser is false for it, so it is
				// drawn with the other user's avatar.
				boolean isComposing = _chatMessage.id == COMPOSING_MESSAGE.id;
				boolean fromCurrentUser = !isComposing && UserPageDisplayChatManager.this.currentUser.id == _chatMessage.from_user_id;
				
				
				// position 0 is the most recent message (the list is inverted)
				boolean isLastPosition = (_position == 0);
				// The load-finished label goes only on the newest row, and only while a send is in
				// flight.
				boolean showLoadFinishedLabel = UserPageDisplayChatManager.this.sendingMessage && isLastPosition;
				
				UserChatMessage nextChatMessage = null;
				// The neighbour at _position + 1 is the next older message. It is null for the
				// oldest loaded row.
				if((_position + 1) < this.getCount()) nextChatMessage = this.getItem(_position + 1);
				
				// The status text is shown only when the newest row is the current user's own. If
				// the other user's message is newest, null is passed.
				String finalMessageStatusText = fromCurrentUser && isLastPosition ? UserPageDisplayChatManager.this.currentMessageStatusText : null;
				return ChatDisplay.createChatMessageViewForArrayAdapter(UserPageDisplayChatManager.this.mainView, UserPageDisplayChatManager.this.parentPage, _position, _chatMessage, nextChatMessage, _previous, _parent, fromCurrentUser, isComposing, (fromCurrentUser ? UserPageDisplayChatManager.this.currentUser : UserPageDisplayChatManager.this.otherUser).avatar_thumb_url, showLoadFinishedLabel, finalMessageStatusText);
			}
			
			@Override
			protected void listContentChanged() {
				
				
				// May be called off the UI thread, so the view changes are posted to it. The
				// empty-chat placeholder shows only when the count is 0.
				UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						if(getCount() == 0) {
							UserPageDisplayChatManager.this.chatEmptyMessageContainer.setVisibility(View.VISIBLE);
						}
						else {
							UserPageDisplayChatManager.this.chatEmptyMessageContainer.setVisibility(View.GONE);
						}
						
						if(waitView.getVisibility() == View.VISIBLE) {
							waitView.setVisibility(View.GONE);
						}
					}
				});
			}
			
			@Override
			protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable) {
				// Loads messages _start to _end of the conversation with otherUser and hands them
				// to queryResult.
				UserPageDisplayChatManager.this.controller.getWebserviceAPISubController().getUserChatMessages(UserPageDisplayChatManager.this.otherUser.id, _start, _end, new GetRequestCallBack <ResourcesListResource <UserChatMessage>> () {
					@Override
					protected void requestResult(ResourcesListResource<UserChatMessage> _chatResources) {
						// A null answer still calls queryResult, without resources, so the adapter
						// finishes its refresh.
						if(_chatResources == null) {
							queryResult(_start, _end, _preRunnable, _postRunnable);
						}
						else {
							// _start == 1 is the newest page, and its first element is the newest
							// message. Its is_read flag picks "read" or "sent at <time>".
							// createView uses that text only if the newest row is the current
							// user's.
							if(_start == 1 && _chatResources.resourcesList.isEmpty() == false) {
								UserChatMessage chatMessage = _chatResources.resourcesList.get(0);
								if(chatMessage.is_read) {
									UserPageDisplayChatManager.this.currentMessageStatusText = UserPageDisplayChatManager.this.controller.getMainActivity().getText(R.string.chat_message_status_read).toString();
								}
								else {
									UserPageDisplayChatManager.this.currentMessageStatusText = UserPageDisplayChatManager.this.controller.getMainActivity().getString(R.string.sent_at_time, RETimeFormatter.pastMessageTimeToString(UserPageDisplayChatManager.this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(chatMessage.time)));
								}
							}
							queryResult(_start, _end, _preRunnable, _postRunnable, _chatResources);
						}
						
						// A reload's answer replaces the list: the messages sent while it loaded are not in it
						// and are shown again on top of it
						if(_preRunnable != null) {
							UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {
								@Override
								public void run() {
									UserPageDisplayChatManager.this.showSentChatMessagesNotListed();
								}
							});
						}
					}
				});
			}
			
		};
		
		// Together with InvertedListAdapter, this puts index 0, the newest message, at the bottom
		// of the screen.
		this.chatList.setStackFromBottom(true);
		this.chatList.setAdapter(new InvertedListAdapter(this.chatMessageListViewAdapter));
		
		
		//Scroll to last message when user cannot see chat list when keyboard is opened to avoid not reading something.
		ResizeListenableFrameLayout resizeListenableFrameLayout = (ResizeListenableFrameLayout) _rootView.findViewById(R.id.page_component_chat_list_container);
		// Reacts only when the height shrinks, for example when the keyboard opens. A taller
		// layout leaves the scroll position as it is.
		resizeListenableFrameLayout.setOnResizeListener(new ResizeListenableFrameLayoutListener() {
			@Override
			public void sizeChanged(int _width, int _height, int _old_width, int _old_height) {
				if(_old_height > _height) {
					UserPageDisplayChatManager.this.scrollToBottomIfOnLastElement();
				}
			}
		});
		
		// Block the notification if I'm on the page
		this.parentPage.addModelListener(new OLLModelAdapter() {
			@Override
			public boolean onPushNotificationIntercepted(PushNotification _pushNotification) {
				boolean result = false;
				
				// If I'm on the UserPage and the notification comes from the other user, consume the notification
				if(_pushNotification.type == -1 && UserPageDisplayChatManager.this.mainView.getPagesContainer().getTopPage() == UserPageDisplayChatManager.this.parentPage) {
					result = Integer.valueOf(UserPageDisplayChatManager.this.otherUser.id).equals(_pushNotification.user_id);
				}
				
				return result;
			}
		});
		
		
		// listener for chat events (the chat controller will handle general cases, we will just handle specific cases here)
		this.chatEventsListener = new ChatEventAdapter() {
			
			@Override
			public void connectionStateChanged(boolean _connected) {
				// The resend runs as the refresh callback, so pending messages are inserted after
				// the newest page has replaced the list. A read notice is sent with an empty id.
				if(_connected) {
					Runnable sendPending = new Runnable() {
						@Override
						public void run() {
							synchronized (UserPageDisplayChatManager.this.unsentChatMessages) {
								// The copy is taken and the list cleared inside the lock. A failed
								// resend puts its message back through the callback, and the lock
								// can be re-entered on the same thread. That message waits for the
								// next reconnect instead of changing the list while it is being
								// iterated.
								List <UserChatMessage> pendingMessages = new ArrayList<>(UserPageDisplayChatManager.this.unsentChatMessages);
								//Prevent additions while it is processing
								UserPageDisplayChatManager.this.unsentChatMessages.clear();
								for(UserChatMessage m : pendingMessages) {
									UserPageDisplayChatManager.this.performSendChatMessage(m);
								}
							}
						}
					};
					UserPageDisplayChatManager.this.chatMessageListViewAdapter.refreshMostRecent(sendPending);
					UserPageDisplayChatManager.this.controller.getChatSubController().actionNotifyMessageRead("", UserPageDisplayChatManager.this.otherUser);
				}
			}
			
			@Override
			public void messageBlockedMessageReceived(final MessageBlocked _chatMessage) {
				
				// Refresh and resend run only when the notice carries a uniqueId. The toast is
				// shown in every case.
				UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						//Refresh the list and resend the pending messages
						if(_chatMessage != null && _chatMessage.uniqueId != null) {
							Runnable sendPending = new Runnable() {
								@Override
								public void run() {
									synchronized (UserPageDisplayChatManager.this.unsentChatMessages) {
										List <UserChatMessage> pendingMessages = new ArrayList<>(UserPageDisplayChatManager.this.unsentChatMessages);
										//Prevent additions while it is processing
										UserPageDisplayChatManager.this.unsentChatMessages.clear();
										for(UserChatMessage m : pendingMessages) {
											UserPageDisplayChatManager.this.performSendChatMessage(m);
										}
									}
								}
							};
							UserPageDisplayChatManager.this.chatMessageListViewAdapter.refreshMostRecent(sendPending);
							UserPageDisplayChatManager.this.controller.getChatSubController().actionNotifyMessageRead("", UserPageDisplayChatManager.this.otherUser);
						}
						
						AndroidUtils.showShortToastMessage(UserPageDisplayChatManager.this.controller.getMainActivity(), R.string.chat_message_blocked_toast_message);
					}
				});
			}
			
			@Override
			public void messageDeliveryReceiptReceived(final MessageDeliveryReceipt _chatMessage) {
				// Events from anyone else are ignored. The status becomes "sent at" the receipt's
				// received time, in epoch seconds.
				if(!UserPageDisplayChatManager.this.isMessageFromCurrentOtherUser(_chatMessage)) {
					return;//Return if the message isn't from the other user
				}
				UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						UserPageDisplayChatManager.this.currentMessageStatusText = UserPageDisplayChatManager.this.controller.getMainActivity().getString(R.string.sent_at_time, RETimeFormatter.pastMessageTimeToString(UserPageDisplayChatManager.this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(_chatMessage.received)));
						UserPageDisplayChatManager.this.notifyDataSetChanged();
						UserPageDisplayChatManager.this.scrollToBottomIfOnLastElement();//If on last, scroll to bottom.
					}
				});
			}
			
			@Override
			public void messageReadReceiptReceived(MessageReadReceipt _chatMessage) {
				if(!UserPageDisplayChatManager.this.isMessageFromCurrentOtherUser(_chatMessage)) {
					return;//Return if the message isn't from the other user
				}
				// Every message sent from this page so far counts as read.
				// showSentChatMessagesNotListed uses this set to choose the status of a re-shown
				// message. This handler changes the fields on the event's thread, and only the
				// adapter notify is posted to the UI thread.
				UserPageDisplayChatManager.this.readChatMessages.addAll(UserPageDisplayChatManager.this.sentChatMessages);
				UserPageDisplayChatManager.this.currentMessageStatusText = UserPageDisplayChatManager.this.controller.getMainActivity().getText(R.string.chat_message_status_read).toString();
				UserPageDisplayChatManager.this.notifyDataSetChanged();
				UserPageDisplayChatManager.this.scrollToBottomIfOnLastElement();//If on last, scroll to bottom.
			}
			
			@Override
			public void regularChatMessageReceived(@Nullable RegularChatMessage _message) {
				
				if (_message == null) {
					return;
				}
				
				if (!UserPageDisplayChatManager.this.isMessageFromCurrentOtherUser(_message)) {
					return;//Return if the message isn't from the other user
				}
				
				// Built locally with id 0, the chat message id as its reference id, and the local
				// receive time in seconds rather than the sender's time. It is an image message
				// when the event carries an image.
				final UserChatMessage chatMessage = new UserChatMessage(0, _message.id, UserPageDisplayChatManager.this.otherUser.id, UserPageDisplayChatManager.this.currentUser.id, _message.body, System.currentTimeMillis() / 1000, _message.image != null, _message.image, true);
				
				// A read notice goes out only while the activity is in front. Otherwise the
				// foreground listener sends one when the user comes back.
				if(UserPageDisplayChatManager.this.controller.getMainActivity().isFrontActivity()) {
					UserPageDisplayChatManager.this.controller.getChatSubController().actionNotifyMessageRead(_message.id, UserPageDisplayChatManager.this.otherUser);
				}
				
				
				UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						
						
						// The new message goes on top, and then the typing placeholder is moved
						// back above it if the other user is still composing.
						UserPageDisplayChatManager.this.chatMessageListViewAdapter.insertAtStart(chatMessage);
						
						if(UserPageDisplayChatManager.this.otherUserComposing) {
							UserPageDisplayChatManager.this.insertComposingMessageAtStart();
						}
					}
				});
			}
			
			@Override
			public void userComposingMessageReceived(UserComposing _chatMessage) {
				if(!UserPageDisplayChatManager.this.isMessageFromCurrentOtherUser(_chatMessage)) {
					return;//Return if the message isn't from the other user
				}
				UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// If the ListView's last visible position is its last row, a posted
						// setSelection keeps the bottom in view after the placeholder is added.
						UserPageDisplayChatManager.this.otherUserComposing = true;
						UserPageDisplayChatManager.this.insertComposingMessageAtStart();
						
						UserPageDisplayChatManager.this.parentPage.getView().requestLayout();
						
						if(UserPageDisplayChatManager.this.chatList.getLastVisiblePosition() == UserPageDisplayChatManager.this.chatList.getCount() - 1) {
							UserPageDisplayChatManager.this.chatList.post(new Runnable() {
								@Override
								public void run() {
									UserPageDisplayChatManager.this.chatList.setSelection(UserPageDisplayChatManager.this.chatList.getLastVisiblePosition());
								}
							});
						}
					}
				});
			}
			
			@Override
			public void userStoppedComposingMessageReceived(UserStoppedComposing _chatMessage) {
				if(!UserPageDisplayChatManager.this.isMessageFromCurrentOtherUser(_chatMessage)) {
					return;//Return if the message isn't from the other user
				}
				UserPageDisplayChatManager.this.controller.getMainActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						UserPageDisplayChatManager.this.otherUserComposing = false;
						// Drops the placeholder by its shared reference. This does nothing if it
						// is not shown.
						UserPageDisplayChatManager.this.chatMessageListViewAdapter.remove(COMPOSING_MESSAGE);
						UserPageDisplayChatManager.this.parentPage.getView().requestLayout();
					}
				});
			}
		};
		
		//Subscribe to chat listener events
		this.controller.getChatSubController().addChatEventListener(this.chatEventsListener);
		
		
		// Coming back to the foreground sends a read notice for the conversation, with an empty
		// id.
		this.activityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean _isForeground) {
				if(_isForeground) {
					UserPageDisplayChatManager.this.controller.getChatSubController().actionNotifyMessageRead("", UserPageDisplayChatManager.this.otherUser);
				}
			}
		};
		
		//Make this object listen to the Activity events
		this.controller.getMainActivity().addOLLActivityListener(this.activityListener);
		
		// A bitmap passed in is uploaded and sent as soon as the page is built.
		if(_initialChatImageBitmap != null) {
			// Send the initial chat message
			this.actionImageMessage(_initialChatImageBitmap);
		}
	}
	
	/**
	 * Action to send the text message of the text input
	 */
	private void actionSendTextMessage() {
		String textBoxValue = this.inputTextView.getText().toString();
		// Blank input stops here. The send button's enabled state does not guard this path.
		if(Utils.isStringNullOrEmpty(textBoxValue)){
			return;
		}
		
		if (textBoxValue.length() > this.appConfiguration.chat_char_limit) {
			// show dialog
			AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity()).setMessage(R.string.cannot_send_chat_message_too_long));
			return;
		}
		
		// Cleared before sending. Through the text watcher this also fires a composing notice.
		this.inputTextView.setText("");
		
		// A new outgoing message with id 0 and no reference id yet. The time is Unix seconds.
		final UserChatMessage chatMessage = new UserChatMessage(0, null, this.currentUser.id, this.otherUser.id, textBoxValue, System.currentTimeMillis() / 1000, false, null, false);
		
		
		// A Handler made here posts to this thread's looper, so the send runs after the click
		// handler returns.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				UserPageDisplayChatManager.this.performSendChatMessage(chatMessage);
			}
		});
		
	}
	
	/**
	 * Inserts the composing message entry at the beginning of the list
	 */
	private void insertComposingMessageAtStart() {

		// Removing first keeps at most one placeholder in the list.
		UserPageDisplayChatManager.this.chatMessageListViewAdapter.remove(COMPOSING_MESSAGE);
		
		//If the list is at bottom
		if(this.chatList.getLastVisiblePosition() == (this.chatList.getAdapter().getCount() - 1)) {
			UserPageDisplayChatManager.this.chatMessageListViewAdapter.insertAtStart(COMPOSING_MESSAGE);
		}
		else {
			UserPageDisplayChatManager.this.chatMessageListViewAdapter.insertAtStartWithoutScrolling(COMPOSING_MESSAGE);
		}
	}
	
	/**
	 * 
	 * @param _chatMessage
	 * @return true if the given message is from the current other user. false otherwise.
	 */
	private boolean isMessageFromCurrentOtherUser(AbstractChatMessage _chatMessage) {
		// A null message or a null from gives false. Any from that begins with otherUser.jid
		// matches.
		boolean result = _chatMessage != null && _chatMessage.from != null;
		return result && _chatMessage.from.startsWith(this.otherUser.jid);
	}

	/**
	 * Notifies the chat list view adapter that the data has changed
	 */
	private void notifyDataSetChanged() {
		// Called from chat event threads, so the adapter notify is posted to the UI thread.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				UserPageDisplayChatManager.this.chatMessageListViewAdapter.notifyDataSetChanged();
			}
		});
	}
	
	/**
	 * Actual performSendChatMessage
	 * @param _chatMessage
	 */
	private void performSendChatMessage(final UserChatMessage _chatMessage) {
		// A new send hides the old status until a receipt or load sets it again.
		this.sendingMessage = true;
		this.currentMessageStatusText = null;

		
		
		// The chat sub-controller returns the reference id at once and reports the outcome later
		// through the callback.
		String messageRefId = this.controller.getChatSubController().actionSendMessage(_chatMessage.message, _chatMessage.image_url, this.otherUser, new Callback <Boolean> () {
			
			@Override
			public void result(@Nullable Boolean _result) {
				// A null result counts as success, because only Boolean.FALSE takes the failure
				// branches.
				if(Boolean.FALSE.equals(_result) && UserPageDisplayChatManager.this.killed) {
					//Not sent and the page is closed (nothing resends it when the chat connects): the chat sends it again
					UserPageDisplayChatManager.this.controller.getChatSubController().actionSendMessage(_chatMessage.message, _chatMessage.image_url, UserPageDisplayChatManager.this.otherUser, new Callback <Boolean> () {
						@Override
						public void result(@Nullable Boolean _sent) {/* Do Nothing */}
					});
				}
				else if(Boolean.FALSE.equals(_result)) {
					//Not sent, keep it to resend later
					UserPageDisplayChatManager.this.sentChatMessages.remove(_chatMessage);
					synchronized (UserPageDisplayChatManager.this.unsentChatMessages) {
						UserPageDisplayChatManager.this.unsentChatMessages.add(_chatMessage);
					}
				}
				else {
					//Server received
					UserPageDisplayChatManager.this.sendingMessage = false;
					UserPageDisplayChatManager.this.notifyDataSetChanged();
				}
			}
		});
		
		
		// Without a reference id the message is not shown and not queued.
		if(messageRefId == null) {
			this.sendingMessage = false;
			return;
		}
		
		// Shown and recorded on the UI thread, then the placeholder is moved back on top if the
		// other user is typing.
		this.controller.getMainActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				
				
				UserPageDisplayChatManager.this.sentChatMessages.add(_chatMessage);
				UserPageDisplayChatManager.this.chatMessageListViewAdapter.insertAtStart(_chatMessage);
				
				if(UserPageDisplayChatManager.this.otherUserComposing) {
					UserPageDisplayChatManager.this.insertComposingMessageAtStart();
				}
			}
		});
		
		// Set on the calling thread after the UI update is posted. showSentChatMessagesNotListed
		// matches server rows by this id.
		_chatMessage.message_ref_id = messageRefId;
	}
	
	/**
	 * Shows again at the start of the list the sent messages that a reload dropped; those the server lists are no longer kept
	 */
	private void showSentChatMessagesNotListed() {
		// Works on a copy because matched messages are removed from sentChatMessages inside the
		// loop.
		for(UserChatMessage sentMessage : new ArrayList <> (this.sentChatMessages)) {
			boolean listed = false;
			for(int i = 0; i < this.chatMessageListViewAdapter.getCount(); i++) {
				UserChatMessage shownMessage = this.chatMessageListViewAdapter.getItem(i);
				// A message counts as listed only when a different row carries the same non-null
				// reference id, which is the server's copy. Its own local row does not count. For
				// example, if the reload returns a row with reference "r1", the local object with
				// "r1" stops being tracked.
				listed |= shownMessage != sentMessage && sentMessage.message_ref_id != null && sentMessage.message_ref_id.equals(shownMessage.message_ref_id);
			}
			// Once the server lists it, it is no longer kept. A message with no reference id is
			// never matched this way.
			if(listed) {
				this.sentChatMessages.remove(sentMessage);
			}
			else if(this.chatMessageListViewAdapter.getPosition(sentMessage) < 0) {
				// on top again, the line under it tells its own state (Read, or its own Sent time), not the one of the reload's newest message
				this.currentMessageStatusText = this.readChatMessages.contains(sentMessage) ? this.controller.getMainActivity().getText(R.string.chat_message_status_read).toString() : this.controller.getMainActivity().getString(R.string.sent_at_time, RETimeFormatter.pastMessageTimeToString(this.controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(sentMessage.time)));
				// Each re-shown message goes on top, so the last one in the loop ends up newest
				// and its status is the one that stays.
				this.chatMessageListViewAdapter.insertAtStart(sentMessage);
			}
		}
	}
	
	/**
	 * Move the list to the last element whenever there is a new message or the keyboard appears
	 */
	private void scrollToBottomIfOnLastElement(){
		// Scrolls only if the last row was already visible. The selection is posted so it runs
		// after the pending layout.
		if(this.chatList.getLastVisiblePosition() == this.chatList.getAdapter().getCount() - 1) {
			this.chatList.post(new Runnable() {
				@Override
				public void run() {
					//Got to bottom
					UserPageDisplayChatManager.this.chatList.setSelection(UserPageDisplayChatManager.this.chatList.getAdapter().getCount() - 1);
				}
			});
		}
	}
	
	/**
	 * Action for sending a chat image
	 */
	void actionImageMessage(Bitmap _bitmap) {
		// A null bitmap sends nothing.
		if(_bitmap == null) {
			return;
		}
		
		this.controller.getWebserviceAPISubController().postImage(2, _bitmap, 1, new PostRequestCallBack <UploadedImage> () {

			@Override
			public void requestResult(UploadedImage _uploadedImage, int _statusCode, String totalTimePrint) {
				
				
				// A failed upload returns here without telling the user.
				if(_uploadedImage == null) {
					return;
				}
				
				// Image messages carry empty text and the uploaded image_url, and are marked as
				// image messages.
				final UserChatMessage chatMessage = new UserChatMessage(0, null, UserPageDisplayChatManager.this.currentUser.id, UserPageDisplayChatManager.this.otherUser.id, "", System.currentTimeMillis() / 1000, true, _uploadedImage.image_url, false);
				
				UserPageDisplayChatManager.this.performSendChatMessage(chatMessage);
			}
		});
	}
	
	@Override
	public void kill() {
		// killed is set first, so a failure callback that arrives later takes the send-again
		// branch instead of queueing.
		this.killed = true;
		this.controller.getChatSubController().removeChatEventListener(this.chatEventsListener);
		
		this.controller.getMainActivity().removeOLLActivityListener(this.activityListener);
	}
	
	
	/**
	 * Refresh the display
	 */
	void refreshUI() {
		// Reloads the newest page without resending queued messages, then sends a read notice with
		// an empty id.
		this.parentPage.setHeaderAvatarButtonImage(this.otherUser.avatar_thumb_url);
		
		this.chatMessageListViewAdapter.refreshMostRecent();
		this.controller.getChatSubController().actionNotifyMessageRead("", this.otherUser);
	}
	
}
