package com.quarilix.proxy.rpc;

import com.quarilix.proxy.NdNamingContext;
import com.quarilix.proxy.NdNamingException;

/**
 * Makes local objects remotely available through one remoting technology. The returned remote
 * object implements the given remote interface and forwards to the object built from the
 * arguments.
 */
public abstract class NdNativeRemoteObjectFactory
{
    /**
     * Creates and exports a remote object that is reached by passing it around.
     *
     * @param remoteInterface an interface extending {@link NdNativeRemoteObject}
     * @param args            the arguments of the remote object's constructor
     */
    public abstract Object newAnonymousRemoteObject(Class remoteInterface, Object[] args) throws NdRemoteException;

    /**
     * Stops the remote object from receiving calls.
     */
    public abstract void unexportRemoteObject(Object remoteObject) throws NdRemoteException;

    /**
     * Creates and exports a remote object and binds it under name. If the bind fails, the object is
     * unexported again.
     */
    public Object newWellKnownRemoteObject(Class remoteInterface, Object[] args, NdNamingContext namingContext, String name)
        throws NdRemoteException, NdNamingException
    {
        Object remoteObject = newAnonymousRemoteObject(remoteInterface, args);
        try {
            namingContext.bind(name, remoteObject);
        }
        catch (NdNamingException e) {
            unexportRemoteObject(remoteObject);
            throw e;
        }
        return remoteObject;
    }
}
