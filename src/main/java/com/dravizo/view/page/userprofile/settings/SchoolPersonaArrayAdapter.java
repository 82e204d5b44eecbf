/*
 * Lists school personas as full-width toggle buttons and remembers which one the user picked. Each
 * row is built by SchoolPersonaSelectionButtonViewHolder from a pair of values, whether the row is
 * selected and the persona name, and the button is styled from that pair. Tapping a button stores
 * that persona as the current selection and calls notifyDataSetChanged so every visible row is
 * restyled. It then calls the overridable currentlySelectedSchoolPersonaChanged hook and reports
 * the persona id through the listener callback. Rows themselves are disabled, so only the buttons
 * react to touch.
 */
package com.dravizo.view.page.userprofile.settings;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.OLLButton;
import com.dravizo.androidutils.view.uicomponents.OLLRippleTouchFeedbackView;
import com.dravizo.androidutils.view.uicomponents.listview.OLLArrayAdapter;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.utils.tuple.Tuple2NN;
import com.dravizo.view.MainView;
import com.dravizo.view.uicomponents.AbstractOLLViewHolder;

import java.util.List;

public class SchoolPersonaArrayAdapter extends OLLArrayAdapter<SchoolPersona> {

    private final MainView mainView;
    
    /**
     * Starts as null, so until a button is tapped no row is drawn as selected and the getter
     * returns null.
     */
    @Nullable
    private SchoolPersona currentlySelectedSchoolPersona;
    
    /**
     * The persona list becomes the adapter's backing items through the superclass; the
     * simple_list_item_1 id is only handed to the superclass, since ollGetView builds rows from
     * the view holder's own layout.
     */
    protected SchoolPersonaArrayAdapter(@NonNull OLLController controller, @NonNull MainView mainView, @NonNull List<SchoolPersona> schoolPersonas) {
        
        super(controller.getMainActivity(), android.R.layout.simple_list_item_1, schoolPersonas);
        
        this.mainView = mainView;
    }

    /**
     * Method called to indicate that the value of {@link #getCurrentlySelectedSchoolPersona()} changed
     */
    protected void currentlySelectedSchoolPersonaChanged() { }
    
    @Nullable
    public SchoolPersona getCurrentlySelectedSchoolPersona() {

        return this.currentlySelectedSchoolPersona;
    }
    
    @Override
    @NonNull
    public View ollGetView(int position, @Nullable View convertView, @NonNull ViewGroup parent) {
        final SchoolPersona sp = this.getItem(position);
        
        // Selection is compared by id, not by reference, so a different object with the same id
        // still counts as selected; for example a current id of 4 marks only the row whose persona
        // id is 4.
        boolean isSelected = (this.currentlySelectedSchoolPersona != null) && (sp.id == this.currentlySelectedSchoolPersona.id);
        
        SchoolPersonaSelectionButtonViewHolder viewHolder = SchoolPersonaSelectionButtonViewHolder.getViewHolder(this.mainView, parent, convertView, new Tuple2NN<Boolean, String>(isSelected, sp.name));
        // A new listener is set each time the row is bound, so a recycled row's button always acts
        // on the persona at this position rather than the one it showed before.
        viewHolder.rowButton.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.ONBOARDING_SCHOOL_PERSONA_SELECTION) {
            @Override
            public void onClickImpl(View arg0, OLLAUIActionListenerCallback callback) {
                
                // The order matters: the selection is stored first, so both the refresh and the
                // hook see the new value through getCurrentlySelectedSchoolPersona.
                SchoolPersonaArrayAdapter.this.currentlySelectedSchoolPersona = sp;
                SchoolPersonaArrayAdapter.this.notifyDataSetChanged();
                SchoolPersonaArrayAdapter.this.currentlySelectedSchoolPersonaChanged();
                
                callback.onUIActionCompleted(sp.id);
            }
        });
        
        return viewHolder.rootView;
    }
    
    @Override
    protected boolean ollIsEnabled(int position) {
        
        //rows themselves are not clickable, only their buttons
        return false;
    }
    
    /**
     * View Holder for a School persona selection button
     */
    static final class SchoolPersonaSelectionButtonViewHolder extends AbstractOLLViewHolder<Tuple2NN<Boolean, String>> {
        /**
         * The single button inside the row layout; the constructor pads it, setViewHolderContent
         * styles it, and the adapter attaches the click listener to it.
         */
        private final OLLButton rowButton;
        
        SchoolPersonaSelectionButtonViewHolder(MainView mainView, ViewGroup parent) {
            super(mainView, parent);
            
            this.rowButton = this.rootView.findViewById(R.id.subpage_user_school_persona_edit__row_button);
            
            // Converts 12dp to pixels for the screen density, for example 36 pixels at density
            // 3.0; only top and bottom padding change, left and right keep the layout's values.
            int verticalPadding = (int)AndroidUtils.dipToPixels(this.controller.getMainActivity(), 12);
          
            //change vertical padding
            this.rowButton.setPadding(this.rowButton.getPaddingLeft(), verticalPadding, this.rowButton.getPaddingRight(), verticalPadding);
        }

        /**
         * Delegates to the base class's generic factory, passing this class, the parent, the
         * recycled view and the row data.
         */
        static SchoolPersonaSelectionButtonViewHolder getViewHolder(MainView mainView, ViewGroup parent, View convertView, Tuple2NN<Boolean, String> data) {
            return AbstractOLLViewHolder.getViewHolder(SchoolPersonaSelectionButtonViewHolder.class, mainView, parent, convertView, data);
        }
        
        @Override
        protected int getLayoutResId() {
            return R.layout.subpage_user_school_persona_edit__row;
        }

        @Override
        public void setViewHolderContent(Tuple2NN<Boolean, String> data) {
            
            int brandingColor = AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity());
            
            int backgroundColor;
            int borderColor;
            int textColor;
            
            // The first tuple value is the selected flag: a selected row gets the branding colour
            // as fill and border with white text, and an unselected row gets a white fill with
            // gray border and gray text.
            if (data.get1()) {
              
                //if the data is selected, make the button the branding color
                backgroundColor = brandingColor;
                borderColor = brandingColor;
                textColor = Color.WHITE;
                
            } else {
                
                backgroundColor = Color.WHITE;
                borderColor = AndroidUtils.getColor(this.controller.getMainActivity(), R.color.gray);
                textColor = borderColor;
            }
            
            // The last argument picks the ripple style, oval dark when selected and oval light when
            // not; the colours below are set on the attrs before setOllStyle applies them.
            OLLRippleTouchFeedbackView.Attrs attrs = new OLLRippleTouchFeedbackView.Attrs(this.controller.getMainActivity(), null, data.get1()? OLLRippleTouchFeedbackView.STYLE_OVAL_DARK : OLLRippleTouchFeedbackView.STYLE_OVAL_LIGHT);
            attrs.customBackgroundColor = backgroundColor;
            attrs.customBorderColor = borderColor;
            this.rowButton.setOllStyle(attrs);
            this.rowButton.setTextColor(textColor);
            this.rowButton.setText(data.get2());
        }
    }
}
