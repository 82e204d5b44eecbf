/*
 * Lets the user pick one school persona from a list when more than one remains after filtering,
 * then records it and opens registration if it requires login. startPersonasSelection is the entry
 * point: it drops personas with login_requirement -1 while temporary SSO registration data exists,
 * then either selects a single survivor through performSelectPersona or opens this page for two or
 * more. The page lists the filtered personas in a SchoolPersonaArrayAdapter, and the next button
 * passes the picked persona to performSelectPersona. Settings and session listeners close the page
 * when the selected persona is a visitor or the connection state is 2.
 */
package com.dravizo.view.page.onboarding;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.resource.School;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.login.registration.RegistrationSubPage;
import com.dravizo.view.page.userprofile.settings.SchoolPersonaArrayAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * This page is shown when multiple school personas are available for a school
 */
class OnBoardingSchoolPersonaSelectionSubPage extends AbstractSubPage{

	/**
	 * Filtered copy built by the constructor; it backs the adapter and is checked for emptiness in
	 * viewAdded.
	 */
	@NonNull
	private final List<SchoolPersona> schoolPersonas;
	/**
	 * Assigned in initComponents before the first refreshUI, since refreshUIRun and the next
	 * button read it without a null check.
	 */
	private SchoolPersonaArrayAdapter mainArrayAdapter;

	/**
	 * UI Components:
	 */
	private OLLButton nextButton;



	/**
	 * Keeps the given personas, skipping those with login requirement -1 when SSO registration data is present
	 */
	private OnBoardingSchoolPersonaSelectionSubPage(@NonNull MainView mainView, @NonNull List<SchoolPersona> schoolPersonas) {
		super(mainView);



		// Repeats the filter of startPersonasSelection, re-reading the SSO data when the page is
		// constructed.
		this.schoolPersonas = new ArrayList<>();
		boolean isSSORegistrationDataPresent = this.controller.getModel().getUserContent().getTemporarySSORegistrationData() != null;
		for(SchoolPersona schoolPersona : schoolPersonas) {

			if(schoolPersona.login_requirement == -1 && isSSORegistrationDataPresent)
				continue;
			this.schoolPersonas.add(schoolPersona);
		}
	}


	/**
	 * Creates the adapter, refreshing the UI when the currently selected school persona changes
	 *
	 * @return the used array adapter
	 */
	@NonNull
	private SchoolPersonaArrayAdapter createArrayAdapter() {

		// Built over the filtered schoolPersonas; a selection change reruns refreshUI, so the next
		// button's enabled state follows the selection.
		return new SchoolPersonaArrayAdapter(this.controller, this.mainView, this.schoolPersonas) {

			@Override
			protected void currentlySelectedSchoolPersonaChanged() {
				OnBoardingSchoolPersonaSelectionSubPage.this.refreshUI();
			}
		};
	}


	/**
	 * Selects the persona and opens the registration if it requires login
	 */
	private static void performSelectPersona(@NonNull OLLController controller, @NonNull SchoolPersona schoolPersona) {

		// The persona is saved before any check, so it stays selected even when no registration
		// page can be opened.
		controller.getSettingsManager().setSelectedSchoolPersona(schoolPersona);
		if(schoolPersona.login_requirement == 1) {

			//we do open the registration subpage
			Integer selectedSchoolGroupId = controller.getCurrentSchoolGroupId();
			School selectedSchool = controller.getModel().getSchoolInfo().getSchool();
			MainView mainView = controller.getMainView();
			// Registration opens only when both the current school group id and the model's school
			// are set; otherwise the call ends after saving the selection.
			if(selectedSchoolGroupId != null && selectedSchool != null) {
				AbstractSubPage subPage = new RegistrationSubPage(mainView, selectedSchoolGroupId, selectedSchool);
				mainView.openPage(subPage);
			}
		}
	}


	/**
	 * Shows the page if needed
	 *
	 * This page will be only open if there are more than one SchoolPersona, otherwise the single one is selected directly
	 */
	public static void startPersonasSelection(@NonNull OLLController controller, @NonNull List<SchoolPersona> schoolPersonaList) {

		// Example: personas with login_requirement -1, 0 and 1 with SSO data present leave two,
		// which opens this page; without SSO data all three stay. One survivor is selected
		// directly, and none does nothing.
		List<SchoolPersona> personaList = new ArrayList<>();
		boolean isSSORegistrationDataPresent = controller.getModel().getUserContent().getTemporarySSORegistrationData() != null;
		for(SchoolPersona schoolPersona : schoolPersonaList) {
			if(schoolPersona.login_requirement == -1 && isSSORegistrationDataPresent) {
				continue;
			}
			personaList.add(schoolPersona);
		}

		if(personaList.isEmpty())return;

		MainView mainView = controller.getMainView();
		if(personaList.size() > 1) {

			AbstractSubPage schoolPersonaSelection = new OnBoardingSchoolPersonaSelectionSubPage(mainView, personaList);
			mainView.openPage(schoolPersonaSelection);
		}
		else {
			performSelectPersona(controller, personaList.get(0));
		}
	}


	@Override
	public int getInAnimation() {
		return ANIMATION_BOTH_PAGES_SLIDE_LEFT;
	}


	@Override
	public int getOutAnimation() {
		// Fades out when the selected persona is a visitor, the same case in which the settings
		// listener closes the page; otherwise slides right.
		if(this.controller.getSettingsManager().isCurrentSchoolPersonaVisitor()) {
			return ANIMATION_TOP_PAGE_FADE;
		}
		else {
			return ANIMATION_BOTH_PAGES_SLIDE_RIGHT;
		}
	}


	@Override
	protected int getTitleStringResId() {
		return R.string.get_started;
	}


	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ONBOARDING_SCHOOL_PERSONA_SELECTION;
	}


	@Override
	protected int getLayoutID() {
		return R.layout.subpage_onboarding_school_persona_selection;
	}


	@Override
	protected void initComponents(View parentView) {

		//initialize the list
		ListView listView = (ListView) parentView.findViewById(R.id.subpage_onboarding_school_persona_selection_listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);

		this.nextButton = (OLLButton) parentView.findViewById(R.id.subpage_onboarding_school_persona_selection_next_button);

		this.nextButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SCHOOL_PERSONA_VALIDATION) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback listenerCallback) {

				SchoolPersona schoolPersona = OnBoardingSchoolPersonaSelectionSubPage.this.mainArrayAdapter.getCurrentlySelectedSchoolPersona();
				// With nothing selected the click returns before reporting completion;
				// refreshUIRun keeps the button disabled in that state.
				if(schoolPersona == null)return;

				performSelectPersona(OnBoardingSchoolPersonaSelectionSubPage.this.controller, schoolPersona);

				// Completion is reported with the validation action and the chosen persona's id.
				listenerCallback.onUIActionCompleted(OLLAAppAction.ONBOARDING_SCHOOL_PERSONA_VALIDATION, null, schoolPersona.id);
			}
		});

		// Created after the button listener, which reads mainArrayAdapter only when clicked, and
		// before the first refreshUI, which needs it.
		this.mainArrayAdapter = this.createArrayAdapter();
		listView.setAdapter(this.mainArrayAdapter);

		this.addSettingsListener(new OLLSettingsAdapter() {

			@Override
			public void selectedSchoolPersonaChanged() {
				if(OnBoardingSchoolPersonaSelectionSubPage.this.controller.getSettingsManager().isCurrentSchoolPersonaVisitor()) {
					OnBoardingSchoolPersonaSelectionSubPage.this.closeSubPage();
				}
			}
		});


		this.addSessionManagerListener(new OLLSessionManagerAdapter() {

			@Override
			public void connectionStateChanged() {
				OnBoardingSchoolPersonaSelectionSubPage.this.refreshUI();
			}
		});

		//first refresh
		this.refreshUI();
	}

	@Override
	protected void refreshUIRun() {

		// Connection state 2 closes this page without animation, whereas the home page uses
		// closeSubPage.
		if(this.controller.getSessionManager().getConnectionState() == 2) {
			this.closeSubPageWithoutAnimation();
			return;
		}

		//we can enable/disable the button if nothing is selected
		SchoolPersona selectedSchoolPersona = this.mainArrayAdapter.getCurrentlySelectedSchoolPersona();
		this.nextButton.setEnabled(selectedSchoolPersona != null);

		// After the button update, the rows are redrawn so the list shows the current selection.
		this.mainArrayAdapter.notifyDataSetChanged();
	}



	@Override
	public void viewAdded() {
		// Base handling runs first; an empty filtered list then closes the page right after it is
		// added, since there is nothing to choose.
		super.viewAdded();

		//in case there are none, there is nothing to show: just cancel
		if(this.schoolPersonas.isEmpty())this.closeSubPage();
	}
}
