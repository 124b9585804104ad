/*
 * Forwards output from the monitored err stream to COM listeners. Each COM listener gets one Java
 * adapter, which is registered with the stream. On each flush the adapter wraps the Java event as
 * a COM event and passes it on.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdStringWriterEvent;
import com.quarilix.system.NdStringWriterListener;
import com.ms.com._Guid;

import java.util.Hashtable;

/**
 * Lets COM listeners receive the output of an NdMonitoredSystemErrStream.
 */
public class NdComSystemErrStreamMonitor extends NdComJavaObject {
    public static final _Guid clsid =
           new _Guid("{F488ED40-2054-11D3-8095-00105A18DC82}");

    private NdMonitoredSystemErrStream getSession() {
        return (NdMonitoredSystemErrStream)super.getJavaImplementation();
    }

    /**
     * Keys each COM listener to its adapter, because the stream holds the adapter rather than the
     * COM listener.
     */
    private Hashtable listenerAdapters = new Hashtable();

    /**
     * Add a NdStringWriterListener to an NdMonitoredSystemErrStream.
     */
    public void addErrStreamListener(NdComStringWriterListener listener) {
        // A repeated add is ignored, so the stream never holds two adapters for one listener.
        if (listenerAdapters.containsKey(listener)) {
            return;
        }
        ErrStreamListenerAdapter adapter = new ErrStreamListenerAdapter(listener);
        listenerAdapters.put(listener, adapter);
        getSession().addErrStreamListener(adapter);
    }

    /**
     * Removes a NdStringWriterListener from an NdMonitoredSystemErrStream.
     */
    public void removeErrStreamListener(NdComStringWriterListener listener) {
        NdStringWriterListener adapter = (NdStringWriterListener)listenerAdapters.remove(listener);
        // Null means the listener was never added or was already removed.
        if (adapter != null) {
            getSession().removeErrStreamListener(adapter);
        }
    }

    private class ErrStreamListenerAdapter implements NdStringWriterListener {
        private NdComStringWriterListener listener;
        public ErrStreamListenerAdapter(NdComStringWriterListener listener) {
            this.listener = listener;
        }

        public void onFlush(NdStringWriterEvent printEvent) {
            // wrapAs uses the COM class registered for NdStringWriterEvent itself, not for the
            // event's runtime class, and returns null for a null event.
            NdComStringWriterEvent comEvent = (NdComStringWriterEvent)
                                                 getComWrapperFactory().wrapAs(printEvent, NdStringWriterEvent.class);
            listener.onFlush(comEvent);
        }
    }
}
