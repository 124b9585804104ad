package com.quarilix.server.base;

/**
 * <P>An <CODE>NdPersistableServiceAgent</CODE> is the interface abstraction of a
 * server-side service agent that is capable of loading and storing service
 * sessions.
 *
 * @see NdServiceAgent
 * @see NdServiceAgentDispenser
 * @see NdServiceAgentPool
 */

public interface NdPersistableServiceAgent extends NdServiceAgent
{
    /**
     * <P>This loads a service session to run from the given state.
     */
    public void loadAgentSession(NdServiceExecContext pContext, Object pState);

    /**
     * <P>This stores a currently running session into the given state object.
     */
    public void storeAgentSession(NdServiceExecContext pContext, Object pState);

    /** 
     * <P>This returns a method constant indicating how the internal state of a service session will be serialized
     */
    public int getSessionStateSerializationMethod();

    /**
     * sets the instance which will provide any non-serializable internal
     * state for any service sessions which are created by this service agent
     */
    public void setServiceSessionInitialStateProvider(NdServiceSessionInitialStateProvider pProvider);
    
    /**
     * returns the instance which was set as an instance which will provide any non-serializable internal
     * state for any service sessiosn which are created by this service agent
     */
    public NdServiceSessionInitialStateProvider getServiceSessionInitialStateProvider();
}
