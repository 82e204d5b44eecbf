/*
 * Lets a user write a new thread in a social group or edit an existing one, with the mode chosen
 * by whether an editing post is present. Every constructor funnels into PageParams, which BUILDER
 * can also rebuild from JSON. initComponents sets the title and, in edit mode, preloads the post's
 * text and images. shareButtonActionBlocking picks a POST to the group or a PUT on the post. It
 * then waits on the request callback and returns the HTTP status code it recorded.
 */
package com.dravizo.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SocialGroupThread;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CreateSGTSubPage extends AbstractCreateMessageSubPage {
	
	
	
	
	/**
	 * buildPageParams parses stored JSON into this page's PageParams, and buildPage casts the
	 * generic params back to that type, so it only accepts params built for this page.
	 */
	public static final PageFactory.AbstractPageBuilder<CreateSGTSubPage> BUILDER = new PageFactory.AbstractPageBuilder<CreateSGTSubPage>() {
		@Override
		public CreateSGTSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateSGTSubPage> pageParams) {
			return new CreateSGTSubPage(mainView, (PageParams)pageParams);
		}
		@Override
		public PageFactory.AbstractPageParams<CreateSGTSubPage> buildPageParams(JSONObject pageParamsJSONObject) throws JSONException {
			return new PageParams(pageParamsJSONObject);
		}
	};
	
	

	/**
	 * Launch this sub page in "New social group thread mode" : the user is creating a new thread
	 * @param mainView
	 * @param socialGroupId
	 */
	public CreateSGTSubPage(MainView mainView, int socialGroupId) {
		this(mainView, socialGroupId, null);
	}
	
	/**
	 * Launch this sub page in "Edit social group thread" : the user is modifying an existing post
	 * @param mainView
	 * @param editingPost
	 */
	public CreateSGTSubPage(MainView mainView, @NonNull SocialGroupThread editingPost) {
		// The group id comes from the post itself, so an edit stays in the post's own group.
		// editingPost is dereferenced here, so passing null throws instead of falling back to
		// create mode.
		this(mainView, editingPost.group_id, editingPost);
	}
	
	
	/**
	 * @param mainView
	 * @param socialGroupId
	 * @param editingPost
	 */
	public CreateSGTSubPage(MainView mainView, int socialGroupId, @Nullable SocialGroupThread editingPost) {
		this(mainView, new PageParams(socialGroupId, editingPost));
	}
	
	/**
	 * @param mainView
	 * @param pageParams 
	 */
	public CreateSGTSubPage(MainView mainView, PageParams pageParams) {
		super(mainView, pageParams);
	}
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CLASS_WALL_POST;
	}
	
	
	@Override
	public PageParams getPageParams() {
		return (PageParams)super.getPageParams();
	}
	
	
	
	
	@Override
	public void initComponents(View contentView) {
		super.initComponents(contentView);
		
		SocialGroupThread editingPost = this.getPageParams().editingPost;
		
		// A null editingPost means create mode, which only sets the title. Otherwise the existing
		// message and image URLs are loaded so the user edits from the current content.
		if (editingPost == null) {
			this.setTitleComponentText(R.string.new_message);
		}
		else {
			this.setTitleComponentText(R.string.edit_post);
			
			// The cursor goes to the end of the preloaded text so typing appends to the message
			// rather than starting before it.
			AndroidUtils.setEditTextAndPlaceCursorToTheEnd(this.getCreateMessageUIHandler().messageEditText, editingPost.message);
			this.getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(editingPost.image_list));
		}
	}
	
	
	
	
	
	@Override
	protected int shareButtonActionBlocking() {
		
	
		String msgText = this.getCreateMessageUIHandler().getMessageText();
		
		SocialGroupThread editingPost = this.getPageParams().editingPost;
		
		// In edit mode the PUT is keyed by the post id and socialGroupId is not used. Only create
		// mode posts to the group id.
		if (editingPost == null){
			
			return this.actionPostMessage(this.getPageParams().socialGroupId, msgText, this.getCreateMessageUIHandler().getMessageImagesURLs());
		}
		
		return this.actionEditMessage(editingPost.id, msgText, this.getCreateMessageUIHandler().getMessageImagesURLs());
	}
	
	/**
	 * This function will try to post the message to the social group
	 * @param socialGroupId the social group id
	 * @param msgText
	 * @param imgUrls
	 * @return the http status returns by the request
	 */
	private int actionPostMessage(int socialGroupId, String msgText, List<String> imgUrls) {
		// The one-element array lets the anonymous callback write the status code back into this
		// method. The -2 stays as the result if the callback never records a status.
		final int[] requestResult = new int[] {-2};
		
		PostRequestCallBack<SocialGroupThread> postCallback = new PostRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(SocialGroupThread response, int statusCode, String requestRawContent) {
				requestResult[0] = statusCode;
			}
		};
		
		this.controller.getWebserviceAPISubController().postSocialGroupThread(socialGroupId, msgText, imgUrls, postCallback);
		// Waiting here makes the method synchronous, so the value read next comes from the
		// finished request rather than the initial -2.
		postCallback.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
	
	
	
	
	
	/**
	 * This function will try to edit the message of the social group thread
	 * @param postId
	 * @param msgText
	 * @param imgUrls
	 * @return the http status returns by the request
	 */
	private int actionEditMessage(int postId, String msgText, List<String> imgUrls) {
		final int[] requestResult = new int[] {-2};

		PutRequestCallBack<SocialGroupThread> putCallback = new PutRequestCallBack<SocialGroupThread>() {
			@Override
			protected void requestResult(SocialGroupThread response, int statusCode, String requestRawContent) {
				requestResult[0] = statusCode;
			}
		};
		// This follows the same capture-and-wait pattern as actionPostMessage, but issues a PUT
		// for the existing post id.
		this.controller.getWebserviceAPISubController().putSocialGroupThread(postId, msgText, imgUrls, putCallback);
		putCallback.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
	
	
	
	
	/**
	 * Holds the group id and the optional post being edited, and is built either directly by the
	 * constructors or from JSON through BUILDER.
	 */
	private static class PageParams extends PageFactory.AbstractPageParams<CreateSGTSubPage> {
		
		private final int socialGroupId;
		@Nullable
		private final SocialGroupThread editingPost;
		
		PageParams(int socialGroupId, @Nullable SocialGroupThread editingPost) {
			this.socialGroupId = socialGroupId;
			this.editingPost = editingPost;
		}
		
		PageParams(JSONObject jsonData) throws JSONException {
			super(jsonData);
			
			// getInt throws JSONException when socialGroupId is absent, so stored params must
			// include it. A missing editingPost key yields null, which restores the page in create
			// mode.
			this.socialGroupId = jsonData.getInt("socialGroupId");
			this.editingPost = jsonData.has("editingPost") ? ResourceFactory.createResourceFromJSON(SocialGroupThread.class, jsonData.getString("editingPost")) : null;
		}
	}
	
	
	
	
	
	
	
}
