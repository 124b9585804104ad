/* Stand-in for the rules repository (not rebuilt here): what a connection gives: the repository root, the project factory and the schema. */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import java.io.File;

public class NdRomConnectionContext
{
    private final NdRomConnectionManager connectionManager;
    private final NdRepositoryConnection repositoryConnection;
    private final File folder;
    private final NdRomSchemaManager schemaManager = new NdRomSchemaManager();

    NdRomConnectionContext(NdRomConnectionManager connectionManager, NdRepositoryConnection repositoryConnection, File folder)
    {
        this.connectionManager = connectionManager;
        this.repositoryConnection = repositoryConnection;
        this.folder = folder;
    }

    /** The repository folder, or null when it does not exist. */
    public NdRomDirectory getRoot()
    {
        return folder.isDirectory() ? new NdRomDirectory(new NdLocation(new String[0]), folder.getName(), folder) : null;
    }

    public NdRomFactory getProjectFactory()
    {
        return new NdRomFactory(this);
    }

    public NdRomSchemaManager getSchemaManager()
    {
        return schemaManager;
    }

    public NdRomConnectionManager getConnectionManager()
    {
        return connectionManager;
    }

    public NdRepositoryConnection getRepositoryConnection()
    {
        return repositoryConnection;
    }
}
