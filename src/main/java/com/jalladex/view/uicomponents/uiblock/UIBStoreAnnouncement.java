/*
 * Binds a store announcement to a card with the store's logo and name, a formatted send time, a
 * subject, and a message whose link taps carry analytics parameters. With no announcement, nothing
 * beyond the parent binding changes. When the announcement has a data object, a call-to-action
 * view is shown and a tap on the whole card opens that object as a campus link through the main
 * controller's page navigator. Otherwise that view is hidden and the card uses the params' own
 * listener.
 */
package com.jalladex.view.uicomponents.uiblock;

import app.action.MainController;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.RETextView;
import com.dravizo.androidutils.view.uicomponents.webimageview.AbstractWebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.jalladex.utils.RETimeFormatter;
import com.jalladex.utils.analytics.client.action.params.AnalyticsParams;
import com.jalladex.view.campuslinks.CampusLinkListPage;
import com.dravizo.view.uicomponents.uiblock.AbstractUIB;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;

public class UIBStoreAnnouncement extends AbstractUIB<UIBStoreAnnouncement.Params> {
    
    public static class Params extends AbstractUIBParams<UIBStoreAnnouncement> {
        
        @Nullable public StoreAnnouncement storeAnnouncement;
        
        public Params(@NonNull Context context) {
            super(context);
        }
        
        public Params setStoreAnnouncement(@Nullable StoreAnnouncement storeAnnouncement) {
            this.storeAnnouncement = storeAnnouncement; return this;
        }
        
    }
    
    private AbstractWebImageView  imageView;
    private TextView    authorTextView;
    private TextView    dateTextView;
    private TextView subjectTextView;
    private RETextView messageTextView;
    private View ctaButton;
    
    public UIBStoreAnnouncement(@NonNull Context context) {
        super(context);
    }
    
    @Override
    protected int getLayoutResId() {
        return R.layout.ui_block_store_announcement;
    }
    
    @Override
    protected void initView(View view) {
        imageView          = view.findViewById(R.id.component_ui_block_store_announcement_imageview);
        authorTextView     = view.findViewById(R.id.component_ui_block_store_announcement_author_textview);
        dateTextView       = view.findViewById(R.id.component_ui_block_store_announcement_date_textview);
        subjectTextView    = view.findViewById(R.id.component_ui_block_store_announcement_subject_textview);
        messageTextView    = view.findViewById(R.id.component_ui_block_store_announcement_message_textview);
        ctaButton          = view.findViewById(R.id.component_ui_block_store_announcement_cta_button);
        // Disabled once at setup; later binding only changes its visibility.
        ctaButton.setEnabled(false);
    }
    
    @Override
    protected void applyParams(@NonNull Params params) {
        super.applyParams(params);
        
        final StoreAnnouncement storeAnnouncement = params.storeAnnouncement;
        // A null announcement ends the bind right after the parent step, so no view below is
        // touched.
        if (storeAnnouncement == null) {
            return;
        }
        
        imageView.setBitmapUrl(storeAnnouncement.store_logo_url);
        authorTextView.setText(storeAnnouncement.store_name);
        // sent_time is in seconds; it is wrapped as a timestamp and formatted as a past message
        // time for this context.
        dateTextView.setText(RETimeFormatter.pastMessageTimeToString(context, RETimeFormatter.Timestamp.fromSeconds(storeAnnouncement.sent_time)));
        setTextViewTextWithVisibily(subjectTextView, storeAnnouncement.subject);
        messageTextView.setText(storeAnnouncement.message);
        // Link taps inside the message are tagged with this announcement's id for analytics.
        messageTextView.setLinkClickAnalyticsActionParams(new AnalyticsParams(storeAnnouncement.id));
        
        if (storeAnnouncement.data_obj == null) {
            ctaButton.setVisibility(View.GONE);
            // The listener is cleared so that a recycled card does not keep opening the link of an
            // earlier announcement; the rating prompt keeps the listener of its params.
            setOnClickListener(params.onClickListener);
        } else {
            ctaButton.setVisibility(View.VISIBLE);
            // A new listener is built on each bind and captures this announcement, so a tap always
            // opens the data object of the announcement bound last.
            setOnClickListener(new ActionClickListener(OLLAAppAction.ROW_SELECTION) {
                @Override
                public void onClickImpl(View v, @NonNull ClickCallback callback) {
                    // With no controller reachable from the context the link is not opened, but
                    // the callback below is still completed on both paths.
                    MainController controller = MainController.fromContext(context);
                    if (controller != null) {
                        CampusLinkListPage.openLink(controller.getPageNavigator(), storeAnnouncement.data_obj);
                    }
                    
                    callback.complete();
                }
            });
        }
    }
    
}
