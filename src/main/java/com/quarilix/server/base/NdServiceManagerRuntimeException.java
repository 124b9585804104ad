package com.quarilix.server.base;

import com.quarilix.util.NdBaseObject;

/**
 * Runtime counterpart of NdServiceManagerException. It keeps the same non-null server identifier
 * and the same message layout.
 */
public class NdServiceManagerRuntimeException extends NdServerRuntimeException {
// Private Attributes
  private NdServerId serverId;  // Identifier of server that exception occurred on.

// Construction/Initialization
  /**
   * Constructs an exception with no message and no embedded throwable.
   */
  public NdServiceManagerRuntimeException(NdServerId serverId) {
    setServerId(serverId);
  }

  /**
   * Sets the server identifier of this exception, which can't be null.
   */
  private void setServerId(NdServerId serverId) {
    NdBaseObject.advAssert(serverId != null);

    this.serverId = serverId;
  }

  /**
   * Constructs an exception with a message and no embedded throwable.
   */
  public NdServiceManagerRuntimeException(NdServerId serverId, String message) {
    super(message);

    setServerId(serverId);
  }

  /**
   * Constructs an exception with an embedded throwable and no user defined message.
   */
  public NdServiceManagerRuntimeException(NdServerId serverId, Throwable t) {
    super(t);

    setServerId(serverId);
  }

  /**
   * Constructs an exception with a message and an embedded throwable.
   */
  public NdServiceManagerRuntimeException(NdServerId serverId, String message, Throwable t) {
    super(message, t);

    setServerId(serverId);
  }

  /**
   * Converts an exception to an instance of this exception.
   */
  public static NdServiceManagerRuntimeException makeServiceRuntimeException(NdServerId serverId, Throwable t) {
    NdServiceManagerRuntimeException ret;

    // An exception already of this type is returned unchanged, keeping its own server identifier
    // and ignoring serverId. Anything else, including null, is wrapped in a new instance.
    if (t instanceof NdServiceManagerRuntimeException)
      ret = (NdServiceManagerRuntimeException)t;
    else
      ret = new NdServiceManagerRuntimeException (serverId, t);

    return ret;
  }

// Inquiries
  /**
   * Returns the message about this exception.
   */
  public String getMessage() {
    // The server description comes first, then a newline and the inherited message, only when that
    // message is non-empty.
    StringBuffer buffer = new StringBuffer(serverId.getDescription());
    String msg = super.getMessage();

    if (msg != null && msg.length() > 0) {
      buffer.append("\n");
      buffer.append(msg);
    }

    return buffer.toString();
  }

  /**
   * Returns the server identifier of this exception.
   */
  public NdServerId getServerId() {
    return serverId;
  }
}
