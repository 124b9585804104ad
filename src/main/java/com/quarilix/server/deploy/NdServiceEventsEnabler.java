/*
 * Thin NdClientContextEventsEnabler subclass; the default constructor delegates with a null event
 * filter.
 */
package com.quarilix.server.deploy;

public class NdServiceEventsEnabler extends NdClientContextEventsEnabler
{
   public NdServiceEventsEnabler() {
      this((String[])null);
   }

   public NdServiceEventsEnabler(String[] eventFilter) {
      super(eventFilter);
   }
}
