/*
 * Shows a wall comment whose body is HTML. It builds on the shared comment block: initView also
 * looks up a web view from the HTML layout, and setBodyTextFromSGC passes the comment's HTML text
 * to that view.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.jalladex.studentlifemobileapi.resource.WallComment;

public class UIBSocialGroupCommentHTML extends AbstractUIBSocialGroupComment<UIBSocialGroupCommentHTML.Params> {

    public static final class Params extends AbstractUIBSocialGroupComment.Params<UIBSocialGroupCommentHTML> {

        public Params(@NonNull Context context, @NonNull WallComment wallComment) {
            super(context, wallComment);
        }

    }

    private UIBVWebViewWithLocalHTML mBodyWebView;

    UIBSocialGroupCommentHTML(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);
        mBodyWebView = view.findViewById(R.id.component_ui_block_social_group_comment_body_webview);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_social_group_comment_html;
    }

    @Override
    protected void setBodyTextFromSGC(@NonNull WallComment wallComment) {
        // A fresh web view params object is made on each bind, so only the raw HTML text is set
        // and every other option keeps that object's defaults.
        mBodyWebView.setParams(new UIBWebViewWithLocalHTML.Params(context).setRawHTMLText(wallComment.getCommentHtmlText()));
    }

}
