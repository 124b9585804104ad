package com.quarilix.server.deploy;

/**
 * An instance of the NdSystemErrStreamEventsEnabler class can be added to the
 * server deployment system prototype from which client contexts will be created,
 * to enable System.err stream events for those client contexts.
 */

public class NdSystemErrStreamEventsEnabler extends NdClientContextEventsEnabler {
  /**
   * Passes a null context id list to the superclass; the other constructor limits enabling to the
   * listed context ids.
   */
  public NdSystemErrStreamEventsEnabler() { this(null); }

  /**
   * Constructs a new NdSystemErrStreamEventsEnabler object but
   * allows you to indicate that only a selected set of contexts should be enabled.
   */
  public NdSystemErrStreamEventsEnabler(String[] onlyAllowContextIds) {
    super(onlyAllowContextIds);
  }
  
  
  
}
