/*
 * Shows one term's enrollment classes in one of three modes, chosen by the enroll intent extra:
 * drop ("D"), shopping cart ("SC"), or add for any other value. setupViews builds the list
 * adapter, the action buttons and the term spinner and reads the mode flags, so it must run before
 * viewDisplayed, which starts the first load. Each list row has a radio button whose handler fills
 * checkedClasses under co-requisite rules. The header drop button, the add button and the remove
 * button then act on that selection: one checked class takes the single-class path, and several
 * send their class numbers joined with commas in one request. Every request shows progressDialog
 * in its onStart, and the matching on...Result method dismisses it, reports the outcome, clears
 * checkedClasses and refreshes the adapter.
 */
package com.jalladex.view.page.enrollment;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.app.controller.service.analytics.AnalyticsHandler;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ActionItemSelectedListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.SpinnerWithTextViewAttributes;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.view.page.enrollment.IAsyncCallback;
import com.jalladex.middlewareapi.MWAPIEnrollment;
import com.jalladex.middlewareapi.ThreadPool;
import com.jalladex.middlewareapi.resource.EnrollStatus;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.jalladex.middlewareapi.resource.Terms;
import com.jalladex.middlewareapi.resource.subresource.ClassAutoEnrollList;
import com.dravizo.studentlifemobileapi.resource.subresource.IntegrationConfigData;
import com.dravizo.utils.Utils;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassListItem;
import app.core.ui.ViewUtils;
import app.core.ui.ViewUtils.DialogBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * The mode flags are set once in setupViews, and every click handler, result handler and reload
 * decision below branches on them.
 */
class EnrollmentClassesPage extends EnrollmentSubPage{
	
	/**
	 * The four view fields are found in setupViews and stay null until it has run.
	 */
	private OLLAListView classListView;
	private View navigatorView;
	private SpinnerWithTextViewAttributes termSpinner;
	private LinearLayout emptySection;
	
	/**
	 * True when the enroll extra equals "D", ignoring case. It forces a single header drop button
	 * and stops setNavigatorVisible from changing the navigator.
	 */
	private boolean dropMode;
	/**
	 * Set by startEnrollment. It is read later by showAddProgress for its message and passed to
	 * enrollWithoutRelated in openAddCoursePage.
	 */
	private boolean waitlisted;
	private boolean shoppingCartMode;
	/**
	 * True only while onShoppingCartDropResult calls openEnrollResultPage, so that the result page
	 * receives "SDSC" instead of "SA".
	 */
	private boolean shoppingCartAdded;

	private UIBListAdapter adapter;
	/**
	 * Holds the single tracked progress dialog. Each show...Progress method overwrites it, and
	 * each on...Result method dismisses it and sets it back to null.
	 */
	private Dialog progressDialog;
	
	/**
	 * Every class shown in the current list, in row order. Co-requisite lookups for drops and row
	 * taps search this list.
	 */
	private final List<EnrollmentClass> loadedClasses           = new ArrayList<>();
	/**
	 * Selected classes keyed by classNo, so a second put for the same class replaces the first.
	 * HashMap iteration order is not selection order, so joined titles and class numbers follow
	 * hash order.
	 */
	private final Map<String, EnrollmentClass> checkedClasses   = new HashMap<>();
	
	EnrollmentClassesPage(MainViewManager pageManager, PageArgs pageArgs) {
		super(pageManager, pageArgs);
	}
	
	/**
	 * Adds a newline after base and then the server message plus a newline when one exists. For
	 * example, base "Drop failed" with message "Closed" gives "Drop failed\nClosed\n"; with a null
	 * message it gives "Drop failed\n".
	 */
	private String appendStatusMessage(EnrollStatus enrollStatus, String base) {
		StringBuilder sb = new StringBuilder(base);
		sb.append("\n");
		if (enrollStatus.responseMessage != null) {
			sb.append(enrollStatus.responseMessage);
			sb.append("\n");
		}
		return sb.toString();
	}
	
	/**
	 * Joins the titles of all checked classes with ",\n". Titles A and B give "A,\nB", and an
	 * empty selection gives "". If an exception occurs, the part built so far is returned.
	 */
	private String buildCheckedClassTitles() {
		final StringBuilder sb = new StringBuilder();
		try {
			final Iterator<Map.Entry<String, EnrollmentClass>> itr = checkedClasses.entrySet().iterator();
			while (itr.hasNext()) {
					Map.Entry<String, EnrollmentClass> pair = itr.next();
					if(sb.length() > 0)
						sb.append(",\n");
					sb.append(pair.getValue().classTitle);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sb.toString();
	}

	/**
	 * True only when the class has a non-empty auto-enroll list and either autoEnrollEnabled or
	 * hasRelatedEnrollClasses contains "Y" anywhere in it. The radio handlers use this to keep
	 * such a class from being selected together with others.
	 */
	private boolean hasCoRequisite(final EnrollmentClass enrollmentClass) {
        final List<ClassAutoEnrollList> classAutoEnrollList = enrollmentClass.classAutoEnrollList;
		final String hasAutoEnroll = enrollmentClass.autoEnrollEnabled;
		final String hasRelatedEnrollClasses = enrollmentClass.hasRelatedEnrollClasses;
		return classAutoEnrollList != null && !classAutoEnrollList.isEmpty() && ((!Utils.isStringNullOrEmpty(hasAutoEnroll) && hasAutoEnroll.contains("Y")) || (!Utils.isStringNullOrEmpty(hasRelatedEnrollClasses) && hasRelatedEnrollClasses.contains("Y")));
	}
	
		/**
		 * Stores the dialog in progressDialog so that onMultiDropResult can dismiss it.
		 */
		private void showMultiDropProgress() {
		progressDialog =    createProgressDialog(context,                           (getLocalizedString(R.string.please_wait)),
				(getLocalizedString(R.string.multi_enrollment_drop_msg)));
		progressDialog.show();
	}
	
	/**
	 * A null status means no response, so only a network toast is shown. A responseCode of "0"
	 * counts as success; any other code shows the server message.
	 */
	private void onMultiDropResult(@NonNull String termNumber, @Nullable EnrollStatus enrollStatus) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;					
		String dialogMessage;
		if (enrollStatus == null) {
			Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {		    
		    if ("0".equals(enrollStatus.responseCode)) {        // the drop was successful
				// Resetting the term's enrollments makes the next pullEnrollments for this term
				// fetch the list again instead of reusing the pre-drop data.
				sharedState.resetEnrollments(termNumber);
		        // The titles are built here, before checkedClasses is cleared below. Reversing
		        // that order would show an empty title list.
		        dialogMessage = getLocalizedString(R.string.multi_drop_success_msg)+"\n"+buildCheckedClassTitles();		            
		    } else {    // the drop failed
		        dialogMessage = appendStatusMessage(enrollStatus, getLocalizedString(R.string.multi_drop_error_msg));		            
		    }		
			// The OK action of this dialog reloads the list for the current mode (see
			// showMessageDialog).
			showMessageDialog(dialogMessage);
		}

		// Clearing the selection and notifying the adapter lets ollGetView redraw rows. With an
		// empty map it returns rows without touching their radio buttons.
		checkedClasses.clear();        
        adapter.notifyDataSetChanged();
	}
	
	private void showMultiAddProgress() {
		String progressMsg = (getLocalizedString(R.string.multi_enrollment_adding_msg));
		progressDialog = createProgressDialog(context, (getLocalizedString(R.string.please_wait)), progressMsg);
		progressDialog.show();
	}
	
	/**
	 * Same flow as onMultiDropResult, except that both "0" and "201" count as a successful add.
	 */
	private void onMultiAddResult(@NonNull String termNumber, @Nullable EnrollStatus enrollStatus) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		String dialogMessage;
		    
		if (enrollStatus == null) {
		    Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {		            
		    // A "201" response is also treated as success; for a single add, onAddResult passes it
		    // on to the result page.
		    final boolean success201 = "201".equals(enrollStatus.responseCode);
		    if (("0".equals(enrollStatus.responseCode)) || (success201)) {        // the add was successful
				sharedState.resetEnrollments(termNumber);
		        dialogMessage = getLocalizedString(R.string.multi_add_success_msg)+"\n"+buildCheckedClassTitles();
		    } else {    // the add failed
		        dialogMessage = appendStatusMessage(enrollStatus, getLocalizedString(R.string.multi_add_error_msg));		            
		    }
		    
			showMessageDialog(dialogMessage);
		}

		checkedClasses.clear();
        adapter.notifyDataSetChanged();
	}
	private void showMultiRemoveProgress() {		
		progressDialog = createProgressDialog(context, (getLocalizedString(R.string.please_wait)),
		        (getLocalizedString(R.string.multi_remove_shoppingcart_msg)));
		progressDialog.show();
	}
	
	/**
	 * Unlike the drop and add handlers, this one does not reset the term's enrollments, because it
	 * only changes the shopping cart.
	 */
	private void onMultiRemoveResult(@Nullable EnrollStatus enrollStatus) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		
		String dialogMessage;
		if (enrollStatus == null) {
			Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {		    
		    if ("0".equals(enrollStatus.responseCode)) {        // the removal was successful		        
		        dialogMessage = (getLocalizedString(R.string.multi_drop_shoppingcart_success_msg)+"\n"+buildCheckedClassTitles());
		    } else {    // the removal failed
		        dialogMessage = appendStatusMessage(enrollStatus, getLocalizedString(R.string.multi_remove_error_msg));
		    }	    
		    
			showMessageDialog(dialogMessage);
		}

		checkedClasses.clear();
        adapter.notifyDataSetChanged();
	}
	
	/**
	 * Returns silently when no term is selected. With loadFirstItem true, the term's enrollments
	 * are reset first so the pull fetches them again. onBegin empties the list and onComplete
	 * rebuilds it.
	 */
	private void loadClassList(boolean loadFirstItem) {
		Terms term = (Terms) termSpinner.getSelectedItem();
		if (term == null) {
			return;
		}
		if (loadFirstItem) {
			sharedState.resetEnrollments(term.TermNo);
		}
		sharedState.pullEnrollments(term.TermNo, new IAsyncCallback<List<EnrollmentClass>>() {
            @Override public void onBegin() {
                clearClassList();
            }
			@Override public void onComplete(List<EnrollmentClass> result) {
				populateClassList(result);
			}
		});
	}
	
	/**
	 * Skipped while a load is in progress, so shopping cart loads never overlap. It uses
	 * resetClassList, which also clears the selection and hides the navigator.
	 */
	private void loadShoppingCartClasses() {
		Terms term = (Terms) termSpinner.getSelectedItem();
		if (term == null) {
			return;
		}
		if(!progress.isLoading())
		{
			sharedState.pullShoppingCart(term.TermNo, new IAsyncCallback<List<EnrollmentClass>>() {
                @Override public void onBegin() {
                    resetClassList();
                }
				@Override public void onComplete(List<EnrollmentClass> result) {
					populateShoppingCartList(result);
				}
			});
		}			
	}
	
		
    /**
     * The progress message names the class being removed from the cart.
     */
    private void showRemoveFromCartProgress(@NonNull final EnrollmentClass enrollmentClass) {   
        progressDialog = createProgressDialog(context, (getLocalizedString(R.string.please_wait)),
                (getLocalizedString(R.string.enrollment_remove_shoppingcart_msg)+" "+enrollmentClass.classTitle+" from Shopping Cart"));
        progressDialog.show();
    }
    
    /**
     * deleteMode true comes from dropFromShoppingCart after a successful add. In that case only
     * the dialog is dismissed, and the result, the selection and the adapter are left alone. With
     * false (the remove button with one checked class), success opens the result page as "SDSC"
     * and failure shows the server message.
     */
    private void onShoppingCartDropResult(@NonNull final EnrollmentClass enrollmentClass, @Nullable EnrollStatus enrollStatus, boolean deleteMode) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
        
        if(deleteMode)
        	return;
        
        if (enrollStatus == null) {
            Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        } else {
            final String dropResponseCode       = enrollStatus.responseCode;
            final String dropResponseMessage    = enrollStatus.responseMessage;
            if ("0".equals(dropResponseCode)) {
            	// The flag is set just for the next call, which reads it to choose "SDSC", and is
            	// cleared right after.
            	shoppingCartAdded = true;
            	openEnrollResultPage(false);
            	shoppingCartAdded = false;
            } else {
                String msg = getLocalizedString(R.string.drop_error_msg)+" "+enrollmentClass.classTitle+" : "+dropResponseMessage;                       
                showMessageDialog(msg);
            }
        }

		checkedClasses.clear();
        adapter.notifyDataSetChanged();
	}
    
	
	/**
	 * In drop mode this returns at once, so the navigator is never shown or hidden from here.
	 */
	private void setNavigatorVisible(boolean visible) {
		if(dropMode)
			return;
		ViewUtils.setViewVisibility(navigatorView, visible ? View.VISIBLE : View.GONE, null);				
	}
	
	/**
	 * Used for shopping cart loads. Unlike clearClassList, it also drops the selection and hides
	 * the navigator, because a new cart list has no checked rows.
	 */
	private void resetClassList() {
		emptySection.setVisibility(View.GONE);
		progress.setLoading(true);
		loadedClasses.clear();
		adapter.clear();
		checkedClasses.clear();

		setNavigatorVisible(false);
	}

	/**
	 * A null or empty result shows the empty section and adds no rows. Otherwise each class
	 * becomes a row carrying the configured dynamic fields (null when there is no config data), a
	 * row tap handler and a radio handler.
	 */
	private void populateShoppingCartList(@Nullable List<EnrollmentClass> enrollments) {
		progress.setLoading(false);
		
		if (enrollments == null || enrollments.isEmpty()) {
			emptySection.setVisibility(View.VISIBLE);
		} else {
			MainActivity activity = controller.getMainActivity();
			final IntegrationConfigData integrationConfigData = sharedState.configData;
			final List dynamicFields = (integrationConfigData == null ? null : integrationConfigData.DefaultList);
	
			for (final EnrollmentClass enrollmentClass : enrollments) {
				UIBEnrollmentClassListItem.Params listItemParams = new UIBEnrollmentClassListItem.Params(activity)
				.setEnrollment(enrollmentClass)
				.setDynamicFields(dynamicFields)
				.setRadioButtonVisible(true)
				.setOnClickAction(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
						// The tapped class is stored in shared state before the detail page opens
						// with mode "SCA".
						sharedState.selectedClass = enrollmentClass;

						Intent pageIntent;
						pageIntent = new Intent();
						pageIntent.putExtra("com.readyeducation.class.enroll", "SCA");
						openPage(new CoreqDetailPage(controller.getMainViewManager(),
								new PageArgs(pageIntent)));
						clickCallback.complete();
					}
				})
				.setRadioButtonOnClickAction(new ActionClickListener(OLLAAppAction.SELECT_CLASS) {
					@Override public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
						// The default warning is for multi-enroll, and drop mode swaps in the drop
						// wording. The co-requisite branch below replaces both with the
						// co-requisite variants.
						String displayStatement = null;
						displayStatement = getLocalizedString(R.string.multi_enroll_warning_statement);
						if (dropMode) {
							displayStatement = getLocalizedString(R.string.multi_drop_warning_statement);
						}
						// Selection rules. A checked class is unchecked. A plain class is added
						// when 0 or 2+ are checked, and when exactly one is checked it is added
						// only if that one is plain. A co-requisite class is added only to an
						// empty selection. So a co-requisite class can only be checked alone. For
						// example, with {A (co-requisite)} checked, tapping plain B unchecks B and
						// shows the co-requisite warning.
						if (checkedClasses.containsKey(enrollmentClass.classNo)) {
							uncheckClass(enrollmentClass.classNo);
						} else if (!hasCoRequisite(enrollmentClass)) {
							if (checkedClasses.size() != 1)
								checkedClasses.put(enrollmentClass.classNo, enrollmentClass);
							else {
								Map.Entry<String, EnrollmentClass> pair = checkedClasses.entrySet().iterator().next();

								if (!hasCoRequisite(pair.getValue())) {
									checkedClasses.put(enrollmentClass.classNo, enrollmentClass);
								} else {
									displayStatement = getLocalizedString(R.string.multi_coreq_enroll_warning_statement);
									if (dropMode) {
										displayStatement = getLocalizedString(R.string.multi_coreq_drop_warning_statement);
									}
									uncheckClass(enrollmentClass.classNo);
									showWarningDialog(displayStatement);

								}
							}
						} else {
							if (checkedClasses.isEmpty()) {
								checkedClasses.put(enrollmentClass.classNo, enrollmentClass);
							} else {
								uncheckClass(enrollmentClass.classNo);
								showWarningDialog(displayStatement);
							}
						}
						// The navigator with the action buttons appears as soon as anything is
						// checked and hides when the selection becomes empty.
						setNavigatorVisible(!checkedClasses.isEmpty());
						clickCallback.complete();
					}
				});

				// Added in the same order as the adapter rows so that loadedClasses mirrors the
				// list.
				loadedClasses.add(enrollmentClass);
				adapter.add(listItemParams);
			}
	
			// The adapter is notified once after all rows are added, not once per row.
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		// Analytics reports the shopping cart context in cart mode and the classes context in
		// every other mode.
		return (shoppingCartMode ? OLLAAppContext.ENROLLMENT_SHOPPING_CART : OLLAAppContext.ENROLLMENT_CLASSES);
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_enrollment_classes;
	}

	@Override
	protected void setupViews(View rootView) {
		super.setupViews(rootView);
		
		// Setting even a null listener marks a view as clickable in Android, so touches on this
		// layout are consumed rather than passed to views beneath it.
		findViewById(R.id.top_main_layout).setOnClickListener(null);
		
		// Mode parsing: "D" sets dropMode and "SC" sets shoppingCartMode, both ignoring case. A
		// missing or different value leaves both false, which is add mode. These flags must be set
		// before layoutActionButtons runs below.
		String enrollModePassed = getIntent().getStringExtra("com.readyeducation.class.enroll");
		dropMode = ((enrollModePassed != null) && (enrollModePassed.equalsIgnoreCase("D")));
		shoppingCartMode = ((enrollModePassed != null) && (enrollModePassed.equalsIgnoreCase("SC")));

		String bannerTitle = getIntent().getStringExtra("com.readyeducation.banner_title");
		// A banner title from the intent overrides the default enrollment title.
		setHeader(bannerTitle == null ? getLocalizedString(R.string.enrollment_title) : bannerTitle, new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {
			@Override public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
		    	closeSubPage();
                clickCallback.complete();
			}
		});

		findViewById(R.id.empty_search).setVisibility(View.GONE);
		findViewById(R.id.search_title_id).setOnClickListener(null);

		// When something is checked, each row's radio button is synced with checkedClasses through
		// the class stored as the button's tag, so reused row views do not keep a stale checked
		// state. Rows without a button or a tag are returned unchanged.
		adapter = new UIBListAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class) {
			@Override
			@NonNull
			public View ollGetView(int position, View convertView, ViewGroup parent) {
				View rowView = super.ollGetView(position, convertView, parent);
				
				if (checkedClasses.isEmpty()) {
					return rowView;
				}
				
				RadioButton rBtn = (RadioButton) rowView.findViewById(R.id.enrollment_list_item_radio_button);
				if(rBtn != null) {
					EnrollmentClass courseClass = (EnrollmentClass) rBtn.getTag(R.id.enrollment_list_item_radio_button);
					if(courseClass != null) {
						rBtn.setChecked(checkedClasses.keySet().contains(courseClass.classNo));
					}
				}
				return rowView;
			}
		};
		classListView = (OLLAListView) findViewById(R.id.enrollment_classes_list);
		classListView.setDivider(null);
		classListView.setDividerHeight(0);
		classListView.setAdapter(adapter);
		
		// The shared loading indicator is reset before any load starts, since the load methods
		// test progress.isLoading().
		progress.reset();
		// Remove button. With exactly one checked class, that class is dropped from the cart by
		// its own class number, and its academic career falls back to the selected term's when
		// empty. The result goes to onShoppingCartDropResult with deleteMode false. Any other
		// count goes to dropCheckedFromCart, which sends nothing when the selection is empty.
		findViewById(R.id.classes_delete_shoppingcart_container_id).setOnClickListener(new ActionClickListener(OLLAAppAction.DIALOG_OPTION_SHOPPING_CART_REMOVE) {
			@Override public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				
				if(checkedClasses.size() == 1) {
					Map.Entry<String, EnrollmentClass> pair = checkedClasses.entrySet().iterator().next();
					sharedState.selectedClass = pair.getValue();
					
			        String acadCareer = sharedState.selectedClass.acadCareer;
			        if (Utils.isStringNullOrEmpty(acadCareer)) {
				        Terms term = (Terms) termSpinner.getSelectedItem();
				        if (term != null) {
				            acadCareer = term.AcadCareer;
				        }
					}
			        final Future<EnrollStatus> scdropCmd = MWAPIEnrollment.callShoppingCartDrop(sharedState.url,
			                sharedState.selectedClass.institution,
			                sharedState.selectedClass.termNo,
			                sharedState.selectedClass.classNo, acadCareer);

			        new SingleResourceTask<>(scdropCmd, new ResultCallback<EnrollStatus>() {
			            @Override public void onStart() {
			                showRemoveFromCartProgress(sharedState.selectedClass);
			            }
			            @Override public void onResult(EnrollStatus result) {
			                onShoppingCartDropResult(sharedState.selectedClass, result, false);
			            }
			        }).executeOnExecutor(ThreadPool.getExecutor());		
				} else {		    
					dropCheckedFromCart();
				}
				
				clickCallback.complete();
			}
		});
		
	    // Add button. With one checked class, its details are pulled first and onAddToCartLoaded
	    // continues into startEnrollment. With any other count, addCheckedClasses enrolls them all
	    // in one request, or does nothing when the selection is empty.
	    findViewById(R.id.enrollment_action_container_id).setOnClickListener(new ActionClickListener(OLLAAppAction.DIALOG_OPTION_SHOPPING_CART_ADD) {
			@Override public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
				
				if(checkedClasses.size() == 1) {
					Map.Entry<String, EnrollmentClass> pair = checkedClasses.entrySet().iterator().next();
					sharedState.selectedClass = pair.getValue();
					
					sharedState.pullClassDetail(sharedState.selectedClass, new IAsyncCallback<List<EnrollmentClass>>() {
						@Override public void onBegin() {
							// Marks loading while details are fetched; onAddToCartLoaded clears
							// the flag.
							progress.setLoading(true);
						}
						
						@Override public void onComplete(List<EnrollmentClass> result) {
							onAddToCartLoaded(result);
						}
					});
				} else {		    
					addCheckedClasses();
				}
				
				clickCallback.complete();
			}
		});
		
	    navigatorView = findViewById(R.id.classes_navigator_id);
	    
	    // Runs after the mode flags are set, because button count, widths and the header drop
	    // button all depend on them.
	    layoutActionButtons();
	    
	    emptySection = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
	    emptySection.setVisibility(View.GONE);
        

		termSpinner = (SpinnerWithTextViewAttributes) findViewById(R.id.shoppingcart_spinner_id);
		termSpinner.setPrompt(getLocalizedString(R.string.select_enrollment_term));
		termSpinner.setSelectorDrawable(R.drawable.spinner_holo_light);
		// The spinner shares the term adapter kept in shared state, so its positions match
		// sharedState.termAdapter.
		termSpinner.setAdapter(sharedState.termAdapter);

		// Only cart mode listens for term changes. In other modes a new spinner selection does not
		// reload the list here.
		if(shoppingCartMode)
		{
			termSpinner.setEnabled(true);

			termSpinner.setOnItemSelectedListener(new ActionItemSelectedListener(OLLAAppAction.TOGGLE_ENROLLMENT_TERMS) {
				@Override protected void onItemSelectedImpl(AdapterView<?> parent, View view, int position, long id, ClickCallback clickCallback) {
					// The shared selected term is updated even when a load is running. The cart
					// list is requested, and the selection is reported to analytics, only when no
					// load is in progress.
					sharedState.selectedTerm = sharedState.termAdapter.getItem(position);
					if ((sharedState.selectedTerm != null) && (!progress.isLoading())) {
						Future<List<EnrollmentClass>> cmd = MWAPIEnrollment.callShoppingCartList(sharedState.url, sharedState.selectedTerm.TermNo);

						new ResourceListTask<>(cmd, new ResultCallback<List<EnrollmentClass>>() {
							@Override public void onStart() {
								resetClassList();
							}

							@Override public void onResult(List<EnrollmentClass> result) {
								populateShoppingCartList(result);
							}
						}).executeOnExecutor(ThreadPool.getExecutor());
						clickCallback.completeWithId(position);
					}
				}
			});
		}
	}

	/**
	 * Splits the action row by LinearLayout weight with zero widths. Drop mode counts 1 button and
	 * other modes 3, minus 1 in cart mode. Cart mode therefore gives 2 buttons at 0.5 each and add
	 * mode 3 at 0.33. A count of 0 falls to default and keeps weight 1. The zero-weight,
	 * zero-width params collapse a container.
	 */
	private void layoutActionButtons() {
		LinearLayout.LayoutParams deleteButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0f);
		int buttonCount = (dropMode ? 1 : 3);
		if(shoppingCartMode)
			buttonCount--;
		float weight = 1f;
		 
		switch (buttonCount) {
		case 1:
			weight = 1f;
			break;
		case 2:
			weight = 0.5f;
			break;
		case 3:
			weight = 0.33f;
			break;
		default:
			;
		}
		LinearLayout.LayoutParams actionButtonParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
		
		// In drop mode both the add and remove containers collapse, and only the header drop
		// button is shown and wired.
		if(dropMode) {
    	    View dropView = findViewById(R.id.header_drop_button);
    	    dropView.setVisibility(View.VISIBLE);
    	    dropView.setOnClickListener(new ActionClickListener(OLLAAppAction.DROP_HEADER_BUTTON) {
    			@Override public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {

    				// One checked class goes through confirmDrop, which handles co-requisites. Any
    				// other count asks once for all checked titles and then calls
    				// dropCheckedClasses, which sends nothing when the selection is empty.
    				if(checkedClasses.size()==1) {
						Map.Entry<String, EnrollmentClass> pair = checkedClasses.entrySet().iterator().next();
    					sharedState.selectedClass = pair.getValue();
    					confirmDrop();
    				} else {
    					String message = getLocalizedString(R.string.multi_drop_warning_msg) + "\n" + buildCheckedClassTitles() + "?";
    					ViewUtils.showDialog(new DialogBuilder(controller.getMainActivity())
    							.setMessage(message)
    							.setCancelable(false)
    							.setPositiveButton(R.string.yes)
    							.setNegativeButton(R.string.no)
    							.setPositiveAction(new Runnable() {
    								@Override public void run() {
    									dropCheckedClasses();
    								}
    							}));
    				}
    				clickCallback.complete();
    			}
    		});
    	    
    	    findViewById(R.id.enrollment_action_container_id).setLayoutParams(deleteButtonParams);
	    	findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(deleteButtonParams);
		} else {
			// Cart mode shows the remove container at the shared weight. Add mode collapses it and
			// leaves only the add container sized.
			if(shoppingCartMode) {
				findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(actionButtonParams);
			} else {
				findViewById(R.id.classes_delete_shoppingcart_container_id).setLayoutParams(deleteButtonParams);
			}
			findViewById(R.id.enrollment_action_container_id).setLayoutParams(actionButtonParams);
		}
	}
	
	/**
	 * Does nothing without a selected class. Drop mode sends "SD", a cart removal sends "SDSC",
	 * and any other case sends "SA". The classAdded flag travels in the html_text extra and is
	 * true only for a "201" add. An analytics event records the automatic page open.
	 */
	private void openEnrollResultPage(boolean classAdded) {
		if(sharedState.selectedClass != null) {
	        Intent pageIntent = new Intent();
	        OLLAAppContext context = null;
	        String enrollStatus = null;
        	if(dropMode) {
        		context = OLLAAppContext.ENROLLMENT_HOME;
        		enrollStatus = "SD";
        	} else if(shoppingCartAdded) {
        		context = OLLAAppContext.ENROLLMENT_SHOPPING_CART;
        		enrollStatus = "SDSC";
        	} else {
        		context = OLLAAppContext.ENROLLMENT_SHOPPING_CART;
        		enrollStatus = "SA";
        	}
        	pageIntent.putExtra("com.readyeducation.class.enroll", enrollStatus);
        	pageIntent.putExtra("com.readyeducation.html_text", classAdded);
        	openPage(new CoreqDetailPage(controller.getMainViewManager(), new PageArgs(pageIntent)));
        	AnalyticsHandler.recordNewAppEvent(controller.getMainActivity(), context, OLLAAppAction.AUTOMATIC_PAGE_OPEN, OLLAAppContext.ENROLLMENT_DETAILS, null);
		}
	}
		
	/**
	 * Uses the first returned class as the selected class when details arrive. If none arrive, the
	 * class taken from the selection stays selected. Either way it proceeds to startEnrollment.
	 */
	private void onAddToCartLoaded(@Nullable List<EnrollmentClass> enrollments) {
		progress.setLoading(false);
		
		if (enrollments != null && !enrollments.isEmpty()) {
			sharedState.selectedClass = enrollments.get(0);
		}
		
		startEnrollment();
	}
	
	/**
	 * Called after a successful add to take the newly enrolled class out of the cart. It runs only
	 * with a selected class and the shoppingCart config flag set. The academic career falls back
	 * to the selected term's. It passes deleteMode true, so its outcome is never reported to the
	 * user.
	 */
	private void dropFromShoppingCart() {
	    if ((sharedState.selectedClass != null) && (sharedState.configData.shoppingCart)) {
	        String acadCareer = sharedState.selectedClass.acadCareer;
	        if (Utils.isStringNullOrEmpty(acadCareer)) {
		        Terms term = (Terms) termSpinner.getSelectedItem();
		        if (term != null) {
		            acadCareer = term.AcadCareer;
		        }
			}
	        
	        final Future<EnrollStatus> scdropCmd = MWAPIEnrollment.callShoppingCartDrop(sharedState.url,
	                sharedState.selectedClass.institution,
	                sharedState.selectedClass.termNo,
	                sharedState.selectedClass.classNo, acadCareer);
	        
	        new SingleResourceTask<>(scdropCmd, new ResultCallback<EnrollStatus>() {
		        @Override public void onStart() {
		            showRemoveFromCartProgress(sharedState.selectedClass);
		        }
				@Override public void onResult(EnrollStatus result) {	            
		            onShoppingCartDropResult(sharedState.selectedClass, result, true);
				}
			}).executeOnExecutor(ThreadPool.getExecutor());
	    }
	}
		
	/**
	 * The OK button reloads the list for the current mode: a forced reload in drop mode, or a cart
	 * reload in cart mode. In add mode it only closes the dialog.
	 */
	private void showMessageDialog (String message) {
		ViewUtils.showDialog(new DialogBuilder(controller.getMainActivity())
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.ok)
		.setPositiveAction(new Runnable() {
			@Override public void run() {
				if(dropMode)
				{
					loadClassList(true);
				}
				else if(shoppingCartMode)
				{
					loadShoppingCartClasses();
				}
			}
		}));
	}
	
	/**
	 * Unlike showMessageDialog, this dialog has no OK action, so the list is not reloaded.
	 */
	private void showWarningDialog (String message) {
		ViewUtils.showDialog(new DialogBuilder(controller.getMainActivity())
		.setMessage(message)
		.setCancelable(false)
		.setPositiveButton(R.string.ok));
	}
	
	/**
	 * A class without a related class number gets a plain yes/no confirmation. Otherwise the
	 * related class is looked up in loadedClasses, and if it is not found the method returns
	 * without showing any dialog. On confirmation, the selected class is dropped with or without
	 * its related class, and the result goes to onDropResult.
	 */
	private void confirmDrop() {
		ViewUtils.DialogBuilder dialogBuilder = null;
		if (Utils.isStringNullOrEmpty(sharedState.selectedClass.relatedClassNo)) { // no related/corequisite class
			String message = getLocalizedString(R.string.drop_warning_msg)+" "+sharedState.selectedClass.classTitle+"?";
			dialogBuilder = new DialogBuilder(controller.getMainActivity())
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.yes)
				.setNegativeButton(R.string.no)
				.setPositiveAction(new Runnable() {
					@Override public void run() {
						dropEnrollment(sharedState.selectedClass, null, new ResultCallback<EnrollStatus>() {
							@Override public void onStart() {
								showDropProgress(sharedState.selectedClass);
							}
							@Override public void onResult(EnrollStatus result) {
								onDropResult(sharedState.selectedClass, result);
							}
						});
					}
				});
		} else { // there is a related/corequisite class
			final EnrollmentClass relatedItem = findRelatedClass(loadedClasses, sharedState.selectedClass);
			if (relatedItem == null) {
				return;
			}

			String enrollItemTitle = "";

			// Titles of more than three space-separated words are shortened to the first three
			// plus the section, taken from classSection or else the fourth word. For example,
			// "MATH 101 LEC 01 Calculus" becomes "MATH 101 LEC 01", or "MATH 101 LEC A2" when
			// classSection is "A2". Shorter titles are kept whole.
			final String[] enrollClassMap = sharedState.selectedClass.classTitle.split(" ");
			if (enrollClassMap.length > 3) {
				final String section = (sharedState.selectedClass.classSection == null ? enrollClassMap[3] : sharedState.selectedClass.classSection);
				enrollItemTitle = enrollClassMap[0] + " " + enrollClassMap[1] + " " + enrollClassMap[2] + " " + section;
			} else {
				enrollItemTitle = sharedState.selectedClass.classTitle;
			}

			String relatedItemTitle = "";
			final String[] relatedClassMap = relatedItem.classTitle.split(" ");
			if (relatedClassMap.length > 3) {
				final String section2 = (relatedItem.classSection == null ? relatedClassMap[3] : relatedItem.classSection);
				relatedItemTitle = relatedClassMap[0] + " " + relatedClassMap[1] + " " + relatedClassMap[2] + " " + section2;
			} else {
				relatedItemTitle = relatedItem.classTitle;
			}

			String message = getLocalizedString(R.string.coreq_drop_warning_msg) + "    " + enrollItemTitle + "\n    " + relatedItemTitle + "?";

			dialogBuilder = new DialogBuilder(controller.getMainActivity())
				.setMessage(message)
				.setCancelable(false)
				.setPositiveButton(R.string.yes)
				.setNegativeButton(R.string.no)
				.setPositiveAction(new Runnable() {
					@Override public void run() {
						// The related class is looked up again at confirmation time, against
						// loadedClasses as it is then.
						EnrollmentClass relatedEnroll = findRelatedClass(loadedClasses, sharedState.selectedClass);

						dropEnrollment(sharedState.selectedClass, relatedEnroll, new ResultCallback<EnrollStatus>() {
							@Override public void onStart() {
								showDropProgress(sharedState.selectedClass);
							}
							@Override public void onResult(EnrollStatus result) {
								onDropResult(sharedState.selectedClass, result);
							}
						});
					}
				});
		}

		ViewUtils.showDialog(dialogBuilder);
	}
	
	/**
	 * Decides between the co-requisite page and a direct enroll. When relatedClassNo is set and
	 * either autoEnrollEnabled is non-empty or hasRelatedEnrollClasses is empty, only an exact "Y"
	 * on those fields sets a flag. Otherwise the auto-enroll list's record types set flags,
	 * matched case-insensitively. Any flag opens CoreqClassesPage in mode "A"; no flag enrolls
	 * directly. Exceptions are printed and the page stays as it is.
	 */
	private void openAddCoursePage(){
		try {
			final EnrollmentClass enrollmentClass = sharedState.selectedClass;
			if(enrollmentClass != null) {
		  		boolean corequisite = false;
		        boolean related = false;
		        boolean isAuto = false;
		        boolean isAutoClass = false;
		        boolean isAutoCourse = false;
		        boolean isAutoRelated = false;

				if (!Utils.isStringNullOrEmpty(enrollmentClass.relatedClassNo) && (!Utils.isStringNullOrEmpty(enrollmentClass.autoEnrollEnabled) || Utils.isStringNullOrEmpty(enrollmentClass.hasRelatedEnrollClasses)))
		        {
					if("Y".equals(enrollmentClass.autoEnrollEnabled)) {
						isAuto = true;
					} else {
						if("Y".equals(enrollmentClass.hasRelatedEnrollClasses)) {
		                    related = true;
						}
					}
		        }
				else {
                    final List<ClassAutoEnrollList> autoEnrollItems = sharedState.selectedClass.classAutoEnrollList;
        			if (autoEnrollItems != null) {
        	            final Iterator<ClassAutoEnrollList> iter = autoEnrollItems.iterator();
        	            while (iter.hasNext()) {
        	            	final ClassAutoEnrollList item = iter.next();
        	                final String enrollType = item.recordType;
        	                if (!Utils.isStringNullOrEmpty(enrollType)) {		                    
        	                    // AUTO, COURSE, CLASS and RELATED each set their own flag. Other
        	                    // or empty record types are ignored.
        	                    if (enrollType.equalsIgnoreCase("AUTO")) {
        	                    	isAutoClass = true;
        	                    } else if (enrollType.equalsIgnoreCase("COURSE")) {
        	                    	isAutoCourse = true;
        	                    } else if (enrollType.equalsIgnoreCase("CLASS")) {
        	                    	isAutoRelated = true;
        	                    } else if (enrollType.equalsIgnoreCase("RELATED")) {
        	                        corequisite = true;
        	                    }
        	                }
        	            }
        			}
		        }
		        if(isAuto || isAutoClass || isAutoCourse || isAutoRelated || corequisite || related) {
					Intent enrollIntent = new Intent();
			        enrollIntent.putExtra("com.readyeducation.class.enroll", "A");
			        
			        // Co-requisite, related, auto or AUTO-record cases get the multiple-components
			        // banner texts. Only COURSE or CLASS records get the all-corequisites texts.
			        if(corequisite || related || isAuto || isAutoClass) {
			        	enrollIntent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_add_course));
			        	enrollIntent.putExtra("com.readyeducation.banner_secondtitle", getLocalizedString(R.string.enroll_top_msg_course_mcomponents));
			        	enrollIntent.putExtra("com.readyeducation.banner_thirdtitle", getLocalizedString(R.string.enroll_low_msg_course_mcomponents));
			        } else {
			        	enrollIntent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_add_course));
						enrollIntent.putExtra("com.readyeducation.banner_secondtitle", getLocalizedString(R.string.enroll_top_msg_all_corequisites));
						enrollIntent.putExtra("com.readyeducation.banner_thirdtitle", getLocalizedString(R.string.coreq_search_result_statement));
					}
			        openPage(new CoreqClassesPage(controller.getMainViewManager(), new PageArgs(enrollIntent)));
		        	AnalyticsHandler.recordNewAppEvent(controller.getMainActivity(), OLLAAppContext.ENROLLMENT_SHOPPING_CART, OLLAAppAction.AUTOMATIC_PAGE_OPEN, OLLAAppContext.ENROLLMENT_COREQ_CLASSES, null);
		        } else {
		        	// No co-requisite flag was found, so the class is enrolled directly, using the
		        	// waitlist choice made in startEnrollment.
		        	enrollWithoutRelated(sharedState.selectedClass, waitlisted, new ResultCallback<EnrollStatus>() {
		        		@Override public void onStart() {
		        			showAddProgress(sharedState.selectedClass);
		        		}
		        		
		        		@Override public void onResult(EnrollStatus result) {
		        			onAddResult(sharedState.selectedClass, result);
		        		}
		        	});
		        }
		    }   
		} catch (Exception e) {
		    e.printStackTrace();
		}
	}
	
	/**
	 * Blocks enrollment when relatedCount parses to more than 1 and shows a restriction message
	 * instead. A value of "1", an empty value or a non-numeric one such as "abc" (read as 0) lets
	 * it proceed. A waitlist-only class that is full but has waitlist room needs a yes first. In
	 * every other case waitlisted is forced to false before the add.
	 */
	private void startEnrollment()
	{
        waitlisted = isWaitListOnly(sharedState.selectedClass);
        boolean unlimitCoreq = false;
        String relatedCount = sharedState.selectedClass.relatedCount;
        if(!Utils.isStringNullOrEmpty(relatedCount))
        {
        	int count;
        	try {
        		count = Integer.parseInt(relatedCount);
        	} catch (NumberFormatException ex) {
        		count = 0;
        	}
        	
        	if(count > 1)
        		unlimitCoreq = true;
        }
        if(unlimitCoreq)
        {
        	String restrictionMsg = getLocalizedString(R.string.two_coreq_restriction_msg);
			showMessageDialog(restrictionMsg);
        }
        else
        {
            if (waitlisted && (isFullWithWaitListRoom(sharedState.selectedClass))) {
                final String waitingCheckMsg = sharedState.selectedClass.classTitle + " " + getLocalizedString(R.string.waiting_confirmation_msg) + "?";
                
                ViewUtils.showDialog(new DialogBuilder(controller.getMainActivity())
                .setMessage(waitingCheckMsg)
                .setCancelable(false)
                .setPositiveButton(R.string.yes)
                .setNegativeButton(R.string.no)
                .setPositiveAction(new Runnable() {
                    @Override public void run() {
                    	openAddCoursePage();
                    }
                }));
            } else {
                waitlisted = false;
                openAddCoursePage();                    
            }
        }
	}
	
	/**
	 * Clears the row's radio button through the list view and removes the class from the
	 * selection, so the view and the map stay in step.
	 */
	private void uncheckClass(@NonNull String classNo) {
		clearSelectionByClassNo(classListView, classNo);
		checkedClasses.remove(classNo);
	}
	
	/**
	 * Joins the checked class numbers with commas, e.g. "1234,5678", in map order. The last entry
	 * visited supplies the class context and the term. The term is captured before the request so
	 * the result handler can reset that term. Nothing is sent when the selection is empty.
	 */
	private void dropCheckedClasses() {
		StringBuilder sb = new StringBuilder();
		EnrollmentClass addedClass = null;
		try {
			final Iterator<Map.Entry<String, EnrollmentClass>> iterator = checkedClasses.entrySet().iterator();
			while (iterator.hasNext()) {
				final Map.Entry<String, EnrollmentClass> pair = iterator.next();
				if(sb.length() > 0)
					sb.append(",");
				sb.append(pair.getKey());
				addedClass = pair.getValue();
			}
			
			if(addedClass != null) {
				final String termNumber = addedClass.termNo;
				String parameters = sb.toString();
				dropClassByNo(addedClass, parameters, null, new ResultCallback<EnrollStatus>() {
					@Override public void onStart() {
						showMultiDropProgress();
					}
					@Override public void onResult(EnrollStatus result) {
						onMultiDropResult(termNumber, result);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same joining as dropCheckedClasses. The whole request is marked waitlisted if any one
	 * checked class is waitlist-only.
	 */
	private void addCheckedClasses() {
		StringBuilder sb = new StringBuilder();
		EnrollmentClass addedClass = null;
		try {
			boolean waitlistedCheck = false;
			final Iterator<Map.Entry<String, EnrollmentClass>> iterator = checkedClasses.entrySet().iterator();
			while (iterator.hasNext()) {
				final Map.Entry<String, EnrollmentClass> pair = iterator.next();
				if(sb.length() > 0)
					sb.append(",");
				sb.append(pair.getKey());
                if (isWaitListOnly(pair.getValue()))
                	waitlistedCheck = true;
                addedClass = pair.getValue();
			}
			
			if(addedClass != null) {
				final String termNumber = addedClass.termNo;
				String parameters = sb.toString();
				enrollClassByNo(addedClass, parameters, waitlistedCheck, null, new ResultCallback<EnrollStatus>() {
					@Override public void onStart() {
						showMultiAddProgress();
					}
					@Override public void onResult(EnrollStatus result) {
						onMultiAddResult(termNumber, result);
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the joined class numbers in the class-number slot of one cart-drop request. The
	 * institution, term and academic career come from the last checked class, with the career
	 * falling back to the selected term's. Unlike the other bulk methods, it is not wrapped in a
	 * try block.
	 */
	private void dropCheckedFromCart() {
	    StringBuilder sb = new StringBuilder();
		EnrollmentClass addedClass = null;
		final Iterator<Map.Entry<String, EnrollmentClass>> iterator = checkedClasses.entrySet().iterator();
		while (iterator.hasNext()) {
			final Map.Entry<String, EnrollmentClass> pair = iterator.next();
			if(sb.length() > 0)
				sb.append(",");
			sb.append(pair.getKey());
			addedClass = pair.getValue();
		}
		
		if(addedClass != null) {
	        String acadCareer = addedClass.acadCareer;
	        if (Utils.isStringNullOrEmpty(acadCareer)) {
		        Terms term = (Terms) termSpinner.getSelectedItem();
		        if (term != null) {
		            acadCareer = term.AcadCareer;
		        }
			}
	        
	        final Future<EnrollStatus> scdropCmd = MWAPIEnrollment.callShoppingCartDrop(sharedState.url,
	                addedClass.institution,
	                addedClass.termNo,
	                sb.toString(), acadCareer);
	        
	        new SingleResourceTask<>(scdropCmd, new ResultCallback<EnrollStatus>() {
		        @Override public void onStart() {
		        	showMultiRemoveProgress();
		        }
				@Override public void onResult(EnrollStatus result) {
					onMultiRemoveResult(result);
				}
			}).executeOnExecutor(ThreadPool.getExecutor());
		}
	}
	
    private void showDropProgress(@NonNull final EnrollmentClass enrollmentClass) {
		// The progress message names the class being dropped.
		progressDialog = createProgressDialog(context, (getLocalizedString(R.string.please_wait)), (getLocalizedString(R.string.enrollment_dropping_msg) + " " + enrollmentClass.classTitle));
		progressDialog.show();
    }
    
    /**
     * On success the term's enrollments are reset, the list is reloaded with a reset and the
     * result page opens as "SD" in drop mode. On failure the server message is shown, and its OK
     * action reloads the list for the mode.
     */
    private void onDropResult(@NonNull EnrollmentClass enrollmentClass, @Nullable EnrollStatus enrollStatus) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;

		if (enrollStatus == null) {
			Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
		} else {
		    String dropResponseCode = enrollStatus.responseCode;
		    String dropMessage      = enrollStatus.responseMessage;
		    if ("0".equals(dropResponseCode)) {
				sharedState.resetEnrollments(enrollmentClass.termNo);
				loadClassList(true);
            	openEnrollResultPage(false);
		    } else {
		        String msg = getLocalizedString(R.string.drop_error_msg)+" "+enrollmentClass.classTitle+" : "+dropMessage;
				showMessageDialog(msg);
			}
		}

		checkedClasses.clear();
        adapter.notifyDataSetChanged();
    }

    
    private void showAddProgress(@NonNull EnrollmentClass enrollmentClass) {

		String enrollingMsg = (getLocalizedString(R.string.enrollment_adding_msg)+" "+enrollmentClass.classTitle);
		// The waitlist variant of the message replaces the enrolling one, so its text names the
		// class's waitlist.
		if (waitlisted) {
			enrollingMsg = (getLocalizedString(R.string.waiting_adding_msg)+" "+enrollmentClass.classTitle +" waitlist");
		}
		progressDialog = createProgressDialog(context, (getLocalizedString(R.string.please_wait)), enrollingMsg);
		progressDialog.show();
    }
    
    /**
     * "0" and "201" count as success. The term's enrollments are reset, the class is silently
     * dropped from the cart, and the result page opens with classAdded true only for "201". Any
     * other code shows the add error with the server message.
     */
    private void onAddResult(@NonNull EnrollmentClass enrollmentClass, @Nullable EnrollStatus enrollStatus) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		
        if (enrollStatus == null) {
            Toast.makeText(context, getPageResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
        } else {
            String addResponseCode = enrollStatus.responseCode;
            String addMessage = null;
            // The server message is read inside a try, so if reading it fails the message stays
            // null and is shown as "null".
            try{
                	addMessage = enrollStatus.responseMessage;
            }catch(Exception exc) {}
            final boolean success201 = "201".equals(addResponseCode);
            
            if (("0".equals(addResponseCode)) || (success201)) {
                sharedState.resetEnrollments(enrollmentClass.termNo);

            	dropFromShoppingCart();	                	
            	openEnrollResultPage(success201);
            } else {
                String msg = getLocalizedString(R.string.add_error_msg)+" "+enrollmentClass.classTitle+" : "+addMessage;
				showMessageDialog(msg);
			}
        }

		checkedClasses.clear();
        adapter.notifyDataSetChanged();
	}
	
	/**
	 * Builds rows like populateShoppingCartList, but a row tap opens the detail page in drop or
	 * add mode instead of "SCA". A null or empty result only shows the empty section.
	 */
	private void populateClassList(@Nullable List<EnrollmentClass> enrollments) {
		progress.setLoading(false);
		
		if (enrollments == null || enrollments.isEmpty()) {
			emptySection.setVisibility(View.VISIBLE);
		} else {
			MainActivity activity = controller.getMainActivity();
			final IntegrationConfigData integrationConfigData = sharedState.configData;
			final List dynamicFields = (integrationConfigData == null ? null : integrationConfigData.DefaultList);
	
			for (final EnrollmentClass enrollmentClass : enrollments) {
				UIBEnrollmentClassListItem.Params listItemParams = new UIBEnrollmentClassListItem.Params(activity)
				.setEnrollment(enrollmentClass)
				.setDynamicFields(dynamicFields)
				.setRadioButtonVisible(true)
				.setOnClickAction(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
					@Override public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
						sharedState.selectedClass = enrollmentClass;

						Intent pageIntent = new Intent();
						// Add mode sends "A". Drop mode sends "D" and, when one is found in
						// loadedClasses, also sends the related class as its string form.
						String enrollModePassed = "A";
						if (dropMode) {
							enrollModePassed = "D";
							pageIntent.putExtra("com.readyeducation.class.enroll", enrollModePassed);
							
							final EnrollmentClass enrollDrop = findRelatedClass(loadedClasses, sharedState.selectedClass);
							if (enrollDrop != null) {
								pageIntent.putExtra("com.readyeducation.class.object", enrollDrop.toString());
							}							
						} else {
							pageIntent.putExtra("com.readyeducation.class.enroll", enrollModePassed);
						}
						
						openPage(new CoreqDetailPage(controller.getMainViewManager(),
								new PageArgs(pageIntent)));
						clickCallback.complete();
					}
				})
				.setRadioButtonOnClickAction(new ActionClickListener(OLLAAppAction.SELECT_CLASS) {
					@Override public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
						String displayStatement = null;
						displayStatement = getLocalizedString(R.string.multi_enroll_warning_statement);
						if (dropMode) {
							displayStatement = getLocalizedString(R.string.multi_drop_warning_statement);
						}
						// Same selection rules as the cart list: a co-requisite class can only be
						// checked alone, and a plain class cannot join a lone co-requisite one.
						if (checkedClasses.containsKey(enrollmentClass.classNo)) {
							uncheckClass(enrollmentClass.classNo);
						} else if (!hasCoRequisite(enrollmentClass)) {
							if (checkedClasses.size() != 1)
								checkedClasses.put(enrollmentClass.classNo, enrollmentClass);
							else {
								Map.Entry<String, EnrollmentClass> pair = checkedClasses.entrySet().iterator().next();

								if (!hasCoRequisite(pair.getValue())) {
									checkedClasses.put(enrollmentClass.classNo, enrollmentClass);
								} else {
									displayStatement = getLocalizedString(R.string.multi_coreq_enroll_warning_statement);
									if (dropMode) {
										displayStatement = getLocalizedString(R.string.multi_coreq_drop_warning_statement);
									}
									uncheckClass(enrollmentClass.classNo);
									showWarningDialog(displayStatement);

								}
							}
	                    } else {
	                        if (checkedClasses.isEmpty()) {
	                        	checkedClasses.put(enrollmentClass.classNo, enrollmentClass);
	                        } else {
	                        	uncheckClass(enrollmentClass.classNo);
	    						showWarningDialog(displayStatement);
	                        }	                        	                    
						}
						setNavigatorVisible(!checkedClasses.isEmpty());
						clickCallback.complete();
					}
				});

				loadedClasses.add(enrollmentClass);
				adapter.add(listItemParams);
			}
	
			adapter.notifyDataSetChanged();
		}
	}
	
	/**
	 * Used for enrollment list loads. Unlike resetClassList, it keeps checkedClasses and the
	 * navigator as they are.
	 */
	private void clearClassList() {
		emptySection.setVisibility(View.GONE);
		progress.setLoading(true);
		loadedClasses.clear();
		adapter.clear();
	}
	
	@Override
	public void viewDisplayed(boolean fromLowerView) {
		super.viewDisplayed(fromLowerView);
		sharedState.selectedClass = null;
		
		checkedClasses.clear();
		adapter.notifyDataSetChanged();
		
		Terms prevTerm = (Terms) termSpinner.getSelectedItem();
		if ((prevTerm != null) && (!prevTerm.equals(sharedState.selectedTerm))) {
			termSpinner.setSelection(sharedState.termAdapter.getPosition(sharedState.selectedTerm));
		}
		
		if(shoppingCartMode)		
		{
			View shoppingCartTerm = findViewById(R.id.shoppingcart_term_id);
		    shoppingCartTerm.setVisibility(View.VISIBLE);
		    findViewById(R.id.spinner_separator_id).setVisibility(View.VISIBLE);
			loadShoppingCartClasses();
		}
		else
		{
			findViewById(R.id.spinner_separator_id).setVisibility(View.GONE);
			loadClassList(false);
		}
	}
}
