/*
 * Chat page for talking to another user, hosting a ChatComponent that is created lazily once the
 * school configuration, the current user and the chat partner are all available. An image that
 * arrives in an activity result before the component exists is kept in avatar and passed to its
 * constructor; one that arrives later is sent straight through the component. The overflow action
 * opens the partner's profile instead of showing a menu.
 */
package com.jalladex.view.chat;

import android.graphics.Bitmap;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.mainactivity.events.ActivityListener;
import com.jalladex.controller.mainactivity.events.MainActivityEventSource;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.community.CommunityPermissions;

class OtherUserChatPage
  extends UserSubpage
{
  /**
   * Holds an image received before the chat component exists, so it can be handed over at
   * creation.
   */
  @Nullable private Bitmap avatar = null;
  @Nullable private ChatComponent loader = null;
  
  OtherUserChatPage(MainController controller, MainViewManager viewManager, SubpageHost host)
  {
    super(controller, viewManager, host);
  }
  
  @Override
  void showOverflowMenu(@NonNull User user, @NonNull ClickCallback setUserDrawableCallback)
  {
    // The keyboard is hidden first so it does not stay open over the profile page.
    ViewUtils.hideKeyboard(this.controller.getActivity(), this.host.getView());
    CommunityPermissions.openUserProfile(this.viewManager, user.id);
    setUserDrawableCallback.completeWithId(user.id);
  }
  
  @Override
  public OLLAAppContext getAnalyticsCurrentContext()
  {
    return OLLAAppContext.OTHER_USER_CHAT;
  }
  
  @Override
  public int getLayoutID()
  {
    return R.layout.subpage_other_user_chat;
  }
  
  @Override
  public int getTitleResId()
  {
    return R.string.chat;
  }
  
  @Override
  public void initViews(View parentView)
  {
    this.host.addActivityListener(new ActivityListener()
    {
      @Override
      public void onActivityResult(@NonNull MainActivityEventSource.ActivityResult activityResult)
      {
        // Only results with request code 3 carry an image for this chat; all others are ignored.
        if (activityResult.requestCode != 3) {
          return;
        }
        // Keep the bitmap until the chat component has been created
        synchronized (this)
        {
          if (OtherUserChatPage.this.loader == null) {
            OtherUserChatPage.this.avatar = activityResult.bitmap;
          } else {
            OtherUserChatPage.this.loader.sendImage(activityResult.bitmap);
          }
        }
      }
    });
  }
  
  @Override
  public void updateFromUser()
  {
    // Each missing prerequisite below returns early and leaves loader null, so a later call tries
    // again.
    if (this.loader == null)
    {
      AppConfiguration cfg = this.controller.getDataSource().getSchoolSession().getConfiguration();
      if (cfg == null) {
        return;
      }
      User currentUser = this.controller.getUserController().getCurrentUser();
      if (currentUser == null) {
        return;
      }
      User partner = this.host.user;
      if (partner == null) {
        return;
      }
      this.host.setTitleComponentText(partner.username);
      synchronized (this)
      {
        // Checked again under the lock so only one component is created even if two calls pass the
        // outer check.
        if (this.loader == null)
        {
          this.loader = new ChatComponent(this.controller, this.viewManager, this.host, cfg, currentUser, partner, this.host.getView(), this.avatar);
          // Registered with the host so it is released together with the page.
          this.host.addKillableResource(this.loader);
        }
      }
    }
    // Runs on every call, including the first, so the header reflects the latest user data.
    this.loader.refreshHeader();
  }
}
