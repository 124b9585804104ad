/*
 * Runs service execution contexts on async service agents from a local dispenser. enqueueRequest
 * hands a context to the superclass's postRequest, and processRequest casts each request it
 * receives to a context before dispatching it. dispatchRequest holds the context's lock while it
 * reuses an agent already bound to the context, or polls the dispenser for one, checks the
 * service's class-loading policy and binds the agent. The run is triggered after the lock is
 * released. A corrupted agent or a failed policy check becomes an NdServiceRuntimeException
 * carrying the service id.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdAsyncServiceAgent;
import com.quarilix.server.base.NdCorruptedServiceAgent;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.system.NdAsyncRequestHandlerThread;

class AsyncAgentDispenserThread extends NdAsyncRequestHandlerThread {

  private NdAsyncLocalServiceAgentDispenser dispenser;

  AsyncAgentDispenserThread(NdServiceThreadGroup group, NdAsyncLocalServiceAgentDispenser dispenser) {

    super(group,
      NdStrings.formatTwo("AsyncAgentDispenserThread", dispenser, group.getServiceId().getIdentifierString()));
    this.dispenser = dispenser;
    // Failures in this thread go to the same handler the dispenser uses.
    setRuntimeExceptionHandler(this.dispenser.getRuntimeExceptionHandler());
  }

  public void processRequest(Object request) {
    dispatchRequest((NdServiceExecContext) request);
  }

  /**
   * A null context is ignored.
   */
  private void dispatchRequest(NdServiceExecContext context) {
    if (context != null) {
      NdAsyncServiceAgent serviceAgent;
      synchronized (context) {
        serviceAgent = (NdAsyncServiceAgent) context.getServiceAgent();

        if (serviceAgent == null) {
          // keep polling the dispenser until a usable async agent is handed out
          while (serviceAgent == null) {
            NdServiceAgent agent = dispenser.getFirstFreeAgent(-2L);
            // A result that is neither async nor corrupted, null included, leaves serviceAgent
            // null, so the loop asks the dispenser again.
            if (agent instanceof NdAsyncServiceAgent) {
              serviceAgent = (NdAsyncServiceAgent) agent;
            } else if (agent instanceof NdCorruptedServiceAgent) {
              throw new NdServiceRuntimeException(context.getService().getServiceId(),
                ((NdCorruptedServiceAgent) agent).getCorruptionException());
            }
          }

          try {
            ((NdLocalService) context.getService()).checkClassLoadingContextPolicy(context, serviceAgent);
          } catch (NdServiceException e) {
            throw new NdServiceRuntimeException(context.getService().getServiceId(), e);
          }

          // Binding the agent means a later dispatch of the same context skips the lookup and
          // reuses it.
          context.setServiceAgent(serviceAgent);
        }
      }

      // This call is made outside the synchronized block, so the context's lock is not held while
      // the agent runs.
      serviceAgent.triggerRun(context);
    }
  }

  public void enqueueRequest(NdServiceExecContext context) throws InterruptedException {
    super.postRequest(context);
  }

}
