/*
 * Shows one term's classes as a selectable list, in one of two modes: the term's enrolled classes
 * or its shopping-cart classes. Mode flags are read from intent extras in initComponentsImpl, and
 * viewDisplayed then loads the list for the term chosen in the spinner. Radio-button picks go into
 * classesSelected, keyed by class number. On a button press, one selected class takes the
 * single-class path, with detail fetch and confirmation dialogs, while several selected classes
 * are sent as one comma-joined request. Every async call reports through begin/complete callbacks
 * that show and later dismiss a dialog held in mActionPopup, and the completion handlers clear the
 * selection afterwards.
 */
package com.dravizo.view.page.enrollment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

/**
 * Acts as the click listener for the header and footer buttons and as the term spinner's selection
 * listener. It shares enrollmentData (selected class, selected term, config, caches) with the
 * parent sub-page and with the pages it opens.
 */
class EnrollmentClassesSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener, AdapterView.OnItemSelectedListener {



	// UI Components
	private OLLUIBlockArrayAdapter mClassesListAdapter;
	/**
	 * Passed to the inherited unselect so the matching row's radio button can be unchecked.
	 */
	private OLLAListView mClassesListView;
	/**
	 * Footer holding the action buttons; setActionsVisibility animates it in while at least one
	 * class is selected and hides it when the selection is empty.
	 */
	private View mActionContainer;
	/**
	 * Empty-state view; the list-complete handlers show it when the result is null or empty, and
	 * the list-begin handlers hide it again.
	 */
	private LinearLayout courseDetailEmptyLayout;

	/*
	 * Local
	 */
	private final List<EnrollmentClass> mEnrollmentClassList = new ArrayList<EnrollmentClass>();
	/**
	 * True when the enroll extra equals "D" ignoring case; switches row clicks to drop details,
	 * shows the header drop button and keeps the footer from being shown.
	 */
	private boolean mDropAction; // Classes page to drop an enrolled class
	/**
	 * True when the enroll extra equals "SC" ignoring case; the two flags come from the same
	 * extra, so they are never both true.
	 */
	private boolean mShoppingCartAction; // Classes page to display the shopping cart
	/**
	 * Raised only for the duration of one acknowledge call after a successful cart removal, so
	 * that acknowledge picks the "SDSC" code.
	 */
	private boolean mDeleteSCAction;
	/**
	 * Selected classes keyed by classNo. Because this is a HashMap, iteration order is
	 * unspecified, and the multi-class methods take their term and institution from whichever
	 * entry comes last.
	 */
	private final Map<String, EnrollmentClass> classesSelected = new HashMap<String, EnrollmentClass>();

	// popup dialog
	private Dialog mActionPopup;

	// flag to indicate if the class enrollment is on waiting list
	private boolean mWaitlist;
	// term spinner for picking a particular term
	private SpinnerWithTextViewAttributes mTermSpinner;
	/**
	 * False until the first onItemSelected call. That first callback (for example the one a
	 * Spinner reports for its initial selection) is therefore skipped, and only later term picks
	 * trigger a cart reload.
	 */
	private boolean spinneractive;


	/**
	 * Constructor
	 */
	EnrollmentClassesSubPage(MainView parentView, EnrollmentSubPageParams params) {
		// The params are handed straight to the parent; all views and flags are set up later in
		// initComponentsImpl.
		super(parentView, params);
	}



	/**
	 * Opens the detail page with a mode code and does nothing when no class is selected.
	 * showHTMLText is passed through as an extra and is true only after an enrollment answered
	 * "201".
	 */
	private void acknowledge(boolean showHTMLText)
	{
		if (this.enrollmentData.selectedClass != null) {

			final Intent intent = new Intent();
			// Drop mode wins over cart deletion: with mDropAction false and mDeleteSCAction true
			// the code is "SDSC", and with neither set it is "SA".
			String classEnroll = "SA";
			if (this.mDropAction)
				classEnroll = "SD";
			else if(this.mDeleteSCAction)
				classEnroll = "SDSC";
			intent.putExtra("com.readyeducation.class.enroll", classEnroll);
			intent.putExtra("com.readyeducation.html_text",showHTMLText);
			this.openPage(new EnrollmentDetailSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
		}
	}



	/**
	 * Task used to wrap the results of the enrollment service call for a class detail inside the enrollment array result
	 * */
	private void classDetailTaskComplete(@Nullable List<EnrollmentClass> enrollmentResult )
	{
		// Clears the progress that onClick started for the detail fetch. A non-empty result
		// replaces selectedClass with its first element. A null or empty result keeps the earlier
		// selection, and doEnroll still runs with it.
		this.enrollmentDialogs.progress(false);
		if (enrollmentResult != null && !enrollmentResult.isEmpty())
		{
			this.enrollmentData.selectedClass = enrollmentResult.get(0);
		}

		this.doEnroll();
	}



	/**
	 * Follow-up to a successful single enrollment: removes the same class from the cart, but only
	 * when a class is selected and the config enables the shopping cart.
	 */
	private void deleteFromShoppingCart()
	{
		if (this.enrollmentData.selectedClass != null && this.enrollmentData.configData.shoppingCart) {

			// The term code comes from the class's acadCareer and falls back to the spinner term's
			// AcadCareer. If both are missing it stays empty or null and is sent that way.
			String termCode = this.enrollmentData.selectedClass.acadCareer;

			if (Utils.isTrimmedStringNullOrEmpty(termCode))
			{

				Terms term = (Terms) this.mTermSpinner.getSelectedItem();

				if(term!=null)
				{
					termCode = term.AcadCareer;
				}
			}

			// The Future is handed to HandleResourceAsync, which runs on the shared ThreadPool
			// executor and reports through onBegin and onComplete.
			Future<EnrollStatus> enrollmentResponseTask = MWAPIEnrollment.callShoppingCartDrop(
					this.enrollmentData.url,
					this.enrollmentData.selectedClass.institution,
					this.enrollmentData.selectedClass.termNo,
					this.enrollmentData.selectedClass.classNo,
					termCode
					);


			new HandleResourceAsync<EnrollStatus>(enrollmentResponseTask, new IAsyncCallback<EnrollStatus>() {
				@Override
				public void onBegin() {

					removeShoppingCartBegin(enrollmentData.selectedClass);
				}
				@Override
				public void onComplete(EnrollStatus result) {

					// Passing true makes removeShoppingCartComplete only close the progress
					// dialog, so the enrollment acknowledgement is not followed by a second result
					// screen.
					removeShoppingCartComplete(enrollmentData.selectedClass,result,true);
				}
			}).executeOnExecutor(ThreadPool.getExecutor());



		}

	}


	/**
	 * Displays a message with an OK button
	 */
	private void displayResult(String msg)
	{
		// Closes any dialog still showing so only one popup is tracked. The OK button goes to
		// editPopupListener, which reloads the list for the current mode.
		if( this.mActionPopup != null && this.mActionPopup.isShowing()){
			mActionPopup.dismiss();
		}
		// A null negative label leaves the prompt with only the OK button.
		mActionPopup = this.enrollmentDialogs.prompt(this.parentContext,
				msg,
				this.getString(R.string.ok),
				null,
				this.editPopupListener
				);

		mActionPopup.show();
	}

	/**
	 * Shows an information dialog that closes by itself; it also replaces mActionPopup, so popup
	 * listeners matching an older dialog stop acting.
	 */
	private void displayWarning(String msg)
	{
		final Dialog warning = this.enrollmentDialogs.information(this.parentContext,msg);
		mActionPopup = warning;
		mActionPopup.show();

		// One-shot timer: the task dismisses the dialog and then cancels the timer, so its thread
		// ends after a single run.
		final Timer t = new Timer();
		final TimerTask closeDialog = new TimerTask() {
			@Override
			public void run() {
				warning.dismiss();
				t.cancel();
			}
		};
		// 3 * 1500 = 4500 ms before the warning closes.
		t.schedule(closeDialog, 3* 1500);
	}


	/**
	 * 1st Confirmation dialog of the class drop action
	 */
	private void doClassDrop()
	{
		// First step of a single drop. If the class has a related class number, the related class
		// is looked up in the loaded list; when it cannot be found the method returns without
		// showing any dialog.
		Dialog dialog = null;
		if( !Utils.isTrimmedStringNullOrEmpty(this.enrollmentData.selectedClass.relatedClassNo) ){
			EnrollmentClass relatedClass = getRelatedClass(mEnrollmentClassList, enrollmentData.selectedClass);
			if( relatedClass == null)
				return;
			//build short names of the selected class and its corequisite, using the section when available
			String[] classesname = enrollmentData.selectedClass.classTitle.split(" ");
			String section = enrollmentData.selectedClass.classSection;
			// Example: the title "MATH 101 LEC 001 Calculus" splits into 5 words, so the short
			// name is "MATH 101 LEC " followed by classSection, or "001" when the section is null.
			// A title of 3 words or fewer is used whole.
			String name1 = classesname.length > 3 ? classesname[0]+" "+classesname[1]+" "+classesname[2]+" "+(section == null? classesname[3] : section) : enrollmentData.selectedClass.classTitle;

			String[] relclassesname = relatedClass.classTitle.split(" ");
			String relsection = relatedClass.classSection;
			String name2 = relclassesname.length > 3 ? relclassesname[0]+" "+relclassesname[1]+" "+relclassesname[2]+" "+(relsection == null? relclassesname[3]:relsection) : relatedClass.classTitle;

			// The corequisite warning is followed by the two short names, each on an indented
			// line.
			String msg = this.getString(R.string.coreq_drop_warning_msg)+"    "+name1+"\n    "+name2;

			// Yes leads to confirmationCoReqDropPopupListener, which drops both classes in one
			// request.
			dialog = this.enrollmentDialogs.prompt(
					this.parentContext,
					msg,
					this.getString(R.string.yes),
					this.getString(R.string.no),
					this.confirmationCoReqDropPopupListener
					);
		}
		else{
			// A class with no related class number gets a simple question naming its title; yes
			// leads to confirmationDropPopupListener.
			String msg = this.getString(R.string.drop_warning_msg)+" "+this.enrollmentData.selectedClass.classTitle;

			dialog = this.enrollmentDialogs.prompt(
					this.parentContext,
					msg+"?",
					this.getString(R.string.yes),
					this.getString(R.string.no),
					this.confirmationDropPopupListener
					);
		}

		this.mActionPopup = dialog;

		this.mActionPopup.show();
	}


	/**
	 * Second part of the enrollment action, required due to presence of multiple waiting list to confirm
	 */
	private void doClassEnroll()
	{
		// Decides whether the selected class can be enrolled directly or first needs its
		// corequisites or components chosen on CoreqClassesSubPage.
		try {
			if (this.enrollmentData.selectedClass != null) {
				boolean equestedFlag = false;
				boolean courseFlag = false;
				boolean classFlag = false;
				boolean autoFlag = false;

				final String relatedFlag = this.enrollmentData.selectedClass.hasRelatedEnrollClasses;
				final String enrollAutoFlag = this.enrollmentData.selectedClass.autoEnrollEnabled;
				boolean relatedCodeEmpty = Utils.isTrimmedStringNullOrEmpty(this.enrollmentData.selectedClass.relatedClassNo);

				// The flags are trusted when a related class number exists and either the auto
				// flag is set or the related flag is blank. Example: relatedClassNo "1234", auto
				// "N", related "Y" takes this branch, but "N" is not "Y", so it falls through to
				// the related check and sets equestedFlag.
				if ( !relatedCodeEmpty && (!Utils.isTrimmedStringNullOrEmpty(enrollAutoFlag) || Utils.isTrimmedStringNullOrEmpty(relatedFlag) )) {
					if ("Y".equals(enrollAutoFlag)) {

						autoFlag = true;
					}
					else if ("Y".equals(relatedFlag)) {

						equestedFlag = true;
					}
				}
				else {
					// Check if the selected class have components
					List<ClassAutoEnrollList> components = this.enrollmentData.selectedClass.classAutoEnrollList;
					// Each component's recordType is matched ignoring case; blank or unknown types
					// are skipped, and a null list leaves every flag false.
					if (components != null) {
						for (ClassAutoEnrollList component : components) {
							String type = component.recordType;

							if (Utils.isTrimmedStringNullOrEmpty(type))
								continue;

							if (type.equalsIgnoreCase("AUTO"))
							{
								autoFlag = true;
							}
							else if (type.equalsIgnoreCase("COURSE")){

								courseFlag = true;
							}
							else if (type.equalsIgnoreCase("CLASS"))
							{

								classFlag = true;
							}
							else if (type.equalsIgnoreCase("RELATED")){

								equestedFlag = true;
							}
						}
					}
				}

				// Does the selected class have components to expand?
				if (!classFlag  && !autoFlag && !courseFlag  && !equestedFlag ) {
					// With no flag set, the class is enrolled directly, using the mWaitlist value
					// left by doEnroll or the waitlist confirmation.
					this.doEnroll(this.enrollmentData.selectedClass, this.mWaitlist, new IAsyncCallback<EnrollStatus>() {
						@Override
						public void onBegin() {
							enrollTaskBegin(enrollmentData.selectedClass);
						}

						@Override
						public void onComplete(EnrollStatus enrollmentResult) {
							enrollTaskComplete(enrollmentData.selectedClass, enrollmentResult);
						}
					});


				} else {
					// Otherwise the corequisite page opens in "A" mode. AUTO or RELATED components
					// get the component banner texts, and COURSE or CLASS get the corequisite
					// texts.
					final Intent intent = new Intent();
					intent.putExtra("com.readyeducation.class.enroll", "A");
					String thirdTitle;
					if(equestedFlag || autoFlag)
					{
						intent.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_add_course));
						intent.putExtra("com.readyeducation.banner_secondtitle",getString(R.string.enroll_top_msg_course_mcomponents));
						thirdTitle = this.getString(R.string.enroll_low_msg_course_mcomponents);
					}
					else {

						intent.putExtra("com.readyeducation.banner_title", getString(R.string.enrollment_add_course));
						intent.putExtra("com.readyeducation.banner_secondtitle",getString(R.string.enroll_top_msg_all_corequisites));
						thirdTitle = this.getString(R.string.coreq_search_result_statement);
					}
					intent.putExtra("com.readyeducation.banner_thirdtitle", thirdTitle);
					this.openPage(new CoreqClassesSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
				}
			}
		}
		catch (Exception e) {
			// Any exception here is only printed, and the page stays where it was.
			e.printStackTrace();
		}
	}

	/**
	 * First part of the enrollment action, ensures that the selected class doesn't have more than x coreq (currently 1)
	 */
	private void doEnroll() {
		// Single-enrollment gate. It records whether this is a waitlist enrollment, rejects
		// classes with more than one corequisite, and asks before joining a waitlist whose list is
		// full.
		boolean doubleCoreq = false;
		this.mWaitlist = this.isWaitListEnrollment(this.enrollmentData.selectedClass);
		String coreqCount= this.enrollmentData.selectedClass.relatedCount;
		try {

			// Example: relatedCount "2" parses to 2 > 1 and shows the restriction. "1", blank,
			// null or a non-number such as "x" pass on.
			if (! Utils.isTrimmedStringNullOrEmpty(coreqCount) && Integer.parseInt(coreqCount ) > 1)
			{
				doubleCoreq = true;
			}
		}
		catch (NumberFormatException nfe) {
			//Not a number, treated as a single coreq
		}
		if (doubleCoreq) {
			this.displayResult(this.getString(R.string.two_coreq_restriction_msg));
		}
		else if (this.mWaitlist && this.isWaitingListClassFull(this.enrollmentData.selectedClass)) {//The class is in waitlist and the list is full


			// On yes, confirmationEnrollPopupListener calls doClassEnroll with mWaitlist still
			// true.
			mActionPopup = this.enrollmentDialogs.prompt(
					parentContext,
					this.enrollmentData.selectedClass.classTitle +" "+ getString(R.string.waiting_confirmation_msg) +"?",
					getString(R.string.yes),
					getString(R.string.no),
					confirmationEnrollPopupListener
					);

			mActionPopup.show();
		}
		else {
			// On this path mWaitlist is set to false, so doClassEnroll enrolls without the
			// waitlist even when isWaitListEnrollment was true but the list was not full.
			this.mWaitlist = false;
			this.doClassEnroll();
		}
	}

	/**
	 * Multiple drop with confirmation
	 */
	private void doMultiClassDrop()
	{
		// Drops every selected class in one request. The keys are joined with commas, for example
		// "101,205" in map order. The last entry iterated supplies the class object and the termNo
		// used for the cache reset.
		try {


			final StringBuilder classes = new StringBuilder();

			EnrollmentClass classSelected = null;
			for (Map.Entry<String, EnrollmentClass> codeClass : this.classesSelected.entrySet())
			{
				if (classes.length() > 0){
					classes.append(",");
				}
				classes.append(codeClass.getKey());
				classSelected = codeClass.getValue();
			}

			// An empty selection leaves classSelected null, so no request is sent.
			if (classSelected != null) {
				final String termNo = classSelected.termNo;

				this.doDrop(classSelected, classes.toString(), null, new IAsyncCallback<EnrollStatus>() {
					@Override
					public void onBegin() {
						multiDropTaskBegin();
					}

					@Override
					public void onComplete(EnrollStatus enrollmentResult) {
						multiDropTaskComplete(termNo, enrollmentResult);
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	/**
	 * Multiple Enrollment with confirmation
	 */
	private void doMultiEnroll()
	{
		// Same joining as doMultiClassDrop. The waitlist flag is true if any selected class is a
		// waitlist enrollment, and the single-class checks for corequisite count and full waitlist
		// are not applied.
		try {


			final StringBuilder classes = new StringBuilder();

			EnrollmentClass classSelected = null;
			boolean waitlist = false;
			for (Map.Entry<String, EnrollmentClass> codeClass : this.classesSelected.entrySet())
			{
				if (classes.length() > 0){
					classes.append(",");
				}
				classes.append(codeClass.getKey());
				classSelected = codeClass.getValue();
				if(this.isWaitListEnrollment(classSelected)){
					waitlist = true;
				}
			}

			if (classSelected != null) {
				final String termNo = classSelected.termNo;

				this.doEnroll(classSelected, classes.toString(), waitlist, null, new IAsyncCallback<EnrollStatus>() {
					@Override
					public void onBegin() {
						multiEnrollTaskBegin();
					}

					@Override
					public void onComplete(EnrollStatus enrollmentResult) {
						multiEnrollTaskComplete(termNo, enrollmentResult);
					}
				});
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Removes all selected classes from the cart in one request. The comma-joined class numbers,
	 * plus the institution, term and career of the last iterated class, are sent.
	 */
	private void doMultiShoppingCartDrop()
	{
		final StringBuilder classes = new StringBuilder();

		EnrollmentClass classSelected = null;
		for (Map.Entry<String, EnrollmentClass> codeClass : this.classesSelected.entrySet())
		{
			if ( classes.length() > 0 ){
				classes.append(",");
			}
			classes.append(codeClass.getKey());
			classSelected = codeClass.getValue();
		}

		if (classSelected != null) {

			// Same acadCareer-then-spinner fallback as the single removal.
			String termCode = classSelected.acadCareer;

			if (Utils.isTrimmedStringNullOrEmpty(termCode))
			{
				Terms term = (Terms) this.mTermSpinner.getSelectedItem();

				if(term!=null)
				{
					termCode = term.AcadCareer;
				}
			}

			Future<EnrollStatus> enrollmentResponseTask = MWAPIEnrollment.callShoppingCartDrop(
					this.enrollmentData.url,
					classSelected.institution,
					classSelected.termNo,
					classes.toString(),
					termCode
					);


			new HandleResourceAsync<EnrollStatus>(enrollmentResponseTask, new IAsyncCallback<EnrollStatus>() {
				@Override
				public void onBegin() {

					multiRemoveShoppingCartBegin();
				}
				@Override
				public void onComplete(EnrollStatus result) {

					multiRemoveShoppingCartComplete(result);
				}
			}).executeOnExecutor(ThreadPool.getExecutor());


		}
	}

	/**
	 * Stores the progress dialog in mActionPopup so the completion handler can close it.
	 */
	private void dropTaskBegin(@NonNull EnrollmentClass selectedClass)
	{
		this.mActionPopup = this.enrollmentDialogs.progress(
				this.parentContext,
				this.getString(R.string.please_wait),
				this.getString(R.string.enrollment_dropping_msg)+" "+selectedClass.classTitle);

		this.mActionPopup.show();
	}

	/**
	 * A null response means the call failed and a network toast is shown. Code "0" counts as
	 * success; any other code shows the server message.
	 */
	private void dropTaskComplete(@NonNull EnrollmentClass selectedClass, @Nullable EnrollStatus enrollmentResponse)
	{
		if( this.mActionPopup != null && this.mActionPopup.isShowing()){
			mActionPopup.dismiss();
		}
		this.mActionPopup = null;

		if (enrollmentResponse == null)
		{
			Toast.makeText(
					this.parentContext,
					this.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT
					).show();
		}
		else
		{
			String code = enrollmentResponse.responseCode;
			if ("0".equals(code))
			{
				// The cache for the class's term is reset, the list is reloaded with a further
				// reset, and then the detail page opens with the acknowledgement.
				this.enrollmentData.resetEnrollments(selectedClass.termNo);
				this.refreshEnrollmentList(true);
				this.acknowledge(false);
			}
			else
			{
				String msg = this.getString(R.string.drop_error_msg)+" "+selectedClass.classTitle+" : "+enrollmentResponse.responseMessage;

				this.displayResult(msg);
			}
		}

		// Runs on every outcome. Because ollGetView re-checks radio buttons from classesSelected,
		// notifying the adapter unchecks every row.
		this.classesSelected.clear();
		this.mClassesListAdapter.notifyDataSetChanged();
	}

	private void enrollTaskBegin(@NonNull EnrollmentClass selectedClass)
	{
		// Waitlist enrollments get a different progress text ending in the literal word
		// "waitlist".
		String msg = this.getString(R.string.enrollment_adding_msg) + " " + selectedClass.classTitle;
		if (this.mWaitlist)
		{
			msg = this.getString(R.string.waiting_adding_msg) + " "+selectedClass.classTitle+ " waitlist";
		}

		this.mActionPopup = this.enrollmentDialogs.progress(this.parentContext, this.getString(R.string.please_wait), msg);
		this.mActionPopup.show();
	}

	/**
	 * Both "0" and "201" count as success, and only "201" makes the acknowledgement show HTML
	 * text.
	 */
	private void enrollTaskComplete(@NonNull EnrollmentClass selectedClass, @Nullable EnrollStatus enrollmentResponse)
	{
		if( this.mActionPopup != null && this.mActionPopup.isShowing()){
			mActionPopup.dismiss();
		}
		this.mActionPopup = null;

		if (enrollmentResponse == null)
		{
			Toast.makeText(
					this.parentContext,
					this.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT
					).show();
		}
		else
		{
			String code = enrollmentResponse.responseCode;
			String message = null;
			// The message is read inside a try, so failures are ignored; a null message is printed
			// as the text "null" in the error dialog.
			try {

				message = enrollmentResponse.responseMessage;
			}
			catch( Exception e)
			{

			}
			boolean acknowledge = "201".equals(code);
			if ("0".equals(code) || acknowledge )
			{
				this.enrollmentData.resetEnrollments(selectedClass.termNo);

				// The cart removal starts asynchronously and its result is discarded, and
				// acknowledge opens the detail page without waiting for it. Both read
				// selectedClass here, before anything else changes it.
				this.deleteFromShoppingCart();

				this.acknowledge(acknowledge);
			}
			else
			{
				this.displayResult(this.getString(R.string.add_error_msg)+" "+selectedClass.classTitle+" : "+ message);
			}
		}

		this.classesSelected.clear();
		this.mClassesListAdapter.notifyDataSetChanged();
	}



	/**
	 * Populate the list of class items from the enrollmentResult
	 */
	private void enrollentListTaskComplete(@Nullable List<EnrollmentClass> enrollmentResult)
	{
		// Builds one list row per returned class. Row taps open the class detail, and radio taps
		// change the selection. A null or empty result shows the empty-state view instead.
		this.enrollmentDialogs.progress(false);

		if ( enrollmentResult != null && !enrollmentResult.isEmpty() )
		{
			final MainActivity mainActivity = this.controller.getMainActivity();
			// With no config loaded, the rows get null dynamic fields.
			List<DynamicFields> dynamicFields = this.enrollmentData.configData == null ? null : this.enrollmentData.configData.DefaultList;

			for (final EnrollmentClass enrollment : enrollmentResult)
			{
				UIBEnrollmentClassListItem.Params listItemParams = new UIBEnrollmentClassListItem.Params(mainActivity)
				.setEnrollment(enrollment)
				.setDynamicFields(dynamicFields)
				.setRadioButtonVisible(true)
				.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
						// A row tap sets the shared selectedClass that the detail page works on.
						EnrollmentClassesSubPage.this.enrollmentData.selectedClass = enrollment;

						Intent intent = new Intent();
						if (EnrollmentClassesSubPage.this.mDropAction)
						{
							// In drop mode the related class, if found among the loaded classes,
							// is passed as its toString text so the detail page can show it too.
							intent.putExtra("com.readyeducation.class.enroll", "D");
							EnrollmentClass relatedClass = EnrollmentClassesSubPage.this.getRelatedClass(EnrollmentClassesSubPage.this.mEnrollmentClassList, EnrollmentClassesSubPage.this.enrollmentData.selectedClass);
							if( relatedClass != null)
							{
								intent.putExtra("com.readyeducation.class.object",relatedClass.toString());
							}
						}
						else
							intent.putExtra("com.readyeducation.class.enroll", "A");

						EnrollmentClassesSubPage.this.openPage(new EnrollmentDetailSubPage(EnrollmentClassesSubPage.this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
					}
				})
				.setRadioButtonOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
						String msg = EnrollmentClassesSubPage.this.getString(R.string.multi_enroll_warning_statement);
						if (EnrollmentClassesSubPage.this.mDropAction)
							msg = EnrollmentClassesSubPage.this.getString(R.string.multi_drop_warning_statement);

						// Selection rules: tapping a selected row unselects it. A corequisite
						// class may only be the sole selection. A plain class may join unless the
						// one class already chosen is a corequisite class.
						if (EnrollmentClassesSubPage.this.classesSelected.containsKey(enrollment.classNo)){

							EnrollmentClassesSubPage.this.unselect(enrollment.classNo);
						}
						else {

							if( EnrollmentClassesSubPage.this.isCoreqClass(enrollment) )
							{
								// Example: with nothing chosen, a corequisite class is accepted.
								// With any class chosen, it is unchecked again and the multi
								// warning is shown for 4.5 s.
								if( EnrollmentClassesSubPage.this.classesSelected.isEmpty() )
								{
									EnrollmentClassesSubPage.this.classesSelected.put(enrollment.classNo, enrollment);
								}
								else
								{
									EnrollmentClassesSubPage.this.unselect(enrollment.classNo);
									EnrollmentClassesSubPage.this.displayWarning(msg);
								}
							}
							else {
								// Example: chosen {A plain}, tap B plain, and both are kept.
								// Chosen {C corequisite}, tap B, and B is rejected with the
								// corequisite warning. With two or more chosen, none can be a
								// corequisite class, so no check is needed.
								if (EnrollmentClassesSubPage.this.classesSelected.size() == 1) {
									EnrollmentClass cls = EnrollmentClassesSubPage.this.classesSelected.entrySet().iterator().next().getValue();
									if (!EnrollmentClassesSubPage.this.isCoreqClass(cls)) {
										EnrollmentClassesSubPage.this.classesSelected.put(enrollment.classNo, enrollment);
									} else {

										msg = EnrollmentClassesSubPage.this.getString(R.string.multi_coreq_enroll_warning_statement);
										if (EnrollmentClassesSubPage.this.mDropAction)
											msg = EnrollmentClassesSubPage.this.getString(R.string.multi_coreq_drop_warning_statement);
										EnrollmentClassesSubPage.this.unselect(enrollment.classNo);
										EnrollmentClassesSubPage.this.displayWarning(msg);
									}
								} else {

									EnrollmentClassesSubPage.this.classesSelected.put(enrollment.classNo, enrollment);
								}
							}
						}
						// The footer follows the selection: it shows when the selection is
						// non-empty and hides when it is empty, except in drop mode, where
						// setActionsVisibility does nothing.
						EnrollmentClassesSubPage.this.setActionsVisibility(!EnrollmentClassesSubPage.this.classesSelected.isEmpty());
					}
				});

				// The parallel mEnrollmentClassList is what getRelatedClass searches when drops
				// look up a corequisite.
				this.mEnrollmentClassList.add(enrollment);
				this.mClassesListAdapter.add(listItemParams);
			}


			this.mClassesListAdapter.notifyDataSetChanged();


		}else{
			courseDetailEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Task initializer for Enrollment list
	 */
	private void enrollmenListTaskBegin()
	{
		// Clears both list stores before a reload so rows are not duplicated. Unlike
		// shoppingCartListTaskBegin, it leaves classesSelected alone.
		this.courseDetailEmptyLayout.setVisibility(View.GONE);
		this.enrollmentDialogs.progress(true);
		this.mEnrollmentClassList.clear();
		this.mClassesListAdapter.clear();
	}

	/**
	 * Example: header "Failed" with message "Closed" gives "Failed\nClosed\n". A null message
	 * gives just "Failed\n".
	 */
	private String getErrorMessage(EnrollStatus response, String header)
	{
		final StringBuilder buffer = new StringBuilder(header);
		buffer.append("\n");
		if (response.responseMessage != null)
		{
			buffer.append(response.responseMessage);
			buffer.append("\n");
		}
		return buffer.toString();
	}

	/**
	 * Joins the selected titles with ",\n". The complete handlers call it before they clear
	 * classesSelected, which is required, since a cleared map yields an empty string.
	 */
	private String getMultiClassesNames()
	{
		final StringBuilder classes = new StringBuilder();
		try {


			for (Map.Entry<String, EnrollmentClass> selectedClass : this.classesSelected.entrySet())
			{
				if (classes.length() > 0){
					classes.append(",\n");
				}
				classes.append(selectedClass.getValue().classTitle);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return classes.toString();
	}

	/**
	 * A class is treated as a corequisite class only when its component list is non-empty and
	 * either flag contains "Y". contains also matches values such as "YES". A null or empty list
	 * returns false whatever the flags say.
	 */
	private boolean isCoreqClass(EnrollmentClass enrollmentclass) {
		boolean isCoreq = false;
		List<ClassAutoEnrollList> comparray = enrollmentclass.classAutoEnrollList;
		if (comparray != null && !comparray.isEmpty()) {
			String coreqFlag  = enrollmentclass.autoEnrollEnabled;
			String relatedFlag = enrollmentclass.hasRelatedEnrollClasses;
			if((!Utils.isTrimmedStringNullOrEmpty(coreqFlag) && coreqFlag.contains("Y")) || (!Utils.isTrimmedStringNullOrEmpty(relatedFlag) && relatedFlag.contains("Y")))
				isCoreq = true;

		}
		return isCoreq;
	}

	private void multiDropTaskBegin()
	{
		// The progress dialog for multi-drops is stored so multiDropTaskComplete can dismiss it.
		this.mActionPopup = this.enrollmentDialogs.progress(this.parentContext, this.getString(R.string.please_wait), this.getString(R.string.multi_enrollment_drop_msg));

		this.mActionPopup.show();
	}

	/**
	 * Only code "0" counts as success; it resets the term's cache and lists the dropped titles.
	 * Pressing OK reloads the enrolled list through editPopupListener when the page is in drop
	 * mode.
	 */
	private void multiDropTaskComplete(@NonNull  String termNo, @Nullable EnrollStatus enrollmentResponse)
	{
		if( this.mActionPopup != null && this.mActionPopup.isShowing()){
			mActionPopup.dismiss();
		}
		this.mActionPopup = null;

		if (enrollmentResponse == null)
		{
			Toast.makeText(
					this.parentContext,
					this.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT
					).show();
		}
		else
		{
			String msg = null;
			String code = enrollmentResponse.responseCode;
			if ("0".equals(code))
			{
				this.enrollmentData.resetEnrollments(termNo);

				msg = this.getString(R.string.multi_drop_success_msg) +"\n"+ this.getMultiClassesNames();
			}
			else
			{
				msg = this.getErrorMessage(enrollmentResponse, this.getString(R.string.multi_drop_error_msg) );
			}

			this.displayResult(msg);
		}

		this.classesSelected.clear();
		this.mClassesListAdapter.notifyDataSetChanged();
	}



	private void multiEnrollTaskBegin()
	{
		String msg = this.getString(R.string.multi_enrollment_adding_msg);

		// Same dialog handling as the other begin handlers; its text does not name the classes.
		this.mActionPopup = this.enrollmentDialogs.progress(this.parentContext, this.getString(R.string.please_wait), msg);

		this.mActionPopup.show();
	}

	/**
	 * Success is "0" or "201", and either resets the term's cache and lists the added titles.
	 * Other codes show the server message under the error header.
	 */
	private void multiEnrollTaskComplete(@NonNull String termNo, @Nullable EnrollStatus enrollmentResponse)
	{

		if( this.mActionPopup != null && this.mActionPopup.isShowing()){
			mActionPopup.dismiss();
		}
		this.mActionPopup = null;


		if (enrollmentResponse == null)
		{
			Toast.makeText(
					this.parentContext,
					this.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT
					).show();
		}
		else
		{
			String code = enrollmentResponse.responseCode;

			boolean success = "201".equals(code) || "0".equals(code);
			String msg;
			if ( !success ) {

				msg = this.getErrorMessage(enrollmentResponse, this.getString(R.string.multi_add_error_msg) );
			}
			else {

				this.enrollmentData.resetEnrollments(termNo);

				msg = this.getString(R.string.multi_add_success_msg) + "\n" + this.getMultiClassesNames();
			}
			this.displayResult(msg);
		}

		this.classesSelected.clear();
		this.mClassesListAdapter.notifyDataSetChanged();
	}

	private void multiRemoveShoppingCartBegin()
	{

		String msg = this.getString(R.string.multi_remove_shoppingcart_msg);

		// The progress dialog is kept in mActionPopup so multiRemoveShoppingCartComplete can close
		// it.
		this.mActionPopup = this.enrollmentDialogs.progress(this.parentContext, this.getString(R.string.please_wait), msg);

		this.mActionPopup.show();
	}

	/**
	 * On "0" the removed titles are listed, with no enrollment cache reset. Pressing OK reloads
	 * the cart through editPopupListener when in cart mode.
	 */
	private void multiRemoveShoppingCartComplete(@Nullable EnrollStatus enrollmentResponse)
	{
		if( this.mActionPopup != null && this.mActionPopup.isShowing()){
			mActionPopup.dismiss();
		}
		this.mActionPopup = null;

		if (enrollmentResponse == null)
		{
			Toast.makeText(
					this.parentContext,
					this.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT
					).show();
		}
		else
		{
			String msg = null;
			String code = enrollmentResponse.responseCode;
			if ("0".equals(code))
			{
				msg = this.getString(R.string.multi_drop_shoppingcart_success_msg) +"\n"+ this.getMultiClassesNames();
			}
			else
			{
				msg = this.getErrorMessage(enrollmentResponse, this.getString(R.string.multi_remove_error_msg) );
			}
			this.displayResult(msg);
		}

		this.classesSelected.clear();
		this.mClassesListAdapter.notifyDataSetChanged();
	}


	/**
	 * Refresh the view with the enrolled classes of the selected term
	 */
	private void refreshEnrollmentList(boolean pullEnrolledCourses)
	{



		// Uses the spinner's term and does nothing when no term is selected. With true,
		// resetEnrollments is called for that term before pullEnrollments.
		final Terms term = (Terms) this.mTermSpinner.getSelectedItem();



		if(term == null)
			return;



		if (pullEnrolledCourses)
			this.enrollmentData.resetEnrollments(term.TermNo);


		this.enrollmentData.pullEnrollments(term.TermNo, new IAsyncCallback<List<EnrollmentClass>>() {
			@Override
			public void onBegin() {
				enrollmenListTaskBegin();
			}

			@Override
			public void onComplete(List<EnrollmentClass> result) {
				enrollentListTaskComplete(result);
			}
		});
	}

	private void refreshShoppingCart()
	{

		// Loads the cart for the spinner's term through enrollmentData and does nothing when no
		// term is selected.
		final Terms term = (Terms) this.mTermSpinner.getSelectedItem();
		if(term==null)
		{
			return;
		}

		this.enrollmentData.pullShoppingCart(term.TermNo, new IAsyncCallback<List<EnrollmentClass>>() {
			@Override
			public void onBegin() {
				shoppingCartListTaskBegin();
			}

			@Override
			public void onComplete(List<EnrollmentClass> result) {
				shoppingCartListTaskComplete(result);
			}
		});
	}

	private void removeShoppingCartBegin(@NonNull EnrollmentClass selectedClass)
	{

		// The progress text ends with the literal " from Shopping Cart".
		String msg = this.getString(R.string.enrollment_remove_shoppingcart_msg)+ " "+selectedClass.classTitle +" from Shopping Cart";

		this.mActionPopup = this.enrollmentDialogs.progress(this.parentContext, this.getString(R.string.please_wait), msg);

		this.mActionPopup.show();
	}

	private void removeShoppingCartComplete(@NonNull EnrollmentClass selectedClass, @Nullable EnrollStatus enrollmentResponse, boolean acknowledge)

	{
		// The dialog is always dismissed first. When acknowledge is true (the follow-up after an
		// enrollment), the method returns here, so the result is ignored and the selection is left
		// to the enroll handler.
		if( this.mActionPopup != null && this.mActionPopup.isShowing()){
			mActionPopup.dismiss();
		}
		this.mActionPopup = null;
		if( acknowledge)
			return;

		if (enrollmentResponse == null)
		{
			Toast.makeText(
					this.parentContext,
					this.getResources().getString(R.string.msg_network),
					Toast.LENGTH_SHORT
					).show();
		}
		else
		{

			String code = enrollmentResponse.responseCode;
			String message = enrollmentResponse.responseMessage;
			// acknowledge is necessarily false at this point. mDeleteSCAction is raised only
			// around the call so that the detail page gets "SDSC", then cleared for later actions.
			if ("0".equals(code) ) {
				this.mDeleteSCAction = true;
				this.acknowledge(acknowledge);
				this.mDeleteSCAction = false;
			}
			else
			{
				String msg = this.getString(R.string.drop_error_msg)+" "+selectedClass.classTitle+" : "+ message;

				this.displayResult(msg);
			}
		}

		this.classesSelected.clear();
		this.mClassesListAdapter.notifyDataSetChanged();
	}

	/**
	 * Drop mode never shows the footer; it uses the header drop button instead.
	 */
	private void setActionsVisibility(boolean visible)
	{
		if( this.mDropAction )
			return;
		AndroidUtils.setViewVisibleWithPopFromBottomAnimation(this.mActionContainer, visible? View.VISIBLE:View.GONE, null);
	}

	private void shoppingCartListTaskBegin()
	{
		// Besides clearing both list stores, it clears the selection and hides the footer, because
		// a cart load can follow a term change.
		courseDetailEmptyLayout.setVisibility(View.GONE);
		this.enrollmentDialogs.progress(true);
		this.mEnrollmentClassList.clear();
		this.mClassesListAdapter.clear();
		this.classesSelected.clear();
		this.setActionsVisibility(false);
	}

	/**
	 * Iterate the enrollment result array and instance the list items
	 */
	private void shoppingCartListTaskComplete(@Nullable List<EnrollmentClass> enrollmentResult)
	{
		// Same row building as the enrolled list, except that a row tap opens the detail page in
		// "SCA" mode. The radio rules are the same, with warnings chosen by mDropAction.
		this.enrollmentDialogs.progress(false);
		if ( enrollmentResult != null && !enrollmentResult.isEmpty() )
		{
			final MainActivity mainActivity = this.controller.getMainActivity();

			List<DynamicFields> dynamicFields = this.enrollmentData.configData == null ? null : this.enrollmentData.configData.DefaultList;

			for (final EnrollmentClass enrollment : enrollmentResult)
			{
				UIBEnrollmentClassListItem.Params listItemParams = new UIBEnrollmentClassListItem.Params(mainActivity)
				.setEnrollment(enrollment)
				.setDynamicFields(dynamicFields)
				.setRadioButtonVisible(true)
				.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {


						EnrollmentClassesSubPage.this.enrollmentData.selectedClass = enrollment;

						Intent intent = new Intent();
						intent.putExtra("com.readyeducation.class.enroll", "SCA");
						EnrollmentClassesSubPage.this.openPage(new EnrollmentDetailSubPage(EnrollmentClassesSubPage.this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
					}
				})
				.setRadioButtonOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

					@Override
					public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {

						String msg = EnrollmentClassesSubPage.this.getString(R.string.multi_enroll_warning_statement);
						if (EnrollmentClassesSubPage.this.mDropAction)
							msg = EnrollmentClassesSubPage.this.getString(R.string.multi_drop_warning_statement);

						if (EnrollmentClassesSubPage.this.classesSelected.containsKey(enrollment.classNo)) {

							EnrollmentClassesSubPage.this.unselect(enrollment.classNo);
						} else {

							if( EnrollmentClassesSubPage.this.isCoreqClass(enrollment) )
							{
								if( EnrollmentClassesSubPage.this.classesSelected.isEmpty() )
								{
									EnrollmentClassesSubPage.this.classesSelected.put(enrollment.classNo, enrollment);
								}
								else
								{
									EnrollmentClassesSubPage.this.unselect(enrollment.classNo);
									EnrollmentClassesSubPage.this.displayWarning(msg);
								}
							}
							else {
								if (EnrollmentClassesSubPage.this.classesSelected.size() == 1) {
									EnrollmentClass cls = EnrollmentClassesSubPage.this.classesSelected.entrySet().iterator().next().getValue();
									if (!EnrollmentClassesSubPage.this.isCoreqClass(cls)) {
										EnrollmentClassesSubPage.this.classesSelected.put(enrollment.classNo, enrollment);
									} else {

										msg = EnrollmentClassesSubPage.this.getString(R.string.multi_coreq_enroll_warning_statement);
										if (EnrollmentClassesSubPage.this.mDropAction)
											msg = EnrollmentClassesSubPage.this.getString(R.string.multi_coreq_drop_warning_statement);
										EnrollmentClassesSubPage.this.unselect(enrollment.classNo);
										EnrollmentClassesSubPage.this.displayWarning(msg);
									}
								} else {

									EnrollmentClassesSubPage.this.classesSelected.put(enrollment.classNo, enrollment);
								}
							}
						}
						EnrollmentClassesSubPage.this.setActionsVisibility(!EnrollmentClassesSubPage.this.classesSelected.isEmpty());
					}
				});

				this.mEnrollmentClassList.add(enrollment);
				this.mClassesListAdapter.add(listItemParams);
			}


			this.mClassesListAdapter.notifyDataSetChanged();
		}
		else{
			courseDetailEmptyLayout.setVisibility(View.VISIBLE);
		}
	}

	private void unselect(@NonNull final String enrollmentClassKey) {

		// The parent unchecks the row in the list view first, then the key leaves the map.
		this.unselect(this.mClassesListView, enrollmentClassKey);
		this.classesSelected.remove(enrollmentClassKey);
	}


	/**
	 * Arranges the layout container according to the visible/invisible footer element
	 */
	private void updateActiveViews()
	{
		// Lays out the footer containers with weights. Units start at 1 in drop mode and 3
		// otherwise, minus 1 in cart mode. Example: cart mode gives 2, so weight 0.5; the plain
		// list gives 3, so 0.33; drop mode gives 1, so weight 1. Containers given
		// oneItemOneHalfParams get zero width and zero weight, so they take no space.
		LinearLayout.LayoutParams oneItemOneHalfParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		int units = this.mDropAction? 1:3;

		if (this.mShoppingCartAction)
			units -= 1;
		float weight = 1f;
		switch (units)
		{
			case 3:
				weight = 0.33f;
				break;
			case 2:
				weight = 0.5f;
				break;
		}
		LinearLayout.LayoutParams oneThirdParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);


		if ( this.mDropAction )
		{
			OLLButton dropButton = (OLLButton) this.findViewById(R.id.header_drop_button);
			// Only drop mode shows the header drop button; onClick handles it through this
			// listener.
			dropButton.setVisibility(View.VISIBLE);

			dropButton.setOnClickListener(this);

			this.findViewById(R.id.enrollment_action_container_id).setLayoutParams(oneItemOneHalfParams);

			this.findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(oneItemOneHalfParams);
		}
		else
		{

			if (this.mShoppingCartAction)
				this.findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(oneThirdParams);
			else
				this.findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(oneItemOneHalfParams);

			this.findViewById(R.id.enrollment_action_container_id).setLayoutParams(oneThirdParams);

		}

	}




	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		// Fixed analytics context for this screen.
		return OLLAAppContext.ENROLLMENT_CLASSES;
	}

	@Override
	protected int getLayoutID() {
		// Layout inflated by the parent sub-page.
		return R.layout.subpage_enrollment_classes;
	}





	/**
	 * Order matters: the mode flags are read first because updateActiveViews and the spinner setup
	 * depend on them, and the adapter is built before it is attached to the list.
	 */
	@Override
	protected void initComponentsImpl(View view) {
		super.initComponentsImpl(view);

		findViewById(R.id.top_main_layout).setOnClickListener(null);
		String dropExtra = this.getIntent().getStringExtra("com.readyeducation.class.enroll");

		this.mDropAction = dropExtra != null && dropExtra.equalsIgnoreCase("D");//Drop action showing enrolled classes

		this.mShoppingCartAction = dropExtra != null && dropExtra.equalsIgnoreCase("SC");//Shopping cart action showing classes in the cart

		// The header uses the banner_title extra when present, otherwise the default enrollment
		// title.
		String headerTitle = this.getIntent().getStringExtra("com.readyeducation.banner_title");
		if(headerTitle == null)
			headerTitle = this.getString(R.string.enrollment_title);
		this.doStandardHeader(headerTitle, this);

		this.findViewById(R.id.empty_search).setVisibility(View.GONE);
		this.findViewById(R.id.search_title_id).setOnClickListener(null);

		// Each row's radio button carries its class as a tag under the radio button id, and that
		// tag is used to look up the selection state.
		this.mClassesListAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class) {

			@Override
			public @NonNull
			View ollGetView(int position, View convertView, ViewGroup parent) {
				View listItem = super.ollGetView(position, convertView, parent);

				// Each radio button is re-checked from the selection map, because recycled rows
				// keep the state of the row they last showed.
				RadioButton radioButton = (RadioButton) listItem.findViewById(R.id.enrollment_list_item_radio_button);
				if( radioButton != null)
				{
					EnrollmentClass enrollment = (EnrollmentClass) radioButton.getTag(R.id.enrollment_list_item_radio_button);
					if( enrollment != null)
					{
						radioButton.setChecked(EnrollmentClassesSubPage.this.classesSelected.keySet().contains(enrollment.classNo));
					}
				}
				return listItem;
			}
		};
		this.mClassesListView = (OLLAListView) this.findViewById(R.id.enrollment_classes_list);
		this.mClassesListView.setDivider(null);
		this.mClassesListView.setDividerHeight(0);
		this.mClassesListView.setAdapter(this.mClassesListAdapter);
		// Progress state is reset for this page.
		this.enrollmentDialogs.resetProgress();

		this.findViewById(R.id.classes_delete_shoppingcart_container_id).setOnClickListener(this);
		this.findViewById(R.id.enrollment_action_container_id).setOnClickListener(this);
		this.mActionContainer = this.findViewById(R.id.classes_navigator_id);
		this.updateActiveViews();

		courseDetailEmptyLayout = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
		courseDetailEmptyLayout.setVisibility(View.GONE);
		spinneractive = false;

		this.mTermSpinner = (SpinnerWithTextViewAttributes) this.findViewById(R.id.shoppingcart_spinner_id);
		this.mTermSpinner.setPrompt(this.getString(R.string.select_enrollment_term));
		this.mTermSpinner.setSelectorDrawable(R.drawable.spinner_holo_light);
		// The spinner shares termAdapter with enrollmentData, so terms and positions match those
		// used in viewDisplayed.
		this.mTermSpinner.setAdapter(this.enrollmentData.termAdapter);
		this.mTermSpinner.setOnItemSelectedListener(this);
		if ( this.mShoppingCartAction )
		{
			this.mTermSpinner.setEnabled(true);
		}
	}




	/**
	 * The navigation button always closes the page. The other buttons do nothing with an empty
	 * selection or while a progress dialog is running, so a second tap during a request has no
	 * effect.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();

		if (id == R.id.action_header_navigation_id) {
			this.closeSubPage();
			return;
		}

		if (this.classesSelected.isEmpty())
			return;

		if (this.enrollmentDialogs.isInProgress())
			return;

		if ( id == R.id.header_drop_button)
		{

			// One selected class goes through the confirmation dialogs of doClassDrop. Several get
			// a single confirmation listing their titles and then doMultiClassDrop.
			if (this.classesSelected.size() == 1) {

				this.enrollmentData.selectedClass = this.classesSelected.entrySet().iterator().next().getValue();

				this.doClassDrop();
			}
			else
			{
				String msg = this.getString(R.string.multi_drop_warning_msg)+"\n"+ this.getMultiClassesNames();

				this.mActionPopup = this.enrollmentDialogs.prompt(
						this.parentContext,
						msg,
						this.getString(R.string.yes),
						this.getString(R.string.no),
						this.confirmationMultiDropPopupListener
						);


				this.mActionPopup.show();
			}
		}
		else if (id == R.id.enrollment_action_container_id) {

			if (this.classesSelected.size() == 1) {

				this.enrollmentData.selectedClass = this.classesSelected.entrySet().iterator().next().getValue();

				// A single enrollment first fetches the class detail. Its completion feeds
				// classDetailTaskComplete and then the doEnroll checks.
				this.enrollmentData.pullClassDetail(this.enrollmentData.selectedClass, new IAsyncCallback<List<EnrollmentClass>>() {
					@Override
					public void onBegin() {
						enrollmentDialogs.progress(true);
					}

					@Override
					public void onComplete(List<EnrollmentClass> result) {
						classDetailTaskComplete(result);
					}
				});
			} else {

				// Several classes are enrolled together without the single-class corequisite and
				// waitlist checks.
				this.doMultiEnroll();
			}
		}

		else if( id == R.id.classes_delete_shoppingcart_container_id)// Shopping cart button action
		{

			if (this.classesSelected.size() == 1)
			{
				this.enrollmentData.selectedClass = this.classesSelected.entrySet().iterator().next().getValue();

				String termCode = this.enrollmentData.selectedClass.acadCareer;

				if (Utils.isTrimmedStringNullOrEmpty(termCode))
				{

					Terms term = (Terms) this.mTermSpinner.getSelectedItem();

					if(term!=null)
					{
						termCode = term.AcadCareer;
					}
				}

				Future<EnrollStatus> enrollmentResponseTask = MWAPIEnrollment.callShoppingCartDrop(
						this.enrollmentData.url,
						this.enrollmentData.selectedClass.institution,
						this.enrollmentData.selectedClass.termNo,
						this.enrollmentData.selectedClass.classNo,
						termCode
						);


				new HandleResourceAsync<EnrollStatus>(enrollmentResponseTask, new IAsyncCallback<EnrollStatus>() {
					@Override
					public void onBegin() {

						removeShoppingCartBegin(enrollmentData.selectedClass);
					}
					@Override
					public void onComplete(EnrollStatus result) {

						// Passing false makes the completion handler show the result and, on "0",
						// the acknowledgement.
						removeShoppingCartComplete(enrollmentData.selectedClass,result,false);
					}
				}).executeOnExecutor(ThreadPool.getExecutor());



			}
			else
			{

				this.doMultiShoppingCartDrop();
			}

		}
	}



	// Listener for the notification messages of the action results
	private final DialogInterface.OnClickListener editPopupListener = new DialogInterface.OnClickListener() {
		// Each popup listener first checks that the clicked dialog is the current mActionPopup, so
		// a dialog that has been replaced does nothing. Pressing OK reloads the enrolled list in
		// drop mode or the cart in cart mode; in any other mode it only closes the dialog.
		@Override
		public void onClick(DialogInterface dialog, int whichButton) {
			if (dialog.equals(EnrollmentClassesSubPage.this.mActionPopup)) {
				EnrollmentClassesSubPage.this.mActionPopup.dismiss();
				EnrollmentClassesSubPage.this.mActionPopup = null;

				if (whichButton == DialogInterface.BUTTON_POSITIVE) {
					if (EnrollmentClassesSubPage.this.mDropAction)
						EnrollmentClassesSubPage.this.refreshEnrollmentList(true);
					else if(EnrollmentClassesSubPage.this.mShoppingCartAction)
						EnrollmentClassesSubPage.this.refreshShoppingCart();
				}
			}
		}
	};


	// Listener for drop confirmation message
	private final DialogInterface.OnClickListener confirmationDropPopupListener = new DialogInterface.OnClickListener() {

		// Yes drops the selected class alone, with null as the related class, and routes progress
		// and result through dropTaskBegin and dropTaskComplete.
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog.equals(EnrollmentClassesSubPage.this.mActionPopup)) {
				EnrollmentClassesSubPage.this.mActionPopup.dismiss();
				EnrollmentClassesSubPage.this.mActionPopup = null;

				if (which == DialogInterface.BUTTON_POSITIVE) {

					EnrollmentClassesSubPage.this.doDrop(EnrollmentClassesSubPage.this.enrollmentData.selectedClass, null, new IAsyncCallback<EnrollStatus>() {
						@Override
						public void onBegin() {
							dropTaskBegin(enrollmentData.selectedClass);
						}

						@Override
						public void onComplete(EnrollStatus enrollmentResult) {
							dropTaskComplete(enrollmentData.selectedClass, enrollmentResult);
						}
					});
				}
			}
		}
	};

	// Listener for multiple drop confirmation message
	private final DialogInterface.OnClickListener confirmationMultiDropPopupListener = new DialogInterface.OnClickListener() {

		// Yes starts doMultiClassDrop, which uses the classesSelected map as it stands when the
		// button is pressed.
		@Override
		public void onClick(DialogInterface dialog, int which) {

			if (dialog.equals(EnrollmentClassesSubPage.this.mActionPopup)) {
				EnrollmentClassesSubPage.this.mActionPopup.dismiss();
				EnrollmentClassesSubPage.this.mActionPopup = null;

				if (which == DialogInterface.BUTTON_POSITIVE) {

					EnrollmentClassesSubPage.this.doMultiClassDrop();
				}
			}
		}
	};

	/**
	 * Confirms joining a full waitlist; yes continues with doClassEnroll, with mWaitlist still
	 * true.
	 */
	private final DialogInterface.OnClickListener confirmationEnrollPopupListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			if (dialog.equals(EnrollmentClassesSubPage.this.mActionPopup)) {
				EnrollmentClassesSubPage.this.mActionPopup.dismiss();
				EnrollmentClassesSubPage.this.mActionPopup = null;

				if (which == DialogInterface.BUTTON_POSITIVE) {

					EnrollmentClassesSubPage.this.doClassEnroll();
				}
			}
		}
	};

	// Listener for corequisite drop confirmation message
	private final DialogInterface.OnClickListener confirmationCoReqDropPopupListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (dialog.equals(EnrollmentClassesSubPage.this.mActionPopup)) {
				EnrollmentClassesSubPage.this.mActionPopup.dismiss();
				EnrollmentClassesSubPage.this.mActionPopup = null;

				if (which == DialogInterface.BUTTON_POSITIVE) {

					// The related class is looked up again at confirmation time, and it can be
					// null if it is no longer among the loaded classes.
					EnrollmentClass relatedClass = EnrollmentClassesSubPage.this.getRelatedClass(EnrollmentClassesSubPage.this.mEnrollmentClassList, EnrollmentClassesSubPage.this.enrollmentData.selectedClass);

					EnrollmentClassesSubPage.this.doDrop(EnrollmentClassesSubPage.this.enrollmentData.selectedClass, relatedClass, new IAsyncCallback<EnrollStatus>() {
						@Override
						public void onBegin() {
							dropTaskBegin(enrollmentData.selectedClass);
						}

						@Override
						public void onComplete(EnrollStatus enrollmentResult) {
							dropTaskComplete(enrollmentData.selectedClass, enrollmentResult);
						}
					});

				}
			}
		}
	};



	/**
	 * From the second callback on, a picked term becomes enrollmentData.selectedTerm, and that
	 * term's cart is fetched directly from MWAPIEnrollment, whatever the page mode. A null item is
	 * ignored.
	 */
	@Override
	public void onItemSelected(AdapterView<?> adapter, View selectedView, int position, long id)
	{
		if(spinneractive) {

			Terms termselection = (Terms)adapter.getItemAtPosition(position);
			if( termselection != null) {
				this.enrollmentData.selectedTerm = termselection;

				Future<List<EnrollmentClass>> shoppingCartListTask = MWAPIEnrollment.callShoppingCartList(this.enrollmentData.url, this.enrollmentData.selectedTerm.TermNo);


				new HandleListAsync<EnrollmentClass>(shoppingCartListTask, new IAsyncCallback<List<EnrollmentClass>>() {
					@Override
					public void onBegin() {

						shoppingCartListTaskBegin();
					}

					@Override
					public void onComplete(List<EnrollmentClass> result) {

						shoppingCartListTaskComplete(result);
					}
				}).executeOnExecutor(ThreadPool.getExecutor());

			}
		}
		// Set after the check, so only the very first callback is skipped.
		spinneractive =true;

	}

	@Override
	public void onNothingSelected(AdapterView<?> adapter)
	{
		// Do nothing
	}



	/**
	 * Each time the page shows, the selection and selectedClass are cleared. The spinner is moved
	 * to enrollmentData.selectedTerm if it shows a different term, and then the cart or the
	 * enrolled list is loaded; the enrolled list is loaded without a cache reset.
	 */
	@Override
	public void viewDisplayed() {
		// this subpage supports both enrolled class list or shopping cart list.

		super.viewDisplayed();

		this.enrollmentData.selectedClass = null;
		this.classesSelected.clear();
		this.mClassesListAdapter.notifyDataSetChanged();



		Terms term = (Terms) this.mTermSpinner.getSelectedItem();
		if(term!=null && !term.equals(this.enrollmentData.selectedTerm))
		{
			this.mTermSpinner.setSelection(this.enrollmentData.termAdapter.getPosition(this.enrollmentData.selectedTerm));
		}
		if(this.mShoppingCartAction)
		{
			this.findViewById(R.id.shoppingcart_term_id).setVisibility(View.VISIBLE);
			this.findViewById(R.id.spinner_separator_id).setVisibility(View.VISIBLE);
			refreshShoppingCart();
		}
		else
		{

			this.findViewById(R.id.spinner_separator_id).setVisibility(View.GONE);
			this.refreshEnrollmentList(false);
		}
	}

}
