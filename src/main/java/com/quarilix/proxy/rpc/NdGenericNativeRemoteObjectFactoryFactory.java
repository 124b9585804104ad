/*
 * Builds a native remote object factory by reflection: Class.forName looks the class up by name,
 * and its public (String, String) constructor receives the protocol and port set beforehand, null
 * for either one never set.
 */
package com.quarilix.proxy.rpc;

import java.lang.reflect.InvocationTargetException;

/**
 * Creates native remote object factories of a named class, through its constructor taking the
 * remoting protocol and port (both strings, either may be null).
 */
public class NdGenericNativeRemoteObjectFactoryFactory
{
    public NdGenericNativeRemoteObjectFactoryFactory(String factoryClassName)
    {
        this.factoryClassName = factoryClassName;
    }

    public void setRemotingProtocol(String protocol)
    {
        this.protocol = protocol;
    }

    public void setRemotingPort(String port)
    {
        this.port = port;
    }

    public NdNativeRemoteObjectFactory newNativeRemoteObjectFactory() throws NdRemoteException
    {
        try {
            return (NdNativeRemoteObjectFactory) Class.forName(factoryClassName)
                .getConstructor(String.class, String.class).newInstance(protocol, port);
        }
        catch (InvocationTargetException e) {
            // An NdRemoteException thrown by the constructor, such as NdRmiRemoteObjectFactory
            // rejecting the protocol, reaches the caller unchanged; any other cause is wrapped,
            // with the class name as the message.
            if (e.getCause() instanceof NdRemoteException)
                throw (NdRemoteException) e.getCause();
            throw new NdRemoteException(factoryClassName, e.getCause());
        }
        catch (ReflectiveOperationException | ClassCastException e) {
            throw new NdRemoteException(factoryClassName, e);
        }
    }

    private final String factoryClassName;
    private String protocol;
    private String port;
}
