/*
 * Server-side dispatcher for six read-only remote calls on
 * NdDeploymentManagerRmiServiceProjectLoaderInfo objects: the RMI runtime hands dispatch the
 * target object, the open call, an operation number and an interface hash. After the hash check,
 * the operation number selects one case. That case calls the matching no-argument getter on the
 * target and writes the return value as one object to the call's result stream. None of the six
 * operations reads arguments, so each case releases the input stream before invoking the target.
 * The order of the operations table fixes the operation numbers the switch expects.
 */
package com.quarilix.server.deploy.manager.rmi;

public final class NdDeploymentManagerRmiServiceProjectLoaderInfo_Skel
    implements java.rmi.server.Skeleton
{
    /**
     * Position in this array is the operation number: index 0 is getCurrentRemoteLoaderSerialNb
     * and index 5 is getRemoteServiceName, matching cases 0 to 5 in dispatch. Reordering entries
     * here without reordering the cases would route calls to the wrong getter.
     */
    private static final java.rmi.server.Operation[] operations = {
	new java.rmi.server.Operation("com.quarilix.util.NdGUID getCurrentRemoteLoaderSerialNb()"),
new java.rmi.server.Operation("com.quarilix.util.NdGUID getInitialRemoteLoaderSerialNb()"),
new java.rmi.server.Operation("com.quarilix.server.rules.NdRulesProjectLoader getRemoteProjectLoader()"),
new java.rmi.server.Operation("byte getRemoteSerializedProjectFileContents()[]"),
new java.rmi.server.Operation("com.quarilix.server.rules.NdSerializedRulesProjectLoader getRemoteSerializedProjectLoader()"),
new java.rmi.server.Operation("java.lang.String getRemoteServiceName()")
    };
    
    /**
     * Must equal the hash the calling side sends; any other value is rejected before a target
     * method runs.
     */
    private static final long interfaceHash = -8734177100151537732L;
    
    public java.rmi.server.Operation[] getOperations() {
	// Returns a copy so callers cannot reorder or replace entries in the shared static table.
	return (java.rmi.server.Operation[]) operations.clone();
    }
    
    public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call,
			 int opnum, long hash)
	throws java.lang.Exception
    {
	if (hash != interfaceHash)
	    throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
	
	com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServiceProjectLoaderInfo server = (com.quarilix.server.deploy.manager.rmi.NdDeploymentManagerRmiServiceProjectLoaderInfo) obj;
	switch (opnum) {
	case 0: { // getCurrentRemoteLoaderSerialNb()Lcom.quarilix.util.NdGUID;
	    call.releaseInputStream();
	    com.quarilix.util.NdGUID $result = server.getCurrentRemoteLoaderSerialNb();
	    try {
		// Passing true marks this as a normal return. An IOException while writing the result is
		// rethrown as MarshalException, while an exception thrown by the getter itself propagates
		// out of dispatch unwrapped.
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    }
	    catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 1: { // getInitialRemoteLoaderSerialNb()Lcom.quarilix.util.NdGUID;
	    call.releaseInputStream();
	    com.quarilix.util.NdGUID $result = server.getInitialRemoteLoaderSerialNb();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    }
	    catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 2: { // getRemoteProjectLoader()Lcom.quarilix.server.rules.NdRulesProjectLoader;
	    call.releaseInputStream();
	    com.quarilix.server.rules.NdRulesProjectLoader $result = server.getRemoteProjectLoader();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    }
	    catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 3: { // getRemoteSerializedProjectFileContents()[B;
	    call.releaseInputStream();
	    byte[] $result = server.getRemoteSerializedProjectFileContents();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    }
	    catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 4: { // getRemoteSerializedProjectLoader()Lcom.quarilix.server.rules.NdSerializedRulesProjectLoader;
	    call.releaseInputStream();
	    com.quarilix.server.rules.NdSerializedRulesProjectLoader $result = server.getRemoteSerializedProjectLoader();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    }
	    catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	case 5: { // getRemoteServiceName()Ljava.lang.String;
	    call.releaseInputStream();
	    java.lang.String $result = server.getRemoteServiceName();
	    try {
		java.io.ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    }
	    catch (java.io.IOException ex) {
		throw new java.rmi.MarshalException("error marshalling return", ex);
	    }
	    break;
	}
	
	default:
	    // Reached for any operation number outside 0 to 5.
	    throw new java.rmi.UnmarshalException("invalid method number");
	}
    }
}
