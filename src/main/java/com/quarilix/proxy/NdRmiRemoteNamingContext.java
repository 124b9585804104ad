package com.quarilix.proxy;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingException;

/**
 * A naming context on the RMI registry named by the provider URL (rmi://host[:port]). Without an
 * initial context factory in the environment the JDK's RMI registry provider is used. Creating the
 * context fails when the registry cannot be reached.
 */
public class NdRmiRemoteNamingContext extends NdNamingContext
{
    public NdRmiRemoteNamingContext(Hashtable environment) throws NdNamingException
    {
        super(withRegistryFactory(environment));
        try {
            getContext().list("").close();
        }
        catch (NamingException e) {
            throw wrap(e);
        }
    }

    private static Hashtable withRegistryFactory(Hashtable environment)
    {
        Hashtable result = new Hashtable(environment);
        if (!result.containsKey(Context.INITIAL_CONTEXT_FACTORY))
            result.put(Context.INITIAL_CONTEXT_FACTORY, "com.sun.jndi.rmi.registry.RegistryContextFactory");
        return result;
    }
}
