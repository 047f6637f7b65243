/*
 * Stand-in for part of the efs analytics SDK, which no registry serves: only what NetCache and
 * HttpRequest use.
 */
package com.efs.sdk.base.http;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Blocking requests over HttpURLConnection (the JVM proxy settings apply). params go into the
 * query string. Each call returns the answer body, or null on an IO error or a status outside 2xx.
 */
public class HttpUtil {

    private static final String BOUNDARY = "----efs-boundary-7d41b8";

    public String get(String url, Map<String, String> params) {
        return request("GET", url, params, null, null);
    }

    /** The file's bytes as the body. */
    public String post(String url, Map<String, String> params, File file) {
        try {
            return post(url, params, file == null ? null : readAll(new FileInputStream(file)));
        } catch (IOException e) {
            log("post " + url + ": " + e);
            return null;
        }
    }

    public String post(String url, Map<String, String> params, byte[] data) {
        return request("POST", url, params, data, "application/octet-stream");
    }

    /** The bytes as a multipart/form-data file part named "file". */
    public String postAsFile(String url, Map<String, String> params, byte[] data) {
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            body.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"file\"\r\n"
                    + "Content-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            body.write(data);
            body.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            return request("POST", url, params, body.toByteArray(), "multipart/form-data; boundary=" + BOUNDARY);
        } catch (IOException e) {
            log("postAsFile " + url + ": " + e);
            return null;
        }
    }

    private static String request(String method, String url, Map<String, String> params, byte[] body, String type) {
        HttpURLConnection conn = null;
        try {
            StringBuilder target = new StringBuilder(url);
            if (params != null) {
                char sep = url.indexOf('?') < 0 ? '?' : '&';
                for (Map.Entry<String, String> e : params.entrySet()) {
                    target.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
                    sep = '&';
                }
            }
            conn = (HttpURLConnection) new URL(target.toString()).openConnection();
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", type);
                conn.setFixedLengthStreamingMode(body.length);
                OutputStream os = conn.getOutputStream();
                os.write(body);
                os.close();
            }
            int code = conn.getResponseCode();
            if (code < 200 || code >= 300) {
                log(method + " " + url + ": HTTP " + code);
                return null;
            }
            return new String(readAll(conn.getInputStream()), "UTF-8");
        } catch (IOException e) {
            log(method + " " + url + ": " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) != -1; ) {
                buf.write(chunk, 0, n);
            }
            return buf.toByteArray();
        } finally {
            in.close();
        }
    }

    private static void log(String msg) {
        com.efs.sdk.base.core.util.Log.e("efs.http", msg);
    }
}
