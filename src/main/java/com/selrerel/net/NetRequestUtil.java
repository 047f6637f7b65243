/*
 * Keeps one Volley request queue for the process and posts string requests through it. The answer
 * body reaches the ResultCallback as text, and any Volley error as a message. The first
 * getInstance call fixes the queue's context.
 */
package com.selrerel.net;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Form POSTs through the app's request queue: each runs off the main thread, and its answer
 * comes back on the main thread. Answers are not cached: requests to one URL differ by their form.
 */
public class NetRequestUtil {

    private static NetRequestUtil instance;
    private final RequestQueue queue;

    private NetRequestUtil(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    public static synchronized NetRequestUtil getInstance(Context context) {
        if (instance == null) {
            // Takes the application context so the process-wide queue holds no activity.
            instance = new NetRequestUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void postRequest(String url, final Map<String, String> params, final ResultCallback callback) {
        queue.add(new Request<String>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Reports the underlying cause when Volley has one, else the error itself, as its
                // toString text.
                callback.onFailure(String.valueOf(error.getCause() != null ? error.getCause() : error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                try {
                    // The body is decoded as UTF-8 whatever charset the response declares; passing
                    // null as the cache entry keeps the answer out of Volley's cache.
                    return Response.success(new String(response.data, "UTF-8"), null);
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                }
            }

            @Override
            protected void deliverResponse(String response) {
                callback.onSuccess(response);
            }
        });
    }
}
