/*
 * Shows a YouTube video described by an RRTRow. Params carries the row, initView finds the nested
 * player view, and applyParams turns the row's video content, alignment and padding into player
 * params. applyParams dereferences the player field that only initView assigns, so initView must
 * run first. A row that is null, or whose content is not YouTube video content, leaves the player
 * untouched.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.core.ActivityHelper;

import android.content.Context;
import android.os.Build;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.oohlalamobiledsu.R;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRow;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowAbstractContent;
import com.jalladex.studentlifemobileapi.resource.subresource.RRTRowYoutubeVideoContent;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBRRTRowYoutubeVideo extends AbstractUIB<UIBRRTRowYoutubeVideo.Params> {

    public static class Params extends AbstractUIBParams<UIBRRTRowYoutubeVideo> {

        @Nullable
        private RRTRow videoRRTRow;

        /**
         * RequiresApi marks this constructor for API 17 and up, so lint flags calls from code
         * paths that may run on older devices.
         */
        @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
        public Params(@NonNull Context context) {
            super(context);
        }

        public Params setVideoRRTRow(RRTRow videoRRTRow) {
            this.videoRRTRow = videoRRTRow;
            return this;
        }

    }

    private UIBVYoutubePlayer videoPlayerUIBV;

    public UIBRRTRowYoutubeVideo(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void applyParams(@NonNull Params params) {
        super.applyParams(params);

        final RRTRow row = params.videoRRTRow;
        if (row == null) {
            return;
        }

        final RRTRowAbstractContent content = row.content;
        // instanceof is false for null as well, so a row with no content exits here just like a
        // row with another content type.
        if (!(content instanceof RRTRowYoutubeVideoContent)) {
            return;
        }
        final RRTRowYoutubeVideoContent videoContent = (RRTRowYoutubeVideoContent) content;

        // The row's four padding values are forwarded as dip numbers, and the alignment comes from
        // ActivityHelper.getRowGravity for the same row.
        videoPlayerUIBV.setParams(new UIBYoutubePlayer.Params(context)
                .setVideoId(videoContent.video_id)
                .setVideoAlignment(ActivityHelper.getRowGravity(row))
                .setPaddingTopDip(row.padding_top)
                .setPaddingLeftDip(row.padding_left)
                .setPaddingBottomDip(row.padding_bottom)
                .setPaddingRightDip(row.padding_right));
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_rrt_row_youtube_video;
    }

    @Override
    protected void initView(View rootView) {
        videoPlayerUIBV = rootView.findViewById(R.id.ui_block_rrt_row_youtube_video_player);
    }

}
