/* Stand-in for the rules repository (not rebuilt here): a repository in a database; the stand-in cannot open one (connecting fails). */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdWorkspaceConnection;

public class NdJdbcRepositoryConnection extends NdWorkspaceConnection
{
    public NdJdbcRepositoryConnection(java.util.Hashtable connectionArgs)
    {
        super(connectionArgs);
    }
}
