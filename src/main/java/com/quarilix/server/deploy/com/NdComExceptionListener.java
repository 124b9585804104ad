package com.quarilix.server.deploy.com;

import java.util.EventListener;

/**
 * COM-side listener; it receives events already wrapped as NdComExceptionEvent.
 */
public interface NdComExceptionListener extends EventListener {
  
    /**
     * Gives an implementer of NdComExceptionListener an opportunity to receive
     * notification whenever an exception occurs in the local context associated
     * with that exception listener.
     */
  public void onException(NdComExceptionEvent e);
}
