package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionResultEvent;
import com.ms.com.Variant;
import com.ms.com._Guid;

/**
 * COM wrapper for an NdServiceSessionResultEvent.
 */
public class NdComServiceSessionResultEvent extends NdComEventObject {
    public static final _Guid clsid =
           new _Guid("{601CEAAE-226B-4ff2-B195-546D9ADED1AB}");

    /**
     * Despite the name, this returns the wrapped result event, not a session.
     */
    private NdServiceSessionResultEvent getSession() {
        return (NdServiceSessionResultEvent)super.getJavaImplementation();
    }

    /**
     * Returns the result created by a service session.
     */
    public Variant getResult() {
        // The result is passed through as is, so it must already be a Variant or the cast fails.
        return (Variant)getSession().getResult();
    }

    /**
     * Returns true if the service session has pending questions.
     */
    public boolean hasPendingQuestions() {
        return getSession().hasPendingQuestions();
    }

    /**
     * Return the service id of the service that was invoked to produce this result.
     */
    public NdServiceId getServiceId() {
         // Wrapped by the NdServiceId registration rather than the id's runtime class; a null id
         // gives null.
         return (NdServiceId)getComWrapperFactory().wrapAs(
                      getSession().getServiceId(), NdServiceId.class);
    }

    /**
     * Return the id of the service session that produced this result.
     */
    public NdServiceSessionId getServiceSessionId() {
         return (NdServiceSessionId)getComWrapperFactory().wrapAs(
                      getSession().getServiceSessionId(), NdServiceSessionId.class);
    }

    /**
     * Return the client context id.
     */
    public String getClientContextId() {
        return getSession().getClientContextId();
    }
}
