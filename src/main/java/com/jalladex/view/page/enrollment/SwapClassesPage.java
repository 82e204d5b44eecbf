/*
 * Lists the student's current enrollments from sharedState as radio-button rows and tracks the one
 * class picked. It offers two actions: a search and a shopping-cart class list. Each action
 * ignores taps while loading or before a pick; otherwise it stores the pick in
 * sharedState.selectedSwapFromClass and opens the next page. The selection reaches the next page
 * through sharedState rather than the intent. Each time the page is displayed, the from and to
 * swap selections in sharedState are cleared.
 */
package com.jalladex.view.page.enrollment;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.listview.OLLAListView;
import com.jalladex.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.middlewareapi.resource.EnrollmentClass;
import com.dravizo.studentlifemobileapi.resource.subresource.DynamicFields;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.uicomponents.UIBListAdapter;
import com.jalladex.view.uicomponents.uiblock.UIBEnrollmentClassListItem;

import java.util.List;

class SwapClassesPage extends EnrollmentSubPage {

    /**
     * One params item per enrollment is added in setupViews; the radio listeners call
     * notifyDataSetChanged on it to redraw the rows after a pick.
     */
    private UIBListAdapter adapter;

    /**
     * The enrollment whose radio was tapped last; null until the first tap. viewDisplayed clears
     * only the sharedState selections, so this value survives a redisplay of the page.
     */
    private EnrollmentClass selectedClass;

    /**
     * Kept as fields because viewDisplayed resets their visibility each time the page is shown.
     */
    private TextView headerText;
    private LinearLayout emptySection;

    SwapClassesPage(MainViewManager mainViewManager, PageArgs pageArgs) {
        super(mainViewManager,pageArgs);
    }

    @NonNull
    @Override
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.ENROLLMENT_SWAP_CLASSES;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.subpage_enrollment_swap_classes;
    }

    @Override
    protected void setupViews(View rootView) {
        super.setupViews(rootView);

        // Uses the title passed in the intent and falls back to the localized enrollment title
        // when the extra is absent.
        String title = getIntent().getStringExtra("com.readyeducation.banner_title");
        setHeader(title == null ? getLocalizedString(R.string.enrollment_title) : title, new ActionClickListener(OLLAAppAction.BACK_CLOSE_BUTTON) {@Override public void onClickImpl(View view, @NonNull ClickCallback vanishCallback) {
            closeSubPage();
            vanishCallback.complete();
        }});

        findViewById(R.id.empty_search).setVisibility(View.GONE);

        // The header TextView is looked up inside the search title container, not from the page
        // root.
        View textView = findViewById(R.id.search_title_id);
        headerText = textView.findViewById(R.id.detail_header_text_id);
        headerText.setText(getLocalizedString(R.string.swap_top_msg));
        headerText.setVisibility(View.VISIBLE);

        adapter = new UIBListAdapter(controller.getMainActivity(), UIBEnrollmentClassListItem.Params.class);

        OLLAListView enrollmentListView = (OLLAListView) findViewById(R.id.enrollment_swap_list);
        // A null divider with zero height removes the separator lines between rows.
        enrollmentListView.setDivider(null);
        enrollmentListView.setDividerHeight(0);

        enrollmentListView.setAdapter(adapter);

        findViewById(R.id.search_action_container_id).setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {@Override public void onClickImpl(View view, @NonNull ClickCallback vanishCallback) {
            // With no class picked or a request in progress, the tap does nothing and the page
            // does not change.
            if (progress.isLoading() || selectedClass == null) return;

            sharedState.selectedSwapFromClass = selectedClass;

            Intent intent = new Intent();
            intent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.enrollment_search_title));
            // The "SW" mode extra goes to EnrollmentSearchPage; the shopping-cart action below
            // passes "SWSC" to EnrollmentClassListPage instead.
            intent.putExtra("com.readyeducation.class.enroll", "SW");

            openPage(new EnrollmentSearchPage(controller.getMainViewManager(), new PageArgs(intent)));

            vanishCallback.complete();
        }});

        findViewById(R.id.classes_shoppingcart_container_id).setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {@Override public void onClickImpl(View view, @NonNull ClickCallback vanishCallback) {
            if (progress.isLoading() || selectedClass == null) return;

            sharedState.selectedSwapFromClass = selectedClass;

            Intent intent = new Intent();
            intent.putExtra("com.readyeducation.class.enroll", "SWSC");
            intent.putExtra("com.readyeducation.banner_title", getLocalizedString(R.string.shopping_car_enrollment_title));

            openPage(new EnrollmentClassListPage(controller.getMainViewManager(), new PageArgs(intent)));

            vanishCallback.complete();
        }});

        emptySection = (LinearLayout) findViewById(R.id.enrollment_empty_section_details_id);
        emptySection.setVisibility(View.GONE);

        // Splits the row evenly between the shopping-cart and search containers.
        applyContainerWeights();

        List<EnrollmentClass> enrollmentList = sharedState.getEnrollments();
        final MainActivity mainActivity = controller.getMainActivity();
        // Every row gets the same dynamic field list, which is null when no config data is loaded.
        List<DynamicFields> dynamicFields = sharedState.configData == null ? null : sharedState.configData.DefaultList;

        // Builds one row per enrollment; an empty list leaves the adapter empty.
        for (EnrollmentClass enrollment : enrollmentList) {
            adapter.add(new UIBEnrollmentClassListItem.Params(mainActivity)
                    .setEnrollment(enrollment)
                    .setDynamicFields(dynamicFields)
                    .setRadioButtonVisible(true)
                    .setRadioButtonOnClickAction(new ActionClickListener(OLLAAppAction.SELECT_CLASS) {@Override public void onClickImpl(View view, @NonNull ClickCallback vanishCallback) {
                        // The previous row is found and unchecked by its class number before the
                        // new pick replaces it, so only one radio stays checked.
                        if (selectedClass != null)
                            clearSelectionByClassNo(enrollmentListView, selectedClass.classNo);

                        // Each listener captures its own loop enrollment, so a tap selects the row
                        // that was tapped.
                        selectedClass = enrollment;
                        adapter.notifyDataSetChanged();

                        // The navigator appears on the first pick; the null check covers layouts
                        // that lack this view.
                        View navigator = findViewById(R.id.swap_classes_navigator_id);
                        if (navigator != null) navigator.setVisibility(View.VISIBLE);

                        vanishCallback.complete();
                    }}));
        }
        // A single notify after all rows are added, rather than one per add.
        adapter.notifyDataSetChanged();
    }

    @Override
    public void viewDisplayed(boolean isFirstCallToViewDisplayedSinceViewHasBeenCreated) {
        super.viewDisplayed(isFirstCallToViewDisplayedSinceViewHasBeenCreated);

        // Clearing both swap selections means that returning to this page starts a new swap; each
        // action sets the from class again before it opens the next page.
        sharedState.selectedSwapFromClass = null;
        sharedState.selectedSwapToClass = null;
        emptySection.setVisibility(View.GONE);
        headerText.setVisibility(View.VISIBLE);
    }


    private void applyContainerWeights(){
        // Width 0 with weight 0.5 gives each container exactly half of the parent's width.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, .5f);

        findViewById(R.id.classes_shoppingcart_container_id).setLayoutParams(params);
        findViewById(R.id.search_action_container_id).setLayoutParams(params);
    }
}
