package com.quarilix.proxy.rpc.rmi;

import java.rmi.RemoteException;

import com.quarilix.proxy.rpc.NdEchoRemote;

/**
 * The RMI remote object for {@link NdEchoRemote}, named as NdRmiRemoteObjectFactory expects.
 */
public class NdRmiEchoRemoteImpl extends NdRmiRemoteObjectBase implements NdEchoRemote
{
    public NdRmiEchoRemoteImpl(NdEchoRemote local) throws RemoteException
    {
        super(local);
    }

    public String echo(String text) throws RemoteException
    {
        return ((NdEchoRemote) getLocalObject()).echo(text);
    }
}
