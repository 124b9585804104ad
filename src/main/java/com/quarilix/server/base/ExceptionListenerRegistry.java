/*
 * Routes exception events to listeners registered per session, per client context, or for the
 * default context, which is addressed by a null context id. Each key holds one combined listener,
 * grown by ExceptionListeners.combine and shrunk by ExceptionListeners.remove. onException takes
 * the session id and context id from the exception and notifies the session listener, then the
 * context listener, then the default listener. The registration methods are synchronized, while
 * onException reads the tables and the default field without taking this object's lock.
 */
package com.quarilix.server.base;

import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.ExceptionListeners;

import java.util.Hashtable;

/**
 * purpose: support for holding exception listeners
 */
public class ExceptionListenerRegistry implements NdExceptionListener {
	
    /**
     * Holds the listener for a null context id; onException notifies it for every event, whatever
     * the event's session or context.
     */
    private NdExceptionListener _defaultContextListener;
	
    /**
     * A null id selects the default field, because Hashtable rejects null keys.
     */
    private NdExceptionListener getListenerForContext(String clientContextAttached) {
        NdExceptionListener listener;
        if ( clientContextAttached == null ) {
            listener = _defaultContextListener;
        }
        else {
            listener = (NdExceptionListener)_listenersByContext.get ( clientContextAttached );
        }
        return listener;
    }
	
    /**
     * The session id must be non-null, since Hashtable.get throws NullPointerException on a null
     * key.
     */
    private NdExceptionListener getListenerForSession(NdServiceSessionId session_id) {
        return (NdExceptionListener)_listenersBySession.get(session_id);
    }
	
    private Hashtable _listenersByContext = new Hashtable();
    private Hashtable _listenersBySession = new Hashtable();
	
    /**
     * @parameter clientContextId id of the context
     * @parameter listener
     */
    public synchronized void addListener(String clientContextId, NdExceptionListener listener) {
        NdExceptionListener to_listen = ExceptionListeners.combine ( getListenerForContext ( clientContextId ), listener );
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
    public synchronized void removeListener(String clientContextId, NdExceptionListener listener) {
        NdExceptionListener to_listen = ExceptionListeners.remove ( getListenerForContext ( clientContextId ), listener );
        if ( clientContextId == null ) {
            _defaultContextListener = to_listen;
        }
        else if ( to_listen == null ) {
            // The key is removed rather than stored as null, because Hashtable.put throws
            // NullPointerException on a null value.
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
            // Only the default field is cleared; context and session registrations stay in place.
            _defaultContextListener = null;
	}
        else {
            _listenersByContext.remove ( clientContextId );
	}
    }

    /**
     * @parameter session_id id of the session
     * @parameter listener
     */
    public synchronized void addSessionListener(NdServiceSessionId session_id, NdExceptionListener listener) {
        NdExceptionListener to_listen = ExceptionListeners.combine ( getListenerForSession ( session_id ), listener );
        _listenersBySession.put ( session_id, to_listen );
    }

    /**
     * @parameter session_id id of the session
     * @parameter listener
     */
    public synchronized void removeSessionListener(NdServiceSessionId session_id, NdExceptionListener listener) {
        NdExceptionListener to_listen = ExceptionListeners.remove ( getListenerForSession ( session_id ), listener );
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
     * @{inheritdoc}
     */
    public void onException(NdExceptionEvent evt) {
        Throwable ex = evt.getException();
        NdServiceSessionId session_id = NdServiceSessionException.getServiceSessionId ( ex );
        NdExceptionListener sess_listener = null;
        // Both the session id and the context id may be missing from the exception, so each is
        // checked before the lookup.
        if ( session_id != null ) {
            sess_listener = (NdExceptionListener)_listenersBySession.get(session_id);
        }
		
        if ( sess_listener != null ) {
            sess_listener.onException(evt);
        }
		
        NdExceptionListener context_listener = null;
        String context = NdServiceSessionException.getClientContextId ( ex );
        if ( context != null ) {
            context_listener = (NdExceptionListener)_listenersByContext.get(context);
        }
		
        if ( context_listener != null ) {
            context_listener.onException(evt);
        }
		
        // The default listener runs last, so a single exception can reach up to three listeners,
        // in order: session, then context, then default.
        NdExceptionListener to_listen = _defaultContextListener;
	if ( to_listen != null ) {
            to_listen.onException(evt);
        }
    }

}
