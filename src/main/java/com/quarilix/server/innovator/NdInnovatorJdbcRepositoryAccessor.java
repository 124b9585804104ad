/*
 * Builds a JDBC workspace connection from the settings given to the constructor and hands it to
 * the inherited connectToRepository for credential completion, local-repository and mode handling,
 * and the actual connect. The constructor stores its values without checks. The class loading
 * context is read on each connect, so it must be set first or the connection receives null.
 */
package com.quarilix.server.innovator;

import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdClassLoadingContextConsumer;

import java.util.Hashtable;

public class NdInnovatorJdbcRepositoryAccessor
        extends NdAbstractInnovatorRepositoryAccessor
        implements NdClassLoadingContextConsumer
{
  private String accessorName;
  private String repositoryClassName;
  private String jdbcDriver;
  private String jdbcUrl;
  private String username;
  private String password;
  private String jdbcAccessor;
  private String jdbcTable;
  private NdClassLoadingContext classLoadingContext;

  public NdInnovatorJdbcRepositoryAccessor(NdConfigItem configItem,
                                           String className,
                                           String inJdbcDriver,
                                           String inJdbcUrl,
                                           String inUsername,
                                           String inPassword,
                                           String inJdbcAccessor,
                                           String inJdbcTable,
                                           String inAccessorName)
  {
    this.accessorName = inAccessorName;
    this.repositoryClassName = className;
    this.jdbcDriver = inJdbcDriver;
    this.jdbcUrl = inJdbcUrl;
    this.username = inUsername;
    this.password = inPassword;
    this.jdbcAccessor = inJdbcAccessor;
    this.jdbcTable = inJdbcTable;
  }

  /**
   * {@inheritDoc}
   */
  public String getInnovatorRepositoryAccessorName()
  {
    // Also sent as the repository name option when connecting.
    return this.accessorName;
  }

  /**
   * {@inheritDoc}
   */
  public NdRomConnectionContext getRepositoryConnectionContext()
          throws NdRomException
  {
    // A new option table and connection are built on every call; only username and password are
    // optional.
    Hashtable connectionOptions = new Hashtable();
    // These puts go into a Hashtable, which throws NullPointerException on a null value, so
    // driver, URL, accessor, table, class name and accessor name must all be non-null before
    // connecting.
    connectionOptions.put("com_quarilix_repository_jdbc_driver", jdbcDriver);
    connectionOptions.put("com_quarilix_repository_jdbc_url", jdbcUrl);
    // A null or empty username or password is left out of the options, so no credential entry is
    // sent.
    if( username != null && username.length() > 0 )
    {
      connectionOptions.put("com_quarilix_repository_username", username);
    }
    if( password != null && password.length() > 0 )
    {
      connectionOptions.put("com_quarilix_repository_password", password);
    }
    connectionOptions.put("com_quarilix_repository_jdbc_accessor", jdbcAccessor);
    connectionOptions.put("com_quarilix_repository_jdbc_table", jdbcTable);
    connectionOptions.put("com.quarilix.repository.base.repositoryclass", this.repositoryClassName);
    // Unlike the file accessor, the accessor name is passed on as the repository name.
    connectionOptions.put("com_quarilix_repository_repositoryname", this.accessorName);

    NdJdbcRepositoryConnection jdbcWorkspaceConnection = new NdJdbcRepositoryConnection(connectionOptions);
    jdbcWorkspaceConnection.setClassLoadingContext(this.classLoadingContext);

    return connectToRepository(jdbcWorkspaceConnection);
  }

  /**
   * {@inheritDoc}
   */
  public void setClassLoadingContext(NdClassLoadingContext inClassLoadingContext)
  {
    this.classLoadingContext = inClassLoadingContext;
  }
}
