/*
 * Receives incoming remote calls for the server-manager object and routes each one by operation
 * number to the matching method on NdRmiDeploymentManagerServerManagerRemoteImpl. dispatch first
 * checks the caller's interface hash. For each operation it then reads any arguments from the
 * call's input stream and releases that stream. Next it invokes the server method and opens the
 * result stream, either to send back the return value or to signal an empty normal return. The
 * operations table and the switch cases share one numbering, so index 0 is addRemoteServer and
 * index 4 is removeRemoteServer.
 */
package com.quarilix.server.deploy.manager.rmi;

import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo;
import com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Method table for remote object dispatch of Java Server Manager remote object.
 */
public final class NdRmiDeploymentManagerServerManagerRemoteImpl_Skel
	implements Skeleton {

    /**
     * An entry's position in this array is the operation number a caller sends, so reordering
     * entries without also reordering the switch cases in dispatch would run the wrong method.
     */
    private static final Operation[] operations = {
	new Operation("void addRemoteServer(java.lang.String)"),
	new Operation("java.lang.String getRemoteServerManagerName()"),
	new Operation("com.quarilix.server.deploy.manager.NdDeploymentManagerServiceProjectLoaderInfo obtainRemoteServiceProjectLoaderInfo(java.lang.String, com.quarilix.server.deploy.manager.NdDeploymentManagerServiceInfo)"),
	new Operation("void ping()"),
	new Operation("void removeRemoteServer(java.lang.String)")
    };

    /**
     * Must equal the hash the calling stub sends; dispatch rejects any other value before it reads
     * any arguments.
     */
    private static final long interfaceHash = 6982345660737605210L;


    public Operation[] getOperations() {
	// Returns a copy so that callers cannot reorder or replace the shared table that fixes the
	// operation numbering.
	return operations.clone();
    }

    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	if (hash != interfaceHash)
	    throw new SkeletonMismatchException("interface hash mismatch");

	// The cast throws ClassCastException if the exported object is not this implementation class.
	NdRmiDeploymentManagerServerManagerRemoteImpl server = (NdRmiDeploymentManagerServerManagerRemoteImpl) obj;
	switch (opnum) {
	case 0:
	{
	    // begin inputs
	    String $param_host_1;
	    try {
		ObjectInput in = call.getInputStream();
		// Reads the single host argument; a value that is not a String fails the cast with
		// ClassCastException rather than UnmarshalException.
		$param_host_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		// Released in finally, so the input side is freed even when reading fails, and always
		// before any output is written.
		call.releaseInputStream();
	    }
	    // end inputs
	    server.addRemoteServer($param_host_1);
	    // begin output
	    try {
		// Opening the result stream with true marks a normal return; this void method writes
		// nothing more.
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    // end output
	    break;
	}
	// This operation takes no arguments, so the input stream is released straight away.
	case 1:
	{
	    // begin inputs
	    call.releaseInputStream();
	    // end inputs

	    // begin method
	    String $result;
	    $result = server.getRemoteServerManagerName();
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
	    String $param_serviceName_1;
	    NdDeploymentManagerServiceInfo $param_serviceInfo_2;
	    try {
		ObjectInput in = call.getInputStream();
		// The arguments are read in declaration order, name first and then service info, which
		// must match the order in which the caller wrote them.
		$param_serviceName_1 = (String) in.readObject();
		$param_serviceInfo_2 = (NdDeploymentManagerServiceInfo) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // end inputs
	    NdDeploymentManagerServiceProjectLoaderInfo $result = server.obtainRemoteServiceProjectLoaderInfo($param_serviceName_1, $param_serviceInfo_2);
				    
	    // begin output
	    try {
		ObjectOutput out = call.getResultStream(true);
		// A null result is written as a null reference, so the caller receives null.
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
	    server.ping();
	    // begin output
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    // end output
	    break;
	}

	case 4:
	{
	    // begin inputs
	    String $param_host_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_host_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments", e);
	    } finally {
		call.releaseInputStream();
	    }
	    // end inputs
	    server.removeRemoteServer($param_host_1);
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
	    // Any opnum outside 0 to 4 ends here and is reported to the caller as an unmarshalling
	    // failure.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
