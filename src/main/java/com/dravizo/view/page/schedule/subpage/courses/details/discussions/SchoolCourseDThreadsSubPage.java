/*
 * The entry page for a course social group's discussions, which lists its threads through a
 * SocialGroupThreadsUIHandler. The constructor builds the SocialPostGlobalParams from the group's
 * group_message_max_length; the comments and sub-comments pages take these params as a constructor
 * argument. The layout setup and the refreshes go to the handler, and on add the handler's
 * viewAdded runs.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.discussions;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroup;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.discussions.handler.AbstractSocialPostUIHandler;
import com.dravizo.view.page.schedule.subpage.courses.details.discussions.handler.SocialGroupThreadsUIHandler;

public class SchoolCourseDThreadsSubPage extends AbstractSubPage {
	
	
	
	
	//#########################################
	//##### Constants & Attributes
	//#########################################

	@NonNull
	private final SocialGroupThreadsUIHandler socialGroupPostsUIHandler;
	
	
	
	//#########################################
	//##### Constructor
	//#########################################
	
	public SchoolCourseDThreadsSubPage(@NonNull MainView mc, @NonNull SocialGroup g) {
		super(mc);
		// The group's message length limit is wrapped once here into the global params given to
		// the handler.
		this.socialGroupPostsUIHandler = new SocialGroupThreadsUIHandler(this.controller, this, g, new AbstractSocialPostUIHandler.SocialPostGlobalParams(g.group_message_max_length));
	}
	
	
	
	
	//#########################################################
	//##### Implementation of AbstractSubPage's methods
	//#########################################################
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_COURSE_DISCUSSIONS_HOME;
	}
	
	
	@Override
	public String getPageUniqueID() {
		// The "_threads" suffix keeps this id different from the comments and sub-comments pages
		// built on the same layout.
		return super.getPageUniqueID() + "_threads";
	}

	
	
	
	@Override
	protected int getLayoutID() {
		return R.layout.subpage_social_group_posts;
	}
	
	
	@Override
	protected int getTitleStringResId() {
		return R.string.discussions;
	}

	
	
	@Override
	protected void initComponents(@NonNull View view) {
		this.socialGroupPostsUIHandler.initComponents(view);
	}

	
	@Override
	public void refreshUI() {
		super.refreshUI();
		
		// The base refresh runs before the handler reloads the threads.
		this.socialGroupPostsUIHandler.refreshUI();
		
	}


	@Override
	public void viewAdded() {
		super.viewAdded();

		// Only the handler's viewAdded runs here; the page's refreshUI is not called on add.
		this.socialGroupPostsUIHandler.viewAdded();
	}
}
