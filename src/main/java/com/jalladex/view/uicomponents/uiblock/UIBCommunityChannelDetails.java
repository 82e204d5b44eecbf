/*
 * Builds a scrolling detail list for a community channel: a header row with avatar and name, an
 * optional description, a members section, and, when enabled, action buttons chosen from the
 * viewer's membership state. applyParams creates a UIBlockAdapter, bundles everything the rows
 * need into one ChannelDetailsAdapterSourceData, fills the adapter through the add*ToAdapter
 * methods, then attaches it to the RecyclerView that initView looked up. Button clicks start
 * account-controller requests wrapped by loadingCallback calls, TRUE before and FALSE when the
 * response arrives. Leave, decline and cancel ask for confirmation in a dialog first. The adapter
 * is not rebuilt here when a request finishes.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import app.core.ui.ViewUtils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannedString;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.recyclerview.widget.RecyclerView;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.BaseRecyclerAdapter;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.decoration.DividerItemDecoration;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.Channel;
import com.jalladex.studentlifemobileapi.resource.ChannelMember;
import com.jalladex.studentlifemobileapi.resource.ChannelMembershipRequest;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.studentlifemobileapi.resource.subresource.ChannelMembershipData;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;
import com.jalladex.view.community.channel.ChannelMembersPage;
import com.jalladex.view.uicomponents.UIBlockAdapter;

import java.util.ArrayList;
import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBCommunityChannelDetails extends AbstractUIB<UIBCommunityChannelDetails.Params> {
	
	public static final int MAX_MEMBERS_PREVIEW_COUNT = 3;
	
	/**
	 * True only when a pending request exists (id other than -1) and its type is 1, the invite
	 * case. The invited branch reads the inviter's name from the ChannelMembershipRequest given to
	 * setChannelMembershipRequest, so this tells whether that object matters.
	 * channel.membership_data must be non-null because it is read without a check.
	 */
	public static boolean requiresPendingMembershipObject(@NonNull final Channel channel) {
		final ChannelMembershipData membership_data = channel.membership_data;
		return membership_data.pending_membership_request_id != -1 && membership_data.pending_membership_request_type == 1; // only INVITE requests require this request object
	}
	
	/**
	 * Assigned in initView; applyParams relies on it already being set when it calls setAdapter.
	 */
	private RecyclerView mainListView;
	
	public UIBCommunityChannelDetails(@NonNull final Context context) {
		super(context);
	}

	@Override
	protected int getLayoutResId() {
		return R.layout.ui_block_community_channel_details;
	}

	@Override
	protected void initView(final View uiBlockContentView) {
		mainListView = uiBlockContentView.findViewById(R.id.ui_block_community_channel_details_listview);
	}
	
	@Override
	protected void applyParams(@NonNull final UIBCommunityChannelDetails.Params params) {
		super.applyParams(params);
		
		final Channel channel = params.channel;
		
		// Without a channel nothing is built and setAdapter is never called, so the list keeps
		// whatever adapter it had before.
		if (channel == null)
			return;
		
		final MainController controller = MainController.fromContext(context);
		
		// Same early exit when no controller can be found from the context; every row needs its
		// activity.
		if (controller == null)
			return;
		
		// The registered params classes cover every kind of row the fill methods below add: image
		// rows, section titles, descriptions, spacers, buttons and separators.
		final UIBlockAdapter adapter = new UIBlockAdapter(controller.getActivity(),
				UIBWaitIndicator.Params.class, UIBListSectionTitle.Params.class, UIBImageRowItem.Params.class,
				UIBDescription.Params.class, UIBListEmptySection.Params.class, UIBButton.Params.class, 
				UIBHorizontalSeparator.Params.class);
		
		// View-type ids are looked up once so the divider decoration can compare them cheaply for
		// each child.
		final int descriptionViewType = adapter.getViewType(UIBDescription.Params.class);
		final int buttonViewType      = adapter.getViewType(UIBButton.Params.class);
		final int separatorViewType   = adapter.getViewType(UIBHorizontalSeparator.Params.class);
		
		adapter.setDividerDecoration(new DividerItemDecoration() {
			@Override
			@Nullable
			protected Drawable getDividerDrawable(@NonNull final RecyclerView parent, @NonNull final BaseRecyclerAdapter adapter, @NonNull final View child, @NonNull final Drawable baseSeparatorDrawable, final int viewType) {
				// Description, button and separator rows get no divider, since separators are
				// added explicitly after those rows; image rows, section titles and spacers keep
				// the default divider.
				if (viewType == descriptionViewType || viewType == buttonViewType || viewType == separatorViewType)
					return null; // don't display separators under descriptions or buttons or horizontal separators
				else
					return super.getDividerDrawable(parent, adapter, child, baseSeparatorDrawable, viewType);
			}
		});
		
		// All inputs go into one final object so the anonymous click listeners created during the
		// fill can capture it.
		fillListAdapter(new ChannelDetailsAdapterSourceData(
				controller, adapter, channel, params.channelMembershipRequest, params.channelMembers, params.displayBottomActionButtons, params.loadingCallback)); 
		
		mainListView.setAdapter(adapter);
	}
	
	private void fillListAdapter(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		// The three steps run in this order, so header rows are added before member rows and
		// member rows before the action rows.
		addHeaderInfoToAdapter(sourceData);
		
		addMembersToAdapter(sourceData);
		
		addBottomActionsToAdapter(sourceData);
	}
	
	private void addHeaderInfoToAdapter(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		
		// Title line count is set to Integer.MAX_VALUE so a long channel name is never cut to a
		// fixed number of lines.
		sourceData.rvAdapter.addItem(new UIBImageRowItem.Params(sourceData.controller.getActivity())
				.setImage(CommunityPermissions.getChannelAvatar(sourceData.channel))
				.setHasImageOutline(false)
				.setTitle(sourceData.channel.name)
				.setTitleMaxLines(Integer.MAX_VALUE));
		
		// A null or empty description adds neither the description row nor the separator after it.
		if (!Utils.isStringNullOrEmpty(sourceData.channel.description)) {
			sourceData.rvAdapter.addItem(new UIBDescription.Params(sourceData.controller.getActivity())
					.setText(sourceData.channel.description)
					.setBackgroundColor(Color.WHITE));
			
			addSeparatorToAdapter(sourceData);
		}
	}
	
	private void addMembersToAdapter(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		
		// Also covers a null list, because the source-data constructor turns null into an empty
		// list; then no spacer and no section title appear.
		if (sourceData.channelMembers.isEmpty())
			return;
		
		// A spacer row separates the members section from the header rows above it.
		addEmptySectionToAdapter(sourceData);
		
		sourceData.rvAdapter.addItem(new UIBListSectionTitle.Params(sourceData.controller.getActivity())
				.setTitleTextResId(R.string.members)
				.setActionButtonText(R.string.view_all)
				.setActionButtonAction(new ActionClickListener(OLLAAppAction.VIEW_ALL_MEMBERS) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						// Opens the full member list for this channel by id, then completes the
						// click.
						sourceData.mainView.showPage(new ChannelMembersPage(sourceData.mainView, sourceData.channel.id));
						clickCallback.complete();
					}
				})
				.setBackgroundColor(Color.WHITE));
		
		// One tappable row per entry of channelMembers, in list order; a tap opens that member's
		// profile through ChannelMembersPage.
		for (final ChannelMember channelMember : sourceData.channelMembers) {
			sourceData.rvAdapter.addItem(new UIBImageRowItem.Params(sourceData.controller.getActivity())
					.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(channelMember.member_info.image_url))
					.setHasCircularImage(true)
					.setTitle(channelMember.member_info.name)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
							ChannelMembersPage.openMemberProfile(sourceData.mainView, channelMember);
							clickCallback.complete();
						}
					}));
		}
	}
	
	private void addBottomActionsToAdapter(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		
		// With the flag off, not even the spacer row is added.
		if (!sourceData.displayBottomActionButtons)
			return;
		
		addEmptySectionToAdapter(sourceData);
		
		// Decision table: member (role_type other than -1) gets Leave; non-member with no pending
		// request gets Join when can_join_without_approval, else Request to join; pending type 1
		// gets Accept/Decline; pending type 2 gets Cancel request.
		if (sourceData.channel.membership_data.role_type == -1) { // non-member
			// either invited, requested to join, or no pending request
			if (sourceData.channel.membership_data.pending_membership_request_id == -1) {
				// no pending request
				if (sourceData.channel.membership_data.can_join_without_approval) {
					addBottomActionsToAdapterForNonMemberOpen(sourceData);
				} else {
					addBottomActionsToAdapterForNonMemberClosed(sourceData);					
				}
			} else {
				// Any other pending type adds no buttons, leaving only the spacer added above.
				switch (sourceData.channel.membership_data.pending_membership_request_type) {
					case 1: {
						addBottomActionsToAdapterForNonMemberInvited(sourceData);
						break;
					}
					case 2: {
						addBottomActionsToAdapterForNonMemberRequested(sourceData);
						break;
					}
				}
			}
		} else { // member
			addBottomActionsToAdapterForMember(sourceData);
		}
	}
	
	/**
	 * Leave is destructive but not the default action, so createUIBParams gives it a white fill
	 * with red text and border; the click opens a confirmation dialog, not the request itself.
	 */
	private void addBottomActionsToAdapterForMember(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		sourceData.rvAdapter.addItem(createUIBParams(sourceData, R.string.leave_channel, true, false)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.LEAVE_CHANNEL) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						actionLeaveChannel(sourceData);
						clickCallback.complete();
					}
				}));
		
		addSeparatorToAdapter(sourceData);
	}
	
	/**
	 * Blue filled button that joins immediately with no confirmation dialog.
	 */
	private void addBottomActionsToAdapterForNonMemberOpen(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		sourceData.rvAdapter.addItem(createUIBParams(sourceData, R.string.action_join_channel, false, true)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.JOIN_CHANNEL) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						actionJoinChannel(sourceData);
						clickCallback.complete();
					}
				}));
		
		addSeparatorToAdapter(sourceData);
	}
	
	/**
	 * Sends the same createChannelMembershipRequest call as the open-channel Join button; only the
	 * hint row, label and analytics action differ.
	 */
	private void addBottomActionsToAdapterForNonMemberClosed(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		addHintTextForButtonToAdapter(sourceData, R.string.channel_join_action_hint);
		
		sourceData.rvAdapter.addItem(createUIBParams(sourceData, R.string.action_request_to_join, false, true)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.REQUEST) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						actionJoinChannel(sourceData);
						clickCallback.complete();
					}
				}));
		
		addSeparatorToAdapter(sourceData);
	}
	
	/**
	 * Passed to getString in place of the name so the name's position can still be found after the
	 * resource is formatted.
	 */
	private static final String INVITER_PARAM_STRING_TOKEN = "___INVITER_NAME___";
	
	private void addBottomActionsToAdapterForNonMemberInvited(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		// A missing request object gives a null name, which makes the hint step add nothing; the
		// Accept and Decline buttons are still added.
		addInviterHintTextForButtonsToAdapter(sourceData, sourceData.channelMembershipRequest == null ? null : sourceData.channelMembershipRequest.creator_info.name);
		
		// Accept: blue filled; the 12/4 and 4/12 top/bottom margins on the two buttons keep Accept
		// and Decline close together as a pair.
		sourceData.rvAdapter.addItem(createUIBParams(sourceData, R.string.accept, false, true)
				.setButtonMarginTopDIP(12)
				.setButtonMarginBottomDIP(4)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.ACCEPT) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						actionRespondToChannelInvitation(sourceData, true);
						clickCallback.complete();
					}
				}));
		
		// Decline is both destructive and default, giving a red filled button.
		sourceData.rvAdapter.addItem(createUIBParams(sourceData, R.string.decline, true, true)
				.setButtonMarginTopDIP(4)
				.setButtonMarginBottomDIP(12)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.DECLINE) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						actionRespondToChannelInvitation(sourceData, false);
						clickCallback.complete();
					}
				}));
		
		addSeparatorToAdapter(sourceData);
	}
	
	private void addInviterHintTextForButtonsToAdapter(@NonNull final ChannelDetailsAdapterSourceData sourceData, @Nullable final String inviterName) {
		if (inviterName == null)
			return;
		
		// Requires the resource to contain a format placeholder; if the token is not found,
		// indexOf returns -1 and the substring call below throws.
		final String hintText = sourceData.controller.getActivity().getString(R.string.channel_pending_request_hint, INVITER_PARAM_STRING_TOKEN);
		final int inviterNameIndex = hintText.indexOf(INVITER_PARAM_STRING_TOKEN);
		// Span end uses the name's length, not the token's, because the span is applied to the
		// text after substitution. Example: if the formatted text were "___INVITER_NAME___ invited
		// you" and the name "abc", the index is 0, the result "abc invited you", and characters 0
		// to 3 are colored black.
		final int endSpanIndex = inviterNameIndex + inviterName.length();
		
		addHintTextForButtonToAdapter(sourceData, ViewUtils.createColoredText(hintText.substring(0, inviterNameIndex)
				+ inviterName + hintText.substring(inviterNameIndex + INVITER_PARAM_STRING_TOKEN.length()), Color.BLACK, inviterNameIndex, endSpanIndex));
	}
	
	private void addBottomActionsToAdapterForNonMemberRequested(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		addHintTextForButtonToAdapter(sourceData, R.string.channel_cancel_request_action_hint);
		
		sourceData.rvAdapter.addItem(createUIBParams(sourceData, R.string.action_cancel_request, false, false)
				.setOnClickListener(new ActionClickListener(OLLAAppAction.CANCEL_BUTTON) {
					@Override
					public void onClickImpl(final View v, @NonNull final ClickCallback clickCallback) {
						actionCancelChannelJoinRequest(sourceData);
						clickCallback.complete();
					}
				}));
		
		addSeparatorToAdapter(sourceData);
	}
	
	/**
	 * Wraps the plain resource string in a SpannedString so both hint kinds share one row-building
	 * path.
	 */
	private void addHintTextForButtonToAdapter(@NonNull final ChannelDetailsAdapterSourceData sourceData, @StringRes final int textResId) {
		addHintTextForButtonToAdapter(sourceData, new SpannedString(sourceData.controller.getActivity().getString(textResId)));
	}
	
	private void addHintTextForButtonToAdapter(@NonNull final ChannelDetailsAdapterSourceData sourceData, @Nullable final Spanned spanned) {
		// A null hint adds no row.
		if (spanned == null)
			return;
		
		sourceData.rvAdapter.addItem(new UIBDescription.Params(sourceData.controller.getActivity())
				.setText(spanned)
				.setTextGravity(Gravity.CENTER)
				.setBackgroundColor(Color.WHITE));
	}
	
	/**
	 * Spacer row used at the start of the members and action sections.
	 */
	private void addEmptySectionToAdapter(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		sourceData.rvAdapter.addItem(new UIBListEmptySection.Params(context));
	}
	
	/**
	 * Separator row; the divider decoration draws nothing under it.
	 */
	private void addSeparatorToAdapter(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		sourceData.rvAdapter.addItem(new UIBHorizontalSeparator.Params(context));
	}
	
	@NonNull
	private UIBButton.Params createUIBParams(@NonNull final ChannelDetailsAdapterSourceData sourceData, @StringRes final int textResId, final boolean isDestructive, final boolean isDefaultAction) {
		// Colors: destructive selects red, otherwise blue. A default action is filled with that
		// color and has white text; otherwise the fill is white and the text takes the color. The
		// border is always the main color. Example: Decline (true, true) gives red fill, white
		// text, dark round ripple; Leave (true, false) gives white fill, red text, red border,
		// light ripple.
		final int mainActionColor = ViewUtils.getColor(sourceData.controller.getActivity(), isDestructive ? R.color.red : R.color.blue);
		final int buttonBackgroundColor = isDefaultAction ? mainActionColor : Color.WHITE;
		final int textColor = isDefaultAction ? Color.WHITE : mainActionColor;
		
		final OLLRippleTouchFeedbackView.Attrs reStyleAttrs = new OLLRippleTouchFeedbackView.Attrs(
				sourceData.controller.getActivity(), null, isDefaultAction ? OLLRippleTouchFeedbackView.STYLE_ROUND_DARK : OLLRippleTouchFeedbackView.STYLE_ROUND_LIGHT);
		reStyleAttrs.customBackgroundColor = buttonBackgroundColor;
		reStyleAttrs.customBorderColor = mainActionColor;
		
		// The cast hands back UIBButton.Params so callers can keep chaining margin setters and
		// setOnClickListener.
		return (UIBButton.Params) new UIBButton.Params(sourceData.controller.getActivity())
				.setButtonMarginDIPH(16)
				.setButtonMarginDIPV(12)
				.setText(textResId)
				.setTextColor(textColor)
				.setREStyle(reStyleAttrs)
				.setBackgroundColor(Color.WHITE);
	}
	
	private void actionJoinChannel(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		// TRUE is reported before the request starts; FALSE comes in the response callback.
		ResultCallback2.result(sourceData.loadingCallback, Boolean.TRUE); // indicate we're loading
		
		sourceData.controller.getAccountController().createChannelMembershipRequest(sourceData.channel.id, new PostRequestCallBack<PlainTextResource>() {
			@Override
			protected void requestResult(@Nullable final PlainTextResource requestResult) {
				// The result is not inspected, so FALSE is reported whether or not the request
				// succeeded.
				ResultCallback2.result(sourceData.loadingCallback, Boolean.FALSE); // indicate we're done loading
			}
		});
	}
	
	private void actionLeaveChannel(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		// Only the positive button starts the request; the negative button adds no action here.
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(sourceData.controller.getActivity())
				.setMessage(R.string.leave_channel_prompt_message)
				.setPositiveButton(R.string.action_leave)
				.setNegativeButton(R.string.cancel)
				.setPositiveAction(new Runnable() {
					@Override
					public void run() {
						actionLeaveChannelConfirm(sourceData);
					}
				}));
	}
	
	private void actionLeaveChannelConfirm(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		ResultCallback2.result(sourceData.loadingCallback, Boolean.TRUE); // indicate we're loading
		
		// Removes the current user from the channel by channel id; the success flag is ignored and
		// FALSE is reported either way.
		sourceData.controller.getAccountController().deleteChannelMember(sourceData.channel.id, new DeleteRequestCallBack<ChannelMember>() {
			@Override
			public void requestResult(final boolean success) {
				ResultCallback2.result(sourceData.loadingCallback, Boolean.FALSE); // indicate we're done loading
			}
		});
	}
	
	private void actionRespondToChannelInvitation(@NonNull final ChannelDetailsAdapterSourceData sourceData, final boolean accept) {
		// Accepting runs at once; declining goes through a confirmation dialog first.
		if (accept) {
			actionRespondToChannelInvitationConfirm(sourceData, true);
		} else {
			ViewUtils.showDialog(new ViewUtils.DialogBuilder(sourceData.controller.getActivity())
					.setMessage(R.string.decline_invite_prompt_message)
					.setPositiveButton(R.string.decline)
					.setNegativeButton(R.string.cancel)
					.setPositiveAction(new Runnable() {
						@Override
						public void run() {
							actionRespondToChannelInvitationConfirm(sourceData, false);
						}
					}));
		}
	}
	
	private void actionRespondToChannelInvitationConfirm(@NonNull final ChannelDetailsAdapterSourceData sourceData, final boolean accept) {
		ResultCallback2.result(sourceData.loadingCallback, Boolean.TRUE); // indicate we're loading
		
		// Uses the pending request id stored on the channel, not the ChannelMembershipRequest
		// object, so responding works even when that object is null.
		sourceData.controller.getAccountController().respondChannelInvite(sourceData.channel.membership_data.pending_membership_request_id, accept, new PutRequestCallBack<PlainTextResource>() {
			@Override
			protected void requestResult(@Nullable final PlainTextResource requestResult) {
				ResultCallback2.result(sourceData.loadingCallback, Boolean.FALSE); // indicate we're done loading
			}
		});
	}
	
	private void actionCancelChannelJoinRequest(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		// Here the positive button is labeled "cancel" and cancels the join request, while the
		// "no" button leaves the request in place.
		ViewUtils.showDialog(new ViewUtils.DialogBuilder(sourceData.controller.getActivity())
				.setTitle(R.string.cancel_request_action_prompt_title)
				.setMessage(R.string.cancel_request_action_prompt_message)
				.setPositiveButton(R.string.cancel)
				.setNegativeButton(R.string.no)
				.setPositiveAction(new Runnable() {
					@Override
					public void run() {
						actionCancelChannelJoinRequestConfirm(sourceData);
					}
				}));
	}
	
	private void actionCancelChannelJoinRequestConfirm(@NonNull final ChannelDetailsAdapterSourceData sourceData) {
		ResultCallback2.result(sourceData.loadingCallback, Boolean.TRUE); // indicate we're loading
		
		// Deletes the pending request by the id stored on the channel; the success flag is
		// ignored.
		sourceData.controller.getAccountController().deleteChannelMembershipRequest(sourceData.channel.membership_data.pending_membership_request_id, new DeleteRequestCallBack<ChannelMembershipRequest>() {
			@Override
			public void requestResult(final boolean success) {
				ResultCallback2.result(sourceData.loadingCallback, Boolean.FALSE); // indicate we're done loading
			}
		});
	}
	
	/**
	 * Immutable per-call bundle, built once in applyParams and shared by every add*ToAdapter
	 * method and click listener of that build.
	 */
	private static final class ChannelDetailsAdapterSourceData {
		
		@NonNull
		private final MainController controller;
		@NonNull
		private final MainViewManager mainView;
		@NonNull
		private final UIBlockAdapter rvAdapter;
		@NonNull
		private final Channel channel;
		@Nullable
		private final ChannelMembershipRequest channelMembershipRequest;
		@NonNull
		private final List<ChannelMember> channelMembers;
		private final boolean displayBottomActionButtons;
		@Nullable
		private final ResultCallback2<Boolean> loadingCallback;
		
		private ChannelDetailsAdapterSourceData(@NonNull final MainController controller, @NonNull final UIBlockAdapter rvAdapter, @NonNull final Channel channel,
				@Nullable final ChannelMembershipRequest channelMembershipRequest, @Nullable final List<ChannelMember> channelMembers, final boolean displayBottomActionButtons,
				@Nullable final ResultCallback2<Boolean> loadingCallback) {
			
			this.controller = controller;
			// Page navigator kept separately for the View all and member-profile navigation.
			this.mainView = controller.getPageNavigator();
			this.rvAdapter = rvAdapter;
			this.channel = channel;
			this.channelMembershipRequest = channelMembershipRequest;
			// Null becomes an empty list so addMembersToAdapter can call isEmpty without a null
			// check.
			this.channelMembers = channelMembers == null ? new ArrayList<ChannelMember>() : channelMembers;
			this.displayBottomActionButtons = displayBottomActionButtons;
			this.loadingCallback = loadingCallback;
		}
	}
	
	/**
	 * Builder for this block. setChannel must be called, or applyParams builds nothing.
	 * displayBottomActionButtons defaults to false, so no action buttons appear unless enabled.
	 */
	public static final class Params extends AbstractUIBParams<UIBCommunityChannelDetails> {
		
		@Nullable
		private Channel channel;
		@Nullable
		private ChannelMembershipRequest channelMembershipRequest;
		@Nullable
		private List<ChannelMember> channelMembers;
		private boolean displayBottomActionButtons;
		@Nullable
		private ResultCallback2<Boolean> loadingCallback;
		
		public Params(@NonNull final Context context) {
			super(context);
		}
		
		public Params setChannel(@NonNull final Channel channel) {
			this.channel = channel;
			return this;
		}
		
		/**
		 * Only read in the invited case, for the inviter name shown in the hint above Accept and
		 * Decline.
		 */
		public Params setChannelMembershipRequest(@Nullable final ChannelMembershipRequest channelMembershipRequest) {
			this.channelMembershipRequest = channelMembershipRequest;
			return this;
		}
		
		public Params setChannelMembers(@Nullable final List<ChannelMember> channelMembers) {
			this.channelMembers = channelMembers;
			return this;
		}
		
		/**
		 * When false, none of the bottom actions or their spacer are added, whatever the
		 * membership state.
		 */
		public Params setDisplayBottomActionButtons(final boolean displayBottomActionButtons) {
			this.displayBottomActionButtons = displayBottomActionButtons;
			return this;
		}
		
		/**
		 * Receives TRUE when a join, leave, invite response or cancel request starts and FALSE
		 * when its response arrives.
		 */
		public Params setLoadingCallback(@Nullable final ResultCallback2<Boolean> loadingCallback) {
			this.loadingCallback = loadingCallback;
			return this;
		}
	}
}
