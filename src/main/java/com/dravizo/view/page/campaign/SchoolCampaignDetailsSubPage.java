/*
 * Shows one school campaign: its name, description, link names and a swipeable pager of video
 * thumbnails and images. The page is built either from a campaign already in hand or from an id
 * alone, in which case refreshUI fetches the campaign from the webservice before filling the
 * views. initComponents binds the view fields and must run before refreshUI, which hands the
 * campaign to updateViewWithCampaign. That method does all view work through runOnUiThread, so it
 * behaves the same whether called directly or from the fetch callback. Tapping a video tab starts
 * the video through the controller, and tapping an image opens a full-image page with its caption.
 */
package com.dravizo.view.page.campaign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.AbstractSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;

public class SchoolCampaignDetailsSubPage extends AbstractSubPage {
	
	/**
	 * Used for the webservice fetch only when no campaign object was given.
	 */
	private final int campaignId;
	/**
	 * Null when built from an id; refreshUI then fetches the campaign again on every refresh
	 * instead of keeping it here.
	 */
	private final SchoolCampaign campaign;
	

	
	
	
	@Override
	@NonNull
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPAIGN_DETAILS;
	}

	
	
	
	public SchoolCampaignDetailsSubPage(MainView _mainView, int _campaign_id) {
		super(_mainView);
		
		this.campaignId = _campaign_id;
		
		this.campaign = null;
	}
	
	/**
	 * _campaign must be non-null, because its id is read at once.
	 */
	public SchoolCampaignDetailsSubPage(MainView _mainView, SchoolCampaign _campaign) {
		super(_mainView);
		
		this.campaignId = _campaign.id;
		
		this.campaign = _campaign;
	}
	

	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_campaign_info_d;
	}


	
	/**
	 * The view pager
	 */
	private OLLViewPagerWrapper pager;
	private TextView nameTextView;
	private TextView descriptionTextView;
	private TextView linksTitleTextView;
	private TextView linksTextView;
	
	@Override
	public void initComponents(View v) {
		
		// These fields are read by updateViewWithCampaign, so they must be bound before refreshUI
		// runs at the end of this method.
		this.pager = (OLLViewPagerWrapper) v.findViewById(R.id.subpage_school_campaign_info_pager);
		this.nameTextView = (TextView) v.findViewById(R.id.subpage_school_campaign_info_name_textview);
		this.descriptionTextView = (TextView) v.findViewById(R.id.subpage_school_campaign_info_description_textview);
		
		this.linksTitleTextView = (TextView) v.findViewById(R.id.subpage_school_campaign_info_links_title_textview);
		this.linksTextView = (TextView) v.findViewById(R.id.subpage_school_campaign_info_links_textview);




		this.refreshUI();
	}
	
	
	private void updateViewWithCampaign(final SchoolCampaign campaign) {
		
		controller.getMainActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				// A title already set is kept; the campaign name fills it only when it is null or
				// empty.
				if (Utils.isStringNullOrEmpty(SchoolCampaignDetailsSubPage.this.getTitleString())) {
					SchoolCampaignDetailsSubPage.this.setTitleComponentText(campaign.name);
				}
				
				SchoolCampaignDetailsSubPage.this.nameTextView.setText(campaign.name);
				SchoolCampaignDetailsSubPage.this.descriptionTextView.setText(campaign.description);
				
				// Links are shown only when link_count is non-zero and link_data has entries. Only
				// each entry's first element is shown, followed by a blank line: for two links "A"
				// and "B" the text is "A\n\nB\n\n".
				if (campaign.link_count != 0 && campaign.link_data.isEmpty() == false) {
					SchoolCampaignDetailsSubPage.this.linksTitleTextView.setVisibility(View.VISIBLE);
					SchoolCampaignDetailsSubPage.this.linksTextView.setVisibility(View.VISIBLE);
					StringBuilder linksStrBuilder = new StringBuilder();
					for (Tuple2<String, Integer> nameUrlTuple : campaign.link_data) {
						linksStrBuilder.append(nameUrlTuple.get1());
						linksStrBuilder.append("\n\n");
					}
					SchoolCampaignDetailsSubPage.this.linksTextView.setText(linksStrBuilder.toString());
				} else {
					SchoolCampaignDetailsSubPage.this.linksTitleTextView.setVisibility(View.GONE);
					SchoolCampaignDetailsSubPage.this.linksTextView.setVisibility(View.GONE);
				}
				
				
				// Clearing first keeps a second refresh from appending a duplicate set of tabs.
				SchoolCampaignDetailsSubPage.this.pager.clearAllTabViews();
				
				// Decided from the counts, not the lists, so the pager is hidden only when
				// img_count + vid_count is 0. Otherwise it is made visible again.
				if (campaign.img_count + campaign.vid_count == 0) {
					SchoolCampaignDetailsSubPage.this.pager.setVisibility(View.GONE);
				} else {
					SchoolCampaignDetailsSubPage.this.pager.setVisibility(View.VISIBLE);
					
					// Videos are added before images, so the pager shows every video tab first and
					// then every image tab.
					for (final String vidUrl : campaign.vid_data) {
						
						final Bitmap playBitmap = BitmapFactory.decodeResource(controller.getMainActivity().getResources(), R.drawable.ic_action_youtube_play);
						WebImageView tabView = new WebImageView(SchoolCampaignDetailsSubPage.this.pager.getContext()) {
							@Override
							public void draw(android.graphics.Canvas canvas) {
								super.draw(canvas);
								// Draws the play icon centred over the thumbnail. For example, a
								// 300 px wide view and a 64 px wide icon give a left edge of
								// (300-64)/2 = 118.
								canvas.drawBitmap(playBitmap, (this.getWidth()-playBitmap.getWidth())/2.0F, (this.getHeight()-playBitmap.getHeight())/2.0F, null);
							};
						};
						// Clears the no-draw flag so the view's drawing, and with it the overlaid
						// play icon, is not skipped.
						tabView.setWillNotDraw(false);
						tabView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						SchoolCampaignDetailsSubPage.this.pager.addTabView(tabView);
						
						// The tab shows a thumbnail URL built from the video URL, while a tap
						// opens the video URL itself.
						tabView.setBitmapUrl(Utils.getYoutubeVideoImageUrl(vidUrl));
						tabView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPAIGN_DETAILS_VIDEO_CLICK) {
							@Override
							public void onClickImpl(View v, OLLAUIActionListenerCallback uiCallback) {
								
								controller.startYoutubeVideo(vidUrl);
								
								uiCallback.onUIActionCompleted();
							}
						});
					}
					
					
					for (final Tuple2<String, String> imgUrl : campaign.img_data) {
						
						WebImageView tabView = new WebImageView(SchoolCampaignDetailsSubPage.this.pager.getContext());
						tabView.setScaleType(ImageView.ScaleType.CENTER_CROP);
						SchoolCampaignDetailsSubPage.this.pager.addTabView(tabView);
						
						tabView.setBitmapUrl(imgUrl.get1());
						tabView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPAIGN_DETAILS_IMAGE_CLICK) {
							@Override
							public void onClickImpl(View v, OLLAUIActionListenerCallback uiCallback) {
								
								// The tuple holds the image URL first and the caption second. An
								// empty caption becomes null, so the full-image page gets null
								// rather than an empty string.
								String messageBelowImage = imgUrl.get2();
								if ("".equals(messageBelowImage)) {
									messageBelowImage = null;
								}
								SchoolCampaignDetailsSubPage.this.parent.openPage(new FullImageDisplaySubPage(SchoolCampaignDetailsSubPage.this.mainView, imgUrl.get1(), messageBelowImage));
								
								uiCallback.onUIActionCompleted();
							}
						});
					}
				}																	
			}
		});
	}
	
	
	@Override
	public void refreshUI() {
		
		// The wait view is hidden again when the fetch returns null, before the early return.
		this.setWaitViewVisible(true);
		
		// A campaign given at construction is used directly with no network call.
		if (this.campaign == null) {
		
			controller.getWebserviceAPISubController().getSchoolCampaign(this.campaignId, new GetRequestCallBack<SchoolCampaign>() {
				
				@Override
				protected void requestResult(SchoolCampaign _campaign) {
					// A null result leaves the views as they were and only hides the wait view.
					if (_campaign == null) {
						SchoolCampaignDetailsSubPage.this.setWaitViewVisible(false);
						return;
					}
					
					SchoolCampaignDetailsSubPage.this.updateViewWithCampaign(_campaign);
					SchoolCampaignDetailsSubPage.this.setWaitViewVisible(false);
				}
			});
		} else {
			
			this.updateViewWithCampaign(this.campaign);
			this.setWaitViewVisible(false);
		}
	}

}
