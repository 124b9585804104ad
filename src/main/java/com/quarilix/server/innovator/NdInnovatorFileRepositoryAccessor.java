/*
 * Turns stored file-repository settings into a file workspace connection and hands it to the
 * inherited connectToRepository, which completes credentials, applies the local-repository flag
 * and the access and connection modes, and connects. The constructor takes the base file path from
 * the config item. The shorter constructors chain to the full one, filling in empty strings for
 * missing values and the default repository class. The class loading context is read on each
 * connect, so setClassLoadingContext must be called before getRepositoryConnectionContext or the
 * connection gets null.
 */
package com.quarilix.server.innovator;

import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdDeploymentManagerConfig;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;

import java.util.Hashtable;

public class NdInnovatorFileRepositoryAccessor
        extends NdAbstractInnovatorRepositoryAccessor
        implements NdClassLoadingContextConsumer
{
  private static final String CLASSNAME_DEFAULT_REPOSITORY = "com.quarilix.repository.file.NdFileRepository";

  // Resolved against the base file path of the config item when connecting.
  private String repositoryFolder;
  private String username;
  private String password;
  private String baseFilePath;
  private String accessorName;
  private NdClassLoadingContext classLoadingContext;
  private String repositoryClassName;

  public NdInnovatorFileRepositoryAccessor(NdConfigItem configItem, String inAccessorName, String className, String inRepositoryFolder, String inUsername, String inPassword)
  {
    this.repositoryClassName = className;
    this.repositoryFolder = inRepositoryFolder;
    this.username = inUsername;
    this.password = inPassword;
    this.accessorName = inAccessorName;

    // Only deployment manager and service configs supply a base path; for any other config item,
    // or null, baseFilePath stays null and is passed to createAbsoluteFileName as is.
    if (configItem instanceof NdDeploymentManagerConfig)
    {
      baseFilePath = ((NdDeploymentManagerConfig) configItem).getBaseFilePath();
    }
    else if (configItem instanceof NdServiceConfig)
    {
      baseFilePath = ((NdServiceConfig) configItem).getBaseFilePath();
    }
  }
  
  public NdInnovatorFileRepositoryAccessor(NdConfigItem configItem, String inAccessorName, String className, String inRepositoryFolder, String inUsername)
  {
    this(configItem, inAccessorName, className, inRepositoryFolder, inUsername, "");
  }

  public NdInnovatorFileRepositoryAccessor(NdConfigItem configItem, String inAccessorName, String className, String inRepositoryFolder)
  {
    this(configItem, inAccessorName, className, inRepositoryFolder, "", "");
  }

  /**
   * The argument order differs from the full constructor: the folder comes before the class name
   * here, while the full constructor takes the class name first.
   */
  public NdInnovatorFileRepositoryAccessor(NdConfigItem configItem, String inRepositoryFolder, String className)
  {
    this(configItem, "", className, inRepositoryFolder, "", "");
  }

  public NdInnovatorFileRepositoryAccessor(NdConfigItem configItem, String inRepositoryFolder)
  {
    // Uses the default file repository class, with an empty accessor name, username and password.
    this(configItem, inRepositoryFolder, CLASSNAME_DEFAULT_REPOSITORY);
  }

  /**
   * {@inheritDoc}.
   */
  public String getInnovatorRepositoryAccessorName()
  {
    return accessorName;
  }

  /**
   * {@inheritDoc}
   */
  public NdRomConnectionContext getRepositoryConnectionContext()
          throws NdRomException
  {
    // Each call builds a new connection from the current fields; nothing is cached, so a context
    // set later applies from the next call.
    String absoluteRepositoryFolder = NdServiceConfig.createAbsoluteFileName(repositoryFolder, baseFilePath);
    Hashtable connectionOptions = new Hashtable();
    // A null or empty username or password adds no option, so the empty defaults from the shorter
    // constructors yield a connection without credentials.
    if( username != null && username.length() > 0 )
    {
      connectionOptions.put("com_quarilix_repository_username", username);
    }
    if( password != null && password.length() > 0 )
    {
      connectionOptions.put("com_quarilix_repository_password", password);
    }
    // Hashtable rejects null values, so a null repository class name throws NullPointerException
    // here; the resolved folder goes into the same table.
    connectionOptions.put("com_quarilix_repository_repositoryfolder", absoluteRepositoryFolder);
    connectionOptions.put("com.quarilix.repository.base.repositoryclass", repositoryClassName);

    NdFileRepositoryConnection fileWorkspaceConnection = new NdFileRepositoryConnection(connectionOptions);
    fileWorkspaceConnection.setClassLoadingContext(classLoadingContext);

    return connectToRepository(fileWorkspaceConnection);
  }

  /**
   * {@inheritDoc}
   */
  public void setClassLoadingContext(NdClassLoadingContext inClassLoadingContext)
  {
    this.classLoadingContext = inClassLoadingContext;
  }
}
