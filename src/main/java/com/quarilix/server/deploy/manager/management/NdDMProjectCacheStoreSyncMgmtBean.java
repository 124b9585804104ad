/*
 * Forwards each project cache operation as a request object onto a shared channel instead of
 * touching the cache itself, and for queries and reloads reads the outcome back from that same
 * channel. sendRequest turns any failure of channel.put into NdDMManagementRuntimeException, while
 * getCachedProjectInfos and readReloadResult call channel.getResult and turn a Throwable result
 * into an exception. Clean operations only put their request and never read a result. Every
 * operation uses the channel, so setDMProjectCacheStoreMgmtChannel must be called before any of
 * them.
 */
package com.quarilix.server.deploy.manager.management;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public class NdDMProjectCacheStoreSyncMgmtBean extends NdDMMgmtBeanBase implements NdDMProjectCacheStoreMgmtBean {
   /**
    * The cache manager argument is not kept, because all work travels through the channel.
    */
   public NdDMProjectCacheStoreSyncMgmtBean(final NdDeploymentManager deploymentManager, final NdProjectCacheManager cacheStore, final NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory) {
      super(deploymentManager, mgmtBeanPublisherFactory);
   }

   @Override
   public String getBeanName() {
      return "Project Cache Manager";
   }
   
   @Override
   public String[] getCachedProjectInfos() {
      sendRequest(new NdDMProjectCachStoreMgmtRequest(NdDMProjectCachStoreMgmtRequest.GET_CACHED_PROJECT_INFOS));
      Object obj = channel.getResult();
      // A Throwable result is wrapped and thrown, and null is passed back as null. Any other value
      // is cast to String[], so a result of another type raises ClassCastException.
      if (obj instanceof Throwable) {
         throw new NdDMManagementRuntimeException((Throwable)obj);
      }
      if (obj == null) {
         return null;
      }
      return (String[])obj;
   }

   @Override
   public void cleanAllProjects() {
      sendRequest(new NdDMProjectCachStoreMgmtRequest(NdDMProjectCachStoreMgmtRequest.CLEAN_ALL_PROJECTS));
   }

   @Override
   public void cleanProjects(final String serviceName) {
      sendRequest(new NdDMProjectCachStoreMgmtRequest(NdDMProjectCachStoreMgmtRequest.CLEAN_PROJECTS, new String[] {serviceName}));
   }

   @Override
   public void cleanProject(final String serviceName, final String projectId) {
      sendRequest(new NdDMProjectCachStoreMgmtRequest(NdDMProjectCachStoreMgmtRequest.CLEAN_PROJECT, new String[] {serviceName, projectId}));
   }

   @Override
   public void reloadProjects(final String serviceName) throws NdDeploymentManagerException {
      sendRequest(new NdDMProjectCachStoreMgmtRequest(NdDMProjectCachStoreMgmtRequest.RELOAD_PROJECTS, new String[] {serviceName}));
      // Reloads read a result so that a failure reported through the channel reaches the caller.
      readReloadResult();
   }

   @Override
   public void reloadProject(final String serviceName, final String projectId) throws NdDeploymentManagerException {
      sendRequest(new NdDMProjectCachStoreMgmtRequest(NdDMProjectCachStoreMgmtRequest.RELOAD_PROJECT, new String[] {serviceName, projectId}));
      readReloadResult();
   }

   private void readReloadResult() throws NdDeploymentManagerException {
      Object obj = channel.getResult();
      // NdDeploymentManagerException is rethrown as it is, which keeps the exception that reload
      // methods declare. Other throwables are wrapped as unchecked, and a result that is not a
      // Throwable is ignored.
      if (obj instanceof NdDeploymentManagerException) {
         throw (NdDeploymentManagerException)obj;
      }
      if (obj instanceof Throwable) {
         throw new NdDMManagementRuntimeException((Throwable)obj);
      }
   }

   private void sendRequest(final NdDMProjectCachStoreMgmtRequest request) {
      try {
         channel.put(request);
      } catch (final Exception e) {
         throw new NdDMManagementRuntimeException(e);
      }
   }

   public void setDMProjectCacheStoreMgmtChannel(final NdDMProjectCacheStoreMgmtChannel channel) {
      this.channel = channel;
   }

   /**
    * The field is null until the setter runs, and every operation shares it.
    */
   NdDMProjectCacheStoreMgmtChannel channel;
}
