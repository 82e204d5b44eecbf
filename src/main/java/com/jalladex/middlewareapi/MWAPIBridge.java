/*
 * Builds GET and POST addresses from a base URL, sends them with the shared credentials and
 * returns the body as UTF-8 text; call starts each request on a new ThreadPool and keeps its
 * Future so clear can cancel the ones still running.
 */
package com.jalladex.middlewareapi;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;

/**
 * HTTP transport of the enrollment middleware: runs each request on the {@link ThreadPool}, with the
 * user's {@link MWAPICredentials}, against the middleware URL of the school's enrollment integration.
 */
public class MWAPIBridge {

	/**
	 * The synchronized set does not lock iteration by itself, so every loop over it holds its
	 * lock.
	 */
	private static final Set<Future<?>> PENDING = Collections.synchronizedSet(new HashSet<Future<?>>());

	/** Cancels every request still running (the enrollment pages are closed). */
	public static void clear() {
		synchronized (PENDING) {
			for (Future<?> future : PENDING) {
				future.cancel(true);
			}
			PENDING.clear();
		}
	}

	static <T> Future<T> call(Callable<T> request) {
		Future<T> future = new ThreadPool<T>().schedule(request);
		synchronized (PENDING) {
			// Finished requests are dropped on each new call, so the set holds only running ones.
			for (Iterator<Future<?>> it = PENDING.iterator(); it.hasNext(); ) {
				if (it.next().isDone()) it.remove();
			}
			PENDING.add(future);
		}
		return future;
	}

	/** GET url/path?query (query as name, value pairs; null values left out) */
	static String get(String url, String path, String... query) throws IOException {
		// A slash is added only when missing, so "h/api" and "h/api/" both give "h/api/terms".
		StringBuilder sb = new StringBuilder(url.endsWith("/") ? url : url + "/").append(path);
		char sep = '?';
		// Query is read in name, value pairs; a trailing name without a value is ignored, and a
		// skipped pair does not use up the '?'. Example: ("a", null, "all", "true") gives
		// "?all=true".
		for (int i = 0; i + 1 < query.length; i += 2) {
			if (query[i + 1] == null) continue;
			sb.append(sep).append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
			sep = '&';
		}
		return send(sb.toString(), null);
	}

	/** POST url/path with a JSON body */
	static String post(String url, String path, JSONObject body) throws IOException {
		return send((url.endsWith("/") ? url : url + "/") + path, body.toString());
	}

	private static String send(String address, String body) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
		try {
			String authorization = MWAPICredentials.getInstance().getAuthorization();
			if (authorization != null) connection.setRequestProperty("Authorization", authorization);
			connection.setRequestProperty("Accept", "application/json");
			// A body switches to POST; otherwise the default GET is sent.
			if (body != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
				try (OutputStream out = connection.getOutputStream()) {
					out.write(body.getBytes("UTF-8"));
				}
			}
			int code = connection.getResponseCode();
			// Redirects count as failures too, so the caller's Future fails with this code.
			if (code >= 300) throw new IOException("middleware answered " + code + " for " + address);
			ByteArrayOutputStream text = new ByteArrayOutputStream();
			try (InputStream in = connection.getInputStream()) {
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0; ) text.write(buffer, 0, n);
			}
			return text.toString("UTF-8");
		} finally {
			// Runs on success and on failure, releasing the connection.
			connection.disconnect();
		}
	}
}
