/*
 * Runs a rules script context on behalf of a service and manages it across service sessions.
 * configure reads the service config, value mapper, trace filter and performance filter, and
 * initializeAgent loads the question groups. Each session then binds the shared scriptContext
 * field either through initializeAgentSession (the application context, or state restored from an
 * initial-state provider) or through loadAgentSession (a session context read from a stream or
 * cloned from another session). run installs error, prompt, user-event, trace and performance
 * hooks around execution and removes them in a finally block. prepareTerminateAgentSession and
 * then terminateAgentSession apply the recycle policy and unbind the context.
 */
package com.quarilix.server.rules;

import com.quarilix.engines.flow.NdRuleflowEvent;
import com.quarilix.engines.flow.RuleflowListener;
import com.quarilix.engines.rules.NdAdvisorExternalObjectMapper;
import com.quarilix.engines.rules.NdClass;
import com.quarilix.engines.rules.NdCommonBuiltIns;
import com.quarilix.engines.rules.NdDefaultUserDefinedEventHandler;
import com.quarilix.engines.rules.NdErrorEvent;
import com.quarilix.engines.rules.NdErrorListener;
import com.quarilix.engines.rules.NdEvaluationReportEvent;
import com.quarilix.engines.rules.NdExecutionHandlers;
import com.quarilix.engines.rules.NdExitException;
import com.quarilix.engines.rules.NdExitRuntimeException;
import com.quarilix.engines.rules.NdExternalAccessEvent;
import com.quarilix.engines.rules.NdExternalAccessListener;
import com.quarilix.engines.rules.NdFunction;
import com.quarilix.engines.rules.NdFunctionalItemEvent;
import com.quarilix.engines.rules.NdObject;
import com.quarilix.engines.rules.NdObjectEvent;
import com.quarilix.engines.rules.NdObjectListener;
import com.quarilix.engines.rules.NdProperty;
import com.quarilix.engines.rules.NdPropertyEvent;
import com.quarilix.engines.rules.NdPropertyListener;
import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.NdRuleAgent;
import com.quarilix.engines.rules.NdRuleEvent;
import com.quarilix.engines.rules.NdRuleSet;
import com.quarilix.engines.rules.NdRuleflowFunctional;
import com.quarilix.engines.rules.NdRulesScriptExecutionContext;
import com.quarilix.engines.rules.NdRulesServiceScript;
import com.quarilix.engines.rules.NdScriptContext;
import com.quarilix.engines.rules.NdScriptContextObjectInputStream;
import com.quarilix.engines.rules.NdScriptContextObjectOutputStream;
import com.quarilix.engines.rules.NdStatementEvent;
import com.quarilix.engines.rules.NdTraceEvent;
import com.quarilix.engines.rules.NdTraceListener;
import com.quarilix.engines.rules.NdType;
import com.quarilix.engines.rules.NdUserDefinedEventHandler;
import com.quarilix.engines.rules.NdVariable;
import com.quarilix.engines.rules.FunctionalItemListener;
import com.quarilix.engines.rules.RulesSessionScript;
import com.quarilix.engines.rules.StatementListener;
import com.quarilix.engines.rules.RuleListener;
import com.quarilix.engines.rules.SharedScriptContext;
import com.quarilix.engines.rules.BuiltInsExecutionSupport;
import com.quarilix.engines.rules.ScriptClass;
import com.quarilix.engines.rules.interf.NdSrlClassProperty;
import com.quarilix.engines.rules.interf.NdSrlInterface;
import com.quarilix.engines.rules.interf.NdSrlQuestion;
import com.quarilix.engines.rules.interf.NdSrlQuestionsGroup;
import com.quarilix.engines.rules.perf.NdPerformanceNotificationList;
import com.quarilix.engines.rules.perf.NdScriptContextPerformanceEvent;
import com.quarilix.engines.rules.perf.NdScriptContextPerformanceListener;
import com.quarilix.engines.rules.perf.NdScriptContextPerformanceTrackerConfig;
import com.quarilix.objects.base.NdDeploymentValueMapper;
import com.quarilix.objects.base.NdDeploymentValueMapperConfig;
import com.quarilix.objects.base.NdExecutionContext;
import com.quarilix.objects.base.NdExternalContext;
import com.quarilix.objects.base.NdExternalTypeDescriptor;
import com.quarilix.objects.base.NdIllegalReturnValueException;
import com.quarilix.objects.base.NdValueMapper;
import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.rpc.NdRemoteException;
import com.quarilix.proxy.rules.NdRemoteRuleAgentDebugSessionClient;
import com.quarilix.proxy.rules.NdRemoteRuleAgentDebugSessionDisconnectHandler;
import com.quarilix.proxy.rules.NdRemoteRuleAgentDebugSessionFactoryClient;
import com.quarilix.proxy.rules.NdRemoteRuleAgentInfo;
import com.quarilix.proxy.rules.NdRuleAgentDebugSessionNotAvailableException;
import com.quarilix.server.base.NdMonitoredServiceAgent;
import com.quarilix.server.base.NdPersistableServiceAgent;
import com.quarilix.server.base.NdServerException;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.base.NdServiceAgentDispenser;
import com.quarilix.server.base.NdServiceAgentEvent;
import com.quarilix.server.base.NdServiceAgentListener;
import com.quarilix.server.base.NdServiceAgentState;
import com.quarilix.server.base.NdServiceClientContext;
import com.quarilix.server.base.NdServiceControlEvent;
import com.quarilix.server.base.NdServiceExecContext;
import com.quarilix.server.base.NdServiceExecutor;
import com.quarilix.server.base.NdServiceId;
import com.quarilix.server.base.NdServiceQuestion;
import com.quarilix.server.base.NdServiceQuestionAnswer;
import com.quarilix.server.base.NdServiceSessionId;
import com.quarilix.server.base.NdServiceSessionInitialStateProvider;
import com.quarilix.server.base.NdServiceSessionInitializationInfo;
import com.quarilix.server.base.NdServiceSessionPerformanceGatheringFilter;
import com.quarilix.server.base.NdServiceSessionRuntimeException;
import com.quarilix.server.base.NdServiceSessionTraceFilter;
import com.quarilix.server.base.NdServiceUserDefinedEvent;
import com.quarilix.server.base.NdServiceUserDefinedEventListener;
import com.quarilix.server.base.UserDefinedEventListenerRouter;
import com.quarilix.server.base.SessionStateHandler;
import com.quarilix.server.config.NdServiceAgentFactoryFactory;
import com.quarilix.server.config.NdServiceConfig;
import com.quarilix.server.config.NdServiceSessionPerformanceGatheringFilterFactory;
import com.quarilix.server.config.NdServiceSessionTraceFilterFactory;
import com.quarilix.server.deploy.NdDeployServiceClientContext;
import com.quarilix.server.deploy.NdStatelessServiceSessionInitializationInfo;
import com.quarilix.server.local.NdLocalService;
import com.quarilix.server.management.NdDefaultRuleServiceSessionPerformanceMonitorBean;
import com.quarilix.server.management.NdRuleServiceSessionPerformanceBeanManager;
import com.quarilix.server.management.NdRuleServiceSessionPerformanceMonitorBean;
import com.quarilix.util.NdArrayList;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.NdCloneException;
import com.quarilix.util.NdNonMarkBufferedInputStream;
import com.quarilix.util.NdUnavailableValueException;
import com.quarilix.util.NdUserDefinedEvent;
import com.quarilix.util.NdValueException;
import com.quarilix.util.UniqueId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The agent for a rules service.
 */
public abstract class NdRulesServiceAgent implements NdPersistableServiceAgent, NdMonitoredServiceAgent, NdServiceAgentState {

	/**
	 * Key under which bindAgentToScriptContext stores this agent in a script context, so code that
	 * holds only the context can reach the agent; the release methods remove it again. The text
	 * comes from NdStrings when the class loads.
	 */
	public static final String SCRIPT_SERVICE_AGENT_TAG = NdStrings.getString("ScriptAgentProperty");
	/**
	 * Key under which bindScriptContext stores the current execution context in the bound script
	 * context; terminateAgentSession removes it when the session ends.
	 */
	public static final String SCRIPT_SERVICE_EXEC_CONTEXT_TAG = NdStrings.getString("ScriptServiceExecContextProperty");

	/**
	 * Answers prompts that the rules engine raises during execution by delegating to the built-ins
	 * of the executing script context. Each method passes the value type it expects, taken from
	 * the support rules agent, and converts the raw prompt result back to a Java value. Only the
	 * enumeration and object prompts offer a list of choices; the others pass null.
	 */
	private static final class PromptExecutionHandlers implements NdExecutionHandlers {

		public boolean promptBoolean(String promptMessage) throws NdValueException {
			// The script context is looked up afresh on each call, through the agent's execution
			// context, rather than cached, so prompts follow whatever context the agent is bound
			// to at that moment.
			BuiltInsExecutionSupport builtIns = getExecutionScriptContext().getBuiltInsExecutionSupport();
			return builtIns.toBooleanValue(builtIns.prompt(promptMessage, rulesAgent.getSupportRulesAgent().getBooleanType(),null));
		}

		public String promptString(String promptMessage) throws NdValueException {
			BuiltInsExecutionSupport builtIns = getExecutionScriptContext().getBuiltInsExecutionSupport();
			return builtIns.toStringValue(builtIns.prompt(promptMessage, rulesAgent.getSupportRulesAgent().getStringType(), null));
		}

		/**
		 * prompt takes its choices as a Vector, so the array is copied into one. The answer is
		 * prompted as a string and then matched back against the original items by
		 * toEnumerationItem. An empty array gives an empty choice list.
		 */
		public String promptEnumerationItem(String[] items, String promptMessage) throws NdValueException {
			Vector itemVector = null;
			int itemCount = items.length;
			itemVector = new Vector(itemCount);
			for (int i = 0; i < itemCount; i++) {
				itemVector.addElement(items[i]);
			}
			BuiltInsExecutionSupport builtIns = getExecutionScriptContext().getBuiltInsExecutionSupport();
			return builtIns.toEnumerationItem(builtIns.prompt(promptMessage, rulesAgent.getSupportRulesAgent().getStringType(), itemVector), items);
		}

		public long promptInteger(String promptMessage) throws NdValueException {
			BuiltInsExecutionSupport builtIns = getExecutionScriptContext().getBuiltInsExecutionSupport();
			return builtIns.toIntegerValue(builtIns.prompt(promptMessage, rulesAgent.getSupportRulesAgent().getIntegerType(), null));
		}

		public double promptReal(String promptMessage) throws NdValueException {
			BuiltInsExecutionSupport builtIns = getExecutionScriptContext().getBuiltInsExecutionSupport();
			return builtIns.toRealValue(builtIns.prompt(promptMessage, rulesAgent.getSupportRulesAgent().getRealType(), null));
		}

		/**
		 * The type must be an NdClass, otherwise the cast throws ClassCastException. The choices
		 * are the objects that getObjects() returns, called without a script context argument.
		 */
		public NdObject promptObject(NdType type, String promptMessage) throws NdValueException {
			NdObject[] itemArray = ((NdClass) type).getObjects();
			int itemCount = itemArray.length;
			Vector itemVector = new Vector(itemCount);
			for (int i = 0; i < itemCount; i++) {
				itemVector.addElement(itemArray[i]);
			}
			BuiltInsExecutionSupport builtIns = getExecutionScriptContext().getBuiltInsExecutionSupport();
			// The same choice vector is passed to toObjectValue so that the answer can be resolved
			// against the objects that were offered.
			return builtIns.toObjectValue(builtIns.prompt(promptMessage, type, itemVector), type, itemVector);
		}

		/**
		 * Goes through getServiceAgentExecutionContext, which caches the evaluation context of the
		 * bound scriptContext. The cast requires that this context is an
		 * NdRulesScriptExecutionContext.
		 */
		private NdScriptContext getExecutionScriptContext() {
			return ((NdRulesScriptExecutionContext) execContext.getServiceAgent().getServiceAgentExecutionContext()).getScriptContext();
		}

		public void print(String message) {
			getExecutionScriptContext().getBuiltInsExecutionSupport().print(message);
		}

		/**
		 * Caches the agent from execContext, which must be an NdRulesServiceAgent.
		 */
		PromptExecutionHandlers(NdServiceExecContext execContext) {
			this.execContext = execContext;
			rulesAgent = (NdRulesServiceAgent) execContext.getServiceAgent();
		}

		private NdServiceExecContext execContext;
		private NdRulesServiceAgent rulesAgent;
	}

	/**
	 * Installed by process under RULE_EXCEPTION_POLICY_THROW. It reacts only to
	 * NdEvaluationReportEvent and ignores other error events. It marks the session for discard
	 * before it throws, so terminateAgentSession releases the context instead of recycling it. The
	 * thrown exception leaves the script execution through the listener call.
	 */
	private static final class ExceptionErrorListener implements NdErrorListener {

		public void errorEvent(NdErrorEvent e) {
			if (e instanceof NdEvaluationReportEvent) {
				NdRulesServiceAgent agent = (NdRulesServiceAgent) execContext.getServiceAgent();
				agent.setDiscardSession(true);
				throw new NdServiceSessionRuntimeException(execContext, e.getThrowable());
			}
		}

		ExceptionErrorListener(NdServiceExecContext execContext) {
			this.execContext = execContext;
		}

		private NdServiceExecContext execContext;
	}

	/**
	 * Installed under RULE_EXCEPTION_POLICY_NOTIFY. It wraps each evaluation report, hands it to
	 * the local service and returns, so execution continues. The service must be an
	 * NdLocalService.
	 */
	private static final class NotifyingErrorListener implements NdErrorListener {

		public void errorEvent(NdErrorEvent e) {
			if (e instanceof NdEvaluationReportEvent) {
				NdServiceSessionRuntimeException reference = new NdServiceSessionRuntimeException(execContext, e.getThrowable());
				((NdLocalService) execContext.getService()).notifyException(reference);
			}
		}

		NotifyingErrorListener(NdServiceExecContext execContext) {
			this.execContext = execContext;
		}

		private NdServiceExecContext execContext;
	}

	private static final class NoOpUserDefinedEventListener implements NdServiceUserDefinedEventListener {

		public void onServiceUserDefinedEvent(NdServiceUserDefinedEvent e) {
		}
	}

	/**
	 * A single instance is registered for every enabled engine event source. Each callback wraps
	 * the engine event in an NdRulesServiceAgentEvent carrying the service id, the session id and
	 * the client context id, and then delivers it through dispatchAgentEvent.
	 */
	private static final class ServiceAgentEventForwarder implements FunctionalItemListener, RuleListener, StatementListener, RuleflowListener, NdObjectListener, NdPropertyListener, NdExternalAccessListener, NdTraceListener {

		public void functionalItemEvent(NdFunctionalItemEvent e) {
			NdServiceId serviceId = execContext.getService().getServiceId();
			NdServiceSessionId serviceSessionId = execContext.getServiceSessionId();
			String clientContextId = execContext.getServiceClientContext().getClientContextId();
			NdRulesServiceAgentEvent event = new NdRulesServiceAgentEvent(serviceId,serviceSessionId,clientContextId,e);
			dispatchAgentEvent(event);
		}

        /**
         * Does the same steps as dispatchAgentEvent inline: agent-wide listeners first, then the
         * per-call listener, then resetEvent.
         */
        public void traceEvent( NdTraceEvent e )
        {
            NdServiceId serviceId = execContext.getService().getServiceId();
			NdServiceSessionId serviceSessionId = execContext.getServiceSessionId();
			String clientContextId = execContext.getServiceClientContext().getClientContextId();
			NdRulesServiceAgentEvent event = new NdRulesServiceAgentEvent(serviceId,serviceSessionId,clientContextId,e);
			rulesAgent.fireServiceAgentEvent(event);
			if (agentListener != null)
			{
				agentListener.onServiceAgentEvent(event);
			}
            event.resetEvent();
        }

		public void ruleEvent(NdRuleEvent e) {
			NdServiceId serviceId = execContext.getService().getServiceId();
			NdServiceSessionId serviceSessionId = execContext.getServiceSessionId();
			String clientContextId = execContext.getServiceClientContext().getClientContextId();
			NdRulesServiceAgentEvent event = new NdRulesServiceAgentEvent(serviceId,serviceSessionId,clientContextId,e);
			dispatchAgentEvent(event);
		}

		public void statementEvent(NdStatementEvent e) {
			NdServiceId serviceId = execContext.getService().getServiceId();
			NdServiceSessionId serviceSessionId = execContext.getServiceSessionId();
			String clientContextId = execContext.getServiceClientContext().getClientContextId();
			NdRulesServiceAgentEvent event = new NdRulesServiceAgentEvent(serviceId,serviceSessionId,clientContextId,e);
			dispatchAgentEvent(event);
		}

		public void ruleflowEvent(NdRuleflowEvent e) {
			NdServiceId serviceId = execContext.getService().getServiceId();
			NdServiceSessionId serviceSessionId = execContext.getServiceSessionId();
			String clientContextId = execContext.getServiceClientContext().getClientContextId();
			NdRulesServiceAgentEvent event = new NdRulesServiceAgentEvent(serviceId,serviceSessionId,clientContextId,e);
			dispatchAgentEvent(event);
		}

		public void objectEvent(NdObjectEvent e) {
			NdServiceId serviceId = execContext.getService().getServiceId();
			NdServiceSessionId serviceSessionId = execContext.getServiceSessionId();
			String clientContextId = execContext.getServiceClientContext().getClientContextId();
			NdRulesServiceAgentEvent event = new NdRulesServiceAgentEvent(serviceId,serviceSessionId,clientContextId,e);
			dispatchAgentEvent(event);
		}

		public void propertyEvent(NdPropertyEvent e) {
			NdServiceId serviceId = execContext.getService().getServiceId();
			NdServiceSessionId serviceSessionId = execContext.getServiceSessionId();
			String clientContextId = execContext.getServiceClientContext().getClientContextId();
			NdRulesServiceAgentEvent event = new NdRulesServiceAgentEvent(serviceId,serviceSessionId,clientContextId,e);
			dispatchAgentEvent(event);
		}

		public void externalAccessEvent(NdExternalAccessEvent e) {
			NdServiceId serviceId = execContext.getService().getServiceId();
			NdServiceSessionId serviceSessionId = execContext.getServiceSessionId();
			String clientContextId = execContext.getServiceClientContext().getClientContextId();
			NdRulesServiceAgentEvent event = new NdRulesServiceAgentEvent(serviceId,serviceSessionId,clientContextId,e);
			dispatchAgentEvent(event);
		}

		ServiceAgentEventForwarder(NdServiceExecContext execContext, NdRulesServiceAgent rulesAgent, NdServiceAgentListener agentListener) {
			this.execContext = execContext;
			this.rulesAgent = rulesAgent;
			this.agentListener = agentListener;
		}

		/**
		 * Delivers to the agent-wide listeners through fireServiceAgentEvent first, then to the
		 * listener supplied for this call if there is one. resetEvent is called only after every
		 * listener has returned.
		 */
		private void dispatchAgentEvent(NdServiceAgentEvent event){
			rulesAgent.fireServiceAgentEvent(event);
			if (agentListener != null){
				agentListener.onServiceAgentEvent(event);
			}
			if (event instanceof NdRulesServiceAgentEvent){
				((NdRulesServiceAgentEvent)event).resetEvent();
			}
		}

		private NdServiceExecContext execContext;
		private NdRulesServiceAgent rulesAgent;
		private NdServiceAgentListener agentListener;
	}

	/**
	 * Routes user-defined events raised by the script to the service layer. Events are built as
	 * NdServiceUserDefinedEvent, stamped with the service id, session id and client context id.
	 * The default notification path does nothing, so delivery happens only through
	 * notifyUserDefinedEvent.
	 */
	private static final class ServiceUserDefinedEventHandler extends NdDefaultUserDefinedEventHandler {

		protected NdUserDefinedEvent newUserDefinedEvent(String objectClassName, String objectName, Object data) {
			return new NdServiceUserDefinedEvent(execContext.getService().getServiceId(),execContext.getServiceSessionId(),execContext.getServiceClientContext().getClientContextId(), objectClassName, objectName, data);
		}

		protected void defaultNotifyUserDefinedEvent(String objectClassName, String objectName, Object data) {
		}

		/**
		 * Starts from the base class's answer. If that answer is no, a router listener is asked
		 * whether anyone listens to this session and client context, and any other non-null
		 * listener counts as a consumer. process always passes a non-null listener, the no-op one
		 * when the client gives none, so a listener that is not a router makes this true.
		 */
		protected boolean hasUserDefinedEventConsumers() {
			boolean hasUserDefinedEventConsumers = super.hasUserDefinedEventConsumers();
			if (!hasUserDefinedEventConsumers && serviceListener!=null){
				if (serviceListener instanceof UserDefinedEventListenerRouter){
					NdServiceSessionId serviceSessionId = execContext.getServiceSessionId();
					String clientContextId = execContext.getServiceClientContext().getClientContextId();
					hasUserDefinedEventConsumers = ((UserDefinedEventListenerRouter)serviceListener).isListening(serviceSessionId, clientContextId);
				}else{
					hasUserDefinedEventConsumers = true;
				}
			}
			return hasUserDefinedEventConsumers;
		}

		/**
		 * Notifies through the base handler first, then forwards to the service listener. The cast
		 * needs udEvent to be an NdServiceUserDefinedEvent, which is the type newUserDefinedEvent
		 * produces.
		 */
		protected void notifyUserDefinedEvent(NdUserDefinedEvent udEvent) {
			super.notifyUserDefinedEvent(udEvent);
			if (serviceListener!=null){
				serviceListener.onServiceUserDefinedEvent((NdServiceUserDefinedEvent)udEvent);
			}
		}

		ServiceUserDefinedEventHandler(NdServiceExecContext execContext, NdScriptContext scriptContext, NdServiceUserDefinedEventListener serviceListener) {
			super(scriptContext);
			this.execContext = execContext;
			this.serviceListener = serviceListener;
		}

		private final NdServiceExecContext execContext;
		private final NdServiceUserDefinedEventListener serviceListener;
		
	}

	/**
	 * Forwards script-context performance events to a listener list. configure creates one
	 * instance per configure call. process fills the list for each execution through
	 * addDefaultListeners and empties it in its finally block through clearListeners.
	 */
	private static class PerformanceNotifier implements NdPerformanceNotificationList{
		PerformanceNotifier(NdServiceSessionPerformanceGatheringFilter filter){
			gatheringFilter = filter;
		}

		/**
		 * Copies the list under the vector's lock and then calls each listener outside it, so a
		 * listener that changes the list does not disturb the iteration. When the list is null or
		 * empty, nothing is called.
		 */
		public void onScriptContextPerformanceEvent(NdScriptContextPerformanceEvent pe) {
			NdScriptContextPerformanceListener currListeners[] = null;
			if (listeners!=null && listeners.size()!=0){
				synchronized (listeners) {
					currListeners = new NdScriptContextPerformanceListener[listeners.size()];
					listeners.copyInto(currListeners);
				}
				for (int i = 0; i < currListeners.length; i++) {
					currListeners[i].onScriptContextPerformanceEvent(pe);
				}
			}
		}

		/**
		 * True when no gathering filter was configured, or when the filter accepts the initInfo
		 * from the last setInitializationInfo call.
		 */
		public boolean isDefaultPerfListenersEnabled() {
			boolean result = false;
			if (gatheringFilter==null){
				result = true;
			}else if(gatheringFilter.isPerformanceGatheringRequested(initInfo)){
				result = true;
			}
			return result;
		}

		void setInitializationInfo(NdServiceSessionInitializationInfo info) {
			initInfo = info;
		}

		/**
		 * Each bean must be an NdDefaultRuleServiceSessionPerformanceMonitorBean, and its own
		 * filter decides, against initInfo, whether it is added. A null array adds nothing.
		 * Listeners pile up across calls unless clearListeners runs between them.
		 */
		void addDefaultListeners(NdRuleServiceSessionPerformanceMonitorBean[] sessionMonitorBeans) {
			if (sessionMonitorBeans!=null){
				for (int i = 0; i < sessionMonitorBeans.length; i++) {
					if(((NdDefaultRuleServiceSessionPerformanceMonitorBean)sessionMonitorBeans[i]).getFilter().isPerformanceGatheringRequested(initInfo)){
						addListener(sessionMonitorBeans[i]);
					}
				}
			}
		}

		/**
		 * Drops the vector entirely, so the next addListener allocates a fresh one.
		 */
		void clearListeners() {
			if (listeners!=null){
				listeners.removeAllElements();
				listeners = null;		
			}
		}

		private void addListener(Object sessionMonitorBean) {
			if (listeners==null){
				listeners = new Vector();
			}
			listeners.addElement(sessionMonitorBean);
		}

		private transient Vector listeners;
		private transient NdServiceSessionInitializationInfo initInfo;
		private NdServiceSessionPerformanceGatheringFilter gatheringFilter;
	}

	/**
	 * The delegating mapper is an inner class that reads valueMapper on every call, so it picks up
	 * the mapper that configure sets later. configure must run before any conversion goes through
	 * it.
	 */
	protected NdRulesServiceAgent(){
		delegatingValueMapper = new DelegatingDeploymentValueMapper();
	}

	/**
	 * Lookups on the support rules agent's service script run under this agent's lock, so they
	 * serialise with the agent's other synchronized methods.
	 */
	public ScriptClass lookupClass(String className, boolean caseSensitive) {
		ScriptClass theClass;
		synchronized (this) {
			theClass = getSupportRulesAgent().getRulesServiceScript().lookupClass(className,caseSensitive);
		}
		return theClass;
	}

	/**
	 * Uses a case-sensitive lookup; the result is cast to NdClass.
	 */
	public synchronized int getClassPropertyCount(String className) {
		return ((NdClass) lookupClass(className,true)).getPropertyCount();
	}

	public synchronized NdProperty lookupClassProperty(String className, String propertyName) {
		return ((NdClass) lookupClass(className,true)).lookupProperty(propertyName);
	}

	public NdClass[] getClasses() {
		NdClass[] classes;
		synchronized (this) {
			classes = getSupportRulesAgent().getRulesServiceScript().getClasses();
		}
		return classes;
	}

	public NdClass[] getAllClasses() {
		NdClass[] classes;
		synchronized (this) {
			classes = getSupportRulesAgent().getRulesServiceScript().getAllClasses();
		}
		return classes;
	}

	public NdClass[] getNonSystemClasses() {
		NdClass[] classes;
		synchronized (this) {
			classes = getSupportRulesAgent().getRulesServiceScript().getNonSystemClasses();
		}
		return classes;
	}

	public NdType lookupType(String signature, boolean array) {
		NdType type;
		synchronized (this) {
			type = getSupportRulesAgent().getRulesServiceScript().lookupType(signature,array);
		}
		return type;
	}

	public synchronized NdProperty[] getClassProperties(String className) {
		return ((NdClass) lookupClass(className,true)).getProperties();
	}

	/**
	 * The object queries below use scriptContext, which is the context bound for the current
	 * session. It is null before bindScriptContext and after terminateAgentSession or
	 * releaseAgent.
	 */
	public NdObject[] getClassObjects(String className) {
		return ((NdClass) lookupClass(className,true)).getObjects(scriptContext);
	}

	public NdObject[] getClassDirectObjects(String className) {
		return ((NdClass) lookupClass(className,true)).getDirectObjects(scriptContext);
	}

	public NdObject[] getAllClassObjects(String className) {
		return ((NdClass) lookupClass(className,true)).getAllObjects(scriptContext);
	}

	public NdObject[] getAllClassDirectObjects(String className) {
		return ((NdClass) lookupClass(className,true)).getAllDirectObjects(scriptContext);
	}

	/**
	 * Always does a case-sensitive lookup; the three-argument lookupObject lets the caller choose.
	 */
	public NdObject lookupClassObject(String className, String objectName) {
		return scriptContext.lookupObject(className,objectName,true);
	}

	public NdObject lookupStaticObject(String objectName) {
		return scriptContext.lookupStaticObject(objectName,true);
	}

	public NdCommonBuiltIns getBuiltInsSupport() {
		return scriptContext.getBuiltInsSupport();
	}

	public NdAdvisorExternalObjectMapper getObjectMapper() {
		return scriptContext.getObjectMapper();
	}

	public NdFunction lookupFunction(String functionName) {
		return scriptContext.lookupFunction(functionName);
	}

	public NdFunction[] getFunctions() {
		return scriptContext.getFunctions();
	}

	public NdRuleflowFunctional lookupRuleflowFunctional(String functionName) {
		return scriptContext.lookupRuleflowFunctional(functionName);
	}

	public NdRuleflowFunctional[] getRuleflowFunctionals() {
		return scriptContext.getRuleflowFunctionals();
	}

	public NdRuleSet lookupRuleSet(String ruleSetName) {
		return scriptContext.lookupRuleSet(ruleSetName);
	}

	public NdVariable lookupVariable(String varName) {
		return scriptContext.lookupVariable(varName);
	}

	public NdVariable[] getVariables() {
		return scriptContext.getVariables();
	}

	public NdObject lookupStaticObject(String objectName, boolean caseSensitive) {
		return scriptContext.lookupStaticObject(objectName,caseSensitive);
	}

	public NdObject[] getStaticObjects() {
		return scriptContext.getStaticObjects();
	}

	public NdObject lookupObject(String className, String objName, boolean caseSensitive) {
		return scriptContext.lookupObject(className,objName,caseSensitive);
	}

	public Object getVariableObjectValue(String varName) throws NdValueException {
		return scriptContext.getVariableObjectValue(varName);
	}

	public int getVariableIntValue(String varName) throws NdValueException {
		return scriptContext.getVariableIntValue(varName);
	}

	public long getVariableLongValue(String varName) throws NdValueException {
		return scriptContext.getVariableLongValue(varName);
	}

	public boolean getVariableBooleanValue(String varName) throws NdValueException {
		return scriptContext.getVariableBooleanValue(varName);
	}

	public String getVariableStringValue(String varName) throws NdValueException {
		return scriptContext.getVariableStringValue(varName);
	}

	public float getVariableFloatValue(String varName) throws NdValueException {
		return scriptContext.getVariableFloatValue(varName);
	}

	public double getVariableDoubleValue(String varName) throws NdValueException {
		return scriptContext.getVariableDoubleValue(varName);
	}

	public void setVariableObjectValue(String varName, Object value) throws NdUnavailableValueException {
		scriptContext.setVariableObjectValue(varName,value);
	}

	public void setVariableIntValue(String varName, int value) throws NdUnavailableValueException {
		scriptContext.setVariableIntValue(varName,value);
	}

	public void setVariableLongValue(String varName, long value) throws NdUnavailableValueException {
		scriptContext.setVariableLongValue(varName,value);
	}

	public void setVariableBooleanValue(String varName, boolean value) throws NdUnavailableValueException {
		scriptContext.setVariableBooleanValue(varName,value);
	}

	public void setVariableStringValue(String varName, String value) throws NdUnavailableValueException {
		scriptContext.setVariableStringValue(varName,value);
	}

	public void setVariableFloatValue(String varName, float value) throws NdUnavailableValueException {
		scriptContext.setVariableFloatValue(varName,value);
	}

	public void setVariableDoubleValue(String varName, double value) throws NdUnavailableValueException {
		scriptContext.setVariableDoubleValue(varName,value);
	}

	/**
	 * Looks up the function by name and invokes it in the bound script context. applyRuleSet below
	 * follows the same pattern for rule sets.
	 */
	public Object invokeFunction(String functionName, Object[] args) throws NdValueException, NdExitException {
		return lookupFunction(functionName).invoke(scriptContext,args);
	}

	public Object applyRuleSet(String ruleSetName, Object[] args) throws NdValueException, NdExitException {
		return lookupRuleSet(ruleSetName).invoke(scriptContext,args);
	}

	/**
	 * Hashtable cannot hold null values, so setPropertyValue stores null as nullValueSentinel and
	 * this method maps it back. A missing key also yields null, so a missing key and a null value
	 * look the same. Example: setPropertyValue("k", null) stores the sentinel, and
	 * getPropertyValue("k") returns null.
	 */
	public synchronized Object getPropertyValue(Object key) {
		Object value = null;
		if (propertyValues != null) {
			value = propertyValues.get(key);
			if (value==nullValueSentinel){
				value = null;
			}
		}
		return value;
	}

	/**
	 * Creates the table on first use. A null key makes Hashtable throw NullPointerException.
	 */
	public synchronized void setPropertyValue(Object key, Object value) {
		if (propertyValues == null)
			propertyValues = new Hashtable();
		if (value==null){
			value = nullValueSentinel;
		}
		propertyValues.put(key, value);
	}

	public synchronized void removeProperty(Object key) {
		if (propertyValues != null) {
			propertyValues.remove(key);
		}
	}

	/**
	 * Must run before initializeAgent and before any session, since createScriptContext, process
	 * and terminateAgentSession all read config. It clears the named-context settings, so calling
	 * the plain configure after the named variant falls back to the default context. The
	 * temporal-constraint flag is read once here and decides whether process updates the clock.
	 */
	public synchronized void configure(NdServiceAgentDispenser theDispenser, NdServiceConfig theConfig) {

		agentDispenser = theDispenser;
		config = (NdRulesServiceConfig) theConfig;

		// Replaces the field's default, which was resolved from the unspecified method, with the
		// method resolved from the agent factory configuration.
		sessionStateSerializationMethod = NdServiceAgentFactoryFactory.getActualSessionStateSerializationMethod(config.getServiceAgentFactoryFactory().getSessionStateSerializationMethod());

		valueMapper = config.getServiceAgentValueMapperFactory().newServiceAgentDeploymentValueMapper();

		useNamedScriptContext = false;
		scriptContextName = null;
		temporalConstraintsPresent = getSupportRulesAgent().getTemporalConstraintsPresent();

		// The trace filter is rebuilt on each configure call and stays null when the trace config
		// or its factory is missing. In that case process decides about tracing from the
		// registered listeners alone.
		traceFilter = null;
		NdRulesServiceTraceConfig traceConfig = config.getRulesServiceTraceConfig();
		if (traceConfig!=null){
			NdServiceSessionTraceFilterFactory traceFilterFactory = traceConfig.getServiceSessionTraceFilterFactory();
			if (traceFilterFactory!=null){
				traceFilter = traceFilterFactory.newServiceSessionTraceFilter(theDispenser,theConfig);
			}
		}

		NdServiceSessionPerformanceGatheringFilter perfFilter = null;
		NdRulesServicePerformanceGatheringConfig perfGatherConfig = config.getRulesServicePerformanceGatheringConfig();
		if (perfGatherConfig!=null){
			NdServiceSessionPerformanceGatheringFilterFactory perfFilterFactory = perfGatherConfig.getServiceSessionPerformanceGatheringFilterFactory();
			if (perfFilterFactory!=null){
				perfFilter = perfFilterFactory.newServiceSessionPerformanceGatheringFilter(theDispenser,theConfig);
			}
		}
		// The notifier is always created, with a null filter when none is configured;
		// isDefaultPerfListenersEnabled treats a null filter as enabled.
		performanceNotifier = new PerformanceNotifier(perfFilter);
	}

	/**
	 * Calls the plain configure first, because that call resets useNamedScriptContext and
	 * scriptContextName. Setting them before the call would lose them.
	 */
	public synchronized void configure(NdServiceAgentDispenser theDispenser, NdServiceConfig theConfig, String useScriptContextName){
		configure(theDispenser,theConfig);

		useNamedScriptContext = true;
		scriptContextName = useScriptContextName;
	}

	NdServiceAgentDispenser getDispenser() {
		return agentDispenser;
	}
	
	public NdServiceAgentDispenser getServiceAgentDispenser() {
		return agentDispenser;
	}

	/**
	 * Builds a built-in question group with one question on property requestedData of class
	 * DocumentRequest. The group name and the prompt text come from NdStrings.
	 */
	private NdSrlQuestionsGroup createDocumentRequestQuestionsGroup() {
		NdSrlClassProperty srlQuestionClassProperty = new NdSrlClassProperty();
		srlQuestionClassProperty.setSrlClass("DocumentRequest");
		srlQuestionClassProperty.setSrlProperty("requestedData");
		NdSrlQuestion[] srlQuestions = new NdSrlQuestion[1];
		srlQuestions[0] = new NdSrlQuestion();
		srlQuestions[0].setSrlQuestionPrompt(NdStrings.getString("DocumentRequestQuestionPrompt"));
		srlQuestions[0].setSrlClassProperty(srlQuestionClassProperty);
		NdSrlQuestionsGroup group = new NdSrlQuestionsGroup();
		group.setSrlName(NdStrings.getString("DocumentRequestQuestionsGroupName"));
		group.setSrlQuestionPrompt(NdStrings.getString("DocumentRequestQuestionPrompt"));
		group.setSrlQuestion(srlQuestions);
		return group;
	}

	/**
	 * Rebuilds the table from scratch on each call and stores clones of the SRL groups. A null
	 * group name is stored under the key "". A later group with the same name replaces an earlier
	 * one, and the document-request group is put last, so it replaces any SRL group of the same
	 * name.
	 */
	private void loadSrlQuestionsGroups() throws NdResourceException {
		srlQuestionsGroups = new Hashtable();
		NdSrlInterface srlInterface = getSupportRulesAgent().getSrlInterface();
		if (srlInterface!=null){
			NdSrlQuestionsGroup[] srlQuestionsGroupsIn = srlInterface.getSrlQuestionsGroup();
			if (srlQuestionsGroupsIn!=null){
				for (int i = 0; i < srlQuestionsGroupsIn.length; i++) {
					NdSrlQuestionsGroup questionsGroup = (NdSrlQuestionsGroup) srlQuestionsGroupsIn[i].clone();
					String srlName = questionsGroup.getSrlName();
					if (srlName==null){
						srlName = "";
					}
					srlQuestionsGroups.put(srlName, questionsGroup);
				}
			}
		}
		NdSrlQuestionsGroup documentRequestQuestionsGroup = createDocumentRequestQuestionsGroup();
		srlQuestionsGroups.put(documentRequestQuestionsGroup.getSrlName(), documentRequestQuestionsGroup);
	}

	/**
	 * Requires initializeAgent to have run, since the table is created in loadSrlQuestionsGroups.
	 * Unknown names yield null.
	 */
	NdSrlQuestionsGroup getSrlQuestionsGroup(String srlName) {
		return (NdSrlQuestionsGroup) srlQuestionsGroups.get(srlName);
	}

	/**
	 * Both checked and runtime failures are wrapped in NdServerRuntimeException with the same
	 * message.
	 */
	private void initializeSupportState() {
		try {
			getSupportRulesAgent().clearExternalCaches();
			loadSrlQuestionsGroups();
			// Resetting both flags makes the next initializeAgentSession call createScriptContext
			// and initializeScriptContext again. createScriptContext keeps an
			// applicationScriptContext that is already held.
			contextInitialized = false;
			agentSessionInitialized = false;
		} catch (NdResourceException e) {
			throw new NdServerRuntimeException(NdStrings.getString("FailureInitializingAgentForService"), e);
		} catch (RuntimeException e) {
			throw new NdServerRuntimeException(NdStrings.getString("FailureInitializingAgentForService"), e);
		} 
	}

	/**
	 * Obtain the script context used to execute the agent, given a 
	 * local script context name.
	 * @param contextName name of the context to use (if null, then 
	 * the default context should be used).
	 * @return the script context used to execute the agent.
	 * @see getApplicationScriptContext
	 */
	public NdScriptContext getScriptContext(String contextName) {
		// Chooses the script first. With a null name it uses the system script when the support
		// agent asks for one, otherwise the service script. The name "ServiceScript" selects the
		// service script, and any other name selects the session script of that name. A missing
		// script throws NdServerRuntimeException. Example: getScriptContext(null) with the system
		// script off and getScriptContext("ServiceScript") both end at
		// getRulesServiceScriptContext().
		Object serviceScript = null;
		if (contextName == null) {
			boolean useSysScript = getSupportRulesAgent().getUseSystemScript();
			if (useSysScript) {
				serviceScript = getSupportRulesAgent().getSystemRulesSessionScript();
				if (serviceScript == null) {
					throw new NdServerRuntimeException(NdStrings.getString("FailedToFindSystemScript"));
				}
			} else {
				serviceScript = getSupportRulesAgent().getRulesServiceScript();
				if (serviceScript == null) {
					throw new NdServerRuntimeException(NdStrings.getString("FailedToFindRulesServiceScript"));
				}
			}
		} else {
			if (contextName.equals("ServiceScript")) {
				serviceScript = getSupportRulesAgent().getRulesServiceScript();
				if (serviceScript == null) {
					throw new NdServerRuntimeException(NdStrings.getString("FailedToFindRulesServiceScript"));
				}
			} else {
				serviceScript = getSupportRulesAgent().lookupRulesSessionScript(contextName);
				if (serviceScript == null) {
					throw new NdServerRuntimeException(NdStrings.formatOne("FailedToFindSessionScript", contextName));
				}
			}
		}

		// A service script maps to the support agent's service script context. Any other script,
		// including the system script, is cast to RulesSessionScript and supplies its own session
		// context.
		NdScriptContext newScriptContext = null;
		if (serviceScript instanceof NdRulesServiceScript) {
			newScriptContext = getSupportRulesAgent().getRulesServiceScriptContext();
		} else {
			newScriptContext = ((RulesSessionScript) serviceScript).getSessionScriptContext();
		}

		return newScriptContext;
	}

	/**
	 * Obtain the application-level script context used to execute the agent.
	 * @return the application-level script context used to execute the agent.
	 */
	public NdScriptContext getApplicationScriptContext() {
		return getScriptContext(null);
	}

	/**
	 * Lets code that holds only the context find this agent under SCRIPT_SERVICE_AGENT_TAG.
	 */
	private void bindAgentToScriptContext(NdScriptContext sc){
		sc.setPropertyValue(SCRIPT_SERVICE_AGENT_TAG, this);
	}

	/**
	 * Keeps an existing applicationScriptContext and only looks one up when none is held, but
	 * binds the agent to it each time. Runtime failures from the lookup are wrapped.
	 * contextInitialized is set only after the policy check below passes, so a refused combination
	 * leaves it false and the next session runs this method again.
	 */
	private void createScriptContext() {
		try {
			if (useNamedScriptContext) {
				if (applicationScriptContext == null) {
					applicationScriptContext = getScriptContext(scriptContextName);
				}
				bindAgentToScriptContext(applicationScriptContext);
			} else {
				if (applicationScriptContext == null) {
					applicationScriptContext = getApplicationScriptContext();
				}
				bindAgentToScriptContext(applicationScriptContext);
			}

		} catch (RuntimeException e) {
			throw new NdServerRuntimeException(NdStrings.getString("FailureCreatingScriptContext"), e);
		}

		// RULE_EXCEPTION_POLICY_THROW aborts execution by throwing out of the error listener. That
		// combination is refused when the application context is a SharedScriptContext.
		if ((getRuleExceptionHandlingPolicy() == NdRulesServiceConfig.RULE_EXCEPTION_POLICY_THROW) && (applicationScriptContext instanceof SharedScriptContext)) {
			throw new NdServerRuntimeException(NdStrings.getString("IncompatibleRuleExceptionHandlingPolicy"));
		}

		contextInitialized = true;
	}

	/**
	 * Unbinds the agent and closes the session context unless it is a SharedScriptContext, which
	 * is left open. The field is cleared even when nothing was held.
	 */
	private void releaseSessionScriptContext(){
		if (sessionScriptContext != null) {
			sessionScriptContext.removeProperty(SCRIPT_SERVICE_AGENT_TAG);
			if (!(sessionScriptContext instanceof SharedScriptContext)) {
				sessionScriptContext.close();
			}
		}
		sessionScriptContext = null;
	}

	/**
	 * Besides unbinding and closing, it clears both initialization flags, so the next
	 * initializeAgentSession creates and initializes the application context anew.
	 */
	private void releaseScriptContext() {
		if (applicationScriptContext != null) {
			applicationScriptContext.removeProperty(SCRIPT_SERVICE_AGENT_TAG);
			if (!(applicationScriptContext instanceof SharedScriptContext)) {
				applicationScriptContext.close();
			}
		}
		contextInitialized = false;
		agentSessionInitialized = false;
		applicationScriptContext = null;
	}

	public void initializeAgent() {
		initializeSupportState();
	}

	/**
	 * Releases the session context before the application context and drops the current binding
	 * and the cached execution context. The initial-state provider is released and forgotten, so
	 * later sessions start without initial state.
	 */
	public void releaseAgent() {
		releaseSessionScriptContext();
		releaseScriptContext();
		scriptContext = null;
		executionContext = null;
		if (sessionInitialStateProvider!=null){
			sessionInitialStateProvider.release();
			sessionInitialStateProvider = null;
		}
	}

	/**
	 * The assertion allows unbinding (a null argument) only while the current binding is null or
	 * is one of the agent's own two contexts. Clearing executionContext makes
	 * getServiceAgentExecutionContext fetch it again from the new context. The client's external
	 * context is copied in only when there is one, and the execution context is stored under
	 * SCRIPT_SERVICE_EXEC_CONTEXT_TAG for terminateAgentSession to remove.
	 */
	private void bindScriptContext(NdServiceExecContext execContext, NdScriptContext useScriptContext){
		NdBaseObject.advAssert(useScriptContext!=null || scriptContext==null || scriptContext==applicationScriptContext || scriptContext==sessionScriptContext);

		scriptContext = useScriptContext;
		executionContext = null;

		NdExternalContext extCx = execContext.getServiceClientContext().getExternalContext();
		if (extCx != null) {
			scriptContext.setExternalContext(extCx);
		}

		scriptContext.setPropertyValue(SCRIPT_SERVICE_EXEC_CONTEXT_TAG, execContext);
	}

	/**
	 * After initialize, the cached execution context is cleared so the next
	 * getServiceAgentExecutionContext call asks the freshly initialized context. Runtime failures
	 * are wrapped with the session's execContext.
	 */
	private void initializeScriptContext(NdServiceExecContext execContext) {
		try {
			scriptContext.initialize();
			executionContext = null;
		} catch (RuntimeException e) {
			throw new NdServiceSessionRuntimeException(execContext, NdStrings.getString("FailureInitializingScriptContext"), e);
		}
	}

	private void handleConnectionFailure(NdServiceExecContext execContext, Exception e){
		NdRulesServiceDebugConfig debugConfig = config.getRulesServiceDebugConfig();
		// FAILED_CONNECTION_POLICY_NOTIFY reports the failure and continues without debugging,
		// FAILED_CONNECTION_POLICY_THROW fails the session, and any other value ignores the
		// failure. Callers reach this only with a non-null debug config.
		if (debugConfig.getFailedConnectionPolicy()==NdRulesServiceDebugConfig.FAILED_CONNECTION_POLICY_NOTIFY){
			((NdLocalService)execContext.getService()).notifyException(new NdServiceSessionRuntimeException(execContext,e));			
		}else if (debugConfig.getFailedConnectionPolicy()==NdRulesServiceDebugConfig.FAILED_CONNECTION_POLICY_THROW){
			throw new NdServiceSessionRuntimeException(execContext,e);			
		}
	}

	/**
	 * Non-static, so that a disconnect reported by the remote side clears this agent's debug
	 * session and remote listeners.
	 */
	private class DebugSessionDisconnectHandler implements NdRemoteRuleAgentDebugSessionDisconnectHandler {
		public void disconnectSession(NdRemoteRuleAgentDebugSessionClient session) {
			clearRemoteDebugSession();
		}
	}

	/**
	 * Runs under the agent lock, which is the same lock the end-debug methods use to read the
	 * field. It expects scriptContext to be bound, since it removes the remote listeners from it.
	 */
	private synchronized void clearRemoteDebugSession(){
		remoteDebugSession = null;
		scriptContext.removeAllRemoteListeners();
	}

	/**
	 * Does nothing unless the debug config exists and enables debugging. Failure to obtain the
	 * factory goes to handleConnectionFailure, which may notify, throw or ignore; if that returns,
	 * the session runs without debugging. An unavailable debug session is skipped silently, while
	 * naming or remote errors during creation fail the session.
	 */
	private void startDebugSession(NdServiceExecContext execContext){
		NdBaseObject.advAssert(remoteDebugSession==null);
		boolean debuggingEnabled = false;
		NdRulesServiceDebugConfig debugConfig = config.getRulesServiceDebugConfig();
		if (debugConfig!=null){
			debuggingEnabled = debugConfig.isDebuggingEnabled();
		}
		if (debuggingEnabled){
			NdRemoteRuleAgentDebugSessionFactoryClient debugFactoryClient;
			try {
				debugFactoryClient = ((NdLocalService)execContext.getService()).getDebugSessionFactoryClient();
			} catch (NdNamingException e) {
				handleConnectionFailure(execContext,e);
				return;
			} catch (NdRemoteException e) {
				handleConnectionFailure(execContext,e);
				return;
			}
			try {
				NdRuleAgent ruleAgent = getSupportRulesAgent();
				// The agent info carries the factory's agent id, the service description, the rule
				// agent checksum, its mapping levels and the client context id. The session
				// attaches to scriptContext, so both callers bind the context before calling this.
				remoteDebugSession = debugFactoryClient.createDebugSession(new NdRemoteRuleAgentInfo(debugFactoryClient.getAgentId(),execContext.getService().getServiceId().getDescription(), ruleAgent.getAgentChecksum(),ruleAgent.getPropertyMappingLevel(),ruleAgent.getCollectionIndexesMappingLevel(),execContext.getServiceClientContext().getClientContextId()),scriptContext);
				remoteDebugSession.setDisconnectHandler(new DebugSessionDisconnectHandler());
			} catch (NdRuleAgentDebugSessionNotAvailableException e) {
				return;
			} catch (NdNamingException e) {
				throw new NdServiceSessionRuntimeException(execContext,e);
			} catch (NdRemoteException e) {
				throw new NdServiceSessionRuntimeException(execContext,e);
			}
			// Once created, the debugger gets to process its pending requests before execution
			// starts. Any failure ends the debug session before the wrapped exception is rethrown.
			if (remoteDebugSession!=null){
				try {
					remoteDebugSession.processDebugRequests();
				} catch (NdRemoteException e) {
					endDebugSession(execContext);
					throw new NdServiceSessionRuntimeException(execContext,e);
				} catch (RuntimeException e) {
					endDebugSession(execContext);
					throw new NdServiceSessionRuntimeException(execContext,e);
				}
			}
		}
	}

	/**
	 * Ends the remote debug session and clears it.
	 * @param execContext the current execution context
	 */
	private void endDebugSession(NdServiceExecContext execContext){
		// Reads the field under the lock, because the disconnect handler may clear it from another
		// thread. The finally block clears the session even when endSession throws.
		NdRemoteRuleAgentDebugSessionClient currentDebugSession;
		synchronized (this) {
			currentDebugSession = remoteDebugSession;
		}
		try {
			if (currentDebugSession!=null) {
				currentDebugSession.endSession();
			}
		} catch (NdRemoteException e) {
			throw new NdServiceSessionRuntimeException(execContext,e);
		} catch (NdNamingException e) {
			throw new NdServiceSessionRuntimeException(execContext, e);
		} finally {
			clearRemoteDebugSession();
		}
	}

	/**
	 * Tells the debugger that execution has ended, lets it process any remaining requests, and in
	 * the finally block ends the debug session if it still exists. The field is read again before
	 * each step because the disconnect handler may clear it during a remote call. When no session
	 * exists, nothing happens.
	 */
	private void endDebugExecution(NdServiceExecContext execContext){
		NdRemoteRuleAgentDebugSessionClient currentDebugSession;
		synchronized (this) {
			currentDebugSession = remoteDebugSession;
		}
		if (currentDebugSession!=null) {
			try{
				try {
					currentDebugSession.getRemoteSession().notifyEndExecution();
				} catch (NdRemoteException e) {
					throw new NdServiceSessionRuntimeException(execContext,e);
				}
				NdRemoteRuleAgentDebugSessionClient debugSessionClient;
				synchronized (this) {
					debugSessionClient = remoteDebugSession;
				}
				if (debugSessionClient!=null){
					try {
						debugSessionClient.processDebugRequests();
					} catch (NdRemoteException e) {
						throw new NdServiceSessionRuntimeException(execContext,e);
					}
				}
			}finally{
				NdRemoteRuleAgentDebugSessionClient debugSessionClient;
				synchronized (this) {
					debugSessionClient = remoteDebugSession;
				}
				if (debugSessionClient!=null){
					endDebugSession(execContext);
				}
			}
		}
	}

	/**
	 * Initialize the given service agent for the given service session.
	 * @param execContext the current execution context
	 */
	public void initializeAgentSession(NdServiceExecContext execContext) {

		// Takes one of two paths. When the initial-state provider supplies bytes, the client's
		// session-state handler restores the state from them or clones it from another session.
		// Otherwise the application context is created if needed, bound, optionally debugged,
		// initialized on first use and prepared according to the recycle policy. Both paths end by
		// caching the performance settings.
		byte[] sessionBytes = null;
		if (sessionInitialStateProvider!=null){
			sessionBytes = sessionInitialStateProvider.getSessionInitialState();
		}

		// The client context must supply a SessionStateHandler as the input object; anything else
		// fails the session and names the object in the message.
		if (sessionBytes!=null){
			Object inputStream = execContext.getServiceClientContext().getSessionStateInputObject(execContext);
			if (!(inputStream instanceof SessionStateHandler)){
				throw new NdServiceSessionRuntimeException(execContext, NdStrings.formatOne("InvalidSessionStateInputObject", inputStream));
			}
			NdServiceExecContext cloneSourceExecContext = null;
			// Cloning is used only when the provider enables it and returns a source session; a
			// null source falls back to reading the bytes.
			if (sessionInitialStateProvider.isCloningEnabled()){
				cloneSourceExecContext = sessionInitialStateProvider.getCloneableSession();
			}
			SessionStateHandler handler = (SessionStateHandler)inputStream;
			if (cloneSourceExecContext==null){
				try {
					handler.readState(sessionBytes,execContext);
				} catch (IOException e) {
					throw new NdServiceSessionRuntimeException(execContext, 
							NdStrings.getString("FailedToLoadSessionInitialState"), e);										
				} catch (ClassNotFoundException e) {
					throw new NdServiceSessionRuntimeException(execContext, 
							NdStrings.getString("FailedToLoadSessionInitialState"), e);										
				}
			}else{
				try {
					handler.cloneState(cloneSourceExecContext,execContext);
				} catch (NdCloneException e) {
					throw new NdServiceSessionRuntimeException(execContext, 
							NdStrings.getString("FailedToCloneSessionInitialState"), e);										
				}
			}
		}else{
			if (!contextInitialized) {
				createScriptContext();
			}
			try {
				bindScriptContext(execContext,applicationScriptContext);

				if (execContext.getServiceClientContext().isDebuggingRequested()){
					startDebugSession(execContext);
				}

				// Records whether this call did the first initialization, so RECYCLE_REINITIALIZE
				// does not initialize twice. Example: in the first session agentSessionInitialized
				// is false, so the context is initialized and the switch skips it; in the second
				// session initialized stays false, and the switch initializes again.
				boolean initialized = false;
				if (!agentSessionInitialized) {
					initializeScriptContext(execContext);
					agentSessionInitialized = true;
					initialized = true;
				}

				// RECYCLE_REINITIALIZE reinitializes the context for every session after the
				// first; the first session was just initialized above. RECYCLE_USE_MAP_CONTEXTS
				// pushes a map context, which terminateAgentSession pops. RECYCLE_NONE and
				// RECYCLE_NONE_NO_FLUSH do nothing here.
				switch (config.getRecyclePolicy()) {
				case NdRulesServiceConfig.RECYCLE_REINITIALIZE: {
					if (!initialized) {
						initializeScriptContext(execContext);
					}
					break;
				}
				case NdRulesServiceConfig.RECYCLE_USE_MAP_CONTEXTS: {
					scriptContext.pushMapContext();
					break;
				}
				default: {
					break;
				}
				}
			} catch (RuntimeException e) {
				// Ends debugging and unbinds the context before the failure propagates, so the
				// agent is not left holding a half-prepared session.
				abortAgentSession(execContext);
				throw e;
			} 
		}
		initPerformanceTracking(execContext);
	}

	/**
	 * Cached per session from the local service, which must be an NdLocalService. process gathers
	 * performance data only when performanceTrackerConfig is non-null.
	 */
	private void initPerformanceTracking(NdServiceExecContext execContext) {
		NdLocalService localService = (NdLocalService) execContext.getService();
		performanceTrackerConfig = localService.getScriptContextPerformanceTrackerConfig();
		performanceBeanManager = localService.getRuleServiceSessionPerformanceBeanManager();
	}

	/**
	 * Load the given service agent state for the given execution context.
	 * @param execContext the current execution context
	 * @param inputStream the object which will be used to restore the contents
	 * of this agent
	 */
	public void loadAgentSession(NdServiceExecContext execContext, Object inputStream) {
		// An ObjectInputStream is deserialized into a session context; another session's
		// NdServiceExecContext is cloned from. Failures while reading or cloning throw before
		// anything is bound, so abortAgentSession follows only the binding and debug steps.
		if (inputStream instanceof ObjectInputStream) {
			readScriptContextState(execContext, (ObjectInputStream) inputStream);
		}else if (inputStream instanceof NdServiceExecContext){
			cloneSessionState(execContext,(NdServiceExecContext)inputStream);
		} else {
			throw new NdServiceSessionRuntimeException(execContext, NdStrings.formatOne("InvalidSessionStateInputObject", inputStream));
		}
		try {
			bindScriptContext(execContext,sessionScriptContext);

			if (execContext.getServiceClientContext().isDebuggingRequested()){
				startDebugSession(execContext);
			}
		} catch (RuntimeException e) {
			abortAgentSession(execContext);
			throw e;
		} 
		initPerformanceTracking(execContext);
	}

	/**
	 * Only recycle policies RECYCLE_NONE and RECYCLE_NONE_NO_FLUSH keep a session context between
	 * sessions.
	 */
	private boolean shouldKeepScriptContext() {
		boolean retainSessionContext = false;

		switch (config.getRecyclePolicy()) {
		case NdRulesServiceConfig.RECYCLE_NONE:
		case NdRulesServiceConfig.RECYCLE_NONE_NO_FLUSH: {
			retainSessionContext = true;
			break;
		}
		default: {
			break;
		}
		}

		return retainSessionContext;
	}

	/**
	 * Reads the format writeScriptContextState produces: an int length followed by that many
	 * bytes. The length comes first so the bytes can be skipped. The condition reduces to a
	 * session context being held while the recycle policy keeps contexts. Example: under
	 * RECYCLE_NONE with a context already held, skipBytes(size) keeps the old context; under
	 * RECYCLE_REINITIALIZE a new context is always read.
	 */
	private void readScriptContextState(NdServiceExecContext execContext, ObjectInputStream inputStream) {
		int size = 0;
		try {
			size = inputStream.readInt();
		} catch (IOException e) {
			throw new NdServiceSessionRuntimeException(execContext, e);
		}

		if ((sessionScriptContext == null || shouldKeepScriptContext()) && sessionScriptContext != null) {
			try {
				inputStream.skipBytes(size);
			} catch (IOException e) {
				throw new NdServiceSessionRuntimeException(execContext, e);
			}
		} else {
			NdScriptContextObjectInputStream scin = null;
			try {
				// readFully needs exactly size bytes; a shorter stream raises EOFException, which
				// is wrapped like the other I/O failures.
				byte[] scriptBytes = new byte[size];
				inputStream.readFully(scriptBytes);

				InputStream bin = null;
				if (NdDotNETLib.isDotNETSupportEnabled() && NdDotNETLib.getEnvironmentSupport().isDotNETRuntime()){
					// On .NET, read through a stream that does no mark/reset buffering.
					bin = new NdNonMarkBufferedInputStream(new ByteArrayInputStream(scriptBytes));
				}else{
					bin = new ByteArrayInputStream(scriptBytes);
				}
				
				scin = new NdScriptContextObjectInputStream(bin, getSupportRulesAgent());

				// The deserialized object must be an NdScriptContext. It is read through
				// NdDotNETLib.readObjectHelper with a stream built on the support rules agent.
				sessionScriptContext = (NdScriptContext) NdDotNETLib.readObjectHelper(scin);
				scin.close();
			} catch (IOException e) {
				throw new NdServiceSessionRuntimeException(execContext, e);
			} catch (ClassNotFoundException e) {
				throw new NdServiceSessionRuntimeException(execContext, e);
			}

			try {
				// If binding the agent fails, the field is cleared so that no unbound context
				// remains.
				bindAgentToScriptContext(sessionScriptContext);
			} catch (RuntimeException e) {
				sessionScriptContext = null;
				throw new NdServiceSessionRuntimeException(execContext, e);
			}
		}
	}

	/**
	 * Applies the same skip rule as readScriptContextState: a held session context is kept when
	 * the policy keeps contexts. The source session's agent must be an NdRulesServiceAgent with a
	 * bound scriptContext, which is cloned for this agent's support rules agent.
	 */
	private void cloneSessionState(NdServiceExecContext execContext,NdServiceExecContext cloneSourceExecContext) {
		if ((sessionScriptContext == null || shouldKeepScriptContext()) && sessionScriptContext != null) {
			return;
		}

		NdRulesServiceAgent cloneSourceAgent = (NdRulesServiceAgent) cloneSourceExecContext.getServiceAgent();
		NdScriptContext cloneSourceScriptContext = cloneSourceAgent.scriptContext;
		try {
			sessionScriptContext = cloneSourceScriptContext.cloneScriptContext(getSupportRulesAgent());
		} catch (CloneNotSupportedException e) {
			throw new NdServiceSessionRuntimeException(execContext, e);
		}

		try {
			bindAgentToScriptContext(sessionScriptContext);
		} catch (RuntimeException e) {
			sessionScriptContext = null;
			throw new NdServiceSessionRuntimeException(execContext, e);
		}
	}

	/**
	 * Store the current service agent state to the given output.
	 * @param execContext the current execution context
	 * @param outputStream the object which will record the contents
	 * of this agent
	 */
	public void storeAgentSession(NdServiceExecContext execContext, Object outputStream) {
		// Only an ObjectOutputStream is accepted; any other object fails the session and names the
		// object in the message.
		if (outputStream instanceof ObjectOutputStream) {
			writeScriptContextState(execContext, (ObjectOutputStream) outputStream);
		} else {
			throw new NdServiceSessionRuntimeException(execContext, NdStrings.formatOne("InvalidSessionStateOutputObject", outputStream));
		}
	}

	/**
	 * Serializes the currently bound context into a buffer first, so its length is known and can
	 * be written ahead of the bytes. readScriptContextState relies on that prefix to read or skip
	 * exactly one context. Example: a context that serializes to 512 bytes is written as
	 * writeInt(512) followed by those 512 bytes.
	 */
	private void writeScriptContextState(NdServiceExecContext execContext, ObjectOutputStream outputStream) {
		ByteArrayOutputStream bout = null;
		NdScriptContextObjectOutputStream scout = null;
		try {
			bout = new ByteArrayOutputStream();
			scout = new NdScriptContextObjectOutputStream(bout, scriptContext);
		} catch (IOException e) {
			throw new NdServiceSessionRuntimeException(execContext, e);
		}
		try {
			NdDotNETLib.writeObjectHelper(scout, scriptContext);
			scout.flush();
			scout.close();
		} catch (IOException e) {
			throw new NdServiceSessionRuntimeException(execContext, e);
		}

		byte[] scriptBytes = null;
		scriptBytes = bout.toByteArray();

		try {
			outputStream.writeInt(scriptBytes.length);
			outputStream.write(scriptBytes);
			outputStream.flush();
		} catch (IOException e) {
			throw new NdServiceSessionRuntimeException(execContext, e);
		}
	}

	/**
	 * Read by initializeAgentSession; releaseAgent releases the provider and clears it.
	 */
	public void setServiceSessionInitialStateProvider(
			NdServiceSessionInitialStateProvider initialStateProvider) {
		sessionInitialStateProvider = initialStateProvider;
	}

	public NdServiceSessionInitialStateProvider getServiceSessionInitialStateProvider() {
		return sessionInitialStateProvider;
	}

	public int getSessionStateSerializationMethod() {
		return sessionStateSerializationMethod;
	}

	/**
	 * Set by ExceptionErrorListener, read by terminateAgentSession, and reset to false at the end
	 * of every terminateAgentSession call.
	 */
	void setDiscardSession(boolean setting) {
		this.discardSession = setting;
	}

	boolean isDiscardSession() {
		return discardSession;
	}

	/**
	 * Aborts this agent session by preparing its termination and terminating it.
	 * @param execContext the current execution context
	 */
	private void abortAgentSession(NdServiceExecContext execContext) {
		prepareTerminateAgentSession(execContext);
		terminateAgentSession();
	}

	/**
	 * Prepares the agent for termination of this agent session by ending
	 * any remote debug execution.
	 * @param execContext the current execution context
	 */
	public void prepareTerminateAgentSession(NdServiceExecContext execContext) {
		endDebugExecution(execContext);
	}

	/**
	 * Terminate this agent session. This should be invoked after 'prepareTerminateAgentSession()'.
	 */
	public void terminateAgentSession() {
		// Handles the two bindings differently. A bound session context (from loadAgentSession) is
		// either released or kept and terminated. The application context is either released on
		// discard or recycled according to the policy that initializeAgentSession applied.
		if (scriptContext != null) {
			if ((sessionScriptContext != null) && (scriptContext == sessionScriptContext)) {
				sessionScriptContext.removeProperty(SCRIPT_SERVICE_EXEC_CONTEXT_TAG);
				// A discarded session, or a recycle policy other than RECYCLE_NONE or
				// RECYCLE_NONE_NO_FLUSH, closes the session context. Otherwise it is kept and only
				// terminated: RECYCLE_NONE calls terminate() and RECYCLE_NONE_NO_FLUSH calls
				// terminate(false).
				if (isDiscardSession() || !shouldKeepScriptContext()) {
					releaseSessionScriptContext();
				} else {
					if (config.getRecyclePolicy()==NdRulesServiceConfig.RECYCLE_NONE){
						scriptContext.terminate();
					}else if (config.getRecyclePolicy()==NdRulesServiceConfig.RECYCLE_NONE_NO_FLUSH){
						scriptContext.terminate(false);
					}
				}
			} else {
				// Releasing the application context also resets both flags, so a session after a
				// discarded one builds and initializes a fresh context.
				if (isDiscardSession()) {
					releaseScriptContext();
				} else {
					// Each case undoes what initializeAgentSession set up for the same policy. For
					// example, RECYCLE_USE_MAP_CONTEXTS pops the map context pushed there.
					switch (config.getRecyclePolicy()) {
					case NdRulesServiceConfig.RECYCLE_REINITIALIZE: {
						scriptContext.reset();
						break;
					}
					case NdRulesServiceConfig.RECYCLE_USE_MAP_CONTEXTS: {
						scriptContext.popMapContext();
						break;
					}
					case NdRulesServiceConfig.RECYCLE_NONE: {
						scriptContext.terminate();
						break;
					}
					case NdRulesServiceConfig.RECYCLE_NONE_NO_FLUSH: {
						scriptContext.terminate(false);
						break;
					}
					default: {
						break;
					}
					}
					scriptContext.removeProperty(SCRIPT_SERVICE_EXEC_CONTEXT_TAG);
				}
			}
			// After this, scriptContext is null until the next session binds it again, so object
			// and variable queries must not be made in between.
			scriptContext = null;
		}
		setDiscardSession(false);
	}

	/**
	 * Runs this agent for the given execution context.
	 * @param execContext the current execution context
	 */
	public void run(NdServiceExecContext execContext) {
		process(execContext);
	}

	/**
	 * With a trace config, each event source is registered only if it is enabled. Without one, the
	 * statement, rule, functional-item and ruleflow sources are registered. removeTraceListeners
	 * reads the same config, so it removes exactly these listeners as long as configure has not
	 * replaced the config in between.
	 */
	private void addTraceListeners(NdServiceExecContext execContext, ServiceAgentEventForwarder eventForwarder){
		NdRulesServiceTraceConfig traceConfig = config.getRulesServiceTraceConfig();
		if (traceConfig!=null){
			if(traceConfig.isFunctionalItemEventsSourceEnabled()){
				scriptContext.addFunctionalItemListener(eventForwarder);
			}
			if(traceConfig.isRuleEventsSourceEnabled()){
				scriptContext.addRuleListener(eventForwarder);
			}
			if(traceConfig.isStatementEventsSourceEnabled()){
				scriptContext.addStatementListener(eventForwarder);
			}
			if (traceConfig.isObjectEventsSourceEnabled()){
				scriptContext.addNdObjectListener(eventForwarder);
			}
			if (traceConfig.isPropertyEventsSourceEnabled()){
				scriptContext.addNdPropertyListener(eventForwarder);
			}
			if (traceConfig.isExternalAccessEventsSourceEnabled()){
				scriptContext.addNdExternalAccessListener(eventForwarder);
			}
			if (traceConfig.isRuleflowEventsSourceEnabled()){
				scriptContext.addRuleflowListener(eventForwarder);
			}
			if (traceConfig.isTraceEventsSourceEnabled())
			{
				scriptContext.addNdTraceListener(eventForwarder);
			}
		}else{
			scriptContext.addStatementListener(eventForwarder);
			scriptContext.addRuleListener(eventForwarder);
			scriptContext.addFunctionalItemListener(eventForwarder);
			scriptContext.addRuleflowListener(eventForwarder);
		}
	}

	private void removeTraceListeners(NdServiceExecContext execContext, ServiceAgentEventForwarder eventForwarder){
		NdRulesServiceTraceConfig traceConfig = config.getRulesServiceTraceConfig();
		if (traceConfig!=null){
			if(traceConfig.isFunctionalItemEventsSourceEnabled()){
				scriptContext.removeFunctionalItemListener(eventForwarder);
			}
			if(traceConfig.isRuleEventsSourceEnabled()){
				scriptContext.removeRuleListener(eventForwarder);
			}
			if(traceConfig.isStatementEventsSourceEnabled()){
				scriptContext.removeStatementListener(eventForwarder);
			}
			if (traceConfig.isObjectEventsSourceEnabled()){
				scriptContext.removeNdObjectListener(eventForwarder);
			}
			if (traceConfig.isPropertyEventsSourceEnabled()){
				scriptContext.removeNdPropertyListener(eventForwarder);
			}
			if (traceConfig.isExternalAccessEventsSourceEnabled()){
				scriptContext.removeNdExternalAccessListener(eventForwarder);
			}
			if (traceConfig.isRuleflowEventsSourceEnabled()){
				scriptContext.removeRuleflowListener(eventForwarder);
			}
			if (traceConfig.isTraceEventsSourceEnabled())
			{
				scriptContext.removeNdTraceListener(eventForwarder);
			}
		}else{
			scriptContext.removeStatementListener(eventForwarder);
			scriptContext.removeRuleListener(eventForwarder);
			scriptContext.removeFunctionalItemListener(eventForwarder);
			scriptContext.removeRuleflowListener(eventForwarder);
		}
	}

	/**
	 * Executes the current script context.
	 * @throws NdExitException
	 */
	public void execute() throws NdExitException {
		scriptContext.execute();
	}

	/**
	 * Installs the per-call hooks in order: error listener, prompt handlers, user-event handler,
	 * trace forwarder and performance notifier. It then executes, and the finally block undoes
	 * each hook. agentDispenser.setDoneAgent runs only when execution ends normally or through an
	 * exit exception; any other exception escapes before it.
	 */
	protected void process(NdServiceExecContext execContext) {
		// With temporal constraints present, the script clock is updated before each execution.
		if (temporalConstraintsPresent){
			scriptContext.updateClock();
		}

		NdUserDefinedEventHandler udEventHandler = null;
		NdExecutionHandlers execHandlers = null;
		ServiceAgentEventForwarder eventForwarder = null;
		NdErrorListener errorListener = null;

		NdServiceClientContext clientContext = execContext.getServiceClientContext();

		// RULE_EXCEPTION_POLICY_THROW throws on the first evaluation report and discards the
		// session, RULE_EXCEPTION_POLICY_NOTIFY reports it to the local service and continues, and
		// RULE_EXCEPTION_POLICY_IGNORE installs no error listener.
		int ruleExceptionHandlingPolicy = getRuleExceptionHandlingPolicy();
		if (ruleExceptionHandlingPolicy != NdRulesServiceConfig.RULE_EXCEPTION_POLICY_IGNORE) {
			if (ruleExceptionHandlingPolicy == NdRulesServiceConfig.RULE_EXCEPTION_POLICY_THROW) {
				errorListener = new ExceptionErrorListener(execContext);
			} else if (ruleExceptionHandlingPolicy == NdRulesServiceConfig.RULE_EXCEPTION_POLICY_NOTIFY) {
				errorListener = new NotifyingErrorListener(execContext);
			}
			scriptContext.addNdErrorListener(errorListener);
		}

		// Keep the previous handlers so they can be restored after execution.
		execHandlers = scriptContext.getExecutionHandlers();
		scriptContext.setExecutionHandlers(new PromptExecutionHandlers(execContext));

		udEventHandler = scriptContext.getUserDefinedEventHandler();
		// A client that supplies no listener gets the shared no-op listener, so the handler below
		// always has a non-null listener.
		NdServiceUserDefinedEventListener listener = clientContext.getServiceUserDefinedEventListener(execContext);
		if (listener==null){
			if (defaultUserEventListener==null){
				defaultUserEventListener = new NoOpUserDefinedEventListener();
			}
			listener = defaultUserEventListener;
		}
		scriptContext.setUserDefinedEventHandler(new ServiceUserDefinedEventHandler(execContext, scriptContext, listener));

		// The trace filter is consulted first. If there is no filter or it declines, tracing still
		// happens when the client supplied a listener or any agent-wide listener is registered.
		// Example: no filter, no client listener and one agent-wide listener turns tracing on.
		boolean isTracingRequested = false;
		ServiceAgentEventForwarder allTraceListener = null;
		NdServiceAgentListener traceListener = clientContext.getServiceAgentListener(execContext);
		if (traceFilter!=null){
			NdServiceSessionInitializationInfo initInfo = new NdServiceSessionInitializationInfo(execContext.getServiceClientContext().getClientContextId());
			isTracingRequested = traceFilter.isTracingRequested(initInfo);
		}
		if (!isTracingRequested){
			if (traceListener!=null){
				isTracingRequested = true;
			}
			if (!isTracingRequested){
				// Reads the volatile field once, so the null check and the size check see the same
				// list.
				NdArrayList currServiceListeners = serviceAgentListeners;
				if (currServiceListeners!=null && currServiceListeners.size()>0){
					isTracingRequested = true;
				}
			}
		}
		if (isTracingRequested){
			allTraceListener = new ServiceAgentEventForwarder(execContext, this, traceListener);
			eventForwarder = allTraceListener;
			addTraceListeners(execContext, allTraceListener);
		}

		boolean isPerfGatheringRequested = false;
		// Runs only when initPerformanceTracking found a tracker config. The client context must
		// be an NdDeployServiceClientContext, and the entry point and arguments feed the filter's
		// decision. When the local service has no filter, data is always gathered.
		if (performanceTrackerConfig!=null){
			clientContext = execContext.getServiceClientContext();
			String clientContextId =  clientContext.getClientContextId();
			String serviceEntryPointId = ((NdDeployServiceClientContext)clientContext).getServiceEntryPointId();
			Object[] serviceArgs = ((NdDeployServiceClientContext)clientContext).getServiceArgs();
			NdStatelessServiceSessionInitializationInfo initInfo = 
				new NdStatelessServiceSessionInitializationInfo(clientContextId, serviceEntryPointId, serviceArgs);
			NdServiceSessionPerformanceGatheringFilter perfFilter = ((NdLocalService)execContext.getService()).getServiceSessionPerformanceGatheringFilter();
			if (perfFilter!=null){
				if (perfFilter.isPerformanceGatheringRequested(initInfo)){
					isPerfGatheringRequested = true;
				}
			}else{
				isPerfGatheringRequested = true;
			}
			if (isPerfGatheringRequested){
				scriptContext.setScriptContextPerformanceTrackerConfig(performanceTrackerConfig);
				// initInfo is set before addDefaultListeners because each bean's filter is
				// evaluated against it.
				performanceNotifier.setInitializationInfo(initInfo);
				if (performanceBeanManager!=null){
					performanceNotifier.addDefaultListeners(performanceBeanManager.getAllBeans());
				}
				scriptContext.setPerformanceNotificationList(performanceNotifier);
			}
		}


		// A client-supplied executor drives execution; otherwise the script context executes
		// directly. Exit exceptions of both kinds are treated as a normal end.
		NdServiceExecutor controller = clientContext.getServiceExecutor(execContext);
		try {
			if (controller != null) {
				controller.execute(execContext);
			} else {
				try {
					scriptContext.execute();
				} catch (NdExitException e) {
					// Controlled exit; nothing to do.
				}
			}
		}catch (NdExitException e) {
			// Controlled exit; nothing to do.
		}catch (NdExitRuntimeException e) {
			// Controlled exit; nothing to do.
		} finally {
			// Each hook is undone only if it was installed in this call. Clearing the performance
			// listeners stops the next execution from reusing this call's beans.
			if (errorListener!=null){
				scriptContext.removeNdErrorListener(errorListener);
			}
			if (isPerfGatheringRequested){
				scriptContext.setScriptContextPerformanceTrackerConfig(null);
				scriptContext.setPerformanceNotificationList(null);
				performanceNotifier.clearListeners();
			}
			if (eventForwarder!=null){
				removeTraceListeners(execContext, allTraceListener);
			}
			if (udEventHandler != null) {
				scriptContext.setUserDefinedEventHandler(udEventHandler);
			}
			if (execHandlers!=null){
				scriptContext.setExecutionHandlers(execHandlers);
			}
		}

		agentDispenser.setDoneAgent(execContext, this);
	}

	/**
	 * Passes the given service control event to the script context when the
	 * rules service script has event handlers.
	 * @param dispEvent the service control event to process.
	 */
	public void processServiceEvent(NdServiceControlEvent dispEvent) {
		// Forwards the event only when a context is bound and can be invoked and the service
		// script declares event handlers. The event is first mapped to a transient instance.
		if (scriptContext!=null && scriptContext.canBeInvoked()){
			if (getSupportRulesAgent().getRulesServiceScript().getHasEventHandlers()) {
				scriptContext.processEvent(getObjectMapper().mapTransientInstance(dispEvent));
			}
		}
	}

	/**
	 * Flushes transients in the current evaluation context; a context must be bound.
	 */
	public void terminateAgentInvocation() {
		scriptContext.getCurrentEvalCx().flushTransients();
	}

	public void requestExit() {
		scriptContext.requestExit();
	}

	/**
	 * Always uses the supplied type descriptor.
	 */
	protected Object getServiceAnswer(NdServiceExecContext execContext, NdServiceQuestion question,NdExternalTypeDescriptor externalTypeDescriptor) throws NdIllegalReturnValueException {
		return getServiceAnswer(execContext,question,externalTypeDescriptor,false);
	}

	/**
	 * Marker answers UNKNOWN and UNAVAILABLE become the NdValueException constants. Other
	 * NdServiceQuestionAnswer objects must be NdRulesServiceQuestionAnswer and are resolved in the
	 * bound context. Plain values go through the value mapper. With the fallback flag set, a
	 * non-null answer's own descriptor replaces the supplied one, which is then used only for
	 * null. Example: answer 5 with the flag uses the descriptor derived from 5.
	 */
	protected Object getServiceAnswer(NdServiceExecContext execContext, NdServiceQuestion question,NdExternalTypeDescriptor externalTypeDescriptor, boolean useProvidedTypeDescriptorAsFallback) throws NdIllegalReturnValueException {
		Object answer = question.getAnswer();
		if (answer instanceof NdServiceQuestionAnswer) {
			if (NdServiceQuestionAnswer.UNKNOWN.equals(answer)) {
				answer = NdValueException.UNKNOWN;
			}else if (NdServiceQuestionAnswer.UNAVAILABLE.equals(answer)){
				answer = NdValueException.UNAVAILABLE;
			} else {
				NdScriptContext currContext = getServiceAgentScriptContext();
				try {
					answer = ((NdRulesServiceQuestionAnswer)answer).getValueInContext(currContext);
				} catch (NdServerException e) {
					throw new NdServiceSessionRuntimeException(execContext,e);
				}
			}
		} else {
			NdExecutionContext executionContext = getServiceAgentExecutionContext();
			NdExternalTypeDescriptor useExternalTypeDescriptor = externalTypeDescriptor;
			if (useProvidedTypeDescriptorAsFallback && (answer!=null)){
				useExternalTypeDescriptor = getServiceAgentValueMapper().getInternalTypeDescriptor(executionContext, answer);
			}
			answer = delegatingValueMapper.externalValueToInternalValue(executionContext, answer, useExternalTypeDescriptor);
		}
		return answer;
	}

	/**
	 * Skips unanswered questions and questions whose descriptor has no object id. The id is turned
	 * into a UniqueId and resolved in the bound context, and a missing object fails the session
	 * naming the object, class and property. The answer is converted with the property type's
	 * descriptor as fallback and then written to the property. Any failure is wrapped.
	 */
	public void processAnswers(NdServiceExecContext execContext, NdServiceQuestion[] questions) {
		if (questions != null) {
			for (int i = 0; i < questions.length; i++) {
				if (questions[i].isAnswered()) {
					NdRulesServiceQuestionDescriptor descriptor = (NdRulesServiceQuestionDescriptor)questions[i].getDescriptor();
					String objectId = descriptor.getRulesServiceObjectIDStr();
					if (objectId!=null){
						UniqueId uniqueId = NdScriptContext.stringToUniqueID(objectId);
						NdObject targetObject = (NdObject) scriptContext.getIdentifiableObject(uniqueId);
						if (targetObject==null){
							throw new NdServiceSessionRuntimeException(execContext, NdStrings.formatThree("UnableToFindObjectForQuestion", descriptor.getRulesServiceObjectName(), descriptor.getRulesClassName(), descriptor.getRulesPropertyName()));										
						}
						try {
							NdClass objectClass = targetObject.getNdClass();
							NdProperty property = objectClass.lookupProperty(descriptor.getRulesPropertyName());
							NdType propertyType = property.getType();
							NdExternalTypeDescriptor propertyExtTypeDescriptor = propertyType.getExternalTypeDescriptor();
							Object answer = getServiceAnswer(execContext,questions[i],propertyExtTypeDescriptor,true);
							targetObject.setPropertyObjectValue(descriptor.getRulesPropertyName(), answer);
						} catch (NdIllegalReturnValueException e) {
							throw new NdServiceSessionRuntimeException(execContext,e);
						} catch (NdUnavailableValueException e) {
							throw new NdServiceSessionRuntimeException(execContext,e);
						} catch (RuntimeException e) {
							throw new NdServiceSessionRuntimeException(execContext,e);
						}
					}
				}
			}
		}
	}

	public NdValueMapper getServiceAgentValueMapper() {
		return delegatingValueMapper;
	}

	public NdClassLoadingContext getClassLoadingContext(){
		return getSupportRulesAgent().getClassLoadingContext();
	}

	/**
	 * Reads valueMapper on every call, so the mapper that configure installs takes effect. Value
	 * conversions are routed through the execution context's external context, which receives the
	 * underlying mapper; type queries go straight to the mapper.
	 */
	private class DelegatingDeploymentValueMapper implements NdDeploymentValueMapper {

		public NdDeploymentValueMapperConfig getConfiguration() {
			return valueMapper.getConfiguration();
		}
		public Object getDefaultClientDeploymentType(NdClassLoadingContext classLoadingContext, NdExternalTypeDescriptor typeDescriptor){
			return valueMapper.getDefaultClientDeploymentType(classLoadingContext, typeDescriptor);
		}
		public Object getDefaultDeploymentType(NdClassLoadingContext classLoadingContext, NdExternalTypeDescriptor typeDescriptor){
			return valueMapper.getDefaultDeploymentType(classLoadingContext, typeDescriptor);
		}
		public Object getDeploymentType(NdClassLoadingContext classLoadingContext, String internalTypeName){
			return valueMapper.getDeploymentType(classLoadingContext, internalTypeName);
		}
		public Object externalValueToInternalValue(NdExecutionContext executionContext, Object externalValue, NdExternalTypeDescriptor externalTypeDescriptor) throws NdIllegalReturnValueException, IllegalArgumentException {
			return executionContext.getExternalContext().invokeExternalValueToInternalValue(NdRulesServiceAgent.this.valueMapper, executionContext, externalValue, externalTypeDescriptor);
		}
		public Object internalValueToExternalValue(NdExecutionContext executionContext, Object internalValue, Object deploymentType) throws IllegalArgumentException {
			return executionContext.getExternalContext().invokeInternalValueToExternalValue(NdRulesServiceAgent.this.valueMapper, executionContext, internalValue, deploymentType);
		}
		public void releaseExternalValue(NdExecutionContext executionContext, Object externalValue) {
			executionContext.getExternalContext().invokeReleaseExternalValue(NdRulesServiceAgent.this.valueMapper, executionContext, externalValue);
		}
		public Object externalValuesToExternalValueArray(NdExecutionContext executionContext, Object[] externalValues) throws IllegalArgumentException {
			return executionContext.getExternalContext().invokeExternalValuesToExternalValueArray(NdRulesServiceAgent.this.valueMapper, executionContext, externalValues);
		}
		public Object[] externalValueArrayToExternalValues(NdExecutionContext executionContext, Object externalValueArray) throws IllegalArgumentException {
			return executionContext.getExternalContext().invokeExternalValueArrayToExternalValues(NdRulesServiceAgent.this.valueMapper, executionContext, externalValueArray);
		}
		public NdExternalTypeDescriptor getInternalTypeDescriptor(NdExecutionContext executionContext, Object externalValue) {
			return executionContext.getExternalContext().invokeGetInternalTypeDescriptor(NdRulesServiceAgent.this.valueMapper, executionContext, externalValue);
		}
	} 

	/**
	 * Add a listener that implements interface NdServiceAgentListener.
	 */
	public void addNdServiceAgentListener(NdServiceAgentListener serviceAgentListener) {
		// Creates the list lazily with a second null check under the agent lock, so two first
		// callers share one list; the volatile field publishes it. Adding happens under the list's
		// own lock, the same lock fireServiceAgentEvent uses to copy the list.
		NdArrayList listeners = serviceAgentListeners;
		if (listeners==null){
			synchronized (this) {
				listeners = serviceAgentListeners;
				if (listeners==null){
					listeners = new NdArrayList();
					serviceAgentListeners = listeners;
				}
			}
		}
		synchronized (listeners) {
			listeners.addElement(serviceAgentListener);
		}
	}

	/**
	 * Remove a listener that implements interface NdServiceAgentListener.
	 */
	public void removeNdServiceAgentListener(NdServiceAgentListener serviceAgentListener) {
		// A call made before any listener has been added returns without creating the list.
		NdArrayList listeners = serviceAgentListeners;
		if (listeners==null){
			return;
		}
		synchronized (listeners) {
			listeners.removeElement(serviceAgentListener);
		}
	}

	/**
	 * Copies the listeners under the list's lock and notifies outside it, so a listener added or
	 * removed during delivery affects only later events.
	 */
	void fireServiceAgentEvent(NdServiceAgentEvent event) {
		NdArrayList listeners = serviceAgentListeners;
		if (listeners==null){
			return;
		}
		NdServiceAgentListener[] currListeners = null;
		synchronized (listeners) {
			currListeners = new NdServiceAgentListener[listeners.size()];
			listeners.copyInto(currListeners);
		}
		for (int i = 0; i < currListeners.length; i++) {
			currListeners[i].onServiceAgentEvent(event);
		}
	}

	/**
	 * Returns the rules agent that supports this service agent.
	 * @return the underlying rules agent instance
	 */
	public abstract NdRuleAgent getSupportRulesAgent();

	/**
	 * The returned value chooses the error listener in process. createScriptContext refuses the
	 * throw policy when the application context is a SharedScriptContext.
	 */
	protected abstract int getRuleExceptionHandlingPolicy();

	public NdScriptContext getServiceAgentScriptContext(){
		return scriptContext;
	}

	/**
	 * Cached until bindScriptContext or initializeScriptContext clears it; a context must be
	 * bound.
	 */
	public NdExecutionContext getServiceAgentExecutionContext() {
		if (executionContext == null) {
			executionContext = scriptContext.getScriptEvalCx();
		}
		return executionContext;
	}
	
	protected NdRulesServiceConfig getConfig() {
		return config;
	}

	private NdServiceAgentDispenser agentDispenser;

	/**
	 * The mapper created by configure; replaced on each configure call.
	 */
	private NdDeploymentValueMapper valueMapper;
	/**
	 * The mapper returned by getServiceAgentValueMapper; it wraps valueMapper.
	 */
	private NdDeploymentValueMapper delegatingValueMapper;
	private NdRulesServiceConfig config;
	/**
	 * Created lazily by addNdServiceAgentListener and read without the agent lock by process and
	 * fireServiceAgentEvent.
	 */
	private volatile NdArrayList serviceAgentListeners;
	private Hashtable propertyValues;
	/**
	 * One sentinel per agent; stands for a stored null in propertyValues.
	 */
	private Object nullValueSentinel = new Object();
	private NoOpUserDefinedEventListener defaultUserEventListener;
	private Hashtable srlQuestionsGroups;

	/**
	 * The context for the current session, either applicationScriptContext or
	 * sessionScriptContext, or null between sessions.
	 */
	private NdScriptContext scriptContext;
	private boolean discardSession;
	/**
	 * Reused across sessions until releaseScriptContext, or releaseAgent, clears it.
	 */
	private NdScriptContext applicationScriptContext;
	/**
	 * True once createScriptContext has passed its policy check; the support-state reset and
	 * releaseScriptContext clear it.
	 */
	private boolean contextInitialized;
	/**
	 * True once the application context has been initialized; RECYCLE_REINITIALIZE uses it to
	 * avoid a second initialization.
	 */
	private boolean agentSessionInitialized;
	/**
	 * Context read from a stream or cloned by loadAgentSession; it is kept between sessions only
	 * under the non-recycling policies.
	 */
	private NdScriptContext sessionScriptContext;
	private boolean temporalConstraintsPresent = false;
	private NdRulesScriptExecutionContext executionContext;
	private boolean useNamedScriptContext;
	private String scriptContextName;

	private NdServiceSessionInitialStateProvider sessionInitialStateProvider;
	/**
	 * Used until configure replaces it with the configured method.
	 */
	private int sessionStateSerializationMethod = NdServiceAgentFactoryFactory.getActualSessionStateSerializationMethod(NdServiceAgentFactoryFactory.SESSION_STATE_SERIALIZATION_METHOD_UNSPECIFIED);
	/**
	 * Current remote debug session or null; the disconnect handler may clear it from another
	 * thread.
	 */
	private NdRemoteRuleAgentDebugSessionClient remoteDebugSession;
	private NdServiceSessionTraceFilter traceFilter;
	private PerformanceNotifier performanceNotifier;
	private transient NdScriptContextPerformanceTrackerConfig performanceTrackerConfig;
	private transient NdRuleServiceSessionPerformanceBeanManager performanceBeanManager;
}
