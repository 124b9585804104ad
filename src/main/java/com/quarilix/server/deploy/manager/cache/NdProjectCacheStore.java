package com.quarilix.server.deploy.manager.cache;

/**
 * A cache store to hold content between calls to rule projects and/or service configs 
 * 
 */
public interface NdProjectCacheStore {
    
    /**
     * Returns the cache content. 
     * 
     * cacheKey is any valid String that can serve as a filename.
     * 
     * Returns null if no cache for the supplied key can be found.
     * 
     * @param cacheKey
     * @return
     */
    public byte[] readCache(String cacheKey);
    
    /**
     * Writes the supplied bytes to the cache. If existing cache was stored for the supplied cacheKey, 
     * it is replaced with these bytes.
     * 
     * If data is null, then it deletes the cache.
     * 
     * @param cacheKey
     * @param data
     */
    public void writeCache(String cacheKey, byte[] data);
    
    /**
     * Deletes the cache under cacheKey, no-op if no such cache exists.
     * 
     * @param cacheKey
     */
    public void deleteCache(String cacheKey);

}
