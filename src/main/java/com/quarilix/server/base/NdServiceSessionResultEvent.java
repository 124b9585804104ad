package com.quarilix.server.base;

import java.util.EventObject;

/**
 * Represents the result obtained from starting and executing a service session on a service.
 */
public class NdServiceSessionResultEvent extends EventObject {
  private NdServiceId serviceId;  // The service identifier of the service that generated this event.

  private NdServiceSessionId serviceSessionId;  // The service session identifier of the service execution that generated this event.

  private String clientContextId;  // The client context identifier for this service session.

  private Object result;  // The results obtained from processing the rules.

  private boolean pendingQuestions;  // whether there are pending questions.

  public NdServiceSessionResultEvent(NdServiceId serviceId, NdServiceSessionId serviceSessionId,
      String clientContextId, Object result, boolean pendingQuestions) {
    // EventObject rejects a null source, so serviceId must be non-null.
    super(serviceId);

    this.serviceId = serviceId;
    this.serviceSessionId = serviceSessionId;
    this.clientContextId = clientContextId;
    this.result = result;
    // The result and the pending flag are set independently, so a null result does not by itself
    // mean questions are pending; check hasPendingQuestions.
    this.pendingQuestions = pendingQuestions;
  }

  /**
   * Returns the result obtained from the execution of the service session.  May be null.
   * @see #hasPendingQuestions()
   */
  public Object getResult() {
    return result;
  }

  /**
   * Returns whether there are pending questions or not.
   */
  public boolean hasPendingQuestions() {
    return pendingQuestions;
  }

  /**
   * Returns the service identifier of the service that generated this event.
   */
  public NdServiceId getServiceId() {
    return serviceId;
  }

  /**
   * Returns the service session id of the service session that generated this event.
   * You may use this to match result events with the service session identifiers.
   */
  public NdServiceSessionId getServiceSessionId() {
    // This identifier matches the one the session was started with, so results can be paired with
    // their sessions.
    return serviceSessionId;
  }

  /**
   * Returns the client context identifier for this service session.
   */
  public String getClientContextId() {
    return clientContextId;
  }
}
