package com.quarilix.server.base;

import com.quarilix.util.NdBaseObject;

/**
 * Represents a service manager exception.
 */
public class NdServiceManagerException extends NdServerException {
  ////
  // Private Attributes.
  ////
  private NdServerId serverId;  // Identifier of server that exception occurred on.

  /**
   * Sets the server identifier of this exception, which can't be null.
   */
  private void setServerId(NdServerId serverId) {
    // The identifier must be non-null because getMessage reads its description without a check.
    NdBaseObject.advAssert(serverId != null);

    this.serverId = serverId;
  }

  /**
   * Constructs an exception with no message and no embedded throwable.
   */
  public NdServiceManagerException(NdServerId serverId) {
    setServerId(serverId);
  }

  /**
   * Constructs an exception with a message and no embedded throwable.
   */
  public NdServiceManagerException(NdServerId serverId, String message) {
    super(message);

    setServerId(serverId);
  }

  /**
   * Constructs an exception with a message and an embedded throwable.
   */
  public NdServiceManagerException(NdServerId serverId, String message, Throwable t) {
    super(message, t);

    setServerId(serverId);
  }

  /**
   * Returns the message about this exception.
   */
  public String getMessage() {
    // The server description always comes first. The inherited message follows on a new line only
    // when it is non-empty, e.g. "description\nmessage".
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
