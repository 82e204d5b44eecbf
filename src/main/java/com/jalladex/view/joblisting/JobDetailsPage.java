/*
 * Shows the details of one job listing as a vertical stack of UI blocks, then refetches the
 * listing by id and rebinds it. initComponents creates every block in display order and binds the
 * listing passed to the constructor, so the page has content before the network reply arrives.
 * refreshUI then asks the account controller for the same id and, on a non-null reply, rebinds on
 * the UI thread. bindListing is the single place that maps listing fields onto blocks; the small
 * text helpers turn tags, year-of-study codes and job-type flags into comma-separated strings, or
 * null when there is nothing to show.
 */
package com.jalladex.view.joblisting;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.dravizo.androidutils.AndroidImageLoaderUtils;
import com.oohlalamobiledsu.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.JobListing;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.utils.RETimeFormatter;
import com.dravizo.utils.Utils;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.uicomponents.uiblock.UIBBaseRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBDescription;
import com.jalladex.view.uicomponents.uiblock.UIBEmail;
import com.jalladex.view.uicomponents.uiblock.UIBImageBanner;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;
import com.jalladex.view.uicomponents.uiblock.UIBLocationString;
import com.jalladex.view.uicomponents.uiblock.UIBPhone;
import com.jalladex.view.uicomponents.uiblock.UIBTags;
import com.jalladex.view.uicomponents.uiblock.UIBTimeWithTitle;
import com.jalladex.view.uicomponents.uiblock.UIBlocksContainer;

import java.util.ArrayList;
import java.util.List;

public class JobDetailsPage extends SubPage
{
    /**
     * Set once in the constructor; its id is reused by every refresh and by page-view logging,
     * even after newer data has been bound.
     */
    @NonNull private final JobListing       listing;
    
    /**
     * The block fields are null until initComponents runs, so bindListing must not be called
     * before it.
     */
    private UIBImageBanner      bannerBlock;
    private UIBDescription      descriptionBlock;
    private UIBImageRowItem     employerBlock;
    private UIBLocationString   locationBlock;
    private UIBTimeWithTitle    applicationDeadlineBlock;
    private UIBTimeWithTitle    startDateBlock;
    private UIBTags             tagsBlock;
    private UIBTags             yearOfStudyBlock;
    private UIBTags             jobTypeBlock;
    private UIBBaseRowItem      howToApplyBlock;
    private UIBPhone            phoneBlock;
    private UIBEmail            emailBlock;
    
    public JobDetailsPage(final MainViewManager mainView, @NonNull final JobListing listing)
    {
        super(mainView);
        this.listing = listing;
    }
    
    @Override
    protected int getTitleStringResId()
    {
        return R.string.job_details;
    }
    
    @Override
    public int getLayoutID()
    {
        return R.layout.subpage_joblisting_details;
    }
    
    @Override
    public void initComponents(final View view)
    {
        // One add-params instance is shared by every block after the banner, so each of those gets
        // a separator after it.
        final UIBlocksContainer.UIBAddParams separatedUIBAddParams = new UIBlocksContainer.UIBAddParams().setSeparatorAfter(true);
        final UIBlocksContainer uibContainer = (UIBlocksContainer)view.findViewById(R.id.subpage_joblisting_details_uiblock);
        
        // Blocks appear in the order they are added here, so this sequence is the on-screen order.
        bannerBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBImageBanner.class); // no separator after
        descriptionBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBDescription.class, separatedUIBAddParams);
        employerBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBImageRowItem.class, separatedUIBAddParams);
        locationBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBLocationString.class, separatedUIBAddParams);
        applicationDeadlineBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBTimeWithTitle.class, separatedUIBAddParams);
        startDateBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBTimeWithTitle.class, separatedUIBAddParams);
        tagsBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBTags.class, separatedUIBAddParams);
        yearOfStudyBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBTags.class, separatedUIBAddParams);
        jobTypeBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBTags.class, separatedUIBAddParams);
        howToApplyBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBBaseRowItem.class, separatedUIBAddParams);
        phoneBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBPhone.class, separatedUIBAddParams);
        emailBlock = uibContainer.addUIBlockItem(controller.getMainActivity(), UIBEmail.class, separatedUIBAddParams);
        
        // Binds the listing held by the page immediately, so fields show without waiting for the
        // request made by refreshUI.
        bindListing(listing);
        
        refreshUI();
    }
    
    /**
     * Binds a titled date block; a timeUTCSec of -1 gives a null time string instead of a
     * formatted date, and any other value is read as seconds and formatted as a date for the main
     * activity.
     */
    private void bindTimeBlock(@NonNull final UIBTimeWithTitle uibTimeWithTitle, @StringRes final int stringResId, final long timeUTCSec)
    {
        String timeString;
        if (timeUTCSec == -1)
        {
            timeString = null;
        }
        else
        {
            timeString = RETimeFormatter.dateToString(controller.getMainActivity(), RETimeFormatter.Timestamp.fromSeconds(timeUTCSec));
        }
        
        uibTimeWithTitle.setParams((UIBTimeWithTitle.Params) new UIBTimeWithTitle.Params(controller.getMainActivity()).setTimeString(timeString).setTitle(Integer.valueOf(stringResId)));
    }
    
    /**
     * Shared builder for the three tag-style blocks, pairing a title resource with text that may
     * be null when the listing has no values.
     */
    private UIBTags.Params buildTagsParams(final int titleResId, final String tagsText)
    {
        return (UIBTags.Params) new UIBTags.Params(controller.getMainActivity()).setContentText(tagsText).setTitle(Integer.valueOf(titleResId));
    }
    
    /**
     * Maps every listing field onto its block; it runs once with the initial listing and again for
     * each non-null refreshed listing, overwriting all earlier params.
     */
    private void bindListing(final JobListing listing)
    {
        // The store logo is used both as the banner image and as the employer row image.
        bannerBlock.setParams(new UIBImageBanner.Params(controller.getMainActivity()).setImageUrl(listing.store_logo_url).setTitleText(listing.title));
        descriptionBlock.setText(listing.description);
        // Unlimited description lines let long employer names wrap instead of being cut off.
        employerBlock.setParams(new UIBImageRowItem.Params(controller.getMainActivity())
                .applyFaintTitleStyle()
                .setDescriptionMaxLines(Integer.MAX_VALUE)
                .setImage(new AndroidImageLoaderUtils.OLLLoadableImage(listing.store_logo_url))
                .setTitle(Integer.valueOf(R.string.employer))
                .setDescription(listing.store_name));
        
        bindTimeBlock(applicationDeadlineBlock, R.string.application_deadline, listing.application_deadline);
        
        bindTimeBlock(startDateBlock, R.string.job_start_date, listing.contract_start);
        
        locationBlock.setParams(new UIBLocationString.Params(controller.getMainActivity()).setLocationString(listing.location));
        
        tagsBlock.setParams(buildTagsParams(R.string.tags, tagsText(listing)));
        yearOfStudyBlock.setParams(buildTagsParams(R.string.desired_year_of_study, yearOfStudyText(listing)));
        jobTypeBlock.setParams(buildTagsParams(R.string.job_type, jobTypeText(listing)));
        
        howToApplyBlock.setParams(new UIBBaseRowItem.Params(controller.getMainActivity())
                .applyFaintTitleStyle()
                .setTitleMaxLines(Integer.MAX_VALUE)
                .setDescriptionMaxLines(Integer.MAX_VALUE)
                .setTitle(Integer.valueOf(R.string.how_to_apply))
                .setDescription(listing.how_to_apply));
        
        phoneBlock.setParams(new UIBPhone.Params(controller.getMainActivity()).setPhoneNumber(listing.phone));
        
        // Falls back to the store email when the listing email is null or empty, so a listing with
        // email "" and store_email "jobs@x" shows "jobs@x".
        final String email = Utils.isStringNullOrEmpty(listing.email) ? listing.store_email : listing.email;
        emailBlock.setParams(new UIBEmail.Params(controller.getMainActivity()).setEmail(email));
    }
    
    /**
     * Expects listing.tags to be non-null; an empty collection gives null, and tags such as paid
     * and remote give "paid, remote".
     */
    @Nullable
    private String tagsText(@NonNull final JobListing listing)
    {
        if (listing.tags.isEmpty())
        {
            return null;
        }
        return Utils.objectCollectionToStringWithSeparator(listing.tags, ", ");
    }
    
    /**
     * Replaces each known year-of-study code with its localized label and keeps the list order;
     * codes matching none of the six known values pass through unchanged, so a list of the
     * first-year code and an unknown code X yields the first-year label, then ", X".
     */
    @Nullable
    private String yearOfStudyText(@NonNull final JobListing listing)
    {
        final List<String> yearOfStudyTexts = new ArrayList<>();
        for (String yearOfStudyString : listing.year_of_study)
        {
            // Stays null when the code is not recognised, which leaves the raw string in place.
            Integer overridingStringId = null;
            
            if (JobListing.YearOfStudyCode.UNDERGRADUATE_FIRST_YEAR.codeString.equals(yearOfStudyString))
            {
                overridingStringId = Integer.valueOf(R.string.year_of_study_text_u1);
            }
            else if (JobListing.YearOfStudyCode.UNDERGRADUATE_SECOND_YEAR.codeString.equals(yearOfStudyString))
            {
                overridingStringId = Integer.valueOf(R.string.year_of_study_text_u2);
            }
            else if (JobListing.YearOfStudyCode.UNDERGRADUATE_THIRD_YEAR.codeString.equals(yearOfStudyString))
            {
                overridingStringId = Integer.valueOf(R.string.year_of_study_text_u3);
            }
            else if (JobListing.YearOfStudyCode.UNDERGRADUATE_FOURTH_YEAR.codeString.equals(yearOfStudyString))
            {
                overridingStringId = Integer.valueOf(R.string.year_of_study_text_u4);
            }
            else if (JobListing.YearOfStudyCode.MASTER_GRADUATE_ANY_YEAR.codeString.equals(yearOfStudyString))
            {
                overridingStringId = Integer.valueOf(R.string.year_of_study_text_ms);
            }
            else if (JobListing.YearOfStudyCode.POST_GRADUATE_PHD_ANY_YEAR.codeString.equals(yearOfStudyString))
            {
                overridingStringId = Integer.valueOf(R.string.year_of_study_text_phd);
            }
            
            if (overridingStringId != null)
            {
                yearOfStudyString = controller.getMainActivity().getString(overridingStringId.intValue());
            }
            
            yearOfStudyTexts.add(yearOfStudyString);
            
        }
        // An empty year_of_study list gives null rather than an empty string.
        if (yearOfStudyTexts.isEmpty())
        {
            return null;
        }
        return Utils.objectCollectionToStringWithSeparator(yearOfStudyTexts, ", ");
    }
    
    /**
     * Collects a label for every true flag in a fixed order: full time, part time, internship,
     * summer, on campus, for credit, volunteer. For example, part-time plus volunteer gives the
     * part-time label, then ", ", then the volunteer label; no flags set gives null.
     */
    @Nullable
    private String jobTypeText(@NonNull final JobListing listing)
    {
        final List<Integer> jobTypes = new ArrayList<>();
        if (listing.is_full_time)
        {
            jobTypes.add(R.string.jobs_job_type_full_time);
        }
        if (listing.is_part_time)
        {
            jobTypes.add(R.string.jobs_job_type_part_time);
        }
        if (listing.is_internship)
        {
            jobTypes.add(R.string.jobs_job_type_internship);
        }
        if (listing.is_summer)
        {
            jobTypes.add(R.string.jobs_job_type_summer);
        }
        if (listing.is_oncampus)
        {
            jobTypes.add(R.string.jobs_job_type_on_campus);
        }
        if (listing.is_credited)
        {
            jobTypes.add(R.string.jobs_job_type_for_credit);
        }
        if (listing.is_volunteer)
        {
            jobTypes.add(R.string.jobs_job_type_volunteer);
        }
        if (jobTypes.isEmpty())
        {
            return null;
        }
        
        // Resource ids are resolved to text only after the empty check, so no strings are loaded
        // when no flag is set.
        final List<String> strings = new ArrayList<>();
        for (int jobTypeResId : jobTypes)
        {
            strings.add(controller.getMainActivity().getString(jobTypeResId));
        }
        return Utils.objectCollectionToStringWithSeparator(strings, ", ");
    }
    
    @Override
    public void refreshUI()
    {
        // Requests the current version of this listing by id; the callback hands back a JobListing
        // that may be null.
        controller.getAccountController().getJobListing(listing.id, new GetRequestCallBack<JobListing>()
        {
            @Override
            public void requestResult(final JobListing newListing)
            {
                // A null reply leaves the currently bound data on screen unchanged.
                if (newListing == null)
                {
                    return;
                }
                
                // bindListing touches views, so it is posted to the UI thread instead of running
                // in the callback's thread.
                controller.getMainActivity().runOnUiThread(new Runnable() // back on UI thread
                {
                    @Override
                    public void run()
                    {
                        bindListing(newListing);
                    }
                });
            }
        });
    }
    
    @Override
    @Nullable
    protected Integer getLogEventPageViewedExtraId()
    {
        // Supplies the listing id as the extra value for the page-viewed log event.
        return listing.id;
    }
    
    @Override
    @NonNull
    public OLLAAppContext getAnalyticsCurrentContext()
    {
        return OLLAAppContext.JOB_DETAILS;
    }
}
