package com.jalladex.view.socialgrouppostssubpage;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.utils.ResultCallback;

import java.util.List;

/**
 * Shows or hides the children (replies) of one item of a posts list, on the UI thread. Taps while
 * the children are still loading are ignored, so they are never inserted twice.
 */
final class NewItemRunnable<P, B, C> implements Runnable {
  
  @NonNull private final SocialGroupPostsSubpage<P, B, C> page;
  @NonNull private final B item;
  
  NewItemRunnable(@NonNull SocialGroupPostsSubpage<P, B, C> page, @NonNull B item) {
    this.page = page;
    this.item = item;
  }
  
  @Override
  public void run() {
    final int itemId = page.getItemId(item);
    if (Boolean.TRUE.equals(page.fetchingChildren.get(itemId))) {
      return;
    }
    if (Boolean.TRUE.equals(page.displayingChildren.get(itemId))) {
      page.displayingChildren.put(itemId, false);
      page.removeHiddenChildren();
      page.updateCommentStates();
      return;
    }
    page.displayingChildren.put(itemId, true);
    page.fetchingChildren.put(itemId, true);
    page.updateCommentStates();
    page.fetchChildren(item, new ResultCallback<List<C>>() {
      @Override
      public void result(@Nullable final List<C> children) {
        page.host.getActivity().runOnUiThread(new Runnable() {
          @Override
          public void run() {
            page.fetchingChildren.put(itemId, false);
            if (children != null) {
              page.insertPostsAfter(itemId, children);
            }
            page.updateCommentStates();
          }
        });
      }
    });
  }
}
