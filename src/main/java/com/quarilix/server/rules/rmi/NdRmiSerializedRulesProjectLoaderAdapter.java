package com.quarilix.server.rules.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;

/**
 * The NdRmiSerializedRulesProjectLoaderAdapter is an interface which defines the methods needed for
 * the RMI Project Loader.
 *
 */

public interface NdRmiSerializedRulesProjectLoaderAdapter extends Remote
{
	/**
	 * Returns a byte array containing the contents of the rules project file
	 * specified in the method call.
	 *
	 * @return a byte array containing the contents of the rules project file
	 *			specified in the method call.
	 * @param filePath the path to the file on disk.
	 * @param id loader id.
	 */
	public byte[] getRulesProjectFileContents (String filePath, String id)
		throws RemoteException;
	
	public boolean hasRemoteChanged (String id) throws RemoteException;
	
	public Date getLastModified (String id) throws RemoteException;
}
