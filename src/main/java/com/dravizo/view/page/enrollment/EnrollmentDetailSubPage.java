/*
 * Shows the details of one selected enrollment class and runs the add, drop and summary flows that
 * start from it. initComponentsImpl reads the selected class and intent extras into action flags,
 * sets the header and buttons, then asks enrollmentData for fresh class details. The result
 * arrives in classDetailTaskComplete, which fills the detail block and shows either the drop
 * button or the bottom bar. Clicks reach onClick, which opens enroll or drop confirmation dialogs;
 * confirmed choices start asynchronous tasks whose begin and complete callbacks show progress,
 * switch the page into a summary state and call updateActiveViews to lay out the bottom buttons
 * again. mActionPopup holds whichever dialog is current and is shared by every dialog listener.
 */
package com.dravizo.view.page.enrollment;

import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.uiblock.UIBEnrollmentClassDetails;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

class EnrollmentDetailSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener {
    
    /**
     * Bottom navigator container; it stays invisible until the class details arrive or an add or
     * drop succeeds.
     */
    private View bottomLayout;
    /**
     * Header text; it starts as the class title and is replaced by success messages in summary
     * states.
     */
    private TextView detailTitle;
    /**
     * The class being shown, dropped or enrolled; it is replaced by the first refreshed result in
     * classDetailTaskComplete.
     */
    private EnrollmentClass mEnrollmentClass;
    /**
     * True when the enroll extra is "D"; in this mode the header drop button is shown instead of
     * the bottom bar.
     */
    private boolean mDropAction;
    /**
     * True for the extra "A" and also for "SCA"; only mAddAction lets updateActiveViews give the
     * action container space.
     */
    private boolean mAddAction;
    /**
     * True only for "SCA"; after a successful enroll it triggers deleteFromShoppingCart.
     */
    private boolean mSCAddAction;
    /**
     * Set from the "SA" extra and also after a successful enroll, switching the page into the add
     * summary layout.
     */
    private boolean mAddSummaryAction;
    /**
     * Set from the "SD" extra and also after a successful drop.
     */
    private boolean mDropSummaryAction;
    private boolean mAddSCSummaryAction;
    private boolean mDropSCSummaryAction;
    /**
     * Related class parsed from the class.object JSON extra; it stays null when the extra is
     * absent or cannot be parsed, and then a drop never asks about a corequisite.
     */
    private EnrollmentClass mRelatedObject;
    /**
     * The single dialog this page currently owns. Listeners compare the incoming dialog against
     * it, so only the current dialog can trigger an action, and they clear it once handled.
     */
    private Dialog mActionPopup;
    /**
     * Copied from configData at init; deleteFromShoppingCart does nothing while it is false.
     */
    private boolean mEnabledShoppingCart;
    /**
     * Computed once at init by isWaitListEnrollment; it changes the progress message, shows the
     * waitlist indicators and is passed to doEnroll.
     */
    private boolean mIsWaitListed;

    /**
     * Closes a result or info dialog; every button only dismisses it.
     */
    private final DialogInterface.OnClickListener editPopupListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Ignores callbacks from a dialog that is no longer the current popup, such as one
            // already replaced by a newer prompt.
            if (dialog.equals(mActionPopup)) {
                mActionPopup.dismiss();
                mActionPopup = null;
            }
        }
    };
    
    /**
     * On the positive button, drops only the current class, passing null as the related class.
     */
    private final DialogInterface.OnClickListener confirmationDropPopupListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog.equals(mActionPopup)) {
                mActionPopup.dismiss();
                mActionPopup = null;
                // Only the positive button proceeds; any other button just closes the dialog.
                if (which == Dialog.BUTTON_POSITIVE) {
                    doDrop(mEnrollmentClass, null, new IAsyncCallback<EnrollStatus>() {
                        
                        @Override
                        public void onBegin() {
                            dropTaskBegin(mEnrollmentClass);
                        }
                        
                        @Override
                        public void onComplete(EnrollStatus result) {
                            dropTaskComplete(mEnrollmentClass, result);
                        }
                    });
                }
            }
        }
    };
    
    /**
     * Answers the waitlist-full confirmation. A positive answer goes on to doClassEnroll, which
     * may still redirect to the corequisite page instead of enrolling.
     */
    private final DialogInterface.OnClickListener confirmationEnrollPopupListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog.equals(mActionPopup)) {
                mActionPopup.dismiss();
                mActionPopup = null;
                if (which == Dialog.BUTTON_POSITIVE) {
                    doClassEnroll();
                }
            }
        }
    };
    
    /**
     * Like the plain drop listener, but it passes mRelatedObject so the drop includes the
     * corequisite class.
     */
    private final DialogInterface.OnClickListener confirmationCoReqDropPopupListener = new DialogInterface.OnClickListener() {
        
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (dialog.equals(mActionPopup)) {
                mActionPopup.dismiss();
                mActionPopup = null;
                if (which == Dialog.BUTTON_POSITIVE) {
                    doDrop(mEnrollmentClass, mRelatedObject, new IAsyncCallback<EnrollStatus>() {
                        
                        @Override
                        public void onBegin() {
                            dropTaskBegin(mEnrollmentClass);
                        }
                        
                        @Override
                        public void onComplete(EnrollStatus result) {
                            dropTaskComplete(mEnrollmentClass, result);
                        }
                    });
                }
            }
        }
    };
    
    EnrollmentDetailSubPage(MainView view, EnrollmentSubPageParams params) {
        super(view, params);
    }
    
    /**
     * Callback for the detail refresh started in initComponentsImpl; it first turns off the
     * progress indicator that onBegin switched on.
     */
    private void classDetailTaskComplete(@Nullable List<EnrollmentClass> result) {
        this.enrollmentDialogs.progress(false);
        
        // isParent is read before the class is replaced, so the drop button below depends on the
        // class as it was before the refresh.
        String status = mEnrollmentClass.isParent;
        
        // A null or empty result keeps the old class and shows a network toast; the button logic
        // after this block still runs in both cases.
        if (result != null && !result.isEmpty()) {
            //Update enrollment
            this.mEnrollmentClass = result.get(0);
            // Written back to the shared enrollmentData so other subpages see the refreshed class.
            this.enrollmentData.selectedClass = this.mEnrollmentClass;
            
            //Update view
            List dynamicFields = this.enrollmentData.configData == null ? null : this.enrollmentData.configData.DetailsView;
            UIBEnrollmentClassDetails.Params params = new UIBEnrollmentClassDetails.Params(this.controller.getMainActivity()).setDynamicFields(dynamicFields).setEnrollment(this.mEnrollmentClass);
            ((UIBlocksContainer) findViewById(R.id.enrollment_class_detail_container)).addUIBlockItem(this.controller.getMainActivity(), params);
        }
        else {
            Toast.makeText(this.parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        }
        //Drop current view after network task complete.
        if (mDropAction) {
            bottomLayout.setVisibility(View.GONE);
            
            OLLButton button = (OLLButton) this.findViewById(R.id.header_drop_button);
            boolean isButtonVisible = !"N".equals(status);
            button.setVisibility(isButtonVisible ? View.VISIBLE : View.GONE);
            button.setOnClickListener(this);
        }
        else {
            // In every other mode the bottom bar becomes visible now that the details are loaded.
            bottomLayout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Removes the current class from the shopping cart after an enroll that started from a cart
     * add. It does nothing without a class or when the cart is disabled.
     */
    private void deleteFromShoppingCart() {
        if (mEnrollmentClass != null && mEnabledShoppingCart) {
            String term = mEnrollmentClass.acadCareer;
            // A blank acadCareer on the class falls back to the selected term's AcadCareer when a
            // term is selected.
            if (Utils.isTrimmedStringNullOrEmpty(term) && this.enrollmentData.selectedTerm != null) {
                term = this.enrollmentData.selectedTerm.AcadCareer;
            }
            Future task = MWAPIEnrollment.callShoppingCartDrop(this.enrollmentData.url, mEnrollmentClass.institution, mEnrollmentClass.termNo, mEnrollmentClass.classNo, term);
            // The drop call runs on the shared thread pool with null as the second argument;
            // nothing here inspects its result.
            new HandleResourceAsync<>(task, null).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
        }
    }
    
    /**
     * Shows msg with a single OK button. The dialog is stored in mActionPopup so that
     * editPopupListener accepts its click.
     */
    private void displayResult(String msg) {
        mActionPopup = this.enrollmentDialogs.prompt(this.parentContext, msg, getString(R.string.ok), null, editPopupListener);
        mActionPopup.show();
    }
    
    /**
     * dropCode is the class's relatedClassNo. When it is blank, or no related class was passed in,
     * a plain drop confirmation naming the class is asked. Otherwise a corequisite warning lists
     * both classes.
     */
    private void doClassDrop(String dropCode) {
        if (Utils.isTrimmedStringNullOrEmpty(dropCode) || this.mRelatedObject == null) {
            String question = getString(R.string.drop_warning_msg) + " " + mEnrollmentClass.classTitle;
            mActionPopup = this.enrollmentDialogs.prompt(this.parentContext, question + "?", getString(R.string.yes), getString(R.string.no), confirmationDropPopupListener);
        }
        else {
            String currentClass, coreqClass;
            String[] result = mEnrollmentClass.classTitle.split(" ");
            String tl = mEnrollmentClass.classSection;
            // Titles with more than three space-separated words are rebuilt from the first three
            // words plus classSection, falling back to the fourth word when it is null. Worked: "AB 101
            // X 02 Y" with classSection null becomes "AB 101 X 02". With three or fewer words the full title
            // is used.
            if (result.length > 3) {
                tl = tl == null ? result[3] : tl;
                currentClass = result[0] + " " + result[1] + " " + result[2] + " " + tl;
            }
            else {
                currentClass = mEnrollmentClass.classTitle;
            }
            
            // The same shortening is applied to the related class title.
            result = mRelatedObject.classTitle.split(" ");
            tl = mRelatedObject.classSection;
            if (result.length > 3) {
                tl = tl == null ? result[3] : tl;
                coreqClass = result[0] + " " + result[1] + " " + result[2] + " " + tl;
            }
            else {
                coreqClass = mRelatedObject.classTitle;
            }
            
            // Each class name goes on its own indented line after the warning text.
            String question = getString(R.string.coreq_drop_warning_msg) + "    " + currentClass + "\n" + "    " + coreqClass;
            mActionPopup = this.enrollmentDialogs.prompt(this.parentContext, question, getString(R.string.yes), getString(R.string.no), confirmationCoReqDropPopupListener);
        }
        // Both branches have assigned a new prompt, so this shows whichever one was built.
        mActionPopup.show();
    }
    
    /**
     * Decides whether to send the user to the corequisite page or to enroll directly.
     */
    private void doClassEnroll() {
        //Redirect to a Co&Related classes sub page.
        String re = mEnrollmentClass.autoEnrollEnabled;
        String cr = mEnrollmentClass.hasRelatedEnrollClasses;
        boolean isEmptyCr = Utils.isTrimmedStringNullOrEmpty(cr);
        boolean hasEmptyRNumber = Utils.isTrimmedStringNullOrEmpty(mEnrollmentClass.relatedClassNo);
        boolean isAnyRequired = false;
        boolean isCourseRequired = false;
        boolean isClassRequired = false;
        boolean isRelatedRequired = false;
        
        // The requirement list is consulted only when relatedClassNo is empty, or when
        // autoEnrollEnabled is empty while hasRelatedEnrollClasses is set; otherwise the "Y" flags
        // on autoEnrollEnabled then hasRelatedEnrollClasses decide, the first taking precedence.
        if (hasEmptyRNumber || (Utils.isTrimmedStringNullOrEmpty(re) && !isEmptyCr)) {
            List<ClassAutoEnrollList> requirements = this.mEnrollmentClass.classAutoEnrollList;
            if (requirements != null) {
                for (ClassAutoEnrollList priority : requirements) {
                    
                    // Blank record types are skipped, and types other than the four known ones set
                    // no flag. Worked: an empty relatedClassNo with entries "course" and "" sets
                    // only isCourseRequired, because the comparison ignores case.
                    String mPriority = priority.recordType;
                    if (Utils.isTrimmedStringNullOrEmpty(mPriority)) {
                        continue;
                    }
                    
                    if (mPriority.equalsIgnoreCase("AUTO")) {
                        isAnyRequired = true;
                    }
                    else if (mPriority.equalsIgnoreCase("COURSE")) {
                        isCourseRequired = true;
                    }
                    else if (mPriority.equalsIgnoreCase("CLASS")) {
                        isClassRequired = true;
                    }
                    else if (mPriority.equalsIgnoreCase("RELATED")) {
                        isRelatedRequired = true;
                    }
                }
            }
        }
        else {
            //Any requirement will be next request
            if ("Y".equals(re)) {
                isAnyRequired = true;
            }
            else if ("Y".equals(cr)) {
                isRelatedRequired = true;
            }
        }
        
        // Any single flag is enough to redirect instead of enrolling here.
        if (isCourseRequired || isClassRequired || isRelatedRequired || isAnyRequired) {
            Intent intent = new Intent();
            intent.putExtra("com.readyeducation.class.enroll", "A"); //meaning will be an add action.
            
            //we should validate if class is related or not.
            if (isRelatedRequired || isAnyRequired) {
                intent.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_add_course));
                intent.putExtra("com.readyeducation.banner_secondtitle", getString(R.string.enroll_top_msg_course_mcomponents));
                intent.putExtra("com.readyeducation.banner_thirdtitle", getString(R.string.enroll_low_msg_course_mcomponents));
            }
            else {
                intent.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_add_course));
                intent.putExtra("com.readyeducation.banner_secondtitle", getString(R.string.enroll_top_msg_all_corequisites));
                intent.putExtra("com.readyeducation.banner_thirdtitle", getString(R.string.coreq_search_result_statement));
            }
            // The term number is passed on only when it is not blank.
            if (!Utils.isTrimmedStringNullOrEmpty(mEnrollmentClass.termNo)) {
                intent.putExtra("com.readyeducation.class.termNo", this.mEnrollmentClass.termNo);
            }
            
            // The corequisite page is opened and this page is closed, so the enrollment continues
            // there.
            this.openPage(new CoreqClassesSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
            this.closeSubPage();
        }
        else {
            // With no requirement flag set, the class is enrolled directly, passing the waitlist
            // flag.
            doEnroll(mEnrollmentClass, mIsWaitListed, new IAsyncCallback<EnrollStatus>() {
                
                @Override
                public void onBegin() {
                    enrollTaskBegin(mEnrollmentClass);
                }
                
                @Override
                public void onComplete(EnrollStatus result) {
                    enrollTaskComplete(mEnrollmentClass, result);
                }
            });
        }
    }
    
    /**
     * Entry point for the action button. Worked: a relatedCount of "2" blocks the enroll with a
     * restriction message, while "1", blank or a value that is not a number lets it continue.
     */
    private void doEnroll() {
        boolean hasMoreThanOneCo = false;
        String CoNos = this.mEnrollmentClass.relatedCount;
        
        if (!Utils.isTrimmedStringNullOrEmpty(CoNos)) {
            try {
                int cr = Integer.parseInt(CoNos);
                hasMoreThanOneCo = cr > 1;
            }
            catch (NumberFormatException nfe) {
                hasMoreThanOneCo = false;
            }
        }
        
        if (hasMoreThanOneCo) {
            String msg = getString(R.string.two_coreq_restriction_msg);
            displayResult(msg);
        }
        else {
            //Validate when is waiting
            if (this.mIsWaitListed && this.isWaitingListClassFull(this.mEnrollmentClass)) {
                //we need to validate one more time.
                String question = this.mEnrollmentClass.classTitle + " " + getString(R.string.waiting_confirmation_msg);
                this.mActionPopup = this.enrollmentDialogs.prompt(this.parentContext, question + "?", getString(R.string.yes), getString(R.string.no), confirmationEnrollPopupListener);
                this.mActionPopup.show();
            }
            else {
                this.doClassEnroll();
            }
        }
    }
    
    /**
     * The progress dialog is kept in mActionPopup so that dropTaskComplete can dismiss it.
     */
    private void dropTaskBegin(@NonNull EnrollmentClass enrollmentClass) {
        this.mActionPopup = this.enrollmentDialogs.progress(this.parentContext, getString(R.string.please_wait), getString(R.string.enrollment_dropping_msg) + " " + enrollmentClass.classTitle);
        this.mActionPopup.show();
    }
    
    /**
     * Dismisses the progress dialog whether or not the drop worked. A null result means a network
     * failure, response code "0" means success, and any other code shows the server message.
     */
    private void dropTaskComplete(@NonNull EnrollmentClass enrollmentClass, @Nullable EnrollStatus result) {
        if (this.mActionPopup != null && this.mActionPopup.isShowing()) {
            this.mActionPopup.dismiss();
        }
        this.mActionPopup = null;
        if (result == null) {
            Toast.makeText(this.parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        }
        else if ("0".equals(result.responseCode)) {
            // Resets the enrollment data for the class's term after the successful drop.
            this.enrollmentData.resetEnrollments(enrollmentClass.termNo);
            // This enters the drop summary before the layout is redone. Worked: with the drop
            // summary set, btns starts at 1 and falls to -2 when mDropAction is also set; both
            // give weight 1.0, so view schedule fills the row.
            this.mDropSummaryAction = true;
            this.updateActiveViews();
            this.detailTitle.setText(getString(R.string.drop_success_msg));
            findViewById(R.id.header_drop_button).setVisibility(View.GONE);
            findViewById(R.id.add_another_class_container_id).setVisibility(View.GONE);
            findViewById(R.id.enrollment_action_container_id).setVisibility(View.GONE);
            findViewById(R.id.view_schedule_container_id).setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.VISIBLE);
        }
        else {
            String msg = getString(R.string.drop_error_msg) + " " + enrollmentClass.classTitle + " : " + result.responseMessage;
            this.displayResult(msg);
        }
    }
    
    /**
     * Builds the progress text; a waitlisted enroll replaces the adding message with a waitlist
     * one.
     */
    private void enrollTaskBegin(@NonNull EnrollmentClass enrollmentClass) {
        String msg = getString(R.string.enrollment_adding_msg) + " " + enrollmentClass.classTitle;
        if (this.mIsWaitListed) {
            msg = getString(R.string.waiting_adding_msg) + " " + enrollmentClass.classTitle + " waitlist";
        }
        this.mActionPopup = this.enrollmentDialogs.progress(this.parentContext, getString(R.string.please_wait), msg);
        this.mActionPopup.show();
    }
    
    /**
     * Response code "0" is a plain success and "201" a success with a warning, which is appended
     * to the title; any other code shows the server message in a result dialog.
     */
    private void enrollTaskComplete(@NonNull EnrollmentClass enrollmentClass, @Nullable EnrollStatus result) {
        if (this.mActionPopup != null && this.mActionPopup.isShowing()) {
            this.mActionPopup.dismiss();
        }
        this.mActionPopup = null;
        if (result == null) {
            Toast.makeText(this.parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        }
        else {
            String code = result.responseCode;
            String msg = result.responseMessage;
            boolean isAddedWithWarning = "201".equals(code);
            if ("0".equals(code) || isAddedWithWarning) {
                // Success takes the same steps as a drop, except that "add another class" stays
                // visible next to view schedule.
                this.enrollmentData.resetEnrollments(enrollmentClass.termNo);
                this.mAddSummaryAction = true;
                this.updateActiveViews();
                String title = getString(R.string.add_success_msg);
                if (isAddedWithWarning) {
                    title = title + ". " + getString(R.string.added_with_warning_msg);
                }
                this.detailTitle.setText(title);
                findViewById(R.id.header_drop_button).setVisibility(View.GONE);
                findViewById(R.id.enrollment_action_container_id).setVisibility(View.GONE);
                findViewById(R.id.add_another_class_container_id).setVisibility(View.VISIBLE);
                findViewById(R.id.view_schedule_container_id).setVisibility(View.VISIBLE);
                bottomLayout.setVisibility(View.VISIBLE);
                
                //Delete from shopping cart.
                if (this.mSCAddAction) {
                    this.deleteFromShoppingCart();
                }
            }
            else {
                msg = getString(R.string.add_error_msg) + " " + enrollmentClass.classTitle + " : " + msg;
                this.displayResult(msg);
            }
        }
    }
    
    /**
     * Status "W", in any case, always counts as waitlisted. Otherwise a class counts only when
     * waitListTotal and waitListCap are both positive and the total is below the cap. Worked:
     * total 3 and cap 10 give true, 10 and 10 give false, and blank values count as 0 and give
     * false.
     */
    private static boolean isAWaitingListClass(@NonNull EnrollmentClass enrollment) {
        boolean isWaitListedClass = false;
        String status = enrollment.enrollmentStatus;
        if (Utils.isTrimmedStringNullOrEmpty(status) || !status.equalsIgnoreCase("W")) {
            String llt = enrollment.waitListTotal;
            String max = enrollment.waitListCap;
            int lit = Utils.isTrimmedStringNullOrEmpty(llt) ? 0 : Integer.parseInt(llt);
            int cap = Utils.isTrimmedStringNullOrEmpty(max) ? 0 : Integer.parseInt(max);
            isWaitListedClass = lit > 0 && cap > 0 && lit < cap;
        }
        else {
            isWaitListedClass = true;
        }
        
        return isWaitListedClass;
    }
    
    /**
     * Sizes the three bottom containers from the action flags. btns starts at 4, becomes 1 for a
     * drop summary, loses 2 for an add summary and 3 for an add or drop action. A value of 4 maps
     * to weight 0.25, 2 to 0.5, and anything else to 1.0.
     */
    private void updateActiveViews() {
        // Width 0 with weight 0 leaves a container no room in the weighted row, hiding it without
        // changing its visibility.
        final LinearLayout.LayoutParams HIDDEN_PARAM = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.0f);
        int btns = 4;
        float weight = 0.0f;
        if (this.mDropSummaryAction || this.mDropSCSummaryAction) {
            btns = 1;
        }
        if (this.mAddSummaryAction || this.mAddSCSummaryAction) {
            btns -= 2;
        }
        if (this.mDropAction || this.mAddAction) {
            btns -= 3;
        }
        
        //Calculate the weight.
        switch (btns) {
            // Worked: with no flags btns stays 4, but the third branch below hides every container
            // anyway.
            case 4:
                weight = 0.25f;
                break;
            case 2:
                weight = 0.5f;
                break;
            default:
                weight = 1.0f;
        }
        final LinearLayout.LayoutParams PARAM = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        
        if (this.mDropSummaryAction || this.mDropSCSummaryAction) {
            this.findViewById(R.id.view_schedule_container_id).setLayoutParams(PARAM);
            this.findViewById(R.id.add_another_class_container_id).setLayoutParams(HIDDEN_PARAM);
        }
        else if (this.mAddSummaryAction || this.mAddSCSummaryAction) {
            this.findViewById(R.id.add_another_class_container_id).setLayoutParams(PARAM);
            this.findViewById(R.id.view_schedule_container_id).setLayoutParams(PARAM);
        }
        else if (this.mDropAction || !this.mAddAction) {
            this.findViewById(R.id.add_another_class_container_id).setLayoutParams(HIDDEN_PARAM);
            this.findViewById(R.id.view_schedule_container_id).setLayoutParams(HIDDEN_PARAM);
        }
        else {
            this.findViewById(R.id.add_another_class_container_id).setLayoutParams(HIDDEN_PARAM);
            this.findViewById(R.id.view_schedule_container_id).setLayoutParams(HIDDEN_PARAM);
            this.findViewById(R.id.enrollment_action_container_id).setLayoutParams(PARAM);
            return;
        }
        this.findViewById(R.id.enrollment_action_container_id).setLayoutParams(HIDDEN_PARAM);
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ENROLLMENT_DETAILS;
    }
    
    @Override
    protected int getLayoutID() {
        return R.layout.subpage_enrollment_detail_d;
    }
    
    @Override
    protected void initComponentsImpl(View subpageView) {
        super.initComponentsImpl(subpageView);
        
        this.mEnrollmentClass = this.enrollmentData.selectedClass;
        // Without a selected class there is nothing to show, so the page closes itself before
        // touching any view.
        if (this.mEnrollmentClass == null) {
            this.closeSubPage();
            return;
        }
        
        String text = getIntent().getStringExtra("com.readyeducation.class.object");
        if (!Utils.isTrimmedStringNullOrEmpty(text)) {
            try {
                // A parse failure is only printed, and mRelatedObject stays null.
                this.mRelatedObject = new EnrollmentClass(new JSONObject(text));
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        //Validate params
        String action = getIntent().getStringExtra("com.readyeducation.class.enroll");
        // Action codes are compared ignoring case; a null or unknown action leaves every flag
        // false.
        this.mDropAction = action != null && action.equalsIgnoreCase("D");
        this.mAddAction = action != null && action.equalsIgnoreCase("A");
        this.mSCAddAction = action != null && action.equalsIgnoreCase("SCA");
        if (this.mSCAddAction) {
            this.mAddAction = true;
        }
        this.mAddSummaryAction = action != null && action.equalsIgnoreCase("SA");
        this.mDropSummaryAction = action != null && action.equalsIgnoreCase("SD");
        this.mAddSCSummaryAction = action != null && action.equalsIgnoreCase("SASC");
        this.mDropSCSummaryAction = action != null && action.equalsIgnoreCase("SDSC");
        
        //Enroll validation
        this.mEnabledShoppingCart = this.enrollmentData.configData.shoppingCart;
        this.mIsWaitListed = isWaitListEnrollment(this.mEnrollmentClass);

        //Header
        this.doStandardHeader(getString(R.string.course_details), this);
        // This boolean extra serves as the added-with-warning flag for the add summary message.
        boolean isAddedWithWarning = getIntent().getBooleanExtra("com.readyeducation.html_text", false);
        
        //Buttons.
        this.bottomLayout = findViewById(R.id.enrollment_class_detail_navigator_container);
        // INVISIBLE keeps the bar's layout space until the details arrive, unlike GONE.
        this.bottomLayout.setVisibility(View.INVISIBLE);
        // All three containers route to this page's onClick.
        this.findViewById(R.id.add_another_class_container_id).setOnClickListener(this);
        this.findViewById(R.id.view_schedule_container_id).setOnClickListener(this);
        this.findViewById(R.id.enrollment_action_container_id).setOnClickListener(this);
        
        //Set texts.
        this.detailTitle = (TextView) findViewById(R.id.detail_header_text_id);
        this.detailTitle.setText(this.mEnrollmentClass.classTitle);
        // Shows the three waitlist indicator views for a waitlisted enroll.
        if (this.mIsWaitListed) {
            findViewById(R.id.waitlist_indicator_container_id).setVisibility(View.VISIBLE);
            findViewById(R.id.waitlist_separator_id).setVisibility(View.VISIBLE);
            findViewById(R.id.waitlist_class_indicator_id).setVisibility(View.VISIBLE);
        }
        
        // Summary message priority is drop, cart add, cart drop, then plain add.
        if (this.mAddSummaryAction || this.mDropSummaryAction || this.mDropSCSummaryAction || this.mAddSCSummaryAction) {
            String msg = null;
            if (this.mDropSummaryAction) {
                msg = getString(R.string.drop_success_msg);
            }
            else if (this.mAddSCSummaryAction) {
                msg = getString(R.string.add_shoppingcart_success_msg);
            }
            else if (this.mDropSCSummaryAction) {
                msg = getString(R.string.drop_shoppingcart_success_msg);
            }
            else {
                msg = getString(R.string.add_success_msg);
                if (isAddedWithWarning) {
                    msg = msg + ". " + getString(R.string.added_with_warning_msg);
                }
                // For a waitlisted class the add message is replaced entirely, which drops any
                // warning text added just above.
                if (isAWaitingListClass(this.mEnrollmentClass)) {
                    msg = getString(R.string.add_success_wailist_msg);
                }
            }
            this.detailTitle.setText(msg);
        }
        // The layout is set before the details load, so the button widths are correct once the bar
        // appears.
        this.updateActiveViews();
        
        // onBegin turns progress on and classDetailTaskComplete turns it off. Until then onClick
        // ignores every button except back navigation.
        this.enrollmentData.pullClassDetail(this.mEnrollmentClass, new IAsyncCallback<List<EnrollmentClass>>() {
            @Override
            public void onBegin() {
                enrollmentDialogs.progress(true);
            }
            
            @Override
            public void onComplete(List<EnrollmentClass> result) {
                classDetailTaskComplete(result);
            }
        });
    }
    
    @Override
    public void onClick(View v) {
        // Back navigation always works. Every other click is ignored while enrollmentDialogs
        // reports progress, which blocks repeat actions during a load.
        switch (v.getId()) {
            case R.id.action_header_navigation_id:
                this.closeSubPage();
                break;
            default:
                if (this.enrollmentDialogs.isInProgress()) {
                    return;
                }
                switch (v.getId()) {
                    case R.id.header_drop_button:
                        // relatedClassNo serves as the drop code, choosing between the plain and
                        // the corequisite confirmation.
                        this.doClassDrop(this.mEnrollmentClass.relatedClassNo);
                        break;
                    case R.id.enrollment_action_container_id:
                        this.doEnroll();
                        break;
                    case R.id.view_schedule_container_id:
                        this.viewParentSubPage(EnrollmentSubPage.class);
                        break;
                    case R.id.add_another_class_container_id:
                        this.viewParentSubPage(EnrollmentSearchSubPage.class);
                        break;
                }
                break;
        }
    }
}
