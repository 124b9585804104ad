/*
 * Remote question object used over RMI. Callers can read its descriptor and auxiliary value
 * strings, and can set the answer as an object, as UNKNOWN or UNAVAILABLE, or as an auxiliary
 * value chosen by int index.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceQuestion
	extends Remote {

	Object getDescriptor() throws RemoteException;
	String[] getAuxiliaryValueStrings() throws RemoteException;
	void setAnswer( Object answer) throws RemoteException;
	void setAnswerUNKNOWN() throws RemoteException;
	void setAnswerUNAVAILABLE() throws RemoteException;
	void setAnswerToAuxiliaryValue( int auxValueIndex) throws RemoteException;

}
