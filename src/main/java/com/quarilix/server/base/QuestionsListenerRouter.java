/*
 * Routes questions and unanswered-questions events to listeners kept in three tiers: a default
 * listener, listeners per client context id and listeners per service session id. Each slot holds
 * one value built with QuestionsListenerComposite, so adding or removing makes a new value that is
 * written back under this object's lock. Dispatch reads the slots without that lock and calls the
 * session, client and default listeners in that order, with no fallback when none exist.
 */
package com.quarilix.server.base;

import java.util.Hashtable;

public class QuestionsListenerRouter implements NdServiceQuestionsListener {

    /**
     * A null client context id selects the default listener instead of a map entry.
     */
    private NdServiceQuestionsListener findClientListener(String clientContextId) {
        NdServiceQuestionsListener result;
        if (clientContextId == null) {
            result = defaultListener;
        } else {
            result = (NdServiceQuestionsListener) clientListeners.get(clientContextId);
        }
        return result;
    }

    private NdServiceQuestionsListener findSessionListener(NdServiceSessionId clientContextId) {
        return (NdServiceQuestionsListener) sessionListeners.get(clientContextId);
    }

    public synchronized void addClientListener(String clientContextId, NdServiceQuestionsListener listener) {
        NdServiceQuestionsListener existing = findClientListener(clientContextId);
        NdServiceQuestionsListener composite = QuestionsListenerComposite.combine(existing, listener);
        if (clientContextId == null) {
            defaultListener = composite;
        } else {
            clientListeners.put(clientContextId, composite);
        }
    }

    /**
     * If the listener is not registered, removeListener hands back the same value and the slot is
     * rewritten unchanged.
     */
    public synchronized void removeClientListener(String clientContextId, NdServiceQuestionsListener listener) {
        NdServiceQuestionsListener existing = findClientListener(clientContextId);
        NdServiceQuestionsListener composite = QuestionsListenerComposite.removeListener(existing, listener);
        if (clientContextId == null) {
            defaultListener = composite;
        } else {
            // An emptied slot is deleted, since Hashtable does not accept null values.
            if (null == composite) {
                clientListeners.remove(clientContextId);
            } else {
                clientListeners.put(clientContextId, composite);
            }
        }
    }

    public synchronized void clearClientListener(String clientContextId) {
        if (clientContextId == null) {
            defaultListener = null;
        } else {
            clientListeners.remove(clientContextId);
        }
    }

    /**
     * Adding the same listener twice chains it twice, so it then receives each event twice until
     * it is removed twice.
     */
    public synchronized void addSessionListener(NdServiceSessionId clientContextId, NdServiceQuestionsListener listener) {
        NdServiceQuestionsListener existing = findSessionListener(clientContextId);
        NdServiceQuestionsListener composite = QuestionsListenerComposite.combine(existing, listener);
        sessionListeners.put(clientContextId, composite);
    }

    public synchronized void removeSessionListener(NdServiceSessionId clientContextId, NdServiceQuestionsListener listener) {
        NdServiceQuestionsListener existing = findSessionListener(clientContextId);
        NdServiceQuestionsListener composite = QuestionsListenerComposite.removeListener(existing, listener);
        if (null == composite) {
            sessionListeners.remove(clientContextId);
        } else {
            sessionListeners.put(clientContextId, composite);
        }
    }

    public synchronized void clearSessionListener(NdServiceSessionId clientContextId) {
        sessionListeners.remove(clientContextId);
    }

    @Override
    public void onServiceQuestionsEvent(NdServiceQuestionsEvent evt) {
        // The session id must not be null, since Hashtable.get throws on a null key.
        NdServiceSessionId sessionId = evt.getServiceSessionId();
        NdServiceQuestionsListener listener = (NdServiceQuestionsListener) sessionListeners.get(sessionId);
        if (listener != null) {
            listener.onServiceQuestionsEvent(evt);
        }
        String contextId = evt.getClientContextId();
        // Reset so that the session listener is not called again when the event has no client
        // context id.
        listener = null;
        if (contextId != null) {
            listener = (NdServiceQuestionsListener) clientListeners.get(contextId);
        }
        if (listener != null) {
            listener.onServiceQuestionsEvent(evt);
        }
        // Read once into a local, so the volatile field is read a single time for this event.
        listener = defaultListener;
        if (listener != null) {
            listener.onServiceQuestionsEvent(evt);
        }
    }

    @Override
    public void onServiceUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent evt) {
        NdServiceSessionId sessionId = evt.getServiceSessionId();
        NdServiceQuestionsListener listener = (NdServiceQuestionsListener) sessionListeners.get(sessionId);
        if (listener != null) {
            listener.onServiceUnansweredQuestionsEvent(evt);
        }
        String contextId = evt.getClientContextId();
        listener = null;
        if (contextId != null) {
            listener = (NdServiceQuestionsListener) clientListeners.get(contextId);
        }
        if (listener != null) {
            listener.onServiceUnansweredQuestionsEvent(evt);
        }
        listener = defaultListener;
        if (listener != null) {
            listener.onServiceUnansweredQuestionsEvent(evt);
        }
    }
    /**
     * volatile so dispatch outside the lock sees the latest default value; composites are never
     * changed after construction, so a value read during a concurrent add still forms a complete
     * chain.
     */
    private volatile NdServiceQuestionsListener defaultListener;
    private Hashtable clientListeners = new Hashtable();
    private Hashtable sessionListeners = new Hashtable();
}
