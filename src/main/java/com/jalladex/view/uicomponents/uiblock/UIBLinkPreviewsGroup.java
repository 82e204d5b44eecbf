/*
 * Builds a vertical group of link preview blocks from a list of link metadata.
 * Params.toChildrenUIBParams turns each metadata entry into the preview params for its link type,
 * drops entries of any other type, keeps at most the first five and caches the result. applyParams
 * then hides the block when that list is empty. Otherwise it clears the container and adds one
 * recycled child block per entry, with an 8dip spacer between neighbours. The container is looked
 * up in initView, so applyParams relies on initView having run first.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;

import java.util.ArrayList;
import java.util.List;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBLinkPreviewsGroup extends AbstractUIB<UIBLinkPreviewsGroup.Params> {

    /**
     * Creates the child preview blocks and spacers that are added to the container on each
     * applyParams.
     */
    private final UIBlockRecycler uiBlockRecycler = new UIBlockRecycler();
    /**
     * Set in initView. It is cleared and refilled on every non-empty applyParams, so children from
     * an earlier params set don't pile up.
     */
    private UIBlocksContainer mainContainer;

    public UIBLinkPreviewsGroup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void applyParams(@NonNull Params params) {
        super.applyParams(params);
        final MainController mct = MainController.fromContext(context);
        // Without a controller there is no activity to build children with, so the block is left
        // as it was, visibility included.
        if (mct == null) {return;}
        final List<AbstractUIBParams> childrenUIBParams = params.toChildrenUIBParams();
        if (childrenUIBParams.isEmpty()) {
            setVisible(false);
        } else {
            setVisible(true);
            // Clearing first matters because the same group can be bound again; without it the new
            // previews would be appended after the old ones.
            mainContainer.clearContent();

            // Spacers go only between items. For three previews the order is preview, spacer,
            // preview, spacer, preview: two spacers and no trailing gap.
            boolean isFirst = true;
            for (AbstractUIBParams uibParams : childrenUIBParams) {
                if (isFirst) {
                    isFirst = false;
                } else {
                    final UIBListEmptySection.Params params1 = new UIBListEmptySection.Params(mct.getActivity()).setSectionHeightDip(8);
                    uiBlockRecycler.createUIBlock(mct.getActivity(), params1);
                    mainContainer.addUIBlockItem(mct.getActivity(), params1);
                }
                final AbstractUIB<?> abstractUIB = uiBlockRecycler.createUIBlock(mct.getActivity(), uibParams);
                mainContainer.addUIBlockItem(mct.getActivity(), abstractUIB);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_links_preview_display_group;
    }

    @Override
    protected void initView(View view) {
        mainContainer = view.findViewById(R.id.ui_block_links_preview_group_main_container);
    }

// ================================================================================
// Params
// ================================================================================

    public static final class Params extends AbstractUIBParams<UIBLinkPreviewsGroup> {
        /**
         * The cap is applied after unsupported link types are filtered out. For example, 7 links
         * of which 2 are unsupported yield 5 previews, and none are trimmed.
         */
        private static final int MAX_ITEMS_COUNT = 5;

        @Nullable
        private List<MetadataInformation> linksMetadataList;
        @Nullable
        private AnalyticsParams analyticsActionParams;

        public Params setLinkClickAnalyticsActionParams(@Nullable AnalyticsParams analyticsActionParams) {
            this.analyticsActionParams = analyticsActionParams;
            return this;
        }

        public Params setLinksMetadataList(@Nullable List<MetadataInformation> linksMetadataList) {
            this.linksMetadataList = linksMetadataList;
            return this;
        }

        public Params(@NonNull Context context) {
            super(context);
        }

        /**
         * Built lazily on the first toChildrenUIBParams call and then returned as is, so setters
         * called after that no longer change the children.
         */
        @Nullable
        private ArrayList<AbstractUIBParams> cachedChildrenUIBParams;

        @NonNull
        private List<AbstractUIBParams> toChildrenUIBParams() {
            if (cachedChildrenUIBParams == null) {
                final ArrayList<AbstractUIBParams> childrenUIBParams = new ArrayList<>();
                if (linksMetadataList != null) {
                    for (MetadataInformation linkMetadata : linksMetadataList) {
                        final AbstractUIBParams childUIBParams;
                        // The link type picks the preview kind: HTTP, meeting and YouTube video
                        // each get their own params, and all share the same click analytics
                        // params. Any other type yields null and is skipped below.
                        if (CampusLink.CampusLinkType.isType(linkMetadata.link_type, CampusLink.CampusLinkType.TYPE_HTTP)) {
                            childUIBParams = new UIBLinkPreviewGeneric.Params(context)
                                    .setMetadataInformation(linkMetadata)
                                    .setLinkClickAnalyticsActionParams(analyticsActionParams);
                        } else if (CampusLink.CampusLinkType.isType(linkMetadata.link_type, CampusLink.CampusLinkType.TYPE_MEETING)) {
                            childUIBParams = new UIBLinkPreviewMeeting.Params(context)
                                    .setMetadataInformation(linkMetadata)
                                    .setLinkClickAnalyticsActionParams(analyticsActionParams);
                        } else if (CampusLink.CampusLinkType.isType(linkMetadata.link_type, CampusLink.CampusLinkType.TYPE_YOUTUBE_VIDEO)) {
                            childUIBParams = new UIBLinkPreviewYoutube.Params(context)
                                    .setMetadataInformation(linkMetadata)
                                    .setLinkClickAnalyticsActionParams(analyticsActionParams);
                        } else {
                            childUIBParams = null;
                        }

                        if (childUIBParams != null) {
                            childrenUIBParams.add(childUIBParams);
                        }
                    }
                }

                // Removes from the end, so the first five supported links in list order are the
                // ones shown.
                while (childrenUIBParams.size() > MAX_ITEMS_COUNT) {
                    childrenUIBParams.remove(childrenUIBParams.size()-1);
                }

                cachedChildrenUIBParams = childrenUIBParams;
            }
            return cachedChildrenUIBParams;
        }
    }
}
