/*
 * Wraps one managed server manager for management. Its name and registered server ids come
 * straight from the server manager, and getServiceInfo gathers the service infos across its
 * servers that use a given rules source. Reset requests are passed on to the parent bean set
 * through setDeploymentManagerMgmtBean, so that setter must run before requestReset. dispose
 * detaches this bean from the server manager before the base class cleans up.
 */
package com.quarilix.server.deploy.manager.management;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServerManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdManagedDeploymentManagerServerManager;
import com.quarilix.server.management.config.NdMgmtBeanPublisherFactory;

import java.util.Enumeration;
import java.util.Vector;

public class NdDefaultDMServerManagerMgmtBean extends NdDMMgmtBeanBase implements NdDMServerManagerMgmtBean {
   public NdDefaultDMServerManagerMgmtBean(final NdDeploymentManager deploymentManager, final NdManagedDeploymentManagerServerManager serverManager, final NdMgmtBeanPublisherFactory mgmtBeanPublisherFactory) {
      super(deploymentManager, mgmtBeanPublisherFactory);
      this.serverManager = serverManager;
   }
   
   @Override
   public String getBeanName() {
   	  return getServerManagerName();
   }

   @Override
   public void dispose() {
      serverManager.setDMServerManagerMgmtBean(null);
      super.dispose();
   }

   @Override
   public String getServerManagerName() {
      // The cast requires the managed server manager to also implement
      // NdDeploymentManagerServerManager.
      return ((NdDeploymentManagerServerManager)serverManager).getServerManagerName();
   }

   @Override
   public String[] getRegisteredServerNames() {
      return serverManager.getRegisteredServerIds();
   }

   @Override
   public void requestReset(final String projectId) {
      deploymentManagerMgmtBean.requestReset(projectId);
   }

    public NdDefaultDMRulesProjectLoaderMgmtBean findProjectLoaderMgmtBean(String projectId) {
      // Reaches the deployment manager's own bean rather than the stored parent field, and the
      // cast requires that bean to be the default implementation.
      return ((NdDefaultDeploymentManagerMgmtBean)getDeploymentManager().getDeploymentManagerMgmtBean()).findProjectLoaderMgmtBean(projectId);
    }

    public NdDeploymentManagerServiceInfo[] getServiceInfo(final String rulesSourceId) {
      // Returns null, not an empty array, both when no servers are registered and when no service
      // matches. For example, one server running two services sourced from "p" and another running
      // none gives an array of two for "p".
      NdDeploymentManagerServiceInfo[] infos = null;
      String[] serverIds = serverManager.getRegisteredServerIds();
      if (serverIds == null) {
         return infos;
      }

      Vector serviceNames = new Vector();
      for (int i = 0; i < serverIds.length; ++i) {
         infos = serverManager.getServiceInfos(serverIds[i]);
         if (infos != null) {
            for (int j = 0; j < infos.length; j++) {
               if (infos[j].getRulesSourceId().equals(rulesSourceId)) {
                  serviceNames.addElement(infos[j]);
               }
            }
         }
      }

      // infos still holds the last server's list at this point, so an empty match set must return
      // null here instead of returning that list.
      if (serviceNames.isEmpty()) {
         return null;
      }

      infos = new NdDeploymentManagerServiceInfo[serviceNames.size()];
      Enumeration e = serviceNames.elements();
      int i = 0;
      while(e.hasMoreElements()) {
         infos[i++] = (NdDeploymentManagerServiceInfo)e.nextElement();
      }
      return infos;
   }

   public NdManagedDeploymentManagerServerManager getServerManager() {
      return serverManager;
   }

    NdDeploymentManagerMgmtBean getDeploymentManagerMgmtBean2() {
        return deploymentManagerMgmtBean;
    }

   void setDeploymentManagerMgmtBean(final NdDeploymentManagerMgmtBean deploymentManagerMgmtBean) {
      this.deploymentManagerMgmtBean = deploymentManagerMgmtBean;
   }

   private NdManagedDeploymentManagerServerManager serverManager;
    private NdDeploymentManagerMgmtBean deploymentManagerMgmtBean;
}
