/*
 * Builds a POST that uploads an UploadedImage. It replaces the json body with a two-part multipart
 * form. The form holds the image type and the file, and the file streams through a
 * ProgressFileRequestBody so the listener sees upload progress.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.UploadedImage;
import com.squareup.okhttp.MultipartBuilder;
import com.squareup.okhttp.RequestBody;

import java.io.File;

/**
 * Uploads an image file as a multipart form (the image type and the file), reporting the upload progress
 */
public class UploadedImagePostRequestParamSet extends AbstractPostRequestParamSet<UploadedImage> {

	@NonNull
	private final File file;
	private final int imageType;
	@NonNull
	private final ProgressFileRequestBody.ProgressListener progressListener;

	public UploadedImagePostRequestParamSet(@NonNull File file, int imageType, @NonNull ProgressFileRequestBody.ProgressListener progressListener) {
		this.file = file;
		this.imageType = imageType;
		this.progressListener = progressListener;
	}

	/**
	 * This override builds the request body directly, and no edit params are filled here. For
	 * example, an imageType of 2 gives an image_type form part of "2". The file part always
	 * carries the image/jpeg type, whatever the file's actual format.
	 */
	@Override
	public RequestBody getRequestBody() {
		return new MultipartBuilder()
				.type(MultipartBuilder.FORM)
				.addFormDataPart("image_type", String.valueOf(this.imageType))
				.addFormDataPart("image", this.file.getName(), new ProgressFileRequestBody(this.file, "image/jpeg", this.progressListener))
				.build();
	}
}
