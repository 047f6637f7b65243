package com.efs.sdk.net.cache;

import java.util.HashMap;

public final class NetCache {
    private static NetCache instance = null;
    private HashMap<String, KeyCacheEntry> keyEntries;
    private HashMap<String, UrlCacheEntry> urlEntries;

    private NetCache() {
        resetUrlEntries();
    }

    public static NetCache getInstance() {
        if (instance == null) {
            instance = new NetCache();
        }
        return instance;
    }

    private void resetUrlEntries() {
        if (this.urlEntries == null) {
            this.urlEntries = new HashMap<>();
        }
        this.urlEntries.clear();
    }

    public final UrlCacheEntry getUrlEntry(String uri) {
        if (this.urlEntries == null) {
            resetUrlEntries();
        }
        UrlCacheEntry urlCacheEntry = this.urlEntries.get(uri);
        if (urlCacheEntry != null) {
            return urlCacheEntry;
        }
        UrlCacheEntry urlCacheEntry2 = new UrlCacheEntry();
        urlCacheEntry2.url = uri;
        urlCacheEntry2.createTime = System.currentTimeMillis();
        this.urlEntries.put(uri, urlCacheEntry2);
        return urlCacheEntry2;
    }

    public final void removeUrlEntry(String str) {
        if (this.urlEntries != null && this.urlEntries.containsKey(str)) {
            this.urlEntries.remove(str);
        }
    }

    public final KeyCacheEntry getKeyEntry(String str) {
        if (this.keyEntries == null) {
            this.keyEntries = new HashMap<>();
        }
        if (this.keyEntries.containsKey(str)) {
            return this.keyEntries.get(str);
        }
        KeyCacheEntry keyCacheEntry = new KeyCacheEntry();
        keyCacheEntry.key = str;
        keyCacheEntry.createTime = System.currentTimeMillis();
        this.keyEntries.put(str, keyCacheEntry);
        return keyCacheEntry;
    }

    public final void removeKeyEntry(String str) {
        if (this.keyEntries != null && this.keyEntries.containsKey(str)) {
            this.keyEntries.remove(str);
        }
    }
}
