package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceSessionListener;

/**
 * A factory used to instantiate service session manager monitors.
 * <p>
 * Convenience:
 * <p>
 * The default product class for NdServiceSessionManagerMonitorFactory is
 * NdRmiServiceSessionManagerMonitorBase. You can refer to this class by calling the empty
 * constructor of the factory.
 */

// ~ Source /////////////////////////////////////////////////////

public class NdServiceSessionManagerMonitorFactory extends NdFactory {

    /** Kept from before the create methods were synchronized, so stored configurations still load. */
    private static final long serialVersionUID = 4507261158539235109L;

    // ~ Constructors ///////////////////////////////////////////

    public NdServiceSessionManagerMonitorFactory() {
        this(null);
    }

    public NdServiceSessionManagerMonitorFactory(String value) {
        this(value, new Object[0]);
    }

    public NdServiceSessionManagerMonitorFactory(String value,
            Object[] javaMethodArg) {
        // A null class name falls back to the default monitor class, so the no-argument and
        // one-argument constructors both end here with that default.
        super(
                (value != null ? value :
                        "com.quarilix.server.deploy.rmi.NdRmiServiceSessionManagerMonitorBase"),
                javaMethodArg);
    }

    // ~ Operation //////////////////////////////////////////////

    /**
     * Returns a new instance of the configured
     * service session manager monitor.
     */
    public synchronized NdServiceSessionListener newServiceSessionManagerMonitor(NdServer
            server, NdService service) {
        Object[] oldJavaMethodArg = getJavaMethodArg();

        // The per-call server and service go ahead of the configured arguments; e.g. two
        // configured arguments give a four-slot array [server, service, arg0, arg1].
        Object[] newJavaMethodArg = new Object[oldJavaMethodArg.length + 2];
        newJavaMethodArg[0] = server;
        newJavaMethodArg[1] = service;
        System.arraycopy(oldJavaMethodArg, 0, newJavaMethodArg, 2, oldJavaMethodArg.length);
        setJavaMethodArg(newJavaMethodArg);

        Object monitor = null;
        try {
            monitor = newInstance();
        }
        finally {
            // Restoring in finally keeps the configured arguments intact even when instantiation
            // throws, so a later call does not see this call's server and service.
            setJavaMethodArg(oldJavaMethodArg);
        }

        return (NdServiceSessionListener)monitor;
    }

}
