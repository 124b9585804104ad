/* Stand-in for the rule engine (not rebuilt here): a running instance of a compiled project. */
package com.quarilix.engines.rules;

import com.quarilix.engines.flow.RuleflowListener;
import com.quarilix.engines.rules.opsj.NdOPSJKnowledgeSource;
import com.quarilix.engines.rules.perf.NdPerformanceNotificationList;
import com.quarilix.engines.rules.perf.NdScriptContextPerformanceEvent;
import com.quarilix.engines.rules.perf.NdScriptContextPerformanceTrackerConfig;
import com.quarilix.objects.base.NdAbstractExternalContext;
import com.quarilix.objects.base.NdExternalContext;
import com.quarilix.util.NdUniqueID;
import com.quarilix.util.NdGUID;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.Remote;
import java.util.ArrayList;
import java.util.EventListener;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.Vector;
import java.util.function.Consumer;

/**
 * Its objects, listeners, handlers and properties; it invokes the project's functions with the arguments it is handed.
 */
public class NdScriptContext implements Serializable
{
    private NdRuleAgent agent;
    private final String name;
    /** The entry point execute runs. */
    String script = "main";
    private final Vector<NdObject> objects = new Vector<>();
    private final Vector<Integer> mapMarks = new Vector<>();
    private int objectCount;
    private boolean closed, exitRequested;
    private transient Hashtable<String, Object> properties;
    private transient Map<String, List<EventListener>> listeners;
    private transient NdExecutionHandlers executionHandlers;
    private transient NdUserDefinedEventHandler userDefinedEventHandler;
    private transient NdExternalContext externalContext;
    private transient NdScriptContextPerformanceTrackerConfig performanceTrackerConfig;
    private transient NdPerformanceNotificationList performanceNotificationList;
    private transient SessionServices sessionServices;
    private transient NdCommonBuiltIns builtIns;
    private transient NdRulesScriptExecutionContext evalCx;

    NdScriptContext(NdRuleAgent agent, String name)
    {
        this.agent = agent;
        this.name = name;
    }

    public NdRuleAgent getAgent() { return agent; }

    public String getName() { return name; }

    // --- running

    Object invoke(NdFunction function, Object[] args) throws NdExitException
    {
        if (closed)
            throw new IllegalStateException("script context " + name + " is closed");
        if (exitRequested) {
            exitRequested = false;
            throw new NdExitException();
        }
        fire("functional", l -> ((FunctionalItemListener) l).functionalItemEvent(
            new NdFunctionalItemEvent(this, function, NdRuleEngineEvent.FUNCTIONAL_ITEM_ENTERED)));
        long start = System.nanoTime();
        Object result;
        try {
            result = agent.getProject().invoke(function.getName(), args);
        }
        catch (RuntimeException e) {
            NdEvaluationException x = new NdEvaluationException(this, function.getName() + ": " + e.getMessage(), e);
            fire("error", l -> ((NdErrorListener) l).errorEvent(new NdEvaluationReportEvent(this, x)));
            throw x;
        }
        long elapsed = System.nanoTime() - start;
        if (performanceTrackerConfig != null && performanceNotificationList != null
            && performanceTrackerConfig.isFunctionalItemPerformanceGatheringEnabled())
            performanceNotificationList.onScriptContextPerformanceEvent(
                new NdScriptContextPerformanceEvent(this, Map.of(function.getName(), new long[] { 1, elapsed })));
        fire("functional", l -> ((FunctionalItemListener) l).functionalItemEvent(
            new NdFunctionalItemEvent(this, function, NdRuleEngineEvent.FUNCTIONAL_ITEM_EXITED)));
        return result;
    }

    /** Runs the parameterless entry point of the context's script ("main" unless a named script's), if the project has it, and prints its result. */
    public void execute() throws NdExitException
    {
        NdFunction main = agent.getFunction(script);
        if (main != null && main.getParameters().length == 0)
            getBuiltInsExecutionSupport().print(String.valueOf(invoke(main, new Object[0])));
    }

    /** As execute, ending quietly on an exit request. */
    public void run()
    {
        try {
            execute();
        }
        catch (NdExitException e) {
            // the requested exit ends the run
        }
    }

    public boolean canBeInvoked() { return !closed; }

    /** Makes the next invocation end with NdExitException instead of running. */
    public void requestExit() { exitRequested = true; }

    /** Starts a run with no objects. */
    public void initialize() { clear(true); }

    /** Drops the objects and pending requests of the last run. */
    public void reset() { clear(true); }

    public void terminate() { terminate(true); }

    /** Ends the current run, dropping its objects only when deleteObjects is set. */
    public void terminate(boolean deleteObjects) { clear(deleteObjects); }

    private void clear(boolean deleteObjects)
    {
        exitRequested = false;
        mapMarks.clear();
        if (deleteObjects)
            while (!objects.isEmpty())
                deleteObject(objects.lastElement());
    }

    /** Ends the context for good. */
    public void close()
    {
        clear(true);
        closed = true;
        agent.contextClosed(this);
    }

    /** Marks the objects present now; popMapContext deletes the ones created after. */
    public void pushMapContext() { mapMarks.add(objects.size()); }

    public void popMapContext()
    {
        int mark = mapMarks.remove(mapMarks.size() - 1);
        while (objects.size() > mark)
            deleteObject(objects.lastElement());
    }

    /** The stand-in's expressions never read the clock, so there is nothing to update. */
    public void updateClock() { }

    /** The stand-in holds no native references. */
    public void releaseNativeReferences() { }

    /** Receives an event object: the stand-in's projects have no event handlers, so it is only reported to object listeners. */
    public void processEvent(Object event)
    {
        if (event instanceof NdObject)
            fire("object", l -> ((NdObjectListener) l).objectEvent(new NdObjectEvent(this, (NdObject) event, NdRuleEngineEvent.OBJECT_POSTED)));
    }

    /** The rules fired while capturing was on: empty (the stand-in's projects have no rules), null when not capturing. */
    public NdRulesFiredInfo[] getRulesFiredInfos() { return agent.isCapturingRuleFiredInfo() ? new NdRulesFiredInfo[0] : null; }

    /** A copy of this context, with copies of its objects (same ids), for the given agent. */
    public NdScriptContext cloneScriptContext(NdRuleAgent forAgent) throws CloneNotSupportedException
    {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (NdScriptContextObjectOutputStream out = new NdScriptContextObjectOutputStream(bytes, this)) {
                out.writeObject(this);
            }
            try (ObjectInputStream in = new NdScriptContextObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()), forAgent)) {
                return (NdScriptContext) in.readObject();
            }
        }
        catch (IOException | ClassNotFoundException e) {
            CloneNotSupportedException x = new CloneNotSupportedException(e.getMessage());
            x.initCause(e);
            throw x;
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException
    {
        in.defaultReadObject();
        for (NdObject o : objects)
            o.setContext(this);
        agent.contextOpened(this);
    }

    // --- functions, classes and objects

    public NdFunction lookupFunction(String functionName) { return agent.getFunction(functionName); }

    public NdFunction[] getFunctions() { return agent.getFunctions(); }

    /** The stand-in's project format has no rule sets, ruleflows, variables or static objects. */
    public NdRuleSet lookupRuleSet(String ruleSetName) { return null; }

    public NdRuleflowFunctional lookupRuleflowFunctional(String name) { return null; }

    public NdRuleflowFunctional[] getRuleflowFunctionals() { return new NdRuleflowFunctional[0]; }

    public NdVariable lookupVariable(String varName) { return null; }

    public NdVariable[] getVariables() { return new NdVariable[0]; }

    public NdObject lookupStaticObject(String objectName, boolean caseSensitive) { return null; }

    public NdObject[] getStaticObjects() { return new NdObject[0]; }

    NdObject createObject(NdClass c, String objectName, Object implementation, boolean register)
    {
        NdObject o = new NdObject(c, objectName != null ? objectName : c.getName() + "_" + ++objectCount,
            new NdGUID(UUID.randomUUID().toString()), this, implementation);
        o.applyExplicitMap();
        if (register) {
            objects.add(o);
            fire("object", l -> ((NdObjectListener) l).objectEvent(new NdObjectEvent(this, o, NdRuleEngineEvent.OBJECT_CREATED)));
        }
        return o;
    }

    void deleteObject(NdObject o)
    {
        if (objects.remove(o))
            fire("object", l -> ((NdObjectListener) l).objectEvent(new NdObjectEvent(this, o, NdRuleEngineEvent.OBJECT_DELETED)));
    }

    NdObject findMapped(Object implementation)
    {
        for (NdObject o : objects)
            if (o.getImplementationObject() == implementation)
                return o;
        return null;
    }

    NdObject[] getObjectsOf(NdClass c)
    {
        List<NdObject> list = new ArrayList<>();
        for (NdObject o : objects)
            if (o.getNdClass() == c)
                list.add(o);
        return list.toArray(new NdObject[0]);
    }

    public NdObject lookupObject(String className, String objectName, boolean caseSensitive)
    {
        for (NdObject o : objects)
            if (o.getNdClass().getName().equals(className)
                && (caseSensitive ? o.getName().equals(objectName) : o.getName().equalsIgnoreCase(objectName)))
                return o;
        return null;
    }

    public NdObject getIdentifiableObject(NdUniqueID id)
    {
        for (NdObject o : objects)
            if (o.getUniqueID().equals(id))
                return o;
        return null;
    }

    /** Object ids are their strings (NdGUID): uniqueIDToString and stringToUniqueID turn one into the other. */
    public static NdGUID stringToUniqueID(String s) { return new NdGUID(s); }

    public static String uniqueIDToString(NdUniqueID id) { return id.toString(); }

    void firePropertyEvent(NdObject o, NdProperty p)
    {
        fire("property", l -> ((NdPropertyListener) l).propertyEvent(new NdPropertyEvent(this, o, p)));
    }

    // --- variables: the stand-in's project format declares none

    private static IllegalArgumentException noVariable(String varName) { return new IllegalArgumentException("no variable " + varName); }

    public Object getVariableObjectValue(String varName) { throw noVariable(varName); }

    public int getVariableIntValue(String varName) { throw noVariable(varName); }

    public long getVariableLongValue(String varName) { throw noVariable(varName); }

    public boolean getVariableBooleanValue(String varName) { throw noVariable(varName); }

    public String getVariableStringValue(String varName) { throw noVariable(varName); }

    public float getVariableFloatValue(String varName) { throw noVariable(varName); }

    public double getVariableDoubleValue(String varName) { throw noVariable(varName); }

    public void setVariableObjectValue(String varName, Object value) { throw noVariable(varName); }

    public void setVariableIntValue(String varName, int value) { throw noVariable(varName); }

    public void setVariableLongValue(String varName, long value) { throw noVariable(varName); }

    public void setVariableBooleanValue(String varName, boolean value) { throw noVariable(varName); }

    public void setVariableStringValue(String varName, String value) { throw noVariable(varName); }

    public void setVariableFloatValue(String varName, float value) { throw noVariable(varName); }

    public void setVariableDoubleValue(String varName, double value) { throw noVariable(varName); }

    // --- properties, handlers and helpers

    public synchronized void setPropertyValue(String key, Object value)
    {
        if (properties == null)
            properties = new Hashtable<>();
        properties.put(key, value);
    }

    /** The context's own property, else the agent's property of that name. */
    public synchronized Object getPropertyValue(String key)
    {
        Object v = properties == null ? null : properties.get(key);
        return v != null ? v : agent.getAgentPropertyValue(key);
    }

    public synchronized void removeProperty(String key)
    {
        if (properties != null)
            properties.remove(key);
    }

    public NdExecutionHandlers getExecutionHandlers() { return executionHandlers; }

    public void setExecutionHandlers(NdExecutionHandlers handlers) { executionHandlers = handlers; }

    public NdUserDefinedEventHandler getUserDefinedEventHandler() { return userDefinedEventHandler; }

    public void setUserDefinedEventHandler(NdUserDefinedEventHandler handler) { userDefinedEventHandler = handler; }

    /** Without an external context set, outside calls run directly on the calling thread. */
    private static final NdExternalContext DIRECT_CONTEXT = new NdAbstractExternalContext()
    {
        @Override
        public boolean isCallerInContext() { return true; }

        @Override
        public void executeInContext(Runnable work) { work.run(); }
    };

    NdExternalContext getExternalContext() { return externalContext != null ? externalContext : DIRECT_CONTEXT; }

    public void setExternalContext(NdExternalContext context) { externalContext = context; }

    public void setScriptContextPerformanceTrackerConfig(NdScriptContextPerformanceTrackerConfig config) { performanceTrackerConfig = config; }

    public void setPerformanceNotificationList(NdPerformanceNotificationList list) { performanceNotificationList = list; }

    /** The session services made by the agent's factory for this context, or null if the agent has no factory. */
    synchronized SessionServices getSessionServices()
    {
        SessionServicesFactory factory = agent.getBuiltInsExecutionSupportFactory();
        if (sessionServices == null && factory != null)
            sessionServices = factory.createSession(this);
        return sessionServices;
    }

    public BuiltInsExecutionSupport getBuiltInsExecutionSupport() { return new BuiltInsExecutionSupport(this); }

    public synchronized NdCommonBuiltIns getBuiltInsSupport()
    {
        if (builtIns == null)
            builtIns = new NdDefBuiltIns(this);
        return builtIns;
    }

    public NdAdvisorExternalObjectMapper getObjectMapper() { return new NdAdvisorExternalObjectMapper(this); }

    public synchronized NdRulesScriptExecutionContext getScriptEvalCx()
    {
        if (evalCx == null)
            evalCx = new NdRulesScriptExecutionContext(this);
        return evalCx;
    }

    public NdRulesScriptExecutionContext getCurrentEvalCx() { return getScriptEvalCx(); }

    /** The stand-in has no OPSJ engine. */
    public NdOPSJKnowledgeSource getOPSJKnowledgeSource() { return null; }

    // --- listeners

    private synchronized void listen(String kind, EventListener listener, boolean add)
    {
        if (listeners == null)
            listeners = new HashMap<>();
        List<EventListener> list = listeners.computeIfAbsent(kind, k -> new ArrayList<>());
        if (add)
            list.add(listener);
        else
            list.remove(listener);
    }

    private void fire(String kind, Consumer<EventListener> call)
    {
        List<EventListener> copy;
        synchronized (this) {
            if (listeners == null || !listeners.containsKey(kind))
                return;
            copy = new ArrayList<>(listeners.get(kind));
        }
        copy.forEach(call);
    }

    /** Removes the listeners that live in another process (RMI remote objects), e.g. a remote debugger's. */
    public synchronized void removeAllRemoteListeners()
    {
        if (listeners != null)
            listeners.values().forEach(list -> list.removeIf(l -> l instanceof Remote));
    }

    /** The stand-in's contexts take no print listeners of their own. */
    public boolean hasNdPrintListeners() { return false; }

    /** Delivers a print event to the context's print listeners, of which the stand-in has none. */
    public void notifyNdPrintEvent(NdPrintEvent event) { }

    public void addFunctionalItemListener(FunctionalItemListener l) { listen("functional", l, true); }

    public void removeFunctionalItemListener(FunctionalItemListener l) { listen("functional", l, false); }

    public void addRuleListener(RuleListener l) { listen("rule", l, true); }

    public void removeRuleListener(RuleListener l) { listen("rule", l, false); }

    public void addStatementListener(StatementListener l) { listen("statement", l, true); }

    public void removeStatementListener(StatementListener l) { listen("statement", l, false); }

    public void addRuleflowListener(RuleflowListener l) { listen("ruleflow", l, true); }

    public void removeRuleflowListener(RuleflowListener l) { listen("ruleflow", l, false); }

    public void addNdObjectListener(NdObjectListener l) { listen("object", l, true); }

    public void removeNdObjectListener(NdObjectListener l) { listen("object", l, false); }

    public void addNdPropertyListener(NdPropertyListener l) { listen("property", l, true); }

    public void removeNdPropertyListener(NdPropertyListener l) { listen("property", l, false); }

    public void addNdExternalAccessListener(NdExternalAccessListener l) { listen("external", l, true); }

    public void removeNdExternalAccessListener(NdExternalAccessListener l) { listen("external", l, false); }

    public void addNdTraceListener(NdTraceListener l) { listen("trace", l, true); }

    public void removeNdTraceListener(NdTraceListener l) { listen("trace", l, false); }

    public void addNdErrorListener(NdErrorListener l) { listen("error", l, true); }

    public void removeNdErrorListener(NdErrorListener l) { listen("error", l, false); }
}
