/*
 * Builds an UnsynchronizedCache or a SynchronizedCache, passing the same three limits through
 * unchanged behind the Cache type.
 */
package com.torneno.util;

/**
 * Two different ways to instantiate the cache.
 */
public class CacheFactory {

	public static Cache getUnsynchronizedCache(Integer maxCount_, Long maxBytes_, Long secondsToLive_) {
		return new UnsynchronizedCache(maxCount_, maxBytes_, secondsToLive_);
	}
	
	public static Cache getSynchronizedCache(Integer maxCount_, Long maxBytes_, Long secondsToLive_) {
		return new SynchronizedCache(maxCount_, maxBytes_, secondsToLive_);
	}

}
