package com.dravizo.jobs;

import static org.junit.Assert.assertNotNull;

import com.dravizo.view.page.campaign.SchoolCampaignDetailsSubPage;
import com.dravizo.view.page.campaign.SchoolCampaignsSubPage;
import com.dravizo.view.page.campusdirectory.CampusDealsListSubPage;
import com.dravizo.view.page.campusdirectory.CampusServiceSubPage;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.joblisting.JobListingDetailsSubPage;
import com.dravizo.view.page.joblisting.JobListingSubPage;
import com.dravizo.view.page.store.DealDetailSubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 32-38: stores and deals, services and advisors, jobs, campaigns (events, QR check-in and ratings have no test yet). */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest extends DApp {

	/** job 32: the deals tile lists the deals; a deal shows its description and validity */
	@Test
	public void dealsTileListsDealsAndOpensOne() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("deal_store_list", "");
		CampusDealsListSubPage deals = waitForTopPage(CampusDealsListSubPage.class);
		waitForText(deals.getView(), "10% off textbooks");
		clickRow(deals.getView(), "2-for-1 lattes");
		DealDetailSubPage deal = waitForTopPage(DealDetailSubPage.class);
		waitForText(deal.getView(), "Every Monday morning");
		waitForText(deal.getView(), "2027");
	}

	/** job 33: the services tile lists the campus services; one opens on its organisation's page with its events */
	@Test
	public void servicesTileListsServicesAndOpensOne() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("campus_service_list", "");
		CampusServicesSubPage services = waitForTopPage(CampusServicesSubPage.class);
		waitForText(services.getView(), "Campus Security");
		clickRow(services.getView(), "Health Clinic");
		CampusServiceSubPage service = waitForTopPage(CampusServiceSubPage.class);
		// the clinic is run by the seed's store 2
		waitForText(service.getView(), "Book Corner on campus");
		assertNotNull(findText(service.getView(), "Career Fair"));
	}

	/** job 35: the jobs tile (signed in) lists the job offers; one shows how to apply */
	@Test
	public void jobsTileListsOffersAndOpensOne() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("job_list", "");
		JobListingSubPage jobs = waitForTopPage(JobListingSubPage.class);
		waitForText(jobs.getView(), "Library assistant");
		clickRow(jobs.getView(), "Barista (part time)");
		JobListingDetailsSubPage job = waitForTopPage(JobListingDetailsSubPage.class);
		waitForText(job.getView(), "Send your resume by e-mail.");
		assertNotNull(findText(job.getView(), "Morning shifts, 10h a week."));
	}

	/** job 36: the campaigns tile lists the campaigns; one shows its description */
	@Test
	public void campaignsTileListsCampaignsAndOpensOne() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		openTile("campaign_list", "");
		SchoolCampaignsSubPage campaigns = waitForTopPage(SchoolCampaignsSubPage.class);
		waitForText(campaigns.getView(), "Fitness Month");
		clickRow(campaigns.getView(), "Green Campus");
		SchoolCampaignDetailsSubPage campaign = waitForTopPage(SchoolCampaignDetailsSubPage.class);
		waitForText(campaign.getView(), "Recycle and win");
	}
}
