/*
 * Subclass of NdClientContextEventsEnabler whose constructors only forward the event filter, null
 * when none is given.
 */
package com.quarilix.server.deploy;

public class NdServiceManagerEventsEnabler extends NdClientContextEventsEnabler
{
   public NdServiceManagerEventsEnabler() {
      this((String[])null);
   }

   public NdServiceManagerEventsEnabler(String[] eventFilter) {
      super(eventFilter);
   }
}
