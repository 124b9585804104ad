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
 * The class is the POJO-based server deployment base.
 * <br/> It provides a local server for the deployment.
 * The server is started/shut down by the calls to initialize and
 * shutdown localy created delegate server. The purpose of this approach is to
 * provide a same POJO server deployment base for JavaEE and non JavaEE environemnts.<br/>
 * The server configuration file must be found in the same package as the deployment POJO class.
 * The rest of the configuration files must be located in the the same or nested to this package directories.
 */

public abstract class NdPojoWebServiceDeploymentBase 
{

 /**
   * Returns a delegate embedded server.
   *
   * @return an embedded stateless server.
   */

  public NdStatelessServer getDelegateServer() {
    // The server lives in a static holder shared by every instance of every subclass. It is null
    // before initialize and after shutdown.
    return ServerHolder.getInstance().getServer();
  }

  /**
   * Initializes the server delegate by
   * loading and initializing of the delegate server
   * with the configuration file found in the package where the POJO class resides.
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
   * @throws NdServerException    can be thrown.
   */


  public void initialize() throws NdServerException {

    try {

      // The configuration is read from the package of the runtime subclass, not from this class's
      // package.
      String pojoClassPackageName = NdBeanInfo.getPackageName(getClass());

      // The lock is shared by all instances, like the holder it starts.
      synchronized(ServerHolder.class) {
          ServerHolder.getInstance().startServer(pojoClassPackageName);
      }
    }catch(RuntimeException e) {
      // This catches runtime failures from resolving the package name. Failures while starting are
      // already wrapped by startServer.
      throw new NdServerException(e);
    } 
  }

  /**
   * Shuts down the server delegate.
   *
   * @throws  NdServerException can be thrown 
   * in the result of the error detected in the server shut down.
   */

  public void shutdown() throws NdServerException {

    synchronized(ServerHolder.class) {   
    	// When no server is held this does nothing, so a second call is a no-op.
    	ServerHolder.getInstance().stopServer();
      }
    
  }
  
  
  /* * * * * * * * * * * * *  
   *  Inner Class
   * * * * * * * * * * * * *
   */
  
  private static final class ServerHolder{
	  
	  /**
	   * Set by startServer and cleared by stopServer.
	   */
	  private NdStatelessServer server;
	  
	  private static ServerHolder instance;

	  private ServerHolder(){
	  }
	  
	  public static synchronized ServerHolder getInstance()
	  {
		  // The holder is created on first use and then kept for as long as this class stays
		  // loaded.
		  if (instance == null){
			  instance = new ServerHolder();
		  }
		  return instance;
	  }
	  
	  private void setServer(NdStatelessServer ndServer)
	  {
		  server = ndServer;
	  }
	  
	  public NdStatelessServer getServer(){
		  return server;
	  }

	  public void startServer(String pojoClassPackageName) throws NdServerException{

		    try {

		      NdClassLoadingContext classLoadingContext = null;
		      // Here getClass() is the holder, so this is the loader of this base class, which
		      // need not be the subclass's loader.
		      classLoadingContext = new NdDefaultClassLoadingContext(
		                                              Thread.currentThread(),
		                                              getClass().getClassLoader());

		      NdServerConfigFactory configFactory = createServerConfigFactory(pojoClassPackageName);

		      // Factories that accept a context receive it before the configuration is read.
		      if (configFactory instanceof NdClassLoadingContextConsumer)
		        ((NdClassLoadingContextConsumer)configFactory).setClassLoadingContext(classLoadingContext);

		      synchronized(this) {
		        // Any server already held is shut down and replaced here.
		        stopServer();
		        this.setServer(NdStatelessServer.createStatelessServer(configFactory.getServerConfig()));
		        // A null first argument installs the server-wide context described in initialize.
		        getServer().setServiceClassLoadingContext(null, classLoadingContext);
		      }
		    }catch(RuntimeException e) {
		      throw new NdServerException(e);
		    } 
		  }

		  private void stopServer() throws NdServerException {

			    if (getServer() != null) {
			        // The reference is cleared only after shutdown returns. If shutdown throws,
			        // the server stays held.
			        getServer().shutdown();
			        this.setServer(null);
			    }
			  }
	  
	  /**
	   * Creates a server configuration file factory.
	   * 
	   * This method performs a search of the configuration resource in the provided package.
	   * The result is an input stream based configuration factory with base configuration 
	   * resource path set as a path for the package.
	   * 
	   * Note that any patterned configuration set in the configuration file will be 
	   * resolved using patters defined in the configuration resource itself, or if not found,
	   * the default patterns will be used.
	   * 
	   * @param packageName - a package where pattern resources can be located.
	   * 
	   * @return an input stream based factory
	   * 
	   * @exception NdWrappedRuntimeException can be thrown.
	   */

	  protected NdServerConfigFactory createServerConfigFactory(String packageName)
	  {
	    InputStream configInputStream = null;
	   
	    try {
	      try {

	    	String configFileName = getConfigFileName();
	    	
	        // The leading slash makes the lookup absolute. For example, package a.b.c gives
	        // "/a/b/c/" followed by the configuration file name.
	        configInputStream = openResource("/" + packageName.replace('.', '/') + "/" + configFileName);

	        NdInputStreamServerConfigFactory configFactory = 
	          new NdInputStreamServerConfigFactory(configInputStream);
	        // set the substitution pattern factory to read from tthe same package
	        configFactory.setBaseResourcePath(packageName.replace('.', '/'));
	        // The finally block closes the configuration stream as soon as this return completes.
	        return configFactory;
	      } finally {
	        if (configInputStream != null)
	          configInputStream.close();
	      }
	    } catch (IOException x) {
	      // A missing resource and a failed close both reach callers as an unchecked
	      // NdWrappedRuntimeException.
	      throw new NdWrappedRuntimeException(x);
	    }
	  }
	  
	  InputStream openResource(String resourceName) throws IOException 
	  {
	    InputStream is = getClass().getResourceAsStream(resourceName);

	    // getResourceAsStream returns null instead of throwing. This turns that into an
	    // IOException that names the resource.
	    if (is == null)
	      throw new IOException(NdStrings.formatWithArg("FailedToFindServerConfigurationResource", resourceName));

	    return is;
	  }
	  
	  
	  
	  
  }//EOC
  
	  protected static String getConfigFileName()
	  {
            String configFileName = null;
            // The no-DM file name is used only in a DMP environment, inside a DMP component,
            // outside the design environment. Every other case uses the default name.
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
   * This method can be overriden by the application developer
   * to provide a server factory for a particular deployment context.
   * The default implementation returns a server configuration resource
   * located in the given package.
   *
   * @param deploymentClassName - the package containing the configuration resource.
   *
   * @return an instance of the configuration factory.
   */

  protected NdServerConfigFactory getServerConfigFactory(String deploymentClassName) {

    // The argument is used as a package name and is turned into a resource path.
    return ServerHolder.getInstance().createServerConfigFactory(deploymentClassName);
  }

}
