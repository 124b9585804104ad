/*
 * Exports local objects over RMI. The constructor checks the protocol and port once.
 * newAnonymousRemoteObject derives the implementation class from the interface name and builds it
 * through a matching constructor, while a thread-local gives NdRmiRemoteObjectBase the export
 * port.
 */
package com.quarilix.proxy.rpc.rmi;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.rmi.NoSuchObjectException;
import java.rmi.Remote;
import java.rmi.server.UnicastRemoteObject;

import com.quarilix.proxy.rpc.NdNativeRemoteObjectFactory;
import com.quarilix.proxy.rpc.NdRemoteException;

/**
 * Makes remote objects with RMI. The remote object for interface p.NdXxx is the class
 * p.rmi.NdRmiXxxImpl, an {@link NdRmiRemoteObjectBase}, built with the given arguments and exported
 * on the remoting port (any free port when the port is absent or not positive). Only the rmi
 * protocol is served.
 */
public class NdRmiRemoteObjectFactory extends NdNativeRemoteObjectFactory
{
    public NdRmiRemoteObjectFactory(String protocol, String port) throws NdRemoteException
    {
        if (protocol != null && !protocol.equalsIgnoreCase("rmi"))
            throw new NdRemoteException("Unsupported remoting protocol: " + protocol);
        try {
            // Null gives 0, meaning any free port. The text is trimmed and negatives are clamped:
            // " 1099 " gives 1099 and "-5" gives 0. Non-numeric or out-of-int-range text is
            // rejected.
            this.port = port == null ? 0 : Math.max(Integer.parseInt(port.trim()), 0);
        }
        catch (NumberFormatException e) {
            throw new NdRemoteException("Invalid remoting port: " + port, e);
        }
    }

    public Object newAnonymousRemoteObject(Class remoteInterface, Object[] args) throws NdRemoteException
    {
        String name = remoteInterface.getName();
        int dot = name.lastIndexOf('.');
        // For com.quarilix.proxy.rpc.NdFoo, dot + 3 skips ".Nd", giving
        // com.quarilix.proxy.rpc.rmi.NdRmiFooImpl.
        String implName = name.substring(0, dot) + ".rmi.NdRmi" + name.substring(dot + 3) + "Impl";
        // NdRmiRemoteObjectBase reads this port in its super call, so it must be set before
        // construction. The finally removes it, so later objects built on this thread export on
        // port 0.
        NdRmiRemoteObjectBase.exportPort.set(Integer.valueOf(port));
        try {
            return findConstructor(Class.forName(implName, true, remoteInterface.getClassLoader()), args).newInstance(args);
        }
        catch (InvocationTargetException e) {
            throw new NdRemoteException(implName, e.getCause());
        }
        catch (ReflectiveOperationException e) {
            throw new NdRemoteException(implName, e);
        }
        finally {
            NdRmiRemoteObjectBase.exportPort.remove();
        }
    }

    /**
     * Returns the first public constructor whose parameter count equals the argument count and
     * whose types accept each non-null argument; a null argument fits any parameter type.
     */
    private static Constructor findConstructor(Class type, Object[] args) throws NoSuchMethodException
    {
        Constructor[] constructors = type.getConstructors();
        next:
        for (int i = 0; i < constructors.length; i++) {
            Class[] parameters = constructors[i].getParameterTypes();
            if (parameters.length != args.length)
                continue;
            for (int j = 0; j < args.length; j++)
                if (args[j] != null && !parameters[j].isInstance(args[j]))
                    continue next;
            return constructors[i];
        }
        throw new NoSuchMethodException(type.getName() + " has no public constructor for the arguments");
    }

    public void unexportRemoteObject(Object remoteObject) throws NdRemoteException
    {
        try {
            UnicastRemoteObject.unexportObject((Remote) remoteObject, true);
        }
        catch (NoSuchObjectException e) {
            throw new NdRemoteException("Not exported", e);
        }
    }

    private final int port;
}
