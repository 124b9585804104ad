/* Stand-in for the rules repository (not rebuilt here): a repository held in memory for a project that came from a project file rather than a repository. */
package com.quarilix.repository.memory;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;

public class NdMemoryRepositoryConnection extends NdWorkspaceConnection
{
    public NdMemoryRepositoryConnection(java.util.Hashtable connectionArgs)
    {
        super(connectionArgs);
    }

    public static boolean isInMemoryAdvisorProjectRepository(NdRepositoryConnection connection)
    {
        return connection instanceof NdMemoryRepositoryConnection;
    }
}
