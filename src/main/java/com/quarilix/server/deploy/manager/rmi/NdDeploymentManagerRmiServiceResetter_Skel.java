/*
 * Server-side dispatcher for the one remote reset operation: it checks the interface hash, reads
 * the service id argument, calls resetRemoteService on the target and sends back an empty normal
 * return.
 */
package com.quarilix.server.deploy.manager.rmi;

public final class NdDeploymentManagerRmiServiceResetter_Skel
    implements java.rmi.server.Skeleton
{
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("void resetRemoteService(java.lang.String)")
    };
    
    /**
     * Same value as the stub's interfaceHash; the two must stay equal or every call fails with
     * SkeletonMismatchException.
     */
    private static final long interfaceHash = 4835603789394280990L;
    
    public java.rmi.server.Operation[] getOperations() {
	return operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call,
			 int opnum, long hash)
	throws java.lang.Exception
    {
	if (hash != interfaceHash)
	    throw new java.rmi.server.SkeletonMismatchException(NdStrings.getString("InterfaceHashMismatch")); //$NON-NLS-1$
	
	com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServiceResetter server = (com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServiceResetter) obj;
	switch (opnum) {
	case 0: { // resetRemoteService(Ljava.lang.String;)V
	    java.lang.String $param_String_1;
	    
	    try {
		// Read failures and class-loading failures both become UnmarshalException, and the finally
		// block releases the input stream whether or not the read succeeded.
		java.io.ObjectInput in = call.getInputStream();
		$param_String_1 =
		    (java.lang.String) in.readObject();
	    }
	    catch (java.io.IOException ex) {
		throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingArguments"), ex); //$NON-NLS-1$
	    }
	    catch (java.lang.ClassNotFoundException ex) {
		throw new java.rmi.UnmarshalException(NdStrings.getString("ErrorUnmarshallingArguments"), ex); //$NON-NLS-1$
	    }
	    finally {
		call.releaseInputStream();
	    }
	    // An exception thrown by the reset propagates out of dispatch without being wrapped here.
	    server.resetRemoteService($param_String_1);
	    try {
		// The void method has nothing to write; opening the result stream with true alone signals
		// a normal return.
		java.io.ObjectOutput out = call.getResultStream(true);
	    }
	    catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException(NdStrings.getString("ErrorMarshallingReturn"), ex); //$NON-NLS-1$
	    }
	    break;
	}
	
	default:
	    throw new java.rmi.UnmarshalException(NdStrings.getString("InvalidMethodNumber")); //$NON-NLS-1$
	}
    }
}
