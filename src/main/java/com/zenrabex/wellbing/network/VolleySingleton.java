/*
 * Lazily builds one Volley RequestQueue and ImageLoader and keeps them in a static field for every
 * caller. getInstance is synchronized, so concurrent first calls still create only one instance.
 * Requests run through DeleteWithBodyStack, which sends DELETE bodies itself and leaves all other
 * requests to HurlStack. Images are cached by URL in a small in-memory LRU cache.
 */
package com.zenrabex.wellbing.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.AuthFailureError;
import com.android.volley.Header;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpResponse;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One Volley RequestQueue and ImageLoader for the whole app, built on the application context.
 */
public class VolleySingleton {

    /**
     * With no sizeOf override, LruCache counts entries. At most 20 bitmaps are kept, and the least
     * recently used one is evicted first.
     */
    private static final int IMAGE_CACHE_ENTRIES = 20;

    private static VolleySingleton mInstance;

    private final RequestQueue mRequestQueue;
    private final ImageLoader mImageLoader;

    private VolleySingleton(Context context) {
        // The application context keeps the singleton from holding on to the Activity or Service
        // that made the first call.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext(), new DeleteWithBodyStack());
        mImageLoader = new ImageLoader(mRequestQueue, new ImageLoader.ImageCache() {
            private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(IMAGE_CACHE_ENTRIES);

            @Override
            public Bitmap getBitmap(String url) {
                return cache.get(url);
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
                cache.put(url, bitmap);
            }
        });
    }

    /**
     * HurlStack sends no body with DELETE, but RecurringSynch's group delete carries its server ids
     * in the JSON body; such requests are sent here with their body.
     */
    private static class DeleteWithBodyStack extends HurlStack {
        @Override
        public HttpResponse executeRequest(Request<?> request, Map<String, String> additionalHeaders)
                throws IOException, AuthFailureError {
            // Non-DELETE requests, and DELETE requests whose getBody is null, take the stock
            // HurlStack path.
            byte[] body = request.getMethod() == Request.Method.DELETE ? request.getBody() : null;
            if (body == null) {
                return super.executeRequest(request, additionalHeaders);
            }
            HttpURLConnection connection = createConnection(new URL(request.getUrl()));
            connection.setConnectTimeout(request.getTimeoutMs());
            connection.setReadTimeout(request.getTimeoutMs());
            connection.setRequestMethod("DELETE");
            // Request headers override the additional headers on equal names, and Content-Type is
            // then forced to the request's body content type.
            Map<String, String> headers = new HashMap<String, String>(additionalHeaders);
            headers.putAll(request.getHeaders());
            headers.put("Content-Type", request.getBodyContentType());
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            // setDoOutput must come before getOutputStream, or the connection refuses to open a
            // request body.
            connection.setDoOutput(true);
            connection.getOutputStream().write(body);
            // This call sends the request and blocks until the status line arrives.
            int status = connection.getResponseCode();
            List<Header> replyHeaders = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> header : connection.getHeaderFields().entrySet()) {
                // HttpURLConnection files the status line under a null key, which is not a header,
                // so it is skipped.
                if (header.getKey() != null) {
                    for (String value : header.getValue()) {
                        replyHeaders.add(new Header(header.getKey(), value));
                    }
                }
            }
            // For status 400 and above the body is in the error stream, since getInputStream would
            // throw IOException instead.
            return new HttpResponse(status, replyHeaders, connection.getContentLength(),
                    status >= 400 ? connection.getErrorStream() : connection.getInputStream());
        }
    }

    public static synchronized VolleySingleton getInstance(Context context) {
        // Only the first caller's context is used; contexts passed in later calls are ignored.
        if (mInstance == null) {
            mInstance = new VolleySingleton(context);
        }
        return mInstance;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        mRequestQueue.add(req);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }
}
