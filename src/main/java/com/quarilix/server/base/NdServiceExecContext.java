package com.quarilix.server.base;

/**
 * The role of the exec context is to aggregate the objects that the service
 * runs with so that they may be passed between methods.
 */
public interface NdServiceExecContext {

    NdService getService();
    
    NdServiceSessionId getServiceSessionId();

    /**
     * Lets a session id be assigned after the context is created.
     */
    void setSessionId(NdServiceSessionId serviceSessionId);
    
    NdServiceAgent getServiceAgent();

    void setServiceAgent(NdServiceAgent agent);

    NdServiceClientContext getServiceClientContext();

    long getInvocationCount();
    /**
     * The invocation count is read and written separately, so increments are not atomic through
     * this interface.
     */
    void setInvocationCount(long count);

    void runAgent();

    boolean getPendingQuestions();
    /**
     * Marks whether the session has questions waiting for answers.
     */
    void setPendingQuestions(boolean b);
}
