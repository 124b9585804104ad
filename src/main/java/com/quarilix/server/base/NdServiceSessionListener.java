/*
 * Receives session events through one callback; the event's type code tells them apart.
 */
package com.quarilix.server.base;

import java.util.EventListener;

/** The agent's session listener.
  */
public interface NdServiceSessionListener extends EventListener {
  public void onSessionEvent(NdServiceSessionEvent nde);
}
