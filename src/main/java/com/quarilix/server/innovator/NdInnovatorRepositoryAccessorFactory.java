/*
 * Creates repository accessors through NdFactory's newInstance, using the class name and the
 * shared argument array held by the superclass. For each call createAccessor builds a temporary
 * argument array with slot 0 reserved for the config item. Slot 1 holds the workspace connection
 * or a table of connection arguments, or else the saved arguments follow slot 0. It installs that
 * array, instantiates, then restores the saved array in a finally block. The method is
 * synchronized so concurrent calls never see each other's temporary array. The new accessor then
 * receives the class loading context, the credentials provider factories and both modes from this
 * factory.
 */
package com.quarilix.server.innovator;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryEncryptionManagerConfig;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;
import com.quarilix.util.NdWrappedRuntimeException;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.crypto.NdEncryptionCipherFactory;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.util.Hashtable;

public class NdInnovatorRepositoryAccessorFactory
        extends NdFactory
{
  private NdWorkspaceConnection workspaceConnection;
  private String[] connectionArgs;
  private NdRepositoryCredentialsProviderFactory repositoryCredentialsProviderFactory;
  private NdWorkspaceCredentialsProviderFactory workspaceCredentialsProviderFactory;
  /**
   * Both modes default to 0 and are always copied to each accessor; in the accessor, connection
   * mode 1 selects the true connect flag and any other value selects false.
   */
  private int repositoryAccessMode = 0;
  private int repositoryConnectionMode = 0;
  private NdRepositoryEncryptionManagerConfig repositoryEncryptionManagerConfig;

  /**
   * Creates an NdInnovatorRepositoryAccessorFactory using the default
   * NdWorkspaceAccessor implementation.
   */
  public NdInnovatorRepositoryAccessorFactory()
  {
    this("com.quarilix.server.innovator.NdWorkspaceAccessor");
  }

  /**
   * Creates a factory for the given accessor class with no arguments.
   */
  public NdInnovatorRepositoryAccessorFactory(String className)
  {
    this(className, new Object[]{});
  }

  /**
   * Creates a factory for the given accessor class and arguments.
   */
  public NdInnovatorRepositoryAccessorFactory(String className, Object[] args)
  {
    super(className, args);
  }

  private synchronized NdInnovatorRepositoryAccessor createAccessor(NdConfigItem configItem)
  {
    // Kept so the finally block can put the shared arguments back after the temporary array is
    // used.
    Object[] saveJavaMethodArg = getJavaMethodArg();
    Object[] javaMethodArg;
    if (workspaceConnection != null)
    {
      // The encryption manager is set only when both a user/password credential and an encryption
      // config exist; this changes the shared workspace connection's credentials, not a copy.
      if (workspaceConnection.getCredentials() instanceof NdBaseUserPasswordCredentials
              && repositoryEncryptionManagerConfig != null)
      {
        NdEncryptionCipherFactory encryptionCipherFactory =
                repositoryEncryptionManagerConfig.getEncryptionCipherFactory();

        try
        {
          NdEncryptionManager encryptionManager =
                  repositoryEncryptionManagerConfig.getRepositoryEncryptionManagerFactory().
                          newRepositoryEncryptionManager(encryptionCipherFactory);
          ((NdBaseUserPasswordCredentials) workspaceConnection.getCredentials()).setEncryptionManager(encryptionManager);
        }
        catch (NdRepositoryException e)
        {
          // Repository errors while building the encryption manager leave as unchecked exceptions,
          // so callers of newInnovatorRepositoryAccessor are not forced to catch them.
          throw new NdWrappedRuntimeException(e);
        }
      }

      saveJavaMethodArg = getJavaMethodArg();
      if (saveJavaMethodArg != null && saveJavaMethodArg.length > 0)
      {
        // The saved arguments move two places right; for example, saved [a, b] becomes
        // [configItem, workspaceConnection, a, b].
        javaMethodArg = new Object[saveJavaMethodArg.length + 2];
        System.arraycopy(saveJavaMethodArg, 0, javaMethodArg, 2, saveJavaMethodArg.length);
        javaMethodArg[1] = workspaceConnection;
      }
      else
      {
        javaMethodArg = new Object[2];
        javaMethodArg[1] = workspaceConnection;
      }

    }
    else if (connectionArgs != null && connectionArgs.length > 0)
    {
      Hashtable repositoryConnectionArgs = new Hashtable();
      String argumentName;
      // Arguments are read as name/value pairs at even and odd indexes; a trailing unpaired name
      // is dropped, so ["user", "bob", "folder"] gives {user=bob}. The saved constructor arguments
      // are not included in this case.
      for (int argumentIdx = 0; argumentIdx < connectionArgs.length - 1; argumentIdx++)
      {
        argumentName = connectionArgs[argumentIdx];
        repositoryConnectionArgs.put(argumentName, connectionArgs[++argumentIdx]);
      }
      javaMethodArg = new Object[2];
      javaMethodArg[1] = repositoryConnectionArgs;
    }
    else
    {
      saveJavaMethodArg = getJavaMethodArg();
      // Needs a non-null saved array; saved [a] becomes [configItem, a], and the default empty
      // array gives just [configItem].
      javaMethodArg = new Object[saveJavaMethodArg.length + 1];
      System.arraycopy(saveJavaMethodArg, 0, javaMethodArg, 1, saveJavaMethodArg.length);
    }

    // Slot 0 is filled only for service or deployment manager configs; for any other config item,
    // or null, it stays null.
    if (configItem instanceof NdServiceConfig)
    {
      javaMethodArg[0] = configItem;
    }
    else if (configItem instanceof NdDeploymentManagerConfig)
    {
      javaMethodArg[0] = configItem;
    }
    // Must come before newInstance, which reads the shared argument array.
    setJavaMethodArg(javaMethodArg);

    NdInnovatorRepositoryAccessor ro;
    try
    {
      ro = (NdInnovatorRepositoryAccessor) newInstance();

      NdClassLoadingContext classLoadingContext = getClassLoadingContext();
      // The context goes only to accessors that implement the consumer interface, as both the file
      // and JDBC accessors do.
      if (classLoadingContext != null && ro instanceof NdClassLoadingContextConsumer)
      {
        ((NdClassLoadingContextConsumer) ro).setClassLoadingContext(classLoadingContext);
      }

      // Factories are passed on only when set, so an accessor keeps its own null value and
      // connectToRepository skips that credential step.
      if (repositoryCredentialsProviderFactory != null)
      {
        ro.setRepositoryCredentialsProviderFactory(repositoryCredentialsProviderFactory);
      }
      if (workspaceCredentialsProviderFactory != null)
      {
        ro.setWorkspaceCredentialsProviderFactory(workspaceCredentialsProviderFactory);
      }
      ro.setRepositoryAccessMode(repositoryAccessMode);
      ro.setRepositoryConnectionMode(repositoryConnectionMode);
    }
    finally
    {
      // This runs even when creation fails. It resets the shared arguments to the value saved
      // above.
      setJavaMethodArg(saveJavaMethodArg);
    }
    return ro;
  }

  /**
   * All three overloads pass the item straight to createAccessor, so they behave the same whatever
   * the static type.
   */
  public NdInnovatorRepositoryAccessor newInnovatorRepositoryAccessor(NdConfigItem configItem)
  {
    return createAccessor(configItem);
  }

  public NdInnovatorRepositoryAccessor newInnovatorRepositoryAccessor(NdServiceConfig nsc)
  {
    return createAccessor(nsc);
  }

  public NdInnovatorRepositoryAccessor newInnovatorRepositoryAccessor(NdDeploymentManagerConfig ndmc)
  {
    return createAccessor(ndmc);
  }

  public String[] getConnectionArgs()
  {
    return connectionArgs;
  }

  public void setConnectionArgs(String[] connectionArgs)
  {
    // Stores the array itself, so later changes through setConnectionArgs(int, String) or by the
    // caller affect every following accessor.
    this.connectionArgs = connectionArgs;
  }

  public String getConnectionArgs(int index)
  {
    // Throws if no array has been set or the index is out of range, as Java array access does.
    return connectionArgs[index];
  }

  public void setConnectionArgs(int index, String value)
  {
    this.connectionArgs[index] = value;
  }

  public void setWorkspaceConnection(NdWorkspaceConnection workspaceConnection)
  {
    this.workspaceConnection = workspaceConnection;
  }

  public NdWorkspaceConnection getWorkspaceConnection()
  {
    return workspaceConnection;
  }

  public NdRepositoryCredentialsProviderFactory getRepositoryCredentialsProviderFactory()
  {
    return repositoryCredentialsProviderFactory;
  }

  public void setRepositoryCredentialsProviderFactory(NdRepositoryCredentialsProviderFactory inRepositoryCredentialsProviderFactory)
  {
    this.repositoryCredentialsProviderFactory = inRepositoryCredentialsProviderFactory;
  }

  public NdWorkspaceCredentialsProviderFactory getWorkspaceCredentialsProviderFactory()
  {
    return workspaceCredentialsProviderFactory;
  }

  public void setWorkspaceCredentialsProviderFactory(NdWorkspaceCredentialsProviderFactory inWorkspaceCredentialsProviderFactory)
  {
    this.workspaceCredentialsProviderFactory = inWorkspaceCredentialsProviderFactory;
  }

  public int getRepositoryAccessMode()
  {
    return repositoryAccessMode;
  }

  public void setRepositoryAccessMode(int inRepositoryAccessMode)
  {
    this.repositoryAccessMode = inRepositoryAccessMode;
  }

  public int getRepositoryConnectionMode()
  {
    return repositoryConnectionMode;
  }

  public void setRepositoryConnectionMode(int inRepositoryConnectionMode)
  {
    this.repositoryConnectionMode = inRepositoryConnectionMode;
  }

  public NdRepositoryEncryptionManagerConfig getRepositoryEncryptionManagerConfig()
  {
    return repositoryEncryptionManagerConfig;
  }

  public void setRepositoryEncryptionManagerConfig(NdRepositoryEncryptionManagerConfig inRepositoryEncryptionManagerConfig)
  {
    this.repositoryEncryptionManagerConfig = inRepositoryEncryptionManagerConfig;
  }
}
