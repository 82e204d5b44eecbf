/*
 * Shows a pull-to-refresh list of campus tours that are fetched page by page from the account
 * controller, and opens a tour's detail page when a row is tapped. initComponents builds an
 * anonymous adapter. Its loadPage forwards each requested range to getCampusTours and hands the
 * returned list back through the paging callback, and each tour becomes an image row with its
 * image URL, name and description. refreshUI reads the adapter field, so initComponents must run
 * before refreshUI; initComponents calls refreshUI itself as its last step.
 */
package com.jalladex.view.campustours;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dravizo.androidutils.AndroidImageLoaderUtils.OLLLoadableImage;
import com.oohlalamobiledsu.R;
import com.jalladex.androidutils.view.listeners.ClickCallback;
import com.jalladex.androidutils.view.uicomponents.recyclerview.REPullRecyclerView;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.ItemClickListener;
import com.jalladex.androidutils.view.uicomponents.recyclerview.adapter.paging.ItemLoadCallback;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.studentlifemobileapi.resource.CampusTour;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.jalladex.view.MainViewManager;
import com.jalladex.view.subpage.SubPage;
import com.jalladex.view.campus.TourDetailsPage;
import com.jalladex.view.uicomponents.RecyclerAdapter;
import com.dravizo.view.uicomponents.uiblock.AbstractUIBParams;
import com.jalladex.view.uicomponents.uiblock.UIBImageRowItem;

public class CampusToursPage extends SubPage {
	
	/**
	 * Assigned only in initComponents and dereferenced by refreshUI, so it is null until the
	 * page's components are built.
	 */
	private RecyclerAdapter<CampusTour> tourAdapter;

	public CampusToursPage(MainViewManager mainView) {
		super(mainView);
	}

	@Override
	public @NonNull OLLAAppContext getAnalyticsCurrentContext() {
		return OLLAAppContext.CAMPUS_TOURS_LIST;
	}

	@Override
	public int getLayoutID() {
		return R.layout.subpage_challenges;
	}

	@Override
	protected int getTitleStringResId() {
		return R.string.tours;
	}

	@Override
	public void initComponents(View v) {
		REPullRecyclerView pullList = (REPullRecyclerView)v.findViewById(R.id.page_challenges_pull_to_refresh_list);

		
		tourAdapter = new RecyclerAdapter<CampusTour>(controller.getActivity(), pullList) {

			@Override
			protected void loadPage(int itemFrom, int itemCount, @NonNull ItemLoadCallback<CampusTour> callback) {
				// itemFrom and itemCount go straight into the request, so the adapter decides the
				// paging window; rows appear only once requestResult passes the list on to the
				// callback.
				controller.getAccountController().getCampusTours(itemFrom, itemCount, new GetRequestCallBack<ResourcesListResource<CampusTour>>() {

					@Override protected void requestResult(ResourcesListResource<CampusTour> requestObj) {
						callback.onItemsLoaded(requestObj);
					}
				});
			}

			@Override
			protected int getObjectId(@NonNull CampusTour item) {
				return item.id;
			}

			@Override
			protected @NonNull AbstractUIBParams createItemParams(@NonNull CampusTour item) {
				// Each row is built from the tour itself, and the click listener below recovers
				// that tour from the row's params.
				return new UIBImageRowItem.Params(controller.getActivity())
							.setImage(new OLLLoadableImage(item.img_url))
							.setTitle(item.name)
							.setDescription(item.description);
			}
			
		};
		pullList.setAdapter(tourAdapter);

	      
		tourAdapter.setItemClickListener(new ItemClickListener<AbstractUIBParams>() {

			@Override
			public void onItemClick(@Nullable AbstractUIBParams itemParams, @NonNull ClickCallback clickCallback) {
				// A null result, from missing params or params with no associated tour, ends the
				// click early and leaves clickCallback uncompleted.
				CampusTour challenge = AbstractUIBParams.getAssociatedObject(itemParams);
				if (challenge == null) return;
				
				openPage(new TourDetailsPage(mainView, challenge));
				
				clickCallback.complete();
			}
		});

		refreshUI();
	}

	@Override
	public void refreshUI() {
		// runOnUiThread runs the refresh at once when already on the UI thread and posts it
		// otherwise, so callers on any thread end up refreshing the adapter on the UI thread.
		controller.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				tourAdapter.refresh();
			}
		});
	}
	
}
