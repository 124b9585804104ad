/*
 * Adds to the local agent dispenser one AsyncAgentDispenserThread that holds exec contexts queued
 * while no agent is attached. construct runs the base construction and then creates and starts
 * that thread, queueRequest hands contexts to it, and stopDispenser stops it before the base
 * cleanup.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdAsyncServiceAgentDispenser;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentDispenserThreadGroup;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.system.NdRuntimeExceptionHandler;

public class NdAsyncLocalServiceAgentDispenser
   extends NdLocalServiceAgentDispenser
   implements NdAsyncServiceAgentDispenser
{
   /**
    * Stays null until construct runs, which is why stopDispenser checks it before stopping.
    */
   private AsyncAgentDispenserThread requestThread;

   protected NdAsyncLocalServiceAgentDispenser ()
   {
      super ();
   }

   public NdAsyncLocalServiceAgentDispenser (final NdService aService, final NdServiceConfig aServiceConfig,
      final NdServiceId aServiceId, NdServiceThreadGroup aServiceThreadGroup,
      final NdLocalServiceEventDispatcher aEventDispatcher,
      final NdRuntimeExceptionHandler aRuntimeExceptionHandler)
   {
      super (aService, aServiceConfig, aServiceId, aServiceThreadGroup,
         aEventDispatcher, aRuntimeExceptionHandler);
   }

   protected void construct (final NdService aService, final NdServiceConfig aServiceConfig,
      final NdServiceId aServiceId, NdServiceThreadGroup aServiceThreadGroup,
      NdServiceAgentDispenserThreadGroup aAgentDispenserThreadGroup,
      final NdLocalServiceEventDispatcher aEventDispatcher,
      NdRuntimeExceptionHandler aRuntimeExceptionHandler)
   {
      super.construct (aService, aServiceConfig, aServiceId, aServiceThreadGroup, aAgentDispenserThreadGroup,
         aEventDispatcher, aRuntimeExceptionHandler);

      // Started only after the base construct has finished; it runs in the service thread group
      // and is given this dispenser.
      requestThread = new AsyncAgentDispenserThread (aServiceThreadGroup,
         this);
      requestThread.start ();
   }

   protected NdServiceAgentDispenser getDispenserClone ()
   {
      // The clone comes from the no-argument constructor, so it has no request thread until
      // construct is called on it.
      return new NdAsyncLocalServiceAgentDispenser ();
   }

   public void queueRequest (final NdServiceExecContext aExecContext)
   {
      try
      {
         requestThread.enqueueRequest (aExecContext);
      }
      catch (InterruptedException e)
      {
         // An interrupt while enqueuing becomes a session runtime exception carrying the exec
         // context.
         throw new NdServiceSessionRuntimeException (aExecContext, e);
      }
   }

   public void stopDispenser ()
   {
      // Stop my waiting-for-agents thread

      if (requestThread != null)
      {
         try
         {
            requestThread.stopRunning (true);
         }
         catch (InterruptedException exc)
         {
            // If stopping is interrupted, this exception is thrown and super.stopDispenser is not
            // reached.
            throw new NdServiceRuntimeException (getServiceId (), exc);
         }
      }

      super.stopDispenser ();
   }
}
