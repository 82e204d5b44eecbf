/*
 * Fills one grade row for a term with the title, the description, the grade text and a
 * grading-mode line that appears only when the item has a grading mode. The mode is shown through
 * the grading_mode_x string resource, which takes it as a format argument.
 */
package com.jalladex.view.uicomponents.legacyvh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.view.page.students.MyGradesSubPage.TermGradeItem;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;

public final class TermGradeItemViewHolder extends AbstractREViewHolder<TermGradeItem> {
	
	private final TextView titleTextView        = rootView.findViewById(R.id.component_term_grade_item_row_view_title_textview);
	private final TextView descriptionTextView  = rootView.findViewById(R.id.component_term_grade_item_row_view_description_textview);
	private final TextView gradingModeTextView  = rootView.findViewById(R.id.component_term_grade_item_row_view_grading_mode_textview);
	private final TextView gradeTextView        = rootView.findViewById(R.id.component_term_grade_item_row_view_grade_textview);
	
	TermGradeItemViewHolder(@NonNull MainViewManager mainViewManager, ViewGroup parent) {
		super(mainViewManager, parent);
	}
	
	/**
	 * Returns the holder from the inherited class-based factory, which receives the item even when
	 * it is null.
	 */
	public static TermGradeItemViewHolder getViewHolder(MainViewManager mainViewManager, ViewGroup parent, View convertView, @Nullable TermGradeItem item) {
		return AbstractViewHolder.getViewHolder(TermGradeItemViewHolder.class, mainViewManager, parent, convertView, item);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_term_grade_item_row_view;
	}
	
	@Override
	protected void setViewHolderContent(TermGradeItem item) {
		titleTextView.setText(item.title);
		descriptionTextView.setText(item.description);
		
		// The format call always produces the template text, even when gradingMode is null, so the
		// row is hidden based on the grading mode itself rather than the formatted string.
		final String gradingModeDisplayString = mainView.getHost().getActivity().getString(R.string.grading_mode_x, item.gradingMode);
		// Hides the line when gradingMode is null or its String.valueOf form is empty; for
		// example, an empty mode collapses the line, while a non-empty mode shows the formatted
		// string. Visibility is set in both branches, so recycled rows stay consistent.
		if (item.gradingMode == null || Utils.isStringNullOrEmpty(String.valueOf(item.gradingMode))) {
			gradingModeTextView.setVisibility(View.GONE);
		} else {
			gradingModeTextView.setVisibility(View.VISIBLE);
			gradingModeTextView.setText(gradingModeDisplayString);
		}
		
		// The grade text is set as given, with no formatting.
		gradeTextView.setText(item.gradeString);
	}
	
}
