package com.quarilix.server.deploy;

/**
 * An instance of the NdSystemOutStreamEventsEnabler class can be added to the
 * server deployment system prototype from which client contexts will be created,
 * to enable System.out stream events for those client contexts.
 */

public class NdSystemOutStreamEventsEnabler extends NdClientContextEventsEnabler {
  
	/**
	 * Passes a null context id list to the superclass; the other constructor limits enabling to
	 * the listed context ids.
	 */
	public NdSystemOutStreamEventsEnabler() { this(null); }


  /**
   * Constructs a new NdSystemOutStreamEventsEnabler object but
   * allows you to indicate that only a selected set of contexts should be enabled.
   */
  public NdSystemOutStreamEventsEnabler(String[] onlyAllowContextIds) {
    super(onlyAllowContextIds);
  }
  
  
  
}
