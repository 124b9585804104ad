/*
 * Serializable copy of a service questions event, made so it can be returned to RMI clients. The
 * constructor copies the ids, client context id and prompt, and wraps each question in order in an
 * exported NdRmiServiceQuestionBase. When RMI serializes the event, those exported objects travel
 * as stubs, so answers a client sets reach the server's questions.
 */
package com.quarilix.server.deploy.rmi;

import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.util.NdWrappedRuntimeException;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.EventObject;

public class NdRmiServiceQuestionsEvent extends EventObject
  implements Serializable
{
  public static final int CONTINUE = 0;
  public static final int STOP = 1;
  private NdServiceId serviceId;
  private NdServiceSessionId serviceSessionId;
  private String clientContextId;
  private String prompt;
  private NdRmiServiceQuestion[] questions;
  /**
   * Starts at CONTINUE, the default int value; the setter stores any int without checking it
   * against the constants.
   */
  private int processedStatus;

  public NdRmiServiceQuestionsEvent(NdServiceQuestionsEvent event)
  {
    // EventObject rejects a null source and keeps the source transient, so after serialization
    // getSource returns null on the receiver while getServiceId still works.
    super(event.getServiceId());

    serviceId = event.getServiceId();

    serviceSessionId = event.getServiceSessionId();

    clientContextId = event.getClientContextId();

    prompt = event.getPrompt();
    NdServiceQuestion[] eventQuestions = event.getQuestions();
    questions = new NdRmiServiceQuestion[eventQuestions.length];
    for (int i = 0; i < eventQuestions.length; i++)
      try
      {
        questions[i] = new NdRmiServiceQuestionBase(eventQuestions[i]);
      }
      catch (RemoteException ex)
      {
        // A failure to export one question aborts building the whole event.
        throw new NdWrappedRuntimeException(ex);
      }
  }

  public NdServiceId getServiceId()
  {
    return serviceId;
  }

  public NdServiceSessionId getServiceSessionId()
  {
    return serviceSessionId;
  }

  public String getClientContextId()
  {
    return clientContextId;
  }

  public String getPrompt()
  {
    return prompt;
  }

  /**
   * Returns the held array itself, not a copy.
   */
  public NdRmiServiceQuestion[] getQuestions()
  {
    return questions;
  }

  public int getProcessedStatus()
  {
    return processedStatus;
  }

  public void setProcessedStatus(int processedStatus)
  {
    this.processedStatus = processedStatus;
  }
}
