package com.quarilix.server.base;

import java.util.Hashtable;

/**
 * purpose: support for holding service agent event listeners
 */
public class ServiceAgentListenerRegistry implements NdServiceAgentListener {
	
    /**
     * Holds listeners for sessions with no client context. It is a field rather than a map entry
     * because Hashtable rejects null keys.
     */
    private NdServiceAgentListener _defaultContextListener;
	
    /**
     * A null context id selects the default listener and skips the map lookup.
     */
    private NdServiceAgentListener getListenerForContext ( String clientContextId ) {
        NdServiceAgentListener listener;
        if ( clientContextId == null ) {
            listener = _defaultContextListener;
        }
        else {
            listener = (NdServiceAgentListener)_listenersByContext.get ( clientContextId );
        }
        return listener;
    }
		
    private NdServiceAgentListener getListenerForSession ( NdServiceSessionId session_id ) {
        return (NdServiceAgentListener)_listenersBySession.get ( session_id );
    }

    /**
     * Each value is a single listener or a ServiceAgentListenerChain built from repeated adds.
     */
    private Hashtable _listenersByContext = new Hashtable();
    private Hashtable _listenersBySession = new Hashtable();
	
    /**
     * add a listener for all sessions with a specific client context; 'clientContextId' may be null for the default context (sessions with no context)
     * @param clientContextId id of the context
     * @param listener
     */
    public synchronized void addListener ( String clientContextId, NdServiceAgentListener listener ) {
        // The result replaces whatever was stored for this context, including the default.
        NdServiceAgentListener to_listen = ServiceAgentListenerChain.combine ( getListenerForContext ( clientContextId ), listener );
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
    public synchronized void removeListener ( String clientContextId, NdServiceAgentListener listener ) {
        // Removal matches by identity. Removing a listener that was never added leaves the stored
        // value unchanged.
        NdServiceAgentListener to_listen = ServiceAgentListenerChain.removeListener ( getListenerForContext ( clientContextId ), listener );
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
    public synchronized void clearListener ( String clientContextId ) {
        if ( clientContextId == null ) {
            _defaultContextListener = null;
	}
        else {
	    _listenersByContext.remove ( clientContextId );
	}
    }

    /**
     * add a listener for a specific session
     * @param session_id id of the session
     * @param listener A listener gets all events for a specific session id; these listeners get events before any context listener
     */
    public synchronized void addSessionListener ( NdServiceSessionId session_id, NdServiceAgentListener listener ) {
        // Repeated adds for one session nest into a chain and are called in add order.
        NdServiceAgentListener to_listen = ServiceAgentListenerChain.combine ( getListenerForSession ( session_id ), listener );
        _listenersBySession.put ( session_id, to_listen );
    }

    /**
     * @param session_id id of the session
     * @param listener
     */
    public synchronized void removeSessionListener ( NdServiceSessionId session_id, NdServiceAgentListener listener ) {
        // An emptied session entry is removed rather than stored as null.
        NdServiceAgentListener to_listen = ServiceAgentListenerChain.removeListener ( getListenerForSession ( session_id ), listener );
        if ( to_listen == null ) {
	    _listenersBySession.remove ( session_id );
	}
        else {
	    _listenersBySession.put ( session_id, to_listen );
	}
    }
	
    /**
     * @param session_id id of the session
     */
    public synchronized void clearSessionListener ( NdServiceSessionId session_id ) {
        _listenersBySession.remove ( session_id );
    }
		
    /**
     * route a service agent event
     * @{inheritDoc}
     */
    public void onServiceAgentEvent (NdServiceAgentEvent evt) {
        // Routing order is session listener, then context listener, then default listener. A
        // listener registered in several tiers receives the event once per tier.
        NdServiceSessionId session_id = evt.getServiceSessionId();

        NdServiceAgentListener sess_listener = (NdServiceAgentListener)_listenersBySession.get ( session_id );
        if ( sess_listener != null ) {
            sess_listener.onServiceAgentEvent ( evt );
        }
		
        NdServiceAgentListener context_listener = null;
        String context = evt.getClientContextId();
        // An event without a client context skips the context map entirely.
        if ( context != null ) {
	    context_listener = (NdServiceAgentListener)_listenersByContext.get ( context );
        }             

        if ( context_listener != null ) {
            context_listener.onServiceAgentEvent ( evt );
        }

        // The default listener receives every event, whatever its context.
        NdServiceAgentListener to_listen = _defaultContextListener;
        if ( to_listen != null ) {
            to_listen.onServiceAgentEvent ( evt );
        }
    }
	
    /**
     * test for existence of listeners for a specific client context
     * @param clientContextId id of the context
     * @return true if a default-context or context-specific listener exists
     */
    public boolean hasListener ( String clientContextId ) {
        // A default-context listener counts for every context, so on its own it makes the result
        // true.
        boolean test = (_defaultContextListener != null);
        if ( !test ) {
            if ( clientContextId != null ) {
                test = _listenersByContext.containsKey ( clientContextId );
            }
        }
        return test;
    }
	
    /**
     * test for existence of listeners for a specific session
     * @param session_id id of the session
     * @return true if a default-context or session-specific listener exists
     */
    public boolean hasSessionListener ( NdServiceSessionId session_id ) {
        // Likewise, a default-context listener counts for any session.
        boolean test = (_defaultContextListener != null);
        if ( !test ) {
            test = _listenersBySession.containsKey ( session_id );
        }
        return test; 
    }
	
}
