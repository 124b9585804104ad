/*
 * Bundles what identifies one service session: deployment, service, exec context, client context
 * id and class loading context. Each constructor fills a different subset of fields and leaves the
 * rest null, and the getters return fields without checks, so callers must expect nulls depending
 * on how the object was built.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.util.NdClassLoadingContext;

public class ServiceSessionInfo {
  private NdSynchronousStatefulServerDeployment deployment;
  private NdService service;
  private NdServiceExecContext execContext;
  private String clientContextId;
  private NdClassLoadingContext classLoadingContext;
    
  /**
   * Leaves execContext null, so getExecContext returns null for sessions built this way.
   */
  public ServiceSessionInfo(NdSynchronousStatefulServerDeployment deployment, NdService service, String clientContextId, NdClassLoadingContext classLoadingContext) {
    this.deployment = deployment;
    this.service = service;
    this.clientContextId = clientContextId;
    this.classLoadingContext = classLoadingContext;
  }

  
  
  /**
   * execContext and its service client context must be non-null, or the id lookup throws
   * NullPointerException; deployment and classLoadingContext stay null.
   */
  public ServiceSessionInfo(NdServiceExecContext execContext) {
    this.execContext = execContext;
    deployment = null;
    service = execContext.getService();
    clientContextId = execContext.getServiceClientContext().getClientContextId();
  }
  

  
  public NdSynchronousStatefulServerDeployment getDeployment() { return deployment; }
  public NdServiceExecContext getExecContext() { return execContext; } 
  public NdService getService() { return service; }  
  public String getClientContextId() { return clientContextId; }
  public NdClassLoadingContext getClassLoadingContext() { return classLoadingContext; }
}
