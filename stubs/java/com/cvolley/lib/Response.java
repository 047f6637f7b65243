/*
 * Stand-in for the cvolley HTTP library (a Volley-style request queue), which no registry serves.
 * A small real HTTP client over HttpURLConnection (so the JVM proxy settings apply).
 */
package com.cvolley.lib;

/** The parsed outcome of a request: a result or an error. */
public class Response<T> {

    public interface Listener<T> {
        void onResponse(T response);
    }

    public interface ErrorListener {
        void onErrorResponse(VolleyError error);
    }

    public final T result;
    public final VolleyError error;

    private Response(T result, VolleyError error) {
        this.result = result;
        this.error = error;
    }

    public static <T> Response<T> success(T result) {
        return new Response<T>(result, null);
    }

    public static <T> Response<T> error(VolleyError error) {
        return new Response<T>(null, error);
    }

    public boolean isSuccess() {
        return error == null;
    }
}
