/*
 * Builds and recycles the rows of a chat conversation list, each row being either a message bubble
 * or a typing placeholder. buildView wraps each UserChatMessage, and the one before it, in
 * ChatMessageData, which places the content on the left (peer) or right side. The data is then
 * bound into a ChatMessageViewHolder, which is cached as the row's tag so a recycled row skips the
 * view lookups. Each content view also carries its ChatMessageData as a tag and a
 * ChatMessageLongClick listener, which reads that tag at press time to offer copy and delete
 * options. Deletion goes through deleteMessage, which finds the server id from a reference id when
 * needed and refreshes the page on success.
 */
package com.jalladex.view.chatlist;

import app.action.MainController;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ActionLongClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebRoundImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.SLMAPIHTTPRequestResponse;
import com.dravizo.studentlifemobileapi.SLMAPIWebServiceCaller;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.UserChatMessage;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.chat.SubpageHost;
import com.jalladex.view.subpage2.FullImageSubPage;

public class ChatListElements {
	
	
	/**
	 * Snapshot of one message arranged for display: the public constructor fills only one side's
	 * text, image and avatar fields and leaves the other side's null.
	 */
	static final class ChatMessageData {
		/**
		 * Null when the server id is 0, which the private constructor treats as having no id.
		 */
		@Nullable
		final Integer messageId;
		@Nullable
		final String messageRefId;
		final long timestamp;
		
		/**
		 * For left messages this holds the peer image URL passed in, and it is what the left
		 * avatar loads; it is null for right messages.
		 */
		final String senderName;
		final boolean leftShowBadge;
		final String leftText;
		final String leftImageUrl;
		final String rightText;
		final String rightImageUrl;
		final String rightAvatarUrl;
		final boolean rightShowBadge;
		
		private ChatMessageData(int messageId, @Nullable String messageRefId, long timestamp,
				String senderName, boolean leftSendBadge, String leftText, String leftImageUrl,
				String rightText, String rightImageUrl, String rightAvatarUrl, boolean rightSendBadge) {
			// A zero id becomes null so hasReference and deleteMessage fall back to messageRefId;
			// e.g. id 0 with a reference id still counts as referenced.
			this.messageId = messageId == 0 ? null : Integer.valueOf(messageId);
			this.messageRefId = messageRefId;
			this.timestamp = timestamp;
			// Blank name and URLs become null so the binder's null checks also catch
			// whitespace-only values; the text fields are kept as given.
			this.senderName = nullIfBlank(senderName);
			this.leftShowBadge = leftSendBadge;
			this.leftText = leftText;
			this.leftImageUrl = nullIfBlank(leftImageUrl);
			this.rightText = rightText;
			this.rightImageUrl = nullIfBlank(rightImageUrl);
			this.rightAvatarUrl = nullIfBlank(rightAvatarUrl);
			this.rightShowBadge = rightSendBadge;
		}
		
		/**
		 * Routes the fields to one side: when isRightMessage, the text, image and peerImageUrl
		 * avatar go right, otherwise they go left. The badge flag only shows on the side the
		 * message lands on.
		 */
		ChatMessageData(@NonNull UserChatMessage message, boolean isRightMessage,
				String peerImageUrl, boolean leftSendBadge) {
			this(message.id, message.message_ref_id, message.time,
					isRightMessage ? null : peerImageUrl,
					!isRightMessage && leftSendBadge,
					isRightMessage ? null : message.message,
					isRightMessage ? null : message.image_url,
					isRightMessage ? message.message : null,
					isRightMessage ? message.image_url : null,
					isRightMessage ? peerImageUrl : null, 
					isRightMessage && leftSendBadge);
		}
		
		private static String nullIfBlank(String str) {
			return Utils.isTrimmedStringNullOrEmpty(str) ? null : str;
		}
		
		/**
		 * True when the message can be addressed on the server, either directly by id or through
		 * its reference id; this gates the delete option.
		 */
		boolean hasReference() {
			return messageId != null || messageRefId != null;
		}
	}
	
	/**
	 * Holds the row's child views, looked up once per inflated row and reused on every later bind.
	 */
	static final class ChatMessageViewHolder {
		final TextView timestampView;
		
		final View leftContainer;
		
		final WebRoundImageView leftAvatar;
		final View leftAvatarBadge;
		final TextView leftTextView;
		final WebImageView leftImageView;
		
		final View rightContainer;
		final TextView rightTextView;
		final WebImageView rightImageView;
		final WebRoundImageView rightAvatar;
		final View rightAvatarBadge;
		
		final View statusContainer;
		final TextView statusTextView;
		final View statusCheckView;
		final View sendProgressBar;
		
		ChatMessageViewHolder(View baseView) {
			timestampView = (TextView) baseView.findViewById(R.id.component_chat_list_element_timestamp_textview);
			
			leftContainer = baseView.findViewById(R.id.component_chat_list_element_left_container);
			leftAvatar = (WebRoundImageView) baseView.findViewById(R.id.component_chat_list_element_left_avatar_imageview);
			leftAvatarBadge = baseView.findViewById(R.id.component_chat_list_element_left_avatar_badge_view);
			leftTextView = (TextView) baseView.findViewById(R.id.component_chat_list_element_left_textview);
			leftImageView = baseView.findViewById(R.id.component_chat_list_element_left_imageView);
			
			rightContainer = baseView.findViewById(R.id.component_chat_list_element_right_container);
			rightTextView = (TextView) baseView.findViewById(R.id.component_chat_list_element_right_textview);
			rightImageView = baseView.findViewById(R.id.component_chat_list_element_right_imageView);
			rightAvatar = (WebRoundImageView) baseView.findViewById(R.id.component_chat_list_element_right_avatar_imageview);
			rightAvatarBadge = baseView.findViewById(R.id.component_chat_list_element_right_avatar_badge_view);
			
			statusContainer = baseView.findViewById(R.id.component_chat_list_element_message_status_container);
			statusTextView = (TextView) baseView.findViewById(R.id.component_chat_list_element_read_message_status);
			statusCheckView = baseView.findViewById(R.id.component_chat_list_element_read_message_status_check);
			sendProgressBar = baseView.findViewById(R.id.component_chat_list_element_send_message_progressbar);
		}
	}
	
	/**
	 * Entry point for each list position. A placeholder ignores message and previous and shows the
	 * peer's composing bubble. Otherwise both messages are wrapped with the same side and badge
	 * settings, and previous serves only the timestamp grouping.
	 */
	public static View buildView(MainViewManager mainView, BasePage page, int idx, UserChatMessage message, @Nullable UserChatMessage previous,
			View rowView, ViewGroup parent, boolean isRightMessage, boolean isPlaceholder, String peerImageUrl, boolean leftSendBadge, boolean displayStatus, String statusStr) {
		if (isPlaceholder) {
			return bindPlaceholderElement(mainView, rowView, parent, peerImageUrl, leftSendBadge);
		} else {
			ChatMessageData data = new ChatMessageData(message, isRightMessage, peerImageUrl, leftSendBadge);
			ChatMessageData previousData = previous == null ? null : new ChatMessageData(previous, isRightMessage, peerImageUrl, leftSendBadge);
			
			return bindMessageElement(mainView, page, idx, data, previousData, rowView, parent, displayStatus, statusStr);
		}
	}
	
	private static View bindMessageElement(MainViewManager mainView, BasePage page, int idx, ChatMessageData data, ChatMessageData previous,
			View recycledView, ViewGroup parent, boolean displayStatus, String statusStr) {
		MainController controller = mainView.getHost();
		// A null recycled view means there is no row to reuse, so one is inflated and its holder
		// attached. Placeholders use the same layout and holder, so either kind of row can be
		// reused for the other.
		if (recycledView == null) {
			recycledView = controller.getActivity().getLayoutInflater().inflate(R.layout.component_chat_list_element_display, parent, false);
			recycledView.setTag(new ChatMessageViewHolder(recycledView));
		}
		ChatMessageViewHolder holder = (ChatMessageViewHolder) recycledView.getTag();
		
		{
			// Consecutive messages whose formatted times match share one header: if both format to
			// the same label, the second row hides its timestamp. Both branches set the visibility
			// explicitly because a recycled row keeps its last state.
			String displayedDate = formatTimestamp(controller.getActivity(), data.timestamp);
			if (previous != null && formatTimestamp(controller.getActivity(), previous.timestamp).equals(displayedDate)) {
				holder.timestampView.setVisibility(View.GONE);
			} else {
				holder.timestampView.setVisibility(View.VISIBLE);
				holder.timestampView.setText(displayedDate);
			}
		}
		
		// A row with neither right text nor a right image is drawn as a peer (left) message.
		if (data.rightText == null && data.rightImageUrl == null) {
			holder.leftContainer.setVisibility(View.VISIBLE);
			holder.leftContainer.setBackgroundResource(R.drawable.oll4chatbubble);
			holder.leftAvatar.setVisibility(View.VISIBLE);
			holder.leftAvatarBadge.setVisibility(data.leftShowBadge ? View.VISIBLE : View.GONE);
			holder.rightContainer.setVisibility(View.GONE);
			holder.rightTextView.setVisibility(View.GONE);
			holder.rightAvatar.setVisibility(View.GONE);
			holder.rightAvatarBadge.setVisibility(View.GONE);
			
			// Without a peer image URL a generic person icon is shown instead.
			if (data.senderName == null) {
				holder.leftAvatar.setImageResource(R.drawable.ic_person_solid);
			} else {
				holder.leftAvatar.setBitmapUrl(data.senderName);
			}
			
			if (data.leftImageUrl == null) {
				holder.leftTextView.setVisibility(View.VISIBLE);
				holder.leftImageView.setVisibility(View.GONE);
				
				bindText(holder.leftTextView, data.leftText);
				
				holder.leftTextView.setTextColor(ViewUtils.getColor(controller.getActivity(), R.color.default_text_color));
			} else {
				holder.leftTextView.setVisibility(View.GONE);
				holder.leftImageView.setVisibility(View.VISIBLE);
				
				holder.leftImageView.setBitmapUrl(data.leftImageUrl);
				// The full-screen click is bound only for image messages; its callback reports the
				// message id, which may be null.
				holder.leftImageView.setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
					@Override
					public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
						page.openPage(new FullImageSubPage(mainView, data.leftImageUrl));
						clickCallback.completeWithId(data.messageId);
					}
				});
			}
			
		} else {
			holder.leftContainer.setVisibility(View.GONE);
			holder.leftAvatar.setVisibility(View.GONE);
			holder.leftAvatarBadge.setVisibility(View.GONE);
			holder.leftTextView.setVisibility(View.GONE);
			
			holder.rightContainer.setVisibility(View.VISIBLE);
			holder.rightAvatar.setVisibility(View.VISIBLE);
			holder.rightAvatarBadge.setVisibility(data.rightShowBadge ? View.VISIBLE : View.GONE);
			
			if (data.rightImageUrl == null) {
				holder.rightTextView.setVisibility(View.VISIBLE);
				holder.rightImageView.setVisibility(View.GONE);
				
				bindText(holder.rightTextView, data.rightText);
				
				// rightAvatarUrl is loaded as given, including when it is null.
				holder.rightAvatar.setBitmapUrl(data.rightAvatarUrl);
			} else {
				holder.rightTextView.setVisibility(View.GONE);
				holder.rightImageView.setVisibility(View.VISIBLE);
				
				holder.rightImageView.setBitmapUrl(data.rightImageUrl);
				holder.rightAvatar.setBitmapUrl(data.rightAvatarUrl);
				holder.rightImageView.setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
					@Override
					public void onClickImpl(View view, @NonNull ClickCallback clickCallback) {
						page.openPage(new FullImageSubPage(mainView, data.rightImageUrl));
						clickCallback.completeWithId(data.messageId);
					}
				});
			}
		}
		
		{
			View statusContainer = holder.statusContainer;
			// There are three states. While sending, the progress bar shows and the status text is
			// INVISIBLE, which still reserves its space. With no status string, the container is
			// hidden. Otherwise the status text and check mark show and the progress bar is
			// hidden.
			if (displayStatus) {
				statusContainer.setVisibility(View.VISIBLE);
				holder.sendProgressBar.setVisibility(View.VISIBLE);
				holder.statusCheckView.setVisibility(View.GONE);
				holder.statusTextView.setVisibility(View.INVISIBLE);
			} else if (statusStr == null) {
				statusContainer.setVisibility(View.GONE);
				holder.statusCheckView.setVisibility(View.GONE);
			} else {
				statusContainer.setVisibility(View.VISIBLE);
				holder.sendProgressBar.setVisibility(View.GONE);
				holder.statusTextView.setVisibility(View.VISIBLE);
				holder.statusTextView.setText(statusStr);
				holder.statusCheckView.setVisibility(View.VISIBLE);
			}
		}
		
		
		// The data is tagged onto each content view, hidden ones included, so the long-click
		// listener reads the current message at press time even after the row is recycled.
		holder.leftTextView.setTag(data);
		holder.leftImageView.setTag(data);
		
		holder.rightTextView.setTag(data);
		holder.rightImageView.setTag(data);
		
		// Listeners are replaced on every bind so they carry this row's idx, not the position from
		// an earlier use of the view.
		setLongClickListener(controller, page, holder.leftTextView, idx);
		setLongClickListener(controller, page, holder.leftImageView, idx);
		
		setLongClickListener(controller, page, holder.rightTextView, idx);
		setLongClickListener(controller, page, holder.rightImageView, idx);
		
		return recycledView;
	}
	
	/**
	 * The stored message time is treated as seconds.
	 */
	private static String formatTimestamp(@NonNull Context context, long timestamp) {
		return RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(timestamp));
	}
	
	/**
	 * Draws the peer typing indicator: left side only, composing background and peer avatar, with
	 * no text, image, timestamp or status. It sets no data tags or listeners.
	 */
	private static View bindPlaceholderElement(MainViewManager mainView, View recycledView, ViewGroup parent, String peerImageUrl, boolean leftSendBadge) {
		MainController controller = mainView.getHost();
		
		if (recycledView == null) {
			recycledView = controller.getActivity().getLayoutInflater().inflate(R.layout.component_chat_list_element_display, parent, false);
			recycledView.setTag(new ChatMessageViewHolder(recycledView));
		}
		ChatMessageViewHolder holder = (ChatMessageViewHolder) recycledView.getTag();
		
		holder.timestampView.setVisibility(View.GONE);
		holder.leftContainer.setVisibility(View.VISIBLE);
		holder.leftContainer.setBackgroundResource(R.drawable.oll4inputcomposing);
		holder.leftAvatar.setVisibility(View.VISIBLE);
		holder.leftAvatarBadge.setVisibility(leftSendBadge ? View.VISIBLE : View.GONE);
		holder.rightContainer.setVisibility(View.GONE);
		holder.rightTextView.setVisibility(View.GONE);
		holder.rightAvatar.setVisibility(View.GONE);
		holder.rightAvatarBadge.setVisibility(View.GONE);
		
		holder.leftAvatar.setBitmapUrl(peerImageUrl);
		holder.leftTextView.setVisibility(View.GONE);
		holder.leftImageView.setVisibility(View.GONE);
		
		holder.statusContainer.setVisibility(View.GONE);
		
		return recycledView;
	}
	
	private static void setLongClickListener(MainController controller, BasePage page, View view, int idx) {
		view.setOnLongClickListener(new ChatMessageLongClick(OLLAAppAction.ROW_LONG_CLICK, view, controller, page, idx));
	}
	
	/**
	 * Long-press handler for one content view. It keeps the view, not the data, so the menu
	 * reflects whatever ChatMessageData is tagged on that view when pressed.
	 */
	static class ChatMessageLongClick extends ActionLongClickListener {
		final View view;
		final MainController controller;
		final BasePage page;
		final int position;
		
		ChatMessageLongClick(OLLAAppAction analyticsActionType, View v, MainController controller, BasePage page, int position) {
			super(analyticsActionType);
			this.view = v;
			this.controller = controller;
			this.page = page;
			this.position = position;
		}
		
		/**
		 * Runs when the delete option is chosen; the dialog's action listener calls deleteMessage
		 * with this listener's row position.
		 */
		class ConfirmDeleteRunnable implements Runnable {
			final ChatMessageData data;
			
			ConfirmDeleteRunnable(ChatMessageData data) {
				this.data = data;
			}
			
			@Override
			public void run() {
				ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getActivity())
						.setTitle(R.string.delete_chat_message)
						.setMessage(R.string.delete_chat_message_confirmation)
						.setPositiveButton(R.string.yes)
						.setNegativeButton(R.string.no)
						.setActionListener(new ViewUtils.DialogListener() {
							@Override
							public void onClick(DialogInterface dialog, ViewUtils.DialogBuilder dialogBuilder, @Nullable Object extra) {
								deleteMessage(controller, page, position, data);
							}
						}));
			}
		}
		
		@Override
		public boolean onLongClickImpl(View v, ClickCallback clickCallback) {
			// Only views bound by bindMessageElement carry a ChatMessageData tag; for anything
			// else false is returned, so the press is not consumed.
			Object tag = this.view.getTag();
			if (tag instanceof ChatMessageData) {
				ChatMessageData data = (ChatMessageData) tag;
				
				String copyToClipboardText = null;
				// Only text views offer copying; image views yield no text and skip the option.
				if (view instanceof TextView) {
					copyToClipboardText = ((TextView) view).getText().toString();
				}
				
				ViewUtils.ChoiceDialogBuilder builder = new ViewUtils.ChoiceDialogBuilder(controller.getActivity(), ViewUtils.DialogStyle.MULTI_CHOICE_DIALOG_STYLE_CENTERED);
				
				// Copy is offered only for non-blank text and delete only for a referenced
				// message, so the dialog may show one, both or neither option.
				if (!Utils.isTrimmedStringNullOrEmpty(copyToClipboardText)) {
					final String textToCopy = copyToClipboardText;
					builder.addOption(OLLAAppAction.COPY_TO_CLIPBOARD)
							.setText(R.string.copy_to_clipboard)
							.setAction(new Runnable() {
								@Override
								public void run() {
									ViewUtils.copyToClipboard(controller.getActivity(), textToCopy);
								}
							});
				}
				if (data.hasReference()) {
					builder.addOption(OLLAAppAction.DELETE_CHAT_MESSAGE)
							.setText(R.string.delete_chat_message)
							.setStyle(ViewUtils.ButtonStyles.LIGHT_RED_ROUNDED)
							.setAction(new ConfirmDeleteRunnable(data));
				}
				ViewUtils.showChoiceDialog(builder);
				
				// The callback completes once the dialog is shown, before any option is picked.
				clickCallback.complete();
				
				return true;
			} else {
				return false;
			}
		}
		
	}
	
	private static void bindText(TextView textView, String text) {
		textView.setText(text);
	}
	
	/**
	 * Deletes one message, refreshes the page on success and shows a toast on failure. The chat
	 * user id comes from the page when it is a SubpageHost; a message without a server id is first
	 * resolved by fetching the messages near its position.
	 */
	static void deleteMessage(MainController controller, BasePage page, int idx, ChatMessageData data) {
		final DeleteRequestCallBack<UserChatMessage> back = new DeleteRequestCallBack<UserChatMessage>() {
			@Override
			public void requestResult(boolean success) {
				if (success) {
					page.refreshUI();
				} else {
					ViewUtils.showToast(controller.getActivity(), R.string.could_not_delete_chat_message);
				}
			}
		};
		
		Integer userId = null;
		if (page instanceof SubpageHost) {
			userId = ((SubpageHost) page).getChatUserId();
		}
		if (userId == null) {
			// Without a conversation the deletion is reported as failed
			back.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult(null, new SLMAPIHTTPRequestResponse(0, null), null));
		} else {
			// A server id is deleted directly. With neither a server id nor a reference id nothing
			// is requested and the callback never runs; the delete option is only offered when one
			// of them is set.
			if (data.messageId != null) {
				controller.getAccountController().deleteChatMessage(data.messageId, back);
			} else if (data.messageRefId != null) {
				// A message known only by its reference id is looked up among the messages around its position
				controller.getAccountController().getUserChatMessages(userId, Math.max(1, idx + 1 - 10), idx + 1 + 10, new GetRequestCallBack<ResourcesListResource<UserChatMessage>>() {
					@Override
					protected void requestResult(@Nullable ResourcesListResource<UserChatMessage> requestResult, int responseCode, String responseRaw) {
						// The fetched window runs from idx+1-10 (at least 1) to idx+11; e.g. idx
						// 25 asks for 16 to 36, and idx 3 asks for 1 to 14. A null result is
						// passed on as a synthetic response with code 0.
						if (requestResult == null) {
							back.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult(null, new SLMAPIHTTPRequestResponse(0, null), null));
						} else {
							// Only the first message with a matching reference id is deleted; if
							// none matches, the deletion is reported as failed.
							for (UserChatMessage msg : requestResult.resourcesList) {
								// Reference ids are compared with a null-aware equality, and the
								// matched message's server id is deleted through the same
								// callback.
								if (Utils.isObjectsEqual(msg.message_ref_id, data.messageRefId)){
									controller.getAccountController().deleteChatMessage(msg.id, back);
									return;
								}
							}
							back.requestCompleted(new SLMAPIWebServiceCaller.SLMAPIRequestResult(null, new SLMAPIHTTPRequestResponse(0, null), null));
						}
					}
				});
			}
		}
	}
}
