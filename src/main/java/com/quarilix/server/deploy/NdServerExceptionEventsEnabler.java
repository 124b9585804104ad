/*
 * Event enabler with no behaviour of its own; the no-argument constructor passes a null filter to
 * the superclass.
 */
package com.quarilix.server.deploy;

public class NdServerExceptionEventsEnabler extends NdClientContextEventsEnabler
{
   public NdServerExceptionEventsEnabler()
   {
      this(null);
   }

   public NdServerExceptionEventsEnabler(String[] filterEventTypes)
   {
      super(filterEventTypes);
   }
}
