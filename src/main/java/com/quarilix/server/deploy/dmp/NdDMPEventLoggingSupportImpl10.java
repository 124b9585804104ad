/*
 * Sends evaluation start, error and end events for a service call to the DMP event service,
 * attaching the input and output payloads only when payload logging is enabled.
 * prepareEvalStartEvent must run first. It builds the component context and an execution context
 * holding the JSON input, which the fire methods and getClientId then read. Inside DMP, payload
 * logging is decided by per-solution ADM log settings; outside DMP, a system property decides it.
 * Those settings live in static fields shared by every instance and are reused for five minutes
 * after each successful lookup. Exceptions in the event methods go to the local server and are not
 * thrown to the caller.
 */
package com.quarilix.server.deploy.dmp;

import com.quarilix.server.base.NdService;
import com.quarilix.server.base.NdServiceException;
import com.quarilix.server.local.NdLocalServer;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.NdWrappedExceptionSupport;
import com.quarilix.util.NdWrappedRuntimeException;
import com.codahale.metrics.Timer;
import com.fico.dmp.context.DMPContext;
import com.fico.dmp.core.ComponentContext;
import com.fico.dmp.core.ExecutionContext;
import com.fico.dmp.core.PayloadConverter;
import com.fico.dmp.core.SolutionClient;
import com.fico.dmp.core.SolutionContext;
import com.fico.dmp.core.component.AdmLogSettingsCache;
import com.fico.dmp.core.component.eval.event.EvalErrorMessage;
import com.fico.dmp.core.component.eval.event.EvalEventService;

import java.util.Map;

import org.slf4j.Logger;

public class NdDMPEventLoggingSupportImpl10 implements NdDMPEventLoggingSupport {

	private final NdLocalServer localServer;
	private final NdService service;
	private final String serviceType;
	private final String namespaceId;

	private final DMPContext dmpContext;
	private final EvalEventService evalEventService;
	/**
	 * Null until prepareEvalStartEvent runs, and replaced on each later call; fireEvalErrorEvent
	 * and getClientId check it for null.
	 */
	private ExecutionContext executionContext;
	/**
	 * Built by prepareEvalStartEvent and reused by fireEvalEndEvent for its separate end execution
	 * context.
	 */
	private ComponentContext componentContext;
	
	private final SolutionClient solutionClient;
	private final AdmLogSettingsCache logSettingsCache;
	
	private final boolean isDebugDmp;
	/**
	 * Read once at construction; every call on evalEventService is gated by it, because that
	 * service is null outside DMP.
	 */
	private final boolean isRunningInDmp;
	
	/**
	 * 300,000 ms, used both as the refresh window for the static flags and as the expiry passed to
	 * the log settings cache.
	 */
	private static final long LOG_SETTINGS_TTL_MILLIS = 1000 * 60 * 5; // 5 minutes

	public NdDMPEventLoggingSupportImpl10(final NdLocalServer localServer, final String serviceId, final String serviceType) {
		NdBaseObject.advAssertNonNull(localServer);
		
		isDebugDmp = NdDMPUtil.isDebugDmp();
		isRunningInDmp = NdDMPUtil.isInDmpComponent();
		this.localServer = localServer;
		
		this.service = localServer.getService(serviceId);
		this.serviceType = serviceType;

		dmpContext = DMPContext.getContext();
		// Only looked up inside a DMP component, where construction fails on the assert if no
		// instance is available.
		evalEventService = isRunningInDmp ? EvalEventService.getInstance() : null;
		if (isRunningInDmp) {
			NdBaseObject.advAssertNonNull(evalEventService);
		}

		this.solutionClient = new SolutionClient();
		this.logSettingsCache = new AdmLogSettingsCache();
		
		// Stamped onto every component context this instance builds.
		namespaceId = NdDMPUtil.getSerializedRulesProjectLoaderId(this.localServer.getServerConfig());
	}
	
	/**
	 * Answers from the static flags and refreshes them only when the refresh window has passed, so
	 * most calls make no lookup.
	 */
	private boolean isPayloadLogged(String payloadType, ExecutionContext executionContext) {
		String dmpEnvironment = null;
		String solutionId = null;
		
		long now = System.currentTimeMillis();
		// With the last refresh at 1,000,000 ms, a call at 1,200,000 reuses the flags and a call
		// at 1,300,001 refreshes them; the initial value of 0 makes the first call refresh.
		if ((now - lastLogSettingsRefresh) > LOG_SETTINGS_TTL_MILLIS) {
			Timer.Context timer = retrieveLogSettingsTimer.time();
			try {
				dmpEnvironment = executionContext.getComponentContext().getDmpEnvironment();
				solutionId = executionContext.getComponentContext().getSolutionContext().getSolutionId();
				
				// The local cache is checked first, and only on a miss are the settings fetched
				// through the solution client and stored with their own expiry.
				Map<String, Boolean> logSettings = logSettingsCache.getLogSettings(dmpEnvironment, solutionId);
				if (logSettings == null) {
					logger.debug("LogSettingsCache miss");
					logSettings = solutionClient.getSolutionAdmLogSettings(solutionId).getSettingsForDecisionService(dmpEnvironment);
					
					long expiry = System.currentTimeMillis() + LOG_SETTINGS_TTL_MILLIS;
					logSettingsCache.setLogSettings(dmpEnvironment, solutionId, expiry, logSettings);
				} else {
					logger.debug("LogSettingsCache hit");
				}
				
				// If a key is missing, unboxing the null Boolean throws, and the catch below turns
				// both flags off.
				logInputPayload = logSettings.get("input");
				logOutputPayload = logSettings.get("output");
				System.out.println("Retrieved solution Log settings, log input payload is " + logInputPayload + " log output payload is " + logOutputPayload);
				// Only reached on success, so after a failure the next call tries the lookup
				// again.
				lastLogSettingsRefresh = now;

			} catch (Exception e) {
				logger.warn("Unable to determine ADM log settings for solution " + solutionId + " for environment " + dmpEnvironment, e);
				
				// default all off
				logInputPayload = false;
				logOutputPayload = false;
			} finally {
				timer.close();
			}
		}
		
		// Any payload type other than "input" selects the output flag.
		return payloadType.equals("input") ? logInputPayload : logOutputPayload;
	}
	
	/**
	 * Returns the payload to log, or null when the payload is null or logging of that payload type
	 * is off.
	 */
	private String resolvePayload(String payloadType, ExecutionContext executionContext, Object payload) {
		if (payload != null) {
			boolean savePayload = false;
			if (isRunningInDmp) {
				savePayload = isPayloadLogged(payloadType, executionContext);
			} else {
				// outside DMP, enabled only if the system property is set to true
			    savePayload = NdSystemProperties.getBooleanSystemProperty("nd.enablePayloadLogging");
			}

			if (NdSystemProperties.getBooleanSystemProperty("nd.debugPayloadLoggingSetting")) {
				System.out.println ("_isRunningInDMP = " + isRunningInDmp + " savePayload = " + savePayload);
			}

			if (! savePayload) {
				return null;
			} else {
				// The input payload was already turned into a JSON string by
				// prepareEvalStartEvent, so it is only cast; the output object is converted here.
				return (payloadType.equals("input")) ? (String) payload : toJsonPayload(payload);
			}
		} else {
			if (NdSystemProperties.getBooleanSystemProperty("nd.debugPayloadLoggingSetting")) {
				System.out.println ("_isRunningInDMP = " + isRunningInDmp + " savePayload = " + false + " because payload null possibly due to permanent disable payload logging via system property.");
			}
			
			return null;
		}
	}

	/**
	 * Never throws on a conversion failure: it falls back to the exception message as JSON, then
	 * to the raw message, and closes the timer in every case.
	 */
	private String toJsonPayload(Object input) {
		Timer.Context timer = payloadConversionTimer.time();
	
		try {
			return PayloadConverter.objectToJsonString(input);
		} catch (Exception e) {
			if (this.isDebugDmp) {
				System.err.println("Failed to convert value to JSON string. Value: " + input);
				System.err.println(NdWrappedExceptionSupport.getMessage(e));
				e.printStackTrace();
			}
		
			try {
				return PayloadConverter.objectToJsonString(NdWrappedExceptionSupport.getMessage(e));
			} catch (Exception e1) {
				if (this.isDebugDmp) {
					System.err.println("Failed to convert exception message to JSON string. Exception message: " + NdWrappedExceptionSupport.getMessage(e));
				}

				return NdWrappedExceptionSupport.getMessage(e);
			}
		} finally {
			timer.close();
		}
	}

	/**
	 * Builds a context in which every identifier is non-null, using "unknown" for the solution
	 * outside DMP and for any field the populate hook leaves empty.
	 */
	private ComponentContext createComponentContext(final DMPContext dmpContext, final String serviceType, final String soapOperationName) {
		// the solution id is only looked up when running in DMP
		String solutionId;
		if (isRunningInDmp) {
			solutionId = NdDMPContextImpl.resolveSolutionUuid(dmpContext);
		} else {
			solutionId = null;
		}
		
		final ComponentContext componentContext;
		if (solutionId == null) {
			componentContext = new ComponentContext(SolutionContext.newInstance("unknown"));
		} else {
			componentContext = new ComponentContext(SolutionContext.newInstance(solutionId));
		}
		
		// Subclasses can add fields through this hook before the missing values are defaulted
		// below.
		this.populateComponentContext (dmpContext, serviceType, soapOperationName, componentContext);
		componentContext.setNamespaceId(this.namespaceId);
		
		if (componentContext.getSolutionContext().getTenantContext().getTenantId() == null) {
			componentContext.getSolutionContext().getTenantContext().setTenantId("unknown");
		}
		if (componentContext.getSolutionContext().getTenantContext().getOrganizationId() == null) {
			componentContext.getSolutionContext().getTenantContext().setOrganizationId("unknown");
		}
		if (componentContext.getComponentId() == null) {
			componentContext.setComponentId("unknown");
		}
		if (componentContext.getComponentInstanceId() == null) {
			componentContext.setComponentInstanceId("unknown");
		}
		if (componentContext.getComponentPrototypeId() == null) {
			componentContext.setComponentPrototypeId("unknown");
		}
		if (componentContext.getServiceType() == null) {
			componentContext.setServiceType("unknown");
		}
		
		return componentContext;
	}

	/**
	 * When service is null the exception is reported at server level, without a service id.
	 */
	private void notifyError (final Exception exception) {
		if (service != null) {
			localServer.notifyServiceException(service, new NdServiceException(service.getServiceId(), exception));
		} else {
			localServer.notifyException(exception);
		}
	}

	/**
	 * Copies the component ids and request URI from the DMP context; soapOperationName is not used
	 * here but is passed on for overrides.
	 */
	protected void populateComponentContext (final DMPContext dmpContext, final String serviceType, final String soapOperationName, final ComponentContext componentContext) {
		componentContext.setComponentId(dmpContext.getComponentContext().getComponentUUID());
		componentContext.setComponentPrototypeId(dmpContext.getComponentContext().getComponentPrototypeUUID());
		componentContext.setComponentInstanceId(dmpContext.getComponentContext().getComponentInstanceUUID());

		componentContext.setRequestURI(dmpContext.getWebContext().getRequestURI());

		componentContext.setServiceType(serviceType);
	}

	/**
	 * Depends on prepareEvalStartEvent having run; with a null execution context the payload read
	 * throws and is reported as a start-event failure.
	 */
	@Override
	public void fireEvalStartEvent() {
		Timer.Context timer = null;
		try {		
			final String inputPayloadValue = resolvePayload("input", this.executionContext, this.executionContext.getPayload());
			if (inputPayloadValue == null) {
				this.executionContext.setPayload(inputPayloadValue);
			}

			if (this.isDebugDmp) {
				System.out.println("Firing eval start event with input payload value: " + inputPayloadValue);
			}

			if (this.isRunningInDmp) {
				// The timer is started only inside DMP, so the finally block closes it only when
				// it was started.
				timer = fireStartEventTimer.time();
				
				evalEventService.fireEvalStartEvent(executionContext);
			}
		} catch (Exception e) {
			notifyError(new NdWrappedRuntimeException(NdStrings.getString("FailedToLogADMServiceStartEvent"), e));
		} finally {
			if (timer != null) {
				timer.close();
			}
		}
	}

	/**
	 * Replaces both contexts on every call, so each service invocation should call this before
	 * firing its events.
	 */
	@Override
	public void prepareEvalStartEvent(Object[] arguments, final String soapOperationName) {
		try {
			this.componentContext = createComponentContext(dmpContext, serviceType, soapOperationName);

			this.executionContext = new ExecutionContext(componentContext, null);
			final String payload;
			
			// A single argument is converted alone, so a one-argument call logs that argument's
			// JSON rather than a one-element array.
			if ((arguments != null) && (arguments.length == 1)) {
				payload = toJsonPayload(arguments[0]);  // avoid extra wrapping
			} else {
				payload = toJsonPayload(arguments);
			}
			this.executionContext.setPayload(payload);
		} catch (Exception e) {
			notifyError(new NdWrappedRuntimeException(NdStrings.getString("FailedToLogADMServiceStartEvent"), e));
		}
	}

	/**
	 * Does nothing when no start has been prepared.
	 */
	@Override
	public void fireEvalErrorEvent(Throwable e) {
		Timer.Context timer = null;
		try {
			if (this.executionContext != null) {			
				final EvalErrorMessage error = new EvalErrorMessage("ERROR_EVALUATION", new Object[] {NdWrappedExceptionSupport.getMessage(e)});					
				if (this.isDebugDmp) {
					System.out.println("Firing eval error event with value: " + error);
				}
				
				if (this.isRunningInDmp) {
					timer = fireErrorEventTimer.time();
					
					evalEventService.fireEvalErrorEvent(this.executionContext, error);
				}
			}
		} catch (Exception e1) {
			notifyError(new NdWrappedRuntimeException(NdStrings.getString("FailedToLogADMServiceErrorEvent"), e1));
		} finally {
			if (timer != null) {
				timer.close();
			}
		}
	}

	/**
	 * Uses a new execution context for the end event, carrying the output payload but copying the
	 * request ids from the start context so that the start and end events share them.
	 */
	@Override
	public void fireEvalEndEvent(Object output) {
		Timer.Context timer = null;
		
		try {
			ExecutionContext endContext = new ExecutionContext(this.componentContext, null);
			
			String outPayloadValue = resolvePayload("output", endContext, output);
			endContext.setPayload(outPayloadValue);
			endContext.setSolutionRequestId(this.executionContext.getSolutionRequestId());
			endContext.setComponentRequestId(this.executionContext.getComponentRequestId());

			if (this.isDebugDmp) {
				System.out.println("Firing eval end event with output payload value: " + outPayloadValue);
			}
			
			if (this.isRunningInDmp) {
				timer = fireEndEventTimer.time();
				
				evalEventService.fireEvalEndEvent(endContext);
			}
		} catch (Exception e) {
		    // Unlike the other fire methods, this also writes the failure to the logger before
		    // reporting it.
		    logger.error(NdStrings.getString("FailedToLogADMServiceEndEvent"), e);
			notifyError(new NdWrappedRuntimeException(NdStrings.getString("FailedToLogADMServiceEndEvent"), e));
		} finally {
			if (timer != null) {
				timer.close();
			}
		}
	}

	/**
	 * The component request id of the current execution context, or null before the first
	 * prepareEvalStartEvent.
	 */
	@Override
	public String getClientId() {
		return (this.executionContext != null) ? this.executionContext.getComponentRequestId() : null;
	}
	
	/**
	 * Logs under the interface name rather than this class.
	 */
	private static final Logger logger = NdDMPUtil.getLoggerFor(NdDMPEventLoggingSupport.class);
	
	/**
	 * These timers are registered in the DMP context's metric registry when the class is
	 * initialised.
	 */
	private static Timer payloadConversionTimer = DMPContext.getContext().getMetricRegistry().timer("blazeservice.adm.payloadConversion");
	private static Timer retrieveLogSettingsTimer = DMPContext.getContext().getMetricRegistry().timer("blazeservice.adm.retrieveLogSettings");
	private static Timer fireStartEventTimer =  DMPContext.getContext().getMetricRegistry().timer("blazeservice.adm.fireStartEvent");
	private static Timer fireEndEventTimer =  DMPContext.getContext().getMetricRegistry().timer("blazeservice.adm.fireEndEvent");
	private static Timer fireErrorEventTimer =  DMPContext.getContext().getMetricRegistry().timer("blazeservice.adm.fireErrorEvent");

	/**
	 * Static, so one refresh serves every instance.
	 */
	private static long lastLogSettingsRefresh = 0;
	private static boolean logInputPayload = false;
	private static boolean logOutputPayload = false;
}
