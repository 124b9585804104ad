package com.quarilix.server.deploy;

import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.NdClassLoadingContextProvider;

// The default implementation of the ServerDeploymentContext. The server config
/// is not constructed until actually requested.
public class NdDefaultServerDeploymentContext
  implements NdServerDeploymentContext, NdClassLoadingContextProvider
{
  /// Constructs a ServerDeploymentContext.
  ///
  /// @param aServerConfigKey    The key to use to get the server config.
  /// @param aServerConfigFactory A factory for getting the server config.
  /// @param aClassLoadingContext The class loading context.
  public NdDefaultServerDeploymentContext(Object aServerConfigKey, NdServerConfigFactory aServerConfigFactory,
                                          NdClassLoadingContext aClassLoadingContext)
  {
    // The factory is given the class loading context only when one is supplied and the factory is
    // a NdClassLoadingContextConsumer. With the two-argument constructor the factory keeps
    // whatever context it already has.
    configFactory = aServerConfigFactory;
    serverConfigKey = aServerConfigKey;
    classLoadingContext = aClassLoadingContext;
    if (classLoadingContext != null && configFactory instanceof NdClassLoadingContextConsumer)
    {
      ((NdClassLoadingContextConsumer) configFactory).setClassLoadingContext(aClassLoadingContext);
    }
  }

  /// Constructs a ServerDeploymentContext.
  ///
  /// @param aServerConfigKey    The key to use to get the server config.
  /// @param aServerConfigFactory A factory for getting the server config.
  public NdDefaultServerDeploymentContext(Object aServerConfigKey, NdServerConfigFactory aServerConfigFactory)
  {
    this(aServerConfigKey, aServerConfigFactory, null);
  }

  /// Get the server config. Calls the server factory to construct the server
  /// config. This object is not cached.
  ///
  /// @return The ServerConfig.
  @Override
  public NdServerConfig getServerConfig() throws NdServerException
  {
    // The config key is not passed along. On every call the factory alone decides which config it
    // returns.
    return configFactory.getServerConfig();
  }

  /// Gets the key for getting the configData for the server config.
  ///
  /// @returns The configData.
  @Override
  public Object getServerConfigKey()
  {
    return serverConfigKey;
  }

  /// Gets the ClassLoadingContext for the ServiceDeploymentContext.
  ///
  /// @returns The ClassLoadingContext.
  @Override
  public NdClassLoadingContext getClassLoadingContext()
  {
    return classLoadingContext;
  }

  private NdServerConfigFactory configFactory;
  private Object serverConfigKey;
  /**
   * Because the field is transient, the class loading context is not written if this object is
   * serialized, and it reads back as null.
   */
  private transient NdClassLoadingContext classLoadingContext;
}
