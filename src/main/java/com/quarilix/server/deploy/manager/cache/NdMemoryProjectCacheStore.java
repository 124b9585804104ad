/*
 * Keeps a reference to each key's bytes in a map in front of an optional backing store. Writes and
 * deletes go to both, and reads go to the backing store only when the map has no usable value.
 */
package com.quarilix.server.deploy.manager.cache;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;

import java.util.HashMap;
import java.util.Map;

/**
 * A wrapper over an existing cache store to keep the content in memory.
 * 
 */
public class NdMemoryProjectCacheStore implements NdProjectCacheStore {

    private NdProjectCacheStore delegate;
    /**
     * Holds one reference per cache key, built from the bytes last written under that key.
     */
    private Map                 weakCache = new HashMap();

    /**
     * Constructor.
     * 
     * @param delegate
     */
    public NdMemoryProjectCacheStore(NdProjectCacheStore delegate) {
        this.delegate = delegate;
    }

    /* (non-Javadoc)
     * @see NdProjectCacheStore#readCache(java.lang.String)
     */
    public byte[] readCache(String cacheKey) {

        byte[] result = null;
        NdWeakReference reference = (NdWeakReference) weakCache.get(cacheKey);
        if (reference != null) result = (byte[]) reference.getValue();
        // A reference can exist yet return null, so this falls back too; bytes read from the
        // backing store are not put back into the map.
        if (result == null) result = readDelegate(cacheKey);

        return result;
    }

    private byte[] readDelegate(String cacheKey) {
        if (delegate == null) return null;
        return delegate.readCache(cacheKey);
    }

    /* (non-Javadoc)
     * @see NdProjectCacheStore#writeCache(java.lang.String, byte[])
     */
    public void writeCache(String cacheKey, byte[] data) {
        NdWeakReference reference = NdWeakReferenceFactory
                .getInstance().createReference(data);
        // Replaces any earlier reference for the key.
        weakCache.put(cacheKey, reference);
        writeDelegate(cacheKey, data);
    }

    private void writeDelegate(String cacheKey, byte[] data) {

        if (delegate != null) delegate.writeCache(cacheKey, data);
    }

    /* (non-Javadoc)
     * @see NdProjectCacheStore#deleteCache(java.lang.String)
     */
    public void deleteCache(String cacheKey) {
        // Dropping the entry keeps later reads from returning the deleted bytes from the map.
        weakCache.remove(cacheKey);
        deleteDelegate(cacheKey);
    }

    private void deleteDelegate(String cacheKey) {
        if (delegate != null) delegate.deleteCache(cacheKey);
    }
}
