/*
 * Remote view of an unanswered-questions event that exposes service, session and client-context
 * identifiers; every accessor is a remote call.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceSessionId;

import java.rmi.Remote;
import java.rmi.RemoteException;

public interface NdRmiServiceUnansweredQuestionsEvent extends Remote {

    public NdServiceId          getServiceId() throws RemoteException;
    public NdServiceSessionId   getServiceSessionId() throws RemoteException;
    public String               getClientContextId() throws RemoteException;
    /**
     * Sends the answered questions back through the event itself, so the recipient replies with
     * this remote call and not with a return value.
     */
    public void                 setAnsweredQuestions(NdRmiServiceQuestion[] answeredQuestions) throws RemoteException;

}
