/*
 * Shows the comments of one discussion thread by delegating to a SocialGroupCommentsUIHandler
 * built in the constructor from the controller, this page, the thread and the shared global
 * params. initComponents passes the view to the handler. refreshUI runs the base refresh and then
 * the handler's refresh, and viewAdded calls refreshUI.
 */
package com.dravizo.view.page.schedule.subpage.courses.details.discussions;

import android.support.annotation.NonNull;
import android.view.View;

import com.dravizo.R;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.schedule.subpage.courses.details.discussions.handler.AbstractSocialPostUIHandler;
import com.dravizo.view.page.schedule.subpage.courses.details.discussions.handler.SocialGroupCommentsUIHandler;

public class SchoolCourseDCommentsSubPage extends AbstractSubPage {


	//#########################################
	//##### Constants & Attributes
	//#########################################

	@NonNull
	private final SocialGroupCommentsUIHandler socialGroupUIHandler;
	
	
	
	
	
	
	//#########################################
	//##### Constructor
	//#########################################
	
	public SchoolCourseDCommentsSubPage(@NonNull MainView mc, @NonNull SocialGroupThread sgt, @NonNull AbstractSocialPostUIHandler.SocialPostGlobalParams gp) {
		super(mc);
		
		// this.controller is read after super(mc), and the handler exists before initComponents
		// can pass it the view.
		this.socialGroupUIHandler = new SocialGroupCommentsUIHandler(this.controller, this, sgt, gp);
	}
	
	
	
	
	
	//#########################################################
	//##### Implementation of AbstractSubPage's methods
	//#########################################################
	
	
	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.SCHOOL_COURSE_DISCUSSIONS_THREAD;
	}
	
	
	@Override
	public String getPageUniqueID() {
		// The suffix keeps this page's id apart from the threads and sub-comments pages, which use
		// the same base class and layout.
		return super.getPageUniqueID() + "_comments";
	}

	
	
	@Override
	protected int getLayoutID() {
		// This layout is shared with the threads and sub-comments pages; the handler fills it.
		return R.layout.subpage_social_group_posts;
	}
	
	@Override
	protected int getTitleStringResId() {
		return R.string.threads;
	}
	
	
	
	
	
	@Override
	protected void initComponents(@NonNull View view) {
		this.socialGroupUIHandler.initComponents(view);
	}
	
	
	@Override
	public void refreshUI() {
		super.refreshUI();
		
		this.socialGroupUIHandler.refreshUI();
	}


	@Override
	public void viewAdded() {
		super.viewAdded();
		// Unlike the threads and sub-comments pages, this page refreshes itself on add instead of
		// calling the handler's viewAdded.
		this.refreshUI();
	}
}
