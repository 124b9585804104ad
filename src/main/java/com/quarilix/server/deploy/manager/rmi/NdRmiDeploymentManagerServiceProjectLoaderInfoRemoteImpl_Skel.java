package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdRulesProjectStatus;

import java.io.IOException;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Method table for remote object dispatch of the project loader info
 * remote object.
 */
public final class NdRmiDeploymentManagerServiceProjectLoaderInfoRemoteImpl_Skel
	implements Skeleton {

    private static final Operation[] operations = {
	new Operation("com.quarilix.server.deploy.manager.NdRulesProjectStatus getRemoteRulesProjectStatus()"),
	new Operation("byte getRemoteSerializedProjectFileContents()[]"),
	new Operation("java.lang.String getRemoteServiceName()"),
	new Operation("void ping()")
    };

    private static final long interfaceHash = -3285156927567634409L;

    public Operation[] getOperations() {
	return operations.clone();
    }

    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	if (hash != interfaceHash)
	    throw new SkeletonMismatchException("interface hash mismatch");

	NdRmiDeploymentManagerServiceProjectLoaderInfoRemoteImpl server =
	    (NdRmiDeploymentManagerServiceProjectLoaderInfoRemoteImpl) obj;
	switch (opnum) {
	case 0:
	{
	    // begin inputs
	    call.releaseInputStream();

	    // end inputs
	    // begin method
	    NdRulesProjectStatus $result;
	    $result = server.getRemoteRulesProjectStatus();

	    // end method

	    // begin output
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    // end output
	    break;
	}
    
	case 1:
	{
	    // begin inputs
	    call.releaseInputStream();
	    // end inputs
	    // begin method
	    byte[] $result;
	    $result = server.getRemoteSerializedProjectFileContents();
	    // end method

	    // begin output
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    // end output
	    break;
	}

	case 2:
	{
	    // begin inputs
	    call.releaseInputStream();
	    // end inputs
	    // begin method
	    String $result;
	    $result = server.getRemoteServiceName();
	    // end method

	    // begin output
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    // end output
	    break;
	}
    
	case 3:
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

	default:
	    throw new UnmarshalException("invalid method number");
	}
    }
}
