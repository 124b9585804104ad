package com.quarilix.server.base;

/**
 * <P>An <CODE>NdCorruptedServiceAgent</CODE> is the interface of a service agent whose
 * internal state has been corrupted and is no longer capable of executing service code
 * properly.
 *
 * @see NdServiceAgent
 * @see NdServiceAgentDispenser
 * @see NdServiceAgentPool
 */

public interface NdCorruptedServiceAgent extends NdServiceAgent
{
    /**
     * Reports the server exception tied to the corruption that made this agent unfit to run
     * service code.
     */
    public NdServerException getCorruptionException();    
}
