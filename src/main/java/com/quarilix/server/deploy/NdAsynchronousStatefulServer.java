/*
 * Local server that runs each client session on its own daemon thread and delivers what the
 * service produces to the client through a per-session typed event channel. createSession
 * generates a unique name, stores a SessionState, starts a SessionRunnerThread and applies the
 * event enablers configured for the service. invokeSession stores the arguments in the state and
 * posts a marker request; the runner creates the service session on the first invocation, invokes
 * it and queues a result event. Forwarding listeners copy service, server and stream events onto
 * the channel, and the blocking kinds then wait on a semaphore that continueSession releases.
 * Clients read with getNextSessionEvent, which also runs the runner's external-context requests on
 * the reading thread. terminateSession and abortSession stop and drain the runner, remove the
 * session's listeners and drop the state, and clearing the shared holder makes later forwarder
 * callbacks drop their events.
 */
package com.quarilix.server.deploy;

import com.quarilix.objects.base.NdExternalContextRuntimeException;
import com.quarilix.objects.base.NdAbstractExternalContext;
import com.quarilix.server.base.NdManagedService;
import com.quarilix.server.base.NdMonitoredServer;
import com.quarilix.server.base.NdMonitoredService;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdMonitoredServiceManager;
import com.quarilix.server.base.NdMonitoredServiceSession;
import com.quarilix.server.base.NdMonitoredServiceSessionManager;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerId;
import com.quarilix.server.base.NdServerInternalEvent;
import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.base.NdServiceEvent;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceExternalContextRunEvent;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceListener;
import com.quarilix.server.base.NdServiceManagerEvent;
import com.quarilix.server.base.NdServiceManagerListener;
import com.quarilix.server.base.NdServicePrintEvent;
import com.quarilix.server.base.NdServicePrintListener;
import com.quarilix.server.base.NdServiceQuestionsEvent;
import com.quarilix.server.base.NdServiceQuestionsListener;
import com.quarilix.server.base.NdServiceRuntimeException;
import com.quarilix.server.base.NdServiceSessionDebugFilter;
import com.quarilix.server.base.NdServiceSessionEvent;
import com.quarilix.server.base.NdServiceSessionException;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionInitializationInfo;
import com.quarilix.server.base.NdServiceSessionListener;
import com.quarilix.server.base.NdServiceSessionManager;
import com.quarilix.server.base.NdServiceSessionResultEvent;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.base.NdServiceUnansweredQuestionsEvent;
import com.quarilix.server.base.NdServiceUserDefinedEvent;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.config.NdServerConfig;
import com.quarilix.server.config.NdServiceClientContextFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.local.NdInvalidServerConfigurationException;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.server.local.NdLocalServerException;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.system.NdAsyncRequestHandlerThread;
import com.quarilix.system.NdAsynchronousTypedChannel;
import com.quarilix.system.NdExceptionEvent;
import com.quarilix.system.NdExceptionListener;
import com.quarilix.system.NdMonitoredSystemErrStream;
import com.quarilix.system.NdMonitoredSystemOutStream;
import com.quarilix.system.NdNonThreaded;
import com.quarilix.system.NdRuntimeExceptionHandler;
import com.quarilix.system.NdSemaphore;
import com.quarilix.system.NdStringWriterEvent;
import com.quarilix.system.NdStringWriterListener;
import com.quarilix.system.NdThreadUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdWrappedRuntimeException;

import java.util.Enumeration;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Hashtable;

/**
 * Specific implementation of an NdLocalServer that
 * executes services asynchronously.  Each session runs its service
 * invocations on its own thread and posts the resulting events
 * (results, questions, prints, exceptions and others) to a per-session
 * channel that clients read with getNextSessionEvent.
 * <p>Session names are generated internally by the server and returned in
 * response to the createSession invocations that create sessions.
 */
public class NdAsynchronousStatefulServer extends NdLocalServer {
	
	// Map session names to state information for the session.
	private Hashtable sessionStates;
	
	/**
	 * Each of these twelve tables maps a service name to the NdEventsEnabler that configure read
	 * from that service's deploy session config, one table per event kind. defaultEnableEvents
	 * asks the enabler with the session's client context id, and a service with no entry in a
	 * table starts with that kind disabled.
	 */
	private Hashtable serviceQuestionsEnablers;
	private Hashtable servicePrintEnablers;
	private Hashtable serviceUserDefinedEnablers;
	private Hashtable serviceSessionExceptionEnablers;
	private Hashtable serviceAgentEnablers;
	private Hashtable serverExceptionEnablers;
	private Hashtable serviceExceptionEnablers;
	private Hashtable systemErrStreamEnablers;
	private Hashtable systemOutStreamEnablers;
	private Hashtable serviceEnablers;
	private Hashtable serviceSessionEnablers;
	private Hashtable serviceManagerEnablers;
	/**
	 * The flag is server-wide rather than per session. The runner copies it into a client context
	 * only when it creates a service session, so a change affects only sessions whose first
	 * invocation has not yet run.
	 */
	private boolean releaseServiceArgsEnabled; //Releases arguments (set to null) after each service invocation when the context execution is complete
	
	// Use a sequentially generated unique session name to distinguish between concurrent sessions.
	private static long sessionCounter;
	
	// Implementation marker interface.
	public interface ServerInternalSignalEvent {}
	
	/**
	 * Queued once by the runner after it handles a terminate request, whether or not the service
	 * termination succeeded. waitForTermination drains the channel until it takes this object.
	 */
	protected static class TerminationSignalEvent extends EventObject implements ServerInternalSignalEvent {
		TerminationSignalEvent(Object source) {
			super(source);
		}
	}	
	
	/**
	 * Queued by the runner's notifyEndRun. stopAndDrainRunner keeps servicing the channel until it
	 * takes this object.
	 */
	protected static class EndRunSignalEvent extends EventObject implements ServerInternalSignalEvent {
		EndRunSignalEvent(Object source) {
			super(source);
		}
	}	
	
	/**
	 * Creates an NdAsynchronousStatefulServer instance to use the given server configuration.
	 * @param c a non-null NdServerConfig.
	 * @throws NdLocalServerException  if the server cannot be configured.
	 */
	public NdAsynchronousStatefulServer(NdServerConfig c) throws NdLocalServerException {
		// The no-argument constructor builds only the base server; configure then creates the
		// session map and the enabler tables, so the server is usable only after configure
		// returns.
		this();
		configure(c);
	}
	
	/**
	 * Checks anything only when the configuration uses the calling context. In that case, for
	 * every service config, the agent resetter, reloader and factory classes must each be
	 * assignable to NdNonThreaded, and the first class that is not ends validation with an
	 * exception naming that class and the service.
	 */
	@Override
	protected void validateServerConfiguration(NdServerConfig c) throws NdInvalidServerConfigurationException {
		if(c.getUseCallingContext()) {
			NdServiceConfig[] sc = c.getServiceConfig();
			for(int i=0, n=sc.length; i < n; i+=1) {
				Class ac = sc[i].getServiceAgentResetterFactory().getJavaClass();
				if(!NdBaseObject.isAssignableFrom(NdNonThreaded.class, ac)) {
					throw new NdInvalidServerConfigurationException(getServerId(),
						NdStrings.formatMessage2Args("InvalidAgentResetterClass",
						                             ac.getName(),
						                             sc[i].getName()));					
				}
				ac = sc[i].getServiceAgentReloaderFactory().getJavaClass();
				if(!NdBaseObject.isAssignableFrom(NdNonThreaded.class, ac)) {
					throw new NdInvalidServerConfigurationException(getServerId(),
						NdStrings.formatMessage2Args("InvalidAgentReloaderClass",
						                             ac.getName(),
						                             sc[i].getName()));					
				}
				ac = sc[i].getServiceAgentFactoryFactory().getJavaClass();
				if(!NdBaseObject.isAssignableFrom(NdNonThreaded.class, ac)) {
					throw new NdInvalidServerConfigurationException(getServerId(),
						NdStrings.formatMessage2Args("InvalidAgentFactoryClass",
						                             ac.getName(),
						                             sc[i].getName()));					
				}
			}
		}
	}	
	
	/**
	 * Initializes new server using the given server configuration.
	 * @param c a non-null NdServerConfig.
	 * @throws NdLocalServerException  if the server cannot be configured.
	 */
	@Override
	protected void configure(NdServerConfig c) throws NdLocalServerException {
		// Base configuration runs first; if it throws, the session map and enabler tables below
		// are not created. Because they are created here, each call to configure starts with empty
		// tables.
		super.configure(c);
		sessionStates = new Hashtable();
		serviceQuestionsEnablers  = new Hashtable();
		servicePrintEnablers = new Hashtable();
		serviceUserDefinedEnablers = new Hashtable();
		serviceSessionExceptionEnablers = new Hashtable();
		serviceAgentEnablers = new Hashtable();
		serverExceptionEnablers = new Hashtable();
		serviceExceptionEnablers = new Hashtable();
		systemErrStreamEnablers = new Hashtable();
		systemOutStreamEnablers = new Hashtable();
		serviceEnablers = new Hashtable();
		serviceSessionEnablers = new Hashtable();
		serviceManagerEnablers = new Hashtable();
		// Only NdDeployServiceConfig entries that carry a deploy session config contribute
		// enablers. Other services get no entries, so isEventsEnabled answers false for every kind
		// and all their events start disabled.
		NdServiceConfig[] scs = c.getServiceConfig();
		for(int i = 0; i < scs.length; i++) {
			if(scs[i] instanceof NdDeployServiceConfig) {
				NdDeployServiceSessionConfig dssc = 
					((NdDeployServiceConfig) scs[i]).getDeployServiceSessionConfig();
		       	if(dssc != null) {
					// A null enabler leaves no entry for that kind. Entries are keyed by service
					// name, so a later non-null enabler for the same name replaces an earlier one.
					NdEventsEnabler enabler = dssc.getServiceQuestionsEventsEnabler();
					if(enabler != null) {
						serviceQuestionsEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getServicePrintEventsEnabler();
					if(enabler != null) {
						servicePrintEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getServiceUserDefinedEventsEnabler();
					if(enabler != null) {
						serviceUserDefinedEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getServiceSessionExceptionEventsEnabler();
					if(enabler != null) {
						serviceSessionExceptionEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getServiceAgentEventsEnabler();
					if(enabler != null) {
						serviceAgentEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getServerExceptionEventsEnabler();
					if(enabler != null) {
						serverExceptionEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getServiceExceptionEventsEnabler();
					if(enabler != null) {
						serviceExceptionEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getSystemErrStreamEventsEnabler();
					if(enabler != null) {
						systemErrStreamEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getSystemOutStreamEventsEnabler();
					if(enabler != null) {
						systemOutStreamEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getServiceEventsEnabler();
					if(enabler != null) {
						serviceEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getServiceSessionEventsEnabler();
					if(enabler != null) {
						serviceSessionEnablers.put(scs[i].getName(), enabler);
					}
					enabler = dssc.getServiceManagerEventsEnabler();
					if(enabler != null) {
						serviceManagerEnablers.put(scs[i].getName(), enabler);
					}
		       	}
			}
		}
	}
	
	/**
	 * Builds only the base server; the tables stay null until configure runs, so every session
	 * operation needs configure first.
	 */
	protected NdAsynchronousStatefulServer() throws NdLocalServerException {
		super();
	}
	
	/**
	 * Picks the exception type from how far the session has got. Once a service session exists (an
	 * exec context is found), the result is an NdServiceSessionException for that context; before
	 * that it is an NdServiceException for the service id. An exception already of the target type
	 * is returned as is. For example, an InterruptedException before the first invocation becomes
	 * a new NdServiceException, while a plain NdServiceException thrown after it is wrapped again
	 * as a session exception.
	 */
	private static NdServiceException toServiceException(SessionState ss, Throwable t) {
		NdServiceException result;
		NdServiceExecContext sec = ss.getExecContext2();
		NdService service = ss.getService2();
		if(sec != null) {
			if(t instanceof NdServiceSessionException) {
				result = (NdServiceSessionException) t;
			} else {
				result = new NdServiceSessionException(sec, t);
			}			
		} else {
			if(t instanceof NdServiceException) {
				result = (NdServiceException) t;
			} else {
				result = new NdServiceException(service.getServiceId(), t);
			}			
		}
		return result;
	}
	
	/**
	 * Uses the same choice of type as toServiceException, but always builds a new exception
	 * carrying the message m. The cause t may be null, as in the SessionNotRunning cases.
	 */
	private static NdServiceException toServiceExceptionWithMessage(SessionState ss, 
		                                                            String m,
		                                                            Throwable t) {
		NdServiceException result;
		NdServiceExecContext sec = ss.getExecContext2();
		NdService service = ss.getService2();
		if(sec != null) {
			result = new NdServiceSessionException(sec, m, t);			
		} else {
			result = new NdServiceException(service.getServiceId(), m, t);			
		}
		return result;
	}	
	
	/**
	 * Every public operation except abortSession looks the session up through here. A name that
	 * was never issued, or whose session has been released, fails with NdLocalServerException
	 * instead of yielding null.
	 */
	private SessionState getSessionState(String sn) throws NdLocalServerException {
		SessionState result = (SessionState) sessionStates.get(sn);
		if(result == null) {
			throw new NdLocalServerException(getServerId(),
				NdStrings.formatMessage("UnknownSession", sn)
				             );
		}
		return result;
	}
	
	/**
	 * Nulling the holder's reference detaches the forwarding listeners, the runner's exception
	 * handler and the external context from the state at once, since they reach it only through
	 * this holder. A second call for the same name finds nothing and does nothing.
	 */
	private void removeSessionState(String sn) {		
		SessionState old = (SessionState) sessionStates.remove(sn);
		if(old != null) {
			old.getHolder().setSessionState(null);
		}
	}
	
	/**
	 * Asks the runner to abort, then services the channel until the runner posts its end-run
	 * signal, running external-context requests in the meantime. A runner blocked in
	 * executeInContext can finish only after some reader dispatches its request. With no runner,
	 * or with one already stopped or already asked to stop, this returns at once without waiting.
	 */
	private void stopAndDrainRunner(SessionState ss, boolean abortOnExit) 
		throws NdServiceException {
		SessionRunnerThread sr = ss.getRunner();
		if(sr != null) {
			boolean requestSent = false;
			try {
				// The check and the abort request run under the runner's monitor. Of two threads
				// stopping the same session together, only one sends the request, and only that
				// one drains for the end-run signal.
				synchronized(sr) {
					if(!(sr.isStoppedOrAborted() || sr.isStopOrAbortRequested())) {
						try {
							sr.abortRunning();
							requestSent = true;
						} catch (InterruptedException e) {
							// If interrupted while asking, requestSent stays false, so the finally
							// block skips the drain; the error is reported and rethrown.
							NdService service = ss.getService2();
							NdServiceException t = toServiceException(ss, e);
							notifyServiceException(service, t);
							throw t;
						}
					}
				}
			} finally {
				// Only the caller that sent the request drains, so a caller that did not send it
				// never waits for the end-run signal.
				if(requestSent) {
					try {
						// With interrupt polling on, the wait is split into timed polls of the
						// configured retry period so the runner can be interrupted again between
						// them. With polling off, take blocks until a matching object arrives.
						boolean interruptPollEnabled = NdThreadUtil.isInterruptPollEnabled();
						long delayMillis = 0;
						if(interruptPollEnabled) {
							delayMillis = NdThreadUtil.getInterruptRetryPeriodMs();
						}
						while (true) {			
							Object event;
							if(interruptPollEnabled) {
								event = ss.getEventChannel().poll(delayMillis, endRunWaitTypes, false);
							} else {
								event = ss.getEventChannel().take(endRunWaitTypes, false);
							}
							if(event instanceof EndRunSignalEvent) {
								break;
							} else if (interruptPollEnabled && event == null) {
								sr.interrupt();
							} else {
								// Anything else taken here is a server internal event. Only
								// external-context runs are acted on; other internal event kinds
								// are dropped.
								dispatchExternalRun(ss, (NdServerInternalEvent) event);
							}
						}
					} catch (InterruptedException e) {
						// When interrupted while draining, the end-run signal may still be queued;
						// the error is reported and rethrown, and callers remove the session in
						// their own finally blocks.
						NdService service = ss.getService2();
						NdServiceException t = toServiceException(ss, e);
						notifyServiceException(service, t);
						throw t;
					}
				}
			}
		}
	}
	
	/**
	 * Stops the runner first, then removes the state even if stopping failed, so the session name
	 * becomes unknown either way.
	 */
	private void releaseSession(SessionState ss) throws NdServiceException {
		try{
			stopAndDrainRunner(ss, false);
		} finally {	
			removeSessionState(ss.getSessionName()); 
		}
	}
	
	/**
	 * Builds the name from the service identifier string, a dot and a counter shared by every
	 * instance of this server class, so "svc" yields "svc.0" and then "svc.1". Each counter value
	 * is handed out only once, because the read and the increment happen together under the class
	 * lock.
	 */
	private static String generateSessionName(NdService service) {
		StringBuffer sn = new StringBuffer(service.getServiceId().getIdentifierString());
		sn.append(".");
		long sc;
		synchronized(NdAsynchronousStatefulServer.class) {
			sc = sessionCounter;
			sessionCounter += 1;
		}		
		sn.append(Long.toString(sc));
		return sn.toString();
	}
	
	/**
	 * Validates the service, registers a new state under a fresh name and starts its runner. The
	 * service session itself is created later, on the first invocation.
	 */
	private String startSession(NdService ms,
		                               String clientContextId,
	                                   NdClassLoadingContext classLoadingContext) 
	                                   throws NdLocalServerException, 
	                                          NdServiceException,
	                                          NdServiceSessionException {
		// A null service and a service that is not an NdManagedService both fail here; the
		// exception goes to notifyException before being thrown.
		if(!(ms instanceof NdManagedService)) {
			NdLocalServerException e;
			if(ms == null) {
				e = new NdLocalServerException(getServerId(), 
					NdStrings.getMessage("CreateOnNullService"));
			} else {
				e = new NdLocalServerException(getServerId(), 
					                            NdStrings.formatMessage("ServiceNotManageable",
						                        ms.getServiceId().getServiceName()));
			}
			notifyException(e);
			throw e;
		}		
		String sn = generateSessionName(ms);
		SessionState sr;
		try {			
			// The state enters the map only after its constructor succeeds, so a failure here
			// leaves nothing registered to clean up.
			sr = new SessionState(sn, 
			                      this, 
			                      ms.getServiceId(), 
			                      clientContextId, 
			                      classLoadingContext);
			sessionStates.put(sn, sr);
		} catch(RuntimeException e) {
			// Throw this exception to the caller rather than passing it to the exception handler.
			throw new NdServiceException(ms.getServiceId(), e);
		}
		try {
			// The runner is stored in the state before it starts, so stopAndDrainRunner can find
			// it. If creating or starting the runner throws, abortSession removes the already
			// registered state before the wrapped exception is thrown.
			SessionRunnerThread r = new SessionRunnerThread(sr.getHolder());
			sr.setRunner(r);			
			r.start();
			// Returns as soon as the thread is running; no service session exists yet.
			return sn;
		} catch(RuntimeException e) {
			NdServiceException e2 = new NdServiceException(ms.getServiceId(), e);
			abortSession(sn);
			throw e2;
		}
	}

	
	/**
	 * Stores the arguments and the entry point in the state, then posts the shared invoke marker,
	 * which carries no data. The runner reads both fields back when it handles the marker. Each
	 * failure path reports the error, aborts the whole session and rethrows.
	 */
	private void postInvocation(SessionState ss, 
		                        String entryPointId, 
	                            Object[] serviceArgs) 
		throws NdLocalServerException,
			   NdServiceException, 
			   NdServiceSessionException {
		try {
			ss.setServiceArgs(serviceArgs);
			ss.setEntryPointId(entryPointId);
			SessionRunnerThread sr = ss.getRunner();
			try {
				// A false answer means the runner did not accept the request; this is reported as
				// SessionNotRunning and the session is aborted.
				if(!sr.postRequestIfRunning(invokeRequestMarker)) {
					NdService service = ss.getService2();
					NdServiceException t = toServiceExceptionWithMessage(ss,
							    NdStrings.formatMessage("SessionNotRunning",
								ss.getSessionName()), null);
					notifyServiceException(service, t);
					abortSession(ss.getSessionName());
					throw t;
				}
			} catch(InterruptedException e) {
				NdService service = ss.getService2();
				NdServiceException t = toServiceException(ss, e);
				notifyServiceException(service, t);
				abortSession(ss.getSessionName());
				throw t;				
			}
		} catch(RuntimeException e) {
			NdService service = ss.getService2();
			NdServiceException t = toServiceException(ss, e);
			notifyServiceException(service, t);
			abortSession(ss.getSessionName());				
			throw t;		
		}
	}
	
	/**
	 * Posts the terminate marker, then takes only server internal events and the termination
	 * signal from the channel, running external-context requests until the runner reports that
	 * termination has finished. Results and other client events stay queued.
	 */
	private void waitForTermination(SessionState ss) 
			throws NdLocalServerException, 
			       NdServiceException,
			       NdServiceSessionException {
		try {
			SessionRunnerThread sr = ss.getRunner();
			try {
				if(!sr.postRequestIfRunning(terminateRequestMarker)) {
					// A refused request throws without reporting or aborting; terminateSession's
					// finally block still cleans up and releases the session.
					throw toServiceExceptionWithMessage(ss,
							NdStrings.formatMessage("SessionNotRunning",
							ss.getSessionName()), null);		
				}
				// The runner may call executeInContext while terminating the service session, and
				// it waits until a reader dispatches that request. For that reason this loop must
				// dispatch requests rather than only wait for the signal.
				while(true) {
					Object event = ss.getEventChannel().take(terminationWaitTypes, false);
					if(event instanceof TerminationSignalEvent) {
						break;
					} else {
						dispatchExternalRun(ss, (NdServerInternalEvent) event);
					}
				}				
			} catch(InterruptedException e) {
				NdService service = ss.getService2();
				NdServiceException t = toServiceException(ss, e);
				notifyServiceException(service, t);
				abortSession(ss.getSessionName());
				throw t;				
			}
		} catch(RuntimeException e) {
			NdService service = ss.getService2();
			NdServiceException t = toServiceException(ss, e);
			notifyServiceException(service, t);				
			abortSession(ss.getSessionName());
			throw t;		
		}
	}	
	
	/**
	 * Detaches every questions forwarder this session added from the interactive service session
	 * it was added to. The forwarders keyed by service session name go first, including the
	 * default slot under a null name, then those keyed by service session id.
	 */
	private void removeQuestionsListeners(SessionState ss) {
		ListenerTable lt = ss.getQuestionsListeners();
		// The name and id arrays are snapshots, so removing entries while looping over them does
		// not disturb the iteration.
		String[] listenerNames = lt.getListenerNames();
		for(int i=0, n = listenerNames.length; i < n; i+=1) {
			NdServiceQuestionsListener old = 
				(NdServiceQuestionsListener) lt.removeListenerByName(listenerNames[i]);
			((NdLocalService) ss.getService2()).getInteractiveServiceSession(listenerNames[i])
				.removeNdServiceQuestionsListener(old);
		}
		NdServiceSessionId[] listenerIds = lt.getListenerIds();
		for(int i=0, n = listenerIds.length; i < n; i+=1) {
			NdServiceQuestionsListener old = 
				(NdServiceQuestionsListener) lt.removeListenerById(listenerIds[i]);
			((NdLocalService) ss.getService2()).getInteractiveServiceSession(listenerIds[i])
				.removeNdServiceQuestionsListener(old);
		}			
	}
		
	/**
	 * Uses the same two-pass removal as removeQuestionsListeners, for print forwarders on the
	 * monitored service sessions.
	 */
	private void removePrintListeners(SessionState ss) {
		ListenerTable lt = ss.getPrintListeners();
		String[] listenerNames = lt.getListenerNames();
		for(int i=0, n = listenerNames.length; i < n; i+=1) {
			NdServicePrintListener old = 
				(NdServicePrintListener) lt.removeListenerByName(listenerNames[i]);
			((NdLocalService) ss.getService2()).getMonitoredServiceSession(listenerNames[i])
				.removeNdServicePrintListener(old);
		}
		NdServiceSessionId[] listenerIds = lt.getListenerIds();
		for(int i=0, n = listenerIds.length; i < n; i+=1) {
			NdServicePrintListener old = 
				(NdServicePrintListener) lt.removeListenerById(listenerIds[i]);
			((NdLocalService) ss.getService2()).getMonitoredServiceSession(listenerIds[i])
				.removeNdServicePrintListener(old);
		}				
	}
		
	/**
	 * Uses the same two-pass removal, for user-defined event forwarders on the monitored service
	 * sessions.
	 */
	private void removeUserDefinedEventListeners(SessionState ss) {
		ListenerTable lt = ss.getUserDefinedListeners();
		String[] listenerNames = lt.getListenerNames();
		for(int i=0, n = listenerNames.length; i < n; i+=1) {
			NdServiceUserDefinedEventListener old = 
				(NdServiceUserDefinedEventListener) lt.removeListenerByName(listenerNames[i]);
			((NdLocalService) ss.getService2()).getMonitoredServiceSession(listenerNames[i])
				.removeNdServiceUserDefinedEventListener(old);
		}
		NdServiceSessionId[] listenerIds = lt.getListenerIds();
		for(int i=0, n = listenerIds.length; i < n; i+=1) {
			NdServiceUserDefinedEventListener old = 
				(NdServiceUserDefinedEventListener) lt.removeListenerById(listenerIds[i]);
			((NdLocalService) ss.getService2()).getMonitoredServiceSession(listenerIds[i])
				.removeNdServiceUserDefinedEventListener(old);
		}				
	}
		
	/**
	 * Uses the same two-pass removal, for the blocking session exception forwarders.
	 */
	private void removeExceptionListeners(SessionState ss) {
		ListenerTable lt = ss.getExceptionListeners();
		String[] listenerNames = lt.getListenerNames();
		for(int i=0, n = listenerNames.length; i < n; i+=1) {
			NdExceptionListener old = 
				(NdExceptionListener) lt.removeListenerByName(listenerNames[i]);
			((NdLocalService) ss.getService2()).getMonitoredServiceSession(listenerNames[i])
				.removeNdExceptionListener(old);
		}
		NdServiceSessionId[] listenerIds = lt.getListenerIds();
		for(int i=0, n = listenerIds.length; i < n; i+=1) {
			NdExceptionListener old = 
				(NdExceptionListener) lt.removeListenerById(listenerIds[i]);
			((NdLocalService) ss.getService2()).getMonitoredServiceSession(listenerIds[i])
				.removeNdExceptionListener(old);
		}				
	}
		
	/**
	 * Uses the same two-pass removal, for agent forwarders, which were added to the monitored
	 * service agents rather than to the sessions.
	 */
	private void removeAgentListeners(SessionState ss) {
		ListenerTable lt = ss.getAgentListeners();
		String[] listenerNames = lt.getListenerNames();
		for(int i=0, n = listenerNames.length; i < n; i+=1) {
			NdServiceAgentListener old = 
				(NdServiceAgentListener) lt.removeListenerByName(listenerNames[i]);
			((NdLocalService) ss.getService2()).getMonitoredServiceAgent(listenerNames[i])
				.removeNdServiceAgentListener(old);
		}
		NdServiceSessionId[] listenerIds = lt.getListenerIds();
		for(int i=0, n = listenerIds.length; i < n; i+=1) {
			NdServiceAgentListener old = 
				(NdServiceAgentListener) lt.removeListenerById(listenerIds[i]);
			((NdLocalService) ss.getService2()).getMonitoredServiceAgent(listenerIds[i])
				.removeNdServiceAgentListener(old);
		}				
	}
		
	/**
	 * Removes the five kinds of per-service-session forwarders from their tables, then the seven
	 * listeners held directly in the state through their disable methods. Checked exceptions from
	 * those methods are wrapped as runtime exceptions, so callers handle a single kind of failure.
	 */
	private void disableAllEvents(SessionState ss) {			
		removeQuestionsListeners(ss);
		removePrintListeners(ss);
		removeUserDefinedEventListeners(ss);
		removeExceptionListeners(ss);
		removeAgentListeners(ss);				
		// The disable methods look the session up by name, so they must run while the state is
		// still registered. This is why terminateSession and abortSession call cleanupSession
		// before releaseSession.
		try {
			disableServerExceptionEvents(ss.getSessionName());
			disableServiceExceptionEvents(ss.getSessionName());
			disableSystemErrStreamEvents(ss.getSessionName());
			disableSystemOutStreamEvents(ss.getSessionName());
			disableServiceEvents(ss.getSessionName());
			disableServiceSessionEvents(ss.getSessionName());
			disableServiceManagerEvents(ss.getSessionName());			
		} catch (NdLocalServerException e) {
			throw new NdWrappedRuntimeException(e);
		} catch (NdServiceSessionException e) {
			throw new NdWrappedRuntimeException(e);
		} catch (NdServiceException e) {
			throw new NdWrappedRuntimeException(e);
		}
	}
	
	/**
	 * Looks the session up, removes all its listeners and turns any runtime failure into a
	 * reported service exception. An unknown name fails before anything is removed.
	 */
	private void cleanupSession(String sessionName) 
				throws NdLocalServerException, 
				       NdServiceException,
				       NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);			
		try {
			disableAllEvents(ss);			
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceException(ss, e);
			notifyServiceException(ss.getService2(), e2);
			throw e2;
		}
	}

	
	/**
	 * Returns the serviceId of the service currently allocated to the session.
	 * @param sessionName the name of the session.
	 * @return a NdServiceId object.
	 * @throws NdLocalServerException if the session name is unknown. 
	 */
	protected NdServiceId getServiceId(String sessionName) throws NdLocalServerException {
		// Returns the id stored at creation, which is available even before the service session
		// exists.
		SessionState ss = getSessionState(sessionName);
		return ss.getServiceId2();
	}
	
	/**
	 * Returns the id of the current client context attached to the 
	 * session.
	 * @param sessionName the name of the session.
	 * @return a String object.
	 * @throws NdLocalServerException if the session name is unknown. 
	 */
	protected String getClientContextId(String sessionName) throws NdLocalServerException {
		// The value may be null when the session was created without a client context id; it is
		// what the enablers and the client context factory receive.
		SessionState ss = getSessionState(sessionName);
		return ss.getClientContextId();
	}
	
	/**
	 * Returns the NdServiceExecContext currently allocated to the 
	 * session.
	 * @param sessionName the name of the session.
	 * @return a NdServiceExecContext object.
	 * @throws NdLocalServerException if the session name is unknown. 
	 */
	protected NdServiceExecContext getExecContext(String sessionName) throws NdLocalServerException {
		// The result is null until the runner has created the service session on the first
		// invocation.
		SessionState ss = getSessionState(sessionName);
		return ss.getExecContext2();
	}
	
	/**
	 * Returns true if release service arguments after each service invocation feature is enabled.
	 * Release service arguments feature: after each service invocation the arguments are released (set to null)
	 * Minimizes memory footprint during service invocation
	 * @return true if release service arguments after each service invocation feature is enabled
	 */
	protected boolean isReleaseServiceArgsEnabled(String sessionName) {
		// The session name is not consulted, so every session sees the same server-wide value.
		return releaseServiceArgsEnabled;
	}
	
	/**
	 * Sets true enables release service arguments after each service invocation feature
	 * Release service arguments feature: after each service invocation the arguments are released (set to null)
	 * Minimizes memory footprint during service invocation
	 */
	public void setReleaseServiceArgsEnabledDefault(boolean releaseServiceArgsEnabled) {
		// Takes effect for service sessions created after the call; existing ones keep the value
		// already copied into their client context.
		this.releaseServiceArgsEnabled = releaseServiceArgsEnabled;
	}
	
	/**
	 * Allocates a server session to the service of a client context.
	 * The session gets its own runner thread and the event options
	 * configured for the service.
	 * @param service NdService instance
	 * @param clientContextId id of the client context that will use this session.
	 * @param classLoadingContext the class loading context for the session.
	 * @return a String containing a session name.
	 * @throws NdLocalServerException if the service is null or not manageable.
	 * @throws NdServiceException if the session cannot be started.
	 * @throws NdServiceSessionException if an error occurs while enabling events.	 
	 */
	public String createSession(NdService service,
	                            String clientContextId,
	                            NdClassLoadingContext classLoadingContext) 
	                            throws NdLocalServerException, 
	                            	   NdServiceException,
	                                   NdServiceSessionException {
		// Starts the session, then applies the configured defaults for every event kind. A runtime
		// failure while starting is reported and thrown as a service exception. A failure while
		// applying events has already aborted the session inside the enable or disable method that
		// failed.
		String sessionName;
		try {
			sessionName = startSession(service, clientContextId, classLoadingContext);
		} catch(RuntimeException e) {
			NdServiceException e2 = new NdServiceException(service.getServiceId(), e);			
			notifyServiceException(service, e2);
			throw e2;
		}
		// No service session exists yet at this point, so the five per-service-session kinds only
		// record a flag; the runner installs them after the first invocation creates the session.
		defaultEnableEvents(sessionName);
		return sessionName;
	}
	
	/**
	 * Equivalent to createSession(service, clientContextId, null).
	 * @param service NdService instance
	 * @param clientContextId id of the client context that will use this session.
	 * @return a String containing a session name.
	 */	
	public String createSession(NdService service,
	                            String clientContextId)
	                            throws NdLocalServerException, 
	                            	   NdServiceException,
	                                   NdServiceSessionException {
		// A null class loading context is passed on to the client context that the runner builds.
		return createSession(service, clientContextId, null);
	}
	
	/**
	 * Equivalent to createSession(service, null).
	 * @param service NdService instance
	 * @return a String containing a session name.
	 */	
	public String createSession(NdService service) throws NdLocalServerException, 
	                                                      NdServiceException,
	                                                      NdServiceSessionException {
		// A null client context id is then what the enablers and the client context factory see.
		return createSession(service, null);	
	}
	
	/**
	 * Allocates a server session to the named service for a client context.
	 * @param serviceName a service name
	 * @param clientContextId a client context identifier.
	 * @param classLoadingContext the class loading context for the session.
	 * @return a String containing a session name.
	 * @throws NdLocalServerException if the serviceName does not denote a service deployed with the server.
	 */
	public String createSession(String serviceName,
	                            String clientContextId,
	                            NdClassLoadingContext classLoadingContext) 
	                            throws NdLocalServerException, 
	                                   NdServiceException,
	                                   NdServiceSessionException {
		// Resolves the name to the deployed service before the service overload runs.
		NdService ars = getExistingService(serviceName);
		return createSession(ars, clientContextId, classLoadingContext);
	}
	
	/**
	 * Equivalent to createSession(serviceName, clientContextId, null).
	 * @param serviceName a service name
	 * @param clientContextId a client context identifier.
	 * @return a String containing a session name.
	 */
	public String createSession(String serviceName,
	                            String clientContextId)
	                            throws NdLocalServerException, 
	                                   NdServiceException,
	                                   NdServiceSessionException {
		return createSession(serviceName, clientContextId, null);
	}
	
	/**
	 * Equivalent to createSession(serviceName, null).
	 * @param serviceName a service name
	 * @return a String containing a session name.
	 */
	public String createSession(String serviceName)	throws NdLocalServerException, 
	                                                       NdServiceException,
	                                                       NdServiceSessionException {
		return createSession(serviceName, null);
	}	
	
	/**
	 * Used to invoke a session with a particular set of inputs.
	 * The invocation runs asynchronously; its result is posted as a session event.
	 * @param sessionName the name of a session.
	 * @param entryPointId the service entry point to invoke.
	 * @param serviceArgs the arguments for the service invocation.  
	 * @return the session name.
	 * @throws NdLocalServerException if the session name is unknown.
	 */	
	public String invokeSession(String sessionName, 
	                            String entryPointId,
	                            Object[] serviceArgs)
	                            throws NdLocalServerException, 
	                            	   NdServiceSessionException, 
	                                   NdServiceException {
		// Returns once the request is posted; the result arrives later as an
		// NdServiceSessionResultEvent through getNextSessionEvent.
		SessionState ss = getSessionState(sessionName);
		postInvocation(ss, entryPointId, serviceArgs);
		return sessionName;
	}	
	
	/**
	 * Equivalent to invokeSession(sessionName, null, serviceArgs).
	 * @param sessionName the name of a session.
	 * @param serviceArgs the arguments for the service invocation.  
	 * @return the session name.
	 * @throws NdLocalServerException if the session name is unknown.
	 */	
	public String invokeSession(String sessionName, Object[] serviceArgs) 
			throws NdLocalServerException, NdServiceSessionException, NdServiceException {
		return invokeSession(sessionName, null, serviceArgs);
	}
	
	/**
	 * Resumes a session that is waiting after posting an event.
	 * @param sessionName the name of a session.
	 * @return the session name.
	 * @throws NdLocalServerException if the session name is unknown. 
	 */
	public String continueSession(String sessionName) throws NdLocalServerException,
	                                                         NdServiceException,
	                                                         NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			// Releases the resume semaphore that a blocking forwarder waits on after posting its
			// event. If this throws a runtime exception, the session is aborted.
			ss.getResumeSemaphore().release();
			return sessionName;
		} catch(RuntimeException e) {
			NdService service = ss.getService2();
			NdServiceException e2 = toServiceException(ss, e);
			notifyServiceException(service, e2);			
			abortSession(sessionName);
			throw e2;	
		}
	}
		
	/**
	 * Terminates the service session allocated to the session, waits for
	 * the termination to complete and releases the session.
	 * @param sessionName the name of a session.
	 * @throws NdLocalServerException if the session name is unknown.
	 */
	public void terminateSession(String sessionName) 
			throws NdLocalServerException, 
			          NdServiceException,
			          NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		// Marking the state terminated first makes forwarders skip the wait for continueSession on
		// events posted from now on, and makes a later abortSession refuse.
		ss.setTerminated(true);
		try {			
			// Without a service session the runner has nothing to terminate, so the session goes
			// straight to cleanup and release.
			if(ss.getSessionId() != null) {
				waitForTermination(ss);
			}
		} catch(RuntimeException e) {
			NdService service = ss.getService2();
			NdServiceException e2 = toServiceException(ss, e);
			notifyServiceException(service, e2);
			throw e2;
		} finally {
			// Cleanup runs before release because the disable methods need the registered state;
			// release still runs if cleanup throws.
			try {
				cleanupSession(sessionName);
			} finally {
				releaseSession(ss);
			}			
		}
	}
	
	/**
	 * Interrupts the session if it is currently running and then 
	 * aborts it, releasing any resources allocated to it.  
	 * The session name will no longer be valid.  Unknown session
	 * names are ignored.
	 * @param sessionName the name of a session.
	 * @throws NdServiceSessionException if the session has already been terminated. 
	 */
	public void abortSession(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		// Reads the map directly instead of using getSessionState, so unknown or already released
		// names return quietly. The many failure paths that call abortSession can therefore call
		// it again without an error.
		SessionState ss = (SessionState) sessionStates.get(sessionName);
		if(ss == null) {
			return; // Unknown or already released session.
		}
		// A session whose termination has started cannot be aborted; the error is thrown without
		// stopping anything.
		if(ss.isTerminated()) {
			throw new NdServiceSessionException(ss.getExecContext2(), 
			    NdStrings.formatMessage("IllegalSessionStateAbortAfterTerminate", sessionName)
			                                   );
		}			
		try {
			try {
				// Stops and drains the runner first. The service session, if one was created and
				// its exec context is found, is then aborted even if stopping failed.
				stopAndDrainRunner(ss, true);
			} finally {
				NdServiceSessionId ssToken = ss.getSessionId();
				if(ssToken != null) {
					NdServiceExecContext sec = ss.getExecContext2();
					NdService service = ss.getService2();
					if(sec != null) {
						service.abortServiceSession(ssToken);
					}
				}
			}
		} finally {
			// Listener cleanup and state removal follow in the same order as in terminateSession,
			// whatever happened above.
			try {
				cleanupSession(sessionName);
			} finally {
				releaseSession(ss);
			}			
		}
	}
		
	/**
	 * Releases all of the sessions, then shuts down the server.
	 * @throws NdServerException  if the server cannot be shut down.
	 */
	@Override
	public void shutdown() throws NdServerException {
		// For each registered session, removes its listeners and releases it; the base server
		// shuts down in every case. The first session that fails ends the loop, and its exception
		// propagates after the base shutdown.
		try {
			Enumeration ss = sessionStates.elements();
			while(ss.hasMoreElements()) {
				SessionState sr = (SessionState) ss.nextElement();
				try {
					disableAllEvents(sr);
				} finally {
					releaseSession(sr);
				}
			}
		} finally {
			super.shutdown();
		}
	}
	
	// Runs an external context request on the calling thread and wakes up the waiting session thread.
	private void dispatchExternalRun(SessionState ss, NdServerInternalEvent event) {
		// Acts only on external-context runs. The runnable runs on the calling thread, and a
		// runtime exception it throws is stored on the event for the waiting runner. The semaphore
		// is released in every case, so executeInContext returns.
		if(event instanceof NdServiceExternalContextRunEvent) {
			try {
				NdServiceExternalContextRunEvent re = (NdServiceExternalContextRunEvent) event;
				Runnable r = re.getRunnable();
				try {
					r.run();
				} catch(RuntimeException e) {
					re.setThrowable(e);
				}
			} finally {
				ss.getExternalContextSemaphore().release();
			}
		}
	}
	
	// Handles server internal events and returns null for them; other events are returned unchanged.
	private Object filterEvent(SessionState ss, Object event) {
		Object result = event;
		// Internal events are consumed here, so callers never receive them and loop for the next
		// event instead.
		if(event instanceof NdServerInternalEvent) {
			result = null;
			dispatchExternalRun(ss, (NdServerInternalEvent) event);
		}
		return result;
	}
	
	/**
	 * Waits for and returns the next event posted for the session.
	 * @param sessionName the name of a session.
	 * @return the next session event.
	 * @throws NdLocalServerException if the session name is unknown.
	 * @throws InterruptedException if the caller is interrupted while waiting.
	 */
	public Object getNextSessionEvent(String sessionName) 
			throws NdLocalServerException, InterruptedException, IllegalStateException {
		// Blocks until a client event is queued, dispatching any external-context requests taken
		// along the way.
		SessionState ss = getSessionState(sessionName);
		Object event;
		do {
			// The signal marker types go in with the flag set, whereas the drain loops pass their
			// own wait lists with it cleared.
			event = filterEvent(ss, ss.getEventChannel().take(signalEventTypes, true));
		} while(event == null);
		return event;
	}
	
	/**
	 * Waits at most the given time for the next event posted for the session.
	 * @param sessionName the name of a session.
	 * @param timeoutMillis the maximum time to wait in milliseconds.
	 * @return the next session event, or null if none arrived in time.
	 * @throws NdLocalServerException if the session name is unknown.
	 * @throws InterruptedException if the caller is interrupted while waiting.
	 */
	public Object getNextSessionEvent(String sessionName, long timeoutMillis) 
			throws NdLocalServerException, InterruptedException, IllegalStateException {
		SessionState ss = getSessionState(sessionName);
		// With a positive timeout the start time is fixed at entry, so each pass polls only for
		// what remains. For example, with a 200 ms timeout where an internal event is handled
		// after 50 ms, the next poll waits about 150 ms. With a zero or negative timeout start is
		// 0, so the elapsed term is the whole current time and every poll gets a large negative
		// wait.
		long start = timeoutMillis <= 0L ? 0L : System.currentTimeMillis();
		Object event = null;
		do {
			long remaining = timeoutMillis - (System.currentTimeMillis() - start);
			Object next = ss.getEventChannel().poll(remaining, signalEventTypes, true);
			// Nothing arrived in the remaining time. The loop continues only while event is null,
			// so event is still null here and the call returns null.
			if(next == null) {
				return event;
			}
			event = filterEvent(ss, next);
		} while(event == null);
		return event;
	}
	
	/**
	 * Answers false for a service with no enabler of this kind; otherwise the enabler decides for
	 * the given client context id, which may be null.
	 */
	private boolean isEventsEnabled(Hashtable enablers, String serviceName, String clientContextId) {
		boolean enabled = false;
		NdEventsEnabler enabler = (NdEventsEnabler) enablers.get(serviceName);
		if(enabler != null) {
			enabled = enabler.isEnabledFor(clientContextId);
		}
		return enabled;
	}
	
	/**
	 * Enables or disables each kind of session event according to the
	 * event enablers configured for the session's service.
	 * @param sessionName the name of a session.
	 * @throws NdLocalServerException if the session name is unknown.
	 */
	protected void defaultEnableEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		// Applies the configured default to all twelve event kinds. Kinds whose enabler accepts
		// the session's client context are enabled and the rest are explicitly disabled, so a
		// configuration that says off undoes an earlier enable for this session.
		SessionState ss = getSessionState(sessionName);
		String serviceName = ss.getServiceId2().getServiceName();
		String clientContextId = ss.getClientContextId();
		if(isEventsEnabled(serviceQuestionsEnablers, serviceName, clientContextId)) {
			enableServiceQuestionsEvents(sessionName);
		} else {
			disableServiceQuestionsEvents(sessionName);
		}
		if(isEventsEnabled(servicePrintEnablers, serviceName, clientContextId)) {
			enableServicePrintEvents(sessionName);
		} else {
			disableServicePrintEvents(sessionName);
		}
		if(isEventsEnabled(serviceUserDefinedEnablers, serviceName, clientContextId)) {
			enableServiceUserDefinedEvents(sessionName);
		} else {
			disableServiceUserDefinedEvents(sessionName);
		}
		if(isEventsEnabled(serviceSessionExceptionEnablers, serviceName, clientContextId)) {
			enableServiceSessionExceptionEvents(sessionName);
		} else {
			disableServiceSessionExceptionEvents(sessionName);
		}
		if(isEventsEnabled(serviceAgentEnablers, serviceName, clientContextId)) {
			enableServiceAgentEvents(sessionName);
		} else {
			disableServiceAgentEvents(sessionName);
		}
		if(isEventsEnabled(serverExceptionEnablers, serviceName, clientContextId)) {
			enableServerExceptionEvents(sessionName);
		} else {
			disableServerExceptionEvents(sessionName);
		}
		if(isEventsEnabled(serviceExceptionEnablers, serviceName, clientContextId)) {
			enableServiceExceptionEvents(sessionName);
		} else {
			disableServiceExceptionEvents(sessionName);
		}
		if(isEventsEnabled(serviceEnablers, serviceName, clientContextId)) {
			enableServiceEvents(sessionName);
		} else {
			disableServiceEvents(sessionName);
		}
		if(isEventsEnabled(serviceSessionEnablers, serviceName, clientContextId)) {
			enableServiceSessionEvents(sessionName);
		} else {
			disableServiceSessionEvents(sessionName);
		}
		if(isEventsEnabled(serviceManagerEnablers, serviceName, clientContextId)) {
			enableServiceManagerEvents(sessionName);
		} else {
			disableServiceManagerEvents(sessionName);
		}
		if(isEventsEnabled(systemErrStreamEnablers, serviceName, clientContextId)) {
			enableSystemErrStreamEvents(sessionName);
		} else {
			disableSystemErrStreamEvents(sessionName);
		}
		if(isEventsEnabled(systemOutStreamEnablers, serviceName, clientContextId)) {
			enableSystemOutStreamEvents(sessionName);
		} else {
			disableSystemOutStreamEvents(sessionName);
		}
	}
	
	// Installs the per-service-session listeners that were requested before the service session existed.
	private void enableRequestedEvents(SessionState ss) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		// The runner calls this right after it creates the service session. It installs the
		// per-service-session forwarders for the kinds that were enabled while no session existed.
		// The flags are not cleared; from then on the enable and disable methods work on the
		// listener tables directly.
		if(ss.isQuestionsEventsEnabled()) {
			enableServiceQuestionsEvents(ss.getSessionName());
		}
		if(ss.isPrintEventsEnabled()) {
			enableServicePrintEvents(ss.getSessionName());
		}
		if(ss.isUserDefinedEventsEnabled()) {
			enableServiceUserDefinedEvents(ss.getSessionName());
		}
		if(ss.isSessionExceptionEventsEnabled()) {
			enableServiceSessionExceptionEvents(ss.getSessionName());
		}
		if(ss.isAgentEventsEnabled()) {
			enableServiceAgentEvents(ss.getSessionName());
		}
	}
	
	// Posts questions events and blocks the session thread until continueSession releases it.
	private static class QuestionsEventForwarder implements NdServiceQuestionsListener {
		
		/**
		 * Every forwarder reaches the state only through the shared holder, so once the session is
		 * removed it finds null and drops the event.
		 */
		private SessionStateHolder holder;
		
		public QuestionsEventForwarder(SessionStateHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onServiceQuestionsEvent(NdServiceQuestionsEvent event) {
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					// The event is queued before waiting, so a reader can see it while this thread
					// is held. The wait is skipped once termination or a stop of the runner has
					// been requested, and the forwarder then returns at once.
					ss.getEventChannel().put(event);
					NdSemaphore resume = ss.getResumeSemaphore();
					if(!ss.isStopRequested()) {
						resume.acquire();
					}
				} catch(InterruptedException e) {
					// An interruption while queuing or waiting reaches the service code as a
					// runtime exception.
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
		
		@Override
		public void onServiceUnansweredQuestionsEvent(NdServiceUnansweredQuestionsEvent event) {
			// Unanswered questions are forwarded and waited on exactly like questions.
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					ss.getEventChannel().put(event);
					NdSemaphore resume = ss.getResumeSemaphore();
					if(!ss.isStopRequested()) {
						resume.acquire();
					}
				} catch(InterruptedException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	/**
	 * Before the first invocation there is no service session to attach to, so only the flag is
	 * set and the runner installs the forwarder later. After that, one forwarder per service
	 * session id is added to the interactive service session, and a repeated enable adds nothing.
	 * Any runtime failure aborts the whole session.
	 */
	public void enableServiceQuestionsEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionId id = ss.getSessionId();
			if(id == null) {
				ss.setQuestionsEventsEnabled(true);
				return;
			}
			ListenerTable lt = ss.getQuestionsListeners();
			if(lt.getListenerById(id) == null) {
				QuestionsEventForwarder l = new QuestionsEventForwarder(ss.getHolder());
				((NdLocalService) ss.getService2()).getInteractiveServiceSession(id).addNdServiceQuestionsListener(l);
				lt.putListenerById(id, l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * Attaches to an interactive service session of the same service chosen by name, with a null
	 * name using the table's default slot. This works before this session's own service session
	 * exists, and repeating it for the same name adds nothing.
	 */
	public void enableServiceQuestionsEvents(String sessionName, String serviceSessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			ListenerTable lt = ss.getQuestionsListeners();
			if(lt.getListenerByName(serviceSessionName) == null) {
				QuestionsEventForwarder l = new QuestionsEventForwarder(ss.getHolder());
				((NdLocalService) ss.getService2()).getInteractiveServiceSession(serviceSessionName)
					.addNdServiceQuestionsListener(l);
				lt.putListenerByName(serviceSessionName, l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * Mirrors the enable: before the first invocation only the flag is cleared; after it, the
	 * forwarder for this session's id, if any, is detached and dropped from the table.
	 */
	public void disableServiceQuestionsEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionId id = ss.getSessionId();
			if(id == null) {
				ss.setQuestionsEventsEnabled(false);
				return;
			}
			ListenerTable lt = ss.getQuestionsListeners();
			NdServiceQuestionsListener old = (NdServiceQuestionsListener) lt.getListenerById(id);
			if(old != null) {
				((NdLocalService) ss.getService2()).getInteractiveServiceSession(id)
					.removeNdServiceQuestionsListener(old);
				lt.removeListenerById(id);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * Detaches the forwarder added for the named service session, if there is one; a name that was
	 * never enabled does nothing.
	 */
	public void disableServiceQuestionsEvents(String sessionName, String serviceSessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			ListenerTable lt = ss.getQuestionsListeners();
			NdServiceQuestionsListener old = (NdServiceQuestionsListener) lt.getListenerByName(serviceSessionName);
			if(old != null) {
				((NdLocalService) ss.getService2()).getInteractiveServiceSession(serviceSessionName)
					.removeNdServiceQuestionsListener(old);
				lt.removeListenerByName(serviceSessionName);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	// Posts print events and blocks the session thread until continueSession releases it.
	private static class PrintEventForwarder implements NdServicePrintListener {
		
		private SessionStateHolder holder;
		
		public PrintEventForwarder(SessionStateHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onServicePrintEvent(NdServicePrintEvent event) {
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					// Follows the same post-then-wait sequence as the questions forwarder. All
					// five blocking kinds share one resume semaphore per session.
					ss.getEventChannel().put(event);
					NdSemaphore resume = ss.getResumeSemaphore();
					if(!ss.isStopRequested()) {
						resume.acquire();
					}
				} catch(InterruptedException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	// Posts user defined events and blocks the session thread until continueSession releases it.
	private static class UserDefinedEventForwarder implements NdServiceUserDefinedEventListener {
		
		private SessionStateHolder holder;
		
		public UserDefinedEventForwarder(SessionStateHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onServiceUserDefinedEvent(NdServiceUserDefinedEvent event) {
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					ss.getEventChannel().put(event);
					NdSemaphore resume = ss.getResumeSemaphore();
					if(!ss.isStopRequested()) {
						resume.acquire();
					}
				} catch(InterruptedException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	/**
	 * Uses the same lazy scheme as the questions kind, but the forwarder goes on the monitored
	 * service session rather than the interactive one.
	 */
	public void enableServicePrintEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionId id = ss.getSessionId();
			if(id == null) {
				ss.setPrintEventsEnabled(true);
				return;
			}
			ListenerTable lt = ss.getPrintListeners();
			if(lt.getListenerById(id) == null) {
				PrintEventForwarder l = new PrintEventForwarder(ss.getHolder());
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(id).addNdServicePrintListener(l);
				lt.putListenerById(id, l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * The by-name variant on the named monitored service session; a null name uses the default
	 * slot.
	 */
	public void enableServicePrintEvents(String sessionName, String serviceSessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			ListenerTable lt = ss.getPrintListeners();
			if(lt.getListenerByName(serviceSessionName) == null) {
				PrintEventForwarder l = new PrintEventForwarder(ss.getHolder());
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(serviceSessionName)
					.addNdServicePrintListener(l);
				lt.putListenerByName(serviceSessionName, l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * Clears the flag before the first invocation; after it, detaches the print forwarder keyed by
	 * this session's id.
	 */
	public void disableServicePrintEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionId id = ss.getSessionId();
			if(id == null) {
				ss.setPrintEventsEnabled(false);
				return;
			}
			ListenerTable lt = ss.getPrintListeners();
			NdServicePrintListener old = (NdServicePrintListener) lt.getListenerById(id);
			if(old != null) {
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(id).removeNdServicePrintListener(old);
				lt.removeListenerById(id);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * Detaches the print forwarder added for the named service session, if any.
	 */
	public void disableServicePrintEvents(String sessionName, String serviceSessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			ListenerTable lt = ss.getPrintListeners();
			NdServicePrintListener old = (NdServicePrintListener) lt.getListenerByName(serviceSessionName);
			if(old != null) {
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(serviceSessionName)
					.removeNdServicePrintListener(old);
				lt.removeListenerByName(serviceSessionName);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * Uses the same lazy scheme for user-defined events on the monitored service session.
	 */
	public void enableServiceUserDefinedEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionId id = ss.getSessionId();
			if(id == null) {
				ss.setUserDefinedEventsEnabled(true);
				return;
			}
			ListenerTable lt = ss.getUserDefinedListeners();
			if(lt.getListenerById(id) == null) {
				UserDefinedEventForwarder l = new UserDefinedEventForwarder(ss.getHolder());
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(id)
					.addNdServiceUserDefinedEventListener(l);
				lt.putListenerById(id, l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * The by-name variant for user-defined events; repeating it for the same name adds nothing.
	 */
	public void enableServiceUserDefinedEvents(String sessionName, String serviceSessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			ListenerTable lt = ss.getUserDefinedListeners();
			if(lt.getListenerByName(serviceSessionName) == null) {
				UserDefinedEventForwarder l = new UserDefinedEventForwarder(ss.getHolder());
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(serviceSessionName)
					.addNdServiceUserDefinedEventListener(l);
				lt.putListenerByName(serviceSessionName, l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * Clears the flag before the first invocation; after it, detaches the forwarder keyed by this
	 * session's id.
	 */
	public void disableServiceUserDefinedEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionId id = ss.getSessionId();
			if(id == null) {
				ss.setUserDefinedEventsEnabled(false);
				return;
			}
			ListenerTable lt = ss.getUserDefinedListeners();
			NdServiceUserDefinedEventListener old = (NdServiceUserDefinedEventListener) lt.getListenerById(id);
			if(old != null) {
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(id)
					.removeNdServiceUserDefinedEventListener(old);
				lt.removeListenerById(id);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void disableServiceUserDefinedEvents(String sessionName, String serviceSessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			ListenerTable lt = ss.getUserDefinedListeners();
			NdServiceUserDefinedEventListener old = 
				(NdServiceUserDefinedEventListener) lt.getListenerByName(serviceSessionName);
			if(old != null) {
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(serviceSessionName)
					.removeNdServiceUserDefinedEventListener(old);
				lt.removeListenerByName(serviceSessionName);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	// Posts service session exception events and blocks the session thread until continueSession releases it.
	private static class SessionExceptionForwarder implements NdExceptionListener {
		
		private SessionStateHolder holder;
		
		public SessionExceptionForwarder(SessionStateHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onException(NdExceptionEvent event) {
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					// Unlike ExceptionForwarder, this forwarder also waits for continueSession
					// after queuing the event.
					ss.getEventChannel().put(event);
					NdSemaphore resume = ss.getResumeSemaphore();
					if(!ss.isStopRequested()) {
						resume.acquire();
					}
				} catch(InterruptedException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	/**
	 * Uses the same lazy scheme, adding the blocking forwarder as an exception listener of the
	 * monitored service session.
	 */
	public void enableServiceSessionExceptionEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionId id = ss.getSessionId();
			if(id == null) {
				ss.setSessionExceptionEventsEnabled(true);
				return;
			}
			ListenerTable lt = ss.getExceptionListeners();
			if(lt.getListenerById(id) == null) {
				SessionExceptionForwarder l = new SessionExceptionForwarder(ss.getHolder());
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(id).addNdExceptionListener(l);
				lt.putListenerById(id, l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * The by-name variant for session exceptions on the named monitored service session.
	 */
	public void enableServiceSessionExceptionEvents(String sessionName, String serviceSessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			ListenerTable lt = ss.getExceptionListeners();
			if(lt.getListenerByName(serviceSessionName) == null) {
				SessionExceptionForwarder l = new SessionExceptionForwarder(ss.getHolder());
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(serviceSessionName)
					.addNdExceptionListener(l);
				lt.putListenerByName(serviceSessionName, l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * Clears the flag before the first invocation; after it, detaches the forwarder keyed by this
	 * session's id.
	 */
	public void disableServiceSessionExceptionEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionId id = ss.getSessionId();
			if(id == null) {
				ss.setSessionExceptionEventsEnabled(false);
				return;
			}
			ListenerTable lt = ss.getExceptionListeners();
			NdExceptionListener old = (NdExceptionListener) lt.getListenerById(id);
			if(old != null) {
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(id).removeNdExceptionListener(old);
				lt.removeListenerById(id);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void disableServiceSessionExceptionEvents(String sessionName, String serviceSessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			ListenerTable lt = ss.getExceptionListeners();
			NdExceptionListener old = (NdExceptionListener) lt.getListenerByName(serviceSessionName);
			if(old != null) {
				((NdLocalService) ss.getService2()).getMonitoredServiceSession(serviceSessionName)
					.removeNdExceptionListener(old);
				lt.removeListenerByName(serviceSessionName);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	// Posts service agent events and blocks the session thread until continueSession releases it.
	private static class AgentEventForwarder implements NdServiceAgentListener {
		
		private SessionStateHolder holder;
		
		public AgentEventForwarder(SessionStateHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onServiceAgentEvent(NdServiceAgentEvent event) {
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					ss.getEventChannel().put(event);
					NdSemaphore resume = ss.getResumeSemaphore();
					if(!ss.isStopRequested()) {
						resume.acquire();
					}
				} catch(InterruptedException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	/**
	 * Uses the same lazy scheme, but the forwarder is added to the monitored service agent for
	 * this session's id rather than to the session.
	 */
	public void enableServiceAgentEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionId id = ss.getSessionId();
			if(id == null) {
				ss.setAgentEventsEnabled(true);
				return;
			}
			ListenerTable lt = ss.getAgentListeners();
			if(lt.getListenerById(id) == null) {
				AgentEventForwarder l = new AgentEventForwarder(ss.getHolder());
				((NdLocalService) ss.getService2()).getMonitoredServiceAgent(id).addNdServiceAgentListener(l);
				lt.putListenerById(id, l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * The by-name variant on the named service agent.
	 */
	public void enableServiceAgentEvents(String sessionName, String serviceSessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			ListenerTable lt = ss.getAgentListeners();
			if(lt.getListenerByName(serviceSessionName) == null) {
				AgentEventForwarder l = new AgentEventForwarder(ss.getHolder());
				((NdLocalService) ss.getService2()).getMonitoredServiceAgent(serviceSessionName)
					.addNdServiceAgentListener(l);
				lt.putListenerByName(serviceSessionName, l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * Clears the flag before the first invocation; after it, detaches the agent forwarder keyed by
	 * this session's id.
	 */
	public void disableServiceAgentEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionId id = ss.getSessionId();
			if(id == null) {
				ss.setAgentEventsEnabled(false);
				return;
			}
			ListenerTable lt = ss.getAgentListeners();
			NdServiceAgentListener old = (NdServiceAgentListener) lt.getListenerById(id);
			if(old != null) {
				((NdLocalService) ss.getService2()).getMonitoredServiceAgent(id).removeNdServiceAgentListener(old);
				lt.removeListenerById(id);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void disableServiceAgentEvents(String sessionName, String serviceSessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			ListenerTable lt = ss.getAgentListeners();
			NdServiceAgentListener old = (NdServiceAgentListener) lt.getListenerByName(serviceSessionName);
			if(old != null) {
				((NdLocalService) ss.getService2()).getMonitoredServiceAgent(serviceSessionName)
					.removeNdServiceAgentListener(old);
				lt.removeListenerByName(serviceSessionName);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	// Posts server and service exception events without blocking.
	private static class ExceptionForwarder implements NdExceptionListener {
		
		private SessionStateHolder holder;
		
		public ExceptionForwarder(SessionStateHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onException(NdExceptionEvent event) {
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					// Queues without waiting, so server and service exceptions never hold the
					// thread that raised them.
					ss.getEventChannel().put(event);
				} catch(InterruptedException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	public void enableServerExceptionEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			// The forwarder is added to this server directly, with or without a service session.
			// Each session that enables this kind gets its own forwarder, so one server exception
			// is queued on the channel of every such session.
			if(ss.getServerExceptionListener() == null) {
				ExceptionForwarder l = new ExceptionForwarder(ss.getHolder());
				((NdMonitoredServer) ss.getServer()).addNdExceptionListener(l);
				ss.setServerExceptionListener(l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void disableServerExceptionEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			// Detaches and forgets the forwarder; with none installed this does nothing.
			NdExceptionListener old = ss.getServerExceptionListener();
			if(old != null) {
				((NdMonitoredServer) ss.getServer()).removeNdExceptionListener(old);
				ss.setServerExceptionListener(null);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void enableServiceExceptionEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			// The forwarder is added to the session's service, so that service's exceptions are
			// copied to every session of it that has this kind enabled.
			if(ss.getServiceExceptionListener() == null) {
				ExceptionForwarder l = new ExceptionForwarder(ss.getHolder());
				((NdMonitoredService) ss.getService2()).addNdExceptionListener(l);
				ss.setServiceExceptionListener(l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void disableServiceExceptionEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdExceptionListener old = ss.getServiceExceptionListener();
			if(old != null) {
				((NdMonitoredService) ss.getService2()).removeNdExceptionListener(old);
				ss.setServiceExceptionListener(null);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	// Posts flushed System.err / System.out text without blocking.
	private static class StreamEventForwarder implements NdStringWriterListener {
		
		private SessionStateHolder holder;
		
		public StreamEventForwarder(SessionStateHolder holder) {
			this.holder = holder;
		}
		
		public void onFlush(NdStringWriterEvent event) {
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					// Flushed stream text is queued without waiting.
					ss.getEventChannel().put(event);
				} catch(InterruptedException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	public void enableSystemErrStreamEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			// Registered on this server's System.err monitor; like the other kinds held directly
			// in the state, it is installed at once, at most one per session.
			if(ss.getErrStreamListener() == null) {
				StreamEventForwarder l = new StreamEventForwarder(ss.getHolder());
				((NdLocalServer) ss.getServer()).addErrStreamListener(l);
				ss.setErrStreamListener(l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void disableSystemErrStreamEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdStringWriterListener old = ss.getErrStreamListener();
			if(old != null) {
				((NdLocalServer) ss.getServer()).removeErrStreamListener(old);
				ss.setErrStreamListener(null);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void enableSystemOutStreamEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			// Registered on this server's System.out monitor in the same way.
			if(ss.getOutStreamListener() == null) {
				StreamEventForwarder l = new StreamEventForwarder(ss.getHolder());
				((NdLocalServer) ss.getServer()).addOutStreamListener(l);
				ss.setOutStreamListener(l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void disableSystemOutStreamEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdStringWriterListener old = ss.getOutStreamListener();
			if(old != null) {
				((NdLocalServer) ss.getServer()).removeOutStreamListener(old);
				ss.setOutStreamListener(null);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	// Posts service events without blocking.
	private static class ServiceEventForwarder implements NdServiceListener {
		
		private SessionStateHolder holder;
		
		public ServiceEventForwarder(SessionStateHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onServiceEvent(NdServiceEvent event) {
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					ss.getEventChannel().put(event);
				} catch(InterruptedException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	public void enableServiceEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			// The forwarder is added to the session's service, at most once per session.
			if(ss.getServiceListener() == null) {
				ServiceEventForwarder l = new ServiceEventForwarder(ss.getHolder());
				((NdMonitoredService) ss.getService2()).addNdServiceListener(l);
				ss.setServiceListener(l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void disableServiceEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceListener old = ss.getServiceListener();
			if(old != null) {
				((NdMonitoredService) ss.getService2()).removeNdServiceListener(old);
				ss.setServiceListener(null);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	// Posts service session manager events without blocking.
	private static class SessionEventForwarder implements NdServiceSessionListener {
		
		private SessionStateHolder holder;
		
		public SessionEventForwarder(SessionStateHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onSessionEvent(NdServiceSessionEvent event) {
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					ss.getEventChannel().put(event);
				} catch(InterruptedException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	public void enableServiceSessionEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			// The forwarder is added to the session manager of the session's service.
			if(ss.getSessionListener() == null) {
				SessionEventForwarder l = new SessionEventForwarder(ss.getHolder());
				((NdMonitoredServiceSessionManager) ((NdManagedService) ss.getService2()).getServiceSessionManager())
					.addNdServiceSessionListener(l);
				ss.setSessionListener(l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void disableServiceSessionEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceSessionListener old = ss.getSessionListener();
			if(old != null) {
				((NdMonitoredServiceSessionManager) ((NdManagedService) ss.getService2()).getServiceSessionManager())
					.removeNdServiceSessionListener(old);
				ss.setSessionListener(null);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	// Posts service manager events without blocking.
	private static class ManagerEventForwarder implements NdServiceManagerListener {
		
		private SessionStateHolder holder;
		
		public ManagerEventForwarder(SessionStateHolder holder) {
			this.holder = holder;
		}
		
		@Override
		public void onServiceManagerEvent(NdServiceManagerEvent event) {
			SessionState ss = holder.getSessionState();
			if(ss != null) {
				try {
					ss.getEventChannel().put(event);
				} catch(InterruptedException e) {
					throw new NdWrappedRuntimeException(e);
				}
			}
		}
	}
	
	public void enableServiceManagerEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			// The forwarder is added to the server's service manager.
			if(ss.getManagerListener() == null) {
				ManagerEventForwarder l = new ManagerEventForwarder(ss.getHolder());
				((NdMonitoredServiceManager) ss.getServer().getServiceManager()).addNdServiceManagerListener(l);
				ss.setManagerListener(l);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	public void disableServiceManagerEvents(String sessionName) 
			throws NdLocalServerException, NdServiceException, NdServiceSessionException {
		SessionState ss = getSessionState(sessionName);
		try {
			NdServiceManagerListener old = ss.getManagerListener();
			if(old != null) {
				((NdMonitoredServiceManager) ss.getServer().getServiceManager()).removeNdServiceManagerListener(old);
				ss.setManagerListener(null);
			}
		} catch(RuntimeException e) {
			NdServiceException e2 = toServiceExceptionWithMessage(ss,
					NdStrings.formatMessage("ErrorInstallingListener", sessionName), e);
			notifyServiceException(ss.getService2(), e2);
			abortSession(sessionName);
			throw e2;
		}
	}
	
	/**
	 * This server acts as its own monitored server and as both monitored stream sources.
	 */
	protected NdMonitoredServer getLocalMonitoredServer() {
		return this;
	}
	
	protected NdMonitoredServiceManager getLocalMonitoredServiceManager() {
		return (NdMonitoredServiceManager) getServiceManager();
	}
	
	/**
	 * Looked up by name and cast; a service that is not monitored makes the cast throw
	 * ClassCastException.
	 */
	protected NdMonitoredService getLocalMonitoredService(String serviceName) {
		return (NdMonitoredService) getService(serviceName);
	}
	
	protected NdMonitoredServiceSessionManager getLocalMonitoredServiceSessionManager(String serviceName) {
		return (NdMonitoredServiceSessionManager) ((NdManagedService) getService(serviceName)).getServiceSessionManager();
	}
	
	protected NdMonitoredServiceSession getLocalMonitoredServiceSession(String serviceName, String serviceSessionName) {
		return ((NdManagedService) getService(serviceName)).getMonitoredServiceSession(serviceSessionName);
	}
	
	protected NdMonitoredServiceAgent getLocalMonitoredServiceAgent(String serviceName, String serviceSessionName) {
		return ((NdManagedService) getService(serviceName)).getMonitoredServiceAgent(serviceSessionName);
	}
	
	protected NdMonitoredSystemOutStream getLocalMonitoredSystemOutStream() {
		return this;
	}
	
	protected NdMonitoredSystemErrStream getLocalMonitoredSystemErrStream() {
		return this;
	}
	
	/**
	 * Attached only when the configuration uses the calling context. It lets code on the session
	 * runner have a runnable executed on the thread that reads the session's events.
	 */
	private static class ServerExternalContext extends NdAbstractExternalContext {		
		
		private SessionStateHolder holder;
		
		ServerExternalContext(SessionStateHolder h) {
			holder = h;
		}
		
		/**
		 * Answers false only on this session's runner thread, so the runner always goes through
		 * executeInContext while any other thread runs code directly.
		 */
		public boolean isCallerInContext() {
			boolean result = true;
			NdAsynchronousStatefulServer s = holder.getSessionState().getServer();
			SessionState ss = holder.getSessionState();
			if (Thread.currentThread().equals(ss.getRunner())) {
				result = false;			
			}
			return result;
		}
		
		/**
		 * Queues the runnable as an event and waits on the external-context semaphore until a
		 * reader runs it and releases the semaphore. The readers are getNextSessionEvent,
		 * waitForTermination and stopAndDrainRunner; while none of them reads, this call keeps
		 * waiting. A failure recorded by the runnable is rethrown as an
		 * NdExternalContextRuntimeException.
		 */
		public void executeInContext(Runnable r) throws NdExternalContextRuntimeException {
			SessionState ss = holder.getSessionState();
			try {
				NdServiceExternalContextRunEvent re = new NdServiceExternalContextRunEvent(ss.getServiceId2(),
                          ss.getSessionId(),                    
                          ss.getClientContextId(),
                          r);
				ss.getEventChannel().put(re);
				ss.getExternalContextSemaphore().acquire();
				// dispatchExternalRun records only runtime exceptions, so null here means none was
				// recorded.
				Throwable t = re.getThrowable();
				if(t != null) {
					if(t instanceof NdExternalContextRuntimeException) {
						throw (NdExternalContextRuntimeException) t;
					}
					throw new NdExternalContextRuntimeException(t);
				}
			} catch (InterruptedException e) {
				throw new NdExternalContextRuntimeException(e);		
			} catch (IllegalStateException e) {
				throw new NdExternalContextRuntimeException(e);
			} catch (NdExternalContextRuntimeException e) {
				throw e;
			} catch (RuntimeException e) {
				throw new NdExternalContextRuntimeException(e);
			}			
		}
		
	}
	
	/**
	 * Daemon thread that handles one session's requests. Invoke markers run the entry point and
	 * queue the result; the terminate marker ends the service session and queues the termination
	 * signal.
	 */
	private static class SessionRunnerThread extends NdAsyncRequestHandlerThread {
		
		private SessionStateHolder holder;
		/**
		 * Each runner holds one signal instance of each kind; the drain loops recognise them by
		 * type.
		 */
		private EndRunSignalEvent endRunEvent;
		private TerminationSignalEvent terminateSignal;		
		
		// Reports unexpected runtime exceptions of the session thread and aborts the service session.
		private class SessionRuntimeExceptionHandler implements NdRuntimeExceptionHandler {
			/**
			 * Exceptions wrapped as SessionWrappedException are not reported here; any other
			 * runtime exception is converted and reported. If a service session exists it is then
			 * aborted, and a failure to abort is ignored. The server session itself stays
			 * registered until the client terminates or aborts it.
			 */
			@Override
			public void handleRuntimeException(RuntimeException e, Runnable t) {
				SessionState ss = holder.getSessionState();
				if(ss != null) { // Make this robust to unexpected runtime exceptions.
					NdAsynchronousStatefulServer s = ss.getServer();
					NdService service = ss.getService2();
					if(!(e instanceof SessionWrappedException)) {
						s.notifyServiceException(service, toServiceException(ss, e));
					}
					NdServiceExecContext sec = ss.getExecContext2();
					if(sec != null) {
						NdServiceSessionId ssToken = ss.getSessionId();
						try {
							service.abortServiceSession(ssToken);
						} catch(NdServiceException e2) {
							// Ignored.
						}
					}
				}
			}
		}			
		
		public SessionRunnerThread(SessionStateHolder h) {
			super(((NdLocalService) h.getSessionState().getService2()).getServiceThreadGroup(),
				NdStrings.formatMessage("SessionRunnerThread", h.getSessionState().getSessionName())
			);
			// As a daemon thread, the runner does not keep the JVM alive.
			setDaemon(true);
			holder = h;
			SessionRuntimeExceptionHandler ehandler =
			  new SessionRuntimeExceptionHandler();
			setRuntimeExceptionHandler(ehandler);
			SessionState ss = holder.getSessionState();
			endRunEvent = new EndRunSignalEvent(ss.getServiceId2());
			terminateSignal = new TerminationSignalEvent(ss.getServiceId2());
		}
		
		public void notifyEndRun() {
			// Uses the no-interrupt-check put, as the termination signal does, because
			// stopAndDrainRunner waits for this object after it may have interrupted the runner.
			holder.getSessionState().getEventChannel().putNoInterruptCheck(endRunEvent);
		}
		
		public void processRequest(Object request) {
			// Only the two marker classes are posted, so anything that is not a terminate request
			// is handled as an invocation.
			if(request instanceof TerminateRequest) {
				terminateRequestedSession((TerminateRequest) request);
			} else {
				invokeEntryPoint((InvokeRequest) request);
			}
		}
		
	// Creates a service session for the session's client context and returns its id.
	private NdServiceSessionId newSessionForRequest(SessionState ss, boolean enableDebugging) {
		// Builds a client context from the service's factory for this session's client context id
		// and creates a service session with it. The factory must yield an
		// NdDeployServiceClientContext. A missing factory, a wrong context type and a failed
		// creation each end the request with a runtime exception.
		NdService ms = ss.getService2();
		NdServiceClientContextFactory ccf = ((NdManagedService) ms).getClientContextFactory();
		if(ccf != null) {
			NdDeployServiceClientContext cc;
			try {
				cc = (NdDeployServiceClientContext) ccf.newServiceClientContext(
				                                                                ss.getClientContextId()
			                                                                   );
				// Each context receives the shared clone handler, the session's class loading
				// context and the debugging choice before the service session is created from it.
				cc.setSessionStateInputObject(initialStateCloner);
				cc.setClassLoadingContext(ss.getClassLoadingContext());	
				cc.setDebuggingRequested(enableDebugging);
			} catch (ClassCastException e) {
				throw new NdServiceRuntimeException(ms.getServiceId(),
					NdStrings.formatMessage("IncorrectServiceClientContextFactory", 
					                        ms.getServiceId().getServiceName()), e
				                                   );
			}
			// The external context is attached only under the calling-context configuration, which
			// validateServerConfiguration checked when the server was configured.
			if(ss.getServer().getServerConfig().getUseCallingContext()) {
				cc.setExternalContext(new ServerExternalContext(holder));
			}
			// The flag is copied now, so later changes to the server flag do not reach this
			// service session.
			cc.setReleaseServiceArgsEnabled(ss.getServer().isReleaseServiceArgsEnabled(ss.getSessionName()));
			try {
				return ms.createServiceSession(cc);
			} catch (NdServiceException e) {
				throw new SessionWrappedException(e);
			}	
		} else {
			throw new NdServiceRuntimeException(ms.getServiceId(),
				NdStrings.formatMessage("NoServiceClientContextFactory", 
				                      ms.getServiceId().getServiceName())
			                                   );
		}
	}
	
	/**
	 * Debugging defaults to on when the service has no debug filter; otherwise the filter decides
	 * from the client context id.
	 */
	private boolean isDebugRequested(SessionState ss) {
		boolean enableDebugging = true;
		NdServiceSessionDebugFilter f = 
			((NdManagedService) ss.getService2()).getServiceSessionDebugFilter();
		if(f != null) {
			NdServiceSessionInitializationInfo i = 
				new NdServiceSessionInitializationInfo(ss.getClientContextId());
			enableDebugging = f.isDebuggingRequested(i);
		}		
		return enableDebugging;
	}
	
	/**
	 * Creates the service session for this server session. When the clone handler says its exec
	 * context needs cloning, it also creates a second session with debugging off, passivates it
	 * and hands its context to the handler to prepare. Cloning is refused under the
	 * calling-context configuration.
	 */
	private NdServiceSessionId createCloneSession(SessionState ss) {
		// Create the service session used by this server session.
		NdServiceSessionId ssId = newSessionForRequest(ss, isDebugRequested(ss));
		// The id is recorded before anything below can fail, so the runner's exception handler and
		// abortSession can still abort this service session. setSessionId accepts a value only
		// once per state.
		ss.setSessionId(ssId);
		NdServiceExecContext ec = ss.getExecContext2();
		if(initialStateCloner.needsCloning(ec)) {
			NdService service = ss.getService2();
			if(ss.getServer().getServerConfig().getUseCallingContext()) {
				throw new NdServiceRuntimeException(service.getServiceId(),
					NdStrings.getMessage("CannotUseCloneableInitialStateWithExternalContext")
				);				
			}			
			// The clone session's id is not stored in the state, so this session's listeners and
			// termination never touch it.
			NdServiceSessionId cloneId = newSessionForRequest(ss, false);
			try {
				service.passivateServiceSession(cloneId);
			} catch (NdServiceException e) {
				throw new SessionWrappedException(e);
			}			
			NdServiceExecContext cloneContext = 
				((NdManagedService) service).getServiceSessionManager().getExecContext(cloneId);
			initialStateCloner.prepareCloneableSession(cloneContext);
		}
		return ssId;
	}
	
    // This is the method that handles all service invocations on behalf of clients.
	private void invokeEntryPoint(InvokeRequest ir) {
		// On the first request, creates the service session and installs the forwarders requested
		// so far. It then hands the stored arguments and entry point to the client context, runs
		// the invocation between startInvocation and endInvocation, and queues the result together
		// with the pending questions. If the service invocation throws, endInvocation is skipped,
		// no result event is queued and the exception leaves processRequest.
		SessionState ss = holder.getSessionState();
		if(ss != null) {
			if(ss.getSessionId() == null) {
				// Runs on the runner thread, so creating the service session never holds up
				// createSession. Checked failures from installing the requested listeners become
				// runtime exceptions.
				createCloneSession(ss);
				NdAsynchronousStatefulServer s = ss.getServer();
				try {
					s.enableRequestedEvents(ss);
				} catch (NdLocalServerException e) {
					throw new NdServiceRuntimeException(ss.getServiceId2(), e);
				} catch (NdServiceSessionException e) {
					throw new NdServiceRuntimeException(ss.getServiceId2(), e);
				} catch (NdServiceException e) {
					throw new NdServiceRuntimeException(ss.getServiceId2(), e);
				}
			}
			NdServiceExecContext ec = ss.getExecContext2();
			NdService service = ec.getService();
			NdDeployServiceClientContext cc = 
				(NdDeployServiceClientContext) ec.getServiceClientContext();  // Must have cast to succeed.
			// The arguments move from the state to the client context, so the state stops holding
			// them once the invocation owns them; the next invokeSession stores fresh ones.
			Object[] args = ss.getServiceArgs();
			ss.setServiceArgs(null); // null the argument information on the server state
			cc.setServiceArgs(args);
			ss.setServiceArgs(null);
			String entryPointId = ss.getEntryPointId();
            cc.setServiceEntryPointId(entryPointId);
			cc.startInvocation(ec);
			try {
				service.invokeServiceSession(ec.getServiceSessionId());
			} catch (NdServiceException e) {
				throw new SessionWrappedException(e);
			}
			// The result is read before endInvocation closes the invocation.
			Object result = cc.getServiceResult(ec);
			cc.endInvocation(ec);
			NdServiceSessionResultEvent srm =		
				new NdServiceSessionResultEvent(service.getServiceId(),
				                                ec.getServiceSessionId(),
			                                    cc.getClientContextId(),
				                                result,
				                                ec.getPendingQuestions()
				                               );
			try {
				// A put that is interrupted or refused by the channel is rethrown as a service
				// session runtime exception for this exec context.
				ss.getEventChannel().put(srm);
			} catch (InterruptedException e) {
				throw NdServiceSessionRuntimeException.makeServiceSessionRuntimeException(ec, e);
			} catch (IllegalStateException e) {
				throw NdServiceSessionRuntimeException.makeServiceSessionRuntimeException(ec, e);
			}
		}
	}
	
	/**
	 * Ends the service session and, whatever happens, queues the termination signal, so
	 * waitForTermination's loop can finish. waitForTermination posts the terminate marker only
	 * when a service session exists.
	 */
	private void terminateRequestedSession(TerminateRequest tr) {
		SessionState ss = holder.getSessionState();
		if(ss != null) {
			try {
				NdServiceExecContext ec = ss.getExecContext2();
				NdService service = ec.getService();
				NdServiceSessionId ssId = ec.getServiceSessionId();
				try {
					service.terminateServiceSession(ssId);
				} catch (NdServiceException e) {
					throw new SessionWrappedException(e);
				}	
			} finally {
				try {
					ss.getEventChannel().putNoInterruptCheck(terminateSignal);
				} catch (IllegalStateException e) {
					throw NdServiceSessionRuntimeException.makeServiceSessionRuntimeException(ss.getExecContext2(), e);
				}
			}
		}
	}
	
	/**
	 * Marks failures of this runner's service calls, so the exception handler skips reporting
	 * them.
	 */
	private static class SessionWrappedException extends NdWrappedRuntimeException {
		SessionWrappedException(Throwable t) {
			super(t);
		}
	}
		
	}
	
	// Per-session state kept by the server.
	private static class SessionState {
		
		/**
		 * Key of this state in the server's session map, and the name used in the runner thread's
		 * name.
		 */
		private String sessionName;
		private NdServiceId serviceId;
		private String clientContextId;
		private NdClassLoadingContext classLoadingContext;
		/**
		 * Null until the runner creates the service session on the first invocation, and set at
		 * most once. Whether it is null decides if the enable and disable calls only set flags or
		 * work on listeners.
		 */
		private NdServiceSessionId sessionId;
		/**
		 * Set once by startSession before the thread starts.
		 */
		private SessionRunnerThread runner;
		// Events posted by the session runner and listeners, taken by the server's clients.
		private NdAsynchronousTypedChannel eventChannel;
		/**
		 * Starts with no permits, so a blocking forwarder waits until continueSession releases it.
		 */
		private NdSemaphore resumeSemaphore;
		/**
		 * Starts with no permits; executeInContext waits on it until dispatchExternalRun releases
		 * it.
		 */
		private NdSemaphore externalContextSemaphore;
		/**
		 * The holder is the only route by which the listeners and the runner reach this state; it
		 * points back here until removeSessionState clears it.
		 */
		private SessionStateHolder holder;
		private ListenerTable questionsListeners;
		/**
		 * These enabled flags matter only before the service session exists; enableRequestedEvents
		 * reads them once it does.
		 */
		private boolean questionsEventsEnabled;
		private ListenerTable printListeners;
		private boolean printEventsEnabled;	
		private ListenerTable userDefinedListeners;
		private boolean userDefinedEventsEnabled;	
		private ListenerTable exceptionListeners;
		private boolean sessionExceptionEventsEnabled;	
		private ListenerTable agentListeners;
		private boolean agentEventsEnabled;	
		/**
		 * Listeners held directly in the state, at most one of each per session, installed without
		 * waiting for the service session.
		 */
		private NdExceptionListener serverExceptionListener;
		private NdExceptionListener serviceExceptionListener;
		private NdStringWriterListener errStreamListener;
		private NdStringWriterListener outStreamListener;
		private NdServiceListener serviceListener;
		private NdServiceSessionListener sessionListener;
		private NdServiceManagerListener managerListener;
		/**
		 * Holds the pending arguments between invokeSession and the runner's handling of the
		 * request; cleared once they are handed over.
		 */
		private Object[] serviceArgs;
		/**
		 * Set by terminateSession and never cleared. It makes blocking forwarders skip their wait
		 * and makes abortSession refuse.
		 */
		private boolean terminated;
		private String entryPointId;
		private NdAsynchronousStatefulServer server;
		
		public SessionState(String sessionName,
		                    NdAsynchronousStatefulServer server,
		                    NdServiceId serviceId,
		                    String clientContextId,
		                    NdClassLoadingContext classLoadingContext) {
			this.sessionName = sessionName;
			this.server = server;
			this.serviceId = serviceId;
			this.clientContextId = clientContextId;
			this.classLoadingContext = classLoadingContext;
			eventChannel = new NdAsynchronousTypedChannel();
			holder = new SessionStateHolder(this);
			resumeSemaphore = new NdSemaphore(0);
			externalContextSemaphore = new NdSemaphore(0);
			questionsListeners = new ListenerTable();
			printListeners = new ListenerTable();
			userDefinedListeners = new ListenerTable();
			exceptionListeners = new ListenerTable();
			agentListeners = new ListenerTable();
		}
		
		/**
		 * A non-null runner may be set only once; passing null is always allowed.
		 */
		public void setRunner(SessionRunnerThread runner) {
			if(runner != null) {
				NdBaseObject.advAssert(this.runner == null);
			}
			this.runner = runner;		
		}
		
		public SessionRunnerThread getRunner() {
			return runner;
		}		
		
		/**
		 * Accepts a value only once per state, whatever value is passed.
		 */
		public void setSessionId(NdServiceSessionId sessionId) {
			NdBaseObject.advAssert(this.sessionId == null);
			this.sessionId = sessionId;
		}
		
		public String getSessionName() {
			return sessionName;
		}
		
		public String getClientContextId() {
			return clientContextId;
		}
		
		public NdServiceSessionId getSessionId() {
			return sessionId;
		}
		
		public NdClassLoadingContext getClassLoadingContext() {
			return classLoadingContext;
		}
		
		public NdServiceId getServiceId2() {
			return serviceId;
		}
		
		public NdSemaphore getResumeSemaphore() {
			return resumeSemaphore;
		}
		
		/**
		 * True once termination has been requested or the runner has been asked to stop or abort.
		 * The runner field is read once into a local, so both checks see the same thread.
		 */
		public boolean isStopRequested() {
			boolean stop = false;
			if(terminated) {
				stop = true;
			} else {
				SessionRunnerThread r = runner;
				if (r != null && r.isStopOrAbortRequested()) {
					stop = true;
				}
			}
			return stop;
		}
		
		public NdSemaphore getExternalContextSemaphore() {
			return externalContextSemaphore;
		}
		
		public ListenerTable getQuestionsListeners() {
			return questionsListeners;
		}
		
		public void setQuestionsEventsEnabled(boolean enabled) {
			questionsEventsEnabled = enabled;
		}
		
		public boolean isQuestionsEventsEnabled() {
			return questionsEventsEnabled;
		}
		
		public ListenerTable getPrintListeners() {
			return printListeners;
		}
		
		public void setPrintEventsEnabled(boolean enabled) {
			printEventsEnabled = enabled;
		}
		
		public boolean isPrintEventsEnabled() {
			return printEventsEnabled;
		}
		
		public ListenerTable getUserDefinedListeners() {
			return userDefinedListeners;
		}
		
		public void setUserDefinedEventsEnabled(boolean enabled) {
			userDefinedEventsEnabled = enabled;
		}
		
		public boolean isUserDefinedEventsEnabled() {
			return userDefinedEventsEnabled;
		}
		
		public ListenerTable getExceptionListeners() {
			return exceptionListeners;
		}
	
		public void setSessionExceptionEventsEnabled(boolean enabled) {
			sessionExceptionEventsEnabled = enabled;
		}
		
		public boolean isSessionExceptionEventsEnabled() {
			return sessionExceptionEventsEnabled;
		}
		
		public ListenerTable getAgentListeners() {
			return agentListeners;
		}
		
		public void setAgentEventsEnabled(boolean enabled) {
			agentEventsEnabled = enabled;
		}
		
		public boolean isAgentEventsEnabled() {
			return agentEventsEnabled;
		}
		
		public NdExceptionListener getServerExceptionListener() {
			return serverExceptionListener;
		}
		
		public void setServerExceptionListener(NdExceptionListener l) {
			serverExceptionListener = l;
		}
		
		public NdExceptionListener getServiceExceptionListener() {
			return serviceExceptionListener;
		}
		
		public void setServiceExceptionListener(NdExceptionListener l) {
			serviceExceptionListener = l;
		}
		
		
		public NdStringWriterListener getErrStreamListener() {
			return errStreamListener;
		}
		
		public void setErrStreamListener(NdStringWriterListener l) {
			errStreamListener = l;
		}
		
		public NdStringWriterListener getOutStreamListener() {
			return outStreamListener;
		}
		
		public void setOutStreamListener(NdStringWriterListener l) {
			outStreamListener = l;
		}
		
		public NdServiceListener getServiceListener() {
			return serviceListener;
		}
		
		public void setServiceListener(NdServiceListener l) {
			serviceListener = l;
		}
		
		public NdServiceSessionListener getSessionListener() {
			return sessionListener;
		}
		
		public void setSessionListener(NdServiceSessionListener l) {
			sessionListener = l;
		}
		
		public NdServiceManagerListener getManagerListener() {
			return managerListener;
		}
		
		public void setManagerListener(NdServiceManagerListener l) {
			managerListener = l;
		}				
		
		public NdAsynchronousTypedChannel getEventChannel() {
			return eventChannel;
		}
		
		public NdAsynchronousStatefulServer getServer() {
			return server;
		}	
		
		/**
		 * Resolved through the server's service manager on every call rather than stored, so it
		 * follows whatever service the manager holds for the id.
		 */
		public NdService getService2() {
			return server.getServiceManager().getService(serviceId);
		}
		
		public NdServiceSessionManager getServiceSessionManager2() {
			return ((NdManagedService) getService2()).getServiceSessionManager();
		}
		
		/**
		 * Null before the service session exists; after that it is fetched from the service's
		 * session manager on each call.
		 */
		public NdServiceExecContext getExecContext2() {
			NdServiceExecContext result = null;
			if(sessionId != null) {
				result = getServiceSessionManager2().getExecContext(sessionId);
			}
			return result;
		}
		
		public SessionStateHolder getHolder() {
			return holder;
		}
		
		public void setServiceArgs(Object[] serviceArgs) {
			this.serviceArgs = serviceArgs;
		}
		
		public Object[] getServiceArgs() {
			return serviceArgs;
		}
		
		public boolean isTerminated() {
			return terminated;
		}
		
		public void setTerminated(boolean terminated) {
			this.terminated = terminated;
		}
		
		public void setEntryPointId(String entryPointId) {
			this.entryPointId = entryPointId;
		}
		
		public String getEntryPointId() {
			return entryPointId;
		}		
		
	}
	
	/**
	 * Indirection shared by the state, its runner and every forwarder. Nulling its reference
	 * detaches all of them at once, without reaching each listener registered with services and
	 * the server.
	 */
	private static class SessionStateHolder {
		
		private SessionState session;
		
		public SessionStateHolder(SessionState session) {
			this.session = session;
		}
		
		public void setSessionState(SessionState session) {
			this.session = session;
		}
		
		public SessionState getSessionState() {
			return session;
		}
		
	}

	/**
	 * Keeps one session's listeners of one kind under two indexes: by service session name and by
	 * service session id. A null name uses the separate default slot because Hashtable rejects
	 * null keys. Both maps are created on first use.
	 */
	private static class ListenerTable {
		
		private Hashtable namedListeners;
		private Hashtable idListeners;
		
		private EventListener defaultListener;
		
		public EventListener getListenerByName(String name) {
			EventListener result = null;
			if(name == null) {
				result = defaultListener;
			} else if(namedListeners != null) {
				result = (EventListener) namedListeners.get(name);
			}
			return result;
		}
		
		/**
		 * Returns a snapshot with the default slot, if set, as a null first entry. For example, a
		 * default listener plus two named ones gives a three-element array starting with null.
		 */
		public String[] getListenerNames() {
			int size = 0;
			if(defaultListener != null) {
				size += 1;
			}
			if(namedListeners != null) {
				size += namedListeners.size();
			}
			String[] result = new String[size];
			int i = 0;
			if(defaultListener != null) {
				result[i] = null;
				i += 1;
			}
			if(namedListeners != null) {
				Enumeration k = namedListeners.keys();
				while(k.hasMoreElements()) {
					result[i] = (String) k.nextElement();
					i += 1;
				}
			}
			return result;
		}
		
		public void putListenerByName(String name, EventListener l) {
			if(name == null) {
				defaultListener = l;
			} else {
				if(namedListeners == null) {
					namedListeners = new Hashtable();
				}
				namedListeners.put(name, l);
			}
		}
		
		/**
		 * For a null name, returns and clears the default slot.
		 */
		public EventListener removeListenerByName(String name) {
			EventListener result = null;
			if(name == null) {
				result = defaultListener; 
				defaultListener = null;
			} else if(namedListeners != null) {
				result = (EventListener) namedListeners.remove(name);
			}
			return result;
		}
		
		public EventListener getListenerById(NdServiceSessionId id) {
			EventListener result = null;
			if(idListeners != null) {
				result = (EventListener) idListeners.get(id);
			}
			return result;			
		}
		
		/**
		 * Snapshot of the id keys; empty when nothing has been stored by id.
		 */
		public NdServiceSessionId[] getListenerIds() {
			int size = 0;
			if(idListeners != null) {
				size += idListeners.size();
			}
			NdServiceSessionId[] result = new NdServiceSessionId[size];
			if(idListeners != null) {
				int i = 0;
				Enumeration k = idListeners.keys();
				while(k.hasMoreElements()) {
					result[i] = (NdServiceSessionId) k.nextElement();
					i += 1;
				}
			}
			return result;
		}
		
		public void putListenerById(NdServiceSessionId id, EventListener l) {
			if(idListeners == null) {
				idListeners = new Hashtable();
			}
			idListeners.put(id, l);
		}
		
		public EventListener removeListenerById(NdServiceSessionId id) {
			EventListener result = null;
			if(idListeners != null) {
				result = (EventListener) idListeners.remove(id);
			}
			return result;
		}
		
	}
	
	/**
	 * Carries no data: the arguments and entry point travel in SessionState fields, and the runner
	 * dispatches on the class alone.
	 */
	private static class InvokeRequest {
		
	}
	
	private static class TerminateRequest {
		
	}	
	
	/**
	 * One shared instance of each marker serves every session and every server.
	 */
	private static final InvokeRequest invokeRequestMarker = new InvokeRequest();
	private static final TerminateRequest terminateRequestMarker = new TerminateRequest();
	/**
	 * Marker interface of the runner's own signal objects. getNextSessionEvent passes this list
	 * with the channel flag set, while the drain loops pass the lists below with it cleared.
	 */
	private static final Class[] signalEventTypes = { ServerInternalSignalEvent.class };
	/**
	 * What waitForTermination takes: external-context requests and its termination signal.
	 */
	private static final Class[] terminationWaitTypes = 
		{ NdServerInternalEvent.class, TerminationSignalEvent.class };
	/**
	 * What stopAndDrainRunner takes: external-context requests and the end-run signal.
	 */
	private static final Class[] endRunWaitTypes = 
		{ NdServerInternalEvent.class, EndRunSignalEvent.class };
	/**
	 * One clone handler shared by every session of every server of this class; each new client
	 * context receives it as its session state input object.
	 */
	private static final SessionCloneHandler initialStateCloner = new SessionCloneHandler();
	
	/**
	 * Creates an NdAsynchronousStatefulServer for the specified configuration.
	 * @param c an NdServerConfig instance.
	 * @return a new NdAsynchronousStatefulServer instance corresponding to the input configuration.
	 * @throws NdLocalServerException if the server cannot be created from the specified config.
	 */
	public static NdAsynchronousStatefulServer createAsynchronousStatefulServer(NdServerConfig c) 
		throws NdLocalServerException {
		// When createServer yields a server of another class, the cast fails and the error carries
		// a server id made from the configuration's name.
		try {
			return (NdAsynchronousStatefulServer) createServer(c);
		} catch(ClassCastException e) {
			throw new NdLocalServerException(new NdServerId(c.getName()),
			                     NdStrings.getMessage("CreateServerFromConfigFailed"), e);
		}
	}
	
	/**
	 * Creates an NdAsynchronousStatefulServer for the specified configuration file.
	 * @param configFileName a non-null String denoting an XML configuration file name.
	 * @return a new NdAsynchronousStatefulServer instance corresponding to the config file.
	 * @throws NdLocalServerException if the server cannot be created from the specified config file.
	 */
	public static NdAsynchronousStatefulServer createAsynchronousStatefulServer(String configFileName) 
		throws NdLocalServerException {
		return createAsynchronousStatefulServer(configFileName, null);
	}
	
	/**
	 * Creates an NdAsynchronousStatefulServer for the specified configuration file.
	 * @param configFileName a non-null String denoting an XML configuration file name.
	 * @param classLoadingContextNames the class loading context names, or null.
	 * @return a new NdAsynchronousStatefulServer instance corresponding to the config file.
	 * @throws NdLocalServerException if the server cannot be created from the specified config file.
	 */
	public static NdAsynchronousStatefulServer createAsynchronousStatefulServer(String configFileName,
	                                                                     Object[] classLoadingContextNames) 
	throws NdLocalServerException {
		try {
			// Same cast check, with the file name used as the server id in the error.
			return (NdAsynchronousStatefulServer) createServer(configFileName, classLoadingContextNames);
		} catch(ClassCastException e) {
			throw new NdLocalServerException(new NdServerId(configFileName), 
			  NdStrings.getMessage("CreateServerFromConfigFileNameFailed"), e);
		}
	}
	
	/**
	 * Creates an NdAsynchronousStatefulServer for the default configuration.
	 * @return a new NdAsynchronousStatefulServer instance corresponding to the default config.
	 * @throws NdLocalServerException if the server cannot be created from the default configuration.
	 */
	public static NdAsynchronousStatefulServer createAsynchronousStatefulServer()
		throws NdLocalServerException {
		try {
			// Same cast check for the default configuration; the error's server id comes from the
			// Unknown message text.
			return (NdAsynchronousStatefulServer) createServer();
		} catch(ClassCastException e) {
			NdServerId ms = new NdServerId(NdStrings.getMessage("Unknown"));
			throw new NdLocalServerException(ms, 
			    NdStrings.getMessage("CreateServerFromDefaultConfigFailed"), e);
		}
	}

}
