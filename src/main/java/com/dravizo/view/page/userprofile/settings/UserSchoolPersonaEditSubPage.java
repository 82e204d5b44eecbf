/*
 * Shows the selectable school personas as radio rows and saves the chosen one to the web service
 * when the update button is pressed. The constructor drops personas whose login_requirement is -1
 * and records the initial persona's id, or -1 when there is none. A row click stores that persona
 * as the current selection and enables the button only if its id differs from the initial id. It
 * then calls refreshUI, so refreshUIRun rebuilds every row with the new radio state. The update
 * button sends the selected id through performPersonaIdSelect and closes the page on a non-null
 * User; on null it hides the wait view and leaves the page open.
 */
package com.dravizo.view.page.userprofile.settings;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBlockListItemWithRoundImageAndRadio;

import java.util.ArrayList;
import java.util.List;

public class UserSchoolPersonaEditSubPage extends AbstractSubPage {

	private OLLUIBlockArrayAdapter listAdapter;
	private View updateButton;

	/**
	 * Persona whose row is drawn checked. It starts as the constructor's initial persona and is
	 * replaced on each row click; null means no row is checked.
	 */
	@Nullable
	private SchoolPersona currentlySelectedSchoolPersona;
	/**
	 * Set once at construction, with -1 standing for no initial persona. Row clicks compare
	 * against it, so clicking the initial persona again disables the update button.
	 */
	private final int initiallySelectedSchoolPersonaId;
	@NonNull
	private final List<SchoolPersona> schoolPersonasList;

	public UserSchoolPersonaEditSubPage(MainView mainView, @Nullable SchoolPersona initiallySelectedSchoolPersona, @NonNull List<SchoolPersona> schoolPersonasList) {
		super(mainView);

		this.currentlySelectedSchoolPersona = initiallySelectedSchoolPersona;
		this.initiallySelectedSchoolPersonaId = (initiallySelectedSchoolPersona == null) ? -1 : initiallySelectedSchoolPersona.id;
		this.schoolPersonasList = new ArrayList<SchoolPersona>();
		// Builds a new list rather than keeping the caller's, and skips personas with
		// login_requirement -1. The initial persona stays the current selection even if it is
		// skipped here; in that case no row shows checked.
		for (SchoolPersona schoolPersona : schoolPersonasList) {
			if (schoolPersona.login_requirement == -1) {
				continue;
			}

			this.schoolPersonasList.add(schoolPersona);
		}
	}

	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_PERSONA_USER_EDIT;
	}

	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_school_persona_selection_d;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.my_experience;
	}

	@Override
	protected void initComponents(View mainView) {
		// start hidden
		this.setWaitViewVisible(false);

		ListView listView = mainView.findViewById(R.id.subpage_user_school_persona_selection_main_listview);
		this.updateButton = mainView.findViewById(R.id.subpage_user_school_persona_selection_update_button);

		this.listAdapter = new OLLUIBlockArrayAdapter(this.controller.getMainActivity(), UIBlockListItemWithRoundImageAndRadio.Params.class);

		listView.setAdapter(this.listAdapter);

		// Stays disabled until a row whose id differs from the initial id is clicked.
		this.updateButton.setEnabled(false);

		this.updateButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.USER_SCHOOL_PERSONA_EDIT_UPDATE) {

			@Override
			public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
				// Reads the selection once at click time, so the id sent below does not change if
				// another row is clicked while the request runs.
				SchoolPersona currentSchoolPersona = currentlySelectedSchoolPersona;
				if (currentSchoolPersona == null) {
					// shouldn't happen
					return;
				}

				setWaitViewVisible(true);

				// A non-null User means the change was accepted and the page closes. A null result
				// hides the wait view so the user can try again.
				performPersonaIdSelect(currentSchoolPersona.id, new Callback<User>() {

					@Override
					public void result(@Nullable User result) {
						if (result == null) {
							setWaitViewVisible(false);
						}
						else {
							closeSubPage();
						}
					}
				});

				// Reported as soon as the request is started, before its result arrives.
				ollaUIActionListenerCallback.onUIActionCompleted();
			}
		});

		this.refreshUI();
	}

	/**
	 * Passes the User delivered by the PutRequestCallBack, possibly null, straight to callback;
	 * the update button's handler treats null as failure.
	 */
	void performPersonaIdSelect(int personaId, @NonNull final Callback<User> callback) {
		this.controller.getWebserviceAPISubController().putCurrentUserSchoolPersonaId(personaId, new PutRequestCallBack<User>() {

			@Override
			protected void requestResult(@Nullable User result) {
				callback.result(result);
			}

		});
	}

	@Override
	protected void refreshUIRun() {

		// Rows are rebuilt from scratch on each refresh: clear, add one Params per kept persona,
		// then notify once at the end.
		this.listAdapter.clear();

		// Example: with kept ids 3 and 5 and persona 5 selected, only the second row gets
		// setSelected(true); with no selection, -1 is compared.
		int currentlySelectedSchoolPersonaId = (this.currentlySelectedSchoolPersona == null) ? -1 : this.currentlySelectedSchoolPersona.id;
		for (final SchoolPersona schoolPersona : this.schoolPersonasList) {
			boolean selected = currentlySelectedSchoolPersonaId == schoolPersona.id;
			UIBlockListItemWithRoundImageAndRadio.Params param = new UIBlockListItemWithRoundImageAndRadio.Params(this.controller.getMainActivity());
			param.setSelected(selected).setTitleText(schoolPersona.name).setOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {

				@Override
				public void onClickImpl(View view, OLLAUIActionListenerCallback ollaUIActionListenerCallback) {
					currentlySelectedSchoolPersona = schoolPersona;
					// Example: initial id 3; clicking the row with id 5 enables the button, and
					// clicking the row with id 3 disables it again.
					updateButton.setEnabled(schoolPersona.id != initiallySelectedSchoolPersonaId);

					ollaUIActionListenerCallback.onUIActionCompleted();

					// Update the selection
					refreshUI();
				}
			});
			this.listAdapter.add(param);

		}
		this.listAdapter.notifyDataSetChanged();
	}

}
