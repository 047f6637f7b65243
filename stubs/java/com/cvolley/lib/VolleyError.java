/*
 * Stand-in for the cvolley HTTP library (a Volley-style request queue), which no registry serves.
 * A small real HTTP client over HttpURLConnection (so the JVM proxy settings apply).
 */
package com.cvolley.lib;

/** A failed request: an IO error, an HTTP status outside 2xx, or an unparsable answer. */
public class VolleyError extends Exception {

    public VolleyError(String message) {
        super(message);
    }

    public VolleyError(Throwable cause) {
        super(cause);
    }
}
