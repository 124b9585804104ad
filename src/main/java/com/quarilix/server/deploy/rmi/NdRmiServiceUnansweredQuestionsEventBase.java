package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;

/**
 * The <code>NdRmiServiceUnansweredQuestionsEventBase</code> class is the base implementation of the
 * <code>NdRmiServiceUnansweredQuestionsEvent</code> class.
 * </p>
 *
 * <p>
 * This implementation forwards all calls to the embedded <code>NdServiceUnansweredQuestionsEvent</code> object.
 * </p>
 */
public class NdRmiServiceUnansweredQuestionsEventBase extends UnicastRemoteObject
  implements NdRmiServiceUnansweredQuestionsEvent
{
  // instance variables

  private NdServiceUnansweredQuestionsEvent event;

  /**
   * <p>
   * Constructor
   * </p>
   *
   * @param event The local unanswered questions event to be wrapped.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public
  NdRmiServiceUnansweredQuestionsEventBase(NdServiceUnansweredQuestionsEvent event)
  throws RemoteException
  {
    // The implicit superclass constructor exports this object and may throw RemoteException. Only
    // the reference to the local event is stored.
    this.event = event;
  }

  /**
   * <p>
   * Returns the ID of the service which queued the questions.
   * </p>
   *
   * @return The service ID.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public NdServiceId getServiceId()
  throws RemoteException
  {
    try
    {
      return event.getServiceId();
    }
    catch (Exception e)
    {
      // Any Exception from the wrapped event is reported as RemoteException with it as cause.
      // Errors are not Exceptions and pass through unwrapped.
      throw new RemoteException(NdStrings.getString("RemoteExceptionInUnansweredQuestionsEvent"), e);
    }
  }

  /**
   * <p>
   * Returns the ID of the service session in which the questions are queued.
   * </p>
   *
   * @return The service session ID.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public NdServiceSessionId getServiceSessionId()
  throws RemoteException
  {
    try
    {
      return event.getServiceSessionId();
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.getString("RemoteExceptionInUnansweredQuestionsEvent"), e);
    }
  }

  /**
   * <p>
   * Returns the ID of the client context associated with the event.
   * </p>
   *
   * @return The context ID.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public String getClientContextId()
  throws RemoteException
  {
    try
    {
      return event.getClientContextId();
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.getString("RemoteExceptionInUnansweredQuestionsEvent"), e);
    }
  }

  /**
   * <p>
   * Provides the answers to the pending set of unanswered questions.
   * </p>
   *
   * <p>
   * Each remote question is unwrapped to its local question before the answers are passed
   * to the wrapped event.
   * </p>
   *
   * @param answers The answers.
   *
   * @exception RemoteException Thrown on a networking error.
   */
  public void setAnsweredQuestions(NdRmiServiceQuestion[] answers)
  throws RemoteException
  {
    try
    {
      // Answers are unwrapped in order into an array of the same length. A null array, a null
      // element, or an element that is not an NdRmiServiceQuestionBase ends in RemoteException
      // before the wrapped event is touched.
      NdServiceQuestion[] questions = new NdServiceQuestion[answers.length];

      for (int i = 0; i < answers.length; i++)
        questions[i] = ((NdRmiServiceQuestionBase)answers[i]).getQuestion();

      // The wrapped event receives the whole set of answers in a single call.
      event.setAnsweredQuestions(questions);
    }
    catch (Exception e)
    {
      throw new RemoteException(NdStrings.getString("RemoteExceptionInUnansweredQuestionsEvent"), e);
    }
  }
}
