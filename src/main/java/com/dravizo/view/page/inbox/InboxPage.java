/*
 * Root page that shows the inbox. Its builder creates the page from default parameters or from
 * JSON, and initComponents creates an InboxDisplay, adds a "messages" title header with a
 * new-message button, then hands the list to the display to wire and load. The header is added
 * before the display sets the list adapter, since on older Android versions a header added after
 * setAdapter is not allowed. The page also asks for a fresh list when the current user changes and
 * can open a chat with a given user.
 */
package com.dravizo.view.page.inbox;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.WindowManager;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.androidutils.view.uicomponents.listview.SimpleListElementDisplay;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;
import com.dravizo.view.page.AbstractRootPage;

import org.json.JSONObject;

public final class InboxPage extends AbstractRootPage {
    
    private InboxDisplay inboxDisplay;
    
    /**
     * Creates this page for the page factory, turning JSON into PageParams.
     */
    public static final PageFactory.AbstractPageBuilder<InboxPage> BUILDER = new PageFactory.AbstractPageBuilder<InboxPage>() {
        @Override
        public InboxPage buildPage(MainView mainView, PageFactory.AbstractPageParams<InboxPage> params) {
            return new InboxPage(mainView, (PageParams) params);
        }
        
        @Override
        public PageFactory.AbstractPageParams<InboxPage> buildPageParams(JSONObject parametersJson) {
            return new PageParams(parametersJson);
        }
    };
    
    public InboxPage(MainView _mainView) {
        this(_mainView, new PageParams());
    }
    
    public InboxPage(MainView mainView, PageParams params) {
        super(mainView, params);
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.INBOX;
    }
    
    @Override
    public void initComponents(View pageView) {
        this.inboxDisplay = new InboxDisplay(this.mainView, this);
        
        PullToRefreshListViewContainer pageInboxList = (PullToRefreshListViewContainer) pageView.findViewById(R.id.page_inbox_list);
        
        // The header button opens a page for choosing a message recipient.
        pageInboxList.getListView().addHeaderView(SimpleListElementDisplay.createTitleHeaderViewWithIconButton(this.controller.getMainActivity(), R.string.messages, R.drawable.ic_newmessage, new OLLAOnClickListener(OLLAAppAction.COMMUNITY_MESSAGES_NEW) {
            @Override
            public void onClickImpl(View v, OLLAUIActionListenerCallback actionCallback) {
                InboxPage.this.controller.getMainView().openPage(new SelectMessageRecipientSubPage(InboxPage.this.controller.getMainView()));
                actionCallback.onUIActionCompleted();
            }
        }));
        
        // Called after the header is added, because this call sets the list adapter and starts the
        // first load.
        this.inboxDisplay.initComponents(pageInboxList);
        
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void currentUserChanged() {
                InboxPage.this.inboxDisplay.refreshUI();
            }
        });
    }
    
    @Override
    protected int getSoftInputMode() {
        // Pans the window when the soft keyboard opens instead of resizing the page.
        return WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.page_inbox;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.inbox;
    }
    
    /**
     * Opens a chat sub page with a given user
     *
     * @param userId
     *            the other user id
     */
    public void openChatSubPageWithUser(final int userId) {
        this.inboxDisplay.openChatSubPageWithUser(userId);
    }
    
    /**
     * Holds no fields of its own; it only gives the page factory a params type for InboxPage,
     * empty or built from JSON.
     */
    private static class PageParams extends PageFactory.AbstractPageParams<InboxPage> {
        
        PageParams() {
        }
        
        PageParams(JSONObject parametersJson) {
            super(parametersJson);
        }
    }
    
}
