/* Stand-in for the rules repository (not rebuilt here): creates a connection of the class named in the arguments (a file repository by default). */
package com.quarilix.repository.base;

import java.util.Hashtable;

public class NdRepositoryFactory
{
    public static NdRepositoryConnection newRepositoryConnection(Hashtable args) throws NdRepositoryFactoryException
    {
        String className = (String) args.get(NdRepositoryConnection.ARG_CONNECTION_CLASS);
        if (className == null)
            className = "com.quarilix.repository.file.NdFileRepositoryConnection";
        try
        {
            return (NdRepositoryConnection) Class.forName(className).getConstructor(Hashtable.class).newInstance(args);
        }
        catch (ReflectiveOperationException | ClassCastException e)
        {
            throw new NdRepositoryFactoryException(className, e);
        }
    }
}
