package com.quarilix.server.base;

import java.util.Hashtable;

/**
 * purpose: support for holding service question listeners
 */
public class ServiceQuestionsListenerRegistry implements NdServiceQuestionsListener {
	
    /**
     * Holds listeners for sessions with no client context. It is a field because Hashtable rejects
     * null keys.
     */
    private NdServiceQuestionsListener _defaultContextListener;
	
    /**
     * A null context id selects the default listener instead of a map lookup.
     */
    private NdServiceQuestionsListener getListenerForContext(String clientContextId) {
        NdServiceQuestionsListener listener;
        if ( clientContextId == null ) {
            listener = _defaultContextListener;
        }
        else {
            listener = (NdServiceQuestionsListener)_listenersByContext.get(clientContextId);
        }
        return listener;
    }
	
    private NdServiceQuestionsListener getListenerForSession(NdServiceSessionId session_id) {
        return (NdServiceQuestionsListener)_listenersBySession.get(session_id);
    }
	
    /**
     * Each value is a single listener or a ServiceQuestionsListenerChain built from repeated adds.
     */
    private Hashtable _listenersByContext = new Hashtable();
    private Hashtable _listenersBySession = new Hashtable();
	
    /**
     * add a listener for all sessions with a specific client context; 'clientContextId' may be null for the default context (sessions with no context)
     * @parameter clientContextId id of the context
     * @parameter listener A listener gets all events for a specific context id
     */
    public synchronized void addListener(String clientContextId, NdServiceQuestionsListener listener) {
        // Repeated adds for one context nest into a chain, called in add order.
        NdServiceQuestionsListener to_listen = ServiceQuestionsListenerChain.combine ( getListenerForContext ( clientContextId ), listener );
        if ( clientContextId == null ) {
            _defaultContextListener = to_listen;
        }
        else {
            _listenersByContext.put ( clientContextId, to_listen );
        }
    }
	
    /**
     * @parameter clientContextId id of the context
     * @parameter listener
     */
    public synchronized void removeListener(String clientContextId, NdServiceQuestionsListener listener) {
        // Removal matches by identity. Removing a listener that was never added leaves the stored
        // value unchanged.
        NdServiceQuestionsListener to_listen = ServiceQuestionsListenerChain.removeListener ( getListenerForContext ( clientContextId ), listener );
        if ( clientContextId == null ) {
            _defaultContextListener = to_listen;
        }
        else if ( to_listen == null ) {
            _listenersByContext.remove ( clientContextId );
        }
        else {
            _listenersByContext.put ( clientContextId, to_listen );
        }
    }
	
    /**
     * @parameter clientContextId id of the context
     */
    public synchronized void clearListener(String clientContextId) {
        if ( clientContextId == null ) {
            _defaultContextListener = null;
	}
        else {
            _listenersByContext.remove ( clientContextId );
	}
    }

    /**
     * add a listener for a specific session
     * @parameter session_id id of the session
     * @parameter listener A listener gets all events for a specific session id; these listeners get events before any context listener
     */
    public synchronized void addSessionListener(NdServiceSessionId session_id, NdServiceQuestionsListener listener) {
        // Repeated adds for one session nest into a chain, called in add order.
        NdServiceQuestionsListener to_listen = ServiceQuestionsListenerChain.combine ( getListenerForSession ( session_id ), listener );
        _listenersBySession.put ( session_id, to_listen );
    }

    /**
     * @parameter session_id id of the session
     * @parameter listener
     */
    public synchronized void removeSessionListener(NdServiceSessionId session_id, NdServiceQuestionsListener listener) {
        NdServiceQuestionsListener to_listen = ServiceQuestionsListenerChain.removeListener ( getListenerForSession ( session_id ), listener );
        // An emptied session entry is removed rather than stored as null.
        if ( to_listen == null ) {
            _listenersBySession.remove ( session_id );
	}
        else {
            _listenersBySession.put ( session_id, to_listen );
	}
    }
	
    /**
     * @parameter session_id id of the session
     */
    public synchronized void clearSessionListener(NdServiceSessionId session_id) {
        _listenersBySession.remove ( session_id );
    }

    /**
     * route a service questions event
     * @{inheritDoc}
     */
    public void onServiceQuestionsEvent(NdServiceQuestionsEvent evt) {
        // Routing order is session listener, then context listener, then default listener. A
        // listener registered in several tiers gets the event once per tier.
        NdServiceSessionId session_id = evt.getServiceSessionId();

        NdServiceQuestionsListener sess_listener = (NdServiceQuestionsListener)_listenersBySession.get ( session_id );
        if ( sess_listener != null ) {
            sess_listener.onServiceQuestionsEvent ( evt );
        }
		
        NdServiceQuestionsListener context_listener = null;
        String context = evt.getClientContextId();
        // An event without a client context skips the context map.
        if ( context != null ) {
            context_listener = (NdServiceQuestionsListener)_listenersByContext.get ( context );
        }
		
        if ( context_listener != null ) {
            context_listener.onServiceQuestionsEvent ( evt );
        }

        // The default listener receives every event, whatever its context.
        NdServiceQuestionsListener to_listen = _defaultContextListener;
	if ( to_listen != null ) {
            to_listen.onServiceQuestionsEvent ( evt );
        }
    }

    /**
     * route a service unanswered questions event
     * @{inheritDoc}
     */
    public void onServiceUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent evt) {
        // Unanswered-question events follow the same three-tier order as question events.
        NdServiceSessionId session_id = evt.getServiceSessionId();
        NdServiceQuestionsListener sess_listener = (NdServiceQuestionsListener)_listenersBySession.get ( session_id );
        if ( sess_listener != null ) {
            sess_listener.onServiceUnansweredQuestionsEvent ( evt );
        }
		
        NdServiceQuestionsListener context_listener = null;
        String context = evt.getClientContextId();
        if ( context != null ) {
            context_listener = (NdServiceQuestionsListener)_listenersByContext.get ( context );
        }
		
        if ( context_listener != null ) {
            context_listener.onServiceUnansweredQuestionsEvent ( evt );
        }

        NdServiceQuestionsListener to_listen = _defaultContextListener;
	if ( to_listen != null ) {
            to_listen.onServiceUnansweredQuestionsEvent ( evt );
        }
    }
	
}
