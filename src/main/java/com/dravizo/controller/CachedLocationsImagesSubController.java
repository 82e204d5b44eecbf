package com.dravizo.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.model.OLLModel;
import com.dravizo.studentlifemobileapi.resource.CampusPOICategory;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

/**
 * Class that manages (update/cache) the images associated
 * to location categories (category icons).
 *
 * The goal of this class is to see what are the images
 * associated to this location category icons and make sure
 * that they are downloaded for later use by the application. (Work when offline)
 */
public class CachedLocationsImagesSubController extends AbstractCachedImagesSubController {

	/**
	 * Last known category image URLs; guarded by its own lock because it is written in
	 * performCacheUpdate and copied in startCacheUpdate, possibly on different threads.
	 */
	private final Set<String> mHttpUrls = new TreeSet<String>();

	CachedLocationsImagesSubController(OLLController controller,OLLModel model){
		super(controller,model);
	}

	@NonNull
	private Set<String> getImageHttpUrls(@NonNull List<CampusPOICategory> informations){
		Set<String> allValidUrlsSet = new TreeSet<String>();
		for (CampusPOICategory category : informations) {
			// May add a null or invalid img_url; the base class filters those out before caching.
			allValidUrlsSet.add(category.img_url);
		}
		return allValidUrlsSet;
	}

	protected String getCacheFolderName(){
		return "LocationCategoriesImages";
	}

	@Override
	void notifyCacheUpdated(){
		this.model.notifyCachedLocationsImagesUpdated();
	}

	void performCacheUpdate(@Nullable List<CampusPOICategory> categories){
		// A null list leaves the previous URL set and cache untouched.
		if(categories == null){
			return;
		}
		//the collection is also copied in startCacheUpdate(),
		//which can be called from another thread
		synchronized(this.mHttpUrls){
			this.mHttpUrls.clear();

			this.mHttpUrls.addAll(getImageHttpUrls(categories));
		}

		startCacheUpdate();
	}
	@Override
	protected void startCacheUpdate(){
		final TreeSet<String> clientUrlsSet;
		synchronized(this.mHttpUrls){
			 // A copy is passed on so the background run never iterates the shared set while it is
			 // being replaced.
			 clientUrlsSet = new TreeSet<String>(this.mHttpUrls);
		}
		super.startCacheUpdate(clientUrlsSet);
	}
}
