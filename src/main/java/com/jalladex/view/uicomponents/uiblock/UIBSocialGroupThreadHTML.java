/*
 * Shows a social group thread whose body is HTML. It builds on the shared thread block: initView
 * also looks up a web view from the HTML layout, and setBodyTextFromSGT gives that view the
 * thread's message_html.
 */
package com.jalladex.view.uicomponents.uiblock;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.oohlalamobiledsu.R;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;

public class UIBSocialGroupThreadHTML extends AbstractUIBSocialGroupThread<UIBSocialGroupThreadHTML.Params> {

    public static final class Params extends AbstractUIBSocialGroupThread.Params<UIBSocialGroupThreadHTML> {

        public Params(@NonNull Context context, @NonNull SocialGroupThread socialGroupThread) {
            super(context, socialGroupThread);
        }

    }

    private UIBVWebViewWithLocalHTML mBodyWebView;

    UIBSocialGroupThreadHTML(@NonNull Context context) {
        super(context);
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        mBodyWebView = view.findViewById(R.id.component_ui_block_social_group_thread_body_webview);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_social_group_thread_html;
    }

    @Override
    protected void setBodyTextFromSGT(@NonNull SocialGroupThread socialGroupThread) {
        // A fresh web view params object is made on each bind, so only the raw HTML text is set
        // and every other option keeps that object's defaults.
        mBodyWebView.setParams(new UIBWebViewWithLocalHTML.Params(context).setRawHTMLText(socialGroupThread.message_html));
    }

}
