package com.quarilix.server.qdeployer.filegen;

import com.quarilix.server.base.NdServerException;

/**
 * An exception thrown when the deployer encounters a web service using an invalid schema
 */
public class NdInvalidWebServiceSchemaException extends NdServerException {

  /**
   * Constructor
   * @param message the exception message
   */
  public NdInvalidWebServiceSchemaException(String message)
  {
    // The message is passed unchanged to NdServerException.
    super(message);
  }
}
