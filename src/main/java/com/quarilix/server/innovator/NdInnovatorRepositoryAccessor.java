/*
 * Declares what a repository accessor must offer: a name, a repository connection context that may
 * fail with NdRomException, two credentials-provider factories and integer access and connection
 * modes to be set on it.
 */
package com.quarilix.server.innovator;

import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;

public interface NdInnovatorRepositoryAccessor {
    String getInnovatorRepositoryAccessorName();

    NdRomConnectionContext getRepositoryConnectionContext() throws NdRomException;

    void setRepositoryCredentialsProviderFactory(NdRepositoryCredentialsProviderFactory factory);

    void setWorkspaceCredentialsProviderFactory(NdWorkspaceCredentialsProviderFactory factory);

    void setRepositoryAccessMode(int accessMode);

    void setRepositoryConnectionMode(int connectionMode);
}
