/*
 * Routes print events through the three listener tiers of its base, using PrintListenerPair to
 * chain and unchain listeners, and exposes typed wrappers over the base's add, remove and clear
 * methods.
 */
package com.quarilix.server.base;

public class PrintListenerRouter extends ObjectListenerRouter implements NdServicePrintListener {

    /**
     * The casts mean only print listeners may be stored; any other object fails here with
     * ClassCastException.
     */
    @Override
    protected Object mergeListeners(Object a, Object b) {
        return PrintListenerPair.combine((NdServicePrintListener) a, (NdServicePrintListener) b);
    }

    @Override
    protected Object removeListeners(Object a, Object b) {
        return PrintListenerPair.remove((NdServicePrintListener) a, (NdServicePrintListener) b);
    }

    public void addClientListener(String clientContextId, NdServicePrintListener listener) {
        chainClientListener(clientContextId, listener);
    }

    public void removeClientListener(String clientContextId, NdServicePrintListener listener) {
        unchainClientListener(clientContextId, listener);
    }

    public void clearClientListener(String clientContextId) {
        resetClientListener(clientContextId);
    }

    public void addSessionListener(NdServiceSessionId id, NdServicePrintListener listener) {
        chainSessionListener(id, listener);
    }

    public void removeSessionListener(NdServiceSessionId id, NdServicePrintListener listener) {
        unchainSessionListener(id, listener);
    }

    public void clearSessionListener(NdServiceSessionId id) {
        resetSessionListener(id);
    }

    /**
     * True also when only a default listener exists, even for a session with no listener of its
     * own.
     */
    public boolean isListening(NdServiceSessionId id, String clientContextId) {
        return hasListener(id, clientContextId);
    }

    /**
     * Each event goes to the session listener, then the client listener, then the default
     * listener, so a listener held in more than one tier is called once per tier.
     */
    @Override
    public void onServicePrintEvent(NdServicePrintEvent evt) {
        boolean consumed = false;
        NdServicePrintListener listener = (NdServicePrintListener) getSessionListener(evt.getServiceSessionId());
        if (listener != null) {
            listener.onServicePrintEvent(evt);
            consumed = true;
        }
        // Cleared so that the session listener is not called a second time when the event has no
        // client context id.
        listener = null;
        String contextId = evt.getClientContextId();
        if (contextId != null) {
            listener = (NdServicePrintListener) getClientListener(contextId);
        }
        if (listener != null) {
            listener.onServicePrintEvent(evt);
            consumed = true;
        }
        listener = (NdServicePrintListener) getDefaultListener();
        if (listener != null) {
            listener.onServicePrintEvent(evt);
            consumed = true;
        }
        if (!consumed) {
            onUnhandledEvent(evt);
        }
    }

    // called when no session, client or default listener received the event
    protected void onUnhandledEvent(NdServicePrintEvent evt) {
    }
}
