/*
 * Holds on/off switches for each kind of rules-service trace event source, a compiled-trace flag
 * and an optional factory for session trace filters. Every value is a plain property reached
 * through bean-style getters and setters. readResource and writeResource hand the whole object to
 * the default server config loader or writer, which fill it from, or turn it into, a
 * dynamic-object resource. Checked reflection and class-loading exceptions from either direction
 * come back wrapped in NdServerRuntimeException, so callers see only unchecked failures.
 */
package com.quarilix.server.rules;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerConfigWriter;
import com.quarilix.server.config.NdServiceSessionTraceFilterFactory;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * NdRulesServiceTraceConfig is a type of configuration item that will be used to control the initialization of
 * trace event source objects for listening to different trace events of a rules service.<br>
 */
public class NdRulesServiceTraceConfig implements Serializable, NdConfigItem {

    /**
     * Each event-source flag starts false, so a newly constructed config turns on no event source
     * until a setter or readResource sets it.
     */
    private boolean functionalItemEventsSourceEnabled = false;
    private boolean ruleEventsSourceEnabled = false;
    private boolean statementEventsSourceEnabled = false;
    private boolean ruleflowEventsSourceEnabled = false;
    private boolean objectEventsSourceEnabled = false;
    private boolean propertyEventsSourceEnabled = false;
    private boolean externalAccessEventsSourceEnabled = false;
    private boolean traceEventsSourceEnabled = false;
    /**
     * This flag has no initializer and so also starts false. The script rules agent factory reads
     * it only when remote debugging is off, and then uses it to turn on native trace for the rules
     * agent it builds.
     */
    private boolean compiledTraceEnabled;
    /**
     * Null means no trace filter factory is configured, and the getter then returns null.
     */
    private NdServiceSessionTraceFilterFactory serviceSessionTraceFilterFactory = null;

    /**
     * Default constructor.<br>
     */
    public NdRulesServiceTraceConfig() {

    }

    /**
     * Gets whether functional item events are to be created.<br>
     * @return true if functional item events are to be created
     */
    public boolean isFunctionalItemEventsSourceEnabled() {
        return functionalItemEventsSourceEnabled;
    }

    /**
     * Sets whether functional item events are to be created.<br>
     * @param functionalItemEventsSourceEnabled true if functional item events are to be created
     */
    public void setFunctionalItemEventsSourceEnabled(boolean functionalItemEventsSourceEnabled) {
        this.functionalItemEventsSourceEnabled = functionalItemEventsSourceEnabled;
    }

    /**
     * Gets whether rule events are enabled.<br>
     * @return true if rule events are enabled.
     */
    public boolean isRuleEventsSourceEnabled() {
        return ruleEventsSourceEnabled;
    }

    public void setRuleEventsSourceEnabled(boolean ruleEventsSourceEnabled) {
        this.ruleEventsSourceEnabled = ruleEventsSourceEnabled;
    }

    public boolean isStatementEventsSourceEnabled() {
        return statementEventsSourceEnabled;
    }

    public void setStatementEventsSourceEnabled(boolean statementEventsSourceEnabled) {
        this.statementEventsSourceEnabled = statementEventsSourceEnabled;
    }

    public boolean isRuleflowEventsSourceEnabled() {
        return ruleflowEventsSourceEnabled;
    }

    public void setRuleflowEventsSourceEnabled(boolean ruleflowEventsSourceEnabled) {
        this.ruleflowEventsSourceEnabled = ruleflowEventsSourceEnabled;
    }

    public boolean isObjectEventsSourceEnabled() {
        return objectEventsSourceEnabled;
    }

    public void setObjectEventsSourceEnabled(boolean objectEventsSourceEnabled) {
        this.objectEventsSourceEnabled = objectEventsSourceEnabled;
    }

    public boolean isPropertyEventsSourceEnabled() {
        return propertyEventsSourceEnabled;
    }

    public void setPropertyEventsSourceEnabled(boolean propertyEventsSourceEnabled) {
        this.propertyEventsSourceEnabled = propertyEventsSourceEnabled;
    }

    public boolean isExternalAccessEventsSourceEnabled() {
        return externalAccessEventsSourceEnabled;
    }

    public void setExternalAccessEventsSourceEnabled(boolean externalAccessEventsSourceEnabled) {
        this.externalAccessEventsSourceEnabled = externalAccessEventsSourceEnabled;
    }

    public boolean isTraceEventsSourceEnabled() {
        return traceEventsSourceEnabled;
    }

    public void setTraceEventsSourceEnabled(boolean traceEventsSourceEnabled) {
        this.traceEventsSourceEnabled = traceEventsSourceEnabled;
    }

    /**
     * Only takes effect for an agent built from a rules project; an agent that comes ready from a
     * serialized loader is not given native trace from this flag.
     */
    public boolean isCompiledTraceEnabled() {
        return compiledTraceEnabled;
    }

    public void setCompiledTraceEnabled(boolean compiledTraceEnabled) {
        this.compiledTraceEnabled = compiledTraceEnabled;
    }

    /**
     * Gets the service session trace filter factory.<br>
     * @return the trace filter factory for creating associated trace filter objects
     */
    public NdServiceSessionTraceFilterFactory getServiceSessionTraceFilterFactory() {
        return serviceSessionTraceFilterFactory;
    }

    public void setServiceSessionTraceFilterFactory(NdServiceSessionTraceFilterFactory serviceSessionTraceFilterFactory) {
        this.serviceSessionTraceFilterFactory = serviceSessionTraceFilterFactory;
    }


    /**
     * Fills this object's properties from the resource through the default server config loader.
     * Each of the five checked exceptions is wrapped, with its cause kept, in
     * NdServerRuntimeException.
     */
    public void readResource(NdDynObjObject resource) {
        try {
            NdServerConfigLoader.getDefaultServerConfigLoader().readResource(this, resource);
        } catch (InvocationTargetException e) {
            throw new NdServerRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdServerRuntimeException(e);
        } catch (InstantiationException e) {
            throw new NdServerRuntimeException(e);
        } catch (IntrospectionException e) {
            throw new NdServerRuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new NdServerRuntimeException(e);
        }
    }

    @Override
    public NdDynObjObject writeResource() {
        // The null start value only satisfies definite assignment: every catch below throws, so
        // the return is reached only with the writer's result.
        NdDynObjObject resource = null;
        try {
            // The default server config writer builds the resource from this object's current
            // property values.
            resource = NdServerConfigWriter.getDefaultServerConfigWriter().writeResource(this);
        } catch (InvocationTargetException e) {
            throw new NdServerRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdServerRuntimeException(e);
        } catch (InstantiationException e) {
            throw new NdServerRuntimeException(e);
        } catch (IntrospectionException e) {
            throw new NdServerRuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new NdServerRuntimeException(e);
        }
        return resource;
    }

    /**
     * Returns true for any configType, null included, so this item takes part in every kind of
     * configuration.
     */
    public boolean useInConfig(String configType) {
        return true;
    }


}
