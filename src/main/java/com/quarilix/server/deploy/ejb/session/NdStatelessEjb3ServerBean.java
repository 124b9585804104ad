package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.deploy.NdDefaultServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.ejb.NdWrappedEJBException;
import com.quarilix.server.local.NdInputStreamServerConfigFactory;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

/**
 * Base class for EJB 3 stateless session beans backed by a server deployment.
 */
public abstract class NdStatelessEjb3ServerBean extends NdStatelessEjbServerBeanBase {

    /**
     * Creates the server deployment, wrapping remote failures in an EJB exception.
     */
    @Override
    public void create() {
        // The override declares no checked exceptions, so a RemoteException from the base
        // lifecycle is rethrown unchecked inside an NdWrappedEJBException.
        try {
            super.create();
        } catch (RemoteException e) {
            throw new NdWrappedEJBException(e);
        }
    }

    /**
     * Removes the server deployment, wrapping remote failures in an EJB exception.
     */
    public void destroy() {
        try {
            super.remove();
        } catch (RemoteException e) {
            throw new NdWrappedEJBException(e);
        }
    }

    /**
     * Builds the deployment context from a classpath resource, so no JNDI or EJB context lookup is
     * needed here.
     */
    @Override
    protected NdServerDeploymentContext createServerDeploymentContext() {
        NdServerConfigFactory configFactory = getServerConfigFactory();
        return new NdDefaultServerDeploymentContext(getClass().getName(), configFactory, getClassLoadingContext());
    }

    /**
     * Returns a configuration factory for the configuration resource associated with this deployment.
     * 
     * <p>
     * The default implementation reads the resource <code>ndconfig.server</code> located in the package of this
     * bean's implementation class.
     * </p>
     * 
     * @return A configuration factory for the server associated with this deployment
     */
    protected NdServerConfigFactory getServerConfigFactory() {
        try {
            InputStream is = null;
            try {
                is = openConfigResource(getConfigResourcePath());
                return new NdInputStreamServerConfigFactory(is);
            } finally {
                // The stream is null only if opening it threw, because openConfigResource never
                // returns null.
                if (is != null) {
                    is.close();
                }
            }
        } catch (IOException e) {
            // A missing resource arrives here as an IOException and is rethrown unchecked.
            throw new NdWrappedRuntimeException(e);
        }
    }

    private String getConfigResourcePath() {
        // For a bean class a.b.MyBean this yields "/a/b/ndconfig.server"; the leading slash makes
        // the lookup absolute rather than relative to the class.
        return "/" + getClass().getPackage().getName().replace('.', '/') + "/ndconfig.server";
    }

    /**
     * Class loading contexts are not used by this deployment.
     * 
     * @return false
     */
    @Override
    protected boolean getUseClassLoadingContext() {
        // Returning false skips the inherited lookup, which needs a JNDI and an EJB context, and
        // leaves the class loading context null.
        return false;
    }

    /**
     * See {@link NdStatelessEjbServerBeanBase#invokeService(String, String, String, Object[])}.
     */
    @Override
    protected Object invokeService(String serviceTypeName,
            String serviceProfileName,
            String serviceOperation,
            Object[] serviceArguments) {
        try {
            return super.invokeService(serviceTypeName, serviceProfileName, serviceOperation, serviceArguments);
        } catch (RemoteException e) {
            throw new NdWrappedEJBException(e);
        }
    }
}
