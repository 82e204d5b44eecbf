/*
 * Shows a paged, pull-to-refresh list of posts under one parent (a thread or a comment) with a
 * reply box, while subclasses supply the page fetching, row params and id keys through abstract
 * and overridable hooks. bindViews must run before any other method that touches the list, since
 * it creates the adapter and looks up the views. The adapter's loadPage calls fetchPage and wraps
 * each item with createParams, adding a header row from createParentParams and an empty-state
 * footer where needed. A reply goes from openReplyBox to submitReply, which inserts a local
 * pending row and sends the text through the fetcher; onReplyPosted then swaps in the server's
 * item or restores the text. The displayingChildren and fetchingChildren maps, insertedCount,
 * pendingItem and topItem are shared by these paths and cleared by the adapter's refreshAll.
 */
package com.jalladex.view.socialgrouppostssubpage;

import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.SimpleTextWatcher;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.jalladex.studentlifemobileapi.resource.WallComment;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.subpage.BasePage;
import com.jalladex.view.uicomponents.CoreqDetailPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupComment;
import com.jalladex.view.uicomponents.uiblock.AbstractUIBSocialGroupThread;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBSocialPost;
import com.jalladex.view.uicomponents.uiblock.UIBEmptyStateListFooter;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupCommentHTML;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupCommentRaw;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupThreadHTML;
import com.jalladex.view.uicomponents.uiblock.UIBSocialGroupThreadRaw;

import app.action.MainController;
import app.core.ui.ViewUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * P is the parent passed to fetchPage, B each fetched post and C a child of a post, as
 * fetchChildren, onChildAdded and buildParams use them.
 */
public abstract class SocialGroupPostsSubpage<P, B, C>
{
  /**
   * Delivers the delayed message set by onReplyPosted; handleMessage does nothing once its
   * reference to this subpage yields null.
   */
  @NonNull
  private final RefreshHandler refreshHandler;
  
  @NonNull
  final MainController host;
  @NonNull
  final BasePage parentPage;
  /**
   * When null, loadPage shows only the empty-state footer and submitReply does nothing.
   */
  @Nullable
  private final P parent;
  /*
   * A child is hidden if its parent isn't in displayingChildren or its value is false.
   */
  @NonNull
  final Map<Integer, Boolean> fetchingChildren  = new HashMap<>();
  /**
   * Keyed by the same ids as fetchingChildren; TRUE means a row's children are shown, read by
   * removeHiddenChildren, onChildAdded and updateCommentStates.
   */
  @NonNull
  final Map<Integer, Boolean> displayingChildren = new HashMap<>();
  // rows inserted locally, not counted in the paged total
  private int insertedCount = 0;

  private PullToRefreshListViewContainer listContainer;
  private CoreqDetailPage adapter;
  
  private EditText replyEditText;
  private View replyTextButton, replyButton;
  /**
   * pendingItem is the locally built reply waiting for the server, topItem the server's copy once
   * posted; both go to createParams so subclasses can mark those rows.
   */
  @Nullable
  private B pendingItem, topItem;
  /**
   * While true, comment rows load grayed out and a touch scroll closes the reply box.
   */
  private boolean replyOpen  = false;
  /**
   * Time of the last successful post in milliseconds, or -1 when none; refreshIfStale compares
   * against it.
   */
  private long lastRefreshTime = -1L;
  
  @NonNull
  final FetchConfig<P, B> config;
  
  /**
   * createConfig runs inside this constructor, so a subclass override sees its own fields not yet
   * initialized.
   */
  SocialGroupPostsSubpage(@NonNull MainController host, @NonNull BasePage parentPage, 
      @Nullable P parent, @NonNull PageLimit pageLimit) {
    this.host = host;
    this.parentPage = parentPage;
    this.parent = parent;
    this.config = createConfig(pageLimit);
    refreshHandler = new RefreshHandler(this);
  }
  
  /**
   * The fetcher decides whether replying exists at all: when null, bindViews hides the reply
   * container and openReplyBox and submitReply return at once. Setters return this for chaining.
   */
  static final class FetchConfig<P, B>
  {
    @NonNull final PageLimit host;
    private boolean paginated = false;
    @Nullable private PostFetcher<P, B> fetcher = null;
    
    public FetchConfig(@NonNull PageLimit host) {
      this.host = host;
    }
    FetchConfig<P, B> setPaginated(boolean paginated) {
      this.paginated = paginated;
      return this;
    }
    public FetchConfig<P, B> setFetcher(@Nullable PostFetcher fetcher) {
      this.fetcher = fetcher;
      return this;
    }
  }
  
  /**
   * findCached builds a local item for the reply text, and submitReply stops if it returns null;
   * requestItems reports a status code and the posted item as a Tuple2.
   */
  static abstract class PostFetcher<P, B> {
    abstract void requestItems(@NonNull P parent, @NonNull String text, @NonNull ResultCallback2<Tuple2<Integer, B>> callback);
    @Nullable
    abstract B findCached(@NonNull P parent, @NonNull String text);
  }
  
  /**
   * A limit above zero becomes the reply box's maximum length; zero or less adds no filter.
   */
  public static final class PageLimit {
    
    private final int limit;
    
    public PageLimit(int limit) {
      this.limit = limit;
    }
  }
  
  /**
   * The default is unpaginated with no fetcher; subclasses override this to set either.
   */
  @NonNull
  FetchConfig<P, B> createConfig(@NonNull PageLimit limit) {
    return  new FetchConfig<P, B>(limit);
  }
  
  /**
   * Walks backwards so removing a row never shifts a row still to be visited. Each removed row
   * lowers insertedCount. Example: rows [thread, c1, r1, r2] where r1 and r2 have collapse key 7
   * and displayingChildren holds 7 to false: r2 then r1 are removed and insertedCount drops by 2.
   */
  @UiThread
  final void removeHiddenChildren() {
    for(int position = adapter.getCount() - 1; position >= 0; position--) {
      AbstractUIBSocialPost.Params params = (AbstractUIBSocialPost.Params) adapter.getItem(position);
      Integer paramsId = getCollapseKey(params);
      if (paramsId != null && !Boolean.TRUE.equals(displayingChildren.get(paramsId))) {
        adapter.remove(params);
        insertedCount--;
      }
    }
    adapter.notifyDataSetChanged();
  }
  
  /**
   * These three hooks return null here, so no row matches an id, a collapse key or a new child
   * until a subclass overrides them.
   */
  @Nullable
  Integer getParamsId(AbstractUIBSocialPost.Params params) {
    return null;
  }

  @Nullable
  Integer getCollapseKey(@Nullable AbstractUIBSocialPost.Params params) {
    return null;
  }

  @Nullable
  Integer getCommentKey(@NonNull C newItem) {
    return null;
  }
  
  /**
   * Changes the count on the model object inside params in place and returns the same params; a
   * comment is only counted when its WallComment is a SocialGroupComment.
   */
  @NonNull
  private AbstractUIBSocialPost.Params incrementCommentCount(@NonNull AbstractUIBSocialPost.Params params) {
    if(params instanceof AbstractUIBSocialGroupThread.Params) {
      ((AbstractUIBSocialGroupThread.Params) params).socialGroupThread.comment_count++;
    } else if(params instanceof AbstractUIBSocialGroupComment.Params) {
      WallComment feedPostComment = ((AbstractUIBSocialGroupComment.Params) params).feedPostComment;
      if(feedPostComment instanceof SocialGroupComment) {
        ((SocialGroupComment) feedPostComment).sub_comment_count++;
      }
    }
    return params;
  }
  
  /**
   * Without a key there is no row to update. On the UI thread the first top-level row with that id
   * is removed and reinserted at the same place with its count raised, and if its children are
   * shown the new child goes just below it and counts as inserted.
   */
  void onChildAdded(@NonNull C newItem) {
    Integer itemKey = getCommentKey(newItem);
    if(itemKey == null) {
      return;
    }
    host.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        boolean notify = false;
        for(int position = 0; position < adapter.getCount(); position++) {
          AbstractUIBSocialPost.Params currentObject = (AbstractUIBSocialPost.Params) adapter.getItem(position);
          if(currentObject == null || !isTopLevel(currentObject)) {
            continue;
          }
          Integer paramsId = getParamsId(currentObject);
          if(paramsId == null || !Utils.isObjectsEqual(paramsId, itemKey)) {
            continue;
          }
          notify = true;
          adapter.remove(currentObject);
          adapter.insertAt(incrementCommentCount(currentObject), position);
          if(Boolean.TRUE.equals(displayingChildren.get(paramsId))) {
            AbstractUIBSocialPost.Params createdParams = buildParams(newItem);
            // The count is already raised here; only the child row is skipped.
            if(createdParams == null) {
              break;
            }
            adapter.insertAt(createdParams, position + 1);
            insertedCount++;
          }
          break;
        }
        if(notify) adapter.notifyDataSetChanged();
      }
    });
  }
  
  @Nullable
  AbstractUIBSocialPost.Params buildParams(@NonNull C item) {
    return null;
  }

  /**
   * Finds the row whose id equals subpostId and inserts after it. Going from the last item to the
   * first while inserting at one index keeps the list order: items [a, b, c] at position 3 go in
   * as c, then b, then a, ending as a, b, c at 3, 4, 5. Without a matching row nothing is
   * inserted, and items whose buildParams is null are skipped without counting.
   */
  @UiThread
  final void insertPostsAfter(int subpostId, List<C> newItems) {
    int position = -1;
    for(int currentPosition = 0; currentPosition < adapter.getCount(); currentPosition++) {
      AbstractUIBSocialPost.Params params = (AbstractUIBSocialPost.Params) adapter.getItem(currentPosition);
      Integer paramsId = getParamsId(params);
      if(paramsId != null && paramsId.equals(subpostId)) {
        position = currentPosition + 1;
        break;
      }
    }

    if(position < 0) {
      return;
    }

    for(int descendingOrder = newItems.size() - 1; descendingOrder >= 0; descendingOrder--) {
      AbstractUIBSocialPost.Params params = buildParams(newItems.get(descendingOrder));
      if(params == null) {
        continue;
      }
      adapter.insert(params, position);
      insertedCount++;
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * Receives the start and limit as loadPage adjusts them for the header row.
   */
  protected abstract void fetchPage(@NonNull P parent, int start, int limit, @NonNull ResultCallback<List<B>> callback);

  /**
   * By default reports an empty list at once, on the calling thread.
   */
  void fetchChildren(@NonNull B item, @NonNull ResultCallback<List<C>> callback) {
    callback.result(new ArrayList<C>());
  }

  protected abstract int getItemId(@NonNull B item);
  
  @NonNull
  protected abstract AbstractUIBSocialPost.Params createParams(@NonNull B item, @Nullable B pending, @Nullable B top);
  
  @Nullable
  protected abstract AbstractUIBSocialPost.Params createParentParams(@NonNull P parent);
  
  /**
   * Reply controls are wired only when a fetcher exists; the send button stays disabled until the
   * box holds text that is not blank after trimming.
   */
  public final void bindViews(@NonNull View mainView)
  {
    listContainer = (PullToRefreshListViewContainer) mainView.findViewById(R.id.subpage_social_group_posts_main_listview);
    
    View replyContainer = mainView.findViewById(R.id.subpage_social_group_posts_reply_container);
    replyEditText = (EditText) mainView.findViewById(R.id.subpage_social_group_posts_reply_edittext);
    if(config.host.limit > 0) {
      replyEditText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(config.host.limit)});
    }
    replyTextButton = mainView.findViewById(R.id.subpage_social_group_posts_reply_text_button);
    replyButton = mainView.findViewById(R.id.subpage_social_group_posts_reply_button);

    if(config.fetcher == null) {
      replyContainer.setVisibility(View.GONE);
    } else {
      replyButton.setOnClickListener(new ActionClickListener(OLLAAppAction.POST_COMMENT) {
        @Override
        public void onClickImpl(View v, @NonNull ClickCallback callback) {
          submitReply();
          callback.complete();
        }
      });
      replyButton.setEnabled(false);
      replyEditText.addTextChangedListener(new SimpleTextWatcher() {
        @Override
        public void afterTextChanged(Editable editable) {
          replyButton.setEnabled(!Utils.isTrimmedStringNullOrEmpty(replyEditText.getText().toString()));
        }
      });
      replyTextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          openReplyBox();
        }
      });
    }

    // Only a drag by the user closes the reply box; flings and idle states leave it open.
    listContainer.getListView().addOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        if(replyOpen && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
          closeReplyMode();
        }
      }

      @Override
      public void onScroll(AbsListView absListView, int i, int i1, int i2) { }
    });
    
    // The adapter renders only the five row param classes listed here.
    adapter = new CoreqDetailPage(host.getActivity(), listContainer, 
        UIBEmptyStateListFooter.Params.class,
        UIBSocialGroupThreadRaw.Params.class,
        UIBSocialGroupThreadHTML.Params.class,
        UIBSocialGroupCommentRaw.Params.class,
        UIBSocialGroupCommentHTML.Params.class
        ) {
      
      @Override
      protected int getRowId(AbstractUIBParams params) {
        // The header row (the thread above its comments, the comment above its replies) is no
        // listed item: its id would make the item with that same id a duplicate, left out of the
        // list. It takes -1, which no listed row takes (the footer's is 0).
        if(params instanceof AbstractUIBSocialPost.Params && !isTopLevel((AbstractUIBSocialPost.Params) params)) {
          return -1;
        }
        if(params instanceof AbstractUIBSocialGroupThread.Params){
          return ((AbstractUIBSocialGroupThread.Params) params).socialGroupThread.id;
        } else if (params instanceof AbstractUIBSocialGroupComment.Params) {
          return ((AbstractUIBSocialGroupComment.Params) params).feedPostComment.getId();
        }
        return 0;
      }
      
      // Rows added locally are subtracted so they don't add to the paged total.
      @Override
      protected int getTotalCount() {
        return super.getTotalCount() - insertedCount;
      }
      
      // Android's runOnUiThread runs the reset at once when already on the UI thread, so it
      // finishes before super.refreshAll; from another thread it is queued and may run later.
      @Override
      public void refreshAll() {
        host.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            pendingItem = null;
            lastRefreshTime = -1;
            topItem = null;
            insertedCount = 0;
            fetchingChildren.clear();
            displayingChildren.clear();
          }
        });
        super.refreshAll();
      }
      
      @Override
      protected boolean isPaginated(int totalCount) {
        return config.paginated;
      }
      
      @Override
      protected void loadPage(final int pageId, int limit, final Runnable onSuccessHandler, final Runnable onFailureHandler) {
        final List<AbstractUIBParams> items = new ArrayList<>();

        if(parent == null) {
          if(pageId == 1) {
            items.add(new UIBEmptyStateListFooter.Params(host.getActivity())
                .setHintTitleText(Integer.valueOf(R.string.discussions_empty_placeholder_text_title))
                .setHintBodyText(Integer.valueOf(R.string.discussions_empty_placeholder_text_body))
                .setIconImageResId(Integer.valueOf(R.drawable.empty_discussions)));
          }
          deliverItems(pageId, limit, onSuccessHandler, onFailureHandler, items);
          return;
        }
        

        int start = pageId;
        int limitToUse = limit;
        
        AbstractUIBSocialPost.Params createdParams = createParentParams(parent);
        if(createdParams != null) {
          if(pageId == 1) {
            items.add(createdParams);
          } else {
            start = start - 1;
          }
          limitToUse = limitToUse - 1;
        }
        final int fetchStart = start;
        final int fetchLimit = limitToUse;
        
        fetchPage(parent, start, limitToUse, new ResultCallback<List<B>>() {
          @Override
          public void result(@Nullable List<B> newPage) {
            // An empty or missing first page shows the footer; a null result on a later page goes
            // to deliverItems as null.
            if(pageId == 1 && (newPage == null || newPage.isEmpty())) {
              items.add(new UIBEmptyStateListFooter.Params(host.getActivity())
                  .setHintTitleText(Integer.valueOf(R.string.discussions_empty_placeholder_text_title))
                  .setHintBodyText(Integer.valueOf(R.string.discussions_empty_placeholder_text_body))
                  .setIconImageResId(Integer.valueOf(R.drawable.empty_discussions)));
              // Delivery uses pageId and limit, not the adjusted start and limit, so the adapter's
              // paging bookkeeping matches the page it requested.
              deliverItems(pageId, limit, onSuccessHandler, onFailureHandler, items);
            } else if (newPage == null) {
              deliverItems(pageId, limit, onSuccessHandler, onFailureHandler, null);
            } else {
              for(B item : newPage) {
                AbstractUIBSocialPost.Params newParams = createParams(item, pendingItem, topItem);
                // Comments loaded while the reply box is open are grayed to match
                // updateCommentStates.
                if(replyOpen && newParams instanceof AbstractUIBSocialGroupComment.Params) {
                  ((AbstractUIBSocialGroupComment.Params) newParams).setGrayedOut(true);
                }
                items.add(newParams);
              }
              deliverItems(pageId, limit, onSuccessHandler, onFailureHandler, items);
            }
          }
        });
      }
    };
    
    listContainer.setAdapter(adapter);
  }

  /**
   * Decides which rows getRowId treats as listed and which rows onChildAdded may match.
   */
  abstract boolean isTopLevel(@NonNull AbstractUIBSocialPost.Params params);

  public final void refresh() {
    adapter.refreshAll();
  }
  
  public final void reload() {
    refresh();
  }
  
  private void scheduleCommentUpdate() {
    host.getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        updateCommentStates();
      }
    });
  }
  
  /**
   * Rebuilds each comment row's flags from the two maps by comment id and clears the just-posted
   * mark. While the reply box is open every comment row but the one at position 0 is grayed.
   */
  @UiThread
  final void updateCommentStates() {
    for(int position = 0; position < adapter.getCount(); position++) {
      AbstractUIBParams params = adapter.getItem(position);
      if(params instanceof AbstractUIBSocialGroupComment.Params) {
        AbstractUIBSocialGroupComment.Params commentParams = (AbstractUIBSocialGroupComment.Params) params;
        Integer key = commentParams.feedPostComment.getId();
        commentParams.setDisplayingChildren(Boolean.TRUE.equals(displayingChildren.get(key)));
        commentParams.setFetchingChildren(Boolean.TRUE.equals(fetchingChildren.get(key)));
        commentParams.setJustPosted(false);
        commentParams.setGrayedOut(position != 0 && replyOpen);
      }
    }
    adapter.notifyDataSetChanged();
  }

  /**
   * INVISIBLE keeps the prompt button's space in the layout. Posting the scroll to the list view
   * runs it after the pending layout pass.
   */
  public void openReplyBox() {
    if(config.fetcher == null) {
      return;
    }
    if(replyOpen) {
      return;
    }
    replyOpen = true;
    ViewUtils.showKeyboard(host.getActivity(), replyEditText);
    ViewUtils.setViewVisibility(replyTextButton, View.INVISIBLE);
    scheduleCommentUpdate();
    listContainer.getListView().post(new Runnable() {
      @Override
      public void run() {
        listContainer.getListView().smoothScrollToPosition(0);
      }
    });
  }
  
  /**
   * Disables the text box and prompt button only; the send button keeps its own state.
   */
  private void setInputDisabled(boolean disabled) {
    replyEditText.setEnabled(!disabled);
    replyTextButton.setEnabled(!disabled);
  }
  
  /**
   * The optimistic row goes at index 1, after the header, or at 0 when the list is empty. A found
   * empty-state footer is removed first and passed on so a failed post can restore it. A missing
   * status becomes -2.
   */
  private void submitReply() {
    if(config.fetcher == null || parent == null){
      return;
    }
    final String replyText = replyEditText.getText().toString();
    final B cachedItem = config.fetcher.findCached(parent, replyText);
    if(cachedItem == null) {
      return;
    }
    replyEditText.setText("");
    setInputDisabled(true);
    closeReplyMode();

    pendingItem = cachedItem;
    topItem = null;
    
    AbstractUIBSocialPost.Params newParams = createParams(cachedItem, cachedItem, null);
    
    UIBEmptyStateListFooter.Params foundFooter = null;
    for(int position = 0; position < adapter.getCount(); position++) {
      AbstractUIBParams params = adapter.getItem(position);
      if (params instanceof UIBEmptyStateListFooter.Params) {
        foundFooter = (UIBEmptyStateListFooter.Params) params;
        adapter.remove(foundFooter);
        break;
      }
    }
    
    // If the footer was the only row, the count is now 0 and the row goes at 0.
    int position = adapter.getCount() > 0 ? 1 : 0;
    adapter.insertAt(newParams, position);
    adapter.notifyDataSetChanged();
    
    
    final UIBEmptyStateListFooter.Params pendingFooter = foundFooter;
    config.fetcher.requestItems(parent, replyText, new ResultCallback2<Tuple2<Integer, B>>() {
      @Override
      public void result(@NonNull Tuple2<Integer, B> result) {
        onReplyPosted(result.get2(), pendingFooter, 
            result.get1() == null ? -2 : result.get1(),
                replyText);
      }
    });
  }
  
  /**
   * Does nothing when the box is already closed, so the scroll listener and submitReply can both
   * call it.
   */
  private void closeReplyMode(){
    if(!replyOpen) {
      return;
    }
    ViewUtils.hideKeyboard(host.getActivity(), replyEditText);
    replyEditText.clearFocus();
    replyOpen = false;
    replyTextButton.setVisibility(View.VISIBLE);
    scheduleCommentUpdate();
  }
  
  /**
   * Finds the pending row by reference identity with the comment's feedPostComment, so only
   * comment rows can match. On 200 or 201, a pending row that was not found or sat at 0 leads to a
   * full refresh; otherwise the server item takes its place and a stale check runs after 5
   * seconds, and a null result leaves the row removed with nothing inserted. Any other status puts
   * the footer back at the end and restores the text, with a dialog unless the status is -1.
   * Either way input is enabled again.
   */
  @UiThread
  private void onReplyPosted(@Nullable B result, @Nullable UIBEmptyStateListFooter.Params footer, int status, String text) {
    int position = -1;
    for(int currentPosition = 0; currentPosition < adapter.getCount(); currentPosition++) {
      AbstractUIBParams params = adapter.getItem(currentPosition);
      if(params instanceof AbstractUIBSocialGroupComment.Params) {
        if(pendingItem == ((AbstractUIBSocialGroupComment.Params) params).feedPostComment) {
          position = currentPosition;
          adapter.remove(params);
          adapter.notifyDataSetChanged();
          break;
        }
      }
    }
    if (status == 200 || status == 201) {
      if(pendingItem == null || position <= 0) {
        refresh();
      } else if (result != null) {
        topItem = result;
        lastRefreshTime = System.currentTimeMillis();
        adapter.insertAt(createParams(result, null, topItem), position);
        adapter.notifyDataSetChanged();
        refreshHandler.scheduleDelayed(5000L);
      }
    } else {
      if (footer != null) {
        adapter.add(footer);
        adapter.notifyDataSetChanged();
      }
      replyEditText.setText(text);
      
      if (status != -1) {
        ViewUtils.showDialog(new ViewUtils.DialogBuilder(host.getActivity())
            .setTitle(R.string.generic_api_failure_title)
            .setMessage(R.string.generic_api_failure_message));
      }
    }
    pendingItem = null;
    setInputDisabled(false);
  }
  
  private static class RefreshHandler extends MainActivity.WeakHandler<SocialGroupPostsSubpage> {
    
    RefreshHandler(SocialGroupPostsSubpage feedPostsSubpage) {
      super(feedPostsSubpage);
    }
    
    @Override
    public void handleMessage(@NonNull Message message) {
      SocialGroupPostsSubpage subpage = reference.get();
      if (subpage == null) {
        return;
      }
      subpage.refreshIfStale();
    }
    
  }
  
  /**
   * Example: a post at time T sets lastRefreshTime to T; the message at T+5000 gives T, not below
   * T, so it proceeds. Had a second post at T+3000 set it to T+3000, that first message returns
   * early. After refreshAll it is -1, so the check always passes.
   */
  private void refreshIfStale() {
    long timeDifference = (System.currentTimeMillis() - 5000L);
    if(timeDifference < lastRefreshTime) {
      return;
    }
    scheduleCommentUpdate();
  }
  
  /**
   * The runnable receives this subpage and the item and runs on the UI thread.
   */
  void onNewItem(@NonNull B item) {
    host.getActivity().runOnUiThread(new NewItemRunnable<P, B, C>(this, item));
  }
}
