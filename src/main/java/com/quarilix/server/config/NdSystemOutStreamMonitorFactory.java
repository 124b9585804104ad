package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.system.NdStringWriterListener;

/**
 * A factory used to instantiate instances of NdSystemOutStreamMonitor.
 * <p>
 * Convenience:
 * <p>
 * The default product class for NdSystemOutStreamMonitorFactory is
 * NdSystemOutStreamMonitor. You can refer to this class by calling the empty
 * constructor of the factory.
 *
 * @see NdSystemOutStreamMonitor
 */

// ~ Source /////////////////////////////////////////////////////

public class NdSystemOutStreamMonitorFactory extends NdFactory {

    // ~ Constructors ///////////////////////////////////////////

    public NdSystemOutStreamMonitorFactory() {
        this(null);
    }

    public NdSystemOutStreamMonitorFactory(String value) {
        this(value, new Object[0]);
    }

    public NdSystemOutStreamMonitorFactory(String value,
            Object[] javaMethodArg) {
        super((value != null ? value :
                "com.quarilix.server.deploy.rmi.NdSystemOutStreamMonitor"), javaMethodArg);
    }

    // ~ Operation //////////////////////////////////////////////

    /**
     * Returns a new instance of the configured system out stream monitor.
     */
    public synchronized NdStringWriterListener
    newSystemOutStreamMonitor(NdServer server) {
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
