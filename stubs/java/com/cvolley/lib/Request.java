/*
 * Stand-in for the cvolley HTTP library (a Volley-style request queue), which no registry serves.
 * A small real HTTP client over HttpURLConnection (so the JVM proxy settings apply).
 */
package com.cvolley.lib;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/** One HTTP request; subclasses parse the answer body and deliver the result. */
public abstract class Request<T> {

    public interface Method {
        int GET = 0;
        int POST = 1;
    }

    private final int method;
    private final String url;
    private final Response.ErrorListener errorListener;

    public Request(int method, String url, Response.ErrorListener errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /** Form fields of a POST; null sends no body. */
    protected Map<String, String> getParams() {
        return null;
    }

    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /** getParams() form-urlencoded in UTF-8, or null. */
    public byte[] getBody() throws UnsupportedEncodingException {
        Map<String, String> params = getParams();
        if (params == null || params.isEmpty()) {
            return null;
        }
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (form.length() > 0) {
                form.append('&');
            }
            String value = e.getValue() == null ? "" : e.getValue();
            form.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
        }
        return form.toString().getBytes("UTF-8");
    }

    /** Turns a 2xx answer body into the result or an error. Runs on the worker thread. */
    protected abstract Response<T> parseNetworkResponse(byte[] data);

    /** Runs on the main thread. */
    protected abstract void deliverResponse(T response);

    /** Runs on the main thread. */
    public void deliverError(VolleyError error) {
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }
}
