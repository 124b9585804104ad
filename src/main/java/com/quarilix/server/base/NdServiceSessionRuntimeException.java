package com.quarilix.server.base;

/**
 * Represents the base class for service session runtime exceptions.
 */
public class NdServiceSessionRuntimeException extends NdServiceRuntimeException {
  ////
  // Private Attributes.
  ////
  private NdServiceSessionId serviceSessionId;  // The service session identifier that the exception occurred on.
  private String clientContextId;  // The client context identifier for this service session.

  /**
   * Initializes this base class from another context.
   */
  private void initFromContext(NdServiceExecContext context) {
    this.serviceSessionId = context.getServiceSessionId();
    // The context must supply a non-null client context, or this throws NullPointerException. The
    // session identifier must be non-null because getMessage reads its description.
    this.clientContextId = context.getServiceClientContext().getClientContextId();
  }

  /**
   * Constructs an exception with no message and no embedded throwable.
   *
   * @param context The service execution context for the exception.
   */
  public NdServiceSessionRuntimeException(NdServiceExecContext context) {
    // The context and its service must be non-null. The session fields are set only after the
    // superclass constructor returns.
    super(context.getService().getServiceId());

    initFromContext(context);
  }

  /**
   * Constructs an exception with a message and no embedded throwable.
   *
   * @param context The service execution context for the exception.
   * @param message The user specified message describing this exception.
   */
  public NdServiceSessionRuntimeException(NdServiceExecContext context, String message) {
    super(context.getService().getServiceId(), message);

    initFromContext(context);
  }

  /**
   * Constructs an exception with an embedded throwable and no user defined message.
   *
   * @param context The service execution context for the exception.
   * @param t The embedded throwable.
   */
  public NdServiceSessionRuntimeException(NdServiceExecContext context, Throwable t) {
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
  public NdServiceSessionRuntimeException(NdServiceExecContext context, String message, Throwable t) {
    super(context.getService().getServiceId(), message, t);

    initFromContext(context);
  }

  /**
   * Converts an exception to an instance of this exception.
   *
   * @param context The service execution context for the exception.
   * @param t The embedded throwable.
   */
  public static NdServiceSessionRuntimeException makeServiceSessionRuntimeException(NdServiceExecContext context,
      Throwable t) {
    NdServiceSessionRuntimeException ret;

    // An existing session runtime exception is returned unchanged, even if it came from a
    // different context. Anything else, including null, gets a new wrapper built from this
    // context.
    if (t instanceof NdServiceSessionRuntimeException)
      ret = (NdServiceSessionRuntimeException)t;
    else
      ret = new NdServiceSessionRuntimeException(context, t);

    return ret;
  }

  /**
   * Returns the message about this exception.
   */
  public String getMessage() {
    // Messages stack: this adds the session description, and NdServiceRuntimeException adds the
    // service description. The result is "session\nservice\nmessage", with the last line left out
    // when the message is empty.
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
