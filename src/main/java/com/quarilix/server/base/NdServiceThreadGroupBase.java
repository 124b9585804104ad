package com.quarilix.server.base;

import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.ExceptionListeners;

/**
 * <code>NdServiceThreadGroupBase</code> is the abstract ThreadGroup-based base class of the thread groups used by services.
 * It holds the NdServiceId of the service and can have an NdExceptionListener.
 */
public abstract class NdServiceThreadGroupBase extends ThreadGroup {

    private NdServiceId serviceId;
    private NdExceptionListener exceptionListener;
    private boolean defaultHandlerEnabled;

    NdServiceThreadGroupBase(NdServerThreadGroup serverThreadGroup, String groupName, NdServiceId serviceId) {
        super(serverThreadGroup, groupName);
        initialize(serviceId);
    }

    NdServiceThreadGroupBase(NdServerMonitorThreadGroup serverMonitorThreadGroup, String groupName, NdServiceId serviceId) {
        super(serverMonitorThreadGroup, groupName);
        initialize(serviceId);
    }

    /**
     * A nested group takes its parent's service id, so every group beneath a service reports that
     * one id.
     */
    NdServiceThreadGroupBase(NdServiceThreadGroup parentServiceThreadGroup, String groupName) {
        super(parentServiceThreadGroup, groupName);
        initialize(parentServiceThreadGroup.getServiceId());
    }

    public NdServiceId getServiceId() {
        return serviceId;
    }

    /**
     * Listeners are chained through ExceptionListeners, so several can receive the same uncaught
     * exception.
     */
    public synchronized void addNdExceptionListener(NdExceptionListener l) {
        exceptionListener = ExceptionListeners.combine(exceptionListener, l);
    }

    public synchronized void removeNdExceptionListener(NdExceptionListener l) {
        exceptionListener = ExceptionListeners.remove(exceptionListener, l);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // The listener field is read once into a local. A listener removed by another thread
        // between the null check and the call therefore cannot cause a null dereference.
        // ThreadDeath never reaches the listener, but it still goes to the ThreadGroup handler
        // when that handler is enabled.
        NdExceptionListener l = exceptionListener;

        // As long as it's not a ThreadDeath event, alert an exception listener to it
        if (!(throwable instanceof ThreadDeath) && l != null) {
            l.onException(new NdExceptionEvent(thread, throwable));
        }


        //
        // Pass the exception on to the default ThreadGroup handler only when it is enabled
        //
        if (defaultHandlerEnabled) super.uncaughtException(thread, throwable);
    }

    private void initialize(NdServiceId serviceId) {
        // Every constructor ends here, so the id and the handler flag are set before the group can
        // hold a thread or receive an uncaught exception.
        this.serviceId = serviceId;

        //
        // The default ThreadGroup exception handler is disabled only when the concrete class
        // extends ThreadGroup directly
        //
        if (getClass().getSuperclass().equals(ThreadGroup.class)) {
            defaultHandlerEnabled = false;
        } else {
            defaultHandlerEnabled = true;
        }
    }
}
