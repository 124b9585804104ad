package com.quarilix.server.deploy.webservice;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.objects.java2.NdDefaultClassLoadingContext;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.deploy.dmp.NdDMPDeploymentUtil;
import com.quarilix.server.deploy.dmp.NdDMPUtil;
import com.quarilix.server.local.NdInputStreamServerConfigFactory;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The class is the server deployment base. 
 * It provides a local server for the deployment.
 * The server is initialized/shut down by the calls to initialize and 
 * shutdown localy created delegate server. The purpose of this approach is to 
 * provide a same server deplyment base for web and non-web J2EE environemnts.
 * The server configuration file must be found in the subclass package.
 * The rest of the configuration stuff (projects, models etc.) must 
 * be located in the same package or in nested directories.
 */

public abstract class NdWebServiceDeploymentBase 
{
  /**
   * Each instance holds its own server, unlike the POJO base. Set by initialize and cleared by
   * shutdown.
   */
  private NdStatelessServer server;

  /**
   * Opens configuration resource as an input stream.
   *
   * @param resourceName - resource name
   *
   * @return opened resource
   *
   * @exception IOException can be thrown if the resource is not found
   */

  InputStream openResource(String resourceName) throws IOException {
    // Names passed here start with "/", so they are resolved from the class path root rather than
    // from this class's package.
    InputStream is = getClass().getResourceAsStream(resourceName);

    if (is == null)
      throw new IOException(NdStrings.formatWithArg("FailedToFindServerConfigurationResource", resourceName));

    return is;
  }

 /**
   * Returns a delegate embedded server.
   *
   * @return an embedded stateless server.
   */

  public NdStatelessServer getDelegateServer() {
    // Null before initialize and after shutdown.
    return server;
  }

  /**
   * By default class loading context is used by a server
   * to load and run service objects. If for some reason it is
   * inappropriate in a particular web container, the subclass
   * can override this method to return false.
   *
   * @return if class loading context needs to be used.
   */

  protected boolean getUseClassLoadingContext() {
    // When false, the configuration factory receives a null context and no service context is set
    // on the server.
    return true;
  }

  /**
   * This method can be overriden by the application developer
   * to provide a server factory for a particular deployment context.
   * The default implementation returns a server configuration resource
   * located in the same package as the deployment class.
   *
   * @return an instance of the configuration factory.
   */

  protected NdServerConfigFactory getServerConfigFactory() {

      InputStream configInputStream = null;
      try {
        try {
          // The package of the runtime subclass, so each subclass reads the configuration from its
          // own package.
          final String packageName = NdBeanInfo.getPackageName(getClass());
        
          String configFileName = getConfigFileName();
        

          // For example, package a.b.c gives "/a/b/c/" followed by the chosen configuration file
          // name.
          configInputStream = openResource("/" + packageName.replace('.', '/') + "/" + configFileName);
          NdInputStreamServerConfigFactory configFactory = 
              new NdInputStreamServerConfigFactory(configInputStream);
          // set the substitution pattern factory to read from tthe same package
          configFactory.setBaseResourcePath(packageName.replace('.', '/'));
        
          return configFactory;      
        } finally {
          // The stream is closed on return as well as on failure.
          if (configInputStream != null)
            configInputStream.close();
        }
      } catch (IOException x) {
        // Unchecked here; initialize catches it as a RuntimeException and rethrows it as
        // NdServerException.
        throw new NdWrappedRuntimeException(x);
      }
  }
  
  protected static String getConfigFileName()
  {
        String configFileName = null;
        // Only a DMP component outside the design environment gets the no-DM file name. All other
        // cases use the default name.
        if (NdDMPDeploymentUtil.isDMPEnv())
        {
            //Check if component is within DM
            if (NdDMPUtil.isInDmpComponent() && !NdDMPUtil.isDesignEnvironment())
            {
                configFileName = NdServerConfigLoader.DEF_NO_DM_SERVER_CONFIG_FILE_NAME_TAG;
            }
            else
            {
                configFileName = NdServerConfigLoader.DEF_SERVER_CONFIG_FILE_NAME_TAG;
            }
        }
        else
        {
            configFileName = NdServerConfigLoader.DEF_SERVER_CONFIG_FILE_NAME_TAG;
        }
        return configFileName;
  }

  /**
   * The method loads the server the server deployment object
   * in the server configuration file found in the same package
   * as this class.
   *
   * The service objects deployed by this delegate server have the same class
   * loading context as the POJO class (usually, but not necessarily, a servlet container context).
   * This server-static class loading context provides the application with the ability to
   * load and manage individual service objects using any of the server APIs accepting
   * class lading context object.
   *
   * The "------/server/------" class loading context is by default used by the server
   * for service loading and management.
   *
   * A subclass can override this method to load individual service objects using methods
   * <code>setServiceClassLoadingContext(NdClassLoadingContext, NdClassLoadingContext)</code>
   * provided by the stateless server.
   *
   * Once loaded these services, despite of their service id, will be used
   * by delegate server in the subsequent service invocations.
   *
   * @throws NdServerException
   */

  public void initialize() throws NdServerException {

    try {

      NdClassLoadingContext classLoadingContext = null;
      // This is called twice. An override must return the same value both times, or the factory
      // and the server end up with different contexts.
      if (getUseClassLoadingContext()) 
        classLoadingContext = new NdDefaultClassLoadingContext(
                                              Thread.currentThread(),
                                              getClass().getClassLoader());

      NdServerConfigFactory configFactory = getServerConfigFactory();
      
      // Only factories implementing the consumer interface receive the context, and they receive
      // null when contexts are turned off.
      if (configFactory instanceof NdClassLoadingContextConsumer)
        ((NdClassLoadingContextConsumer)configFactory).setClassLoadingContext(classLoadingContext);
        
      synchronized(this) {
        // Any server already held is replaced; only shutdown shuts a server down.
        server = NdStatelessServer.createStatelessServer(configFactory.getServerConfig());
        if (getUseClassLoadingContext()) 
          server.setServiceClassLoadingContext(null, classLoadingContext);
      }
    }catch(RuntimeException e) {
      // Runtime failures, including a missing configuration resource, reach callers as
      // NdServerException.
      throw new NdServerException(e);
    } 
  }

  /**
   * Shuts down the server delegate object.
   *
   * @exception NdServerException can be thrown if server cannot be shut down.
   */

  public void shutdown() throws NdServerException {

    synchronized(this) {   
      if (server != null) {
        server.shutdown();

        // Cleared only after shutdown returns. If shutdown throws, the reference is kept.
        server = null;
      }
    }
  }


}
