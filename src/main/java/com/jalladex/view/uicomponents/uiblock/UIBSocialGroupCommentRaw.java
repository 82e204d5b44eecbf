/*
 * Shows a wall comment whose body is plain text. It builds on the shared comment block, looks up a
 * TextView from the raw layout and fills it with the comment's raw text.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.studentlifemobileapi.resource.WallComment;

public class UIBSocialGroupCommentRaw extends AbstractUIBSocialGroupComment<UIBSocialGroupCommentRaw.Params> {

    public static final class Params extends AbstractUIBSocialGroupComment.Params<UIBSocialGroupCommentRaw> {

        public Params(@NonNull Context context, @NonNull WallComment wallComment) {
            super(context, wallComment);
        }

    }

    private TextView bodyTextView;

    UIBSocialGroupCommentRaw(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        bodyTextView = view.findViewById(R.id.component_ui_block_social_group_comment_body_textview);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_social_group_comment_raw;
    }

    @Override
    protected void setBodyTextFromSGC(@NonNull WallComment wallComment) {
        // The raw text is set as is, so markup in it is shown literally and not rendered.
        bodyTextView.setText(wallComment.getCommentRawText());
    }

}
