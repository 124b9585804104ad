package com.quarilix.server.config;

import com.quarilix.server.base.NdServer;
import com.quarilix.server.base.NdService;

/**
 * A factory used to instantiate service support objects.
 * It has no default product class; the class to instantiate
 * must be given to the constructor.
 */

// ~ Source /////////////////////////////////////////////////////

public class NdServiceSupportFactory extends NdFactory {

    // ~ Constructors ///////////////////////////////////////////

    public NdServiceSupportFactory() {
        this(null);
    }

    public NdServiceSupportFactory(String value) {
        this(value, new Object[0]);
    }

    public NdServiceSupportFactory(String value,
            Object[] javaMethodArg) {
        // There is no fallback class here; a null class name is passed on unchanged.
        super(value,
                javaMethodArg);
    }

    // ~ Operation //////////////////////////////////////////////

    /**
     * Returns a new instance of the configured service support.
     */
    public synchronized Object newServiceSupport(NdServer
            server, NdService service) {
        // synchronized keeps concurrent calls from swapping or restoring each other's argument
        // arrays.
        Object[] oldJavaMethodArg = getJavaMethodArg();

        // Server and service lead the configured arguments, e.g. [server, service, arg0].
        Object[] newJavaMethodArg = new Object[oldJavaMethodArg.length + 2];
        newJavaMethodArg[0] = server;
        newJavaMethodArg[1] = service;
        System.arraycopy(oldJavaMethodArg, 0, newJavaMethodArg, 2,
                oldJavaMethodArg.length);
        setJavaMethodArg(newJavaMethodArg);

        try {
            // Returned as a plain Object with no cast; the finally block still restores the
            // arguments before the caller receives the instance.
            return newInstance();
        } finally {
            setJavaMethodArg(oldJavaMethodArg);
        }
    }

}
