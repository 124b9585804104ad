package com.quarilix.server.base;

import java.util.EventObject;

/**
 * Events that are generated when questions are asked in a service.
 */
public class NdServiceQuestionsEvent extends EventObject {
  /** Continue processing; questions have been successfully answered. */
  public static final int CONTINUE = 0;

  /** Stop immediately; questions haven't been answered. */
  public static final int STOP = 1;

  ////
  // Private Attributes.
  ////
  private NdServiceId serviceId;  // The identifier of the service that asked this question.
  private NdServiceSessionId serviceSessionId;  // The service session that these questions are for.
  private String clientContextId;  // The client context identifier for this service session.
  private String prompt;  // The string prompt that this question was asked.
  /**
   * The array is stored and returned by reference, not copied. Handlers write answers into these
   * NdServiceQuestion objects, and whoever holds the event sees those answers directly.
   */
  private NdServiceQuestion[] questions;  // The questions to ask.
  private int processedStatus;  // Indicates how processing of questions should continue when they are processed.

  /**
   * Initializes this object.
   *
   * @param serviceId The identifier of the service that asked this question.
   * @param serviceSessionId The identifier of the client service session that asked this question.
   * @param clientContextId The client context identifier of the service session that asked this question.
   * @param prompt The string prompt that this question was asked.
   * @param questions The questions to be asked.
   */
  public NdServiceQuestionsEvent(NdServiceId serviceId, NdServiceSessionId serviceSessionId, String clientContextId,
      String prompt, NdServiceQuestion[] questions) {
    // EventObject rejects a null source, so serviceId must be non-null.
    super(serviceId);

    this.serviceId = serviceId;
    this.serviceSessionId = serviceSessionId;
    this.clientContextId = clientContextId;
    this.prompt = prompt;
    this.questions = questions;

    // Defaults to CONTINUE, so a listener that never sets a status lets processing go on.
    this.processedStatus = CONTINUE;
  }

  /**
   * Returns the service identifier of the service that the question was asked in.
   */
  public NdServiceId getServiceId() {
    return serviceId;
  }

  /**
   * Returns the identifier of the service session that this set of questions was asked for.
   */
  public NdServiceSessionId getServiceSessionId() {
    return serviceSessionId;
  }

  /**
   * Returns the identifier of the service client context that this set of questions was asked for.
   */
  public String getClientContextId() {
    return clientContextId;
  }

  /**
   * Returns the application specific string that describes what this question was asked for.
   */
  public String getPrompt() {
    return prompt;
  }

  /**
   * Returns the questions to be asked of the user.  The questions returned should be updated with any
   * appropriate answers.
   */
  public NdServiceQuestion[] getQuestions() {
    return questions;
  }

  /**
   * Returns how processing should continue when this event is processed.
   *
   * @see #CONTINUE
   * @see #STOP
   */
  public int getProcessedStatus() {
    return processedStatus;
  }

  /**
   * Sets how processing should continue when this event is processed.
   * Specify one of the constants in this class.
   */
  public void setProcessedStatus(int processedStatus) {
    // The value is not checked; anything other than CONTINUE or STOP is stored as given.
    this.processedStatus = processedStatus;
  }
}
