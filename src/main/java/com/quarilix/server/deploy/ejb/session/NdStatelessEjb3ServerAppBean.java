package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.deploy.NdDefaultServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.local.NdInputStreamServerConfigFactory;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/**
 *  A stateless EJB 3 session bean for a <code>service application</code>.
 *  The server configuration is read from the <code>ndconfig.server</code>
 *  resource in the package of the concrete bean class.
 */
public class NdStatelessEjb3ServerAppBean extends NdStatelessEjbServerEnterpriseBean {

    @Override
    public void create() {
        super.create();
    }

    public void destroy() {
        super.remove();
    }
    
    /**
     * Returns the transient server deployment context for the EJB
     * stateless server.
     * @return the initial server deployment context
     * @throws RemoteException if the context could not be created
     */
    @Override
    protected NdServerDeploymentContext createServerDeploymentContext() throws RemoteException {
        final NdServerConfigFactory configFactory = getServerConfigFactory();
        // The configuration comes from the resource next to the bean class. The class loading
        // context is passed as getClassLoadingContext() returns it.
        return new NdDefaultServerDeploymentContext(getClass().getName(), configFactory, getClassLoadingContext());
    }

    protected NdServerConfigFactory getServerConfigFactory() {
        InputStream is = null;
        try {
            try {
                final String resourcePath = getConfigResourcePath();
                is = openConfigResource(resourcePath);
                return new NdInputStreamServerConfigFactory(is);
            }
            finally {
                // Closed right after the factory is built, and also when the factory constructor
                // throws.
                if (is != null) {
                    is.close();
                }
            }
        } 
        catch (final IOException e) {
            // Failures opening or closing the resource leave as unchecked exceptions.
            throw new NdWrappedRuntimeException(e);
        }
    }

    private String getConfigResourcePath() {
        // For a bean in package com.quarilix.server.deploy.ejb.session this gives
        // "/com/quarilix/server/deploy/ejb/session/ndconfig.server". The leading slash makes the
        // path absolute from the classpath root.
        return "/" + getClass().getPackage().getName().replace('.', '/') + "/ndconfig.server";
    }

    
    /**
     * Requests the container to not use a custom class loading context.
     */
    @Override
    protected boolean getUseClassLoadingContext() throws RemoteException {
        // Fixed answer, so no environment lookup is made for this setting.
        return false;
    }
}
