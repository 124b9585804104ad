/*
 * Wraps another project cache store with an in-memory map of CachedValue objects keyed by cache
 * id. Reads try the map first and go to the delegate only when nothing usable is held there.
 * Writes and deletes change the map first and then pass the same call on to the delegate. With a
 * null delegate the store keeps entries in memory only.
 */
package com.quarilix.server.deploy.manager.cache;

import com.quarilix.objects.base.CachedValue;
import com.quarilix.objects.base.CachedValueFactory;

import java.util.HashMap;
import java.util.Map;

public class CachingProjectCacheStore implements NdProjectCacheStore {
   private NdProjectCacheStore delegate;
   private Map memoryCache;

   public CachingProjectCacheStore(NdProjectCacheStore delegate) {
      this.memoryCache = new HashMap();
      this.delegate = delegate;
   }

   public byte[] readCache(String cacheId) {
      byte[] xbytes = null;
      CachedValue sc = (CachedValue)this.memoryCache.get(cacheId);
      if (sc != null) {
         xbytes = (byte[])sc.getValue();
      }

      // This covers both a missing map entry and a CachedValue whose getValue returns null. Bytes
      // fetched from the delegate are returned without being put into the map, so the next read
      // goes to the delegate again.
      if (xbytes == null) {
         xbytes = this.readFromDelegate(cacheId);
      }

      return xbytes;
   }

   private byte[] readFromDelegate(String cacheId) {
      if (this.delegate == null) {
         return null;
      } else {
         return this.delegate.readCache(cacheId);
      }
   }

   /**
    * The map is updated before the delegate, so a delegate failure still leaves the new value
    * readable from memory.
    */
   public void writeCache(String cacheId, byte[] bytes) {
      CachedValue sc = CachedValueFactory.getInstance().createValue(bytes);
      this.memoryCache.put(cacheId, sc);
      this.writeToDelegate(cacheId, bytes);
   }

   private void writeToDelegate(String cacheId, byte[] bytes) {
      if (this.delegate != null) {
         this.delegate.writeCache(cacheId, bytes);
      }

   }

   public void deleteCache(String cacheId) {
      this.memoryCache.remove(cacheId);
      this.deleteFromDelegate(cacheId);
   }

   private void deleteFromDelegate(String cacheId) {
      if (this.delegate != null) {
         this.delegate.deleteCache(cacheId);
      }

   }
}
