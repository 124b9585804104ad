/*
 * Makes one server-side service question answerable over RMI. The UnicastRemoteObject superclass
 * exports the object when it is constructed, and each remote method passes the call to the wrapped
 * NdServiceQuestion. Any exception becomes a RemoteException with one shared message and the
 * original as its cause. The constructor and getQuestion are package-private, so only code in this
 * package can wrap a question or get the local object back.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServiceQuestion;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

public class NdRmiServiceQuestionBase extends UnicastRemoteObject
  implements NdRmiServiceQuestion
{
  private NdServiceQuestion question;

  NdRmiServiceQuestionBase(NdServiceQuestion question)
    throws RemoteException
  {
    this.question = question;
  }

  public Object getDescriptor()
    throws RemoteException
  {
    try
    {
      return question.getDescriptor();
    }
    catch (Exception ex)
    {
      throw new RemoteException(NdStrings.getString("RemoteExceptionInRemoteQuestion"), ex);
    }
  }
  public String[] getAuxiliaryValueStrings() throws RemoteException {
    try
    {
      return question.getAuxiliaryValueStrings();
    }
    catch (Exception ex)
    {
      throw new RemoteException(NdStrings.getString("RemoteExceptionInRemoteQuestion"), ex);
    }
  }

  public void setAnswer(Object serverValue) throws RemoteException
  {
    try {
      question.setAnswer(serverValue);
    }
    catch (Exception ex)
    {
      throw new RemoteException(NdStrings.getString("RemoteExceptionInRemoteQuestion"), ex);
    }
  }

  public void setAnswerUNKNOWN() throws RemoteException
  {
    try
    {
      question.setAnswerUNKNOWN();
    }
    catch (Exception ex)
    {
      throw new RemoteException(NdStrings.getString("RemoteExceptionInRemoteQuestion"), ex);
    }
  }

  public void setAnswerUNAVAILABLE() throws RemoteException
  {
    try
    {
      question.setAnswerUNAVAILABLE();
    }
    catch (Exception ex)
    {
      throw new RemoteException(NdStrings.getString("RemoteExceptionInRemoteQuestion"), ex);
    }
  }

  /**
   * The index is passed on unchecked; any exception the question raises for it arrives as the
   * cause of the RemoteException.
   */
  public void setAnswerToAuxiliaryValue(int auxiliaryValueIndex) throws RemoteException
  {
    try
    {
      question.setAnswerToAuxiliaryValue(auxiliaryValueIndex);
    }
    catch (Exception ex)
    {
      throw new RemoteException(NdStrings.getString("RemoteExceptionInRemoteQuestion"), ex);
    }
  }

  /**
   * Returns the wrapped local question itself, without any RMI layer.
   */
  NdServiceQuestion getQuestion() {
    return question;
  }
}
