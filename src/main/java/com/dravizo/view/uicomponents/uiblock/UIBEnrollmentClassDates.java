package com.dravizo.view.uicomponents.uiblock;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.utils.Utils;

/**
 * Shows the start and end dates of a class enrollment.
 */
public class UIBEnrollmentClassDates extends AbstractUIB<UIBEnrollmentClassDates.Params>{

    /* Views */
    private TextView startDateView;
    private TextView endDateView;


    /**
     * Constructor
     *
     * @param context
     */
    UIBEnrollmentClassDates(@NonNull Context context){
        super(context);
    }

    @Override
    protected int getLayoutResId(){
        return R.layout.component_ui_block_enrollment_class_dates;
    }

    @Override
    protected void initView(View uibView){
        this.startDateView = uibView.findViewById(R.id.enrollment_start_date_value);
        this.endDateView = uibView.findViewById(R.id.enrollment_end_date_value);
    }

    @Override
    public void setParams(@NonNull Params params){
        super.setParams(params);
        // When both dates are missing the whole block is hidden and the text views keep their old
        // values.
        if(params.startDate == null && params.endDate == null){
            // Once hidden here, a later call with dates does not set the view visible again.
            getInflatedView().setVisibility(View.GONE);
            return;
        }
        // One missing date still leaves its text view shown, with null text, beside the other
        // date.
        this.startDateView.setText(params.startDate);
        this.endDateView.setText(params.endDate);
    }


    /**
     * Parameters for configuring an UIBEnrollmentClassDates
     */
    public static final class Params extends AbstractUIBParams<UIBEnrollmentClassDates>{

        /** The start date of the enrollment */
        @Nullable private String startDate;
        /** The end date of the enrollment */
        @Nullable private String endDate;


        /**
         * Constructor
         *
         * @param context
         */
        public Params(@NonNull Context context){
            super(context);
        }


        /**
         * Sets the end date of the enrollment
         * @param endDate
         * @return
         */
        Params setEndDate(@Nullable String endDate){
            // Blank or whitespace-only dates are stored as null, so setParams treats them as
            // absent.
            this.endDate = (Utils.isTrimmedStringNullOrEmpty(endDate)) ? null : endDate;
            return this;
        }

        /**
         * Sets the start date of the enrollment
         * @param startDate
         * @return
         */
        Params setStartDate(@Nullable String startDate){
            this.startDate = (Utils.isTrimmedStringNullOrEmpty(startDate)) ? null : startDate;
            return this;
        }
    }
}
