/*
 * Due-dates variant of the assignments page. It keeps every assignment item and supplies its own
 * analytics context, title, empty-state text and new-item type id.
 */
package com.jalladex.view.list.dueDates;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.controller.service.schedule.data.assignments.AssignmentItem;
import com.jalladex.view.MainViewManager;

public class DueDatesListPage extends AllAssignmentsPage {
    
    public DueDatesListPage(MainViewManager mainViewManager) {
        super(mainViewManager);
    }
    
    @Override
    protected boolean isIncluded(@NonNull AssignmentItem item) {
        return true;
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.MY_DUE_DATES;
    }
    
    @Override
    protected int getTitleStringResId() {
        return R.string.due_dates;
    }
    
    @Override
    protected int getEmptyBodyResId() {
        return R.string.due_dates_empty_placeholder_text;
    }
    
    @Override
    protected Integer getNewItemTypeId() {
        return 13;
    }
}
