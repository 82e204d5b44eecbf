/*
 * Gathers the image URLs of the client logo, the current schools' logos, the app configuration's
 * school name logo and its campus guide tiles, and hands them to the base class, which downloads
 * the missing ones in the background and prunes old files. An update is rebuilt from current model
 * state on construction, on three model change events and on an activity status callback.
 * Listeners are registered in the constructor and removed in kill.
 */
package com.dravizo.controller;

import com.dravizo.controller.mainactivity.listener.OLLActivityAdapter;
import com.dravizo.controller.mainactivity.listener.OLLActivityListener;
import com.dravizo.model.OLLModel;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppConfiguration;
import com.dravizo.studentlifemobileapi.resource.Client;
import com.dravizo.studentlifemobileapi.resource.SimpleSchool;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusGuideTile;
import com.dravizo.utils.Utils;

import java.util.Set;
import java.util.TreeSet;

/**
 * Class used to manage (update/cache) the images associated
 * to the application client, schools and campus guide tiles.
 *
 * The cache is updated on creation, when the client, the school or
 * the AppConfiguration changes, and when the activity comes to the foreground.
 */
public class CachedTileImagesSubController extends AbstractCachedImagesSubController
{
	/**
	 * Kept as a field so that kill removes the same instance that was registered.
	 */
	private final OLLActivityListener mActivityListener;

	private final OLLModelAdapter mModelListener = new OLLModelAdapter(){
		@Override
		public void appConfigurationChanged(){
			CachedTileImagesSubController.this.startCacheUpdate();
		}
		@Override
		public void clientChanged(){
			CachedTileImagesSubController.this.startCacheUpdate();
		}
		@Override
		public void schoolChanged(){
			CachedTileImagesSubController.this.startCacheUpdate();
		}
	};

	CachedTileImagesSubController(OLLController controller,OLLModel model){
		super(controller,model);

		this.model.addOLLModelListener(this.mModelListener);
		this.mActivityListener = new OLLActivityAdapter() {
			@Override
			public void activityForegroundStatusChanged(boolean pause) {
				// An update starts only when the callback reports pause as true.
				if (pause) {
					CachedTileImagesSubController.this.startCacheUpdate();
				}
			}
		};
		this.controller.getMainActivity().addOLLActivityListener(this.mActivityListener);
		startCacheUpdate();
	}
	protected String getCacheFolderName(){
		return "CustomTilesImages";
	}
	@Override
	void kill(boolean appHasBeenKilled){
		// The base class sets the killed flag, so any later startCacheUpdate call returns early.
		super.kill(appHasBeenKilled);
		this.model.removeOLLModelListener(this.mModelListener);
		this.controller.getMainActivity().removeOLLActivityListener(this.mActivityListener);
	}
	@Override
	void notifyCacheUpdated(){
		// Called by the base class when a run ends with new downloads or with cache misses seen
		// during it, and no further run is pending.
		this.model.notifyCachedTileImagesUpdated();
	}
	@Override
	protected void startCacheUpdate(){
		// The set is rebuilt on each call, and the base class may delete cached files that are not
		// in it and are older than its time to live.
		final SchoolInfoSubModel m = this.model.getSchoolInfo();
		final Client client = m.getClient();
		final AppConfiguration appConfig = m.getAppConfiguration();

		final Set<String> urls = new TreeSet<String>();
		if(!(client == null || Utils.isStringNullOrEmpty(client.getRawLogoURL()))){
			//the client logo url can be empty
			urls.add(client.getRawLogoURL());
		}

		for(SimpleSchool school : this.controller.getCurrentSchools()){
			// These URLs are not checked here; the base class's URL validity filter drops invalid
			// ones.
			urls.add(school.logo_url);
		}
		if (appConfig != null){
			urls.add(appConfig.school_name_logo_url);

			for (CampusGuideTile campusGuideTile : appConfig.getTilesList()){
				urls.add(campusGuideTile.img_url);
			}
		}
		super.startCacheUpdate(urls);
	}
}
