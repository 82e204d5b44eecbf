package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;

/**
 * Component for displaying an empty state list footer on a list
 */
public class UIBEmptyStateListFooter extends AbstractUIB<UIBEmptyStateListFooter.Params>{

    /* Views */
    private View mainContainer;
    private WebImageView iconView;
    private TextView hintTextView;
    private TextView actionButton;

    /** Reference to the parent list view (set when params are set) */
    @Nullable
    private ListView parentListView;



    /**
     * Constructor
     *
     * @param context
     */
    UIBEmptyStateListFooter(@NonNull Context context){
        super(context);
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.ui_block_empty_state_list_footer;
    }

    @Override
    protected void initView(View uibView) {
        this.mainContainer = uibView.findViewById(R.id.ui_block_empty_state_list_footer_container);
        this.iconView = uibView.findViewById(R.id.ui_block_empty_state_list_footer_icon);
        this.hintTextView = uibView.findViewById(R.id.ui_block_empty_state_list_footer_textview);
        this.actionButton = uibView.findViewById(R.id.ui_block_empty_state_list_footer_button);
    }

    @Override
    public void setParams(@NonNull Params params){

        // The list view is kept only for setVisible, which reads it later on the UI thread; a null
        // list view just skips the divider toggle.
        this.parentListView = params.parentListView;

        // With no icon resource the icon is hidden and its bitmap URL cleared, so a URL left from
        // earlier params cannot load into a hidden view.
        if(params.iconImageResId == null){
            this.iconView.setVisibility(View.GONE);
            this.iconView.setBitmapUrl(null);
        }
        else{
            // An icon hidden by an earlier null resource is made visible again and its image swapped.
            this.iconView.setVisibility(View.VISIBLE);
            this.iconView.setImageResource(params.iconImageResId.intValue());
        }
        // The hint may come from a resource id or a plain string; both are passed and the helper
        // decides which one shows.
        setTextViewTextWithVisibily(this.hintTextView, params.hintTextResId, params.hintText);
        // The button has no resource-id text, so null is passed for the id and only buttonText
        // counts.
        setTextViewTextWithVisibily(this.actionButton, null, params.buttonText);

        // A null listener is set as given, which clears any listener set by earlier params.
        this.actionButton.setOnClickListener(params.onButtonClickAction);
    }


    /**
     * Sets whether the footer view is visible
     * @param visible
     */
    public void setVisible(final boolean visible){
        // the change is posted to the view's message queue
        getInflatedView().post(new Runnable(){
            @Override
            public void run(){
                // Footer dividers are turned off while the empty state shows and back on when it
                // hides, so the list does not draw a divider over the placeholder.
                if(UIBEmptyStateListFooter.this.parentListView != null){
                    UIBEmptyStateListFooter.this.parentListView.setFooterDividersEnabled(!visible);
                }
                // GONE rather than INVISIBLE, so a hidden footer takes no height at the bottom of
                // the list.
                UIBEmptyStateListFooter.this.mainContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
            }
        });
    }



    /**
     * Parameters for configuring an UIBEmptyStateListFooter
     */
    public static final class Params extends AbstractUIBParams<UIBEmptyStateListFooter>{


        /** Parent list view */
        @Nullable private ListView parentListView;


        /* Display options */
        /** The Id of the resource to use for the icon */
        @DrawableRes @Nullable Integer iconImageResId;
        /** The id of the resource text to use for the hint text (null for no text) */
        @Nullable private Integer hintTextResId;
        /** The String text to use for the hint text */
        @Nullable String hintText;
        /** Text to show on the button */
        @Nullable String buttonText;

        /** OnClick action of the button */
        @Nullable OLLAOnClickListener onButtonClickAction;




        /**
         * Constructor
         *
         * @param context
         */
        public Params(@NonNull Context context){
            super(context);
        }

        /**
         * Set the Id of the resource to use for the icon
         * @param iconImageResId
         * @return
         */
        public Params setIconImageResId(@Nullable Integer iconImageResId) {
            this.iconImageResId = iconImageResId;
            return this;
        }

        /**
         * Set the id of the resource to use for the hint text (null for no text)
         * @param hintTextResId
         * @return
         */
        public Params setHintText(@Nullable Integer hintTextResId) {
            this.hintTextResId = hintTextResId;
            return this;
        }

        /**
         * Set the text to use for the hint text
         * @param hintText
         * @return
         */
        public Params setHintText(@Nullable String hintText) {
            this.hintText = hintText;
            return this;
        }

        /**
         * Set the text to use on the button
         * @param buttonText
         * @return
         */
        public Params setButtonText(@Nullable String buttonText) {
            this.buttonText = buttonText;
            return this;
        }

        /**
         * Set OnClick action of the button
         * @param onButtonClickAction
         * @return
         */
        public Params setOnButtonClickAction(@Nullable OLLAOnClickListener onButtonClickAction) {
            this.onButtonClickAction = onButtonClickAction;
            return this;
        }

        /**
         * Set the parent list view
         * @param parentListView
         * @return
         */
        public Params setParentListView(@Nullable ListView parentListView) {
            this.parentListView = parentListView;
            return this;
        }
    }

}
