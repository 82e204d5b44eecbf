/*
 * Shows the replies under one discussion comment through a SocialGroupSubCommentsUIHandler built
 * from the comment and the shared global params. The layout setup and the refreshes go to the
 * handler. When the view is added, the handler's viewAdded runs, then the soft keyboard is shown
 * for the text input. The page's own refreshUI is not called there.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.discussions;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupComment;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.discussions.handler.AbstractSocialPostUIHandler;
import com.dravizo.view.page.schedule.subpage.courses.details.discussions.handler.SocialGroupSubCommentsUIHandler;

public class SchoolCourseDSubCommentsSubPage extends AbstractSubPage {


	//##########################################
	//##### Constants & Attributes
	//##########################################
	
	@NonNull
	private final SocialGroupSubCommentsUIHandler sggtcPostsUIHandler;
	
	
	//#########################################
	//##### Constructor
	//#########################################
	
	public SchoolCourseDSubCommentsSubPage(@NonNull MainView mc, @NonNull SocialGroupComment sgtc, @NonNull AbstractSocialPostUIHandler.SocialPostGlobalParams gp) {
		super(mc);
		// this.controller is read after super(mc); the global params come from the page that
		// opened this one.
		this.sggtcPostsUIHandler = new SocialGroupSubCommentsUIHandler(this.controller, this, sgtc, gp);
	}
	
	
	
	
	
	//#########################################################
	//##### Implementation of AbstractSubPage's methods
	//#########################################################

	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_COURSE_DISCUSSION_THEAD_COMMENTS;
	}


	@Override
	public String getPageUniqueID() {
		// The "_subcomments" suffix separates this page's id from the comments and threads pages.
		return super.getPageUniqueID() + "_subcomments";
	}

	
	
	@Override
	protected int getLayoutID() {
		// The same layout as the comments and threads pages; its contents come from the handler.
		return R.layout.subpage_social_group_posts;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.comments;
	}
	
	
	
	
	
	@Override
	protected void initComponents(@NonNull View view) {
		this.sggtcPostsUIHandler.initComponents(view);
	}
	
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		
		// The base refresh runs first, then the handler reloads its posts.
		this.sggtcPostsUIHandler.refreshUI();
		
	}


	@Override
	public void viewAdded() {
		super.viewAdded();

		// The handler handles the add itself; the page's refreshUI is not called here.
		this.sggtcPostsUIHandler.viewAdded();
		
		// Runs after viewAdded, so the input already exists when the keyboard is requested.
		this.sggtcPostsUIHandler.showSoftKeyboardOnTextInput();
	}
}
