package com.quarilix.server.base;

import java.util.Hashtable;

/**
 * AgentListenerRouter is an event router for NdServiceAgentEvents. The router
 * allows events from agents to be dynamically routed to event listeners according to the session
 * and agent context from which each event was generated. When registering a listener it is possible
 * to pass in a null agent context. In this case, the listener is registered as the default
 * listener, which receives every event.
 */

public class AgentListenerRouter implements NdServiceAgentListener {

    /**
     * Receives every event, whatever its session or client context. It is registered by passing a
     * null client context id.
     */
    private volatile NdServiceAgentListener defaultListener;

    /**
     * A null id selects the default listener, because a Hashtable takes no null keys. Add, remove
     * and clear with null therefore change the default field, not the table.
     */
    private NdServiceAgentListener findClientListener(String clientContextId)
    {
        NdServiceAgentListener listener;

        if (clientContextId == null)
            listener = defaultListener;
        else
            listener = (NdServiceAgentListener) clientListeners.get(clientContextId);

        return listener;
    }

    private NdServiceAgentListener findSessionListener(NdServiceSessionId sessionId)
    {
        return (NdServiceAgentListener) sessionListeners.get(sessionId);
    }

    /**
     * Each entry holds a chain built by AgentListenerComposite. A null session id makes the
     * session methods, and dispatch, throw NullPointerException from the Hashtable.
     */
    private Hashtable clientListeners  = new Hashtable();
    private Hashtable sessionListeners = new Hashtable();

    public synchronized void addClientListener(String clientContextId, NdServiceAgentListener listener)
    {
        NdServiceAgentListener newListener = AgentListenerComposite.combine(findClientListener(clientContextId), listener);
        if (clientContextId == null)
            defaultListener = newListener;
        else
            clientListeners.put(clientContextId, newListener);
    }

    public synchronized void removeClientListener(String clientContextId, NdServiceAgentListener listener)
    {
        // An entry whose chain becomes empty is removed, so containsKey in hasClientListener stays
        // accurate. For the default, the field simply becomes null.
        NdServiceAgentListener newListener = AgentListenerComposite.removeListener(findClientListener(clientContextId), listener);
        if (clientContextId == null)
            defaultListener = newListener;
        else if (newListener == null)
            clientListeners.remove(clientContextId);
        else
            clientListeners.put(clientContextId, newListener);
    }

    public synchronized void clearClientListener(String clientContextId)
    {
        if (clientContextId == null)
            defaultListener = null;
        else
            clientListeners.remove(clientContextId);
    }

    public synchronized void addSessionListener(NdServiceSessionId sessionId, NdServiceAgentListener listener)
    {
        NdServiceAgentListener newListener = AgentListenerComposite.combine(findSessionListener(sessionId), listener);
        sessionListeners.put(sessionId, newListener);
    }

    public synchronized void removeSessionListener(NdServiceSessionId sessionId, NdServiceAgentListener listener)
    {
        NdServiceAgentListener newListener = AgentListenerComposite.removeListener(findSessionListener(sessionId), listener);

        if (newListener == null)
            sessionListeners.remove(sessionId);
        else
            sessionListeners.put(sessionId, newListener);
    }

    public synchronized void clearSessionListener(NdServiceSessionId sessionId)
    {
        sessionListeners.remove(sessionId);
    }

    /**
     * One event can reach up to three chains, in this order: session, client context, then
     * default. A listener registered in more than one chain is called once per chain. If an
     * earlier listener throws, the later chains are not called.
     */
    @Override
    public void onServiceAgentEvent(NdServiceAgentEvent e)
    {
        // First look for a listener matching the sessionId of the incoming event.
        NdServiceSessionId sessionId = e.getServiceSessionId();
        NdServiceAgentListener sessionListener = (NdServiceAgentListener) sessionListeners.get(sessionId);
        if (sessionListener != null) sessionListener.onServiceAgentEvent(e);

        // Now find the clientContextId.
        NdServiceAgentListener clientListener = null;
        String clientContextId = e.getClientContextId();
        if (clientContextId != null) clientListener = (NdServiceAgentListener) clientListeners.get(clientContextId);
        if (clientListener != null) clientListener.onServiceAgentEvent(e);

        // Now fire off events to the default listener even if no client listener matches.
        NdServiceAgentListener currentDefaultListener = defaultListener;
        if (currentDefaultListener != null) currentDefaultListener.onServiceAgentEvent(e);
    }

    /**
     * True whenever a default listener exists, whatever id is passed. With no default and a null
     * id, it returns false.
     */
    public boolean hasClientListener(String clientContextId)
    {
        boolean isListening = false;
        // A default listener listens to every client
        if (defaultListener != null) isListening = true;
        // Test if the clientContextId's listening
        if (!isListening && clientContextId != null) isListening = clientListeners.containsKey(clientContextId);
        return isListening;
    }

    /**
     * Also true for any session once a default listener exists. With no default, a null session id
     * throws from Hashtable.containsKey.
     */
    public boolean hasSessionListener(NdServiceSessionId sessionId)
    {
        boolean isListening = false;
        // A default listener listens to every session
        if (defaultListener != null) isListening = true;
        // Test if the session's listening
        if (!isListening) isListening = sessionListeners.containsKey(sessionId);
        return isListening;
    }
}
