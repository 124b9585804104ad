package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.deploy.NdDefaultServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.deploy.ejb.NdEjbServerDeploymentUtil;
import com.quarilix.server.local.NdInputStreamServerConfigFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * EJB3 version of the EJB service session base class.
 */
public abstract class NdEjb3ServiceSessionBean extends NdEjbServiceSessionBeanBase {
    /**
     * By default no classloading context is used for the EJB. Subclasses may
     * redefine this method if another behaviour is desired.
     *
     * @return false
     */
    @Override
    protected boolean getUseClassLoadingContext() {
        // Subclasses override this to opt in; while it returns false no classloading context is
        // created.
        return false;
    }

    @Override
    protected String getDeploymentClientContextId() {
        // No client context id is packaged by default; null means none.
        return null;
    }

    /**
     * Assembles an NdServerDeploymentContext.
     *
     * @return the deployment context.
     */
    @Override
    protected NdServerDeploymentContext createServerDeploymentContext() {
        NdClassLoadingContext context = null;

        if (getUseClassLoadingContext()) {
            context = NdEjbServerDeploymentUtil.createClassLoadingContext(getClass());
        }

        // get the server configuration factory
        NdServerConfigFactory serverConfigFactory = getServerConfigFactory();

        // The concrete subclass's name, not this class's, is passed as the deployment name.
        return new NdDefaultServerDeploymentContext(getClass().getName(), serverConfigFactory, context);
    }

    /**
     * Retrieves the server configuration factory to use to configure the server.
     * The default implementation reads an NdInputStreamServerConfigFactory from
     * the resource at the configuration path.
     *
     * @return the server configuration factory.
     */
    protected NdServerConfigFactory getServerConfigFactory() {
        InputStream stream = null;

        try {
            try {
                // The finally block closes the stream whether or not the factory is built; a
                // failure before assignment leaves it null, so close is skipped.
                stream = loadResourceStream(getConfigPath());
                return new NdInputStreamServerConfigFactory(stream);
            } finally {
                if (stream != null) {
                    stream.close();
                }
            }
        } catch (IOException e) {
            // An IOException from loading or closing is rethrown unchecked, so callers need not
            // declare it.
            throw new NdWrappedRuntimeException(e);
        }
    }

    /**
     * Returns the full server config file path based on the package name of this instance's class.
     *
     * @return the full server configuration file path.
     */
    private String getConfigPath() {
        // Uses the runtime subclass's package: for com.example.app.MyBean the path is
        // "/com/example/app/ndconfig.server".
        return '/' + getClass().getPackage().getName().replace('.', '/') + "/ndconfig.server";
    }
}
