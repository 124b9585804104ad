/*
 * Builds a cache store through NdDynObjFactory.newInstance and casts the result;
 * NdProjectCacheManager calls it once in its constructor.
 */
package com.quarilix.server.deploy.manager.cache;

import com.quarilix.dynobj.NdDynObjFactory;

import java.io.Serializable;

public class NdProjectCacheStoreFactory extends NdDynObjFactory implements Serializable {
   private static final long serialVersionUID = 1L;

   public NdProjectCacheStore newCacheStore() {
      return (NdProjectCacheStore)this.newInstance();
   }
}
