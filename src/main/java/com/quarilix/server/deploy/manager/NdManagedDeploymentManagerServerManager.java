/*
 * Declares a contract for listing registered server ids, fetching the deployment service infos for
 * a given server id, attaching an exception listener, and setting or reading a management bean.
 */
package com.quarilix.server.deploy.manager;

import com.quarilix.server.deploy.manager.management.NdDMServerManagerMgmtBean;
import com.quarilix.system.NdExceptionListener;

public interface NdManagedDeploymentManagerServerManager
{
   String[] getRegisteredServerIds();

   NdDeploymentManagerServiceInfo[] getServiceInfos(String serverId);

   void setExceptionListener(NdExceptionListener exceptionListener);
   
   public void setDMServerManagerMgmtBean(NdDMServerManagerMgmtBean mgmtBean);
   
   public NdDMServerManagerMgmtBean getDMServerManagerMgmtBean();
}
