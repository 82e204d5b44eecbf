/*
 * Runs the enrollment home screen: a term spinner, a pull-to-refresh list of the selected term's
 * classes, a search button and an actions drawer that opens other enrollment pages. The
 * constructor stores middleware credentials, then setupViews wires the views, starts the scheduler
 * URL request and asks sharedState for terms. onTermsLoaded picks a term, and
 * loadClassesForSelectedTerm either shows the appointment's opening date or pulls enrollments
 * through sharedState, whose onBegin and onComplete callbacks drive showLoading and
 * showEnrollmentClasses. sharedState is shared with the pages opened from here, and kill resets it
 * and clears the middleware credentials.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.listeners.ActionItemSelectedListener;
import com.dravizo.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.UserController;
import com.dravizo.view.page.enrollment.EnrollmentData;
import com.dravizo.view.page.enrollment.IAsyncCallback;
import com.jalladex.middlewareapi.MWAPIBridge;
import com.jalladex.middlewareapi.MWAPICredentials;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.resource.AbstractMWResource;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.middlewareapi.resource.subresource.Appointment;
import com.dravizo.studentlifemobileapi.resource.Session;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.List;
import java.util.concurrent.Future;

import app.core.ui.theme.ThemeUtils;

public class EnrollmentHomePage extends EnrollmentSubPage
{
  private PullToRefreshListViewContainer classListContainer;
  private TextView emptyText;
  private LinearLayout emptySection;
  /**
   * Built lazily by showLoading and set back to null after every dismissal, so the next load
   * creates a new dialog.
   */
  private Dialog loadingDialog;
  private EnrollmentActionsDrawer actionsDrawer;
  private View actionsButton;
  private SpinnerWithTextViewAttributes termSpinner;
  private UIBListAdapter itemAdapter;
  /**
   * Set once in setupViews and read only through getCollegeSchedulerUrl, which never waits on it.
   */
  private Future<String> collegeSchedulerUrlFuture;
  
  
  public EnrollmentHomePage(MainViewManager viewManager)
  {
    super(viewManager, new PageArgs());
    
    // in place before the layout's actions drawer asks the middleware (as it is inflated)
    {
      // Get credential if it is possible
      final UserController serviceHelper = controller.getSessionManager();
      final User currentUser = serviceHelper.getCurrentUser();
      final Session currentSession = serviceHelper.getCurrentSession();
      // Credentials are written only when both a user and a session exist; otherwise the
      // MWAPICredentials singleton keeps whatever it already held.
      if (currentUser != null && currentSession != null)
      {
        MWAPICredentials mwapiCredentials = MWAPICredentials.getInstance();
        mwapiCredentials.setUser(currentUser.email);
        mwapiCredentials.setSessionId(currentSession.id);
      }
    }
  }
  
  @Override
  @NonNull
  public OLLAAppContext getAnalyticsCurrentContext()
  {
    return OLLAAppContext.ENROLLMENT_HOME;
  }
  
  @Override
  protected int getLayoutID()
  {
    return R.layout.subpage_enrollment_home;
  }
  
  /**
   * The single completion point for both pullEnrollments paths: it ends the refresh spinner, the
   * progress state and the dialog before rendering. A non-empty list rebuilds every row. A null or
   * empty list shows the empty section instead.
   */
  private void showEnrollmentClasses(@Nullable List<EnrollmentClass> enrollments)
  {
    classListContainer.stopRefreshing();
    progress.setLoading(false);
    if (loadingDialog != null && loadingDialog.isShowing())
      loadingDialog.dismiss();
    
    loadingDialog = null;
    
    // Drop and swap are added here for every result; the empty branch below removes them again
    // through updateActionsVisibility.
    showActions();
    
    if (enrollments != null && !enrollments.isEmpty())
    {
      MainActivity activity = controller.getMainActivity();
      List<DynamicFields> dynamicFields = (sharedState.configData != null) ? sharedState.configData.DefaultList : null;
      // Read once per rebuild, so each row's click handler uses the term selected when the list
      // was drawn, not when the row is tapped.
      Terms selectedTerm = (Terms) termSpinner.getSelectedItem();
      
      itemAdapter.clear();
      for (final EnrollmentClass enrollment : enrollments)
      {
        UIBEnrollmentClassListItem.Params params = new UIBEnrollmentClassListItem.Params(activity)
                                                       .setEnrollment(enrollment)
                                                       .setDynamicFields(dynamicFields)
                                                       .setOnClickAction(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                                                         @Override
                                                         public void onClickImpl(View v, @NonNull ClickCallback callback)
                                                         {
                                                           // Must run before findRelatedClassForTerm, which is
                                                           // passed sharedState.selectedClass rather than the
                                                           // loop variable.
                                                           sharedState.selectedClass = enrollment;
                                                           Intent intent = new Intent();
                                                           // The same enroll value that openDropEnrollment
                                                           // passes.
                                                           intent.putExtra("com.readyeducation.class.enroll", "D");
                                                           AbstractMWResource currentClass = findRelatedClassForTerm(selectedTerm, sharedState.selectedClass);
                                                           if (currentClass != null)
                                                           {
                                                             // The class extra is added only when a related class
                                                             // is found, and it travels as the object's toString
                                                             // text.
                                                             intent.putExtra("com.readyeducation.class.object", currentClass.toString());
                                                           }
                                                           
                                                           openPage(new CoreqDetailPage(controller.getMainViewManager(), new PageArgs(intent)));
                                                           callback.complete();
                                                         }
                                                       });
        itemAdapter.add(params);
      }
      itemAdapter.notifyDataSetChanged();
      // Pull-to-refresh is turned on only here, after a non-empty list; setupViews starts with it
      // off and the empty branch leaves it unchanged.
      classListContainer.setPullToRefreshMotionEnabled(true);
    }
    else
    { 
      if (emptyText != null)
      {
        String noData = getLocalizedString(R.string.msg_no_enrollment_term);
        
        Terms selectedTerm = (Terms) termSpinner.getSelectedItem();
        if (selectedTerm != null)
        {
          // Example: with a term selected, the message becomes the no-classes text, a space and
          // TermDescr; with none, the no-term text is appended instead.
          noData = selectedTerm.TermDescr;
        }
        
        String msg = getLocalizedString(R.string.msg_no_enrollment_classes) + ' ' + noData;
        
        emptyText.setText(msg);
      }
      emptySection.setVisibility(View.VISIBLE);
      // Removes drop and swap again; the actions button hides only if the drawer then has no
      // actions left.
      updateActionsVisibility();
    }
  }
  
  /**
   * Used as onBegin of every pullEnrollments call. It hides the empty section, empties the list,
   * and reuses the existing dialog if one is held but not showing.
   */
  private void showLoading()
  {
    emptySection.setVisibility(View.GONE);
    progress.setLoading(true);
    itemAdapter.clear();
    itemAdapter.notifyDataSetChanged();
    
    if (loadingDialog == null || !loadingDialog.isShowing())
    {
      if (loadingDialog == null)
        loadingDialog = createProgressDialog(context, getLocalizedString(R.string.please_wait), getLocalizedString(R.string.loading));
      
      if (!loadingDialog.isShowing())
        loadingDialog.show();
    }
  }
  
  /**
   * A term with an appointment is routed through loadClassesOrShowAppointment; one without pulls
   * its enrollments at once. With no term selected, nothing is requested and the empty section
   * shows the no-term message.
   */
  private void loadClassesForSelectedTerm()
  {
    Terms currentTerm = (Terms) termSpinner.getSelectedItem();
    if (currentTerm != null)
    {
      final String termNo = currentTerm.TermNo;
      Appointment appointment = currentTerm.appointment;
      
      if (appointment != null)
      {
        loadClassesOrShowAppointment(termNo, appointment);
      }
      else
      {
        sharedState.pullEnrollments(termNo, new IAsyncCallback<List<EnrollmentClass>>()
        {
          @Override
          public void onBegin()
          {
            showLoading();
          }
          
          @Override
          public void onComplete(List<EnrollmentClass> result)
          {
            showEnrollmentClasses(result);
          }
          
        });
      }
    }
    else
    {
      if (loadingDialog != null && loadingDialog.isShowing())
        loadingDialog.dismiss();
      
      // Cleared so the next showLoading builds a fresh dialog.
      loadingDialog = null;
      if (emptyText != null)
      {
        String noData = getLocalizedString(R.string.msg_no_enrollment_term);
        
        emptyText.setText(getLocalizedString(R.string.msg_no_enrollment_classes) + ' ' + noData);
      }
      emptySection.setVisibility(View.VISIBLE);
    }
  }

  /**
   * Returns the result of the URL request started in setupViews without blocking. A request not
   * started or still running, or any failure, yields null, and callers treat null as "no scheduler".
   */
  @Nullable
  private String getCollegeSchedulerUrl()
  {
    if (collegeSchedulerUrlFuture == null || !collegeSchedulerUrlFuture.isDone())
      return null;
    
    try
    {
       return collegeSchedulerUrlFuture.get();
    }
    catch(Exception e)
    {
      // Any exception from get, including a failure inside the request itself, is logged and
      // turned into null.
      e.printStackTrace();
      return null;
    }
  }
  
  /**
   * Returns the index of the first term whose begin and end strictly surround the current time in
   * milliseconds, or -1. Example: begin 1000 and end 2000 match at 1500, but not at exactly 2000.
   */
  private int findCurrentTermPosition()
  {
    final int count = sharedState.termAdapter.getCount();
    final long currentTime = System.currentTimeMillis();
    for (int i = 0; i < count; i++)
    {
      Terms term = sharedState.termAdapter.getItem(i);
      if (term != null && term.TermBeginDate < currentTime && term.TermEndDate > currentTime)
        return i;
    }
    return -1;
  }

  /**
   * Before the appointment start, no request is made. The list is cleared and the empty section
   * shows the start date and time formatted by RETimeFormatter. After the start, enrollments are
   * pulled exactly as for a term without an appointment.
   */
  private void loadClassesOrShowAppointment(@NonNull final String termNo, @NonNull Appointment appointment)
  {
    final long beginTime = appointment.start;

    // Strictly greater, so at the exact start millisecond the date message is still shown.
    if (System.currentTimeMillis() > beginTime)
    {
      sharedState.pullEnrollments(termNo, new IAsyncCallback<List<EnrollmentClass>>()
      {
        @Override
        public void onBegin()
        {
          showLoading();
        }

        @Override
        public void onComplete(List<EnrollmentClass> result)
        {
          showEnrollmentClasses(result);
        }

      });
    }
    else
    {
      final String beginDate = RETimeFormatter.dateToString(context, beginTime);
      final String beginHour = RETimeFormatter.timeOfDayToString(context, beginTime);
      itemAdapter.clear();
      itemAdapter.notifyDataSetChanged();
      emptyText.setText(controller.getMainActivity().getString(R.string.msg_enrollment_date, beginDate, beginHour));
      emptySection.setVisibility(View.VISIBLE);
      updateActionsVisibility();

      // No load starts on this path, so a dialog left from an earlier load is closed here.
      if (loadingDialog != null && loadingDialog.isShowing())
        loadingDialog.dismiss();

      loadingDialog = null;
    }
  }
  
  private void updateActionsVisibility()
  {
    actionsDrawer.removeDropAction();
    actionsDrawer.removeSwapAction();
    
    // Only other drawer actions keep the button visible once drop and swap are removed.
    if (actionsDrawer.getActionsCount() == 0)
    {
      actionsButton.setVisibility(View.GONE);
    }
  }
  
  /**
   * Pull-to-refresh passes true, so sharedState.resetEnrollments runs before the reload. Term
   * changes and viewDisplayed pass false and skip it. With no selected term, nothing is loaded.
   */
  private void refreshClasses(boolean forceReload)
  {
    if (forceReload)
      sharedState.resetEnrollments();
     
    emptySection.setVisibility(View.GONE);
    Terms currentTerm = (Terms) termSpinner.getSelectedItem();
    if (currentTerm != null)
      loadClassesForSelectedTerm();
  }
  
  private void showActions()
  {
    actionsDrawer.addDropAction();
    actionsDrawer.addSwapAction();
    actionsButton.setVisibility(View.VISIBLE);
  }
  
  /**
   * onBegin of pullTerms: empties the spinner's shared adapter and enters the loading state until
   * onTermsLoaded.
   */
  private void clearTerms()
  {
    progress.setLoading(true);
    sharedState.termAdapter.clear();
  }
  
  private void onTermsLoaded(@Nullable List<Terms> terms)
  {
    progress.setLoading(false);
    if (loadingDialog != null && loadingDialog.isShowing())
      loadingDialog.dismiss();
    
    loadingDialog = null;
    // A null or empty result leaves the spinner empty and shows the no-term message.
    if (terms != null && !terms.isEmpty())
    {
      sharedState.termAdapter.addAll(terms);
      
      int position = findCurrentTermPosition();
      // Math.max turns -1 into 0. Example: if every term lies in the past or future, the first
      // term is selected.
      termSpinner.setSelection(Math.max(position, 0));
      // Recorded before loading, so the spinner listener, which ignores a term equal to
      // selectedTerm, does not start a second load for this selection.
      sharedState.selectedTerm = (Terms) termSpinner.getSelectedItem();
      loadClassesForSelectedTerm();
    }
    else
    {
      if (emptyText != null)
        emptyText.setText(getLocalizedString(R.string.enrollment_no_term_msg));
      emptySection.setVisibility(View.VISIBLE);
    }
  }
  
  /**
   * Opens the drop page only when sharedState has enrollments for the selected term; otherwise the
   * tap does nothing. The title is the drop title, " - " and TermDescr, or nothing after the dash
   * when no term is selected.
   */
  private void openDropEnrollment()
  {
    Terms term = (Terms) termSpinner.getSelectedItem();
    List<EnrollmentClass> enrollmentsForAppointment = sharedState.getEnrollments(term);
    if (!enrollmentsForAppointment.isEmpty())
    {
      Intent intent = new Intent();
      intent.putExtra("com.readyeducation.class.enroll", "D");
      intent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.drop_enrollment_title) + " - " + (term != null ? term.TermDescr : ""));
      openPage(new EnrollmentClassesPage(controller.getMainViewManager(), new PageArgs(intent)));
    }
  }
  
  @Override
  public synchronized void kill()
  {
    if (loadingDialog != null && loadingDialog.isShowing())
      loadingDialog.dismiss();
    
    // Shared enrollment state and middleware credentials are wiped before super.kill, so a later
    // page starts without this session's data.
    sharedState.reset();
    
    MWAPICredentials.getInstance().clear();
    MWAPIBridge.clear();
    
    super.kill();
  }
  
  @Override
  public boolean interceptBackButtonAction()
  {
    // A back press first closes an open drawer and is consumed; only a closed drawer lets the
    // press reach the superclass.
    if (actionsDrawer.isShowing())
    {
      actionsDrawer.dismiss();
      return true;
    }
    return super.interceptBackButtonAction();
  }
  
  @Override
  protected void setupViews(View rootView)
  {
    super.setupViews(rootView);
    
    EnrollmentData.initInstance(controller.getApiController().getIntegrationConfig(1));
    
    // Started early so the URL is usually ready by the time the scheduler action is used, because
    // a tap before it arrives is ignored.
    collegeSchedulerUrlFuture = MWAPIEnrollment.callCollegeSchedulerUrl(sharedState.url);

    setHeader(getTitleString(), new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        closeSubPage();
        callback.complete();
      }
    });
    
    // Spinner
    termSpinner = (SpinnerWithTextViewAttributes) findViewById(R.id.enrollment_spinner_id);
    termSpinner.setPrompt(getLocalizedString(R.string.select_enrollment_term));
    termSpinner.setSelectorDrawable(R.drawable.spinner_holo_light);
    // The spinner shares sharedState.termAdapter, so terms added in onTermsLoaded appear without
    // setting a new adapter.
    termSpinner.setAdapter(sharedState.termAdapter);
    
    // Hide the empty text view
    emptySection = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
    emptySection.setVisibility(View.GONE);
    
    emptyText = (TextView) findViewById(R.id.empty_section_details_id);
    emptyText.setOnClickListener(null);
    
    // List adapter and data
    itemAdapter = new UIBListAdapter(this.controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class);
    
    classListContainer = (PullToRefreshListViewContainer) findViewById(R.id.enrollment_list);
    classListContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh()
      {
        refreshClasses(true);
      }
    });
    
    // Stays off until showEnrollmentClasses renders a non-empty list.
    classListContainer.setPullToRefreshMotionEnabled(false);
    classListContainer.setAdapter(itemAdapter);
    
    ListView listView = classListContainer.getListView();
    {
      listView.setDivider(null);
      listView.setDividerHeight(0);
    }
    
    // Search container button
    View searchContainerView = findViewById(R.id.enrollment_search_fab_button);
    View btnSearch = searchContainerView.findViewById(R.id.enrollment_search_fab_button_icon);
    DrawableCompat.setTintMode(btnSearch.getBackground(), PorterDuff.Mode.SRC_ATOP);
    DrawableCompat.setTint(btnSearch.getBackground(), ThemeUtils.getMainColor(this.context));
    // The icon was looked up under the container's original id above, so the id is replaced only
    // after that lookup.
    searchContainerView.setId(R.id.enrollment_search_container_id);
    searchContainerView.setOnClickListener(new ActionClickListener(OLLAAppAction.ENROLLMENT_SEARCH_BUTTON) {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        // go to search
        final Intent intent = new Intent();
        intent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_search_title));
        openPage(new EnrollmentSearchPage(controller.getMainViewManager(), new PageArgs(intent)));
        callback.complete();
      }
    });
    
    actionsDrawer = (EnrollmentActionsDrawer) findViewById(R.id.actionsView);
    // Dispatches on the tapped view's id. Each branch that opens a page, or runs
    // openDropEnrollment, sets a matching analytics event for completeWithEvent. Branches that
    // return early skip the callback entirely.
    actionsDrawer.setDelegate(new ActionClickListener(OLLAAppAction.UNDEFINED) {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        OLLAAppAction event = OLLAAppAction.UNDEFINED;
        if (v.getId() == R.id.enrollment_planner_container_id)
        {
          final Intent intent = new Intent();
          Terms currentTerms = (Terms) termSpinner.getSelectedItem();
          // The tap is ignored if no term is selected.
          if (currentTerms == null)
            return;
          // Only the selected term's AcadCareer is passed to the planner page.
          intent.putExtra("com.readyeducation.class.acadCareer", currentTerms.AcadCareer);
          openPage(new EnrollmentPlannerPage(controller.getMainViewManager(), new PageArgs(intent)));
          event = OLLAAppAction.DIALOG_OPTION_MY_PLANNER;
        }
        else if (v.getId() == R.id.enrollment_cscheduler_container_id)
        {
          // If the URL request has not completed or the URL is null, the tap is ignored.
          if (getCollegeSchedulerUrl() == null)
            return;
          
          final Intent intent = new Intent();
          intent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_college_scheduler));
          // Reads the future a second time. Since the check above found it done and non-null, this
          // yields the same URL.
          intent.putExtra("com.readyeducation.web_url", getCollegeSchedulerUrl());
          openPage(new CollegeSchedulerPage(controller.getMainViewManager(), new PageArgs(intent)));
          event = OLLAAppAction.DIALOG_OPTION_COLLEGE_SCHEDULER;
        }
        else if (v.getId() == R.id.enrollment_drop_container_id)
        {
          openDropEnrollment();
          event = OLLAAppAction.DIALOG_OPTION_DROP_CLASS;
        }
        else if (v.getId() == R.id.enrollment_shoppingcart_container_id)
        {
          // The shopping cart cannot be opened while terms or classes are still loading.
          if (progress.isLoading())
            return;
          
          final Intent intent = new Intent();
          intent.putExtra("com.readyeducation.class.enroll", "SC");
          intent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.shopping_car_enrollment_title));
          openPage(new EnrollmentClassesPage(controller.getMainViewManager(), new PageArgs(intent)));
          event = OLLAAppAction.DIALOG_OPTION_SHOPPING_CART;
        }
        else if (v.getId() == R.id.popup_list_item_id)
        {
          if (actionsDrawer.isShowing())
            actionsDrawer.dismiss();
          
          // Popup rows are told apart by their tag text, compared with the localized drop and swap
          // labels; any other text is ignored without an event.
          String text = (String) v.getTag();
          if (getLocalizedString(R.string.drop_class_enrollment).equals(text))
          {
            openDropEnrollment();
            event = OLLAAppAction.DROP_HEADER_BUTTON;
          }
          else if (getLocalizedString(R.string.swap_class_enrollment).equals(text))
          {
            final Intent intent = new Intent();
            intent.putExtra("com.readyeducation.class.enroll", "S");
            intent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.swap_enrollment_title));
            openPage(new SwapClassesPage(controller.getMainViewManager(), new PageArgs(intent)));
            event = OLLAAppAction.DIALOG_OPTION_SWAP_CLASS;
          }
          else
          {
            return;
          }
        }
        else
        {
          return;
        }
        callback.completeWithEvent(event);
      }
    });
    
    actionsButton = findViewById(R.id.actions_icon_button);
    actionsButton.setOnClickListener(new ActionClickListener(OLLAAppAction.MORE_OPTIONS_TOP) {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        actionsDrawer.resetDisplay();
        callback.complete();
      }
    });
    
    // We load the terms
    progress.reset();
    // Starts the terms load: clearTerms runs as onBegin and onTermsLoaded handles the result,
    // which then chains into the class load.
    sharedState.pullTerms(new IAsyncCallback<List<Terms>>()
    {
      @Override
      public void onBegin()
      {
        clearTerms();
      }
      
      @Override
      public void onComplete(List<Terms> result)
      {
        onTermsLoaded(result);
      }
    });
    
    // On spinner item selected
    termSpinner.setOnItemSelectedListener(new ActionItemSelectedListener(OLLAAppAction.TOGGLE_ENROLLMENT_TERMS) {
      @Override
      protected void onItemSelectedImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback callback)
      {
        Terms term = sharedState.termAdapter.getItem(position);
        // Reselecting the term already held in sharedState.selectedTerm does nothing, not even the
        // analytics completion. A new term is recorded and its classes are reloaded without
        // forcing.
        if (term != null && !term.equals(sharedState.selectedTerm))
        {
          sharedState.selectedTerm = term;
          refreshClasses(false);
          callback.completeWithId(position);
        }
      }
    });
  }
  
  @Override
  public void viewDisplayed(boolean viewChanged)
  {
    super.viewDisplayed(viewChanged);
    
    Terms term = (Terms) termSpinner.getSelectedItem();
    // When the spinner already matches selectedTerm, or has no selection, classes reload only if
    // isEnrollmentsUIRefreshRequired was set, and the flag is consumed here. Otherwise another
    // page changed selectedTerm, so the spinner is moved to it before reloading.
    if (term == null || term.equals(sharedState.selectedTerm))
    {
      if (!sharedState.isEnrollmentsUIRefreshRequired)
        return;
      
      sharedState.isEnrollmentsUIRefreshRequired = false;
    }
    else
    {
      termSpinner.setSelection(sharedState.termAdapter.getPosition(sharedState.selectedTerm));
    }
    refreshClasses(false);
  }
}
