/*
 * Creates deployment-manager audit objects through NdFactory, handing each one the given manager
 * ahead of any configured arguments. newAudit swaps in a longer argument array, calls
 * newInstance(), then puts the configured array back. Synchronization keeps concurrent newAudit
 * calls on one factory from seeing each other's swapped arguments.
 */
package com.quarilix.server.config;

import com.quarilix.server.deploy.manager.NdDeploymentManager;
import com.quarilix.server.deploy.manager.NdDeploymentManagerAudit;

/**
 * Deployment manager audit factory configuration item.
 * 
 */
public class NdDeploymentManagerAuditFactory extends NdFactory {
   public NdDeploymentManagerAuditFactory() {
      this(null);
   }

   public NdDeploymentManagerAuditFactory(String className) {
      this(className, new Object[] {});
   }

   public NdDeploymentManagerAuditFactory(String className, Object[] javaMethodArg) {
      super(className, javaMethodArg);
   }

   public synchronized NdDeploymentManagerAudit newAudit(NdDeploymentManager mgr) {
      // The manager is passed as the first constructor argument, ahead of the configured ones
      Object[] oldParm = getJavaMethodArg();
      Object[] newParm = new Object[oldParm.length + 1];
      newParm[0] = mgr;
      System.arraycopy(oldParm, 0, newParm, 1, oldParm.length);
      setJavaMethodArg(newParm);

      try {
         return (NdDeploymentManagerAudit) newInstance();
      }
      finally {
         // This runs even when newInstance() throws, so the factory always returns to its
         // configured arguments and the next call does not get two manager entries.
         setJavaMethodArg(oldParm);
      }
   }
}
