package com.quarilix.server.base;

import com.quarilix.util.NdBaseObject;

/**
 * A runtime exception that occurred in a service.
 */
public class NdServiceRuntimeException extends NdServerRuntimeException {
  ////
  // Private Attributes.
  ////
  private NdServiceId serviceId;  // The service identifier of the service that the exception occurred in.

  /**
   * Sets the service identifier of this exception, which can't be null.
   */
  private void setServiceId(NdServiceId serviceId) {
    // The identifier must be non-null because getMessage reads its description without a check.
    NdBaseObject.advAssert(serviceId != null);

    this.serviceId = serviceId;
  }

  /**
   * Constructs an exception with no message and no embedded throwable.
   */
  public NdServiceRuntimeException(NdServiceId serviceId) {
    setServiceId(serviceId);
  }

  /**
   * Constructs an exception with a message and no embedded throwable.
   */
  public NdServiceRuntimeException(NdServiceId serviceId, String message) {
    super(message);

    setServiceId(serviceId);
  }

  /**
   * Constructs an exception with an embedded throwable and no user defined message.
   */
  public NdServiceRuntimeException(NdServiceId serviceId, Throwable t) {
    super(t);

    setServiceId(serviceId);
  }

  /**
   * Constructs an exception with a message and an embedded throwable.
   */
  public NdServiceRuntimeException(NdServiceId serviceId, String message, Throwable t) {
    super(message, t);

    setServiceId(serviceId);
  }

  /**
   * Converts an exception to an instance of this exception
   */
  public static NdServiceRuntimeException makeServiceRuntimeException(NdServiceId serviceId, Throwable t) {
    NdServiceRuntimeException ret;

    // An instance of this type, including a subclass such as NdServiceSessionRuntimeException, is
    // returned unchanged with its own service identifier. Anything else, including null, is
    // wrapped.
    if (t instanceof NdServiceRuntimeException)
      ret = (NdServiceRuntimeException)t;
    else
      ret = new NdServiceRuntimeException(serviceId, t);

    return ret;
  }

  /**
   * Returns the message about this exception.
   */
  public String getMessage() {
    // The service description comes first, then a newline and the inherited message, only when
    // that message is non-empty.
    StringBuffer buffer = new StringBuffer(serviceId.getDescription());
    String msg = super.getMessage();

    if (msg != null && msg.length() > 0) {
      buffer.append("\n");
      buffer.append(msg);
    }

    return buffer.toString();
  }

  /**
   * Returns the service identifier of this exception.
   */
  public NdServiceId getServiceId() {
    return serviceId;
  }
}
