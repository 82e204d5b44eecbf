/*
 * Shows one enrollment class's details and lets the user add or drop it, optionally together with
 * a linked corequisite class. setupViews reads the class from shared state, plus a corequisite
 * class (as JSON) and a mode code from the intent. It then sets the header and bottom buttons and
 * asks shared state to load the class detail, and onClassesLoaded swaps in the first loaded class
 * and builds the detail block. The Enroll button runs onEnrollClicked, which either enrolls
 * directly or hands off to CoreqClassesPage, while the drop button confirms and drops. Add and
 * drop outcomes set success flags, which updateButtonLayout and the header text read, and reset
 * the shared enrollments for the class's term.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.enrollment.IAsyncCallback;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.dravizo.utils.Utils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassDetails;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.List;
import java.util.concurrent.Future;

import org.json.JSONObject;

import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;

/**
 * Fields are filled in setupViews. The mode flags stay fixed afterwards, while currentClass,
 * addSuccess and dropSuccess change as loads and actions finish.
 */
class CoreqDetailPage extends EnrollmentSubPage {
	/**
	 * Starts as the shared selected class and is replaced by the first class the detail load
	 * returns; the header, add and drop all read it.
	 */
	private EnrollmentClass currentClass;

	/**
	 * Corequisite parsed from the intent's JSON extra. It stays null if the extra is absent, empty
	 * or fails to parse, which makes confirmDrop offer a single-class drop.
	 */
	private EnrollmentClass coreqClass;
	private boolean dropMode;
	private boolean addMode;
	private boolean shoppingCartAddMode;
	
	/**
	 * Success flags come from the S* mode codes on entry, and addSuccess and dropSuccess are also
	 * set once an action returns success. Together they choose the header text and which bottom
	 * buttons show.
	 */
	private boolean addSuccess;
	private boolean dropSuccess;
	private boolean addShoppingCartSuccess;
	private boolean dropShoppingCartSuccess;
	
	private View detailNavigatorContainer;
	private TextView headerText;

	/**
	 * Held from the moment an add or drop starts so the matching finish handler can dismiss it,
	 * then cleared.
	 */
	private Dialog progressDialog;
	
	/**
	 * Computed once in setupViews from the class as first selected, before the detail load
	 * replaces it.
	 */
	private boolean waitlisted;
	
	private boolean shoppingCartEnabled;

	CoreqDetailPage(final MainViewManager mainViewManager, final PageArgs pageArgs) {
		super(mainViewManager, pageArgs);
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ENROLLMENT_DETAILS;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_detail;
	}

	@Override
	protected void setupViews(final View rootLayout) {
		super.setupViews(rootLayout);

		currentClass = sharedState.selectedClass;
		
		// A parse failure is only printed, leaving coreqClass null.
		String coreqClassJSON = getIntent().getStringExtra("com.readyeducation.class.object");
		if (!Utils.isStringNullOrEmpty(coreqClassJSON)) {
			try {
				JSONObject jobj = new JSONObject(coreqClassJSON);
				coreqClass = new EnrollmentClass(jobj);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// Page mode: D = drop, A = add, SCA = add from shopping cart, S* = result of a finished action
		String mode = getIntent().getStringExtra("com.readyeducation.class.enroll");
		dropMode = mode != null && mode.equalsIgnoreCase("D");
		addMode = mode != null && mode.equalsIgnoreCase("A");
		shoppingCartAddMode = mode != null && mode.equalsIgnoreCase("SCA");
		// SCA also counts as add mode, so the Enroll button shows; after a successful add in this
		// mode, the class is also removed from the shopping cart.
		if(shoppingCartAddMode)
			addMode = true;

		addSuccess = mode != null && mode.equalsIgnoreCase("SA");
		dropSuccess = mode != null && mode.equalsIgnoreCase("SD");
		addShoppingCartSuccess = mode != null && mode.equalsIgnoreCase("SASC");
		dropShoppingCartSuccess = mode != null && mode.equalsIgnoreCase("SDSC");
		shoppingCartEnabled = sharedState.configData.shoppingCart;

		waitlisted = isWaitListOnly(currentClass);

		setHeader(getLocalizedString(R.string.course_details), new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
			@Override
			public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
				closeSubPage();
				callback.complete();
			}
		});
		
		// Boolean extra marking that a finished add carried a warning; it is only read for the
		// plain add-success header.
		boolean hasWarning = getIntent().getBooleanExtra("com.readyeducation.html_text", false);
		
		detailNavigatorContainer = findViewById(R.id.enrollment_class_detail_navigator_container);
		// INVISIBLE keeps the navigator's space while it is hidden; onClassesLoaded later shows it
		// or removes it.
		detailNavigatorContainer.setVisibility(View.INVISIBLE);

		findViewById(R.id.add_another_class_container_id).setOnClickListener(new ActionClickListener(OLLAAppAction.ENROLLMENT_SEARCH_BUTTON) {
			@Override
			public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
				closePagesUntil(EnrollmentSearchPage.class);
				callback.complete();
			}
		});

		findViewById(R.id.view_schedule_container_id).setOnClickListener(new ActionClickListener(OLLAAppAction.VIEW_ALL_SCHEDULE) {
			@Override
			public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
				closePagesUntil(EnrollmentHomePage.class);
				callback.complete();
			}
		});

		View addToCartButton = findViewById(R.id.enrollment_action_container_id);
		addToCartButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ENROLL_HEADER_BUTTON) {
			@Override
			public void onClickImpl(final View v, @NonNull final ClickCallback callback) {
				onEnrollClicked();
				callback.complete();
			}
		});

		headerText = (TextView) findViewById(R.id.detail_header_text_id);
		headerText.setText(currentClass.classTitle);

		if (waitlisted) {
			View waitList = findViewById(R.id.waitlist_indicator_container_id);
			waitList.setVisibility(View.VISIBLE);
			View separator = findViewById(R.id.waitlist_separator_id);
			separator.setVisibility(View.VISIBLE);
			View indicator = findViewById(R.id.waitlist_class_indicator_id);
			indicator.setVisibility(View.VISIBLE);
		}

		// When several codes could apply, the header follows this precedence: drop, shopping cart
		// add, plain add, shopping cart drop. For a plain add, a waitlisted class replaces the
		// whole message, warning included, with the waitlist wording.
		if(addSuccess || dropSuccess || dropShoppingCartSuccess || addShoppingCartSuccess){
			String addSuccessMsg;
			if(dropSuccess) {
				addSuccessMsg = getLocalizedString(R.string.drop_success_msg);
				headerText.setText(addSuccessMsg);
			} else if(addShoppingCartSuccess) {
				addSuccessMsg = getLocalizedString(R.string.add_shoppingcart_success_msg);
				headerText.setText(addSuccessMsg);
			} else if(!dropShoppingCartSuccess) {
				addSuccessMsg = getLocalizedString(R.string.add_success_msg);
				addSuccessMsg = hasWarning ? addSuccessMsg + ". " + getLocalizedString(R.string.added_with_warning_msg) : addSuccessMsg;
				addSuccessMsg = waitlisted ? getLocalizedString(R.string.add_success_wailist_msg) : addSuccessMsg;
				headerText.setText(addSuccessMsg);
			} else {
				addSuccessMsg = getLocalizedString(R.string.drop_shoppingcart_success_msg);
				headerText.setText(addSuccessMsg);
			}
		}
		// Runs only after every mode and success flag is set, since it reads all of them.
		updateButtonLayout();

		// onBegin turns the loader on, and onClassesLoaded turns it off again, even when the
		// result is empty.
		sharedState.pullClassDetail(currentClass, new IAsyncCallback<List<EnrollmentClass>>() {
			@Override
			public void onBegin() {
				progress.setLoading(true);
			}

			@Override
			public void onComplete(final List<EnrollmentClass> coreqClasses) {
				onClassesLoaded(coreqClasses);
			}

		});
		
	}
	
	private void onClassesLoaded(@Nullable final List<EnrollmentClass> coreqClasses) {
		progress.setLoading(false);

		// Read before currentClass is replaced, so the drop button's visibility follows the class
		// the page opened with; a value of "N" hides the button.
		String classSecond = currentClass.isParent;

		// On a null or empty result the page keeps its original class and shows a network message,
		// but the mode-dependent buttons below are still set up.
		if (coreqClasses == null || coreqClasses.isEmpty()) {
			Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {
			// The first related class becomes the page's class and is written back to the shared
			// state while that still holds the page's class: a load landing after Back leaves the
			// class picked on the list since alone. Later add and drop actions use it.
			if (sharedState.selectedClass == currentClass)
				sharedState.selectedClass = coreqClasses.get(0);
			currentClass = coreqClasses.get(0);
		
			List details = sharedState.configData == null ? null : sharedState.configData.DetailsView;
			UIBEnrollmentClassDetails.Params params = new UIBEnrollmentClassDetails.Params(controller.getMainActivity()).setDynamicFields(details).setEnrollment(currentClass);

			final UIBlocksContainer classDetailContainer = (UIBlocksContainer) findViewById(R.id.enrollment_class_detail_container);
			classDetailContainer.addUIBlockItem(controller.getMainActivity(), params);
		}

		// Drop mode removes the navigator entirely and wires the header drop button. The related
		// class number is read on tap, from whichever class is current at that moment.
		if (dropMode) {
			detailNavigatorContainer.setVisibility(View.GONE);

			View dropButton = findViewById(R.id.header_drop_button);
			dropButton.setVisibility("N".equals(classSecond) ? View.GONE : View.VISIBLE);
			dropButton.setOnClickListener(new ActionClickListener(OLLAAppAction.DROP_HEADER_BUTTON) {
				@Override
				public void onClickImpl(final View view, @NonNull final ClickCallback callback) {
					confirmDrop(currentClass.relatedClassNo);
					callback.complete();
				}
			});
		} else {
			detailNavigatorContainer.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Removes the just-enrolled class from the shopping cart when that feature is on. The academic
	 * career falls back to the selected term's when the class has none, and no callback is passed,
	 * so the page does not react to the outcome.
	 */
	private void dropFromShoppingCart() {
		if (currentClass != null && shoppingCartEnabled) {
			String acadCareer = currentClass.acadCareer;
			if (Utils.isStringNullOrEmpty(acadCareer) && sharedState.selectedTerm != null) {
				acadCareer = sharedState.selectedTerm.AcadCareer;
			}
			Future<EnrollStatus> future = MWAPIEnrollment.callShoppingCartDrop(sharedState.url, currentClass.institution, currentClass.termNo, currentClass.classNo, acadCareer);
			new EnrollmentSubPage.SingleResourceTask<>(future, null).executeOnExecutor(ThreadPool.getExecutor());
		}
	}
	
	private void showErrorDialog(String mess) {
		DialogBuilder builder = new DialogBuilder(controller.getMainActivity()).setMessage(mess).setCancelable(false).setPositiveButton(R.string.ok);
		ViewUtils.showDialog(builder);
	}
	
	/**
	 * Builds the confirmation text and the Yes action, so nothing is dropped until Yes is tapped.
	 * With both a related class number and a parsed coreqClass, both classes go to dropEnrollment
	 * together; otherwise only currentClass does.
	 */
	private void confirmDrop(@Nullable String relClassNo) {
		String message;
		DialogBuilder dialogBuilder;
		Runnable r;
		if (!Utils.isStringNullOrEmpty(relClassNo) && coreqClass != null) {
			// Short name: a title of more than three words keeps the first three plus the section,
			// or the fourth word if the section is null. For example, "MATH 101 LEC 01 Calculus"
			// with section "02" gives "MATH 101 LEC 02"; titles of three words or fewer stay
			// whole.
			String[] ccnChunks = currentClass.classTitle.split(" ");
			
			String ccn = currentClass.classTitle;
			String comp = currentClass.classSection;
			if (ccnChunks.length > 3)
				ccn = ccnChunks[0] + " " + ccnChunks[1] + " " + ccnChunks[2] + " " + (comp == null ? ccnChunks[3] : comp);
			
			String[] coreqCcnChunks = coreqClass.classTitle.split(" ");
			
			String coreqCcn = coreqClass.classTitle;
			String coreqComp = coreqClass.classSection;
			
			if (coreqCcnChunks.length > 3)
				coreqCcn = coreqCcnChunks[0] + " " + coreqCcnChunks[1] + " " + coreqCcnChunks[2] + " " + (coreqComp == null ? coreqCcnChunks[3] : coreqComp);
			
			message = getLocalizedString(R.string.coreq_drop_warning_msg) + "    " + ccn + "\n    " + coreqCcn + "?";
			
			dialogBuilder = new DialogBuilder(controller.getMainActivity()).setMessage(message).setCancelable(false).setPositiveButton(R.string.yes).setNegativeButton(R.string.no);
			r = new Runnable() {
				@Override
				public void run() {
					// currentClass is read when Yes is tapped, so a finished detail load is taken
					// into account. onStart opens the progress dialog that onDropFinished closes.
					dropEnrollment(currentClass, coreqClass,new ResultCallback<EnrollStatus>() {
						@Override
						public void onStart() {
							showDroppingDialog(currentClass);
						}
						
						@Override
						public void onResult(EnrollStatus status) {
							onDropFinished(currentClass, status);
						}
					});
				}
			};
		} else {
			// Single-class drop: the same start and finish callbacks, with no corequisite passed.
			message = getLocalizedString(R.string.drop_warning_msg) + " " + currentClass.classTitle + "?";
			
			dialogBuilder = new DialogBuilder(controller.getMainActivity()).setMessage(message).setCancelable(false).setPositiveButton(R.string.yes).setNegativeButton(R.string.no);
			r = new Runnable() {
				@Override
				public void run() {
					dropEnrollment(currentClass, null, new ResultCallback<EnrollStatus>() {
						@Override
						public void onStart() {
							showDroppingDialog(currentClass);
						}
						
						@Override
						public void onResult(EnrollStatus status) {
							onDropFinished(currentClass, status);
						}
					});
				}
			};
		}
		
		dialogBuilder.setPositiveAction(r);
		ViewUtils.showDialog(dialogBuilder);
	}
	
	/**
	 * Decides between enrolling right away and opening CoreqClassesPage to pick related sections.
	 */
	private void startEnrollment() {
		String multipleCoreq = currentClass.hasRelatedEnrollClasses;
		String autoEnroll = currentClass.autoEnrollEnabled;
		boolean hasRelatedClass = !Utils.isStringNullOrEmpty(currentClass.relatedClassNo);
		boolean classOnly = false;
		boolean courseOnly = false;
		boolean related = false;
		boolean auto = false;

		// With a related class number, the autoEnroll and hasRelatedEnrollClasses strings decide,
		// but only if autoEnroll is set or the other string is empty; otherwise the per-record
		// list decides. For example, related "123", autoEnroll "N", multiple "Y" sets related,
		// while related "123", autoEnroll null, multiple "Y" falls through to the list.
		if(hasRelatedClass && (!Utils.isStringNullOrEmpty(autoEnroll) || Utils.isStringNullOrEmpty(multipleCoreq)) ) {
			if("Y".equals(autoEnroll)) {
				auto = true;
			} else {
				if("Y".equals(multipleCoreq)) {
					related = true;
				}
			}
		} else {
			List<ClassAutoEnrollList> autoEnrollList = currentClass.classAutoEnrollList;
			if(autoEnrollList != null){
				// Record types match case-insensitively. Blank and unrecognised types are skipped,
				// and repeated types just set the same flag again.
				for(ClassAutoEnrollList item : autoEnrollList) {
					String recordType = item.recordType;
					if (Utils.isStringNullOrEmpty(recordType)) {
						continue;
					}
					if(recordType.equalsIgnoreCase("AUTO")) {
						auto = true;
					} else if(recordType.equalsIgnoreCase("COURSE")) {
						courseOnly = true;
					} else if(recordType.equalsIgnoreCase("CLASS")) {
						classOnly = true;
					} else if(recordType.equalsIgnoreCase("RELATED")) {
						related = true;
					}
				}
			}
		}
		
		// No flag set means no corequisite choice is needed, so enrollment starts here, using the
		// waitlisted value computed in setupViews.
		if(!courseOnly&& !classOnly && !related && !auto) {
			enrollWithoutRelated(currentClass, waitlisted, new ResultCallback<EnrollStatus>() {
				@Override
				public void onStart() {
					showAddingDialog(currentClass);
				}

				@Override
				public void onResult(EnrollStatus status) {
					onAddFinished(currentClass, status);
				}
			});
		} else {
			// The next page opens in add mode with banner texts. Related or auto records get the
			// multi-component wording, while class or course records get the all-corequisites
			// wording.
			Intent intent = new Intent();
			intent.putExtra("com.readyeducation.class.enroll", "A");

			int resId = R.string.coreq_search_result_statement;
			if(related || auto) {
				resId = R.string.enroll_low_msg_course_mcomponents;
				intent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_add_course));
				intent.putExtra("com.readyeducation.banner_secondtitle", getLocalizedString(R.string.enroll_top_msg_course_mcomponents));
			} else {
				intent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_add_course));
				intent.putExtra("com.readyeducation.banner_secondtitle", getLocalizedString(R.string.enroll_top_msg_all_corequisites));
			}
			intent.putExtra("com.readyeducation.banner_thirdtitle", getLocalizedString(resId));

			if(!Utils.isStringNullOrEmpty(currentClass.termNo)){
				intent.putExtra("com.readyeducation.class.termNo", currentClass.termNo);
			}
			OLLAAppContext context = getAnalyticsCurrentContext();
			openPage(new CoreqClassesPage(controller.getMainViewManager(), (new PageArgs(intent))));
			// Records the switch as an automatic page open from this page's context to the
			// corequisite classes context.
			AnalyticsHandler.recordNewAppEvent(controller.getMainActivity(), context, OLLAAppAction.AUTOMATIC_PAGE_OPEN, OLLAAppContext.ENROLLMENT_COREQ_CLASSES, null);

			closeSubPageWithoutAnimation();
		}
	}
	
	/**
	 * Blocks enrolling when relatedCount parses to a number above 1. For example, "2" shows the
	 * restriction dialog, while "1", empty or non-numeric text all proceed.
	 */
	private void onEnrollClicked() {	
		String coReqCount = currentClass.relatedCount;
		boolean coReqFound = false;
		try {
			coReqFound = !Utils.isStringNullOrEmpty(coReqCount) && Integer.parseInt(coReqCount) > 1;
		} catch (NumberFormatException e) {
			//empty or not a number. won't block
		}
		
		if (coReqFound) {
			showErrorDialog(getLocalizedString(R.string.two_coreq_restriction_msg));
		} else {
			// For a waitlisted class that is full but has waitlist room, the user must confirm
			// joining the waitlist before enrollment starts.
			final boolean isFullWithWaitListRoom = waitlisted && isFullWithWaitListRoom(currentClass);

			if (waitlisted && isFullWithWaitListRoom) {
				String message = currentClass.classTitle + " " + getLocalizedString(R.string.waiting_confirmation_msg) + "?";
				
				DialogBuilder confirmationDialog = new DialogBuilder(controller.getMainActivity()).setMessage(message).setCancelable(false).setPositiveButton(R.string.yes)
				.setNegativeButton(R.string.no).setPositiveAction(new Runnable() {
					@Override
					public void run() {
						startEnrollment();
					}
				});
				
				ViewUtils.showDialog(confirmationDialog);
			} else {
				startEnrollment();
			}
		}
	}
	
	/**
	 * Stores the dialog in progressDialog so onDropFinished can dismiss it.
	 */
	private void showDroppingDialog(@NonNull EnrollmentClass enrollment) {
		String message = getLocalizedString(R.string.enrollment_dropping_msg) + " " + enrollment.classTitle;
		progressDialog = createProgressDialog(context, getLocalizedString(R.string.please_wait), message);
		progressDialog.show();
	}
	
	/**
	 * A null status means no answer and shows the network message. Code "0" is success, and any
	 * other code shows the server's message in an error dialog.
	 */
	private void onDropFinished(@NonNull EnrollmentClass enrollment, @Nullable EnrollStatus status) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		
		if (status == null) {
			Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {
			String code = status.responseCode;
			if ("0".equals(code)) {
				// Resets the shared enrollments for the class's term, then leaves only the
				// schedule button and the navigator visible.
				sharedState.resetEnrollments(enrollment.termNo);
				
				dropSuccess = true;
				updateButtonLayout();
				headerText.setText(getLocalizedString(R.string.drop_success_msg));
				findViewById(R.id.header_drop_button).setVisibility(View.GONE);
				findViewById(R.id.add_another_class_container_id).setVisibility(View.GONE);
				findViewById(R.id.enrollment_action_container_id).setVisibility(View.GONE);
				findViewById(R.id.view_schedule_container_id).setVisibility(View.VISIBLE);
				detailNavigatorContainer.setVisibility(View.VISIBLE);
			} else {
				String message = getLocalizedString(R.string.drop_error_msg) + " " + enrollment.classTitle + " : " + status.responseMessage;
				showErrorDialog(message);
			}
		}
	}

	/**
	 * Waitlisted classes get the waitlist wording, with " waitlist" appended after the title.
	 */
	private void showAddingDialog(@NonNull EnrollmentClass enrollment) {
		String message = getLocalizedString(R.string.enrollment_adding_msg) + " " + enrollment.classTitle;
		if (waitlisted) {
			message = getLocalizedString(R.string.waiting_adding_msg) + " " + enrollment.classTitle + " waitlist";
		}
		progressDialog = createProgressDialog(context, getLocalizedString(R.string.please_wait), message);
		progressDialog.show();
	}
	
	/**
	 * Code "0" is plain success, and code "201" counts as success with a warning, which appends
	 * the warning text to the header. A null status or any other code is handled as in
	 * onDropFinished.
	 */
	private void onAddFinished(@NonNull EnrollmentClass enrollment, @Nullable EnrollStatus status) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		
		if (status == null) {
			Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {
			String code = status.responseCode;
			String message = status.responseMessage;
			boolean hasWarning = "201".equals(code);
			
			String addSuccessMessage;
			if ("0".equals(code) || hasWarning) {
				sharedState.resetEnrollments(enrollment.termNo);
				
				addSuccess = true;
				updateButtonLayout();
				addSuccessMessage = getLocalizedString(R.string.add_success_msg);
				addSuccessMessage = hasWarning ? addSuccessMessage + ". " + getLocalizedString(R.string.added_with_warning_msg) : addSuccessMessage;
				headerText.setText(addSuccessMessage);
				findViewById(R.id.header_drop_button).setVisibility(View.GONE);
				findViewById(R.id.enrollment_action_container_id).setVisibility(View.GONE);
				findViewById(R.id.add_another_class_container_id).setVisibility(View.VISIBLE);
				findViewById(R.id.view_schedule_container_id).setVisibility(View.VISIBLE);
				detailNavigatorContainer.setVisibility(View.VISIBLE);

				// The class is dropped from the shopping cart only after a confirmed add.
				if(shoppingCartAddMode) {
					dropFromShoppingCart();
				}
			} else {
				String msg = getLocalizedString(R.string.add_error_msg) + " " + enrollment.classTitle + " : " + message;
				showErrorDialog(msg);
			}
		}
	}
	
	/**
	 * True when enrollmentStatus is "W" in any case. Otherwise it is true only if both waitlist
	 * numbers are positive and the total is below the cap: total 3 and cap 10 gives true, total 10
	 * and cap 10 gives false. Empty numbers count as 0, and non-numeric ones throw
	 * NumberFormatException.
	 */
	private static boolean isWaitlisted(@NonNull EnrollmentClass enrollment) {
		String enrStatus = enrollment.enrollmentStatus;
		if (Utils.isStringNullOrEmpty(enrStatus) || !enrStatus.equalsIgnoreCase("W")) {
			String WaitListTotalStr = enrollment.waitListTotal;
			String WaitListCapStr = enrollment.waitListCap;
			int WaitListTotal = 0;
			int WaitListCap = 0;
			
			if (!Utils.isStringNullOrEmpty(WaitListTotalStr))
				WaitListTotal = Integer.parseInt(WaitListTotalStr);
			
			if (!Utils.isStringNullOrEmpty(WaitListCapStr))
				WaitListCap = Integer.parseInt(WaitListCapStr);
			
			return WaitListTotal > 0 && WaitListCap > 0 && WaitListTotal < WaitListCap;
		}
		
		return true;
	}
	
	// Splits the bottom bar width between the visible action buttons
	private void updateButtonLayout() {
		// Zero width and zero weight collapse a button without changing its visibility.
		LinearLayout.LayoutParams hiddenParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		
		// Counts the visible buttons: 4 by default, 1 after a drop, minus 2 after an add, and
		// minus 3 in drop or add mode. For example, add mode alone gives 1, and add mode followed
		// by a successful add gives -1.
		int buttonNum = 4;
		
		if (dropSuccess || dropShoppingCartSuccess) {
			buttonNum = 1;
		}
		
		if (addSuccess || addShoppingCartSuccess) {
			buttonNum -= 2;
		}
		
		if (dropMode || addMode) {
			buttonNum -= 3;
		}
		
		float weight = 1.0f;
		// Counts other than 1, 2 or 4 keep weight 1.0. In the -1 case both shown buttons get 1.0,
		// which is still an even split.
		switch(buttonNum){
		case 1:
			weight = 1.0f;
			break;
		case 2:
			weight = 0.5f;
			break;
		case 4:
			weight = 0.25f;
			break;
		}
		
		LinearLayout.LayoutParams shownParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		// Buttons follow the same precedence as the count: drop success, then add success, then
		// mode. Drop mode and the default case show no bottom buttons.
		if (dropSuccess || dropShoppingCartSuccess){
			findViewById(R.id.view_schedule_container_id).setLayoutParams(shownParams);
			findViewById(R.id.add_another_class_container_id).setLayoutParams(hiddenParams);
			findViewById(R.id.enrollment_action_container_id).setLayoutParams(hiddenParams);
		} else if (addSuccess || addShoppingCartSuccess) {
			findViewById(R.id.add_another_class_container_id).setLayoutParams(shownParams);
			findViewById(R.id.view_schedule_container_id).setLayoutParams(shownParams);
			findViewById(R.id.enrollment_action_container_id).setLayoutParams(hiddenParams);
		} else {			
			if (dropMode) {
				findViewById(R.id.add_another_class_container_id).setLayoutParams(hiddenParams);
				findViewById(R.id.view_schedule_container_id).setLayoutParams(hiddenParams);
				findViewById(R.id.enrollment_action_container_id).setLayoutParams(hiddenParams);
			} else if (addMode) {
				findViewById(R.id.add_another_class_container_id).setLayoutParams(hiddenParams);
				findViewById(R.id.view_schedule_container_id).setLayoutParams(hiddenParams);
				findViewById(R.id.enrollment_action_container_id).setLayoutParams(shownParams);
			} else {
				findViewById(R.id.add_another_class_container_id).setLayoutParams(hiddenParams);
				findViewById(R.id.view_schedule_container_id).setLayoutParams(hiddenParams);
				findViewById(R.id.enrollment_action_container_id).setLayoutParams(hiddenParams);
			}
		}
	}

}
