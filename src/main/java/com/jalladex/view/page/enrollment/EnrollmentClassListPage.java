/*
 * Lists enrollment classes for a term and lets the user pick one to add to a shopping cart, enroll
 * in, or swap to. setupViews reads an enroll-type extra into three mode flags. It then fills the
 * list either from pullShoppingCart (type "SWSC") or from searchDefaultClasses, building one item
 * per class with a row click and a radio click. sharedState.selectedClass is the state that every
 * handler and the pages they open read and write. A class detail pull leads to
 * handleRelatedClassesResult, which routes to checkAndEnroll or checkAndSwap; those call
 * enrollInClass or swapClass after corequisite and waitlist checks, and those open coreq, swap or
 * detail pages. Cart-add and enroll results go through handler methods that dismiss the progress
 * dialog, then either show an error or open the details page.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;
import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.enrollment.IAsyncCallback;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.utils.Utils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends EnrollmentSubPage; the sharedState, progress and controller members used throughout come
 * from it.
 */
class EnrollmentClassListPage extends EnrollmentSubPage
{
  EnrollmentClassListPage(MainViewManager viewManager, PageArgs args)
  {
    super(viewManager, args);
  }
  
  /**
   * True only for enroll type "SWSC": the list comes from the shopping cart, row clicks are
   * ignored and the navigator is hidden.
   */
  private boolean                      swapShoppingCart = false;
  /**
   * Set after a successful cart add and read once by openEnrollmentDetails, which resets it after
   * choosing "SASC" over "SA".
   */
  private boolean                      addedFromCart    = false;
  /**
   * True only for enroll type "A". It sends handleRelatedClassesResult to checkAndEnroll and lets
   * updateButtonLayout pick the one- or two-button weight.
   */
  private boolean                      addMode;
  
  private UIBListAdapter               adapter;
  private OLLAListView                  listView;
  /**
   * Mirrors the adapter's items in the same order; both are cleared together before each load and
   * appended together per class.
   */
  private final List<EnrollmentClass>  classes = new ArrayList<EnrollmentClass>();
  private TextView                     emptySearchText;
  /**
   * Holds the dialog from showAddToCartProgress or showEnrollingProgress so the matching result
   * handler can dismiss it and set it back to null.
   */
  private Dialog                       progressDialog;
  private TextView                     statusText;
  private LinearLayout                 emptySection;
  /**
   * True only for enroll type "SWS"; like swapShoppingCart it routes to checkAndSwap and hides the
   * navigator, but it keeps the default search list and row clicks.
   */
  private boolean                      swapMode;

  @Override
  protected void setupViews(View view)
  {
    super.setupViews(view);

    String enrollType = getIntent().getStringExtra("com.readyeducation.class.enroll");
    // The three checks compare against different values, so at most one flag is true. A null or
    // unknown type leaves all three false: the default search list is shown and
    // handleRelatedClassesResult only stops the loading indicator.
    addMode = enrollType != null && enrollType.equalsIgnoreCase("A");
    swapShoppingCart = enrollType != null && enrollType.equalsIgnoreCase("SWSC");
    swapMode = enrollType != null && enrollType.equalsIgnoreCase("SWS");
    
    String pagetitle = getIntent().getStringExtra("com.readyeducation.banner_title");
    // Uses the title passed in the extras when present, otherwise the localized enrollment title;
    // the back action just closes this sub page.
    setHeader(pagetitle == null? getLocalizedString(R.string.enrollment_title) : pagetitle, new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON)
    {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        closeSubPage();
        callback.complete();
      }
    });
    
    emptySearchText = (TextView)findViewById(R.id.empty_search);
    emptySearchText.setVisibility(View.GONE);

    View titleView = findViewById(R.id.search_title_id);
    statusText = (TextView)titleView.findViewById(R.id.detail_header_text_id);
    statusText.setVisibility(View.VISIBLE);
    // Clearing the listener means tapping the status line does nothing here.
    statusText.setOnClickListener(null);

    // Re-syncs each row's radio with the current selection after the base view is built, since
    // Android may hand back a recycled row whose checked state belongs to another class.
    adapter = new UIBListAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class)
    {
      @Override
      @NonNull
      public View ollGetView(int position, View convertView, ViewGroup parent)
      {
        View itemView = super.ollGetView(position, convertView, parent);
        // With no selection the base view is returned untouched; rows without a radio or without a
        // class tag are skipped the same way.
        if (sharedState.selectedClass == null)
          return itemView;
        
        RadioButton radioButton = (RadioButton)itemView.findViewById(R.id.enrollment_list_item_radio_button);
        if (radioButton == null)
          return itemView;
        
        EnrollmentClass enrollmentClass = (EnrollmentClass)radioButton.getTag(R.id.enrollment_list_item_radio_button);
        if (enrollmentClass != null)
          radioButton.setChecked(sharedState.selectedClass.classNo.equals(enrollmentClass.classNo));
        
        return itemView;
      }
    };

    listView = (OLLAListView)findViewById(R.id.enrollment_detail_list);
    // No dividers; spacing between rows is left to the item views.
    listView.setDivider(null);
    listView.setDividerHeight(0);
    listView.setAdapter(adapter);

    // Add-to-cart button: works on the current selection and does nothing when none is set. That
    // early return also skips callback.complete().
    findViewById(R.id.classes_add_shoppingcart_container_id).setOnClickListener(new ActionClickListener(OLLAAppAction.DIALOG_OPTION_SHOPPING_CART_ADD)
    {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        final EnrollmentClass selectedClass = sharedState.selectedClass;
        if (selectedClass == null)
          return;
        // An empty acadCareer on the class falls back to the selected term's AcadCareer. If there
        // is no term, the value sent stays null or empty.
        String acadCareer = selectedClass.acadCareer;
        if (Utils.isStringNullOrEmpty(acadCareer) && sharedState.selectedTerm != null)
          acadCareer = sharedState.selectedTerm.AcadCareer;
        
        String rc = sharedState.selectedClass.relatedCount;
        boolean twoRelatedCoreq = false;
        // relatedCount is a string: "2" parses to 2 > 1 and blocks the add, "1" passes, and a
        // non-numeric value such as "x" is swallowed by the catch and also passes.
        if (!Utils.isStringNullOrEmpty(rc))
        {
          try
          {
            int nb = Integer.parseInt(rc);
            if (nb > 1)
              twoRelatedCoreq = true;
          }
          catch (NumberFormatException e)
          {
          }
        }

        if (twoRelatedCoreq)
        {
          //Two corequisites  restriction
          showErrorDialog(getLocalizedString(R.string.two_coreq_restriction_msg));
        }
        else
          new SingleResourceTask<EnrollStatus>(MWAPIEnrollment.callShoppingCartAdd(sharedState.url, sharedState.selectedClass.institution, sharedState.selectedClass.termNo, sharedState.selectedClass.classNo, acadCareer), new ResultCallback<EnrollStatus>()
          {
            @Override
            public void onStart()
            {
              showAddToCartProgress(sharedState.selectedClass);
            }
    
            @Override
            public void onResult(EnrollStatus result)
            {
              handleAddToCartResult(sharedState.selectedClass, result);
            }
          }).executeOnExecutor(ThreadPool.getExecutor());
        // Reached after both the error dialog and the task launch, so the click is completed
        // before the network result arrives.
        callback.complete();
      }
    });

    // Enroll button: pulls full detail for the selection, then handleRelatedClassesResult picks
    // the enroll or swap path from the mode flags. Like the cart button, it returns without
    // completing the callback when nothing is selected.
    findViewById(R.id.enrollment_action_container_id).setOnClickListener(new ActionClickListener(OLLAAppAction.DIALOG_OPTION_ENROLL)
    {
      @Override
      public void onClickImpl(View v, @NonNull ClickCallback callback)
      {
        if(sharedState.selectedClass == null)
          return;
        
        sharedState.pullClassDetail(sharedState.selectedClass, new IAsyncCallback<List<EnrollmentClass>>() {
          @Override
          public void onBegin() 
          {
            progress.setLoading(true);
          }
  
          @Override
          public void onComplete(List<EnrollmentClass> result) 
          {
            handleRelatedClassesResult(result);
          }
        });

        callback.complete();
      }
    });

    findViewById(R.id.classes_navigator_id).setVisibility(View.VISIBLE);
    // Button weights are set while the navigator is still visible, and the navigator is then
    // hidden in either swap mode.
    updateButtonLayout();
    if (swapShoppingCart || swapMode)
      findViewById(R.id.classes_navigator_id).setVisibility(View.GONE);
    
    
    emptySection = (LinearLayout)findViewById(R.id.enrollment_empty_section_details_id);
    // Kept hidden until an empty cart result reveals it; viewDisplayed hides it again.
    emptySection.setVisibility(View.GONE);

    // Shopping-cart swap mode lists the term's cart classes through pullShoppingCart, and every other
    // mode runs the default class search. Both paths need sharedState.selectedTerm, and this one reads
    // TermNo from it directly.
    if (swapShoppingCart)
    {
      statusText.setText(getLocalizedString(R.string.add_shoppingcart_statement));
      sharedState.pullShoppingCart(sharedState.selectedTerm.TermNo, new IAsyncCallback<List<EnrollmentClass>>()
      {
        @Override
        public void onBegin()
        {
          // The loading indicator is turned on and both lists are emptied before the cart pull, so
          // the adapter never shows an earlier result next to the new one.
          progress.setLoading(true);
          classes.clear();
          adapter.clear();
        }

        @Override
        public void onComplete(List<EnrollmentClass> result)
        {
          progress.setLoading(false);
          // For an empty cart the status line is hidden and the empty section shown; the status
          // text is still set to the empty message so it reads correctly if made visible again.
          if (result == null || result.isEmpty())
          {
            statusText.setVisibility(View.GONE);
            statusText.setText(getLocalizedString(R.string.empty_msg));
            emptySection.setVisibility(View.VISIBLE);
            return;
          }

          MainActivity activity = controller.getMainActivity();
          IntegrationConfigData config = sharedState.configData;
          // A missing config gives null dynamic fields, which are passed to every item as-is.
          List<DynamicFields> dList = config == null ? null : config.DefaultList;

          for (final EnrollmentClass enrollmentClass : result)
          {
            UIBEnrollmentClassListItem.Params itemParams = new UIBEnrollmentClassListItem.Params(activity);
            itemParams.setEnrollment(enrollmentClass).setDynamicFields(dList).setRadioButtonVisible(true).setOnClickAction(new ActionClickListener(OLLAAppAction.ROW_SELECTION)
            {
              @Override
              public void onClickImpl(View v, @NonNull ClickCallback callback)
              {
                // In cart-swap mode the row itself does nothing, so selection happens only through
                // the radio button.
                if (swapShoppingCart)
                  return;

                if (sharedState.selectedClass != null)
                {
                  clearSelectionByClassNo(listView, sharedState.selectedClass.classNo);
                }

                // The selection is set before CoreqDetailPage opens, so that page can read it from
                // sharedState.
                sharedState.selectedClass = enrollmentClass;

                Intent extras = new Intent();
                // Only outside swap mode does the detail page receive enroll type "A"; in swap
                // mode it gets empty extras.
                if(!swapMode)
                  extras.putExtra("com.readyeducation.class.enroll", "A");
                openPage(new CoreqDetailPage(controller.getMainViewManager(), new PageArgs(extras)));
                callback.complete();
              }
            }).setRadioButtonOnClickAction(new ActionClickListener(OLLAAppAction.SELECT_CLASS)
            {
              @Override
              public void onClickImpl(View v, @NonNull ClickCallback callback)
              {
                if (sharedState.selectedClass != null)
                {
                  // This clears the radio of the previously selected class, as the branch in
                  // showClassList does.
                  clearSelectionByClassNo(listView, sharedState.selectedClass.classNo);

                  // Tapping the radio of the class already selected clears the selection and
                  // stops, so the radio acts as a toggle.
                  if (sharedState.selectedClass.classNo.equals(enrollmentClass.classNo))
                  {
                    sharedState.selectedClass = null;
                    return; // unchecked selected radio button
                  }
                }

                sharedState.selectedClass = enrollmentClass;
                // In the swap modes, choosing a radio at once pulls class detail and goes on to
                // checkAndSwap. In other modes the choice waits for the enroll or cart button.
                if (swapShoppingCart || swapMode)
                {
                  sharedState.pullClassDetail(sharedState.selectedClass, new IAsyncCallback<List<EnrollmentClass>>()
                  {
                    @Override
                    public void onBegin()
                    {
                      progress.setLoading(true);
                    }

                    @Override
                    public void onComplete(List<EnrollmentClass> relatedClasses)
                    {
                      handleRelatedClassesResult(relatedClasses);
                    }
                  });
                }

                callback.complete();
              }
            });

            classes.add(enrollmentClass);
            adapter.add(itemParams);
          }

          // One notify after the loop redraws the list with every item added above.
          adapter.notifyDataSetChanged();
          statusText.setText(getLocalizedString(R.string.add_shoppingcart_statement));
        }
      });
      
      if(classes.isEmpty())
      {
        statusText.setVisibility(View.GONE);
        statusText.setText(getLocalizedString(R.string.empty_msg));
        emptySection.setVisibility(View.VISIBLE);
      }
      else
      {
        statusText.setText(getLocalizedString(R.string.add_shoppingcart_statement));
      }
    }
    else
    {
      // Default path: onStart clears the list and turns on loading, and onResult rebuilds it
      // through showClassList.
      statusText.setText(getLocalizedString(R.string.add_search_result_statement));
      searchDefaultClasses(new ResultCallback<List<EnrollmentClass>>()
      {
        @Override
        public void onStart()
        {
          clearClassList();
        }

        @Override
        public void onResult(List<EnrollmentClass> result)
        {
          showClassList(result);
        }
      });
    }
  }

  /**
   * The message is the localized prefix, the class title and a fixed English suffix; the dialog is
   * stored in progressDialog for handleAddToCartResult.
   */
  private void showAddToCartProgress(@NonNull EnrollmentClass enrollmentClass)
  {
    String message = getLocalizedString(R.string.enrollment_adding_shoppingcart_msg);
    message += " " + enrollmentClass.classTitle + " to Shopping Cart";
    progressDialog = createProgressDialog(context, getLocalizedString(R.string.please_wait), message);
    progressDialog.show();
  }

  private void handleAddToCartResult(@NonNull EnrollmentClass enrollmentClass, @Nullable EnrollStatus result)
  {
    // The dialog is dismissed and released first, so it closes on every outcome, including a null
    // result.
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();
    progressDialog = null;
    
    if (result == null)
    {
      // A null result is treated as a network failure: only a toast is shown, and the selection
      // stays as it was.
      Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
      return;
    }

    String responseCode = result.responseCode;
    String responseMsg = result.responseMessage;
    
    // Only response code "0" counts as a successful cart add; any other code, including null, goes
    // to the error branch.
    boolean created = "0".equals(responseCode);
    if (created)
    {
      // This flag makes openEnrollmentDetails send "SASC" instead of "SA" for the detail page it
      // opens next; the opening resets it.
      addedFromCart = true;
      openEnrollmentDetails(false);
    }
    else
    {
      String errorMessage;
      // A server message naming either related-class field maps to the two-corequisite message.
      // Any other failure reads like "<add error> Biology 101 : <server message>", and a null
      // message prints as "null".
      if(responseMsg != null && (responseMsg.contains("RELATE_CLASS_NBR") || responseMsg.contains("CLASS_NBR2")))
        errorMessage = getLocalizedString(R.string.two_coreq_restriction_msg);
      else
        errorMessage = getLocalizedString(R.string.add_error_msg) + " " + enrollmentClass.classTitle + " : " + responseMsg;
      showErrorDialog(errorMessage);
    }
  }

  /**
   * Ends the loading started by pullClassDetail. The first related class, when there is one,
   * replaces the selection; a null or empty list keeps it.
   */
  private void handleRelatedClassesResult(@Nullable List<EnrollmentClass> relatedClasses) 
  {
    progress.setLoading(false);
    if (relatedClasses != null && !relatedClasses.isEmpty())
      sharedState.selectedClass = relatedClasses.get(0);
    
    // addMode is checked first, so an add page never swaps; with no mode flag set, nothing further
    // happens.
    if (addMode)
      checkAndEnroll();
    else if (swapShoppingCart || swapMode)
      checkAndSwap();
  }

  /**
   * Sends a cart drop for the selected class only when the cart feature is enabled in config; both
   * callbacks are empty, so the outcome is neither shown nor awaited.
   */
  private void dropFromShoppingCart() 
  {
    //Drop from shopping cart if necessary
    if (sharedState.selectedClass != null && sharedState.configData.shoppingCart)
    {
      String acadCareer = sharedState.selectedClass.acadCareer;
      if (Utils.isStringNullOrEmpty(acadCareer) && sharedState.selectedTerm != null)
        acadCareer = sharedState.selectedTerm.AcadCareer;
      new SingleResourceTask<EnrollStatus>(MWAPIEnrollment.callShoppingCartDrop(sharedState.url, sharedState.selectedClass.institution, sharedState.selectedClass.termNo, sharedState.selectedClass.classNo, acadCareer), new ResultCallback<EnrollStatus>()
      {
        @Override
        public void onStart()
        {
        }

        @Override
        public void onResult(EnrollStatus result)
        {

        }
      }).executeOnExecutor(ThreadPool.getExecutor());
    }
  }

  /**
   * Modal dialog with one OK button. OK clears the selection and redraws the list, so ollGetView
   * returns rows without forcing any radio state.
   */
  private void showErrorDialog(String message) 
  {
    ViewUtils.showDialog(new DialogBuilder(controller.getMainActivity())
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(R.string.ok)
        .setPositiveAction(new Runnable()
        {
          @Override
          public void run()
          {
            sharedState.selectedClass = null;
            adapter.notifyDataSetChanged();
          }
        }));
  }

  /**
   * Needs a non-null selection, since it reads relatedCount directly. The
   * more-than-one-corequisite block is checked first, then the waitlist confirmation, and only
   * then does it enroll.
   */
  private void checkAndEnroll()
  {
    boolean waitlist = isWaitListOnly(sharedState.selectedClass);

    String rc = sharedState.selectedClass.relatedCount;
    boolean twoRelatedCoreq = false;
    if (!Utils.isStringNullOrEmpty(rc))
    {
      try
      {
        int nb = Integer.parseInt(rc);
        if (nb > 1)
          twoRelatedCoreq = true;
      }
      catch (NumberFormatException e)
      {
      }
    }

    if (twoRelatedCoreq)
    {
      //Two corequisites  restriction
      showErrorDialog(getLocalizedString(R.string.two_coreq_restriction_msg));
    }
    else if (waitlist && isFullWithWaitListRoom(sharedState.selectedClass))
    {
      //Confirm you want waitlist
      String message = sharedState.selectedClass.classTitle + " " + getLocalizedString(R.string.waiting_confirmation_msg) + "?";
      // The confirm action routes by mode rather than always enrolling, using the same runnable as
      // checkAndSwap.
      ViewUtils.showDialog(new DialogBuilder(controller.getMainActivity())
          .setMessage(message)
          .setCancelable(false)
          .setPositiveButton(R.string.yes)
          .setNegativeButton(R.string.no)
          .setPositiveAction(new Runnable()
          {
            @Override
            public void run()
            {
              if (addMode)
                enrollInClass();
              else if (swapShoppingCart || swapMode)
                swapClass();
            }
          }));
    }
    else
    {
      enrollInClass();
    }
  }

  /**
   * Same checks and order as checkAndEnroll, but the unconfirmed fallback is swapClass; it also
   * needs a non-null selection.
   */
  private void checkAndSwap()
  {
    boolean waitlist = isWaitListOnly(sharedState.selectedClass);

    String rc = sharedState.selectedClass.relatedCount;
    boolean twoRelatedCoreq = false;
    if (!Utils.isStringNullOrEmpty(rc))
    {
      try
      {
        int nb = Integer.parseInt(rc);
        if (nb > 1)
          twoRelatedCoreq = true;
      }
      catch (NumberFormatException e)
      {
      }
    }

    if (twoRelatedCoreq)
    {
      //Two corequisites  restriction
      showErrorDialog(getLocalizedString(R.string.two_coreq_restriction_msg));
    }
    else if (waitlist && isFullWithWaitListRoom(sharedState.selectedClass))
    {
      //Confirm you want waitlist
      String message = sharedState.selectedClass.classTitle + " " + getLocalizedString(R.string.waiting_confirmation_msg) + "?";
      ViewUtils.showDialog(new DialogBuilder(controller.getMainActivity())
          .setMessage(message)
          .setCancelable(false)
          .setPositiveButton(R.string.yes)
          .setNegativeButton(R.string.no)
          .setPositiveAction(new Runnable()
          {
            @Override
            public void run()
            {
              if (addMode)
                enrollInClass();
              else if (swapShoppingCart || swapMode)
                swapClass();
            }
          }));
    }
    else
    {
      swapClass();
    }
  }

  private void enrollInClass() 
  {
    if (sharedState.selectedClass == null)
      return;
    
    // The row's radio is cleared before any page opens or any call is made, while
    // sharedState.selectedClass stays set for the pages and callbacks that follow.
    clearSelectionByClassNo(listView, sharedState.selectedClass.classNo);

    // Taken from the class before any page opens, then passed to enrollWithoutRelated so the call
    // knows whether it is a waitlist enrollment.
    final boolean waitlist = isWaitListOnly(sharedState.selectedClass);
    boolean hasCourseCoreq = false, hasRelatedClass = false, hasClassCoreq = false, hasAutoEnroll = false;

    String classHasCoreq = sharedState.selectedClass.hasRelatedEnrollClasses;
    String classCanBeAutoEnrolled = sharedState.selectedClass.autoEnrollEnabled;
    String classHasCoClasses = sharedState.selectedClass.relatedClassNo;

    // When relatedClassNo is set and autoEnrollEnabled is non-empty (or hasRelatedEnrollClasses is
    // empty), the "Y" flags decide. For example, relatedClassNo "123", autoEnrollEnabled "N" and
    // hasRelatedEnrollClasses "Y" give hasRelatedClass, and an autoEnrollEnabled containing "Y"
    // gives hasAutoEnroll first.
    if (!Utils.isStringNullOrEmpty(classHasCoClasses) && (!Utils.isStringNullOrEmpty(classCanBeAutoEnrolled) || Utils.isStringNullOrEmpty(classHasCoreq)))
    {
      if (classCanBeAutoEnrolled != null && classCanBeAutoEnrolled.contains("Y"))
        hasAutoEnroll = true;
      else if (classHasCoreq != null && classHasCoreq.contains("Y"))
        hasRelatedClass = true;
    }
    else
    {
      // Otherwise each record type in classAutoEnrollList sets one flag, case-insensitively; empty
      // or unrecognized types are skipped, and a null list leaves all flags false.
      List<ClassAutoEnrollList> autoEnrolledClasses = sharedState.selectedClass.classAutoEnrollList;
      if (autoEnrolledClasses != null)
      {
        for (ClassAutoEnrollList relatedClass : autoEnrolledClasses)
        {
          String relatedType = relatedClass.recordType;
          if(Utils.isStringNullOrEmpty(relatedType))
            continue;
          
          if (relatedType.equalsIgnoreCase("AUTO"))
            hasAutoEnroll = true;
          else if (relatedType.equalsIgnoreCase("COURSE"))
            hasCourseCoreq = true;
          else if (relatedType.equalsIgnoreCase("CLASS"))
            hasClassCoreq = true;
          else if (relatedType.equalsIgnoreCase("RELATED"))
            hasRelatedClass = true;
        }
      }
    }

    // Any flag sends the user to CoreqClassesPage with type "A" instead of enrolling here.
    if (hasCourseCoreq || hasClassCoreq || hasRelatedClass || hasAutoEnroll)
    {
      Intent extras = new Intent();
      extras.putExtra("com.readyeducation.class.enroll", "A");
      // Only course or class corequisites get the all-corequisites banners; a related or
      // auto-enroll class gets the multi-component banners.
      if(!hasRelatedClass && !hasAutoEnroll)
      {
        extras.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_add_course));
        extras.putExtra("com.readyeducation.banner_secondtitle", getLocalizedString(R.string.enroll_top_msg_all_corequisites));
        extras.putExtra("com.readyeducation.banner_thirdtitle", getLocalizedString(R.string.coreq_search_result_statement));
      }
      else 
      {
        extras.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_add_course));
        extras.putExtra("com.readyeducation.banner_secondtitle", getLocalizedString(R.string.enroll_top_msg_course_mcomponents));
        extras.putExtra("com.readyeducation.banner_thirdtitle", getLocalizedString(R.string.enroll_low_msg_course_mcomponents));
      }
      
      // The page-open event is recorded with this page's analytics context as its origin and the
      // coreq-classes context as its target.
      OLLAAppContext ctx = getAnalyticsCurrentContext();
      openPage(new CoreqClassesPage(controller.getMainViewManager(), new PageArgs(extras)));
      AnalyticsHandler.recordNewAppEvent(controller.getMainActivity(), ctx, 
          OLLAAppAction.AUTOMATIC_PAGE_OPEN, OLLAAppContext.ENROLLMENT_COREQ_CLASSES, null);
      return;
    }

    // With no related classes the enrollment call is made directly; its start shows the progress
    // dialog and its result goes to handleEnrollResult.
    enrollWithoutRelated(sharedState.selectedClass, waitlist, new ResultCallback<EnrollStatus>()
    {
      @Override
      public void onStart()
      {
        showEnrollingProgress(sharedState.selectedClass);
      }

      @Override
      public void onResult(EnrollStatus result)
      {
        handleEnrollResult(sharedState.selectedClass, result);
      }
    });
  }
  
  /**
   * Uses the same related-class flag rules as enrollInClass, but routes to the swap pages and
   * passes "SW" instead of "A".
   */
  private void swapClass() 
  {
    if (sharedState.selectedClass == null)
      return;
    
    clearSelectionByClassNo(listView, sharedState.selectedClass.classNo);
    // selectedSwapToClass is recorded before any branch, so both SwapClassPage and CoreqClassesPage
    // find it set.
    sharedState.selectedSwapToClass = sharedState.selectedClass;
    boolean hasCourseCoreq = false, hasRelatedClass = false, hasClassCoreq = false, hasAutoEnroll = false;

    String classHasCoreq = sharedState.selectedClass.hasRelatedEnrollClasses;
    String classCanBeAutoEnrolled = sharedState.selectedClass.autoEnrollEnabled;
    String classHasCoClasses = sharedState.selectedClass.relatedClassNo;

    if (!Utils.isStringNullOrEmpty(classHasCoClasses) && (!Utils.isStringNullOrEmpty(classCanBeAutoEnrolled) || Utils.isStringNullOrEmpty(classHasCoreq)))
    {
      if (classCanBeAutoEnrolled != null && classCanBeAutoEnrolled.contains("Y"))
        hasAutoEnroll = true;
      else if (classHasCoreq != null && classHasCoreq.contains("Y"))
        hasRelatedClass = true;
    }
    else
    {
      List<ClassAutoEnrollList> autoEnrolledClasses = sharedState.selectedClass.classAutoEnrollList;
      if (autoEnrolledClasses != null)
      {
        for (ClassAutoEnrollList relatedClass : autoEnrolledClasses)
        {
          String relatedType = relatedClass.recordType;
          if(Utils.isStringNullOrEmpty(relatedType))
            continue;
          
          if (relatedType.equalsIgnoreCase("AUTO"))
            hasAutoEnroll = true;
          else if (relatedType.equalsIgnoreCase("COURSE"))
            hasCourseCoreq = true;
          else if (relatedType.equalsIgnoreCase("CLASS"))
            hasClassCoreq = true;
          else if (relatedType.equalsIgnoreCase("RELATED"))
            hasRelatedClass = true;
        }
      }
    }

    OLLAAppContext ctx = getAnalyticsCurrentContext();
    // With no corequisite of any kind, SwapClassesPage opens with empty extras and reads the swap
    // target from sharedState.
    if (!hasCourseCoreq && !hasClassCoreq && !hasRelatedClass && !hasAutoEnroll)
    {
      openPage(new SwapClassesPage(controller.getMainViewManager(), new PageArgs(new Intent())));
      AnalyticsHandler.recordNewAppEvent(controller.getMainActivity(), ctx, OLLAAppAction.AUTOMATIC_PAGE_OPEN, OLLAAppContext.ENROLLMENT_SWAP, null);
      return;//Swap class if no corequisite class
    }

    Intent extras = new Intent();
    extras.putExtra("com.readyeducation.class.enroll", "SW");
    if(!hasRelatedClass && !hasAutoEnroll)
    {
      extras.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_add_course));
      extras.putExtra("com.readyeducation.banner_secondtitle", getLocalizedString(R.string.enroll_top_msg_all_corequisites));
      extras.putExtra("com.readyeducation.banner_thirdtitle", getLocalizedString(R.string.coreq_search_result_statement));
    }
    else 
    {
      extras.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_add_course));
      extras.putExtra("com.readyeducation.banner_secondtitle", getLocalizedString(R.string.enroll_top_msg_course_mcomponents));
      extras.putExtra("com.readyeducation.banner_thirdtitle", getLocalizedString(R.string.enroll_low_msg_course_mcomponents));
    }
    openPage(new CoreqClassesPage(controller.getMainViewManager(), new PageArgs(extras)));
    AnalyticsHandler.recordNewAppEvent(controller.getMainActivity(), ctx, OLLAAppAction.AUTOMATIC_PAGE_OPEN, OLLAAppContext.ENROLLMENT_COREQ_CLASSES, null);
  }

  /**
   * A waitlist-only class gets the waitlist message, which replaces the normal adding message
   * entirely rather than adding to it.
   */
  private void showEnrollingProgress(@NonNull EnrollmentClass enrollmentClass)
  {
    String message = getLocalizedString(R.string.enrollment_adding_msg);
    message += " " + enrollmentClass.classTitle;
    if (isWaitListOnly(enrollmentClass))
    {
      message = getLocalizedString(R.string.waiting_adding_msg);
      message += " " + enrollmentClass.classTitle + " waitlist";
    }
    progressDialog = createProgressDialog(context, getLocalizedString(R.string.please_wait), message);
    progressDialog.show();
  }

  /**
   * Same dismissal and null handling as handleAddToCartResult.
   */
  private void handleEnrollResult(@NonNull EnrollmentClass enrollmentClass, @Nullable EnrollStatus result)
  {
    if (progressDialog != null && progressDialog.isShowing())
      progressDialog.dismiss();
    progressDialog = null;

    if (result == null)
    {
      Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
      return;
    }

    String responseCode = result.responseCode;
    String responseMsg = result.responseMessage;
    // Two codes mean success: "201" sets created and "0" sets enrolled. Any other code shows an
    // error that ends with the server message.
    boolean created = "201".equals(responseCode);
    boolean enrolled = "0".equals(responseCode);
    if (!enrolled && !created)
    {
      String errorMessage = getLocalizedString(R.string.add_error_msg);
      errorMessage += " " + enrollmentClass.classTitle + " : " + responseMsg;
      showErrorDialog(errorMessage);
    }
    else
    {
      // On success the term's enrollments are reset, a cart drop is sent, and the details page
      // opens; created tells that page which success code came back.
      sharedState.resetEnrollments(enrollmentClass.termNo);
      //Drop from shopping cart if necessary
      dropFromShoppingCart();
      openEnrollmentDetails(created);
    }
  }

  /**
   * Run from the search's onStart, before results arrive: hides the empty-search text, starts
   * loading and empties both lists.
   */
  private void clearClassList()
  {
    emptySearchText.setVisibility(View.GONE);
    progress.setLoading(true);
    classes.clear();
    adapter.clear();
  }

  /**
   * Stops loading. A null or empty result only shows the empty-search text and leaves the cleared
   * list empty.
   */
  private void showClassList(@Nullable List<EnrollmentClass> result)
  {
    progress.setLoading(false);
    if (result == null || result.isEmpty())
    {
      emptySearchText.setVisibility(View.VISIBLE);
      return;
    }

    MainActivity activity = controller.getMainActivity();
    IntegrationConfigData config = sharedState.configData;

    List<DynamicFields> dList = config == null ? null : config.DefaultList;
    
    for (final EnrollmentClass enrollmentClass : result)
    {
      UIBEnrollmentClassListItem.Params itemParams = new UIBEnrollmentClassListItem.Params(activity);
      // Wires each item exactly as in the cart branch of setupViews: the row opens CoreqDetailPage
      // and the radio toggles the selection, pulling detail at once in swap modes.
      itemParams.setEnrollment(enrollmentClass).setDynamicFields(dList).setRadioButtonVisible(true).setOnClickAction(new ActionClickListener(OLLAAppAction.ROW_SELECTION)
      {
        @Override
        public void onClickImpl(View v, @NonNull ClickCallback callback)
        {
          if (swapShoppingCart)
            return;

          if (sharedState.selectedClass != null)
          {
            clearSelectionByClassNo(listView, sharedState.selectedClass.classNo);
          }

          sharedState.selectedClass = enrollmentClass;

          Intent extras = new Intent();
          if(!swapMode)
            extras.putExtra("com.readyeducation.class.enroll", "A");
          openPage(new CoreqDetailPage(controller.getMainViewManager(), new PageArgs(extras)));
          callback.complete();
        }
      }).setRadioButtonOnClickAction(new ActionClickListener(OLLAAppAction.SELECT_CLASS)
      {
        @Override
        public void onClickImpl(View v, @NonNull ClickCallback callback)
        {
          if (sharedState.selectedClass != null)
          {
            // This clears the radio of the previously selected class, as the cart-swap list does.
            clearSelectionByClassNo(listView, sharedState.selectedClass.classNo);
            // Tapping the radio of the current selection deselects it and stops there.
            if (sharedState.selectedClass.classNo.equals(enrollmentClass.classNo))
            {
              sharedState.selectedClass = null;
              return; // unchecked selected radio button
            }
          }

          sharedState.selectedClass = enrollmentClass;
          if (swapShoppingCart || swapMode)
          {
            sharedState.pullClassDetail(sharedState.selectedClass, new IAsyncCallback<List<EnrollmentClass>>()
            {
              @Override
              public void onBegin()
              {
                progress.setLoading(true);
              }

              @Override
              public void onComplete(List<EnrollmentClass> relatedClasses)
              {
                handleRelatedClassesResult(relatedClasses);
              }
            });
          }

          callback.complete();
        }
      });

      classes.add(enrollmentClass);
      adapter.add(itemParams);
    }

    adapter.notifyDataSetChanged();
  }
  
  /**
   * Sets the enroll and cart button widths by weight, with width 0 so each button's weight alone
   * decides its share.
   */
  private void updateButtonLayout()
  {
    /* Configure Enroll buttons */
    int homePageLayout = 1;
    int width = 0, height = LinearLayout.LayoutParams.WRAP_CONTENT;
    LinearLayout.LayoutParams defaultLayoutParams = new LinearLayout.LayoutParams(width, height, 0);
    // The case value is the number of buttons to share the row. Add mode with a cart gives 2 and
    // weight 0.5; add mode without a cart gives 1 and weight 1; every other mode gives 4 and
    // weight 0.25.
    if (addMode)
    {
      // This reads sharedState.configData directly with no null check, unlike the list code, which
      // tolerates a null config.
      homePageLayout = sharedState.configData.shoppingCart ? 2 : 1;
    }
    else
    {
      homePageLayout = 4;
    }

    float weight = 1;
    switch (homePageLayout)
    {
      case 1:
        weight = 1;
        break;
      case 2:
        weight = 0.5f;
        break;
      case 4:
        weight = 0.25f;
        break;
    }

    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, height, weight);
    findViewById(R.id.enrollment_action_container_id).setLayoutParams(layoutParams);
    // With the cart enabled the cart button shares the enroll button's weight. Otherwise it gets
    // width 0 and weight 0, which in a weighted LinearLayout leaves it no width.
    if (sharedState.configData.shoppingCart)
      findViewById(R.id.classes_add_shoppingcart_container_id).setLayoutParams(layoutParams);
    else
      findViewById(R.id.classes_add_shoppingcart_container_id).setLayoutParams(defaultLayoutParams);
  }
  
  /**
   * Does nothing without a selection; that early return also leaves addedFromCart unchanged for
   * the next call.
   */
  private void openEnrollmentDetails(boolean fromCreatedClass)
  {
    if (sharedState.selectedClass == null)
      return;
    
    Intent extras = new Intent();
    // A pending addedFromCart picks "SASC" over "SA", and the flag is cleared right after, so it
    // affects only this one opening.
    if(addedFromCart)
      extras.putExtra("com.readyeducation.class.enroll", "SASC");
    else
      extras.putExtra("com.readyeducation.class.enroll", "SA");
    addedFromCart = false;
    // Passes the created flag from handleEnrollResult; the cart-add path passes false.
    extras.putExtra("com.readyeducation.html_text", fromCreatedClass);
    OLLAAppContext ctx = getAnalyticsCurrentContext();
    openPage(new CoreqDetailPage(controller.getMainViewManager(), new PageArgs(extras)));
    AnalyticsHandler.recordNewAppEvent(controller.getMainActivity(), ctx, OLLAAppAction.AUTOMATIC_PAGE_OPEN, OLLAAppContext.ENROLLMENT_DETAILS, null);
  }
  
  @Override
  protected int getLayoutID()
  {
    return R.layout.subpage_enrollment_list;
  }
  
  @Override
  @NonNull
  public OLLAAppContext getAnalyticsCurrentContext()
  {
    return OLLAAppContext.ENROLLMENT_CLASSES_LISTING;
  }
  
  /**
   * Runs on each display, including back navigation: hides the empty section, shows the status
   * line, and clears the selection and every radio, so returning from a detail page starts with
   * nothing selected.
   */
  @Override
  public void viewDisplayed(boolean isBackNavigation)
  {
    super.viewDisplayed(isBackNavigation);
    emptySection.setVisibility(View.GONE);
    statusText.setVisibility(View.VISIBLE);
    sharedState.selectedClass = null;
    clearSelection(listView);
  }
}
