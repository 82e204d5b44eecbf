/*
 * Shows a student's classes for a chosen term in a pull-to-refresh list with a term spinner and an
 * empty-state panel. Its header and action buttons lead to search, planner, college scheduler,
 * drop, shopping cart and swap pages. Loading runs in two stages through the shared
 * enrollmentData. First pullTerms fills termAdapter; then termsTaskComnplete picks a term and
 * calls fetchData, which either pulls that term's enrollments or hands off to handleAppointment.
 * Each pull reports through IAsyncCallback: onBegin and onComplete drive the progress dialog, the
 * list adapter and the empty panel. refreshingMode keeps the modal dialog away during refreshes,
 * and kill resets the shared enrollment data and middleware credentials.
 */
package com.dravizo.view.page.enrollment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.middlewareapi.MWAPIBridge;
import com.jalladex.middlewareapi.MWAPICredentials;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.middlewareapi.resource.subresource.Appointment;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.SessionManager;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Future;

public class EnrollmentSubPage extends AbstractEnrollmentSubPage
                             implements View.OnClickListener, AdapterView.OnItemSelectedListener
{

    /**
     * Standard list empty view; every path in this class only hides it, and empty states show
     * through courseDetailEmptyLayout instead.
     */
    private TextView mEmptyTextView;
    /**
     * Text inside the empty panel; it receives the "no classes", "no term" or appointment-date
     * message, depending on which path found nothing to list.
     */
    private TextView empty_section_details_id;

    private PullToRefreshListViewContainer mPullToRefreshContainer;

    private SpinnerWithTextViewAttributes mTermSpinner;
    /**
     * False until the spinner's first onItemSelected call; that first event only flips the flag,
     * so it does not start a refresh alongside the term load begun in initComponentsImpl.
     */
    private boolean spinneractive;

    private OLLUIBlockArrayAdapter mClassesListAdapter;

    /**
     * True while a load started by refresh() is running; the begin callbacks then skip the modal
     * dialog, and every completion path sets it back to false.
     */
    private boolean refreshingMode;

    private LinearLayout courseDetailEmptyLayout;

    /**
     * Started in initComponentsImpl and read only through getCollegeSchedulerUrl, which never
     * waits on it.
     */
    private Future<String> mFutureCollegeSchedulerUrl;

    private EnrollmentActionsDrawer actionsView;

    /**
     * Created lazily by the begin callbacks and reused while it exists; completion paths dismiss
     * it and set it to null, so the next load builds a fresh one.
     */
    private Dialog mEnrollmentProgressDialog;

    public EnrollmentSubPage(MainView view)
    {
        super(view, new EnrollmentSubPageParams());

        // in place before the layout's actions drawer asks the middleware (as it is inflated)
        final User currentUser = this.controller.getSessionManager().getCurrentUser();
        final Session currentSession = this.controller.getSessionManager().getCurrentSession();
        // When either user or session is missing the credentials are left as they are;
        // initComponentsImpl then closes the page before any load.
        if (currentUser != null && currentSession != null)
        {
            // Init SchedulerSession with the current user's credentials
            MWAPICredentials schedulerSession = MWAPICredentials.getInstance();
            schedulerSession.setUser(currentUser.email);
            schedulerSession.setSessionId(currentSession.id);
        }
    }

    /**
     * Opens the drop list for the selected term, only if it has cached enrollments; otherwise the
     * tap does nothing. The banner reads the drop title, " - " and the term description, or just
     * the title and " - " when no term is selected.
     */
    private void Drop()
    {
        Terms selectedItem = (Terms) mTermSpinner.getSelectedItem();

        Collection<EnrollmentClass> enrollments = enrollmentData.getEnrollments(selectedItem);

        if(!enrollments.isEmpty())
        {
            Intent intent = new Intent();
            intent.putExtra("com.readyeducation.class.enroll", "D");
            intent.putExtra("com.readyeducation.banner_title", getString(R.string.drop_enrollment_title) + " - " + (selectedItem == null ? "" : selectedItem.TermDescr));

            this.openPage(new EnrollmentClassesSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
        }
    }

    /**
     * Runs from each enrollment pull's onComplete. It ends the refresh spinner, the progress flag
     * and the dialog, then fills the list. A null list and an empty list both lead to the empty
     * panel.
     */
    private void enrollentListTaskComplete(@Nullable List<EnrollmentClass> enrollmentList)
    {
        mPullToRefreshContainer.onRefreshComplete();

        enrollmentDialogs.progress(false);

        if (mEnrollmentProgressDialog != null && mEnrollmentProgressDialog.isShowing()) {
            this.mEnrollmentProgressDialog.dismiss();
        }

        this.mEnrollmentProgressDialog = null;
        refreshingMode = false;

        if (enrollmentList != null && !enrollmentList.isEmpty()) {
           final MainActivity activity = this.controller.getMainActivity();
           // Rows get no dynamic fields when the config data is absent.
           final List<DynamicFields> dynamicFields = enrollmentData.configData != null ? enrollmentData.configData.DefaultList : null;
           // Read once, so every row's click handler uses the term selected when the list loaded,
           // not the one selected at tap time.
           final Terms term = (Terms) mTermSpinner.getSelectedItem();

           mClassesListAdapter.clear();

           for(final EnrollmentClass enrollment : enrollmentList) {
               UIBEnrollmentClassListItem.Params params = new UIBEnrollmentClassListItem.Params(activity).setEnrollment(enrollment).setDynamicFields(dynamicFields).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

                   @Override
                   public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                       // The tapped class goes into the shared enrollmentData, where the detail
                       // page can read it.
                       enrollmentData.selectedClass = enrollment;

                       Intent intent = new Intent();
                       intent.putExtra("com.readyeducation.class.enroll", "D");
                       EnrollmentClass enrollmentClass = getRelatedEnrollmentClass(term, enrollmentData.selectedClass);
                       // The class object is passed as a string extra only when a related class is
                       // found; otherwise the detail page opens with just the "D" mode.
                       if(enrollmentClass != null)
                       {
                           intent.putExtra("com.readyeducation.class.object", enrollmentClass.toString());
                       }
                       openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
                   }
               });
               mClassesListAdapter.add(params);
           }

           mClassesListAdapter.notifyDataSetChanged();

            // Pull-to-refresh starts disabled and is switched on only here, after a non-empty list
            // has loaded; the empty branch leaves it as it was.
            mPullToRefreshContainer.setPullToRefreshMotionEnabled(true);
        } else {
            mEmptyTextView.setVisibility(View.GONE);
            if (empty_section_details_id != null) {

                String translation = getString(R.string.msg_no_enrollment_term);

                Terms currentTerm = (Terms) mTermSpinner.getSelectedItem();

                // With a term "Spring" selected the panel reads the no-classes text, a space and
                // "Spring"; with no term it uses the no-term text in place of the description.
                String message = currentTerm != null ? currentTerm.TermDescr : translation;
                translation = getString(R.string.msg_no_enrollment_classes) + " " + message;

                empty_section_details_id.setText(translation);
            }
            courseDetailEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs from each enrollment pull's onBegin. It clears the old rows and both empty views before
     * the new ones arrive. The modal dialog appears only outside a refresh, and an existing dialog
     * is reused instead of stacked.
     */
    private void enrollmenListTaskBegin() {
        mEmptyTextView.setVisibility(View.GONE);
        courseDetailEmptyLayout.setVisibility(View.GONE);
        enrollmentDialogs.progress(true);
        mClassesListAdapter.clear();
        mClassesListAdapter.notifyDataSetChanged();

        if(!refreshingMode && (mEnrollmentProgressDialog == null || !mEnrollmentProgressDialog.isShowing())) {
            if(mEnrollmentProgressDialog == null) {
                mEnrollmentProgressDialog = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), getString(R.string.loading));
            }
            if(!mEnrollmentProgressDialog.isShowing()) {
                mEnrollmentProgressDialog.show();
            }
        }
    }

    /**
     * Loads classes for the spinner's term after the terms arrive. A term with an appointment goes
     * through handleAppointment; any other term is pulled at once. With no term it ends the
     * loading state and shows the no-term message.
     */
    private void fetchData()
    {
        Terms selectedItem = (Terms) mTermSpinner.getSelectedItem();

        if (selectedItem != null)
        {
            String term = selectedItem.TermNo;
            Appointment appointment = selectedItem.appointment;

            if(appointment != null)
            {
                this.handleAppointment(term, appointment);
            }
            else
            {
                enrollmentData.pullEnrollments(term, new IAsyncCallback<List<EnrollmentClass>>()
                {

                    @Override
                    public void onBegin() {
                        enrollmenListTaskBegin();
                    }

                    @Override
                    public void onComplete(List<EnrollmentClass> enrollmentList) {
                        enrollentListTaskComplete(enrollmentList);
                    }
                });
            }
        }
        else
        {
            if (mEnrollmentProgressDialog != null && mEnrollmentProgressDialog.isShowing()) {
                this.mEnrollmentProgressDialog.dismiss();
            }

            this.mEnrollmentProgressDialog = null;
            refreshingMode = false;

            mEmptyTextView.setVisibility(View.GONE);

            if (empty_section_details_id != null)
            {
                String translation = getString(R.string.msg_no_enrollment_term);
                // On this path the message is always the no-term text, so the panel reads the
                // no-classes text followed by the no-term text.
                String message = translation;
                translation = getString(R.string.msg_no_enrollment_classes) + " " + message;
                empty_section_details_id.setText(translation);
            }
            courseDetailEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the result of the URL fetch started in initComponentsImpl without blocking. Returns
     * null if the fetch was never started, is still running, or it failed.
     */
    @Nullable
    private String getCollegeSchedulerUrl() {
        // isDone is also true after a failure or cancellation; get then throws, and the catch
        // below turns that into null.
        if(mFutureCollegeSchedulerUrl == null || !mFutureCollegeSchedulerUrl.isDone()) {
            return null;
        }
        try {
            return mFutureCollegeSchedulerUrl.get();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the index of the first term whose begin and end dates strictly bracket the current
     * time, or -1 when none does. Dates are compared with System.currentTimeMillis, so they are
     * read as epoch milliseconds. Example: a term from 1000 to 5000 matches at now = 3000 but not
     * at now = 1000.
     */
    private int getCurrentTermPosition()
    {
        int termCount = enrollmentData.termAdapter.getCount();
        int current = -1;

        long now = System.currentTimeMillis();

        for(int i = 0; i < termCount; i ++)
        {
            Terms term = enrollmentData.termAdapter.getItem(i);

            if(term != null)
            {
                if((term.TermBeginDate < now) && (term.TermEndDate > now))
                {
                    current = i;
                    break;
                }
            }
        }

        return current;
    }

    /**
     * Enrollments load only once the appointment time has passed. Before that, the appointment
     * date and time are shown in the empty section.
     */
    private void handleAppointment(@NonNull String term, @NonNull Appointment appointment)
    {
        long startTime = appointment.start;

        // Strictly after the start: at exactly the start time the date message is still shown.
        if(System.currentTimeMillis() > startTime)
        {
            enrollmentData.pullEnrollments(term, new IAsyncCallback<List<EnrollmentClass>>()
            {

                @Override
                public void onBegin() {
                    enrollmenListTaskBegin();
                }

                @Override
                public void onComplete(List<EnrollmentClass> enrollmentList) {
                    enrollentListTaskComplete(enrollmentList);
                }
            });
        }
        else
        {
            // The date pattern is fixed as month/day/year; the default locale affects only the
            // symbols, such as the AM/PM marker.
            SimpleDateFormat format = new SimpleDateFormat( "MM/dd/yyyy", Locale.getDefault());

            String message_date = format.format(new Date(startTime));

            boolean is24hours = RETimeFormatter.is24HourFormat(parentContext);

            // The 12-hour pattern is set first and replaced when the device uses 24-hour time. For
            // example, a start at 14:05 prints "02:05 PM" or "14:05".
            format.applyPattern("hh:mm a");

            if(is24hours)
            {
                format.applyPattern("HH:mm");
            }

            String message_time = format.format(new Date(startTime));

            // The resource string takes the formatted date and time as its two arguments.
            String message = this.controller.getMainActivity().getString(R.string.msg_enrollment_date, message_date, message_time);

            // The date shows in the empty section in place of the classes of the term shown before
            mClassesListAdapter.clear();
            mClassesListAdapter.notifyDataSetChanged();
            empty_section_details_id.setText(message);
            courseDetailEmptyLayout.setVisibility(View.VISIBLE);

            if(mEnrollmentProgressDialog != null && mEnrollmentProgressDialog.isShowing())
            {
                mEnrollmentProgressDialog.dismiss();
            }

            // No pull runs on this path, so the dialog is dismissed and cleared and a refresh ends here.
            mEnrollmentProgressDialog = null;
            mPullToRefreshContainer.onRefreshComplete();
            refreshingMode = false;
        }
    }

    /**
     * A forced refresh, from the pull gesture, drops the cached enrollments first. A non-forced
     * one, from term changes and viewDisplayed, reuses them. With no cached terms the terms are
     * reloaded, and termsTaskComnplete then fetches enrollments. Otherwise the selected term is
     * loaded directly. With terms cached but no selection, no load starts.
     */
    private void refresh(boolean isForceRefresh)
    {
        if(isForceRefresh)
        {
            enrollmentData.resetEnrollments();
        }

        refreshingMode = true;

        // Re-enabled because termsTaskComnplete disables the spinner when no terms arrive.
        mTermSpinner.setEnabled(true);

        // Hidden before the load so an earlier empty message does not show beside fresh rows.
        courseDetailEmptyLayout.setVisibility(View.GONE);

        Collection<Terms> terms = enrollmentData.getTerms();

        if(terms.isEmpty())
        {
            enrollmentData.pullTerms(new IAsyncCallback<List<Terms>>()
            {

                @Override
                public void onBegin() {
                    termsTaskBegin();
                }

                @Override
                public void onComplete(List<Terms> termList) {
                    termsTaskComnplete(termList);
                }
            });
        }
        else
        {
            Terms selectedItem = (Terms) mTermSpinner.getSelectedItem();

            if (selectedItem != null)
            {
                String termID = selectedItem.TermNo;
                Appointment appointment = selectedItem.appointment;

                if(appointment != null)
                {
                    this.handleAppointment(termID, appointment);
                }
                else
                {
                    enrollmentData.pullEnrollments(termID, new IAsyncCallback<List<EnrollmentClass>>() {

                        @Override
                        public void onBegin() {
                            enrollmenListTaskBegin();
                        }

                        @Override
                        public void onComplete(List<EnrollmentClass> enrollmentList) {
                            enrollentListTaskComplete(enrollmentList);
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs from each term pull's onBegin. The dialog rules match enrollmenListTaskBegin.
     */
    private void termsTaskBegin()
    {
        mEmptyTextView.setVisibility(View.GONE);
        enrollmentDialogs.progress(true);

        if(!refreshingMode && (mEnrollmentProgressDialog == null || !mEnrollmentProgressDialog.isShowing()))
        {
            if(mEnrollmentProgressDialog == null)
            {
                mEnrollmentProgressDialog = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), getString(R.string.loading));
            }
            if(!mEnrollmentProgressDialog.isShowing())
            {
                mEnrollmentProgressDialog.show();
            }
        }

        // Cleared so the incoming list replaces the old terms instead of adding to them.
        enrollmentData.termAdapter.clear();
    }

    /**
     * Fills the spinner, selects the current term or else the first one, and records it as
     * selectedTerm. It then calls fetchData so enrollments load without waiting for a spinner
     * event. A null or empty list disables the spinner and shows the no-term message.
     */
    private void termsTaskComnplete(@Nullable List<Terms> termList)
    {
        enrollmentDialogs.progress(false);

        if(mEnrollmentProgressDialog != null && mEnrollmentProgressDialog.isShowing())
        {
            this.mEnrollmentProgressDialog.dismiss();
        }

        this.mEnrollmentProgressDialog = null;
        refreshingMode = false;

        if(termList != null && !termList.isEmpty())
        {
            enrollmentData.termAdapter.addAll(termList);

            int currentTermPosition = this.getCurrentTermPosition();

            // With terms [past, current, future] the spinner lands on index 1; if no term brackets
            // now it falls back to index 0.
            if(currentTermPosition >= 0)
            {
                mTermSpinner.setSelection(currentTermPosition);
            }
            else
            {
                mTermSpinner.setSelection(0);
            }

            // Stored in the shared data so viewDisplayed can later tell whether another page
            // changed the term.
            enrollmentData.selectedTerm = (Terms) mTermSpinner.getSelectedItem();

            fetchData();
        }
        else
        {
            mTermSpinner.setEnabled(false);
            mEmptyTextView.setVisibility(View.GONE);

            if(empty_section_details_id != null)
            {
                empty_section_details_id.setText(getString(R.string.enrollment_no_term_msg));
            }

            courseDetailEmptyLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ENROLLMENT_HOME;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_enrollment_home_d;
    }

    /**
     * Order matters here. The shared enrollment data is set up first, then the session and server
     * URL are checked, and either failure closes the page before any view is wired. Next come the
     * scheduler URL fetch and the views, and last the first term load.
     */
    @Override
    protected void initComponentsImpl(View currentView) {
        super.initComponentsImpl(currentView);

        // This runs before enrollmentData.url is checked below.
        EnrollmentData.initInstance(this.controller.getAcademicAccountManager().getIntegrationConfigDataForExtraDataType(1));

        // validate session
        final SessionManager sessionManager = this.controller.getSessionManager();
        final User currentUser = sessionManager.getCurrentUser();
        final Session currentSession = sessionManager.getCurrentSession();

        if((currentUser == null || currentSession == null)) {
            this.closeSubPage();
            return;
        }

        if(enrollmentData.url == null){
            // A missing server URL shows a short error toast before the page closes.
            AndroidUtils.showShortToastMessage(this.controller.getMainActivity(), R.string.integration_error_message_server);
            this.closeSubPage();
            return;
        }
        // This call will start fetching the college scheduler url
        this.mFutureCollegeSchedulerUrl = MWAPIEnrollment.callCollegeSchedulerUrl(enrollmentData.url);

        this.doStandardHeader(getTitleString(), this);

        this.mEmptyTextView = (TextView) findViewById(android.R.id.empty);
        mEmptyTextView.setVisibility(View.GONE);

        this.mTermSpinner = (SpinnerWithTextViewAttributes) findViewById(R.id.enrollment_spinner_id);
        mTermSpinner.setPrompt(getString(R.string.select_enrollment_term));
        mTermSpinner.setSelectorDrawable(R.drawable.spinner_holo_light);
        mTermSpinner.setAdapter(enrollmentData.termAdapter);
        mTermSpinner.setOnItemSelectedListener(this);

        this.courseDetailEmptyLayout = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
        this.courseDetailEmptyLayout.setVisibility(View.GONE);

        this.empty_section_details_id = (TextView) findViewById(R.id.empty_section_details_id);
        empty_section_details_id.setOnClickListener(null);

        mClassesListAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class);

        mPullToRefreshContainer = (PullToRefreshListViewContainer) findViewById(R.id.enrollment_list);
        mPullToRefreshContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                refresh(true);
            }
        });
        // Disabled until a non-empty class list has loaded.
        mPullToRefreshContainer.setPullToRefreshMotionEnabled(false);
        mPullToRefreshContainer.setAdapter(mClassesListAdapter);
        OLLAListView classesListView = mPullToRefreshContainer.getListView();
        classesListView.setDivider(null);
        classesListView.setDividerHeight(0);

        View searchButton = findViewById(R.id.enrollment_search_fab_button);
        View imageView = searchButton.findViewById(R.id.enrollment_search_fab_button_icon);
        // SRC_ATOP tints only the drawn pixels, so the icon keeps its shape in the branding color.
        DrawableCompat.setTintMode(imageView.getBackground(), PorterDuff.Mode.SRC_ATOP);
        DrawableCompat.setTint(imageView.getBackground(), AppBranding.getBrandingColorForUIControl(parentContext));

        // The id is replaced so onClick routes this button through the
        // enrollment_search_container_id branch.
        searchButton.setId(R.id.enrollment_search_container_id);
        searchButton.setOnClickListener(this);

        actionsView = (EnrollmentActionsDrawer) findViewById(R.id.actionsView);
        actionsView.setDelegate(this);

        // The drawer opens from this header button, and back closes it again in
        // interceptBackButtonAction.
        View actionsButton = findViewById(R.id.actions_icon_button);
        actionsButton.setVisibility(View.VISIBLE);
        actionsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionsView.show();
            }
        });

        // Reset here so the first selection event after the adapter is set is ignored again.
        spinneractive = false;

        // Clears any progress state left in the shared dialogs before the first load starts.
        enrollmentDialogs.resetProgress();

        enrollmentData.pullTerms(new IAsyncCallback<List<Terms>>()
        {

            @Override
            public void onBegin() {
                termsTaskBegin();
            }

            @Override
            public void onComplete(List<Terms> termList) {
                termsTaskComnplete(termList);
            }
        });

    }

    @Override
    public boolean interceptBackButtonAction() {
        // Back closes an open actions drawer first and is consumed; only otherwise does the page
        // handle it.
        if(actionsView.isShowing()) {
            actionsView.hide();
            return true;
        }
        return super.interceptBackButtonAction();
    }

    /**
     * Dismisses a showing dialog, then resets the shared enrollment data and clears the middleware
     * credentials and bridge set up in the constructor.
     */
    @Override
    public synchronized void kill() {
        if(this.mEnrollmentProgressDialog != null && this.mEnrollmentProgressDialog.isShowing())
        {
            this.mEnrollmentProgressDialog.dismiss();
        }

        enrollmentData.reset();

        MWAPICredentials.getInstance().clear();

        MWAPIBridge.clear();

        super.kill();
    }

    @Override
    public void onClick(View view) {

        // Every button on this page routes through this method by view id.
        int id = view.getId();

        if(id == R.id.action_header_navigation_id)
        {
            this.closeSubPage();
        }
        else if(id == R.id.enrollment_search_container_id)
        {
            Intent intent = new Intent();
            intent.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_search_title));

            openPage(new EnrollmentSearchSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
        }
        else if(id == R.id.enrollment_planner_container_id)
        {
            Intent intent = new Intent();
            Terms selectedItem = (Terms) mTermSpinner.getSelectedItem();
            // The tap is ignored if no term is selected.
            if(selectedItem == null) {
                return;
            }
            intent.putExtra("com.readyeducation.class.acadCareer", selectedItem.AcadCareer);

            openPage(new EnrollmentPlannerSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
        }
        else if(id == R.id.enrollment_cscheduler_container_id)
        {
            // If the URL fetch has not completed or the URL is null, the tap is ignored.
            if(getCollegeSchedulerUrl() == null) {
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_college_scheduler));
            intent.putExtra("com.readyeducation.web_url", getCollegeSchedulerUrl());

            openPage(new CollegeSchedulerSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
        }
        else if(id == R.id.enrollment_drop_container_id)
        {
            Drop();
        }
        else if(id == R.id.enrollment_shoppingcart_container_id)
        {
            // Ignored while a load is in progress.
            if(enrollmentDialogs.isInProgress())
            {
                return;
            }

            Intent intent = new Intent();
            intent.putExtra("com.readyeducation.class.enroll", "SC");
            intent.putExtra("com.readyeducation.banner_title", getString(R.string.shopping_car_enrollment_title));

            openPage(new EnrollmentClassesSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
        }
        else if(id == R.id.popup_list_item_id)
        {
            if(actionsView.isShowing())
            {
                actionsView.hide();
            }

            // Drawer items are told apart by comparing the tag with the translated action strings;
            // a tag matching neither does nothing beyond closing the drawer.
            String tag = (String) view.getTag();

            if(getString(R.string.drop_class_enrollment).equals(tag))
            {
                Drop();
            }
            else if(getString(R.string.swap_class_enrollment).equals(tag))
            {
                Intent intent = new Intent();
                intent.putExtra("com.readyeducation.class.enroll", "S");
                intent.putExtra("com.readyeducation.banner_title", getString(R.string.swap_enrollment_title));

                openPage(new SwapClassesSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        // Only selections after the first one reload; a null term is ignored, but the flag is
        // still set.
        if(spinneractive)
        {
            Terms term = (Terms) parent.getItemAtPosition(position);

            if(term != null)
            {
                enrollmentData.selectedTerm = term;
                this.refresh(false);
            }
        }

        spinneractive = true;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        /**Stub**/
    }

    /**
     * Runs when the page comes back into view. If another page changed the shared selectedTerm,
     * the spinner is moved to it. Otherwise the page reloads only when
     * isEnrollmentsUIRefreshRequired is set, clearing that flag first. Both ways end in a
     * non-forced refresh, so cached enrollments are reused.
     */
    @Override
    public void viewDisplayed() {
        super.viewDisplayed();

        Terms selectedItem = (Terms) mTermSpinner.getSelectedItem();

        if(selectedItem != null && !selectedItem.equals(enrollmentData.selectedTerm))
        {
            mTermSpinner.setSelection(enrollmentData.termAdapter.getPosition(enrollmentData.selectedTerm));
        }
        else
        {
            if(!enrollmentData.isEnrollmentsUIRefreshRequired)
            {
                return;
            }

            enrollmentData.isEnrollmentsUIRefreshRequired = false;
        }

        this.refresh(false);
    }
}
