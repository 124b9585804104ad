package com.quarilix.proxy;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NameAlreadyBoundException;
import javax.naming.NamingException;

/**
 * A naming context in which remote objects are bound and looked up by name, on JNDI. The
 * environment holds the JNDI settings ({@link Context#PROVIDER_URL},
 * {@link Context#INITIAL_CONTEXT_FACTORY}, ...); see {@link NdGenericNamingContextFactory}.
 */
public class NdNamingContext
{
    public NdNamingContext(Hashtable environment) throws NdNamingException
    {
        try {
            context = new InitialContext(environment);
        }
        catch (NamingException e) {
            throw wrap(e);
        }
    }

    protected Context getContext()
    {
        return context;
    }

    /**
     * @throws NdNameAlreadyBoundException if the name is already bound
     */
    public void bind(String name, Object object) throws NdNamingException
    {
        try {
            context.bind(name, object);
        }
        catch (NameAlreadyBoundException e) {
            throw new NdNameAlreadyBoundException(name, e);
        }
        catch (NamingException e) {
            throw wrap(e);
        }
    }

    public void unbind(String name) throws NdNamingException
    {
        try {
            context.unbind(name);
        }
        catch (NamingException e) {
            throw wrap(e);
        }
    }

    public Object lookup(String name) throws NdNamingException
    {
        try {
            return context.lookup(name);
        }
        catch (NamingException e) {
            throw wrap(e);
        }
    }

    public void close() throws NdNamingException
    {
        try {
            context.close();
        }
        catch (NamingException e) {
            throw wrap(e);
        }
    }

    protected static NdNamingException wrap(NamingException e)
    {
        return new NdNamingException(e.toString(), e);
    }

    private final Context context;
}
