/*
 * Process-wide singleton holding two maps of cache entries, one keyed by URL and one by an
 * arbitrary key. Lookups create and store an entry on a miss, so the get methods never return null
 * and each entry carries the time it was first created. Entries stay until removed explicitly.
 */
package com.efs.sdk.net.cache;

import java.util.HashMap;

public final class NetCache {
    private static NetCache instance = null;
    private HashMap<String, KeyCacheEntry> keyEntries;
    private HashMap<String, UrlCacheEntry> urlEntries;

    private NetCache() {
        resetUrlEntries();
    }

    /**
     * Lazily creates the single instance on first call, with no locking.
     */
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
        // Clearing here means a call after construction would drop every URL entry.
        this.urlEntries.clear();
    }

    public final UrlCacheEntry getUrlEntry(String url) {
        if (this.urlEntries == null) {
            resetUrlEntries();
        }
        // A hit returns the stored entry unchanged, so createTime reflects the first lookup of
        // that URL, not the latest.
        UrlCacheEntry cached = this.urlEntries.get(url);
        if (cached != null) {
            return cached;
        }
        UrlCacheEntry entry = new UrlCacheEntry();
        entry.url = url;
        entry.createTime = System.currentTimeMillis();
        this.urlEntries.put(url, entry);
        return entry;
    }

    public final void removeUrlEntry(String url) {
        // Removing an absent URL, or removing before any map exists, is a no-op.
        if (this.urlEntries != null && this.urlEntries.containsKey(url)) {
            this.urlEntries.remove(url);
        }
    }

    public final KeyCacheEntry getKeyEntry(String key) {
        // The key map is created on first use rather than in the constructor.
        if (this.keyEntries == null) {
            this.keyEntries = new HashMap<>();
        }
        if (this.keyEntries.containsKey(key)) {
            return this.keyEntries.get(key);
        }
        KeyCacheEntry keyCacheEntry = new KeyCacheEntry();
        keyCacheEntry.key = key;
        keyCacheEntry.createTime = System.currentTimeMillis();
        this.keyEntries.put(key, keyCacheEntry);
        return keyCacheEntry;
    }

    public final void removeKeyEntry(String key) {
        if (this.keyEntries != null && this.keyEntries.containsKey(key)) {
            this.keyEntries.remove(key);
        }
    }
}
