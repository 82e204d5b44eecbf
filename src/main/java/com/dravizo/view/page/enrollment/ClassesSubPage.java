/*
 * Lists enrollment classes, either from a class search or from the student's shopping cart, and
 * lets the user pick one by radio button and then enroll in it, swap to it, or add it to the
 * shopping cart. The mode comes from the "com.readyeducation.class.enroll" extra: "A" means add,
 * "SWSC" means swap from the cart, and "SWS" means swap from search. The shared selection lives in
 * enrollmentData.selectedClass, and mActionPopup holds the dialog this page currently owns. The
 * action button fetches class detail, then goes through classDetailTaskComplete to doEnroll or
 * doSwap, which apply the related-count and waitlist gates. From there doClassEnroll or
 * doClassSwap opens a corequisite page, enrolls directly, or opens the swap page.
 */
package com.dravizo.view.page.enrollment;

import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles clicks for the header navigation and for the two action containers registered in
 * initComponentsImpl; row and radio taps use their own listeners, built per row.
 */
class ClassesSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener
{
	/**
	 * Kept in step with the adapter: both are cleared together before a load and appended together
	 * per class, so index i in this list matches row i.
	 */
	private final List<EnrollmentClass> mEnrollmentClassList = new ArrayList<EnrollmentClass>();
	private OLLAListView mClassesListView;
	private OLLUIBlockArrayAdapter mClassesListAdapter;
	private TextView mEmptyTextView;
	private TextView mDetailHeaderText;
	private LinearLayout courseDetailEmptyLayout;
	/**
	 * Set once in initComponentsImpl from the enroll extra. Each of the three mode flags compares
	 * against a different value, so at most one of them is true.
	 */
	private boolean mAddAction = false;
	/**
	 * Set to true only by a successful cart add and reset to false by a successful enroll;
	 * acknowledge reads it to choose between "SASC" and "SA".
	 */
	private boolean mAddSCAction = false;
	private boolean mSwapShoppingCartAction = false;
	private boolean mSwapSearchAction = false;

	/**
	 * The progress or prompt dialog currently owned by this page. Both popup listeners act only
	 * when the clicked dialog equals this field, so a dialog that has already been replaced is
	 * ignored.
	 */
	private Dialog mActionPopup = null;

	ClassesSubPage(MainView controller, EnrollmentSubPageParams params)
	{
		super(controller, params);
	}

	/**
	 * Listener for the OK-only result prompt from displayResult. Any button dismisses the prompt,
	 * drops the selection and redraws the rows; ollGetView then returns rows untouched because
	 * nothing is selected.
	 */
	private final DialogInterface.OnClickListener editPopupListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (dialog.equals(mActionPopup))
			{
				mActionPopup.dismiss();
				mActionPopup = null;

				enrollmentData.selectedClass = null;
				mClassesListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Opens the detail page once an add or enroll succeeds, passing "SASC" after a cart add or
	 * "SA" after an enroll, and whether the message is HTML. It does nothing when no class is
	 * selected.
	 */
	private void acknowledge(boolean pHTMLText)
	{
		if (enrollmentData.selectedClass != null)
		{
			Intent intent = new Intent();
			intent.putExtra("com.readyeducation.class.enroll", mAddSCAction ? "SASC" : "SA");
			intent.putExtra("com.readyeducation.html_text", pHTMLText);
			openPage(new EnrollmentDetailSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
		}
	}

	private void addShoppingCartBegin(@NonNull EnrollmentClass enrollment)
	{
		// For a class titled "Math 101", this builds "<enrollment_adding_shoppingcart_msg> Math
		// 101 to Shopping Cart".
		String infoMessage = getString(R.string.enrollment_adding_shoppingcart_msg) + " " + enrollment.classTitle + " to Shopping Cart";

		// Stored in mActionPopup so that addShoppingCartComplete can dismiss it.
		mActionPopup = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), infoMessage);

		mActionPopup.show();
	}

	private void addShoppingCartComplete(@NonNull EnrollmentClass selectedEnrollmentClass, @Nullable EnrollStatus result)
	{
		if (mActionPopup != null && mActionPopup.isShowing())
		{
			mActionPopup.dismiss();
		}
		// Cleared even when the dialog was no longer showing, so the listeners stop matching it.
		mActionPopup = null;

		// A null result is reported as a network problem with a short toast; no prompt is shown
		// and the selection is kept.
		if (result == null)
		{
			Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
			return;
		}

		String code = result.responseCode;
		String message = result.responseMessage;

		// "0" is the only code treated as success for a cart add.
		if ("0".equals(code))
		{
			mAddSCAction = true;
			acknowledge(false);
		}
		else
		{
			// Check to see if there is a 2 lock enrollment restriction
			if (message != null && (message.contains("RELATE_CLASS_NBR") || message.contains("CLASS_NBR2")))
			{
				message = getString(R.string.two_coreq_restriction_msg);
			}
			else
			{
				// Other failures show the server text after a prefix. For example, a class "Math
				// 101" with the message "Closed" gives "<add_error_msg> Math 101 : Closed".
				message = getString(R.string.add_error_msg) + " " + selectedEnrollmentClass.classTitle + " : " + message;
			}
			displayResult(message);
		}
	}

	/**
	 * Runs when a class-detail fetch finishes. It closes the progress, replaces the selection with
	 * the first returned class (any others are ignored), and keeps the old selection if the list
	 * is null or empty. It then dispatches by mode; when neither add nor swap mode is set, nothing
	 * further happens.
	 */
	private void classDetailTaskComplete(@Nullable List<EnrollmentClass> classes)
	{
		enrollmentDialogs.progress(false);

		if (classes != null && !classes.isEmpty())
		{
			enrollmentData.selectedClass = classes.get(0);
		}

		if (mAddAction)
		{
			doEnroll();
		}
		else if (mSwapShoppingCartAction || mSwapSearchAction)
		{
			doSwap();
		}
	}

	/**
	 * Called after a successful enroll. When the cart feature is on, it asks the server to drop
	 * the selected class from the cart. Both callbacks are empty, so the outcome is not shown to
	 * the user.
	 */
	private void deleteFromShoppingCart()
	{
		if (enrollmentData.selectedClass != null && enrollmentData.configData.shoppingCart)
		{
			String patt = enrollmentData.selectedClass.acadCareer;
			// A blank career on the class falls back to the selected term's career; if there is no
			// selected term, the blank value is sent.
			if (Utils.isTrimmedStringNullOrEmpty(patt) && enrollmentData.selectedTerm != null)
			{
				patt = enrollmentData.selectedTerm.AcadCareer;
			}
			new HandleResourceAsync<EnrollStatus>(MWAPIEnrollment.callShoppingCartDrop(enrollmentData.url, enrollmentData.selectedClass.institution,
					enrollmentData.selectedClass.termNo, enrollmentData.selectedClass.classNo, patt),
					new IAsyncCallback<EnrollStatus>()
					{
						@Override
						public void onBegin()
						{
						}

						@Override
						public void onComplete(EnrollStatus result)
						{
						}
					}).executeOnExecutor(ThreadPool.getExecutor(), new Void[0]);
		}
	}

	private void displayResult(String message)

	{
		// Wired to editPopupListener, so closing any result prompt also clears the selection.
		mActionPopup = enrollmentDialogs.prompt(parentContext, message, getString(R.string.ok), null, editPopupListener);
		mActionPopup.show();
	}

	/**
	 * Decides whether enrolling needs the corequisite page or can go straight to the server. It
	 * returns early without a selection and clears the row's radio before navigating. The dynamic
	 * branch can only set autoEnroll or relatedEnrollSelect; courseEnroll and classEnroll come
	 * only from the attribute list.
	 */
	private void doClassEnroll()
	{
		if (enrollmentData.selectedClass == null)
		{
			return;
		}
		unselect(mClassesListView, enrollmentData.selectedClass.classNo);
		final boolean isWaitListEnrollment = isWaitListEnrollment(enrollmentData.selectedClass);

		boolean relatedEnrollSelect = false;
		String relatedAllClass;
		String relatedOneClass;

		boolean autoEnroll = false;
		boolean courseEnroll = false;
		boolean classEnroll = false;
		// True only when relatedClassNo holds non-blank text.
		boolean usesDynamicData = !Utils.isTrimmedStringNullOrEmpty(enrollmentData.selectedClass.relatedClassNo);

		// Dynamic data is used when relatedClassNo is set and either autoEnrollEnabled is set or
		// hasRelatedEnrollClasses is empty. If relatedClassNo is set but autoEnrollEnabled is empty
		// and hasRelatedEnrollClasses is not, the attribute list is read instead.
		if (usesDynamicData && (!Utils.isTrimmedStringNullOrEmpty(enrollmentData.selectedClass.autoEnrollEnabled)
				|| Utils.isTrimmedStringNullOrEmpty(enrollmentData.selectedClass.hasRelatedEnrollClasses)))
		{
			relatedAllClass = enrollmentData.selectedClass.autoEnrollEnabled;
			relatedOneClass = enrollmentData.selectedClass.hasRelatedEnrollClasses;
			// If a class has a corequisite then display a warning page
			if (!Utils.isTrimmedStringNullOrEmpty(relatedAllClass))
			{
				// A "Y" in autoEnrollEnabled means auto-enroll and takes precedence.
				// hasRelatedEnrollClasses is only checked when autoEnrollEnabled has no "Y", and
				// is never read when autoEnrollEnabled is empty.
				if (relatedAllClass.contains("Y"))
				{
					autoEnroll = true;
				}
				else if (relatedOneClass != null && relatedOneClass.contains("Y"))
				{
					relatedEnrollSelect = true;
				}
			}
		}
		else
		{
			// Matches recordType case-insensitively; blank and unknown types are skipped. Flags
			// add up across entries, so ["course", "RELATED"] sets both courseEnroll and
			// relatedEnrollSelect. A null list sets nothing, which leads to a direct enroll.
			List<ClassAutoEnrollList> attributes = enrollmentData.selectedClass.classAutoEnrollList;
			if (attributes != null)
			{
				for (ClassAutoEnrollList attribute : attributes)
				{
					String name = attribute.recordType;
					if (Utils.isTrimmedStringNullOrEmpty(name))
					{
						continue;
					}
					if (name.equalsIgnoreCase("AUTO"))
					{
						autoEnroll = true;
					}
					else if (name.equalsIgnoreCase("COURSE"))
					{
						courseEnroll = true;
					}
					else if (name.equalsIgnoreCase("CLASS"))
					{
						classEnroll = true;
					}
					else if (name.equalsIgnoreCase("RELATED"))
					{
						relatedEnrollSelect = true;
					}
				}
			}
		}

		// Any flag sends the user to CoreqClassesSubPage with enroll extra "A" and three banner
		// lines instead of enrolling.
		if (autoEnroll || courseEnroll || classEnroll || relatedEnrollSelect)
		{
			Intent intent = new Intent();
			intent.putExtra("com.readyeducation.class.enroll", "A");
			String title;
			String subtitle;
			String thirdTitle;
			// Auto or related wins over course and class when choosing banners. For example,
			// ["COURSE"] alone gets the all-corequisites text, while ["COURSE", "AUTO"] gets the
			// multiple-components text.
			if (relatedEnrollSelect || autoEnroll)
			{
				title = getString(R.string.enrollment_add_course);
				subtitle = getString(R.string.enroll_top_msg_course_mcomponents);
				intent.putExtra("com.readyeducation.banner_title", title);
				intent.putExtra("com.readyeducation.banner_secondtitle", subtitle);
				thirdTitle = getString(R.string.enroll_low_msg_course_mcomponents);
			}
			else
			{
				// This is the add all corequisite courses request
				title = getString(R.string.enrollment_add_course);
				intent.putExtra("com.readyeducation.banner_title", title);
				subtitle = getString(R.string.enroll_top_msg_all_corequisites);
				intent.putExtra("com.readyeducation.banner_secondtitle", subtitle);
				thirdTitle = getString(R.string.coreq_search_result_statement);
			}

			intent.putExtra("com.readyeducation.banner_thirdtitle", thirdTitle);
			openPage(new CoreqClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
		}
		else
		{
			// No corequisites: enroll in the selected class directly
			doEnroll(enrollmentData.selectedClass, isWaitListEnrollment, new IAsyncCallback<EnrollStatus>()
			{
				@Override
				public void onBegin()
				{
					enrollTaskBegin(enrollmentData.selectedClass);
				}

				@Override
				public void onComplete(EnrollStatus result)
				{
					enrollTaskComplete(enrollmentData.selectedClass, result);
				}
			});
		}
	}

	/**
	 * Follows the same corequisite detection as doClassEnroll. The corequisite page gets enroll
	 * extra "SW" instead of "A", and with no corequisites it opens SwapSubPage with an empty
	 * intent instead of enrolling.
	 */
	private void doClassSwap()
	{
		if (enrollmentData.selectedClass == null)
		{
			return;
		}
		unselect(mClassesListView, enrollmentData.selectedClass.classNo);

		// Assigned before any branch, so it refers to this class whichever page opens next. The
		// dynamic branch below reads it, and at that point it is the same object as selectedClass.
		enrollmentData.selectedSwapToClass = enrollmentData.selectedClass;

		boolean relatedEnrollSelect = false;
		String relatedAllClass;
		String relatedOneClass;

		boolean autoEnroll = false;
		boolean courseEnroll = false;
		boolean classEnroll = false;
		boolean usesDynamicData = !Utils.isTrimmedStringNullOrEmpty(enrollmentData.selectedClass.relatedClassNo);
		if (usesDynamicData && (!Utils.isTrimmedStringNullOrEmpty(enrollmentData.selectedClass.autoEnrollEnabled)
				|| Utils.isTrimmedStringNullOrEmpty(enrollmentData.selectedClass.hasRelatedEnrollClasses)))
		{
			relatedAllClass = enrollmentData.selectedSwapToClass.autoEnrollEnabled;
			relatedOneClass = enrollmentData.selectedSwapToClass.hasRelatedEnrollClasses;
			// If a class has a corequisite then display a warning page
			if (!Utils.isTrimmedStringNullOrEmpty(relatedAllClass))
			{
				if (relatedAllClass.contains("Y"))
				{
					autoEnroll = true;
				}
				else if (relatedOneClass != null && relatedOneClass.contains("Y"))
				{
					relatedEnrollSelect = true;
				}
			}
		}
		else
		{
			List<ClassAutoEnrollList> attributes = enrollmentData.selectedClass.classAutoEnrollList;

			if (attributes != null)
			{
				for (ClassAutoEnrollList attribute : attributes)
				{
					String name = attribute.recordType;
					if (Utils.isTrimmedStringNullOrEmpty(name))
					{
						continue;
					}
					if (name.equalsIgnoreCase("AUTO"))
					{
						autoEnroll = true;
					}
					else if (name.equalsIgnoreCase("COURSE"))
					{
						courseEnroll = true;
					}
					else if (name.equalsIgnoreCase("CLASS"))
					{
						classEnroll = true;
					}
					else if (name.equalsIgnoreCase("RELATED"))
					{
						relatedEnrollSelect = true;
					}
				}
			}
		}


		if (autoEnroll || courseEnroll || classEnroll || relatedEnrollSelect)
		{
			Intent intent = new Intent();
			intent.putExtra("com.readyeducation.class.enroll", "SW");
			String title;
			String subtitle;
			String thirdTitle;
			if (relatedEnrollSelect || autoEnroll)
			{
				title = getString(R.string.enrollment_add_course);
				subtitle = getString(R.string.enroll_top_msg_course_mcomponents);
				intent.putExtra("com.readyeducation.banner_title", title);
				intent.putExtra("com.readyeducation.banner_secondtitle", subtitle);
				thirdTitle = getString(R.string.enroll_low_msg_course_mcomponents);
			}
			else
			{
				// This is the add all corequisite courses request
				title = getString(R.string.enrollment_add_course);
				intent.putExtra("com.readyeducation.banner_title", title);
				subtitle = getString(R.string.enroll_top_msg_all_corequisites);
				intent.putExtra("com.readyeducation.banner_secondtitle", subtitle);
				thirdTitle = getString(R.string.coreq_search_result_statement);
			}

			intent.putExtra("com.readyeducation.banner_thirdtitle", thirdTitle);
			openPage(new CoreqClassesSubPage(controller.getMainView(), new EnrollmentSubPageParams(intent)));
		}
		else
		{
			// No corequisites: show the swap page
			openPage(new SwapSubPage(controller.getMainView(), new EnrollmentSubPageParams(new Intent())));
		}
	}

	/**
	 * A gate before doClassEnroll, reading selectedClass without a null check. If relatedCount
	 * parses to more than 1, the two-corequisite restriction prompt is shown and enrolling stops.
	 * For example, "2" blocks, while "1", blank or "abc" continue.
	 */
	private void doEnroll()
	{
		final boolean isWaitListEnrollment = isWaitListEnrollment(enrollmentData.selectedClass);

		boolean moreThanOneClass = false;
		String limitValue = enrollmentData.selectedClass.relatedCount;
		if (!Utils.isTrimmedStringNullOrEmpty(limitValue))
		{
			try
			{
				int limitNumber = Integer.parseInt(limitValue);
				moreThanOneClass = limitNumber > 1;
			}
			catch (NumberFormatException ex)
			{
				// invalid limit value.
				// moreThanOneClass remains false
			}
		}

		if (moreThanOneClass)
		{
			String message = getString(R.string.two_coreq_restriction_msg);
			displayResult(message);
		}
		else if (isWaitListEnrollment && isWaitingListClassFull(enrollmentData.selectedClass))
		{
			mActionPopup = enrollmentDialogs.prompt(parentContext,
					enrollmentData.selectedClass.classTitle + " " + getString(R.string.waiting_confirmation_msg) + "?",
					getString(R.string.yes), getString(R.string.no), confirmationEnrollPopupListener);
			mActionPopup.show();
		}
		else
		{
			doClassEnroll();
		}
	}

	/**
	 * Mirrors doEnroll with the same related-count and waitlist gates, but ends in doClassSwap.
	 * The shared confirmation listener picks swap or enroll from the mode flags.
	 */
	private void doSwap()
	{
		final boolean isWaitListEnrollment = isWaitListEnrollment(enrollmentData.selectedClass);

		boolean moreThanOneClass = false;
		String limitValue = enrollmentData.selectedClass.relatedCount;

		if (!Utils.isTrimmedStringNullOrEmpty(limitValue))
		{
			try
			{
				int limitNumber = Integer.parseInt(limitValue);
				moreThanOneClass = limitNumber > 1;
			}
			catch (NumberFormatException ex)
			{
				// invalid limit value.
				// moreThanOneClass remains false
			}
		}

		if (moreThanOneClass)
		{
			String message = getString(R.string.two_coreq_restriction_msg);
			displayResult(message);
		}
		else if (isWaitListEnrollment && isWaitingListClassFull(enrollmentData.selectedClass))
		{
			mActionPopup = enrollmentDialogs.prompt(parentContext,
					enrollmentData.selectedClass.classTitle + " " + getString(R.string.waiting_confirmation_msg) + "?",
					getString(R.string.yes), getString(R.string.no), confirmationEnrollPopupListener);
			mActionPopup.show();
		}
		else
		{
			doClassSwap();
		}
	}

	private void enrollTaskBegin(@NonNull EnrollmentClass enrollment)
	{
		String infoMessage = getString(R.string.enrollment_adding_msg) + " " + enrollment.classTitle;
		// A waitlist enrollment replaces the message, giving for example "<waiting_adding_msg>
		// Math 101 waitlist".
		if (isWaitListEnrollment(enrollment))
		{
			infoMessage = getString(R.string.waiting_adding_msg) + " " + enrollment.classTitle + " waitlist";
		}

		mActionPopup = enrollmentDialogs.progress(parentContext, getString(R.string.please_wait), infoMessage);
		mActionPopup.show();
	}

	/**
	 * Runs when the enroll request finishes. It handles dialogs and a null result the same way as
	 * addShoppingCartComplete, but both "201" and "0" count as success.
	 */
	private void enrollTaskComplete(@NonNull EnrollmentClass selectedEnrollmentClass, @Nullable EnrollStatus result)
	{
		if (mActionPopup != null && mActionPopup.isShowing())
		{
			mActionPopup.dismiss();
		}
		mActionPopup = null;

		if (result == null)
		{
			Toast.makeText(parentContext, getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
			return;
		}

		String code = result.responseCode;
		String message = result.responseMessage;

		if ("201".equals(code) || "0".equals(code))
		{
			// Cached enrollments for the class's term are reset before the cart drop and before
			// the detail page opens.
			enrollmentData.resetEnrollments(selectedEnrollmentClass.termNo);
			// Only "201" marks the message as HTML; "0" does not.
			boolean htmlText = "201".equals(code);
			deleteFromShoppingCart();
			// an enroll, not a cart add (which set the flag for the detail page it opened)
			mAddSCAction = false;
			acknowledge(htmlText);
		}
		else
		{
			message = getString(R.string.add_error_msg) + " " + selectedEnrollmentClass.classTitle + " : " + message;
			displayResult(message);
		}
	}

	/**
	 * Answers the waitlist yes/no prompt. Only the positive button continues, with the path chosen
	 * by mode. Other buttons just dismiss and, unlike editPopupListener, keep the selection.
	 */
	private final DialogInterface.OnClickListener confirmationEnrollPopupListener = new DialogInterface.OnClickListener()
	{
		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			if (dialog.equals(mActionPopup))
			{
				mActionPopup.dismiss();
				mActionPopup = null;
				if (which == DialogInterface.BUTTON_POSITIVE)
				{
					if (mAddAction)
					{
						doClassEnroll();
					}
					else if (mSwapShoppingCartAction || mSwapSearchAction)
					{
						doClassSwap();
					}
				}
			}
		}
	};

	/**
	 * Clears both the list and the adapter so each search replaces the earlier rows instead of
	 * adding to them.
	 */
	private void searchTaskBegin()
	{
		mEmptyTextView.setVisibility(View.GONE);
		enrollmentDialogs.progress(true);
		mEnrollmentClassList.clear();
		mClassesListAdapter.clear();
	}

	/**
	 * Builds one row per returned class, each with a row-tap and a radio-tap listener. A null or
	 * empty result shows the empty-search text instead.
	 */
	private void searchTaskComplete(@Nullable List<EnrollmentClass> result)
	{
		enrollmentDialogs.progress(false);

		if (result != null && !result.isEmpty())
		{
			MainActivity mainActivity = controller.getMainActivity();
			List<DynamicFields> defaultList = null;
			// Without config data, rows get null dynamic fields.
			if (enrollmentData.configData != null)
			{
				defaultList = enrollmentData.configData.DefaultList;
			}

			for (final EnrollmentClass enrollmentClass : result)
			{
				UIBEnrollmentClassListItem.Params params =
						new UIBEnrollmentClassListItem.Params(mainActivity) //
								.setEnrollment(enrollmentClass) //
								.setDynamicFields(defaultList) //
								.setRadioButtonVisible(true) //
								.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION)
								{
									@Override
									public void onClickImpl(View v, OLLAUIActionListenerCallback callback)
									{
										// Row taps do nothing in cart-swap mode. Otherwise a tap
										// selects the class and opens its detail page, and the
										// page receives enroll extra "A" unless the mode is
										// swap-search.
										if (mSwapShoppingCartAction)
										{
											return;
										}
										if (enrollmentData.selectedClass != null)
										{
											unselect(mClassesListView, enrollmentData.selectedClass.classNo);
										}
										enrollmentData.selectedClass = enrollmentClass;
										Intent intent = new Intent();
										if (!mSwapSearchAction)
										{
											intent.putExtra("com.readyeducation.class.enroll", "A");
										}
										openPage(new EnrollmentDetailSubPage(controller.getMainView(),
												new EnrollmentSubPageParams(intent)));

									}
								}) //
								.setRadioButtonOnClickAction(new OLLAOnClickListener(
										OLLAAppAction.SELECT_CLASS)
								{
									@Override
									public void onClickImpl(View v, OLLAUIActionListenerCallback callback)
									{
										// Tapping the radio of the class that is already selected
										// (same class number) deselects it. Tapping another
										// class's radio moves the selection there.
										if (enrollmentData.selectedClass != null)
										{
											unselect(mClassesListView, enrollmentData.selectedClass.classNo);
											if (enrollmentData.selectedClass.classNo.equals(enrollmentClass.classNo))
											{
												// Unselect
												enrollmentData.selectedClass = null;
												return;
											}
										}
										// Selecting a class
										enrollmentData.selectedClass = enrollmentClass;
										// In both swap modes, selecting a class fetches its detail
										// at once, and classDetailTaskComplete then runs doSwap,
										// so one radio tap starts the swap. In add mode the tap
										// only records the selection.
										if (mSwapShoppingCartAction || mSwapSearchAction)
										{
											enrollmentData.pullClassDetail(enrollmentData.selectedClass,
													new IAsyncCallback<List<EnrollmentClass>>()
													{
														@Override
														public void onBegin()
														{
															enrollmentDialogs.progress(true);
														}

														@Override
														public void onComplete(List<EnrollmentClass> result)
														{
															classDetailTaskComplete(result);
														}
													});
										}
									}
								});

				mEnrollmentClassList.add(enrollmentClass);
				mClassesListAdapter.add(params);
			}
			mClassesListAdapter.notifyDataSetChanged();
		}
		else
		{
			mEmptyTextView.setVisibility(View.VISIBLE);
		}
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext()
	{
		// Analytics context reported for this page.
		return OLLAAppContext.ENROLLMENT_CLASSES_LISTING;
	}

	@Override
	protected int getLayoutID()
	{
		return R.layout.subpage_enrollment_list;
	}

	@Override
	protected void initComponentsImpl(View parentView)
	{
		// Base initialisation runs first; the fields below depend on the views and data it
		// prepares.
		super.initComponentsImpl(parentView);
		String enroll = getIntent().getStringExtra("com.readyeducation.class.enroll");
		// Comparisons ignore case, so "sws" also selects swap-search. A null or unknown extra
		// leaves all three flags false: the page still searches, but detail fetches trigger no
		// action.
		mAddAction = (enroll != null && enroll.equalsIgnoreCase("A"));
		mSwapShoppingCartAction = (enroll != null && enroll.equalsIgnoreCase("SWSC"));
		mSwapSearchAction = (enroll != null && enroll.equalsIgnoreCase("SWS"));

		String title = getIntent().getStringExtra("com.readyeducation.banner_title");
		if (title == null)
		{
			title = getString(R.string.enrollment_title);
		}
		doStandardHeader(title, this);

		// List view
		mEmptyTextView = (TextView) findViewById(R.id.empty_search);
		mEmptyTextView.setVisibility(View.GONE);

		mDetailHeaderText = (TextView) findViewById(R.id.search_title_id).findViewById(R.id.detail_header_text_id);
		mDetailHeaderText.setVisibility(View.VISIBLE);
		mDetailHeaderText.setOnClickListener(null);

		// Rows are recycled, so each drawn row has its radio rechecked against the selection. A
		// radio is checked when the class tagged on it has the selected class number. With no
		// selection, or a row lacking a radio or tag, the row is returned unchanged.
		mClassesListAdapter = new OLLUIBlockArrayAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class)
		{

			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent)
			{
				final View rowView = super.ollGetView(position, convertView, parent);

				if (enrollmentData.selectedClass == null)
				{
					return rowView;
				}
				RadioButton enrollRadioButton = (RadioButton) rowView.findViewById(R.id.enrollment_list_item_radio_button);
				if (enrollRadioButton != null)
				{
					EnrollmentClass enrollClass = (EnrollmentClass) enrollRadioButton.getTag(R.id.enrollment_list_item_radio_button);
					if (enrollClass != null)
					{
						enrollRadioButton.setChecked(enrollmentData.selectedClass.classNo.equals(enrollClass.classNo));
					}
				}
				return rowView;
			}
		};
		mClassesListView = (OLLAListView) findViewById(R.id.enrollment_detail_list);
		mClassesListView.setDivider(null);
		mClassesListView.setDividerHeight(0);
		mClassesListView.setAdapter(mClassesListAdapter);

		findViewById(R.id.classes_add_shoppingcart_container_id).setOnClickListener(this);
		findViewById(R.id.enrollment_action_container_id).setOnClickListener(this);
		findViewById(R.id.classes_navigator_id).setVisibility(View.VISIBLE);
		// Sizes the action buttons first; swap modes then hide the whole navigator.
		updateActiveViews();
		if (mSwapShoppingCartAction || mSwapSearchAction)
		{
			findViewById(R.id.classes_navigator_id).setVisibility(View.GONE);
		}

		courseDetailEmptyLayout = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
		courseDetailEmptyLayout.setVisibility(View.GONE);
		// Cart-swap mode loads the shopping cart for enrollmentData.selectedTerm, which must be
		// set here. Its rows behave exactly like search rows.
		if (mSwapShoppingCartAction)
		{
			mDetailHeaderText.setText(getString(R.string.add_shoppingcart_statement));
			enrollmentData.pullShoppingCart(enrollmentData.selectedTerm.TermNo, new IAsyncCallback<List<EnrollmentClass>>()
			{
				@Override
				public void onBegin()
				{
					// progress
					enrollmentDialogs.progress(true);
					mEnrollmentClassList.clear();
					mClassesListAdapter.clear();
				}

				@Override
				public void onComplete(List<EnrollmentClass> enrollClasses)
				{
					enrollmentDialogs.progress(false);
					if (enrollClasses != null && !enrollClasses.isEmpty())
					{
						MainActivity mainActivity = controller.getMainActivity();
						List<DynamicFields> defaultList = null;
						if (enrollmentData.configData != null)
						{
							defaultList = enrollmentData.configData.DefaultList;
						}

						for (final EnrollmentClass enrollmentClass : enrollClasses)
						{
							UIBEnrollmentClassListItem.Params params =
									new UIBEnrollmentClassListItem.Params(mainActivity) //
											.setEnrollment(enrollmentClass) //
											.setDynamicFields(defaultList) //
											.setRadioButtonVisible(true) //
											.setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION)
											{
												@Override
												public void onClickImpl(View v, OLLAUIActionListenerCallback callback)
												{
													if (mSwapShoppingCartAction)
													{
														return;
													}
													if (enrollmentData.selectedClass != null)
													{
														unselect(mClassesListView, enrollmentData.selectedClass.classNo);
													}
													enrollmentData.selectedClass = enrollmentClass;
													Intent intent = new Intent();
													if (!mSwapSearchAction)
													{
														intent.putExtra("com.readyeducation.class.enroll", "A");
													}
													openPage(new EnrollmentDetailSubPage(controller.getMainView(),
															new EnrollmentSubPageParams(intent)));

												}
											})
											.setRadioButtonOnClickAction(new OLLAOnClickListener(
													OLLAAppAction.SELECT_CLASS)
											{
												@Override
												public void onClickImpl(View v, OLLAUIActionListenerCallback callback)
												{
													if (enrollmentData.selectedClass != null)
													{
														unselect(mClassesListView, enrollmentData.selectedClass.classNo);
														if (enrollmentData.selectedClass.classNo.equals(enrollmentClass.classNo))
														{
															// Unselect
															enrollmentData.selectedClass = null;
															return;
														}
													}
													// Selecting a class
													enrollmentData.selectedClass = enrollmentClass;
													if (mSwapShoppingCartAction || mSwapSearchAction)
													{
														enrollmentData.pullClassDetail(enrollmentData.selectedClass,
																new IAsyncCallback<List<EnrollmentClass>>()
																{
																	@Override
																	public void onBegin()
																	{
																		enrollmentDialogs.progress(true);
																	}

																	@Override
																	public void onComplete(List<EnrollmentClass> result)
																	{
																		classDetailTaskComplete(result);
																	}
																});
													}
												}
											});

							mEnrollmentClassList.add(enrollmentClass);
							mClassesListAdapter.add(params);
						}
						mClassesListAdapter.notifyDataSetChanged();
						mDetailHeaderText.setText(getString(R.string.add_shoppingcart_statement));
					}
					else
					{
						// An empty or failed cart load hides the header and shows the
						// empty-details layout.
						mDetailHeaderText.setVisibility(View.GONE);
						mDetailHeaderText.setText(getString(R.string.empty_msg));
						courseDetailEmptyLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			// Runs as soon as pullShoppingCart returns. onComplete applies this same header and
			// empty-layout choice from the loaded list, so whichever runs later decides what is
			// shown.
			if (mEnrollmentClassList.isEmpty())
			{
				mDetailHeaderText.setVisibility(View.GONE);
				mDetailHeaderText.setText(getString(R.string.empty_msg));
				courseDetailEmptyLayout.setVisibility(View.VISIBLE);
			}
			else
			{
				mDetailHeaderText.setText(getString(R.string.add_shoppingcart_statement));
			}
		}
		else
		{

			mDetailHeaderText.setText(getString(R.string.add_search_result_statement));
			// Every mode other than cart-swap lists search results.
			doSearch(new IAsyncCallback<List<EnrollmentClass>>()
			{
				@Override
				public void onBegin()
				{
					searchTaskBegin();
				}

				@Override
				public void onComplete(List<EnrollmentClass> result)
				{
					searchTaskComplete(result);
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View viewClicked)
	{
		// Header navigation always closes the page, even while a request is in progress.
		int viewId = viewClicked.getId();
		if (viewId == R.id.action_header_navigation_id)
		{
			closeSubPage();
			return;
		}
		// Other taps are ignored while a progress dialog is reported, or when nothing is selected.
		if (enrollmentDialogs.isInProgress())
		{
			return;
		}
		if (enrollmentData.selectedClass == null)
		{
			return;
		}
		if (viewId == R.id.enrollment_action_container_id)
		{
			// The action button fetches fresh class detail first; classDetailTaskComplete then
			// enrolls or swaps based on the mode.
			enrollmentData.pullClassDetail(enrollmentData.selectedClass, new IAsyncCallback<List<EnrollmentClass>>()
			{
				@Override
				public void onBegin()
				{
					enrollmentDialogs.progress(true);
				}

				@Override
				public void onComplete(List<EnrollmentClass> result)
				{
					classDetailTaskComplete(result);
				}
			});
		}
		else if (viewId == R.id.classes_add_shoppingcart_container_id)
		{
			String patt = enrollmentData.selectedClass.acadCareer;
			if (Utils.isTrimmedStringNullOrEmpty(patt) && enrollmentData.selectedTerm != null)
			{
				patt = enrollmentData.selectedTerm.AcadCareer;
			}

			// Applies the same related-count rule as doEnroll, so a relatedCount above 1 blocks
			// the cart add with the restriction prompt.
			boolean moreThanOneClass = false;
			String limitValue = enrollmentData.selectedClass.relatedCount;
			if (!Utils.isTrimmedStringNullOrEmpty(limitValue))
			{
				try
				{
					int limitNumber = Integer.parseInt(limitValue);
					moreThanOneClass = limitNumber > 1;
				}
				catch (NumberFormatException ex)
				{
					// invalid limit value.
					// moreThanOneClass remains false
				}
			}

			if (moreThanOneClass)
			{
				String message = getString(R.string.two_coreq_restriction_msg);
				displayResult(message);
			}
			else
			{
				// The add uses the selected class's institution, term and class number with the
				// resolved career. Both callbacks read the selection at the time they run.
				new HandleResourceAsync<EnrollStatus>(MWAPIEnrollment.callShoppingCartAdd(enrollmentData.url,
						enrollmentData.selectedClass.institution, enrollmentData.selectedClass.termNo, enrollmentData.selectedClass.classNo,
						patt), new IAsyncCallback<EnrollStatus>()
				{
					@Override
					public void onBegin()
					{
						addShoppingCartBegin(enrollmentData.selectedClass);
					}

					@Override
					public void onComplete(EnrollStatus result)
					{
						addShoppingCartComplete(enrollmentData.selectedClass, result);
					}
				}).executeOnExecutor(ThreadPool.getExecutor());
			}
		}
	}

	/**
	 * Splits the action row by weight. Add mode with the cart on shows 2 buttons at 0.5 each, and
	 * add mode without the cart shows 1 at 1.0. Any other mode keeps the default of 4, giving 0.25
	 * each. configData must be non-null.
	 */
	private void updateActiveViews()
	{
		// Width 0 with weight 0, so a cart container given this layout takes no space.
		LinearLayout.LayoutParams fullWidthLayout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0);
		LinearLayout.LayoutParams layout;

		int number = 4;
		if (mAddAction)
		{
			number = enrollmentData.configData.shoppingCart ? 2 : 1;
		}

		float targetWeight = 0.25f;
		switch (number)
		{
			case 1:
				targetWeight = 1f;
				break;
			case 2:
				targetWeight = 0.5f;
				break;
			default:
		}
		layout = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, targetWeight);
		findViewById(R.id.enrollment_action_container_id).setLayoutParams(layout);

		if (enrollmentData.configData.shoppingCart)
		{
			findViewById(R.id.classes_add_shoppingcart_container_id).setLayoutParams(layout);
		}
		else
		{
			findViewById(R.id.classes_add_shoppingcart_container_id).setLayoutParams(fullWidthLayout);
		}
	}

	/**
	 * Each time the page is shown again, it hides the empty-details layout, shows the header,
	 * drops the selection and clears every radio.
	 */
	@Override
	public void viewDisplayed()
	{
		super.viewDisplayed();
		courseDetailEmptyLayout.setVisibility(View.GONE);
		mDetailHeaderText.setVisibility(View.VISIBLE);
		enrollmentData.selectedClass = null;
		unselect(mClassesListView);
	}

}
