package com.quarilix.server.base;

import java.util.EventListener;

/** The agent NdPrintEvent listener pattern support.
  */
public interface NdServicePrintListener extends EventListener {
  /**
   * Called once per print event raised for a service session.
   */
  public void onServicePrintEvent(NdServicePrintEvent ndpe);
}
