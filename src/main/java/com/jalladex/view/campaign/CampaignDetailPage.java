/*
 * Shows one school campaign with its name, its description, a list of link labels, and a pager of
 * video thumbnails followed by images. The campaign either comes from the constructor or is
 * fetched by id in refreshUI. Either way, showCampaign posts fillCampaign to the UI thread.
 * Tapping a video page opens its link, and tapping an image page pushes a full-screen image page.
 */
package com.jalladex.view.campaign;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.SchoolCampaign;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.subpage2.FullImageSubPage;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;

public class CampaignDetailPage extends SubPage {

	/**
	 * Always set; it is sent as the page-view extra id and used to fetch the campaign when no
	 * object was given.
	 */
	private final int campaignId;
	/**
	 * Null when built from an id, which makes each refreshUI fetch the campaign again.
	 */
	private final SchoolCampaign campaign;
	
	private REViewPagerWrapper pager;
	private TextView nameTextView;
	private TextView descriptionTextView;
	private TextView linksTitleTextView;
	private TextView linksTextView;

	public CampaignDetailPage(MainViewManager mainView, int campaignId) {
		super(mainView);

		this.campaignId = campaignId;
		this.campaign = null;
	}
	
	public CampaignDetailPage(MainViewManager mainView, SchoolCampaign campaign) {
		super(mainView);

		// The campaign must not be null here, since its id is read at once.
		this.campaignId = campaign.id;
		this.campaign = campaign;
	}

	@NonNull
	@Override
	public OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPAIGN_DETAILS;
	}

	@Override
	@Nullable
	protected Integer getLogEventPageViewedExtraId() {
		return campaignId;
	}
	
	@Override
	public int getLayoutID() {
		return R.layout.subpage_school_campaign_info;
	}

	@Override
	public void initComponents(final View contentView) {
		pager = contentView.findViewById(R.id.subpage_school_campaign_info_pager);
		
		nameTextView = contentView.findViewById(R.id.subpage_school_campaign_info_name_textview);
		descriptionTextView = contentView.findViewById(R.id.subpage_school_campaign_info_description_textview);

		linksTitleTextView = contentView.findViewById(R.id.subpage_school_campaign_info_links_title_textview);
		linksTextView = contentView.findViewById(R.id.subpage_school_campaign_info_links_textview);
		
		// Runs after the views are found, because fillCampaign writes into them.
		refreshUI();
	}

	private void showCampaign(final SchoolCampaign fetchedCampaign) {
		controller.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				fillCampaign(fetchedCampaign);
			}
		});
	}
	
	private void fillCampaign(@NonNull final SchoolCampaign currentCampaign) {
		// The campaign name becomes the title only when no title has been set already.
		if (Utils.isStringNullOrEmpty(getTitleString())) {
			setTitleComponentText(currentCampaign.name);
		}
		
		nameTextView.setText(currentCampaign.name);
		descriptionTextView.setText(currentCampaign.description);

		// Links are hidden when the count is zero or the list is empty. Only each tuple's first
		// value is shown; for labels "A" and "B" the text becomes "A\n\nB\n\n".
		if (currentCampaign.link_count == 0 || currentCampaign.link_data.isEmpty()) {
			linksTitleTextView.setVisibility(View.GONE);
			linksTextView.setVisibility(View.GONE);
		} else {
			linksTitleTextView.setVisibility(View.VISIBLE);
			linksTextView.setVisibility(View.VISIBLE);
			
			StringBuilder builder = new StringBuilder();
			
			for(final Tuple2<String, Integer> link : currentCampaign.link_data) {
				builder.append(link.get1());
				builder.append("\n\n");
			}
			
			linksTextView.setText(builder.toString());
		}

		// Pages are cleared first so that a repeated refresh does not add the same pages twice.
		pager.removeAllPages();
		
		// The pager is hidden based on the counts, not on the lists; if the counts are nonzero but
		// the lists are empty, it is visible with no pages.
		if (currentCampaign.img_count + currentCampaign.vid_count == 0) {
			pager.setVisibility(View.GONE);
		} else {
			pager.setVisibility(View.VISIBLE);
			for(final String videoUrl : currentCampaign.vid_data) {
				
				final Bitmap playIcon = BitmapFactory.decodeResource(controller.getActivity().getResources(), R.drawable.ic_action_youtube_play);
				
				WebImageView webImageView = new WebImageView(pager.getContext()) {
					@Override
					public void draw(Canvas canvas) {
						super.draw(canvas);
						
						// Play icon centered over the video thumbnail
						canvas.drawBitmap(playIcon, (getWidth() - playIcon.getWidth()) / 2.0f, (getHeight() - playIcon.getHeight()) / 2.0f, null);
					}
				};
				// Makes sure the overridden draw is not skipped, so the play icon is painted over
				// the thumbnail.
				webImageView.setWillNotDraw(false);
				webImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pager.addPage(webImageView);

				// The thumbnail URL is derived from the video URL, while a tap opens the video URL
				// itself.
				webImageView.setBitmapUrl(Utils.getYoutubeVideoImageUrl(videoUrl));
				
				webImageView.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPAIGN_DETAILS_VIDEO_CLICK) {
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						controller.openLink(videoUrl);
						callback.complete();
					}
				});
			}

			for(final Tuple2<String, String> imageData : currentCampaign.img_data) {
				WebImageView webImageView = new WebImageView(pager.getContext());
				webImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				pager.addPage(webImageView);

				webImageView.setBitmapUrl(imageData.get1());
				
				webImageView.setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
					public void onClickImpl(View v, @NonNull ClickCallback callback) {
						// An empty label is turned into null, so the full-image page receives no
						// label.
						String label = "".equals(imageData.get2()) ? null : imageData.get2();
						parent.pushPage(new FullImageSubPage(mainView, imageData.get1(), label));
						callback.complete();
					}
				});
			}
		}
	}

	@Override
	public void refreshUI() {
		// The wait view is hidden again in every branch below, including when the fetch returns
		// null.
		setWaitViewVisible(true);
		
		if (campaign == null) {
			controller.getAccountController().getSchoolCampaign(campaignId, new GetRequestCallBack<SchoolCampaign>() {
				@Override
				protected void requestResult(SchoolCampaign results) {
					// On a null result the wait view is hidden; the page is not closed.
					if (results == null) {
						setWaitViewVisible(false);
						return;
					}

					// showCampaign only posts the fill, so the wait view may be hidden before the
					// views are filled.
					showCampaign(results);
					setWaitViewVisible(false);
				}
			});
		} else {
			// A campaign given to the constructor is shown as is, without fetching it again.
			showCampaign(campaign);
			setWaitViewVisible(false);
		}
	}
	
}
