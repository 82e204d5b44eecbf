/*
 * Builds and fills the header shown above a campus POI's floor list: a paged strip of video and
 * image thumbnails, the name, a description and a block of tips. The constructor inflates the
 * layout, looks up the child views once and binds the POI it was given. The owning page calls
 * bindPoi again with fuller data, so each pass resets visibility and pager contents rather than
 * adding to them. Tapping a video opens its link through the controller, and tapping an image
 * opens a full-screen image page.
 */
package com.jalladex.view.campus;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.action.MainController;

import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ActionClickListener;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusTourData;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage2.FullImageSubPage;
import com.jalladex.view.uicomponents.tabview.REViewPagerWrapper;

import app.core.ui.ViewUtils;
import app.core.ui.theme.ThemeUtils;

class CampusPoiHeader {
	
	private final MainViewManager mainView;
	private final MainController controller;
	
	private final View headerView;
	private final REViewPagerWrapper viewPager;
	private final TextView nameView;
	private final TextView descriptionView;
	private final View tipsTitleView;
	private final TextView tipsView;
	
	public CampusPoiHeader(MainViewManager mainView, ListView view, CampusPOI poi) {
		this.mainView = mainView;
		this.controller = mainView.getHost();
		
		// Inflated against the list so the root gets list layout params, but not attached; the
		// caller adds it with addHeaderView, and attaching to an AdapterView here would throw.
		headerView = ViewUtils.getLayoutInflater(mainView.getHost().getActivity()).inflate(R.layout.subpage_campus_poi_tour_header, view, false);
		viewPager = (REViewPagerWrapper)headerView.findViewById(R.id.subpage_campus_poi_tour_header_viewpager);
		viewPager.setTabColors(ThemeUtils.getMainColor(controller.getActivity()), Color.GRAY);
		nameView = (TextView)headerView.findViewById(R.id.subpage_campus_poi_tour_header_name_textview);
		descriptionView = (TextView)headerView.findViewById(R.id.subpage_campus_poi_tour_header_description_textview);
		tipsTitleView = headerView.findViewById(R.id.subpage_campus_poi_tour_header_tips_title_textview);
		tipsView = (TextView)headerView.findViewById(R.id.subpage_campus_poi_tour_header_tips_textview);
		
		bindPoi(poi);
	}
	
	@NonNull
	public View getHeaderView() {
		return headerView;
	}
	
	/**
	 * Called from the constructor and again after the POI is fetched, so every view's visibility
	 * is set on each pass. The media pages are replaced on each pass.
	 */
	public final void bindPoi(CampusPOI poi) {
	    nameView.setText(poi.name);
	    
	    CampusTourData tour_data = poi.tour_data;
	    // With no tour data only the name stays visible, and every other section is hidden.
	    if (tour_data == null) {
	        viewPager.setVisibility(View.GONE);
	        descriptionView.setVisibility(View.GONE);
	        tipsTitleView.setVisibility(View.GONE);
	        tipsView.setVisibility(View.GONE);
	        
	    } else {
	    	// Images header
	    	
		    if ((tour_data.vid_count + tour_data.img_count) == 0) {
		    	viewPager.setVisibility(View.GONE);
	    	} else {
	    		viewPager.setVisibility(View.VISIBLE);
	    		// Clearing first keeps a second bind from appending duplicate pages after those
	    		// from the first.
	    		viewPager.removeAllPages();
	    		for (String videoUrl : tour_data.vid_data) {
					final Bitmap playIcon = BitmapFactory.decodeResource(controller.getActivity().getResources(), R.drawable.ic_action_youtube_play);
					
					WebImageView imageView = new WebImageView(viewPager.getContext()) {
					    @Override
					    public void draw(Canvas canvas) {
					        super.draw(canvas);
					        // Centers the play icon over the thumbnail: for a 400 px wide view and
					        // a 96 px icon, x = (400 - 96) / 2 = 152.
					        canvas.drawBitmap(playIcon, (getWidth()-playIcon.getWidth())/2f, (getHeight()-playIcon.getHeight())/2f, null);
					    }
					};
					// Clears the will-not-draw flag so the overridden draw runs and the icon
					// overlay is painted.
					imageView.setWillNotDraw(false);
		    		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    		viewPager.addPage(imageView);
		    		// The page shows a thumbnail URL derived from the video link, while a tap
		    		// opens the video link itself.
		    		imageView.setBitmapUrl(Utils.getYoutubeVideoImageUrl(videoUrl));
		    		imageView.setOnClickListener(new ActionClickListener(OLLAAppAction.CAMPUS_TOUR_BUILDING_DETAILS_VIDEO) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							controller.openLink(videoUrl);
							callback.complete();
						}
					});
		    	}
	    		
		    	// Each entry pairs the image URL, read with get1, with its caption, read with
		    	// get2.
		    	for (final Tuple2<String, String> imageEntry : tour_data.img_data) {
					WebImageView imageView = new WebImageView(viewPager.getContext());
		    		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
		    		viewPager.addPage(imageView);
		    		imageView.setBitmapUrl(imageEntry.get1());
					imageView.setOnClickListener(new ActionClickListener(OLLAAppAction.IMAGE_FULLSCREEN_CLICK) {
						@Override
						public void onClickImpl(View v, @NonNull ClickCallback callback) {
							String caption = imageEntry.get2();
							// An empty caption is passed on as null, so the full-screen page gets
							// no caption rather than a blank one.
							if ("".equals(caption)) {
								caption = null;
							}
							mainView.showPage(new FullImageSubPage(mainView, imageEntry.get1(), caption));
							callback.complete();
						}
					});
		    	}
		    	
	    	}
		    
		    // Description
		    if (Utils.isStringNullOrEmpty(tour_data.description)) {
		        descriptionView.setVisibility(View.GONE);
		        
		    } else {
		        descriptionView.setVisibility(View.VISIBLE);
		        descriptionView.setText(tour_data.description);
		    }
		    
		    // Tips
		    String tipStr;
            // Tips are joined with a blank line between them and no trailing separator, e.g. the
            // entries A, B, C become A, blank line, B, blank line, C.
            if (tour_data.txt_data.isEmpty()) {
                tipStr = null;
                
            } else {
                StringBuilder sb = new StringBuilder();
                sb.append(tour_data.txt_data.get(0));
                for (int i = 1; i < tour_data.txt_data.size(); i++) {
                    String data = tour_data.txt_data.get(i);
                    sb.append("\n\n");
                    sb.append(data);
                }
                tipStr = sb.toString();
                tipsView.setText(tipStr);
            }
            
		    // Title and body are toggled together; an empty list leaves tipStr null, and a single
		    // empty entry gives an empty string, and either hides both views.
		    if (Utils.isStringNullOrEmpty(tipStr)) {
		        tipsTitleView.setVisibility(View.GONE);
                tipsView.setVisibility(View.GONE);
		    } else {
		        tipsTitleView.setVisibility(View.VISIBLE);
                tipsView.setVisibility(View.VISIBLE);
            }
	    }
	}
	
}
