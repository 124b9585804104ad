/*
 * Adds no logic to NdClientContextEventsEnabler; either constructor supplies the event filter
 * array, null by default.
 */
package com.quarilix.server.deploy;

public class NdServiceExceptionEventsEnabler extends NdClientContextEventsEnabler
{
   public NdServiceExceptionEventsEnabler() {
      this((String[])null);
   }

   public NdServiceExceptionEventsEnabler(String[] eventFilter) {
      super(eventFilter);
   }
}
