/*
 * Maps a pair of project id and service context to a generated cache id and keeps the bytes for
 * that id in a cache store, optionally behind an in-memory layer. The index that holds these
 * mappings is serialized and saved in the same store under cacheIndexFileName. Operations on one
 * cache id are serialized by a mutex from mutexManager for that id, while changes to the index
 * happen under the instance lock. Failures are wrapped, reported to the exception listener and
 * then thrown.
 */
package com.quarilix.server.deploy.manager.cache;

import com.quarilix.server.config.ConfigItemXmlSerializer;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.manager.NdDeploymentManagerRuntimeException;
import com.quarilix.server.rules.NdServerRulesAgent;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdMutex;
import com.quarilix.system.NdMutexManager;
import com.quarilix.util.NdSessionStateSerializer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class NdProjectCacheManager {
   /**
    * The index is stored like any other entry under this id; with the file store it becomes a file
    * named NdDMCacheMap.ser.adb.
    */
   private String cacheIndexFileName = "NdDMCacheMap.ser";
   /**
    * The index has three kinds of top-level entries. A project id maps to a Map from
    * service-context key to cache id. A cache id plus SERVICE_CONFIG_KEY_SUFFIX maps to the
    * NdServiceConfig last written under it. LAST_CACHE_NUM_KEY maps to an Integer counter.
    */
   private Map cacheIndex;
   private NdProjectCacheStore cacheStore;
   private NdExceptionListener exceptionListener;
   private NdMutexManager mutexManager = new NdMutexManager();
   private static final String LAST_CACHE_NUM_KEY = "___LAST_CACHE_NUM___";
   private static final String SERVICE_CONFIG_KEY_SUFFIX = "___SERVICE_CONFIG_KEY____";

   public NdProjectCacheManager(NdProjectCacheStoreFactory cacheStoreFactory, boolean useMemoryCache, NdExceptionListener exceptionListener) {
      if (cacheStoreFactory != null) {
         this.cacheStore = cacheStoreFactory.newCacheStore();
      }

      // The memory layer wraps whatever the factory produced; with no factory it wraps null and
      // keeps data in memory only.
      if (useMemoryCache) {
         this.cacheStore = new CachingProjectCacheStore(this.cacheStore);
      }

      // The listener must be set before the index is loaded, because wrapException calls it when
      // loading fails.
      this.exceptionListener = exceptionListener;

      try {
         this.cacheIndex = (Map)this.loadIndex();
      } catch (Throwable e) {
         throw this.wrapException(e);
      }

      // A store with no saved index starts with an empty one.
      if (this.cacheIndex == null) {
         this.cacheIndex = new HashMap();
      }

      // Restores the counter so new ids continue past the saved ones; for example, a saved 7 makes
      // the next id end in 8.
      Integer lastCacheNum = (Integer)this.cacheIndex.get("___LAST_CACHE_NUM___");
      if (lastCacheNum != null) {
         synchronized(this) {
            this.lastCacheNum = lastCacheNum;
         }
      }

   }

   public byte[] readCache(String projectId, NdServiceConfig serviceConfig) {
      if (serviceConfig == null) {
         return null;
      } else {
         NdMutex mutex = null;

         Object result;
         try {
            // The id is looked up with create set to false, so reading never adds a cache id.
            String cacheId = this.getOrCreateCacheId(projectId, getServiceContextKey(serviceConfig), false);
            if (cacheId != null) {
               mutex = this.mutexManager.getMutex(cacheId);
               mutex.acquire();
               // The finally block still releases the mutex when this return leaves the method.
               return this.cacheStore.readCache(cacheId);
            }

            result = null;
         } catch (InterruptedException e) {
            throw this.wrapException(e);
         } catch (Throwable e) {
            throw this.wrapException(e);
         } finally {
            if (mutex != null) {
               mutex.release();
            }

         }

         return (byte[])result;
      }
   }

   /**
    * Two configs whose client context factories give the same XML share one key and so one cache
    * id.
    */
   private static String getServiceContextKey(NdServiceConfig serviceConfig) {
      return ConfigItemXmlSerializer.toXml(serviceConfig.getServiceClientContextFactory());
   }

   /**
    * Unlike readCache, there is no null check here: a null config fails inside
    * getServiceContextKey and the error is wrapped.
    */
   public void writeCache(String projectId, NdServiceConfig serviceConfig, byte[] data) {
      NdMutex mutex = null;

      try {
         // When a new id is created here, the index is saved once inside getOrCreateCacheId and
         // again below.
         String cacheId = this.getOrCreateCacheId(projectId, getServiceContextKey(serviceConfig), true);
         mutex = this.mutexManager.getMutex(cacheId);
         mutex.acquire();
         this.cacheStore.writeCache(cacheId, data);
         // Lets getServiceConfig find the config by cache id. The index is saved right after the
         // entry is added.
         synchronized(this) {
            this.cacheIndex.put(cacheId + "___SERVICE_CONFIG_KEY____", serviceConfig);
         }
         this.saveIndex();
      } catch (InterruptedException e) {
         throw this.wrapException(e);
      } catch (Throwable e) {
         throw this.wrapException(e);
      } finally {
         if (mutex != null) {
            mutex.release();
         }

      }

   }

   /**
    * The steps run in this order: delete the stored bytes, drop the index entries, save the index,
    * then discard the id's mutex. The mutex is removed from the manager while it is still held,
    * and the finally block releases it afterwards.
    */
   public void deleteCache(String projectId, NdServiceConfig serviceConfig) {
      NdMutex mutex = null;

      try {
         String key = getServiceContextKey(serviceConfig);
         String cacheId = this.getOrCreateCacheId(projectId, key, false);
         if (cacheId == null) {
            return;
         }

         mutex = this.mutexManager.getMutex(cacheId);
         mutex.acquire();
         this.cacheStore.deleteCache(cacheId);
         synchronized(this) {
            this.removeFromIndex(projectId, key);
            this.cacheIndex.remove(cacheId + "___SERVICE_CONFIG_KEY____");
         }
         this.saveIndex();
         this.mutexManager.removeMutex(cacheId);
      } catch (InterruptedException e) {
         throw this.wrapException(e);
      } catch (Throwable e) {
         throw this.wrapException(e);
      } finally {
         if (mutex != null) {
            mutex.release();
         }

      }

   }

   /**
    * getOrCreateCacheId has already put an inner map in place for this project. When its last key
    * is removed, the project disappears from the index and no longer appears in getAllProjectIds.
    */
   private void removeFromIndex(String projectId, String key) throws IOException {
      Map projectCacheMap = (Map)this.cacheIndex.get(projectId);
      if (projectCacheMap != null) {
         projectCacheMap.remove(key);
      }

      if (projectCacheMap.isEmpty()) {
         this.cacheIndex.remove(projectId);
      }

   }

   // Looks up the cache id of a project for a service context; when asked to, creates one and persists the index.
   private synchronized String getOrCreateCacheId(String projectId, String key, boolean create) throws IOException {
      // Even a lookup adds an empty inner map for an unknown project. That map is persisted by the
      // next saveIndex and lists the project in getAllProjectIds.
      Map projectCacheMap = (Map)this.cacheIndex.get(projectId);
      if (projectCacheMap == null) {
         projectCacheMap = new HashMap();
         this.cacheIndex.put(projectId, projectCacheMap);
      }

      String cacheId = (String)projectCacheMap.get(key);
      if (cacheId != null) {
         return cacheId;
      } else if (create) {
         // In a DMP environment the id includes the project, as in advisor-project-P1-5; otherwise
         // it is only the counter, as in advisor-project-5.
         if (NdDMPDeploymentUtil.isDMPEnv()) {
            cacheId = this.createServiceCacheId(projectId);
         } else {
            cacheId = this.createDefaultCacheId();
         }

         projectCacheMap.put(key, cacheId);
         if (create) {
            this.saveIndex();
         }

         return cacheId;
      } else {
         return null;
      }
   }

   private String createDefaultCacheId() {
      return "advisor-project-" + this.nextCacheNum();
   }

   private String createServiceCacheId(String projectId) {
      return "advisor-project-" + projectId + "-" + this.nextCacheNum();
   }

   /**
    * Field initializers run before the constructor body, so this zero is set before the
    * constructor restores the saved counter.
    */
   private int lastCacheNum = 0;

   /**
    * One counter serves every project. It is persisted only when saveIndex runs.
    */
   private synchronized int nextCacheNum() {
      return ++this.lastCacheNum;
   }

   private synchronized void saveIndex() throws IOException {
      // The counter is stored in the index before serializing, so the constructor can restore it
      // on the next load.
      this.cacheIndex.put("___LAST_CACHE_NUM___",  new Integer(this.lastCacheNum));
      byte[] bytes = NdSessionStateSerializer.serialize(this.cacheIndex);
      this.cacheStore.writeCache(this.cacheIndexFileName, bytes);
   }

   /**
    * Returns null when the store has nothing under the index id.
    */
   private synchronized Object loadIndex() throws Exception {
      byte[] bytes = this.cacheStore.readCache(this.cacheIndexFileName);
      if (bytes == null) {
         return null;
      } else {
         return NdSessionStateSerializer.deserialize(bytes);
      }
   }

   /**
    * Each entry is read under its own mutex. Ids whose store returns null are skipped, so the
    * result can be shorter than the project's id list.
    */
   public Iterator getAllCache(String projectId) {
      List result = new ArrayList();
      Iterator cacheIds = this.getCacheIds(projectId);

      while(cacheIds.hasNext()) {
         String cacheId = (String)cacheIds.next();
         NdMutex mutex = null;
         byte[] bytes = null;

         try {
            mutex = this.mutexManager.getMutex(cacheId);
            mutex.acquire();
            bytes = this.cacheStore.readCache(cacheId);
         } catch (InterruptedException e) {
            throw this.wrapException(e);
         } catch (Throwable e) {
            throw this.wrapException(e);
         } finally {
            if (mutex != null) {
               mutex.release();
            }

         }

         if (bytes != null) {
            result.add(bytes);
         }
      }

      return result.iterator();
   }

   /**
    * The ids are copied into a new list, so callers walk the copy even if the index changes
    * afterwards.
    */
   private Iterator getCacheIds(String projectId) {
      List result = new ArrayList();
      Map projectCacheMap = (Map)this.cacheIndex.get(projectId);
      if (projectCacheMap != null) {
         Iterator ite = projectCacheMap.entrySet().iterator();

         while(ite.hasNext()) {
            Map.Entry e = (Map.Entry)ite.next();
            String cacheId = (String)e.getValue();
            if (cacheId != null) {
               result.add(cacheId);
            }
         }
      }

      return result.iterator();
   }

   /**
    * Every top-level key other than the counter key and the service-config keys is treated as a
    * project id.
    */
   public Iterator getAllProjectIds() {
      List result = new ArrayList();
      Set entries = this.cacheIndex.entrySet();
      Iterator ite = entries.iterator();

      while(true) {
         while(ite.hasNext()) {
            Map.Entry e = (Map.Entry)ite.next();
            String key = (String)e.getKey();
            if (!"___LAST_CACHE_NUM___".equals(key) && !key.endsWith("___SERVICE_CONFIG_KEY____")) {
               result.add(key);
            }
         }

         return result.iterator();
      }
   }

   /**
    * Each entry is deleted under its own mutex, and its config entry and mutex are dropped with
    * it. The project is then removed and the index saved once. Only InterruptedException is
    * wrapped inside the loop, so other exceptions from the store propagate as thrown.
    */
   public void deleteAllProjectCache(String projectId) {
      Iterator cacheIds = this.getCacheIds(projectId);

      while(true) {
         while(cacheIds.hasNext()) {
            String cacheId = (String)cacheIds.next();
            if (cacheId == null) {
               continue;
            }

            NdMutex mutex = null;

            try {
               mutex = this.mutexManager.getMutex(cacheId);
               mutex.acquire();
               this.cacheStore.deleteCache(cacheId);
               synchronized(this) {
                  this.cacheIndex.remove(cacheId + "___SERVICE_CONFIG_KEY____");
               }
               this.mutexManager.removeMutex(cacheId);
            } catch (InterruptedException e) {
               throw this.wrapException(e);
            } finally {
               if (mutex != null) {
                  mutex.release();
               }

            }
         }

         try {
            synchronized(this) {
               this.cacheIndex.remove(projectId);
            }
            this.saveIndex();
            return;
         } catch (Throwable e) {
            throw this.wrapException(e);
         }
      }
   }

   /**
    * The bytes are read without taking the id's mutex. Missing or empty bytes give null, and
    * otherwise the date comes from a header parsed in Java serialization format.
    */
   public Date getLastModified(String cacheId) {
      byte[] bytes = this.cacheStore.readCache(cacheId);
      if (bytes == null || bytes.length == 0) {
         return null;
      }

      try {
         ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
         return NdServerRulesAgent.loadHeader(bis, NdServerRulesAgent.SERIALIZATION_JAVA).getProjectLastModifiedDateTime();
      } catch (Exception e) {
         throw this.wrapException(e);
      }
   }

   /**
    * Returns null for ids never written through writeCache or already deleted.
    */
   public NdServiceConfig getServiceConfig(String cacheId) {
      return (NdServiceConfig)this.cacheIndex.get(cacheId + "___SERVICE_CONFIG_KEY____");
   }

   /**
    * Returns null rather than an empty array when no entries exist. Every entry's bytes are read
    * in order to get its date.
    */
   public NdCacheProjectInfo[] getCacheProjectInfos() {
      NdCacheProjectInfo[] infos = null;
      List list = new ArrayList();
      Iterator projectIds = this.getAllProjectIds();

      while(projectIds.hasNext()) {
         String projectId = (String)projectIds.next();
         Iterator ite = this.getCacheIds(projectId);

         while(ite.hasNext()) {
            String cacheId = (String)ite.next();
            String name = "";
            if (this.getServiceConfig(cacheId) != null) {
               name = this.getServiceConfig(cacheId).getName();
            }

            Date lastModified = this.getLastModified(cacheId);
            NdCacheProjectInfo info = new NdCacheProjectInfo(projectId, name, cacheId, lastModified);
            list.add(info);
         }
      }

      if (!list.isEmpty()) {
         infos = new NdCacheProjectInfo[list.size()];

         for(int i = 0; i < list.size(); ++i) {
            infos[i] = ((NdCacheProjectInfo)list.get(i));
         }
      }

      return infos;
   }

   /**
    * Returns rather than throws, so callers write "throw wrapException(e)"; the listener is
    * notified before that throw.
    */
   private NdDeploymentManagerRuntimeException wrapException(Throwable t) {
      NdDeploymentManagerRuntimeException e = new NdDeploymentManagerRuntimeException(t);
      this.exceptionListener.onException(new NdExceptionEvent(e));
      return e;
   }

   public NdProjectCacheStore getCacheStore() {
      return this.cacheStore;
   }

   /**
    * A lookup only: an id that does not exist is never created here.
    */
   public String getCacheId(String projectId, NdServiceConfig serviceConfig) {
      if (serviceConfig == null) {
         return null;
      } else {
         try {
            String cacheId = this.getOrCreateCacheId(projectId, getServiceContextKey(serviceConfig), false);
            if (cacheId != null) {
               return cacheId;
            }
         } catch (Throwable e) {
            throw this.wrapException(e);
         }

         return null;
      }
   }
}
