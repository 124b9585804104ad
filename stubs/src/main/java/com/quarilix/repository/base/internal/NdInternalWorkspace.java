/* Stand-in for the rules repository (not rebuilt here): the workspace over a repository folder; the stand-in stores straight into the repository. */
package com.quarilix.repository.base.internal;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigException;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.util.crypto.NdEncryptionManager;
import java.io.File;
import java.util.Properties;

public class NdInternalWorkspace
{
    public static final String CONFIG_FILE = "com_quarilix_repository_config.cfg";

    private final File folder;
    private final NdRepositoryConfig config;

    public NdInternalWorkspace(File folder)
    {
        this.folder = folder;
        NdRepositoryConfig c;
        try
        {
            c = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(new File(folder, CONFIG_FILE).getPath());
        }
        catch (NdRepositoryConfigException e)
        {
            c = new NdRepositoryConfig(new Properties());
        }
        config = c;
    }

    /** The configuration file of the repository folder, or an empty one when it has none. */
    public NdRepositoryConfig getRepositoryConfig()
    {
        return config;
    }

    public boolean isVersioned()
    {
        return config.getRepositoryVersionManagerConfig() != null;
    }

    /** Null: the stand-in's repository configuration has no encryption. */
    public NdEncryptionManager getEncryptionManager()
    {
        return null;
    }

    public NdInternalWorkspace getWorkspaceConnectionManager()
    {
        return this;
    }

    /** The workspace keeps no separate storage, so storage goes through the given connection. */
    public NdWorkspaceConnection getStorageWorkspaceConnection(NdWorkspaceConnection connection)
    {
        return connection;
    }

    /** The workspace manages its projects itself; it needs its folder for that. */
    public NdInternalWorkspace getLightweightProjectManager() throws NdRepositoryException
    {
        if (!folder.isDirectory())
            throw new NdRepositoryException(folder.getPath());
        return this;
    }

    public NdWorkspaceMetadataManager getMetadataManager()
    {
        return new NdWorkspaceMetadataManager(folder);
    }

    /** Null unless the repository keeps versions; then the repository folder is the versioned store. */
    public NdWorkspaceMetadataManager getVersioningMetadataManager()
    {
        return isVersioned() ? new NdWorkspaceMetadataManager(folder) : null;
    }
}
