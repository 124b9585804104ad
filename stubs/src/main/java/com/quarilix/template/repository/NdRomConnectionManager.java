/* Stand-in for the rules repository (not rebuilt here): manages the connection to a repository folder (file repositories only). */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdCredentialsProviderUtil;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import java.io.File;

public class NdRomConnectionManager
{
    public static final String ARG_REPOSITORY_CLASS = "com.quarilix.repository.base.repositoryclass";
    public static final String FILE_REPOSITORY_CLASS = "com.quarilix.repository.file.NdFileRepository";

    private final NdWorkspaceConnection connection;
    private NdCredentialsProvider credentialsProvider;
    private NdRomConnectionContext context;
    private NdInternalWorkspace workspace;

    public NdRomConnectionManager(NdWorkspaceConnection connection)
    {
        this.connection = connection;
    }

    public void setCredentialsProvider(NdCredentialsProvider credentialsProvider)
    {
        this.credentialsProvider = credentialsProvider;
    }

    public void connect() throws NdRomException
    {
        connect(0, true);
    }

    /** Read and write access alike: the stand-in only reads project files. The context stays usable after disconnect. */
    public void connect(int accessMode, boolean online) throws NdRomException
    {
        Object repositoryClass = connection.getConnectionArgs().get(ARG_REPOSITORY_CLASS);
        if (!(connection instanceof NdFileRepositoryConnection) || (repositoryClass != null && !FILE_REPOSITORY_CLASS.equals(repositoryClass)))
            throw new NdRomConnectionException("only folder repositories are available in the stand-in: "
                + (repositoryClass != null ? repositoryClass : connection.getClass().getName()));
        try
        {
            NdCredentialsProviderUtil.performCredentialsCompletion(connection, credentialsProvider);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomConnectionException(e.getMessage(), e);
        }
        String folder = ((NdFileRepositoryConnection) connection).getRepositoryFolder();
        if (folder == null)
            throw new NdRomConnectionException(NdFileRepositoryConnection.ARG_REPOSITORY_FOLDER);
        if (context == null)
        {
            workspace = new NdInternalWorkspace(new File(folder));
            context = new NdRomConnectionContext(this, connection, new File(folder));
        }
    }

    /** A folder repository holds no open connection, so there is nothing to close. */
    public void disconnect() throws NdRomException
    {
    }

    /** Releases the context; a later connect makes a new one. */
    public void shutdown()
    {
        context = null;
        workspace = null;
    }

    /** Null until the first connect. */
    public NdRomConnectionContext getConnectionContext()
    {
        return context;
    }

    public NdInternalWorkspace getWorkspace()
    {
        return workspace;
    }
}
