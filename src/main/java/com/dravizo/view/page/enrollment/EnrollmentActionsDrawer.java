/*
 * Shows a bottom drawer listing enrollment actions; tapping a row or the cancel view passes the
 * tapped view to a delegate listener and then hides the drawer with a pop animation. The
 * constructor reads the integration config from the controller and, when that config has a url,
 * starts the college scheduler request right away. When inflation finishes, the list is built with
 * the drop-class row first, then the rows the config turns on (swap, planner, shopping cart),
 * which getOrderedData produces and the interactor turns into models. The scheduler row is added
 * later on the UI thread once its request resolves, and the adapter is then refreshed. setDelegate
 * has to be called before any tap, because the click handlers call the delegate directly.
 */
package com.dravizo.view.page.enrollment;

import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;

import android.content.Context;
import android.os.AsyncTask;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Future;

/**
 * A custom view representing the action drawer for enrollment.
 */
public class EnrollmentActionsDrawer extends ConstraintLayout
{
    
    // When the null area outside of the drawer is touched, the drawer must dismiss.
    private final OnTouchListener outsideTouch = new OnTouchListener()
    {
        // Dismisses on the first touch-down that reaches the drawer itself rather than one of its
        // rows. Returning false lets the event go on to onTouchEvent.
        @Override
        public boolean onTouch(final View v, final MotionEvent event)
        {
            if (event.getAction() == MotionEvent.ACTION_DOWN)
            {
                dismiss();
            }
            return false;
        }
    };
    
    /**
     * May be null. If so, the config stays null and onFinishInflate builds nothing.
     */
    private final OLLController mController;
    
    // The action handler method
    private OnClickListener delegate;
    
    /**
     * Config for extra data type 1. When it is null the drawer gets no list, no cancel handler and
     * no outside-touch listener.
     */
    @Nullable
    private IntegrationConfigData mIntegrationConfigData;
    
    /**
     * Stays null unless the config has a url. getOrderedData checks it to decide whether a
     * scheduler row can appear.
     */
    @Nullable
    private Future<String> mFutureCollegeScheduler;
    
    // The rows the action list shows, set once the drawer is inflated
    private List<EnrollmentActionModel> mModels;
    
    
    
    /**
     * Hides the drawer with the pop animation and makes it GONE, so isShowing reports false
     * afterwards.
     */
    private void dismiss()
    {
        AndroidUtils.setViewVisibleWithPopFromBottomAnimation(this, GONE, null);
    }
    
    
    public EnrollmentActionsDrawer(final Context context, final AttributeSet attrs)
    {
        super(context, attrs);
        mController = OLLController.getController(getContext());
        if (mController != null)
        {
            mIntegrationConfigData = mController.getAcademicAccountManager().getIntegrationConfigDataForExtraDataType(1);
            if (mIntegrationConfigData != null && mIntegrationConfigData.url != null)
            {
                // The request starts while the view is being constructed. getOrderedData later
                // waits on this future off the UI thread, so an earlier start brings its row sooner.
                this.mFutureCollegeScheduler = MWAPIEnrollment.callCollegeSchedulerUrl(mIntegrationConfigData.url);
            }
        }
    }
    
    /**
     * Returns the optional rows in the order swap, planner, shopping cart, or an empty list when
     * there is no config. As a side effect it starts the task that later inserts the scheduler
     * row.
     */
    @NonNull
    private List<DataContainer> getOrderedData(@Nullable final IntegrationConfigData configData)
    {
        if (configData == null)
        {
            return new ArrayList<>();
        }
        else
        {
            // The rows are added in an instance initializer, so the order of the if blocks below
            // is the order of the rows.
            return new ArrayList<DataContainer>()
            {
                {
                    if (configData.enableSwap)
                    {
                        this.add(new DataContainer()
                        {
                            {
                                this.text = mController.getMainActivity().getString(R.string.swap_class_enrollment);
                                this.id = R.id.popup_list_item_id;
                            }
                        });
                    }
                    
                    // This is only called from onFinishInflate, which runs on the UI thread and
                    // sets mModels in the same pass. onPostExecute is posted to the UI thread, so
                    // it always runs after mModels exists.
                    if (EnrollmentActionsDrawer.this.mFutureCollegeScheduler != null)
                    {
                        // The scheduler request is awaited off the UI thread. Once it has come, its
                        // row is put in before the planner and shopping cart rows.
                        new AsyncTask<Void, Void, String>()
                        {
                            @Override
                            protected String doInBackground(final Void... params)
                            {
                                try
                                {
                                    // Blocks the worker thread until the request completes. Any
                                    // failure yields null, and then no scheduler row is added.
                                    return EnrollmentActionsDrawer.this.mFutureCollegeScheduler.get();
                                }
                                catch (final Exception e)
                                {
                                    e.printStackTrace();
                                    return null;
                                }
                            }
                            
                            @Override
                            protected void onPostExecute(final String url)
                            {
                                if (url != null)
                                {
                                    final List<EnrollmentActionModel> models = EnrollmentActionsDrawer.this.mModels;
                                    // The index counts back past the trailing planner and cart
                                    // rows. Example: models [drop, swap, planner, cart] has size
                                    // 4, and with both flags set the index is 4-1-1=2, giving
                                    // [drop, swap, scheduler, planner, cart].
                                    models.add(models.size() - (configData.enablePlanner ? 1 : 0) - (configData.shoppingCart ? 1 : 0),
                                            new EnrollmentActionModel(mController.getMainActivity().getString(R.string.enrollment_college_scheduler), R.id.enrollment_cscheduler_container_id));
                                    ((OLLArrayAdapter<?>) ((OLLAListView) EnrollmentActionsDrawer.this.findViewById(R.id.action_list)).getAdapter()).notifyDataSetChanged();
                                }
                            }
                        }.executeOnExecutor(ThreadPool.getExecutor());
                    }
                    
                    if (configData.enablePlanner)
                    {
                        this.add(new DataContainer()
                        {
                            {
                                this.text = mController.getMainActivity().getString(R.string.enrollment_planner_title);
                                this.id = R.id.enrollment_planner_container_id;
                            }
                            
                        });
                    }
                    
                    if (configData.shoppingCart)
                    {
                        this.add(new DataContainer()
                        {
                            {
                                // Unlike the other rows, this label is a literal and not a string
                                // resource.
                                this.text = "Shopping Cart";
                                this.id = R.id.enrollment_shoppingcart_container_id;
                            }
                        });
                    }
                    
                }
            };
        }
    }
    
    
    void hide()
    {
        this.dismiss();
    }
    
    /**
     * True only while the visibility is exactly VISIBLE. Both INVISIBLE and GONE count as hidden.
     */
    boolean isShowing()
    {
        return this.getVisibility() == View.VISIBLE;
    }
    
    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        
        // Without config the drawer stays an empty shell. Touches are still consumed by
        // onTouchEvent.
        if (this.mIntegrationConfigData == null)
        {
            return;
        }
        
        final LayoutInflater inflater = (LayoutInflater) this.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
        {
            return;
        }
        
        
        final View view = findViewById(R.id.action_cancel);
        // Clearing the id means the delegate receives a view with NO_ID for cancel, which tells it
        // apart from the action rows that carry real ids.
        view.setId(View.NO_ID);
        view.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
                EnrollmentActionsDrawer.this.delegate.onClick(v);
                EnrollmentActionsDrawer.this.dismiss();
            }
            
        });
        
        final EnrollmentActionsInteractor interactor = new EnrollmentActionsInteractor(this.mController.getMainActivity(), this.getOrderedData(this.mIntegrationConfigData));
        // mModels and the adapter share this same list, so the later scheduler insert shows up
        // through getCount once the adapter is notified.
        final List<EnrollmentActionModel> models = this.mModels = interactor.dataSource();
        final OLLAListView actionsList = (OLLAListView) this.findViewById(R.id.action_list);
        actionsList.setAdapter(new OLLArrayAdapter<EnrollmentActionModel>(this.mController.getMainActivity(), android.R.layout.simple_list_item_1)
        {
            @Override
            public int getCount()
            {
                return models.size();
            }
            
            @Override
            public EnrollmentActionModel getItem(final int position)
            {
                return models.get(position);
            }
            
            @NonNull
            @Override
            public View ollGetView(final int position, final View convertView, final ViewGroup parent)
            {
                final EnrollmentActionModel model = models.get(position);
                // A fresh view is inflated for each position and convertView is ignored. This
                // keeps the id and tag assignment below correct for each row.
                final TextView view = (TextView) inflater.inflate(R.layout.component_enrollment_action_item, actionsList, false);
                view.setText(model.text);
                // The delegate tells actions apart by v.getId(), which is the model id set here.
                view.setId(model.id);
                
                // Only the swap row also carries its label as the view tag.
                if (model.id == R.id.popup_list_item_id)
                {
                    view.setTag(model.text);
                }
                
                view.setOnClickListener(new OnClickListener()
                {
                    @Override
                    public void onClick(final View v)
                    {
                        EnrollmentActionsDrawer.this.delegate.onClick(v);
                        EnrollmentActionsDrawer.this.dismiss();
                    }
                    
                });
                return view;
            }
        });
        this.setOnTouchListener(this.outsideTouch);
    }
    
    /**
     * Consumes every touch on the drawer so it never reaches views underneath. The outside-touch
     * listener has already had its turn by then.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event)
    {
        return true;
    }
    
    
    void setDelegate(final OnClickListener delegate)
    {
        this.delegate = delegate;
    }
    
    void show()
    {
        AndroidUtils.setViewVisibleWithPopFromBottomAnimation(this, VISIBLE, null);
    }
    
    /**
     * An immutable label and view-id pair for one row of the action list.
     */
    private static class EnrollmentActionModel
    {
        
        
        @NonNull
        final String text;
        final int id;
        
        EnrollmentActionModel(@NonNull final String text, final int id)
        {
            this.text = text;
            this.id = id;
        }
    }
    
    
    /**
     * Builds the final row list by putting the fixed drop-class row ahead of the ordered optional
     * rows.
     */
    private static class EnrollmentActionsInteractor
    {
        
        private final Context mContext;
        private final List<DataContainer> mOrder;
        
        EnrollmentActionsInteractor(@NonNull final Context context, @NonNull final List<DataContainer> order)
        {
            this.mContext = context;
            this.mOrder = order;
        }
        
        List<EnrollmentActionModel> dataSource()
        {
            // The capacity is only a hint. The list grows past 3 when the config enables more rows
            // or the scheduler row is inserted.
            final List<EnrollmentActionModel> models = new ArrayList<>(3);
            // The drop row is always present and always first, whatever the config says.
            models.add(new EnrollmentActionModel(this.mContext.getString(R.string.drop_class_enrollment), R.id.enrollment_drop_container_id));
            
            for (final DataContainer order : this.mOrder)
            {
                models.add(new EnrollmentActionModel(order.text, order.id));
            }
            
            return models;
        }
    }
    
    /**
     * A mutable text and id pair, filled in the initializer blocks of getOrderedData.
     */
    static class DataContainer
    {
        
        String text;
        int id;
    }
    
}
