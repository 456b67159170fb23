/*
 * Builds Volley ImageLoaders whose image requests carry authentication headers and a one-retry
 * policy. Each call creates a new request queue and a new BitmapLruCache, so separate loaders
 * share neither queue nor cache. The overridden makeImageRequest passes each bitmap or error back
 * into ImageLoader under the same cacheKey.
 */
package com.ixdator.yellochat.service;

import android.content.Context;
import android.graphics.Bitmap;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.Volley;
import com.ixdator.yellochat.utils.BitmapLruCache;

import java.util.Map;

public class VolleyImageManager {
    /**
     * Get {@link ImageLoader} with context.
     *
     * @param context context
     * @return ImageLoader with current context.
     */
    public static ImageLoader getImageLoaderWithContext(final Context context) {
        BitmapLruCache bitmapLruCache = new BitmapLruCache(context);

        // Volley.newRequestQueue creates and starts a queue on every call, with its own dispatcher
        // threads.
        ImageLoader mImageLoader = new ImageLoader(Volley.newRequestQueue(context), bitmapLruCache) {

            @Override
            protected Request<Bitmap> makeImageRequest(
                    String requestUrl, int maxWidth, int maxHeight, final String cacheKey) {
                // Bitmaps decode as RGB_565 at two bytes per pixel instead of ARGB_8888's four, so
                // a 100×100 image takes 20,000 bytes rather than 40,000 and has no alpha channel.
                final ImageRequest imageRequest = new ImageRequest(
                        requestUrl,
                        new Response.Listener<Bitmap>() {
                            @Override
                            public void onResponse(Bitmap response) {
                                // Handing cacheKey back lets ImageLoader store the bitmap in the
                                // cache and deliver it to every request waiting on that key.
                                onGetImageSuccess(cacheKey, response);
                            }
                        },
                        maxWidth,
                        maxHeight,
                        Bitmap.Config.RGB_565,
                        new Response.ErrorListener() {
                            @Override
                            public void onErrorResponse(VolleyError error) {
                                onGetImageError(cacheKey, error);
                            }
                        }
                ) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        Authentication authentication = Authentication.sharedAuthentication(context);
                        return authentication.getAuthenticationHeader("");
                    }
                };

                // Set retry policy to 1 minute timeout
                imageRequest.setRetryPolicy(new DefaultRetryPolicy(
                        60000,
                        1,
                        1.0F));

                // Uses the same retry timing as the Services calls: 60000 ms for the first
                // attempt, then 120000 ms for the single retry.
                return imageRequest;
            }
        };

        return mImageLoader;
    }
}
