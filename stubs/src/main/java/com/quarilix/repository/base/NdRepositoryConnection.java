/* Stand-in for the rules repository (not rebuilt here): a connection description, its settings kept as connection arguments. */
package com.quarilix.repository.base;

import com.quarilix.util.NdClassLoadingContext;
import java.util.Hashtable;

public class NdRepositoryConnection implements java.io.Serializable
{
    public static final String ARG_NAME = "com_quarilix_repository_repositoryname";
    public static final String ARG_CONNECTION_CLASS = "com_quarilix_repository_connectionclass";
    public static final String ARG_USERNAME = "com_quarilix_repository_username";
    public static final String ARG_PASSWORD = "com_quarilix_repository_password";

    private final Hashtable connectionArgs;
    private transient NdClassLoadingContext classLoadingContext;

    public NdRepositoryConnection(Hashtable connectionArgs)
    {
        this.connectionArgs = connectionArgs;
        connectionArgs.put(ARG_CONNECTION_CLASS, getClass().getName());
    }

    /** The live arguments: changes to the table change the connection. */
    public Hashtable getConnectionArgs()
    {
        return connectionArgs;
    }

    public String getRepositoryName()
    {
        return (String) connectionArgs.get(ARG_NAME);
    }

    public NdClassLoadingContext getClassLoadingContext()
    {
        return classLoadingContext;
    }

    public void setClassLoadingContext(NdClassLoadingContext classLoadingContext)
    {
        this.classLoadingContext = classLoadingContext;
    }

    /** Server configurations keep a connection's settings, not its class loading context. */
    public boolean useInConfig(String propertyName)
    {
        return !"classLoadingContext".equals(propertyName);
    }
}
