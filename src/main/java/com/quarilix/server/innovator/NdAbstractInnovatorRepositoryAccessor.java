package com.quarilix.server.innovator;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdCredentialsProviderUtil;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomFactory;

/**
 * Holds the credential, local-repository and mode settings shared by the file and JDBC accessors.
 * It applies them in connectToRepository.
 */
public abstract class NdAbstractInnovatorRepositoryAccessor implements NdInnovatorRepositoryAccessor
{
  /** Set to true (the default) if the device server will use a local repository. */
  private boolean localRepositoryEnabled = true;

  private NdRepositoryCredentialsProviderFactory repositoryCredentialsProviderFactory;
  private NdWorkspaceCredentialsProviderFactory workspaceCredentialsProviderFactory;

  /**
   * Both modes default to 0 until set. The factory always sets them on new accessors.
   */
  private int repositoryAccessMode;
  private int repositoryConnectionMode;

  /**
   * Workspace credentials are completed first, so the connection manager is created from a
   * completed workspace connection. If no workspace credentials factory is set, this step is
   * skipped.
   */
  protected NdRomConnectionContext connectToRepository(NdWorkspaceConnection inWorkspaceConnection)
          throws NdRomException
  {
    if (workspaceCredentialsProviderFactory != null)
    {
      NdCredentialsProvider credentialsProvider = workspaceCredentialsProviderFactory.newWorkspaceCredentialsProvider();

      try
      {
        NdCredentialsProviderUtil.performCredentialsCompletion(inWorkspaceConnection, credentialsProvider);
      }
      catch (NdRepositoryException exc)
      {
        // Wrapped so that callers only have to handle NdRomException.
        throw new NdRomException(exc);
      }
    }

    // This must be applied before the connection manager is created from the workspace connection.
    inWorkspaceConnection.enableLocalRepository(localRepositoryEnabled);

    NdRomConnectionManager connectionManager = NdRomFactory.newRepositoryConnectionManager(inWorkspaceConnection);

    if (repositoryCredentialsProviderFactory != null)
    {
      connectionManager.setCredentialsProvider(repositoryCredentialsProviderFactory.newRepositoryCredentialsProvider());
    }

    // Only mode 1 passes true to connect. Every other value, including the default 0, passes
    // false.
    if (repositoryConnectionMode == 1)
    {
      connectionManager.connect(repositoryAccessMode, true);
    }
    else
    {
      connectionManager.connect(repositoryAccessMode, false);
    }

    return connectionManager.getConnectionContext();
  }

  /**
   * Sets whether to disable the local repository, or enable it (the default). If the local repository is enabled, the
   * device server uses it for local caching and cached templates could be stored there only. But if this flag is set to
   * false, then the local repository will not be used.
   */
  public void enableLocalRepository(boolean isLocalRepositoryEnabled)
  {
    this.localRepositoryEnabled = isLocalRepositoryEnabled;
  }

  public void setRepositoryCredentialsProviderFactory(NdRepositoryCredentialsProviderFactory inRepositoryCredentialsProviderFactory)
  {
    this.repositoryCredentialsProviderFactory = inRepositoryCredentialsProviderFactory;
  }

  public void setWorkspaceCredentialsProviderFactory(NdWorkspaceCredentialsProviderFactory inWorkspaceCredentialsProviderFactory)
  {
    this.workspaceCredentialsProviderFactory = inWorkspaceCredentialsProviderFactory;
  }

  public void setRepositoryAccessMode(int inRepositoryAccessMode)
  {
    this.repositoryAccessMode = inRepositoryAccessMode;
  }

  public void setRepositoryConnectionMode(int inRepositoryConnectionMode)
  {
    this.repositoryConnectionMode = inRepositoryConnectionMode;
  }
}
