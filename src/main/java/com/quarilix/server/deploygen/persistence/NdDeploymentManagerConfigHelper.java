package com.quarilix.server.deploygen.persistence;

import com.quarilix.dynobj.xml.NdConfigurationException;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigLoader;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.config.NdDeploymentManagerSupportFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploygen.NdDeploymentConstants;
import com.quarilix.server.deploygen.generation.NdDeploymentManagerConfigGenerator;
import com.quarilix.util.NdClassLoadingContext;

/**
 * <p>
 *
 *  An object to provide access to info/obj's from the NDDeploymentManagerConfig
 * structure.
 * </p>
 *
 * <p>
 *
 *  Note that loadConfig must be called prior to calling any of the "get"
 * methods.
 *
 * </p>
 *
 */
public class NdDeploymentManagerConfigHelper {

    private String                     configPath;
    /**
     * This stays null until a load succeeds. A failed load leaves it null, so a later loadConfig
     * retries.
     */
    private NdDeploymentManagerConfig  config;

    /**
     * @param configPath DMan configuration path.
     */
    public NdDeploymentManagerConfigHelper( String configPath ) {
        this.configPath = configPath;
    }

    /**
     * Loads (if necessary) the config. This method must be called prior to any
     * of the "get" methods.
     *
     * @throws NdConfigurationException If a problem occurred loading the config.
     */
    public void loadConfig() throws NdConfigurationException {
        ensureConfigLoaded();
    }

    /**
     * Get the name of the deployment manager.
     *
     * @return                  Name of the deployment manager.
     * @throws IllegalStateException If loadConfig hasn't been called, or a
     *                  problem loading the config was detected while executing
     *                  loadConfig.
     */
    public String getDeploymentManagerName() {
        // Throws IllegalStateException unless loadConfig has completed successfully.
        checkConfigLoaded();
        return config.getName();
    }

    /**
     * Get the names of the configured server managers.
     *
     * @throws IllegalStateException If loadConfig hasn't been called, or a
     *                  problem loading the config was detected while executing
     *                  loadConfig.
     */
    public String[] getServerManagerNames() {
        checkConfigLoaded();

        NdDeploymentManagerServerManagerFactory[] serverManagerFactories =
                config.getDeploymentManagerServerManagerFactory();
        // The result holds one name per server manager factory, in the config's order. It is empty
        // when none are configured.
        String[] result = new String[serverManagerFactories.length];

        for ( int i = 0; i < serverManagerFactories.length; ++i ) {
            result[i] = serverManagerFactories[i].getServerManagerName();
        }

        return result;
    }

    /**
     * Get the server type associated with the given serverManagerName. 
     *
     * @return                  ServerManagerType or null if none found.
     */
    public NdDeploymentConstants.ServerManagerType getServerType( String serverManagerName ) {
        if (serverManagerName == null) {
            return null;
        }
        
        NdDeploymentConstants.ServerManagerType serverType = null;
        
        NdDeploymentManagerServerManagerFactory[] serverManagerFactories =
                config.getDeploymentManagerServerManagerFactory();
        
        // The search stops at the first factory whose name matches and whose Java name is a
        // ServerManagerType constant. valueOf needs the exact constant name, and a match with any
        // other Java name is skipped while the search continues.
        for ( int i = 0; i < serverManagerFactories.length && (serverType == null); ++i ) {
            if (serverManagerName.equals(serverManagerFactories[i].getServerManagerName())) {
                try {
                    serverType =
                            NdDeploymentConstants.ServerManagerType.valueOf( serverManagerFactories[i].getJavaName() );
                } catch ( IllegalArgumentException e ) {}
            }
        }
        
        return serverType;
    }
    
    private void checkConfigLoaded() {
        if ( config == null ) {
            throw new IllegalStateException();
        }
    }

    /**
     * The config loads at most once per helper. An NdDeploymentManagerException from the loader is
     * rethrown as NdConfigurationException.
     */
    private void ensureConfigLoaded() throws NdConfigurationException {
        if ( config == null ) {
            try {
                config =
                        NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader()
                                .load( configPath );
            } catch ( NdDeploymentManagerException e ) {
                throw new NdConfigurationException( e );
            }
        }
    }
    
    /**
     * Returns whether the given java class name represents a
     * change monitor. 
     */
    public static boolean isChangeMonitor(NdClassLoadingContext ctx, String javaClassName) {
        // A class that cannot be found counts as not a change monitor rather than as an error.
        boolean ret = false;
        Class _class = null;
        
        try {
            _class = NdDefaultClassLoadingContext.classForName(ctx,javaClassName);
            ret = NdDeploymentManagerConfigGenerator.DMANAGER_CHANGE_MONITOR_JAVA_CLASS.isAssignableFrom(_class);
        } catch (ClassNotFoundException e) {
            // Suppress
        }
        
        return ret;
    }

    /**
     * Returns the change monitoring heartbeat configured for this deployment
     * manager, taken from the first argument of the change monitor's factory,
     * or -1 if no change monitor or no heartbeat argument is configured.
     * 
     * @throws NdConfigurationException If invalid change monitor heartbeat found
     */
    public int getChangeMonitoringHearbeat() throws NdConfigurationException {
        // -1 is returned when no change monitor, or no first argument, is configured.
        int ret = -1;
        String strValue = null;
        
        NdDeploymentManagerSupportFactory[] supportFactories =
                config.getDeploymentManagerSupportFactory();

        NdClassLoadingContext ctx =
                config.getDeploymentManagerFactory().getClassLoadingContext();
        
        // Only the first change monitor factory that has at least one argument counts; later ones
        // are ignored. A null array or null entries are skipped.
        for ( int i = 0; ((supportFactories != null) && (strValue == null)) && (i < supportFactories.length); ++i ) {
            NdDeploymentManagerSupportFactory supportFactory = supportFactories[i];
            
            if ( supportFactory != null ) {
                if (isChangeMonitor(ctx, supportFactory.getJavaName())) {
                    Object[] params = supportFactory.getJavaMethodArg();
                    
                    if ( params != null ) {
                        if ( params.length > 0 ) {
                            // The first argument holds the heartbeat as decimal text, e.g. "30"
                            // gives 30.
                            strValue = (String) params[0];
                        }
                    }
                }
            }
        }

        // Text that is not an integer, such as "30s", raises NdConfigurationException naming the
        // value.
        if (strValue != null) {
            try {
                ret = Integer.parseInt(strValue);
            } catch (NumberFormatException e) {
                throw new NdConfigurationException(NdStrings.formatOne("InvalidChangeMonitoringInterval", strValue)); //$NON-NLS-1$
            }
        }

        return ret;
    }
}
