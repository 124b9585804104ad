/*
 * Client-side proxy for the reset operation: each call opens a remote call with operation number 0
 * and the shared interface hash, writes the service id, then invokes and finishes the call through
 * the remote reference.
 */
package com.quarilix.server.deploy.manager.rmi;

public final class NdDeploymentManagerRmiServiceResetter_Stub
    extends java.rmi.server.RemoteStub
    implements com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServiceResetterRemote, java.rmi.Remote
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void resetRemoteService(java.lang.String)")
    };
    
    private static final long interfaceHash = 4835603789394280990L;
    
    public NdDeploymentManagerRmiServiceResetter_Stub() {
	super();
    }
    
    public NdDeploymentManagerRmiServiceResetter_Stub(java.rmi.server.RemoteRef ref) {
	super(ref);
    }
    
    // implementation of resetRemoteService(String)
    public void resetRemoteService(java.lang.String $param_String_1)
	throws java.rmi.RemoteException
    {
	try {
	    java.rmi.server.RemoteCall call =
		ref.newCall((java.rmi.server.RemoteObject) this, operations, 0, interfaceHash);
	    try {
		java.io.ObjectOutput out = call.getOutputStream();
		out.writeObject($param_String_1);
	    }
	    catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException(NdStrings.getString("ErrorMarshallingArguments"), ex); //$NON-NLS-1$
	    }
	    ref.invoke(call);
	    // done runs only after invoke returns normally.
	    ref.done(call);
	}
	catch (java.lang.RuntimeException ex) {
	    throw ex;
	}
	catch (java.rmi.RemoteException ex) {
	    throw ex;
	}
	catch (java.lang.Exception ex) {
	    throw new java.rmi.UnexpectedException(NdStrings.getString("UndeclaredCheckedException"), ex); //$NON-NLS-1$
	}
    }
}
