/*
 * Lets the user pick one school persona from a list, or picks it directly when only one is
 * offered. showPersonaChoice drops personas whose login_requirement is -1 while the account data
 * hides display actions. It then does nothing if none remain, selects the single remaining one, or
 * opens this page for two or more. Selecting stores the persona in settings and opens sign-up when
 * login_requirement is 1. This page closes itself when a persona change leaves setup complete.
 */
package com.jalladex.view.welcome;

import app.action.MainController;

import android.view.View;
import android.widget.ListView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.controller.service.session.listeners.SessionManagerListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.registration.SignUpSubPage;
import com.jalladex.view.settings.pages.SchoolPersonaAdapter;
import com.jalladex.view.subpage.SubPage;

import java.util.ArrayList;
import java.util.List;

class PersonaSelectionSubPage extends SubPage {
	
	/**
	 * Personas actually listed after filtering; the adapter is built over this same list.
	 */
	@NonNull
	private final List<SchoolPersona> personas = new ArrayList<>();
	
	private OLLButton nextButton;
	private SchoolPersonaAdapter personaAdapter;
	
	/**
	 * Private, so only showPersonaChoice creates the page, and only with two or more personas. The
	 * filter is applied again against the account data as read at construction.
	 */
	private PersonaSelectionSubPage(@NonNull MainViewManager mainView, @NonNull List<SchoolPersona> personas) {
		super(mainView);
		
		boolean displayActionHidden = controller.getModel().getAccountData().isActionDisplayHidden();
		
		for (SchoolPersona persona: personas) {
			if (persona.login_requirement == -1 && displayActionHidden) {
				continue;
			}
			this.personas.add(persona);
		}
	}
	
	/**
	 * The adapter's selection changes call refreshUI, which enables or disables the next button
	 * from the adapter's current selection.
	 */
	@NonNull
	private SchoolPersonaAdapter createPersonaAdapter() {
		return new SchoolPersonaAdapter(controller, mainView, personas) {
			@Override
			protected void onSelectionChanged() {
				refreshUI();
			}
		};
	}
	
	/**
	 * Shared by the single-persona shortcut and the next button. For any login_requirement other
	 * than 1 nothing more happens here; closing relies on the settings listeners reacting to the
	 * stored persona.
	 */
	private static void selectPersona(@NonNull MainController controller, @NonNull SchoolPersona persona) {
		controller.getSettings().setSelectedSchoolPersona(persona);
		if (persona.login_requirement == 1) {
			SignUpSubPage.show(controller.getMainView());
		}
	}
	
	static void showPersonaChoice(@NonNull MainController controller, @NonNull List<SchoolPersona> personas) {
		List<SchoolPersona> personasToShow = new ArrayList<>();
		
		boolean displayActionHidden = controller.getModel().getAccountData().isActionDisplayHidden();
		
		for (SchoolPersona persona: personas) {
			if (persona.login_requirement == -1 && displayActionHidden) {
				continue;
			}
			personasToShow.add(persona);
		}
		
		// An empty filtered list opens nothing and stores nothing, so the caller stays on its
		// current page.
		if (personasToShow.isEmpty()) {
			return;
		}
		
		MainViewManager mainView = controller.getMainView();
		// Example: three personas with one hidden leaves two, so the page opens; two personas with
		// one hidden leaves one, which is selected without showing a list.
		if (personasToShow.size() > 1) {
			mainView.showPage(new PersonaSelectionSubPage(mainView, personasToShow));
		} else {
			selectPersona(controller, personasToShow.get(0));
		}
	}
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.WELCOME_SCHOOL_PERSONA_SELECTION;
	}
	
	@Override
	public int getInAnimation() {
		return ANIMATION_BOTH_PAGES_SLIDE_LEFT;
	}
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_welcome_school_persona_selection;
	}
	
	@Override
	public int getOutAnimation() {
		if (controller.getSettings().isSetupComplete()) {
			return ANIMATION_TOP_PAGE_FADE;
		}
		return ANIMATION_BOTH_PAGES_SLIDE_RIGHT;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.get_started;
	}
	
	@Override
	protected void initComponents(View containerView) {
		// A null divider with zero height removes the row separators.
		ListView listView = containerView.findViewById(R.id.subpage_welcome_school_persona_selection_listview);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		
		nextButton = containerView.findViewById(R.id.subpage_welcome_school_persona_selection_next_button);
		nextButton.setOnClickListener(new ActionClickListener(OLLAAppAction.WELCOME_SCHOOL_PERSONA_VALIDATION) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// With no selection the click does nothing; refreshUIRun normally keeps the button
				// disabled in that state.
				SchoolPersona persona = personaAdapter.getSelectedPersona();
				if (persona == null) {
					return;
				}
				PersonaSelectionSubPage.selectPersona(controller, persona);
				// The analytics event carries the chosen persona's id.
				callback.completeWithEvent(OLLAAppAction.WELCOME_SCHOOL_PERSONA_VALIDATION, null, persona.id);
			}
		});
		
		listView.setAdapter(personaAdapter = createPersonaAdapter());
		
		addSettingsListener(new OLLSettingsAdapter() {
			@Override
			public void selectedSchoolPersonaChanged() {
				if (controller.getSettings().isSetupComplete()) {
					closeSubPage();
				}
			}
		});
		
		addSessionManagerListener(new SessionManagerListener() {
			@Override
			public void onSessionStateChanged() {
				refreshUI();
			}
		});
		
		// Must run after nextButton and personaAdapter are set, because refreshUIRun dereferences
		// both.
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		// Session state 2 closes the page at once without animation and skips the button update.
		if (controller.getSessionManager().getSessionState() == 2) {
			closeSubPageWithoutAnimation();
			return;
		}
		
		SchoolPersona selectedPersona = personaAdapter.getSelectedPersona();
		nextButton.setEnabled(selectedPersona != null);
		
		personaAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void viewAdded() {
		super.viewAdded();
		
		// If filtering left no personas, the page closes as soon as it is shown.
		if (personas.isEmpty()) {
			closeSubPage();
		}
	}
}
