/*
 * Binds a term grade summary to a row with two text views, the term GPA and the cumulative GPA,
 * both copied from the item without formatting.
 */
package com.jalladex.view.uicomponents.legacyvh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.androidutils.view.uicomponents.AbstractViewHolder;
import com.dravizo.view.page.students.MyGradesSubPage.TermGradeSummary;
import com.jalladex.view.MainViewManager;

public final class TermGradeSummaryViewHolder extends AbstractREViewHolder<TermGradeSummary> {
	
	private final TextView termGPATextView       = rootView.findViewById(R.id.component_term_grade_summary_row_view_term_gpa_textview);
	private final TextView cumulativeGPATextView = rootView.findViewById(R.id.component_term_grade_summary_row_view_cumulative_gpa_textview);
	
	TermGradeSummaryViewHolder(@NonNull MainViewManager mainViewManager, ViewGroup parent) {
		super(mainViewManager, parent);
	}
	
	/**
	 * Returns the holder from the inherited class-based factory, passing convertView and the
	 * possibly null item through.
	 */
	public static TermGradeSummaryViewHolder getViewHolder(MainViewManager mainViewManager, ViewGroup parent, View convertView, @Nullable TermGradeSummary item) {
		return AbstractViewHolder.getViewHolder(TermGradeSummaryViewHolder.class, mainViewManager, parent, convertView, item);
	}
	
	@Override
	protected int getLayoutResId() {
		return R.layout.component_term_grade_summary_row_view;
	}
	
	@Override
	protected void setViewHolderContent(TermGradeSummary item) {
		// Both values are set on every binding, and item is read without a null check, so a
		// recycled row always shows the current summary's values.
		termGPATextView.setText(item.termGPA);
		cumulativeGPATextView.setText(item.cumulativeGPA);
	}
	
}
