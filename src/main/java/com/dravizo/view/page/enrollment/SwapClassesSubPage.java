/*
 * Lets the user choose one currently enrolled class to swap out, then continue to either class
 * search or the shopping cart to choose the replacement. initComponentsImpl builds one
 * radio-button row per enrollment from enrollmentData, and a row tap records the class in
 * mClassSelected. onClick copies that choice into the shared enrollmentData.selectedSwapFromClass
 * before opening the next page with a swap mode extra. viewDisplayed clears both swap fields in
 * enrollmentData each time this page is shown.
 */
package com.dravizo.view.page.enrollment;

import android.content.Intent;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.OLLUIBlockArrayAdapter;
import com.dravizo.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.List;

class SwapClassesSubPage extends AbstractEnrollmentSubPage implements View.OnClickListener {
    private OLLUIBlockArrayAdapter mClassesListAdapter;
    private EnrollmentClass mClassSelected;
    private LinearLayout courseDetailEmptyLayout;
    private TextView mDetailHeaderText;

    SwapClassesSubPage(MainView mainView, EnrollmentSubPageParams params) {
        super(mainView, params);
    }

    private void updateActiveViews() {
        // Width 0 with weight 0.5 splits the row equally between the search and shopping-cart
        // actions.
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 0.5f);
        this.findViewById(R.id.classes_shoppingcart_container_id).setLayoutParams(mParams);
        this.findViewById(R.id.search_action_container_id).setLayoutParams(mParams);
    }

    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ENROLLMENT_SWAP_CLASSES;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_enrollment_swap_classes;
    }

    @Override
    protected void initComponentsImpl(View v) {
        super.initComponentsImpl(v);

        String messageAlert = this.getIntent().getStringExtra("com.readyeducation.banner_title");

        // Falls back to the generic enrollment title when the caller passes no banner title.
        this.doStandardHeader(
            messageAlert == null ? this.getString(R.string.enrollment_title) : messageAlert,
            this
        );

        View cSwap = findViewById(R.id.empty_search);
        cSwap.setVisibility(View.GONE);

        View searchContainer = findViewById(R.id.search_title_id);
        mDetailHeaderText = (TextView) searchContainer.findViewById(R.id.detail_header_text_id);
        mDetailHeaderText.setText(this.getString(R.string.swap_top_msg));
        mDetailHeaderText.setVisibility(View.VISIBLE);

        this.mClassesListAdapter = new OLLUIBlockArrayAdapter(
            this.controller.getMainActivity(),
            UIBEnrollmentClassListItem.Params.class
        );

        final OLLAListView listView = (OLLAListView) this.findViewById(R.id.enrollment_swap_list);
        listView.setDivider(null);
        listView.setDividerHeight(0);
        listView.setAdapter(this.mClassesListAdapter);
        this.findViewById(R.id.search_action_container_id).setOnClickListener(this);
        this.findViewById(R.id.classes_shoppingcart_container_id).setOnClickListener(this);
        courseDetailEmptyLayout = (LinearLayout) this.findViewById(R.id.enrollment_empty_section_details_id);
        courseDetailEmptyLayout.setVisibility(View.GONE);
        this.updateActiveViews();

        List<EnrollmentClass> courses = this.enrollmentData.getEnrollments();

        MainActivity mainActivity = this.controller.getMainActivity();
        // Rows get null dynamic fields when enrollmentData has no config data.
        List<DynamicFields> dfSorted = (this.enrollmentData.configData != null)? this.enrollmentData.configData.DefaultList : null;
        // Each click listener captures its own final enrollment, so a tap selects the class of the
        // row that was tapped.
        for (final EnrollmentClass enrollment : courses) {
            UIBEnrollmentClassListItem.Params params = new UIBEnrollmentClassListItem.Params(mainActivity)
                    .setEnrollment(enrollment)
                    .setDynamicFields(dfSorted)
                    .setRadioButtonVisible(true)
                    .setRadioButtonOnClickAction(new OLLAOnClickListener(OLLAAppAction.ROW_SELECTION) {
                        @Override
                        public void onClickImpl(View rowContent, OLLAUIActionListenerCallback callback) {
                            // On the first tap there is nothing to unselect. Afterwards the
                            // previously chosen class number is passed to unselect, so only one
                            // radio stays on.
                            if (mClassSelected != null) {
                                unselect(listView, mClassSelected.classNo);
                            }
                            mClassSelected = enrollment;
                            mClassesListAdapter.notifyDataSetChanged();

                            // The navigator may be absent from the layout, hence the null check.
                            // Once a class is chosen it stays visible.
                            View navigator = findViewById(R.id.swap_classes_navigator_id);
                            if (navigator != null) {
                                navigator.setVisibility(View.VISIBLE);
                            }
                        }
                    });
            this.mClassesListAdapter.add(params);
        }

        // A single refresh after all rows are added avoids redrawing once per row.
        this.mClassesListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.action_header_navigation_id) {
            this.closeSubPage();

        } else if (id == R.id.search_action_container_id) {
            // Taps are ignored while an enrollment dialog is in progress or before any class is
            // chosen, so selectedSwapFromClass is never set to null here.
            if (this.enrollmentDialogs.isInProgress() || this.mClassSelected == null) {
                return;
            }

            // Must be set before openPage because the search page reads the swap source from the
            // shared enrollmentData, not from the intent. "SW" marks the search as a swap.
            this.enrollmentData.selectedSwapFromClass = this.mClassSelected;
            Intent intent = new Intent();
            intent.putExtra("com.readyeducation.banner_title", this.getString(R.string.enrollment_search_title));
            intent.putExtra("com.readyeducation.class.enroll", "SW");
            this.openPage(new EnrollmentSearchSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));

        } else if (id == R.id.classes_shoppingcart_container_id) {
            if (this.enrollmentDialogs.isInProgress() || this.mClassSelected == null) {
                return;
            }

            // Same ordering as the search branch. "SWSC" tells ClassesSubPage to act as a swap
            // from the shopping cart.
            this.enrollmentData.selectedSwapFromClass = this.mClassSelected;
            Intent intent = new Intent();
            intent.putExtra("com.readyeducation.class.enroll", "SWSC");
            intent.putExtra("com.readyeducation.banner_title", this.getString(R.string.shopping_car_enrollment_title));
            this.openPage(new ClassesSubPage(this.controller.getMainView(), new EnrollmentSubPageParams(intent)));
        }
    }

    @Override
    public void viewDisplayed() {
        super.viewDisplayed();
        // Any earlier swap choice is cleared each time this page is shown. mClassSelected is kept,
        // so the next action tap copies it in again.
        this.enrollmentData.selectedSwapFromClass = null;
        this.enrollmentData.selectedSwapToClass = null;
        courseDetailEmptyLayout.setVisibility(View.GONE);
        mDetailHeaderText.setVisibility(View.VISIBLE);
    }
}
