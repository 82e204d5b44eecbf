/*
 * Shows the details of one job listing. initComponents builds a fixed set of UI blocks, fills them
 * at once from the listing the page was opened with, then calls refreshUI. refreshUI fetches a
 * fresh copy of the same listing by id and refills the blocks on the UI thread. refreshUIRun is
 * the one place that maps listing fields onto blocks, so both the first and the refreshed display
 * go through it. Three helpers turn tags, year-of-study codes and job-type flags into
 * comma-separated text, or null when there is nothing to show. The block fields stay null until
 * initComponents has run.
 */
package com.dravizo.view.page.joblisting;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.uicomponents.uiblock.UIBDescription;
import com.dravizo.view.uicomponents.uiblock.UIBDescriptionWithTitle;
import com.dravizo.view.uicomponents.uiblock.UIBEmail;
import com.dravizo.view.uicomponents.uiblock.UIBHost;
import com.dravizo.view.uicomponents.uiblock.UIBImageBanner;
import com.dravizo.view.uicomponents.uiblock.UIBLocationString;
import com.dravizo.view.uicomponents.uiblock.UIBPhone;
import com.dravizo.view.uicomponents.uiblock.UIBTags;
import com.dravizo.view.uicomponents.uiblock.UIBTimeWithTitle;
import com.dravizo.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Job Listing Details Sub Page that should be used to display details of job listings
 */
public class JobListingDetailsSubPage extends AbstractSubPage{

    /**
     * Initial {@link JobListing} that we want to display details for
     */
    private final JobListing initialJobListing;
    
    
    
    //
    // UI Items
    //
    private UIBImageBanner bannerImageItem;
    /**
     * Each block field is assigned once in initComponents and then refilled, with content only, by
     * every refreshUIRun call.
     */
    private UIBDescription descriptionItem;
    private UIBHost employerItem;
    /**
     * The two UIBTimeWithTitle blocks hold the application deadline and the contract start date,
     * and are told apart only by the titles set in initComponents.
     */
    private UIBTimeWithTitle applicationDeadlineItem;
    private UIBTimeWithTitle startDateItem;
    /**
     * The three UIBTags blocks share one class and differ only by the title set in initComponents
     * and the text refreshUIRun gives each.
     */
    private UIBTags tagsItem;
    private UIBTags yearOfStudyItem;
    private UIBTags jobTypeItem;
    private UIBDescriptionWithTitle howToApplyItem;
    private UIBPhone phoneItem;
    private UIBEmail emailItem;
    private UIBLocationString locationStringItem;
    
    
    /**
     * Constructor
     * @param _mainView reference to the {@link MainView} this {@link AbstractSubPage} instance is linked to.
     * @param _initialJobListing Initial {@link JobListing} that we want to display details for
     */
    public JobListingDetailsSubPage(MainView _mainView, JobListing _initialJobListing) {
        super(_mainView);
        // Shown at once by initComponents, and its id is the key for every later refresh request,
        // so it must be non-null.
        this.initialJobListing = _initialJobListing;
    }



    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext() {
        return OLLAAppContext.JOB_DETAILS;
    }

    @Override
    public int getLayoutID() {
        return R.layout.subpage_joblisting_details_d;
    }

    @Override
    protected int getTitleStringResId() {
        return R.string.job_details;
    }
    
    @Override
    public void initComponents(View view) {
        // All blocks are created inside this one container from the subpage layout rather than
        // declared in XML.
        final UIBlocksContainer uiBlockItems = (UIBlocksContainer) view.findViewById(R.id.subpage_joblisting_details_uiblock);

        // Each call returns a block of the requested class, stored in the matching field;
        // locationStringItem is added fourth even though its field is declared last.
        bannerImageItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class);
        descriptionItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBDescription.class);
        employerItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBHost.class);
        locationStringItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBLocationString.class);
        applicationDeadlineItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBTimeWithTitle.class);
        startDateItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBTimeWithTitle.class);
        tagsItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBTags.class);
        yearOfStudyItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBTags.class);
        jobTypeItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBTags.class);
        howToApplyItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBDescriptionWithTitle.class);
        phoneItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBPhone.class);
        emailItem = uiBlockItems.addUIBlockItem(controller.getMainActivity(), UIBEmail.class);


        // Titles are fixed and set only here; refreshUIRun never touches them, so they survive
        // every refresh.
        employerItem.setHostTitleText(R.string.employer);
        applicationDeadlineItem.setTitleText(R.string.application_deadline);
        startDateItem.setTitleText(R.string.job_start_date);
        tagsItem.setTitleText(R.string.tags);
        yearOfStudyItem.setTitleText(R.string.desired_year_of_study);
        jobTypeItem.setTitleText(R.string.job_type);
        howToApplyItem.setTitleText(R.string.how_to_apply);

        
        // The listing passed to the constructor is displayed at once, so the page has content
        // while refreshUI waits for the newer copy.
        this.refreshUIRun(this.initialJobListing);
        this.refreshUI();
    }
    

    
    @Override
    public void refreshUI() {
        
        // Re-requests the same listing by id; the result replaces what the blocks show but not
        // initialJobListing, so every refresh asks for the original id.
        this.controller.getWebserviceAPISubController().getCampusJobListing(this.initialJobListing.id, new GetRequestCallBack<JobListing>() {
            
            @Override
            public void requestResult(final JobListing _resource) {
                
                // On a null result nothing is redrawn, and the page keeps showing whatever was
                // displayed last.
                if(_resource == null) {
                    return;
                }
                
                // refreshUIRun writes to views, so the callback hands it to the UI thread instead
                // of running it on the callback's thread.
                controller.getMainActivity().runOnUiThread(new Runnable() {
                    
                    @Override
                    public void run() {
                        refreshUIRun(_resource);
                    }
                });
            }
        });
    }

    /**
     * Displays the given jobListing
     * Should only be run on UI Thread
     *  
     * @param jobListing JobListing to display
     */
    private void refreshUIRun(JobListing jobListing) {

        // The store logo URL serves both as the banner image here and as the employer icon two
        // lines below.
        this.bannerImageItem.setParams(new UIBImageBanner.Params(this.controller.getMainActivity())
                .setImageUrl(jobListing.store_logo_url)
                .setTitleText(jobListing.title));

        this.descriptionItem.setText(jobListing.description);
        this.employerItem.setHostInfo(jobListing.store_logo_url, jobListing.store_name);

        // -1 marks a missing date and clears the block text; any other value is read as seconds
        // since the epoch, e.g. 86400 is one day after it.
        this.applicationDeadlineItem.setText(jobListing.application_deadline == -1 ? null : RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(jobListing.application_deadline)));
        this.startDateItem.setText(jobListing.contract_start == -1 ? null : RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.REDate.fromEpochSeconds(jobListing.contract_start)));

        this.locationStringItem.setParams(new UIBLocationString.Params(this.controller.getMainActivity()).setLocationString(jobListing.location));

        // Each helper may return null when its field is empty, and that null is passed on to the
        // block as-is.
        this.tagsItem.setText(this.tagsFieldToString(jobListing));
        this.yearOfStudyItem.setText(this.yearOfStudyFieldToString(jobListing));
        this.jobTypeItem.setText(this.jobTypeFieldToString(jobListing));

        
        this.howToApplyItem.setText(jobListing.how_to_apply);

        this.phoneItem.setParams(new UIBPhone.Params(this.controller.getMainActivity()).setPhoneNumber(jobListing.phone));
        // Utils.isStringNullOrEmpty means an empty listing email falls back to the store email
        // too, not just a null one.
        String email = Utils.isStringNullOrEmpty(jobListing.email) ? jobListing.store_email : jobListing.email; //Prefer the job listing's own contact email, fall back to the store's email
        this.emailItem.setParams(new UIBEmail.Params(this.controller.getMainActivity()).setEmail(email));
    }
    

    
    /**
     * Converts the tags field into a display-able String
     * @param jobListing
     * @return String to display (null if there are no tags)
     */
    @Nullable
    private String tagsFieldToString(@NonNull JobListing jobListing) {
        // Assumes tags is non-null; an empty list gives null rather than an empty string.
        if(jobListing.tags.isEmpty()) {
            return null;
        }
        return Utils.objectCollectionToStringWithSeparator(jobListing.tags, ", ");
    }

    /**
     * Converts the yearOfStudy field into a display-able String
     * @param jobListing
     * @return String to display (null if there are no years of study)
     */
    @Nullable
    private String yearOfStudyFieldToString(@NonNull JobListing jobListing) {
        
        // Every entry of year_of_study ends up here, either as localized text or as its raw code.
        List<String> yearsOfStudyStrings = new ArrayList<String>();
        
        // Each code is checked against the six known YearOfStudyCode values; e.g. a second-year
        // undergraduate code followed by an unknown code "foo" gives the u2 text, then ", foo".
        for(String yearCodeStr : jobListing.year_of_study){
            
            // Boxed Integer so that null can mean no known code matched.
            Integer stringResId = null;
            if(JobListing.YearOfStudyCode.UNDERGRADUATE_FIRST_YEAR.codeString.equals(yearCodeStr)) {
                stringResId = R.string.year_of_study_text_u1;
            }else if(JobListing.YearOfStudyCode.UNDERGRADUATE_SECOND_YEAR.codeString.equals(yearCodeStr)) {
                stringResId = R.string.year_of_study_text_u2;
            }else if(JobListing.YearOfStudyCode.UNDERGRADUATE_THIRD_YEAR.codeString.equals(yearCodeStr)) {
                stringResId = R.string.year_of_study_text_u3;
            }else if(JobListing.YearOfStudyCode.UNDERGRADUATE_FOURTH_YEAR.codeString.equals(yearCodeStr)) {
                stringResId = R.string.year_of_study_text_u4;
            }else if(JobListing.YearOfStudyCode.MASTER_GRADUATE_ANY_YEAR.codeString.equals(yearCodeStr)) {
                stringResId = R.string.year_of_study_text_ms;
            }else if(JobListing.YearOfStudyCode.POST_GRADUATE_PHD_ANY_YEAR.codeString.equals(yearCodeStr)) {
                stringResId = R.string.year_of_study_text_phd;
            }
        
            // Unmatched codes are kept as their raw string instead of being dropped.
            if(stringResId != null) {
                yearCodeStr = controller.getMainActivity().getString(stringResId);
            }
            
            yearsOfStudyStrings.add(yearCodeStr);
        }
        
        // Since every entry is added, this is empty only when year_of_study itself is empty.
        if(yearsOfStudyStrings.isEmpty()) {
            return null;
        }
        
        return Utils.objectCollectionToStringWithSeparator(yearsOfStudyStrings, ", ");
    }
    
    
    /**
     * Converts the jobType fields into a display-able String
     * @param jobListing
     * @return String to display (null if no job type is set)
     */
    @Nullable
    private String jobTypeFieldToString(@NonNull JobListing jobListing) {
        
        // Resource ids are collected in a fixed order of flags, not the order they were set; e.g.
        // part-time and volunteer give the part-time text, then the volunteer text.
        List<Integer> jobTypeStringResIds = new ArrayList<Integer>();
        
        if(jobListing.is_full_time) {
            jobTypeStringResIds.add(R.string.jobs_job_type_full_time);
        }
        if(jobListing.is_part_time) {
            jobTypeStringResIds.add(R.string.jobs_job_type_part_time);
        }
        if(jobListing.is_internship) {
            jobTypeStringResIds.add(R.string.jobs_job_type_internship);
        }
        if(jobListing.is_summer) {
            jobTypeStringResIds.add(R.string.jobs_job_type_summer);
        }
        if(jobListing.is_oncampus) {
            jobTypeStringResIds.add(R.string.jobs_job_type_on_campus);
        }
        if(jobListing.is_credited) {
            jobTypeStringResIds.add(R.string.jobs_job_type_for_credit);
        }
        if(jobListing.is_volunteer) {
            jobTypeStringResIds.add(R.string.jobs_job_type_volunteer);
        }
        
        // No flag set means no job type, so null is returned before any string lookup.
        if(jobTypeStringResIds.isEmpty()) {
            return null;
        }
        
        List<String> jobTypeStrings = new ArrayList<String>();
        // Each resource id is resolved to localized text through the main activity before joining.
        for(int jobTypeStringResId : jobTypeStringResIds) {
            jobTypeStrings.add(controller.getMainActivity().getString(jobTypeStringResId));
        }
        
        return Utils.objectCollectionToStringWithSeparator(jobTypeStrings, ", "); 
    }
}
