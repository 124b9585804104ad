/*
 * Client-side proxy for the service-resetter object. Each method asks the remote reference for a
 * new call carrying its operation number and the shared interface hash, writes any arguments,
 * invokes the call and then marks it done. The operation table and hash match
 * NdRmiDeploymentManagerServiceResetterRemoteImpl_Skel, so index 0 reaches ping and index 1
 * reaches resetRemoteService on the server.
 */
package com.quarilix.server.deploy.manager.rmi;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

public final class NdRmiDeploymentManagerServiceResetterRemoteImpl_Stub
	extends RemoteStub
	implements NdRmiDeploymentManagerServiceResetterRemote, Remote {
    private static final Operation[] operations = {
	new Operation("void ping()"),
	new Operation("void resetRemoteService(java.lang.String)")
    };
    
    private static final long interfaceHash = 845524857677688101L;

    public NdRmiDeploymentManagerServiceResetterRemoteImpl_Stub() {
    }

    public NdRmiDeploymentManagerServiceResetterRemoteImpl_Stub(RemoteRef ref) {
	super(ref);
    }
    
    public void ping()
	throws 
	    RemoteException
    {
	try {
	    RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
	    ref.invoke(call);
	    ref.done(call);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch (Exception e) {
	    // Runtime and remote exceptions pass through unchanged; any other checked exception is
	    // wrapped, because the interface declares only RemoteException.
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }

    public void resetRemoteService(String $param_serviceName_1)
	throws
	    RemoteException
    {
	try {
	    RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
	    try {
		// Arguments must be written after newCall and before invoke, in the order in which the
		// skeleton reads them.
		ObjectOutput out = call.getOutputStream();
		out.writeObject($param_serviceName_1);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling arguments", e);
	    }
	    ref.invoke(call);
	    ref.done(call);
	} catch (RuntimeException e) {
	    throw e;
	} catch (RemoteException e) {
	    throw e;
	} catch(Exception e) {
	    throw new UnexpectedException("undeclared checked exception", e);
	}
    }
}
