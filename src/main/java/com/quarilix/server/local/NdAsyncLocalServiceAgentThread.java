/*
 * Runs one asynchronous agent's work on its own request-handler thread: triggerRun posts an exec
 * context, and the base thread hands each request to processRequest. executeRequest marks the
 * session end as pending, records this agent as executing, starts the agent session on the first
 * invocation, extracts answers when questions are pending, then prepares, runs and analyzes the
 * agent before marking the session start as pending. Runtime exceptions and linkage errors are
 * rethrown as session runtime exceptions, and the handler set at construction receives runtime
 * failures.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdAsyncServiceAgent;
import com.quarilix.server.base.NdServiceAgent;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.base.NdServiceStartSessionEvent;
import com.quarilix.server.base.NdServiceThreadGroup;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.system.NdRuntimeExceptionHandler;

/**
 * Request handler thread that runs the execution contexts posted to an
 * asynchronous service agent.
 */

public class NdAsyncLocalServiceAgentThread
   extends NdAsyncRequestHandlerThread
{
   private NdAsyncServiceAgent serviceAgent;
   private NdServiceConfig config;

   public NdAsyncLocalServiceAgentThread (final NdAsyncServiceAgent aServiceAgent,
      final NdServiceConfig aServiceConfig, final NdServiceThreadGroup aServiceThreadGroup,
      final NdRuntimeExceptionHandler aExceptionHandler)
   {
      // The thread name is formatted from the agent and the service id's identifier string.
      super (aServiceThreadGroup, NdStrings.formatTwo ("AsyncAgentThread", aServiceAgent,
         aServiceThreadGroup.getServiceId ().getIdentifierString ()));

      setRuntimeExceptionHandler (aExceptionHandler);

      serviceAgent = aServiceAgent;
      config = aServiceConfig;
   }

   //
   // abstract thread implementation
   //

   public void processRequest (final Object aRequest)
   {
      // Requests posted through triggerRun are exec contexts; any other object fails this cast.
      executeRequest ((NdServiceExecContext)aRequest);
   }

   //
   // our services
   //

   private void startAgentSession (final NdServiceExecContext aServiceExecContext)
   {
      // Reads the agent from the context; executeRequest calls this only after setExecutingAgent,
      // and the session is marked activated only after the client context is initialized and the
      // start event is sent.
      final NdServiceAgent mAgent = aServiceExecContext.getServiceAgent ();
      mAgent.initializeAgentSession (aServiceExecContext);
      aServiceExecContext.getServiceClientContext ().initializeSession (aServiceExecContext);

      mAgent.processServiceEvent (new NdServiceStartSessionEvent (aServiceExecContext.getService ().getServiceId ()));
      ((NdLocalService)aServiceExecContext.getService ()).setSessionActivated (
         aServiceExecContext.getServiceSessionId (), true);
   }

   private void executeRequest (final NdServiceExecContext aExecContext)
   {
      try
      {
         NdLocalService mService = (NdLocalService)aExecContext.getService ();

         // The end-pending and start-pending calls bracket the agent run, each stamped with the
         // current time.
         mService.getServiceSessionManager ().sessionEndPending (aExecContext.getServiceSessionId (),
            System.currentTimeMillis ());
         mService.getDispenser ().setExecutingAgent (aExecContext, serviceAgent);

         if (aExecContext.getInvocationCount () == 1)
            startAgentSession (aExecContext);

         // Answers are extracted before prepareAgent, so the agent is prepared with them in place.
         if (aExecContext.getPendingQuestions ())
            mService.extractAnswers (aExecContext);

         mService.prepareAgent (aExecContext);
         mService.runAgent (aExecContext);
         mService.analyzeAgent (aExecContext);

         // Reached only when every step before it succeeds; on an exception the session is left
         // end-pending.
         mService.getServiceSessionManager ().sessionStartPending (aExecContext.getServiceSessionId (),
            System.currentTimeMillis ());
      }
      catch (RuntimeException mExc)
      {
         throw NdServiceSessionRuntimeException.makeServiceSessionRuntimeException (
            aExecContext, mExc);
      }
      catch (LinkageError mExc)
      {
         // Linkage errors from agent code are wrapped in the same way as runtime exceptions, tied
         // to the exec context.
         throw NdServiceSessionRuntimeException.makeServiceSessionRuntimeException (
            aExecContext, mExc);
      }
   }

   public void triggerRun (final NdServiceExecContext aExecContext) throws InterruptedException
   {
      postRequest (aExecContext);
   }

}
