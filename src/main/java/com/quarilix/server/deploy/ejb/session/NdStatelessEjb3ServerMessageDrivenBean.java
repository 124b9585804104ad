package com.quarilix.server.deploy.ejb.session;

import com.quarilix.objects.ejb.NdEJBLib;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.deploy.NdDefaultServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentIllegalStateException;
import com.quarilix.server.local.NdInputStreamServerConfigFactory;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;
import java.rmi.RemoteException;

import javax.jms.QueueConnectionFactory;
import javax.jms.TopicConnectionFactory;
import javax.naming.NamingException;

/**
 * Base class for EJB 3 message driven beans backed by a stateless server deployment.
 */
public abstract class NdStatelessEjb3ServerMessageDrivenBean extends NdStatelessEjbServerMessageDrivenBeanBase {

    @Override
    public void create() {
        // The deployment is created first. The overrides of createServerDeploymentContext and
        // getUseClassLoadingContext in this class need no JNDI context, so it can be set up
        // afterwards.
        super.create();
        // Sets the JNDI context that the reply connection factory lookups read; those lookups
        // depend on create having run.
        initInitialContext();
    }

    public void destroy() {
        super.remove();
    }

    @Override
    protected NdServerDeploymentContext createServerDeploymentContext() throws RemoteException {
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
                if (is != null) {
                    is.close();
                }
            }
        } catch (IOException e) {
            throw new NdWrappedRuntimeException(e);
        }
    }

    private String getConfigResourcePath() {
        return "/" + getClass().getPackage().getName().replace('.', '/') + "/ndconfig.server";
    }

    /**
     * Class loading contexts are not used by this deployment.
     * 
     * @return false
     */
    @Override
    protected boolean getUseClassLoadingContext() throws RemoteException {
        return false;
    }

    /**
     * Returns the JNDI name of the reply connection factory. The default implementation returns the empty string.
     */
    protected String getReplyConnectionFactoryName() {
        // Both reply lookups use this one name, so the object bound under it must match the
        // factory type being requested.
        return "";
    }

    @Override
    protected QueueConnectionFactory getReplyQueueConnectionFactory() throws NamingException {
        // Throws ClassCastException if the bound object is not a QueueConnectionFactory.
        return (QueueConnectionFactory) getJNDIContext().lookup(getReplyConnectionFactoryName());
    }

    @Override
    protected TopicConnectionFactory getReplyTopicConnectionFactory() throws NamingException {
        return (TopicConnectionFactory) getJNDIContext().lookup(getReplyConnectionFactoryName());
    }

    private void initInitialContext() {
        try {
            // The inherited implementation also stores the context in the field that
            // getJNDIContext returns.
            if (super.createInitialContext() == null) {
                Exception x = NdEJBLib.newEJBSystemException(new NdServerDeploymentIllegalStateException(
                        getServerId(), NdStrings.get("CreateInitialContextReturnedNull")));
                // A null context fails creation only when EJB 1.1 support is enabled. Otherwise
                // the built exception is dropped and create continues.
                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException) x;
                }
            }
        } catch (NamingException e) {
            // Naming failures are always rethrown unchecked here, whatever the EJB 1.1 setting.
            throw (RuntimeException) NdEJBLib.newEJBSystemException(NdStrings.get("FailedToCreateInitialContext"), e);
        }
    }
}
