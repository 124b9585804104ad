/*
 * Runs a local service whose session invocations are asynchronous: createServiceSessionImpl
 * registers an exec context with the session manager, and invokeServiceSessionImpl returns right
 * after handing that context either to the agent already attached or to the dispenser's queue. The
 * dispenser must be an NdAsyncLocalServiceAgentDispenser, because invoking casts to it. Terminate
 * and abort first check the service state and that the session id resolves, then delegate to
 * NdLocalService. Load, activate, passivate and store are not supported and always throw
 * NdServiceException.
 */
package com.quarilix.server.local;

import com.quarilix.server.base.NdAsyncServiceAgent;
import com.quarilix.server.base.NdServerThreadGroup;
import com.quarilix.server.base.NdServiceClientContext;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionManager;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServiceRuntimeExceptionMulticasterFactory;
import com.quarilix.server.config.NdServiceThreadGroupsExceptionMulticasterFactory;
import com.quarilix.system.NdExceptionListener;

public class NdAsyncLocalService
   extends NdLocalService
{

   protected NdAsyncLocalService (final NdServiceId aServiceId, NdServerThreadGroup aParentThreadGroup,
      final NdServiceThreadGroupsExceptionMulticasterFactory aServiceThreadGroupsExceptionMulticasterFactory,
      final NdServiceRuntimeExceptionMulticasterFactory aServiceRuntimeExceptionMulticasterFactory,
      final NdExceptionListener aServerExceptionListener,
      final NdLocalServiceManagerEventDispatcher aLocalServiceManagerEventDispatcher)
   {
      super (aServiceId, aParentThreadGroup,
         aServiceThreadGroupsExceptionMulticasterFactory, aServiceRuntimeExceptionMulticasterFactory, aServerExceptionListener, aLocalServiceManagerEventDispatcher);
   }

   protected NdAsyncLocalService (final NdServiceId aServiceId, final NdServiceConfig aServiceConfig,
      NdServerThreadGroup aParentThreadGroup, final NdExceptionListener aServerExceptionListener,
      final NdLocalServiceManagerEventDispatcher aLocalServiceManagerEventDispatcher)
   {
      super (aServiceId, aServiceConfig, aParentThreadGroup, aServerExceptionListener, aLocalServiceManagerEventDispatcher);
   }

   protected NdServiceSessionManager createServiceSessionManager ()
   {
      return new NdLocalServiceSessionManager (this);
   }

   /**
    * This service is passed both as the owning service and as the event dispatcher, with its
    * thread group and runtime exception handler.
    */
   protected NdLocalServiceAgentDispenser createDispenser (final NdServiceConfig aServiceConfig)
   {
      return new NdAsyncLocalServiceAgentDispenser (this, aServiceConfig, getServiceId (),
         getServiceThreadGroup (), this, getRuntimeExceptionHandler ());
   }

   protected NdServiceSessionId createServiceSessionImpl (NdServiceClientContext aServiceClientContext)
      throws NdServiceException
   {
      // If anything after this step throws a RuntimeException, the catch below decrements the
      // invocations count before rethrowing it as NdServiceException.
      prepareInvocation (aServiceClientContext);

      NdServiceExecContext mServiceExecContext = null;

      try
      {
         mServiceExecContext = createServiceExecutionContext (aServiceClientContext);
         // The session is stamped with the current time, and the returned id is stored back into
         // the exec context so that later lookups by id and the context carry the same id.
         NdServiceSessionId mServiceSessionId = getServiceSessionManager ().createSession (
            mServiceExecContext, System.currentTimeMillis ());
         mServiceExecContext.setSessionId (mServiceSessionId);
         return mServiceSessionId;
      }
      catch (RuntimeException mExc)
      {
         decrementInvocationsCount ();
         throw new NdServiceException (getServiceId (), mExc);
      }
   }

   /**
    * Load, activate, passivate and store each throw at once with the NotSupportedForAsyncServices
    * message, naming the operation.
    */
   protected NdServiceSessionId loadServiceSessionImpl (final NdServiceClientContext aServiceClientContext)
      throws NdServiceException
   {
      throw new NdServiceException (getServiceId (), NdStrings.formatOne ("NotSupportedForAsyncServices",
         "loadServiceSession"));
   }

   protected void activateServiceSessionImpl (final NdServiceSessionId aServiceSessionId)
      throws NdServiceSessionException, NdServiceException
   {
      throw new NdServiceException (getServiceId (), NdStrings.formatOne ("NotSupportedForAsyncServices",
         "activateServiceSession"));
   }

   protected void passivateServiceSessionImpl (final NdServiceSessionId aServiceSessionId)
      throws NdServiceSessionException, NdServiceException
   {
      throw new NdServiceException (getServiceId (), NdStrings.formatOne ("NotSupportedForAsyncServices",
         "passivateServiceSession"));
   }

   protected void storeServiceSessionImpl (final NdServiceSessionId aServiceSessionId)
      throws NdServiceSessionException, NdServiceException
   {
      throw new NdServiceException (getServiceId (), NdStrings.formatOne ("NotSupportedForAsyncServices",
         "storeServiceSession"));
   }

   protected NdServiceSessionId invokeServiceSessionImpl (final NdServiceSessionId aServiceSessionId)
      throws NdServiceSessionException, NdServiceException
   {
      // The state is read while holding this service's monitor, the same lock initializeService
      // holds, but the lock is released before the session lookup and dispatch below.
      synchronized (this)
      {
         int mState = getServiceState ();
         // Invocation is allowed only in STATE_ACTIVE; terminate and abort also accept
         // STATE_SHUTTING_DOWN.
         if (mState != STATE_ACTIVE)
            throw new NdServiceException (getServiceId (), NdStrings.formatTwo ("IncorrectServiceState",
               "invokeServiceSession", new Integer (mState)));
      }

      NdServiceExecContext mExecContext = null;

      try
      {
         mExecContext = getServiceSessionManager ().getExecContext (aServiceSessionId);
      }
      catch (RuntimeException mExc)
      {
         throw new NdServiceException (getServiceId (), mExc);
      }

      // An id unknown to the session manager yields a null context and is reported with
      // IncorrectSessionIdentifier.
      if (mExecContext == null)
         throw new NdServiceException (getServiceId (),
            NdStrings.formatOne ("IncorrectSessionIdentifier", aServiceSessionId.getIdentifierString ()));

      try
      {
         // The count drives the agent thread: on the first invoke it goes from 0 to 1 and the
         // agent session is started; on a second invoke it goes to 2 and the start is skipped.
         mExecContext.setInvocationCount (mExecContext.getInvocationCount () + 1);

         NdAsyncServiceAgent mAgent = null;
         mAgent = (NdAsyncServiceAgent)mExecContext.getServiceAgent ();

         // With no agent attached yet, the context waits in the dispenser's request queue;
         // otherwise it is posted to the agent's thread through triggerRun, and in both cases this
         // method does not wait for the run.
         if (mAgent == null)
         {
            ((NdAsyncLocalServiceAgentDispenser)getDispenser ()).queueRequest (mExecContext);
         }

         else
         {
            mAgent.triggerRun (mExecContext);
         }

         return aServiceSessionId;
      }
      catch (RuntimeException mExc)
      {
         // A failure while dispatching aborts the session before the exception is wrapped with the
         // exec context.
         abortServiceSession (aServiceSessionId);
         throw new NdServiceSessionException (mExecContext, mExc);
      }
   }

   protected void terminateServiceSessionImpl (final NdServiceSessionId aServiceSessionId)
      throws NdServiceSessionException, NdServiceException
   {
      synchronized (this)
      {
         int mState = getServiceState ();
         // Unlike invocation, terminating is still allowed while the service is shutting down.
         if ((mState != STATE_ACTIVE) && (mState != STATE_SHUTTING_DOWN))
            throw new NdServiceException (getServiceId (), NdStrings.formatTwo ("IncorrectServiceState",
               "terminateServiceSession", new Integer (mState)));
      }

      NdServiceExecContext mExecContext = null;

      try
      {
         mExecContext = getServiceSessionManager ().getExecContext (aServiceSessionId);
      }
      catch (RuntimeException mExc)
      {
         throw new NdServiceException (getServiceId (), mExc);
      }

      // The context is resolved first so that a runtime failure inside the base termination can be
      // wrapped in NdServiceSessionException together with it.
      if (mExecContext == null)
         throw new NdServiceException (getServiceId (),
            NdStrings.formatOne ("IncorrectSessionIdentifier", aServiceSessionId.getIdentifierString ()));

      try
      {
         super.terminateServiceSessionImpl (aServiceSessionId);
      }
      catch (RuntimeException mExc)
      {
         throw new NdServiceSessionException (mExecContext, mExc);
      }
   }

   protected void abortServiceSessionImpl (final NdServiceSessionId aServiceSessionId)
      throws NdServiceSessionException, NdServiceException
   {
      // do a sanity check .. then delegate

      synchronized (this)
      {
         int mState = getServiceState ();
         // Same state rule as terminate: abort also works during shutdown, so that sessions can
         // still be aborted then.
         if ((mState != STATE_ACTIVE) && (mState != STATE_SHUTTING_DOWN))
            throw new NdServiceException (getServiceId (), NdStrings.formatTwo ("IncorrectServiceState",
               "abortServiceSession", new Integer (mState)));
      }

      NdServiceExecContext mExecContext = null;

      try
      {
         mExecContext = getServiceSessionManager ().getExecContext (aServiceSessionId);
      }
      catch (RuntimeException mExc)
      {
         throw new NdServiceException (getServiceId (), mExc);
      }

      if (mExecContext == null)
         throw new NdServiceException (getServiceId (),
            NdStrings.formatOne ("IncorrectSessionIdentifier", aServiceSessionId.getIdentifierString ()));

      try
      {
         // A runtime failure in the base abort is wrapped with the exec context, as in terminate.
         super.abortServiceSessionImpl (aServiceSessionId);
      }
      catch (RuntimeException mExc)
      {
         throw new NdServiceSessionException (mExecContext, mExc);
      }
   }

   public synchronized void initializeService (final NdServiceConfig aServiceConfig)
   {
      super.initializeService (aServiceConfig);

      try
      {
         // The result is discarded; a ClassCastException raised by this call is rethrown as a
         // service runtime exception carrying the service id.
         getDispenser ();
      }
      catch (ClassCastException mExc)
      {
         throw NdServiceRuntimeException.makeServiceRuntimeException (getServiceId (), mExc);
      }
   }
}
