/*
 * Drives a pull-to-refresh list of social posts that belong to one parent item, with an optional
 * header row built from the parent and pages of base items fetched by the subclass. When a poster
 * is configured, a reply box sends new messages. The sent message first appears as a temporary
 * local row. The server's result then replaces it and is marked as just posted for a fixed time.
 * Base items can expand to show child rows inserted directly below them. The expanded and fetching
 * id maps and a count of inserted children are kept in step with the adapter, and that count
 * corrects its paging offset. initComponents must run before any other method, because it creates
 * the views and the adapter that the rest reads; most list edits are routed to the UI thread
 * through runOnUiThread.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.discussions.handler;

import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.listeners.TextWatcherAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.FeedPostComment;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.page.AbstractPage;
import com.dravizo.view.uicomponents.AbstractUIBlockFeedArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.dravizo.view.uicomponents.uiblock.UIBSocialGroupCommentHTML;
import com.dravizo.view.uicomponents.uiblock.UIBSocialGroupCommentRaw;
import com.dravizo.view.uicomponents.uiblock.UIBSocialGroupThreadHTML;
import com.dravizo.view.uicomponents.uiblock.UIBSocialGroupThreadRaw;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * This is a dynamic object that takes care of the Messaging/Chat related UI for things like Social Group Posts.
 */
public abstract class AbstractSocialPostUIHandler <P, B, C>{
    
    /**
     * Length of the just-posted window in milliseconds. It starts when the server's item replaces
     * the temporary row, and while it lasts refreshSyncingStatusesIfNeeded skips the status reset.
     */
    private static final long POSTED_SUCCESS_DISPLAY_TIME_MILLIS = 5000; //5s
    
    
    /**
     * Fetches a requested range of base items.
     */
    protected abstract void fetchBaseItems(@NonNull P parent, int startIndex, int endIndex, @NonNull Callback<List<B>> _callback);
    
    /**
     * Keys fetchingChildrenMap and expandedChildrenMap in toggleChildrenVisible. The overload
     * taking UIB params is used instead when rows already in the adapter are matched.
     */
    protected abstract int getBaseItemId(@NonNull B baseItem);
    /**
     * A non-null result becomes the header row, which shifts every requested base item index down
     * by one in refreshQuery.
     */
    @Nullable
    protected abstract AbstractUIBSocialPost.Params parentItemToUIBParams(@NonNull P parent);
    /**
     * The currently sending and recently sent items are passed along so the implementation can
     * mark the matching row as sending or just posted.
     */
    @NonNull
    protected abstract AbstractUIBSocialPost.Params baseItemToUIBParams(@NonNull B baseItem, @Nullable B currentlySendingItem, @Nullable B success);

    /**
     * UI Block Adapter that display the UIBs for every base items
     */
    private AbstractUIBlockFeedArrayAdapter mainListAdapter;
    /**
     * Assigned only in initComponents, like the three views below and the adapter, so calling
     * other methods earlier has no views to work on.
     */
    private PullToRefreshListViewContainer mainListView;
    //for the new messages
    private EditText newMessageEditText;
    private View newMessageEditTextButton;
    private View newMessageSendButton;
    
    @NonNull
    final OLLController controller;
    @NonNull
    final AbstractPage parentPage;
    @NonNull
    private final P parentItem; //parent item which contains base items
    
    @Nullable
    private B currentlySendingItem; //the item that is currently being sent
    /**
     * Number of child rows currently inserted into the adapter. It goes up in
     * insertExpandedChildrenRun and handleChildItemAdded, down in cleanupExpandedChildrenRun, and
     * back to zero on a full refresh.
     */
    private int currentlyInsertedChildrenCount;

    @Nullable
    private B recentlySentItem; //recently sent message
    
    /**
     * Holds -1 when nothing has been sent since the last refresh, so the time check in
     * refreshSyncingStatusesIfNeeded always lets the refresh through.
     */
    private long lastSentItemTimeMillis; // keeps track of when last item was sent
    /**
     * Holds this handler only weakly, so a delayed message can still fire after the handler is
     * gone without acting on it.
     */
    private final PostSuccessDisplayHandler postSuccessDisplayHandler;
    
    @NonNull
    final SocialPostUIHandlerParams<P,B> handlerParams;

    /**
     * A missing key counts as false everywhere, because every read goes through
     * Boolean.TRUE.equals.
     */
    @NonNull
    private final Map<Integer, Boolean> fetchingChildrenMap = new HashMap<>(); // key: base item id -> are we currently fetching the children
    @NonNull
    private final Map<Integer, Boolean> expandedChildrenMap = new HashMap<>(); // key: base item id -> are we currently expanded and children visible
    
    // is soft keyboard shown - false initially
    // displayed when edit text button is pressed
    // hidden when send button pressed or when the list is scrolled
    private boolean isEditTextActive = false;

    /**
     * handlerParams comes from createParams, so a subclass override decides whether row clicks and
     * posting are enabled before initComponents reads them.
     */
    AbstractSocialPostUIHandler(@NonNull OLLController _controller, @NonNull AbstractPage _parentPage, @NonNull P _parentItem, @NonNull SocialPostGlobalParams _params) {
        this.controller = _controller;
        this.parentPage = _parentPage;
        this.parentItem = _parentItem;
        this.handlerParams = this.createParams(_params);
        this.postSuccessDisplayHandler = new PostSuccessDisplayHandler(this);
        
        this.currentlyInsertedChildrenCount = 0;
        this.lastSentItemTimeMillis = -1;
    }
    
    @NonNull
    SocialPostUIHandlerParams<P,B> createParams(@NonNull SocialPostGlobalParams _params) {
        return new SocialPostUIHandlerParams<>(_params);
    }
    
    /**
     * Initialize UI components (listview, edittext, etc.)
     * 
     * Must be called before the UIBHandler is used.
     */
    public final void initComponents(@NonNull View uiRootView) {
        
        // Every lookup below expects the social group posts layout, so the root view must contain
        // all of these ids.
        this.mainListView = (PullToRefreshListViewContainer) uiRootView.findViewById(R.id.subpage_social_group_posts_main_listview);
        View replyContainer = uiRootView.findViewById(R.id.subpage_social_group_posts_reply_container);
        
        this.newMessageEditText = (EditText) uiRootView.findViewById(R.id.subpage_social_group_posts_reply_edittext);
        // A limit of zero or less leaves the input unfiltered; a positive limit caps typed or
        // pasted text at that many characters.
        if (this.handlerParams.socialPostGlobalParams.charPostLimit > 0) {
            this.newMessageEditText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(this.handlerParams.socialPostGlobalParams.charPostLimit) });
        }
        this.newMessageEditTextButton = uiRootView.findViewById(R.id.subpage_social_group_posts_reply_text_button);
        this.newMessageSendButton = uiRootView.findViewById(R.id.subpage_social_group_posts_reply_button);
        
        // Without a poster the reply area is hidden and no input listeners are attached, which
        // makes the list read-only.
        if (this.handlerParams.uiHandlerPoster == null) {
            replyContainer.setVisibility(View.GONE);
            
        } else {
            this.newMessageSendButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.POST_COMMENT) {
                @Override
                public void onClickImpl(View _view, OLLAUIActionListenerCallback _alc) {
                    AbstractSocialPostUIHandler.this.actionSendNewMessage();
                    _alc.onUIActionCompleted();
                }
            });
            // Starts disabled and is re-enabled by the watcher below only while the text holds at
            // least one non-blank character, so whitespace-only messages cannot be sent.
            this.newMessageSendButton.setEnabled(false);
            this.newMessageEditText.addTextChangedListener(new TextWatcherAdapter() {
                @Override
                public void afterTextChanged(Editable _s) {
                    AbstractSocialPostUIHandler.this.newMessageSendButton.setEnabled(!Utils.isTrimmedStringNullOrEmpty(AbstractSocialPostUIHandler.this.newMessageEditText.getText().toString()));
                }
            });
            this.newMessageEditTextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.TEXT_ENTRY_FOCUS) {
                @Override
                public void onClickImpl(View _view, OLLAUIActionListenerCallback _alc) {
                    AbstractSocialPostUIHandler.this.showSoftKeyboardOnTextInput();
                    _alc.onUIActionCompleted();
                }
            });
        }
        
        // listview
        this.mainListView.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView _view, int _scrollState) {
                // Only a finger-driven scroll while the keyboard is up dismisses it; flings and
                // programmatic scrolls leave it open.
                if (AbstractSocialPostUIHandler.this.isEditTextActive) {
                    if (_scrollState == SCROLL_STATE_TOUCH_SCROLL) {
                        AbstractSocialPostUIHandler.this.hideSoftKeyboardOnTextInput();
                    }
                }
            }
            @Override
            public void onScroll(AbsListView _view, int _firstVisibleItem, int _visibleItemCount, int _totalItemCount) { /* nothing */}
        });
        
        // adapter
        this.mainListAdapter = new AbstractUIBlockFeedArrayAdapter(this.controller.getMainActivity(), this.mainListView, UIBSocialGroupThreadRaw.Params.class, UIBSocialGroupThreadHTML.Params.class, UIBSocialGroupCommentRaw.Params.class, UIBSocialGroupCommentHTML.Params.class) {
            // Worked example: if the adapter reports an offset of 25 rows and 3 expanded children
            // are in the list, the offset becomes 22, so the next fetch continues from the true
            // count of base rows.
            @Override
            protected int getObjectsOffset() {
                /*
                 * Because we might insert some children elements, the objectsOffset counts those children too.
                 * So we subtract the number of children inserted from the index we are at. That way, we have the true index without the children.
                 */
                return super.getObjectsOffset() - AbstractSocialPostUIHandler.this.currentlyInsertedChildrenCount;
            }
            
            @Override
            protected void refreshQuery(int requestedStartIndex, int requestedEndIndex, Runnable _preRunnable, Runnable _postRunnable) {
                
                // Paging indices are 1-based here: with a header, a request for 1 to 20 returns
                // the header plus base items 1 to 19, and a request for 21 to 40 fetches base
                // items 20 to 39.
                final List<AbstractUIBParams> resultsList = new ArrayList<>();
                // the list is answered for the range it asked for (the header counts in it), so that a short page ends the list
                final int start = requestedStartIndex;
                final int end = requestedEndIndex;
                AbstractUIBSocialPost.Params headerItem = AbstractSocialPostUIHandler.this.parentItemToUIBParams(AbstractSocialPostUIHandler.this.parentItem);
                if (headerItem != null) {
                    if (requestedStartIndex == 1) {
                        resultsList.add(headerItem);
                    } else {
                        requestedStartIndex--;
                    }
                    requestedEndIndex--;
                }

                // builds a callback with all the parameters for the return to the listview
                // base items are of Type B but when returning the type must be AbstractUIBSocialPost.Params
                AbstractSocialPostUIHandler.this.fetchBaseItems(
                        AbstractSocialPostUIHandler.this.parentItem,
                        requestedStartIndex,
                        requestedEndIndex,
                        new Callback<List<B>>() {
                            @Override
                            public void result(@Nullable List<B> _result) {
                                // A null page is passed on as null and not as an empty list, so
                                // the adapter can tell a failed fetch from an empty one.
                                if (_result == null) {
                                    queryResult(start, end, _preRunnable, _postRunnable, (List<AbstractUIBParams>) null);
                                }
                                else {
                                    for (B baseItem : _result) {
                                        AbstractUIBSocialPost.Params uib = AbstractSocialPostUIHandler.this.baseItemToUIBParams(baseItem, AbstractSocialPostUIHandler.this.currentlySendingItem, AbstractSocialPostUIHandler.this.recentlySentItem);
                                        // when the keyboard is up, UIB that are currently gray, should be gray when added to resultList
                                        if (AbstractSocialPostUIHandler.this.isEditTextActive && uib instanceof AbstractUIBSocialGroupComment.Params) {
                                            ((AbstractUIBSocialGroupComment.Params)uib).setGrayedOut(true);
                                        }
                                        resultsList.add(uib);
                                    }
                                    queryResult(start, end, _preRunnable, _postRunnable, resultsList);
                                }
                            }
                        });
            }
            
            // The same answer applies to every row, the header included.
            @Override
            protected boolean ollIsEnabled(int _position) {
                // Disable/enable row clicks depending on the params
                return AbstractSocialPostUIHandler.this.handlerParams.rowClicksAllowed;
            }
            
            @Override
            protected int getObjectId(AbstractUIBParams _params) {
                // The header row is no base item: its id (the thread's above comments, the comment's above replies) would make the base item with that id a duplicate, left out of the list.
                if (!AbstractSocialPostUIHandler.this.isBaseItem((AbstractUIBSocialPost.Params) _params)) {
                    // Zero is also returned for param types that are neither threads nor comments.
                    return 0;
                }
                if (_params instanceof AbstractUIBSocialGroupThread.Params) {
                    return ((AbstractUIBSocialGroupThread.Params) _params).socialGroupThread.id;
                }
                if (_params instanceof AbstractUIBSocialGroupComment.Params) {
                    return ((AbstractUIBSocialGroupComment.Params) _params).feedPostComment.getId();
                }
                return 0;
            }

            // The reset runs at once when called on the UI thread; from any other thread it is
            // queued, so the superclass refresh may start before the state is cleared.
            @Override
            public void refreshMostRecent() {
                /* when we refresh everything reset the status on UI for currently sending, most recently sent, and insereted children */
                AbstractSocialPostUIHandler.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AbstractSocialPostUIHandler.this.currentlySendingItem = null;
                        AbstractSocialPostUIHandler.this.lastSentItemTimeMillis = -1;
                        AbstractSocialPostUIHandler.this.recentlySentItem = null;

                        // Children are dropped along with every row on a full reload, so the count
                        // and both maps are cleared with them to keep the offset correct.
                        AbstractSocialPostUIHandler.this.currentlyInsertedChildrenCount = 0;
                        AbstractSocialPostUIHandler.this.fetchingChildrenMap.clear();
                        AbstractSocialPostUIHandler.this.expandedChildrenMap.clear();
                    }
                });
                super.refreshMostRecent();
            }
        };
        this.mainListView.setAdapter(this.mainListAdapter);
    }
    
    /**
     * Triggers the first load of the list through the adapter's refresh.
     */
    public final void viewAdded() {
        this.refreshUI();
    }

    /**
     * insert the children (at index +1) of AFTER the baseItem that has the matching id
     */
    @UiThread
    private void insertExpandedChildrenRun(int _baseItemId, List<C> _children) {
        
        // Only the first row whose id matches is used. The default getBaseItemId for params
        // returns null, so nothing is inserted unless a subclass overrides it.
        int insertAtIndex = -1;
        for (int a = 0; a < this.mainListAdapter.getCount(); ++a) {
            AbstractUIBSocialPost.Params baseItem = (AbstractUIBSocialPost.Params) this.mainListAdapter.getItem(a);
            Integer parentBaseItemId = this.getBaseItemId(baseItem);
            if (parentBaseItemId != null && parentBaseItemId.equals(_baseItemId)) {
                insertAtIndex = a + 1;
                break;
            }
        }
        
        // If the parent row is no longer in the list, the children are dropped without touching
        // the count.
        if (insertAtIndex < 0) {
            return;
        }
        
        // Inserting in reverse at one fixed index keeps the original order. For children x, y, z
        // with the parent at 4, z, then y, then x go in at 5, leaving x, y, z at 5, 6, 7.
        for (int a = _children.size() - 1; a >= 0; --a) {
            AbstractUIBSocialPost.Params uibParam = this.childItemToUIBParams(_children.get(a));
            // Children that map to null are skipped and not counted, so the count matches the rows
            // actually inserted.
            if (uibParam != null) {
                this.mainListAdapter.insert(uibParam, insertAtIndex);
                ++this.currentlyInsertedChildrenCount;
            }
        }
        this.mainListAdapter.notifyDataSetChanged();
    }
    
    /* doesn't need to refresh the UI while still within the posted-success display time of the last sent item */
    private void refreshSyncingStatusesIfNeeded() {
        // Example: with the last send at 10000 ms and the current time at 12000, 7000 is below
        // 10000 and the refresh is skipped; at 15001, 10001 is not below it and the refresh runs.
        // A newer send moves the window, so an older delayed message does nothing.
        if ((System.currentTimeMillis() - POSTED_SUCCESS_DISPLAY_TIME_MILLIS) < this.lastSentItemTimeMillis) {
            return;
        }
        this.refreshSyncingStatuses();
    }
    
    private void refreshSyncingStatuses() {
        // Posted because callers such as the delayed handler and the keyboard methods do not
        // guarantee they are on the UI thread.
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AbstractSocialPostUIHandler.this.refreshSyncingStatusesRun();
            }
        });
    }

    /* must be run on the UI thread */
    @UiThread
    private void refreshSyncingStatusesRun() {
        // Only comment rows are updated. Each one takes its expanded and fetching flags from the
        // maps, loses its just-posted mark, and is grayed out while the keyboard is up, except the
        // row at index 0.
        for (int a = 0; a < this.mainListAdapter.getCount(); ++a) {
            AbstractUIBParams tmpItem = this.mainListAdapter.getItem(a);
            if (tmpItem instanceof AbstractUIBSocialGroupComment.Params) {
                AbstractUIBSocialGroupComment.Params baseItem = (AbstractUIBSocialGroupComment.Params) tmpItem;
                
                int baseItemId = baseItem.feedPostComment.getId();
                baseItem.setDisplayingChildren(Boolean.TRUE.equals(this.expandedChildrenMap.get(baseItemId)));
                baseItem.setFetchingChildren(Boolean.TRUE.equals(this.fetchingChildrenMap.get(baseItemId)));
                
                baseItem.setJustPosted(false);
                baseItem.setGrayedOut(!Boolean.TRUE.equals(a == 0) && this.isEditTextActive);
            }
        }
        this.mainListAdapter.notifyDataSetChanged();
    }
    
    @UiThread
    private void cleanupExpandedChildrenRun() {
        // Walks backward so that removing a row does not shift the indices still to be visited.
        for (int a = this.mainListAdapter.getCount() - 1; a >= 0; --a) {
            AbstractUIBSocialPost.Params baseItem = (AbstractUIBSocialPost.Params) this.mainListAdapter.getItem(a);
            Integer parentBaseItemId = this.getChildItemParentId(baseItem);
            // Removes each row that has a parent id whose parent is not marked expanded. The
            // default getChildItemParentId returns null, so nothing is removed unless a subclass
            // overrides it.
            if (parentBaseItemId != null && !Boolean.TRUE.equals(this.expandedChildrenMap.get(parentBaseItemId))) {
                this.mainListAdapter.remove(baseItem);
                --this.currentlyInsertedChildrenCount;
            }
        }
        this.mainListAdapter.notifyDataSetChanged();
    }

    private void actionSendNewMessage() {
        if (this.handlerParams.uiHandlerPoster == null) {
            return;
        }
        
        // The text is read before it is cleared below; the same string is both posted and restored
        // if the post fails.
        final String newMessageText = this.newMessageEditText.getText().toString();
        
        B tmpLocalItem = this.handlerParams.uiHandlerPoster.createTmpLocalMessage(this.parentItem, newMessageText);
        // A null temporary item aborts the send before anything changes, leaving the typed text
        // and the input state as they were.
        if (tmpLocalItem == null) {
            return;
        }
        // Clearing the text also disables the send button through the text watcher, so the send
        // button can't be pressed again while the post is in flight.
        this.newMessageEditText.setText("");
        this.setUIBlockedWhileSending(true);
        this.hideSoftKeyboardOnTextInput();
        // The response handler later finds the temporary row by identity with this object, so the
        // same instance must be what baseItemToUIBParams puts into the row.
        this.currentlySendingItem = tmpLocalItem;
        this.recentlySentItem = null;

        AbstractUIBSocialPost.Params newItem = this.baseItemToUIBParams(tmpLocalItem, this.currentlySendingItem, null);
        // Goes in at index 1, just under the header, or at 0 when the list is empty.
        this.mainListAdapter.insertAt(newItem, this.mainListAdapter.getCount() <= 0 ? 0 : 1);
        this.mainListAdapter.notifyDataSetChanged();
        
        this.handlerParams.uiHandlerPoster.postMessage(this.parentItem, newMessageText, new CallbackNN<Tuple2<Integer, B>>() {
            @Override
            public void result(@NonNull Tuple2<Integer, B> _tuple2) {
                // A missing response code is turned into -2. That code counts as a failure that
                // still shows the error dialog, unlike -1.
                AbstractSocialPostUIHandler.this.handleNewMessageAttemptResponseRun(_tuple2.get2(), _tuple2.get1() == null ? -2 : _tuple2.get1(), newMessageText);
            }
        });
    }
    
    /* runs on the UI thread */
    @UiThread
    private void handleNewMessageAttemptResponseRun(@Nullable B _item, int _responseCode, String _newMessageText) {
        /*
         * Look for our temporary message UI and remove it
         */
        int msgIndexToRemove = -1;
        for (int a = 0; a < this.mainListAdapter.getCount(); ++a) {
            AbstractUIBParams li = this.mainListAdapter.getItem(a);
            // Only comment rows are matched, by reference identity with the temporary item. If
            // none matches, the index stays at -1.
            if (li instanceof AbstractUIBSocialGroupComment.Params && this.currentlySendingItem == ((AbstractUIBSocialGroupComment.Params) li).feedPostComment) {
                /* remove the locally inserted item */
                msgIndexToRemove = a;
                this.mainListAdapter.remove(li);
                this.mainListAdapter.notifyDataSetChanged();
                break;
            }
        }
        /*
         * Handle the response code
         */
        if (_responseCode == 200 || _responseCode == 201) {
            // if this a local message (still sending) and it success must have a index (otherwise we'll just refresh)
            if (this.currentlySendingItem == null || msgIndexToRemove <= 0) {
                // An index of 0 or less covers both a temporary row that was not found and one
                // sitting at the top, and either way the whole list is reloaded.
                this.refreshUI(); // just refresh
            } else { // insert into list
                // With a success code but no item, the temporary row stays removed and nothing
                // takes its place until the next refresh.
                if (_item != null) {
                	this.recentlySentItem = _item;
                    this.lastSentItemTimeMillis = System.currentTimeMillis();
                    AbstractUIBSocialPost.Params newItem = this.baseItemToUIBParams(_item, null, this.recentlySentItem);
                    this.mainListAdapter.insertAt(newItem, msgIndexToRemove);
                    this.mainListAdapter.notifyDataSetChanged();
                    // Schedules the delayed message that clears the just-posted mark once the
                    // display window has passed.
                    this.postSuccessDisplayHandler.runHandleMessageWithDelay(POSTED_SUCCESS_DISPLAY_TIME_MILLIS);
                }
            }
        } else {
            // restore the text of the message that wasn't sent
            this.newMessageEditText.setText(_newMessageText);
            // Every failure restores the text, but only a code other than -1 shows the error
            // dialog, so -1 fails without a dialog.
            if (_responseCode != -1) {
                AndroidUtils.showOLLDialog(new AndroidUtils.OLLDialogParams(this.controller.getMainActivity())
                        .setTitle(R.string.generic_api_failure_title)
                        .setMessage(R.string.generic_api_failure_message));
            }
        }
        // Runs on every path, success or failure, so the input is always unblocked once a response
        // arrives.
        this.currentlySendingItem = null;
        this.setUIBlockedWhileSending(false);
    }
    
    /**
     * Reloads every posts from the controller
     */
    public final void refreshUI() {
        // Through the adapter override this also resets the sending state, the inserted-children
        // count and both maps.
        this.mainListAdapter.refreshMostRecent();
    }
    
    /**************************
     * LISTVIEW-RELATED STUFF - can be overriden
     **************************/
    void fetchChildrenItems(@NonNull B _parentBaseItem, @NonNull Callback<List<C>> _callback) {
        // Default hooks: no children, no ids and no child rows. Together they leave expansion
        // inert until a subclass overrides all of them.
        _callback.result(new ArrayList<C>());
    }
    
    @Nullable
    Integer getBaseItemId(AbstractUIBSocialPost.Params _params) {
        return null;
    }
    
    @Nullable
    Integer getChildItemParentId(@NonNull C _childItem) {
        return null;
    }
    
    @Nullable
    Integer getChildItemParentId(@Nullable AbstractUIBSocialPost.Params _parentBaseItem) {
        return null;
    }
    
    @Nullable
    AbstractUIBSocialPost.Params childItemToUIBParams(@NonNull C _childItem) {
        return null;
    }
    
    /**
     * Updates the locally loaded items when a child item is added
     */
    void handleChildItemAdded(@NonNull C _childItem) {
        // Children without a parent id cannot be placed and are ignored.
        final Integer parentItemId = this.getChildItemParentId(_childItem);
        if (parentItemId == null) {
            return;
        }
        
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                boolean changed = false;
                
                // The changed flag stops the loop after the first matching base row, so at most
                // one parent is updated.
                for (int a = 0; a < AbstractSocialPostUIHandler.this.mainListAdapter.getCount() && !changed; ++a) {
                    AbstractUIBSocialPost.Params baseItem = (AbstractUIBSocialPost.Params) AbstractSocialPostUIHandler.this.mainListAdapter.getItem(a);
                    if (baseItem == null || !AbstractSocialPostUIHandler.this.isBaseItem(baseItem)) {
                        continue;
                    }
                    
                    Integer itemId = AbstractSocialPostUIHandler.this.getBaseItemId(baseItem);
                    if (itemId != null && Utils.isObjectsEqual(itemId, parentItemId)) {
                        // force update by removing the base item and adding it
                        AbstractSocialPostUIHandler.this.mainListAdapter.remove(baseItem);
                        AbstractSocialPostUIHandler.this.mainListAdapter.insertAt(AbstractSocialPostUIHandler.this.getIncrementedBaseItem(baseItem), a);

                        // The new child is shown directly below its parent only while that parent
                        // is expanded; otherwise only the parent's count changes.
                        if (Boolean.TRUE.equals(AbstractSocialPostUIHandler.this.expandedChildrenMap.get(itemId))) {
                            AbstractUIBSocialPost.Params childItem = AbstractSocialPostUIHandler.this.childItemToUIBParams(_childItem);
                            if (childItem != null) {
                                AbstractSocialPostUIHandler.this.mainListAdapter.insertAt(childItem, a + 1);
                                ++AbstractSocialPostUIHandler.this.currentlyInsertedChildrenCount;
                            }
                        }
                        
                        changed = true;
                    }
                }
                if (changed) {
                    AbstractSocialPostUIHandler.this.mainListAdapter.notifyDataSetChanged();
                }
            }
        });
    }
    
    @NonNull
    private AbstractUIBSocialPost.Params getIncrementedBaseItem(@NonNull AbstractUIBSocialPost.Params _newItem) {
        // Mutates the row's own data in place and returns the same object. A thread gains one
        // comment, a comment that is a SocialGroupComment gains one sub-comment, and any other
        // type is returned unchanged.
        if (_newItem instanceof AbstractUIBSocialGroupThread.Params) {
            int comment_count = ((AbstractUIBSocialGroupThread.Params) _newItem).socialGroupThread.comment_count;
            ((AbstractUIBSocialGroupThread.Params) _newItem).socialGroupThread.comment_count = comment_count + 1;
        }
        else if (_newItem instanceof AbstractUIBSocialGroupComment.Params) {
            FeedPostComment fpc = ((AbstractUIBSocialGroupComment.Params) _newItem).feedPostComment;
            if (fpc instanceof SocialGroupComment) {
                int sub_comment_count = ((SocialGroupComment) fpc).sub_comment_count;
                ((SocialGroupComment) fpc).sub_comment_count = sub_comment_count + 1;
            }
        }
        return _newItem;
    }
    
    abstract boolean isBaseItem(@NonNull AbstractUIBSocialPost.Params _params);
    
    private void setUIBlockedWhileSending(boolean _shouldBlock) {
        // The send button is not touched here, because clearing the text already keeps it
        // disabled.
        this.newMessageEditText.setEnabled(!_shouldBlock);
        this.newMessageEditTextButton.setEnabled(!_shouldBlock);
    }
    
    final void toggleChildrenVisible(@NonNull final B _childrenParent) {
        this.controller.getMainActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                final int baseItemId = AbstractSocialPostUIHandler.this.getBaseItemId(_childrenParent);
                // Taps are ignored while a fetch for this item is in flight, so a second fetch
                // cannot start and the children cannot be inserted twice.
                if (Boolean.TRUE.equals(AbstractSocialPostUIHandler.this.fetchingChildrenMap.get(baseItemId))) {
                    return;
                }
                if (Boolean.TRUE.equals(AbstractSocialPostUIHandler.this.expandedChildrenMap.get(baseItemId))) {
                    AbstractSocialPostUIHandler.this.expandedChildrenMap.put(baseItemId, false);
                    // The flag is cleared before the cleanup, because cleanupExpandedChildrenRun
                    // removes exactly the children whose parent is not marked expanded.
                    AbstractSocialPostUIHandler.this.cleanupExpandedChildrenRun();
                    AbstractSocialPostUIHandler.this.refreshSyncingStatusesRun();
                }
                else {
                    AbstractSocialPostUIHandler.this.expandedChildrenMap.put(baseItemId, true);
                    AbstractSocialPostUIHandler.this.fetchingChildrenMap.put(baseItemId, true);
                    // Both flags are set and pushed to the rows before the fetch, so the parent
                    // row shows its fetching state at once.
                    AbstractSocialPostUIHandler.this.refreshSyncingStatusesRun();
                    AbstractSocialPostUIHandler.this.fetchChildrenItems(_childrenParent, new Callback<List<C>>() {
                        @Override
                        public void result(@Nullable final List<C> _result) {
                            // The fetch callback may arrive on any thread, so the insert is moved
                            // back to the UI thread that the list edits require.
                            AbstractSocialPostUIHandler.this.controller.getMainActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    AbstractSocialPostUIHandler.this.fetchingChildrenMap.put(baseItemId, false);
                                    AbstractSocialPostUIHandler.this.insertExpandedChildrenRun(baseItemId, _result);
                                    AbstractSocialPostUIHandler.this.refreshSyncingStatusesRun();
                                }
                            });
                        }
                    });
                }
            }
        });
    }
    
    public void showSoftKeyboardOnTextInput() {
        if (this.handlerParams.uiHandlerPoster == null) {
            return;
        }
        // Returns early without a poster, or if the keyboard is already active, so repeated taps
        // don't repeat the animation and refresh.
        if (this.isEditTextActive) {
            return;
        }
        this.isEditTextActive = true;
        
        AndroidUtils.showSoftKeyboard(this.controller.getMainActivity(), this.newMessageEditText);
        AndroidUtils.setViewVisibleWithFadeAnimation(this.newMessageEditTextButton, View.INVISIBLE);
        this.refreshSyncingStatuses();
        // Queued on the list view so the scroll to the top, where the newest item and the reply
        // sit, runs after the current UI work.
        this.mainListView.getListView().post(new Runnable() {
            @Override
            public void run() {
                AbstractSocialPostUIHandler.this.mainListView.getListView().smoothScrollToPosition(0);
            }
        });
    }
    
    private void hideSoftKeyboardOnTextInput() {
        if (!this.isEditTextActive) {
            return;
        }
        AndroidUtils.hideSoftKeyboard(this.controller.getMainActivity(), this.newMessageEditText);
        // Focus is cleared as well, so the edit text does not reopen the keyboard on its own.
        this.newMessageEditText.clearFocus();

        this.isEditTextActive = false;
        this.newMessageEditTextButton.setVisibility(View.VISIBLE);
        // Re-runs the status pass so the rows grayed out while typing are shown normally again.
        this.refreshSyncingStatuses();
    }
    
    /*
     * Global parameters shared by the social post UI handlers (e.g. post length limit)
     */
    public static final class SocialPostGlobalParams {
        /**
         * Zero or less means no length filter on the reply box.
         */
        private final int charPostLimit;
        public SocialPostGlobalParams(int _charPostLimit) {
            this.charPostLimit = _charPostLimit;
        }
    }
    /**
     * Allows to setup the UIHandler with custom parameters
     */
    static final class SocialPostUIHandlerParams<P,B> {
        
        /**
         * Defaults of no row clicks and no poster give a read-only list until the setters below
         * are used.
         */
        private boolean rowClicksAllowed = false;
        
        @Nullable
        private SocialPostUIHandlerPoster<P, B> uiHandlerPoster = null;
        
        @NonNull
        final SocialPostGlobalParams socialPostGlobalParams;
        
        public SocialPostUIHandlerParams(@NonNull SocialPostGlobalParams _globalParams) {
            this.socialPostGlobalParams = _globalParams;
        }
        
        SocialPostUIHandlerParams<P,B> setRowClicksAllowed(boolean _rowClicksAllowed) {
            this.rowClicksAllowed = _rowClicksAllowed;
            return this;
        }

        /**
         * Interface that allows to enable posts creation from the UI & functionality...
         * Giving null to this method will hide the reply container.
         */
        public SocialPostUIHandlerParams<P,B> setUiHandlerPoster(@Nullable SocialPostUIHandlerPoster _uiHandlerPoster) {
            // Takes a raw type, so the poster's type arguments are not checked against this params
            // object.
            this.uiHandlerPoster = _uiHandlerPoster;
            return this;
        }
    }
    
    /**
     * createTmpLocalMessage may return null to cancel a send. postMessage reports a tuple of
     * response code and server item: 200 or 201 means success, -1 fails silently, and any other
     * code, including a null one read as -2, shows an error dialog.
     */
    abstract static class SocialPostUIHandlerPoster <P, B> {
        @Nullable
        abstract B createTmpLocalMessage(@NonNull P parentItem, @NonNull String newMessageText);
        abstract void postMessage(@NonNull P parentItem, @NonNull String newMessageText, @NonNull final CallbackNN<Tuple2<Integer, B>> callback);
    }
    
    /*
     * Handles the "timeout" of 5 seconds when a message is posted
     */
    private static class PostSuccessDisplayHandler extends MainActivity.OLLHandler<AbstractSocialPostUIHandler> {
        PostSuccessDisplayHandler(AbstractSocialPostUIHandler _instance) {
            super(_instance);
        }
        @Override
        public void handleMessage(Message _msg) {
            // The handler may already have been collected, in which case the message is dropped.
            AbstractSocialPostUIHandler asi = this.weakReference.get();
            if (asi == null) {
                return;
            }
            // Goes through the time check, so a message sent more recently keeps its just-posted
            // mark until its own window ends.
            asi.refreshSyncingStatusesIfNeeded();
        }
    }
}
