/*
 * Receives remote calls for the service-resetter object and, after checking the caller's interface
 * hash, routes them by operation number to NdRmiDeploymentManagerServiceResetterRemoteImpl.
 * Operation 0 is ping and takes no arguments. Operation 1 reads one String service name, frees the
 * input stream and calls resetRemoteService. Both end by opening the result stream as a normal
 * return with no value.
 */
package com.quarilix.server.deploy.manager.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Method table for remote object dispatch of the service resetter
 * remote object.
 */
public final class NdRmiDeploymentManagerServiceResetterRemoteImpl_Skel
	implements Skeleton {

    private static final Operation[] operations = {
	new Operation("void ping()"),
	new Operation("void resetRemoteService(java.lang.String)")
    };

    /**
     * Must match the hash in NdRmiDeploymentManagerServiceResetterRemoteImpl_Stub, which carries
     * the same value.
     */
    private static final long interfaceHash = 845524857677688101L;

    public Operation[] getOperations() {
	return operations.clone();
    }

    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	if (hash != interfaceHash)
	    throw new SkeletonMismatchException("interface hash mismatch");

	NdRmiDeploymentManagerServiceResetterRemoteImpl server = 
	    (NdRmiDeploymentManagerServiceResetterRemoteImpl) obj;
	switch (opnum) {
	case 0:
	{
	    // begin inputs
	    call.releaseInputStream();
	    // end inputs
	    // begin method
	    server.ping();
	    // end method

	    // begin output
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    // end output
	    break;
	}

	case 1:
	{
	    // begin inputs
	    String $param_serviceName_1;
	    try {
		ObjectInput in = call.getInputStream();
		// The service name is the only argument, so exactly one object is read.
		$param_serviceName_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // end inputs
	    // begin method
	    server.resetRemoteService( $param_serviceName_1 );
	    // end method
	    // begin output
	    try {
		// Opened even for a void result, so that the caller receives a normal-return marker.
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    // end output
	    break;
	}
    
	default:
	    // Operation numbers other than 0 and 1 are rejected here.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
