/*
 * Exposes a generic service session through its business interface. Each overridden method
 * forwards its arguments unchanged to the implementation inherited through
 * NdEjbServiceSessionBean, so results, thrown exceptions and session state all come from that
 * inherited code.
 */
package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionId;

/**
 * A base class for presenting a generic service session as a session EJB.
 */
public abstract class NdEjbGenericServiceSessionBean extends NdEjbServiceSessionBean 
        implements NdEjbGenericServiceSessionBusiness {

    /**
     * Construction goes through the parent constructor, which throws a RuntimeException when EJB
     * 1.1 support is not enabled, so no instance exists without that support.
     */
    protected NdEjbGenericServiceSessionBean() {
        super();
    }

    // implementation of NdEjbGenericServiceSessionBusiness; each method simply calls super.<method name>

    @Override
    public NdServiceSessionId getInternalSessionId() {
        return super.getInternalSessionId();
    }

    @Override
    public String getPersistentSessionId() {
        return super.getPersistentSessionId();
    }

    @Override
    public String getSessionId() {
        return super.getSessionId();
    }

    @Override
    public String getClientContextId() {
        return super.getClientContextId();
    }

    @Override
    public String getDescription() {
        return super.getDescription();
    }

    /**
     * The two invokeSession overloads differ only in whether a method name is passed; both return
     * whatever the inherited call returns.
     */
    @Override
    public Object invokeSession(String methodName, Object[] args) {
        return super.invokeSession(methodName, args);
    }

    @Override
    public Object invokeSession(Object[] args) {
        return super.invokeSession(args);
    }

    /**
     * Question events are passed through as given, with no null or empty check here.
     */
    @Override
    public Object invokeSessionWithAnswers(String methodName, Object[] args,
        NdServiceQuestionsEvent[] events) {
        return super.invokeSessionWithAnswers(methodName, args, events);
    }

    @Override
    public Object invokeSessionWithAnswers(Object[] args, NdServiceQuestionsEvent[] events) {
        return super.invokeSessionWithAnswers(args, events);
    }

    @Override
    public boolean hasPendingQuestions() {
        return super.hasPendingQuestions();
    }

    @Override
    public NdServiceQuestionsEvent[] getPendingQuestions() {
        return super.getPendingQuestions();
    }

    @Override
    public byte[] getSessionState() {
        return super.getSessionState();
    }

}
