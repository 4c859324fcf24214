/*
 * Read-only view of an entry's modification time, byte size and caching time.
 */
package com.torneno.util;

public interface Cacheable {
    public long getLastModified();
    public long getContentSizeInBytes();
    public long getWhenCached();
}
