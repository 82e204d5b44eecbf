package app.action;

import android.graphics.Bitmap;

import androidx.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Uploads a picture in the background: the bitmap is written to a JPEG file in the cache, posted
 * as an image of the given type, and the file is deleted once the server answered. The callback
 * gets the uploaded image, or null with code -1 when the file could not be written.
 */
class ImageUploadRunnable implements Runnable {
	final RemoteApi api;
	final Bitmap bitmap;
	final int imageType;
	final boolean trackProgress;
	final int contextEntityType;
	@Nullable
	final PostRequestCallBack<UploadedImage> callback;

	ImageUploadRunnable(RemoteApi api, Bitmap bitmap, int imageType, boolean trackProgress, int contextEntityType, @Nullable PostRequestCallBack<UploadedImage> callback) {
		this.api = api;
		this.bitmap = bitmap;
		this.imageType = imageType;
		this.trackProgress = trackProgress;
		this.contextEntityType = contextEntityType;
		this.callback = callback;
	}

	@Override
	public void run() {
		final File file;
		File temp = null;
		try {
			file = temp = File.createTempFile("upload", ".jpg", api.controller.getActivity().getCacheDir());
			final FileOutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (Throwable e) {
			e.printStackTrace();
			if (temp != null) {
				temp.delete();
			}
			if (trackProgress) {
				api.controller.setTabIndex(contextEntityType);
			}
			if (callback != null) {
				callback.requestCompleted(null, -1, e.getMessage());
			}
			return;
		}

		api.bridge.postImage(file, imageType, new PostRequestCallBack<UploadedImage>() {
			@Override
			protected void requestResult(@Nullable UploadedImage image, int code, String body) {
				file.delete();
				if (trackProgress) {
					api.controller.setTabIndex(contextEntityType);
				}
				if (callback != null) {
					callback.requestCompleted(image, code, body);
				}
			}
		});
	}
}
