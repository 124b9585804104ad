/* Stand-in for the rules repository (not rebuilt here): a repository's configuration, read from its properties file. */
package com.quarilix.repository.config;

import java.util.Properties;

public class NdRepositoryConfig
{
    /** Names the version manager; a repository without it keeps no versions. */
    public static final String KEY_VERSION_MANAGER = "com_quarilix_repository_versionmanager";
    public static final String KEY_PRIVATE_WORKSPACES = "com_quarilix_repository_privateworkspaces";

    private final Properties properties;

    public NdRepositoryConfig(Properties properties)
    {
        this.properties = properties;
    }

    public NdRepositoryVersionManagerConfig getRepositoryVersionManagerConfig()
    {
        return properties.getProperty(KEY_VERSION_MANAGER) == null ? null
            : new NdRepositoryVersionManagerConfig(Boolean.parseBoolean(properties.getProperty(KEY_PRIVATE_WORKSPACES)));
    }

    /** The stand-in's configuration format has no encryption settings. */
    public NdRepositoryEncryptionManagerConfig getRepositoryEncryptionManagerConfig()
    {
        return null;
    }
}
