/*
 * Sets up the shared form-responses page to show all of the user's responses. It returns the title
 * and picker label strings and the analytics context, and requests option 1 with no argument id.
 */
package com.jalladex.view.form;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.jalladex.view.MainViewManager;

public class AllFormResponsesPage extends AbstractFormResponsesPage {
    
    public AllFormResponsesPage(final @NonNull MainViewManager host) { super(host); }
    
    @Override
    public @NonNull OLLAAppContext getAnalyticsCurrentContext() { return OLLAAppContext.MY_FORM_RESPONSES; }
    
    @Override protected @StringRes int     getPageTitleResId()                   { return R.string.my_form_responses; }
    @Override protected @StringRes int     getFormPickerTitleResId()             { return R.string.all_responses;     }
    @Override protected @Nullable Integer getRequestOptionId()                   { return 1;                          }
    @Override protected @Nullable Integer getRequestArgId()                      { return null;                       }
    
}
