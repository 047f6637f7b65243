/*
 * Stand-in for part of the efs analytics SDK, which no registry serves: only what NetCache and
 * HttpRequest use.
 */
package com.efs.sdk.net.cache;

/** What NetCache keeps per key. */
public class KeyCacheEntry {

    public String key;
    public long createTime;
}
