/*
 * Holds a timer class name, seven independent booleans selecting which kinds of items are
 * measured, two booleans for static and dynamic summaries, and a session filter factory. Every
 * field starts false or null, so a new instance gathers nothing until setters or readResource turn
 * parts on. readResource and writeResource pass the object to the default server config loader and
 * writer to fill it from, or turn it into, an NdDynObjObject, and useInConfig lets every property
 * through.
 */
package com.quarilix.server.rules;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.server.base.NdServerRuntimeException;
import com.quarilix.server.config.NdConfigItem;
import com.quarilix.server.config.NdServerConfigLoader;
import com.quarilix.server.config.NdServerConfigWriter;
import com.quarilix.server.config.NdServiceSessionPerformanceGatheringFilterFactory;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * Configuration for runtime (dynamic) performance data gathering for a rules service.
 */
public class NdRulesServicePerformanceGatheringConfig
implements Serializable, NdConfigItem
{
    /**
     * Null until set; only the name is kept, and the setter neither loads nor checks the class.
     */
    private String timerClass = null;
    /**
     * These initializers match the Java defaults and run before any constructor body; the implicit
     * no-argument constructor is the only one.
     */
    private boolean functionalItemPerformanceGatheringEnabled = false;
    private boolean rulePerformanceGatheringEnabled = false;
    private boolean statementPerformanceGatheringEnabled = false;
    private boolean objectPerformanceGatheringEnabled = false;
    private boolean propertyPerformanceGatheringEnabled = false;
    private boolean externalAccessPerformanceGatheringEnabled = false;
    private boolean ruleflowPerformanceGatheringEnabled = false;
    /**
     * The two summary flags are separate from the seven gathering flags; no setter links them, so
     * a summary can be switched on with every gathering flag off.
     */
    private boolean staticSummaryIncluded = false;
    private boolean dynamicSummaryIncluded = false;
    /**
     * Null means no session filter factory has been supplied.
     */
    private NdServiceSessionPerformanceGatheringFilterFactory serviceSessionPerformanceGatheringFilterFactory = null;

    /**
     * Return the class used as a timer (the time provider) to be used for measurements.
     * @return the class to be used as a timer
     */
    public String getTimerClass()
    {
        return this.timerClass;
    }

    /**
     * Set the class to be used as a timer (the time provider) for measurements.
     * @param timerClass the name of the class to be used as a timer
     */
    public void setTimerClass(String timerClass)
    {
        this.timerClass = timerClass;
    }

    /**
     * Return whether or not performance data should be gathered for functional
     * items (static and dynamic--e.g., functions, nodes, branches, statements,
     * objects, properties, etc.).
     * @return <code>true</code> if functional item performance data is gathered;
     * <code>false</code> if not
     */
    public boolean isFunctionalItemPerformanceGatheringEnabled()
    {
        return this.functionalItemPerformanceGatheringEnabled;
    }

    /**
     * Stores this flag only; it does not change the rule, statement, object, property or ruleflow
     * flags, even though the getter's description covers such items.
     */
    public void setFunctionalItemPerformanceGatheringEnabled(
        boolean functionalItemPerformanceGatheringEnabled)
    {
        this.functionalItemPerformanceGatheringEnabled = functionalItemPerformanceGatheringEnabled;
    }

    public boolean isRulePerformanceGatheringEnabled()
    {
        return this.rulePerformanceGatheringEnabled;
    }

    /**
     * Each remaining setter assigns its own field and nothing else, so the flags may be combined
     * in any way.
     */
    public void setRulePerformanceGatheringEnabled(boolean rulePerformanceGatheringEnabled)
    {
        this.rulePerformanceGatheringEnabled = rulePerformanceGatheringEnabled;
    }

    public boolean isStatementPerformanceGatheringEnabled()
    {
        return this.statementPerformanceGatheringEnabled;
    }

    public void setStatementPerformanceGatheringEnabled(boolean statementPerformanceGatheringEnabled)
    {
        this.statementPerformanceGatheringEnabled = statementPerformanceGatheringEnabled;
    }

    public boolean isObjectPerformanceGatheringEnabled()
    {
        return this.objectPerformanceGatheringEnabled;
    }

    public void setObjectPerformanceGatheringEnabled(boolean objectPerformanceGatheringEnabled)
    {
        this.objectPerformanceGatheringEnabled = objectPerformanceGatheringEnabled;
    }

    public boolean isPropertyPerformanceGatheringEnabled()
    {
        return this.propertyPerformanceGatheringEnabled;
    }

    public void setPropertyPerformanceGatheringEnabled(boolean propertyPerformanceGatheringEnabled)
    {
        this.propertyPerformanceGatheringEnabled = propertyPerformanceGatheringEnabled;
    }

    public boolean isExternalAccessPerformanceGatheringEnabled()
    {
        return this.externalAccessPerformanceGatheringEnabled;
    }

    public void setExternalAccessPerformanceGatheringEnabled(boolean externalAccessPerformanceGatheringEnabled)
    {
        this.externalAccessPerformanceGatheringEnabled = externalAccessPerformanceGatheringEnabled;
    }

    public boolean isRuleflowPerformanceGatheringEnabled()
    {
        return this.ruleflowPerformanceGatheringEnabled;
    }

    public void setRuleflowPerformanceGatheringEnabled(boolean ruleflowPerformanceGatheringEnabled)
    {
        this.ruleflowPerformanceGatheringEnabled = ruleflowPerformanceGatheringEnabled;
    }

    public boolean isStaticSummaryIncluded()
    {
        return this.staticSummaryIncluded;
    }

    public void setStaticSummaryIncluded(boolean staticSummaryIncluded)
    {
        this.staticSummaryIncluded = staticSummaryIncluded;
    }

    public boolean isDynamicSummaryIncluded()
    {
        return this.dynamicSummaryIncluded;
    }

    public void setDynamicSummaryIncluded(boolean dynamicSummaryIncluded)
    {
        this.dynamicSummaryIncluded = dynamicSummaryIncluded;
    }

    /**
     * Returns the stored reference itself, so the caller shares it with this configuration.
     */
    public NdServiceSessionPerformanceGatheringFilterFactory getServiceSessionPerformanceGatheringFilterFactory()
    {
        return this.serviceSessionPerformanceGatheringFilterFactory;
    }

    public void setServiceSessionPerformanceGatheringFilterFactory(
        NdServiceSessionPerformanceGatheringFilterFactory serviceSessionPerformanceGatheringFilterFactory)
    {
        this.serviceSessionPerformanceGatheringFilterFactory = serviceSessionPerformanceGatheringFilterFactory;
    }

    /**
     * Sets this object's properties from resource through the shared default loader; any of the
     * five checked reflection and loading exceptions comes back wrapped in
     * NdServerRuntimeException.
     */
    public void readResource(NdDynObjObject resource)
    {
        try
        {
            NdServerConfigLoader.getDefaultServerConfigLoader().readResource(this, resource);
        }
        catch (InvocationTargetException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (InstantiationException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (IntrospectionException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (ClassNotFoundException e)
        {
            throw new NdServerRuntimeException(e);
        }
    }

    /**
     * Creates a resource from the current field values with the default writer, wrapping the same
     * five exceptions.
     */
    @Override
    public NdDynObjObject writeResource()
    {
        NdDynObjObject resource;
        try
        {
            resource = NdServerConfigWriter.getDefaultServerConfigWriter().writeResource(this);
        }
        catch (InvocationTargetException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (IllegalAccessException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (InstantiationException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (IntrospectionException e)
        {
            throw new NdServerRuntimeException(e);
        }
        catch (ClassNotFoundException e)
        {
            throw new NdServerRuntimeException(e);
        }
        return resource;
    }

    /**
     * The argument is ignored, so even an unknown property name gets true.
     */
    public boolean useInConfig(String property)
    {
        return true;  // "Always use this" is the default method action...
    }
}
