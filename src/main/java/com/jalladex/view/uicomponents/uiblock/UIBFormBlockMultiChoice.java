/*
 * Renders a form block's content list as selectable buttons and answers with the set of chosen
 * item ids. applyFormBlockImpl rebuilds the buttons and stores each one with its Params by item
 * id; the click listener edits currentlySelectedItemIds and then calls markItemSelected, which
 * reapplies the stored Params with the new selected flag. The id set survives a rebuild, so
 * reapplying a form block keeps earlier choices checked.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;

import android.content.Context;
import android.view.Gravity;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.jalladex.studentlifemobileapi.resource.FormBlock;
import com.jalladex.studentlifemobileapi.resource.FormBlockResponse;
import com.dravizo.studentlifemobileapi.resource.subresource.FormBlockContent;
import com.jalladex.utils.ResultCallback;
import com.dravizo.utils.tuple.Tuple2;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UIBFormBlockMultiChoice extends AbstractUIBFormBlock<UIBFormBlockMultiChoice.Params> {

    public final static class Params extends AbstractUIBFormBlock.Params<UIBFormBlockMultiChoice> {
        public Params(@NonNull Context c) {
            super(c);
        }
    }

    private UIBlocksContainer mainContainer;

    private boolean isSingleSelection;  //single selection is enforced manually in the click listener
    /**
     * Ids of the checked items; kept across calls to applyFormBlockImpl and passed into the
     * response.
     */
    @NonNull
    private final Set<Integer> currentlySelectedItemIds;
    /**
     * Item id to the button and the Params it was built from, so a selection change can update
     * those Params and reapply them instead of rebuilding the button.
     */
    private final Map<Integer, Tuple2<UIBSelectableButton, UIBSelectableButton.Params>> itemIdToSelectableButton;

    public UIBFormBlockMultiChoice(@NonNull Context context) {
        super(context);
        currentlySelectedItemIds = new HashSet<>();
        itemIdToSelectableButton = new HashMap<>();
    }

    @Override
    protected int getSubLayoutResId() {
        return R.layout.ui_block_form_block_multi_choice;
    }

    @Override
    protected void initSubView(View layout) {
        mainContainer = (UIBlocksContainer) layout.findViewById(R.id.ui_block_form_block_multi_choice_main_container);
    }

    @Override
    protected void applyFormBlockImpl(@NonNull final MainController mainController, @NonNull final FormBlock formBlock) {
        // block_type 1 gives radio-button single choice; every other value gives checkboxes with
        // any number of choices.
        isSingleSelection = formBlock.block_type == 1;

        // Only the container is cleared; itemIdToSelectableButton keeps old entries, and entries
        // for ids that appear again are overwritten by the put below.
        mainContainer.clearContent();
        boolean first = true;
        for (final FormBlockContent fbc : formBlock.form_block_content_list) {
            if (first) {
                first = false;
            }
            else {
                //display a separator between items
                mainContainer.addUIBlockItem(mainController.getActivity(), new UIBListEmptySection.Params(mainController.getActivity()).setSectionHeightDip(12));
            }

            UIBSelectableButton.Params blockParams = (UIBSelectableButton.Params) new UIBSelectableButton.Params(mainController.getActivity())
                    .setText(fbc.text)
                    .setSelected(currentlySelectedItemIds.contains(fbc.id))
                    .setSelectableButtonStyle(isSingleSelection ? UIBSelectableButton.UIBSelectableButtonStyle.RADIOBUTTON : UIBSelectableButton.UIBSelectableButtonStyle.CHECKBOX)
                    .setTextGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT)
                    .setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                        @Override
                        public void onClickImpl(View v, @NonNull ClickCallback clickCallback) {
                            // Single mode example: with {3} selected, clicking item 7 unmarks 3,
                            // leaves the set as {7} and marks 7; clicking 7 again changes nothing,
                            // so the last choice cannot be cleared by clicking it.
                            if (isSingleSelection) {
                                if (!currentlySelectedItemIds.contains(fbc.id)) {
                                    markItemsUnSelected(currentlySelectedItemIds);
                                    currentlySelectedItemIds.clear();

                                    currentlySelectedItemIds.add(fbc.id);
                                    markItemSelected(fbc.id, true);
                                }
                            }
                            else {
                                // Multiple mode toggles: clicking a checked item removes it,
                                // clicking an unchecked one adds it.
                                if (currentlySelectedItemIds.contains(fbc.id)) {
                                    currentlySelectedItemIds.remove(fbc.id);
                                    markItemSelected(fbc.id, false);
                                }
                                else {
                                    currentlySelectedItemIds.add(fbc.id);
                                    markItemSelected(fbc.id, true);
                                }
                            }

                            // Reports true when nothing is selected, after every click in either
                            // mode.
                            fireUserInputState(currentlySelectedItemIds.isEmpty());
                            clickCallback.completeWithId(fbc.id);
                        }
                    });

            UIBSelectableButton uiBlock = mainContainer.addUIBlockItem(mainController.getActivity(), blockParams);

            itemIdToSelectableButton.put(fbc.id, new Tuple2<>(uiBlock, blockParams));
        }
    }

    private void markItemSelected(int itemId, boolean value) {
        Tuple2<UIBSelectableButton, UIBSelectableButton.Params> c = itemIdToSelectableButton.get(itemId);
        // Ids with no stored button are ignored.
        if (c == null) {
            return;
        }

        // The flag is written into the stored Params, so those Params always hold the button's
        // last applied state.
        c.get1().applyParams(c.get2().setSelected(value));
    }

    private void markItemsUnSelected(@NonNull Set<Integer> itemIdList) {
        // Reads the set without modifying it; the single-selection click clears the set only after
        // this loop finishes.
        for (Integer itemId : itemIdList) {
            markItemSelected(itemId, false);
        }
    }

    @Override
    void getValidatedUserFormBlockResponseData(@NonNull FormBlock formBlock, @NonNull ResultCallback<FormBlockResponse> _userFormBlockResponseDataCallback) {
        final MainController mainController = MainController.fromContext(context);
        if (mainController == null) {
            _userFormBlockResponseDataCallback.result(null);
            return;
        }

        // No minimum count is checked: an empty set still produces a response.
        _userFormBlockResponseDataCallback.result(new FormBlockResponse(formBlock.id, currentlySelectedItemIds));
    }
}
