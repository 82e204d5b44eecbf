package com.dravizo.view.page.wall.createmessage;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.SocialPostCategory;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.view.MainView;
import com.dravizo.view.PageFactory;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sub page for writing a campus wall post; the page params decide between create mode (editingPost
 * null) and edit mode.
 */
public class CreateCWTSubPage extends AbstractCreateMessageSubPage{

	
	
	public static final PageFactory.AbstractPageBuilder<CreateCWTSubPage> BUILDER = new PageFactory.AbstractPageBuilder<CreateCWTSubPage>() {
		@Override
		public CreateCWTSubPage buildPage(MainView mainView, PageFactory.AbstractPageParams<CreateCWTSubPage> pageParams) {
			return new CreateCWTSubPage(mainView, (PageParams)pageParams);
		}
		@Override
		public PageFactory.AbstractPageParams<CreateCWTSubPage> buildPageParams(JSONObject pageParamsJSONObject) throws JSONException {
			return new PageParams(pageParamsJSONObject);
		}
	};
	

	/**
	 * Launch this sub page in "Create mode" : the user is creating a new post
	 * @param mainView
	 * @param socialPostCategory
	 */
	public CreateCWTSubPage(MainView mainView, @NonNull SocialPostCategory socialPostCategory) {
		this(mainView, socialPostCategory, null);
	}
	/**
	 * Launch this sub page in "Modify mode" : the user is modifying an existing post
	 * @param mainView
	 * @param editingPost
	 */
	public CreateCWTSubPage(MainView mainView, @Nullable CampusWallThread editingPost) {
		this(mainView, null, editingPost);
	}
	/**
	 * private constructor used to concentrate the code of the other 2 constructors
	 * @param mainView
	 * @param SocialPostCategory
	 * @param editingPost
	 */
	private CreateCWTSubPage(MainView mainView, @Nullable SocialPostCategory SocialPostCategory, @Nullable CampusWallThread editingPost) {
		this(mainView, new PageParams(SocialPostCategory, editingPost));
	}
	
	
	public CreateCWTSubPage(MainView mainView, PageParams pageParams) {
		super(mainView, pageParams);
	}
	
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.ADD_CAMPUS_FEED_POST;
	}
	
	@Override
	public PageParams getPageParams() {
		return (PageParams)super.getPageParams();
	}
	
	
	
	
	@Override
	public void initComponents(View contentView) {
		super.initComponents(contentView);
		
		//params of the sub page
		SocialPostCategory socialPostCategory = this.getPageParams().socialPostCategory;
		CampusWallThread editingPost = this.getPageParams().editingPost;
		
		
		EditText messageEditText = this.getCreateMessageUIHandler().messageEditText;

		// A known category sets the title to its name even if a post is being edited; only with no
		// category does editingPost decide between the new and edit titles and the prefill.
		if (socialPostCategory != null){
			this.setTitleComponentText(socialPostCategory.name);
		}
		else {
			if (editingPost == null) {
				this.setTitleComponentText(R.string.new_message);

			}
			else {
				this.setTitleComponentText(R.string.edit_post);
				this.getCreateMessageUIHandler().setMessageImagesURLs(WallImage.getImagesUrl(editingPost.image_list));
				AndroidUtils.setEditTextAndPlaceCursorToTheEnd(messageEditText, editingPost.message);
			}
		}
		
		// The hint is looked up even when the category is null, which is the case in edit mode.
		messageEditText.setHint(SelectFeedChannelSubPage.getSocialPostCategoryCTA(socialPostCategory).postWritingHintStringResId);
	}
	
	
	
	
	
	
	
	
	
	@Override
	protected int shareButtonActionBlocking() {
		String msgText = this.getCreateMessageUIHandler().getMessageText();
		
		// Without an editing post a new thread is created in the selected category; otherwise the
		// existing post is updated by its id.
		if (this.getPageParams().editingPost == null){
			return this.actionPostMessage(this.getPageParams().selectedPostCategoryId, msgText, this.getCreateMessageUIHandler().getMessageImagesURLs());
		}
		
		return this.actionEditMessage(this.getPageParams().editingPost.id, msgText, this.getCreateMessageUIHandler().getMessageImagesURLs());
	}
	
	/**
	 * This function will try to post the message to the campus wall school thread
	 * @param socialPostCategoryId the social post category id
	 * @param msgText the message text
	 * @param imgUrls the image urls
	 * @return the http status returns by the request
	 */
	private int actionPostMessage(int socialPostCategoryId, String msgText, List<String> imgUrls) {
		// -2 stays as the result if the callback never sets a status; that is neither a success
		// code nor -1, so the generic failure dialog appears.
		final int[] requestResult = new int[] {-2};
		
		PostRequestCallBack<CampusWallThread> postCallback = new PostRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread response, int statusCode, String requestRawContent) {
				requestResult[0] = statusCode;
			}
		};
		
		this.controller.getWebserviceAPISubController().postCampusWallThread(socialPostCategoryId, msgText, imgUrls, postCallback);
		// Blocks this background thread until the request completes, so the status code is written
		// before it is returned.
		postCallback.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
	
	
	
	
	
	/**
	 * This function will try to edit the message to the campus wall school thread
	 * @param postId the id of the message that needs to be edited
	 * @param msgText the message
	 * @param imgUrls the image urls
	 * @return the http status returns by the request
	 */
	private int actionEditMessage(int postId, String msgText, List<String> imgUrls) {
		// Same -2 default as for posting, so an edit that never reports a status is shown as a
		// failure.
		final int[] requestResult = new int[] {-2};

		PutRequestCallBack<CampusWallThread> putCallback = new PutRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread response, int statusCode, String requestRawContent) {
				requestResult[0] = statusCode;
			}
		};
		this.controller.getWebserviceAPISubController().putCampusWallThreadContent(postId, msgText, imgUrls, putCallback);
		// Blocks until the PUT callback has recorded the status code.
		putCallback.waitForRequestCompletion();
		
		return requestResult[0];
	}
	
	
	
	
	
	private static class PageParams extends PageFactory.AbstractPageParams<CreateCWTSubPage> {
		
		final SocialPostCategory socialPostCategory;
		final int selectedPostCategoryId;
		@Nullable
		final CampusWallThread editingPost;
		
		PageParams(SocialPostCategory socialPostCategory, @Nullable CampusWallThread editingPost) {
			this.socialPostCategory = socialPostCategory;
			// Without a category the post goes to category id 1, the default category.
			this.selectedPostCategoryId = socialPostCategory == null ? 1 /* category id 1 is default category */: this.socialPostCategory.id;
			this.editingPost = editingPost;
		}

		/**
		 * Rebuilds the params from JSON. Category and editing post are optional keys, while
		 * selectedPostCategoryId is required and makes getInt throw a JSONException if it is
		 * missing.
		 */
		PageParams(JSONObject jsonData) throws JSONException {
			super(jsonData);
			if(jsonData.has("socialPostCategory")) {
				this.socialPostCategory = ResourceFactory.createResourceFromJSON(SocialPostCategory.class, jsonData.get("socialPostCategory").toString());
			}
			else {
				this.socialPostCategory = null;
			}
			this.selectedPostCategoryId = jsonData.getInt("selectedPostCategoryId");
			if(jsonData.has("editingPost")) {
				this.editingPost = ResourceFactory.createResourceFromJSON(CampusWallThread.class, jsonData.getString("editingPost"));
			}
			else {
				this.editingPost = null;
			}
		}
	}
	
	

	
	
	
	
	
}
