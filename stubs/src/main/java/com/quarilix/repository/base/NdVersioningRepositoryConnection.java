/* Stand-in for the rules repository (not rebuilt here): a connection to a repository that keeps versions; the stand-in's repositories keep none. */
package com.quarilix.repository.base;

public class NdVersioningRepositoryConnection extends NdWorkspaceConnection
{
    public NdVersioningRepositoryConnection(java.util.Hashtable connectionArgs)
    {
        super(connectionArgs);
    }
}
