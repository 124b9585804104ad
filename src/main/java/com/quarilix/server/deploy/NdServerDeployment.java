/*
 * Makes a server deployment shut itself down when it is garbage collected. Each constructor hands
 * a context id and a configuration source (a config factory, a file name, a bean with arguments,
 * or StringBuffer contents with or without arguments) straight to the base class.
 */
package com.quarilix.server.deploy;

import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.local.NdLocalServerException;

public abstract class NdServerDeployment extends NdServerDeploymentBase {

    /**
     * Runs shutdownDeployment on collection, and the finally block still calls the superclass
     * finalizer if shutdown throws.
     */
    protected void finalize()
            throws Throwable {
        //try to shutdown deployment in case user forgot to call it
        try {
            this.shutdownDeployment();
        } finally {
            //by all means call super's
            super.finalize();
        }
    }

    /**
     * Does nothing beyond the base class's no-argument construction.
     */
    public NdServerDeployment() {
    }

    protected NdServerDeployment(Object contextID, NdServerConfigFactory serverConfigFactory)
            throws NdLocalServerException {
        super(contextID, serverConfigFactory);
    }

    protected NdServerDeployment(Object contextID, String fileName)
            throws NdLocalServerException {
        super(contextID, fileName);
    }

    protected NdServerDeployment(Object contextID,
                                 String beanName,
                                 Object[] initArgs)
            throws NdLocalServerException {
        super(contextID, beanName, initArgs);
    }

    protected NdServerDeployment(Object contextID, StringBuffer stringbuf)
            throws NdLocalServerException {
        super(contextID, stringbuf);
    }

    protected NdServerDeployment(Object contextID,
                                 StringBuffer stringbuf,
                                 Object[] initArgs)
            throws NdLocalServerException {
        super(contextID, stringbuf, initArgs);
    }
}
