package com.dravizo.jobs;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.view.page.wall.CommunityPage;
import com.dravizo.view.page.wall.createmessage.CreateCWTSubPage;
import com.dravizo.view.page.wall.createmessage.SelectFeedChannelSubPage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs 28-30: campus wall, group walls, friends. */
@RunWith(RobolectricTestRunner.class)
public class SocialJobsTest extends DApp {

	/** job 28: a post written on the Feed tab in a channel tops the campus wall */
	@Test
	public void postOnCampusWallTopsTheFeed() throws Exception {
		startSignedIn("alice@campus.test", "alice123");
		tab(R.id.main_view_tab_feed).performClick();
		CommunityPage community = waitForTopPage(CommunityPage.class);
		waitForText(community.getView(), "Anyone selling a used BIO101 textbook?");
		community.getView().findViewById(R.id.page_wall_social_group_post_header_new_message_button).performClick();
		SelectFeedChannelSubPage channels = waitForTopPage(SelectFeedChannelSubPage.class);
		clickRow(channels.getView(), "Buy & Sell");
		CreateCWTSubPage create = waitForTopPage(CreateCWTSubPage.class);
		((EditText) create.getView().findViewById(R.id.subpage_create_message_edittext)).setText("Selling a lab coat, size M");
		create.getView().findViewById(R.id.header_validate_button).performClick();
		waitForTopPage(CommunityPage.class);
		waitForText(community.getView(), "Selling a lab coat, size M");
		View list = community.getView().findViewById(R.id.page_wall_threads_list);
		android.widget.ListView threads = ((com.dravizo.androidutils.view.uicomponents.listview.PullToRefreshListViewContainer) list).getListView();
		Object first = threads.getAdapter().getItem(threads.getHeaderViewsCount());
		assertEquals("Selling a lab coat, size M", ((com.dravizo.studentlifemobileapi.resource.CampusWallThread) first).message);
	}
}
