package com.quarilix.server.config;

import com.quarilix.server.base.NdService;
import com.quarilix.system.NdExceptionListener;

/**
 * A factory used to instantiate instances of
 * NdServiceThreadGroupsExceptionMulticaster.
 * <p>
 * Convenience:
 * <p>
 * The default product class for NdServiceThreadGroupsExceptionMulticasterFactory is
 * NdServiceThreadGroupsExceptionMulticaster. You can refer to this class by
 * calling the empty constructor of the factory.
 */

// ~ Source /////////////////////////////////////////////////////

public class NdServiceThreadGroupsExceptionMulticasterFactory extends
        NdFactory {

    /** Kept from before the create methods were synchronized, so stored configurations still load. */
    private static final long serialVersionUID = 476621185248421499L;

    // ~ Constructors ///////////////////////////////////////////

    public NdServiceThreadGroupsExceptionMulticasterFactory() {
        this(null);
    }

    public NdServiceThreadGroupsExceptionMulticasterFactory(String value) {
        this(value, new Object[0]);
    }

    public NdServiceThreadGroupsExceptionMulticasterFactory(
            String value,
            Object[] javaMethodArg) {
        // A null class name falls back to the default thread groups exception multicaster class.
        super((value != null ? value :
                "com.quarilix.server.local.NdServiceThreadGroupsExceptionMulticaster"),
                javaMethodArg);
    }

    // ~ Operation //////////////////////////////////////////////

    /**
     * Returns a new instance of the
     * configured thread groups exception multicaster.
     *
     * @param service the service
     * @param knownListener the exception listener passed to the new instance
     */
    public synchronized NdExceptionListener newServiceThreadGroupsExceptionMulticaster(
            NdService service, NdExceptionListener knownListener) {
        Object[] oldJavaMethodArg = getJavaMethodArg();

        // Here the service comes first, followed by the known listener, ahead of the configured
        // arguments; e.g. one configured argument gives [service, knownListener, arg0].
        Object[] newJavaMethodArg = new Object[oldJavaMethodArg.length + 2];
        newJavaMethodArg[0] = service;
        newJavaMethodArg[1] = knownListener;
        System.arraycopy(oldJavaMethodArg, 0, newJavaMethodArg, 2, oldJavaMethodArg.length);
        setJavaMethodArg(newJavaMethodArg);

        Object multicaster = null;
        try {
            multicaster = newInstance();
        } finally {
            // Restored in finally so the configured arguments survive a failed instantiation.
            setJavaMethodArg(oldJavaMethodArg);
        }

        // A product class that is not an NdExceptionListener fails here with ClassCastException.
        return (NdExceptionListener) multicaster;
    }

}
