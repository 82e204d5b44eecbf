/*
 * Shows enrollment actions as a tappable list in an overlay panel. Each row carries its action's
 * container id as its view id, so a click delegate can tell the rows apart. The constructor reads
 * the integration config and, when it has a url, starts a college scheduler URL request.
 * onFinishInflate then wires the cancel view, builds the actions from that config and attaches an
 * adapter that reads the shared actions list. The scheduler action arrives later from a background
 * wait and is inserted ahead of the planner and shopping cart. Callers add or remove the drop and
 * swap actions at run time, and a row tap, a cancel tap or a touch-down on the panel hides it.
 */
package com.jalladex.view.page.enrollment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.action.MainController;
import app.core.ui.ViewUtils;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

public class EnrollmentActionsDrawer extends ConstraintLayout
{
    /**
     * Null until onFinishInflate runs with a config. The adapter, the add and remove methods and
     * the scheduler task all read or change this one list, and each change is followed by
     * notifyDataSetChanged.
     */
    private List<ActionItem>     actions;
    
    private static class ActionItem
    {
        @NonNull
        final  String title;
        /**
         * Becomes the row's view id, and is also how a drop item is recognised at position 0.
         */
        final  int    containerId;
        
        ActionItem(@NonNull String title, @IdRes int containerId)
        {
            this.title       = title;
            this.containerId = containerId;
        }
    }
    
    @Nullable
    private IntegrationConfigData integrationConfig;
    
    /**
     * Pending scheduler URL. It is null when there is no controller, no config or no config url.
     */
    @Nullable
    private Future<String>        collegeSchedulerFuture;
    
    /**
     * Receives every row click and the cancel click; setDelegate has to be called before the user
     * can tap.
     */
    private       ActionClickListener clickDelegate;
    /**
     * Looked up from the context. When it is null, the constructor reads no config and nothing is
     * built.
     */
    private final MainController       controller = MainController.fromContext(getContext());
    
    @SuppressWarnings("FieldCanBeLocal")
    private       OLLAListView actionsList;
    private final OnTouchListener  outsideTouchListener = new OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Only touch-down hides the drawer. Returning false lets the event go on to
            // onTouchEvent, which consumes it.
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                hide();
            }
            return false;
        }
    };
    
    public EnrollmentActionsDrawer(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        
        // For request of college scheduler url
        if (controller != null)
        {
            // The scheduler URL request starts here, in the constructor, so it runs in the
            // background before buildActions waits on its result off the UI thread.
            integrationConfig = controller.getApiController().getIntegrationConfig(1);
            
            // Without a url no future is made, so buildActions never adds the scheduler action.
            if (integrationConfig != null && integrationConfig.url != null)
                collegeSchedulerFuture = MWAPIEnrollment.callCollegeSchedulerUrl(integrationConfig.url);
        }
    }
    
    private void hide()
    {
        setVisibility(GONE);
    }
    
    @NonNull
    private List<ActionItem> buildActions(@Nullable IntegrationConfigData integrationConfig)
    {
        // With no config the list is empty, though onFinishInflate already returns before calling
        // this in that case.
        if (integrationConfig == null) return new ArrayList<>();
        
        final Context context = controller.getActivity();
        return new ArrayList<ActionItem>()
        {
            {
                // The college scheduler url is awaited off the UI thread. Once it has come, its
                // action is put in before the planner and shopping cart actions.
                if (collegeSchedulerFuture != null)
                    new AsyncTask<Void, Void, String>()
                    {
                        @Override
                        protected String doInBackground(Void... params)
                        {
                            try
                            {
                                // Blocks the background thread until the request finishes. Any
                                // exception gives null, and then no scheduler action is added.
                                return collegeSchedulerFuture.get();
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                                return null;
                            }
                        }
                        
                        @Override
                        protected void onPostExecute(String url)
                        {
                            if (url == null) return;
                            
                            // onPostExecute runs on the UI thread, so it comes after
                            // onFinishInflate has set actions and actionsList. The index counts
                            // back past the trailing planner and cart. For example, with both
                            // enabled and the list [drop, planner, cart], the insert lands at 3 -
                            // 1 - 1 = 1, just after drop.
                            actions.add(actions.size() - (integrationConfig.enablePlanner ? 1 : 0) - (integrationConfig.shoppingCart ? 1 : 0),
                                        new ActionItem(context.getString(R.string.enrollment_college_scheduler), R.id.enrollment_cscheduler_container_id));
                            ((OLLArrayAdapter<?>) actionsList.getAdapter()).notifyDataSetChanged();
                        }
                    }.executeOnExecutor(ThreadPool.getExecutor());
                
                // Planner and shopping cart go last, in that order, and the scheduler insertion
                // index relies on this.
                if (integrationConfig.enablePlanner)
                    add(new ActionItem(context.getString(R.string.enrollment_planner_title), R.id.enrollment_planner_container_id));
        
                if (integrationConfig.shoppingCart)
                    add(new ActionItem("Shopping Cart", R.id.enrollment_shoppingcart_container_id));

            }
        };
    }
    
    int getActionsCount()
    {
        // Zero before the list is built, or when no config was found.
        return actions == null ? 0 : actions.size();
    }
    
    @SuppressWarnings("unused")
    void dismiss()
    {
        hide();
    }
    
    @SuppressWarnings({"unused", "RedundantSuppression"})
    void removeDropAction()
    {
        if (actionsList == null || actions == null || actions.isEmpty()) return;

        // A drop action is only ever inserted at position 0, so only that slot is checked.
        if (actions.get(0).containerId != R.id.enrollment_drop_container_id) return;
    
        actions.remove(0);
        ((OLLArrayAdapter<?>) actionsList.getAdapter()).notifyDataSetChanged();
    }
    
    @SuppressWarnings("unused")
    void removeSwapAction()
    {
        // Does nothing unless swap is enabled and the list has been built.
        if (integrationConfig == null ||
            !integrationConfig.enableSwap ||
            actionsList == null ||
            actions == null || actions.isEmpty()) return;
    
        String swapString = controller.getActivity().getString(R.string.swap_class_enrollment);
        // The swap item is found by its title text, and only the first match is removed. The
        // adapter is told to refresh even if nothing matched.
        for (ActionItem item : actions)
        {
            if (swapString.equals(item.title))
            {
                actions.remove(item);
                break;
            }
        }
    
        ((OLLArrayAdapter<?>) actionsList.getAdapter()).notifyDataSetChanged();
    }
    
    
    
    boolean isShowing()
    {
        return getVisibility() == VISIBLE;
    }
    
    void resetDisplay()
    {
        // Shows the drawer again after hide has set it to GONE.
        ViewUtils.setViewVisibility(this, View.VISIBLE);
    }
    
    void addDropAction()
    {
        if (actionsList == null || actions == null) return;
        
        // Adding is skipped when a drop item is already first, so repeated calls leave a single
        // one.
        if (!actions.isEmpty() && actions.get(0).containerId == R.id.enrollment_drop_container_id)
            return;
        
        actions.add(0, new ActionItem(getContext().getString(R.string.drop_class_enrollment), R.id.enrollment_drop_container_id));
        ((OLLArrayAdapter<?>) actionsList.getAdapter()).notifyDataSetChanged();
    }
    
    void addSwapAction()
    {
        IntegrationConfigData integrationConfig = this.integrationConfig;
        if (integrationConfig == null || !integrationConfig.enableSwap || actionsList == null || actions == null) return;
        
        String swapString = controller.getActivity().getString(R.string.swap_class_enrollment);
    
        for (ActionItem item : actions)
            if (swapString.equals(item.title))
                return;
    
        // The swap item goes second, after a leading drop item if there is one, or first in an
        // empty list. Its id is the shared popup item id, so its row is told apart by the title
        // set as its tag.
        actions.add(actions.isEmpty() ? 0 : 1, new ActionItem(swapString, R.id.popup_list_item_id));
        ((OLLArrayAdapter<?>) actionsList.getAdapter()).notifyDataSetChanged();
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // With no config nothing is wired or built, so actions and actionsList stay null and every
        // add or remove method returns early.
        if (integrationConfig == null) return;
        
        final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null) return;

        View cancel = findViewById(R.id.action_cancel);
        cancel.setId(-1);    // was R.id.action_cancel
        // The delegate receives the cancel view carrying id -1, and then the drawer hides.
        cancel.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                clickDelegate.onClick(view);
        
                hide();
            }
        });
        
        // Built before actionsList is found; the scheduler task's insert, run later on the UI
        // thread, finds both ready.
        actions = buildActions(integrationConfig);
        actionsList = findViewById(R.id.action_list);
        actionsList.setAdapter(new OLLArrayAdapter<ActionItem>(controller.getActivity(),android.R.layout.simple_list_item_1)
        {
            @Override
            @NonNull
            public View ollGetView(int position, View convertView, ViewGroup parent)
            {
                // Rows come from the shared actions list rather than the adapter's own storage, so
                // getItem and getCount are overridden to match.
                final ActionItem item = actions.get(position);
                
                // A new row is inflated on every call, and convertView is not reused.
                TextView actionView = (TextView) inflater.inflate(R.layout.component_enrollment_action_item, actionsList, false);
                actionView.setText(item.title);
                // The click delegate tells rows apart by this id.
                actionView.setId(item.containerId);
                
                if (item.containerId == R.id.popup_list_item_id)
                    actionView.setTag(item.title);
                
                actionView.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        clickDelegate.onClick(view);
                
                        hide();
                    }
                });
                
                return actionView;
            }
            
            @Override
            public ActionItem getItem(int position)
            {
                return actions.get(position);
            }
            
            @Override
            public int getCount()
            {
                return actions.size();
            }
        });
        
        setOnTouchListener(outsideTouchListener);
    }
    
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        // Disable the touch from going through the overlay
        return true;
    }
    
    // delegate definition
    void setDelegate(ActionClickListener clickDelegate)
    {
        this.clickDelegate = clickDelegate;
    }
}
