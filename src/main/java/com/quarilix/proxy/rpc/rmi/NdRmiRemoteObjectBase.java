package com.quarilix.proxy.rpc.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

import com.quarilix.proxy.rpc.NdNativeRemoteObject;

/**
 * Base of the RMI remote objects that forward calls to a local object. Constructing one exports
 * it, on the port chosen by the {@link NdRmiRemoteObjectFactory} creating it (else any free port).
 */
public class NdRmiRemoteObjectBase extends UnicastRemoteObject implements NdNativeRemoteObject
{
    protected NdRmiRemoteObjectBase(Object localObject) throws RemoteException
    {
        super(exportPort.get().intValue());
        this.localObject = localObject;
    }

    protected Object getLocalObject()
    {
        return localObject;
    }

    /**
     * Does nothing: a remote caller whose ping returns has reached this object.
     */
    public void ping() throws RemoteException
    {
    }

    /** The export port of objects constructed on this thread. */
    static final ThreadLocal<Integer> exportPort = ThreadLocal.withInitial(() -> Integer.valueOf(0));

    private final transient Object localObject;
}
