/* Stand-in for the rules repository (not rebuilt here): the version manager part of a repository configuration. */
package com.quarilix.repository.config;

public class NdRepositoryVersionManagerConfig
{
    private final boolean privateWorkspaceSupported;

    public NdRepositoryVersionManagerConfig(boolean privateWorkspaceSupported)
    {
        this.privateWorkspaceSupported = privateWorkspaceSupported;
    }

    public boolean isPrivateWorkspaceSupported()
    {
        return privateWorkspaceSupported;
    }
}
