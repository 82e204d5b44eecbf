/*
 * Fetches the page behind a link preview's URL, takes a title and an icon URL out of its HTML with
 * regular expressions, and keeps each result in a process-wide map keyed by the link URL.
 * loadPreview reads the page in a background task and fills the map. getCachedPreview only reads
 * the map, so it returns null until a load of that URL has succeeded. extractDomain is a separate
 * string helper.
 */
package com.jalladex.utils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalladex.studentlifemobileapi.resource.subresource.MetadataInformation;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.action.MainController;

/**
 * Title and icon of a web link, read from the linked page (its og:title or title, and its icon)
 * and kept in memory per link url.
 */
public final class LinkPreviewHelper {

    /**
     * What a link preview shows; either part may be missing.
     */
    public static final class LinkPreview {
        @Nullable
        public final String title;
        @Nullable
        public final String iconUrl;

        LinkPreview(@Nullable String title, @Nullable String iconUrl) {
            this.title = title;
            this.iconUrl = iconUrl;
        }
    }

    /**
     * Guarded by synchronizing on the map itself, because loadPreview writes it from background
     * tasks while getCachedPreview reads it. Only successful reads are stored, so a URL that
     * failed is fetched again next time.
     */
    private static final Map<String, LinkPreview> CACHE = new HashMap<>();
    private static final OkHttpClient CLIENT = new OkHttpClient();

    /**
     * The property attribute must come before content, and the value stops at the first quote of
     * either kind; a tag that puts content first is not matched, and TITLE is tried instead.
     */
    private static final Pattern OG_TITLE = Pattern.compile("<meta[^>]+property=[\"']og:title[\"'][^>]*content=[\"']([^\"']*)[\"']", Pattern.CASE_INSENSITIVE);
    private static final Pattern TITLE = Pattern.compile("<title[^>]*>([^<]*)</title>", Pattern.CASE_INSENSITIVE);
    /**
     * Matches rel="icon" or rel="shortcut icon" with href after rel; the first such link in the
     * page wins.
     */
    private static final Pattern ICON = Pattern.compile("<link[^>]+rel=[\"'](?:shortcut )?icon[\"'][^>]*href=[\"']([^\"']+)[\"']", Pattern.CASE_INSENSITIVE);

    private LinkPreviewHelper() {
    }

    @Nullable
    public static LinkPreview getCachedPreview(@NonNull MetadataInformation metadata) {
        if (metadata.link_url == null) {
            return null;
        }
        synchronized (CACHE) {
            return CACHE.get(metadata.link_url);
        }
    }

    /**
     * Reads the linked page in the background; the callback gets the preview, or null when the page
     * cannot be read.
     */
    public static void loadPreview(@NonNull MainController controller, @NonNull final MetadataInformation metadata, @NonNull final ResultCallback<LinkPreview> callback) {
        final String url = metadata.link_url;
        if (url == null) {
            callback.result(null);
            return;
        }
        controller.runInBackground(new Runnable() {
            @Override
            public void run() {
                LinkPreview preview = null;
                try {
                    final Response response = CLIENT.newCall(new Request.Builder().url(url).build()).execute();
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it; the failure branch below
                        // closes it explicitly instead.
                        final String html = response.body().string();
                        String title = find(OG_TITLE, html);
                        if (title == null) {
                            title = find(TITLE, html);
                        }
                        final String icon = find(ICON, html);
                        final URL pageUrl = response.request().url();
                        preview = new LinkPreview(title, new URL(pageUrl, icon != null ? icon : "/favicon.ico").toString());
                        synchronized (CACHE) {
                            CACHE.put(url, preview);
                        }
                    } else {
                        response.body().close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached on success, on HTTP failure and after an exception, so the callback is
                // called once, with null unless a preview was built.
                callback.result(preview);
            }
        });
    }

    @Nullable
    private static String find(@NonNull Pattern pattern, @NonNull String html) {
        final Matcher matcher = pattern.matcher(html);
        if (!matcher.find()) {
            return null;
        }
        // Trimming first and then rejecting empty text means a blank og:title such as "  " counts
        // as absent and lets the title tag fallback run.
        final String value = matcher.group(1).trim();
        return value.isEmpty() ? null : value;
    }

    /**
     * "example.com" for "https://www.example.com/page"; the url itself when it has no host.
     */
    @Nullable
    public static String extractDomain(@Nullable String url) {
        if (url == null) {
            return null;
        }
        try {
            final String host = new URL(url).getHost();
            if (host == null || host.isEmpty()) {
                return url;
            }
            return host.startsWith("www.") ? host.substring(4) : host;
        } catch (Exception e) {
            return url;
        }
    }
}
