/*
 * Builds and refreshes the header view shown above a campus POI's list: its name, a pager of video
 * thumbnails and images, a description and combined tips. The constructor inflates the layout
 * without attaching it, looks up the child views once and fills them from the initial POI.
 * updateContentWithBuilding can be called again later to refill the same views. Tapping a video
 * asks the controller to start YouTube playback. Tapping an image opens a FullImageDisplaySubPage
 * with the image's caption.
 */
package com.dravizo.view.page.map;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.androidutils.view.listeners.OLLAOnClickListener;
import com.dravizo.androidutils.view.listeners.OLLAUIActionListenerCallback;
import com.dravizo.androidutils.view.uicomponents.tabview.OLLViewPagerWrapper;
import com.dravizo.androidutils.view.uicomponents.webimageview.WebImageView;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.studentlifemobileapi.resource.CampusPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusTourData;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;
import com.dravizo.view.MainView;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;

/**
 * Object representing the tour header of a campus poi
 */
/* package */ class CampusPOIHeader {

    private final MainView mainView;
    private final OLLController controller;
    
    /**
     * Root of the inflated layout. Every view field below is a child of it, found by id.
     */
    private final View tourHeaderView;
    private final OLLViewPagerWrapper pager;
    private final TextView nameTextView;
    private final TextView descriptionTextView;
    /**
     * Typed as a plain View because only its visibility is ever changed.
     */
    private final View tipsTitleTextView;
    private final TextView tipsTextView;
    private final TextView floorsListTitleTextView;

    public CampusPOIHeader(MainView mainView, ListView poiListView, CampusPOI initialPOIData){
    	this.mainView = mainView;
        this.controller = this.mainView.getController();
    	
    	// Inflates with attachToRoot false. poiListView only supplies layout parameters, and the
    	// caller must add the returned view itself.
    	this.tourHeaderView = AndroidUtils.getLayoutInflaterFromContext(mainView.getController().getMainActivity()).inflate(R.layout.subpage_campus_poi_tour_header_d, poiListView, false);
        this.pager = (OLLViewPagerWrapper)this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_viewpager);
        this.pager.setTabsColors(AppBranding.getBrandingColorForUIControl(this.controller.getMainActivity()), Color.GRAY);
        this.nameTextView = (TextView)this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_name_textview);
        
        this.descriptionTextView = (TextView)this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_description_textview);
        this.tipsTitleTextView = this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_tips_title_textview);
        this.tipsTextView = (TextView)this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_tips_textview);
        
        this.floorsListTitleTextView = (TextView)this.tourHeaderView.findViewById(R.id.subpage_campus_poi_tour_header_floors_list_title_textview);
        
        // Fills the views at once, so the header already shows the initial POI when first
        // displayed.
        this.updateContentWithBuilding(initialPOIData);
    }
    
    /**
     * @return the floorsListTitleTextView
     */
    public TextView getFloorsListTitleTextView() {
        // The bus schedule page uses this to relabel the list title.
        return this.floorsListTitleTextView;
    }
    
    /**
     * @return the tourHeaderView
     */
    @NonNull
    public View getTourHeaderView() {
        return this.tourHeaderView;
    }

    /**
     * Views are hidden when there is nothing to show, and shown again when there is. Media pages
     * are replaced on each call.
     */
    public final void updateContentWithBuilding(CampusPOI campusPOI){
        // The name is set even when the POI has no tour data.
        this.nameTextView.setText(campusPOI.name);
        CampusTourData tourData = campusPOI.tour_data;
        // Without tour data, the pager, description and tips are hidden. The name and the floors
        // list title are left visible.
        if(tourData == null){
            //case no tour data
            //case we don't display media nor descriptions
            this.pager.setVisibility(View.GONE);
            this.descriptionTextView.setVisibility(View.GONE);
            this.tipsTitleTextView.setVisibility(View.GONE);
            this.tipsTextView.setVisibility(View.GONE);
            return;
        }

        //configure pager
        if(tourData.vid_count + tourData.img_count == 0){
            // Visibility depends on vid_count and img_count, while the tabs themselves are built
            // from the vid_data and img_data lists.
            this.pager.setVisibility(View.GONE);
        }
        else{
            this.pager.setVisibility(View.VISIBLE);
            // Removes the old tabs first, so calling this more than once does not pile up pages.
            this.pager.clearAllTabViews();

            //add videos to view pager
            for(final String vidUrl : tourData.vid_data){
                
                //has to create a custom web image view
                final Bitmap playBitmap = BitmapFactory.decodeResource(this.controller.getMainActivity().getResources(), R.drawable.ic_action_youtube_play);
                // Draws the play icon centred over the thumbnail. For example, a 400px-wide view
                // with a 100px icon puts the icon's left edge at 150.
                WebImageView imageView = new WebImageView(this.pager.getContext()){
                    @Override
                    public void draw(Canvas canvas) {
                        super.draw(canvas);
                        canvas.drawBitmap(playBitmap, (getWidth() - playBitmap.getWidth()) / 2.0F, (getHeight() - playBitmap.getHeight()) / 2.0F, null);
                    }
                };
                // The overridden draw is not reliably called unless setWillNotDraw(false) is set.
                imageView.setWillNotDraw(false);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.pager.addTabView(imageView);
                // The thumbnail URL is derived from the video URL by
                // Utils.getYoutubeVideoImageUrl.
                imageView.setBitmapUrl(Utils.getYoutubeVideoImageUrl(vidUrl));
                imageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_TOUR_BUILDING_DETAILS_VIDEO) {
                    @Override
                    public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback uiActionCallback) {
                        CampusPOIHeader.this.controller.startYoutubeVideo(vidUrl);
                        uiActionCallback.onUIActionCompleted();
                    }
                });
            }

            //add images to view pager
            for(final Tuple2<String, String> imgUrl : tourData.img_data){
                //use a regular web image view
                WebImageView imageView = new WebImageView(this.pager.getContext());
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                this.pager.addTabView(imageView);
                // get1 is the image URL; get2, read on click, is its caption.
                imageView.setBitmapUrl(imgUrl.get1());
                imageView.setOnClickListener(new OLLAOnClickListener(OLLAAppAction.CAMPUS_TOUR_BUILDING_DETAILS_IMAGE) {
                    @Override
                    public void onClickImpl(View v, @NonNull OLLAUIActionListenerCallback uiActionCallback) {
                        String description = imgUrl.get2();
                        // An empty caption is turned into null before it reaches the image page; a
                        // caption of only spaces is kept.
                        description = "".equals(description) ? null : description;
                        CampusPOIHeader.this.mainView.openPage(new FullImageDisplaySubPage(CampusPOIHeader.this.mainView, imgUrl.get1(), description));
                        uiActionCallback.onUIActionCompleted();
                    }
                });
            }
        }

        //configure description
        if(Utils.isTrimmedStringNullOrEmpty(tourData.description)){
            // Hidden when the description is null, empty or only whitespace.
            this.descriptionTextView.setVisibility(View.GONE);
        }
        else{
            this.descriptionTextView.setVisibility(View.VISIBLE);
            this.descriptionTextView.setText(tourData.description);
        }

        //configure tips
        String tips = null;
        // Tips are joined with a blank line between them, so ["A", "B"] becomes "A\n\nB". When the
        // list is empty, tipsTextView keeps its old text but is hidden below.
        if(tourData.txt_data.isEmpty()){
            tips = null;
        }
        else{
            StringBuilder sb = new StringBuilder();
            sb.append(tourData.txt_data.get(0));
            for(int i = 1; i < tourData.txt_data.size(); ++i){
                String txtToAdd = tourData.txt_data.get(i);
                sb.append("\n\n");
                sb.append(txtToAdd);
            }
            tips = sb.toString();
            this.tipsTextView.setText(tips);
        }
        // A non-empty list can still hide the tips: [" "] joins to " ", which trims to empty.
        if(Utils.isTrimmedStringNullOrEmpty(tips)){
            this.tipsTitleTextView.setVisibility(View.GONE);
            this.tipsTextView.setVisibility(View.GONE);
        }
        else{
            this.tipsTitleTextView.setVisibility(View.VISIBLE);
            this.tipsTextView.setVisibility(View.VISIBLE);
        }
    }
}
