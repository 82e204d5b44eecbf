/*
 * Root page for the inbox. It supplies the inbox layout, title, analytics context and pan
 * soft-input mode, and builds its InboxList over the list and button views once the content view
 * exists.
 */
package com.jalladex.view.chatlist;

import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.RootPage;

public final class InboxPage extends RootPage {

    private InboxList inboxList;

    public InboxPage(MainViewManager mainView) {
        super(mainView);
    }

    /**
     * inboxList is set only in initComponents, so calling this before the components are
     * initialised throws a NullPointerException.
     */
    public void openConversation(int otherUserId) {
        inboxList.openChat(otherUserId);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.INBOX;
    }

    @Override
    public int getLayoutID() {
        return R.layout.page_inbox;
    }

    @Override
    protected int getSoftInputMode() {
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.inbox;
    }

    @Override
    public void initComponents(View pageContentView) {
        inboxList = new InboxList(mainView, this, pageContentView,
                R.id.page_inbox_list, R.id.page_inbox_fab_menu_overlay);
    }
}
