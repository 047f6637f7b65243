/*
 * Stand-in for part of the efs analytics SDK, which no registry serves: only what NetCache and
 * HttpRequest use.
 */
package com.efs.sdk.base.http;

/** Holds the SDK's HTTP client. */
public class HttpEnv {

    private static final HttpEnv instance = new HttpEnv();
    private final HttpUtil httpUtil = new HttpUtil();

    public static HttpEnv getInstance() {
        return instance;
    }

    public HttpUtil getHttpUtil() {
        return httpUtil;
    }
}
