/*
 * Pairs the text of a rule engine print event with the service, service session and client context
 * identifiers it belongs to, all fixed at construction.
 */
package com.quarilix.server.base;

import com.quarilix.engines.rules.NdPrintEvent;

public class NdServicePrintEvent extends NdPrintEvent {
// Private Attributes
  private NdServiceId serviceId;
  private NdServiceSessionId serviceSessionId;
  private String clientContextId;

// Construction/Initialization
  public NdServicePrintEvent(NdServiceId serviceId, NdServiceSessionId sessionId, String clientContextId,
      String text) {
    super(serviceId,  text);

    // Kept in a typed field so getServiceId returns an NdServiceId without a cast.
    this.serviceId = serviceId;
    this.serviceSessionId = sessionId;
    this.clientContextId = clientContextId;
  }

// Inquiries
  public NdServiceId getServiceId() {
    return serviceId;
  }

  public NdServiceSessionId getServiceSessionId() {
    return serviceSessionId;
  }

  public String getClientContextId() {
    return clientContextId;
  }
}
