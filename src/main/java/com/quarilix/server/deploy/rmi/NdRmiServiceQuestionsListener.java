/*
 * Remote callback that receives question events and unanswered-question events over RMI; either
 * method may fail with RemoteException.
 */
package com.quarilix.server.deploy.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceQuestionsListener extends Remote {

    public void onServiceQuestionsEvent(NdRmiServiceQuestionsEvent e) throws RemoteException;
    public void onServiceUnansweredQuestionsEvent(NdRmiServiceUnansweredQuestionsEvent e) throws RemoteException;

}
