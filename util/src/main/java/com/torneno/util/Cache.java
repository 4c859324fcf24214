/*
 * Contract for a path-keyed cache of entries, checking freshness against a modification date and
 * trimming its size.
 */
package com.torneno.util;

import java.util.Date;

public interface Cache {

    CacheableObject getFromCache(String path);

    void putInCache(String path, CacheableObject fe);

    void removeFromCache(String path);

    void notifyRepeatAccess(String path);

    boolean isCached(String path);

    boolean needFreshCopy(String path, Date lastModified_);

    void rightsize();

}
