/*
 * Holds the job-type flags and search text chosen for the job list, and turns them into webservice
 * query parameters. toGetRequestParamSet sends 1 for each true flag and null for each false one,
 * and null for an empty search string; equals compares all eight fields.
 */
package com.dravizo.view.page.joblisting;

import com.dravizo.studentlifemobileapi.resource.request.get.JobListingGetRequestParamSet;

public class JobListingFilter {
    
    public boolean
        fullTime = false,
        partTime = false,
        summer = false,
        internship = false,
        credited = false,
        volunteer = false,
        onCampus = false;

    public String
        searchStr = "";
    
    
    /**
     * Converts given Boolean into an Integer
     * 
     * @param obj Boolean
     * @return 1 if given Boolean is true, null otherwise. 
     */
    private Integer booleanObjectToInteger(Boolean obj) {
        // true gives 1; false or null give null, so an unchecked flag is left unset instead of
        // being sent as 0.
        return obj != null && obj ? 1 : null;
    }
    
    @Override
    public boolean equals(Object obj) {
        
        // instanceof also rejects null, so equals(null) returns false.
        if(!(obj instanceof JobListingFilter)) {
            return false;
        }
        
        JobListingFilter other = (JobListingFilter)obj;
        
        return this.fullTime == other.fullTime
                && this.partTime == other.partTime
                && this.summer == other.summer
                && this.internship == other.internship
                && this.credited == other.credited
                && this.volunteer == other.volunteer
                && this.onCampus == other.onCampus
                && this.searchStr.equals(other.searchStr);
    }
    
    public JobListingGetRequestParamSet toGetRequestParamSet() {
        
        JobListingGetRequestParamSet params = new JobListingGetRequestParamSet();
        
        params.is_full_time.setValue(this.booleanObjectToInteger(this.fullTime));
        params.is_part_time.setValue(this.booleanObjectToInteger(this.partTime));
        params.is_summer.setValue(this.booleanObjectToInteger(this.summer));
        params.is_internship.setValue(this.booleanObjectToInteger(this.internship));
        params.is_credited.setValue(this.booleanObjectToInteger(this.credited));
        params.is_volunteer.setValue(this.booleanObjectToInteger(this.volunteer));
        params.is_oncampus.setValue(this.booleanObjectToInteger(this.onCampus));
        // Only the exact empty string is turned into null; a search string of spaces is still
        // sent.
        params.search_str.setValue("".equals(this.searchStr) ? null : this.searchStr);
        
        return params;
    }

}
