/*
 * Implements SiPrPqW by passing both of its methods straight to static methods of
 * NdServiceSessionDeployment. Two package-level helpers consult the session initial state provider
 * of a persistable service agent: one reports whether a cloneable session is needed, the other
 * asks the provider to set one up. Both helpers do nothing when the agent is not persistable or
 * has no provider.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.base.NdPersistableServiceAgent;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionInitialStateProvider;
import com.quarilix.server.base.SiPrPqW;
import com.quarilix.util.NdCloneException;

import java.io.IOException;

class ServiceSessionStateHandler implements SiPrPqW {
  /**
   * Exceptions from the static call propagate unchanged to the caller.
   */
  public void SiPrPpV(byte[] blobBytes, NdServiceExecContext execContext) throws IOException, ClassNotFoundException {
    NdServiceSessionDeployment.SiPrPQJ(blobBytes, execContext);
  }

  public void SiPrUEA(NdServiceExecContext fromContext, NdServiceExecContext toContext) throws NdCloneException {
    NdServiceSessionDeployment.SiPrVbI(fromContext, toContext);
  }
  
  /**
   * Yields false unless the agent is persistable and its provider exists, in which case the
   * provider's own answer is returned.
   */
  boolean needsCloneableSession(NdServiceExecContext execContext) {
    boolean needsCloneableSession = false;
    NdServiceAgent serviceAgent = execContext.getServiceAgent();
    if (serviceAgent instanceof NdPersistableServiceAgent) {
      NdServiceSessionInitialStateProvider stateProvider = ((NdPersistableServiceAgent)serviceAgent).getServiceSessionInitialStateProvider();
      if (stateProvider != null) needsCloneableSession = stateProvider.needsCloneableSession();
    }
    return needsCloneableSession;
  }

  /**
   * Whether a cloneable session is needed is not checked here; only the provider's cloning-enabled
   * flag decides whether setCloneableSession runs.
   */
  void prepareCloneableSession(NdServiceExecContext execContext) {
    NdServiceAgent serviceAgent = execContext.getServiceAgent();
    if (serviceAgent instanceof NdPersistableServiceAgent) {
      NdServiceSessionInitialStateProvider stateProvider = ((NdPersistableServiceAgent)serviceAgent).getServiceSessionInitialStateProvider();
      if (stateProvider != null && stateProvider.isCloningEnabled()) stateProvider.setCloneableSession(execContext);
    }
  }
  
}
