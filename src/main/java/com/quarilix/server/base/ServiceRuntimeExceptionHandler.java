/*
 * Tags runtime exceptions with this handler's service id before passing them to
 * RuntimeExceptionHandler.
 */
package com.quarilix.server.base;

import com.quarilix.system.NdDefaultExceptionListener;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.server.base.RuntimeExceptionHandler;

public class ServiceRuntimeExceptionHandler extends RuntimeExceptionHandler {

    /**
     * Uses a new NdDefaultExceptionListener when no listener is given.
     */
    public ServiceRuntimeExceptionHandler(NdServiceId serviceId) {
        this(serviceId, new NdDefaultExceptionListener());
    }

    public ServiceRuntimeExceptionHandler(NdServiceId serviceId, NdExceptionListener listener) {
        super(listener);
        this.serviceId = serviceId;
    }

    @Override
    public void handleRuntimeException(RuntimeException ex, Runnable cleanup) {
        /*
         * wrap non-service runtime exceptions so that the base handler
         * always receives a service runtime exception.
         */
        NdServiceRuntimeException sre;
        // An exception that is already a service runtime exception is passed on as it is, keeping
        // its own service id rather than being wrapped a second time.
        if (ex instanceof NdServiceRuntimeException) {
            sre = (NdServiceRuntimeException) ex;
        } else {
            sre = new NdServiceRuntimeException(serviceId, ex);
        }
        super.handleRuntimeException(sre, cleanup);
    }
    private NdServiceId serviceId;
}
