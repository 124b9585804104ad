package com.quarilix.server.base;

/**
 * Represents information needed to initiate a service session.
 */
public class NdServiceSessionInitializationInfo {
  ////
  // Private Attributes.
  ////
  private String clientContextId;  // The client context identifier for this service session.

  /**
   * Creates an instance of this class.
   *
   * @param clientContextId The client specific context identifier for this service session.  This has
   * semantics that are application defined.
   */
  public NdServiceSessionInitializationInfo(String clientContextId) {
    // Stored unchanged and not checked, so null is accepted. Its meaning is left to the
    // application.
    this.clientContextId = clientContextId;
  }

  /**
   * Returns the client specific context identifier for this service session.
   */
  public String getClientContextId() {
    return clientContextId;
  }
}
