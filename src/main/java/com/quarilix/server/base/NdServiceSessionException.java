package com.quarilix.server.base;

/**
 * Represents the base class for service session exceptions.
 */
public class NdServiceSessionException extends NdServiceException {
  ////
  // Private Attributes.
  ////
  private NdServiceSessionId serviceSessionId;  // The service session identifier that the exception occurred on.
  private String clientContextId;  // The client context identifier for this service session.

  /**
   * Initializes this base class from another context.
   */
  private void initFromContext(NdServiceExecContext context) {
    // The context must supply a non-null client context, or this throws NullPointerException. The
    // session identifier must be non-null because getMessage reads its description.
    this.serviceSessionId = context.getServiceSessionId();
    this.clientContextId = context.getServiceClientContext().getClientContextId();
  }

  /**
   * Gets the service session identifier of the throwable.  Returns null if not available.
   */
  public static NdServiceSessionId getServiceSessionId(Throwable t) {
    NdServiceSessionId ret = null;

    // Only the two session exception types carry these values. Any other throwable, and null,
    // yields null, because instanceof is false for null.
    if (t instanceof NdServiceSessionException)
      ret = ((NdServiceSessionException)t).getServiceSessionId();
    else if (t instanceof NdServiceSessionRuntimeException)
      ret = ((NdServiceSessionRuntimeException)t).getServiceSessionId();

    return ret;
  }

  /**
   * Gets the service client context identifier of the throwable.  Returns null if not available.
   */
  public static String getClientContextId(Throwable t) {
    String ret = null;

    if (t instanceof NdServiceSessionException)
      ret = ((NdServiceSessionException)t).getClientContextId();
    else if (t instanceof NdServiceSessionRuntimeException)
      ret = ((NdServiceSessionRuntimeException)t).getClientContextId();

    return ret;
  }

  /**
   * Constructs an exception with no message and no embedded throwable.
   *
   * @param context The service execution context for the exception.
   */
  public NdServiceSessionException(NdServiceExecContext context) {
    // The service identifier comes from the context's service, so both must be non-null. The
    // session fields are set only after the superclass constructor returns.
    super(context.getService().getServiceId());

    initFromContext(context);
  }

  /**
   * Constructs an exception with a message and no embedded throwable.
   *
   * @param context The service execution context for the exception.
   * @param message The user specified message describing this exception.
   */
  public NdServiceSessionException(NdServiceExecContext context, String message) {
    super(context.getService().getServiceId(), message);

    initFromContext(context);
  }

  /**
   * Constructs an exception with an embedded throwable and no user defined message.
   *
   * @param context The service execution context for the exception.
   * @param t The embedded throwable.
   */
  public NdServiceSessionException(NdServiceExecContext context, Throwable t) {
    super(context.getService().getServiceId(), t);

    initFromContext(context);
  }

  /**
   * Constructs an exception with a message and an embedded throwable.
   *
   * @param context The service execution context for the exception.
   * @param message The user specified message describing this exception.
   * @param t The embedded throwable.
   */
  public NdServiceSessionException(NdServiceExecContext context, String message, Throwable t) {
    super(context.getService().getServiceId(), message, t);

    initFromContext(context);
  }

  /**
   * Returns the message about this exception.
   */
  public String getMessage() {
    // The session description comes first. The inherited message follows on a new line only when
    // it is non-empty.
    StringBuffer buffer = new StringBuffer(serviceSessionId.getDescription());
    String msg = super.getMessage();

    if (msg != null && msg.length() > 0) {
      buffer.append("\n");
      buffer.append(msg);
    }

    return buffer.toString();
  }

  /**
   * Returns the service session identifier of this exception.
   */
  public NdServiceSessionId getServiceSessionId() {
    return serviceSessionId;
  }

  /**
   * Returns the client context identifier for this service session.
   */
  public String getClientContextId() {
    return clientContextId;
  }
}
