/*
 * Shows the corequisite classes for the class held in sharedState.selectedClass and lets the user
 * pick one, then enroll or swap. setupViews reads intent extras, shows the original class in its
 * own list, and builds a search request from that class's auto-enroll records. It then loads
 * matching classes through either sharedState.pullClassDetail or searchClasses, and onLoadStarted
 * and onClassesLoaded fill the selectable list. Row and radio clicks store the choice in
 * selectedClass, which the action button reads: swap mode opens SwapClassesPage, otherwise a
 * confirmation dialog calls enrollClass and onEnrollResult reports the outcome.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.enrollment.IAsyncCallback;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.utils.Utils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import app.core.ui.ViewUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subpage whose state is set in setupViews, so every handler below relies on setupViews having run
 * first.
 */
class CoreqClassesPage extends EnrollmentSubPage
{
  
  /**
   * enrollClass is the class the corequisites belong to, copied from shared state; selectedClass
   * is the chosen result row and stays null until a row is picked or a single result is drawn.
   */
  private EnrollmentClass enrollClass, selectedClass;
  /**
   * Shared by the enroll flow and the list load completion; both dismiss it and set it back to
   * null.
   */
  private Dialog progressDialog;
  private TextView emptyView;
  private UIBListAdapter classAdapter;
  /**
   * True when the enroll-type extra is "SW" in any case; it switches the action button from
   * enrolling to opening the swap page.
   */
  private boolean isSwap;
  /**
   * Computed once from enrollClass in setupViews and passed to enrollClass as the waitlist flag.
   */
  private boolean waitlisted;
  
  CoreqClassesPage(final MainViewManager controller, final PageArgs pageArgs)
  {
    super(controller, pageArgs);
  }
  
  /**
   * Its OK button closes this subpage, so a failed enrollment also leaves the page.
   */
  private void showErrorMessage(final String message)
  {
    ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity())
    .setMessage(message)
    .setCancelable(false)
    .setPositiveButton(R.string.ok)
    .setPositiveAction(new Runnable()
    {
      @Override
      public void run()
      {
        closeSubPage();
      }
    }));
  }
  
  /**
   * The dialog cannot be cancelled, so the only way out is OK, which closes the subpage.
   */
  private void showSuccessMessage(final String message)
  {
    ViewUtils.showDialog(new ViewUtils.DialogBuilder(controller.getMainActivity())
    .setMessage(message)
    .setCancelable(false)
    .setPositiveButton(R.string.ok)
    .setPositiveAction(new Runnable()
    {
      @Override
      public void run()
      {
        closeSubPage();
      }
    }));
  }
  
  /**
   * Replaces any earlier reference without dismissing it; onEnrollResult and onClassesLoaded
   * dismiss whatever dialog is current.
   */
  private void showProgressDialog()
  {
    progressDialog = createProgressDialog(context, getLocalizedString(R.string.please_wait), getLocalizedString(R.string.enrollment_adding_msg));
    progressDialog.show();
  }
  
  /**
   * Runs when enrollClass reports back: it hides the progress dialog, then reports a network
   * failure, a success or an error.
   */
  private void onEnrollResult(@NonNull final EnrollmentClass enrollment, @Nullable final EnrollStatus status)
  {
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }
    progressDialog = null;
    
    // A null status means no reply; only a short toast is shown and the page stays open so the
    // user can retry.
    if (status == null)
    {
      Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
      return;
    }
    
    final String code = status.responseCode;
    final String message = status.responseMessage;
    
    // Only response codes "0" and "201" count as success; any other code, including null, shows
    // the server message in the error dialog.
    if ("0".equals(code) || "201".equals(code))
    {
      // Clears the cached enrollments for the enrolled class's term so later pages reload them.
      sharedState.resetEnrollments(enrollment.termNo);
      String msg = getLocalizedString(R.string.add_success_coreq_msg);
      // Whether the waitlist wording is used depends on enrollClass, not on the enrollment
      // argument.
      if (isWaitListJoinable(enrollClass))
      {
        msg = getLocalizedString(R.string.add_success_coreq_wailist_msg);
      }
      showSuccessMessage(msg + ' ' + enrollClass.classTitle);
    }
    else
    {
      showErrorMessage(getLocalizedString(R.string.add_error_msg) + ' ' + enrollment.classTitle + " : " + message);
    }
  }
  
  // Builds the class search request; class numbers of several records are joined with '|'
  @Nullable
  private JSONObject buildSearchParams(@Nullable final EnrollmentClass classObj)
  {
    // A null class or one without auto-enroll records yields null, and setupViews then skips the
    // search and the toast.
    if (classObj == null)
    {
      return null;
    }
    
    final List<ClassAutoEnrollList> coreqList = classObj.classAutoEnrollList;
    if (coreqList != null && !coreqList.isEmpty())
    {
      // If putting a base field throws, the error is only printed and the object is still filled
      // and returned with whatever was set.
      final JSONObject params = new JSONObject();
      try
      {
        params.put("institution", sharedState.getInstitution());
        params.put("termNo", sharedState.selectedTerm.TermNo);
        params.put("campus", classObj.campus);
        params.put("subject", classObj.subject);
        params.put("fill", 1);
      }
      catch (final JSONException e)
      {
        e.printStackTrace();
      }
      
      for (final ClassAutoEnrollList autoEnroll : coreqList)
      {
        // Records with a null or empty type are skipped entirely, so they do not contribute a
        // catalogNo either.
        final String recordType = autoEnroll.recordType;
        if (Utils.isStringNullOrEmpty(recordType))
        {
          continue;
        }
        try
        {
          // Each accepted record overwrites catalogNo, so the last one wins; courseId from COURSE
          // records is also last-wins.
          params.put("catalogNo", autoEnroll.catalogNo);
          
          // AUTO, CLASS and RELATED records all append their classNo; for example, records 1234
          // and 5678 give classNo "1234|5678". optString with a null fallback returns null only
          // while the key is still absent.
          if (recordType.equals("AUTO"))
          {
            String classNo = params.optString("classNo", null);
            if (classNo == null)
            {
              classNo = autoEnroll.classNo;
            }
            else
            {
              classNo += "|" + autoEnroll.classNo;
            }
            params.put("classNo", classNo);
          }
          else if (recordType.equals("COURSE"))
          {
            params.put("courseId", autoEnroll.courseId);
          }
          else if (recordType.equals("CLASS"))
          {
            String classNo = params.optString("classNo", null);
            if (classNo == null)
            {
              classNo = autoEnroll.classNo;
            }
            else
            {
              classNo += "|" + autoEnroll.classNo;
            }
            params.put("classNo", classNo);
          }
          else if (recordType.equals("RELATED"))
          {
            String classNo = params.optString("classNo", null);
            if (classNo == null)
            {
              classNo = autoEnroll.classNo;
            }
            else
            {
              classNo += "|" + autoEnroll.classNo;
            }
            params.put("classNo", classNo);
          }
        }
        catch (final JSONException e)
        {
          e.printStackTrace();
        }
      }
      // Returned even when no record added classNo or courseId, in which case setupViews falls
      // through to searchClasses.
      return params;
    }
    return null;
  }
  
  /**
   * True as soon as one record's type is exactly "AUTO"; a null or empty list gives false.
   */
  private boolean hasAutoEnroll(@NonNull final EnrollmentClass classObj)
  {
    final List<ClassAutoEnrollList> coreqList = classObj.classAutoEnrollList;
    if (coreqList != null && !coreqList.isEmpty())
    {
      for (final ClassAutoEnrollList autoEnroll : coreqList)
      {
        if ("AUTO".equals(autoEnroll.recordType))
        {
          return true;
        }
      }
    }
    return false;
  }
  
  @Override
  @NonNull
  public OLLAAppContext getAnalyticsCurrentContext()
  {
    return OLLAAppContext.ENROLLMENT_COREQ_CLASSES;
  }
  
  @Override
  protected int getLayoutID()
  {
    return R.layout.subpage_enrollment_corequisites;
  }
  
  @Override
  protected void setupViews(final View rootView)
  {
    super.setupViews(rootView);
    final Intent intent = getIntent();
    // The class must already be stored in sharedState.selectedClass; its title, section and
    // auto-enroll list are read without null checks.
    enrollClass = sharedState.selectedClass;
    
    final String enrollType = intent.getStringExtra("com.readyeducation.class.enroll");
    
    // Compared case-insensitively, so "sw" also selects swap mode; a missing extra means enroll
    // mode.
    isSwap = enrollType != null && enrollType.equalsIgnoreCase("SW");
    waitlisted = isWaitListJoinable(enrollClass);
    
    // Both the toast text and the results heading fall back to the localized corequisite title
    // when their extras are absent.
    String toastTitle = intent.getStringExtra("com.readyeducation.banner_secondtitle");
    if (toastTitle == null)
    {
      toastTitle = getLocalizedString(R.string.coreq_title);
    }
    String resultTitle = intent.getStringExtra("com.readyeducation.banner_thirdtitle");
    if (resultTitle == null)
    {
      resultTitle = getLocalizedString(R.string.coreq_title);
    }
    
    setHeader(getLocalizedString(R.string.add_course), new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON)
    {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        closeSubPage();
        callback.complete();
      }
    });
    emptyView = (TextView) findViewById(R.id.empty_search);
    emptyView.setVisibility(View.GONE);
    
    // The title view is looked up inside the coreq_title_id container, so that container must hold
    // a view with the inner id.
    final View coreqTitle = findViewById(R.id.coreq_title_id).findViewById(R.id.coreq_detail_header_text_id);
    coreqTitle.setVisibility(View.VISIBLE);
    ((TextView) coreqTitle).setText(getLocalizedString(R.string.coreq_main_statement));
    
    final View resultsHeaderView = findViewById(R.id.search_title_id);
    resultsHeaderView.setBackgroundColor(Color.RED);
    final TextView resultHeaderText = (TextView) resultsHeaderView.findViewById(R.id.detail_header_text_id);
    resultHeaderText.setVisibility(View.VISIBLE);
    
    // Adapter for the search results; its row override decides which radio button appears checked.
    classAdapter = new UIBListAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class)
    {
      @NonNull
      @Override
      public View ollGetView(final int position, final View convertView, final ViewGroup parent)
      {
        final View theView = super.ollGetView(position, convertView, parent);
        final RadioButton rb = (RadioButton) theView.findViewById(R.id.enrollment_list_item_radio_button);
        final EnrollmentClass tagClass = (EnrollmentClass) rb.getTag(R.id.enrollment_list_item_radio_button);
        // A row is checked when it is the only row or its classNo equals the selected class's
        // classNo. The class is read from the radio button's tag, which may be null.
        rb.setChecked(classAdapter.getCount() == 1 || (selectedClass != null && tagClass != null && selectedClass.classNo.equals(tagClass.classNo)));
        
        // Rendering a checked row writes its class back to selectedClass, so a single result
        // becomes selected without a click.
        if (rb.isChecked())
        {
          selectedClass = tagClass;
        }
        return theView;
      }
    };
    
    final OLLAListView list = (OLLAListView) findViewById(R.id.enrollment_coreq_list);
    list.setDivider(null);
    list.setDividerHeight(0);
    list.setAdapter(classAdapter);
    
    // Enroll or swap action click
    findViewById(R.id.enrollment_action_container_id).setOnClickListener(new ActionClickListener(OLLAAppAction.UNDEFINED)
    {
      @Override
      public void onClickImpl(final View view, @NonNull final ClickCallback cb)
      {
        // Nothing happens, and the callback is never completed, until a result row has been
        // selected.
        if (selectedClass == null)
        {
          return;
        }
        OLLAAppAction event;
        if (!isSwap)
        {
          // Both titles are cut to at most three non-empty words followed by the section. For
          // example, "Intro To Computer Science" with section "001" becomes "Intro To Computer
          // 001".
          final String[] dropTitleWords = enrollClass.classTitle.split(" ");
          final String[] addTitleWords = selectedClass.classTitle.split(" ");
          final StringBuilder dropTitleSB = new StringBuilder();
          final StringBuilder addTitleSB = new StringBuilder();
          // The counter drops only on non-empty words, so repeated spaces do not use up the
          // three-word limit.
          int count = 3;
          for (final String word : dropTitleWords)
          {
            if (!Utils.isStringNullOrEmpty(word))
            {
              --count;
              dropTitleSB.append(word);
              dropTitleSB.append(' ');
            }
            if (count < 1)
            {
              break;
            }
          }
          // With no non-empty words, the full title is appended in place of the section.
          dropTitleSB.append(dropTitleSB.length() == 0 ? enrollClass.classTitle : enrollClass.classSection);
          count = 3;
          for (final String word : addTitleWords)
          {
            if (!Utils.isStringNullOrEmpty(word))
            {
              --count;
              addTitleSB.append(word);
              addTitleSB.append(' ');
            }
            if (count < 1)
            {
              break;
            }
          }
          addTitleSB.append(addTitleSB.length() == 0 ? selectedClass.classTitle : selectedClass.classSection);
          
          String message = getLocalizedString(R.string.coreq_enroll_warning_msg);
          ViewUtils.DialogBuilder dialogBuilder;
          Runnable positiveAction;
          // Both branches build the same message and dialog; they differ only in the class passed
          // to enrollClass.
          if (hasAutoEnroll(enrollClass))
          {
            if (waitlisted)
            {
              message = getLocalizedString(R.string.coreq_enroll_wailist_warning_msg);
            }
            message = message + "    " + dropTitleSB + "\n    " + addTitleSB;
            dialogBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(message).setCancelable(false).setPositiveButton(R.string.yes).setNegativeButton(R.string.no);
            positiveAction = new Runnable()
            {
              @Override
              public void run()
              {
                // Inside this branch hasAutoEnroll is already true, so null is passed where the
                // selected class would go.
                enrollClass(enrollClass, waitlisted, hasAutoEnroll(enrollClass) ? null : selectedClass, new ResultCallback<EnrollStatus>()
                {
                  @Override
                  public void onStart()
                  {
                    showProgressDialog();
                  }
                  
                  @Override
                  public void onResult(final EnrollStatus status)
                  {
                    onEnrollResult(enrollClass, status);
                  }
                });
              }
            };
          }
          else
          {
            // Without auto-enroll records, the user's chosen corequisite is sent along with the
            // original class.
            if (waitlisted)
            {
              message = getLocalizedString(R.string.coreq_enroll_wailist_warning_msg);
            }
            message = message + "    " + dropTitleSB + "\n    " + addTitleSB;
            dialogBuilder = new ViewUtils.DialogBuilder(controller.getMainActivity()).setMessage(message).setCancelable(false).setPositiveButton(R.string.yes).setNegativeButton(R.string.no);
            positiveAction = new Runnable()
            {
              @Override
              public void run()
              {
                enrollClass(enrollClass, waitlisted, selectedClass, new ResultCallback<EnrollStatus>()
                {
                  @Override
                  public void onStart()
                  {
                    showProgressDialog();
                  }
                  
                  @Override
                  public void onResult(final EnrollStatus status)
                  {
                    onEnrollResult(enrollClass, status);
                  }
                });
              }
            };
          }
          // Enrolling starts only when Yes is pressed; No just dismisses the dialog and leaves the
          // selection as it is.
          ViewUtils.showDialog(dialogBuilder.setPositiveAction(positiveAction));
          event = OLLAAppAction.ENROLL_HEADER_BUTTON;
        }
        else
        {
          // The swap page gets the chosen class as its toString text under the class-object extra.
          final Intent intent = new Intent();
          intent.putExtra("com.readyeducation.class.object", selectedClass.toString());
          openPage(new SwapClassesPage(controller.getMainViewManager(), new PageArgs(intent)));
          event = OLLAAppAction.SWAP_HEADER_BUTTON;
        }
        cb.completeWithEvent(event);
      }
    });
    adjustActionButtonWeight();
    
    // Second list with a single row showing the original class, built with the same dynamic field
    // set as the results.
    final ArrayAdapter<AbstractUIBParams> coreqAdapter = new UIBListAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class);
    
    final OLLAListView listView = (OLLAListView) findViewById(R.id.coreq_classes_item);
    listView.setDivider(null);
    listView.setDividerHeight(0);
    listView.setAdapter(coreqAdapter);
    final IntegrationConfigData integrationData = sharedState.configData;
    final List<DynamicFields> defaultFields = integrationData != null ? integrationData.DefaultList : null;
    coreqAdapter.add(new UIBEnrollmentClassListItem.Params(controller.getMainActivity()).setEnrollment(enrollClass).setDynamicFields(defaultFields));
    coreqAdapter.notifyDataSetChanged();
    
    // The results heading prefers the auto-enroll wording, then the intent title, then the generic
    // search wording. Because resultTitle was already defaulted, the last branch runs only for an
    // empty extra.
    if (hasAutoEnroll(enrollClass))
    {
      resultHeaderText.setText(getLocalizedString(R.string.coreq_autoenroll_result_statement));
    }
    else if (!Utils.isStringNullOrEmpty(resultTitle))
    {
      resultHeaderText.setText(resultTitle);
    }
    else
    {
      resultHeaderText.setText(getLocalizedString(R.string.coreq_search_result_statement));
    }
    // No search runs and no toast shows when the class has no auto-enroll records.
    final JSONObject searchParams = buildSearchParams(enrollClass);
    if (searchParams != null)
    {
      // Any classNo key sends the joined class numbers to pullClassDetail; only requests without
      // classNo use the general class search.
      if (searchParams.has("classNo") || searchParams.optString("classNo").contains("|"))
      {
        sharedState.pullClassDetail(enrollClass, searchParams.optString("classNo"), new IAsyncCallback<List<EnrollmentClass>>()
        {
          @Override
          public void onBegin()
          {
            onLoadStarted();
          }
          
          @Override
          public void onComplete(final List<EnrollmentClass> result)
          {
            onClassesLoaded(result);
          }
        });
      }
      else
      {
        searchClasses(searchParams, new ResultCallback<List<EnrollmentClass>>()
        {
          @Override
          public void onStart()
          {
            onLoadStarted();
          }
          
          @Override
          public void onResult(final List<EnrollmentClass> result)
          {
            onClassesLoaded(result);
          }
        });
      }
      
      // The toast background is tinted red only when the toast exposes a view; its text is
      // centered when the platform message view is found.
      final Toast toast = Toast.makeText(context, toastTitle, Toast.LENGTH_LONG);
      final View toastView = toast.getView();
      if (toastView != null)
      {
        toastView.setBackgroundColor(Color.RED);
        final TextView messageView = (TextView) toastView.findViewById(android.R.id.message);
        if (messageView != null)
        {
          messageView.setGravity(Gravity.CENTER);
        }
      }
      toast.show();
    }
  }
  
  /**
   * Clears the previous results before loading so a reload does not append duplicates.
   */
  private void onLoadStarted()
  {
    emptyView.setVisibility(View.GONE);
    progress.setLoading(true);
    classAdapter.clear();
  }
  
  /**
   * Ends both the list spinner and any progress dialog; a null or empty result shows the
   * empty-search view instead of rows.
   */
  private void onClassesLoaded(@Nullable final List<EnrollmentClass> result)
  {
    progress.setLoading(false);
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }
    progressDialog = null;
    
    if (result == null || result.isEmpty())
    {
      emptyView.setVisibility(View.VISIBLE);
    }
    else
    {
      final MainActivity activity = controller.getMainActivity();
      final IntegrationConfigData integrationData = sharedState.configData;
      final List<DynamicFields> defaultFields = integrationData != null ? integrationData.DefaultList : null;
      for (final EnrollmentClass enrollment : result)
      {
        // Each row has two actions: tapping the row selects it and opens the detail page, while
        // tapping the radio button only changes the selection.
        classAdapter.add(new UIBEnrollmentClassListItem.Params(activity).setEnrollment(enrollment).setDynamicFields(defaultFields)
        .setRadioButtonVisible(true)
        .setOnClickAction(new ActionClickListener(OLLAAppAction.ROW_SELECTION)
        {
          @Override
          public void onClickImpl(final View view, final @NonNull ClickCallback callback)
          {
            // Selection is set before the detail page opens, so the row shows as checked when the
            // user returns.
            selectedClass = enrollment;
            classAdapter.notifyDataSetChanged();
            final Intent intent = new Intent();
            intent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.coreq_detail_title));
            intent.putExtra("com.readyeducation.class.enroll", "COREQ");
            openPage(new CoreqDetailPage(controller.getMainViewManager(), new PageArgs(intent))); 
            callback.complete();
          }
        }).setRadioButtonOnClickAction(new ActionClickListener(OLLAAppAction.SELECT_CLASS)
        {
          @Override
          public void onClickImpl(final View view, final @NonNull ClickCallback callback)
          {
            // Clears the checked state in the results list before the new choice is stored; the
            // adapter refresh then re-checks only the matching row.
            if (selectedClass != null)
            {
              final OLLAListView list = (OLLAListView) findViewById(R.id.enrollment_coreq_list);
              clearSelection(list);
            }
            selectedClass = enrollment;
            classAdapter.notifyDataSetChanged();
            callback.complete();
          }
        }));
      }
      // Refreshing once after the loop redraws all rows, which also triggers the single-result
      // auto-selection in the row override.
      classAdapter.notifyDataSetChanged();
    }
  }
  
  /**
   * Width 0 with weight 1 makes the action container take a share of the free space in a
   * LinearLayout parent, replacing its layout's own sizing.
   */
  private void adjustActionButtonWeight()
  {
    final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F);
    findViewById(R.id.enrollment_action_container_id).setLayoutParams(lp);
  }
}
