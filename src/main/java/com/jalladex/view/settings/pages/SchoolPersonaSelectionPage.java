/*
 * Shows a radio list of the school personas that may be used to log in, lets the user pick one,
 * and submits the pick through submitPersona when the done button is pressed. The constructor
 * filters the given list and records the id of the starting persona. Row clicks store the chosen
 * persona and call refreshUI, and refreshUIRun rebuilds every row from the filtered list, marking
 * only the row whose id matches. The done button stays disabled until a persona other than the
 * starting one is picked. submitPersona can be overridden, so a subclass can send the pick
 * elsewhere and still close the page on success.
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
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.jalladex.utils.ResultCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBRowItemRadio;

import java.util.List;

public class SchoolPersonaSelectionPage extends SubPage {
	
	private UIBlockAdapter       personaAdapter;
	private View                 doneButton;
	
	@NonNull
	private final List<SchoolPersona> personas;
	/**
	 * Holds -1 when no initial persona was given, so in that case any pick whose id is not -1
	 * enables the done button.
	 */
	private final int initialPersonaId;
	@Nullable
	private SchoolPersona selectedPersona;
	
	public SchoolPersonaSelectionPage(MainViewManager mainView, @Nullable SchoolPersona initialPersona, @NonNull List<SchoolPersona> personas) {
		super(mainView);
		this.selectedPersona = initialPersona;
		this.initialPersonaId = initialPersona == null ? -1 : initialPersona.id;
		// Rows are built only from this filtered list, so an initial persona that is not loginable
		// gets no row even though it starts as selectedPersona.
		this.personas = SchoolPersona.filterListWithLoginableOnly(personas);
	}
	
	/**
	 * Default submission updates the current account's persona and forwards the returned user
	 * unchanged. A null result is the failure case: the done handler then only hides the wait
	 * view, while a non-null user closes the page.
	 */
	protected void submitPersona(int personaId, @NonNull ResultCallback<User> callback) {
		controller.getAccountController().updateSchoolPersona(personaId, new PutRequestCallBack<User>() {
			@Override
			protected void requestResult(@Nullable User result) {
				callback.result(result);
			}
		});
	}
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_PERSONA_USER_EDIT;
	}
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_user_school_persona_selection;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.my_experience;
	}
	
	@Override
	protected void initComponents(View view) {
		setWaitViewVisible(false);

		RecyclerView listView = (RERecyclerView) view.findViewById(R.id.subpage_user_school_persona_selection_main_listview);
		doneButton = view.findViewById(R.id.subpage_user_school_persona_selection_done_button);

		personaAdapter = new UIBlockAdapter(controller.getMainActivity(), UIBRowItemRadio.Params.class);
		personaAdapter.setItemIdProvider(new RecyclerAdapter.ItemIdProvider<SchoolPersona>() {
			@Override
			public long getItemId(@NonNull SchoolPersona persona) {
				return persona.id;
			}
		});
		listView.setAdapter(personaAdapter);
		
		
		
		// Starts disabled; only a row click on a persona whose id differs from initialPersonaId
		// turns it on.
		doneButton.setEnabled(false); 
		doneButton.setOnClickListener(new ActionClickListener(OLLAAppAction.USER_SCHOOL_PERSONA_EDIT_DONE_BUTTON) {
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				// Copied into a local so the null check and the id sent both use the persona
				// chosen at the moment of the click.
				SchoolPersona selectedPersona = SchoolPersonaSelectionPage.this.selectedPersona;
				if (selectedPersona == null)
					return;
				setWaitViewVisible(true);
				submitPersona(selectedPersona.id, new ResultCallback<User>() {
					@Override
					public void result(@Nullable User user) {
						if (user == null)
							setWaitViewVisible(false);
						else 
							closeSubPage();
					}
				});
				// The click is completed at once, without waiting for the request; the result
				// callback alone decides between hiding the wait view and closing.
				callback.complete();
			}
		});
		
		refreshUI();
	}
	
	@Override
	protected void refreshUIRun() {
		
		personaAdapter.clear();
		
		// With nothing selected the id is -1, so no row is drawn as selected.
		int selectedPersonaId = selectedPersona == null ?  -1 : selectedPersona.id;
		
		for (final SchoolPersona persona : personas) {
			boolean personaSelectedItem = selectedPersonaId == persona.id; 
			
			UIBRowItemRadio.Params p = new UIBRowItemRadio.Params(controller.getMainActivity());
			p.setSelected(personaSelectedItem)
					.setTitle(persona.name)
					.setAssociatedObject(persona)
					.setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							selectedPersona = persona;
							// Picking the starting persona again disables the button. With initial
							// id 5, clicking 7 enables it and clicking 5 afterwards disables it.
							doneButton.setEnabled(persona.id != initialPersonaId);
							callback.complete();
							// The rebuild runs after the field is set so the radio states redraw
							// with the new choice.
							refreshUI();
						}
					});
			personaAdapter.addItem(p);
		}
		
		personaAdapter.notifyDataSetChanged();
	}
	
}
