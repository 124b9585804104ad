package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.system.NdStringWriterListener;

/**
 * A factory used to instantiate instances of NdSystemErrStreamMonitor.
 * <p>
 * Convenience:
 * <p>
 * The default product class for NdSystemErrStreamMonitorFactory is
 * NdSystemErrStreamMonitor. You can refer to this class by calling the empty
 * constructor of the factory.
 *
 * @see NdSystemErrStreamMonitor
 */

// ~ Source /////////////////////////////////////////////////////

public class NdSystemErrStreamMonitorFactory extends NdFactory {

    // ~ Constructors ///////////////////////////////////////////

    public NdSystemErrStreamMonitorFactory() {
        this(null);
    }

    public NdSystemErrStreamMonitorFactory(String value) {
        this(value, new Object[0]);
    }

    public NdSystemErrStreamMonitorFactory(String value,
            Object[] javaMethodArg) {
        super((value != null ? value :
                "com.quarilix.server.deploy.rmi.NdSystemErrStreamMonitor"),
                javaMethodArg);
    }

    // ~ Operation //////////////////////////////////////////////

    /**
     * Returns a new instance of the configured system err stream monitor.
     */
    public synchronized NdStringWriterListener
    newSystemErrStreamMonitor(NdServer server) {
        Object[] oldJavaMethodArg = getJavaMethodArg();

        Object[] newJavaMethodArg = new Object[oldJavaMethodArg.length + 1];
        newJavaMethodArg[0] = server;
        System.arraycopy(oldJavaMethodArg, 0, newJavaMethodArg, 1, oldJavaMethodArg.length);
        setJavaMethodArg(newJavaMethodArg);

        Object monitor = null;
        try {
            monitor = newInstance();
        }
        finally {
            setJavaMethodArg(oldJavaMethodArg);
        }

        return (NdStringWriterListener)monitor;
    }

}
