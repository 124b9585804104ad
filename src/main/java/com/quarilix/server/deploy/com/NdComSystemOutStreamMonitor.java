/*
 * Forwards output from the monitored out stream to COM listeners. Each COM listener is paired with
 * one Java adapter, which is registered with the stream. On each flush the adapter wraps the event
 * as a COM event for that listener.
 */
package com.quarilix.server.deploy.com;

import com.quarilix.system.NdMonitoredSystemOutStream;
import com.quarilix.system.NdStringWriterEvent;
import com.quarilix.system.NdStringWriterListener;
import com.ms.com._Guid;

import java.util.Hashtable;

/**
 * Lets COM listeners receive the output of an NdMonitoredSystemOutStream.
 */
public class NdComSystemOutStreamMonitor extends NdComJavaObject {
    public static final _Guid clsid =
           new _Guid("{F5B5F530-2054-11D3-8095-00105A18DC82}");

    private NdMonitoredSystemOutStream getSession() {
        return (NdMonitoredSystemOutStream)super.getJavaImplementation();
    }

    /**
     * Maps each COM listener to the adapter built for it, so removal can hand the stream the exact
     * object it holds.
     */
    private Hashtable listenerAdapters = new Hashtable();

    /**
     * Add a NdStringWriterListener to an NdMonitoredSystemOutStream.
     */
    public void addOutStreamListener(NdComStringWriterListener listener) {
        // Skipping duplicates keeps one adapter per listener, so a single remove fully detaches
        // it.
        if (listenerAdapters.containsKey(listener)) {
            return;
        }
        OutStreamListenerAdapter adapter = new OutStreamListenerAdapter(listener);
        listenerAdapters.put(listener, adapter);
        getSession().addOutStreamListener(adapter);
    }

    /**
     * Removes a NdStringWriterListener from an NdMonitoredSystemOutStream.
     */
    public void removeOutStreamListener(NdComStringWriterListener listener) {
        NdStringWriterListener adapter = (NdStringWriterListener)listenerAdapters.remove(listener);
        // Nothing is removed from the stream for a listener that was never added.
        if (adapter != null) {
            getSession().removeOutStreamListener(adapter);
        }
    }

    private class OutStreamListenerAdapter implements NdStringWriterListener {
        private NdComStringWriterListener listener;
        public OutStreamListenerAdapter(NdComStringWriterListener listener) {
            this.listener = listener;
        }

        public void onFlush(NdStringWriterEvent printEvent) {
            // The wrapper's GUID comes from NdStringWriterEvent's registration, not from a
            // superclass walk, and a null event gives a null wrapper.
            NdComStringWriterEvent comEvent = (NdComStringWriterEvent)
                                                 getComWrapperFactory().wrapAs(printEvent, NdStringWriterEvent.class);
            listener.onFlush(comEvent);
        }
    }
}
