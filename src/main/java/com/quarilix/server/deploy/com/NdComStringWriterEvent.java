package com.quarilix.server.deploy.com;

import com.quarilix.system.NdStringWriterEvent;
import com.ms.com._Guid;

/**
 * COM wrapper for an NdStringWriterEvent.
 */
public class NdComStringWriterEvent extends NdComEventObject {
    public static final _Guid clsid =
           new _Guid("{0674E86C-C1B2-4dce-BBC0-6A2317BA015C}");

    /**
     * Despite the name, this returns the wrapped event; connect must have been given an
     * NdStringWriterEvent.
     */
    private NdStringWriterEvent getSession() {
        return (NdStringWriterEvent)super.getJavaImplementation();
    }

    /**
     * Return the contents of the wrapped NdStringWriterEvent.
     */
    public String getContents() {
        return getSession().getContents();
    }
}
