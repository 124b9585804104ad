package com.quarilix.server.deploy.ejb;

import com.quarilix.objects.ejb.NdEJBLib;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.server.base.NdServer;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.deploy.NdDefaultServerDeploymentContext;
import com.quarilix.server.deploy.NdServerDeploymentContext;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdURLServerConfigFactory;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Properties;

import javax.ejb.EJBContext;
import javax.naming.CompositeName;
import javax.naming.Context;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;

/**
 * EJB Server Deployment Utility Methods.
 */
public class NdEjbServerDeploymentUtil
{
    /** The EJB Environment context name. */
    public static final String EJB_ENVIRONMENT_CONTEXT_NAME = "java:comp/env";

    /**
     * Retrieves a JNDI environment property.
     * @param ic the initial context.
     * @param ctx the Enterprise JavaBean context.
     * @param name the environment property name.
     * @return the value of the environment property.
     * @throws NamingException on any naming error, or if the property is not found.
     */
    public static Object getEnvPropertyValue(
        Context ic, EJBContext ctx, String name)
        throws NamingException
    {
        Object result = null;
        // With EJB 1.1 support the value comes from JNDI under java:comp/env. Otherwise it comes
        // from the bean's environment Properties.
        if (NdEJBLib.isEJB11SupportEnabled()) {
            // These naming factories are handled apart: the env context is looked up first, and
            // the name is then resolved inside it.
            if (NdBaseObject.areEqual(ic.getEnvironment().get("java.naming.factory.initial"),"jrun.naming.JRunContextFactory"))
            {
                // JRun HACK
                Context envCtx = (Context) ic.lookup(EJB_ENVIRONMENT_CONTEXT_NAME);
                // The String cast makes a non-String value throw ClassCastException here.
                result = (String) envCtx.lookup(name);
            }
            else if (NdBaseObject.areEqual(ic.getEnvironment().get("java.naming.factory.initial"),"org.jnp.interfaces.NamingContextFactory"))
            {
                // JBoss HACK
                Context envCtx = (Context) ic.lookup(EJB_ENVIRONMENT_CONTEXT_NAME);
                result = envCtx.lookup(name);
            }
            else
            {
                // Gives a name of "java:comp/env" followed by name as one added component, for
                // example java:comp/env/ndconfig.x.
                CompositeName envCompName = (CompositeName) (new CompositeName(EJB_ENVIRONMENT_CONTEXT_NAME)).add(name);
                result = ic.lookup(envCompName);
            }
        }
        else {
            Properties props = null; 
            try {
                // Any RuntimeException from the context is rewrapped with a localized message.
                props = ctx.getEnvironment();
            }
            catch (RuntimeException ex)
            {
                throw new NdWrappedRuntimeException(NdStrings.get(
                    "FailedToRetrieveEnvironment"), ex);
            }

            result = props.get(name);
            // A missing key raises NameNotFoundException, so callers handle "not found" the same
            // way in both modes.
            if (result == null) {
                throw new NameNotFoundException(NdStrings.formatOne(
                    "CoundNotFindEnvironmentProperty", name));
            }
        }

        return result;
    }

    /**
     * Returns whether to use the Use Class Loader Context configuration setting.
     * @param ic the Initial Context to use.
     * @param ctx the Enterprise JavaBean Context.
     * @return true to use the Use Class Loader Context configuration setting,
     *         false to ignore.
     */
    public static boolean getUseClassLoadingContext(Context ic, EJBContext ctx)
    {
        String useContext = null;
        try {
            useContext = (String) getEnvPropertyValue(
                ic, ctx, "ndconfig.useClassLoadingContext");
        }
        catch (NamingException ex) {
            // Any naming failure, including a missing entry, counts as not configured.
            useContext = null; // ignore exception
        }

        // if not found in the context, default to used
        return useContext != null
            ? Boolean.valueOf(useContext).booleanValue() : true;
    }

    /**
     * Server Config Key Struct.
     */
    private static class ServerConfigKey implements Serializable
    {
        private String configSource;
        private String deploymentName;
        
        ServerConfigKey(String configSource,String deploymentName)
        {
            this.configSource = configSource;
            this.deploymentName = deploymentName;
        }
        
        public int hashCode()
        {
            // Each hash is halved before adding, for example 7/2 + 9/2 = 3 + 4 = 7. Equal keys
            // still get equal hashes. Both fields must be non-null.
            return configSource.hashCode() / 2 + deploymentName.hashCode() / 2;
        }

        public boolean equals(Object obj)
        {
            boolean eq = false;
            if (obj instanceof ServerConfigKey) {
                ServerConfigKey objKey = (ServerConfigKey)obj;
                // Both fields must match; a key never equals an object of another type.
                eq = this.configSource.equals(objKey.configSource) &&
                    this.deploymentName.equals(objKey.deploymentName);
            }
            
            return eq;
        }
        
        public String toString()
        {
            return NdStrings.formatTwo("ServerConfigOfClass",this.configSource,
                this.deploymentName);
        }
    }
    
    /**
     * Creates the server deployment context for startup, extracting the
     * settings from the JNDI environment.
     * @param ic the JNDI Initial context to use.
     * @param ctx the EJB context.
     * @param deploymentName the deployment Name used to differentiate between
     *        multiple server configurations.
     * @return the server deployment context.
     * @throws RemoteException on any error.
     */
    public static NdServerDeploymentContext createServerDeploymentContext(
        Context ic, EJBContext ctx, String deploymentName) throws RemoteException
    {
        return createServerDeploymentContext(
            ic, ctx, deploymentName, null);
    }

    /**
     * Creates the server deployment context for startup, extracting the
     * settings from the JNDI environment.
     * @param ic the JNDI Initial context to use.
     * @param ctx the EJB context.
     * @param deploymentName the deployment Name used to differentiate between
     *        multiple server configurations.
     * @param callingCastContext the calling class loading context to use.
     * @return the server deployment context.
     * @throws RemoteException on any error.
     */
    public static NdServerDeploymentContext createServerDeploymentContext(
        Context ic, EJBContext ctx, String deploymentName,
        NdClassLoadingContext callingCastContext) throws RemoteException
    {
        // get the in-memory server config key        
        String fileName = null;
        String factoryClassName = null;
        try {
            fileName = (String) getEnvPropertyValue(
                ic, ctx, NdServerConfigLoader.DEF_SERVER_CONFIG_FILE_NAME_TAG);
        }
        catch (NamingException ex0)
        {
            // try the class name
            try {
                factoryClassName = (String) getEnvPropertyValue(
                    ic, ctx, NdServerConfigLoader.DEF_SERVER_CONFIG_FACTORY_CLASS_NAME_TAG);
            }
            catch (NamingException ex1) {
                // give up
                Exception reEx = NdEJBLib.newEJBSystemException(
                    NdStrings.formatTwo("CouldNotFindServerConfigEnvironmentProps",
                        NdServerConfigLoader.DEF_SERVER_CONFIG_FILE_NAME_TAG,
                        NdServerConfigLoader.DEF_SERVER_CONFIG_FACTORY_CLASS_NAME_TAG),
                        ex1);
                        
                // The casts require the exception built here to be unchecked under EJB 1.1 support
                // and a RemoteException otherwise. The same rule applies to every throw below.
                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException)reEx;
                }
                else {
                    throw (RemoteException)reEx;
                }
            }
        }

        NdServerConfigFactory configFactory =
            null;
        ServerConfigKey configKey = null;
        if (factoryClassName != null) {
            Class configFactoryClass = null;
            try {
                // Resolved through the calling class loading context, which may be null when the
                // three-argument overload is used.
                configFactoryClass = NdDefaultClassLoadingContext.classForName(
                    callingCastContext,factoryClassName);
            }
            catch (ClassNotFoundException ex) {
                Exception reEx = NdEJBLib.newEJBSystemException(
                    NdStrings.formatOne("CouldNotFindServerConfigFactoryClass",
                        factoryClassName));

                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException)reEx;
                }
                else {
                    throw (RemoteException)reEx;
                }
            }

            Object configFactoryObj = null;
            try {
                // Needs an accessible no-argument constructor. Other exceptions thrown by that
                // constructor are not caught here.
                configFactoryObj = configFactoryClass.newInstance();
            }
            catch (IllegalAccessException ex0) {
                Exception reEx = NdEJBLib.newEJBSystemException(
                    NdStrings.formatOne("CouldNotInstantiateServerConfigFactoryClass",
                        factoryClassName), ex0);

                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException)reEx;
                }
                else {
                    throw (RemoteException)reEx;
                }
            }
            catch (InstantiationException ex1) {
                Exception reEx = NdEJBLib.newEJBSystemException(
                    NdStrings.formatOne("CouldNotInstantiateServerConfigFactoryClass",
                        factoryClassName), ex1);

                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException)reEx;
                }
                else {
                    throw (RemoteException)reEx;
                }
            }
            catch (SecurityException ex2) {
                Exception reEx = NdEJBLib.newEJBSystemException(
                    NdStrings.formatOne("CouldNotInstantiateServerConfigFactoryClass",
                        factoryClassName), ex2);

                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException)reEx;
                }
                else {
                    throw (RemoteException)reEx;
                }
            }
            
            // Also rejects a class that loads and instantiates but is not a server config factory.
            if (! (configFactoryObj instanceof NdServerConfigFactory)) {
                Exception reEx = NdEJBLib.newEJBSystemException(
                    NdStrings.get("FailedToConfigureServer") + "\n" +
                        NdStrings.formatOne("ConfigFactoryWrongType",
                    factoryClassName));

                if (NdEJBLib.isEJB11SupportEnabled()) {
                    throw (RuntimeException)reEx;
                }
                else {
                    throw (RemoteException)reEx;
                }
            }
            
            configFactory =
                (NdServerConfigFactory)configFactoryObj;
            // Keyed by factory class name, so every deployment of one factory class under one
            // deployment name shares a key.
            configKey = new ServerConfigKey(
                factoryClassName,deploymentName);
        }
        else {
            configFactory = new NdURLServerConfigFactory(fileName);
            // Keyed by file name in the same way as a factory key.
            configKey = new ServerConfigKey(
                fileName,deploymentName);
        }

        return new NdDefaultServerDeploymentContext(
            configKey, configFactory, callingCastContext);        
    }

    /**
     * Validates and updates server configuration as necessary.
     * @param server the Server.
     * @param config the server configuration to validate and correct.
     * @param useDeploymentContext true to use a Deployment Context if one is not
     *        explicitly configured.
     * @exception NdInvalidServerConfigurationException on any configuration
     *            incompatibility
     */
    public static void validateServerConfiguration(
        NdServer server, NdServerConfig config, boolean useDeploymentContext)
        throws NdInvalidServerConfigurationException
    {
        // set the service config's default arguments
        if (useDeploymentContext) {
            NdServiceConfig serviceConfigs[] = config.getServiceConfig();
            // Sets only the default, so a service that configures this explicitly is left alone.
            // With useDeploymentContext false, nothing changes.
            for (int i=0; i<serviceConfigs.length; i++) {
                serviceConfigs[i].useDeploymentClassLoadingContextDefault(true);
            }
        }
    }

    /**
     * Creates a class loading context for the given class.
     * @param baseClass the base class.
     * @return the Class loading Context.
     */
    public static NdClassLoadingContext createClassLoadingContext(Class baseClass)
    {
        // Pairs the calling thread with baseClass's loader, not the thread's context loader.
        return new NdDefaultClassLoadingContext(
            Thread.currentThread(), baseClass.getClassLoader());
    }
}
