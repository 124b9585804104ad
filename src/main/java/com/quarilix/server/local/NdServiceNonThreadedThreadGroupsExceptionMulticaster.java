/*
 * Builds a non-threaded exception multicaster for a local service, passing null as the parent's
 * second argument alongside the given listener.
 */
package com.quarilix.server.local;

import com.quarilix.system.NdExceptionListener;

public class NdServiceNonThreadedThreadGroupsExceptionMulticaster extends NdServiceNonThreadedExceptionMulticaster {
    public NdServiceNonThreadedThreadGroupsExceptionMulticaster(NdLocalService service, NdExceptionListener listener) {
        super(service, null, listener);
    }
}
