package com.quarilix.server.deploy.com;

import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.ms.com._Guid;

import java.util.Hashtable;

/**
 * Lets COM listeners receive the print messages and exceptions of a monitored service session.
 */

public class NdComServiceSessionMonitor extends NdComJavaObject {
    public static final _Guid clsid =
           new _Guid("{8DD58230-2EB7-11D3-9060-00104B2345C1}");

    /**
     * Despite the name, this returns the monitored service session passed to connect; any other
     * object fails the cast.
     */
    private NdMonitoredServiceSession getSession() {
        return (NdMonitoredServiceSession)super.getJavaImplementation();
    }

    /**
     * Maps each COM print listener to the adapter registered for it, so removal can find the adapter the
     * session actually holds.
     */
    private Hashtable listenerAdapters = new Hashtable();

    /**
     * Maps each COM exception listener to the adapter registered for it, kept apart from the print
     * adapters so one object may be both kinds of listener.
     */
    private Hashtable exceptionAdapters = new Hashtable();

    /**
     * Add a NdServicePrintListener to this monitor
     */
    public void addNdServicePrintListener(NdComServicePrintListener listener) {
        if (listenerAdapters.containsKey(listener)) {
            return;
        }
        ServicePrintListenerAdapter adapter = new ServicePrintListenerAdapter(listener);
        listenerAdapters.put(listener, adapter);
        getSession().addNdServicePrintListener(adapter);
    }

    /**
     * Removes a NdServicePrintListener from this monitor
     */
    public void removeNdServicePrintListener(NdComServicePrintListener listener) {
        // Removing a listener that was never added finds no adapter and is a no-op.
        NdServicePrintListener adapter = (NdServicePrintListener)listenerAdapters.remove(listener);
        if (adapter != null) {
            getSession().removeNdServicePrintListener(adapter);
        }
    }

    /**
     * Bridges session print events to a COM listener, converting each event to its COM wrapper
     * before forwarding.
     */
    private class ServicePrintListenerAdapter implements NdServicePrintListener {
        private NdComServicePrintListener listener;
        public ServicePrintListenerAdapter(NdComServicePrintListener listener) {
            this.listener = listener;
        }

        @Override
        public void onServicePrintEvent(NdServicePrintEvent printEvent) {
            // wrap looks up the event's runtime class and its superclasses; if neither has a
            // registered wrapper, NdComWrapperRuntimeException is thrown inside the session's
            // callback.
            NdComServicePrintEvent comEvent = (NdComServicePrintEvent)
                                                 getComWrapperFactory().wrap(printEvent);
            listener.onServicePrintEvent(comEvent);
        }
    }

    /**
     * Add a NdExceptionListener to this monitor
     */
    public void addNdExceptionListener(NdComExceptionListener listener) {
        if (exceptionAdapters.containsKey(listener)) {
            return;
        }
        ExceptionListenerAdapter adapter = new ExceptionListenerAdapter(listener);
        exceptionAdapters.put(listener, adapter);
        getSession().addNdExceptionListener(adapter);
    }

    /**
     * Removes a NdExceptionListener from this monitor
     */
    public void removeNdExceptionListener(NdComExceptionListener listener) {
        NdExceptionListener adapter = (NdExceptionListener)exceptionAdapters.remove(listener);
        if (adapter != null) {
            getSession().removeNdExceptionListener(adapter);
        }
    }

    /**
     * Same bridging as the print adapter, for exception events.
     */
    private class ExceptionListenerAdapter implements NdExceptionListener {
        private NdComExceptionListener listener;
        public ExceptionListenerAdapter(NdComExceptionListener listener) {
            this.listener = listener;
        }

        @Override
        public void onException(NdExceptionEvent exceptionEvent) {
            NdComExceptionEvent comEvent = (NdComExceptionEvent)
                                                  getComWrapperFactory().wrap(exceptionEvent);
            listener.onException(comEvent);
        }
    }
}
