/*
 * Wraps a file as an OkHttp request body. writeTo copies the file into the sink in pieces and
 * tells the listener the running byte count after each piece. contentLength reports the file's
 * size.
 */
package com.dravizo.studentlifemobileapi.resource.request.edit.post;

import android.support.annotation.NonNull;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.RequestBody;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Source;

/**
 * Request body sending a file and reporting how many bytes were written so far
 */
public class ProgressFileRequestBody extends RequestBody {

	/**
	 * The largest number of bytes read from the file per loop pass.
	 */
	private static final int SEGMENT_SIZE = 2048;

	public interface ProgressListener {
		void transferred(long bytes);
	}

	@NonNull
	private final File file;
	private final MediaType contentType;
	@NonNull
	private final ProgressListener listener;

	public ProgressFileRequestBody(@NonNull File file, String contentType, @NonNull ProgressListener listener) {
		this.file = file;
		this.contentType = MediaType.parse(contentType);
		this.listener = listener;
	}

	@Override
	public MediaType contentType() {
		return this.contentType;
	}

	@Override
	public long contentLength() {
		// Taken from the file when asked.
		return this.file.length();
	}

	@Override
	public void writeTo(BufferedSink sink) throws IOException {
		// Each read moves at most SEGMENT_SIZE bytes, and the flush pushes them out before the
		// listener is told the new total. For a 5000-byte file, the listener sees 2048, 4096, then
		// 5000.
		Source source = Okio.source(this.file);
		try {
			long total = 0;
			long read;
			while ((read = source.read(sink.buffer(), SEGMENT_SIZE)) != -1) {
				total += read;
				sink.flush();
				this.listener.transferred(total);
			}
		}
		finally {
			// The source is closed even when a read, a flush or the listener throws.
			source.close();
		}
	}
}
