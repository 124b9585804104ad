/* Stand-in for the rules repository (not rebuilt here): completes a connection's credentials from a provider. */
package com.quarilix.repository.base;

import java.net.PasswordAuthentication;

public class NdCredentialsProviderUtil
{
    /** Asks the provider only when the connection has no user name yet. */
    public static void performCredentialsCompletion(NdWorkspaceConnection connection, NdCredentialsProvider provider) throws NdRepositoryException
    {
        if (provider == null || connection.getCredentials() != null)
            return;
        PasswordAuthentication auth = provider.getCredentials(connection.getRepositoryName());
        if (auth != null)
        {
            connection.getConnectionArgs().put(NdRepositoryConnection.ARG_USERNAME, auth.getUserName());
            connection.getConnectionArgs().put(NdRepositoryConnection.ARG_PASSWORD, new String(auth.getPassword()));
        }
    }
}
