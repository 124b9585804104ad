/*
 * Builds a deployment manager configuration from a deployment definition and an optional system
 * definition. generateConfig loads the configuration file named in the options when that file
 * exists, and otherwise creates a default configuration with one output-stream audit monitor
 * factory. It then appends a new server manager factory only when the file on disk holds none with
 * the configured server manager name. Finally it adds, replaces or removes the change monitor
 * support factory to match the monitor-changes option. Both static loaders go through
 * loadDeploymentManagerConfig, so one generateConfig call reads the same file twice. Factory lists
 * are arrays that are rebuilt one entry longer or shorter rather than edited in place.
 */
package com.quarilix.server.deploygen.generation;

import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdDeploymentManagerConfigLoader;
import com.quarilix.server.config.NdDeploymentManagerMonitorFactory;
import com.quarilix.server.config.NdDeploymentManagerServerManagerFactory;
import com.quarilix.server.config.NdDeploymentManagerSupportFactory;
import com.quarilix.server.deploy.manager.NdDeploymentManagerChangeMonitor;
import com.quarilix.server.deploy.manager.NdDeploymentManagerException;
import com.quarilix.server.deploygen.NdDeploymentUtil;
import com.quarilix.server.deploygen.NdInvalidConfigPropertyException;
import com.quarilix.server.deploygen.definitions.NdDeploymentDefinition;
import com.quarilix.server.deploygen.definitions.NdDeploymentManagerOptions;
import com.quarilix.server.deploygen.definitions.NdDeploymentManagerSystemOptions;
import com.quarilix.server.deploygen.definitions.NdSystemDefinition;
import com.quarilix.server.deploygen.persistence.NdDeploymentManagerConfigHelper;
import com.quarilix.util.NdClassLoadingContext;

import java.io.File;

/**
 * Utility class for generating a deployment manager configuration from minimal
 * deployment and system definition data.
 * 
 */

public class NdDeploymentManagerConfigGenerator
{
    
    /**
     * Default change monitor class; its name is used when the options give no change monitor class
     * of their own.
     */
    public static final Class  DMANAGER_CHANGE_MONITOR_JAVA_CLASS = NdDeploymentManagerChangeMonitor.class;
    public static final String DMANAGER_CHANGE_MONITOR_CLASS = DMANAGER_CHANGE_MONITOR_JAVA_CLASS.getName();
    
   /**
    * Both definitions are set once at construction and read by generateConfig and
    * createServerManagerFactory; the system definition may be null, which
    * createServerManagerFactory checks before use.
    */
   private NdDeploymentDefinition _deploymentDefinition;
   private NdSystemDefinition _systemDefinition;
    
    public NdDeploymentManagerConfigGenerator( NdDeploymentDefinition deploymentDefinition, NdSystemDefinition systemDefinition )
    {
        _deploymentDefinition = deploymentDefinition;
        _systemDefinition = systemDefinition;
    } // end constructor
    
    /**
    * Creates enabled deployment manager configuration using minimal info. If
    * the configuration file already exists it will be loaded and a qualifying 
    * server manager factory will only be added if one isn't found.
    */
    public NdDeploymentManagerConfig generateConfig() throws NdInvalidConfigPropertyException
    {
        // These options supply the file name, the configuration name, the server manager name and
        // every change-monitor setting used below.
        NdDeploymentManagerOptions deploymentManagerOptions = 
            _deploymentDefinition.getDeploymentManagerOptions();
    
        // try to load
        NdDeploymentManagerConfig config =
            loadDeploymentManagerConfig(deploymentManagerOptions.getConfigFileName());

        // create an empty one if isn't available
        if ( config == null )
        {
            // The name matters only for a fresh configuration; a loaded one keeps the name stored
            // in its file.
            config = createDeploymentManagerConfig(deploymentManagerOptions.getName());
        }

        // add server manager to deployment manager configuration, if one isn't already there
        if ( loadServerManager( deploymentManagerOptions.getConfigFileName(), deploymentManagerOptions.getServerManagerName() ) == null )
            _addServerManagerToDeploymentManager(config, createServerManagerFactory());
        
        // Runs for loaded and fresh configurations alike, so an existing file is brought in line
        // with the current monitor-changes option.
        updateChangeMonitorSupport(config,deploymentManagerOptions);
        
        return config;
    } // end generateConfig
    
    
    /**
     * Appends the factory after any existing ones. For example, two existing factories give len 3:
     * both are copied to indexes 0 and 1 and the new one goes to index 2. A null array is treated
     * as empty and gives a one-element array.
     */
    public void _addServerManagerToDeploymentManager(NdDeploymentManagerConfig config, NdDeploymentManagerServerManagerFactory factory)
    {
            
            NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactory = config.getDeploymentManagerServerManagerFactory();
            int len = deploymentManagerServerManagerFactory != null ? deploymentManagerServerManagerFactory.length + 1 : 1;
            NdDeploymentManagerServerManagerFactory[] factorys = new NdDeploymentManagerServerManagerFactory[len];
            if (len > 1)
            {
                System.arraycopy(deploymentManagerServerManagerFactory, 0, factorys, 0, len - 1);
            }
            factorys[len - 1] = factory;
            config.setDeploymentManagerServerManagerFactory(factorys);
    }
        
    /**
     * Makes the support factory list hold exactly one change monitor when monitoring is on and
     * none when it is off. Only the first change monitor entry found is replaced or removed.
     */
    private void updateChangeMonitorSupport(NdDeploymentManagerConfig config, NdDeploymentManagerOptions options)
    {
       
        // isChangeMonitor needs this context to decide whether an entry's class name denotes a
        // change monitor.
        NdClassLoadingContext classLoadingContext = config.getDeploymentManagerFactory().getClassLoadingContext();
        NdDeploymentManagerSupportFactory factory;
        
        // When monitoring is off, factory stays null, and that null selects the removal branch
        // below.
        if( options.getMonitorChanges() )
        {
            factory = new NdDeploymentManagerSupportFactory();
        
            String changeMonitorClass = options.getChangeMonitorClass();
            if( changeMonitorClass == null )
            {
                changeMonitorClass = DMANAGER_CHANGE_MONITOR_CLASS;
            }
            factory.setJavaName(changeMonitorClass);
        
            if( options.getChangeMonitoringHeartbeat() != null )
            {
                // The Integer heartbeat is passed as a single decimal-string argument; for
                // example, 30 becomes "30".
                int assertHeartbeat= options.getChangeMonitoringHeartbeat().intValue();
                factory.setJavaMethodArg( new Object[] {String.valueOf(assertHeartbeat)} );
            }
        }
        else
        {
            factory = null;
        }
        
        // The original array is captured before any set call. When it is null or empty, the next
        // block installs a one-element array and the check at 146 stays false, so the new factory
        // is not handled twice.
        NdDeploymentManagerSupportFactory[] deploymentManagerSupportFactory = config.getDeploymentManagerSupportFactory();
        
        if(( factory != null ) && ((deploymentManagerSupportFactory == null) || (deploymentManagerSupportFactory.length == 0))) 
        {
            config.setDeploymentManagerSupportFactory( new NdDeploymentManagerSupportFactory[] {factory} );
        }
        
        if(( deploymentManagerSupportFactory != null ) && (deploymentManagerSupportFactory.length > 0)) 
        {
                if( factory != null )
                {
                    
                    // see if there is already a change monitor factory, and if there is, replace it
                    boolean added = false;
                    for( int i=0; i<deploymentManagerSupportFactory.length; ++i)
                    {
                        if( NdDeploymentManagerConfigHelper.isChangeMonitor(classLoadingContext, deploymentManagerSupportFactory[i].getJavaName() ) )
                        {
                            added = true;
                            config.setDeploymentManagerSupportFactory(i,factory);
                            break;
                        }
                    }
                
                    // if there is an existing array and no change monitor was found, add one
                    if( !added )
                    {
                        // No existing change monitor, so the list grows by one: an existing length
                        // of 2 gives a new array of 3, with the factory at index 2.
                        NdDeploymentManagerSupportFactory[] factorys = new NdDeploymentManagerSupportFactory[ deploymentManagerSupportFactory.length + 1];
                        System.arraycopy(deploymentManagerSupportFactory, 0, factorys, 0, deploymentManagerSupportFactory.length );
                        factorys[factorys.length-1] = factory;
                        config.setDeploymentManagerSupportFactory(factorys);
                    }
                }
                
                else
                {
                    // the factory is null (change monitoring not applicable) so remove any change monitor factory if present
                    
                    int removeIndex = -1;
                    for( int i=0; i< deploymentManagerSupportFactory.length; ++i )
                    {
                        if( NdDeploymentManagerConfigHelper.isChangeMonitor( classLoadingContext, deploymentManagerSupportFactory[i].getJavaName() ) )
                        {
                            removeIndex = i;
                            break;
                        }
                    } // end for
                
                    // Removal example: for [A, CM, B], removeIndex is 1, so a length-2 array is
                    // made, A is copied first, and then the loop moves B from index 2 to index 1.
                    if( removeIndex != -1 )
                    {
                        NdDeploymentManagerSupportFactory[] factorys = new NdDeploymentManagerSupportFactory[ deploymentManagerSupportFactory.length -1];
                        System.arraycopy( deploymentManagerSupportFactory, 0, factorys, 0, removeIndex);
                        for( int j=removeIndex+1; j< deploymentManagerSupportFactory.length; ++j )
                        {
                            factorys[j-1] = deploymentManagerSupportFactory[j];
                        }
                        config.setDeploymentManagerSupportFactory(factorys);
                    }
                                    
                }
        }
        
    } // end updateChangeMonitorSupport
        
    /**
     * Sets the server manager name and class in every case. Connection protocol, host and port are
     * added only for a remote manager, and RMI context factory and security settings are added
     * only when the deployment environment is not .NET.
     */
    private NdDeploymentManagerServerManagerFactory createServerManagerFactory()
    {
        NdDeploymentManagerOptions deploymentManagerOptions = _deploymentDefinition.getDeploymentManagerOptions();
        // Null when no system definition was supplied.
        NdDeploymentManagerSystemOptions deploymentManagerSystemOptions = _systemDefinition != null ? _systemDefinition.getDeploymentManagerSystemOptions() : null;

        NdDeploymentManagerServerManagerFactory factory = new NdDeploymentManagerServerManagerFactory();
        factory.setServerManagerName(deploymentManagerOptions.getServerManagerName());
        
        // The implementation class name comes from the server manager type enum, not from a
        // free-form option.
        factory.setJavaName(deploymentManagerOptions.getServerManagerTypeEnum().getServerManagerClass());

        boolean dotNetDeployment = NdDeploymentUtil.isDotNetDeployment(
            _deploymentDefinition.getDeploymentEnvironmentEnum());
        if (deploymentManagerOptions.isRemote())
        {
            factory.setConnectionProtocol(deploymentManagerSystemOptions.getConnectionProtocol());
            factory.setConnectionHost(deploymentManagerSystemOptions.getConnectionHost());
            Integer connectionPort = deploymentManagerSystemOptions.getConnectionPort();
            // The port is stored as a string; for example, 8080 becomes "8080". When it is null,
            // the factory's port is left unset.
            if (connectionPort != null)
                factory.setConnectionPort(connectionPort.toString());
            if (!dotNetDeployment)
            {
               
                    String rmiContextFactory = deploymentManagerSystemOptions.getRmiContextFactory();
                    // Settings that are null are not written, so the factory keeps whatever values
                    // it was constructed with.
                    if (rmiContextFactory != null)
                    {
                        factory.setInitContextFactory(rmiContextFactory);
                    }
                    String securityPrincipal = deploymentManagerSystemOptions.getSecurityPrincipal();
                    if (securityPrincipal != null)
                    {
                        factory.setSecurityPrincipal(securityPrincipal);
                    }
                    String securityCredentials = deploymentManagerSystemOptions.getSecurityCredentials();
                    if (securityCredentials != null)
                    {
                        factory.setSecurityCredentials(securityCredentials);
                    }
                    
            } 
            
            
        } 

        return factory;
    } // end createServerManagerFactory
    
    
    /**
     * Default configuration used when no file can be loaded. Its only monitor is the output-stream
     * audit class given by name.
     */
    private NdDeploymentManagerConfig createDeploymentManagerConfig(String name)
    {
        // just create it and return it (use defaults)
        NdDeploymentManagerConfig config = new NdDeploymentManagerConfig(name);
        config.setDeploymentManagerMonitorFactory(
           new NdDeploymentManagerMonitorFactory[] 
            {
                new NdDeploymentManagerMonitorFactory("com.quarilix.server.deploy.manager.NdDeploymentManagerOutputStreamAudit")
            }
        );
            
        return config;
    } // end createDeploymentManagerConfig

    /**
     * Loads the deployment manager configuration from the supplied file if the file exists,
     * otherwise null is returned.
     */
    public static NdDeploymentManagerConfig loadDeploymentManagerConfig(String configFileName) throws
                    NdInvalidConfigPropertyException
    {
        NdDeploymentManagerConfig config = null;
        // A null name or a missing file yields null. generateConfig then builds a default
        // configuration, and loadServerManager returns null.
        if ((configFileName != null) && (new File(configFileName).exists()) )
        {
            
            try
            {
                config = NdDeploymentManagerConfigLoader.getDefaultDeploymentManagerConfigLoader().
                    load(configFileName );
            } 
            
            catch (NdDeploymentManagerException e)
            {
                // Loader failures are rethrown as an invalid config property error that carries
                // the property name and the offending file name.
                throw new NdInvalidConfigPropertyException("configFileName", configFileName, e);
            }
        } // end if

        return config;
    } // end loadDeploymentManagerConfig

    
    /**
     * Searches the configuration stored in the file, not an in-memory one, and returns the first
     * server manager factory whose name equals serverManagerName exactly. Returns null when the
     * file is absent or the name is null.
     */
    public static NdDeploymentManagerServerManagerFactory loadServerManager(String configFileName,
                String serverManagerName) throws NdInvalidConfigPropertyException
    {
        NdDeploymentManagerServerManagerFactory factory = null;
            
        NdDeploymentManagerConfig config = loadDeploymentManagerConfig(configFileName);
        if (config != null && serverManagerName != null)
        {
            NdDeploymentManagerServerManagerFactory[] deploymentManagerServerManagerFactory = config.getDeploymentManagerServerManagerFactory();
            // The factory == null test ends the loop at the first match.
            for (int i = 0; i < deploymentManagerServerManagerFactory.length && factory == null; i++)
            {
                if (deploymentManagerServerManagerFactory[i].getServerManagerName().equals(serverManagerName))
                    factory = deploymentManagerServerManagerFactory[i];
            }
        }
        return factory;
    } // end loadServerManager

} // end class NdDeploymentManagerConfigGenerator
