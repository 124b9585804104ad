/*
 * Both constructors hand the optional event filter array straight to NdClientContextEventsEnabler,
 * adding nothing else.
 */
package com.quarilix.server.deploy;

public class NdServiceAgentEventsEnabler extends NdClientContextEventsEnabler
{
   public NdServiceAgentEventsEnabler() {
      this((String[])null);
   }

   public NdServiceAgentEventsEnabler(String[] eventFilter) {
      super(eventFilter);
   }
}
