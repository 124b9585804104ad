/*
 * Multicasts a local service's exceptions to the given listener, with no async listener, and
 * registers itself with the service's worker thread group and that group's monitor thread group.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.system.NdExceptionListener;

public class NdServiceThreadGroupsExceptionMulticaster extends NdServiceExceptionMulticaster {
    public NdServiceThreadGroupsExceptionMulticaster(NdLocalService service, NdExceptionListener listener) {
        // No async listener
        super(service, null, listener);
        // Listen to exceptions in the service's thread groups
        NdServiceThreadGroup workersThreadGroup = service.getServiceThreadGroup();
        // Registering from the constructor means exceptions from both groups reach this
        // multicaster as soon as it exists.
        workersThreadGroup.addNdExceptionListener(this);
        workersThreadGroup.getServiceMonitorThreadGroup().addNdExceptionListener(this);
    }
}
