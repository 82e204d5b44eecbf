/*
 * Shows rich text as rows in a recycler view. The constructor finds the recycler view inside the
 * parent and attaches an adapter registered for six row types: text, image, image carousel, card,
 * card carousel and YouTube video. Each bindText call replaces the adapter's contents with the
 * block parameters createBlockParams builds for the text. When the context yields no
 * MainController the adapter is null, so the recycler view gets no adapter and binding does
 * nothing.
 */
package com.jalladex.view.uicomponents.richtext;

import app.action.MainController;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.uicomponents.recyclerview.RERecyclerView;
import com.jalladex.studentlifemobileapi.resource.subresource.ReadyRichText;
import com.jalladex.view.uicomponents.UIBlockAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowCard;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowCardsCarousel;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowImage;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowImagesCarousel;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowText;
import com.jalladex.view.uicomponents.uiblock.UIBRRTRowYoutubeVideo;

class RichTextRecyclerView extends BaseRichTextView {

    /**
     * Null when createAdapter found no MainController, which fillAdapter checks.
     */
    @Nullable
    private final UIBlockAdapter adapter;

    RichTextRecyclerView(@NonNull Context context, @NonNull FrameLayout parent) {
        super(context, parent);
        RERecyclerView recyclerView = (RERecyclerView)parent.findViewById(R.id.component_rich_text_view_with_recyclerview_recyclerview);

        adapter = createAdapter(context);
        recyclerView.setAdapter(adapter);
    }

    @Nullable
    private static UIBlockAdapter createAdapter(@NonNull Context context) {
        MainController mainController = MainController.fromContext(context);
        if (mainController == null) {
            return null;
        }

        UIBlockAdapter adapter = new UIBlockAdapter(mainController.getActivity(),
                UIBRRTRowText.Params.class,
                UIBRRTRowImage.Params.class,
                UIBRRTRowImagesCarousel.Params.class,
                UIBRRTRowCard.Params.class,
                UIBRRTRowCardsCarousel.Params.class,
                UIBRRTRowYoutubeVideo.Params.class);
        // Rows are registered with no item click listener.
        adapter.setItemClickListener(null);
        return adapter;
    }

    @UiThread
    private void fillAdapter(@Nullable UIBlockAdapter adapter, @Nullable ReadyRichText readyRichText) {
        if (adapter == null) {
            return;
        }

        // Clearing first makes every bind a full replacement, and the single notifyDataSetChanged
        // after adding refreshes all rows at once.
        adapter.clear();
        for (AbstractUIBParams blockParams : createBlockParams(readyRichText)) {
            adapter.addItem(blockParams);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.component_rich_text_view_with_recyclerview;
    }

    @Override
    @UiThread
    protected void bindText(@Nullable ReadyRichText readyRichText) {
        fillAdapter(adapter, readyRichText);
    }
}
