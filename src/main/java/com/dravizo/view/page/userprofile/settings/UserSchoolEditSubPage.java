/*
 * Lists the available schools as radio rows and lets the current user switch school and persona.
 * The selected id starts at the user's school and changes on row taps, and Next is enabled only
 * after a tap picks a school other than the user's. Next asks SchoolPersonasCacher for the
 * selected school's personas and opens a persona page. Once a persona is chosen, the app
 * configuration is loaded, the user's school and persona are updated on the server, the model
 * stores the school, personas and configuration, and the home or campus guide page opens. The page
 * closes itself when there are no schools or no current user.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.tuple.Tuple3NN;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractRootPage;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.campusguide.CampusGuidePage;
import com.dravizo.view.page.home.HomePage;
import com.dravizo.view.page.onboarding.SchoolPersonasCacher;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBlockListItemWithRoundImageAndRadio;

import java.util.List;

/**
 * This sub-page displays a list of the available schools
 * and allows the user to select a given school.
 */
public class UserSchoolEditSubPage extends AbstractSubPage{
	
	
	private OLLUIBlockArrayAdapter listAdapter;
	
	/**
	 * Disabled at start and re-evaluated on each row tap.
	 */
	private View nextButton;
	
	/**
	 * Id of the Currently Selected School.
	 * This value may be -1, this means no school is currently selected.
	 */
	private int currentlySelectedSchoolId = -1;
	
	/**
	 * Receives the selected id on each row tap and is later asked for that school's personas in
	 * actionNextButtonClick.
	 */
	private final SchoolPersonasCacher schoolPersonasCacher;

	

	public UserSchoolEditSubPage(@NonNull MainView _mainView) {
		super(_mainView);
		
		this.schoolPersonasCacher = new SchoolPersonasCacher(this.controller, this);
	}
	

	@Override
	protected int getTitleStringResId() {
		return R.string.my_campus;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_school_selection_d;
	}
	
	@Override
	protected void initComponents(View _rootView) {
		// No request is pending when the page is built, so the wait view starts hidden.
		this.setWaitViewVisible(false);
		
		ListView listView = (ListView)_rootView.findViewById(R.id.subpage_user_school_selection_main_listview);
		this.listAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBlockListItemWithRoundImageAndRadio.Params.class);
		listView.setAdapter(this.listAdapter);

		this.nextButton = _rootView.findViewById(R.id.subpage_user_school_selection_next_button);
		this.nextButton.setEnabled(false);
		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_SCHOOL_EDIT_NEXT) {
			@Override
			public void onClickImpl(View _v, @NonNull OLLAUIActionListenerCallback _actionCallback) {
				actionNextButtonClick(_actionCallback);
			}
		});
	}

	
	@Override
	protected void refreshUIRun() {
		List<SimpleSchool> schools = this.controller.getCurrentSchools();
		User user = this.controller.getSessionManager().getCurrentUser();
		
		// With nothing to choose from or no user, the page closes instead of showing an empty
		// list.
		if(schools.isEmpty() || user == null){
			this.closeSubPage();
			return;
		}
		
		// Values of zero or less mean no selection, so the first refresh adopts the user's school
		// and later refreshes keep a tapped choice.
		if(this.currentlySelectedSchoolId <= 0){
			this.currentlySelectedSchoolId = user.school_id;
		}
		
		this.listAdapter.clear();
		// Rows are rebuilt on every refresh, and the radio follows currentlySelectedSchoolId.
		for(final SimpleSchool school : schools){
			UIBlockListItemWithRoundImageAndRadio.Params l = new UIBlockListItemWithRoundImageAndRadio.Params(this.controller.getMainActivity());
			
			boolean selected = this.currentlySelectedSchoolId == school.id;
			
			// The URL comes from the cached tile images subcontroller; cachedTileImagesUpdated in
			// viewAdded refreshes the rows when the cache changes.
			String fullImageUrl = this.controller.getCachedTileImagesSubController().getCachedImageUrl(school.logo_url);
			final AndroidImageLoaderUtils.OLLLoadableImage image = new AndroidImageLoaderUtils.OLLLoadableImage(fullImageUrl);
			
			l.setSelected(selected).setImage(image).setTitleText(school.name).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
				@Override
				public void onClickImpl(View _v, OLLAUIActionListenerCallback _uiActionCallback) {
					currentlySelectedSchoolId = school.id;
					// With the user on school 5, tapping school 7 enables Next and tapping school
					// 5 again disables it.
					nextButton.setEnabled(user.school_id != currentlySelectedSchoolId);
	
					UserSchoolEditSubPage.this.schoolPersonasCacher.setSelectedSchoolId(school.id);
					
					_uiActionCallback.onUIActionCompleted();
					// Refreshes so the radio moves to the tapped row.
					refreshUI();
				}
			});
	
			this.listAdapter.add(l);
		}
		

		this.listAdapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Called after the user clicked on "Next"
	 */
	private void actionNextButtonClick(final OLLAUIActionListenerCallback _callback){
		List<SimpleSchool> schools = this.controller.getCurrentSchools();
		User user = this.controller.getSessionManager().getCurrentUser();
		
		if(schools.isEmpty() || user == null){
			this.closeSubPage();
			_callback.onUIActionCompleted();
			return;
		}
		
		if(this.currentlySelectedSchoolId <= 0){
			return;
		}

		// get2 is the school and get3 its personas; the persona page opens only for a non-empty
		// list, and the action callback completes in every case.
		this.schoolPersonasCacher.startActionWithPersonasList(new Callback<Tuple3NN<Integer, School, List<SchoolPersona>>>() {
			@Override
			public void result(@Nullable Tuple3NN<Integer, School, List<SchoolPersona>> _persona_school_list) {
				if(_persona_school_list != null && !_persona_school_list.get3().isEmpty()){
					nextButtonClickStartPersonaSelection(_persona_school_list.get2(), _persona_school_list.get3());
				}
				_callback.onUIActionCompleted();
			}
		});
	}
	
	/**
	 * Called after the list of school personas has been retrieved (as part of the next button action)
	 */
	private void nextButtonClickStartPersonaSelection(@NonNull final School _school, final @NonNull List<SchoolPersona> _schoolPersonasList){
		// The null argument is passed as is; the override routes the chosen persona id into the
		// school and persona switch below.
		AbstractSubPage nextPage = new UserSchoolPersonaEditSubPage(this.mainView, null, _schoolPersonasList) {
			@Override
			protected void performPersonaIdSelect(int _id, @NonNull Callback<User> _callback) {
				nextButtonClickPerformSchoolAndPersonaSwitch(_school, _schoolPersonasList, _id, _callback);
			}
		};
		this.openPage(nextPage);
	}

	/**
	 * Called after the user selected a {@link SchoolPersona} and clicked on "Next"
	 */
	private void nextButtonClickPerformSchoolAndPersonaSwitch(@NonNull final School _school, final @NonNull List<SchoolPersona> _schoolPersonasList, int _schoolPersonaId, final @NonNull Callback<User> _callback){
		// Stays visible through both requests and is hidden again on any failure.
		this.setWaitViewVisible(true);
		
		// Loads the app configuration for the new school and persona before changing the user. If
		// it fails, the account is left unchanged, the wait view is hidden and the persona page
		// gets a null result.
		this.controller.getWebserviceAPISubController().getAppConfiguration(
				_school.id,
				_schoolPersonaId,
				new GetRequestCallBack<AppConfiguration>() {
					@Override
					protected void requestResult(@Nullable final AppConfiguration _appConfiguration) {
						if(_appConfiguration == null){
							setWaitViewVisible(false);
							_callback.result(null);
							return;
						}

						// The user is changed only after the configuration loaded, so a
						// configuration failure leaves the account untouched.
						controller.getWebserviceAPISubController().putCurrentUserSchoolIdAndPersona(
								_school.id,
								_schoolPersonaId,
								new PutRequestCallBack<User>() {
									@Override
									protected void requestResult(@Nullable User _user) {
										// The persona page gets the result before the model
										// changes, including a null result on failure.
										_callback.result(_user);
										
										if(_user == null){
											setWaitViewVisible(false);
											return;
										}
										
										// Model changes happen only after the server accepted the
										// switch: school and personas first, then the
										// configuration.
										controller.getModel().getSchoolInfo().setSchool(_school, _schoolPersonasList);
										
										controller.getModel().getSchoolInfo().setAppConfiguration(_appConfiguration);

										AbstractRootPage nextPage;
										// The configuration's default tab chooses which root page
										// opens after the switch.
										if(_appConfiguration.is_home_default_tab){
											nextPage = new HomePage(mainView);
										}
										else{
											nextPage = new CampusGuidePage(mainView);
										}
										UserSchoolEditSubPage.this.openPage(nextPage);
									}
								});
					}
				});

	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();

		// Listeners are added here, and the refresh that follows fills the list when the view is
		// shown.
		this.addModelListener(new OLLModelAdapter(){
			@Override
			public void cachedTileImagesUpdated() {
				refreshUI();
			}
			
			@Override
			public void clientChanged() {
				refreshUI();
			}
		});
		
		this.refreshUI();
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.USER_SCHOOL_SELECTION;
	}

}
