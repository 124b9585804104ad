/* Stand-in for the rules repository (not rebuilt here): makes connection managers and connections, and (bound to a connection context) projects. */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.util.NdClassLoadingContext;
import java.util.Hashtable;

public class NdRomFactory
{
    private final NdRomConnectionContext context;

    NdRomFactory(NdRomConnectionContext context)
    {
        this.context = context;
    }

    /** Every project of the stand-in is a rules project. */
    public NdPromProject createProject(NdRomProject romProject) throws NdRomException
    {
        return new NdPromRulesProject(context, romProject);
    }

    public static NdRomConnectionManager newRepositoryConnectionManager(NdWorkspaceConnection connection)
    {
        return new NdRomConnectionManager(connection);
    }

    public static NdRomConnectionManager newRepositoryConnectionManager(Hashtable connectionArgs) throws NdRomException, NdRepositoryException
    {
        NdRepositoryConnection c = NdRepositoryFactory.newRepositoryConnection(connectionArgs);
        if (!(c instanceof NdWorkspaceConnection))
            throw new NdRomConnectionException(c.getClass().getName());
        return new NdRomConnectionManager((NdWorkspaceConnection) c);
    }

    /** A new connection of the same kind, on a copy of the arguments. */
    public static NdRepositoryConnection newRepositoryConnection(Hashtable connectionArgs, NdClassLoadingContext classLoadingContext) throws NdRomConnectionException
    {
        try
        {
            NdRepositoryConnection c = NdRepositoryFactory.newRepositoryConnection((Hashtable) connectionArgs.clone());
            c.setClassLoadingContext(classLoadingContext);
            return c;
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomConnectionException(e.getMessage(), e);
        }
    }
}
