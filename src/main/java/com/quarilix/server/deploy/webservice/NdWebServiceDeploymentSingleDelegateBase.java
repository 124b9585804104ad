package com.quarilix.server.deploy.webservice;

import com.quarilix.objects.java.NdBeanInfo;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.config.NdServerConfigFactory;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.deploy.NdDefaultServerDeploymentContext;
import com.quarilix.server.deploy.NdStatelessServer;
import com.quarilix.server.deploy.NdStatelessServerDeployment;
import com.quarilix.server.local.NdInputStreamServerConfigFactory;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.IOException;
import java.io.InputStream;

/**
 * The server deployment class:
 * It provides a server for the case when the subclass should behave as one server instance.
 * The server configuration file must be found in the subclass package.
 * The rest of the configuration stuff (projects, models etc.) must be located
 * in the same package or in nested directories.
 */

public abstract class NdWebServiceDeploymentSingleDelegateBase extends NdStatelessServerDeployment
{

  /**
   * Parameterless constructor.
   */

  public NdWebServiceDeploymentSingleDelegateBase() {
      // Both values are null, so the key and the factory come from the overridable defaults.
      this(null, null);
  }

  /**
   * Creates a server with the specified key and default server configuration file.
   *
   * @param serverKey
   */

  public NdWebServiceDeploymentSingleDelegateBase(Object serverKey) {
    this(serverKey, null);
  }

  /**
   * Creates a server with the specified key and server configuration factory.
   *
   * @param serverKey - can be null
   * @param configFactory - can be null
   */

  public NdWebServiceDeploymentSingleDelegateBase(Object serverKey, NdServerConfigFactory configFactory) {

    // These calls run inside the constructor, so subclass overrides execute before the subclass's
    // own fields are initialized.
    if (serverKey == null)
        serverKey = getServerKey();

    // A missing configuration resource here escapes the constructor as NdWrappedRuntimeException.
    if (configFactory == null)
        configFactory = getServerConfigFactory();

    try {
      // The checked exception is wrapped because constructors chained with this(...) declare no
      // checked exceptions.
      setServerDeploymentContext(new NdDefaultServerDeploymentContext(serverKey, configFactory));
    } catch (NdLocalServerException e) {
        throw new NdWrappedRuntimeException(e);
    }
  }

  /**
   * Returns the client's server key.
   * The default implementation returns class name.
   * The result of this method is used as the key of the
   * server deployment context.
   *
   * @return a server key.
   */

  public String getServerKey() {
    // The fully qualified class name, so each concrete subclass gets a distinct default key.
    return getClass().getName();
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
          String pack = NdBeanInfo.getPackageName(this.getClass());
          // Unlike the other deployment bases, this always uses the default file name and makes no
          // DMP check.
          String resourceName = "/" + pack.replace('.', '/') + "/" + NdServerConfigLoader.DEF_SERVER_CONFIG_FILE_NAME_TAG;
          configInputStream = getClass().getResourceAsStream(resourceName);

          // getResourceAsStream returns null when nothing is found. This makes that an IOException
          // naming the full resource path.
          if (configInputStream == null)
            throw new IOException(NdStrings.formatWithArg("FailedToFindServerConfigurationResource", resourceName));

          NdInputStreamServerConfigFactory configFactory = 
              new NdInputStreamServerConfigFactory(configInputStream);
          // set the substitution pattern factory to read from tthe same package
          configFactory.setBaseResourcePath(pack.replace('.', '/'));
          return configFactory;

        } finally {
          if (configInputStream != null)
            configInputStream.close();
        }
      } catch (IOException x) {
        throw new NdWrappedRuntimeException(x);
      }

  }

  /**
   * Returns a delegate server and initialized if appropriate.
   *
   * @return an embedded server.
   *
   * @exception NdServerException can be thrown in the result of configuration.
   */

  public NdStatelessServer getDelegateServer() throws NdServerException {

    NdStatelessServer server = null;

    try {
      // A failure to obtain the inherited local server is rethrown as NdServerException.
      server = (NdStatelessServer) getLocalServerInternal();
    } catch (NdLocalServerException e) {
      throw new NdServerException(e);
    }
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
    return true;
  }


}
