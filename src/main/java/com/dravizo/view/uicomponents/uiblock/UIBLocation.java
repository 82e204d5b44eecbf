/*
 * Shows a map and a line of location text, each in its own container that is hidden on its own.
 * The map view needs a FragmentActivity, which initView gets by casting the context. Content comes
 * from setLocationInfo; Params carries no fields. kill shuts down the map view together with the
 * superclass teardown.
 */
package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.UiThread;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.controller.OLLController;
import com.dravizo.utils.Utils;
import com.dravizo.view.uicomponents.MapLocationDisplayView;

/**
 * UI Block for map and location string.
 */
public class UIBLocation extends AbstractUIB<UIBLocation.Params> {

    private View locationContainer;
    private MapLocationDisplayView mapView;

    private View locationTextContainer;
    private TextView locationText;

    /**
     * Only a FragmentActivity is accepted, which keeps the cast in initView valid.
     */
    UIBLocation(@NonNull FragmentActivity context) {
        super(context);
    }

    /**
     * Accepts null so callers can tear down a block that may never have been created.
     */
    public static void kill(@Nullable UIBLocation uib){
        if(uib == null){
            return;
        }
        // calls this.kill() which calls
        // this.mapView.kill()
        uib.kill();
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.component_ui_block_location_d;
    }

    @Override
    protected void initView(View inflatedView) {
        this.locationContainer = inflatedView.findViewById(R.id.component_ui_block_location_container);
        this.mapView = inflatedView.findViewById(R.id.component_ui_block_location_map_view);
        // This cast holds because the only constructor takes a FragmentActivity.
        this.mapView.init((FragmentActivity) this.context);
        this.locationTextContainer = inflatedView.findViewById(R.id.component_ui_block_location_text_container);
        this.locationText = inflatedView.findViewById(R.id.component_ui_block_location_textview);
    }

    @Override
    public void kill() {
        super.kill();
        // This covers a block that is killed before initView has stored the map view.
        if(this.mapView == null){
            return;
        }
        this.mapView.kill();
    }

    /**
     * usage: call with lat, lng of 0,0 or null/null to hide map view entirely
     *
     * @param controller
     * @param locationText
     * @param lat
     * @param lng
     */
    @UiThread
    public void setLocationInfo(@NonNull OLLController controller, @Nullable String locationText, @Nullable Double lat, @Nullable Double lng){

        // The map is hidden only when both coordinates are null or zero. For example, lat 0 with
        // lng 12.5 still shows the map.
        if((lat == null || lat.doubleValue() == 0) && (lng == null || lng.doubleValue() == 0)){
            this.locationContainer.setVisibility(View.GONE);
        }else{
            this.locationContainer.setVisibility(View.VISIBLE);
            this.mapView.setSelectedLocation(controller, null, lat, lng);
        }


        // Null or empty text hides the text container, independently of whether the map is shown.
        if(Utils.isStringNullOrEmpty(locationText)){
            this.locationTextContainer.setVisibility(View.GONE);
        }else{
            this.locationTextContainer.setVisibility(View.VISIBLE);
            this.locationText.setText(locationText);
        }

    }

    @Override
    public void setParams(@NonNull Params params) {

    }

    public static final class Params extends AbstractUIBParams<UIBLocation>{

        public Params(@NonNull Context context){
            super(context);
        }

    }
}
