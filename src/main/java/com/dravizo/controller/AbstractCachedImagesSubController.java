package com.dravizo.controller;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.webkit.URLUtil;

import com.dravizo.model.OLLModel;
import com.dravizo.utils.Utils;

import java.io.File;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base for sub controllers that keep a folder of downloaded images, one file per URL named by the
 * MD5 of the URL, and delete files not refreshed within OBSOLETE_FILES_TTL.
 */
abstract class AbstractCachedImagesSubController extends AbstractSubController
{
	//time to live for cached files
	//-if they are not updated/restored in cache within this delay
	//they will be deleted
	private static final long OBSOLETE_FILES_TTL = 1000L * 60 * 60 * 24 * 15;//15 days

	/**
	 * Indicates if this object should be quit or not
	 * Once this variable is set to true, this object will do nothing.
	 */
	private boolean mKilled;

	/**
	 * True from the moment an update is scheduled until performCacheUpdateRunEnd runs; while true,
	 * new requests only set mNeedsOtherUpdate.
	 */
	private boolean mUpdating;
	/**
	 * Set when getCachedImageUrl misses during an update, so listeners are told once the run ends
	 * even if nothing new was downloaded.
	 */
	private boolean mNeedCacheChangedNotification;


	/**
	 * This will be set to true if a new update has been requested
	 * by the controller during a previous run.
	 */
	private volatile boolean mNeedsOtherUpdate;

	/**
	 * A boolean set to true if some changes occurred in the cache folder.
	 * the changes can be a new file being downloaded
	 */
	private boolean mChangesOccurred;
	/**
	 * Null until the images dir has been created; each run retries the creation while it stays
	 * null.
	 */
	private String mImagesDirAbsPath;


	/**
	 * Method for child classes that need to send a notification (event bus)
	 * to the model on update.
	 */
	void notifyCacheUpdated(){}


	/**
	 * Method for child classes that need to construct
	 * a set of Urls to cache.
	 */
	protected abstract void startCacheUpdate();
	/**
	 * If the status of this object is not killed then
	 * this method will start a cache update setup for the passed
	 * urls (if needed).
	 *
	 * The actual update of the cache might not start immediately.
	 * For instance, if an update of the cache is already done
	 * in the background this method will just set a boolean
	 * for the controller to prepare for another update
	 * once the background work is finished.
	 *
	 *
	 * @param urlsToCacheSet Set of urls to cache.
	 */
	synchronized void startCacheUpdate(final Set<String>  urlsToCacheSet){
		if(mKilled){
			return;
		}
		// Requests arriving during a run are collapsed into one follow-up update, rebuilt from the
		// subclass's current URLs at the end of the run.
		if(mUpdating){
			this.mNeedsOtherUpdate = true;
			return;
		}

		this.mUpdating = true;


		this.controller.runTaskInBackground(new Runnable(){
			@Override
			public void run(){
				// Sanitizing runs on the background thread; a null set gives an empty run that
				// still ages out old files.
				AbstractCachedImagesSubController.this.performCacheUpdateRun(AbstractCachedImagesSubController.sanitizeURLSet(urlsToCacheSet));
			}
		});
	}


	AbstractCachedImagesSubController(OLLController controller,OLLModel model){
		super(controller,model);
	}

	/**
	 * Should return the base name of the folder used to store
	 * the image files of this cache.
	 *
	 * Note: the path of the folder will be the absolute path of the APP_CACHE dir
	 *     + File.separator + the cache folder name
	 *
	 * @return the cache folder name
	 */
	protected abstract String getCacheFolderName();
	/**
	 * Tries to create the images dir.  on success, sets mImagesDirAbsPath
	 * to the absolute path of the images dir.
	 */
	private void attemptCreateImagesDir()
	{
		try{
			File cacheDir = this.controller.getMainActivity().getCacheDir();
			File imagesDir = null;
			if ((cacheDir != null) && cacheDir.isDirectory()){
				imagesDir = new File(cacheDir.getAbsolutePath() + File.separator + getCacheFolderName());
			}
			// If the cache dir is missing, imagesDir is null here and the resulting exception is
			// caught below, leaving mImagesDirAbsPath null.
			imagesDir.mkdirs();
			this.mImagesDirAbsPath = (imagesDir.exists()) && (imagesDir.isDirectory()) ? imagesDir.getAbsolutePath() : null;
		}
		catch(Throwable t){
			t.printStackTrace();
		}
	}

	/**
	 * Returns the cached file path for the passed url.
	 *
	 * @param url Image Url to query the cache.
	 * @return The path of the cached image for the passed url.
	 */
	@NonNull
	private String getCachedFilePathForURL(String url){
		// Example: a URL whose MD5 is "abc" maps to "<imagesDir>/abc"; this must match the base
		// names compared in performCacheUpdateRun.
		return this.mImagesDirAbsPath + File.separator + Utils.stringToMD5(url);
	}

	/**
	 * Checks whether an image is in cache and returns its cached file url
	 * if so.
	 * @param url Url of the image to return.
	 * @return The "file://" url of the cached image if it is in cache,
	 * an empty string otherwise.
	 */
	@NonNull
	public synchronized String getCachedImageUrl(String url){
		String fileName = getCachedFilePathForURL(url);
		File cachedFile = new File(fileName);
		if (cachedFile.exists()){
			return "file://" + fileName;
		}
		// A miss while an update is running asks for a cache-changed notification at the end, so
		// callers can retry once the image may exist.
		if(this.mUpdating){
			this.mNeedCacheChangedNotification = true;
		}
		return "";
	}



	private void performCacheUpdateRun(Set<String> imgUrlsToCache)	{
		if(this.mImagesDirAbsPath == null){
			attemptCreateImagesDir();
			if(this.mImagesDirAbsPath == null){
				performCacheUpdateRunEnd();
				return;
			}
		}

		Set<String> cachedFilesBaseNames = new TreeSet<String>();

		//We'll get the MD5 hash of each url of the passed collection
		//because every cached file has the MD5 hash of its associated URL
		//as its base name.
		//This will enable us to find obsolete cache files
		for (String imageUrl : imgUrlsToCache) {
			String baseFileName = Utils.stringToMD5(imageUrl);
			cachedFilesBaseNames.add(baseFileName);
		}
		File imageDir = new File(this.mImagesDirAbsPath);
		File[] children = imageDir.listFiles();
		if (children != null)
		{
			long currentTime = System.currentTimeMillis();
			// With a 15 day TTL, a file not touched by any run for more than 15 days is deleted.
			long threshold = currentTime - OBSOLETE_FILES_TTL;
			for (File fileInDir : children){
				String baseFileName = fileInDir.getName();
				// Files still wanted get their date reset to now, so only unwanted files can fall
				// past the threshold.
				if (cachedFilesBaseNames.contains(baseFileName)){
					//setting last change date to now
					//will enable us to delete any obsolete
					//file because they shouldn't have been touched
					fileInDir.setLastModified(currentTime);
				}
				else if (fileInDir.lastModified() < threshold){
					fileInDir.delete();
				}
			}
		}
		for (String imageUrlToCache : imgUrlsToCache){
			// Stops downloading early on kill or when a newer request is pending; the follow-up
			// run resumes with the fresh set.
			if(this.mKilled || this.mNeedsOtherUpdate){
				break;
			}
			String imgCachedFileName = getCachedFilePathForURL(imageUrlToCache);

			File dlCachedFileExists = new File(imgCachedFileName);
			if (!dlCachedFileExists.exists()){
				//if the file representing the new downloaded content
				//is not null it means that a new image has been
				//downloaded to cache for this background loop
				File newContentFile = Utils.urlContentToFile(imageUrlToCache,imgCachedFileName + ".tmp");
				if((newContentFile != null) && newContentFile.renameTo(dlCachedFileExists)){
					//the new downloaded content has successfully
					//been renamed so we'll set this boolean
					//to true so that the model can signal that the images'
					//cache has changed
					this.mChangesOccurred = true;
				}
			}
		}

		performCacheUpdateRunEnd();
	}

	private synchronized void performCacheUpdateRunEnd(){
		this.mUpdating = false;
		// A pending update takes priority over notification; change flags are kept so the later
		// run's end reports them.
		if(this.mNeedsOtherUpdate){//this indicates that another update is asked
			//so we'll start it again
			this.mNeedsOtherUpdate = false;
			// Calls the subclass version so the follow-up uses the subclass's current URLs, not
			// the set of the finished run.
			startCacheUpdate();
		}
		else if(this.mChangesOccurred || this.mNeedCacheChangedNotification){
			this.mChangesOccurred = false;
			this.mNeedCacheChangedNotification = false;
			notifyCacheUpdated();
		}
	}

	/**
	 * Returns a new Set that contains all the valid urls
	 * of the passed Set.
	 *
	 * @param urlToCacheSet Set of Urls that might or not contain
	 * invalid urls.
	 *
	 * @return a new set containing only valid urls.
	 */
	@NonNull
	private static Set<String> sanitizeURLSet(@Nullable Set<String> urlToCacheSet){
		Set<String> ret = new TreeSet<String>();
		if(urlToCacheSet == null){
			return ret;
		}
		for (String url : urlToCacheSet) {
			// Drops entries that URLUtil rejects, including null, so only fetchable URLs are
			// hashed and downloaded.
			if (URLUtil.isValidUrl(url)){
				ret.add(url);
			}
		}
		return ret;
	}
	@Override
	void kill(boolean appHasBeenKilled) {
		this.mKilled = true;
	}
}
