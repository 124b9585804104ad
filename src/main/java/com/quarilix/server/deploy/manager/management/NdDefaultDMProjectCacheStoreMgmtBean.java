/*
 * Serves project cache management inside the same process. Most operations go straight to an
 * NdDMProjectCacheStoreMgmtDelegate that the constructor builds from the same deployment manager
 * and cache manager, but cleanProject works on the cache manager directly. Both fields are
 * assigned only in the constructor.
 */
package com.quarilix.server.deploy.manager.management;

import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploy.manager.cache.NdProjectCacheManager;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

public class NdDefaultDMProjectCacheStoreMgmtBean extends NdDMMgmtBeanBase implements NdDMProjectCacheStoreMgmtBean {
   public NdDefaultDMProjectCacheStoreMgmtBean(final NdDeploymentManager deploymentManager, final NdProjectCacheManager cacheManager, final NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory) {
      super(deploymentManager, mgmtBeanPublisherFactory);
      this.cacheManager = cacheManager;
      delegate = new NdDMProjectCacheStoreMgmtDelegate(deploymentManager, cacheManager);
   }
   
   @Override
   public String getBeanName() {
      return "Project Cache Manager";
   }

   @Override
   public String[] getCachedProjectInfos() {
      return delegate.getCachedProjectInfos();
   }

   @Override
   public void cleanAllProjects() {
      delegate.cleanAllProjects();
   }

   @Override
   public void cleanProjects(final String serviceName) {
	 delegate.cleanProjects(serviceName);
   }

   @Override
   public void cleanProject(final String projectId, final String serviceName) {
      // The service's configuration is looked up first. If the cache manager knows no such service
      // and returns null, the call does nothing instead of failing.
      NdServiceConfig config = cacheManager.getServiceConfig(serviceName);
      if (config != null) {
         cacheManager.deleteCache(projectId, config);
      }
   }

   @Override
   public void reloadProjects(final String serviceName) throws NdDeploymentManagerException {
      delegate.reloadProjects(serviceName);
   }

   @Override
   public void reloadProject(final String serviceName, final String projectId) throws NdDeploymentManagerException {
      delegate.reloadProject(serviceName, projectId);
   }

   /**
    * The cache manager is kept alongside the delegate because cleanProject calls it directly.
    */
   private NdProjectCacheManager cacheManager;
   private NdDMProjectCacheStoreMgmtDelegate delegate;
}
