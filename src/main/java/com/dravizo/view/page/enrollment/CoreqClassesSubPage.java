/*
 * Shows one class the user chose and lists the corequisite classes that go with it, so the user
 * can pick one and then either enroll or move on to a swap page. initComponentsImpl reads the
 * action extra and enrollmentData.selectedClass, then builds search filters from that class's
 * auto-enroll records. It then either pulls class details for the listed class numbers or runs a
 * general search, and both paths fill the list through searchTaskBegin and searchTaskComplete. The
 * chosen corequisite lives in mCoreqClassSelected, and onClick confirms it in a dialog before
 * calling doEnroll. Its result goes through enrollTaskComplete to a toast, displayResult or
 * displayWarning, and mActionPopup is the one dialog handle that all these steps share.
 */
package com.dravizo.view.page.enrollment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

class CoreqClassesSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener {

    /**
     * True when the action extra is "A" in any letter case; updateActiveViews then gives the
     * enroll action container weight 1.0 instead of 0.5.
     */
    private boolean mAddAction;
    /**
     * True when the action extra is "SW" in any letter case; the enroll button then opens
     * SwapSubPage instead of enrolling.
     */
    private boolean mSwapAction;
    /**
     * Worked out once in initComponentsImpl from mClassSelected; it picks the waitlist wording of
     * the confirmation and is passed to doEnroll.
     */
    private boolean mWaitlist;

    /**
     * The class the user picked, taken from enrollmentData.selectedClass during
     * initComponentsImpl; it is shown in the top list and is the class that gets enrolled.
     */
    private EnrollmentClass mClassSelected;
    /**
     * Stays null until a row click, a radio button click or the adapter's rendering sets it; the
     * enroll button does nothing while it is null.
     */
    private EnrollmentClass mCoreqClassSelected;

    private TextView mEmptyTextView;

    /**
     * The one dialog being tracked; each new dialog replaces it, and click handlers compare the
     * clicked dialog to it so that only the current dialog reacts.
     */
    private Dialog mActionPopup;

    private OLLUIBlockArrayAdapter mClassesListAdapter;

    CoreqClassesSubPage(MainView mainView, EnrollmentSubPageParams params) {
        super(mainView, params);
    }

    /**
     * Shows a message with a single OK button, and pressing it closes this sub page; it is used
     * for enrollment errors.
     */
    private void displayResult(String p_result){

        mActionPopup = enrollmentDialogs.prompt(parentContext,
                p_result,
                this.getString(R.string.ok),
                null,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface p_arg0, int p_arg1) {
                        // If another dialog has since replaced mActionPopup, this click is
                        // ignored, so an old dialog cannot close the page.
                        if(p_arg0.equals(mActionPopup)){
                            mActionPopup.dismiss();
                            mActionPopup = null;

                            //Go back to the previous page
                            closeSubPage();

                        }
                    }
                });
        mActionPopup.show();
    }

    /**
     * Shows an information dialog that has no buttons; a main-looper Handler dismisses it after
     * 4500 ms and then closes the sub page.
     */
    private void displayWarning(String p_result){

        mActionPopup = enrollmentDialogs.information(parentContext, p_result);
        mActionPopup.show();
        final Handler handle = new Handler(Looper.getMainLooper());
        handle.postDelayed(new Runnable() {

            @Override
            public void run() {

                // If mActionPopup was cleared to null before the delay runs out, the dialog is not
                // dismissed here and the page stays open.
                if (mActionPopup != null){
                    mActionPopup.dismiss();
                    //Go back to the previous page
                    closeSubPage();
                }
            }
        }, 4500);
    }

    /**
     * The progress dialog is stored in mActionPopup so that enrollTaskComplete can dismiss it when
     * the enroll call returns.
     */
    private void enrollTaskBegin(){
        mActionPopup = enrollmentDialogs.progress(parentContext,
                getString(R.string.please_wait),
                getString(R.string.enrollment_adding_msg));
        mActionPopup.show();
    }

    /**
     * Handles the doEnroll result. A null result shows a network toast and leaves the page open. A
     * response code other than "0" or "201" goes to displayResult, which builds, for example, code
     * "500" with message "Full" into "<add_error_msg> <classTitle> : Full". Any other result
     * counts as success.
     */
    private void enrollTaskComplete(@NonNull EnrollmentClass enrollClass, @Nullable EnrollStatus p_result){

        if(mActionPopup != null && mActionPopup.isShowing()){
            mActionPopup.dismiss();
        }

        mActionPopup = null;
        //Check for no result
        if(p_result == null){

            Toast toast = Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT);
            toast.show();
            return;

        }

        String statusCode = p_result.responseCode;
        String statusDesc = p_result.responseMessage;

        //Check for an error status
        if(!"0".equals(statusCode) && !"201".equals(statusCode)){

            //Display the error and return
            displayResult(getString(R.string.add_error_msg) + " " + enrollClass.classTitle + " : " + statusDesc);
            return;

        }

        // Enrollments are reset for the enrolled class's term before the success message is shown.
        enrollmentData.resetEnrollments(enrollClass.termNo);
        String msg = getString(R.string.add_success_coreq_msg);

        //Pop a transient alert
        if (isWaitlistClass(mClassSelected)){
            msg = getString(R.string.add_success_coreq_wailist_msg);
        }
        displayWarning(msg + " " + mClassSelected.classTitle);

    }

    /**
     * Returns null when there is no class or it has no auto-enroll records, and initComponentsImpl
     * then skips both the search and the toast. Otherwise it returns the base filters plus the
     * fields from each record. For example, records CLASS 1001, RELATED 1002 and COURSE 55 give
     * classNo "1001|1002" and courseId 55.
     */
    @Nullable
    private JSONObject getSearchCriteria(@Nullable EnrollmentClass p_class){
        if (p_class == null) {
            return null;
        }
        List<ClassAutoEnrollList> records = p_class.classAutoEnrollList;

        if(records == null || records.isEmpty()){
            return null;
        }

        JSONObject filters = new JSONObject();

        try {

            filters.put("institution", enrollmentData.getInstitution());
            filters.put("termNo", enrollmentData.selectedTerm.TermNo);
            filters.put("campus", p_class.campus);
            filters.put("subject", p_class.subject);
            filters.put("fill", 1);

        } catch (JSONException jex){
            jex.printStackTrace();
        }


        for (ClassAutoEnrollList pr : records){
            String type = pr.recordType;

            //No record type so move on...
            if(Utils.isTrimmedStringNullOrEmpty(type)){
                continue;
            }

            try {
                // catalogNo is written for every record that has a type, including types that
                // match none of the checks below, so the last such record's catalog number is the
                // one returned.
                filters.put("catalogNo", pr.catalogNo);
                //COURSE sets the course id; AUTO, CLASS and RELATED add their class number to classNo
                if (type.equals("AUTO")) {

                    //Append to any class number already set
                    String classNoStr = filters.optString("classNo", null);
                    //If no class no is already set then set it here and move on.
                    if(classNoStr == null){
                        // optString with a null fallback returns null when the key is absent, so
                        // the first class number is stored as it is; a second number, for example
                        // 1002 after 1001, becomes "1001|1002".
                        filters.put("classNo", pr.classNo);
                    } else {
                        filters.put("classNo", classNoStr + "|" + pr.classNo);
                    }

                    continue;
                }

                if (type.equals("COURSE")) {
                    // A later COURSE record replaces courseId; it does not append to it.
                    filters.put("courseId", pr.courseId);
                    continue;
                }

                if (type.equals("CLASS")) {

                    //Append to any class number already set
                    String classNoStr = filters.optString("classNo", null);
                    //If no class no is already set then set it here and move on.
                    if(classNoStr == null){
                        filters.put("classNo", pr.classNo);
                    } else {
                        filters.put("classNo", classNoStr + "|" + pr.classNo);
                    }

                    continue;
                }

                if (type.equals("RELATED")) {
                    //Append to any class number already set
                    String classNoStr = filters.optString("classNo", null);
                    //If no class no is already set then set it here and move on.
                    if(classNoStr == null){
                        filters.put("classNo", pr.classNo);
                    } else {
                        filters.put("classNo", classNoStr + "|" + pr.classNo);
                    }

                    continue;
                }

            } catch (JSONException jex){
                jex.printStackTrace();
            }

        }

        return filters;

    }

    /**
     * Checks if the provided class has a requisite type of AUTO.
     * @param p_class The class to check the requisites
     * @return TRUE if any of the requisites have a type of AUTO, FALSE if none do.
     */
    private boolean hasAutoRecordType(@NonNull EnrollmentClass p_class){

        List<ClassAutoEnrollList> records = p_class.classAutoEnrollList;
        if((records == null) || records.isEmpty()){
            return false;
        }

        for(ClassAutoEnrollList record : records){
            if("AUTO".equals(record.recordType)){
                return true;
            }
        }

        return false;
    }

    /**
     * Clearing the adapter here means that only this search's results get shown; the progress
     * indicator stays up until searchTaskComplete turns it off.
     */
    private void searchTaskBegin(){

        //Make sure no text is showing.
        mEmptyTextView.setVisibility(View.GONE);

        //We want to hide and reset the classes results as the search has begun
        enrollmentDialogs.progress(true);
        mClassesListAdapter.clear();

    }

    /**
     * Hides the progress indicator and dismisses any tracked dialog. A null or empty list shows
     * the empty-result text; otherwise each class becomes one list row with a visible radio
     * button, and the adapter is notified once after all rows are added.
     */
    private void searchTaskComplete(@Nullable List<EnrollmentClass> p_classes){

        //Out with the old
        enrollmentDialogs.progress(false);
        if(mActionPopup != null && mActionPopup.isShowing()){
            mActionPopup.dismiss();
        }

        mActionPopup = null;

        //no classes or error
        if(p_classes == null || p_classes.isEmpty()){
            mEmptyTextView.setVisibility(View.VISIBLE);
            return;
        }

        //In with the new
        //Display the classes to the user
        final MainActivity context = controller.getMainActivity();
        // Stays null when there is no configData; the header row in initComponentsImpl is built
        // the same way.
        List<DynamicFields> fields = null;
        if(enrollmentData.configData != null){
            fields = enrollmentData.configData.DefaultList;
        }

        //Create the items and populate
        for(final EnrollmentClass enrollmentClass : p_classes){
            UIBEnrollmentClassListItem.Params classItemParams = new UIBEnrollmentClassListItem.Params(context)
            .setEnrollment(enrollmentClass)
            .setDynamicFields(fields)
            .setRadioButtonVisible(true)
            .setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
                @Override public void onClickImpl(View p_v, OLLAUIActionListenerCallback p_ac) {

                    //Update the rb
                    mCoreqClassSelected = enrollmentClass;
                    // Notifying the adapter re-runs ollGetView, which re-checks each radio button
                    // against the new selection.
                    mClassesListAdapter.notifyDataSetChanged();

                    //Open the detail page
                    Intent intent = new Intent();
                    // The detail page gets its banner title and a "COREQ" enroll extra;
                    // mCoreqClassSelected has already been set to this row's class when the page
                    // opens.
                    intent.putExtra("com.readyeducation.banner_title", getString(R.string.coreq_detail_title));
                    intent.putExtra("com.readyeducation.class.enroll", "COREQ");
                    openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));

                }
            }).setRadioButtonOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
                @Override
                public void onClickImpl(View p_v, OLLAUIActionListenerCallback p_ac) {

                    //Update the rb
                    mCoreqClassSelected = enrollmentClass;
                    // Unlike a row click, the radio button only changes the selection and opens no
                    // page.
                    mClassesListAdapter.notifyDataSetChanged();

                }
            });

            mClassesListAdapter.add(classItemParams);

        }

        mClassesListAdapter.notifyDataSetChanged();

    }

    private void updateActiveViews(){
        // The drop container gets width 0 and weight 0, so it takes no space. The enroll container
        // gets weight 1.0 for an add and 0.5 for any other action.
        float classesResultWeight = (mAddAction) ? 1.0f : 0.5f;

        LinearLayout.LayoutParams dropActionContainerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        LinearLayout.LayoutParams enrollmentActionContainerParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, classesResultWeight);
        findViewById(R.id.classes_drop_action_container_id).setLayoutParams(dropActionContainerParams);
        findViewById(R.id.enrollment_action_container_id).setLayoutParams(enrollmentActionContainerParams);
    }

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ENROLLMENT_COREQ_CLASSES;
	}

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_enrollment_corequisites;
    }

    /**
     * Order matters here: mClassSelected must be read before mWaitlist is set and before the
     * header row and search criteria are built, and the adapter must exist before a search starts,
     * because searchTaskBegin clears it.
     */
    @Override
    protected void initComponentsImpl(View root) {

        super.initComponentsImpl(root);

        Intent intent = getIntent();
        // Only "A" and "SW" are recognised; any other value or a missing extra leaves both flags
        // false, which still allows a normal enroll.
        String action = intent.getStringExtra("com.readyeducation.class.enroll");

        //Get the target class from the global holder
        mClassSelected = enrollmentData.selectedClass;

        //Determine if we are in an add or swap situation
        mAddAction = (action != null) && action.equalsIgnoreCase("A");
        mSwapAction = (action != null) && action.equalsIgnoreCase("SW");

        mWaitlist = isWaitlistClass(mClassSelected);

        // The second title is used only for the toast shown after the search starts; it falls back
        // to coreq_title when the extra is missing.
        String coreqTitle = intent.getStringExtra("com.readyeducation.banner_secondtitle");
        if(coreqTitle == null){
            coreqTitle = getString(R.string.coreq_title);
        }

        // The third title becomes the header text when the class has no AUTO record; it also falls
        // back to coreq_title.
        String coreqStatementTitle = intent.getStringExtra("com.readyeducation.banner_thirdtitle");
        if(coreqStatementTitle == null){
            coreqStatementTitle = getString(R.string.coreq_title);
        }

        doStandardHeader(getString(R.string.add_course), this);

        mEmptyTextView = (TextView)findViewById(R.id.empty_search);
        mEmptyTextView.setVisibility(View.GONE);

        //Set the header details

        TextView coreqStatementLabel = (TextView) findViewById(R.id.coreq_title_id).findViewById(R.id.coreq_detail_header_text_id);
        coreqStatementLabel.setVisibility(View.VISIBLE);
        coreqStatementLabel.setText(getString(R.string.coreq_main_statement));

        View searchPageContainer = findViewById(R.id.search_title_id);
        searchPageContainer.setBackgroundColor(Color.RED);

        TextView coreqPageTitleTextView = (TextView)searchPageContainer.findViewById(R.id.detail_header_text_id);
        coreqPageTitleTextView.setVisibility(View.VISIBLE);

        //Create the adapter that handles each class that was selected
        mClassesListAdapter = new OLLUIBlockArrayAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class) {
            // A row's radio button is checked when the adapter holds exactly one item, or when its
            // tagged class has the same classNo as the current selection. A checked row becomes
            // the selection, so a single result is selected on its first render and the enroll
            // button works without any tap.
            @Override
            @NonNull
            public View ollGetView(final int p_position, View convertView, ViewGroup parent) {
                View v = super.ollGetView(p_position, convertView, parent);

                //Get a reference to the RadioButtons
                RadioButton classRB = (RadioButton) v.findViewById(R.id.enrollment_list_item_radio_button);
                EnrollmentClass currentRBClass = (EnrollmentClass)classRB.getTag(R.id.enrollment_list_item_radio_button);
                classRB.setChecked(mClassesListAdapter.getCount() == 1 || (mCoreqClassSelected != null && currentRBClass != null && mCoreqClassSelected.classNo.equals(currentRBClass.classNo)));

                //Update the selected class to first item, if there is only one, or remains the same when the radio button is selected,
                if(classRB.isChecked()){
                    mCoreqClassSelected = currentRBClass;
                }

                return v;
            }
        };

        OLLAListView coreqLV = (OLLAListView)findViewById(R.id.enrollment_coreq_list);
        coreqLV.setDivider(null);
        coreqLV.setDividerHeight(0);
        coreqLV.setAdapter(mClassesListAdapter);
        findViewById(R.id.enrollment_action_container_id).setOnClickListener(this);
        findViewById(R.id.classes_drop_action_container_id).setOnClickListener(this);

        //so the views need to be updated
        updateActiveViews();

        //Show the selected class
        final OLLUIBlockArrayAdapter selectedList = new OLLUIBlockArrayAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class);
        OLLAListView selectedClassLV = (OLLAListView)findViewById(R.id.coreq_classes_item);
        selectedClassLV.setDivider(null);
        selectedClassLV.setDividerHeight(0);
        selectedClassLV.setAdapter(selectedList);

        //Setup the classes to search for
        List<DynamicFields> fields = null;
        if(enrollmentData.configData != null){
            fields = enrollmentData.configData.DefaultList;
        }

        UIBEnrollmentClassListItem.Params classItemParams = new UIBEnrollmentClassListItem.Params(controller.getMainActivity())
                .setEnrollment(mClassSelected)
                .setDynamicFields(fields);

        selectedList.add(classItemParams);
        selectedList.notifyDataSetChanged();

        //Determine what the header and search details are based on whether there are any auto exclusions defined.
        if(hasAutoRecordType(mClassSelected)){

            coreqPageTitleTextView.setText(getString(R.string.coreq_autoenroll_result_statement));

        } else if(!Utils.isTrimmedStringNullOrEmpty(coreqStatementTitle)){

            coreqPageTitleTextView.setText(coreqStatementTitle);

        } else {
            coreqPageTitleTextView.setText(getString(R.string.coreq_search_result_statement));
        }

        //Currently we pull coreq classes for all classes with enrollment settings with record types
        JSONObject searchCriteria = getSearchCriteria(mClassSelected);
        // When there are no criteria, no search or toast happens and the empty-result text stays
        // hidden, because it was set to GONE above.
        if(searchCriteria != null){

            // The branch depends only on whether classNo was set. Class numbers joined with "|" go
            // to pullClassDetail, while criteria without one, such as COURSE-only records, go to
            // the general doSearch.
            if(searchCriteria.has("classNo") || searchCriteria.optString("classNo").contains("|")){

                //Get the class details for the coreq classes as we need the class section of the coreqs.
                enrollmentData.pullClassDetail(mClassSelected, searchCriteria.optString("classNo"), new IAsyncCallback<List<EnrollmentClass>>() {

                    @Override
                    public void onBegin() {
                        searchTaskBegin();
                    }

                    @Override
                    public void onComplete(List<EnrollmentClass> p_result) {
                        searchTaskComplete(p_result);
                    }
                });


            } else {

                //Perform the enrollment search.
                doSearch(searchCriteria, new IAsyncCallback<List<EnrollmentClass>>() {

                    @Override
                    public void onBegin() {
                        searchTaskBegin();
                    }

                    @Override
                    public void onComplete(List<EnrollmentClass> p_result) {
                        searchTaskComplete(p_result);
                    }
                });

            }

            // The title toast appears right after the search is started, and only when search
            // criteria exist.
            Toast toast = Toast.makeText(parentContext, coreqTitle, Toast.LENGTH_LONG);
            // A text toast has no view for an app that targets SDK 30 or later, so it is coloured
            // only when it has one.
            if(toast.getView() != null) {
                toast.getView().setBackgroundColor(Color.RED);
                TextView toastMessage = (TextView)toast.getView().findViewById(android.R.id.message);
                if(toastMessage != null) toastMessage.setGravity(Gravity.CENTER);
            }
            toast.show();

        }

    }

    /**
     * Handles the header back button and the enroll action container; clicks on other views,
     * including the drop action container, match no branch and do nothing.
     */
    @Override
    public void onClick(View p_view) {

        int id = p_view.getId();
        if (id == R.id.action_header_navigation_id) {

            closeSubPage();

        } else if (id == R.id.enrollment_action_container_id) {

                //Go verify if the user wants to enroll in the selected coreq
                if(mCoreqClassSelected != null){

                    // Builds a short label for each class from up to three non-blank words of its
                    // title plus its section. For example, "MATH  101 Intro Calc" splits into
                    // "MATH", "", "101", "Intro", "Calc"; the blank word is skipped, so with
                    // section A1 the label is "MATH 101 Intro A1".
                    if (!mSwapAction) {
                        String classSubject[] = mClassSelected.classTitle.split(" ");
                        String coreqSubject[] = mCoreqClassSelected.classTitle.split(" ");

                        StringBuilder sb = new StringBuilder();
                        StringBuilder coreqSB = new StringBuilder();

                        //Build up the first three words of the class name
                        int classWordsLeft = 3;
                        for (int i = 0; i < classSubject.length; i++) {
                            if (!Utils.isTrimmedStringNullOrEmpty(classSubject[i])) {
                                sb.append(classSubject[i]);
                                sb.append(" ");
                                classWordsLeft--;
                            }
                            if (classWordsLeft < 1) {
                                break;
                            }
                        }

                        //Fall back to the full name if no words were found
                        sb.append((sb.length() == 0) ? mClassSelected.classTitle : mClassSelected.classSection);

                        //Build up the first three words of the coreq name
                        int coreqWordsLeft = 3;
                        for (int i = 0; i < coreqSubject.length; i++) {
                            if (!Utils.isTrimmedStringNullOrEmpty(coreqSubject[i])) {
                                coreqSB.append(coreqSubject[i]);
                                coreqSB.append(" ");
                                coreqWordsLeft--;
                            }
                            if (coreqWordsLeft < 1) {
                                break;
                            }
                        }

                        //Fall back to the full name if no words were found
                        coreqSB.append((coreqSB.length() == 0) ? mCoreqClassSelected.classTitle : mCoreqClassSelected.classSection);

                        //Prompt for confirmation
                        String confirmMsg = getString(R.string.coreq_enroll_warning_msg);

                        // Both branches build the same message. They differ only in the requisite
                        // passed to doEnroll: null when the class has an AUTO record, and the
                        // chosen corequisite otherwise.
                        if (hasAutoRecordType(mClassSelected)) {
                            if (mWaitlist) {
                                confirmMsg = getString(R.string.coreq_enroll_wailist_warning_msg);
                            }

                            // The message is the base text followed by the indented class label
                            // and, on a new line, the indented corequisite label.
                            confirmMsg += "    " + sb + "\n    " + coreqSB;
                            mActionPopup = enrollmentDialogs.prompt(parentContext,
                                    confirmMsg,
                                    getString(R.string.yes),
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface p_dialogInterface, int p_clickType) {
                                            if (p_dialogInterface.equals(mActionPopup)) {
                                                mActionPopup.dismiss();
                                                mActionPopup = null;

                                                // Cancel or any other button other than the positive
                                                // one just closes the dialog without enrolling.
                                                if (p_clickType != DialogInterface.BUTTON_POSITIVE)
                                                    return;

                                                //Kick off the enroll process.
                                                //Task would have no requisites if it was auto enrolled.
                                                EnrollmentClass requisiteClass = hasAutoRecordType(mClassSelected) ? null : mCoreqClassSelected;
                                                doEnroll(mClassSelected, mWaitlist, requisiteClass, new IAsyncCallback<EnrollStatus>() {

                                                    @Override
                                                    public void onBegin() {
                                                        enrollTaskBegin();
                                                    }

                                                    @Override
                                                    public void onComplete(EnrollStatus p_enrollResult) {
                                                        // The result is always reported against
                                                        // mClassSelected, not against the corequisite.
                                                        enrollTaskComplete(mClassSelected, p_enrollResult);
                                                    }
                                                });
                                            }
                                        }
                                    });

                            mActionPopup.show();
                        } else {
                            if (mWaitlist) {
                                confirmMsg = getString(R.string.coreq_enroll_wailist_warning_msg);
                            }
                            confirmMsg += "    " + sb + "\n    " + coreqSB;
                            mActionPopup = enrollmentDialogs.prompt(parentContext,
                                    confirmMsg,
                                    getString(R.string.yes),
                                    getString(R.string.cancel),
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface p_dialogInterface, int p_clickType) {
                                            if (p_dialogInterface.equals(mActionPopup)) {
                                                mActionPopup.dismiss();
                                                mActionPopup = null;

                                                if (p_clickType != DialogInterface.BUTTON_POSITIVE) {
                                                    return;
                                                }


                                                //Kick off the enroll process.
                                                doEnroll(mClassSelected, mWaitlist, mCoreqClassSelected, new IAsyncCallback<EnrollStatus>() {

                                                    @Override
                                                    public void onBegin() {
                                                        enrollTaskBegin();
                                                    }

                                                    @Override
                                                    public void onComplete(EnrollStatus p_enrollResult) {
                                                        enrollTaskComplete(mClassSelected, p_enrollResult);
                                                    }

                                                });

                                            }
                                        }
                                    });

                            mActionPopup.show();
                        }
                    } else {
                        //the user is swapping so just send them to the swap page
                        Intent intent = new Intent();
                        // Only the corequisite goes to the swap page, as its toString() in the
                        // "com.readyeducation.class.object" extra.
                        intent.putExtra("com.readyeducation.class.object", mCoreqClassSelected.toString());
                        openPage(new SwapSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
                    }
                }

        }
    }

}
