/*
 * Displays a host block with a title, a web-loaded logo and a host name. Callers configure it with
 * setHostInfo and setHostTitleText rather than through Params, whose setParams does nothing. Both
 * methods write to the views cached in initView, so they must be called after it.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.utils.Utils;

public class UIBHost extends AbstractUIB<UIBHost.Params> {

    public static final class Params extends AbstractUIBParams<UIBHost> {
        public Params(@NonNull Context context) {
            super(context);
        }
    }


    private TextView hostTitleTextView;
    private WebImageView hostLogoImageView;
    private TextView hostNameTextView;


    UIBHost(@NonNull Context context) {
        super(context);
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_host;
    }

    @Override
    protected void initView(View inflatedView) {
        this.hostLogoImageView = (WebImageView)inflatedView.findViewById(R.id.component_ui_block_host_logo_imageview);
        this.hostTitleTextView = (TextView)inflatedView.findViewById(R.id.component_ui_block_host_title_textview);
        this.hostNameTextView = (TextView)inflatedView.findViewById(R.id.component_ui_block_host_name_textview);
    }

    /**
     * Same as the three-argument form with a null listener, which leaves the block disabled.
     */
    @UiThread
    public void setHostInfo(@Nullable String hostLogoUrl, @Nullable String hostName) {
        this.setHostInfo(hostLogoUrl, hostName, null);
    }

    /**
     * A null or empty host name hides the whole inflated view and returns early, so the logo, name
     * and listener from any earlier call stay as they were. Otherwise the view is shown and the
     * logo URL is handed to the WebImageView. The root is enabled only when a listener is given,
     * and null is passed on to setOnClickListener as is.
     */
    @UiThread
    public void setHostInfo(@Nullable String hostLogoUrl, @Nullable String hostName, @Nullable OLLAOnClickListener onClickListener) {
        View inflatedView = this.getInflatedView();
        if (Utils.isStringNullOrEmpty(hostName)) {
            inflatedView.setVisibility(View.GONE);
            return;
        }
        inflatedView.setVisibility(View.VISIBLE);
        this.hostLogoImageView.setBitmapUrl(hostLogoUrl);
        this.hostNameTextView.setText(hostName);
        inflatedView.setEnabled(onClickListener != null);
        this.setOnClickListener(onClickListener);
    }

    public void setHostTitleText(@StringRes int titleResId) {
        this.hostTitleTextView.setText(titleResId);
    }

    @Override
    public void setParams(@NonNull Params params) {
    }
}
