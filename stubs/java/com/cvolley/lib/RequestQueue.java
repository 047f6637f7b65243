/*
 * Stand-in for the cvolley HTTP library (a Volley-style request queue), which no registry serves.
 * A small real HTTP client over HttpURLConnection (so the JVM proxy settings apply).
 */
package com.cvolley.lib;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Runs each added request on a worker thread and delivers its outcome on the main thread. */
public class RequestQueue {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Response<T> response;
                try {
                    response = request.parseNetworkResponse(perform(request));
                } catch (IOException e) {
                    response = Response.error(new VolleyError(e));
                }
                final Response<T> outcome = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (outcome.isSuccess()) {
                            request.deliverResponse(outcome.result);
                        } else {
                            request.deliverError(outcome.error);
                        }
                    }
                });
            }
        }).start();
        return request;
    }

    private static byte[] perform(Request<?> request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(request.getUrl()).openConnection();
        try {
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            byte[] body = request.getMethod() == Request.Method.POST ? request.getBody() : null;
            conn.setRequestMethod(request.getMethod() == Request.Method.POST ? "POST" : "GET");
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", request.getBodyContentType());
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                throw new IOException("HTTP " + code + " from " + request.getUrl());
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            in.close();
            return buf.toByteArray();
        } finally {
            conn.disconnect();
        }
    }
}
