package com.selrerel.utils;

public class UrlBuilder {

    /**
     * Joins the parts with single slashes: ("http://h/api/", "infraredCode", "get") gives
     * "http://h/api/infraredCode/get".
     */
    public static String buildUrl(String base, String module, String action) {
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + "/" + module + "/" + action;
    }
}
