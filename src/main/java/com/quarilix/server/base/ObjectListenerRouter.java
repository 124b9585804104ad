/*
 * Keeps listeners in three tiers: one default listener, one per client context id and one per
 * service session id, each slot stored as a single combined value. Subclasses say how two values
 * are merged and how one is taken out. The add, remove and reset methods read, combine and write
 * back under the object's lock, while the getters and hasListener read without it for dispatch.
 */
package com.quarilix.server.base;

import java.util.Hashtable;

public abstract class ObjectListenerRouter {

    /**
     * Gets the current value, which may be null, and the listener to add; returns the value to
     * store.
     */
    protected abstract Object mergeListeners(Object task, Object add);

    /**
     * A null result means nothing is left, and the caller then deletes the map entry instead of
     * storing null.
     */
    protected abstract Object removeListeners(Object task, Object add);

    private Object lookupClientOrDefault(String clientContextId) {
        Object result;
        if (clientContextId == null) {
            result = defaultListener;
        } else {
            result = clientListeners.get(clientContextId);
        }
        return result;
    }

    private Object lookupSessionListener(NdServiceSessionId clientContextId) {
        return sessionListeners.get(clientContextId);
    }

    /**
     * A null client context id stands for the default listener rather than a map key.
     */
    protected synchronized void chainClientListener(String clientContextId, Object listener) {
        Object existing = lookupClientOrDefault(clientContextId);
        Object composite = mergeListeners(existing, listener);
        if (clientContextId == null) {
            defaultListener = composite;
        } else {
            clientListeners.put(clientContextId, composite);
        }
    }

    public synchronized void unchainClientListener(String clientContextId, Object listener) {
        Object existing = lookupClientOrDefault(clientContextId);
        Object composite = removeListeners(existing, listener);
        if (clientContextId == null) {
            defaultListener = composite;
        } else {
            // Hashtable cannot hold a null value, so an emptied client entry is removed.
            if (null == composite) {
                clientListeners.remove(clientContextId);
            } else {
                clientListeners.put(clientContextId, composite);
            }
        }
    }

    public synchronized void resetClientListener(String clientContextId) {
        if (clientContextId == null) {
            defaultListener = null;
        } else {
            clientListeners.remove(clientContextId);
        }
    }

    public synchronized void chainSessionListener(NdServiceSessionId clientContextId, Object listener) {
        Object existing = lookupSessionListener(clientContextId);
        Object composite = mergeListeners(existing, listener);
        sessionListeners.put(clientContextId, composite);
    }

    public synchronized void unchainSessionListener(NdServiceSessionId clientContextId, Object listener) {
        Object existing = lookupSessionListener(clientContextId);
        Object composite = removeListeners(existing, listener);
        if (null == composite) {
            sessionListeners.remove(clientContextId);
        } else {
            sessionListeners.put(clientContextId, composite);
        }
    }

    public synchronized void resetSessionListener(NdServiceSessionId clientContextId) {
        sessionListeners.remove(clientContextId);
    }

    /**
     * True as soon as a default listener exists, whatever the ids; otherwise id must not be null,
     * since Hashtable rejects null keys, and contextId is only looked up when set.
     */
    public boolean hasListener(NdServiceSessionId id, String contextId) {
        boolean result = false;
        Object l = defaultListener;
        if (l != null) {
            result = true;
        } else {
            l = sessionListeners.get(id);
            if (l != null) {
                result = true;
            } else if (contextId != null) {
                l = clientListeners.get(contextId);
                if (l != null) {
                    result = true;
                }
            }
        }
        return result;
    }

    protected Object getSessionListener(NdServiceSessionId id) {
        return sessionListeners.get(id);
    }

    protected Object getClientListener(String contextId) {
        return clientListeners.get(contextId);
    }

    protected Object getDefaultListener() {
        return defaultListener;
    }
    /**
     * volatile so readers outside the lock see the latest default value.
     */
    private volatile Object defaultListener;
    private Hashtable clientListeners = new Hashtable();
    private Hashtable sessionListeners = new Hashtable();
}
