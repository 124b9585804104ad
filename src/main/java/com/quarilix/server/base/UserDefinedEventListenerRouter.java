/*
 * Routes user-defined events to a listener per session id, one per client context id and a default
 * listener, with the storage and lookup kept in ObjectListenerRouter. The typed add, remove and
 * clear methods pass through to the base chain, unchain and reset methods. The two overrides tell
 * the base to merge and split listeners with UserDefinedEventMulticaster. Delivery goes to the
 * session, then the context, then the default listener.
 */
package com.quarilix.server.base;

/**
 * This handles the routing of NdServiceUserDefinedEvents to session, client context and default listeners.
 */
public class UserDefinedEventListenerRouter extends ObjectListenerRouter
                                            implements NdServiceUserDefinedEventListener {

    // Subclasses of ObjectListenerRouter supply how listeners are combined and removed
    @Override
    protected Object mergeListeners(Object a, Object b) {
        // Both arguments must be NdServiceUserDefinedEventListener instances, or the casts throw
        // ClassCastException.
        return UserDefinedEventMulticaster.combine((NdServiceUserDefinedEventListener) a,
                                                   (NdServiceUserDefinedEventListener) b);
    }

    /**
     * Removal is handed to the same multicaster that built the chain in mergeListeners.
     */
    @Override
    protected Object removeListeners(Object a, Object b) {
        return UserDefinedEventMulticaster.remove((NdServiceUserDefinedEventListener) a,
                                                  (NdServiceUserDefinedEventListener) b);
    }
    public void addClientListener(String clientContextId, NdServiceUserDefinedEventListener listener) {
        chainClientListener(clientContextId, listener);
    }

    public void removeClientListener(String clientContextId, NdServiceUserDefinedEventListener listener) {
        unchainClientListener(clientContextId, listener);
    }

    public void clearClientListener(String clientContextId) {
        resetClientListener(clientContextId);
    }

    public void addSessionListener(NdServiceSessionId sessionId, NdServiceUserDefinedEventListener listener) {
        chainSessionListener(sessionId, listener);
    }

    public void removeSessionListener(NdServiceSessionId sessionId, NdServiceUserDefinedEventListener listener) {
        unchainSessionListener(sessionId, listener);
    }

    public void clearSessionListener(NdServiceSessionId sessionId) {
        resetSessionListener(sessionId);
    }

    /**
     * Asks the base whether any listener exists for this session id or client context id.
     */
    public boolean isListening(NdServiceSessionId sessionId, String clientContextId) {
        return hasListener(sessionId, clientContextId);
    }

    /**
     * This method will determine whether to pass an event along to one or more listeners by comparing the unique
     * NdServiceSessionId and clientContextId's.
     */
    @Override
    public void onServiceUserDefinedEvent(NdServiceUserDefinedEvent e) {
        // The session lookup uses the event's id as given; only the context lookup below is
        // skipped when its id is null.
        NdServiceUserDefinedEventListener sessionLis  = (NdServiceUserDefinedEventListener)getSessionListener(e.getServiceSessionId());
        if (sessionLis != null)
            sessionLis.onServiceUserDefinedEvent(e);
        NdServiceUserDefinedEventListener contextLis = null;
        String clientContextId = e.getClientContextId();
        if (clientContextId != null)
            contextLis = (NdServiceUserDefinedEventListener)getClientListener(clientContextId);
        if (contextLis != null)
            contextLis.onServiceUserDefinedEvent(e);
        // The default listener is called whether or not the session or context listeners ran.
        NdServiceUserDefinedEventListener defLis = (NdServiceUserDefinedEventListener)getDefaultListener();
        if (defLis != null)
            defLis.onServiceUserDefinedEvent(e);

        // If none of the listeners are identified, then trigger the onUnhandled method
        if (sessionLis == null && contextLis == null && defLis == null)
            onUnhandled(e);        
    }

    /**
     * Hook for events that no listener took; it is empty here, so such events are dropped unless a
     * subclass overrides it.
     */
    protected void onUnhandled(NdServiceUserDefinedEvent e) {
    }
}
