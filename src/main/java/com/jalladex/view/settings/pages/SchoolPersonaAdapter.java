/*
 * Shows each school persona as a button row and remembers which one the user tapped. Every bind
 * builds or reuses the row's view holder from the persona's selected flag and name, then wires the
 * button again. A tap stores that persona, asks the list to redraw so each row re-checks its
 * selected state, and then tells the subclass through onSelectionChanged.
 */
package com.jalladex.view.settings.pages;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.action.MainController;
import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.legacyvh.SchoolPersonaSelectionButtonViewHolder;

import java.util.List;

/**
 * Lists school personas as full-width buttons and keeps at most one selected (none at first).
 */
public abstract class SchoolPersonaAdapter extends OLLArrayAdapter<SchoolPersona> {
	
	/**
	 * Needed only to build the row view holders in ollGetView.
	 */
	@NonNull private final MainViewManager mainView;
	/**
	 * Stays null until the first tap. Later taps replace it rather than toggle it, so tapping the
	 * selected persona again leaves it selected.
	 */
	@Nullable private SchoolPersona selectedPersona;
	
	/**
	 * The simple_list_item_1 layout is only handed to the base adapter; the actual rows come from
	 * the persona view holder in ollGetView.
	 */
	public SchoolPersonaAdapter(@NonNull MainController controller, @NonNull MainViewManager mainView, @NonNull List<SchoolPersona> personas) {
		super(controller.getActivity(), android.R.layout.simple_list_item_1, personas);
		this.mainView = mainView;
	}
	
	/** Told after the selection changed and the list redrew. */
	protected abstract void onSelectionChanged();
	
	@Nullable
	public SchoolPersona getSelectedPersona() { return selectedPersona; }
	
	@Override
	public View ollGetView(int position, View convertView, ViewGroup parent) {
		final SchoolPersona persona = getItem(position);
		// Matched by id, so an equal persona held as another object still shows selected.
		boolean selected = selectedPersona != null && persona.id == selectedPersona.id;
		// convertView lets a scrolled-away row be reused; the Tuple2 carries the selected flag
		// first, then the name the button shows.
		View row = AbstractViewHolder.getViewHolderRootView(SchoolPersonaSelectionButtonViewHolder.class, mainView, parent, convertView, new Tuple2<>(selected, persona.name));
		((SchoolPersonaSelectionButtonViewHolder) row.getTag()).rowButton.setOnClickListener(new ActionClickListener(OLLAAppAction.ONBOARDING_SCHOOL_PERSONA_SELECTION) {
			// A new listener is set on every bind, because a recycled button would otherwise still
			// hold the persona of the row it showed before.
			@Override
			public void onClickImpl(View v, @NonNull ClickCallback callback) {
				selectedPersona = persona;
				// Redraws every row, so the old selection loses its mark and the new one gains it
				// before the subclass is told.
				notifyDataSetChanged();
				onSelectionChanged();
				// Completes the click with the chosen persona's id.
				callback.completeWithId(persona.id);
			}
		});
		return row;
	}
	
	/** Rows are not clickable, only their buttons. */
	@Override
	protected boolean ollIsEnabled(int position) { return false; }
}
