/*
 * A text block for a location string. When coordinates are given, the whole view becomes a
 * directions button. The superclass fills the text and icon using the ids returned here. setParams
 * then either clears the click listener or installs one that asks the controller to start
 * directions to the stored coordinates.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;

/**
 * UI Block for location string; clicking it starts directions when a location is set
 */
public class UIBLocationString extends AbstractUIBText<UIBLocationString.Params> {

    UIBLocationString(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.component_ui_block_location_string;
    }

    @Override
    protected int getContentTextViewId(){
        return R.id.component_ui_block_location_string_textview;
    }

    @Nullable
    @Override
    protected Integer getIconViewLayoutResId(){
        return R.id.component_ui_block_location_string_icon;
    }

    @Override
    public void setParams(@NonNull final Params params) {
        super.setParams(params);

        // The pair (0, 0) means no location, so a point at exactly 0,0 gets no click. The listener
        // is cleared so a reused block does not keep an old target.
        if(params.latitude == 0 && params.longitude == 0){
            this.setOnClickListener(null);
        }else{
            this.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.GET_DIRECTIONS_BUTTON) {
                @Override
                public void onClickImpl(View v, OLLAUIActionListenerCallback callback) {
                    // The controller is looked up at click time. If there is none, the click is
                    // dropped and the callback is never completed.
                    OLLController controller = OLLController.getController(UIBLocationString.this.context);
                    if(controller == null){
                        return;
                    }
                    controller.startDirectionsIntent(params.latitude, params.longitude);

                    // Completion is reported only after the directions intent has been requested.
                    callback.onUIActionCompleted();
                }
            });
        }

    }

    public static final class Params extends AbstractUIBText.Params<UIBLocationString>{

        /**
         * Both default to 0, which setParams treats as no location.
         */
        private double latitude = 0;
        private double longitude = 0;

        public Params(@NonNull Context context){
            super(context);
        }

        /**
         * This stores the string as the block's main text through the inherited setter.
         */
        public Params setLocationString(@Nullable String locationString){
            super.setText(locationString);
            return this;
        }

        public Params setLatLng(double locationLat, double locationLng){
            this.latitude = locationLat;
            this.longitude = locationLng;
            return this;
        }

    }
}
