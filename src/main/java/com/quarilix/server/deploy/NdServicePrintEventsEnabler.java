/*
 * Passes an optional event filter array to NdClientContextEventsEnabler; the default constructor
 * uses null.
 */
package com.quarilix.server.deploy;

public class NdServicePrintEventsEnabler extends NdClientContextEventsEnabler
{
   public NdServicePrintEventsEnabler() {
      this((String[])null);
   }

   public NdServicePrintEventsEnabler(String[] eventFilter) {
      super(eventFilter);
   }
}
