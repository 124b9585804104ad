package com.quarilix.server.base;

/**
 * <P>An <CODE>NdAsyncServiceAgentDispenser</CODE> is a service agent dispenser
 * that accepts requests to be processed asynchronously.
 *
 * @see NdAsyncServiceAgent
 * @see NdServiceAgentDispenser
 * @see NdServiceAgentPool
 */

public interface NdAsyncServiceAgentDispenser extends NdServiceAgentDispenser
{
    /**
     * <P>This queues an asynchronous service request to be processed asynchronously
     * with the given context
     */
    public void queueRequest(NdServiceExecContext pContext);
    
    
}
