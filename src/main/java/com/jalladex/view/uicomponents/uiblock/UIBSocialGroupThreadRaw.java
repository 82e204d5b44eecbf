package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;

/**
 * Social group thread whose body is shown as plain text, optionally cut short.
 */
public class UIBSocialGroupThreadRaw extends AbstractUIBSocialGroupThread<UIBSocialGroupThreadRaw.Params> {

    public static final class Params extends AbstractUIBSocialGroupThread.Params<UIBSocialGroupThreadRaw> {

        public Params(@NonNull Context context, @NonNull SocialGroupThread socialGroupThread) {
            super(context, socialGroupThread);
        }

    }

    private TextView bodyTextView;

    UIBSocialGroupThreadRaw(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        bodyTextView = view.findViewById(R.id.component_ui_block_social_group_thread_body_textview);
    }

    @Override
    protected void applyParams(@NonNull Params params) {
        // An ellipsized preview is capped at two lines and has link detection turned off; the full
        // view has no line cap and turns links into clickable spans. The link mask applies to text
        // set after it, so it is set before the parent binding sets the text.
        bodyTextView.setAutoLinkMask(params.isTextEllipsized ? 0 : Linkify.ALL);
        super.applyParams(params);

        bodyTextView.setMaxLines(params.isTextEllipsized ? 2 : Integer.MAX_VALUE);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_social_group_thread_raw;
    }

    @Override
    protected void setBodyTextFromSGT(@NonNull SocialGroupThread socialGroupThread) {
        bodyTextView.setText(socialGroupThread.message) ;
    }

}
