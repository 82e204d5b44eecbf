/*
 * Lists the available schools as radio rows with logos and keeps the chosen school id both here
 * and in a SchoolSelectionController. On Next, it asks that controller for the school's data and
 * personas. With exactly one loginable persona it logs in directly; otherwise it opens a
 * SchoolPersonaSelectionPage whose submitPersona is replaced by a school login. A direct login
 * that succeeds opens an OK screen made from that same page class with its layout and setup
 * replaced. Both Next and every refresh close the page when no schools are available or no user is
 * in session, and user or school changes in the model trigger a refresh.
 */
package com.jalladex.view.settings.pages;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.User;
import com.jalladex.utils.ResultCallback;
import com.jalladex.utils.ResultCallback2;
import com.dravizo.utils.tuple.Tuple3;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.welcome.SchoolSelectionController;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItemRadio;
import app.core.model.listener.ModelListener;
import com.dravizo.androidutils.AndroidImageLoaderUtils;

import java.util.List;

public class SchoolSelectionPage extends SubPage {
	
	/**
	 * Built with this page and kept in step through setSelectedSchoolId, since loadSchoolData on
	 * Next takes no school id from this class.
	 */
	private final SchoolSelectionController schoolSelectionController;
	
	public SchoolSelectionPage(@NonNull MainViewManager mainView) {
		super(mainView);
		schoolSelectionController = new SchoolSelectionController(controller, this);
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_SCHOOL_SELECTION;
	}
	
	private UIBlockAdapter schoolAdapter;
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_school_selection;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_campus;
	}
	
	@Override
	protected void initComponents(View view) {
		setWaitViewVisible(false);
		
		RecyclerView listView = (RERecyclerView) view.findViewById(R.id.subpage_user_school_selection_main_listview);
		
		schoolAdapter = new UIBlockAdapter(controller.getMainActivity(), UIBImageRowItemRadio.Params.class);
		schoolAdapter.setItemIdProvider(new RecyclerAdapter.ItemIdProvider<SimpleSchool>() {
			@Override
			public long getItemId(@NonNull SimpleSchool simpleSchool) {
				return simpleSchool.id;
			}
		});
		listView.setAdapter(schoolAdapter);
		
		View nextButton = view.findViewById(R.id.subpage_user_school_selection_next_button);
		nextButton.setOnClickListener(new ActionClickListener(OLLAAppAction.USER_SCHOOL_EDIT_NEXT) {
			
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				onNextClicked(callback);
			}
		});
		
	}
	
	private void onNextClicked(final ClickCallback callback) {
		
		final List<SimpleSchool> schools = controller.getAvailableSchools();
		
		final User user = controller.getSessionManager().getCurrentUser();
		
		// With no schools or no current user there is nothing to choose, so the page closes and
		// the click is completed.
		if (schools.isEmpty() || user == null) {
			closeSubPage();
			callback.complete();
			return;
		}
		// A school id of zero or below means none has been chosen yet, so nothing is loaded.
		if (selectedSchoolId <= 0) 
			return;
		
		schoolSelectionController.loadSchoolData(new ResultCallback<Tuple3<Integer,School,List<SchoolPersona>>>() {
			@Override
			public void result(@Nullable Tuple3<Integer,School,List<SchoolPersona>> result) {
				// A null result or an empty persona list opens nothing; the click is still
				// completed. The second element is the school and the third is its persona list.
				if (result != null && !result.get3().isEmpty()) {
					chooseSchoolPersona(result.get2(), result.get3());
				}
				callback.complete();
			}
		});
		
	}

	/**
	 * The count is taken after filtering, but the unfiltered list is passed on, because
	 * SchoolPersonaSelectionPage does its own filtering. Zero loginable personas also take the
	 * else branch, which opens the page with an empty list. A null initial persona keeps its done
	 * button off until a row is picked.
	 */
	private void chooseSchoolPersona(@NonNull final School school, @NonNull final List<SchoolPersona> personas) {
		List<SchoolPersona> validPersonas = SchoolPersona.filterListWithLoginableOnly(personas);
		if (validPersonas.size() == 1) 
			loginWithPersona(school, personas, validPersonas.get(0).id, null);
		else {
			openPage(new SchoolPersonaSelectionPage(mainView, null, personas) {
				@Override
				protected void submitPersona(int personaId, @NonNull ResultCallback<User> callback) {
					loginWithPersona(school, personas, personaId, callback);
				}
			});
		}
	}
	
	/**
	 * The callback is non-null only when called from the persona page; the user is then handed
	 * back so that page can close or hide its wait view. A null callback means a direct login,
	 * which opens the OK screen on success and does nothing more on failure.
	 */
	private void loginWithPersona(@NonNull School school, @NonNull final List<SchoolPersona> personas, int personaId, @Nullable final ResultCallback<User> callback) {
		setWaitViewVisible(true);
		controller.getAccountController().loginToSchool(school.id, personaId, new ResultCallback2<User>() {
			@Override
			public void result(@Nullable User user) {
				setWaitViewVisible(false);
				
				if (callback != null)
					callback.result(user);
				else if (user != null) {
					// The OK screen reuses the persona page class but swaps in another layout and
					// setup. submitPersona is a no-op because this layout is only given an OK
					// button.
					openPage(new SchoolPersonaSelectionPage(mainView, null, personas) {
						
						@Override
						protected void submitPersona(int personaId, @NonNull ResultCallback<User> callback) {
						}
						
						@Override
						public int getLayoutID() {
							return R.layout.subpage_user_school_persona_ok_screen;
						}
						
						@Override
						public void initComponents(View view) {
							View okButton = view.findViewById(R.id.subpage_user_school_persona_ok_screen_ok_buton);
							okButton.setOnClickListener(new ActionClickListener(OLLAAppAction.SETTINGS_PERSONA_SELECTION_OK_BUTTON) {
								
								@Override
								public void onClickImpl(View v, @NonNull ClickCallback callback) {
									closeSubPage();
									closeSubPage();
									callback.complete();
								}
							});
						}
						
					});
				}
			}
		});
	}

	/**
	 * Starts at -1; refreshUIRun seeds it from the user's school and row clicks overwrite it.
	 */
	private int selectedSchoolId = -1;
	
	@Override
	protected void refreshUIRun() {

		List<SimpleSchool> schools = controller.getAvailableSchools();
		User user = controller.getSessionManager().getCurrentUser(); 
		
		if (schools.isEmpty() || user == null) {
			closeSubPage();
			return;
		}

		// Seeding happens only while no valid id is held, so a school the user clicked survives
		// later refreshes. If the user's school_id is itself zero or below, it is seeded again on
		// every refresh.
		if (selectedSchoolId <= 0) {
			selectedSchoolId = user.school_id;
			schoolSelectionController.setSelectedSchoolId(user.school_id);
		}

        schoolAdapter.clear();
		
		for (final SimpleSchool school : schools) {
			UIBImageRowItemRadio.Params p = new UIBImageRowItemRadio.Params(controller.getMainActivity());
			p.setSelected(selectedSchoolId == school.id)
					.setImage(new AndroidImageLoaderUtils.OLLLoadableImage(school.logo_url)) 
					.setTitle(school.name)
					.setAssociatedObject(school)
							.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
								@Override
								public void onClickImpl(View v, @NonNull ClickCallback callback) {
									// Both copies are updated so the rows and the controller used
									// on Next agree.
									selectedSchoolId = school.id;
									schoolSelectionController.setSelectedSchoolId(school.id);
									callback.complete();
									refreshUI();
								}
							});
			schoolAdapter.addItem(p);
		}
		schoolAdapter.notifyDataSetChanged();
	}
	
	
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// A model change reruns refreshUIRun, which also closes the page if the user or the school
		// list has gone.
		addModelListener(new ModelListener() {
			@Override
			public void onUserChanged() {
				refreshUI();
			}

			@Override
			public void onSchoolsChanged() {
				refreshUI();
			}
		});
		
		refreshUI();
	}
	
}
