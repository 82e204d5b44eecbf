/*
 * Lists the current app user's friends in a pull-to-refresh list backed by a paging feed adapter.
 * The adapter fetches each requested range from the web service and leaves out the session's
 * current user. Tapping a row opens that person's profile. A change of current user, or a push
 * notification of type 211, refreshes the most recent entries. The search button opens the student
 * search page.
 */
package com.dravizo.view.page.students;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnItemClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.AbstractFeedArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.pushnotification.PushNotification;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;
import com.dravizo.view.uicomponents.OLLListElementDisplay;

@SuppressWarnings("ResourceType")
public class MyFriendsSubPage extends AbstractSubPage{
    
    /**
     * Created in initComponents; refreshUI uses it, so refreshUI cannot run before initComponents.
     */
    private AbstractFeedArrayAdapter<User> friendsListAdapter;
    
    
    public MyFriendsSubPage(@NonNull MainView _mainView){
        super(_mainView);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.MY_FRIENDS;
    }
    
    @Override
    protected int getTitleStringResId(){
        return R.string.my_friends;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_my_friends;
    }
    
    @Override
    protected void initComponents(View rootView) {
        // Final so that the item click listener can read rows back from this same list view.
        final PullToRefreshListViewContainer friendsListView = rootView.findViewById(R.id.subpage_my_friends_listview);
        
        this.friendsListAdapter = this.createAdapter(friendsListView);
        friendsListView.setAdapter(this.friendsListAdapter);
        
        //Opens other user's profile when a friend is selected
        friendsListView.getListView().setOnItemClickListener(new OLLAOnItemClickListener(OLLAAppAction.ROW_SELECTION) {
            @Override
            protected void onItemClickImpl(AdapterView<?> parent, View view, int position, long id, final OLLAUIActionListenerCallback _callback) {
                
                //The user to open the profile for
                User user = (User) friendsListView.getListView().getItemAtPosition(position);
                // Rows that yield no User are ignored, and the action callback is then not
                // completed.
                if(user != null){
                    OtherUserSubPage.openOtherUserSubPage(MyFriendsSubPage.this.mainView, user.id);
                    
                    // Completes the action with the friend's id attached.
                    _callback.onUIActionCompleted(user.id);
                }
            }
        });
        
        // Reloads when the session's current user changes, because the list is fetched for the
        // current app user.
        this.addSessionManagerListener(new OLLSessionManagerAdapter() {
            @Override
            public void currentUserChanged(){
                MyFriendsSubPage.this.refreshUI();
            }
        });
        this.addModelListener(new OLLModelAdapter() {
            @Override
            public void onPushNotificationReceived(PushNotification notification){
                // Only notifications of type 211 trigger a reload; all other types are ignored.
                if(notification.type == 211){                    
                    MyFriendsSubPage.this.refreshUI();
                }
            }
        });
        
        // First load, done after the click, session and model listeners are registered.
        this.refreshUI();
    }
    
    @NonNull
    private AbstractFeedArrayAdapter<User> createAdapter(PullToRefreshListViewContainer friendsListView){
        return new AbstractFeedArrayAdapter<User>(this.mainView.getController().getMainActivity(), friendsListView){
            
            @Override
            protected View createView(int position, User user, ViewGroup parent, View convertView){
                // Row views come from OLLListElementDisplay, with convertView passed through.
                return OLLListElementDisplay.getViewForUser(MyFriendsSubPage.this.controller, convertView, parent, user);
            }
            
            @Override
            protected @Nullable Integer getPositionAfterClearRefresh(){
                return null;
            }
            
            @Override
            protected View getEmptyStateFooterView(){
                
                // Built with the same createFooterView helper the finance page uses for its empty
                // state, here with the friends icon and no_friends text.
                return AbstractFeedArrayAdapter.createFooterView(MyFriendsSubPage.this.controller.getMainActivity(), R.drawable.ic_friends_empty, MyFriendsSubPage.this.controller.getMainActivity().getString(R.string.no_friends), null, null);
            }
            
            @Override
            protected int getObjectId(User user){
                // Each entry is identified by its user id.
                return user.id;
            }
            
            @Override
            protected boolean isIgnoredObject(User user){
                // With no session user, the base class decides. Otherwise only an entry whose id
                // equals the current user's id is ignored, and a null entry is kept.
                User currentUser = MyFriendsSubPage.this.controller.getSessionManager().getCurrentUser();
                if(currentUser == null){
                    return super.isIgnoredObject(user);
                }
                
                return user != null && user.id == currentUser.id;
            }
            
            // Requests the range from _start to _end, passing the current app user id for both
            // user arguments, then hands the resource to queryResult with the same bounds and
            // runnables.
            @Override
            protected void refreshQuery(final int _start, final int _end, final Runnable _preRunnable, final Runnable _postRunnable){
                //Ask web service API for the results of the query
                MyFriendsSubPage.this.controller.getWebserviceAPISubController()
                .getUserFriends(MyFriendsSubPage.this.controller.getCurrentAppUserId(), MyFriendsSubPage.this.controller.getCurrentAppUserId(), _start, _end, new GetRequestCallBack<ResourcesListResource<User>>() {
                    @Override
                    protected void requestResult(ResourcesListResource<User> _resource){
                        queryResult(_start, _end, _preRunnable, _postRunnable, _resource);
                    }
                });
            }
        };
    }
    
    @Override
    public void refreshUI(){
        // Refreshes only the adapter's most recent entries, which requires the adapter created in
        // initComponents.
        this.friendsListAdapter.refreshMostRecent();
    }
    
    @Override
    protected void actionSearchButton(OLLAUIActionListenerCallback _callback){
        // Opens the student search page and completes the action straight away.
        this.openPage(new SearchStudentsSubPage(this.mainView));
        _callback.onUIActionCompleted();
    }
}
