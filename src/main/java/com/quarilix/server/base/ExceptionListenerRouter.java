/*
 * Routes each exception event to up to three listeners, in order: the one registered under the
 * session id drawn from the exception, the one under its client context id, and a default listener
 * that takes every event. A null client context id in the registration methods stands for the
 * default listener. The registration methods are synchronized and rebuild the stored listener
 * through ExceptionListeners before writing it back to one of two Hashtables or to the volatile
 * default field. onException takes no lock and relies on Hashtable's own synchronized reads and on
 * a local copy of the default field.
 */
package com.quarilix.server.base;

import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.ExceptionListeners;

import java.util.Hashtable;

/**
 * ExceptionListenerRouter is an implementation of NdExceptionListener that allows
 * users to route exception events to one or more NdExceptionListeners
 * based on the sessionId or agent context of the exception
 */

public class ExceptionListenerRouter implements NdExceptionListener
{
    /**
     * Volatile, so the unlocked onException sees the last value written by the synchronized
     * registration methods.
     */
    private volatile NdExceptionListener defaultListener;

    /**
     * A null id is sent to the default field because Hashtable.get(null) throws
     * NullPointerException.
     */
    private NdExceptionListener findClientListener(String clientContextId)
    {
        NdExceptionListener listener;

        if (clientContextId == null)
            listener = defaultListener;
        else
            listener = (NdExceptionListener) clientListeners.get(clientContextId);

        return listener;
    }

    private NdExceptionListener findSessionListener(NdServiceSessionId sessionId)
    {
        return (NdExceptionListener) sessionListeners.get(sessionId);
    }

    /**
     * Keys are never null, since a null client context id is stored in defaultListener instead.
     */
    private Hashtable clientListeners  = new Hashtable();
    /**
     * A null session id passed to any method here throws NullPointerException from Hashtable.
     */
    private Hashtable sessionListeners = new Hashtable();

    public synchronized void addClientListener(String clientContextId, NdExceptionListener listener)
    {
        // The combined listener replaces whatever was stored for this id, so repeated adds build
        // up one chain per key.
        NdExceptionListener newListener = ExceptionListeners.combine(findClientListener(clientContextId), listener);
        if (clientContextId == null)
            defaultListener = newListener;
        else
            clientListeners.put(clientContextId, newListener);
    }

    public synchronized void removeClientListener(String clientContextId, NdExceptionListener listener)
    {
        // When the id is not null and no listener is left, the key is dropped, because Hashtable
        // rejects null values.
        NdExceptionListener newListener = ExceptionListeners.remove(findClientListener(clientContextId), listener);
        if (clientContextId == null)
            defaultListener = newListener;
        else if (newListener == null)
            clientListeners.remove(clientContextId);
        else
            clientListeners.put(clientContextId, newListener);
    }

    /**
     * Drops every listener chained under this id at once, unlike removeClientListener, which drops
     * one.
     */
    public synchronized void clearClientListener(String clientContextId)
    {
        if (clientContextId == null)
            defaultListener = null;
        else
            clientListeners.remove(clientContextId);
    }

    public synchronized void addSessionListener(NdServiceSessionId sessionId, NdExceptionListener listener)
    {
        NdExceptionListener newListener = ExceptionListeners.combine(findSessionListener(sessionId), listener);
        sessionListeners.put(sessionId, newListener);
    }

    /**
     * An empty result removes the key, since a Hashtable cannot hold a null value.
     */
    public synchronized void removeSessionListener(NdServiceSessionId sessionId, NdExceptionListener listener)
    {
        NdExceptionListener newListener = ExceptionListeners.remove(findSessionListener(sessionId), listener);

        if (newListener == null)
            sessionListeners.remove(sessionId);
        else
            sessionListeners.put(sessionId, newListener);
    }

    public synchronized void clearSessionListener(NdServiceSessionId sessionId)
    {
        sessionListeners.remove(sessionId);
    }

    @Override
    public void onException(NdExceptionEvent e)
    {
        // Routing keys come from the wrapped Throwable, not from the event itself.
        Throwable exception = e.getException();
        
        // First look for a listener matching the sessionId of the incoming event.
        NdServiceSessionId sessionId = NdServiceSessionException.getServiceSessionId(exception);
        NdExceptionListener sessionListener = null;
        // Guarded because a null session id would make Hashtable.get throw.
        if (sessionId != null) sessionListener = (NdExceptionListener) sessionListeners.get(sessionId);
        if (sessionListener != null) sessionListener.onException(e);

        // Now find the clientContextId.
        NdExceptionListener clientListener = null;
        // A null result skips the client lookup, since null client ids map only to the default.
        String clientContextId = NdServiceSessionException.getClientContextId(exception);
        if (clientContextId != null) clientListener = (NdExceptionListener) clientListeners.get(clientContextId);
        if (clientListener != null) clientListener.onException(e);

        // Now fire off events to the default listener even if no client listener matches.
        NdExceptionListener currentDefaultListener = defaultListener;
        // The local copy keeps a concurrent clear from nulling the field between the check and the
        // call.
        if (currentDefaultListener != null) currentDefaultListener.onException(e);
    }
}
