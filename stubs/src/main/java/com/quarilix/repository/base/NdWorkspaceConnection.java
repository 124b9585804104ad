/* Stand-in for the rules repository (not rebuilt here): a connection through a workspace, optionally with a local repository copy. */
package com.quarilix.repository.base;

import java.net.PasswordAuthentication;
import java.util.Hashtable;

public class NdWorkspaceConnection extends NdRepositoryConnection
{
    public static final String ARG_LOCAL_REPOSITORY = "com_quarilix_repository_localrepository";

    public NdWorkspaceConnection(Hashtable connectionArgs)
    {
        super(connectionArgs);
    }

    public void enableLocalRepository(boolean enabled)
    {
        getConnectionArgs().put(ARG_LOCAL_REPOSITORY, Boolean.valueOf(enabled));
    }

    /** The user name and password of the arguments, or null when no user name is set. */
    public Object getCredentials()
    {
        String user = (String) getConnectionArgs().get(ARG_USERNAME);
        String password = (String) getConnectionArgs().get(ARG_PASSWORD);
        return user == null ? null : new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
    }
}
