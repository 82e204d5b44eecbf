/*
 * Shows rich text by building a view for each block of the text and adding it directly into a
 * UIBlocksContainer rather than a recycler view. Each bindText call empties the container and
 * rebuilds every block through UIBlockRecycler, using the activity of the context's
 * MainController.
 */
package com.jalladex.view.uicomponents.richtext;

import app.action.MainController;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBlockRecycler;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

class RichTextUIBlockView extends BaseRichTextView {

    @NonNull
    private final UIBlocksContainer container;
    @NonNull
    private final UIBlockRecycler blockRecycler = new UIBlockRecycler();

    RichTextUIBlockView(@NonNull Context context, @NonNull FrameLayout parent) {
        super(context, parent);
        container = (UIBlocksContainer)parent.findViewById(R.id.component_rich_text_view_with_container_container);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_rich_text_view_with_container;
    }

    @Override
    @UiThread
    protected void bindText(@Nullable ReadyRichText readyRichText) {
        // Clearing comes before the controller check, so old blocks are removed even when no new
        // ones can be built, leaving the container empty.
        container.clearContent();

        MainController mainController = MainController.fromContext(context);
        if (mainController == null) {
            return;
        }

        for (AbstractUIBParams blockParams : createBlockParams(readyRichText)) {
            AbstractUIB block = blockRecycler.createUIBlock(mainController.getActivity(), blockParams);
            container.addUIBlockItem(mainController.getActivity(), block);
        }
    }
}
