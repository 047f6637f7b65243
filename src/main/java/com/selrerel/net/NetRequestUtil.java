package com.selrerel.net;

import android.content.Context;

import com.cvolley.lib.Request;
import com.cvolley.lib.RequestQueue;
import com.cvolley.lib.Response;
import com.cvolley.lib.VolleyError;
import com.cvolley.lib.toolbox.Volley;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Form POSTs through the app's request queue: each runs off the main thread, and its answer
 * comes back on the main thread.
 */
public class NetRequestUtil {

    private static NetRequestUtil instance;
    private final RequestQueue queue;

    private NetRequestUtil(Context context) {
        queue = Volley.newRequestQueue(context);
    }

    public static synchronized NetRequestUtil getInstance(Context context) {
        if (instance == null) {
            instance = new NetRequestUtil(context.getApplicationContext());
        }
        return instance;
    }

    public void postRequest(String url, final Map<String, String> params, final ResultCallback callback) {
        queue.add(new Request<String>(Request.Method.POST, url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                callback.onFailure(String.valueOf(error.getCause() != null ? error.getCause() : error));
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                return params;
            }

            @Override
            protected Response<String> parseNetworkResponse(byte[] data) {
                try {
                    return Response.success(new String(data, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new VolleyError(e));
                }
            }

            @Override
            protected void deliverResponse(String response) {
                callback.onSuccess(response);
            }
        });
    }
}
