/*
 * Stand-in for the cvolley HTTP library (a Volley-style request queue), which no registry serves.
 * A small real HTTP client over HttpURLConnection (so the JVM proxy settings apply).
 */
package com.cvolley.lib.toolbox;

import android.content.Context;

import com.cvolley.lib.RequestQueue;

public class Volley {

    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
