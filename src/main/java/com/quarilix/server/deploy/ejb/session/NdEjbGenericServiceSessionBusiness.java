/*
 * Declares the remote operations of a generic service session: reading its identifiers and
 * description, invoking it with or without a session name, passing answers to questions, checking
 * for pending questions, and fetching its state as bytes. Every method declares RemoteException,
 * so callers must handle remote failures.
 */
package com.quarilix.server.deploy.ejb.session;

import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionId;

import java.rmi.RemoteException;

public interface NdEjbGenericServiceSessionBusiness {

    NdServiceSessionId getInternalSessionId() throws RemoteException;

    String getPersistentSessionId() throws RemoteException;

    String getSessionId() throws RemoteException;

    String getClientContextId() throws RemoteException;

    String getDescription() throws RemoteException;

    Object invokeSession(String sessionName, Object[] sessionArgs)
            throws RemoteException;

    Object invokeSession(Object[] sessionArgs) throws RemoteException;

    /**
     * Answers use the same NdServiceQuestionsEvent type that getPendingQuestions returns.
     */
    Object invokeSessionWithAnswers(String sessionName, Object[] sessionArgs,
            NdServiceQuestionsEvent[] answers) throws RemoteException;

    Object invokeSessionWithAnswers(Object[] sessionArgs,
            NdServiceQuestionsEvent[] answers) throws RemoteException;

    boolean hasPendingQuestions() throws RemoteException;

    NdServiceQuestionsEvent[] getPendingQuestions() throws RemoteException;

    byte[] getSessionState() throws RemoteException;
}
